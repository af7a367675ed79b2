/*
 * Binds JFBookWKActivity's layout to its fields through ButterKnife. The constructor stores the
 * web container, back button and title and makes btn_back call backPressed. unbind nulls them and
 * removes the listener, and is valid only once.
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

public class JFBookWKActivity_ViewBinding implements Unbinder {
  private JFBookWKActivity target;

  private View btnBackView;

  @UiThread
  public JFBookWKActivity_ViewBinding(JFBookWKActivity target) {
    // The decor view covers the whole window, so the content view must be set before this call.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookWKActivity_ViewBinding(final JFBookWKActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // Debounced so a quick double tap calls backPressed only once.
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
    JFBookWKActivity target = this.target;
    // target is null after the first unbind, which makes a repeat call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
