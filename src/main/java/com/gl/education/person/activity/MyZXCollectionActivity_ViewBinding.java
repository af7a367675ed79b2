package com.gl.education.person.activity;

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

/**
 * Binds web_container, top_title and the back button handler; unbind() clears them exactly once.
 */
public class MyZXCollectionActivity_ViewBinding implements Unbinder {
  private MyZXCollectionActivity target;

  private View btnBackView;

  @UiThread
  public MyZXCollectionActivity_ViewBinding(MyZXCollectionActivity target) {
    // Uses the decor view as root, so setContentView must already have run; absent ids throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyZXCollectionActivity_ViewBinding(final MyZXCollectionActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    // Retained for unbind(), which detaches the listener holding the activity.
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
    MyZXCollectionActivity target = this.target;
    // target is null after the first unbind(), so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
