/*
 * Shows the lessons of one unit in a pull-to-refresh list and opens the chosen lesson. onCreate
 * reads the unit id and name from the intent, builds the lesson URL, makes sure a unit directory
 * exists and refreshes the user's timing settings. setupViews then wires the list, whose refresh
 * handler calls loadLessonsFromServer; a status-0 response replaces and saves the shared lessons
 * list, while no network, another status or a parse failure falls back to loadLessonsFromDb.
 * Clicking an unlocked lesson opens PartListActivity_, or for a "test" lesson first checks
 * RECORD_AUDIO and opens MTTestActivity_ from permissionListener.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.activity.learn.MTTestActivity_;
import com.we.wonderenglishsdk.adapter.LessonListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.AccountStorage;
import com.we.wonderenglishsdk.model.LessonObject;
import com.we.wonderenglishsdk.model.UserObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(resName = "weactivity_lesson_list")
public class LessonListActivity extends BaseActivity {

    /**
     * Assigned by the generated subclass's onViewChanged before setupViews runs.
     */
    @ViewById
    RecyclerView recyclerView;

    @ViewById
    PtrClassicFrameLayout refreshLayout;

    @ViewById
    TextView titleView;

    String unitName;
    /**
     * Stays 0 when the intent has no "unit_id" extra, and 0 then goes into the URL, the directory
     * path and the stored-lesson lookup.
     */
    int unitId;
    String lessonsUrl;

    private LessonListAdapter lessonAdapter;
    /**
     * Wraps lessonAdapter; both render the same lessons list, so changes to that list appear only
     * after headerAdapter is notified.
     */
    private RecyclerAdapterWithHF headerAdapter;
    private List<LessonObject> lessons = new ArrayList<>();
    /**
     * Set on click and read later by permissionListener, since the permission result arrives after
     * the click handler has returned.
     */
    private LessonObject selectedLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getIntExtra("unit_id", 0);
        unitName = getIntent().getStringExtra("unit_name");

        Logger.d(tag, "onCreate unit:" + unitId);
        // The access token is captured once here, so every refresh in this activity uses the token
        // current at creation.
        lessonsUrl = Global.componentsUrl + "lessons/wetalkgetLessonList/" + unitId + "/?access_token=" + WeApplication.currentUser.getAccess_token();
        String unitDir = getFilesDir().getPath() + Global.unitPath + unitId;
        // ensureDirectory's result only decides whether to log; a false result does not stop the
        // activity.
        if (Global.ensureDirectory(unitDir))
            Logger.d(tag, "unit exits:" + unitDir);

        // Runs before the views exist; its callback only touches the shared user and storage,
        // never the views.
        updateUserInfo();
    }

    /**
     * Called from the generated subclass after the layout is set, so the view fields are filled by
     * then.
     */
    @AfterViews
    void setupViews() {
        Logger.d(tag, "AfterViews");
        titleView.setText(unitName);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        lessonAdapter = new LessonListAdapter(this, lessons);
        headerAdapter = new RecyclerAdapterWithHF(lessonAdapter);
        recyclerView.setAdapter(headerAdapter);

        refreshLayout.setLastUpdateTimeRelateObject(getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // The refresh is posted 100 ms later, after the handler below is registered; that handler
        // is the only path in this class to loadLessonsFromServer.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadLessonsFromServer();
            }
        });
        // Fetches no data: after one second it re-notifies the adapter and marks loading complete.
        // Both load paths also switch load-more off after filling the list.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        headerAdapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.showLong(LessonListActivity.this,"load more complete");
                    }
                }, 1000);
            }
        });

        lessonAdapter.setmListener(new LessonListAdapter.OnLessonItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the shared lessons list directly.
                LessonObject lesson = lessons.get(position);
                // Test lessons are gated on testLock and all others on lessonLock; only the value
                // 1 blocks. For example, type "TEST" with testLock 1 shows the toast and returns
                // whatever lessonLock holds.
                if (lesson.type.equalsIgnoreCase("test")){
                    if (lesson.testLock == 1){
                        ToastUtil.showLong(LessonListActivity.this,"必须解锁后才可以学习!");
                        return;
                    }
                }else {
                    if (lesson.lessonLock == 1){
                        ToastUtil.showLong(LessonListActivity.this,"必须解锁后才可以学习!");
                        return;
                    }
                }
                selectedLesson = lesson;
                if (lesson.type.equalsIgnoreCase("test")){
                    // Test lessons open only through permissionListener once the audio-recording
                    // permission is granted.
                    new TedPermission(LessonListActivity.this)
                            .setPermissionListener(permissionListener)
                            .setDeniedMessage("Please turn on permissions at [Setting] > [Permission]")
                            .setGotoSettingButton(true)
                            .setPermissions("android.permission.RECORD_AUDIO")
                            .check();
                }else {
                    // Extras passed to the part list include lesson_type, which the test path does
                    // not pass.
                    Intent intent = new Intent(LessonListActivity.this, PartListActivity_.class);
                    intent.putExtra("lesson_id", lesson.lessonId);
                    intent.putExtra("unit_id", unitId);
                    intent.putExtra("lesson_name", lesson.name);
                    intent.putExtra("lesson_update_time", lesson.update_time);
                    intent.putExtra("zip_url", lesson.zip_url);
                    intent.putExtra("lesson_type", lesson.type);
                    intent.putExtra("lesson_objectKey",lesson.object_key);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }
        });

        app.playSystemAudio(8, new WeApplication.PlaybackCallback() {
            @Override
            public void onFinished() {

            }
        });
    }

    @Click(resName = "nav_back")
    void onBackClick(View v) {
        if (v.getId() == R.id.nav_back) {
            // Cancels the storage-service tasks registered under this activity's tag before
            // leaving.
            WeApplication.ossService.cancelTask(tag);
            finish();
        }
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    };

    /**
     * Without network, shows a toast and loads the stored lessons at once. Otherwise the request
     * is tagged with this activity so onDestroy can cancel it, and every outcome ends in either a
     * status-0 list update or loadLessonsFromDb.
     */
    private void loadLessonsFromServer() {
        try {

            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                loadLessonsFromDb();
                return;
            }

            OkHttpUtils.get().url(lessonsUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            parseLessonsResponse((String) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            loadLessonsFromDb();
                        }


                        public void parseLessonsResponse(String response, int id) {
                            Logger.d(tag, response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getInt throws when the code key is missing or not a number,
                                // which lands in the catch below and loads the stored lessons.
                                int status = jsonObject.getInt(Global.errorCodeKey);
                                if (status == 0) {
                                    // The list is replaced only when status is 0. It is cleared
                                    // before parsing, so an entry that throws leads to the
                                    // stored lessons being loaded instead.
                                    lessons.clear();
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject lessonObj = data.getJSONObject(i);
                                        LessonObject lesson = new LessonObject(lessonObj, unitId);
                                        lessons.add(lesson);
                                    }

                                    // Saved under the unit id as a string, after the whole array
                                    // parsed, so a partial list is never saved.
                                    LessonObject.saveLessonObjectList(lessons, "" + unitId);

                                    // UI work is posted to the main thread because this method may
                                    // run off it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            headerAdapter.notifyDataSetChanged();
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });

                                } else {
                                    // optString gives "" when the key is absent, so no toast
                                    // shows and the sign-out below still runs.
                                    String error = jsonObject.optString(Global.errorDescKey);
                                    if (!error.isEmpty()) {
                                        ToastUtil.showLong(LessonListActivity.this, error);
                                    }
                                    loadLessonsFromDb();

                                    // Sign-out happens after the stored lessons were loaded, so
                                    // the list is refreshed before the activity finishes.
                                    if (status == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadLessonsFromDb();
                            }
                        }
                    });
        } catch (Exception e) {
            Global.logException(e);
        }

    }

    /**
     * Replaces the shared list with the lessons stored for unitId; an empty result leaves an empty
     * list. The adapter update and refreshComplete are posted to the main thread, so callers on
     * any thread end the refresh the same way.
     */
    private void loadLessonsFromDb() {
        Logger.d(tag, "getLessonsFromDB");
        lessons.clear();
        lessons.addAll(LessonObject.getLessonsWithUnitId(unitId));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                headerAdapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
                refreshLayout.setLoadMoreEnable(false);
            }
        });
    }

    /**
     * Used only by the test-lesson path; with no selected lesson both callbacks do nothing.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            if (selectedLesson == null){
                return;
            }
            Intent intent = new Intent(LessonListActivity.this, MTTestActivity_.class);
            intent.putExtra("lesson_id",selectedLesson.lessonId);
            intent.putExtra("lesson_name", selectedLesson.name);
            intent.putExtra("unit_id", unitId);
            intent.putExtra("lesson_update_time", selectedLesson.update_time);
            intent.putExtra("lesson_objectKey",selectedLesson.object_key);
            intent.putExtra("zip_url", selectedLesson.zip_url);
            startActivity(intent);
            overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            if (selectedLesson == null){
                return;
            }
            ToastUtil.showShort(LessonListActivity.this,"请在设置中允许权限");
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the lesson request carries this tag; the user-info request is sent without one.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Returns silently without network. On status 0 it copies only click_time, sr_time, mt_time
     * and wait_time from the fresh user into currentUser and saves the account; other fields keep
     * their old values.
     */
    private void updateUserInfo() {
        if (!Global.checkNetwork(this))
            return;

        String userinfoUrl = Global.componentsUrl + "users/wetalkgetUserInfo/?access_token=" + WeApplication.currentUser.getAccess_token();
        try {
            OkHttpUtils.get().url(userinfoUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            parseUserInfoResponse((String) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                        }

                        public void parseUserInfoResponse(String response, int id) {
                            Logger.d(tag, "updateInfo:" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt(Global.errorCodeKey);
                                if (status == 0) {
                                    JSONObject userinfo = jsonObject.getJSONObject("data");
                                    UserObject user = new UserObject(userinfo);
                                    WeApplication.currentUser.click_time = user.click_time;
                                    WeApplication.currentUser.sr_time = user.sr_time;
                                    WeApplication.currentUser.mt_time = user.mt_time;
                                    WeApplication.currentUser.wait_time = user.wait_time;
                                    AccountStorage.saveAccount(LessonListActivity.this, WeApplication.currentUser);
                                } else {
                                    // Handles errors as the lesson request does, toast when a
                                    // message exists and sign-out on 999999, but has no stored
                                    // data to fall back to.
                                    String error = jsonObject.optString(Global.errorDescKey);
                                    if (!error.isEmpty())
                                        ToastUtil.showLong(LessonListActivity.this, error);
                                    if (status == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            Global.logException(e);
        }
    }
}
