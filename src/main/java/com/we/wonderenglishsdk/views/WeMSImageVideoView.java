/*
 * Shows one of three contents in a single area: a still image loaded with Glide, a main video
 * surface, or a smaller mouth video surface with its own backdrop. Each setter hides the other
 * modes before it shows its own. The two video setters call each other with state false, which
 * only hides, so they never loop. Both video modes share one lazily created MediaMetadataRetriever
 * that grabs a still frame to use as the surface background. The retriever is released when the
 * view leaves the window.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;

public class WeMSImageVideoView extends LinearLayout {
    /**
     * Last URL handed to Glide. It is compared case-insensitively, so calling setImage again with
     * the same URL skips the reload. It starts empty, so the first non-empty URL always loads.
     */
    private String currentImageUrl = "";
    private ImageView imageView;
    private RelativeLayout videoBackView;
    private RelativeLayout mouthBackView;
    public SurfaceView videoSurface;
    public SurfaceView mouthSurface;
    /**
     * Shared by both surfaces, and each use resets its data source, so only one clip is loaded at
     * a time. Reach it through getMmr, which creates it on demand.
     */
    MediaMetadataRetriever retriever;
    /**
     * Path and frame position recorded by setVideoSource and setMouthVideoSource, read back by
     * resetVideoSurfaces to draw the freeze frame.
     */
    private String videoPath;
    private String mouthVideoPath;
    /**
     * Milliseconds, like the frame_position argument; it is multiplied by 1000 before it reaches
     * the retriever.
     */
    private int videoFrameTime;
    private int mouthFrameTime;
    public WeMSImageVideoView(Context context) {
        this(context,null);
    }

    public WeMSImageVideoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WeMSImageVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.wems_learn_image_layout,this,true);
        imageView = (ImageView) findViewById(R.id.image_iv);
        videoSurface = (SurfaceView) findViewById(R.id.video_surface);
        videoBackView = (RelativeLayout) findViewById(R.id.video_back);
        mouthBackView = (RelativeLayout) findViewById(R.id.mouth_back);
        mouthSurface = (SurfaceView) findViewById(R.id.video_surface_mouth);
    }

    /**
     * Switches to image mode. The video backdrop stays visible behind the image, the main surface
     * and the mouth video are hidden, and a null or empty url hides the image too.
     */
    public void setImage(String url){
        videoBackView.setVisibility(View.VISIBLE);
        videoSurface.setVisibility(View.GONE);
        setMouthVideo(false,null,"",0,0);
        if(url == null || url.equalsIgnoreCase("")){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
            // The current drawable is the placeholder, so the old picture stays on screen until
            // the new one arrives; dontAnimate stops Glide from fading between them.
            if(!currentImageUrl.equalsIgnoreCase(url)){
                currentImageUrl = url;
                Glide.with(getContext()).load(url).dontAnimate().placeholder(imageView.getDrawable()).into(imageView);
            }
        }
    }

    /**
     * With state true, shows the main surface with a still of the clip as its background; with
     * false, it only hides the surface. The image is hidden in both cases.
     */
    public void setVideo(boolean state, SurfaceHolder.Callback callBack, String path, int videoCurrentTime, int frame_position){
        imageView.setVisibility(View.GONE);
        if(state){
            setMouthVideo(false,null,"",0,0);
            // Clears any old background and records path and position, which resetVideoSurfaces
            // reads later.
            setVideoSource(path, frame_position);
            getMmr().setDataSource(path);
            // getFrameAtTime takes microseconds, so a videoCurrentTime of 2500 ms asks for
            // 2,500,000 µs. OPTION_PREVIOUS_SYNC returns the nearest sync frame at or before that
            // time.
            Bitmap bitmap = retriever.getFrameAtTime(videoCurrentTime * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable background = new BitmapDrawable(bitmap);
            videoSurface.setVisibility(View.VISIBLE);
            videoSurface.setBackgroundDrawable(background);
            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // The caller's callback is told when the surface is created and destroyed, which is
            // when it can start and stop drawing to it.
            videoSurface.getHolder().addCallback(callBack);
        }else{
            videoSurface.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setVideo but for the mouth surface. Turning it on hides the main surface; turning it
     * off hides both the surface and its backdrop.
     */
    public void setMouthVideo(boolean state, SurfaceHolder.Callback callBack, String path, int videoCurrentTime, int frame_position){
        if(state){
            mouthBackView.setVisibility(View.VISIBLE);
            setVideo(false,null,"",0,0);
            setMouthVideoSource(path, frame_position);
            getMmr().setDataSource(path);
            Bitmap bitmap = retriever.getFrameAtTime(videoCurrentTime * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable background = new BitmapDrawable(bitmap);
            mouthSurface.setVisibility(View.VISIBLE);
            mouthSurface.setBackgroundDrawable(background);
            mouthSurface.getHolder().setKeepScreenOn(true);
            mouthSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mouthSurface.getHolder().addCallback(callBack);
        }else{
            mouthBackView.setVisibility(View.GONE);
            mouthSurface.setVisibility(View.GONE);
        }
    }

    /**
     * Freezes each visible surface on its recorded frame, then after 200 ms hides it and releases
     * its Surface. The still background keeps the area from going blank in between. A surface with
     * no recorded path is left alone.
     */
    public void resetVideoSurfaces(){
        if (videoSurface != null && videoSurface.getVisibility() == View.VISIBLE && videoPath != null) {
            getMmr().setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime(videoFrameTime * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable background = new BitmapDrawable(bitmap);
            videoSurface.setBackgroundDrawable(background);
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoSurface.setVisibility(View.GONE);
                    videoSurface.getHolder().getSurface().release();
                }
            },200);
        }
        if (mouthSurface != null && mouthSurface.getVisibility() == View.VISIBLE && mouthVideoPath != null) {
            getMmr().setDataSource(mouthVideoPath);
            Bitmap bitmap = retriever.getFrameAtTime(mouthFrameTime * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable background = new BitmapDrawable(bitmap);
            mouthSurface.setBackgroundDrawable(background);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mouthSurface.setVisibility(View.GONE);
                    mouthSurface.getHolder().getSurface().release();
                }
            },200);
        }
    }

    /**
     * Lazily creates the retriever. Callers then read the field directly, relying on this call
     * having just set it.
     */
    public MediaMetadataRetriever getMmr(){
        if(retriever == null){
            retriever = new MediaMetadataRetriever();
        }
        return retriever;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the native retriever and nulls the field, so a later getMmr, for example after
        // reattaching, builds a new one. An exception from release is only logged.
        if(retriever != null){
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            retriever = null;
        }
    }
    /**
     * Drops the old background so a frame from another clip is not shown; the caller sets the new
     * one afterwards.
     */
    public void setVideoSource(String video, int frame_position) {
        this.videoPath = video;
        this.videoFrameTime = frame_position;
        if(videoSurface.getBackground() != null){
            videoSurface.setBackgroundDrawable(null);
        }
    }

    public void setMouthVideoSource(String video, int frame_position) {
        this.mouthVideoPath = video;
        this.mouthFrameTime = frame_position;
        if(mouthSurface.getBackground() != null){
            mouthSurface.setBackgroundDrawable(null);
        }
    }
}
