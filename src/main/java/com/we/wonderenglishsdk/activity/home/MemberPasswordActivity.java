/*
 * Lets a user set a new password for the account whose id and name arrive in the launching intent.
 * onCreate reads those extras, and setupViews shows the account, watches both password fields to
 * enable the confirm button, and wires the keyboard Done action and taps outside the fields.
 * Confirm or Done leads to submitPassword, which checks the id and that both entries match, then
 * posts the new password with the signed-in user's access token and reports the server's answer in
 * a toast. An expired-session status signs the user out and closes the screen.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(resName = "weactivity_member_password")
public class MemberPasswordActivity extends BaseActivity{
    @ViewById
    RelativeLayout rootLayout;
    @ViewById
    TextView accountText;
    @ViewById
    EditText passwordEdit;
    @ViewById
    EditText nextPasswordEdit;
    @ViewById
    Button confirmButton;

    /**
     * 0 means the intent carried no user_id; submitPassword refuses to send anything in that case.
     */
    private int userId;
    private String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getIntExtra("user_id",0);
        username = getIntent().getStringExtra("username");
    }

    @AfterViews
    void setupViews(){
        accountText.setText("账号:" + username);
        // Both fields share one watcher, so an edit in either re-evaluates the button; the direct
        // call after sets the starting state, disabled while the fields are empty.
        passwordEdit.addTextChangedListener(textWatcher);
        nextPasswordEdit.addTextChangedListener(textWatcher);
        updateConfirmButton();
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only when both fields have text; the handler returns true every
                // time, so the keyboard consumes the action even when nothing is sent.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (passwordEdit.getText().length() == 0 ||
                            nextPasswordEdit.getText().length() == 0) {
                        return true;
                    }
                    submitPassword();
                }
                return true;
            }
        });
        // The root must be focusable in touch mode so a tap outside the fields can take focus away
        // from them.
        rootLayout.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch on the root moves focus there and hides the keyboard; returning false
                // leaves the touch for other handlers.
                view.requestFocus();
                Global.setKeyboardVisible(MemberPasswordActivity.this, view, false);
                return false;
            }
        });
    }

    @Click(resName = {"nav_back", "confirm_btn"})
    void onNavClick(View v){
        // Both bound ids reach this method: nav_back closes the screen and confirm_btn submits.
        if (v.getId() == R.id.nav_back) {
            this.finish();
        } else if (v.getId() == R.id.confirm_btn) {
            submitPassword();
        }
    }

    /**
     * Does not check for empty fields itself: the confirm button stays disabled and the Done
     * handler returns early while either field is empty. Checks run in order (id, match, network),
     * and each failure shows a toast and stops before any request is sent.
     */
    private void submitPassword(){
        if(userId == 0) {
            ToastUtil.showLong(MemberPasswordActivity.this, "修改的账户不存在");
            return;
        }
        String nextpwd = nextPasswordEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        if(!pwd.equals(nextpwd)){
            ToastUtil.showLong(MemberPasswordActivity.this, "两次输入密码不一致");
            return;
        }
        // The token belongs to the signed-in application user, not to the account being changed;
        // the target account is named by the user_id parameter.
        String url = Global.componentsUrl + "groups/wetalkmodifyPassword/?access_token=" + WeApplication.currentUser.getAccess_token();
        try{
            if(!Global.checkNetwork(MemberPasswordActivity.this)){
                ToastUtil.showLong(MemberPasswordActivity.this, "网络未连接");
                return;
            }
            // The request runs asynchronously, so this method returns at once and the callbacks
            // below report the outcome.
            OkHttpUtils.post().url(url)
                    .addParams("password", pwd)
                    .addParams("user_id", userId + "")
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(Object response, int id) {
                            // The callback hands over the body as an Object; it is cast to String
                            // before parsing.
                            handleResponse((String)response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Transport failures land here and show only a generic failure toast,
                            // with no sign-out.
                            Global.logException(e);
                            ToastUtil.showLong(MemberPasswordActivity.this, "修改失败");
                        }

                        public void handleResponse(String payload, int id) {
                            Logger.log(MemberPasswordActivity.this.tag, payload);
                            try {
                                    // Status 0 means success. Any other status shows the server
                                    // message unless it is empty. A malformed payload or a missing
                                    // code is caught and only printed.
                                    JSONObject json = new JSONObject(payload);
                                    int status = json.getInt(Global.errorCodeKey);
                                    if(status == 0){
                                        ToastUtil.showLong(MemberPasswordActivity.this, "修改成功");
                                    }else{
                                        // optString yields an empty string when the key is absent,
                                        // which the check below turns into no toast.
                                        String message = json.optString(Global.errorDescKey);
                                        if(!message.isEmpty()){
                                            ToastUtil.showLong(MemberPasswordActivity.this, message);
                                        }
                                        // the server reports an expired session with this code
                                        if(status==999999){
                                            WeApplication.signOut();
                                            MemberPasswordActivity.this.finish();
                                        }
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e){
            // Catches failures while building or dispatching the request; they are logged and the
            // user sees no toast.
            Global.logException(e);
        }
    }

    /**
     * Disabled, with the progress color, while either field is empty; otherwise enabled with the
     * banner color. Whether the two entries match is left to submitPassword.
     */
    private void updateConfirmButton(){
        if(nextPasswordEdit.getText().length() == 0){
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundColor(getResources().getColor(R.color.colorscoreprogress));
            return;
        }
        if(passwordEdit.getText().length() == 0){
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundColor(getResources().getColor(R.color.colorscoreprogress));
            return;
        }
        confirmButton.setBackgroundColor(getResources().getColor(R.color.colorbanner));
        confirmButton.setEnabled(true);
    }

    /**
     * Field initializers run at construction, so the watcher exists before setupViews attaches it;
     * only afterTextChanged acts.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmButton();
        }
    };
}
