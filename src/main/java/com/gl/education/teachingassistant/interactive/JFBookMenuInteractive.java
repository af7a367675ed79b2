/*
 * Turns calls from a web page's JavaScript into EventBus events. Each @JavascriptInterface method
 * posts one event to the default bus, and subscribers elsewhere handle the login, page opening or
 * bookshelf refresh. The agent and context given to the constructor are only stored.
 */
package com.gl.education.teachingassistant.interactive;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.gl.education.helper.Convert;
import com.gl.education.home.event.JSJFFragmentRefreshViewEvent;
import com.gl.education.home.model.JSOpenWebViewBean;
import com.gl.education.teachingassistant.event.JSJFBookMenuLoginEvent;
import com.gl.education.teachingassistant.event.JSJFBookMenuOpenWebViewEvent;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;

/**
 * @Des:     JavaScript与java交互
 */
public class JFBookMenuInteractive {

    private AgentWeb mAgentWeb;
    private Context context;

    public JFBookMenuInteractive(AgentWeb agent, Context context) {
        this.mAgentWeb = agent;
        this.context = context;
    }

    /**
     * JS跳转登录
     */
    @JavascriptInterface
    public void toLogin(){
        // WebView runs these methods on its own background thread, not the UI thread, so each
        // subscriber's thread mode decides where the work is done.
        JSJFBookMenuLoginEvent event = new JSJFBookMenuLoginEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * JS打开WebView
     */
    @JavascriptInterface
    public void openWebview(String bean){
        // The page passes its arguments as one JSON string, which is parsed into the bean that the
        // event carries.
        JSOpenWebViewBean openWebViewBean = Convert.fromJson(bean,JSOpenWebViewBean.class);
        JSJFBookMenuOpenWebViewEvent event = new JSJFBookMenuOpenWebViewEvent();
        event.setBean(openWebViewBean);
        EventBus.getDefault().post(event);
    }

    /**
     * JS刷新书架
     */
    @JavascriptInterface
    public void refreshBookshelf(){
        JSJFFragmentRefreshViewEvent event = new JSJFFragmentRefreshViewEvent();
        EventBus.getDefault().post(event);
    }

}
