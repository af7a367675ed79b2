/*
 * Attaches JFBookOrderPaymentActivity to its layout with ButterKnife. The constructor looks up the
 * web container, back button and title, stores them in the activity, and makes the back button
 * call backPressed. unbind releases the activity and the button and can be called only once.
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

public class JFBookOrderPaymentActivity_ViewBinding implements Unbinder {
  private JFBookOrderPaymentActivity target;

  private View btnBackView;

  @UiThread
  public JFBookOrderPaymentActivity_ViewBinding(JFBookOrderPaymentActivity target) {
    // The lookup root is the window's decor view, so the activity needs its content view in place
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookOrderPaymentActivity_ViewBinding(final JFBookOrderPaymentActivity target,
      View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // Throws from ButterKnife with this description if btn_back is not in the layout, so a renamed
    // id fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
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
    JFBookOrderPaymentActivity target = this.target;
    // The first unbind nulls target, so this check turns a second call into an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
