/*
 * Binds the views of a ForgetPasswordFragment's layout to its fields and routes clicks on the
 * back, confirm and get-code views to fragment methods, using Butter Knife helpers. The
 * constructor runs on the UI thread with the inflated layout as source. unbind reverses every
 * assignment and removes the three listeners, and may run only once.
 */
package com.gl.education.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gl.education.R;
import com.gl.education.home.utlis.TimeButton;

public class ForgetPasswordFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null afterwards marks the bindings as released.
   */
  private ForgetPasswordFragment target;

  /**
   * Kept only so unbind can detach the click listener from each clickable view.
   */
  private View btnBackView;
  private View btnSureView;
  private View getCodeView;

  @UiThread
  public ForgetPasswordFragment_ViewBinding(final ForgetPasswordFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id; the description string names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // The debouncing listener drops a repeat click that arrives before it re-enables itself on the
    // main thread, so a fast double tap calls backPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
    target.edit_usename = Utils.findRequiredViewAsType(source, R.id.edit_usename, "field 'edit_usename'", EditText.class);
    // The id edit_new_password is stored in the field edit_password.
    target.edit_password = Utils.findRequiredViewAsType(source, R.id.edit_new_password, "field 'edit_password'", EditText.class);
    target.edit_corm_password = Utils.findRequiredViewAsType(source, R.id.edit_corm_password, "field 'edit_corm_password'", EditText.class);
    target.edit_identify = Utils.findRequiredViewAsType(source, R.id.edit_identify, "field 'edit_identify'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'btn_sure' and method 'onClickBtn'");
    target.btn_sure = Utils.castView(view, R.id.btn_sure, "field 'btn_sure'", ImageButton.class);
    btnSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_code, "field 'get_code' and method 'getCode'");
    target.get_code = Utils.castView(view, R.id.get_code, "field 'get_code'", TimeButton.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPasswordFragment target = this.target;
    // A second call fails here, since the first one nulled this.target before clearing anything
    // else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_back = null;
    target.edit_usename = null;
    target.edit_password = null;
    target.edit_corm_password = null;
    target.edit_identify = null;
    target.btn_sure = null;
    target.get_code = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the views no
    // longer reference it.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnSureView.setOnClickListener(null);
    btnSureView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
  }
}
