/*
 * Shows the bookshelf page and reloads it whenever a JSJFFragmentRefreshViewEvent is posted while
 * this screen is registered.
 */
package com.gl.education.teachingassistant.activity;

import android.os.Bundle;

import com.gl.education.home.base.BaseWebActivity;
import com.gl.education.home.event.JSJFFragmentRefreshViewEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The teaching-assistant bookshelf page; it reloads when a page asks for the shelf to be refreshed.
 */
public class JFBookShelfActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, which runs before super.onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(JSJFFragmentRefreshViewEvent event) {
        // Reloads the currently loaded page; the subscription runs this on the main thread.
        mAgentWeb.getUrlLoader().reload();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
