/*
 * Checks the teaching-assistant web screens: the URL and title they take from their intent, and
 * the JavaScript bridge the menu screen registers as "android". Calling the bridge opens the
 * content screen with the url and title from its JSON argument, opens login, and reloads the
 * bookshelf screen's WebView.
 */
package com.gl.education.teachingassistant;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.gl.education.R;
import com.gl.education.home.base.BaseWebActivity;
import com.gl.education.login.LoginActivity;
import com.gl.education.teachingassistant.activity.JFBookContentActivity;
import com.gl.education.teachingassistant.activity.JFBookMenuActivity;
import com.gl.education.teachingassistant.activity.JFBookShelfActivity;
import com.gl.education.teachingassistant.interactive.JFBookMenuInteractive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.gl.education.GlTestSupport.click;
import static com.gl.education.GlTestSupport.idle;
import static com.gl.education.GlTestSupport.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * Puts the two extras that BaseWebActivity reads into the intent and runs the screen through
     * setup; every screen opened here gets the title 教辅.
     */
    private static <T extends BaseWebActivity> T open(Class<T> screen, String url) {
        Intent intent = new Intent().putExtra(BaseWebActivity.EXTRA_URL, url).putExtra(BaseWebActivity.EXTRA_TITLE, "教辅");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * ShadowWebView records loads, reloads and added JavaScript interfaces without running a
     * browser.
     */
    private static ShadowWebView web(BaseWebActivity activity) {
        return shadowOf((WebView) activity.web_container.getChildAt(0));
    }

    @Test
    public void loadsItsPageAndActsOnItsBridge() {
        // The shelf is opened first and kept, so the bridge's refresh call below has a shelf to
        // reload.
        JFBookShelfActivity shelf = open(JFBookShelfActivity.class, "http://127.0.0.1/shelf");
        JFBookMenuActivity menu = open(JFBookMenuActivity.class, "http://127.0.0.1/menu");
        assertEquals("http://127.0.0.1/menu", web(menu).getLastLoadedUrl());
        assertEquals("教辅", ((TextView) menu.findViewById(R.id.top_title)).getText().toString());

        JFBookMenuInteractive bridge = (JFBookMenuInteractive) web(menu).getJavascriptInterface("android");
        // Called with a JSON string the way a page would call it; idling lets any work this posted
        // to the main looper run before the started intent is read.
        bridge.openWebview("{\"url\":\"http://127.0.0.1/content/1\",\"title\":\"第一章\"}");
        idle();
        Intent content = opened(menu, JFBookContentActivity.class);
        assertEquals("http://127.0.0.1/content/1", content.getStringExtra(BaseWebActivity.EXTRA_URL));
        assertEquals("第一章", content.getStringExtra(BaseWebActivity.EXTRA_TITLE));
        bridge.toLogin();
        idle();
        opened(menu, LoginActivity.class);
        bridge.refreshBookshelf();
        idle();
        // The menu's bridge reaches the other screen: the shelf's WebView records exactly one
        // reload.
        assertEquals(1, web(shelf).getReloadInvocations());

        click(menu, R.id.btn_back);
        assertTrue(menu.isFinishing());
    }
}
