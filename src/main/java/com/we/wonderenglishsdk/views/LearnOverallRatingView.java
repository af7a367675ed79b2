/*
 * Shows a part's results on two swipeable pages, a LearnRatingView and a LearnAdviceView, with a
 * CircleIndicator tied to the ViewPager. setPartDetail passes the detail to the rating page and
 * its study tips to the advice page. The pager adapter serves those two existing views rather than
 * building new ones.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.PartDetailObject;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class LearnOverallRatingView extends RelativeLayout {
    private ViewPager viewPager;
    private CircleIndicator indicator;
    RatingPagerAdapter pagerAdapter;
    private List<View> pages;
    private LearnRatingView ratingView;
    private LearnAdviceView adviceView;

    public LearnOverallRatingView(Context context) {
        this(context, null);
    }

    public LearnOverallRatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LearnOverallRatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.learnoverall_ratingview, this, true);
        pages = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        pagerAdapter = new RatingPagerAdapter();
        // Adapter and indicator are attached while the page list is still empty; the
        // notifyDataSetChanged at the end tells both about the two pages.
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // Registering the indicator's observer lets it follow later adapter changes.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        ratingView = new LearnRatingView(context);
        adviceView = new LearnAdviceView(context);
        pages = new ArrayList<>();
        pages.add(ratingView);
        pages.add(adviceView);
        pagerAdapter.notifyDataSetChanged();
    }

    public void setPartDetail(PartDetailObject partDetail) {
        // partDetail must not be null; both pages are updated in place, with no pager refresh.
        ratingView.setPartDetail(partDetail);
        adviceView.setAdvice(partDetail.getStudy_tips());
    }

    private class RatingPagerAdapter extends PagerAdapter {

        private int pendingRefreshCount = 0;
        public RatingPagerAdapter() {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is the page key, which isViewFromObject compares by identity;
            // destroyItem must remove a view before it is added again.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Forces every page to be rebuilt: with two pages the next two getItemPosition calls
         * return POSITION_NONE, so the ViewPager removes and re-adds those views, after which the
         * default answer applies.
         */
        @Override
        public void notifyDataSetChanged() {
            this.pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (this.pendingRefreshCount > 0) {
                this.pendingRefreshCount--;
                return PagerAdapter.POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }
}
