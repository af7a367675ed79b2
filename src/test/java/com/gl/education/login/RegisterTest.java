/*
 * Walks the register flow against the stub backend: asking for a code, the countdown on the code
 * button, the refusal before the agreement is ticked, a wrong code, the right code, and then
 * asking for a code for the number just registered. The GlEndpoints instance is kept so the test
 * can read the code it issued.
 */
package com.gl.education.login;

import com.gl.education.R;
import com.gl.education.home.utlis.TimeButton;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.server.GlEndpoints;

import static com.gl.education.GlTestSupport.click;
import static com.gl.education.GlTestSupport.glServer;
import static com.gl.education.GlTestSupport.stop;
import static com.gl.education.GlTestSupport.toastShows;
import static com.gl.education.GlTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private HttpServer http;
    /**
     * A field, not a local in startServer, because the test reads endpoints.codes to type in the
     * code the stub sent.
     */
    private final GlEndpoints endpoints = new GlEndpoints();

    @Before
    public void startServer() throws Exception {
        http = glServer(endpoints);
    }

    @After
    public void stopServer() {
        stop(http);
    }

    @Test
    public void asksForCodeThenRegistersAndShowsRefusals() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        click(activity, R.id.btn_register);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.gl_login_content) instanceof RegisterFragment);
        type(activity, R.id.edit_usename, "13800000000");
        click(activity, R.id.register_get_code);
        toastShows("验证码已发送");
        TimeButton codeButton = activity.findViewById(R.id.register_get_code);
        assertFalse(codeButton.isEnabled());
        // The button shows the seconds left, starting at 60; idling the main looper for three
        // seconds takes it to 57, one step per second.
        assertEquals("60s", codeButton.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("57s", codeButton.getText().toString());

        type(activity, R.id.edit_password, "secret1");
        type(activity, R.id.edit_identify, "wrong");
        click(activity, R.id.btn_register);
        // Read at once, not awaited: the agreement check happens before any request is made, so
        // its toast is already the latest one.
        assertEquals(activity.getString(R.string.gl_agree_first), ShadowToast.getTextOfLatestToast());
        // Ticks the agreement, so the next register click reaches the server.
        click(activity, R.id.btn_agree);
        click(activity, R.id.btn_register);
        toastShows("验证码错误");

        type(activity, R.id.edit_identify, endpoints.codes.get("13800000000"));
        click(activity, R.id.btn_register);
        toastShows("注册成功");
        // A successful registration swaps the content back to the login fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.gl_login_content) instanceof LoginFragment);

        // Opens the register fragment again, this time for a number that is now registered.
        click(activity, R.id.btn_register);
        type(activity, R.id.edit_usename, "13800000000");
        click(activity, R.id.register_get_code);
        toastShows("该手机号已注册");
        // Idling a full 60 seconds lets any countdown run out before the button is checked to be
        // enabled.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(((TimeButton) activity.findViewById(R.id.register_get_code)).isEnabled());
    }
}
