/*
 * Supplies the layout and view wiring for ClassPandectFragment: the notifier registered during
 * onCreate fires from onViewCreated, and onViewChanged looks up the WebView and progress bar and
 * then runs initWebView. On view destruction it stops and destroys the WebView before clearing
 * both fields.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.HProgressBarLoading;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassPandectFragment_ extends ClassPandectFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is installed only while super.onCreate runs, then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (rootView == null) ? null : (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated only when the parent returns no view.
            rootView = inflater.inflate(R.layout.wefragment_class_pandect, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Stopping and destroying the WebView here ends any page still loading; clearing
        // progressBar lets the parent's null checks in its animation callbacks skip their work.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        webView = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are bound before initWebView, which uses them directly.
        webView = ((WebView) hasViews.internalFindViewById(R.id.pandect_webview));
        progressBar = ((HProgressBarLoading) hasViews.internalFindViewById(R.id.top_progress));
        initWebView();
    }

}
