/*
 * Exercises the lesson's interactive answer views: grammar and phonics options, picture choices,
 * the quiz pictures, the pet shop, feeding and colour games, task sorting and middle choices. Each
 * test builds its LearnItem lists with items(), wires a listener that writes into heard, and taps
 * or drags child views. It then checks the reported events and, where it matters, that the view
 * now intercepts touches through onInterceptTouchEvent. Views that post delayed work are advanced
 * by idling the main looper.
 */
package com.we.wonderenglishsdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.widgets.DragGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    /** Items as a lesson script gives them; a leading '*' marks the right ones. */
    private List<WeGoLearnEventObject.LearnItem> items(String... texts) throws Exception {
        // A fresh outer object is used only to construct the inner LearnItems. Each item gets
        // word.png as both picture and media file, and "/lesson" as its base path.
        WeGoLearnEventObject event = new WeGoLearnEventObject();
        List<WeGoLearnEventObject.LearnItem> list = new ArrayList<>();
        for (String text : texts) {
            boolean right = text.startsWith("*");
            // The stored text has every '*' removed, not only the leading one.
            String word = text.replace("*", "");
            list.add(event.new LearnItem(new JSONObject().put("text", word).put("isCorrect", right)
                    .put("picture", word + ".png").put("media_filename", word + ".png"), "/lesson"));
        }
        return list;
    }

    @Test
    public void aTappedGrammarOptionIsReportedWithItsItemAndLocksTheList() throws Exception {
        WeGoGrammerTestView view = new WeGoGrammerTestView(activity);
        view.setGrammerTestViewListener(new WeGoGrammerTestView.ItemClickListener() {
            @Override
            public void onItemClick(WeGoLearnEventObject.LearnItem item, int index) {
                heard.add(index + " " + item.item + " " + item.correct);
            }
        });
        // "*are", at index 1, is the correct option, so the report is "1 are true".
        view.showOptionList(items("is", "*are", "am"), "");
        LinearLayout options = view.findViewById(R.id.item_layout);
        options.getChildAt(1).findViewById(R.id.root_layout).performClick();
        assertEquals(Arrays.asList("1 are true"), heard);
        // After one tap the view intercepts every touch, which locks the list.
        assertTrue(view.onInterceptTouchEvent(null));
    }

    @Test
    public void aTappedLookAndSpeakRowIsReportedWithItsItem() throws Exception {
        SoLoader.setInTestMode();
        Fresco.initialize(activity);
        WeDoLookAndSpeakView view = new WeDoLookAndSpeakView(activity);
        view.showChoices(items("cat", "*dog"), "/lesson/dog.png");
        // The listener is set on the row itself, after showChoices has created the rows.
        WeDoClickItemView row = (WeDoClickItemView) ((LinearLayout) view.findViewById(R.id.item_layout)).getChildAt(1);
        row.setViewListener(new WeDoClickItemView.ClickListener() {
            @Override
            public void onItemClick(WeGoLearnEventObject.LearnItem item, int pos) {
                heard.add(item.text + " " + item.correct);
            }
        });
        row.findViewById(R.id.root_layout).performClick();
        assertEquals(Arrays.asList("dog true"), heard);
    }

    @Test
    public void aTappedPictureIsMarkedRightOrWrongAndReported() throws Exception {
        WeGoVocabularyChooseAnswerView view = new WeGoVocabularyChooseAnswerView(activity);
        view.setClickViewListener(new WeGoVocabularyChooseAnswerView.ChooseAnswerListener() {
            @Override
            public void onChoiceClicked(int index) {
                heard.add("picked " + index);
            }
        });
        view.setChooseItems(items("*cat", "dog"));
        view.findViewById(R.id.right_view).performClick();
        // The right-hand picture is reported as index 1, and the answer_right mark becomes
        // visible.
        assertEquals(Arrays.asList("picked 1"), heard);
        assertEquals(View.VISIBLE, view.findViewById(R.id.answer_right).getVisibility());
        assertTrue(view.onInterceptTouchEvent(null));
    }

    @Test
    public void aQuizPictureIsPickedOnceUntilTheQuizResets() throws Exception {
        WeMSVocabularyQuizPicturesView view = new WeMSVocabularyQuizPicturesView(activity);
        view.setQuizPicturesViewListener(new WeMSVocabularyQuizPicturesView.OnChoicePickedListener() {
            @Override
            public void onPicked(int item) {
                heard.add("picked " + item);
            }
        });
        view.setItems(items("sun", "*moon"));
        // resetItems makes the pictures tappable. The repeated tap on picture 0 is not reported,
        // though that picture's answer mark stays visible.
        view.resetItems();
        LinearLayout pictures = view.findViewById(R.id.choices_layout);
        pictures.getChildAt(0).performClick();
        pictures.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, pictures.getChildAt(0).findViewById(R.id.answer_iv).getVisibility());
        view.resetAfterDelay();
        // The one-second idle lets resetAfterDelay's delayed reset run, so a new tap on picture 1
        // is reported again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pictures.getChildAt(1).performClick();
        assertEquals(Arrays.asList("picked 0", "picked 1"), heard);
    }

    @Test
    public void everyNamedPetCountsOnceAndAllOfThemCompleteTheShop() throws Exception {
        WeDoPrimaryPetShopView view = new WeDoPrimaryPetShopView(activity);
        view.setViewListener(new WeDoPrimaryPetShopView.PetShopListener() {
            @Override
            public void onNextRound() {
                heard.add("next");
            }

            @Override
            public void onAnswer(boolean isRight) {
                heard.add("answer " + isRight);
            }

            @Override
            public void onComplete(boolean isRight) {
                heard.add("complete " + isRight);
            }
        });
        // Elephant and rabbit are the right pets and deer is not.
        view.showOptionList(items("*elephant", "*rabbit", "deer"), "");
        // The first "elephant" is right. Naming it again counts as wrong, because each pet counts
        // once. Each answer before the last is followed by a next round, and naming rabbit
        // completes the shop instead.
        view.setChoices(Collections.singletonList("elephant"));
        view.setChoices(Collections.singletonList("elephant"));
        view.setChoices(Collections.singletonList("rabbit"));
        // The three-second idle runs the posted next-round and completion callbacks, so they
        // appear in heard in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("answer true", "next", "answer false", "next", "answer true", "complete true"), heard);
        // The rabbit's done mark is shown once the rabbit has been named.
        assertEquals(View.VISIBLE, view.findViewById(R.id.rabbitdone_iv).getVisibility());
    }

    @Test
    public void tappingAnAnimalFeedsItAndReportsWhetherItWasTheOne() throws Exception {
        WeDoPrimaryFeedAnimalView view = new WeDoPrimaryFeedAnimalView(activity);
        view.setViewListener(new WeDoPrimaryFeedAnimalView.FeedListener() {
            @Override
            public void onResult(boolean correct) {
                heard.add("fed " + correct);
            }
        });
        view.showChoices(items("monkey", "*panda", "cat"), "/lesson/bamboo.png");
        view.onBegin();
        // middle_iv is the middle item, "*panda", so the feed is reported as correct and the view
        // then locks further touches.
        view.findViewById(R.id.middle_iv).performClick();
        assertEquals(Arrays.asList("fed true"), heard);
        assertTrue(view.onInterceptTouchEvent(null));
    }

    @Test
    public void tappingAColourThrowsItIntoTheBinAndReportsIt() throws Exception {
        WeDoPrimaryColorToTrashView view = new WeDoPrimaryColorToTrashView(activity);
        view.setViewListener(new WeDoPrimaryColorToTrashView.ColorListener() {
            @Override
            public void onResult(boolean correct) {
                heard.add("colour " + correct);
            }
        });
        view.showOptionList(items("red", "*blue", "green"), "");
        // With only three colours, the fourth slot is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.color4_iv).getVisibility());
        view.onBegin();
        view.findViewById(R.id.color1_iv).performClick();
        // color1 is red, which is wrong. onRecordEnd is called between the taps, and the later tap
        // on color2, blue, is also reported, as correct.
        view.onRecordEnd();
        view.findViewById(R.id.color2_iv).performClick();
        assertEquals(Arrays.asList("colour false", "colour true"), heard);
    }

    @Test
    public void draggingAPictureOverAnotherReordersTheTaskForTheCheck() throws Exception {
        SoLoader.setInTestMode();
        Fresco.initialize(activity);
        WeDoPrimaryTaskSortView view = new WeDoPrimaryTaskSortView(activity);
        // A fixed 400×800 size lets the grid lay out its children at real positions, which the
        // drag coordinates below depend on.
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 800));
        view.setViewListener(new WeDoPrimaryTaskSortView.TaskSortListener() {
            @Override
            public void onOrderChecked(boolean correct) {
                heard.add("in order " + correct);
            }
        });
        view.showOptionList(items("wake up", "eat"), "sort-1");
        shadowOf(Looper.getMainLooper()).idle();
        // The first verdict is read rather than assumed. With two items, one swap must flip it,
        // which the assertion after the drag checks.
        view.hasRecording();
        boolean before = heard.get(0).equals("in order true");
        DragGridView grid = view.findViewById(R.id.dragGridView);
        View target = grid.getChildAt(1);
        // A long click starts dragging item 0. The move and the release over item 1 drop it there,
        // which swaps the two.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, target.getLeft() + 2, target.getTop() + 2, 0));
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, target.getLeft() + 2, target.getTop() + 2, 0));
        view.hasRecording();
        assertEquals("in order " + !before, heard.get(1));
        // a drag that the parent cancels ends too: a later move reorders nothing
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // A cancel from the parent ends the drag, so the later move changes nothing and the
        // verdict keeps the value it had after the swap.
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, target.getLeft() + 2, target.getTop() + 2, 0));
        view.hasRecording();
        assertEquals("in order " + !before, heard.get(2));
    }

    @Test
    public void aPickedLetterFillsTheWordsGapAndIsMarked() throws Exception {
        WeGoPhonicsChooseAnswerView view = new WeGoPhonicsChooseAnswerView(activity);
        view.setPhonicsChooseAnswerListener(new WeGoPhonicsChooseAnswerView.PhonicsChoiceListener() {
            @Override
            public void onChoiceSelected(int index) {
                heard.add("letter " + index);
            }
        });
        // The picked letter fills the underscore in "c_t", so picking "a" gives "cat". A right
        // pick also shows right_iv and locks the options.
        view.showOptions("/lesson/cat.png", "c_t", items("o", "*a"));
        LinearLayout letters = view.findViewById(R.id.item_layout);
        letters.getChildAt(1).performClick();
        assertEquals(Arrays.asList("letter 1"), heard);
        assertEquals("cat", ((TextView) view.findViewById(R.id.right_tv)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.right_iv).getVisibility());
        assertTrue(view.onInterceptTouchEvent(null));
    }

    @Test
    public void aMiddleChoiceIsReportedOnceTheMediaHasPlayed() throws Exception {
        WeMSMiddleChoicesView view = new WeMSMiddleChoicesView(activity);
        view.setMiddleChoicesViewListener(new WeMSMiddleChoicesView.ChoiceListener() {
            @Override
            public void onChoiceSelected(int index) {
                heard.add("choice " + index);
            }
        });
        WeGoLearnEventObject event = new WeGoLearnEventObject();
        event.media_type = "audio";
        event.picture = "/lesson/park.png";
        event.items = items("in the park", "*at school");
        // For audio media, the choices start locked. resetChoices opens them, and after one pick
        // the view intercepts touches again.
        view.setMiddleChoices(event);
        assertTrue(view.onInterceptTouchEvent(null));
        view.resetChoices();
        LinearLayout choices = view.findViewById(R.id.choices_layout);
        // Choice labels are the position letter, a dot and the text, so index 1 shows "B.at
        // school".
        assertEquals("B.at school", ((TextView) choices.getChildAt(1).findViewById(R.id.title_tv)).getText().toString());
        choices.getChildAt(1).performClick();
        assertEquals(Arrays.asList("choice 1"), heard);
        assertTrue(view.onInterceptTouchEvent(null));
    }
}
