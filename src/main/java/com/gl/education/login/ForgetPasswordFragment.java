/*
 * Screen for a new password. getCode asks the backend to send a code to the number in edit_usename
 * with type "forget". A reply whose result is 1000 starts the code button's countdown, and the
 * backend's message is toasted. onClickBtn only compares the two password fields.
 */
package com.gl.education.login;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gl.education.R;
import com.gl.education.app.HomeAPI;
import com.gl.education.helper.JsonCallback;
import com.gl.education.home.base.BaseFragment;
import com.gl.education.home.utlis.TimeButton;
import com.gl.education.login.model.IdentifyBean;
import com.lzy.okgo.model.Response;

/**
 * A new password for a phone number: the code sent to the phone, the password twice.
 */
public class ForgetPasswordFragment extends BaseFragment {

    RelativeLayout btn_back;
    EditText edit_usename;
    EditText edit_password;
    EditText edit_corm_password;
    EditText edit_identify;
    ImageButton btn_sure;
    TimeButton get_code;

    @Override
    protected int getLayoutId() {
        return R.layout.gl_fragment_forget_password;
    }

    /**
     * Pops back to the page under this one through LoginActivity, or finishes if there is none.
     */
    public void backPressed() {
        ((LoginActivity) getActivity()).back();
    }

    public void onClickBtn() {
        // A plain string comparison of the two fields; a mismatch only shows a toast.
        if (!edit_password.getText().toString().equals(edit_corm_password.getText().toString())) {
            Toast.makeText(getActivity(), R.string.gl_password_mismatch, Toast.LENGTH_SHORT).show();
        }
    }

    public void getCode() {
        // The application context is captured now, so the toast in the reply can still show after
        // the fragment is gone.
        final Context context = getActivity().getApplicationContext();
        HomeAPI.sendIdentifyCode(edit_usename.getText().toString(), "forget", new JsonCallback<IdentifyBean>() {
            @Override
            public void onSuccess(Response<IdentifyBean> response) {
                // Only a result of 1000 starts the countdown; the null check skips it when the
                // button field is null by the time the reply arrives.
                if (response.body().getResult() == 1000 && get_code != null) {
                    get_code.start();
                }
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
