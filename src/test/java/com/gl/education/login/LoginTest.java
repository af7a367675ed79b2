/*
 * Drives LoginActivity against the stub backend, which GlTestSupport starts on a loopback port
 * before each test and stops after it. One test checks that a wrong password keeps the screen open
 * and shows the server's message, and that the right one finishes the screen. The other test opens
 * the forgotten-password fragment and checks that a refused code request shows the server's text
 * and leaves the code button enabled. Toasts are awaited because the answers come back from HTTP
 * work.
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

import stubs.server.GlEndpoints;

import static com.gl.education.GlTestSupport.click;
import static com.gl.education.GlTestSupport.glServer;
import static com.gl.education.GlTestSupport.stop;
import static com.gl.education.GlTestSupport.toastShows;
import static com.gl.education.GlTestSupport.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private HttpServer http;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own GlEndpoints and server, and stopServer clears the gl.api.base
        // property again.
        http = glServer(new GlEndpoints());
    }

    @After
    public void stopServer() {
        stop(http);
    }

    @Test
    public void wrongPasswordStaysAndTheRightOneClosesTheScreen() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.edit_usename, "13900000000");
        type(activity, R.id.edit_password, "wrong1");
        click(activity, R.id.btn_login);
        // toastShows polls until this text is the latest toast, so the HTTP answer has arrived
        // before isFinishing is read.
        toastShows("密码错误");
        assertFalse(activity.isFinishing());

        // Same number with only the password changed; the stub is expected to accept 123456.
        type(activity, R.id.edit_password, "123456");
        click(activity, R.id.btn_login);
        toastShows("登录成功");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCodeShowsTheServersMessage() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        click(activity, R.id.btn_password);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.gl_login_content) instanceof ForgetPasswordFragment);
        type(activity, R.id.edit_usename, "13811112222");
        // The stub is expected to answer this number as unregistered.
        click(activity, R.id.get_code);
        toastShows("该手机号未注册");
        // After the refusal the countdown button is still enabled, so the user can ask for a code
        // again.
        assertTrue(((TimeButton) activity.findViewById(R.id.get_code)).isEnabled());
    }
}
