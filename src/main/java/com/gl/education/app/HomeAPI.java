/*
 * Wraps the backend's account endpoints: sending a verification code, registering, logging in, and
 * registering with an openId. Each public method flattens its arguments into name/value pairs for
 * post. post builds a form body, resolves the URL and enqueues the call on the single shared
 * OkHttp client. The reply is parsed and delivered by the JsonCallback.
 */
package com.gl.education.app;

import com.gl.education.helper.JsonCallback;
import com.gl.education.login.model.IdentifyBean;
import com.gl.education.login.model.LoginBean;
import com.gl.education.login.model.RegisterBean;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The backend's account calls. Each posts a form and hands the JSON reply to its callback.
 * The base URL is the system property gl.api.base when it is set.
 */
public class HomeAPI {

    public static final String BASE_URL = "http://appweb.learning-site.example/api/";

    /**
     * One client for all calls, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 发送验证码
     */
    public static void sendIdentifyCode(String phone, String type, JsonCallback<IdentifyBean> callback) {
        post("sendIdentifyCode", callback, "phone", phone, "type", type);
    }

    /**
     * 注册
     */
    public static void register(String username, String password, String identifyCode, JsonCallback<RegisterBean> callback) {
        post("register", callback, "username", username, "password", password, "identifyCode", identifyCode);
    }

    /**
     * 登录
     */
    public static void login(String username, String password, JsonCallback<LoginBean> callback) {
        post("login", callback, "username", username, "password", password);
    }

    /**
     * 微信注册
     */
    public static void registWechat(String username, String password, String identifyCode, String openId, JsonCallback<RegisterBean> callback) {
        post("registWechat", callback, "username", username, "password", password, "identifyCode", identifyCode, "openId", openId);
    }

    /**
     * params alternate name, value, so the count must be even; an odd count reads past the end of
     * the array. For example, login("u", "p") posts username=u and password=p to the base URL plus
     * "login".
     */
    private static void post(String path, JsonCallback<?> callback, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            // A null value is sent as an empty field rather than dropped.
            form.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        // The gl.api.base property replaces BASE_URL whole, so it must end with the separator that
        // path is appended to.
        Request request = new Request.Builder().url(System.getProperty("gl.api.base", BASE_URL) + path)
                .post(form.build()).build();
        // enqueue returns at once; the reply arrives on OkHttp's thread and goes to the callback.
        client.newCall(request).enqueue(callback);
    }
}
