/*
 * Shows a vertical list of speech result options. The constructor inflates
 * welearn_speechresults_view into this layout, finds its RecyclerView, gives it a vertical
 * LinearLayoutManager and binds a WeSpeechResultListAdapter to the results list this view owns.
 * setResults later replaces that list's contents in place and notifies the adapter to redraw.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.adapter.WeSpeechResultListAdapter;
import com.we.wonderenglishsdk.model.ChoiceOption;

import java.util.ArrayList;
import java.util.List;

public class WeLearnSpeechResultsView extends RelativeLayout {

    List<ChoiceOption> results = new ArrayList<>();

    RecyclerView recyclerView;
    WeSpeechResultListAdapter adapter;

    public WeLearnSpeechResultsView(Context context) {
        this(context, null);
    }

    public WeLearnSpeechResultsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeLearnSpeechResultsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        // Passing true for attachToRoot adds the inflated views as children of this layout, which
        // lets findViewById on the next line find the RecyclerView.
        LayoutInflater.from(context).inflate(R.layout.welearn_speechresults_view, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WeSpeechResultListAdapter(context, results);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies the items into the existing list instead of reassigning the field, so the adapter
     * keeps the same list object it was given at construction. results must not be null, because
     * addAll is called on it.
     */
    public void setResults(List<ChoiceOption> results) {
        this.results.clear();
        this.results.addAll(results);
        adapter.notifyDataSetChanged();
    }
}
