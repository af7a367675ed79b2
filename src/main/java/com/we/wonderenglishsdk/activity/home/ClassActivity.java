/*
 * Shows one class's three pages (pandect, unlock, member fragments) in a ViewPager, with three
 * header buttons and an indicator line that slides under the selected one. onCreate reads the
 * ClassObject from the intent extra "CurrentClass", builds the fragment list and computes the
 * indicator geometry. setupViews runs after the views are bound and sets the title, adapter and
 * page listener. Swipes and header clicks both end in highlightTab, and currentPage holds the page
 * the next indicator animation starts from.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.model.ClassObject;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "weactivity_class")
public class ClassActivity extends BaseActivity {
    // 导航条
    @ViewById(resName = "nav_tv")
    TextView navTitle;

    // 分页内容和头部标签
    @ViewById
    ViewPager tabPager;

    /**
     * Button order matches page order 0, 1, 2. The selected button is drawn at alpha 1.0 and the
     * others at 0.5.
     */
    @ViewById
    Button pandectButton, scoreButton, rankButton;

    // 标签移动底部线的view
    @ViewById
    View offsetView;

    private ClassPagerAdapter pagerAdapter;

    /**
     * List order fixes the page index (0 pandect, 1 unlock, 2 member), and the adapter's getItem
     * reads pages from this list.
     */
    private List<Fragment> fragments;
    private ClassPandectFragment_ pandectFragment;
    private ClassUnlockFragment_ unlockFragment;
    private ClassMemberFragment_ memberFragment;

    /**
     * Only onPageSelected writes this, after using the old value as the animation's start
     * position.
     */
    private int currentPage; // 用于记录当前标签下标
    private int tabWidth;  //标签的宽度
    private int indicatorOffset; // 手指移动参考线距离边缘的距离

    private ClassObject classObject; // 用于传递班级信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing; setupViews and onStart both check for that case.
        classObject = (ClassObject)getIntent().getSerializableExtra("CurrentClass");

        this.fragments = new ArrayList<>();

        this.pandectFragment = new ClassPandectFragment_();
        this.unlockFragment = new ClassUnlockFragment_();
        this.memberFragment = new ClassMemberFragment_();

        fragments.add(pandectFragment);
        fragments.add(unlockFragment);
        fragments.add(memberFragment);

        tabWidth = DensityUtils.dp2px(this, 50.0F);

        DisplayMetrics disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        // Centers a tabWidth-wide indicator inside one third of the screen. For example, a width
        // of 1080 px and tabWidth 150 px give (360 - 150) / 2 = 105.
        indicatorOffset = (disp.widthPixels/3 - tabWidth)/2;
    }

    @AfterViews
    void setupViews(){
        // Without a class no page is set up; onStart finishes the activity.
        if (classObject == null) {
            return;
        }
        // 导航条
        navTitle.setText(classObject.getName());

        // 标签移动底部线的view
        Animation anim = new TranslateAnimation(0, indicatorOffset, 0, 0);
        anim.setFillAfter(true); // 是否保持显示，true保持最后一帧动画
        anim.setDuration(200);
        offsetView.setAnimation(anim);

        // 分页内容和头部标签
        this.pagerAdapter = new ClassPagerAdapter(getSupportFragmentManager());
        // Three pages falls within the adapter's accepted range of 1 to 10, so the count is
        // applied.
        pagerAdapter.setPageCount(this.fragments.size());
        tabPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every fragment alive while it is off screen.
        tabPager.setOffscreenPageLimit(3);
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // One tab slot's width. With the numbers above, 2 * 105 + 150 = 360, which matches
            // 1080 / 3.
            int pageWidth = 2 * indicatorOffset + tabWidth;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);

                // 标签移动底部线的view
                Animation anim = new TranslateAnimation(
                        currentPage * pageWidth + indicatorOffset, position * pageWidth + indicatorOffset, 0, 0);
                // Updated only after the animation is built, because the start position needs the
                // old page.
                currentPage = position;
                anim.setFillAfter(true); // 是否保持显示，true保持最后一帧动画
                anim.setDuration(200);
                offsetView.startAnimation(anim);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 头部 标签 按钮 透明度设定
        pandectButton.setAlpha(1.0f);
        scoreButton.setAlpha(0.5f);
        rankButton.setAlpha(0.5f);
    }

    @Override
    protected void onStart() {

        super.onStart();

        if (classObject == null) {
            finish();
        }
    }

    // 头部 导航 点击监听回调方法
    @Click(resName = {"nav_back", "pandect_btn", "score_btn", "rank_btn"})
    void onNavClick(View view) {

        if (view.getId() == R.id.nav_back) {
            finish();
        } else if (view.getId() == R.id.pandect_btn) {
            // When the page differs, setCurrentItem also fires onPageSelected, which animates the
            // indicator. The direct highlightTab call covers a click on the page already shown.
            tabPager.setCurrentItem(0);
            highlightTab(0);
        } else if (view.getId() == R.id.score_btn) {
            tabPager.setCurrentItem(1);
            highlightTab(1);
        } else if (view.getId() == R.id.rank_btn) {
            tabPager.setCurrentItem(2);
            highlightTab(2);
        }
    }

    // 按标签下标设置按钮透明度
    void highlightTab(int position) {
        // Positions outside 0 to 2 leave all alphas unchanged.
        if (position == 0) { // 总览
            pandectButton.setAlpha(1.0f);
            scoreButton.setAlpha(0.5f);
            rankButton.setAlpha(0.5f);
        } else if (position == 1) { // 成绩
            pandectButton.setAlpha(0.5f);
            scoreButton.setAlpha(1.0f);
            rankButton.setAlpha(0.5f);
        } else if (position == 2) { // 排名
            pandectButton.setAlpha(0.5f);
            scoreButton.setAlpha(0.5f);
            rankButton.setAlpha(1.0f);
        }
    }

    /**
     * Returns the class read from the intent, or null if the extra was absent.
     */
    public ClassObject getClassObject() {return  classObject;}

    private class ClassPagerAdapter extends FragmentPagerAdapter {

        /**
         * Starts at 0, so the pager shows no pages until setPageCount is called.
         */
        private int pageCount = 0;

        public ClassPagerAdapter(FragmentManager fm) {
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
            // Counts outside 1 to 10 are ignored and the previous count stays.
            if (count > 0 && count <= 10)
            {
                pageCount = count;
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the header buttons label the pages.
            return "";
        }
    }
}
