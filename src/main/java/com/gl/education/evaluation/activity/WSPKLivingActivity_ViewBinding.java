/*
 * Fills the activity's web container, back-button and title fields from its layout and makes
 * back-button clicks call backPressed. The one-argument constructor searches the window's decor
 * view, while the other accepts any root view. The stored target and back-button view let unbind
 * null the fields and remove the listener. Calling unbind a second time throws.
 */
package com.gl.education.evaluation.activity;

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

public class WSPKLivingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how the already-cleared state is detected.
   */
  private WSPKLivingActivity target;

  /**
   * Retained only so unbind can detach its click listener.
   */
  private View btnBackView;

  @UiThread
  public WSPKLivingActivity_ViewBinding(WSPKLivingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WSPKLivingActivity_ViewBinding(final WSPKLivingActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // If the layout lacks btn_back, this throws at once with a message naming the field and
    // backPressed.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // The listener captures target, so the activity stays referenced until unbind sets the
    // listener to null. Rapid taps are debounced into one backPressed call.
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
    WSPKLivingActivity target = this.target;
    // Target is nulled before the fields, so a repeated unbind stops at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
