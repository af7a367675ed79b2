package com.telreria.skipkit;

import android.os.Bundle;

/**
 * Complaint and suggestion screen. The privacy agreement asks for feedback by mail, so it shows where to send it.
 */
public class SuggestActivity extends TextScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show("投诉建议", getString(R.string.skipkit_suggest_hint));
    }
}
