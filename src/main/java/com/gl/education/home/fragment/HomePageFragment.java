/*
 * Builds the home page tabs from two parallel resource arrays: channel names and their page URLs.
 * The user's chosen channel names are kept in shared preferences as a comma-joined string,
 * defaulting to the first three names. Each chosen name is resolved to its URL by position and
 * handed as a ChannelEntity to FragPagerAdapter. onClickAdd offers the names not yet shown,
 * appends the picked one, saves the list and refreshes the adapter.
 */
package com.gl.education.home.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gl.education.R;
import com.gl.education.home.activity.SearchActivity;
import com.gl.education.home.adapter.FragPagerAdapter;
import com.gl.education.home.base.BaseFragment;
import com.gl.education.home.model.ChannelEntity;
import com.gl.education.person.activity.MyMessageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home page: a tab per channel the user shows, a button to add a channel, search and notifications.
 */
public class HomePageFragment extends BaseFragment {

    TabLayout mTab;
    ViewPager viewPager;
    RelativeLayout btn_add;
    TextView btn_search;
    RelativeLayout home_notify;

    /**
     * Shared with the pager adapter, so changes here show after notifyDataSetChanged.
     */
    private final List<ChannelEntity> channels = new ArrayList<>();
    private FragPagerAdapter adapter;
    private String[] names;
    private String[] urls;

    @Override
    protected int getLayoutId() {
        return R.layout.gl_fragment_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name at index i belongs to the URL at index i in gl_channel_urls.
        names = getResources().getStringArray(R.array.gl_channel_names);
        urls = getResources().getStringArray(R.array.gl_channel_urls);
        // Default with names A, B, C, D is "A,B,C".
        String shown = prefs().getString("channels", TextUtils.join(",", Arrays.copyOf(names, 3)));
        // Cleared because the view, and this method, can be created again for the same fragment;
        // without it the channels would double.
        channels.clear();
        for (String name : shown.split(",")) {
            // Each stored name must appear in gl_channel_names to find its URL.
            channels.add(new ChannelEntity(name, urls[Arrays.asList(names).indexOf(name)]));
        }
        // The child fragment manager ties the pages to this fragment rather than the activity.
        adapter = new FragPagerAdapter(getChildFragmentManager(), channels);
        viewPager.setAdapter(adapter);
        mTab.setupWithViewPager(viewPager);
    }

    private SharedPreferences prefs() {
        return getActivity().getSharedPreferences("gl_home", Context.MODE_PRIVATE);
    }

    public void onClickAdd() {
        // Starts from every name and strikes out those already shown, leaving the order of the
        // resource array.
        final List<String> hidden = new ArrayList<>(Arrays.asList(names));
        for (ChannelEntity channel : channels) {
            hidden.remove(channel.getName());
        }
        // With every channel shown there is nothing to offer.
        if (hidden.isEmpty()) {
            Toast.makeText(getActivity(), R.string.gl_no_more_channel, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.gl_add_channel)
                .setItems(hidden.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the items passed to setItems, built from hidden in the
                        // same order.
                        String name = hidden.get(which);
                        // Appended, so the new tab is last.
                        channels.add(new ChannelEntity(name, urls[Arrays.asList(names).indexOf(name)]));
                        List<String> shown = new ArrayList<>();
                        for (ChannelEntity channel : channels) {
                            shown.add(channel.getName());
                        }
                        // Names are joined with commas, so a name containing a comma would split
                        // on reload.
                        prefs().edit().putString("channels", TextUtils.join(",", shown)).apply();
                        // Lets the pager and tabs pick up the new channel.
                        adapter.notifyDataSetChanged();
                    }
                }).show();
    }

    public void intoSearchView() {
        startActivity(new Intent(getActivity(), SearchActivity.class));
    }

    public void home_notify() {
        startActivity(new Intent(getActivity(), MyMessageActivity.class));
    }
}
