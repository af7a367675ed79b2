/*
 * Shows a list of search-history strings through BaseQuickAdapter, writing each string into the
 * row layout passed to the constructor.
 */
package com.gl.education.home.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gl.education.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public SearchHistoryAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String item) {
        // The layout given as layoutResId must contain a TextView with id contentTextView, or no
        // row can be bound.
        baseViewHolder.setText(R.id.contentTextView,item);
    }
}
