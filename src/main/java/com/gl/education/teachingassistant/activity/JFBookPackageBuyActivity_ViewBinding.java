/*
 * Binds JFBookPackageBuyActivity to its layout using ButterKnife. The constructor fills the three
 * view fields and routes btn_back clicks to backPressed. unbind clears those fields and the
 * listener so the binding no longer holds the activity, and a second call throws.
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

public class JFBookPackageBuyActivity_ViewBinding implements Unbinder {
  private JFBookPackageBuyActivity target;

  private View btnBackView;

  @UiThread
  public JFBookPackageBuyActivity_ViewBinding(JFBookPackageBuyActivity target) {
    // Binding starts from the decor view, which contains the layout only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookPackageBuyActivity_ViewBinding(final JFBookPackageBuyActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    // The view found above is cast here and also saved in btnBackView, so unbind can detach the
    // listener.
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
    JFBookPackageBuyActivity target = this.target;
    // After the first unbind target is null, so calling it again fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
