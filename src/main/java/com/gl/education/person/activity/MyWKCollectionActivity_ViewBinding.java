/*
 * Hooks MyWKCollectionActivity up to its web container, back button and title, found by id under a
 * root view. A back-button click is forwarded to backPressed. unbind nulls the same fields and
 * detaches the listener; it expects to be called once, after binding.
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

public class MyWKCollectionActivity_ViewBinding implements Unbinder {
  private MyWKCollectionActivity target;

  private View btnBackView;

  @UiThread
  public MyWKCollectionActivity_ViewBinding(MyWKCollectionActivity target) {
    // The decor view is the root, so binding must follow setting the content view; otherwise the
    // lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyWKCollectionActivity_ViewBinding(final MyWKCollectionActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // The lookup is held in the local view so the listener can be set on it and the reference
    // saved for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // The debouncing listener suppresses extra clicks that come in before it re-enables, so
    // backPressed runs once per tap burst.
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
    MyWKCollectionActivity target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on a null
    // btnBackView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    // This detaches the listener that holds target, so the view no longer keeps the activity
    // alive.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
