/*
 * Checks that a second search makes every one of the four result tabs load a page for the new word
 * rather than the first one. The helper walks the ViewPager through positions 0 to 3, idling so
 * each page gets created, and reads the URL its WebView last loaded.
 */
package com.gl.education.home;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gl.education.R;
import com.gl.education.home.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gl.education.GlTestSupport.click;
import static com.gl.education.GlTestSupport.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The search term of the page each tab shows, after going through the tabs in turn. */
    private static void everyTabSearches(ViewPager pager, String word) {
        // Four matches the number of result tabs the search screen builds.
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            idle();
            // Setting the item and idling first makes the pager create this page, so getView() is
            // not null below.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            LinearLayout container = page.getView().findViewById(R.id.web_container);
            String url = shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
            // The URL is also the failure message, so a wrong page shows which address it actually
            // loaded.
            assertTrue(url, url.endsWith("?searchName=" + word));
        }
    }

    @Test
    public void aSecondSearchShowsItsOwnPagesOnEveryTab() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ViewPager pager = activity.findViewById(R.id.vp_pager);
        ((EditText) activity.findViewById(R.id.gl_search_edit)).setText("apple");
        click(activity, R.id.gl_search_go);
        everyTabSearches(pager, "apple");
        ((EditText) activity.findViewById(R.id.gl_search_edit)).setText("pear");
        click(activity, R.id.gl_search_go);
        everyTabSearches(pager, "pear");
    }
}
