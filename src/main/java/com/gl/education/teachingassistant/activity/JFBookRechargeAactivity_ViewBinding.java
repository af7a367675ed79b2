/*
 * Connects JFBookRechargeAactivity to its layout through ButterKnife. The constructor looks up the
 * web container, back button and title by id, and sends back-button clicks to backPressed. unbind,
 * allowed once, nulls those fields and removes the listener so the activity is no longer
 * referenced.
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

public class JFBookRechargeAactivity_ViewBinding implements Unbinder {
  private JFBookRechargeAactivity target;

  private View btnBackView;

  @UiThread
  public JFBookRechargeAactivity_ViewBinding(JFBookRechargeAactivity target) {
    // The decor view is the lookup root, so the activity's content view must already exist.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookRechargeAactivity_ViewBinding(final JFBookRechargeAactivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // If the layout has no btn_back, ButterKnife throws with this message naming the field and
    // method.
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
    JFBookRechargeAactivity target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
