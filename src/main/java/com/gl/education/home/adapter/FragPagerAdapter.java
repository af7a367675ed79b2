/*
 * Supplies a ViewPager with one fragment per ChannelEntity in the list it was given.
 * FragmentFactory builds each page, and the entity's name is the tab title.
 */
package com.gl.education.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gl.education.home.base.BaseFragment;
import com.gl.education.home.model.ChannelEntity;
import com.gl.education.home.utlis.FragmentFactory;

import java.util.List;

/**
 * fragment pager adapter
 */
public class FragPagerAdapter extends FragmentStatePagerAdapter {
    //fragment管理者
    private FragmentManager fragmentManager;
    private List<ChannelEntity> mFragShowIdList;
    public FragPagerAdapter(FragmentManager fm, List<ChannelEntity> fragShowIdList) {
        super(fm);
        this.fragmentManager = fm;
        // The caller's list is kept by reference, not copied, so edits to it become pages once
        // notifyDataSetChanged is called.
        this.mFragShowIdList = fragShowIdList ;
    }
    private BaseFragment mCurrentFragment ;
    @Override
    public Fragment getItem(int position) {
        return FragmentFactory.getFragment(mFragShowIdList.get(position));
    }

    @Override
    public int getCount() {
        return mFragShowIdList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragShowIdList.get(position).getName();
    }

    /**
     * Returning POSITION_NONE makes the pager treat every existing page as gone on
     * notifyDataSetChanged. Pages are then dropped and rebuilt through getItem, so an edited or
     * reordered channel list shows up.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
