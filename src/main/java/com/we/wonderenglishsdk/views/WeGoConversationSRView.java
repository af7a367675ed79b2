/*
 * Drives a conversation screen showing either a picture or a main video, plus a separate mouth
 * video inside a panel and three avatars. startVideo controls the main surface and stopVideo the
 * mouth surface. Each records its file and frame time through showTextAt or showHint, sets a still
 * frame as background, and attaches the caller's SurfaceHolder.Callback. onRecordStart later
 * redraws those still frames from the recorded values. showTriple dims one side of the dialogue to
 * mark whose turn it is.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

public class WeGoConversationSRView extends WeLearnContentView {
    private ImageView imageView;
    private RelativeLayout videoBack;
    public SurfaceView videoSurface;
    /**
     * Plays the mouth video; it is shown by stopVideo(true, ...), and getMouthVideoSurface returns
     * its holder.
     */
    public SurfaceView mouthVideoSurface;

    private SimpleDraweeView otherHead;
    private SimpleDraweeView meRoleHead;
    private SimpleDraweeView meHead;

    private RelativeLayout meBack;
    private RelativeLayout meRoleBack;
    private RelativeLayout otherBack;

    /**
     * Last picture URL loaded, so repeated showText calls skip reloading.
     */
    private String currentImageUrl = "";

    public WeGoConversationSRView(Context context) {
        this(context, null);
    }

    public WeGoConversationSRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoConversationSRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.wego_conversation_sr_view, this, true);

        imageView = (ImageView) findViewById(R.id.image_iv);
        videoBack = (RelativeLayout) findViewById(R.id.video_back);
        videoSurface = (SurfaceView) findViewById(R.id.video_surface);
        mouthVideoSurface = (SurfaceView) findViewById(R.id.video_surface_mouth);
        otherHead = (SimpleDraweeView) findViewById(R.id.other_head);
        meRoleHead = (SimpleDraweeView) findViewById(R.id.me_role_head);
        meHead = (SimpleDraweeView) findViewById(R.id.me_head);

        meBack = (RelativeLayout) findViewById(R.id.me_back);
        meRoleBack = (RelativeLayout) findViewById(R.id.me_role_back);
        otherBack = (RelativeLayout) findViewById(R.id.other_back);

        // Needs WeApplication.currentUser to be set before this view is built.
        meHead.setImageURI(Uri.parse(WeApplication.currentUser.getHeadUrl()));
    }

    /**
     * Switches from video to picture, then lets onRecordStart restore frames; with videoSurface
     * just hidden, only the mouth-surface frame can be redrawn here. The picture reloads only if
     * content differs, case-insensitively, from the last one, and the old drawable serves as
     * placeholder meanwhile.
     */
    @Override
    public void showText(String content) {
        imageView.setVisibility(View.VISIBLE);
        videoSurface.setVisibility(View.GONE);

        onRecordStart();

        if (!currentImageUrl.equalsIgnoreCase(content)) {
            currentImageUrl = content;
            Glide.with(getContext()).load(content)
                    .dontAnimate()
                    .placeholder(imageView.getDrawable())
                    .into(imageView);
        }
    }

    /**
     * The picture is hidden in both branches. With start true, showTextAt stores filePath and
     * maxCount, so onRecordStart later draws the frame at maxCount milliseconds, while the frame
     * shown now is at time milliseconds (time 1200 becomes 1,200,000 microseconds for
     * getFrameAtTime).
     */
    @Override
    public void startVideo(boolean start, SurfaceHolder.Callback callback, String filePath, int time, int maxCount) {
        imageView.setVisibility(View.GONE);

        if (start) {
            showTextAt(filePath, maxCount);

            getMmr().setDataSource(filePath);
            Bitmap bm = getMmr().getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable drawable = new BitmapDrawable(bm);
            videoSurface.setVisibility(View.VISIBLE);
            videoSurface.setBackgroundDrawable(drawable);
            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            videoSurface.getHolder().addCallback(callback);
        }
        else {
            videoSurface.setVisibility(View.GONE);
        }
    }
    /**
     * Mirror of startVideo for the mouth surface: it shows videoBack, stores filePath and maxCount
     * into recordFile and totalCount via showHint, and uses the frame at time milliseconds; false
     * hides both the panel and the surface.
     */
    @Override
    public void stopVideo(boolean start, SurfaceHolder.Callback callback, String filePath, int time, int maxCount) {
        if (start) {
            videoBack.setVisibility(View.VISIBLE);

            showHint(filePath, maxCount);

            getMmr().setDataSource(filePath);
            Bitmap bm = getMmr().getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable drawable = new BitmapDrawable(bm);
            mouthVideoSurface.setVisibility(View.VISIBLE);
            mouthVideoSurface.setBackgroundDrawable(drawable);
            mouthVideoSurface.getHolder().setKeepScreenOn(true);
            mouthVideoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mouthVideoSurface.getHolder().addCallback(callback);
        }
        else {
            videoBack.setVisibility(View.GONE);
            mouthVideoSurface.setVisibility(View.GONE);
        }
    }

    /**
     * Each surface is refreshed on its own, only when it is visible and its file path has been
     * stored.
     */
    @Override
    public void onRecordStart() {
        if (videoSurface != null && videoSurface.getVisibility() == View.VISIBLE && audioFilePath != null) {
            getMmr().setDataSource(audioFilePath);
            Bitmap bm = getMmr().getFrameAtTime(maxIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable drawable = new BitmapDrawable(bm);
            videoSurface.setBackgroundDrawable(drawable);
        }
        if (mouthVideoSurface != null && mouthVideoSurface.getVisibility() == View.VISIBLE && recordFile != null) {
            getMmr().setDataSource(recordFile);
            Bitmap bm = getMmr().getFrameAtTime(totalCount * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable drawable = new BitmapDrawable(bm);
            mouthVideoSurface.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public SurfaceHolder getVideoSurface() {
        return videoSurface.getHolder();
    }

    @Override
    public SurfaceHolder getMouthVideoSurface() {
        return mouthVideoSurface.getHolder();
    }

    @Override
    public void showTriple(String meContent, String otherHeadPath, String meRoleHeadPath) {
        // 有自己的内容时突出自己一方,否则突出对方
        if (meContent != null && !meContent.equalsIgnoreCase("")) {
            meBack.setAlpha(1.0f);
            meRoleBack.setAlpha(1.0f);
            otherBack.setAlpha(0.5f);
        }
        else {
            meBack.setAlpha(0.5f);
            meRoleBack.setAlpha(0.5f);
            otherBack.setAlpha(1.0f);
        }

        if (otherHeadPath != null && !otherHeadPath.equalsIgnoreCase("")) {
            otherHead.setImageURI(Uri.parse("file://" + otherHeadPath));
        }
        if (meRoleHeadPath != null && !meRoleHeadPath.equalsIgnoreCase("")) {
            meRoleHead.setImageURI(Uri.parse("file://" + meRoleHeadPath));
        }
    }

    /**
     * Supplies the main surface's values used by onRecordStart and clears its still frame.
     */
    @Override
    public void showTextAt(String path, int index) {
        audioFilePath = path;
        maxIndex = index;

        if (videoSurface.getBackground() != null) {
            videoSurface.setBackgroundDrawable(null);
        }
    }

    /**
     * Same for the mouth surface, using recordFile and totalCount.
     */
    @Override
    public void showHint(String path, int index) {
        recordFile = path;
        totalCount = index;

        if (mouthVideoSurface.getBackground() != null) {
            mouthVideoSurface.setBackgroundDrawable(null);
        }
    }
}
