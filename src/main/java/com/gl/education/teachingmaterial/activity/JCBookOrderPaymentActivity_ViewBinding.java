/*
 * Looks up JCBookOrderPaymentActivity's web container, back button and title by id, stores them in
 * its fields, and makes back-button clicks call backPressed. unbind clears the fields and the
 * listener and can run just once.
 */
package com.gl.education.teachingmaterial.activity;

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

public class JCBookOrderPaymentActivity_ViewBinding implements Unbinder {
  private JCBookOrderPaymentActivity target;

  /**
   * Held so that unbind can still reach the back button and remove its listener after the target's
   * field is nulled.
   */
  private View view2131230845;

  @UiThread
  public JCBookOrderPaymentActivity_ViewBinding(JCBookOrderPaymentActivity target) {
    // Uses the window's decor view as the search root, so calling this before the layout is set
    // makes the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JCBookOrderPaymentActivity_ViewBinding(final JCBookOrderPaymentActivity target,
      View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    view2131230845 = view;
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
    JCBookOrderPaymentActivity target = this.target;
    // A second unbind throws IllegalStateException because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    view2131230845.setOnClickListener(null);
    view2131230845 = null;
  }
}
