/*
 * Shows a fixed title with the app_name string resource as the body text.
 */
package com.telreria.skipkit;

import android.os.Bundle;

/**
 * About screen: the app's name.
 */
public class AboutUsActivity extends TextScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show("关于我们", getString(R.string.app_name));
    }
}
