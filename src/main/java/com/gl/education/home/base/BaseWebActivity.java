/*
 * Base for screens that show a web page through AgentWeb inside web_container. The URL and title
 * come from the launching intent, under EXTRA_URL and EXTRA_TITLE, which open puts there. onCreate
 * sets the layout, binds views with ButterKnife and starts loading. onDestroy tears the web view
 * down before unbinding.
 */
package com.gl.education.home.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl.education.R;
import com.just.agentweb.AgentWeb;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A screen that shows the page it is given (extra "url") in web_container, under a back button and the
 * title it is given (extra "title"). Each subclass is bound through its own ViewBinding.
 */
public abstract class BaseWebActivity extends FragmentActivity {

    /** The backend's pages. */
    public static final String WEB_URL = "http://appstuweb.learning-site.example/#/";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    public LinearLayout web_container;
    public RelativeLayout btn_back;
    public TextView top_title;

    protected AgentWeb mAgentWeb;
    private Unbinder unbinder;

    /**
     * screen must be a BaseWebActivity subclass, since that is what reads these two extras.
     */
    public static void open(Context context, Class<? extends BaseWebActivity> screen, String url, String title) {
        context.startActivity(new Intent(context, screen).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_activity_web);
        unbinder = ButterKnife.bind(this);
        // The title is set only when the view is bound.
        if (top_title != null) {
            top_title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        }
        // The page loads in a view filling web_container; a missing url extra passes null to go.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(web_container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra(EXTRA_URL));
    }

    public void backPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed first, while the bound views still exist, then unbound, then
        // super.
        mAgentWeb.getWebLifeCycle().onDestroy();
        unbinder.unbind();
        super.onDestroy();
    }
}
