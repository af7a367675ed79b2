/*
 * Pages through a fixed list of ImageViews, where each page is the ImageView itself: it is added
 * to the pager container when shown and removed when the pager drops it.
 */
package com.gl.education.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class GuidePageAdapter extends PagerAdapter {

    private List<ImageView> datas;

    public GuidePageAdapter(List<ImageView> datas) {
        this.datas = datas;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView child = datas.get(position);
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal looks the view up by position, so the list must not change while pages are
        // attached unless the pager is notified.
        container.removeView(datas.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as its key, so a page matches only its own instance.
        return view == object;
    }
}
