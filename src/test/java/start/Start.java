package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.InetAddresses;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubs.server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the local server, points the app at it, launches the launcher
 * activity of the manifest named by the first argument (sdk, gl, skipkit, or part of a class name)
 * under Robolectric, follows the activities it opens, and prints what the screen holds. The second
 * argument names the seeded account whose device this is (default: student).
 */
public class Start {
    public static void main(String[] args) throws Exception {
        String account = args.length > 1 ? args[1] : "student";
        LocalServer server = LocalServer.start(0);
        // the test runs in Robolectric's class loader: it reads what it needs from properties
        System.setProperty("start.which", args.length > 0 ? args[0] : "sdk");
        for (JsonObject u : server.store.users.values()) {
            if (u.get("username").getAsString().equals(account)) {
                System.setProperty("start.device", u.get("device").getAsString());
            }
        }
        System.setProperty("we.api.base", server.baseUrl());
        System.setProperty("gl.api.base", server.rootUrl());
        // the engine fetches its log settings from here, not from the address in its code
        System.setProperty("lanvatia.configUrl", server.rootUrl() + "conf/config.xml");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = NumericAddresses.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            if (System.getProperty("start.device") != null) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("identity", System.getProperty("start.device")).commit();
            }
            String which = System.getProperty("start.which");
            SoLoader.setInTestMode();
            // Robolectric plays no media: every source reads as a minute of sound
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            String prefix = which.equals("sdk") ? "com.we." : which.equals("gl") ? "com.gl." : which.equals("skipkit") ? "com.telreria." : which;
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
            Activity top = null;
            for (ResolveInfo info : launchers) {
                if (top == null && info.activityInfo.name.contains(prefix)) {
                    top = open(new Intent(launch).setClassName(app, info.activityInfo.name));
                }
            }
            if (top == null) {
                System.out.println("No launcher for \"" + which + "\" in the manifest; launchers:");
                for (ResolveInfo info : launchers) {
                    System.out.println("  " + info.activityInfo.name);
                }
                return;
            }
            // let the main looper and the background work settle, following each activity opened
            for (int quiet = 0; quiet < 40; quiet++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    top = open(next);
                    quiet = 0;
                }
                Thread.sleep(100);
            }
            System.out.println("Screen: " + top.getClass().getName() + (top.isFinishing() ? " (finished)" : ""));
            print(top.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            View root = top.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        }

        static Activity open(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        static void print(View v) {
            if (!v.isShown()) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    print(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }

    /**
     * As on a device, only an address literal is numeric; Robolectric answers true for any name that
     * resolves, so the OSS client took http://localhost for an IP and sent a null Host header.
     * Runs that download lesson packages add it with @Config(shadows = Start.NumericAddresses.class).
     */
    @Implements(InetAddresses.class)
    public static class NumericAddresses {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
        }
    }
}
