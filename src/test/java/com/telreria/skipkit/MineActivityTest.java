/*
 * Robolectric tests of the MineActivity screen, each acting on the activity the field initializer
 * builds and runs through setup. The click helper clicks a row and returns the intent the shadow
 * recorded as started, so each row is checked by the class name of that intent's component. The
 * remaining tests cover the version check's dialog and toast, logout emptying the default shared
 * preferences, and the toolbar arrow finishing each screen.
 */
package com.telreria.skipkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own freshly
     * created and resumed activity.
     */
    private final MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the recorded intent off the queue and gives null if the
        // click started nothing, which makes the caller's getComponent throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() {
        assertEquals(MessageListActivity.class.getName(), click(R.id.ll_msg).getComponent().getClassName());
        assertEquals(SuggestActivity.class.getName(), click(R.id.ll_tousu).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), click(R.id.ll_about_us).getComponent().getClassName());
        Intent privacy = click(R.id.ll_xieyi);
        assertEquals(Private_Activity.class.getName(), privacy.getComponent().getClassName());
        // The privacy screen is built with the intent the click produced, so whatever extras the
        // row passes reach it.
        Activity screen = Robolectric.buildActivity(Private_Activity.class, privacy).setup().get();
        String text = ((TextView) screen.findViewById(R.id.tv)).getText().toString();
        assertTrue(text.startsWith("1.本App在针对您的个人使用需求"));
        assertTrue(text.contains("版权:" + activity.getString(R.string.app_name) + "\n"));
    }

    @Test
    public void checkingTheVersionShowsProgressThenLatest() throws InterruptedException {
        activity.findViewById(R.id.ll_check).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper each round so
        // results posted from background work run; any toast ends the loop.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("当前已经是最新版本！", ShadowToast.getTextOfLatestToast());
        // The progress dialog must already be dismissed once the toast has been shown.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loggingOutClearsStoredPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes synchronously, so both values are stored before the logout click.
        prefs.edit().putString("token", "abc").putBoolean("first", true).commit();
        activity.findViewById(R.id.btn_logout).performClick();
        // The whole default preferences file must be empty, not only these two keys.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void toolbarBackArrowClosesEachScreen() {
        for (Class<? extends Activity> cls : new Class[] {MineActivity.class, Private_Activity.class,
                MessageListActivity.class, SuggestActivity.class, AboutUsActivity.class}) {
            Activity screen = Robolectric.buildActivity(cls).setup().get();
            Toolbar toolbar = screen.findViewById(R.id.toolbar);
            // Every ImageButton child of the toolbar is clicked, the navigation arrow among them.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            // The screen's simple name is the failure message, telling which screen stayed open.
            assertTrue(cls.getSimpleName(), screen.isFinishing());
        }
    }
}
