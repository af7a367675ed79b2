/*
 * Registration page acting as the RegisterView of a RegisterPresenter. Taps go to the presenter:
 * getDentifyCode asks for a code with type "register", and clickRegisterBtn sends the form once
 * the agreement toggle is selected. The presenter reports back through the RegisterView methods,
 * which toast the message. A code sent also starts the countdown, and a finished registration
 * returns to the page below. The presenter is attached in onViewCreated, so calls before then have
 * no view to report to.
 */
package com.gl.education.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gl.education.R;
import com.gl.education.home.base.BaseFragment;
import com.gl.education.home.utlis.TimeButton;
import com.gl.education.login.model.IdentifyBean;
import com.gl.education.login.model.RegisterBean;
import com.gl.education.login.presenter.RegisterPresenter;
import com.gl.education.login.view.RegisterView;

/**
 * Registration: a phone number, a password and the code sent to the phone, once the agreement is accepted.
 */
public class RegisterFragment extends BaseFragment implements RegisterView {

    RelativeLayout btn_back;
    ImageButton btn_register;
    TimeButton register_get_code;
    ImageView btn_agree;
    TextView btn_agreement;
    EditText edit_usename;
    EditText edit_password;
    EditText edit_identify;

    /**
     * Protected, so subclasses share the same presenter and its callbacks.
     */
    protected final RegisterPresenter presenter = new RegisterPresenter();
    private Context appContext;

    @Override
    protected int getLayoutId() {
        return R.layout.gl_fragment_register;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for toasts from presenter callbacks that may arrive after the fragment detaches.
        appContext = getActivity().getApplicationContext();
        presenter.attachView(this);
    }

    public void backPressed() {
        ((LoginActivity) getActivity()).back();
    }

    public void clickRegisterBtn() {
        // The agreement state is the selected state of btn_agree, which agreeBtn toggles.
        if (!btn_agree.isSelected()) {
            toast(getString(R.string.gl_agree_first));
            return;
        }
        register(edit_usename.getText().toString(), edit_password.getText().toString(), edit_identify.getText().toString());
    }

    /**
     * Subclasses can override this to send a different registration request with the same fields.
     */
    protected void register(String username, String password, String identifyCode) {
        presenter.toRegister(username, password, identifyCode);
    }

    public void getDentifyCode() {
        // Sends the number entered with type "register".
        presenter.getIdentifyCode(edit_usename.getText().toString(), "register");
    }

    public void agreeBtn() {
        // Each tap flips the toggle, so two taps leave it unselected.
        btn_agree.setSelected(!btn_agree.isSelected());
    }

    public void intoAgreement() {
    }

    protected void toast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendCode(IdentifyBean bean) {
        // Starts the 60-second wait before another code can be asked for.
        register_get_code.start();
        toast(bean.getMessage());
    }

    @Override
    public void sendCodeError(String message) {
        toast(message);
    }

    @Override
    public void registerSuccess(RegisterBean bean) {
        toast(bean.getMessage());
        // Pops back only when resumed, since a fragment transaction after the state is saved would
        // throw.
        if (isResumed()) {
            backPressed();
        }
    }

    @Override
    public void registerFail(String message) {
        toast(message);
    }

    @Override
    public void registerWXSuccess(RegisterBean bean) {
        // WeChat registration ends the same way as a plain one.
        registerSuccess(bean);
    }

    @Override
    public void registerWXFail(String message) {
        // Failures of either kind are only toasted, leaving the form as entered.
        toast(message);
    }
}
