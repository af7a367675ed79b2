package com.gl.education.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.gl.education.R;

/**
 * Hosts the login page, and the register and password pages it opens.
 */
public class LoginActivity extends FragmentActivity {

    public static final String EXTRA_FORGET_PASSWORD = "forgetPassword";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.gl_login_content,
                    getIntent().getBooleanExtra(EXTRA_FORGET_PASSWORD, false) ? new ForgetPasswordFragment() : new LoginFragment())
                    .commit();
        }
    }

    /** Shows a page over the current one; back returns to it. */
    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.gl_login_content, fragment)
                .addToBackStack(null).commit();
    }

    /** Leaves the current page: back to the one under it, or out of the screen. */
    public void back() {
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }
}
