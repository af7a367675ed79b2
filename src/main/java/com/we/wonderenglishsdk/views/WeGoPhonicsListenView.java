/*
 * Shows a paged phonics listening screen: a picture or a video surface on top, the current item's
 * text, and a ViewPager of grids that hold learn events six to a page. setSentences or
 * loadLearnEvents splits the list into pages and selects item 0. setCurrentItem then keeps
 * currentItemIndex, currentPageIndex, the pager, the picture, the text and the grid highlight in
 * step. Slot taps, record and tune clicks, and play completion are passed to the PhonicsListener.
 * The inherited URL and frame time are turned into still frames shown on the video surface.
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

public class WeGoPhonicsListenView extends WeLearnContentView {
    private int selectedRowIndex;
    private int selectedItemIndex;
    private int currentPageIndex = 0;
    private int currentItemIndex = 0;
    /**
     * Starts empty so that the first call to setSentences or loadLearnEvents with a non-empty key
     * is not skipped.
     */
    private String currentKey = "";
    private int currentGridPage = 0;
    PhonicsPagerAdapter pagerAdapter;
    private ImageView topImageView;
    private RelativeLayout videoBackLayout;
    public SurfaceView videoSurface;
    private ViewPager viewPager;
    private android.widget.ImageButton previousButton;
    private android.widget.ImageButton nextButton;
    /**
     * Last picture URL passed to showText, used to skip reloading the same image.
     */
    private String currentPicture = "";
    private TextView contentTextView;
    private ImageView voiceImageView;
    /**
     * Stays null until pauseAudio first runs, so resumeAudio checks it before stopping.
     */
    private AnimationDrawable voiceAnimation = null;
    /**
     * One grid per page of six events; the pager adapter serves these exact view instances as its
     * pages.
     */
    private List<WeGoVocabularyLookGridView> gridViews = new ArrayList<>();
    private CircleIndicator pageIndicator;

    private boolean firstLoad;
    public ImageButton recordButton;
    public ImageButton tuneButton;
    private List<WeGoLearnEventObject> learnEvents;

    private WeGoPhonicsListenView.PhonicsListener phonicsListener;

    public WeGoPhonicsListenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.wego_phonics_listen_view, this, true);
        topImageView = (ImageView) findViewById(R.id.top_iv);
        videoBackLayout = (RelativeLayout) findViewById(R.id.video_back);
        videoSurface = (SurfaceView) findViewById(R.id.video_surface);
        contentTextView = (TextView) findViewById(R.id.content_tv);
        voiceImageView = (ImageView) findViewById(R.id.voice_iv);
        recordButton = (ImageButton) findViewById(R.id.rec_btn);
        tuneButton = (ImageButton) findViewById(R.id.tune_btn);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (CircleIndicator) findViewById(R.id.indicator);
        previousButton = (android.widget.ImageButton) findViewById(R.id.previous_btn);
        nextButton = (android.widget.ImageButton) findViewById(R.id.next_btn);
        pagerAdapter = new WeGoPhonicsListenView.PhonicsPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        pagerAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the pager's page because the user may have swiped since currentGridPage
                // was last set.
                currentGridPage = viewPager.getCurrentItem();
                if (currentGridPage <= 0) {
                    return;
                }
                currentGridPage--;
                viewPager.setCurrentItem(currentGridPage);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                currentGridPage = viewPager.getCurrentItem();
                // With three pages, the last index is 2, so a click while on page 2 does nothing.
                if (currentGridPage >= gridViews.size() - 1) {
                    return;
                }
                currentGridPage++;
                viewPager.setCurrentItem(currentGridPage);
            }
        });
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if (phonicsListener != null) {
                    phonicsListener.onRecordClick();
                }
            }
        });
        tuneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phonicsListener != null) {
                    phonicsListener.onTuneClick();
                }
            }
        });
        firstLoad = true;
    }

    public WeGoPhonicsListenView(Context context) {
        this(context, null);
    }

    public WeGoPhonicsListenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void startVideo(boolean isVideo, SurfaceHolder.Callback callback, String url, int maxIndex, int textMaxIndex) {
        // The video path clears any old still frame through showTextAt, then sets a new one.
        if (isVideo) {
            topImageView.setVisibility(View.GONE);
            showTextAt(url, textMaxIndex);
            getMmr().setDataSource(url);
            // getFrameAtTime takes microseconds, so maxIndex is treated as milliseconds. For
            // example, 2500 becomes 2,500,000 µs, and the frame used is the sync frame at or
            // before 2.5 s.
            Bitmap bitmap = getMmr().getFrameAtTime(maxIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            videoBackLayout.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.VISIBLE);
            // The frame is shown as the surface's background, so a still image appears until it is
            // cleared.
            videoSurface.setBackgroundDrawable(bd);
            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            videoSurface.getHolder().addCallback(callback);
        } else {
            topImageView.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.GONE);
            videoBackLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopVideo(boolean isVideo, SurfaceHolder.Callback callback, String url, int maxIndex, int textMaxIndex) {
        // Runs the same layout switch as startVideo with the same arguments.
        startVideo(isVideo, callback, url, maxIndex, textMaxIndex);
    }

    @Override
    public void onRecordStart() {
        // Only when the video surface is showing, reloads the still frame from the URL and time
        // stored by showTextAt or showHint.
        if (videoSurface != null && videoSurface.getVisibility() == View.VISIBLE) {
            if( audioFilePath != null ){
                getMmr().setDataSource(audioFilePath);
                Bitmap bitmap = getMmr().getFrameAtTime(maxIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                videoSurface.setBackgroundDrawable(bd);
            }
        }
    }

    @Override
    public SurfaceHolder getVideoSurface() {
        return videoSurface.getHolder();
    }

    @Override
    public SurfaceHolder getMouthVideoSurface() {
        return videoSurface.getHolder();
    }

    @Override
    public void showTextAt(String url, int maxIndex) {
        // Stores the URL and time for onRecordStart, then drops the still frame so it stops
        // covering the surface.
        this.audioFilePath = url;
        this.maxIndex = maxIndex;
        if (videoSurface.getBackground() != null) {
            videoSurface.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showHint(String url, int maxIndex) {
        this.audioFilePath = url;
        this.maxIndex = maxIndex;
        if (videoSurface.getBackground() != null) {
            videoSurface.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showText(String picture) {
        // Matching ignores case, so "A.png" and "a.png" count as the same picture and trigger no
        // reload.
        if (currentPicture.equalsIgnoreCase(picture)) {
            return;
        }
        // Hides the video views and shows the top image before the new picture loads.
        startVideo(false, null, "", 0, 0);
        currentPicture = picture;
        // The current drawable is used as the placeholder so the old picture stays visible while
        // the new one loads, and dontAnimate skips the fade.
        Glide.with(getContext()).load(picture).dontAnimate().placeholder(topImageView.getDrawable()).into(topImageView);
    }

    @Override
    public void pauseAudio() {
        // Swaps in the animated voice drawable and starts it; resumeAudio later puts back the
        // still loudspeaker image.
        voiceImageView.setImageResource(R.drawable.wego_voice_animation);
        voiceAnimation = (AnimationDrawable) voiceImageView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void resumeAudio() {
        if (voiceImageView != null) {
            voiceImageView.setImageResource(R.drawable.wego_loudspeaker1);
        }
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }

    @Override
    public void setSentences(List<WeGoLearnEventObject> learnEvents, String key) {
        // Keys are compared ignoring case, so a repeat key leaves the pages untouched even if the
        // list differs.
        if (currentKey.equalsIgnoreCase(key)) {
            return;
        }
        currentPicture = "";
        firstLoad = true;
        currentKey = key;
        this.learnEvents = learnEvents;
        gridViews.clear();
        recordButton.setSelected(false);
        tuneButton.setSelected(false);
        tuneButton.setVisibility(GONE);
        currentGridPage = 0;
        currentPageIndex = 0;

        selectedItemIndex = 0;
        selectedRowIndex = 0;
        // Pages hold six events each. For example, 14 events give ceil(14/6) = 3 pages: two with 6
        // events, and a last one with 14 − 12 = 2.
        int size = (int) Math.ceil(learnEvents.size() / 6f);
        for (int i = 0; i < size; i++) {
            int start = i * 6;
            int length;
            if (i == size - 1) {
                length = learnEvents.size() - i * 6;
            } else {
                length = 6;
            }
            // subList is a view backed by learnEvents, not a copy, so each page shares the
            // caller's list.
            List<WeGoLearnEventObject> events = learnEvents.subList(start, start + length);
            WeGoVocabularyLookGridView gridView = new WeGoVocabularyLookGridView(getContext());
            gridView.setVocabularyLookGridViewListener(new WeGoVocabularyLookGridView.GridItemClickListener() {
                @Override
                public void onItemClick(int rowIndex, int itemIndex, int selectItemIndex) {
                    // Converts the page-local slot into an index into learnEvents, using the page
                    // shown at tap time, however it was reached.
                    itemIndex = itemIndex + viewPager.getCurrentItem() * 6;
                    if (itemIndex != currentItemIndex) {
                        setCurrentItem(itemIndex);
                    }
                    selectedRowIndex = rowIndex;
                    selectedItemIndex = selectItemIndex;
                    if (phonicsListener != null) {
                        phonicsListener.onWordSelected(itemIndex, rowIndex);
                    }
                }
            });
            gridView.setEvents(events, true);
            gridViews.add(gridView);
        }
        // Paging controls are shown only when there is more than one page.
        if (size > 1) {
            previousButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            pageIndicator.setVisibility(VISIBLE);
        } else {
            previousButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            pageIndicator.setVisibility(GONE);
        }
        // Must run before setCurrentItem so the pager knows about the new pages before it is
        // moved. The adapter override then rebuilds every page.
        pagerAdapter.notifyDataSetChanged();
        // With an empty list, setCurrentItem returns at its size check, leaving no page or text
        // set.
        setCurrentItem(0);
        viewPager.setCurrentItem(currentPageIndex);
    }

    /**
     * Runs the same reset and paging as setSentences, but is not an override of the base class.
     */
    public void loadLearnEvents(List<WeGoLearnEventObject> learnEvents, String key) {
        if (currentKey.equalsIgnoreCase(key)) {
            return;
        }
        currentPicture = "";
        firstLoad = true;
        currentKey = key;
        this.learnEvents = learnEvents;
        gridViews.clear();
        recordButton.setSelected(false);
        tuneButton.setSelected(false);
        tuneButton.setVisibility(GONE);

        currentGridPage = 0;
        currentPageIndex = 0;

        selectedItemIndex = 0;
        selectedRowIndex = 0;
        int size = (int) Math.ceil(learnEvents.size() / 6f);
        for (int i = 0; i < size; i++) {
            int start = i * 6;
            int length;
            if (i == size - 1) {
                length = learnEvents.size() - i * 6;
            } else {
                length = 6;
            }
            List<WeGoLearnEventObject> events = learnEvents.subList(start, start + length);
            WeGoVocabularyLookGridView gridView = new WeGoVocabularyLookGridView(getContext());
            gridView.setVocabularyLookGridViewListener(new WeGoVocabularyLookGridView.GridItemClickListener() {
                @Override
                public void onItemClick(int rowIndex, int itemIndex, int selectItemIndex) {
                    // As in setSentences, slot 3 tapped on page 2 maps to 3 + 2 × 6 = 15.
                    itemIndex = itemIndex + viewPager.getCurrentItem() * 6;
                    if (itemIndex != currentItemIndex) {
                        setCurrentItem(itemIndex);
                    }
                    selectedRowIndex = rowIndex;
                    selectedItemIndex = selectItemIndex;
                    if (phonicsListener != null) {
                        phonicsListener.onWordSelected(itemIndex, rowIndex);
                    }
                }
            });
            gridView.setEvents(events, true);
            gridViews.add(gridView);
        }
        if (size > 1) {
            previousButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            pageIndicator.setVisibility(VISIBLE);
        } else {
            previousButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            pageIndicator.setVisibility(GONE);
        }
        pagerAdapter.notifyDataSetChanged();
        setCurrentItem(0);
        viewPager.setCurrentItem(currentPageIndex);
    }

    /**
     * Invoked by onEnd once the current event still has child events left to play.
     */
    public void notifyPlayFinished() {
        if (phonicsListener != null) {
            phonicsListener.onPhonicsComplete();
        }
    }

    /**
     * Precondition: the pages for learnEvents must already have been built by setSentences or
     * loadLearnEvents.
     */
    public void setCurrentItem(int itemIndex) {
        selectedItemIndex = 0;
        selectedRowIndex = 0;
        currentItemIndex = itemIndex;
        // For example, item 8 maps to page floor(8/6) = 1 and slot 8 % 6 = 2.
        int pageIndex = (int) Math.floor(currentItemIndex / 6f);
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        // currentItemIndex is still updated even when the index is out of range.
        if (learnEvents.size() <= itemIndex) {
            return;
        }
        if (currentPageIndex != pageIndex) {
            // Passes slot index 6, one past the last slot, to the page being left before the pager
            // moves.
            gridViews.get(currentPageIndex).setCurrent(6);
            viewPager.setCurrentItem(pageIndex);
        }
        currentPageIndex = pageIndex;

        WeGoLearnEventObject event = learnEvents.get(itemIndex);
        showText(event.picture);
        contentTextView.setText(event.text);
        gridViews.get(pageIndex).setCurrent(itemIndex % 6);
    }

    @Override
    public void onEnd() {
        resumeAudio();
        // Guards against an index left outside the list by setCurrentItem or by an empty list.
        if (currentItemIndex < 0 || currentItemIndex >= learnEvents.size()) {
            return;
        }
        WeGoLearnEventObject event = learnEvents.get(currentItemIndex);
        // A value of -1 is treated as "not started" and counted as child 0. So an event with no
        // child events never reports completion, since 0 < 0 is false.
        if (event.currentChildIndex == -1) {
            event.currentChildIndex = 0;
        }
        if (event.currentChildIndex < event.childEvents.size()) {
            notifyPlayFinished();
        } else {
            return;
        }
    }



    @Override
    public void setCurrentCupScore(int cupScore) {
        // Does nothing when no pages exist yet.
        if (gridViews.size() <= currentPageIndex) {
            return;
        }
        gridViews.get(currentPageIndex).setCurrentCupScore(cupScore);
    }

    @Override
    public void setEnabledState(boolean isEnabled) {
        // The enabled flag is shown as the tune button's selected state.
        tuneButton.setSelected(isEnabled);
    }

    @Override
    public void setRecording(boolean isRecording) {
        recordButton.setSelected(isRecording);
    }

    @Override
    public void setShowAnswer(boolean showAnswer) {
        // setSentences and loadLearnEvents hide the tune button again on each new list.
        tuneButton.setVisibility(showAnswer ? VISIBLE : GONE);
    }

    public void setPhonicsListener(WeGoPhonicsListenView.PhonicsListener phonicsListener) {
        this.phonicsListener = phonicsListener;
    }

    public interface PhonicsListener {
        public void onTuneClick();

        public void onRecordClick();

        public void onWordSelected(int itemIndex, int rowIndex);

        public void onPhonicsComplete();
    }

    private class PhonicsPagerAdapter extends PagerAdapter {
        /**
         * Number of getItemPosition calls that still must answer POSITION_NONE after the last data
         * change.
         */
        private int pendingNotifyCount = 0;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the page's own view and returns it as the key, so isViewFromObject can compare
            // by identity.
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
            // Set before the base call, because that call makes the pager query getItemPosition
            // for each page it holds.
            pendingNotifyCount = getCount();
            super.notifyDataSetChanged();
        }

        // Forces the pager to rebuild every page once after a data change.
        @Override
        public int getItemPosition(Object object) {
            if (pendingNotifyCount > 0) {
                pendingNotifyCount--;
                return POSITION_NONE;
            } else if (!gridViews.contains(object)) {
                // A page of an earlier, longer list, beyond the count above.
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
