/*
 * Subclass that binds the views of TeacherCorrectTextActivity and routes its clicks. onCreate
 * registers it for view-change notices, runs the parent's onCreate, then sets the layout. Each
 * setContentView override sends a notice, which calls onViewChanged. onViewChanged finds the
 * fields, wires nav_back and submit_btn to handleClick, and then calls setUpViews, after the
 * intent has been read.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TeacherCorrectTextActivity_ extends TeacherCorrectTextActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration happens while onViewChangedNotifier_ is the current notifier. The previous
    // notifier is put back after the parent's onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    registerViewListener(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout last fires onViewChanged only after content and commentsUrl are set.
    setContentView(R.layout.weactivity_teacher_correcttext);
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
    // recyler_view is the layout id for recyclerView. Any id missing from the layout leaves its
    // field null.
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyler_view));
    nameView = ((TextView) hasViews.internalFindViewById(R.id.name_tv));
    dateView = ((TextView) hasViews.internalFindViewById(R.id.date_tv));
    submitButton = ((Button) hasViews.internalFindViewById(R.id.submit_btn));
    scoreView = ((TextView) hasViews.internalFindViewById(R.id.score_tv));
    View view_nav_back = hasViews.internalFindViewById(R.id.nav_back);
    // Listeners are attached only to views present in the layout.
    if (view_nav_back!= null) {
      view_nav_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TeacherCorrectTextActivity_.this.handleClick(view);
        }
      });
    }
    if (submitButton!= null) {
      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TeacherCorrectTextActivity_.this.handleClick(view);
        }
      });
    }
    // Runs once for each setContentView call.
    setUpViews();
  }

}
