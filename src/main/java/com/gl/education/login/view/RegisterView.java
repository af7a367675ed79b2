/*
 * Callbacks for three server requests: sending a verification code, registering, and registering
 * with WeChat. Each one reports a reply bean on success or a message on failure.
 */
package com.gl.education.login.view;

import com.gl.education.login.model.IdentifyBean;
import com.gl.education.login.model.RegisterBean;

/**
 * What RegisterPresenter reports to.
 */
public interface RegisterView {

    void sendCode(IdentifyBean bean);

    void sendCodeError(String message);

    void registerSuccess(RegisterBean bean);

    void registerFail(String message);

    void registerWXSuccess(RegisterBean bean);

    void registerWXFail(String message);
}
