/*
 * Base activity for the app's screens. On create it caches the layout inflater and the application
 * singleton for subclasses. On destroy it logs and releases input method views tied to this
 * activity. On back press it cancels tasks in the shared ossService that are filed under this
 * activity's tag.
 */
package com.we.wonderenglishsdk.common.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;

public class BaseActivity extends AppCompatActivity {

    /**
     * Built from the runtime subclass name, so a subclass named LoginActivity gets
     * "LoginActivityTAG". The same string is the log tag and the key passed to cancelTask.
     */
    protected final String tag = getClass().getSimpleName() + "TAG";
    protected WeApplication app;
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = getLayoutInflater();
        app = WeApplication.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.log(tag, "onDestroy");
        Global.releaseInputMethodViews(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        WeApplication.ossService.cancelTask(tag);
    }
}
