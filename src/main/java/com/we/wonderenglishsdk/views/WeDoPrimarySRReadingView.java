/*
 * Shows a reading page for speech practice: a framed picture, an optional text block over a
 * translucent backing, and a SurfaceView for video. showPair fills in the text and the picture.
 * startVideo gives the surface a still frame taken from the clip at minIndex as its background and
 * hands the caller's SurfaceHolder.Callback to the surface. showTextAt stores the path and end
 * index and removes the still, and onRecordStart then uses them to show the frame at maxIndex.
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

public class WeDoPrimarySRReadingView extends WeLearnContentView {
    private ImageView frameView;
    private RelativeLayout videoBack;
    public SurfaceView videoSurface;
    private ImageView imageView;
    private RelativeLayout textBack;
    private View alphaBack;
    private TextView srTextView;
    /**
     * The last loaded picture path; it starts empty, so the first non-empty path loads.
     */
    private String imageUrl = "";

    public WeDoPrimarySRReadingView(Context mContext) {
        this(mContext, null);
    }

    public WeDoPrimarySRReadingView(Context mContext, AttributeSet mAtt) {
        this(mContext, mAtt, 0);
    }

    public WeDoPrimarySRReadingView(Context mContext, AttributeSet mAtt, int mDefStyleAttr) {
        super(mContext, mAtt, 0);
        LayoutInflater.from(mContext).inflate(R.layout.wedo_sr_reading_view, this, true);
        contentLayout = (RelativeLayout) findViewById(R.id.root_layout);
        frameView = (ImageView) findViewById(R.id.frame_iv);
        imageView = (ImageView) findViewById(R.id.image_iv);
        videoBack = (RelativeLayout) findViewById(R.id.video_back);
        videoSurface = (SurfaceView) findViewById(R.id.video_surface);
        textBack = (RelativeLayout) findViewById(R.id.text_back);
        alphaBack = findViewById(R.id.alpha_back);
        srTextView = (TextView) findViewById(R.id.sr_tv);
    }

    @Override
    public void setPlayState(boolean readAlone, boolean answerQuestion, String text) {
        // The text is parsed as HTML, and both flags are ignored here.
        srTextView.setText(Html.fromHtml(text));
    }

    @Override
    public void showPair(String imagePath, String text) {
        if (text != null && text.length() > 0) {
            // Match the translucent background to the text block's height
            textBack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    alphaBack.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup.LayoutParams param = alphaBack.getLayoutParams();
                    // Runs after layout, when textBack's height is known, and gives the backing
                    // that height.
                    param.height = textBack.getHeight();
                    alphaBack.setLayoutParams(param);
                }
            });
            textBack.setVisibility(View.VISIBLE);
            srTextView.setText(text);
        } else {
            textBack.setVisibility(View.GONE);
        }

        if (imagePath == null || imagePath.equalsIgnoreCase("")) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // A path equal to the last one, ignoring case, is not reloaded; the current drawable
            // serves as placeholder so the picture does not go blank while loading.
            if (!this.imageUrl.equalsIgnoreCase(imagePath)) {
                this.imageUrl = imagePath;
                Glide.with(getContext()).load(imageUrl).dontAnimate().placeholder(imageView.getDrawable()).into(imageView);
            }
        }
    }

    @Override
    public void startVideo(boolean playVideo, SurfaceHolder.Callback callback, String path, int minIndex, int maxIndex) {
        imageView.setVisibility(View.GONE);
        if (playVideo) {
            // Called first so that audioFilePath and maxIndex are set for onRecordStart and any
            // earlier still is removed.
            showTextAt(path, maxIndex);
            getMmr().setDataSource(path);
            // getFrameAtTime takes microseconds, so minIndex is in milliseconds: 2500 gives
            // 2,500,000 µs, or 2.5 s, and OPTION_PREVIOUS_SYNC picks the nearest sync frame at or
            // before that time.
            Bitmap b = getMmr().getFrameAtTime(minIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(b);

            videoSurface.setVisibility(View.VISIBLE);
            videoSurface.setBackgroundDrawable(bd);
            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // The caller's callback is told when the surface is created and can be played into.
            videoSurface.getHolder().addCallback(callback);
        } else {
            videoSurface.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecordStart() {
        // Acts only when the video surface is showing and showTextAt has stored a path.
        if (videoSurface != null && videoSurface.getVisibility() == View.VISIBLE && audioFilePath != null) {
            getMmr().setDataSource(audioFilePath);
            // Takes the frame at the end index, which is in milliseconds like minIndex in
            // startVideo.
            Bitmap b = getMmr().getFrameAtTime(maxIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(b);
            videoSurface.setBackgroundDrawable(bd);
        }
    }

    @Override
    public SurfaceHolder getVideoSurface() {
        return videoSurface.getHolder();
    }

    @Override
    public void showTextAt(String path, int index) {
        this.audioFilePath = path;
        this.maxIndex = index;
        if (videoSurface.getBackground() != null) {
            videoSurface.setBackgroundDrawable(null);
        }
    }
}
