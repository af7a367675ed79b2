/*
 * Shows the parts of one lesson as a swipeable pager of cards and opens the learning screen for
 * the part the user taps. Once the views are bound, it plays an audio cue chosen by lesson name.
 * It then either uses an existing unzipped lesson folder, or downloads the lesson zip, unzips it
 * on a background HandlerThread and deletes the zip. The part list is fetched from the server and
 * cached through PartObject. When the device is offline, or the request or its parsing fails, the
 * cached parts are shown instead. Tapping a part asks for the record-audio permission, then
 * fetches that part's detail (or its cached copy when offline) and passes it to the learning
 * activity.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.wang.avi.AVLoadingIndicatorView;
import com.lanvatia.cube.util.FileHelper;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.activity.learn.NewLearnActivity_;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.OssDownloader;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.util.ZipUtil;
import com.we.wonderenglishsdk.model.PartDetailObject;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.views.DownloadView;
import com.we.wonderenglishsdk.views.ItemPart;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout and the view fields below are bound only after onCreate has run, so those fields are
 * still null inside onCreate and first usable in initViews.
 */
@EActivity(resName = "weactivity_part_list")
public class PartListActivity extends BaseActivity{

    @ViewById(resName = "nav_title")
    TextView titleView;
    @ViewById(resName = "part_viewpager")
    ViewPager viewPager;
    @ViewById(resName = "part_indicator")
    CircleIndicator indicator;
    @ViewById(resName = "download_view")
    DownloadView downloadView;
    @ViewById(resName = "avi_loading")
    AVLoadingIndicatorView loadingIndicator;

    /**
     * Pages come from partViews, not from partObjects, so both lists must be rebuilt before the
     * adapter is notified.
     */
    PartPagerAdapter pagerAdapter;
    PartPageTransformer pageTransformer;

    /**
     * Filled from intent extras in onCreate; the numeric ids default to 0 when an extra is
     * missing.
     */
    int lessonId;
    int unitId;
    String lessonName;
    String lessonUpdateTime;
    String lessonType;
    String lessonObjectKey;
    String partListUrl;
    String zipUrl;
    /**
     * Example: unitId 3, lessonId 12, name Dialog and update time T give lessonDir = filesDir +
     * unitPath + "3/12", unzipPath = lessonDir + "/Dialog_T" and zipPath = that path + ".zip". A
     * new update time therefore maps to a new folder.
     */
    String lessonDir;
    String unzipPath;
    String zipPath;
    /**
     * Runs the blocking unzip off the main thread; its handler acts only on message 1, which the
     * download's completion callback sends.
     */
    private HandlerThread timerThread;
    private Handler timerHandler;
    /**
     * Kept in step: index i of partViews is the card for index i of partObjects, and both are
     * cleared and refilled together.
     */
    List<PartObject> partObjects = new ArrayList<>();
    List<ItemPart> partViews = new ArrayList<>();
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set when a card is tapped, then read later by the permission listener, the detail request
     * and openLearnActivity.
     */
    private PartObject selectedPart;
    /**
     * Set by the first tap so that further taps are ignored until onPause clears it; a quick
     * double tap therefore starts only one permission check.
     */
    private boolean partClickHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register unlock unit notification receiver
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter ift = new IntentFilter();
        ift.addAction("kUnLockUnitNotificationKey");
        // Unregistered in onDestroy with the same manager and receiver.
        localBroadcastManager.registerReceiver(unlockReceiver, ift);

        // Must be ready before any download can finish, because the download's onComplete posts
        // straight to timerHandler.
        initTimerThread();

        lessonId = getIntent().getIntExtra("lesson_id", 0);
        unitId = getIntent().getIntExtra("unit_id",0);
        lessonName = getIntent().getStringExtra("lesson_name");
        lessonUpdateTime = getIntent().getStringExtra("lesson_update_time");
        lessonType = getIntent().getStringExtra("lesson_type");
        lessonObjectKey = getIntent().getStringExtra("lesson_objectKey");
        zipUrl = getIntent().getStringExtra("zip_url");

        Logger.log(tag, "onCreate:" + lessonId);

        // Build part list request url
        partListUrl = Global.componentsUrl + "lessonparts/wetalkgetLessonpartList"
                + "/" + lessonId
                + "/?access_token=" + WeApplication.currentUser.getAccess_token();

        // The directory and file name passed to the downloader rebuild this same path, so the
        // downloaded file lands exactly at zipPath.
        lessonDir = getFilesDir().getPath()+ Global.unitPath + unitId + "/" + lessonId;
        unzipPath = lessonDir + "/"+ lessonName + "_" + lessonUpdateTime;
        zipPath = unzipPath+ ".zip";
    }

    @AfterViews
    void initViews(){

        // Set title
        titleView.setText(lessonName);

        // Init pageAdapter
        pagerAdapter = new PartPagerAdapter();
        // The adapter is set before indicator.setViewPager, which reads the pager's adapter.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(4);

        // Set transformer
        pageTransformer = new PartPageTransformer(viewPager);
        // Passing true asks the pager to draw pages from last to first, so the centred card can
        // overlap the scaled neighbours.
        viewPager.setPageTransformer(true, pageTransformer);

        indicator.setViewPager(viewPager);
        // Lets the indicator dots follow every notifyDataSetChanged on the adapter.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        // Play system audio according to lesson type
        int systemAudioIndex = 4;   // Default audio index

        // Matching is case-insensitive and uses lessonName, not lessonType; any other name keeps
        // index 4. lessonName must be non-null here.
        if (lessonName.equalsIgnoreCase("Passage")) {
            // PASSAGE
            systemAudioIndex = 4;
        } else if (lessonName.equalsIgnoreCase("Dialog")) {
            // DIALOG
            systemAudioIndex = 5;
        } else if (lessonName.equalsIgnoreCase("Review")) {
            // REVIEW
            systemAudioIndex = 6;
        } else if (lessonName.equalsIgnoreCase("Grammar")) {
            // GRAMMAR
            systemAudioIndex = 7;
        }

        // The callback is empty, so nothing waits for the cue to finish.
        app.playSystemAudio(systemAudioIndex, new WeApplication.PlaybackCallback() {
            @Override
            public void onFinished() {
            }
        });

        // While a download is showing, leaving goes through this button. On confirm (result 1) it
        // cancels the tagged download, removes any partial zip and closes the screen.
        downloadView.setDownListener(new DownloadView.DownListener() {
            @Override
            public void onDownClick() {
                DialogUtil.showAskDialog(PartListActivity.this, "是否确定退出?", null, "确定", "取消", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int result) {
                        if (result == 1) {
                            WeApplication.ossService.cancelTask(tag);
                            Global.deleteFile(zipPath);
                            finish();
                        }
                    }
                }, false);
            }
        });

        // Called last, because it may call requestPartList, which notifies the adapter created
        // above.
        checkLessonData();
    }

    @Click(resName = "nav_back")
    void onBackClick(View view){
        if(view.getId() == R.id.nav_back){

            // If downloading, return
            if (downloadView.getVisibility() == View.VISIBLE) {
                return;
            }

            WeApplication.ossService.cancelTask(tag);
            finish();
        }
    }

    /**
     * An existing unzip folder counts as a finished download; only its absence triggers a
     * download.
     */
    private void checkLessonData() {
        if (Global.fileExists(unzipPath)) {
            downloadView.setVisibility(View.GONE);
            requestPartList();
        } else {
            // Check if network is available.
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                hideLoading();
                return;
            }

            // Clears the whole lesson folder, including folders for older update times and
            // leftover zips, before a fresh download.
            Global.deleteFile(lessonDir);

            // If is not WIFI, show confirm dialog.
            if (!Global.isWifiReady(this)) {
                // If the user cancels here, nothing is downloaded and the download view stays as
                // it is.
                DialogUtil.showAskDialog(this, "建议在Wifi网络环境下下载数据包!", null, "直接下载", "取消", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int result) {
                        if (result == 1) {
                            downloadLesson();
                        }
                    }
                }, false);
            } else {
                downloadLesson();
            }
        }
    }

    /**
     * The tag passed here is the one that cancelTask uses in the back handler, in the
     * download-view dialog and in onDestroy.
     */
    private void downloadLesson() {
        WeApplication.ossService.download(lessonObjectKey,
                getFilesDir().getPath()+ Global.unitPath + unitId + "/" +lessonId,
                lessonName + "_" + lessonUpdateTime + ".zip",
                tag,
                new OssDownloader.DownloadListener() {
                    @Override
                    public void onProgress2(final int progress) {
                        // Progress is posted to the UI thread before it touches the view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadView.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Extraction is handed to the timer thread, so the completion callback
                        // itself does no file work.
                        timerHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(final String description) {
                        Global.deleteFile(zipPath);

                        // Show toast
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty description shows no toast.
                                if (description != null && description.length() > 0) {
                                    ToastUtil.showLong(PartListActivity.this, description);
                                }
                            }
                        });
                    }
                });

    }

    /**
     * Both show and hide post to the UI thread, so they can be called from network callbacks.
     */
    void showLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.smoothToShow();
            }
        });
    }

    void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.smoothToHide();
            }
        });
    }

    private void requestPartList() {

        try {
            // Check if network is available.
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                hideLoading();
                loadPartsFromDb();
                return;
            } else {
                showLoading();
            }

            // The request is tagged with this activity, so onDestroy's cancelTag drops it if the
            // screen closes first.
            OkHttpUtils.get()
                    .url(partListUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(PartListActivity.this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            hideLoading();
                            Global.logException(e);

                            loadPartsFromDb();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.log(tag, response);

                            try {
                                JSONObject responseInfo = new JSONObject(response);

                                int errorCode = responseInfo.getInt(Global.errorCodeKey);
                                if (errorCode == 0) {

                                    // Clearing first lets repeated calls, such as those from the
                                    // unlock broadcast, replace the list rather than append to it.
                                    partObjects.clear();
                                    partViews.clear();

                                    final JSONArray data = responseInfo.getJSONArray("data");
                                    for (int i = 0; i<data.length(); i++) {

                                        JSONObject partInfo = data.getJSONObject(i);
                                        PartObject partObject = new PartObject(partInfo, unitId, lessonId, lessonType, lessonName);
                                        partObjects.add(partObject);
                                        ItemPart itemView = new ItemPart(PartListActivity.this);
                                        itemView.setPartObject(partObject);
                                        itemView.setmListener(new ItemPart.OnPartClickListener() {
                                            @Override
                                            public void onPartClick(PartObject partObject) {
                                                if (partClickHandled) {
                                                    return;
                                                }
                                                partClickHandled = true;
                                                selectedPart = partObject;
                                                // The result arrives in permissionListener, which
                                                // reads selectedPart.
                                                new TedPermission(PartListActivity.this)
                                                        .setPermissionListener(permissionListener)
                                                        .setDeniedMessage("Please turn on permissions at [Setting] > [Permission]")
                                                        .setGotoSettingButton(true)
                                                        .setPermissions("android.permission.RECORD_AUDIO")
                                                        .check();
                                            }
                                        });
                                        // Cards after the first start at the transformer's 0.85
                                        // minimum scale and 10 px left. The transformer skips its
                                        // first calls, so this sets their look on the first
                                        // layout.
                                        if (i > 0) {
                                            itemView.setScaleX(0.85f);
                                            itemView.setScaleY(0.85f);
                                            itemView.setTranslationX(-10.f);
                                        }
                                        partViews.add(itemView);
                                    }
                                    // Caches the fresh list under the lesson id as a string;
                                    // loadPartsFromDb reads it back by the numeric id.
                                    PartObject.savePartObjectList(partObjects, lessonId+"");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The pager is refreshed and the loading indicator
                                            // hidden even when the list is empty.
                                            hideLoading();
                                            pagerAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    // Any non-zero code falls back to the cached parts before any
                                    // message is shown.
                                    loadPartsFromDb();
                                    hideLoading();

                                    // optString returns an empty string for a missing key, so no
                                    // toast appears then.
                                    String errorDesc = responseInfo.optString(Global.errorDescKey);
                                    if (!errorDesc.isEmpty())
                                        ToastUtil.showLong(PartListActivity.this, errorDesc);

                                    // For code 999999 the user is signed out and this screen
                                    // closes.
                                    if (errorCode == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }

                            } catch (Exception e) {
                                // Parse errors are printed, the loading indicator is hidden and
                                // cached parts are shown.
                                e.printStackTrace();
                                hideLoading();
                                loadPartsFromDb();
                            }
                        }
                    });

        } catch (Exception ex) {
            // Only exceptions thrown while building or sending the request reach this handler;
            // callback failures are handled inside the callback.
            Global.logException(ex);
        }
    }

    // If network invalid. get from db
    private void loadPartsFromDb() {
        Logger.log(tag, "getPartsFromDB");

        partObjects.clear();
        // An empty cache gives an empty pager, and the loading indicator is still hidden.
        partObjects.addAll(PartObject.getPartsWithLessonId(lessonId));

        partViews.clear();
        // Builds the cards the same way as the online path, including the scaled start for cards
        // after the first.
        for (int i = 0; i < partObjects.size(); i++) {
            PartObject partObject = partObjects.get(i);
            ItemPart itemView = new ItemPart(PartListActivity.this);
            itemView.setPartObject(partObject);
            itemView.setmListener(new ItemPart.OnPartClickListener() {
                @Override
                public void onPartClick(PartObject partObject) {
                    if (partClickHandled) {
                        return;
                    }
                    partClickHandled = true;
                    selectedPart = partObject;
                    new TedPermission(PartListActivity.this)
                            .setPermissionListener(permissionListener)
                            .setDeniedMessage("Please turn on permissions at [Setting] > [Permission]")
                            .setGotoSettingButton(true)
                            .setPermissions("android.permission.RECORD_AUDIO")
                            .check();
                }
            });
            if (i > 0) {
                itemView.setScaleX(0.85f);
                itemView.setScaleY(0.85f);
                itemView.setTranslationX(-10.f);
            }
            partViews.add(itemView);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                pagerAdapter.notifyDataSetChanged();
            }
        });

    }

    BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast triggers a full refetch of the part list, which replaces the
            // current pages.
            if ("kUnLockUnitNotificationKey".equalsIgnoreCase(intent.getAction())) {
                requestPartList();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Re-enables card taps whenever the screen loses focus, for example when the learning
        // screen opens over it.
        partClickHandled = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels in-flight list and detail requests tagged with this activity, and any lesson
        // download.
        OkHttpUtils.getInstance().cancelTag(this);
        WeApplication.ossService.cancelTask(tag);

        // Unregister receiver
        localBroadcastManager.unregisterReceiver(unlockReceiver);

        // Quitting the looper discards undelivered messages, so a pending unzip never starts after
        // destroy.
        timerThread.quit();
        timerHandler.removeCallbacksAndMessages(null);

    }

    PermissionListener permissionListener = new PermissionListener() {
        @Override public void onPermissionGranted() {

            // Guards against a result that arrives when no card was tapped.
            if (selectedPart == null) {
                return;
            }

            Logger.log(tag, "PartItemClick:" + zipUrl);

            // The permission is only asked for here; the learning screen is opened only once it is
            // granted.
            requestPartDetail();
        }

        @Override public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            if (selectedPart == null) {
                return;
            }

            ToastUtil.showShort(PartListActivity.this,"请在设置中允许权限");
        }
    };

    private void initTimerThread() {
        // The thread is started at once, because its looper must exist before the handler is
        // created on it.
        timerThread = new HandlerThread("timer-coming");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {
                    try {
                        Logger.log(tag, "UnZipFolder:" + zipPath + "," + unzipPath);
                        // Blocks the timer thread until extraction ends; a failure goes to the
                        // catch branch below.
                        ZipUtil.unzip(zipPath, unzipPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadView.setVisibility(View.GONE);
                                // requestPartList runs only after the unzip folder exists, so a
                                // later visit skips the download. The zip is deleted afterwards.
                                requestPartList();
                                Global.deleteFile(zipPath);
                            }
                        });

                    } catch (Exception ex){
                        Global.logException(ex);
                        // A half-extracted folder would count as downloaded; the next open downloads again.
                        FileHelper.deleteRecursively(new File(unzipPath));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure only the download view is hidden; no part list is
                                // requested, so the pager stays as it was.
                                downloadView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Posts to the UI thread and reads selectedPart when the post runs. The lesson name sent comes
     * from the part's parent_name, not from lessonName.
     */
    private void openLearnActivity(final PartDetailObject partDetailObject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();

                Intent intent = new Intent(PartListActivity.this, NewLearnActivity_.class);
                intent.putExtra("zip_url", zipUrl);
                intent.putExtra("part_id", selectedPart.partId);
                intent.putExtra("lesson_id", lessonId);
                intent.putExtra("unit_id", unitId);
                intent.putExtra("lesson_name", selectedPart.parent_name);
                intent.putExtra("part_name", selectedPart.name);
                intent.putExtra("type", selectedPart.type);
                intent.putExtra("tips", selectedPart.tips);
                intent.putExtra("sr_category", selectedPart.sr_category);
                intent.putExtra("lesson_update_time", lessonUpdateTime);
                // With no detail the extra is left out, and the learning screen receives only the
                // part fields.
                if (partDetailObject != null) {
                    intent.putExtra("part_detail", partDetailObject);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.scroll_in,R.anim.scroll_out);
            }
        });
    }

    private void requestPartDetail() {
        try {
            // Check if network is available.
            if (!Global.checkNetwork(this)) {
                // Offline, no loading indicator is shown and the cached detail is opened directly.
                openCachedDetail();
                return;
            }
            else {
                showLoading();

                final String partDetailUrl = Global.componentsUrl + "lessonparts/wetalkgetMyPartDetails"
                        + "/" + selectedPart.partId
                        + "/?access_token=" + WeApplication.currentUser.getAccess_token();

                OkHttpUtils.get()
                        .url(partDetailUrl)
                        .addParams("app_version", "1.0.1")
                        .addParams("device_platform", "android")
                        .addParams("uuid", WeApplication.getUUid())
                        .tag(PartListActivity.this)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Global.logException(e);

                                // A network failure still opens the learning screen, but without a
                                // detail object.
                                openLearnActivity(null);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Logger.log(tag, response);

                                try {
                                    JSONObject responseInfo = new JSONObject(response);

                                    int errorCode = responseInfo.getInt(Global.errorCodeKey);
                                    if (errorCode == 0) {

                                        JSONObject data = responseInfo.getJSONObject("data");

                                        // The detail is built from the data object plus the tapped
                                        // part's id.
                                        PartDetailObject partDetailObject = new PartDetailObject(data, selectedPart.partId);
                                        openLearnActivity(partDetailObject);

                                    } else {

                                        // Code 999999 signs out and closes the screen; every other
                                        // non-zero code opens the learning screen without detail.
                                        if (errorCode == 999999) {
                                            String errorDesc = responseInfo.optString(Global.errorDescKey);
                                            if (!errorDesc.isEmpty())
                                                ToastUtil.showLong(PartListActivity.this, errorDesc);
                                            WeApplication.signOut();
                                            finish();
                                        } else {
                                            openLearnActivity(null);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // A parse failure also falls back to opening without detail.
                                    openLearnActivity(null);
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            Global.logException(ex);
        }
    }

    private void openCachedDetail() {
        // Whatever the cache returns is passed on; a null result means the intent carries no
        // part_detail extra.
        openLearnActivity(PartDetailObject.getPartDetailWithPartId(selectedPart.partId));
    }

    /**
     * Each page is a prebuilt ItemPart view that also serves as its own page key, so views are
     * reused from partViews rather than created per position.
     */
    private class PartPagerAdapter extends PagerAdapter {

        /**
         * Counts how many upcoming getItemPosition calls must still report a page as removed after
         * a refresh.
         */
        private int pendingRefreshCount = 0;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // instantiateItem only attaches the view; it never creates one, so position must be
            // below partViews.size().
            container.addView(partViews.get(position));
            Logger.log(tag, "instantiateItem:" + partViews.get(position) + ",position:" + position);
            return partViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.log(tag, "destroyItem:" + position);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return partViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            // When calling notifyDataSetChanged(), you can setup an extra condition
            // to decide if the Adapter needs a full update or not.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Example: with 3 parts, the next 3 queries return POSITION_NONE, and the pager
            // destroys those pages and instantiates them again from partViews.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }
            // A view no longer in the list, for example one left from a previous fetch, is always
            // removed.
            if (!partViews.contains(object)) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }
}
