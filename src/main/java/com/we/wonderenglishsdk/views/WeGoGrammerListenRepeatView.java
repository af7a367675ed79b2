/*
 * Shows an image with a line of text and a voice icon. showPair sets the text on every call but
 * reloads the image only when its URL changes. pauseAudio starts the icon's frame animation.
 * resumeAudio puts back the still loudspeaker image and stops that animation, keeping the
 * animation reference so it can be stopped later.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

public class WeGoGrammerListenRepeatView extends WeLearnContentView{
    private ImageView imageView;
    private TextView textView;
    private Context context;
    /**
     * Holds the last loaded image URL, not the displayed text.
     */
    private String content="";
    private ImageView voiceIcon;
    private AnimationDrawable animation=null;
    public WeGoGrammerListenRepeatView(Context context) {
        this(context, null);
    }

    public WeGoGrammerListenRepeatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoGrammerListenRepeatView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.wego_grammer_listenrepeat_view, this, true);

        imageView = (ImageView) this.findViewById(R.id.content_iv);
        textView = (TextView)this.findViewById(R.id.content_tv);
        voiceIcon=(ImageView)this.findViewById(R.id.voice_iv);
    }

    @Override
    public void showPair(String image, String  content){
        textView.setText(content);
        // The image reloads only when the URL differs ignoring case. The current drawable acts as
        // the placeholder, so the old image stays until the new one loads.
        if(!this.content.equalsIgnoreCase(image)){
            this.content=image;
            Glide.with(this.getContext()).load(image)
                    .dontAnimate()
                    .placeholder(imageView.getDrawable()).into(imageView);
        }
    }
    @Override
    public void pauseAudio() {
        voiceIcon.setImageResource(R.drawable.wego_voice_animation);
        // The drawable is read after setImageResource so the new instance is animated. The cast
        // requires the resource to be a frame animation.
        animation = (AnimationDrawable) voiceIcon.getDrawable();
        animation.start();
    }
    @Override
    public void resumeAudio() {
        if(voiceIcon!=null){
            voiceIcon.setImageResource(R.drawable.wego_loudspeaker1);
        }
        // animation stays null until pauseAudio has run, so this call can come first.
        if(animation!=null){
            animation.stop();
        }
    }
}
