/*
 * Links JFBookOtherMoreActivity's layout views to its fields through ButterKnife. Binding stores
 * web_container, btn_back and top_title and wires btn_back to backPressed. unbind, allowed once,
 * nulls the fields and drops the click listener along with its hold on the activity.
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

public class JFBookOtherMoreActivity_ViewBinding implements Unbinder {
  private JFBookOtherMoreActivity target;

  private View btnBackView;

  @UiThread
  public JFBookOtherMoreActivity_ViewBinding(JFBookOtherMoreActivity target) {
    // Searches the full window via the decor view, so call this after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookOtherMoreActivity_ViewBinding(final JFBookOtherMoreActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // The debouncing listener drops quick repeated clicks, so backPressed runs once per tap burst.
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
    JFBookOtherMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    // The view outlives this call in the activity's hierarchy, so its listener is cleared
    // explicitly.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
