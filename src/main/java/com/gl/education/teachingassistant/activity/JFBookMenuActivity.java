/*
 * Shows a book menu page and gives its scripts a JFBookMenuInteractive named "android". The page's
 * login and open requests come back as EventBus events, handled on the main thread by starting
 * LoginActivity or a JFBookContentActivity.
 */
package com.gl.education.teachingassistant.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gl.education.home.base.BaseWebActivity;
import com.gl.education.login.LoginActivity;
import com.gl.education.teachingassistant.event.JSJFBookMenuLoginEvent;
import com.gl.education.teachingassistant.event.JSJFBookMenuOpenWebViewEvent;
import com.gl.education.teachingassistant.interactive.JFBookMenuInteractive;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A teaching-assistant book's menu page, with its bridge: the page can open a content page or ask for login.
 */
public class JFBookMenuActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new JFBookMenuInteractive(mAgentWeb, this));
        // Paired with unregister in onDestroy. Any other subscriber registered for these event
        // types also receives them.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(JSJFBookMenuLoginEvent event) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenWebView(JSJFBookMenuOpenWebViewEvent event) {
        // The content screen gets the URL and title the page supplied in the event's bean.
        open(this, JFBookContentActivity.class, event.getBean().getUrl(), event.getBean().getTitle());
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching a finished screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
