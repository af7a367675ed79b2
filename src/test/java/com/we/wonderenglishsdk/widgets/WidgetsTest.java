/*
 * Robolectric tests for the custom widgets: folding and emoji in ExpandTextView, the spacing of
 * DivItemDecoration, load-more and retry in JRecyclerView, the DrawView wave, the
 * CountDownProgress arc and the keys sent by MemberSortPopView. show attaches a view at a fixed
 * size and idles the looper so layout has run before anything is read. The drawing tests pass
 * anonymous Canvas subclasses that record the arguments of drawLine or drawArc instead of
 * painting, so the geometry can be asserted.
 */
package com.we.wonderenglishsdk.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.views.CountDownProgress;
import com.we.wonderenglishsdk.views.DrawView;
import com.we.wonderenglishsdk.views.JRecyclerView;
import com.we.wonderenglishsdk.views.MemberSortPopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The view becomes the Activity's content with the given size. Idling the main looper then
     * completes measure, layout and any posted runnables before the caller reads children or
     * sizes.
     */
    private <T extends View> T show(T view, int width, int height) {
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** The host starts the SDK before any of its screens shows text. */
    private void startSdk() {
        SoLoader.setInTestMode();
        WeApplication.initialize(activity.getApplicationContext());
    }

    @Test
    public void longTextFoldsToShowLinesAndTheToggleUnfoldsIt() {
        startSdk();
        ExpandTextView view = show(new ExpandTextView(activity, null), 200, ViewGroup.LayoutParams.WRAP_CONTENT);
        StringBuilder text = new StringBuilder();
        // Six newline-ended lines are more than the three lines the folded view keeps, so the
        // toggle has to appear.
        for (int i = 0; i < 6; i++) text.append("line ").append(i).append('\n');
        view.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = view.findViewById(R.id.contentText);
        TextView toggle = view.findViewById(R.id.textPlus);
        assertEquals(3, content.getMaxLines());
        assertEquals(View.VISIBLE, view.findViewById(R.id.plus_layout).getVisibility());
        // Each click on the toggle layout flips between unlimited lines, with the toggle reading
        // "收起", and the folded three lines.
        view.findViewById(R.id.plus_layout).performClick();
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        assertEquals("收起", toggle.getText().toString());
        view.findViewById(R.id.plus_layout).performClick();
        assertEquals(3, content.getMaxLines());
    }

    @Test
    public void anEmojiNameInACommentIsDrawnAsItsPicture() {
        startSdk();
        ExpandTextView view = show(new ExpandTextView(activity, null), 400, ViewGroup.LayoutParams.WRAP_CONTENT);
        // "good " is five characters and "[微笑]" is four, so the single ImageSpan is expected to
        // cover indexes 5 to 9. The text is short enough that the toggle stays hidden.
        view.setText("good [微笑] job");
        shadowOf(Looper.getMainLooper()).idle();
        Spanned shown = (Spanned) ((TextView) view.findViewById(R.id.contentText)).getText();
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(5, shown.getSpanStart(spans[0]));
        assertEquals(9, shown.getSpanEnd(spans[0]));
        assertEquals(View.GONE, view.findViewById(R.id.plus_layout).getVisibility());
    }

    @Test
    public void listSpacingSkipsTheFirstRowWhenAsked() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(threeRows());
        // The spacing is 8 and the flag skips the first row. Top and bottom are summed below, so
        // it doesn't matter which side holds the gap: 0 for the first row and 8 for the second.
        list.addItemDecoration(new DivItemDecoration(8, true));
        show(list, 300, 600);
        Rect first = new Rect(), second = new Rect();
        list.getLayoutManager().calculateItemDecorationsForChild(list.getChildAt(0), first);
        list.getLayoutManager().calculateItemDecorationsForChild(list.getChildAt(1), second);
        assertEquals(0, first.bottom + first.top);
        assertEquals(8, second.bottom + second.top);
    }

    /**
     * Three plain TextView rows are few enough to be laid out at once in a 600-pixel-tall list,
     * which the spacing and load-more tests rely on.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> threeRows() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };
    }

    @Test
    public void aListLoadsMoreAtItsBottomOnceTheLastLoadHasEnded() {
        JRecyclerView list = new JRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        final List<String> heard = new ArrayList<>();
        list.setOnLoadListener(new JRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                heard.add("more");
            }

            @Override
            public void onRetry() {
                heard.add("retry");
            }
        });
        list.setAdapter(threeRows());
        show(list, 300, 600);
        // scrolled to the bottom twice while the first load runs, then again once it has ended
        for (int scroll = 0; scroll < 3; scroll++) {
            // Only before the third scroll is the load state set back to LOAD_MORE. The second
            // scroll comes while the first load is still running and is expected to trigger
            // nothing, so two "more" calls are expected in all.
            if (scroll == 2) {
                list.setLoadState(JRecyclerView.LOAD_MORE);
            }
            // A downward scroll followed by the idle state imitates a fling ending at the bottom,
            // which is when the list checks whether to load more.
            list.onScrolled(0, 10);
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        }
        // the second load fails: the footer offers a retry
        list.setLoadState(JRecyclerView.LOAD_ERROR);
        // Child 3 is the footer, after the three rows. In the error state, clicking it calls
        // onRetry instead of onLoadMore.
        list.getChildAt(3).performClick();
        assertEquals(java.util.Arrays.asList("more", "more", "retry"), heard);
    }

    @Test
    public void theVoiceWaveGrowsWithTheVolume() {
        DrawView wave = show(new DrawView(activity, null), 300, 90);
        // With the view 90 pixels tall, volume 30 must draw some bar longer than 36 pixels, and
        // volume 0 none.
        assertTrue(longestBar(wave, 30) > 36);
        assertTrue(longestBar(wave, 0) <= 36);
    }

    /**
     * Each recorded length is stopY minus startY, so a line drawn upwards counts as negative. The
     * result is 0 when nothing is drawn.
     */
    private float longestBar(DrawView wave, int volume) {
        wave.setVolume(volume);
        final List<Float> lengths = new ArrayList<>();
        wave.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lengths.add(stopY - startY);
            }
        });
        float longest = 0;
        for (float length : lengths) longest = Math.max(longest, length);
        return longest;
    }

    @Test
    public void aCountdownRingMadeWithAStyleDrawsWhatIsLeft() {
        // Built through the style-attribute constructor with 0. A percent of 0.25 is expected to
        // draw exactly one arc of 0.25 × 360 = 90 degrees.
        CountDownProgress ring = show(new CountDownProgress(activity, null, 0), 100, 100);
        ring.setPercent(0.25f);
        final List<Float> sweeps = new ArrayList<>();
        ring.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                sweeps.add(sweepAngle);
            }
        });
        assertEquals(java.util.Arrays.asList(90f), sweeps);
    }

    @Test
    public void eachSortOptionSendsItsKeyForMembersAndForClasses() {
        final List<String> keys = new ArrayList<>();
        MemberSortPopView.OnSortChangeListener listener = new MemberSortPopView.OnSortChangeListener() {
            @Override
            public void onSortChanged(String type) {
                keys.add(type);
            }
        };
        MemberSortPopView members = new MemberSortPopView(activity);
        members.setPopViewListener(listener);
        MemberSortPopView classes = new MemberSortPopView(activity);
        // Sort type 1 switches this popup to the class options. Both popups share one listener, so
        // their keys land in one list in click order.
        classes.setSort_type(1);
        classes.setPopViewListener(listener);
        members.findViewById(R.id.day_view).performClick();
        members.findViewById(R.id.today_time_view).performClick();
        classes.findViewById(R.id.time_view).performClick();
        classes.findViewById(R.id.score_view).performClick();
        // Expected key for each click: day gives "studyday" and today time gives "studyToadyTime"
        // for members; time gives "class" and score gives "school" for classes.
        assertEquals("[studyday, studyToadyTime, class, school]", keys.toString());
        assertEquals(View.VISIBLE, members.findViewById(R.id.today_time_iv).getVisibility());
        // The today-time option is shown for members but hidden for classes.
        assertEquals(View.GONE, classes.findViewById(R.id.today_time_view).getVisibility());
    }
}
