/*
 * Maps JCBookShelfActivity's web container, back button and title to their fields by view id, and
 * lets back-button clicks call backPressed. unbind clears the three fields, removes the listener
 * and may run only once.
 */
package com.gl.education.teachingmaterial.activity;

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

public class JCBookShelfActivity_ViewBinding implements Unbinder {
  private JCBookShelfActivity target;

  /**
   * Keeps the back button's reference so that unbind can remove its listener.
   */
  private View view2131230845;

  @UiThread
  public JCBookShelfActivity_ViewBinding(JCBookShelfActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JCBookShelfActivity_ViewBinding(final JCBookShelfActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the layout lacks the id or the view has an unexpected type.
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    view2131230845 = view;
    // Taps that arrive before the debouncing listener is re-enabled on the main thread are
    // ignored, so they do not run backPressed twice.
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
    JCBookShelfActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    view2131230845.setOnClickListener(null);
    view2131230845 = null;
  }
}
