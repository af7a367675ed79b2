/*
 * Fills JCBookPaySuccessActivity's web container, back button and title fields from views found by
 * id, and forwards back-button clicks to backPressed. unbind releases the fields and the listener
 * and is valid once per binding.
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

public class JCBookPaySuccessActivity_ViewBinding implements Unbinder {
  private JCBookPaySuccessActivity target;

  /**
   * Lets unbind detach the click listener without going through the target's fields.
   */
  private View view2131230845;

  @UiThread
  public JCBookPaySuccessActivity_ViewBinding(JCBookPaySuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JCBookPaySuccessActivity_ViewBinding(final JCBookPaySuccessActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field if the id is missing or the
    // view has another type.
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    view2131230845 = view;
    // ButterKnife's debouncing listener ignores clicks that land before the main thread re-enables
    // it.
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
    JCBookPaySuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    view2131230845.setOnClickListener(null);
    view2131230845 = null;
  }
}
