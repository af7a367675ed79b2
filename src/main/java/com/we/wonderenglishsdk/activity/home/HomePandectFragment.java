/*
 * Shows the user's valuation page in a WebView with a thin progress bar above it. initWebView, run
 * once the views are bound, configures the WebView, picks the user (the host's current user when
 * the host is StudentHomeActivity_, otherwise the application's) and loads that user's valuation
 * URL. Progress events move the bar and, from 80 percent, animate it once to 100 and fade it out;
 * a load error hides the page and takes the bar to 100 in two slower steps before fading it too.
 */
package com.we.wonderenglishsdk.activity.home;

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

import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.model.UserObject;
import com.we.wonderenglishsdk.views.HProgressBarLoading;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "wefragment_home_webview")
public class HomePandectFragment extends Fragment {

    @ViewById
    WebView webView;

    @ViewById
    HProgressBarLoading progressBar;

    /**
     * True while the final animate-to-100 run is in flight and reset when it ends, so repeated
     * progress events don't restart it but a later load can run it again.
     */
    private boolean progressDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initWebView() {

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(false);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置可以访问文件
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setUseWideViewPort(true);

        UserObject user = WeApplication.currentUser;
        // Compares exact classes, so only StudentHomeActivity_ itself qualifies, not any other
        // subclass of StudentHomeActivity.
        if (getActivity().getClass() == StudentHomeActivity_.class) {

            user = ((StudentHomeActivity)getActivity()).getCurrentUser();
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress is ignored while offline, so the bar stays where it was.
                if (Global.checkNetwork(getActivity())) {

                } else {

                    return;
                }

                if (null == progressBar) return;

                if (View.VISIBLE != progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // From 80 the bar animates to 100 over 3 seconds instead of following the raw
                // value; progress 85 then 100 starts the animation once, since the second call
                // finds progressDone set.
                if (newProgress >= 80) {

                    if (progressDone) return;

                    progressBar.animateProgress(100, 3000, new HProgressBarLoading.OnProgressEndListener() {
                        @Override
                        public void onProgressEnd() {

                            if (null != progressBar) {
                                finishLoading(true);
                                progressDone = false;
                            }
                        }
                    });

                    progressDone = true;

                } else {

                    progressBar.setNormalProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                showErrorState();
            }
        });

        webView.loadUrl(user.getMy_valuation_url());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Hides the page while keeping its space, then animates the bar to 80 over 3.5 s and on to 100
     * over another 3.5 s before fading it; returns early once the views have been released.
     */
    private void showErrorState() {

        if (null == webView || null == progressBar) return;

        webView.setVisibility(View.INVISIBLE);

        if (null != progressBar) {
            if (View.VISIBLE != progressBar.getVisibility()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        progressBar.animateProgress(80, 3500, new HProgressBarLoading.OnProgressEndListener() {
            @Override
            public void onProgressEnd() {

                if (null != progressBar) {

                    progressBar.animateProgress(100, 3500, new HProgressBarLoading.OnProgressEndListener() {
                        @Override
                        public void onProgressEnd() {
                            finishLoading(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Snaps the bar to full and fades it out; does nothing once the bar has been released.
     */
    private void finishLoading(boolean hasContent) {

        if (null == progressBar) return;

        progressBar.setNormalProgress(100);
        fadeOutProgress();
    }

    /**
     * One-second alpha fade from opaque to transparent, wrapped in an AnimationSet to which the
     * caller attaches a listener.
     */
    private AnimationSet createFadeAnimation(Context context) {
        AnimationSet set = new AnimationSet(context, null);
        AlphaAnimation an = new AlphaAnimation(1, 0);
        an.setDuration(1000);
        set.addAnimation(an);

        return set;
    }

    private void fadeOutProgress() {

        AnimationSet anim = createFadeAnimation(getActivity());
            anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the bar only when the fade ends lets the fade be seen before the bar is
                // removed from layout.
                progressBar.setVisibility(View.GONE);
            }
        });

        progressBar.startAnimation(anim);
    }
}
