package com.telreria.skipkit.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored preferences (the default SharedPreferences of the application).
 */
public class CommonPreferences {
    private final SharedPreferences mPreferences;

    public CommonPreferences(Application application) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Removes every stored preference, as on logout.
     */
    public void cleanCache() {
        mPreferences.edit().clear().commit();
    }
}
