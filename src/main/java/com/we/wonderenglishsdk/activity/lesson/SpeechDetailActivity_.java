/*
 * Subclass that is the class actually launched, by StudentSpeechWorksActivity. It looks up the
 * views, attaches click handlers and then calls bindViews. During onCreate it swaps in its own
 * notifier so that registering itself as a view listener targets that notifier, and afterwards it
 * restores the previous one. Setting the layout after super.onCreate fires notifyViewChanged,
 * which calls onViewChanged. That means speechContent is already read from the intent when
 * bindViews runs.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpeechDetailActivity_
    extends SpeechDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; every setContentView overload fires it so that the view fields get
     * refreshed.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration inside registerViewListener goes to whichever notifier is current, so
        // this one is installed first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so bindViews, which is reached through
        // onViewChanged, sees speechContent already populated.
        setContentView(R.layout.weactivity_speech_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the layout is attached, so findViewById can locate the new
        // views.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is filled from its layout id; an id missing from the layout leaves its field
        // null.
        nameText = hasViews.internalFindViewById(R.id.name_tv);
        dateText = hasViews.internalFindViewById(R.id.date_tv);
        voiceIcon = hasViews.internalFindViewById(R.id.voice_iv);
        speechScoreText = hasViews.internalFindViewById(R.id.speech_score_tv);
        textScoreText = hasViews.internalFindViewById(R.id.text_score_tv);
        speechCommentText = hasViews.internalFindViewById(R.id.speech_comment_tv);
        textCommentText = hasViews.internalFindViewById(R.id.text_comment_tv);
        scoreText = hasViews.internalFindViewById(R.id.score_tv);
        textContentText = hasViews.internalFindViewById(R.id.text_content_tv);
        View navBackView = hasViews.internalFindViewById(R.id.nav_back);
        View playButtonView = hasViews.internalFindViewById(R.id.play_btn);
        // A view missing from the layout is skipped instead of getting a listener; all three
        // listeners forward to onButtonClick, which tells them apart by id.
        if (navBackView!= null) {
            navBackView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SpeechDetailActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (playButtonView != null) {
            playButtonView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SpeechDetailActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        // voiceIcon, which was assigned above, doubles as a play/pause button.
        if (voiceIcon!= null) {
            voiceIcon .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SpeechDetailActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        // Called last, once every field and listener is in place.
        bindViews();
    }

}
