/*
 * Attaches MyJFCollectionActivity to its layout by finding the web container, the back button and
 * the title by id and storing them in the activity's fields. The back button's clicks go to
 * backPressed. unbind reverses this: it nulls each field and removes the listener, and it throws
 * if it is called a second time.
 */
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

public class MyJFCollectionActivity_ViewBinding implements Unbinder {
  private MyJFCollectionActivity target;

  private View btnBackView;

  @UiThread
  public MyJFCollectionActivity_ViewBinding(MyJFCollectionActivity target) {
    // This constructor searches under the decor view, so it belongs after the content view is set;
    // a missing id throws with the quoted field description.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyJFCollectionActivity_ViewBinding(final MyJFCollectionActivity target, View source) {
    this.target = target;

    View view;
    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
    // The description string names both the field and the method, so a missing view error says
    // which handler was being wired.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // The debounce drops clicks that arrive before the listener re-enables itself, so repeated
    // taps do not call backPressed twice.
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
    MyJFCollectionActivity target = this.target;
    // A null target means unbind already ran; the exception makes double unbinding visible instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_container = null;
    target.btn_back = null;
    target.top_title = null;

    // btnBackView is kept only for this step, because the field on the target is already null at
    // this point.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
