package com.gl.education.login.presenter;

import com.gl.education.app.HomeAPI;
import com.gl.education.helper.JsonCallback;
import com.gl.education.home.base.BasePresenter;
import com.gl.education.login.model.IdentifyBean;
import com.gl.education.login.model.RegisterBean;
import com.gl.education.login.view.RegisterView;
import com.lzy.okgo.model.Response;

/**
 * Sends registration requests and forwards the server's answers to the attached RegisterView.
 */
public class RegisterPresenter extends BasePresenter<RegisterView> {


    /**
     * 获取验证码
     *
     * @param phone 手机号
     * @param type  验证码类型
     */
    public void getIdentifyCode(String phone, String type) {
        HomeAPI.sendIdentifyCode(phone, type, new JsonCallback<IdentifyBean>() {
            @Override
            public void onSuccess(Response<IdentifyBean> response) {
                IdentifyBean bean = response.body();
                // A result of 1000 counts as success. Any other code passes the server's message
                // to the view.
                if (bean.getResult() == 1000) {
                    getView().sendCode(bean);
                } else {
                    getView().sendCodeError(bean.getMessage());
                }
            }

            @Override
            public void onError(Response<IdentifyBean> response) {
                // A failed request is also reported through sendCodeError, using the message from
                // the response body, or the request's exception when there is no body.
                super.onError(response);
                IdentifyBean bean = response.body();
                getView().sendCodeError(bean != null ? bean.getMessage() : String.valueOf(response.getException()));
            }
        });
    }

    /**
     * 注册
     *
     * @param username     用户名
     * @param password     密码
     * @param identifyCode 验证码
     */
    public void toRegister(String username, String password, String identifyCode) {
        // Only onSuccess is overridden, so a failed request gets JsonCallback's default handling
        // and no registerFail call.
        HomeAPI.register(username, password, identifyCode, new JsonCallback<RegisterBean>() {
            @Override
            public void onSuccess(Response<RegisterBean> response) {
                RegisterBean bean = response.body();
                if (bean.getResult() == 1000) {
                    getView().registerSuccess(bean);
                } else {
                    getView().registerFail(bean.getMessage());
                }
            }
        });

    }

    /**
     * 微信注册
     *
     * @param username     用户名
     * @param password     密码
     * @param identifyCode 验证码
     * @param openId       微信 openId
     */
    public void toWXRegister(String username, String password, String identifyCode,String openId) {
        // Uses the same 1000 success rule as toRegister but also sends openId and reports through
        // the WX callbacks.
        HomeAPI.registWechat(username, password, identifyCode,openId, new JsonCallback<RegisterBean>() {
            @Override
            public void onSuccess(Response<RegisterBean> response) {
                RegisterBean bean = response.body();
                if (bean.getResult() == 1000) {
                    getView().registerWXSuccess(bean);
                } else {
                    getView().registerWXFail(bean.getMessage());
                }
            }
        });

    }
}
