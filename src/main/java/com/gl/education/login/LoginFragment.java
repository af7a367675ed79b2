/*
 * Login page hosted by LoginActivity. clickLogin sends the entered number and password through
 * HomeAPI.login and toasts the backend's message. The activity finishes on a result of 1000. The
 * register, forgotten-password and WeChat entries push their fragment over this one through
 * LoginActivity.show, so back returns here.
 */
package com.gl.education.login;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gl.education.R;
import com.gl.education.app.HomeAPI;
import com.gl.education.helper.JsonCallback;
import com.gl.education.home.base.BaseFragment;
import com.gl.education.login.model.LoginBean;
import com.lzy.okgo.model.Response;

/**
 * The login page: it logs in with a phone number and password, and opens registration, the forgotten-password page and registration through WeChat.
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
        // Captured before the async call so the reply can finish the activity the request came
        // from.
        final Activity activity = getActivity();
        HomeAPI.login(edit_usename.getText().toString(), edit_password.getText().toString(), new JsonCallback<LoginBean>() {
            @Override
            public void onSuccess(Response<LoginBean> response) {
                // Uses the application context so the toast does not depend on the fragment still
                // being attached.
                Toast.makeText(activity.getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                // Any other result leaves the login page open with only the message shown.
                if (response.body().getResult() == 1000) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Pushed on the back stack, so back returns to login.
     */
    public void clickReatPassword() {
        ((LoginActivity) getActivity()).show(new ForgetPasswordFragment());
    }

    /**
     * Pushed on the back stack like the password page.
     */
    public void clickRegister() {
        ((LoginActivity) getActivity()).show(new RegisterFragment());
    }

    /**
     * Opens the WeChat registration page the same way.
     */
    public void wxLogin() {
        ((LoginActivity) getActivity()).show(new RegisterWxFragment());
    }

    public void qqLogin() {
    }

    /**
     * Leaves the whole login screen, not just this page.
     */
    public void onBack() {
        getActivity().finish();
    }
}
