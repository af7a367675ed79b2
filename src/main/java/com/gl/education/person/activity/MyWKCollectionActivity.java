/*
 * Shows a collection page whose scripts can ask to log in or open a lesson. They do this through a
 * WKBookContentInteractive registered as "android", and the requests come back as EventBus events
 * handled here on the main thread.
 */
package com.gl.education.person.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gl.education.home.base.BaseWebActivity;
import com.gl.education.login.LoginActivity;
import com.gl.education.smallclass.event.JSWKBookMenuLoginEvent;
import com.gl.education.smallclass.event.JSWKBookMenuOpenWebViewEvent;
import com.gl.education.smallclass.interactive.WKBookContentInteractive;
import com.gl.education.teachingassistant.activity.JFBookWKActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's lesson videos, with the lessons' bridge: the page can open a lesson or ask for login.
 */
public class MyWKCollectionActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new WKBookContentInteractive(mAgentWeb, this));
        // Registered after the bridge exists and paired with unregister in onDestroy. While it is
        // registered, each posted menu event reaches this screen and also any other registered
        // subscriber to that event type.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(JSWKBookMenuLoginEvent event) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenWebView(JSWKBookMenuOpenWebViewEvent event) {
        // Opens the lesson in JFBookWKActivity with the URL and title the page sent in the event's
        // bean.
        open(this, JFBookWKActivity.class, event.getBean().getUrl(), event.getBean().getTitle());
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
