/*
 * Tests the controls around the lesson screen: the two download progress panels, the voice bar,
 * the parts list, the avatar menu, the learn bottom bar, the done panel and the parts image panel.
 * Each test sets a listener that appends to heard, clicks the view's children, then checks the
 * callbacks in order together with visible state such as label text, text colour and visibility.
 * Views that animate are advanced by idling the Robolectric main looper.
 */
package com.we.wonderenglishsdk.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.PartObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChromeViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit creates a new test instance for each test method, so heard starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void downloadProgressShowsAndConfirmingTheBackTapCancels() {
        WeGoDownloadView view = new WeGoDownloadView(activity);
        activity.setContentView(view);
        view.setViewListener(new WeGoDownloadView.DownloadListener() {
            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        view.setProgress(42);
        // Progress does not go backwards: after 42 and then 30, the label still reads 42%.
        view.setProgress(30);
        assertEquals("42%", ((TextView) view.findViewById(R.id.percent_tv)).getText().toString());
        // Back opens a confirmation AlertDialog, and only its positive button leads to onCancel.
        // After the looper is idled, the view is hidden and its label is reset to 0%.
        view.findViewById(R.id.back_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), heard);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("0%", ((TextView) view.findViewById(R.id.percent_tv)).getText().toString());
    }

    @Test
    public void theLessonDownloadHandsTheBackTapToItsScreen() {
        DownloadView view = new DownloadView(activity, null);
        view.setDownListener(new DownloadView.DownListener() {
            @Override
            public void onDownClick() {
                heard.add("asked");
            }
        });
        view.setProgress(7);
        // Here back calls the listener directly, with no dialog, and the progress label keeps its
        // value.
        view.findViewById(R.id.back_view).performClick();
        assertEquals(Arrays.asList("asked"), heard);
        assertEquals("7%", ((TextView) view.findViewById(R.id.percent_tv)).getText().toString());
    }

    @Test
    public void theVoiceBarShowsItsControlsAndReportsClose() {
        WeMSBottomVoiceView view = new WeMSBottomVoiceView(activity, null);
        view.setBottomVoiceListener(new WeGoBottomVoiceView.BottomVoiceListener() {
            @Override
            public void onClose() {
                heard.add("close");
            }
        });
        // With these arguments, the back control is shown and the close control is hidden.
        view.setWaveActive(true, false);
        assertEquals(View.VISIBLE, view.findViewById(R.id.voice_back).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.voice_close).getVisibility());
        view.setVoiceState(true, true);
        view.setVolume(20);
        view.findViewById(R.id.voice_close).performClick();
        assertEquals(Arrays.asList("close"), heard);
    }

    @Test
    public void aPartTappedInTheListIsTheOnlyOneSelected() {
        WeGoPartsView view = new WeGoPartsView(activity);
        view.setViewListener(new WeGoPartsView.PartsViewListener() {
            @Override
            public void onOutsideTouch() {
                heard.add("outside");
            }

            @Override
            public void onPartSelected(int position) {
                heard.add("part " + position);
            }
        });
        List<PartObject> parts = new ArrayList<>();
        for (String name : new String[] {"Listen", "Speak", "Read"}) {
            PartObject part = new PartObject();
            part.name = name;
            parts.add(part);
        }
        view.setPartsItems(parts);
        LinearLayout rows = view.findViewById(R.id.parts_items_linearLayout);
        // Labels are the 1-based position followed by the name, so index 1 shows "2 Speak".
        assertEquals("2 Speak", ((TextView) rows.getChildAt(1).findViewById(R.id.part_text)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.root_layout).performClick();
        rows.getChildAt(2).findViewById(R.id.root_layout).performClick();
        assertEquals(Arrays.asList("part 0", "part 2"), heard);
        // After row 2 is picked, it takes colorf99033, and row 0, picked earlier, shows
        // color823b00, so only the latest pick is highlighted.
        int orange = activity.getResources().getColor(R.color.colorf99033);
        assertEquals(orange, ((TextView) rows.getChildAt(2).findViewById(R.id.part_text)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.color823b00), ((TextView) rows.getChildAt(0).findViewById(R.id.part_text)).getCurrentTextColor());
    }

    @Test
    public void aMenuItemIsReportedOnceTheMenuHasSlidAway() {
        // Fresco is initialised, with SoLoader in test mode, before the view is built, because the
        // view loads the avatar image through it.
        SoLoader.setInTestMode();
        Fresco.initialize(activity);
        WeGoUnitAvatarNavView view = new WeGoUnitAvatarNavView(activity);
        activity.setContentView(view);
        view.setViewListener(new WeGoUnitAvatarNavView.NavViewListener() {
            @Override
            public void onMenuItemSelected(int type) {
                heard.add("menu " + type);
            }
        });
        view.setLevelAndAvatar("Level 2", "file:///avatar.png");
        // The first idle lets setup animations finish. The second lets the menu slide away, after
        // which "menu 1" is reported and the view is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.findViewById(R.id.messeage_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("menu 1"), heard);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void theBottomBarReportsEachControlAndFinishHidesTheReplyPanel() {
        WeMSLearnBottomView view = new WeMSLearnBottomView(activity);
        view.setBottomViewListener(new WeMSLearnBottomView.BottomViewListener() {
            public void onPreviousClick() { heard.add("previous"); }
            public void onPlayClick(boolean selected) { heard.add("play " + selected); }
            public void onTuneClick() { heard.add("tune"); }
            public void onRecClick() { heard.add("rec"); }
            public void onReplyClick() { heard.add("reply"); }
            public void onNextClick() { heard.add("next"); }
            public void onVoiceCloseClick() { heard.add("voice close"); }
            public void onReplyAudioClick() { heard.add("reply audio"); }
            public void onFinishClick() { heard.add("finish"); }
        });
        // The reply panel is shown first, so the final check shows that finish hides it.
        view.setReplyVisible(true);
        for (int id : new int[] {R.id.previous_btn, R.id.play_btn, R.id.rec_btn, R.id.next_btn, R.id.finishBtn}) {
            view.findViewById(id).performClick();
        }
        // Callbacks come in click order, and the first play tap reports selected as true.
        assertEquals(Arrays.asList("previous", "play true", "rec", "next", "finish"), heard);
        assertEquals(View.GONE, view.findViewById(R.id.replyView).getVisibility());
    }

    @Test
    public void theDonePanelRestartsOrLeavesTheLesson() {
        WeMSDoneView view = new WeMSDoneView(activity, null);
        view.setDoneViewListener(new WeMSDoneView.DoneViewListener() {
            public void onCloseClick() { heard.add("close"); }
            public void onRestartClick() { heard.add("restart"); }
            public void onExitClick() { heard.add("exit"); }
            public void onFinishClick() { heard.add("finish"); }
        });
        view.findViewById(R.id.retryButton).performClick();
        view.findViewById(R.id.backButton).performClick();
        // retryButton reports onRestartClick and backButton reports onExitClick.
        assertEquals(Arrays.asList("restart", "exit"), heard);
    }

    @Test
    public void aPickedTagIsReportedByNameAndClosingShowsTheLessonsAgain() {
        WeMSPartsImageView view = new WeMSPartsImageView(activity);
        view.setPartsImageViewListener(new WeMSPartsImageView.PartsImageListener() {
            @Override
            public void onPartSelected(String partName) {
                heard.add("tag " + partName);
            }

            @Override
            public void onHide() {
                heard.add("hidden");
            }
        });
        // One tag row is made for each part name. Tapping tag 1 reports its name, and tapping
        // nav_view reports onHide and hides the whole panel.
        view.loadParts(Arrays.asList("Warm up", "Story"), "/lesson/cover.png");
        LinearLayout tags = view.findViewById(R.id.parts_layout);
        tags.getChildAt(1).findViewById(R.id.root_layout).performClick();
        view.findViewById(R.id.nav_view).performClick();
        assertEquals(Arrays.asList("tag Story", "hidden"), heard);
        assertEquals(View.GONE, view.getVisibility());
    }
}
