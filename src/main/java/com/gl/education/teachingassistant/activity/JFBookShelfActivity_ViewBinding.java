/*
 * Hooks JFBookShelfActivity's views into its fields with ButterKnife. Creation fills
 * web_container, btn_back and top_title and wires btn_back to backPressed. unbind clears them and
 * the listener and throws if repeated.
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

public class JFBookShelfActivity_ViewBinding implements Unbinder {
  private JFBookShelfActivity target;

  private View btnBackView;

  @UiThread
  public JFBookShelfActivity_ViewBinding(JFBookShelfActivity target) {
    // Uses the window's decor view, so binding has to follow setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookShelfActivity_ViewBinding(final JFBookShelfActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // The debouncing listener ignores rapid repeat clicks, so backPressed runs once per double
    // tap.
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
    JFBookShelfActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    // Removing the listener drops the hold the anonymous class has on the activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
