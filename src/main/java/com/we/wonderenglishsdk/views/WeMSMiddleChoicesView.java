/*
 * Runs a multiple-choice panel: a top area shows either a still image or a video surface, and a
 * row below holds one choice item view per item of a learning event. setMiddleChoices rebuilds the
 * items and starts with touches intercepted. A tapped item keeps interception on and reports its
 * index to ChoiceListener, and resetChoices, called directly or through scheduleReset, reopens
 * input and clears the selections. showVideo takes a poster frame from a lazily created
 * MediaMetadataRetriever and passes surface events to the caller's callback. releaseVideoSurface
 * swaps in the frame at the stored time before it hides the surface, and the retriever is released
 * when the view leaves the window.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSMiddleChoicesView extends RelativeLayout{

    /**
     * Holds item views in the order they were added to choicesLayout, so a list position matches
     * the loop index stored on its LearnItem.
     */
    private List<WeMSMiddleChoiceItemView> itemViews = new ArrayList<>();
    private ChoiceListener choiceListener;
    private LinearLayout choicesLayout;
    private RelativeLayout videoBack;
    private ImageView choiceImage;
    public SurfaceView videoSurface;
    private int wrongNum;
    /**
     * While true, onInterceptTouchEvent claims every touch, so no choice item receives taps.
     */
    private boolean interceptTouch = false;
    /**
     * Holds the last URL handed to Glide. It starts empty, so the first non-empty URL always
     * loads.
     */
    private  String imageUrl = "";
    Context context;
    private  View rootView;
    /**
     * Set by setVideoSource and read by releaseVideoSurface, which does nothing while this is
     * null.
     */
    private String videoPath;
    private  int frameTime;
    /**
     * Created on demand by getMmr and released in onDetachedFromWindow.
     */
    MediaMetadataRetriever retriever;

    public WeMSMiddleChoicesView(Context context) {
        this(context, null);
    }

    public WeMSMiddleChoicesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSMiddleChoicesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        // The application context is kept for Glide and for new item views, while inflation uses
        // the context that was passed in.
        this.context = context.getApplicationContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_middlechoices_view, this, true);

        choicesLayout = (LinearLayout)findViewById(R.id.choices_layout);
        videoBack = (RelativeLayout)findViewById(R.id.video_back);
        choiceImage = (ImageView)findViewById(R.id.choice_iv);
        videoSurface = (SurfaceView)findViewById(R.id.video_surface);
    }

    public void showImage(String imageUrl) {
        videoBack.setVisibility(VISIBLE);
        videoSurface.setVisibility(GONE);
        // A null or empty URL hides only the image; videoBack stays visible.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
            choiceImage.setVisibility(VISIBLE);
            // A repeated URL is not reloaded, and the current drawable serves as the placeholder,
            // so the old picture stays until the new one arrives.
            if (!this.imageUrl.equalsIgnoreCase(imageUrl)) {
                this.imageUrl = imageUrl;
                Glide.with(context).load(imageUrl).dontAnimate().placeholder(choiceImage.getDrawable()).into(choiceImage);
            }
        }else {
            choiceImage.setVisibility(GONE);
        }
    }

    public void showVideo(boolean isVideo, SurfaceHolder.Callback callback, String videoPath, int time, int frameTime) {
        choiceImage.setVisibility(GONE);
        if (isVideo) {
            // Clears any earlier surface background before the new frame is set below.
            setVideoSource(videoPath, frameTime);
            getMmr().setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so time is treated as milliseconds: 1500 asks for
            // 1,500,000 µs, and OPTION_PREVIOUS_SYNC picks the sync frame at or before that point.
            Bitmap image = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(image);
            videoSurface.setVisibility(VISIBLE);
            videoSurface.setBackgroundDrawable(bd);
            videoSurface.setZOrderOnTop(true);
            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // The caller's callback receives the surface lifecycle events, and playback attaches
            // to the surface through it.
            videoSurface.getHolder().addCallback(callback);

        }else {
            videoBack.setVisibility(GONE);
            videoSurface.setVisibility(GONE);

        }
    }

    public void releaseVideoSurface() {

        if (videoSurface != null && videoSurface.getVisibility() == VISIBLE && videoPath != null) {
            getMmr().setDataSource(videoPath);
            // Uses the frameTime recorded by setVideoSource, not the time argument of showVideo.
            Bitmap image = retriever.getFrameAtTime(frameTime * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(image);
            videoSurface.setBackgroundDrawable(bd);

            // The 200 ms delay lets the frame background draw before the surface is hidden and
            // released. new Handler() binds to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoSurface.setVisibility(GONE);
                    videoSurface.getHolder().getSurface().release();

                }
            }, 200);

        }
    }


    public void setMiddleChoices(WeGoLearnEventObject eventObject) {
        // Only audio events take their picture into the top area; other media types leave it
        // unchanged.
        if (eventObject.media_type.equalsIgnoreCase("audio")) {
            showImage(eventObject.picture);
        }
        setWrong_num(0);
        // Input stays blocked until resetChoices runs.
        setInterceptTouch(true);
        itemViews.clear();
        choicesLayout.removeAllViews();
        for (int index = 0; index < eventObject.items.size(); index++) {
            WeGoLearnEventObject.LearnItem learnItem = eventObject.items.get(index);
            // Storing the loop position on each item means the listener receives positions in
            // eventObject.items.
            learnItem.index = index;
            WeMSMiddleChoiceItemView choiceItemView = new WeMSMiddleChoiceItemView(context);
            choiceItemView.setChoiceItem(learnItem);
            choiceItemView.setMiddleChoiceItemViewListener(new WeMSMiddleChoiceItemView.MiddleChoiceItemViewListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Blocks further taps right after a pick; the owner decides when to reopen
                        // input.
                        setInterceptTouch(true);
                        if (choiceListener != null) {
                            choiceListener.onChoiceSelected(index);
                        }
                    }
                });
            choicesLayout.addView(choiceItemView);
            itemViews.add(choiceItemView);
        }
    }

    public void scheduleReset() {
        // Runs resetChoices one second later on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetChoices();
            }
        }, 1000);
    }

    public void resetChoices() {
        setInterceptTouch(false);
        for (int index = 0; index < itemViews.size(); index++) {
            WeMSMiddleChoiceItemView choiceItemView = itemViews.get(index);
            choiceItemView.setItemSelected(false);
        }
    }

    public void setInterceptTouch(boolean intercept) {
        this.interceptTouch = intercept;
    }


    public int getWrong_num() {
        return wrongNum;
    }

    public void setWrong_num(int wrong_num) {
        this.wrongNum = wrong_num;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this layout itself instead of its children.
        return this.interceptTouch;
    }

    public void setMiddleChoicesViewListener(ChoiceListener listener) {
        this.choiceListener = listener;
    }


    /**
     * showVideo and releaseVideoSurface call this before they read the retriever field directly.
     */
    public MediaMetadataRetriever getMmr() {
        if (this.retriever == null) {
            this.retriever = new MediaMetadataRetriever();
        }
        return this.retriever;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A failed release is only printed, and the field is nulled either way, so the next getMmr
        // creates a new retriever.
        if (this.retriever != null) {
            try {
                this.retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.retriever = null;
        }
    }

    public void setVideoSource(String source, int frameTime) {
        videoPath = source;
        this.frameTime = frameTime;
        if (this.videoSurface.getBackground() != null) {
            this.videoSurface.setBackgroundDrawable(null);
        }
    }

    public interface ChoiceListener {
        void onChoiceSelected(int index);
    }

}
