/*
 * Robolectric tests for the two speech views. The first test starts a LocalServer, logs a device
 * in through its store, points Global.componentsUrl at the server and writes a small file to stand
 * in as a recording. It then drives WeMSSpeechSRView through recording, showing the recognised
 * words, uploading the voice and uploading a corrected text, and repeats this for a second part.
 * Finally it reads the server's work list to check that each part holds exactly one work with the
 * expected content. The second test checks that WeDoSpeechSRView names each task's audio file
 * after the task's content id.
 */
package com.we.wonderenglishsdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.model.UserObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechViewsTest {

    /**
     * Polls for up to ten seconds, idling the main looper every 20 ms so callbacks posted from the
     * network thread can run. The test treats the button becoming enabled again as the sign that
     * the server has answered.
     */
    private static void waitUntilEnabled(android.view.View button) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!button.isEnabled()) {
            if (System.currentTimeMillis() > end) fail("no answer from the server");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSpokenAnswerIsUploadedWithItsRecordingThenCorrectedAsText() throws Exception {
        LocalServer server = LocalServer.start(0);
        try {
            String device = "00000000-0000-4000-8000-000000000002";
            // The login password is an md5 of the device id with a fixed string, computed by the
            // same Global.md5 the app uses.
            JsonObject login = server.store.login(device, Global.md5(device, "wespeak"));
            // The Gson login object is converted to org.json through its string form, because
            // UserObject is built from a JSONObject.
            WeApplication.currentUser = new UserObject(new JSONObject(login.toString()));
            Global.componentsUrl = server.baseUrl() + "components/";
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            File wav = new File(activity.getFilesDir(), "speech1.wav");
            // These bytes are not real audio. The test only checks that the stored file URL ends
            // in ".wav".
            Files.write(wav.toPath(), "RIFF-recorded-answer".getBytes(StandardCharsets.UTF_8));

            WeMSSpeechSRView view = new WeMSSpeechSRView(activity);
            activity.setContentView(view);
            WeGoLearnEventObject event = new WeGoLearnEventObject();
            event.content_en = "What did you do yesterday?";
            view.showContent(event, wav.getPath(), 10004);
            view.findViewById(R.id.startbtn).performClick();
            view.setSpeech(Arrays.asList("I", "played", "football", "."));
            EditText content = view.findViewById(R.id.content_edit);
            assertEquals(" I played football.", content.getText().toString());

            view.findViewById(R.id.uploadvoicebtn).performClick();
            waitUntilEnabled(view.findViewById(R.id.uploadtextbtn));
            // The edited text replaces the recognised text. The server's work for part 10004 must
            // then hold the edit, not the recognised sentence.
            content.setText("I played basketball.");
            view.findViewById(R.id.uploadtextbtn).performClick();
            waitUntilEnabled(view.findViewById(R.id.uploadtextbtn));
            // the next task's spoken answer is a work of its own
            view.showContent(event, wav.getPath(), 10003);
            view.findViewById(R.id.startbtn).performClick();
            view.setSpeech(Arrays.asList("I", "swam", "."));
            view.findViewById(R.id.uploadvoicebtn).performClick();
            waitUntilEnabled(view.findViewById(R.id.uploadtextbtn));

            // The work list is read over plain HTTP with the current user's access token, outside
            // the views under test.
            String list = server.baseUrl() + "components/lessonparts/wetalkgetSpeechContentList/10/0/?access_token="
                    + WeApplication.currentUser.getAccess_token();
            try (InputStream in = new URL(list).openStream()) {
                // The "\A" delimiter makes Scanner return the whole response body as one token.
                JsonArray works = new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                        .getAsJsonObject().getAsJsonArray("data");
                // one work of each part (the seed's works are of another)
                JsonObject work = null, next = null;
                // Each assertEquals(null, ...) fails if a part has a second work. This shows that
                // the text correction updated the voice work rather than adding another one.
                for (int i = 0; i < works.size(); i++) {
                    JsonObject one = works.get(i).getAsJsonObject();
                    if (one.get("part_id").getAsInt() == 10004) {
                        assertEquals(null, work);
                        work = one;
                    } else if (one.get("part_id").getAsInt() == 10003) {
                        assertEquals(null, next);
                        next = one;
                    }
                }
                assertEquals("I played basketball.", work.get("content").getAsString());
                assertTrue(work.get("fileurl").getAsString().endsWith(".wav"));
                // No correction was made for part 10003, so it keeps the recognised text,
                // including the leading space.
                assertEquals(" I swam.", next.get("content").getAsString());
            }
        } finally {
            // The server is stopped in finally, so it is released even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void eachSpeakingTaskRecordsIntoItsOwnFile() {
        // SoLoader test mode lets Fresco initialize under Robolectric without loading native
        // libraries. Both are set up before the view is built.
        SoLoader.setInTestMode();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(activity);
        WeDoSpeechSRView view = new WeDoSpeechSRView(activity);
        WeGoLearnEventObject first = new WeGoLearnEventObject(), second = new WeGoLearnEventObject();
        first.content_id = 7;
        second.content_id = 8;
        // The audio path is expected to be the given directory plus "/speech", the content id and
        // ".wav": id 7 gives "/lesson/speech7.wav", and the next event switches it to id 8.
        view.showEvent(first, "/lesson", 10004);
        assertEquals("/lesson/speech7.wav", view.getAudioFilePath());
        view.showEvent(second, "/lesson", 10004);
        assertEquals("/lesson/speech8.wav", view.getAudioFilePath());
    }
}
