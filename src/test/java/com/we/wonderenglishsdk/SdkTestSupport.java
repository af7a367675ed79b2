package com.we.wonderenglishsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.host.LaunchActivity;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.UserObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.WeMSMiddleChoiceItemView;
import com.we.wonderenglishsdk.views.WeMSReadAndClickItemView;
import com.we.wonderenglishsdk.views.WeMSVocabularyQuizpictureItemView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the SDK's tests share: the local server, a device signed in through the host's start, and waiting. */
public class SdkTestSupport {
    public static LocalServer server;
    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Starts the local server once and points the app at it, as the start command does. */
    public static LocalServer server() throws IOException {
        if (server == null) {
            server = LocalServer.start(0);
            System.setProperty("we.api.base", server.baseUrl());
        }
        // Global may have been loaded in this sandbox before the server ran
        Global.apiBaseUrl = server.baseUrl();
        Global.componentsUrl = Global.apiBaseUrl + "components/";
        return server;
    }

    public static JsonObject account(String username) throws IOException {
        for (JsonObject u : server().store.users.values()) {
            if (u.get("username").getAsString().equals(username)) {
                return u;
            }
        }
        throw new AssertionError(username);
    }

    /** This device is the account's; the host's start initialises the SDK and logs in, until the main screen is started. */
    public static void signIn(String username) throws Exception {
        JsonObject user = account(username);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        SoLoader.setInTestMode();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("identity", user.get("device").getAsString()).commit();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        waitFor(() -> WeApplication.currentUser.getUser_id() == user.get("user_id").getAsInt());
    }

    /** The data of a GET to the SDK's backend with the signed-in token. */
    public static JSONObject get(String path) throws Exception {
        URL url = new URL(Global.componentsUrl + path + "?access_token=" + WeApplication.currentUser.getAccess_token());
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Opens the screen with its caller's intent: its layout holds the view, and a list view gets its rows from the server. */
    public static Activity open(Class<? extends Activity> screen, Intent intent, int viewId, boolean rows) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
        opened.add(controller);
        Activity activity = controller.get();
        View view = activity.findViewById(viewId);
        assertNotNull(view);
        if (rows) {
            waitFor(() -> count(view) > 0);
        }
        assertFalse(activity.isFinishing());
        return activity;
    }

    /**
     * Destroys the screens a test opened: their broadcast receivers stay registered with the
     * process-wide LocalBroadcastManager otherwise, and a later test's sync would make them reload.
     */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    static int count(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        return ((AdapterView<?>) view).getCount();
    }

    /** The row at the position, once the list has laid it out. */
    public static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A learner on a seeded device, signed in as the lesson screens find them (WeApplication.currentUser), each lesson
     * sound playing for a second; the login's data is returned.
     */
    public static JsonObject learner(String device) throws Exception {
        SoLoader.setInTestMode();
        WeApplication.initialize(RuntimeEnvironment.getApplication());
        JsonObject data = server().store.login(device, Global.md5(device, "wespeak"));
        WeApplication.currentUser = new UserObject(new JSONObject(data.toString()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return data;
    }

    /** A seeded lesson package's files, copied into dir as the lesson lists leave them unpacked. */
    public static File unpack(String lessonPackage, File dir) throws IOException {
        dir.mkdirs();
        for (File f : new File("stubs/seed/lessons", lessonPackage).listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }

    /** The extras the WeGo and WeSpeak lesson lists give, on the lesson's unpacked package. */
    public static Intent learnIntent(int lessonId, String lessonPackage, int... partIds) throws Exception {
        File dir = unpack(lessonPackage, new File(RuntimeEnvironment.getApplication().getFilesDir(), "lessons/" + lessonId));
        ArrayList<PartObject> parts = new ArrayList<>();
        for (int partId : partIds) {
            parts.add(new PartObject(new JSONObject().put("id", partId).put("name", "part " + partId)
                    .put("sr_category", "words"), 0, lessonId, "lesson", lessonPackage));
        }
        return new Intent().putExtra("lesson_path", dir.getPath()).putExtra("partList", (Serializable) parts)
                .putExtra("lesson_id", lessonId).putExtra("currentJsonIndex", 0);
    }

    /** Robolectric's microphone, ten times faster than real time: a steady voice while the condition holds, else silence. */
    public static void microphone(BooleanSupplier speaking) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, pos++) {
                    buffer[offset + i] = speaking.getAsBoolean() ? (short) (8000 * Math.sin(2 * Math.PI * 200 * pos / 16000.0)) : 0;
                }
                try {
                    Thread.sleep(size / 160);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Lets background work (HTTP) answer on the main looper, and the clock of delayed work run on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // 10 s of the clock and at least 10 s of the main looper's time, however slow the machine
        for (int idled = 0; !condition.getAsBoolean(); idled++) {
            if (System.currentTimeMillis() > end && idled >= 100) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The shown views of a type in the screen's window. */
    public static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        return shown(activity.getWindow().getDecorView(), type, new ArrayList<T>());
    }

    /** The first shown view with this id in the screen's window, of several that may have it. */
    public static View shownWithId(Activity activity, int id) {
        for (View v : shown(activity, View.class)) {
            if (v.getId() == id) {
                return v;
            }
        }
        return null;
    }

    /** The shown views of a type from root down, added to found. */
    public static <T extends View> List<T> shown(View root, Class<? extends T> type, List<T> found) {
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                shown(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** A tap on a shown view as a finger gives it: no parent that intercepts touches at the moment lets it through. */
    public static void tap(View target) {
        if (target == null || !target.isShown()) {
            return;
        }
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        for (View v = target; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            if (((ViewGroup) v.getParent()).onInterceptTouchEvent(down)) {
                return;
            }
        }
        target.performClick();
    }

    /** A finger down and up on the middle of the view, through the window as the screen receives it. */
    public static void touch(View view) {
        float[] at = middle(view);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the middle of the view past the long-press time (the main looper's clock running on), then lifted. */
    public static void longPress(View view) {
        float[] at = middle(view);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The middle of the view in its window. */
    public static float[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A finger drawn slowly across the view's scrolling row or list (if it has one), through the window, until the view lies in it. */
    public static void swipeTo(View view) {
        View scroller = view;
        while (!(scroller instanceof ScrollView || scroller instanceof HorizontalScrollView)) {
            if (!(scroller.getParent() instanceof View)) {
                return;
            }
            scroller = (View) scroller.getParent();
        }
        float[] from = middle(scroller), to = middle(view);
        float x = from[0], y = from[1], dx = x - to[0], dy = y - to[1];
        if (Math.abs(dx) <= (scroller.getWidth() - view.getWidth()) / 2f && Math.abs(dy) <= (scroller.getHeight() - view.getHeight()) / 2f) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        // held still a second before it is lifted, so the list doesn't fling on
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 2050, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen's own field, for checks and for what the learner sees there. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** A learner's answer, right or wrong, on the WeSpeak screens' shown choices or word tiles (then their submit button). */
    public static void answer(View content, WeGoLearnEventObject event, boolean right) {
        List<View> choices = shown(content, WeMSMiddleChoiceItemView.class, new ArrayList<View>());
        choices.addAll(shown(content, WeMSVocabularyQuizpictureItemView.class, new ArrayList<View>()));
        for (int i = 0; i < choices.size() && choices.size() == event.items.size(); i++) {
            if (event.items.get(i).correct == right) {
                swipeTo(choices.get(i));
                touch(choices.get(i));
                return;
            }
        }
        // word tiles: the answer's words in its order, or first the words it lacks, then its own from the end
        String answer = " " + event.answer.replaceAll("[^A-Za-z]+", " ") + " ";
        View next = null;
        int best = -1;
        for (WeMSReadAndClickItemView tile : shown(content, WeMSReadAndClickItemView.class, new ArrayList<WeMSReadAndClickItemView>())) {
            String title = ((TextView) tile.findViewById(R.id.title_tv)).getText().toString();
            int at = answer.indexOf(" " + title.substring(title.indexOf('.') + 1).replaceAll("[^A-Za-z]+", "") + " ");
            int rank = right ? (at < 0 ? -1 : answer.length() - at) : (at < 0 ? answer.length() + 1 : at);
            if (!tile.findViewById(R.id.root_layout).isSelected() && rank > best) {
                best = rank;
                next = tile;
            }
        }
        if (next != null) {
            swipeTo(next);
            touch(next);
        } else {
            for (View button : shown(content, Button.class, new ArrayList<View>())) {
                if (button.getId() == R.id.submit_btn) {
                    touch(button);
                }
            }
        }
    }
}
