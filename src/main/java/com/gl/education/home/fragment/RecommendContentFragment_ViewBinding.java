/*
 * Binds RecommendContentFragment's web_container field to the LinearLayout with that id in the
 * given root, throwing if it is missing or of another type. unbind clears the field again.
 */
package com.gl.education.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gl.education.R;

public class RecommendContentFragment_ViewBinding implements Unbinder {
  private RecommendContentFragment target;

  @UiThread
  public RecommendContentFragment_ViewBinding(RecommendContentFragment target, View source) {
    this.target = target;

    target.web_container = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'web_container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target makes a repeat call throw above, and clearing web_container releases the
    // layout view.
    this.target = null;

    target.web_container = null;
  }
}
