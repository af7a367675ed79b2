/*
 * Wires JFBookPaySuccessActivity to its layout with ButterKnife. Construction assigns
 * web_container, btn_back and top_title and makes the back button invoke backPressed. unbind
 * reverses each assignment and removes the listener, and may be called only once.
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

public class JFBookPaySuccessActivity_ViewBinding implements Unbinder {
  private JFBookPaySuccessActivity target;

  private View btnBackView;

  @UiThread
  public JFBookPaySuccessActivity_ViewBinding(JFBookPaySuccessActivity target) {
    // Finds views under the window's decor view, so the content view has to be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookPaySuccessActivity_ViewBinding(final JFBookPaySuccessActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // Debouncing means a fast double tap reaches backPressed only once.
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
    JFBookPaySuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    // Detaching the listener breaks the view's link back to the activity through the anonymous
    // class.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
