/*
 * Wires a LoginFragment to its layout through Butter Knife helpers. Six clickable views (login,
 * password, register, two social-login views and back) each get a field and a debounced listener
 * that calls one fragment method, and two EditTexts are bound as plain fields. Every lookup is
 * required, so a missing id or a view of the wrong class throws during construction. unbind undoes
 * this once, nulling the fragment's fields and removing the listeners.
 */
package com.gl.education.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gl.education.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its nullness is the only record of whether the
   * bindings were released.
   */
  private LoginFragment target;

  /**
   * These six references exist so unbind can remove the listeners it attached; the fragment's own
   * fields are nulled separately.
   */
  private View btnLoginView;
  private View btnPasswordView;
  private View btnRegisterView;
  private View btnLoginWxView;
  private View btnLoginQqView;
  private View btnBackView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // The view is first held untyped because it serves both the typed field cast and the listener
    // registration.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'clickLogin'");
    target.btn_login = Utils.castView(view, R.id.btn_login, "field 'btn_login'", ImageButton.class);
    btnLoginView = view;
    // Each click is forwarded through the final target parameter, so the listener keeps a
    // reference to the fragment until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogin();
      }
    });
    // The layout id btn_password feeds the field btn_repeatPassword and the method
    // clickReatPassword.
    view = Utils.findRequiredView(source, R.id.btn_password, "field 'btn_repeatPassword' and method 'clickReatPassword'");
    target.btn_repeatPassword = Utils.castView(view, R.id.btn_password, "field 'btn_repeatPassword'", TextView.class);
    btnPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReatPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btn_register' and method 'clickRegister'");
    target.btn_register = Utils.castView(view, R.id.btn_register, "field 'btn_register'", TextView.class);
    btnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRegister();
      }
    });
    // These two fields get no listener, so findRequiredViewAsType finds and casts each in one
    // call.
    target.edit_usename = Utils.findRequiredViewAsType(source, R.id.edit_usename, "field 'edit_usename'", EditText.class);
    target.edit_password = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'edit_password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login_wx, "field 'btn_login_wx' and method 'wxLogin'");
    target.btn_login_wx = Utils.castView(view, R.id.btn_login_wx, "field 'btn_login_wx'", RelativeLayout.class);
    btnLoginWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wxLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_qq, "field 'btn_login_qq' and method 'qqLogin'");
    target.btn_login_qq = Utils.castView(view, R.id.btn_login_qq, "field 'btn_login_qq'", RelativeLayout.class);
    btnLoginQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qqLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onBack'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A repeat call throws here, because the first call nulled this.target before doing anything
    // else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields means the fragment no longer references the bound views.
    target.btn_login = null;
    target.btn_repeatPassword = null;
    target.btn_register = null;
    target.edit_usename = null;
    target.edit_password = null;
    target.btn_login_wx = null;
    target.btn_login_qq = null;
    target.btn_back = null;

    // Each view drops its listener, and with it the listener's hold on the fragment.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnPasswordView.setOnClickListener(null);
    btnPasswordView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
    btnLoginWxView.setOnClickListener(null);
    btnLoginWxView = null;
    btnLoginQqView.setOnClickListener(null);
    btnLoginQqView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
