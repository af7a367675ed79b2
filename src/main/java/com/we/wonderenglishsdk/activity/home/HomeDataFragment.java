/*
 * Three-tab pager (pandect, score, rank) with an underline view that slides under the selected
 * tab. onCreate builds the three child fragments and works out the underline geometry from the
 * screen width. initViews places the underline under the first tab, attaches a
 * FragmentPagerAdapter over the fragments list and dims the unselected buttons. Tab clicks and
 * page swipes both end in highlightTab, and page changes also animate the underline from
 * currentPage to the new position.
 */
package com.we.wonderenglishsdk.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.base.BaseFragment2;
import com.we.wonderenglishsdk.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "wefragment_data_home")
public class HomeDataFragment extends BaseFragment2 {

    @ViewById
    ViewPager viewPager;

    @ViewById
    Button pandectButton;
    @ViewById
    Button scoreButton;
    @ViewById
    Button rankButton;
    @ViewById
    View offsetView;

    private FragmentActivity activity;
    private HomePagerAdapter pagerAdapter;

    /**
     * Order matters: indexes 0, 1 and 2 map to the pandect, score and rank buttons in onTabClick
     * and highlightTab.
     */
    private List<Fragment> fragments;
    private HomePandectFragment_ pandectFragment;
    private HomeScoreFragment_ scoreFragment;
    private HomeRankFragment_ rankFragment;

    /**
     * Page under which the underline was last placed. It starts at 0 and is updated in
     * onPageSelected.
     */
    private int currentPage;
    private int tabWidth; //按钮的宽度
    private int tabOffset; //按钮开始偏移量

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragments = new ArrayList<>();

        pandectFragment = new HomePandectFragment_();
        scoreFragment = new HomeScoreFragment_();
        rankFragment = new HomeRankFragment_();

        fragments.add(pandectFragment);
        fragments.add(scoreFragment);
        fragments.add(rankFragment);

        // Uses the activity field set in onAttach, which runs before onCreate.
        tabWidth = DensityUtils.dpToPx(activity, 50.0F);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Centres the underline inside one third of the screen width. Example: on a 1080 px wide
        // screen with tabWidth of 150 px, the offset is (360 - 150) / 2 = 105 px.
        tabOffset = ((dm.widthPixels / 3) - tabWidth) / 2;
    }

    @AfterViews
    void initViews() {
        //初始化下划线位置
        Animation animation = new TranslateAnimation(0, tabOffset, 0, 0);
        // setFillAfter keeps the underline at tabOffset after the animation ends. Without it, the
        // view returns to x = 0.
        animation.setFillAfter(true);
        animation.setDuration(200);
        offsetView.setAnimation(animation);

        // Pages are managed by the host activity's fragment manager, not a child manager of this
        // fragment.
        pagerAdapter = new HomePagerAdapter(activity.getSupportFragmentManager());
        pagerAdapter.setPageCount(fragments.size());

        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers all three pages, so switching tabs does not destroy and rebuild
        // them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Distance between the underline positions of adjacent tabs. Example: 2 * 105 + 150 =
            // 360 px, one third of a 1080 px screen.
            int step = tabOffset * 2 + tabWidth ; //下划线要移动的距离

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                highlightTab(position);

                // Animates from the underline position of the old page to that of the new one.
                // Example: with step 360 and offset 105, going from page 0 to page 2 moves from
                // 105 to 825. currentPage is updated right after, so the next animation starts
                // from here.
                Animation animation = new TranslateAnimation((step * currentPage + tabOffset), step * position + tabOffset, 0, 0);
                currentPage = position;
                animation.setFillAfter(true);
                animation.setDuration(200);
                offsetView.startAnimation(animation);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pandectButton.setAlpha(1);
        scoreButton.setAlpha((0.5f));
        rankButton.setAlpha(0.5f);
    }

    @Click(resName = {"pandect_btn", "score_btn", "rank_btn"})
    void onTabClick(View v) {
        if (v.getId() == R.id.pandect_btn) {
            // setCurrentItem also triggers onPageSelected when the page actually changes. The
            // direct highlightTab call also covers a click on the tab already shown.
            viewPager.setCurrentItem(0);
            highlightTab(0);
        } else if (v.getId() == R.id.score_btn) {
            viewPager.setCurrentItem(1);
            highlightTab(1);
        } else if (v.getId() == R.id.rank_btn) {
            viewPager.setCurrentItem(2);
            highlightTab(2);
        }
    }

    /**
     * Any index outside 0 to 2 leaves every alpha unchanged.
     */
    void highlightTab(int index) {
        if (index == 0) {
            pandectButton.setAlpha(1.0f);
            scoreButton.setAlpha((0.5f));
            rankButton.setAlpha(0.5f);
        } else if (index == 1) {
            pandectButton.setAlpha(0.5f);
            scoreButton.setAlpha((1.0f));
            rankButton.setAlpha(0.5f);
        } else if (index == 2) {
            pandectButton.setAlpha(0.5f);
            scoreButton.setAlpha((0.5f));
            rankButton.setAlpha(1.0f);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Pages come straight from the outer fragments list, and pageCount decides how many of them
     * the ViewPager sees.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        private int pageCount = 0;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        public void setPageCount(int count) {
            // Counts outside 1 to 10 are ignored and pageCount keeps its value; it starts at 0,
            // which leaves the pager empty.
            if (count > 0 && count <= 10) {
                pageCount = count;
                this.notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
