/*
 * Connects a RegisterFragment to its layout with Butter Knife helpers. Five clickable views (back,
 * register, get-code, agree and agreement) each get a field and a debounced listener that calls
 * one fragment method, and three EditTexts are bound afterwards as plain fields. The constructor
 * needs the inflated layout as source and throws if any id is missing or has the wrong view class.
 * unbind, allowed once, nulls all eight fragment fields and detaches the five listeners.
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

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between construction and unbind; unbind sets it to null and uses that to
   * refuse a second call.
   */
  private RegisterFragment target;

  /**
   * Views whose listeners unbind must remove; the EditTexts need no entry here since they get no
   * listener.
   */
  private View btnBackView;
  private View btnRegisterView;
  private View registerGetCodeView;
  private View btnAgreeView;
  private View btnAgreementView;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if btn_back is absent; castView then checks that it really is a
    // RelativeLayout.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backPressed'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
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
    // The field type is TimeButton from home.utlis, so the view for this id must be that class or
    // castView throws.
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
    // Debounced, so a rapid second tap on the agree view before the listener re-enables is ignored
    // rather than calling agreeBtn twice.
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
    // These lookups run after the clickable views; their order only affects which missing id is
    // reported first.
    target.edit_usename = Utils.findRequiredViewAsType(source, R.id.edit_usename, "field 'edit_usename'", EditText.class);
    target.edit_password = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'edit_password'", EditText.class);
    target.edit_identify = Utils.findRequiredViewAsType(source, R.id.edit_identify, "field 'edit_identify'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // Guards against a second unbind, which would find target already null.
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

    // Detaching the listeners here releases the fragment captured by each anonymous listener.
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
