/*
 * Connects the registration fragment's layout views to its fields and click methods, and later
 * undoes that connection. The constructor looks up each required view by id under the source view,
 * casts it to the field's type and stores it on the target fragment. Five of these views also get
 * a debounced click listener that calls one fragment method, and each of those views is kept here.
 * unbind clears the fragment's fields and removes those listeners, and it can succeed only once
 * per binding.
 */
package com.gl.education.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gl.education.R;
import com.gl.education.home.utlis.TimeButton;

public class RegisterWxFragment_ViewBinding implements Unbinder {
  private RegisterWxFragment target;

  /**
   * These five clickable views are kept so unbind can remove their listeners after the fragment's
   * own fields have been set to null.
   */
  private View btnBackView;
  private View btnRegisterView;
  private View registerGetCodeView;
  private View btnAgreeView;
  private View btnAgreementView;

  @UiThread
  public RegisterWxFragment_ViewBinding(final RegisterWxFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if the id is absent under source; the description string
    // names both the field and the click method in that error.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // A debouncing listener ignores a repeat tap that comes in while an earlier click is still
    // being handled, so backPressed is not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btn_register' and method 'clickRegisterBtn'");
    target.btn_register = Utils.castView(view, R.id.btn_register, "field 'btn_register'", ImageButton.class);
    btnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRegisterBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_get_code, "field 'register_get_code' and method 'getDentifyCode'");
    target.register_get_code = Utils.castView(view, R.id.register_get_code, "field 'register_get_code'", TimeButton.class);
    registerGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getDentifyCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_agree, "field 'btn_agree' and method 'agreeBtn'");
    target.btn_agree = Utils.castView(view, R.id.btn_agree, "field 'btn_agree'", ImageView.class);
    btnAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agreeBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_agreement, "field 'btn_agreement' and method 'intoAgreement'");
    target.btn_agreement = Utils.castView(view, R.id.btn_agreement, "field 'btn_agreement'", TextView.class);
    btnAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoAgreement();
      }
    });
    // The three text inputs only need lookup and cast, with no listener, so no View is kept for
    // them.
    target.edit_usename = Utils.findRequiredViewAsType(source, R.id.edit_usename, "field 'edit_usename'", EditText.class);
    target.edit_password = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'edit_password'", EditText.class);
    target.edit_identify = Utils.findRequiredViewAsType(source, R.id.edit_identify, "field 'edit_identify'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterWxFragment target = this.target;
    // A null target marks a binding that has already been cleared, so a second unbind throws
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_back = null;
    target.btn_register = null;
    target.register_get_code = null;
    target.btn_agree = null;
    target.btn_agreement = null;
    target.edit_usename = null;
    target.edit_password = null;
    target.edit_identify = null;

    // Each anonymous listener captures the fragment, so detaching it stops these views from
    // keeping the fragment alive.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
    registerGetCodeView.setOnClickListener(null);
    registerGetCodeView = null;
    btnAgreeView.setOnClickListener(null);
    btnAgreeView = null;
    btnAgreementView.setOnClickListener(null);
    btnAgreementView = null;
  }
}
