/*
 * Hosts three pages for a student (pandect, score and rank) in a ViewPager with tab buttons and a
 * sliding indicator view. onCreate builds the three fragments into a list and computes the
 * indicator geometry from the screen width. setupViews titles the screen with the user's name,
 * places the indicator under the first tab and attaches an adapter over that list. A tap on a tab
 * highlights it directly, and every page change slides the indicator and highlights the new tab
 * through the page listener.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.model.UserObject;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "weactivity_student_home")
public class StudentHomeActivity extends BaseActivity {
    @ViewById
    TextView navTitle;
    @ViewById
    ViewPager tabPager;
    @ViewById
    Button pandectButton;
    @ViewById
    Button scoreButton;
    @ViewById
    Button rankButton;
    @ViewById
    View offsetView;

    private TabPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private HomePandectFragment_ pandectFragment;
    private HomeScoreFragment_ scoreFragment;
    private HomeRankFragment_ rankFragment;
    /**
     * Index of the page the indicator currently sits under; starts at 0 and is updated in
     * onPageSelected.
     */
    private int currentIndex;
    /**
     * Indicator width in pixels; tabOffset below is the gap from a tab slot's left edge to the
     * centred indicator.
     */
    private int tabWidth;
    private int tabOffset;
    private UserObject currentUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, which may hold the user under "CurrentUser". setupViews reads
        // that user's name, or the application user's when the entry is absent.
        currentUser = (UserObject)getIntent().getExtras().getSerializable("CurrentUser");
        fragments = new ArrayList<>();
        pandectFragment = new HomePandectFragment_();
        scoreFragment = new HomeScoreFragment_();
        rankFragment = new HomeRankFragment_();
        fragments.add(pandectFragment);
        fragments.add(scoreFragment);
        fragments.add(rankFragment);
        tabWidth = DensityUtils.dpToPx(this, 50.0F);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Centres the indicator in each equal tab slot. Example: a 1080 px wide screen with
        // tabWidth 150 px gives (360 - 150) / 2 = 105 px.
        tabOffset = (dm.widthPixels / fragments.size() - tabWidth) / 2 ;
    }

    @AfterViews
    void setupViews(){
        navTitle.setText(getCurrentUser().getName());
        // Animating from 0 and filling after leaves the indicator at tabOffset, under the first
        // tab, when the view is first drawn.
        TranslateAnimation animation = new TranslateAnimation(0, tabOffset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        offsetView.setAnimation(animation);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The count comes from the fragment list; setPageCount ignores values outside 1 to 10,
        // which would leave the pager with no pages.
        pagerAdapter.setPageCount(fragments.size());
        tabPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all three fragments alive, so switching tabs does
        // not recreate their views.
        tabPager.setOffscreenPageLimit(fragments.size());
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // distance the indicator moves from one tab to the next
            int pageStep = tabOffset * 2 + tabWidth;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                highlightTab(index);
                // Slides from the previous tab slot to the new one. Example with tabOffset 105 and
                // tabWidth 150: pageStep is 360, so moving from page 0 to page 2 animates x from
                // 105 to 825.
                TranslateAnimation animation = new TranslateAnimation(
                        pageStep * currentIndex + tabOffset,
                        pageStep * index + tabOffset, 0, 0);
                // Updated only after the animation is built, because its start position needs the
                // old index.
                currentIndex = index;
                animation.setFillAfter(true);
                animation.setDuration(200);
                offsetView.startAnimation(animation);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The starting highlight matches page 0, the pager's initial page.
        pandectButton.setAlpha(1);
        scoreButton.setAlpha(0.5f);
        rankButton.setAlpha(0.5f);
    }

    @Click(resName = {"nav_back", "pandect_btn", "score_btn", "rank_btn"})
    void onTabClick(View v){
        if(v.getId() == R.id.nav_back){
            finish();
        }else if(v.getId() == R.id.pandect_btn){
            // setCurrentItem fires onPageSelected when the page actually changes, which slides the
            // indicator and highlights again.
            tabPager.setCurrentItem(0);
            highlightTab(0);
        }else if(v.getId() == R.id.score_btn){
            tabPager.setCurrentItem(1);
            highlightTab(1);
        }else if(v.getId() == R.id.rank_btn){
            tabPager.setCurrentItem(2);
            highlightTab(2);
        }
    }

    /**
     * Full opacity for the selected button and half for the others; any page other than 0, 1 or 2
     * changes nothing.
     */
    void highlightTab(int page){
        if(page == 0){
            pandectButton.setAlpha(1);
            scoreButton.setAlpha(0.5f);
            rankButton.setAlpha(0.5f);
        }else if(page == 1){
            pandectButton.setAlpha(0.5f);
            scoreButton.setAlpha(1);
            rankButton.setAlpha(0.5f);
        }else if(page == 2){
            pandectButton.setAlpha(0.5f);
            scoreButton.setAlpha(0.5f);
            rankButton.setAlpha(1);

        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        private int pageCount = 0;
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the same instances held in fragments, so the pager never creates its own.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            if(pageCount > 0 && pageCount <= 10){
                this.pageCount = pageCount;
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * Falls back to the application's current user when the intent carried none, and caches that
     * choice in currentUser for later calls.
     */
    public UserObject getCurrentUser() {
        if(currentUser == null)
            currentUser = WeApplication.currentUser;
        return currentUser;
    }
}
