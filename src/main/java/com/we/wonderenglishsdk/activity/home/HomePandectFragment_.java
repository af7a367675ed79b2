/*
 * Binds HomePandectFragment's WebView and progress bar and starts its setup. onCreate registers
 * the fragment with its own notifier, onCreateView inflates the layout when the parent gives none,
 * and onViewCreated fires the notifier so onViewChanged finds both views and calls initWebView.
 * onDestroyView stops and destroys the WebView before dropping both references, which the base
 * class's null checks then guard against.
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

public final class HomePandectFragment_ extends HomePandectFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only during super.onCreate so the registration lands on it; the
        // previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.wefragment_home_webview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        if (webView != null) {
            // Stopping and destroying ends any running load and frees the WebView, which must not
            // be used afterwards; that is why the field is nulled right after.
            webView.stopLoading();
            webView.destroy();
        }
        webView = null;
        progressBar = null;
    }

    private void registerNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initWebView loads the page at once, so both ids must exist in the layout or it
        // dereferences null.
        webView = ((WebView) hasViews.internalFindViewById(R.id.pandect_webview));
        progressBar = ((HProgressBarLoading) hasViews.internalFindViewById(R.id.top_progress));
        initWebView();
    }

}
