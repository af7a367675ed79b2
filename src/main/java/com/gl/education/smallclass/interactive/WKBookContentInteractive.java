/*
 * Bridges JavaScript in an AgentWeb page to native code. Each method the page can call builds an
 * EventBus event and posts it on the default bus, so subscribers to these event types carry out
 * the login or open the new screen.
 */
package com.gl.education.smallclass.interactive;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.gl.education.helper.Convert;
import com.gl.education.home.model.JSOpenWebViewBean;
import com.gl.education.smallclass.event.JSWKBookMenuLoginEvent;
import com.gl.education.smallclass.event.JSWKBookMenuOpenWebViewEvent;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;

public class WKBookContentInteractive {

    private AgentWeb mAgentWeb;
    private Context context;

    public WKBookContentInteractive(AgentWeb mAgentWeb, Context mContext) {
        this.mAgentWeb = mAgentWeb;
        this.context = mContext;
    }

    /**
     * 跳转到登录
     */
    @JavascriptInterface
    public void toLogin() {
        // Runs on the WebView's JavaScript bridge thread rather than the UI thread, so the event
        // is posted from that thread.
        JSWKBookMenuLoginEvent event = new JSWKBookMenuLoginEvent();
        EventBus.getDefault().post(event);
    }
    /**
     * 打开webview界面
     */
    @JavascriptInterface
    public void openWebview(String data) {
        // The page passes the screen's details as a JSON string, which is turned into the bean
        // before the event is posted.
        JSOpenWebViewBean bean = Convert.fromJson(data, JSOpenWebViewBean.class);
        JSWKBookMenuOpenWebViewEvent event = new JSWKBookMenuOpenWebViewEvent();
        event.setBean(bean);
        EventBus.getDefault().post(event);
    }
}
