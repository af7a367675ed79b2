/*
 * Binds JCBookRechargeAactivity's web container, back button and title by id, and routes
 * back-button clicks to backPressed. unbind reverses the binding and fails if called again.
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

public class JCBookRechargeAactivity_ViewBinding implements Unbinder {
  private JCBookRechargeAactivity target;

  /**
   * Kept apart from the target so that the listener can be removed once the target reference is
   * dropped.
   */
  private View view2131230845;

  @UiThread
  public JCBookRechargeAactivity_ViewBinding(JCBookRechargeAactivity target) {
    // Searches the window's decor view, which needs the activity's content view to be set
    // beforehand.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JCBookRechargeAactivity_ViewBinding(final JCBookRechargeAactivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    // castView throws if the btn_back view is not a RelativeLayout, naming the field in the
    // message.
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
    JCBookRechargeAactivity target = this.target;
    // A null target means unbind already ran, so the call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    view2131230845.setOnClickListener(null);
    view2131230845 = null;
  }
}
