/*
 * Binds MyJCCollectionActivity's web container, back button and title to views in its layout, and
 * wires the back button to backPressed. Each constructor looks every view up by resource id under
 * one root view and writes it into the activity's fields. unbind later nulls those fields and
 * detaches the click listener, and it can succeed only once per binding.
 */
package com.gl.education.person.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gl.education.R;

public class MyJCCollectionActivity_ViewBinding implements Unbinder {
  private MyJCCollectionActivity target;

  private View btnBackView;

  @UiThread
  public MyJCCollectionActivity_ViewBinding(MyJCCollectionActivity target) {
    // The window's decor view is the search root, so the activity's layout must already be set.
    // Otherwise the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyJCCollectionActivity_ViewBinding(final MyJCCollectionActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // The view is fetched as a plain View so that one reference can both be cast into the field
    // and be kept in btnBackView for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // A debouncing listener, so a quick double tap on the back button reaches backPressed only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyJCCollectionActivity target = this.target;
    // target is read and cleared first, so a second unbind fails here rather than touching views
    // that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    // The anonymous listener captures target, so removing it keeps the view from holding the
    // activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
