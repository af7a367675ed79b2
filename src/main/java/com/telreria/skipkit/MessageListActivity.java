package com.telreria.skipkit;

import android.os.Bundle;

/**
 * Screen for the user's messages. No message source exists in this app, so it shows that the list is empty.
 */
public class MessageListActivity extends TextScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show("消息", getString(R.string.skipkit_no_message));
    }
}
