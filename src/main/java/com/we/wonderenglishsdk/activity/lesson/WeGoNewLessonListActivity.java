/*
 * Shows the lessons of one unit as a horizontal list, makes sure each opened lesson's package is
 * on disk, and, after a microphone permission check, starts the screen for the part that was
 * picked. Lesson and part lists come from the server when the network is up and are saved locally;
 * without a network they are read back from that local store. Opening a lesson either finds its
 * extracted folder and loads its parts, or downloads a zip that a background handler thread unzips
 * before the parts are loaded. Parts are cached per lesson id. Choosing a part in partsView
 * triggers the permission check, and its listener starts the game, mt test or learn activity. The
 * lesson fields set by openLesson are shared by all these asynchronous callbacks.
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
import com.we.wonderenglishsdk.activity.learn.WeBaseLearnActivity;
import com.we.wonderenglishsdk.activity.learn.WeGoGameActivity_;
import com.we.wonderenglishsdk.activity.learn.WeGoMTTestActivity_;
import com.we.wonderenglishsdk.activity.learn.WeLearnActivity_;
import com.we.wonderenglishsdk.adapter.GoLessonListAdapter;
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
import com.we.wonderenglishsdk.views.WeGoPartsView;
import com.we.wonderenglishsdk.views.WeGoUnitAvatarNavView;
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

/**
 * The views and clicks declared here are bound by WeGoNewLessonListActivity_, which then calls
 * initViews, so the screen must be started through that subclass for these fields to be non-null.
 */
@EActivity(resName="weactivity_go_lesson_list")
public class WeGoNewLessonListActivity extends BaseActivity{
    @ViewById RelativeLayout rootLayout;
    @ViewById TextView titleView;
    @ViewById TextView levelView;
    @ViewById SimpleDraweeView avatarImage;
    @ViewById AVLoadingIndicatorView loadingIndicator;
    @ViewById RelativeLayout loadingLayout;
    @ViewById RecyclerView recyclerView;
    @ViewById WeGoDownloadView downloadView;
    @ViewById
    WeGoPartsView partsView;
    @ViewById
    WeGoUnitAvatarNavView avatarNavView;
    /**
     * Read from the "unit_id" extra, defaulting to 0, and used in both request URLs and as the
     * local storage key for the lesson list.
     */
    private int unitId;
    private String unitName;
    String lessonListUrl;
    String lessonPath;
    String lessonZipPath;
    /**
     * Built by openLesson for the lesson just opened and read by loadParts.
     */
    String partListUrl;
    /**
     * lessonId, lessonName, lessonType, lessonPath and lessonZipPath describe the lesson opened
     * most recently. openLesson sets them, and the download, part-loading and permission
     * callbacks read them later. Opening another lesson in between redirects those callbacks to
     * the new lesson.
     */
    int lessonId;
    String lessonName;
    String lessonType;
    int lessonIndex;
    private LocalBroadcastManager localBroadcastManager;
    private HandlerThread handlerThread;
    private Handler workerHandler;
    /**
     * The adapter is given this same list object, so it is only ever changed in place with clear
     * and add. Replacing it would leave the adapter showing the old list.
     */
    private List<LessonObject> lessons;
    /**
     * Replaced from partsCache when a part is selected. It is null when the current lesson has no
     * cache entry, and the permission callbacks then do nothing.
     */
    private List<PartObject> partList;
    /**
     * Keyed by the lesson id as a string. Entries come from a successful server response or from
     * the local store. Once a lesson has an entry, even an empty list, loadParts no longer asks
     * the server for it.
     */
    private Map<String,List<PartObject>> partsCache;
    /**
     * Sent as "currentJsonIndex" to the game and learn screens. The mt screen does not receive it.
     */
    private int currentPartIndex;
    private GoLessonListAdapter lessonAdapter;
    private int counter = 0;
    /**
     * True while a microphone permission check is pending. It is cleared when permission is
     * granted or denied.
     */
    private boolean permissionRequested = false;
    /**
     * Reloads the lesson list when the unlock action is broadcast locally, so that lock flags
     * shown on the items are refreshed. The action is compared ignoring case.
     */
    BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("kUnLockUnitNotificationKey".equalsIgnoreCase(intent.getAction())) {
                loadLessons();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getIntExtra("unit_id",0);
        unitName = getIntent().getStringExtra("unit_name");
        lessons = new ArrayList<>();
        partsCache = new HashMap<>();
        partList = new ArrayList<>();
        // Started before any download can begin, so workerHandler already exists when a completed
        // download posts its unzip message.
        initWorkerThread();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kUnLockUnitNotificationKey");
        localBroadcastManager.registerReceiver(unlockReceiver,intentFilter);
        // The access token is embedded once, so WeApplication.currentUser must already be set when
        // this screen is created.
        lessonListUrl = Global.componentsUrl+"lessons/wetalkgetLessonList/"+unitId+"/?access_token="+WeApplication.currentUser.getAccess_token();
        // This audio is stopped again in onStop.
        app.playRawAudio(R.raw.wego_playground,null);
    }
    @AfterViews
    void initViews(){
        titleView.setText(unitName);
        // The avatar and the nav view are only filled in when a head URL exists. The level text is
        // always "Lv.1".
        if (WeApplication.currentUser.getHeadUrl() != null){
            avatarImage.setImageURI(Uri.parse(WeApplication.currentUser.getHeadUrl()));
            avatarNavView.setLevelAndAvatar("Lv.1",WeApplication.currentUser.getHeadUrl());
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(20));
        lessonAdapter = new GoLessonListAdapter(getApplicationContext(),lessons);
        recyclerView.setAdapter(lessonAdapter);
        lessonAdapter.setOnItemClickListener(new GoLessonListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                LessonObject lessonObject = lessons.get(position);
                // Items whose type is "test", in any case, are gated by testLock and all others by
                // lessonLock. A value of 1 ignores the click, and any other value opens the
                // lesson. For example, type "Test" with testLock 0 opens the lesson.
                if (lessonObject.type.equalsIgnoreCase("test")){
                    if (lessonObject.testLock != 1){
                        openLesson(lessonObject,position);
                    }
                }else{
                    if (lessonObject.lessonLock != 1){
                        openLesson(lessonObject,position);
                    }
                }
            }
        });
        partsView.setViewListener(new WeGoPartsView.PartsViewListener() {
            @Override
            public void onPartSelected(int index) {
                currentPartIndex = index;
                // The parts are taken from the cache at the moment of selection, keyed by the most
                // recently opened lesson.
                partList = partsCache.get(""+lessonId);
                // Repeated taps while a permission check is still open do not start a second
                // check.
                if (permissionRequested){
                    return;
                }
                permissionRequested = true;
                new TedPermission(WeGoNewLessonListActivity.this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage("Please turn on permissions at [Setting] > [Permission]")
                        .setGotoSettingButton(true)
                        .setPermissions(Manifest.permission.RECORD_AUDIO)
                        .check();
            }

            @Override
            public void onOutsideTouch() {
                // The hide is posted to the UI thread, so this callback may arrive on any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partsView.setVisibility(View.GONE);
                    }
                });
            }
        });
        avatarNavView.setViewListener(new WeGoUnitAvatarNavView.NavViewListener() {
            @Override
            public void onMenuItemSelected(int index) {
                // Only menu index 0 has an action.
                if (index == 0){
                    Intent intent = new Intent(WeGoNewLessonListActivity.this,com.we.wonderenglishsdk.activity.lesson.DataActivity_.class);
                    startActivity(intent);
                }
            }
        });
        downloadView.setViewListener(new WeGoDownloadView.DownloadListener() {
            @Override
            public void onCancel() {
                // Uses the same tag that downloadLesson passes to ossService.download, so the
                // running lesson download is cancelled.
                WeApplication.ossService.cancelTask(tag);
            }
        });
        loadLessons();
    }
    /**
     * Chooses the target screen from lessonName, ignoring case: "Game" opens the game screen, "mt"
     * opens the MT test screen, and any other name opens the learn screen in WeGo mode. All three
     * receive the lesson folder path, the selected parts and the lesson id.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            permissionRequested = false;
            if (partList == null){
                return;
            }
            Logger.log(tag,"onPermissionGranted");
            if (lessonName.equalsIgnoreCase("Game")){
                Intent intent = new Intent(WeGoNewLessonListActivity.this, WeGoGameActivity_.class);
                intent.putExtra("lesson_path", lessonPath);
                intent.putExtra("partList", (Serializable) partList);
                intent.putExtra("lesson_id", lessonId);
                intent.putExtra("currentJsonIndex", currentPartIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            } else if(lessonName.equalsIgnoreCase("mt")){
                Intent intent = new Intent(WeGoNewLessonListActivity.this,WeGoMTTestActivity_.class);
                intent.putExtra("lesson_path", lessonPath);
                intent.putExtra("partList", (Serializable) partList);
                intent.putExtra("lesson_id", lessonId);
                startActivity(intent);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }else {
                Intent intent = new Intent(WeGoNewLessonListActivity.this,WeLearnActivity_.class);
                intent.putExtra("lesson_path",lessonPath);
                intent.putExtra("partList", (Serializable) partList);
                intent.putExtra("lesson_id", lessonId);
                intent.putExtra("currentJsonIndex", currentPartIndex);
                intent.putExtra("activityType", WeBaseLearnActivity.WeLearnActivityType.WeLearnActivityTypeWeGo);
                startActivity(intent);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            permissionRequested = false;
            // The flag is cleared even when partList is null, so a later selection can ask for
            // permission again.
            if (partList == null){
                return;
            }
            ToastUtil.showShort(WeGoNewLessonListActivity.this,"请在设置中允许权限");
        }
    };
    /**
     * Back cancels any download before finishing. A click on the loading layout matches neither
     * branch, so that overlay reacts to taps without doing anything.
     */
    @Click(resName = {"nav_back","avatar_view","loading_layout"})
    void onNavClick(View view){
        if (view.getId() == R.id.nav_back){
            WeApplication.ossService.cancelTask(tag);
            finish();
        }else if (view.getId() == R.id.avatar_view){
            avatarNavView.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the audio that onCreate started.
        app.stopSystemAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running lesson download.
        WeApplication.ossService.cancelTask(tag);
        // Quitting the looper means no further queued unzip messages are handled. An unzip that is
        // already running still finishes and posts its UI work.
        handlerThread.quit();
        workerHandler.removeCallbacksAndMessages(null);
        // Cancels the lesson and part requests, since both are tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
        localBroadcastManager.unregisterReceiver(unlockReceiver);
    }
    /**
     * Can be called from any thread, because the view update is posted to the UI thread.
     */
    private void showParts(final List<PartObject> parts){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partsView.setVisibility(View.VISIBLE);
                partsView.setPartsItems(parts);
            }
        });
    }
    /**
     * Without a network, the saved list for this unit is shown. Otherwise a GET request is sent;
     * on success it replaces the list, saves it and refreshes the adapter. Request failures are
     * only logged and leave the current list unchanged.
     */
    private void loadLessons(){
        try{
            if (!Global.checkNetwork(this)){
                ToastUtil.showLong(WeGoNewLessonListActivity.this, "网络未连接");
                loadLessonsFromDb();
                return;
            }
            OkHttpUtils
                    .get()
                    .url(lessonListUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response,id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                        }

                        public void handleResponse(final String responseStr, final int id){
                            Logger.log(tag,responseStr);
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                int errorCode = jsonObject.getInt(Global.errorCodeKey);
                                if (errorCode == 0){
                                    // The old items are cleared only after errorCode 0 has been
                                    // read, so an error response keeps the list that was shown
                                    // before.
                                    lessons.clear();
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i<dataArray.length(); i++){
                                        JSONObject itemObject = dataArray.getJSONObject(i);
                                        LessonObject lessonObject = new LessonObject(itemObject,unitId);
                                        lessons.add(lessonObject);
                                    }
                                    // Saved under the unit id so that loadLessonsFromDb can show
                                    // the same list when offline.
                                    LessonObject.saveLessonObjectList(lessons, ""+unitId);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lessonAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }else {
                                    String errorDesc = jsonObject.optString(Global.errorDescKey);
                                    if (!errorDesc.isEmpty()){
                                        ToastUtil.showLong(WeGoNewLessonListActivity.this, errorDesc);
                                    }
                                    // Any nonzero code shows the server's description if one is
                                    // given. Only code 999999 also signs the user out and closes
                                    // the screen.
                                    if (errorCode == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            }catch (Exception ex){
                                // JSON parsing errors are only printed.
                                ex.printStackTrace();
                            }
                        }
                    });
        }catch (Exception ex){
            Global.logException(ex);
        }
    }
    private void loadLessonsFromDb(){
        Logger.log(tag,"getLessonsFromDB");
        lessons.clear();
        lessons.addAll(LessonObject.getLessonsWithUnitId(unitId));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lessonAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Sets the shared lesson fields and then either loads parts from an extracted folder or starts
     * a download. For example, with unitId 3, lessonId 12, name "Game" and update_time 1600, the
     * folder is files dir + Global.unitPath + "3/12". The lesson path is that folder plus
     * "/Game_1600", and the zip path is the lesson path plus ".zip".
     */
    private void openLesson(LessonObject object,int position){
        if (object == null){
            return;
        }
        lessonIndex = position;
        String unitPathStr = getFilesDir().getPath() + Global.unitPath;
        String unitFolder = unitPathStr  + unitId+"/"+object.lessonId;
        lessonPath = unitFolder +"/"+ object.name+"_"+object.update_time;
        lessonZipPath = lessonPath+".zip";
        partListUrl = Global.componentsUrl+"lessonparts/wetalkgetLessonpartList/"+object.lessonId+"/?access_token="+WeApplication.currentUser.getAccess_token();
        lessonId = object.lessonId;
        lessonType = object.type;
        lessonName = object.name;
        // Because update_time is part of the folder name, a lesson updated on the server has no
        // matching folder and is downloaded again.
        if (Global.fileExists(lessonPath)){
            downloadView.setVisibility(View.GONE);
            loadParts();
        }else {
            // Removes the whole lesson folder first, including older versions and leftover zips,
            // before any new download.
            Global.deleteFile(unitFolder);

            if (!Global.checkNetwork(WeGoNewLessonListActivity.this)){
                ToastUtil.showLong(WeGoNewLessonListActivity.this, "网络未连接");
            }else{
                // Off Wi-Fi the user is asked first, and only a dialog result of 1 starts the
                // download.
                if (!Global.isWifiReady(this)){
                    DialogUtil.showAskDialog(WeGoNewLessonListActivity.this, "建议在Wifi网络环境下下载数据包!", null,"直接下载","取消", new DialogUtil.DialogCallback() {
                        @Override
                        public void onResult(int which) {
                            if (which == 1){
                                downloadLesson(object);
                            }
                        }
                    },false);
                }else {
                    downloadLesson(object);
                }
            }
        }
    }
    /**
     * Recomputes the paths from the given object rather than from the shared fields. This way the
     * unzip target always matches the zip that was downloaded, even if another lesson is opened
     * meanwhile. The zip is named after the lesson folder plus ".zip", which is exactly the path
     * the worker unzips.
     */
    private void downloadLesson(final LessonObject object){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadView.setVisibility(View.VISIBLE);
            }
        });
        String unitPathStr = getFilesDir().getPath() + Global.unitPath;
        String unitFolderStr = unitPathStr  + unitId+"/"+object.lessonId;
        String zipTitle = object.name+"_"+object.update_time+".zip";
        final String targetPath = unitFolderStr+"/"+object.name+"_"+object.update_time;
        WeApplication.ossService.download(object.getObject_key(),unitFolderStr,zipTitle, tag, new OssDownloader.DownloadListener() {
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
                // Extraction is handed to the worker thread as message 1 carrying the target
                // folder path, so it runs off the UI thread.
                workerHandler.obtainMessage(1, targetPath).sendToTarget();
            }

            @Override
            public void onError(final String errorStr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadView.setVisibility(View.GONE);
                        downloadView.reset();
                        if (errorStr != null && errorStr.length()>0){
                            ToastUtil.showLong(WeGoNewLessonListActivity.this, errorStr);
                        }
                    }
                });
                // Deletes the zip at lessonZipPath, which is the path of the lesson opened most
                // recently.
                Global.deleteFile(lessonZipPath);
            }
        });
    }
    /**
     * The cache is checked first. A non-empty cached list is shown at once, while a cached empty
     * list returns without showing anything. Otherwise parts come from the local store when
     * offline, or from the server behind the loading overlay.
     */
    private void loadParts(){
        if (partsCache.containsKey(""+lessonId)){
            final List<PartObject> parts = partsCache.get(""+lessonId);
            if (parts.size() > 0){
                showParts(parts);
            }
            return;
        }
        try{
            if (!Global.checkNetwork(this)){
                ToastUtil.showLong(WeGoNewLessonListActivity.this, "网络未连接");
                loadPartsFromDb();
                return;
            }
            showLoading();
            OkHttpUtils
                    .get()
                    .url(partListUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response,id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            hideLoading();
                            Global.logException(e);
                        }

                        public void handleResponse(final String responseStr, final int id){
                            Logger.log(tag,responseStr);
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                int errorCode = jsonObject.getInt(Global.errorCodeKey);
                                if (errorCode == 0){
                                    final List<PartObject> parts = new ArrayList<>();
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i<dataArray.length(); i++){
                                        JSONObject itemObject = dataArray.getJSONObject(i);
                                        // Each part records the unit and the lesson id, type and
                                        // name, all read from the shared fields when the response
                                        // arrives.
                                        PartObject partObject = new PartObject(itemObject,unitId,lessonId,lessonType,lessonName);
                                        parts.add(partObject);
                                    }
                                    // The parts are saved for offline use and cached, so opening
                                    // the same lesson again skips the network.
                                    PartObject.savePartObjectList(parts, ""+lessonId);
                                    partsCache.put(""+lessonId,parts);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            showParts(parts);
                                        }
                                    });
                                }else {
                                    // Every non-success path hides the overlay that showLoading
                                    // displayed before the request.
                                    hideLoading();
                                    String errorDesc = jsonObject.optString(Global.errorDescKey);
                                    if (!errorDesc.isEmpty()){
                                        ToastUtil.showLong(WeGoNewLessonListActivity.this, errorDesc);
                                    }
                                    if (errorCode == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            }catch (Exception ex){
                                hideLoading();
                                ex.printStackTrace();
                            }
                        }
                    });
        }catch (Exception ex){
            Global.logException(ex);
        }
    }
    /**
     * Caches the result even when it is empty, so loadParts will not ask the server for this
     * lesson again while the activity lives.
     */
    private void loadPartsFromDb(){
        Logger.log(tag,"getPartsFromDB");
        final List<PartObject> parts = PartObject.getPartsWithLessonId(lessonId);
        partsCache.put(""+lessonId,parts);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showParts(parts);
            }
        });
    }
    /**
     * A single background looper runs unzip jobs one after another.
     */
    private void initWorkerThread(){
        handlerThread = new HandlerThread("wegolesson-coming");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Message 1 means the zip of the lesson folder in msg.obj has finished downloading.
                if (msg.what == 1){
                    final String folderPath = (String) msg.obj;
                    final String zipPath = folderPath + ".zip";
                    try {
                        Logger.log(tag,"UnZipFolder:"+zipPath+","+folderPath);
                        // Extracts to the lesson folder, the one openLesson checks to skip
                        // downloading next time.
                        ZipUtil.unzip(zipPath,folderPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadView.setVisibility(View.GONE);
                                downloadView.reset();
                                loadParts();
                                // The archive is deleted only after extraction returned. If unzip
                                // throws, the partial folder is removed and the zip stays on disk.
                                Global.deleteFile(zipPath);
                            }
                        });
                    }catch (Exception ex){
                        Global.logException(ex);
                        // Removes a partly extracted folder so that openLesson will not treat it
                        // as a complete lesson next time.
                        FileHelper.deleteRecursively(new File(folderPath));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadView.setVisibility(View.GONE);
                                downloadView.reset();
                            }
                        });
                    }
                }
            }
        };
    }
    /**
     * showLoading and hideLoading post their view changes, so either may be called from any
     * thread.
     */
    void showLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingIndicator.smoothToShow();
            }
        });
    }
    void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.smoothToHide();
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
}
