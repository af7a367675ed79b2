package com.we.wonderenglishsdk.host;

import android.app.Activity;
import android.os.Bundle;

import com.we.wonderenglishsdk.WeApplication;

/**
 * The host app's part of the SDK's start: it initialises the SDK and hands over to it.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeApplication.initialize(getApplicationContext());
        WeApplication.startWonderEnglish(this, "WonderEnglish");
    }
}
