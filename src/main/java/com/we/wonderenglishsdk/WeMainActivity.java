/*
 * Hosts the SDK's main screen: a tab bar swaps a home fragment, chosen by user type, and a course
 * fragment inside one frame, hiding and showing fragments instead of recreating them. On creation
 * it plays a greeting prompt. It also uploads locally recorded learning events to the server one
 * group at a time, advancing through the response callbacks up to the highest stored group. When
 * the upload ends or fails, the last uploaded group is saved per user and a local unlock broadcast
 * is sent. Back presses play a farewell prompt and close the screen only after it ends.
 */
package com.we.wonderenglishsdk;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.we.wonderenglishsdk.activity.home.HomeDataFragmentViews;
import com.we.wonderenglishsdk.activity.home.HomeFragment;
import com.we.wonderenglishsdk.activity.lesson.GeneratedMainCourseFragment;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.SharedPrefs;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.ProgressRecord;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(resName = "weactivity_main")
public class WeMainActivity extends BaseActivity {

    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy; null while
     * none exists.
     */
    public static WeMainActivity instance = null;

    @ViewById TextView titleText;
    @ViewById LinearLayout tabBar;

    @ViewById FrameLayout homeTab;
    @ViewById FrameLayout courseTab;
    @ViewById FrameLayout chatTab;
    @ViewById FrameLayout moreTab;

    @ViewById ImageView homeIcon;
    @ViewById ImageView courseIcon;
    @ViewById ImageView chatIcon;
    @ViewById ImageView moreIcon;

    @ViewById TextView badgeText;

    private HomeDataFragmentViews homeFragment;
    private HomeFragment teacherFragment;
    private GeneratedMainCourseFragment lessonFragment;
    
    private FragmentManager fragmentManager;

    private long lastBackTime = 0;
    /**
     * Guards startSync so a second call cannot start a parallel upload chain while one is running.
     */
    private boolean syncing = false;
    Gson gson = new Gson();
    /**
     * Together with groupId and maxGroupId, holds the state of the upload chain; groupId is the
     * next group to send.
     */
    int userId;
    int groupId;
    int maxGroupId;
    LocalBroadcastManager broadcastManager;
    private String syncUrl;

    @AfterViews
    void  setupViews() {
        courseIcon.setBackgroundResource(R.drawable.skin_tabbar_icon_curriculum_select);
        fragmentManager = getFragmentManager();
        selectTab(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        startSync();
        // Prompt 25 plays without a completion callback.
        app.playSystemAudio(25, null);
    }


    @Click(resName = {"layout_home", "layout_course", "layout_chat", "layout_more"})
    public void imageClick(View v) {
        // Maps each tab layout to its index for selectTab.
        if (v.getId() == R.id.layout_home) {
            selectTab(0);
        } else if (v.getId() == R.id.layout_course) {
            selectTab(1);
        } else if (v.getId() == R.id.layout_chat) {
            selectTab(2);
        } else if (v.getId() == R.id.layout_more) {
            selectTab(3);
        }
    }

    /**
     * Returns early when the tab is already selected, leaving the begun transaction uncommitted.
     * Fragments are created on the first visit and shown again afterwards, so their views and
     * state survive tab switches.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (index) {
            case 0:
                if (homeTab.isSelected()) {
                    return;
                }
                hideFragments(transaction);
                // Teachers get HomeFragment and every other user type gets HomeDataFragmentViews;
                // the comparison ignores case and requires currentUser to be set.
                if (WeApplication.currentUser.getUser_type().equalsIgnoreCase("teacher")) {
                    if (teacherFragment == null) {
                        teacherFragment = new HomeFragment();
                        transaction.add(R.id.frame_content, teacherFragment);
                    } else {
                        transaction.show(teacherFragment);
                    }
                } else {
                    if (homeFragment == null) {
                        homeFragment = new HomeDataFragmentViews();
                        transaction.add(R.id.frame_content,homeFragment);
                    } else {
                        transaction.show(homeFragment);
                    }
                }
                homeTab.setSelected(true);
                homeIcon.setSelected(true);
                courseTab.setSelected(false);
                courseIcon.setSelected(false);
                chatTab.setSelected(false);
                chatIcon.setSelected(false);
                moreTab.setSelected(false);
                moreIcon.setSelected(false);
                break;
            case 1:
                if (courseTab.isSelected()) {
                    return;
                }
                hideFragments(transaction);
                if (lessonFragment == null) {
                    lessonFragment = new GeneratedMainCourseFragment();
                    transaction.add(R.id.frame_content, lessonFragment);
                } else {
                    transaction.show(lessonFragment);
                }
                homeTab.setSelected(false);
                homeIcon.setSelected(false);
                courseTab.setSelected(true);
                courseIcon.setSelected(true);
                chatTab.setSelected(false);
                chatIcon.setSelected(false);
                moreTab.setSelected(false);
                moreIcon.setSelected(false);
                break;
        }
        transaction.commit();
    }

    /**
     * Hides both home variants and the course fragment, so that after the transaction only the
     * fragment added or shown next is visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (teacherFragment != null) {
            transaction.hide(teacherFragment);
        }
        if (lessonFragment != null) {
            transaction.hide(lessonFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the posts tagged with this activity so their callbacks stop once it is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        instance = null;
    }

    @Override
    public void onBackPressed() {
        // The default back handling is never called, so the activity finishes only when prompt 2's
        // callback runs. That happens at once if the prompt can't be found. If another prompt
        // starts meanwhile, it replaces the callback and the screen stays open.
        exitWithSound();
    }

    private void exitWithSound() {
        app.playSystemAudio(2, new WeApplication.PlaybackCallback() {
            @Override
            public void onFinished() {
                finish();
            }
        });
    }

    /**
     * Resumes after the last group saved for this user: with 4 stored and a maximum of 7, groups
     * 5, 6 and 7 are sent. The access token is read from currentUser on each call.
     */
    public void startSync() {
        if (syncing) {
            return;
        }
        syncUrl = Global.componentsUrl + "contents/wetalksaveData/?access_token=" + WeApplication.currentUser.getAccess_token();
        userId = WeApplication.currentUser.getUser_id();
        groupId = SharedPrefs.getInt2(this,userId + "_groupid", 0) + 1;
        maxGroupId = ContentEventInfo.getMaxGroupId();
        syncNextGroup();
    }

    private void syncNextGroup() {
        // Past the last group: the chain ends, the unlock broadcast goes out and the maximum is
        // stored as the last synced group.
        if (groupId > maxGroupId) {
            Intent intent = new Intent("kUnLockUnitNotificationKey");
            broadcastManager.sendBroadcast(intent);
            SharedPrefs.putInt2(this, userId + "_groupid", maxGroupId);
            syncing = false;
            return;
        }
        syncing = true;
        Logger.log(tag, "group_id:" + groupId + ",max:" + maxGroupId);
        List<ContentEventInfo> list = ContentEventInfo.getContentWithGroupId(groupId);
        // Groups with no stored events are skipped without a request.
        if (list.size() == 0) {
            groupId++;
            syncNextGroup();
            return;
        }
        String data = buildSyncJson(list);
        try {
            boolean isAvailable = Global.checkNetwork(WeMainActivity.this);
            // Offline, the chain stops without storing or broadcasting anything, and the next
            // startSync resumes from the saved group.
            if (!isAvailable){
                syncing = false;
                return;
            }
            OkHttpUtils.post().url(syncUrl)
                    .tag(this)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .addParams("data", data)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(Object response, int i) {
                            handleResponse((String)response,i);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // A failed request stores groupId - 1, so the failed group and all
                            // later ones are sent on the next sync; the unlock broadcast is still
                            // sent.
                            syncing = false;
                            Global.logException(e);

                            Intent intent = new Intent("kUnLockUnitNotificationKey");
                            broadcastManager.sendBroadcast(intent);
                            SharedPrefs.putInt2(WeMainActivity.this,userId + "_groupid", groupId - 1);
                        }

                        public void handleResponse(String result,int i){
                            Logger.log(tag,result);
                            try {
                                // a refused upload keeps its group on the device for the next sync
                                if (new JSONObject(result).getInt(Global.errorCodeKey) != 0) {
                                    onError(null, new Exception(result), i);
                                    return;
                                }
                            } catch (Exception e) {
                                Global.logException(e);
                            }
                            // Local events for the group are deleted only after the reply passes
                            // the error-code check, and the next group is then sent from this
                            // callback.
                            ContentEventInfo.deleteContentInfoWithGroupId(groupId);
                            groupId++;
                            syncNextGroup();
                        }
                    });
        } catch (Exception e) {
            // A failure while building or sending the request is handled like a failed upload.
            syncing = false;
            Global.logException(e);

            Intent intent = new Intent("kUnLockUnitNotificationKey");
            broadcastManager.sendBroadcast(intent);
            SharedPrefs.putInt2(this, userId + "_groupid", groupId - 1);
        }

    }

    /**
     * Turns each event into a ProgressRecord, copying fields under the record's setter names, and
     * serializes the list with Gson into a JSON array.
     */
    private String buildSyncJson(List<ContentEventInfo> list) {
        List<ProgressRecord> records = new ArrayList<ProgressRecord>();
        for (int i = 0; i < list.size(); i++) {
            ContentEventInfo info = list.get(i);
            ProgressRecord record = new ProgressRecord();
            record.setContentId(info.getContentId());
            record.setCount(info.getLessonId());
            record.setLevel(info.getPartId());
            record.setTitle(info.getMyAnswer());

            record.setDuration(info.getAnswerTime());
            record.setRate(info.getMyScore());
            // An event counts as finished only when its score is above 0.
            if (info.getMyScore() > 0) {
                record.setFinished(true);
            } else {
                record.setFinished(false);
            }
            record.setTimestamp(info.getTime());
            record.setPosition(info.getRepeatCount());
            record.setPageSize(info.getAbcCount());
            record.setAttempts(info.getMicCount());
            record.setStreak(info.getHeadCount());

            records.add(record);
        }
        String json = gson.toJson(records);
        Logger.log(tag,"toJson:" + json);
        return json;
    }


}
