/*
 * Backs a four-tab search-results pager. One list holds the tab titles and a parallel list holds a
 * page address per tab. getItem builds the matching result fragment from that address and the
 * search term given at construction. Both lists are filled in the same order, so index i of each
 * belongs to the same tab, and getCount follows the title list.
 */
package com.gl.education.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gl.education.home.fragment.SearchResultJCFragment;
import com.gl.education.home.fragment.SearchResultJFFragment;
import com.gl.education.home.fragment.SearchResultWKFragment;
import com.gl.education.home.fragment.SearchResultZXFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends FragmentPagerAdapter {

    private Context mContext;
    FragmentManager mFragmentManager;
    private List<String> mList = new ArrayList<>();
    private List<String> urlList = new ArrayList<>();
    private String srarchName;

    public SearchResultAdapter(Context context, FragmentManager fm, String searchName) {
        super(fm);
        mContext = context;
        mFragmentManager = fm;
        srarchName = searchName;
        mList.add("资讯");
        mList.add("教材");
        mList.add("教辅");
        mList.add("微课");

        // Addresses are added in the same order as the titles above, and the fragment at position
        // i receives urlList.get(i).
        urlList.add("http://appweb.learning-site.example/serchpage.html");
        urlList.add("http://appstuweb.learning-site.example/#/searchJiaocai");
        urlList.add("http://appstuweb.learning-site.example/#/searchJiaofu");
        urlList.add("http://appstuweb.learning-site.example/#/searchWeike");
    }

    @Override
    public Fragment getItem(int position) {
        // Each position from 0 to 3 maps to one fragment type. FragmentPagerAdapter calls this
        // only when it has no fragment for a position, so later tabs still use the search term
        // fixed at construction.
        Fragment fragment = null;
        if(position == 0){
            fragment = SearchResultZXFragment.newInstance(urlList.get(position),srarchName);
        }else if(position == 1){
            fragment = SearchResultJCFragment.newInstance(urlList.get(position),srarchName);
        }else if(position == 2){
            fragment = SearchResultJFFragment.newInstance(urlList.get(position),srarchName);
        }  else if(position == 3){
            fragment = SearchResultWKFragment.newInstance(urlList.get(position),srarchName);
        }
        return fragment;
    }

    /**
     * Defers to the base, which returns POSITION_UNCHANGED, so existing tabs are kept when
     * notifyDataSetChanged is called.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position);
    }
}
