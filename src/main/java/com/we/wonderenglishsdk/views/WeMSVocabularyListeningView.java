/*
 * A vocabulary card (picture, name, and either a detail line or a score) sits above a horizontal
 * strip of items that share one list with the strip's adapter. The `mode` string picks the layout.
 * In "vocabulary_listening" the detail line is hidden under an unlock cover that the user taps to
 * reveal. In "vocabulary_reading_sr" a score line is shown instead. Tapping a strip item loads it
 * into the card and reports its index plus whether the cover is already open, while the record and
 * tune buttons only forward their clicks. `setItemsWithMode` must run before `setData` or any
 * strip tap, because both read `mode`.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.adapter.MSVocabularyListeningAdapter;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.widgets.RecyclerViewSpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeMSVocabularyListeningView extends RelativeLayout {

    // variables
    Context context;
    /**
     * Compared case-insensitively against the two known modes; any other value leaves visibility
     * as it was, and `setData` then sets no text.
     */
    private String mode;
    /**
     * Index of the item shown in the card; reset to 0 each time a new list is loaded.
     */
    private int selectedIndex;

    // views
    private View rootView;
    private ImageView voiceIcon;
    private ImageView pictureView;
    private RecyclerView recyclerView;
    private TextView nameText, detailText;
    private TextView scoreText;
    private RelativeLayout unlockView;
    /**
     * Public so callers can reach the buttons directly; their clicks go to `onRecordClick` and
     * `onTuneClick`.
     */
    public ImageButton recordButton, tuneButton;

    // data
    private AnimationDrawable voiceAnimation = null;
    /**
     * When true, `onInterceptTouchEvent` claims every touch, so the strip, the buttons and the
     * cover receive none. Callers set it with `setInterceptTouch` and clear it with `unlockTouch`.
     */
    private boolean interceptTouch = false;
    /**
     * Shared with the adapter, so it is refilled in place rather than replaced.
     */
    List<WeGoLearnEventObject> items = new ArrayList<>();
    private MSVocabularyListeningAdapter listeningAdapter;

    // setter
    private ListeningViewListener listeningListener;

    public WeMSVocabularyListeningView(Context context) {
        // call base
        this(context, null);
    }

    public WeMSVocabularyListeningView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, 0);

        // member variables
        context = ctx.getApplicationContext();

        // generate view
        rootView = LayoutInflater.from(ctx).inflate(R.layout.wems_vocabularylistening_view, this, true);

        // find view
        voiceIcon = (ImageView) findViewById(R.id.voice_iv);
        pictureView = (ImageView) findViewById(R.id.image_iv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        nameText = (TextView) findViewById(R.id.name_tv);
        detailText = (TextView) findViewById(R.id.detail_tv);
        scoreText = (TextView) findViewById(R.id.score_tv);
        unlockView = (RelativeLayout) findViewById(R.id.unlock_view);
        recordButton = (ImageButton) findViewById(R.id.rec_btn);
        tuneButton = (ImageButton) findViewById(R.id.tune_btn);

        // set voice
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listeningListener != null) listeningListener.onRecordClick();
            }
        });
        tuneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listeningListener != null) listeningListener.onTuneClick();
            }
        });

        // set unlock
        unlockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide self
                unlockView.setVisibility(View.GONE);
                // Revealing the detail reports the current card's index with unlock = 1.
                if (listeningListener != null) listeningListener.onItemSelected(selectedIndex, 1);
            }
        });

        // set recyclerview
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // set decoration
        HashMap<String, Integer> config = new HashMap<>();
        // Adds 15 of right-side spacing between strip items, passed to the item decoration under
        // the RIGHT_DECORATION key.
        config.put("RIGHT_DECORATION", 15);
        RecyclerViewSpacesItemDecoration decoration = new RecyclerViewSpacesItemDecoration(config);
        recyclerView.addItemDecoration(decoration);

        // set adapter
        listeningAdapter = new MSVocabularyListeningAdapter(context, items);
        listeningAdapter.setListener(new MSVocabularyListeningAdapter.OnVocabularyItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // set image, name, detail, score
                if (selectedIndex != index) {
                    selectedIndex = index;

                    // Each newly picked item in listening mode gets its detail covered again.
                    if (mode.equalsIgnoreCase("vocabulary_listening")) {
                        // unlock
                        unlockView.setVisibility(View.VISIBLE);
                    }

                    WeGoLearnEventObject item = items.get(index);

                    setData(item);
                }

                // toggle
                int unlock = 0;
                // Unlock is 1 when the cover is hidden. In reading mode the cover is always GONE,
                // so every tap reports 1. In listening mode a newly picked item reports 0 until
                // its cover is tapped.
                if (unlockView.getVisibility() == View.GONE) {
                    unlock = 1;
                }
                if (listeningListener != null)
                    listeningListener.onItemSelected(index, unlock);
            }
        });
        recyclerView.setAdapter(listeningAdapter);

        // set layout for unlock button
        detailText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the height is copied once.
                detailText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // match the unlock view's height to the detail text
                ViewGroup.LayoutParams params = unlockView.getLayoutParams();
                // The cover takes the detail text's height at first layout; later text changes do
                // not resize it.
                params.height = detailText.getHeight();
                unlockView.setLayoutParams(params);
            }
        });
    }

    public WeMSVocabularyListeningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void unlockTouch() {
        setInterceptTouch(false);
    }

    /**
     * Swaps in the frame-animation drawable and starts it; the reference is kept so
     * `stopVoiceAnimation` can stop it.
     */
    public void startVoiceAnimation() {
        voiceIcon.setImageResource(R.drawable.wems_voice_animation);
        voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
        voiceAnimation.start();
    }

    /**
     * Restores the static speaker icon first, then stops the last started animation, if there was
     * one.
     */
    public void stopVoiceAnimation() {
        if (voiceIcon != null) voiceIcon.setImageResource(R.drawable.wems_loudspeaker3);
        if (voiceAnimation != null) voiceAnimation.stop();
    }

    public void setItemsWithMode(List<WeGoLearnEventObject> eventObjects, String mode) {
        // A null or empty list returns before anything changes, including `mode`.
        if (eventObjects == null || eventObjects.size() <= 0) return;
        this.mode = mode;

        if (mode.equalsIgnoreCase("vocabulary_listening")) {
            scoreText.setVisibility(View.GONE);
            detailText.setVisibility(View.VISIBLE);
            unlockView.setVisibility(View.VISIBLE);
        } else if (mode.equalsIgnoreCase("vocabulary_reading_sr")) {
            scoreText.setVisibility(View.VISIBLE);
            detailText.setVisibility(View.GONE);
            unlockView.setVisibility(View.GONE);
        }

        // set data
        setData(eventObjects.get(0));

        // set items
        selectedIndex = 0;
        // The card was filled from `eventObjects` before the shared list is replaced, so it does
        // not depend on the adapter's contents.
        items.clear();
        items.addAll(eventObjects);

        // reload adapter
        listeningAdapter.notifyDataSetChanged();
    }

    /**
     * Glide loads the picture with the current drawable as placeholder and no fade, so the old
     * picture stays until the new one arrives.
     */
    public void setData(WeGoLearnEventObject item) {
        Glide.with(context)
                .load(item.picture)
                .dontAnimate()
                .placeholder(pictureView.getDrawable())
                .into(pictureView);

        if (mode.equalsIgnoreCase("vocabulary_listening")) {
            // In listening mode, the first sub-item's text becomes the name and the second becomes
            // the detail. With only one sub-item, the detail keeps the previous card's text.
            if (item.items.size() > 0) {
                WeGoLearnEventObject.LearnItem subItem = item.items.get(0);
                nameText.setText(subItem.text);
            }

            if (item.items.size() > 1) {
                WeGoLearnEventObject.LearnItem subItem = item.items.get(1);
                detailText.setText(subItem.text);
            }
        } else if (mode.equalsIgnoreCase("vocabulary_reading_sr")) {
            // In reading mode the score is cleared for each new card until `setScore` is called.
            scoreText.setText("");
            nameText.setText(item.text);
        }
    }

    public void setScore(int score) {
        // A score of 85 shows as "score:85".
        scoreText.setText("score:" + score);
    }

    public void setInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptTouch;
    }

    public void setListeningViewListener(ListeningViewListener listener) {
        listeningListener = listener;
    }

    public interface ListeningViewListener {
        /**
         * `unlock` is 0 or 1 as computed in the strip and cover click handlers.
         */
        void onItemSelected(int index, int unlock);

        void onTuneClick();

        void onRecordClick();
    }
}
