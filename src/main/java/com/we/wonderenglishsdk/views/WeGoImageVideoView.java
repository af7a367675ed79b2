/*
 * Shows a lesson picture, or still frames from two media files on two SurfaceViews, one in
 * videoBack and one in mouthBack, plus a transcript panel. startVideo and stopVideo each show one
 * surface and hide the other by calling each other with show false. They record a file path and
 * frame index through showTextAt or showHint, paint a frame from the file as the surface
 * background, and attach the caller's SurfaceHolder callback. onRecordStart later uses those
 * stored paths and indexes to repaint the still frame on whichever surface is visible.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

public class WeGoImageVideoView extends WeLearnContentView {
    private String pictureUrl = "";
    private ImageView imageView;
    private ImageView frameView;
    public SurfaceView videoSurface;
    public SurfaceView mouthSurface;

    private RelativeLayout videoBack;
    private RelativeLayout mouthBack;
    private RelativeLayout textBack;
    private View alphaBack;
    private TextView srTextView;

    public WeGoImageVideoView(Context context) {
        this(context, null);
    }

    public WeGoImageVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoImageVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.wego_learn_image_layout, this, true);
        contentLayout = findViewById(R.id.root_layout);
        frameView = findViewById(R.id.frame_iv);
        imageView = findViewById(R.id.image_iv);
        videoSurface = findViewById(R.id.video_surface);
        videoBack = findViewById(R.id.video_back);
        mouthBack = findViewById(R.id.mouth_back);
        mouthSurface = findViewById(R.id.video_surface_mouth);
        textBack = findViewById(R.id.text_back);
        alphaBack = findViewById(R.id.alpha_back);
        srTextView = findViewById(R.id.sr_tv);
    }

    /**
     * Returns to picture mode. The video surface is hidden before onRecordStart runs, so that call
     * can only refresh the mouth surface's frame. A null or empty URL hides the picture; a new
     * URL, compared ignoring case, is loaded through Glide with the current image as placeholder.
     */
    @Override
    public void showText(String pictureUrl) {
        videoBack.setVisibility(VISIBLE);
        frameView.setVisibility(VISIBLE);
        videoSurface.setVisibility(GONE);
        onRecordStart();
        if (pictureUrl != null && !pictureUrl.equalsIgnoreCase("")) {
            imageView.setVisibility(VISIBLE);
            if (!this.pictureUrl.equalsIgnoreCase(pictureUrl)) {
                this.pictureUrl = pictureUrl;
                Glide.with(getContext())
                        .load(pictureUrl)
                        .dontAnimate()
                        .placeholder(imageView.getDrawable())
                        .into(imageView);
            }
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Only the text argument is used; it is parsed as HTML into the transcript view.
     */
    @Override
    public void setPlayState(boolean disabled, boolean hidden, String text) {
        srTextView.setText(Html.fromHtml(text));
    }

    /**
     * A null or empty transcript hides the panel and registers no layout listener.
     */
    @Override
    public void playSound(String transScript) {
        if (transScript == null || transScript.length() == 0) {
            textBack.setVisibility(GONE);
            return;
        }
        // Registered before the panel is shown and filled, so the layout pass those changes cause
        // copies textBack's resulting height onto alphaBack.
        textBack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                alphaBack.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams params = alphaBack.getLayoutParams();
                params.height = textBack.getHeight();
                alphaBack.setLayoutParams(params);
            }
        });
        textBack.setVisibility(VISIBLE);
        srTextView.setText(transScript);
    }

    /**
     * With show true, this hides the mouth surface and stores the file and maxIndex through
     * showTextAt. It then paints, as the video surface background, the sync frame at or before
     * frameIndex * 1000; for example frameIndex 250 asks getFrameAtTime for time 250000. With show
     * false it only hides videoBack. The picture is hidden in both cases.
     */
    @Override
    public void startVideo(boolean show, SurfaceHolder.Callback callback, String audioFilePath, int frameIndex, int maxIndex) {
        imageView.setVisibility(GONE);
        if (show) {
            videoBack.setVisibility(VISIBLE);
            // Hides the mouth panel without recursion, since the false branch of stopVideo calls
            // no other method.
            stopVideo(false, null, "", 0, 0);
            showTextAt(audioFilePath, maxIndex);
            getMmr().setDataSource(audioFilePath);
            Bitmap bitmap = getMmr().getFrameAtTime(frameIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            videoSurface.setVisibility(VISIBLE);
            videoSurface.setBackgroundDrawable(bd);
            SurfaceHolder holder = videoSurface.getHolder();
            // Keeps the screen on while this surface is displayed.
            holder.setKeepScreenOn(true);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(callback);
        } else {
            videoBack.setVisibility(GONE);
        }
    }

    /**
     * Mirror of startVideo for the mouth surface. It hides the video panel and stores filePath and
     * count through showHint, but paints the frame at maxIndex * 1000, so the stored count and the
     * painted frame time can differ.
     */
    @Override
    public void stopVideo(boolean show, SurfaceHolder.Callback callback, String filePath, int maxIndex, int count) {
        if (show) {
            mouthBack.setVisibility(VISIBLE);
            startVideo(false, null, "", 0, 0);
            showHint(filePath, count);
            getMmr().setDataSource(filePath);
            Bitmap bitmap = getMmr().getFrameAtTime(maxIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            mouthSurface.setVisibility(VISIBLE);
            mouthSurface.setBackgroundDrawable(bd);
            SurfaceHolder holder = mouthSurface.getHolder();
            holder.setKeepScreenOn(true);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(callback);
        } else {
            // Hides both the panel and the surface, so onRecordStart stops refreshing this
            // surface.
            mouthBack.setVisibility(GONE);
            mouthSurface.setVisibility(GONE);
        }
    }

    /**
     * Repaints each visible surface's background with a frame from its stored file: the video
     * surface at maxIndex * 1000 and the mouth surface at totalCount * 1000. A surface that is
     * hidden, or has no stored path, is left alone.
     */
    @Override
    public void onRecordStart() {
        if (videoSurface != null && videoSurface.getVisibility() == VISIBLE && audioFilePath != null) {
            getMmr().setDataSource(audioFilePath);
            Bitmap bitmap = getMmr().getFrameAtTime(maxIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            videoSurface.setBackgroundDrawable(bd);
        }
        if (mouthSurface != null && mouthSurface.getVisibility() == VISIBLE && recordFile != null) {
            getMmr().setDataSource(recordFile);
            Bitmap bitmap = getMmr().getFrameAtTime(totalCount * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            mouthSurface.setBackgroundDrawable(bd);
        }
    }

    @Override
    public SurfaceHolder getVideoSurface() {
        return videoSurface.getHolder();
    }

    @Override
    public SurfaceHolder getMouthVideoSurface() {
        return mouthSurface.getHolder();
    }

    /**
     * Stores the video file and the frame index that onRecordStart later uses, and removes any
     * still frame left as the video surface background.
     */
    @Override
    public void showTextAt(String audioFilePath, int i) {
        this.audioFilePath = audioFilePath;
        this.maxIndex = i;
        if (videoSurface.getBackground() != null) {
            videoSurface.setBackgroundDrawable(null);
        }
    }

    /**
     * Same for the mouth surface, storing the recorded file and totalCount.
     */
    @Override
    public void showHint(String filePath, int i) {
        this.recordFile = filePath;
        this.totalCount = i;
        if (mouthSurface.getBackground() != null) {
            mouthSurface.setBackgroundDrawable(null);
        }
    }
}
