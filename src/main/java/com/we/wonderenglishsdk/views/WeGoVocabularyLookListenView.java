/*
 * Drives a look-and-listen vocabulary screen: a top picture or video frame, the current item's
 * text, record and tune buttons, and a ViewPager of six-tile grids built from the event list.
 * setSentences or setEventList splits the events into pages. A tile tap or setCurrentItem maps
 * between the overall item index and a page plus slot, highlighting that tile and showing its
 * picture and text. Playback and recording hooks overridden from WeLearnContentView swap between
 * the top image and the video surface and set its poster frame from the stored audio path and
 * time. Taps, record, tune and completion go out through VocabularyListener.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class WeGoVocabularyLookListenView extends WeLearnContentView {

    public interface VocabularyListener {
        void onItemSelected(int index, int cup_index);

        void onComplete();

        void onRecClick();

        void onTuneClick();
    }

    public ImageButton recButton, tuneButton;

    private ImageView topImage;

    private RelativeLayout videoBack;

    private TextView contentText;

    private ImageView voiceImage;

    public SurfaceView videoSurface;

    private ViewPager viewPager;

    private CircleIndicator indicator;

    private List<WeGoVocabularyLookGridView> gridViews;

    private ImageButton previousButton, nextButton;

    LookPagerAdapter pagerAdapter;

    private List<WeGoLearnEventObject> events;

    /**
     * currentPage is the page holding currentItem, the overall index of the highlighted event.
     * cupIndex and subIndex keep the last tapped tile's tap count and click size, and go back to 0
     * whenever an item is selected.
     */
    private int currentPage, currentItem, cupIndex, subIndex;

    /**
     * Key of the last list given to setEventList; an equal key ignoring case skips the rebuild.
     */
    private String lastListKey;

    /**
     * Page the pager shows, kept in step by onPageSelected and the arrow buttons; tile taps use it
     * to turn a slot into an overall index.
     */
    private int pageIndex;

    private boolean needsRefresh;

    public WeGoVocabularyLookListenView(Context context) {
        this(context, null);
    }

    public WeGoVocabularyLookListenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoVocabularyLookListenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        currentItem = 0;
        lastListKey = "";
        pageIndex = 0;

        lastPicture = "";
        voiceAnimation = null;
        gridViews = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.wego_vocabulary_looklisten_view, this, true);

        topImage = (ImageView) findViewById(R.id.top_iv);
        videoBack = (RelativeLayout) findViewById(R.id.video_back);
        videoSurface = (SurfaceView) findViewById(R.id.video_surface);
        contentText = (TextView) findViewById(R.id.content_tv);
        voiceImage = (ImageView) findViewById(R.id.voice_iv);

        recButton = (ImageButton) findViewById(R.id.rec_btn);
        tuneButton = (ImageButton) findViewById(R.id.tune_btn);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        previousButton = (ImageButton) findViewById(R.id.previous_btn);
        nextButton = (ImageButton) findViewById(R.id.next_btn);

        pagerAdapter = new LookPagerAdapter();

        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);

        // The indicator observes the adapter so its dots follow the page count after each rebuild.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pageIndex <= 0) return;

                // The pre-decrement moves pageIndex before the pager call, and the page change
                // callback then sets it to the same value.
                viewPager.setCurrentItem(--pageIndex);
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last page; with no grids the bound is -1, so the button does
                // nothing.
                if (pageIndex >= gridViews.size() - 1) return;

                viewPager.setCurrentItem(++pageIndex);
            }
        });

        recButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vocabularyListener != null) {
                    vocabularyListener.onRecClick();
                }
            }
        });

        tuneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vocabularyListener != null) {
                    vocabularyListener.onTuneClick();
                }
            }
        });

        needsRefresh = true;
    }

    /**
     * When start is set, it records audio and maxTime through showTextAt. It then takes the sync
     * frame at or before startPoint from the retriever, shows it as the surface background and
     * registers the callback on the surface holder. Otherwise the top image returns and the video
     * views are hidden.
     */
    @Override
    public void startVideo(boolean start, SurfaceHolder.Callback callback, String audio, int startPoint, int maxTime) {

        if (start) {
            topImage.setVisibility(GONE);

            showTextAt(audio, maxTime);

            getMmr().setDataSource(audio);

            // startPoint is in milliseconds; for example 1500 becomes 1,500,000 microseconds, the
            // unit getFrameAtTime takes.
            Bitmap bitmap = getMmr().getFrameAtTime(startPoint * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

            videoBack.setVisibility(VISIBLE);
            videoSurface.setVisibility(VISIBLE);

            videoSurface.setBackgroundDrawable(bitmapDrawable);
            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            videoSurface.getHolder().addCallback(callback);

        } else {

            topImage.setVisibility(VISIBLE);
            videoSurface.setVisibility(GONE);
            videoBack.setVisibility(GONE);
        }
    }

    @Override
    public void stopVideo(boolean start, SurfaceHolder.Callback callback, String audio, int startPoint, int maxTime) {
        startVideo(start, callback, audio, startPoint, maxTime);
    }

    /**
     * Puts the frame at maxIndex, the time last stored by showTextAt or showHint, behind the
     * visible surface. It does nothing when the surface is hidden or no audio path is stored.
     */
    @Override
    public void onRecordStart() {
        if (videoSurface == null || videoSurface.getVisibility() != VISIBLE || audioFilePath == null) return;
        getMmr().setDataSource(audioFilePath);
        Bitmap bitmap = getMmr().getFrameAtTime(maxIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        videoSurface.setBackgroundDrawable(bitmapDrawable);
    }

    @Override
    public SurfaceHolder getVideoSurface() {
        return videoSurface.getHolder();
    }

    @Override
    public SurfaceHolder getMouthVideoSurface() {
        return videoSurface.getHolder();
    }

    /**
     * Stores the audio path and time for a later onRecordStart and removes any poster frame from
     * the surface.
     */
    @Override
    public void showTextAt(String audio, int time) {
        audioFilePath = audio;
        maxIndex = time;

        if (videoSurface.getBackground() != null) {
            videoSurface.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showHint(String audio, int time) {
        audioFilePath = audio;
        maxIndex = time;

        if (videoSurface.getBackground() != null) {
            videoSurface.setBackgroundDrawable(null);
        }
    }

    private String lastPicture;

    private AnimationDrawable voiceAnimation;

    /**
     * While a video backdrop is showing, a video or mouth pair is ignored so playback is not
     * interrupted. Otherwise a picture that differs ignoring case hides the video and loads into
     * the top image, with the old drawable as placeholder.
     */
    @Override
    public void showPair(String picture, String type) {

        if ((type.equalsIgnoreCase("video") || type.equalsIgnoreCase("mouth")) && videoBack.getVisibility() == VISIBLE)
            return;

        if (!lastPicture.equalsIgnoreCase(picture)) {
            startVideo(false, null, "", 0, 0);
            lastPicture = picture;
            Glide.with(getContext())
                    .load(picture)
                    .dontAnimate()
                    .placeholder(topImage.getDrawable())
                    .into(topImage);
        }
    }

    /**
     * Starts the speaker animation drawable; resumeAudio stops it and restores the static speaker
     * image.
     */
    @Override
    public void pauseAudio() {
        voiceImage.setImageResource(R.drawable.wego_voice_animation);
        voiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void resumeAudio() {

        if (voiceImage != null) {
            voiceImage.setImageResource(R.drawable.wego_loudspeaker1);
        }

        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }

    /**
     * Rebuilds the pages when answer differs ignoring case from the stored one. It resets page,
     * item, cup and tap state and hides the tune button. The tile loop flag is needsRefresh, which
     * is set to true just before.
     */
    @Override
    public void setSentences(List<WeGoLearnEventObject> events, String answer) {

        if (this.answer.equalsIgnoreCase(answer)) return;

        needsRefresh = true;

        this.answer = answer;

        this.events = events;

        pageIndex = 0;
        currentPage = 0;
        subIndex = 0;
        cupIndex = 0;
        gridViews.clear();

        recButton.setSelected(false);
        tuneButton.setSelected(false);
        tuneButton.setVisibility(GONE);

        // Six tiles per page, rounded up: 14 events give 3 pages at offsets 0, 6 and 12, the last
        // holding 2; an empty list gives no pages.
        int pageCount = (int) Math.ceil(events.size() / 6f);

        for (int i = 0; i < pageCount; i++) {

            int offset = i * 6, length = 6;

            if (i == pageCount - 1) {
                length = events.size() - offset;
            }

            List<WeGoLearnEventObject> objects = events.subList(offset, length + offset);

            WeGoVocabularyLookGridView gridView = new WeGoVocabularyLookGridView(this.getContext());

            gridView.setVocabularyLookGridViewListener(new WeGoVocabularyLookGridView.GridItemClickListener() {
                @Override
                public void onItemClick(int cupIndex, int position, int subIndex) {

                    // Maps the tile's slot on the shown page to an overall index, for example slot
                    // 2 on page 1 gives 8.
                    int index = position + pageIndex * 6;

                    // Only a different item is reselected, which hides the tune button and moves
                    // the highlight; the tap values below are stored either way.
                    if (index != currentItem) {
                        setCurrentItem(index);
                    }

                    WeGoVocabularyLookListenView.this.cupIndex = cupIndex;
                    WeGoVocabularyLookListenView.this.subIndex = subIndex;

                    if (vocabularyListener != null) {
                        vocabularyListener.onItemSelected(index, cupIndex);
                    }
                }
            });

            gridView.setEvents(objects, needsRefresh);

            gridViews.add(gridView);
        }

        // Arrows and dots are shown only when there is more than one page.
        if (pageCount > 1) {
            previousButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            indicator.setVisibility(VISIBLE);
        } else {
            previousButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            indicator.setVisibility(GONE);
        }

        // Makes the adapter drop and rebuild every page before the first item is highlighted.
        pagerAdapter.notifyDataSetChanged();

        setCurrentItem(0);
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Same rebuild as setSentences, but keyed by key compared against lastListKey instead of the
     * answer.
     */
    public void setEventList(List<WeGoLearnEventObject> events, String key) {

        if (lastListKey.equalsIgnoreCase(key)) return;

        needsRefresh = true;

        lastListKey = key;

        this.events = events;

        pageIndex = 0;
        currentPage = 0;
        subIndex = 0;
        cupIndex = 0;
        gridViews.clear();

        recButton.setSelected(false);
        tuneButton.setSelected(false);
        tuneButton.setVisibility(GONE);

        int pageCount = (int) Math.ceil(events.size() / 6f);

        for (int i = 0; i < pageCount; i++) {

            int offset = i * 6, length = 6;

            if (i == pageCount - 1) {
                length = events.size() - offset;
            }

            List<WeGoLearnEventObject> objects = events.subList(offset, length + offset);

            WeGoVocabularyLookGridView gridView = new WeGoVocabularyLookGridView(this.getContext());

            gridView.setVocabularyLookGridViewListener(new WeGoVocabularyLookGridView.GridItemClickListener() {
                @Override
                public void onItemClick(int cupIndex, int position, int subIndex) {

                    int index = position + pageIndex * 6;

                    if (index != currentItem) {
                        setCurrentItem(index);
                    }

                    WeGoVocabularyLookListenView.this.cupIndex = cupIndex;
                    WeGoVocabularyLookListenView.this.subIndex = subIndex;

                    if (vocabularyListener != null) {
                        vocabularyListener.onItemSelected(index, cupIndex);
                    }
                }
            });

            gridView.setEvents(objects, needsRefresh);

            gridViews.add(gridView);
        }

        if (pageCount > 1) {
            previousButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            indicator.setVisibility(VISIBLE);
        } else {
            previousButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            indicator.setVisibility(GONE);
        }

        pagerAdapter.notifyDataSetChanged();

        setCurrentItem(0);
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Selects the event at the overall index: it hides the tune button, clears cup and tap state
     * and stores the index, then returns when the index is beyond the list. Otherwise it clears
     * the old page's highlight if the page changes and shows the event's picture and text. It then
     * highlights slot index % 6 of page floor(index / 6); for example index 7 is slot 1 on page 1.
     */
    public void setCurrentItem(int index) {

        setShowAnswer(false);

        subIndex = 0;
        cupIndex = 0;

        currentItem = index;

        int page = (int) Math.floor(currentItem / 6f);

        // A negative index gives a negative page, for example -1 gives -1, which is clamped to 0.
        if (page < 0) page = 0;

        if (events.size() <= index) return;

        // A grid holds at most six tiles, so setCurrent(6) on the old page matches none and hides
        // every overlay there.
        if (currentPage != page) {

            // Clear the highlight on the previously shown page
            gridViews.get(currentPage).setCurrent(6);

            viewPager.setCurrentItem(page);
        }

        currentPage = page;

        WeGoLearnEventObject object = events.get(index);
        showPair(object.picture, object.media_type);

        contentText.setText(object.text);

        index = index % 6;

        gridViews.get(page).setCurrent(index);
    }

    public void notifyListenerEnd() {
        if (vocabularyListener != null) {
            vocabularyListener.onComplete();
        }
    }

    /**
     * When playback of the current item ends, restores the speaker image and turns an unset child
     * index of -1 into 0. It reports completion only while that index is still below the number of
     * child events, so an item without child events never reports.
     */
    @Override
    public void onEnd() {

        resumeAudio();

        if (currentItem < 0 || currentItem >= events.size()) return;

        WeGoLearnEventObject eventObject = events.get(currentItem);

        if (eventObject.currentChildIndex == -1) {
            eventObject.currentChildIndex = 0;
        }

        if (eventObject.currentChildIndex < eventObject.childEvents.size()) {
            notifyListenerEnd();
        }
    }

    /**
     * Forwards the score to the shown page's grid, which puts three cups on its highlighted tile.
     */
    @Override
    public void setCurrentCupScore(int cupScore) {
        if (gridViews.size() <= currentPage) return;
        gridViews.get(currentPage).setCurrentCupScore(cupScore);
    }

    @Override
    public void setEnabledState(boolean state) {
        tuneButton.setSelected(state);
    }

    @Override
    public void setRecording(boolean recording) {
        recButton.setSelected(recording);
    }

    @Override
    public void setShowAnswer(boolean show) {
        tuneButton.setVisibility(show ? VISIBLE : GONE);
    }

    private VocabularyListener vocabularyListener;

    public void setVocabularyListener(VocabularyListener listener) {
        vocabularyListener = listener;
    }

    /**
     * Serves the prebuilt grids as pages, adding and removing each view directly in the container.
     */
    private class LookPagerAdapter extends PagerAdapter {

        private int pendingRefreshes = 0;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(gridViews.get(position));

            return gridViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Counts the pages that must answer POSITION_NONE on the next position checks, one per
            // current page.
            pendingRefreshes = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {

            // Force the pager to recreate every page after a data change
            if (pendingRefreshes > 0) {
                // Each call uses up one refresh, so after a rebuild to 3 pages the next 3 calls
                // force recreation and later calls fall back to the membership check.
                -- pendingRefreshes;
                return POSITION_NONE;
            }

            // A grid dropped from gridViews is destroyed as well.
            if (!gridViews.contains(object)) {
                return POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
