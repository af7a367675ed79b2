/*
 * Acts as a process-wide singleton that starts the SDK from a host-supplied Context and then
 * serves as a shared helper for the SDK's screens. initialize stores the context and sets things
 * up in a fixed order: local database, sound pool, screen metrics, saved account, HTTP client with
 * a User-Agent rewrite, image and speech libraries, bundled resources, device identity, prompt
 * timer, lesson timing data and the OSS client. startWonderEnglish then opens the main screen
 * directly or first logs in against the server. A successful login saves the account and OSS
 * settings and rebuilds the OSS client. Prompt playback shares one MediaPlayer, a start/stop
 * window and a one-shot completion callback.
 */
package com.we.wonderenglishsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.lanvatia.cube.util.FileHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.OssDownloader;
import com.we.wonderenglishsdk.common.consts.LanvatiaConfig;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.SharedPrefs;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.AccountStorage;
import com.we.wonderenglishsdk.model.LearnEventObject;
import com.we.wonderenglishsdk.model.LearnPart;
import com.we.wonderenglishsdk.model.UserObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.LitePalDB;

/**
 * Not an Android Application subclass: the only instance comes from getInstance, and its context
 * field stays empty until initialize runs. Every method that touches getApplicationContext, the
 * player or the sound pool therefore requires initialize first. It listens to its own SoundPool so
 * that a sound loaded on demand plays as soon as loading ends.
 */
public class WeApplication implements SoundPool.OnLoadCompleteListener {

    /**
     * Invoked once when a prompt ends. That happens when playback reaches its stop time or the end
     * of the file, or at once when playSystemAudio finds nothing to play.
     */
    public interface PlaybackCallback {
        void onFinished();
    }

    /**
     * Replaced by each initOSS call; holds either a downloader built without a client or one bound
     * to the stored endpoint's bucket.
     */
    public static OssDownloader ossService;

    /**
     * Screen metrics filled once in initSdk; screenWidthDp is pixels divided by density, e.g. 1080
     * px at density 3.0 gives 360.
     */
    public static float density;
    public static int screenWidthDp;
    public static int screenWidthPixels;
    public static int screenHeightPixels;
    /**
     * The signed-in account shared with the SDK's screens. It is loaded from storage at startup
     * and replaced after a successful login.
     */
    public static UserObject currentUser;

    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Raw resource that mediaPlayer was created from; starting at 0 means the first play always
     * creates a player.
     */
    private int currentRawResId;
    private SoundPool soundPool;
    /**
     * Maps a raw resource id to its SoundPool sound id, filled on the first playRawSound call for
     * each resource.
     */
    private Map<Integer, Integer> soundIds;
    private Handler timerHandler;

    private String userAgent;
    private LearnPart lessonData;
    /**
     * Playback window in milliseconds inside the current raw resource; both are 0 for whole-file
     * playback, which keeps the stop timer from being scheduled.
     */
    private int startTime;
    private int stopTime;
    /**
     * Callback of the prompt now playing; playResource sets it and the handlers clear it before
     * calling it, so it fires at most once.
     */
    private PlaybackCallback finishCallback;

    public static WeApplication getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A null context is ignored and leaves the SDK uninitialized.
     */
    public static void initialize(Context context){
        if (context == null) {
            return;
        }else {
            getInstance().initSdk(context);
        }
    }

    /**
     * Requires initialize to have run, since the choice reads currentUser and login needs the
     * stored identity.
     */
    public static void startWonderEnglish(Context context,String title){
        getInstance().startOrLogin(context,title);
    }

    private WeApplication() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen exactly once across threads.
     */
    private static class InstanceHolder {
        private static final WeApplication instance = new WeApplication();
    }

    public Context getApplicationContext() {
        return context;
    }

    private void initSdk(Context context) {
        // Must come first, because getApplicationContext returns this field and every later step
        // reads it.
        this.context = context;

        MultiDex.install(getApplicationContext());
        // LitePal must be initialized before the per-user LitePal.use calls below and in login.
        LitePal.initialize(getApplicationContext());

        // Up to two short sounds play at once; the listener is what makes the first playRawSound
        // for a resource audible after its asynchronous load.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
        soundIds = new HashMap<>();

        density = getApplicationContext().getResources().getDisplayMetrics().density;
        screenWidthPixels = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        screenHeightPixels = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        screenWidthDp = (int) (screenWidthPixels / density);

        // Null when no account has been saved; in that case the default database stays in use.
        currentUser = AccountStorage.loadAccount(getApplicationContext());

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("TAG"))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Runs for each request sent on the network. It rebuilds the request with
                        // the same method and body and replaces any User-Agent header with the
                        // cached SDK value.
                        Request originRequest = chain.request();
                        Request.Builder requestBuilder = originRequest.newBuilder();
                        requestBuilder.method(originRequest.method(), originRequest.body());
                        requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", getUserAgent()).build();
                        return chain.proceed(requestBuilder.build());
                    }
                })
                .build();

        // Installs this client for OkHttpUtils, so the login and sync posts get its 10-second
        // connect and read timeouts and the header rewrite.
        OkHttpUtils.initClient(okHttpClient);
        //init imageloader
        Fresco.initialize(getApplicationContext());
        //init speech
        SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_IFLYTEK_APPID");
        //disable location
        Setting.setLocationEnable(false);

        //load lanvatia resources
        initResources();
        //get identity
        uuid = getIdentity();
        Logger.log("WeApplication", "myUuid:" + uuid);

        // Creates the handler that ends timed prompts; it must exist before any playResource or
        // stopSystemAudio call.
        initTimer();
        if (currentUser != null) {
            // Switches LitePal to a per-user database, e.g. user id 42 uses WDTDB42, so each
            // account's saved data is kept apart.
            LitePal.use(LitePalDB.fromDefault("WDTDB" + currentUser.getUser_id()));
        }
        try{
            // Lesson timing data for the system prompts. A read or parse failure is only logged
            // and leaves lessonData unset.
            String jsonString = Global.readRawJson(getApplicationContext(),"json");
            Logger.log("WeApplication", "json:" + jsonString);
            JSONObject object = new JSONObject(jsonString);
            lessonData = new LearnPart(object,"",0,0);
        }catch (Exception e){
            Global.logException(e);
        }

        // Runs after the account load so the federation provider can read currentUser's token.
        // With no stored endpoint or bucket, it falls back to the downloader without a client.
        initOSS();
    }

    private void startOrLogin(Context context,String title){
        // Only an account whose user id is 1 skips the login request; any other account, or none,
        // logs in on each start.
        if (currentUser != null && currentUser.getUser_id() == 1){
            startMainActivity(context);
        }else{
            login(context,title);
        }

    }

    private void login(final Context context,String title){
        try{
            // The password is derived from the persisted device identity, so the same device sends
            // the same credentials each time. An empty digest ends the attempt without a message.
            String uuid = getUUid();
            String password = Global.md5(uuid,"wespeak");
            if (password.isEmpty()){
                return;
            }

            String urlString = Global.componentsUrl + "users/wetalklogin/";

            // Without a network the user sees a toast and nothing is sent.
            boolean isAvailable = Global.checkNetwork(context);
            if (!isAvailable){
                ToastUtil.showLong(context,"网络未连接");
                return;
            }

            OkHttpUtils.post().url(urlString)
                    .tag(this)
                    .addParams("password", password)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", uuid)
                    .addParams("type", "guanlin")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response,int id) {
                            handleResponse(response,id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Global.logException(e);
                        }

                        public void handleResponse(String result,int i){
                            try{
                                JSONObject jsonObject = new JSONObject(result);
                                int errorCode = jsonObject.getInt(Global.errorCodeKey);
                                // Error code 0 means success. Any other code shows the server's
                                // description when it has one and leaves the stored account
                                // unchanged.
                                if (errorCode == 0){
                                    UserObject userObject = new UserObject(jsonObject.getJSONObject("data"));
                                    //get aliyun endpoint & buckets
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // Endpoint and bucket are written to preferences before
                                    // initOSS, which reads them from there to build a configured
                                    // client instead of the fallback.
                                    String endpoint = data.optString("OSS_ENDPOINT", "");
                                    String bucket = data.optString("OSS_TEST_BUCKET", "");
                                    SharedPrefs.putString2(context, "OSS_ENDPOINT", endpoint);
                                    SharedPrefs.putString2(context, "OSS_TEST_BUCKET", bucket);
                                    AccountStorage.saveAccount(context,userObject);
                                    currentUser = userObject;
                                    // The database switch comes before saveUser and
                                    // startMainActivity, so both run against the new user's
                                    // database.
                                    LitePal.use(LitePalDB.fromDefault("WDTDB" + currentUser.getUser_id()));
                                    WeApplication.initOSS();
                                    UserObject.saveUser(userObject);
                                    startMainActivity(context);
                                }else{
                                    String strError = jsonObject.optString(Global.errorDescKey);
                                    if (!strError.isEmpty()){
                                        ToastUtil.showLong(context,strError);
                                    }
                                }
                            }catch (Exception e){
                                ThrowableExtension.printStackTrace(e);
                            }

                        }


                    });
        }catch (Exception e){
            Global.logException(e);
        }
    }

    /**
     * The context must be an Activity, since it is cast to start the main screen and apply the
     * scroll animations.
     */
    private void startMainActivity(Context context){
        Intent itt = new Intent(context, WeMainActivity_.class);
        ((Activity) context).startActivity(itt);
        ((Activity) context).overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
    }

    /**
     * Computed from Global.getUserAgent on first use and cached; an empty result is computed again
     * on the next call.
     */
    public String getUserAgent() {
        if (userAgent == null || userAgent.length() == 0) {
            userAgent = Global.getUserAgent(getApplicationContext());
        }
        return userAgent;
    }

    private void initTimer() {
        // Bound to the main thread. Message 1 is the stop signal scheduled by the seek listener;
        // it pauses rather than releases, so the player can seek again for the next prompt.
        timerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mediaPlayer.pause();
                    Logger.log("WeApplication", "stop");
                    if (finishCallback != null) {
                        // cleared first: the callback may start the next prompt, whose callback stays
                        PlaybackCallback callback = finishCallback;
                        finishCallback = null;
                        callback.onFinished();
                    }
                }
            }
        };
    }

    public boolean isSystemPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * num is 1-based: prompt 25 reads firstEvents index 24 and needs at least 25 events. One of
     * the event's time ranges is picked at random, e.g. with three ranges Math.random() * 3
     * truncates to 0, 1 or 2. A range must split into exactly two parts at a dash. Otherwise, or
     * when num is out of range, the callback runs at once and nothing plays.
     */
    public void playSystemAudio(int num, PlaybackCallback callback) {
        if (lessonData.firstEvents.size() > num - 1) {
            final LearnEventObject event = lessonData.firstEvents.get(num - 1);
            int index = (int)(Math.random() * event.timeRanges.size());
            String timeString = event.timeRanges.get(index);

            String[] times = timeString.split("-");
            Logger.log("WeApplication", "num:"+num+",time:"+timeString);
            if (times != null && times.length == 2) {
                // Both ends become milliseconds, and the window plays inside the shared system
                // recording.
                startTime = Global.parseTimeToMillis(times[0]);
                stopTime = Global.parseTimeToMillis(times[1]);
                playResource(R.raw.system, callback);
            } else {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }else {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * Zeroing the window makes playback start at the beginning and end only on completion.
     */
    public void playRawAudio(int resId, PlaybackCallback callback) {
        startTime = 0;
        stopTime = 0;
        playResource(resId, callback);
    }

    /**
     * Cancels any pending stop from the previous prompt and replaces its callback, so an
     * interrupted prompt's callback is never called.
     */
    private void playResource(int resId, final PlaybackCallback callback) {
        timerHandler.removeMessages(1);
        finishCallback = callback;
        // The player is reused while the same resource plays again, e.g. consecutive system
        // prompts, and released only when a different resource is requested.
        if (currentRawResId != resId) {
            currentRawResId = resId;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.log("WeApplication", "onPrepared");
                }
            });
            // Fires when the file plays to its end, which is how untimed playback reports
            // completion.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (finishCallback != null) {
                        PlaybackCallback completed = finishCallback;
                        finishCallback = null;
                        completed.onFinished();
                    }
                }
            });
            // Playback begins only once the seek lands. A stop window schedules message 1 after
            // its length, e.g. start 1000 and stop 3500 pause after 2500 ms.
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Logger.log("WeApplication", "onSeekComplete,stop_time:" + stopTime);
                    if (stopTime > 0) {
                        timerHandler.sendEmptyMessageDelayed(1, stopTime - startTime);
                    }
                    mediaPlayer.start();
                }
            });
        }
        // Every call seeks, even to 0, because the seek listener is what starts playback.
        mediaPlayer.seekTo(startTime);
    }

    /**
     * Cancels the stop timer and pauses without calling the callback. The callback stays set until
     * the next prompt replaces it.
     */
    public void stopSystemAudio() {
        timerHandler.removeMessages(1);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * The first call for a resource only starts loading it, and onLoadComplete plays it once
     * loading ends. Later calls play the cached id at full volume, without looping, at normal
     * rate.
     */
    public void playRawSound(int resId) {
        if (soundIds.containsKey(resId)) {
            soundPool.play(soundIds.get(resId), 1, 1, 0, 0, 1);
        } else {
            int soundId = soundPool.load(getApplicationContext(), resId, 1);
            soundIds.put(resId, soundId);
        }
    }

    @Override
    public void onLoadComplete(SoundPool pool, int soundid, int status) {
        // Plays every completed load, so the first request for each sound is still heard.
        pool.play(soundid, 1,1,0,0,1);
    }

    /**
     * True only when a process named after the package has foreground importance; a null process
     * list counts as not foreground.
     */
    public static boolean isAppOnForeground(Context context){
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null){
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo amInfo : appProcesses){
            //importance:该进程的重要程度分为几个级别,数值越低(low)就越重要.APP前台进程:100;APP可视进程:200;
            if (amInfo.processName.equals(packageName) && amInfo.importance == (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)){
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing without a stored account. Otherwise it deletes the account files and resets the
     * two push-binding flags.
     */
    public static void signOut(){
        if (AccountStorage.hasAccount(getInstance().getApplicationContext())){
            AccountStorage.clearAllFiles(getInstance().getApplicationContext());
            SharedPrefs.putBoolean2(getInstance().getApplicationContext(),"BPushBindSuccess",false);
            SharedPrefs.putBoolean2(getInstance().getApplicationContext(),"BPushHasNotificationKey",false);
        }
    }

    public static void kickedLogout(){
        if (currentUser.getAccess_token() == null){
            return;
        }
    }

    //app是否在后台运行
    public static boolean isBackground(final Context context){
        // The first process whose name matches the package decides the result. Only background
        // importance returns true, so visible or service importance counts as foreground.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                /*
                BACKGROUND=400 EMPTY=500 FOREGROUND=100
                GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    return true;
                }else{
                    Log.i("前台", appProcess.processName);
                    return false;
                }

            }
        }
        return false;
    }

    private static String uuid;

    public static String getUUid() {
        return uuid;
    }

    /**
     * Creates a random UUID on first run and persists it, so the identity stays the same across
     * launches until the preferences are cleared.
     */
    public String getIdentity() {
        String identity = SharedPrefs.getString2(getApplicationContext(),"identity", "");
        if (identity.equalsIgnoreCase("")) {
            identity = UUID.randomUUID().toString();
            SharedPrefs.putString2(getApplicationContext(),"identity", identity);
        }
        return identity;
    }

    private void initResources() {
        // The provision file is extracted on the calling thread, while vad.zip goes to a
        // background thread.
        extractProvision();
        extractVadZip();
    }

    private void extractProvision() {
        File provisionFile = FileHelper.extractProvisionOnce(WeApplication.getInstance().getApplicationContext(),
                LanvatiaConfig.engineProvision);
        Log.d("loadProvisionFile :", "provisionFile :" + provisionFile.getAbsolutePath());
    }

    private void extractVadZip() {
        Log.d("WeApplication", "unzip start");
        // A one-off single-thread executor: shutdown lets the submitted extraction finish but
        // accepts no further work. The final log marks the submission, and the unzip may still be
        // running then.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                File file = FileHelper.extractResourceOnce(WeApplication.getInstance().getApplicationContext(),
                        "vad.zip");
                Log.d("vadFile :", "vadFile :" + file.getAbsolutePath());
            }
        }, true);
        executorService.shutdown();
        Log.d("WeApplication", "unzip ended");
    }

    //oss services
    public static void initOSS(){
        //check local key
        String OSS_ENDPOINT = SharedPrefs.getString2(getInstance().getApplicationContext(),"OSS_ENDPOINT", "");
        String OSS_TEST_BUCKET = SharedPrefs.getString2(getInstance().getApplicationContext(),"OSS_TEST_BUCKET", "");
        // Endpoint and bucket must both be stored; if either is empty, an OssDownloader without a
        // client is used.
        if (OSS_ENDPOINT.length() == 0 || OSS_TEST_BUCKET.length() == 0) {
            ossService = new OssDownloader();
        } else {
            //credentials fetched from the app server
            OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    // Called by the OSS SDK to obtain credentials. It fetches temporary keys for
                    // the current user's access token, refreshes the stored keys, endpoint and
                    // bucket, and wraps key, secret, token and expiration. Any failure is logged
                    // and yields null.
                    try {
                        final String url = Global.componentsUrl
                                + "commons/wetalkgetOssInfo2/?access_token=" + currentUser.getAccess_token();
                        URL stsUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
                        String jsonText;
                        try {
                            InputStream input = conn.getInputStream();
                            try {
                                jsonText = IOUtils.readStreamAsString(input, "utf-8");
                            } finally {
                                input.close();
                            }
                        } finally {
                            conn.disconnect();
                        }
                        JSONObject jsonObj = new JSONObject(jsonText);
                        JSONObject jsonData = jsonObj.getJSONObject("data");
                        String ak = jsonData.optString("OSS_ACCESS_ID", "");
                        String sk = jsonData.optString("OSS_ACCESS_KEY", "");
                        String endpoint = jsonData.optString("OSS_ENDPOINT", "");
                        String bucket = jsonData.optString("OSS_TEST_BUCKET", "");
                        String expiration = jsonData.optString("OSS_Expiration", "");
                        String token = jsonData.optString("OSS_SecurityToken", "");
                        SharedPrefs.putString2(getInstance().getApplicationContext(),"OSS_ACCESS_ID", ak);
                        SharedPrefs.putString2(getInstance().getApplicationContext(),"OSS_ACCESS_KEY", sk);
                        SharedPrefs.putString2(getInstance().getApplicationContext(),"OSS_ENDPOINT", endpoint);
                        SharedPrefs.putString2(getInstance().getApplicationContext(),"OSS_TEST_BUCKET", bucket);

                        return new OSSFederationToken(ak, sk, token, expiration);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    return null;
                }
            };

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // connection timeout 15s
            conf.setSocketTimeout(15 * 1000); // socket timeout 15s
            conf.setMaxConcurrentRequest(5); // max concurrent requests
            conf.setMaxErrorRetry(2); // max error retries

            // The client keeps the endpoint read above even when the provider stores a new one,
            // until initOSS runs again.
            OSSClient client = new OSSClient(getInstance().getApplicationContext(), OSS_ENDPOINT,
                    credentialProvider,conf);
            ossService = new OssDownloader(client, OSS_TEST_BUCKET);
        }
    }


}
