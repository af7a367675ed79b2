/*
 * Settings screen: onCreate wires six views to onClick, which tells them apart by view id. Most
 * taps open another screen. The version-check entry shows a progress dialog, waits one second on a
 * Timer thread, then closes it and toasts that the app is current. Logout clears stored
 * preferences and then calls logOutToLogin. The dialog is built once in onCreate and shared by the
 * show and close helpers, which post their work with runOnUiThread so the Timer thread can call
 * them.
 */
package com.telreria.skipkit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.telreria.skipkit.utils.CommonPreferences;
import com.telreria.skipkit.utils.RoundProgressDialog;
import com.telreria.skipkit.utils.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MineActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Created at the end of onCreate; the show and close helpers null-check it, so a call before
     * then does nothing.
     */
    private RoundProgressDialog mRoundProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        findViewById(R.id.ll_msg).setOnClickListener(this);
        findViewById(R.id.ll_check).setOnClickListener(this);
        findViewById(R.id.ll_tousu).setOnClickListener(this);
        findViewById(R.id.ll_xieyi).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);

        initToolbar();
        mRoundProgressDialog = new RoundProgressDialog(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("设置");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // setSupportActionBar makes a tap on the navigation icon arrive in onOptionsItemSelected
        // as android.R.id.home.
        setSupportActionBar(toolbar);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; the super call still runs, so other items keep their
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_msg){
            openActivity(MessageListActivity.class);
        }else if (v.getId() == R.id.ll_check){
            showRoundProgressDialog("正在检测版本");
            // Each tap creates its own Timer. Cancelling it inside run ends its thread after the
            // single firing one second later.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // run executes on the Timer thread, not the UI thread, which is why these
                    // helpers switch threads themselves.
                    closeRoundProgressDialog();
                    showToastMessage("当前已经是最新版本！");
                }
            },1000);
        }else if (v.getId() == R.id.ll_xieyi){
            openActivity(Private_Activity.class);
        }else if (v.getId() == R.id.ll_tousu){
            openActivity(SuggestActivity.class);
        }else if (v.getId() == R.id.ll_about_us){
            openActivity(AboutUsActivity.class);
        }else if (v.getId() == R.id.btn_logout){
            // Stored preferences are cleared before logOutToLogin runs.
            new CommonPreferences(getApplication()).cleanCache();
            logOutToLogin();
        }
    }

    public void logOutToLogin(){
    }
    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }
    public void showRoundProgressDialog(String message) {
        runOnUiThread(() -> {
            // The isShowing guard means a second tap during a check does not show the dialog
            // again.
            if (mRoundProgressDialog != null && !mRoundProgressDialog.isShowing()) {
                mRoundProgressDialog.showProgressDialog(message);
            }
        });
    }

    public void closeRoundProgressDialog() {
        runOnUiThread(() -> {
            // Closes only a visible dialog, so a repeated close is ignored.
            if (mRoundProgressDialog != null && mRoundProgressDialog.isShowing()) {
                mRoundProgressDialog.closeProgressDialog();
            }
        });
    }

    public void showToastMessage(final String msg) {
        // Posted to the UI thread because the version-check callback calls this from the Timer
        // thread.
        runOnUiThread(() -> UiUtils.showToast(getApplication(), msg));

    }
}
