/*
 * Fragment that loads one web page through AgentWeb in web_container. The URL travels in the
 * fragment's arguments under "url", set by withPage, so it survives the fragment being recreated.
 * Subclasses differ only in how they build that URL.
 */
package com.gl.education.home.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.gl.education.R;
import com.gl.education.home.base.BaseFragment;
import com.just.agentweb.AgentWeb;

/**
 * Shows the page it is given in web_container.
 */
public class RecommendContentFragment extends BaseFragment {

    LinearLayout web_container;

    protected AgentWeb mAgentWeb;

    public static RecommendContentFragment newInstance(String url) {
        return withPage(new RecommendContentFragment(), url);
    }

    /**
     * Generic so each subclass's factory gets its own type back without a cast.
     */
    static <F extends RecommendContentFragment> F withPage(F fragment, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gl_fragment_web;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the URL set by withPage; a fragment created without it has no arguments here.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(web_container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .createAgentWeb()
                .ready()
                .go(getArguments().getString("url"));
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed before super releases the view binding.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }
}
