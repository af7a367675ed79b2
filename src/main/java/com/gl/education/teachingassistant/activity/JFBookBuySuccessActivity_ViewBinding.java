/*
 * Binds JFBookBuySuccessActivity to its layout with ButterKnife. Construction fills web_container,
 * btn_back and top_title from the view tree and routes btn_back clicks to backPressed. unbind,
 * callable once, empties those fields and removes the click listener.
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

public class JFBookBuySuccessActivity_ViewBinding implements Unbinder {
  private JFBookBuySuccessActivity target;

  private View btnBackView;

  @UiThread
  public JFBookBuySuccessActivity_ViewBinding(JFBookBuySuccessActivity target) {
    // The decor view spans the whole window, so this needs setContentView to have run already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookBuySuccessActivity_ViewBinding(final JFBookBuySuccessActivity target,
      View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // Debouncing ignores clicks repeated in quick succession, so a double tap calls backPressed
    // once.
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
    JFBookBuySuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    // The anonymous listener holds the activity, so it is detached here along with the stored
    // view.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
