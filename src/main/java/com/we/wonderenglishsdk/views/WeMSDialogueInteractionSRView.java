package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.List;

/**
 * A question in a dialogue, answered aloud: WeMSVocabularyQuizSRsView's picture and answers (the
 * correct one marked once heard), with a video surface over them for video questions.
 */
public class WeMSDialogueInteractionSRView extends WeMSVocabularyQuizSRsView {
    public SurfaceView videoSurface;

    public WeMSDialogueInteractionSRView(Context context) {
        super(context);
        videoSurface = new SurfaceView(context);
        videoSurface.setVisibility(GONE);
        addView(videoSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<WeGoLearnEventObject.LearnItem> items, String picture) {
        showChoices(items, picture);
    }

    public void setPicture(String url) {
        ImageView image = (ImageView) findViewById(R.id.choice_iv);
        Glide.with(getContext()).load(url).dontAnimate().placeholder(image.getDrawable()).into(image);
    }

    public void setImage(String url) {
        setPicture(url);
    }

    /**
     * Shows the surface and hands its holder's events to callback, or hides it.
     */
    public void setVideo(boolean state, SurfaceHolder.Callback callback, String path) {
        if (state) {
            videoSurface.setVisibility(VISIBLE);
            videoSurface.getHolder().addCallback(callback);
        } else {
            videoSurface.setVisibility(GONE);
        }
    }

    public void stopVideo() {
        setVideo(false, null, "");
    }
}
