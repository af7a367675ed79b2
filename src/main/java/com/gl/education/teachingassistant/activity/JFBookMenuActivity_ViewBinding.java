/*
 * Hooks JFBookMenuActivity's layout into its fields via ButterKnife. Creation finds web_container,
 * btn_back and top_title, and routes back-button clicks to backPressed. unbind clears them all and
 * removes the listener, and throws if called twice.
 */
package com.gl.education.teachingassistant.activity;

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

public class JFBookMenuActivity_ViewBinding implements Unbinder {
  private JFBookMenuActivity target;

  private View btnBackView;

  @UiThread
  public JFBookMenuActivity_ViewBinding(JFBookMenuActivity target) {
    // Uses the decor view as the search root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookMenuActivity_ViewBinding(final JFBookMenuActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // Debounced so rapid repeat taps do not run backPressed more than once.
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
    JFBookMenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    // Clearing the listener stops the button from keeping the activity reachable through the
    // anonymous class.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
