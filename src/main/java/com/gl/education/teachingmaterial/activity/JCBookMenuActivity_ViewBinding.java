/*
 * Attaches JCBookMenuActivity's web container, back button and title to their fields by id, and
 * hooks the back button's clicks to backPressed. unbind nulls the fields and detaches the
 * listener.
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

public class JCBookMenuActivity_ViewBinding implements Unbinder {
  private JCBookMenuActivity target;

  /**
   * The only reference to the back button that the binding keeps for itself, used to remove the
   * listener on unbind.
   */
  private View view2131230845;

  @UiThread
  public JCBookMenuActivity_ViewBinding(JCBookMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JCBookMenuActivity_ViewBinding(final JCBookMenuActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // One lookup serves both the btn_back field and the click hook, and castView checks that the
    // view is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    view2131230845 = view;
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
    JCBookMenuActivity target = this.target;
    // Since this.target is cleared before the fields are nulled, a repeated call stops here with
    // an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    view2131230845.setOnClickListener(null);
    view2131230845 = null;
  }
}
