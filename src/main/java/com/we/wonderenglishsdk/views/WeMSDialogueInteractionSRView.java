package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.List;

/**
 * Dialogue interaction of the WeSpeak screens: the picture with the answers to speak, as in the
 * vocabulary quiz (WeMSVocabularyQuizSRsView), and a video surface over it for video events.
 */
public class WeMSDialogueInteractionSRView extends WeMSVocabularyQuizSRsView {
    public SurfaceView videoSurface;

    private List<WeGoLearnEventObject.LearnItem> items;
    private SurfaceHolder.Callback videoCallback;

    public WeMSDialogueInteractionSRView(Context context) {
        super(context);
        videoSurface = new SurfaceView(context);
        videoSurface.setVisibility(GONE);
        addView(videoSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<WeGoLearnEventObject.LearnItem> items, String picture) {
        this.items = items;
        showChoices(items, picture);
    }

    public void setPicture(String picture) {
        if (items != null) {
            showChoices(items, picture);
        }
    }

    /**
     * With state true the video surface shows over the picture and reports to callback when it
     * is ready; with false it is hidden.
     */
    public void setVideo(boolean state, SurfaceHolder.Callback callback, String path) {
        if (videoCallback != null) {
            videoSurface.getHolder().removeCallback(videoCallback);
            videoCallback = null;
        }
        if (state) {
            videoSurface.setVisibility(VISIBLE);
            if (callback != null) {
                videoCallback = callback;
                videoSurface.getHolder().addCallback(callback);
            }
        } else {
            videoSurface.setVisibility(GONE);
        }
    }

    public void stopVideo() {
        setVideo(false, null, "");
    }
}
