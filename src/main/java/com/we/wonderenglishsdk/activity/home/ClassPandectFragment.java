/*
 * Shows the class's charts page, whose URL comes from the host ClassActivity, in a WebView with a
 * progress bar along the top. The WebChromeClient drives the bar: below 80 it follows the page's
 * progress, and the first report of 80 or more animates it to 100 over three seconds, after which
 * it fades out over one second and is set GONE. A page error hides the WebView and plays a slower
 * two-step animation before the same fade. SSL errors cancel the load.
 */
package com.we.wonderenglishsdk.activity.home;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.views.HProgressBarLoading;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "wefragment_class_pandect")
public class ClassPandectFragment extends Fragment {
    private ClassActivity_ activity;

    @ViewById(resName = "pandect_webview")
    WebView webView;

    @ViewById(resName = "top_progress")
    HProgressBarLoading progressBar;

    /**
     * True while the final animation runs; it stops further reports of 80 or more from restarting
     * it and is reset when that animation ends.
     */
    private boolean progressFinished = false;

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        activity = (ClassActivity_)aActivity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @AfterViews
    void initWebView() {
        // webview
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // With no network every progress report is ignored, so the bar stays where it was.
                if (!Global.checkNetwork(activity)) {
                    return;
                }

                // A bar hidden by an earlier load, INVISIBLE or GONE after the fade-out, is shown
                // again.
                if (View.VISIBLE != progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Example: reports of 30, 85 and 100 set a normal progress of 30, then start one
                // three-second animation to 100 at 85, while the report of 100 returns at the
                // flag.
                if (newProgress >= 80) {
                    if (progressFinished) return;// no repeat

                    // loading finished
                    progressBar.animateProgress(100, 3000, new HProgressBarLoading.OnProgressEndListener() {
                        @Override
                        public void onProgressEnd() {
                            onLoadFinished(true);
                            progressFinished = false;
                        }
                    });

                    progressFinished = true;
                } else {
                    progressBar.setNormalProgress(newProgress);
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of continuing it.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported page error switches to the error animation.
                onLoadError();
            }

        });

        // The URL is read from the host activity each time the views are set up.
        webView.loadUrl(((ClassActivity)getActivity()).getClassObject().getClass_charts_url());
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Hides the WebView and runs the bar to 80 over 3.5 s, then to 100 over another 3.5 s, about
     * seven seconds in all, before the fade.
     */
    private void onLoadError() {
        webView.setVisibility(View.INVISIBLE);
        if (View.VISIBLE != progressBar.getVisibility()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        progressBar.animateProgress(80, 3500, new HProgressBarLoading.OnProgressEndListener() {
            @Override
            public void onProgressEnd() {
                // progressBar is null once the view has been destroyed, so the second step is
                // skipped then.
                if (progressBar == null) return;
                progressBar.animateProgress(100, 3500, new HProgressBarLoading.OnProgressEndListener() {
                    @Override
                    public void onProgressEnd() {
                        onLoadFinished(false);
                    }
                });
            }
        });

    }

    /**
     * Pins the bar at 100 and fades it out; does nothing once the view is gone.
     */
    private void onLoadFinished(boolean success) {
        if (progressBar != null) {
            progressBar.setNormalProgress(100);
            startFadeOut();
        }
    }

    /**
     * The bar stays visible during the fade and is set GONE when it ends; onProgressChanged shows
     * it again on the next load.
     */
    private void startFadeOut() {
        AnimationSet set = createFadeAnimation(activity);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.GONE);
            }
        });
        progressBar.startAnimation(set);
    }

    /**
     * A one-second alpha fade from fully opaque to fully transparent, held in a set so more
     * animations could join it.
     */
    private AnimationSet createFadeAnimation(Context aContext) {
        AnimationSet set = new AnimationSet(aContext, null);

        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(1000);
        set.addAnimation(fadeAnimation);

        return set;
    }
}
