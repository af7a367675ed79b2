/*
 * Keeps a most-recent-first list of past searches in shared preferences, stored as one
 * newline-joined string. It shows that list until a search runs. Each search moves the term to the
 * front and saves the list. It then hides the history, drops the pager's old result pages and
 * gives the pager a fresh SearchResultAdapter for the term.
 */
package com.gl.education.home.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gl.education.R;
import com.gl.education.home.adapter.SearchHistoryAdapter;
import com.gl.education.home.adapter.SearchResultAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search: the earlier searches, and for a search its results in four tabs.
 */
public class SearchActivity extends FragmentActivity {

    /**
     * Shared with the history adapter, which reads this same list.
     */
    private final List<String> history = new ArrayList<>();
    private EditText searchEdit;
    private RecyclerView historyView;
    private TabLayout tabLayout;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_activity_search);
        searchEdit = findViewById(R.id.gl_search_edit);
        historyView = findViewById(R.id.recyclerView);
        tabLayout = findViewById(R.id.tabLayout);
        pager = findViewById(R.id.vp_pager);
        String saved = prefs().getString("history", "");
        // "".split("\n") would yield one empty entry, so an empty saved string means no history.
        if (!saved.isEmpty()) {
            // addAll copies into the ArrayList, so later remove and add work on a growable list.
            history.addAll(Arrays.asList(saved.split("\n")));
        }
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(R.layout.gl_item_search_history, history);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Both reads happen before search reorders the list, so they see the same entry.
                searchEdit.setText(history.get(position));
                search(history.get(position));
            }
        });
        historyView.setLayoutManager(new LinearLayoutManager(this));
        historyView.setAdapter(adapter);
        findViewById(R.id.gl_search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, and a blank field ends in search's empty check.
                search(searchEdit.getText().toString().trim());
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("gl_search", Context.MODE_PRIVATE);
    }

    void search(String name) {
        // Empty terms are neither stored nor searched.
        if (name.isEmpty()) {
            return;
        }
        // Removing before inserting keeps each term once. For example, [b, a] searching "a"
        // becomes [a, b].
        history.remove(name);
        history.add(0, name);
        // apply writes in the background; the in-memory list is already current.
        prefs().edit().putString("history", TextUtils.join("\n", history)).apply();
        historyView.setVisibility(View.GONE);
        // the pages of an earlier search go, so that the new adapter makes its own
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On the first search the pager has no adapter, so nothing is removed.
        for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            // shown pages and those the pager detached, found under the pager's tags
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        // commitNow finishes the removals before setAdapter, so the new adapter cannot find and
        // reuse a page under the same tag.
        transaction.commitNow();
        pager.setAdapter(new SearchResultAdapter(this, getSupportFragmentManager(), name));
        // Rebuilds the tabs from the new adapter's pages.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
    }
}
