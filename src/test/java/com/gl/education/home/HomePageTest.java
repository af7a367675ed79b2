/*
 * Drives the home screen under Robolectric: the channel tabs and the pages their WebViews load,
 * adding a channel through its dialog, the notice button, and the search screen's four result tabs
 * and its history. Each test builds an activity and clicks through GlTestSupport, which idles the
 * main looper after each click. It then reads the ViewPager's current fragment and the URL that
 * fragment's WebView last loaded. No backend is started, so pages are checked only by their URL.
 */
package com.gl.education.home;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gl.education.MainActivity;
import com.gl.education.R;
import com.gl.education.home.activity.SearchActivity;
import com.gl.education.home.adapter.FragPagerAdapter;
import com.gl.education.home.adapter.SearchResultAdapter;
import com.gl.education.home.fragment.RecommendContentFragment;
import com.gl.education.home.fragment.SearchResultWKFragment;
import com.gl.education.home.fragment.SearchResultZXFragment;
import com.gl.education.person.activity.MyMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.gl.education.GlTestSupport.click;
import static com.gl.education.GlTestSupport.idle;
import static com.gl.education.GlTestSupport.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * The page's WebView is taken as the first child of web_container; getView() is null until the
     * fragment's view exists, so the pager must already have been idled onto that page.
     */
    private static String loadedUrl(Fragment page) {
        LinearLayout container = page.getView().findViewById(R.id.web_container);
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * The fragment is fetched through the adapter at the pager's current item, and the test then
     * reads that fragment's view, so the adapter must hand back the fragment already attached at
     * that position.
     */
    private static Fragment currentPage(ViewPager pager) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    @Test
    public void channelTabsShowTheirPagesAndChannelsCanBeAdded() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs work that setup posted to the main looper before the tabs are counted.
        idle();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.vp_pager);
        assertTrue(pager.getAdapter() instanceof FragPagerAdapter);
        assertEquals(3, tabs.getTabCount());
        assertEquals("教辅", tabs.getTabAt(2).getText());
        // Position 1 is expected to be the recommend page that loads #/jiaocai.
        pager.setCurrentItem(1);
        idle();
        assertTrue(currentPage(pager) instanceof RecommendContentFragment);
        assertEquals("http://appstuweb.learning-site.example/#/jiaocai", loadedUrl(currentPage(pager)));

        click(activity, R.id.home_add_channel);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the second entry of the add-channel list; the test expects it to append a fourth
        // tab, 作文, whose page loads #/zuowen.
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals(4, tabs.getTabCount());
        assertEquals("作文", tabs.getTabAt(3).getText());
        pager.setCurrentItem(3);
        idle();
        assertEquals("http://appstuweb.learning-site.example/#/zuowen", loadedUrl(currentPage(pager)));

        click(activity, R.id.home_notify);
        // opened() takes the next started intent, so it must read the notice button's start before
        // any other activity is started.
        opened(activity, MyMessageActivity.class);
    }

    @Test
    public void searchShowsFourResultTabsAndKeepsTheSearch() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        click(home, R.id.btn_search);
        opened(home, SearchActivity.class);

        // Built directly: the intent from btn_search is only checked, so a separate SearchActivity
        // is set up to type into.
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.gl_search_edit)).setText("apple");
        click(activity, R.id.gl_search_go);
        ViewPager pager = activity.findViewById(R.id.vp_pager);
        assertTrue(pager.getAdapter() instanceof SearchResultAdapter);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("资讯", tabs.getTabAt(0).getText());
        assertEquals("微课", tabs.getTabAt(3).getText());
        assertTrue(currentPage(pager) instanceof SearchResultZXFragment);
        // The first tab's page carries the typed word in its query, searchName=apple.
        assertEquals("http://appweb.learning-site.example/serchpage.html?searchName=apple", loadedUrl(currentPage(pager)));
        pager.setCurrentItem(3);
        idle();
        assertTrue(currentPage(pager) instanceof SearchResultWKFragment);
        assertEquals("http://appstuweb.learning-site.example/#/searchWeike?searchName=apple", loadedUrl(currentPage(pager)));

        // A fresh SearchActivity in the same test is expected to list the one search made above,
        // so its history adapter holds exactly one entry.
        SearchActivity again = Robolectric.setupActivity(SearchActivity.class);
        idle();
        RecyclerView history = again.findViewById(R.id.recyclerView);
        assertEquals(1, history.getAdapter().getItemCount());
    }
}
