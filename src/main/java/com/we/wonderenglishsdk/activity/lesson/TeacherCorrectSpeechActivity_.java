/*
 * Subclass that binds the views of TeacherCorrectSpeechActivity and routes its clicks. onCreate
 * registers it for view-change notices, runs the parent's onCreate, then sets the layout. Each
 * setContentView override sends a notice, which calls onViewChanged. onViewChanged looks up the
 * fields by id, attaches click listeners that call handleClick, and finally calls setUpViews, so
 * setUpViews runs after the parent's onCreate has read the intent.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TeacherCorrectSpeechActivity_ extends TeacherCorrectSpeechActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The replacement notifier is current while this activity registers, so the registration lands
    // on onViewChangedNotifier_. The previous notifier is restored after the parent's onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    registerViewListener(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout last fires onViewChanged only after content and commentsUrl exist.
    setContentView(R.layout.weactivity_teacher_correctspeech);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  private void registerViewListener(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // recyler_view is the layout id for recyclerView. An id missing from the layout leaves its
    // field null.
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyler_view));
    nameView = ((TextView) hasViews.internalFindViewById(R.id.name_tv));
    dateView = ((TextView) hasViews.internalFindViewById(R.id.date_tv));
    voiceView = ((ImageView) hasViews.internalFindViewById(R.id.voice_iv));
    submitButton = ((Button) hasViews.internalFindViewById(R.id.submit_btn));
    scoreView = ((TextView) hasViews.internalFindViewById(R.id.score_tv));
    // nav_back and play_btn are not kept as fields; they are only wired for clicks.
    View view_nav_back = hasViews.internalFindViewById(R.id.nav_back);
    View view_play_btn = hasViews.internalFindViewById(R.id.play_btn);
    // A listener is attached only when its view exists in the layout.
    if (view_nav_back!= null) {
      view_nav_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TeacherCorrectSpeechActivity_.this.handleClick(view);
        }
      });
    }
    if (view_play_btn!= null) {
      view_play_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TeacherCorrectSpeechActivity_.this.handleClick(view);
        }
      });
    }
    if (submitButton!= null) {
      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TeacherCorrectSpeechActivity_.this.handleClick(view);
        }
      });
    }
    if (voiceView!= null) {
      voiceView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TeacherCorrectSpeechActivity_.this.handleClick(view);
        }
      });
    }
    // Runs once for each setContentView call.
    setUpViews();
  }

}
