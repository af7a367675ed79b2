/*
 * Checks that signing in through the test-support helper brings the SDK up from end to end: the
 * device id, the server session, the saved account, the user's own LitePal database, Fresco, the
 * storage client configured from the login, system-prompt playback and the launch of the main
 * activity. Every assertion reads state that signIn left behind, so they all come after it in one
 * test.
 */
package com.we.wonderenglishsdk.host;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.WeMainActivity_;
import com.we.wonderenglishsdk.model.AccountStorage;
import com.we.wonderenglishsdk.model.UserObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.we.wonderenglishsdk.SdkTestSupport.server;
import static com.we.wonderenglishsdk.SdkTestSupport.signIn;
import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void startInitialisesTheSdkAndLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // signIn goes through the local test server. The server's store maps the current access
        // token back to user id 2, and the saved account file must carry the same id.
        signIn("student");
        // the device identity, and the login that the server answered with a session for it
        assertEquals("00000000-0000-4000-8000-000000000002", WeApplication.getUUid());
        assertEquals(2, server().store.user(WeApplication.currentUser.getAccess_token()).get("user_id").getAsInt());
        assertEquals(2, AccountStorage.loadAccount(app).getUser_id());
        // the user's own database holds the user
        assertTrue(LitePal.getDatabase().getPath().endsWith("WDTDB2.db"));
        assertNotNull(DataSupport.where("user_id = ?", "2").findFirst(UserObject.class));
        assertTrue(Fresco.hasBeenInitialized());
        // the OSS client is set up with the endpoint of the login
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("OSS_ENDPOINT", "").startsWith("http://localhost:"));
        assertNotNull(WeApplication.ossService);
        // the system-prompt script plays its prompt and calls back
        AtomicBoolean played = new AtomicBoolean();
        // Playback finishes asynchronously, so waitFor polls until the completion callback has set
        // the flag.
        WeApplication.getInstance().playSystemAudio(25, () -> played.set(true));
        waitFor(played::get);
        // The start sequence ends by launching the main activity, which Robolectric records as the
        // next started activity.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(WeMainActivity_.class.getName(), main.getComponent().getClassName());
    }
}
