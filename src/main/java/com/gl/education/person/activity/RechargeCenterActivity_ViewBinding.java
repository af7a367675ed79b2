/*
 * Binds RechargeCenterActivity's web container and back button by resource id, and sends
 * back-button clicks to backPressed. There is no title field here, so only two activity fields are
 * set and later nulled. unbind also detaches the one listener, and it throws if it runs twice.
 */
package com.gl.education.person.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gl.education.R;

public class RechargeCenterActivity_ViewBinding implements Unbinder {
  private RechargeCenterActivity target;

  private View btnBackView;

  @UiThread
  public RechargeCenterActivity_ViewBinding(RechargeCenterActivity target) {
    // This constructor relies on the content view already being set, since it searches the decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeCenterActivity_ViewBinding(final RechargeCenterActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // The plain View is kept so the listener can be attached and btnBackView saved for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // The debounce means a rapid double tap triggers backPressed only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeCenterActivity target = this.target;
    // The first unbind clears target, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;

    // Removing the listener, which captures target, lets the activity be released.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
