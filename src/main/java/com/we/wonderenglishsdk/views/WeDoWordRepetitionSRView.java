/*
 * Drives a word-repetition screen: a picture or a video surface on top, the current word's text, a
 * speaker icon, record and tune buttons, and a ViewPager whose pages are grid views of up to six
 * words each. setSentences splits the event list into pages and resets all selection state.
 * setCurrentItem then maps an absolute word index to a page and slot, and switches the pager,
 * picture and text together. Grid taps, button taps and onEnd report back through ViewListener.
 * The video methods share audioFilePath and maxIndex with the base class: showTextAt records them
 * and clears the still frame, and onRecordStart redraws a frame from them.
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

public class WeDoWordRepetitionSRView extends WeLearnContentView {
    private ImageView topImage;
    private RelativeLayout videoBack;
    public SurfaceView videoSurface;
    private TextView contentText;
    private ImageView voiceImage;
    public ImageButton recButton;
    public ImageButton tuneButton;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private boolean initialized;

    /**
     * Receives word, record, tune and finish events; each call site checks for null, so the view
     * works without a listener.
     */
    private ViewListener viewListener;

    /**
     * Absolute index into words of the selected word, not its slot within a page.
     */
    private int currentWordIndex = 0;
    /**
     * Page the pager is showing, updated by swipes and by the previous/next buttons; grid taps use
     * it to turn a slot into an absolute index.
     */
    private int pageIndex = 0;
    private List<WeGoLearnEventObject> words;
    private String currentPicture = "";
    /**
     * Page that holds the selected word, which can differ from pageIndex after the user swipes
     * away.
     */
    private int currentPage;
    /**
     * Set by pauseAudio so resumeAudio can stop the same animation; null until pauseAudio first
     * runs.
     */
    private AnimationDrawable voiceAnimation = null;
    WordPagerAdapter pagerAdapter;
    /**
     * Last grid position and offset reported by a tap; both are zeroed whenever a new word or a
     * new list is selected.
     */
    private int selectedPosition;
    private int selectedOffset;
    // 单词区视图
    private List<WeGoVocabularyLookGridView> gridViews = new ArrayList<WeGoVocabularyLookGridView>();

    public WeDoWordRepetitionSRView(Context context) {
        this(context, null);
    }

    public WeDoWordRepetitionSRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoWordRepetitionSRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.wedo_word_repetitionsr_view, this, true);

        topImage = (ImageView)findViewById(R.id.top_iv);
        videoBack = (RelativeLayout)findViewById(R.id.video_back);
        videoSurface = (SurfaceView)findViewById(R.id.video_surface);
        contentText = (TextView)findViewById(R.id.content_tv);
        voiceImage = (ImageView)findViewById(R.id.voice_iv);
        recButton = (ImageButton)findViewById(R.id.rec_btn);
        tuneButton = (ImageButton)findViewById(R.id.tune_btn);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        indicator = (CircleIndicator)findViewById(R.id.indicator);
        previousButton = (ImageButton)findViewById(R.id.previous_btn);
        nextButton = (ImageButton)findViewById(R.id.next_btn);

        pagerAdapter = new WordPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // Registering the indicator's observer lets it be told when the page count changes after
        // setSentences.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pageIndex in step with swipes so the buttons and grid taps see the visible
                // page.
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first page; the pre-decrement below moves pageIndex before the
                // pager is told, and onPageSelected then sets the same value.
                if (pageIndex <= 0) {
                    return;
                }
                viewPager.setCurrentItem(--pageIndex);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last page, gridViews.size() - 1; with no pages the check is 0 >=
                // -1, so nothing happens.
                if (pageIndex >= gridViews.size() - 1) {
                    return;
                }
                viewPager.setCurrentItem(++pageIndex);
            }
        });

        recButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewListener != null) {
                    viewListener.onRecClick();
                }
            }
        });
        tuneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewListener != null) {
                    viewListener.onTuneClick();
                }
            }
        });

        initialized = true;
    }

    /**
     * With start true, hides the picture and records filePath and time through showTextAt, which
     * also clears any old frame. It then shows the frame at time milliseconds as the surface
     * background; getFrameAtTime takes microseconds, so time 2500 asks for 2,500,000, and
     * OPTION_PREVIOUS_SYNC picks the nearest sync frame at or before it. With start false, the
     * picture returns, both video views are hidden, and the other arguments are unused.
     */
    @Override
    public void startVideo(boolean start, SurfaceHolder.Callback callback, String filePath, int time, int maxCount) {
        if (start) {
            topImage.setVisibility(View.GONE);

            showTextAt(filePath, time);

            getMmr().setDataSource(filePath);
            Bitmap bm = getMmr().getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable drawable = new BitmapDrawable(bm);
            videoBack.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.VISIBLE);
            videoSurface.setBackgroundDrawable(drawable);
            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // The caller's callback is added to the holder, so it learns when the surface is
            // ready.
            videoSurface.getHolder().addCallback(callback);
        }
        else {
            topImage.setVisibility(View.VISIBLE);

            videoSurface.setVisibility(View.GONE);
            videoBack.setVisibility(View.GONE);
        }
    }
    /**
     * Delegates entirely to startVideo, so the start flag, not which method is called, decides
     * whether video is shown or hidden.
     */
    @Override
    public void stopVideo(boolean start, SurfaceHolder.Callback callback, String filePath, int time, int maxCount) {
        startVideo(start, callback, filePath, time, maxCount);
    }

    /**
     * Redraws the frame at maxIndex milliseconds from audioFilePath as the surface background,
     * only while the surface is visible and a path has been stored.
     */
    @Override
    public void onRecordStart() {
        if (videoSurface != null && videoSurface.getVisibility() == View.VISIBLE && audioFilePath != null) {
            getMmr().setDataSource(audioFilePath);
            Bitmap bm = getMmr().getFrameAtTime(maxIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable drawable = new BitmapDrawable(bm);
            videoSurface.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public SurfaceHolder getVideoSurface() {
        return videoSurface.getHolder();
    }

    /**
     * Both holders come from the single videoSurface; this layout has no separate mouth surface.
     */
    @Override
    public SurfaceHolder getMouthVideoSurface() {
        return videoSurface.getHolder();
    }

    /**
     * Stores the path and frame time later used by onRecordStart and drops the current still
     * frame; showHint does the same here.
     */
    @Override
    public void showTextAt(String path, int index) {
        audioFilePath = path;
        maxIndex = index;

        if (videoSurface.getBackground() != null) {
            videoSurface.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showHint(String path, int index) {
        audioFilePath = path;
        maxIndex = index;

        if (videoSurface.getBackground() != null) {
            videoSurface.setBackgroundDrawable(null);
        }
    }

    /**
     * For a video or mouth element while the video area is visible, the video is kept and content
     * is ignored. Otherwise a new picture, compared case-insensitively with the last one, hides
     * the video and loads into topImage, reusing the current drawable as placeholder so the old
     * image stays until the new one arrives; a repeated picture does nothing.
     */
    @Override
    public void showPair(String content, String elementType) {
        if ((elementType.equalsIgnoreCase("video") ||
             elementType.equalsIgnoreCase("mouth")) && videoBack.getVisibility() == View.VISIBLE) {

        }
        else{
            if (!currentPicture.equalsIgnoreCase(content)) {
                //移除之前的视频
                startVideo(false, null, "", 0, 0);

                currentPicture = content;
                Glide.with(getContext()).load(content)
                        .dontAnimate()
                        .placeholder(topImage.getDrawable())
                        .into(topImage);
            }
        }
    }

    /**
     * Swaps in the animated speaker drawable and starts it, keeping a reference so resumeAudio can
     * stop it.
     */
    @Override
    public void pauseAudio() {
        voiceImage.setImageResource(R.drawable.wego_voice_animation);
        voiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
        voiceAnimation.start();
    }

    /**
     * Puts back the static speaker image and stops the animation if pauseAudio started one.
     */
    @Override
    public void resumeAudio() {
        if (voiceImage != null) {
            voiceImage.setImageResource(R.drawable.wego_loudspeaker1);
        }
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }

    @Override
    public void setSentences(List<WeGoLearnEventObject> events, String content_id) {
        // Rebuilds only when content_id differs, case-insensitively, from the stored answer; a
        // repeat call keeps the current selection.
        if (this.answer.equalsIgnoreCase(content_id)) {
            return;
        }
        this.answer = content_id;
        initialized = true;

        // All position state is reset because indexes from the old list would not fit the new one.
        words = events;
        pageIndex = 0;
        currentPage = 0;
        selectedOffset = 0;
        selectedPosition = 0;
        gridViews.clear();

        recButton.setSelected(false);
        tuneButton.setSelected(false);
        tuneButton.setVisibility(View.GONE);

        // Six words per page: 14 events give ceil(14 / 6.0) = 3 pages with ranges 0-6, 6-12 and
        // 12-14, and an empty list gives 0 pages.
        int pageCount = (int) Math.ceil(events.size() / 6.0f);
        for (int i = 0; i < pageCount; i++) {
            int offset = i * 6;
            // The last page takes what remains instead of six, so subList never runs past
            // events.size().
            int end = offset + (i == pageCount - 1 ? events.size() - offset : 6);
            // sub is a view backed by events, not a copy.
            List<WeGoLearnEventObject> sub = events.subList(offset, end);
            WeGoVocabularyLookGridView gridView = new WeGoVocabularyLookGridView(getContext());
            gridView.setVocabularyLookGridViewListener(new WeGoVocabularyLookGridView.GridItemClickListener() {
                @Override
                public void onItemClick(int position, int index, int offset) {
                    // index arrives as the slot within the grid; adding pageIndex * 6 makes it
                    // absolute, so slot 3 on page 2 becomes 15.
                    index = index + pageIndex * 6;
                    if (index != currentWordIndex) {
                        setCurrentItem(index);
                    }
                    // Stored after setCurrentItem, which zeroes these two fields, so the tapped
                    // values survive.
                    selectedPosition = position;
                    selectedOffset = offset;
                    if (viewListener != null) {
                        viewListener.onWordSelected(index, position);
                    }
                }
            });
            gridView.setEvents(sub, initialized);
            gridViews.add(gridView);
        }
        // Paging controls appear only with two or more pages.
        if (pageCount > 1) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
        }
        else {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }

        // Forces the pager to rebuild every page (see WordPagerAdapter) before the first word is
        // selected.
        pagerAdapter.notifyDataSetChanged();
        // setCurrentItem(0) returns early for an empty list; currentPage is 0 either way, so the
        // pager goes to the first page.
        setCurrentItem(0);
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Selects a word by absolute index. It hides the tune button, clears the tapped position, and
     * maps the index to page floor(index / 6) and slot index % 6, so index 13 lands on page 2,
     * slot 1. An index at or past the end of words updates currentWordIndex but changes nothing on
     * screen.
     */
    public void setCurrentItem(int index) {
        setShowAnswer(false);
        selectedOffset = 0;
        selectedPosition = 0;
        this.currentWordIndex = index;
        int page = 0;
        page = (int) Math.floor(currentWordIndex / 6.0f);
        if (page < 0) page = 0;

        if (words.size() <= index) {
            return;
        }

        // When the word is on another page, the old grid is given slot 6, one past its last slot
        // 5, and the pager turns to the new page.
        if (currentPage != page) {
            gridViews.get(currentPage).setCurrent(6);
            viewPager.setCurrentItem(page);
        }

        currentPage = page;

        WeGoLearnEventObject currentEvent = words.get(index);

        showPair(currentEvent.picture, currentEvent.media_type);
        contentText.setText(currentEvent.text);

        gridViews.get(page).setCurrent(index % 6);
    }

    public void notifyFinished() {
        if (viewListener != null) {
            viewListener.onFinished();
        }
    }

    @Override
    public void onEnd() {
        resumeAudio();
        // An index outside the list reports nothing.
        if (currentWordIndex >= 0 && currentWordIndex < words.size()) {
            WeGoLearnEventObject ev = words.get(currentWordIndex);
            if (ev.currentChildIndex == -1) {
                ev.currentChildIndex = 0;
            }
            // onFinished fires only while the child index is inside childEvents, so an event with
            // no children never reports it.
            if (ev.currentChildIndex < ev.childEvents.size()) {
                notifyFinished();
            }
        }
    }

    @Override
    public void setCurrentCupScore(int score) {
        // Guards against a call made before setSentences has built the grid for currentPage.
        if (gridViews.size() <= currentPage) {
            return;
        }
        gridViews.get(currentPage).setCurrentCupScore(score);
    }

    @Override
    public void setEnabledState(boolean isEnabled) {
        tuneButton.setSelected(isEnabled);
    }

    @Override
    public void setRecording(boolean isRecording) {
        recButton.setSelected(isRecording);
    }

    @Override
    public void setShowAnswer(boolean show) {
        tuneButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    //单词区点击事件
    public interface ViewListener {
        void onWordSelected(int index, int position);
        void onRecClick();
        void onTuneClick();
        void onFinished();
    }

    /**
     * Serves the grid views as pages, and each view is its own key object for ViewPager.
     */
    private class WordPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            viewGroup.addView(gridViews.get(position));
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

        /**
         * Number of upcoming getItemPosition calls that must answer POSITION_NONE.
         */
        int notifyCount = 0;

        /**
         * Arms notifyCount with the new page count before ViewPager re-queries its pages. The
         * first that many calls then return POSITION_NONE, so each cached page is removed and
         * instantiated again, even if the same view object is still in gridViews.
         */
        @Override
        public void notifyDataSetChanged() {
            notifyCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (notifyCount > 0) {
                notifyCount--;
                return POSITION_NONE;
            }
            // After that, a view dropped from gridViews is removed; others fall back to the base
            // answer, POSITION_UNCHANGED.
            if (!gridViews.contains(object)) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }
}
