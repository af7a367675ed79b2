package com.gl.education.login;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl.education.R;
import com.gl.education.home.base.BaseFragment;

/**
 * The login page: it opens registration, the forgotten-password page and registration through WeChat.
 */
public class LoginFragment extends BaseFragment {

    ImageButton btn_login;
    TextView btn_repeatPassword;
    TextView btn_register;
    EditText edit_usename;
    EditText edit_password;
    RelativeLayout btn_login_wx;
    RelativeLayout btn_login_qq;
    RelativeLayout btn_back;

    @Override
    protected int getLayoutId() {
        return R.layout.gl_fragment_login;
    }

    public void clickLogin() {
    }

    public void clickReatPassword() {
        ((LoginActivity) getActivity()).show(new ForgetPasswordFragment());
    }

    public void clickRegister() {
        ((LoginActivity) getActivity()).show(new RegisterFragment());
    }

    public void wxLogin() {
        ((LoginActivity) getActivity()).show(new RegisterWxFragment());
    }

    public void qqLogin() {
    }

    public void onBack() {
        getActivity().finish();
    }
}
