/*
 * Connects JFBookContentActivity to its layout using ButterKnife. The constructor assigns the
 * three view fields and makes btn_back call backPressed. unbind undoes every assignment and must
 * follow exactly one construction, since the binding keeps the activity and the button until then.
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

public class JFBookContentActivity_ViewBinding implements Unbinder {
  private JFBookContentActivity target;

  private View btnBackView;

  @UiThread
  public JFBookContentActivity_ViewBinding(JFBookContentActivity target) {
    // Binds against the window's decor view, which holds the layout only once the activity has set
    // its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JFBookContentActivity_ViewBinding(final JFBookContentActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // The same view object is both cast into btn_back and kept in btnBackView, so the listener can
    // be removed after the field is nulled.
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
    JFBookContentActivity target = this.target;
    // A null target means unbind already ran, and repeating it is treated as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
