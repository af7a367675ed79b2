package com.gl.education.login;

/**
 * Registration of a WeChat account (its openId in the arguments, when the WeChat sign-in gave one).
 */
public class RegisterWxFragment extends RegisterFragment {

    @Override
    protected void register(String username, String password, String identifyCode) {
        presenter.toWXRegister(username, password, identifyCode,
                getArguments() == null ? null : getArguments().getString("openId"));
    }
}
