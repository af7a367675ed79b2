/*
 * Shows the lessons of one unit in a horizontal list and takes a tapped lesson through download,
 * unzip, part loading and a microphone permission check before it opens a lesson screen. The unit
 * id from the launching intent builds the lesson list request. Its results fill the shared lessons
 * list behind the adapter and are saved, and a local database copy is used when there is no
 * network. The selected lesson's fields drive the rest of the flow: an existing lesson folder goes
 * straight to the parts request, and otherwise the zip is downloaded and then unzipped on a worker
 * HandlerThread. Parts are grouped by tag into per-lesson caches. A single tag launches at once,
 * several tags open a picker, and each launch goes through a delayed worker message that asks for
 * RECORD_AUDIO.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.wang.avi.AVLoadingIndicatorView;
import com.lanvatia.cube.util.FileHelper;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.activity.learn.WeGoGameActivity_;
import com.we.wonderenglishsdk.activity.learn.WeMSLearnActivity_;
import com.we.wonderenglishsdk.activity.learn.WeMSMTTestActivity_;
import com.we.wonderenglishsdk.adapter.MSLessonListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.OssDownloader;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.util.ZipUtil;
import com.we.wonderenglishsdk.model.LessonObject;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.views.WeGoDownloadView;
import com.we.wonderenglishsdk.views.WeMSPartsImageView;
import com.we.wonderenglishsdk.views.WeMSUnitAvatarNavView;
import com.we.wonderenglishsdk.widgets.SpaceItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(resName = "weactivity_ms_lesson_list")
public class WeMSLessonListActivity extends BaseActivity {

    /**
     * Holds tag names per lesson id string, in the order each tag first appears in a parts
     * response. A present key makes fetchParts skip the network entirely for that lesson.
     */
    private Map<String, List<String>> tagsByLesson;
    private int unitId;
    private String unitName;
    /**
     * Bound to handlerThread's looper. Message what 1 unzips a downloaded lesson and what 2 starts
     * the permission check, so both run off the UI thread before posting back to it.
     */
    private Handler workerHandler;
    private HandlerThread handlerThread;
    private MSLessonListAdapter adapter;
    private List<LessonObject> lessons;

    /**
     * Parts grouped by tag, keyed first by lesson id string and then by tag name. Both the network
     * parts loader and the database parts loader fill it.
     */
    private Map<String, Map<String, List<PartObject>>> partsByLesson;
    /**
     * Parts of the chosen tag, which the permission callback sends to the next screen. It is
     * replaced on every tag choice or single-tag lesson.
     */
    private List<PartObject> partList;
    /**
     * Sent as currentJsonIndex. Only showPartTags assigns it, and always to 0.
     */
    private int currentPartIndex;

    /**
     * Set when a part launch is queued and cleared in the permission callbacks, so repeated taps
     * while the 300 ms delay or the permission dialog is pending queue no second launch.
     */
    private boolean isNavigating = false;

    @ViewById
    RelativeLayout navLayout;

    @ViewById
    TextView titleText, subtitleText;

    @ViewById
    SimpleDraweeView avatarImage;

    @ViewById
    AVLoadingIndicatorView loadingIndicator;

    @ViewById
    RelativeLayout loadingLayout;

    @ViewById
    RecyclerView lessonRecyclerView;

    @ViewById
    WeGoDownloadView downloadView;

    @ViewById
    WeMSPartsImageView partsImageView;

    @ViewById
    WeMSUnitAvatarNavView avatarNavView;

    /**
     * These fields describe the most recently selected lesson. The permission callback reads them
     * when it runs, not when it was queued, so selecting another lesson in between changes which
     * paths and ids it uses.
     */
    String lessonListUrl, pictureUrl, lessonPath, zipPath, partsUrl, lessonName, lessonType;
    int lessonId, lessonIndex;
    private LocalBroadcastManager broadcastManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, and the lesson list request is then built for unit 0.
        unitId = getIntent().getIntExtra("unit_id", 0);
        unitName = getIntent().getStringExtra("unit_name");

        lessons = new ArrayList<>();
        partsByLesson = new HashMap<>();
        tagsByLesson = new HashMap<>();

        partList = new ArrayList<>();

        initWorkerThread();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // The receiver below checks this same action string before it reloads.
        filter.addAction("kUnLockUnitNotificationKey");
        broadcastManager.registerReceiver(unlockReceiver, filter);

        // For unitId 7 the URL ends in lessons/wetalkgetLessonList/7/?access_token= followed by
        // the current user's token. fetchLessonList adds the remaining query parameters.
        lessonListUrl = Global.componentsUrl + "lessons/wetalkgetLessonList/" + unitId +
                "/?access_token=" + WeApplication.currentUser.getAccess_token();
    }

    @AfterViews
    void initViews() {
        titleText.setText(unitName);
        // Without a head URL, both avatar views keep whatever their layout shows.
        if (WeApplication.currentUser.getHeadUrl() != null) {
            avatarImage.setImageURI(Uri.parse(WeApplication.currentUser.getHeadUrl()));
            avatarNavView.setLevelAndAvatar("Lv.1", WeApplication.currentUser.getHeadUrl());
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lessonRecyclerView.setLayoutManager(linearLayoutManager);

        SpaceItemDecoration decoration = new SpaceItemDecoration(20);
        lessonRecyclerView.addItemDecoration(decoration);


        // The adapter is built on the lessons field. The loaders clear and refill that same list
        // object in place and then only notify the adapter.
        adapter = new MSLessonListAdapter(getApplicationContext(), lessons);
        lessonRecyclerView.setAdapter(adapter);
        adapter.setListener(new MSLessonListAdapter.OnLessonClickListener() {
            @Override
            public void onLessonClick(int index) {
                LessonObject lessonObject = lessons.get(index);
                // Tests are gated by testLock and all other types by lessonLock. For example, a
                // test with testLock 1 ignores taps whatever its lessonLock is.
                if (lessonObject.type.equalsIgnoreCase("test")) {
                    if (lessonObject.testLock != 1) {
                        onLessonSelected(lessonObject, index);
                    }
                } else {
                    if (lessonObject.lessonLock != 1) {
                        onLessonSelected(lessonObject, index);
                    }
                }
            }

            @Override
            public void onRatingClick(int index) {
                // The tapped index is not used. Teachers get the homework correction screen and
                // every other user type gets the speech works screen.
                Intent intent = new Intent(WeMSLessonListActivity.this, StudentSpeechWorksActivity_.class);
                if (WeApplication.currentUser.getUser_type().equalsIgnoreCase("teacher")) {
                    intent = new Intent(WeMSLessonListActivity.this, TeacherCorrectHomeworkActivity_.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }
        });

        partsImageView.setPartsImageViewListener(new WeMSPartsImageView.PartsImageListener() {
            @Override
            public void onPartSelected(String tag) {
                // Reads the groups of the lesson in lessonId, which showPartsImageView opened the
                // picker for.
                Map<String, List<PartObject>> partsByTag = partsByLesson.get(lessonId + "");
                partList = partsByTag.get(tag);

                if (isNavigating) {
                    return;
                } else {
                    isNavigating = true;
                }

                // Message 2 reaches the worker thread after 300 ms, and the worker posts the
                // permission request back to the UI thread.
                workerHandler.sendEmptyMessageDelayed(2, 300);
            }

            @Override
            public void onHide() {
                // Pairs with showPartsImageView, which hides the lesson list while the picker is
                // open.
                lessonRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        avatarNavView.setViewListener(new WeMSUnitAvatarNavView.OnNavSelectedListener() {
            @Override
            public void onNavSelected(int index) {
                // Only index 0 is handled. Other indexes do nothing.
                if (index == 0) {
                    Intent intent = new Intent(WeMSLessonListActivity.this, DataActivity_.class);
                    startActivity(intent);
                }
            }
        });

        downloadView.setViewListener(new WeGoDownloadView.DownloadListener() {
            @Override
            public void onCancel() {
                // Cancels the download registered under this activity's tag. The view's own hiding
                // and reset are left to the download listener's callbacks.
                WeApplication.ossService.cancelTask(tag);
            }
        });

        fetchLessonList();
    }

    @Click(resName = {"nav_back", "avatar_view"})
    void onNavClick(View view) {
        if (view.getId() == R.id.nav_back) {
            // Cancels any running lesson download before leaving, so no callback reaches a
            // finished activity's views.
            WeApplication.ossService.cancelTask(tag);
            finish();
        } else if (view.getId() == R.id.avatar_view) {
            avatarNavView.show();
        }
    }

    /**
     * Any unlock broadcast reloads the whole lesson list. The network or database path is chosen
     * again at that moment.
     */
    BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("kUnLockUnitNotificationKey".equalsIgnoreCase(intent.getAction())) {
                fetchLessonList();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

        // Runs each time the activity stops being visible, including when a lesson screen opens
        // over it.
        app.stopSystemAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the worker looper, so a pending delayed launch or unzip message is not handled
        // after destruction.
        handlerThread.quit();
        workerHandler.removeCallbacksAndMessages(null);

        // Cancels both list requests, which are tagged with this activity, and any lesson download.
        OkHttpUtils.getInstance().cancelTag(this);
        WeApplication.ossService.cancelTask(tag);

        // Pairs with the registration in onCreate. Without it the local broadcast manager would
        // keep a reference to this destroyed activity.
        broadcastManager.unregisterReceiver(unlockReceiver);
    }


    // ----------------------- For Lesson List ---------------------------
    private void fetchLessonList() {
        try {
            // Offline, the list comes from the saved copy instead, and no request is made.
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                loadLessonsFromDb();
                return;
            }

            OkHttpUtils.get().url(lessonListUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Only logged. The list keeps whatever it held before, and no message
                            // is shown.
                            Global.logException(e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                int code = responseJson.getInt(Global.errorCodeKey);
                                if (code == 0) {
                                    // The list is cleared only on a success code, so an error code
                                    // or an unparsable body leaves the current lessons on screen.
                                    lessons.clear();
                                    JSONArray jsonArray = responseJson.getJSONArray("data");
                                    LessonObject lessonObject;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);

                                        lessonObject = new LessonObject(json, unitId);
                                        lessons.add(lessonObject);
                                    }
                                    // Stores the fresh list under the unit id, and the offline
                                    // branch reads lessons back by unit id.
                                    LessonObject.saveLessonObjectList(lessons, unitId + "");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    String message = responseJson.optString(Global.errorDescKey);
                                    // A missing description key gives "", so no toast appears.
                                    if (!message.isEmpty()) {
                                        ToastUtil.showLong(WeMSLessonListActivity.this, message);
                                    }
                                    // This code means the session is no longer valid. The user is
                                    // signed out and this screen closes after any server message
                                    // is shown.
                                    if (code == 999999) {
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

    private void loadLessonsFromDb() {
        Logger.log(tag, "getLessonsFromDB");
        lessons.clear();
        // Replaces the contents of the same list object the adapter was given, so notifying is
        // enough to redraw it.
        lessons.addAll(LessonObject.getLessonsWithUnitId(unitId));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void onLessonSelected(LessonObject lessonObject, int index) {
        if (lessonObject == null) {
            return;
        }

        // These writes replace the fields that fetchParts, the download error path and the
        // permission callback read later.
        lessonIndex = index;
        pictureUrl = lessonObject.getPicture_url();

        // With unitId 3, lessonId 12, name Intro and update_time 5, the lesson folder is files dir
        // + unitPath + "3/12", lessonPath is ".../3/12/Intro_5" and zipPath is
        // ".../3/12/Intro_5.zip".
        String unitFolderPath = getFilesDir().getPath() + Global.unitPath + unitId + "/" + lessonObject.lessonId;
        lessonPath = unitFolderPath + "/" + lessonObject.name + "_" + lessonObject.update_time;
        zipPath = lessonPath + ".zip";
        partsUrl = Global.componentsUrl + "lessonparts/wetalkgetLessonpartList/" + lessonObject.lessonId +
                "/?access_token=" + WeApplication.currentUser.getAccess_token();
        lessonId = lessonObject.lessonId;
        lessonType = lessonObject.type;
        lessonName = lessonObject.name;

        // An existing unzipped folder for this name and update_time means the download is skipped.
        if (Global.fileExists(lessonPath)) {
            downloadView.setVisibility(View.GONE);
            fetchParts();
        } else {
            // Clears the whole lesson folder, not just one version. When update_time changes from
            // 5 to 6, the old Intro_5 folder and any leftover zip are removed before Intro_6 is
            // fetched.
            Global.deleteFile(unitFolderPath);

            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                return;
            }

            // On a non-Wi-Fi connection the user is asked first. Button id 1 starts the download
            // and any other answer drops the selection.
            if (!Global.isWifiReady(this)) {
                DialogUtil.showAskDialog(this, "建议在Wifi网络环境下下载数据包!", null, "直接下载",
                        "取消", new DialogUtil.DialogCallback() {
                            @Override
                            public void onResult(int buttonId) {
                                if (buttonId == 1) {
                                    downloadLesson(lessonObject);
                                }
                            }
                        }, false);
            } else {
                downloadLesson(lessonObject);
            }
        }
    }

    private void downloadLesson(LessonObject object) {
        // Posted to the UI thread because the Wi-Fi dialog callback and direct calls both end up
        // here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadView.setVisibility(View.VISIBLE);
            }
        });

        // The unzip step receives this lesson folder path, which matches lessonPath from
        // onLessonSelected for the same lesson.
        final String lessonDir = getFilesDir().getPath() + Global.unitPath + unitId + "/" + object.lessonId;
        // Captured for this lesson when the download starts, so the unzip target does not follow
        // later changes to the lessonPath field.
        final String targetLessonPath = lessonDir + "/" + object.name + "_" + object.update_time;
        // Saves the object as "<name>_<update_time>.zip" inside the lesson folder. This is the
        // same file the worker finds by appending ".zip" to targetLessonPath. The activity tag
        // lets back, cancel and onDestroy stop it.
        WeApplication.ossService.download(object.getObject_key(),
                lessonDir,
                object.name + "_" + object.update_time + ".zip",
                tag,
                new OssDownloader.DownloadListener() {
                    @Override
                    public void onProgress2(final int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadView.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Hands the unzip to the worker thread, with the lesson path as the
                        // message object.
                        workerHandler.obtainMessage(1, targetLessonPath).sendToTarget();
                    }

                    @Override
                    public void onError(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadView.setVisibility(View.GONE);
                                downloadView.reset();
                                if (message != null && message.length() > 0) {
                                    ToastUtil.showLong(WeMSLessonListActivity.this, message);
                                }
                            }
                        });
                        Global.deleteFile(zipPath);
                    }
                });
    }
    // ==================================================================


    // ----------------------- For Parts List -----------------------------
    private void fetchParts() {
        // A cached entry returns early. An empty tag list shows nothing and is never requested
        // again while this activity lives.
        if (tagsByLesson.containsKey(lessonId + "")) {
            List<String> tags = tagsByLesson.get(lessonId + "");
            if (tags.size() > 0) {
                showPartTags(tags);
            }
            return;
        }

        try {
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                loadPartsFromDb();
                return;
            }

            // Only the network path shows the loading overlay, and every outcome of the request
            // below hides it.
            showLoading();

            // The response may arrive after another lesson is selected. These copies keep the
            // parts tied to the lesson that was requested.
            final int requestLessonId = lessonId;
            final String requestLessonType = lessonType, requestLessonName = lessonName;

            OkHttpUtils.get().url(partsUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            hideLoading();
                            Global.logException(e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.log(tag, response);

                            try {
                                JSONObject responseJson = new JSONObject(response);
                                int code = responseJson.getInt(Global.errorCodeKey);
                                if (code == 0) {
                                    JSONArray jsonArray = responseJson.getJSONArray("data");
                                    Map<String, List<PartObject>> parts;
                                    List<String> tags;
                                    // An existing tag map is cleared and reused, while the tag
                                    // list is always rebuilt.
                                    if (partsByLesson.containsKey(requestLessonId + "")) {
                                        parts = partsByLesson.get(requestLessonId + "");
                                        parts.clear();
                                        tags = new ArrayList<>();
                                    } else {
                                        parts = new HashMap<>();
                                        tags = new ArrayList<>();
                                    }
                                    JSONObject json;
                                    PartObject partObject;
                                    List<PartObject> allParts = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        json = jsonArray.getJSONObject(i);
                                        partObject = new PartObject(json, unitId, requestLessonId,requestLessonType,requestLessonName);

                                        allParts.add(partObject);

                                        // Groups parts by tag_name and keeps the order of first
                                        // appearance. For parts tagged A, B, A, the result is
                                        // {A:[p1,p3], B:[p2]} and tags [A, B], which opens the
                                        // picker with two tags.
                                        if (parts.containsKey(partObject.tag_name)) {
                                            List<PartObject> pageList = parts.get(partObject.tag_name);
                                            pageList.add(partObject);
                                        } else {
                                            List<PartObject> pageList = new ArrayList<PartObject>();
                                            pageList.add(partObject);
                                            parts.put(partObject.tag_name, pageList);

                                            tags.add(partObject.tag_name);
                                        }
                                    }
                                    // Every part is stored for the lesson so that loadPartsFromDb
                                    // can group them again offline.
                                    PartObject.savePartObjectList(allParts, requestLessonId + "");
                                    partsByLesson.put(requestLessonId + "", parts);
                                    tagsByLesson.put(requestLessonId + "", tags);

                                    final List<String> tagList = tags;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();

                                            // Both caches are updated regardless, but the parts
                                            // are shown only if the user has not moved to another
                                            // lesson meanwhile.
                                            if (requestLessonId == lessonId) {
                                                showPartTags(tagList);
                                            }
                                        }
                                    });
                                } else {
                                    // Error codes behave as in the lesson list: the overlay
                                    // closes, any server message is shown, and 999999 signs the
                                    // user out.
                                    hideLoading();
                                    String message = responseJson.optString(Global.errorDescKey);
                                    if (!message.isEmpty()) {
                                        ToastUtil.showLong(WeMSLessonListActivity.this, message);
                                    }
                                    if (code == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                hideLoading();
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            Global.logException(e);
        }
    }

    /**
     * Groups the stored parts exactly like the network response, for the lesson in lessonId. Only
     * partsByLesson is filled here, not tagsByLesson, so the next fetchParts for this lesson
     * checks the network again.
     */
    private void loadPartsFromDb() {
        Logger.log(tag, "getPartsFromDB");
        Map<String, List<PartObject>> parts;
        List<String> tags;
        if (partsByLesson.containsKey(lessonId + "")) {
            parts = partsByLesson.get(lessonId + "");
            parts.clear();
            tags = new ArrayList<>();
        } else {
            parts = new HashMap<>();
            tags = new ArrayList<>();
        }

        List<PartObject> allParts = PartObject.getPartsWithLessonId(lessonId);

        for (int i = 0; i < allParts.size(); i++) {
            PartObject partObject = allParts.get(i);

            if (parts.containsKey(partObject.tag_name)) {
                List<PartObject> pageList = parts.get(partObject.tag_name);
                pageList.add(partObject);
            } else {
                List<PartObject> pageList = new ArrayList<>();
                pageList.add(partObject);
                parts.put(partObject.tag_name, pageList);

                tags.add(partObject.tag_name);
            }
        }
        partsByLesson.put(lessonId + "", parts);
        final List<String> tagList = tags;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();

                showPartTags(tagList);
            }
        });
    }
    // ===========================================================

    private void initWorkerThread() {
        // Gives the unzip and the delayed launch one serial background thread, so messages run one
        // at a time in the order they were sent.
        handlerThread = new HandlerThread("wegolesson-coming");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    final String unzipLessonPath = (String) msg.obj;
                    // The archive name is the lesson path plus ".zip", which matches the file name
                    // passed to the download.
                    final String unzipZipPath = unzipLessonPath + ".zip";
                    try {
                        Logger.log(tag, "UnZipFolder:" + unzipZipPath + "," + unzipLessonPath);
                        // Extracts into the lesson path sent with the message. If this throws, the
                        // partial folder and the archive are removed and the download view is reset.
                        ZipUtil.unzip(unzipZipPath, unzipLessonPath);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadView.setVisibility(View.GONE);
                                downloadView.reset();

                                // Runs on the UI thread and reads the current lesson fields, so
                                // the parts loaded belong to whichever lesson is selected by then.
                                fetchParts();

                                // Deleted only after unzip returned normally. The lesson folder
                                // now exists, so the next selection of this lesson skips the download.
                                Global.deleteFile(unzipZipPath);
                            }
                        });
                    } catch (Exception e) {
                        Global.logException(e);
                        // Removes the partial folder. Otherwise the existence check in
                        // onLessonSelected would treat a broken unzip as a ready lesson.
                        FileHelper.deleteRecursively(new File(unzipLessonPath));
                        Global.deleteFile(unzipZipPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadView.setVisibility(View.GONE);
                                downloadView.reset();
                            }
                        });
                    }
                } else if (msg.what == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result arrives in permissionListener, on either the granted path
                            // or the denied path.
                            new TedPermission(WeMSLessonListActivity.this)
                                    .setPermissionListener(permissionListener)
                                    .setDeniedMessage("Please turn on permissions at [Setting] > [Permission]")
                                    .setGotoSettingButton(true)
                                    .setPermissions(Manifest.permission.RECORD_AUDIO)
                                    .check();
                        }
                    });
                }
            }
        };
    }

    private void showPartTags(List<String> tags) {
        // One tag skips the picker and launches its parts from index 0. Zero tags or two or more
        // tags go to the picker instead.
        if (tags.size() == 1) {
            String tag = tags.get(0);
            currentPartIndex = 0;
            Map<String, List<PartObject>> parts = partsByLesson.get(lessonId + "");
            partList = parts.get(tag);

            if (isNavigating) {
                return;
            } else {
                isNavigating = true;
            }

            workerHandler.sendEmptyMessageDelayed(2, 300);
        } else {
            showPartsImageView(tags);
        }
    }

    private void showPartsImageView(List<String> tagList) {
        // The lesson list is hidden while the picker is open and returns through onHide.
        lessonRecyclerView.setVisibility(View.GONE);
        // The lesson picture is shown with one choice per tag, and a choice comes back through
        // onPartSelected.
        partsImageView.loadParts(tagList, pictureUrl);
    }


    /**
     * Launches the lesson screen once the microphone permission is granted. It clears isNavigating
     * on both outcomes so that later taps can queue a new launch.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // Cleared before the null check, so a missing partList does not leave launches
            // blocked.
            isNavigating = false;
            if (partList == null) {
                return;
            }
            Logger.log(tag, "onPermissionGranted");

            // The screen is chosen by lesson name, ignoring case. "Game" opens the game screen,
            // "Mastery Test" opens the test screen without a start index, and anything else opens
            // the learning screen.
            if (lessonName.equalsIgnoreCase("Game")) {
                Intent intent = new Intent(WeMSLessonListActivity.this, WeGoGameActivity_.class);
                intent.putExtra("lesson_path", lessonPath);
                // partList always comes from an ArrayList built by the grouping loops or by
                // onCreate, so this cast holds.
                intent.putExtra("partList", (Serializable) partList);
                intent.putExtra("lesson_id", lessonId);
                intent.putExtra("currentJsonIndex", currentPartIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            } else if (lessonName.equalsIgnoreCase("Mastery Test")) {
                Intent intent = new Intent(WeMSLessonListActivity.this, WeMSMTTestActivity_.class);
                intent.putExtra("lesson_path", lessonPath);
                intent.putExtra("partList", (Serializable) partList);
                intent.putExtra("lesson_id", lessonId);
                startActivity(intent);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            } else {
                Intent intent = new Intent(WeMSLessonListActivity.this, WeMSLearnActivity_.class);
                intent.putExtra("lesson_path", lessonPath);
                intent.putExtra("partList", (Serializable) partList);
                intent.putExtra("lesson_id", lessonId);
                intent.putExtra("currentJsonIndex", currentPartIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            isNavigating = false;
            if (partList == null) {
                return;
            }
            // A denial only shows a hint, and the activity stays on the lesson list.
            ToastUtil.showShort(WeMSLessonListActivity.this,"请在设置中允许权限");
        }
    };


    /**
     * Posts to the UI thread, so this can be called from network callbacks or other threads.
     */
    void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingIndicator.smoothToShow();
            }
        });
    }

    /**
     * Also posted, so it can safely run from the request's error paths and from inside another
     * posted runnable.
     */
    void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.smoothToHide();
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

}
