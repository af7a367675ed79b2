/*
 * Wires JFBookAnalysisActivity's layout to its fields through ButterKnife. The constructor finds
 * the web container, back button and title by id and sends back-button clicks to backPressed.
 * unbind nulls those fields and detaches the listener, and may run only once.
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

public class JFBookAnalysisActivity_ViewBinding implements Unbinder {
  private JFBookAnalysisActivity target;

  private View btnBackView;

  @UiThread
  public JFBookAnalysisActivity_ViewBinding(JFBookAnalysisActivity target) {
    // Looks the views up in the window's decor view, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookAnalysisActivity_ViewBinding(final JFBookAnalysisActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // If btn_back is absent from the layout, ButterKnife throws naming this field and method. The
    // raw view is kept so unbind can clear its listener.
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
    JFBookAnalysisActivity target = this.target;
    // target is set to null on the first call, so a second unbind throws instead of touching
    // released fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
