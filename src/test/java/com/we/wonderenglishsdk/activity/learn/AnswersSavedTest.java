package com.we.wonderenglishsdk.activity.learn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.WeMainActivity;
import com.we.wonderenglishsdk.WeMainActivity_;
import com.we.wonderenglishsdk.common.WeSpeechEvaluator;
import com.we.wonderenglishsdk.model.ChoiceOption;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.LearnEventObject;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.views.NewChoiceItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.we.wonderenglishsdk.SdkTestSupport.answer;
import static com.we.wonderenglishsdk.SdkTestSupport.closeScreens;
import static com.we.wonderenglishsdk.SdkTestSupport.field;
import static com.we.wonderenglishsdk.SdkTestSupport.get;
import static com.we.wonderenglishsdk.SdkTestSupport.learnIntent;
import static com.we.wonderenglishsdk.SdkTestSupport.microphone;
import static com.we.wonderenglishsdk.SdkTestSupport.open;
import static com.we.wonderenglishsdk.SdkTestSupport.server;
import static com.we.wonderenglishsdk.SdkTestSupport.shown;
import static com.we.wonderenglishsdk.SdkTestSupport.shownWithId;
import static com.we.wonderenglishsdk.SdkTestSupport.signIn;
import static com.we.wonderenglishsdk.SdkTestSupport.tap;
import static com.we.wonderenglishsdk.SdkTestSupport.touch;
import static com.we.wonderenglishsdk.SdkTestSupport.unpack;
import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning screens' answers scored, saved and uploaded, from the start through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AnswersSavedTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Signed in through the launcher, with the main screen open (the screens' syncs go through it). */
    void startMain(String username) throws Exception {
        signIn(username);
        Intent main = shadowOf(app).getNextStartedActivity();
        open(WeMainActivity_.class, main, R.id.frame_content, false);
    }

    @Test
    public void aSessionAfterASyncReachesTheServer() throws Exception {
        startMain("student");
        for (int session = 1; session <= 2; session++) {
            int times = get("lessonparts/wetalkgetMyPartDetails/10002/").getJSONObject("data").getInt("learning_times");
            NewLearnActivity screen = weTalkPart(10002, "multipleChoice");
            waitFor(() -> shown(screen, NewChoiceItemView.class).size() == 2);
            List<LearnEventObject.ChoiceOption> options = screen.learnData.firstEvents.get(0).options;
            shown(screen, NewChoiceItemView.class).get(options.get(0).correct ? 0 : 1).performClick();
            waitFor(() -> rows("myScore = ?", "10") == 1);
            // leaving the part syncs; the group sent is deleted from the device
            screen.findViewById(R.id.nav_back).performClick();
            waitFor(() -> learningTimes(10002) == times + 1);
            waitFor(() -> rows("id > ?", "0") == 0);
        }
        // an upload that the server refuses (a stale token) keeps its rows for the next sync
        ContentEventInfo.getOtherData(10002, ContentEventInfo.getMaxGroupId() + 1);
        String token = WeApplication.currentUser.access_token;
        WeApplication.currentUser.access_token = "stale";
        WeMainActivity.instance.startSync();
        waitFor(() -> !(boolean) field(WeMainActivity.instance, "syncing"));
        assertEquals(1, rows("id > ?", "0"));
        WeApplication.currentUser.access_token = token;
        WeMainActivity.instance.startSync();
        waitFor(() -> rows("id > ?", "0") == 0);
    }

    @Test
    public void aLessonOpenedRightAfterAnotherReachesTheServer() throws Exception {
        startMain("student");
        java.util.Map<Integer, List<com.google.gson.JsonObject>> records = field(server().store, "records");
        int before = records.getOrDefault(2, new ArrayList<>()).size();
        // the quiz part played twice in a row, each time right and left from the done view: its time and answer saved;
        // the second time replayed from the done view's Retry and answered wrong
        for (int lesson = 1; lesson <= 2; lesson++) {
            WeMSLearnActivity screen = (WeMSLearnActivity) open(WeMSLearnActivity_.class, learnIntent(3001, "wems_passage", 30109), R.id.parts_layout, false);
            for (boolean right : lesson == 1 ? new boolean[]{true} : new boolean[]{true, false}) {
                if (!right) {
                    tap(screen.findViewById(R.id.retryButton));
                }
                // the part's overview looked at for a second before the part is started
                long opened = System.currentTimeMillis();
                waitFor(() -> System.currentTimeMillis() - opened > 1100 && screen.findViewById(R.id.parts_layout).isShown());
                ((android.view.ViewGroup) screen.findViewById(R.id.parts_layout)).getChildAt(0).findViewById(R.id.root_layout).performClick();
                waitFor(() -> {
                    if (field(screen, "currentEvent") != null) {
                        answer(screen.findViewById(R.id.container_view), field(screen, "currentEvent"), right);
                    }
                    return screen.findViewById(R.id.done_view).isShown();
                });
            }
            // left just after a tick of its inactivity countdown (one a second), so the next lesson is open at the next tick
            for (int count = field(screen, "timeoutMillis"); count == (int) field(screen, "timeoutMillis"); ) {
                Thread.sleep(5);
            }
            tap(screen.findViewById(R.id.backButton));
            assertTrue(screen.isFinishing());
            // every row of the session reaches the server
            waitFor(() -> rows("id > ?", "0") == 0);
        }
        assertEquals(before + 4, records.get(2).size());
        // the replay's wrong answer is uploaded with no points
        int last = records.get(2).get(before + 3).get("upload").getAsInt();
        assertEquals(0, records.get(2).stream().filter(r -> r.get("upload").getAsInt() == last).mapToDouble(r -> r.get("rate").getAsDouble()).sum(), 0);
        // a WeGo part, the same: its choice looked at for a second and answered right, left with its back button just after an idle tick
        for (int session = 1; session <= 2; session++) {
            WeLearnActivity go = (WeLearnActivity) open(WeLearnActivity_.class, learnIntent(2001, "wego_vocabulary", 20005)
                    .putExtra("activityType", WeBaseLearnActivity.WeLearnActivityType.WeLearnActivityTypeWeGo), R.id.contentContainer, false);
            long opened = System.currentTimeMillis();
            waitFor(() -> {
                if (System.currentTimeMillis() - opened > 1100) {
                    tap(go.findViewById(go.goEventObject.items.get(0).correct ? R.id.left_view : R.id.right_view));
                }
                return rows("myScore = ?", "10") == 1;
            });
            for (int idle = go.idleMs; idle == go.idleMs; ) {
                Thread.sleep(5);
            }
            tap(go.findViewById(R.id.nav_back));
            waitFor(() -> go.isFinishing() && rows("id > ?", "0") == 0);
        }
        assertEquals(before + 8, records.get(2).size());
    }

    @Test
    public void aPartLoadedAgainInItsSessionGetsThatSessionsRow() throws Exception {
        signIn("student");
        // an earlier session of the part, not synced yet, then the session open now; its Retry loads the part again
        int earlier = ContentEventInfo.getMaxGroupId() + 1;
        ContentEventInfo.getOtherData(30109, earlier);
        ContentEventInfo.getOtherData(30109, earlier + 1);
        assertEquals(earlier + 1, ContentEventInfo.getOtherData(30109, earlier + 1).getGroupId());
    }

    @Test
    public void srReadingsIsSavedWithItsLastItem() throws Exception {
        // lily's provider is iFlytek, whose evaluator ends a reading at the silence after it; read well, then badly
        startMain("lily");
        speak(true, true, false);
        NewLearnActivity screen = weTalkPart(10102, "sr_readings");
        // each item read adds its share of the event's points; the row saved empty takes them at the last
        waitFor(() -> row(401) != null && row(401).getMyScore() > 0);
        assertEquals(10, row(401).getMyScore(), 0.01);
        // replayed from the done view's Yes and read badly: the replay's points replace the first pass's
        waitFor(() -> screen.findViewById(R.id.done_view).isShown());
        assertEquals("2/2", ((TextView) screen.findViewById(R.id.score_text)).getText().toString());
        touch(screen.findViewById(R.id.done_yes_btn));
        waitFor(() -> screen.findViewById(R.id.done_view).isShown());
        assertEquals("0/2", ((TextView) screen.findViewById(R.id.score_text)).getText().toString());
        touch(screen.findViewById(R.id.done_no_btn));
        waitFor(() -> rows("id > ?", "0") == 0);
        com.google.gson.JsonObject upload = lastRecord(3);
        // the record keeps both its content and the answer given
        assertEquals(401, upload.get("contentId").getAsInt());
        assertEquals("100.0", upload.get("title").getAsString());
        assertEquals(10, upload.get("rate").getAsDouble(), 0.01);
    }

    @Test
    public void srReadingsReadInSilenceSavesNoMoreThanItsPoints() throws Exception {
        // the student's engine hears each sentence until the voice bar is closed: silence, retried, silence again
        signIn("student");
        microphone(() -> false);
        NewLearnActivity screen = weTalkPart(10102, "sr_readings");
        // Robolectric's smallest recording buffer fits a mono frame, which the screen's stereo probe refuses
        NewLearnActivity.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        // by finger alone: while it listens the sentence read shows above the voice bar, whose wave takes a finger
        // (the record button under it starts nothing) and whose stop is tapped; repeat, pause and record myself stay
        // on the window
        waitFor(() -> {
            if (screen.speechEvaluator != null && screen.speechEvaluator.isEvaluating()) {
                ViewGroup rows = screen.findViewById(R.id.sr_items_linearLayout);
                View sentence = rows.getChildAt(field(field(screen, "srItemsView"), "currentIndex")).findViewById(R.id.sr_item_text);
                assertTrue(sentence.getHeight() > 0 && top(sentence) + sentence.getHeight() <= top(screen.findViewById(R.id.voice_back)));
                for (int id : new int[]{R.id.learn_right_reply_btn, R.id.play_btn, R.id.rec_btn}) {
                    View button = screen.findViewById(id);
                    assertTrue(button.getHeight() > 0 && top(button) + button.getHeight() <= screen.getWindow().getDecorView().getHeight());
                }
                touch(screen.findViewById(R.id.voice_wave));
                assertFalse(screen.findViewById(R.id.rec_btn).isSelected());
                touch(screen.findViewById(R.id.voice_close));
            }
            return screen.findViewById(R.id.done_view).isShown();
        });
        // none heard right, and each sentence adds its share once, on its last scoring
        assertEquals("0/2", ((TextView) screen.findViewById(R.id.score_text)).getText().toString());
        assertEquals(10, row(401).getMyScore(), 0.01);
        // a finger on the done view's blank area, over the record button, starts nothing; its No is its own, and
        // leaves the part
        touch(screen.findViewById(R.id.rec_btn));
        touch(screen.findViewById(R.id.done_no_btn));
        assertTrue(screen.isFinishing() && !screen.findViewById(R.id.rec_btn).isSelected());
    }

    /** Where the view's top lies in its window. */
    static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void aSilentLearnerWhoNeverTapsStopIsRetriedAndMovedOn() throws Exception {
        // the student's engine hears until stopped: each try ends at its answer countdown (20 s)
        startMain("student");
        microphone(() -> false);
        NewLearnActivity screen = weTalkPart(10101, "sr_reading");
        for (long end = System.currentTimeMillis() + 60000; !screen.findViewById(R.id.done_view).isShown(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // the retry is heard to the last tick of its own countdown, as the first try is: the log keeps every tick,
        // however many a slow loop handles at once
        assertEquals(2, ShadowLog.getLogsForTag(field(screen, "tag")).stream().filter(line -> line.msg.equals("count_time:0.0")).count());
        assertEquals("0/1", ((TextView) screen.findViewById(R.id.score_text)).getText().toString());
        // left from the done view: the upload holds the item's score heard
        tap(screen.findViewById(R.id.done_no_btn));
        waitFor(() -> rows("id > ?", "0") == 0);
        assertEquals("0", lastRecord(2).get("title").getAsString());
    }

    @Test
    public void aReadingHeardWrongIsSavedWithNoPoints() throws Exception {
        // lily's engine ends each try at the silence after it: read badly, then again badly when it is retried
        signIn("lily");
        speak(false);
        NewLearnActivity screen = weTalkPart(10101, "sr_reading");
        waitFor(() -> screen.findViewById(R.id.done_view).isShown());
        assertEquals("0/1", ((TextView) screen.findViewById(R.id.score_text)).getText().toString());
        assertEquals(0, row(400).getMyScore(), 0);
    }

    @Test
    public void weSpeakTestScoresASpokenItemRightAndWrong() throws Exception {
        signIn("lily");
        // the first group's item is read well; the second's badly, then again badly when it is retried
        List<Object> recordings = speak(true, false);
        weSpeakTest("en_sent_rec", spoken(501, "right", "I like apples."), spoken(502, "wrong", "I like pears."));
        waitFor(() -> row(501) != null && !" ".equals(row(501).getMyAnswer()));
        assertEquals(10, row(501).getMyScore(), 0);
        waitFor(() -> row(502) != null && !" ".equals(row(502).getMyAnswer()));
        assertEquals(0, row(502).getMyScore(), 0);
        assertEquals(3, recordings.size());
    }

    @Test
    public void weSpeakTestScoresAPassageReadWithLanvatia() throws Exception {
        // the student's provider is the lanvatia engine: a "chapter" reading goes on until the voice bar is closed
        signIn("student");
        speak(true);
        WeMSMTTestActivity screen = weSpeakTest("chapter", spoken(503, "passage", "I like apples."));
        waitFor(() -> screen.findViewById(R.id.voice_close).isShown());
        Thread.sleep(500);
        screen.findViewById(R.id.voice_close).performClick();
        waitFor(() -> row(503) != null && row(503).getMyScore() == 10);
    }

    @Test
    public void weGoGameRevealsEachCardReadWell() throws Exception {
        signIn("lily");
        speak(true);
        File dir = unpack("wego_game", new File(app.getFilesDir(), "lessons/2002"));
        ArrayList<PartObject> parts = new ArrayList<>();
        parts.add(new PartObject(new JSONObject().put("id", 20002).put("name", "Game").put("sr_category", "words"), 0, 2002, "lesson", "wego_game"));
        Activity screen = open(WeGoGameActivity_.class, new Intent().putExtra("lesson_path", dir.getPath())
                .putExtra("partList", (Serializable) parts).putExtra("lesson_id", 2002).putExtra("currentJsonIndex", 0), R.id.num_tv, false);
        // every card is flipped, its word read and scored: all twelve revealed give the perfect screen
        for (long end = System.currentTimeMillis() + 60000; !screen.findViewById(R.id.perfect_view).isShown(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void weSpeakClozeFillsABlankReadWell() throws Exception {
        signIn("lily");
        speak(true);
        JSONObject cloze = new JSONObject().put("num", "504").put("type", "read_and_speak_cloze_sr").put("content_id", 504)
                .put("scores", 10).put("media_type", "audio").put("filename", "audio.wav").put("timeRange", "00:00-00:01").put("picture", "picture.png")
                .put("text", "I like _ and _.").put("answer", "I like apples and pears.")
                .put("items", new org.json.JSONArray().put(new JSONObject().put("item", "apples")).put(new JSONObject().put("item", "pears")).put(new JSONObject().put("item", "bananas")))
                .put("childEvents", new org.json.JSONArray().put(new JSONObject().put("type", "sr")));
        Activity screen = weSpeakPart(39998, "Cloze", "chapter", cloze);
        // the sentence read well fills its blanks; at the end the view counts it
        TextView accuracy = screen.findViewById(R.id.accuracy_tv);
        waitFor(() -> accuracy.isShown());
        assertEquals("本题正确率1/1", accuracy.getText().toString());
        assertEquals("I like apples and pears.", ((TextView) screen.findViewById(R.id.answer_tv)).getText().toString());
    }

    @Test
    public void weSpeakPassageReadBadlyWithLanvatiaSavesNoPoints() throws Exception {
        // the student's provider is the lanvatia engine: a "chapter" reading is scored word by word until the voice bar is closed
        signIn("student");
        speak(false);
        Activity screen = weSpeakPart(39997, "Passage", "chapter", spoken(507, "passage", "I like apples."));
        waitFor(() -> shownWithId(screen, R.id.voice_close) != null);
        Thread.sleep(500);
        shownWithId(screen, R.id.voice_close).performClick();
        // read badly: the error sound, and the reading keeps none of its 10 points
        waitFor(() -> row(507) != null && !" ".equals(row(507).getMyAnswer()));
        assertEquals(0, row(507).getMyScore(), 0);
    }

    @Test
    public void weSpeakRecordingReplayedAsAStepGoesOnToItsReading() throws Exception {
        // lily's provider is iFlytek, whose evaluator ends a reading at the silence after it
        signIn("lily");
        speak(true);
        JSONObject event = spoken(508, "passage", "I like apples.").put("childEvents", new org.json.JSONArray()
                .put(new JSONObject().put("type", "record")).put(new JSONObject().put("type", "replay")).put(new JSONObject().put("type", "sr")));
        Activity screen = weSpeakPart(39996, "Record", "en_sent_rec", event);
        // the recording step is ended from the voice bar after a second or more (a shorter one is not kept); its
        // replay, once played, hands on to the reading
        waitFor(() -> shownWithId(screen, R.id.voice_close) != null);
        Thread.sleep(1500);
        shownWithId(screen, R.id.voice_close).performClick();
        waitFor(() -> row(508) != null && !" ".equals(row(508).getMyAnswer()));
        assertEquals(10, row(508).getMyScore(), 0);
    }

    /** Lesson 3001 with one part of the given event, opened as its lesson list opens it, and the part's card tapped. */
    private Activity weSpeakPart(int partId, String name, String category, JSONObject event) throws Exception {
        File dir = unpack("wems_passage", new File(app.getFilesDir(), "lessons/3001"));
        JSONObject part = new JSONObject().put("lesson_id", 3001).put("part_id", partId).put("part_type", "lesson")
                .put("events", new org.json.JSONArray().put(event)).put("systems", new org.json.JSONArray());
        Files.write(new File(dir, "json" + partId + ".txt").toPath(), part.toString().getBytes(StandardCharsets.UTF_8));
        ArrayList<PartObject> parts = new ArrayList<>();
        parts.add(new PartObject(new JSONObject().put("id", partId).put("name", name).put("sr_category", category), 0, 3001, "lesson", "wems_passage"));
        Activity screen = open(WeMSLearnActivity_.class, new Intent().putExtra("lesson_path", dir.getPath())
                .putExtra("partList", (Serializable) parts).putExtra("lesson_id", 3001).putExtra("currentJsonIndex", 0), R.id.parts_layout, false);
        ((android.view.ViewGroup) screen.findViewById(R.id.parts_layout)).getChildAt(0).findViewById(R.id.root_layout).performClick();
        return screen;
    }

    @Test
    public void unitTestHistoryShowsTheTestPlayed() throws Exception {
        startMain("lily");
        speak(true);
        WeMSMTTestActivity screen = weSpeakTest("en_sent_rec", spoken(505, "reading", "I like apples."), spoken(506, "answer", "I like pears."));
        waitFor(() -> row(506) != null && row(506).getMyScore() == 10 && row(505).getMyScore() == 10);
        // leaving the test syncs; the server credits the records to the test lesson of their part
        screen.findViewById(R.id.back_btn).performClick();
        waitFor(() -> rows("id > ?", "0") == 0);
        Activity history = open(com.we.wonderenglishsdk.activity.home.UnitScoreHistoryActivity_.class, new Intent().putExtra("unit_id", 301), R.id.recyler_view, true);
        // the day's entry reads the test's total, both items' points
        waitFor(() -> history.findViewById(R.id.score_tv) != null);
        assertEquals("20分", ((TextView) history.findViewById(R.id.score_tv)).getText().toString());
        // the unit's row takes the test lesson's score as the lesson's row gives it: 20 over its four lessons
        assertEquals(20, get("lessons/wetalkgetLessonList/301/").getJSONArray("data").getJSONObject(3).getInt("scores"));
        assertEquals(5, get("units/wetalkgetUnitList/3/").getJSONArray("data").getJSONObject(0).getInt("scores"));
    }

    /** The learning screens' evaluator on the lanvatia engine, noting the recording's size when its result is ready. */
    static class Evaluator extends WeSpeechEvaluator implements WeSpeechEvaluator.SpeechEvaluatorListener {
        final CountDownLatch ready = new CountDownLatch(1);
        File file;
        long size;

        Evaluator(Application app) {
            super(app);
        }

        public void onResultReady() {
            file = recordFile.getRecordFile();
            size = file.length();
            ready.countDown();
        }

        public void onBeginOfSpeech2() {
        }

        public void onVolumeChanged2(int volume) {
        }

        public void onError2(int code, String error) {
        }

        public void onResultText(String result, int score) {
        }

        public void onPredictionResults(List<ChoiceOption> predictionResult, int score) {
        }

        public void onEndOfSpeech2() {
        }
    }

    @Test
    public void recordingIsWholeWhenTheResultArrives() throws Exception {
        signIn("student");
        speak(true);
        Evaluator evaluator = new Evaluator(app);
        evaluator.startEvaluating("I like apples.", "lanvatia", "", evaluator);
        Thread.sleep(500);
        evaluator.stopEvaluating();
        assertTrue(evaluator.ready.await(10, TimeUnit.SECONDS));
        // the MP3 written before the result stays as it was
        Thread.sleep(500);
        assertTrue(evaluator.size > 0);
        assertEquals(evaluator.size, evaluator.file.length());
    }

    // ---- helpers

    static int rows(String... where) {
        return DataSupport.where(where).find(ContentEventInfo.class).size();
    }

    static int learningTimes(int partId) {
        try {
            return get("lessonparts/wetalkgetMyPartDetails/" + partId + "/").getJSONObject("data").getInt("learning_times");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static ContentEventInfo row(int contentId) {
        List<ContentEventInfo> rows = DataSupport.where("contentId = ?", "" + contentId).find(ContentEventInfo.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The last record the local server holds for the user. */
    static com.google.gson.JsonObject lastRecord(int user) throws Exception {
        java.util.Map<Integer, List<com.google.gson.JsonObject>> records = field(server().store, "records");
        return records.get(user).get(records.get(user).size() - 1);
    }

    /**
     * Robolectric's microphone: the n-th recording hears a tone for a second if clearly[n] (the last
     * entry repeats), else two 20 ms blips 400 ms apart; then silence. Ten times faster than real time.
     */
    static List<Object> speak(boolean... clearly) {
        // the provider is asked at every read: one source a recording
        java.util.Map<Object, ShadowAudioRecord.AudioRecordSource> sources = new java.util.concurrent.ConcurrentHashMap<>();
        List<Object> recordings = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            final boolean clear = clearly[Math.min(recordings.size(), clearly.length - 1)];
            final boolean counted = recordings.add(r);
            int pos;

            short next() {
                int ms = pos++ / 16;
                boolean voiced = clear ? ms < 1000 : ms < 20 || ms >= 420 && ms < 440;
                return voiced ? (short) (8000 * Math.sin(2 * Math.PI * 200 * pos / 16000.0)) : 0;
            }

            int pause(int ms, int size) {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = next();
                }
                return pause(size / 160, size);
            }

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = next();
                    buffer[offset + i] = (byte) s;
                    buffer[offset + i + 1] = (byte) (s >> 8);
                }
                return pause(size / 320, size);
            }
        }));
        return recordings;
    }

    /** A spoken event of the WeSpeak mastery test: a picture, then its "sr" step reads the answer. */
    static JSONObject spoken(int contentId, String key, String answer) throws Exception {
        return new JSONObject().put("num", "" + contentId).put("type", "recap_passage_repetition_sr").put("key", key)
                .put("content_id", contentId).put("scores", 10).put("media_type", "picture").put("picture", "picture.png")
                .put("text", answer).put("answer", answer)
                .put("childEvents", new org.json.JSONArray().put(new JSONObject().put("type", "sr")));
    }

    /** The WeSpeak mastery test (lesson 3002 of unit 301) on its part of the given events, a group per key, from the lesson list's extras. */
    WeMSMTTestActivity weSpeakTest(String srCategory, JSONObject... events) throws Exception {
        File dir = unpack("wems_test", new File(app.getFilesDir(), "lessons/3002"));
        JSONObject keyRand = new JSONObject();
        org.json.JSONArray list = new org.json.JSONArray();
        for (JSONObject event : events) {
            list.put(event);
            keyRand.put(event.getString("key"), new JSONObject().put("num_questions", 1).put("title", event.getString("key"))
                    .put("text", event.getString("key")).put("score", 10));
        }
        JSONObject part = new JSONObject().put("lesson_id", 3002).put("part_id", 30003).put("part_type", "task")
                .put("events", list).put("key_rand", keyRand).put("systems", new org.json.JSONArray());
        Files.write(new File(dir, "json30003.txt").toPath(), part.toString().getBytes(StandardCharsets.UTF_8));
        ArrayList<PartObject> parts = new ArrayList<>();
        parts.add(new PartObject(new JSONObject().put("id", 30003).put("name", "Speaking").put("sr_category", srCategory),
                0, 3002, "test", "wems_test"));
        Intent intent = new Intent().putExtra("lesson_path", dir.getPath()).putExtra("partList", (Serializable) parts)
                .putExtra("lesson_id", 3002);
        WeMSMTTestActivity screen = (WeMSMTTestActivity) open(WeMSMTTestActivity_.class, intent, R.id.start_btn, false);
        screen.findViewById(R.id.start_btn).performClick();
        return screen;
    }

    /** A part of the WeTalk lesson 1001, opened from its unpacked package as the part list opens it. */
    NewLearnActivity weTalkPart(int partId, String type) throws Exception {
        unpack("wetalk_dialog", new File(app.getFilesDir(), "Unit/Unit101/1001/Dialog_2026-01-05 10:00:00"));
        Intent intent = new Intent().putExtra("part_id", partId).putExtra("lesson_id", 1001).putExtra("unit_id", 101)
                .putExtra("lesson_name", "Dialog").putExtra("part_name", type).putExtra("type", type)
                .putExtra("tips", type).putExtra("sr_category", "en_sent_rec")
                .putExtra("lesson_update_time", "2026-01-05 10:00:00");
        return (NewLearnActivity) open(NewLearnActivity_.class, intent, R.id.nav_back, false);
    }
}
