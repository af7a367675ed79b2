/*
 * Acts as the process-wide entry point for the speech SDK: engine creation, scored recording,
 * redo, replay, synthesis, activation, serial-number lookup and Chinese-to-pinyin conversion. Most
 * work is handed to a CoreExecutor or CoreImpl and run on one cached thread pool, so public calls
 * return quickly and results arrive through listener callbacks. Record, redo, replay and synthesis
 * share a one-slot queue as a gate: each offers an Assignment, a full slot makes the request fail
 * at once, and the runnable's poll override frees the slot. initCore must run first, because it
 * stores the Application, network state and log path that later calls read. Values from the last
 * scoring run, such as the token, launch parameters and recorded file, are kept on the singleton
 * so redo and replay can reuse them.
 */
package com.lanvatia.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.mini.Core;
import com.lanvatia.core.mini.CoreImpl;
import com.lanvatia.cube.AssignType;
import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.AssignmentRunnable;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.android.NetworkReceiver;
import com.lanvatia.cube.crash.ActivationException;
import com.lanvatia.cube.crash.IllegalParameterException;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.param.LaunchExtension;
import com.lanvatia.cube.util.CommonUtil;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;
import com.lanvatia.media.AIRecorder;
import com.lanvatia.media.FileRecorder;
import com.lanvatia.media.IRecorder;
import com.lanvatia.media.OnRecordStateListener;
import com.lanvatia.media.OnReplayListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 核心服务类，建议使用单例，全局使用一个实例对象。通过调用此类方法可以实现音频录制、评测、合成、转换等相关功能
 */
public final class CoreService {
    /**
     * Application context stored by initSDK; it stays null until initCore has run, and getNetState
     * and registerReceiver check for that before using it.
     */
    private Application application;
    /**
     * The context exactly as passed to the most recent initCore call, kept alongside the
     * Application taken from it.
     */
    private Context context;
    /**
     * Recorder used by the current scoring run. recordStart points it at mFileRecorder or
     * mAIRecorder on every call, so a recorder set through setRecorder lasts only until the next
     * start.
     */
    private IRecorder mRecorder;
    /**
     * Microphone recorder, created once in the constructor and chosen whenever no external audio
     * source is supplied.
     */
    private AIRecorder mAIRecorder;
    /**
     * File-based recorder, created once and chosen when the LaunchExtension carries an audio
     * source.
     */
    private FileRecorder mFileRecorder;
    /**
     * Does the real work of every task; the public methods here only log, validate, gate and
     * submit.
     */
    private CoreExecutor coreExecutor;
    private CoreImpl mCoreImpl;
    private ExecutorService executorService;
    /**
     * One-slot handoff for the serial number. getSerialNumber puts the registered value in it, or
     * "" when registration gave null, and recordStart waits on it for offline engines. It stays
     * null until a registration is attempted.
     */
    private LinkedBlockingQueue<String> snQueue;
    private AIConfig mConfig;
    private boolean isRegisted;
    private String deviceId;
    /**
     * Cached network state, written by initNet, by the network receiver listener and lazily by
     * getNetState.
     */
    private NetworkReceiver.NetState mNetState;
    /**
     * Holds either a String (from the v1 pinyin lookup) or a JSONObject (from v2), so callers must
     * check the type.
     */
    private Object lastCnWord;
    /**
     * recordRedo does nothing while this is null, so it must be set before a redo can run.
     */
    private byte[] lastTokenId;
    private CoreLaunchParam lastLaunchParam;
    /**
     * Filled from the assignment's RecordFile after each scoring run on the pool thread;
     * replayStart(Context, OnReplayListener) reads it.
     */
    private File lastAudioFile;// 用于重放的录音文件
    private NetworkReceiver mReceiver;
    // 信号量队列，用于控制同一时间只能运行一个核心任务
    private LinkedBlockingQueue<Assignment> blockQueue;
    /**
     * Cached once read from disk or registered. getSerialNumber returns it straight away when
     * non-null, so a failed lookup is retried only while it is still null.
     */
    private volatile String serialNumber;
    private static final String TAG = "CoreService";
    /**
     * Error code that the engine-load callback reports for success.
     */
    private static final int SUCCESS = 0;
    // 是否同步停止
    private boolean isSynchronizedStop = false;

    /**
     * 是否同步停止录音
     *
     * @return
     */
    public boolean isSynchronizedStop() {
        return isSynchronizedStop;
    }

    /**
     * 设置是否同步停止录音
     *
     * @param isSynchronizedStop
     */
    public void setSynchronizedStop(boolean isSynchronizedStop) {
        // The flag is copied onto the chosen recorder inside recordStart, so a change affects the
        // next run, not one already in progress.
        this.isSynchronizedStop = isSynchronizedStop;
    }

    /**
     * 获取当前网络状态
     *
     * @return
     */
    public NetworkReceiver.NetState getNetState() {
        // Lazy lookup used when nothing is cached. Missing Application or no active network return
        // UNKNOWN without caching it, so the next call queries again. WIFI and MOBILE are cached.
        // Any other network type falls through and returns the still-null cached value.
        if (mNetState == null) {
            if (application == null)
                return NetworkReceiver.NetState.UNKNOWN;
            ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null)
                return NetworkReceiver.NetState.UNKNOWN;
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return mNetState = NetworkReceiver.NetState.WIFI;
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return mNetState = NetworkReceiver.NetState.MOBILE;
        }
        return mNetState;
    }

    /**
     * @param netState
     */
    private void setNetState(NetworkReceiver.NetState netState) {
        mNetState = netState;
    }

    /**
     * 获取配置对象实例
     *
     * @return
     */
    public AIConfig getConfig() {
        // Fetched on first use and reused afterwards; the other config reads here go through this
        // getter.
        if (mConfig == null)
            mConfig = AIConfig.getInstance();
        return mConfig;
    }

    /**
     * 获取当前录音对象实例
     *
     * @return
     */
    public IRecorder getRecorder() {
        return mRecorder;
    }

    /**
     * 设置录音对象实例
     *
     * @param recorder
     */
    public void setRecorder(IRecorder recorder) {
        // recordStart overwrites this field on every call, so an injected recorder is replaced the
        // next time a scoring run starts.
        this.mRecorder = recorder;
    }

    /**
     * Holder idiom: the JVM initializes this nested class only when getInstance first touches it,
     * so the singleton is built lazily, and class initialization guards it against concurrent
     * first calls.
     */
    private static class Pointer {
        private static CoreService instance = new CoreService();
    }

    /**
     * 获取core实例
     *
     * @return 单例对象
     */
    public static CoreService getInstance() {
        return Pointer.instance;
    }

    /**
     * Private so that getInstance is the only way to get an instance; it builds the two recorders,
     * the executors, the gate queue and the thread pool once.
     */
    private CoreService() {
        mAIRecorder = new AIRecorder();
        mFileRecorder = new FileRecorder();
        coreExecutor = new CoreExecutor();
        mCoreImpl = new CoreImpl();
        // Capacity 1 is what makes this a gate: offer returns false while any assignment occupies
        // the slot, whatever its type.
        blockQueue = new LinkedBlockingQueue<Assignment>(1);
        // A cached pool starts a new thread whenever none is idle. Engine loads, assignments,
        // activation and pinyin lookups therefore never queue behind one another, even when one
        // task blocks on another's Future.
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * Index into the current thread's stack trace used by every logging block. The frame at this
     * index supplies the class, method, file and line written into the log message, so changing it
     * changes which frame is reported.
     */
    private int medStackIndex = 2;

    /**
     * 是否提升分稳到满分
     *
     * @param improveScore 是否提升评测分值到满分为目标
     */
    public void setImproveScore(boolean improveScore) {
        getConfig().setImproveScore(improveScore);
    }

    /**
     * 设置录音状态监听
     *
     * @param listener
     */
    public void setOnRecordStateListener(OnRecordStateListener listener) {
        // Before the first recordStart or setRecorder there is no recorder, and the listener is
        // dropped without error.
        if (mRecorder == null) {
            return;
        }
        mRecorder.setOnRecordStateListener(listener);
    }

    /**
     * 获取最近一次请求的词条或句子
     *
     * @return
     */
    public Object getLastCnWord() {
        return lastCnWord;
    }

    /**
     * 设置最后一次请求的词条或句子
     *
     * @param lastCnWord 最后一次请求的词条或句子(String|JSONObject)
     */
    public void setLastCnWord(Object lastCnWord) {
        // The pinyin lookups also write this field from a pool thread, so a value set here can be
        // replaced by the next conversion.
        this.lastCnWord = lastCnWord;
    }

    /**
     * 获取上一次评测任务的token
     *
     * @return 最后一次评测任务的token
     */
    public byte[] getLastTokenId() {
        return lastTokenId;
    }

    /**
     * 设置最后一次评测任务的token id
     *
     * @param lastTokenId 上一次评测的token id
     */
    public void setLastTokenId(byte[] lastTokenId) {
        this.lastTokenId = lastTokenId;
    }

    /**
     * 获取上一次评测任务的参数
     *
     * @return 最后一次评测任务的参数对象
     */
    public CoreLaunchParam getLastLaunchParam() {
        return lastLaunchParam;
    }

    /**
     * 设置最后一次评测任务的参数对象
     *
     * @param lastLaunchParam 上一次评测任务的参数
     */
    public void setLastLaunchParam(CoreLaunchParam lastLaunchParam) {
        this.lastLaunchParam = lastLaunchParam;
    }

    /**
     * 提交一个Assignment，如果队列为空则提交成功
     *
     * @param as
     * @return true-->提交成功;false-->提交失败
     */
    private boolean offerAssignment(Assignment as) {
        // Logs the chosen stack frame, then makes a non-blocking offer. It returns false at once
        // if another assignment still holds the slot; it never waits.
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String location = clsName + "." + Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String position = "(" + filName + ":" + line + ")";
        String message = " " + as + " offered.";
        LoggerHelper.debug(null, location + position + message);
        return blockQueue.offer(as);
    }

    /**
     * Releases the gate by removing whatever assignment occupies the slot, or null if it is empty,
     * and logs it. Each AssignmentRunnable's poll override calls this; until it runs, every new
     * record, redo, replay or synthesis request is refused.
     */
    private void pollAssignment() {
        // With capacity 1 the head is the only element, so this frees the slot regardless of which
        // task calls it.
        Assignment as = blockQueue.poll();
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String location = clsName + "." + Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String position = "(" + filName + ":" + line + ")";
        String message = " " + as + " polled.";
        LoggerHelper.debug(null, location + position + message);
    }

    /**
     * 获取等待队列头部的元素，此方法不会删除队头元素
     *
     * @return
     */
    public Assignment peekAssignment() {
        // Only read here for debug log text; it never changes the queue.
        return blockQueue.peek();
    }

    /**
     * 初始化网络
     *
     * @param context
     */
    private void initNet(Context context) {
        // Eager form of getNetState run during initCore. Unlike the lazy path it records UNKNOWN
        // when there is no active network. Other network types leave the previous value untouched.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                setNetState(NetworkReceiver.NetState.WIFI);
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                setNetState(NetworkReceiver.NetState.MOBILE);
        } else
            setNetState(NetworkReceiver.NetState.UNKNOWN);
    }

    /**
     * SDK初始化,配置加载
     *
     * @param context
     * @param initSN  是否初始化serialNumber
     */
    private void initSDK(final Context context, final boolean initSN) {
        // Logs the call, stores the Application and the given context, sets the global log file
        // path, then starts two background threads. It returns before either thread finishes, so
        // the device id and the remote log settings may not be ready when initCore returns.
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        // getApplicationContext gives the process-wide Application. getNetState, ConfigThread, the
        // receiver and the log uploader read it, so it must be set before any of them runs.
        application = (Application) context.getApplicationContext();
        this.context = context;
        // Static path that other code reads through SDKControl; it is recomputed on every initCore
        // call.
        SDKControl.lOG_FILE_PATH = FileHelper.getLogFile(application).getAbsolutePath();
        // 获取设备ID
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDeviceId(application);
            }
        }).start();
        // 开启配置线程，下载并解析远程日志配置
        new ConfigThread().start();
    }

    /**
     * Resource setup is passed to coreExecutor synchronously, on the caller's thread, before the
     * load task is submitted.
     */
    private void initRes(Context context, CoreCreateParam coreCreateParam) {
        coreExecutor.initRes(context, coreCreateParam);
    }

    /**
     * Downloads an XML config into a local file named from the app key, then reads its <log>
     * element to set the upload switch and level range in SDKControl. A failed download still lets
     * an earlier saved file be parsed. A parse failure partway through keeps whatever settings
     * were already assigned.
     */
    private class ConfigThread extends Thread {
        /**
         * Case-insensitive mapping: info 1, debug 2, warn 3, error 4, fatal 5. Any other text,
         * including null (equalsIgnoreCase(null) is false), maps to 0. For example "WARN" gives 3.
         */
        public int getLevel(String levelStr) {
            if ("info".equalsIgnoreCase(levelStr)) {
                return 1;
            } else if ("debug".equalsIgnoreCase(levelStr)) {
                return 2;
            } else if ("warn".equalsIgnoreCase(levelStr)) {
                return 3;
            } else if ("error".equalsIgnoreCase(levelStr)) {
                return 4;
            } else if ("fatal".equalsIgnoreCase(levelStr)) {
                return 5;
            }
            return 0;
        }

        /**
         * Download first, then parse. Parsing is attempted whenever the file exists, whether it
         * came from this download or an earlier one.
         */
        @Override
        public void run() {
            // The file location depends on the app key, so the key should be configured before
            // initCore starts this thread.
            File cfile = FileHelper.getConfigFile(CoreService.this.application, getConfig().getAppKey());
            // Every download failure is swallowed here, so a previously saved copy of the file, if
            // one exists, is parsed instead.
            try {
                // The URL can be overridden through the lanvatia.configUrl system property. Only a
                // 10-second connect timeout is set on the connection.
                HttpURLConnection hc = (HttpURLConnection) new URL(System.getProperty("lanvatia.configUrl", "http://203.0.113.10/conf/YOUR_APP_ID/config.xml")).openConnection();
                hc.setConnectTimeout(10 * 1000);
                hc.setRequestMethod("GET");
                InputStream is = hc.getInputStream();
                // The response body overwrites the local file, and that file is what gets parsed
                // below.
                FileHelper.copyInputStreamToFile(is, cfile);
            } catch (Exception e) {

            }
            if (cfile.exists()) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // 禁止DOCTYPE，防止外部实体注入
                    try {
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException pce) {
                        // Reached only when the parser does not know the feature name; turning off
                        // entity expansion is the fallback setting.
                        dbf.setExpandEntityReferences(false);
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document d = db.parse(cfile);
                    // Only the first <log> element is used. If there is none, item(0) gives null,
                    // the next call throws, and the outer catch leaves every setting unchanged.
                    Node logNode = d.getElementsByTagName("log").item(0);
                    NodeList logChildNodes = logNode.getChildNodes();
                    Log.d(TAG, "logChildNodes->" + logChildNodes.getLength());
                    // Walks direct children only. Whitespace text nodes are named "#text" and
                    // match no branch.
                    for (int i = 0; i < logChildNodes.getLength(); i++) {
                        Node n = logChildNodes.item(i);
                        String nodeName = n.getNodeName();
                        String textContent = n.getTextContent();
                        Log.i(TAG, "name->" + nodeName + " textContent->" + textContent);
                        if ("enable".equalsIgnoreCase(nodeName)) {
                            // Upload is enabled only when the text is "true", ignoring case; any
                            // other text, including surrounding whitespace, disables it.
                            SDKControl.LOG_UPLOAD_ENABLE = "true".equalsIgnoreCase(textContent);
                        } else if ("level".equalsIgnoreCase(nodeName)) {
                            // The range comes from nested <from> and <to> elements; for example
                            // <from>debug</from><to>error</to> sets FROM to 2 and TO to 4.
                            NodeList levelChildNodes = n.getChildNodes();
                            for (int j = 0; j < levelChildNodes.getLength(); j++) {
                                Node item = levelChildNodes.item(j);
                                String levelNodeName = item.getNodeName();
                                String levelTextContent = item.getTextContent();
                                if ("from".equalsIgnoreCase(levelNodeName)) {
                                    SDKControl.LOG_UPLOAD_FROM = getLevel(levelTextContent);
                                } else if ("to".equalsIgnoreCase(levelNodeName)) {
                                    SDKControl.LOG_UPLOAD_TO = getLevel(levelTextContent);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 权限检查
     *
     * @param context
     * @param coreCreateParam
     */
    private void checkPermission(Context context, CoreCreateParam coreCreateParam) {
        // Runtime permissions exist only from API 23 (M), so older devices skip every check.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Online engines need only RECORD_AUDIO (request code 0). Offline engines also need
        // READ_PHONE_STATE (request code 1). A request is shown only when the context is an
        // Activity. requestPermissions is asynchronous, so initCore continues without waiting for
        // the user's answer.
        if (coreCreateParam.isOnline()) {
            if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
                if (context instanceof Activity) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORD_REQUESTCODE);
                }
            }
        } else {
            List<String> permissions = new ArrayList<String>();
            if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // Asks only for permissions not yet granted; if both are held, no request is made.
            if (!permissions.isEmpty()) {
                if (context instanceof Activity) {
                    ((Activity) context).requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_PHONE_STATE_REQUESTCODE);
                }
            }

        }
    }

    /**
     * Request codes handed to requestPermissions; the host Activity receives them in its
     * permission-result callback to tell the two requests apart.
     */
    final static int PERMISSION_RECORD_REQUESTCODE = 0;
    final static int PERMISSION_PHONE_STATE_REQUESTCODE = 1;

    /**
     * 初始化评测引擎(异步方法，完成后在回调中返回初始化结果)
     *
     * @param context               上下文对象
     * @param coreCreateParam       引擎创建参数
     * @param onCreateProcessListener 引擎创建过程监听
     */
    public void initCore(final Context context, final CoreCreateParam coreCreateParam, final OnCreateProcessListener onCreateProcessListener) {
        // Runs the setup steps synchronously on the caller's thread, then submits the engine load
        // to the pool and returns at once. The outcome reaches the listener only through the
        // Core.Callback given to mCoreImpl.load.
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + methodName;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + methodName + " invokes.";
        LoggerHelper.info(null, location + position + message);
        // Each assertion throws IllegalParameterException synchronously on null input, before any
        // permission, network or SDK state is touched.
        assertEmptyParameters(context, ErrorCode.getErrorMsg(912010, 2));
        assertEmptyParameters(coreCreateParam, ErrorCode.getErrorMsg(912011, 2));
        assertEmptyParameters(onCreateProcessListener, ErrorCode.getErrorMsg(912012, 2));
        checkPermission(context, coreCreateParam);
        initNet(context);
        // An offline engine asks initSDK to initialize the serial number; an online one does not.
        initSDK(context, !coreCreateParam.isOnline());
        initRes(context, coreCreateParam);
        int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String nextLocation = clsName + "." + methodName;
        String nextPosition = "(" + filName + ":" + nextLine + ")";
        String nextMessage = " load engine task submitted.";
        LoggerHelper.debug(null, nextLocation + nextPosition + nextMessage);
        // The Callable returns null and its Future is dropped. An exception thrown inside load
        // stays in that Future, and neither listener method hears of it.
        Callable<Engine> callable = new Callable<Engine>() {
            @Override
            public Engine call() throws Exception {
                mCoreImpl.load(context, coreCreateParam, new Core.Callback() {
                    @Override
                    public void callback(int errorCode, Object... data) {
                        StringBuilder sb = new StringBuilder();
                        // On success the gate slot is cleared, so an assignment left from an
                        // earlier engine cannot block the first task on the new one. The engine is
                        // read from data[0].
                        if (errorCode == SUCCESS) {
                            blockQueue.clear();
                            Engine engine = (Engine) data[0];
                            onCreateProcessListener.onCompletion(errorCode, engine);
                            // The stack frame read here belongs to whichever thread runs the
                            // callback, not to the initCore caller, although the class and method
                            // names logged come from the outer call.
                            int line = Thread.currentThread().getStackTrace()[medStackIndex]
                                    .getLineNumber();
                            String location = clsName + "." + methodName;
                            String position = "(" + filName + ":" + line + ")";
                            String message = " load engine successed, engine pointer is " + engine.getPointer();
                            LoggerHelper.debug(null, location + position + message);
                        } else {
                            // On failure data[0] is expected to hold an ErrorCode.ErrorMsg, which
                            // is passed on with the error code.
                            ErrorCode.ErrorMsg ret = (ErrorCode.ErrorMsg) data[0];
                            onCreateProcessListener.onError(errorCode, ret);
                            int line = Thread.currentThread().getStackTrace()[medStackIndex]
                                    .getLineNumber();
                            String location = clsName + "." + methodName;
                            String position = "(" + filName + ":" + line + ")";
                            String message = " load engine failed";
                            LoggerHelper.error(null, location + position + message);
                        }
                    }
                });
                return null;
            }
        };
        executorService.submit(callable);
    }

    /**
     * 开始一次评测动作，可调用{@link #recordStop(Engine)}停止
     *
     * @param context               上下文对象
     * @param engine                引擎对象
     * @param coreParam             评测参数
     * @param onLaunchProcessListener 评测监听回调
     */
    public void recordStart(Context context, Engine engine, CoreLaunchParam coreParam, OnLaunchProcessListener onLaunchProcessListener) {
        // Every recordStart overload funnels into the seven-argument form. A duration of 0 means
        // the limit is worked out from the reference text, and null listeners or extensions are
        // filled in.
        recordStart(context, engine, 0, coreParam, onLaunchProcessListener, null, null);
    }

    /**
     * 开始一次评测动作，可调用{@link #recordStop(Engine)}停止
     *
     * @param context               上下文对象
     * @param engine                引擎对象
     * @param coreParam             评测参数
     * @param onLaunchProcessListener 评测监听回调
     * @param launchExtension       启动扩展，用于使用麦克风录音之外的音频源
     */
    public void recordStart(Context context, Engine engine, CoreLaunchParam coreParam, OnLaunchProcessListener onLaunchProcessListener, LaunchExtension launchExtension) {
        recordStart(context, engine, 0, coreParam, onLaunchProcessListener, null, launchExtension);
    }

    /**
     * 开始一次评测动作，可调用{@link #recordStop(Engine)}停止
     *
     * @param context               上下文对象
     * @param engine                引擎对象
     * @param coreParam             评测参数
     * @param onLaunchProcessListener 评测监听回调
     * @param onRecordStateListener 录音监听
     */
    public void recordStart(final Context context, final Engine engine, final CoreLaunchParam coreParam, final OnLaunchProcessListener onLaunchProcessListener, OnRecordStateListener onRecordStateListener) {
        recordStart(context, engine, 0, coreParam, onLaunchProcessListener, onRecordStateListener, null);
    }

    /**
     * 开始一次评测动作，可调用{@link #recordStop(Engine)}停止
     *
     * @param context               上下文对象
     * @param engine                引擎对象
     * @param duration              录音时长(ms)
     * @param coreParam             评测参数
     * @param onLaunchProcessListener 评测监听回调
     */
    public void recordStart(final Context context, final Engine engine, final long duration, final CoreLaunchParam coreParam, final OnLaunchProcessListener onLaunchProcessListener) {
        recordStart(context, engine, duration, coreParam, onLaunchProcessListener, null, null);
    }

    /**
     * 开始一次评测动作，可调用{@link #recordStop(Engine)}停止
     *
     * @param context               上下文对象
     * @param engine                引擎对象
     * @param duration              录音时长(ms)
     * @param coreParam             评测参数
     * @param onLaunchProcessListener 评测监听回调
     * @param launchExtension       启动扩展，用于使用麦克风录音之外的音频源
     */
    public void recordStart(final Context context, final Engine engine, final long duration, final CoreLaunchParam coreParam, final OnLaunchProcessListener onLaunchProcessListener, final LaunchExtension launchExtension) {
        recordStart(context, engine, duration, coreParam, onLaunchProcessListener, null, launchExtension);
    }

    /**
     * 开始一次评测动作，可调用{@link #recordStop(Engine)}停止
     *
     * @param context               上下文对象
     * @param engine                引擎对象
     * @param duration              录音时长(ms)，为0时按参考文本字数计算
     * @param coreParam             评测参数
     * @param onLaunchProcessListener 评测监听回调
     * @param onRecordStateListener 录音监听
     * @param launchExtension       启动扩展，用于使用麦克风录音之外的音频源
     */
    public void recordStart(final Context context, final Engine engine, final long duration, final CoreLaunchParam coreParam, final OnLaunchProcessListener onLaunchProcessListener, OnRecordStateListener onRecordStateListener, final LaunchExtension launchExtension) {
        // Order of steps: validate, wait for a serial number if offline, check the engine, pick
        // the recorder and limit, then pass the gate and submit. Failures after validation go to
        // the listener's onError, not to exceptions.
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + methodName;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + methodName + " invokes.";
        LoggerHelper.info(null, location + position + message);
        assertEmptyParameters(context, ErrorCode.getErrorMsg(922010, 2));
        assertEmptyParameters(engine, ErrorCode.getErrorMsg(922011, 2));
        assertEmptyParameters(coreParam, ErrorCode.getErrorMsg(922012, 2));
        assertEmptyParameters(onLaunchProcessListener, ErrorCode.getErrorMsg(922013, 2));
        // getSerialNumber tries the cached value, the file, then registration. If registration
        // returned null, it has just offered "" into snQueue, so this poll takes it at once rather
        // than waiting 15 s. The method carries on whether or not a number was obtained.
        if (!engine.isOnline() && getSerialNumber(context) == null && snQueue != null) {
            try {
                snQueue.poll(15000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Checked after the serial wait. An invalid engine gets error 922014 through the listener,
        // and no assignment is created, so the gate stays free.
        if (!engine.isValid()) {// 如果引擎无效，则直接回调出错信息
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + methodName;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = " engine invalid, record cannot start.";
            LoggerHelper.debug(null, nextLocation + nextPosition + nextMessage);
            onLaunchProcessListener.onError(922014, ErrorCode.getErrorMsg(922014, 2));
            return;
        }
        // Long.MAX_VALUE means no time cap. It is kept for file sources, since onBeforeLaunch and
        // the word-count rule are skipped on that branch.
        long validDuration = Long.MAX_VALUE;
        // With a file source the duration argument is ignored and onBeforeLaunch is never called.
        if (launchExtension != null && launchExtension.getAudioSource() != null) {// 使用音频文件作为音频源
            this.mRecorder = mFileRecorder;
        } else {
            String refText = coreParam.getRefText();
            if (duration == 0) {
                // For example, duration 0 and a reference text counted as 5 words gives 2000 + 600
                // × 5 = 5000 ms. A null reference text gives no cap, and any non-zero duration is
                // used as given.
                validDuration = refText != null ? 2000L + 600L * CommonUtil.getWordCount(refText) : Long.MAX_VALUE;
            } else
                validDuration = duration;
            // The listener learns the limit before the gate is tried, so it can receive
            // onBeforeLaunch even when the offer then fails with 900000.
            onLaunchProcessListener.onBeforeLaunch(validDuration);
            if (getConfig().isAndroidDebug())
                Log.d(TAG, "record duration callback " + (validDuration) + "ms");
            this.mRecorder = mAIRecorder;
        }
        // Called after the recorder switch, so the listener lands on the recorder this run will
        // actually use.
        setOnRecordStateListener(onRecordStateListener);
        final Assignment assignment = new Assignment(AssignType.score, engine, coreParam, new Date(), validDuration);
        assignment.setOnLaunchProcessListener(onLaunchProcessListener);
        // The recorder picks up the current sync-stop flag for this run, and the assignment keeps
        // a reference to that same recorder.
        mRecorder.setSynchronizedStop(isSynchronizedStop);
        assignment.setRecorder(mRecorder);
        Log.d(TAG, "create assignment " + assignment);
        // Only one record, redo, replay or synthesis task can hold the gate; a second request
        // while one runs takes the else branch.
        if (offerAssignment(assignment)) {
            if (AIConfig.getInstance().isAndroidDebug())
                Log.d(TAG, "submit score assignment " + assignment);
            // prepare is called only once the slot is won, so a rejected assignment is never
            // prepared.
            assignment.prepare();
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + methodName;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = "record assignment task submitted, assignment is " + assignment;
            LoggerHelper.debug(null, nextLocation + nextPosition + nextMessage);
            // The subclass supplies run for the work and poll for releasing the gate through
            // pollAssignment. Until poll runs, the slot stays occupied.
            executorService.submit(new AssignmentRunnable(assignment, engine) {
                public void poll() {
                    if (AIConfig.getInstance().isAndroidDebug())
                        Log.d(TAG, "finish assignment " + peekAssignment());
                    pollAssignment();
                    int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                    String location = clsName + "." + methodName;
                    String position = "(" + filName + ":" + line + ")";
                    String message = " record assignment polled, assignment is " + getAssignment();
                    LoggerHelper.debug(null, location + position + message);
                }

                public void run() {
                    int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                    String location = clsName + "." + methodName;
                    String position = "(" + filName + ":" + line + ")";
                    String message = " record assignment runnable runing, assignment is " + getAssignment();
                    LoggerHelper.debug(null, location + position + message);
                    // Runs on a pool thread. Once it returns, the assignment's RecordFile, if any,
                    // becomes lastAudioFile, which the no-file replay overload plays.
                    coreExecutor.recordStart(context, getEngine(), coreParam, onLaunchProcessListener, mRecorder, launchExtension);
                    if (getAssignment() != null) {
                        RecordFile recordFile = getAssignment().getRecordFile();
                        if (recordFile != null) {
                            lastAudioFile = recordFile.getRecordFile();
                        }
                    }
                }
            });
        } else {
            // Rejected because the slot is taken: the listener gets 900000, and the unsubmitted
            // assignment is finished so it does not linger.
            if (AIConfig.getInstance().isAndroidDebug())
                Log.e(TAG, "record assignment offer failed! assignment in " + blockQueue.peek() + " engine " + engine.isRunning() + " recorder " + mRecorder.isRunning());
            int line2 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String location2 = clsName + "." + methodName;
            String position2 = "(" + filName + ":" + line2 + ")";
            String message2 = " assignment offer failed, record cannot start.";
            LoggerHelper.warn(null, location2 + position2 + message2);
            onLaunchProcessListener.onError(900000, ErrorCode.getErrorMsg(900000, 2));
            assignment.finish();
        }
    }

    /**
     * 使用上一次调用评测的参数，调用最后一次参数使用的引擎进行重试<br/>
     * 你需要上次调用过recordStart进行评测后方可使用
     * @param context
     * @param engine
     * @param onLaunchProcessListener
     */
    public void recordRedo(final Context context, final Engine engine, final OnLaunchProcessListener onLaunchProcessListener) {
        // Without a token from an earlier scoring run this returns silently, with no callback. The
        // redo uses the last launch parameters with the engine passed here, and it skips the null
        // and validity checks that recordStart makes.
        if (getLastTokenId() == null) {
            return;
        }
        final Assignment assignment = new Assignment(AssignType.redo, engine, getLastLaunchParam());
        assignment.setOnLaunchProcessListener(onLaunchProcessListener);
        // On a failed offer only the assignment is finished; unlike recordStart, the listener
        // receives no error.
        if (offerAssignment(assignment)) {
            if (AIConfig.getInstance().isAndroidDebug())
                Log.d(TAG, "submit redo assignment " + assignment);
            executorService.submit(new AssignmentRunnable(assignment, engine) {
                public void poll() {
                    if (AIConfig.getInstance().isAndroidDebug())
                        Log.d(TAG, "finish redo assignment " + peekAssignment());
                    pollAssignment();
                }

                public void run() {
                    // The token is read when the task runs, not when it is submitted, so a
                    // setLastTokenId call in between changes what is redone.
                    coreExecutor.recordRedo(context, engine, getLastTokenId(), onLaunchProcessListener);
                }
            });
        } else {
            if (AIConfig.getInstance().isAndroidDebug())
                Log.e(TAG, "redo assignment offer failed! assignment in " + blockQueue.peek() + " engine " + engine.isRunning() + " recorder " + mRecorder.isRunning());
            assignment.finish();
        }
    }

    /**
     * 停止评测动作
     *
     * @param engine 需要停止的引擎
     * @return 停止成功返回0，失败返回-1
     */
    public int recordStop(Engine engine) {
        // Stopping bypasses the gate and acts on the engine directly. A result of -1 is logged as
        // a failure and returned unchanged.
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        int n = coreExecutor.recordStop(engine);
        if (-1 == n) {
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + function;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = " record stop failed, engine is " + engine;
            LoggerHelper.warn(null, nextLocation + nextPosition + nextMessage);
            Log.e(TAG, "record stop failed");
        }
        return n;
    }

    /**
     * 重播上次评测的音频
     *
     * @param context          重播音频的上下文
     * @param onReplayListener 重播监听
     */
    public void replayStart(Context context, OnReplayListener onReplayListener) {
        // lastAudioFile is null until a scoring run has produced a RecordFile. In that case the
        // three-argument overload rejects it with IllegalParameterException (940011).
        replayStart(context, lastAudioFile, onReplayListener);
    }

    /**
     * 重播指定名字的音频
     *
     * @param context          重播音频的上下文
     * @param recordName 重播的音频文件名
     * @param onReplayListener 重播监听
     */
    public void replayStart(Context context, String recordName, OnReplayListener onReplayListener) {
        // The path is <parent>/<recordName><suffix>. For example, name "a1" with a suffix such as
        // ".wav" gives <parent>/a1.wav. A null or empty name, or a parent directory that does not
        // exist, returns silently with no callback.
        if (recordName != null && !"".equals(recordName)) {
            String parent = getConfig().getRecordFilePath();
            String replayFileName = recordName + getConfig().getAudioSuffix();
            // With no configured record path, the files directory's "record" subfolder is used.
            if (parent == null) {
                parent = FileHelper.getFilesDir(context) + File.separator + "record";
            }
            // An empty configured path is treated as unusable and ends the call without a
            // callback.
            if (parent != null && !"".equals(parent)) {
                File parentFile = new File(parent);
                if (parentFile != null && parentFile.exists()) {
                    replayStart(context, new File(parentFile, replayFileName), onReplayListener);
                }
            }
        }
    }

    /**
     * 重播指定文件
     *
     * @param context          重播音频的上下文
     * @param replayAudioFile  重播的音频文件
     * @param onReplayListener 重播监听
     */
    public void replayStart(final Context context, final File replayAudioFile, final OnReplayListener onReplayListener) {
        // Validates, then checks that the file exists (error 940013 otherwise), then takes the
        // gate. A replay therefore cannot start while a scoring or synthesis task holds the slot,
        // and the reverse also holds.
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        assertEmptyParameters(context, ErrorCode.getErrorMsg(940010, 2));
        assertEmptyParameters(replayAudioFile, ErrorCode.getErrorMsg(940011, 2));
        assertEmptyParameters(onReplayListener, ErrorCode.getErrorMsg(940012, 2));
        if (!replayAudioFile.exists()) {// 音频文件是否存在
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + function;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = " replay assignment audio file not exist! replay cannot start.";
            LoggerHelper.warn(null, nextLocation + nextPosition + nextMessage);
            onReplayListener.onError(940013, ErrorCode.getErrorMsg(940013, 2));
            return;
        }
        // A play assignment carries no engine and no time cap.
        final Assignment assignment = new Assignment(AssignType.play, new Date(), Long.MAX_VALUE);
        assignment.setOnReplayListener(onReplayListener);
        if (AIConfig.getInstance().isAndroidDebug())
            Log.d(TAG, "create replay assignment " + assignment);
        if (offerAssignment(assignment)) {
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + function;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = " replay assignment task submitted.";
            LoggerHelper.debug(null, nextLocation + nextPosition + nextMessage);
            executorService.submit(new AssignmentRunnable(assignment) {
                public void poll() {
                    if (AIConfig.getInstance().isAndroidDebug())
                        Log.i(TAG, "replay assignment runnable poll " + peekAssignment());
                    int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                    String location = clsName + "." + function;
                    String position = "(" + filName + ":" + line + ")";
                    String message = " replay assignment polled, assignment is " + getAssignment();
                    LoggerHelper.warn(null, location + position + message);
                    pollAssignment();
                }

                public void run() {
                    if (AIConfig.getInstance().isAndroidDebug())
                        Log.i(TAG, "replay assignment runnable run");
                    int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                    String location = clsName + "." + function;
                    String position = "(" + filName + ":" + line + ")";
                    String message = " replay assignment runnable runing, assignment is " + getAssignment();
                    LoggerHelper.debug(null, location + position + message);
                    coreExecutor.replayStart(context, replayAudioFile, onReplayListener);
                }
            });
        } else {
            if (AIConfig.getInstance().isAndroidDebug())
                Log.e(TAG, "replay assignment offer failed! assignment in " + blockQueue.peek());
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + function;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = " replay assignment offer failed, replay cannot start.";
            LoggerHelper.error(null, nextLocation + nextPosition + nextMessage);
            onReplayListener.onError(900000, ErrorCode.getErrorMsg(900000, 2));
            // The rejected replay is closed with finish2 rather than the finish used on the other
            // paths.
            assignment.finish2();
        }
    }

    /**
     * 停止重播当前正在重播的音频
     *
     * @return 正常结束返回0；出错返回-1
     */
    public int replayStop() {
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        // Like recordStop, this bypasses the gate; -1 is logged and returned.
        int n = coreExecutor.replayStop();
        if (-1 == n) {
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + function;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = " replay stop failed.";
            LoggerHelper.warn(null, nextLocation + nextPosition + nextMessage);
        }
        return n;
    }

    /**
     * 开始合成动作
     *
     * @param context                 上下文对象
     * @param engine                  合成引擎
     * @param coreParam               合成参数
     * @param onSyntheProcessListener 合成进度监听
     */
    public void synthStart(Context context, final Engine engine, final CoreLaunchParam coreParam, final OnSyntheProcessListener onSyntheProcessListener) {
        // Passes -1 as the duration; it goes unchanged into the syn Assignment.
        synthStart(context, engine, -1, coreParam, onSyntheProcessListener);
    }

    /**
     * 开始合成动作
     *
     * @param context                 上下文对象
     * @param engine                  合成引擎
     * @param duration                合成超时时间
     * @param coreParam               合成参数
     * @param onSyntheProcessListener 合成进度监听
     */
    public void synthStart(final Context context, final Engine engine, final long duration, final CoreLaunchParam coreParam, final OnSyntheProcessListener onSyntheProcessListener) {
        synthStart(context, engine, duration, coreParam, onSyntheProcessListener, null);
    }

    /**
     * 开始合成动作
     *
     * @param context                 上下文对象
     * @param engine                  合成引擎
     * @param duration                合成超时时间
     * @param coreParam               合成参数
     * @param onSyntheProcessListener 合成进度监听
     * @param launchExtension         延伸参数
     */
    public void synthStart(final Context context, final Engine engine, final long duration, final CoreLaunchParam coreParam, final OnSyntheProcessListener onSyntheProcessListener, final LaunchExtension launchExtension) {
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        final String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        assertEmptyParameters(context, ErrorCode.getErrorMsg(932010, 2));
        assertEmptyParameters(engine, ErrorCode.getErrorMsg(932011, 2));
        assertEmptyParameters(coreParam, ErrorCode.getErrorMsg(932012, 2));
        assertEmptyParameters(onSyntheProcessListener, ErrorCode.getErrorMsg(932013, 2));
        if (!engine.isValid()) {//	引擎有效性
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + function;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = "  engine invalid, syn cannot start.";
            LoggerHelper.error(null, nextLocation + nextPosition + nextMessage);
            onSyntheProcessListener.onError(932014, ErrorCode.getErrorMsg(932014, 2));
            return;
        }
        // Unlike recordStart, the duration is not derived from the text; the caller's value,
        // including -1, goes straight into the assignment.
        final Assignment assignment = new Assignment(AssignType.syn, engine, coreParam, new Date(), duration);//	create assignment object
        assignment.setOnSyntheProcessListener(onSyntheProcessListener);
        Log.d(TAG, "create synth assignment " + assignment);
        if (offerAssignment(assignment)) {
            if (AIConfig.getInstance().isAndroidDebug())
                Log.d(TAG, "submit syn assignment " + assignment);
            assignment.prepare();
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + function;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = "  syn assignment task submitted.";
            LoggerHelper.debug(null, nextLocation + nextPosition + nextMessage);
            // Same gate pattern as scoring: run calls the executor, and poll releases the slot
            // through pollAssignment.
            executorService.submit(new AssignmentRunnable(assignment) {// start new assignment
                @Override
                public void run() {
                    Log.i(TAG, "synth assignment runnable run");
                    int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                    String location = clsName + "." + function;
                    String position = "(" + filName + ":" + line + ")";
                    String message = "  syn assignment runnable running, assignment is " + getAssignment();
                    LoggerHelper.debug(null, location + position + message);
                    coreExecutor.synthStart(context, engine, coreParam, onSyntheProcessListener, launchExtension);
                }

                @Override
                public void poll() {
                    Log.i(TAG, "synth assignment runnable poll " + peekAssignment());
                    int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                    String location = clsName + "." + function;
                    String position = "(" + filName + ":" + line + ")";
                    String message = "  syn assignment polled, assignment is " + getAssignment();
                    LoggerHelper.warn(null, location + position + message);
                    pollAssignment();
                }
            });
        } else {
            // A busy slot yields error 900000 on the synthesis listener, and the assignment is
            // finished.
            Log.e(TAG, "synth assignment offer failed");
            int nextLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String nextLocation = clsName + "." + function;
            String nextPosition = "(" + filName + ":" + nextLine + ")";
            String nextMessage = "  synth assignment offer failed, syn cannot start.";
            LoggerHelper.error(null, nextLocation + nextPosition + nextMessage);
            onSyntheProcessListener.onError(900000, ErrorCode.getErrorMsg(900000, 2));
            assignment.finish();
        }
    }

    /**
     * 停止合成动作
     *
     * @param engine 需要停止的引擎
     * @return 停止成功则返回0；停止失败返回-1
     */
    public int synthStop(Engine engine) {
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        // Returns the executor's result directly; unlike the other stop methods it logs no
        // failure.
        return coreExecutor.synthStop(engine);
    }

    /**
     * 返回模型资源对象集合
     *
     * @return 模型资源对象集合
     * @throws Exception 如果出错则抛出异常
     */
    public List<NativeResource> getNativeEntityList() throws Exception {
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        // Any exception from the executor propagates to the caller unchanged.
        return coreExecutor.getNativeEntityList();
    }

    /**
     * 获取指定的本地资源对象
     *
     * @param nativeResource 数据实体对象
     * @param listener       本地资源下载监听
     * @return 资源对象，如果出错则抛出异常
     * @throws Exception 如果出错则抛出异常
     */
    public NativeResource getNativeEntity(NativeResource nativeResource, OnNativeDownloadListener listener) throws Exception {
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        return coreExecutor.getNativeEntity(nativeResource, listener);
    }

    /**
     * 获取SDK的版本
     *
     * @return SDK版本号
     */
    public String getSdkVersion() {
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        // Joins three parts as "<native version>#<VERSION>.<BUILD>". If the native version cannot
        // be parsed, String.format prints "null" for the first part.
        return String.format("%s#%s.%s", getCommonSDKVersion(), SDKControl.VERSION, SDKControl.BUILD);
    }

    /**
     * 执行SDK激活动作
     *
     * @param context  上下文对象
     * @param callback 激活回调，如果出错则返回错误码等详细信息
     */
    public synchronized void accessActivation(final Context context, final ActivationCallback callback) {
        // Synchronized, and all checks run on the caller's thread. A null context or callback
        // throws IllegalParameterException, and a missing app key or secret key throws
        // ActivationException. Only after that does activation run on the pool, reporting through
        // the callback.
        if (context == null || callback == null) {
            throw new IllegalParameterException("Context or ActivationCallback null.", null);
        }
        if (getConfig().getAppKey() == null) {
            throw new ActivationException("ak is null.");
        }
        if (getConfig().getSecretKey() == null) {
            throw new ActivationException("sk is null.");
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                coreExecutor.accessActivation(context, callback);
            }
        });
    }

    /**
     * 获取当前引擎的序列号
     *
     * @param context 上下文对象
     * @return 序列号SN
     */
    public synchronized String getSerialNumber(Context context) {
        // Synchronized so only one thread reads or registers at a time. The lookup order is the
        // cached field, then the "serial_number" file in the files directory, then registration
        // through the executor.
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String function = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        String location = clsName + "." + function;
        String position = "(" + filName + ":" + line + ")";
        String message = " " + function + " invokes.";
        LoggerHelper.info(null, location + position + message);
        // A null context falls back to the stored Application, which is itself null before
        // initCore.
        if (context == null)
            context = application;
        if (serialNumber != null)
            return serialNumber;
        File sn = null;
        try {// 获取文件目录时可能抛出空指针异常
            sn = new File(FileHelper.getFilesDir(context), "serial_number");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (sn != null && sn.exists()) {
            try {
                // A successful read is cached. An IOException is swallowed and the method falls
                // through to return the field, which is still null here.
                return serialNumber = FileHelper.readFileAsString(sn);
            } catch (IOException e) {
            }
        } else {
            // Created on first registration and emptied each time, so a stale value cannot satisfy
            // a recordStart that is waiting for this attempt.
            if (snQueue == null)
                snQueue = new LinkedBlockingQueue<String>(1);
            snQueue.clear();
            serialNumber = registerSerialNumber(context);
            try {
                // LinkedBlockingQueue rejects null, so "" marks a failed registration for the
                // waiting side. Only a real number is written to the file, so after a failure the
                // next call registers again.
                snQueue.offer(serialNumber == null ? "" : serialNumber, 1000, TimeUnit.MILLISECONDS);
                if (serialNumber != null) {
                    FileHelper.writeFileAsString(sn, serialNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serialNumber;
    }

    /**
     * 获取词条的拼音,回调方法在子线程中执行
     *
     * @param word             中文词条
     * @param phoneticCallback 拼音回调
     */
    public void getChinesePhonetic(final String word, final PhoneticCallback phoneticCallback) {
        // Runs on a pool thread and calls back there. A null callback makes the task do nothing.
        // The inner conversion submits another task to the same pool and waits on it, which the
        // cached pool serves with a new thread.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (phoneticCallback == null)
                    return;
                phoneticCallback.callback(word, getChinesePhonetic(word));
            }
        });
    }

    /**
     * 将中文词条转换为拼音(数字表示音调)<br/>
     * 此中文词条其实是可以包含多个汉字的，如：填词参数是"中国"则转成类似zhong1 guo2
     *
     * @param word 中文词条
     * @return 对应此词条的拼音
     */
    public String getChinesePhonetic(String word) {
        // Always uses the v2 lookup.
        return getChinesePhonetic_V2(word);
    }

    /**
     * v1 lookup: POSTs the whitespace-stripped word as Base64 to the v1 service. When the
     * response's error object has errno 0, it stores data.cn as lastCnWord and returns
     * data.pinyin. Otherwise it converts locally with tone numbers and spaces, as in "中国" →
     * "zhong1 guo2". A null or empty word returns null at once.
     */
    private String getChinesePhonetic_V1(final String word) {
        if (word == null || "".equals(word))
            return null;
        Callable<String> callable = new Callable<String>() {
            public String call() throws Exception {
                // The captured final word is copied into a local so it can be reassigned after
                // whitespace is stripped.
                String outerWord = word;
                String word = outerWord;
                HttpURLConnection hc = null;
                try {
                    URL url = null;
                    DataOutputStream dos;
                    BufferedReader reader;
                    StringBuilder sb;
                    word = word.replaceAll("\\s", "");
                    url = new URL("http://api.phonetic-service.example/v1/cnword2pinyin");
                    hc = (HttpURLConnection) url.openConnection();
                    hc.setDoOutput(true);
                    hc.setDoInput(true);
                    hc.setRequestMethod("POST");
                    // The configured translate timeout bounds both connecting and reading, which
                    // in turn bounds the caller blocked on the Future.
                    hc.setConnectTimeout(getConfig().getTranslateTimeout());
                    hc.setReadTimeout(getConfig().getTranslateTimeout());
                    // NO_WRAP keeps the encoded value on one line inside the form body.
                    String params = String.format("word=%s&encode=utf-8", Base64.encodeToString(word.getBytes(), Base64.NO_WRAP));
                    dos = new DataOutputStream(hc.getOutputStream());
                    dos.writeBytes(params);
                    dos.flush();
                    dos.close();
                    // The whole response is read line by line and joined without newlines before
                    // JSON parsing.
                    reader = new BufferedReader(new InputStreamReader(hc.getInputStream()));
                    sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    JSONObject result = new JSONObject(sb.toString());
                    if (result.has("error")) {
                        try {
                            Object object = result.get("error");
                            // An error value that is not an object, or a non-zero errno, skips to
                            // the local conversion below.
                            if (object instanceof JSONObject && ((JSONObject) object).getInt("errno") == 0) {// 取出音调
                                String cn = result.getJSONObject("data").getString("cn");
                                if (cn != null && !"".equals(cn)) {
                                    setLastCnWord(cn);
                                }
                                String pinyin = result.getJSONObject("data").getString("pinyin");
                                return pinyin;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (hc != null)
                        hc.disconnect();
                }
                // 在线转换失败时使用本地拼音转换
                word = word.replaceAll("\\s", "");
                try {
                    word = PinyinHelper.convertToPinyinString(word, " ", PinyinFormat.WITH_TONE_NUMBER);
                    return word;
                } catch (PinyinException e) {
                    e.printStackTrace();
                }
                // If the local library also fails, the whitespace-stripped word itself is
                // returned.
                return word;
            }
        };
        Future<String> f = executorService.submit(callable);
        try {
            // The caller blocks until the pool task finishes. If get fails, the local conversion
            // is tried on the caller's thread, and null is returned only if that throws too.
            return f.get();
        } catch (Exception e) {
            try {
                return PinyinHelper.convertToPinyinString(word.replaceAll("\\s", ""), " ", PinyinFormat.WITH_TONE_NUMBER);
            } catch (PinyinException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * v2 lookup: same request as v1 against the v2 service, but the answer sits in data.origin as
     * a JSON string. Its pinyin array is flattened into one space-separated string. Any missing
     * field, bad JSON or network error falls back to the local tone-number conversion, and an
     * empty word returns null.
     */
    private String getChinesePhonetic_V2(final String word) {
        if (word == null || "".equals(word))
            return null;
        Callable<String> callable = new Callable<String>() {
            public String call() throws Exception {
                String outerWord = word;
                String word = outerWord;
                HttpURLConnection hc = null;
                try {
                    URL url = null;
                    DataOutputStream dos;
                    BufferedReader reader;
                    StringBuilder sb;
                    word = word.replaceAll("\\s", "");
                    url = new URL("http://api.phonetic-service.example/v2/cnword2pinyin");
                    hc = (HttpURLConnection) url.openConnection();
                    hc.setDoOutput(true);
                    hc.setDoInput(true);
                    hc.setRequestMethod("POST");
                    hc.setConnectTimeout(getConfig().getTranslateTimeout());
                    hc.setReadTimeout(getConfig().getTranslateTimeout());
                    String params = String.format("word=%s&encode=utf-8", Base64.encodeToString(word.getBytes(), Base64.NO_WRAP));
                    dos = new DataOutputStream(hc.getOutputStream());
                    dos.writeBytes(params);
                    dos.flush();
                    dos.close();
                    reader = new BufferedReader(new InputStreamReader(hc.getInputStream()));
                    sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    JSONObject result = new JSONObject(sb.toString());
                    if (result.has("error")) {
                        try {
                            Object object = result.get("error");
                            if (object instanceof JSONObject && ((JSONObject) object).getInt("errno") == 0) {// 取出音调
                                StringBuilder stringBuilder;
                                JSONObject object2;
                                if (result.has("data")) {
                                    object2 = result.getJSONObject("data");
                                    if (object2.has("origin")) {
                                        // origin holds JSON as text, so it is parsed again.
                                        // lastCnWord is set to the whole parsed object before
                                        // pinyin is checked, so it changes even when the local
                                        // fallback is used.
                                        object2 = new JSONObject(object2.getString("origin"));
                                        setLastCnWord(object2);
                                        if (object2.has("pinyin")) {
                                            JSONArray array = object2.getJSONArray("pinyin");
                                            stringBuilder = new StringBuilder();
                                            JSONObject tempObj;
                                            JSONArray keyArray;
                                            String key;
                                            // Each array element is an object whose values are
                                            // pinyin syllables; for example
                                            // [{"中":"zhong1"},{"国":"guo2"}] yields "zhong1 guo2".
                                            for (int i = 0; i < array.length(); i++) {
                                                tempObj = array.getJSONObject(i);
                                                keyArray = tempObj.names();
                                                for (int j = 0; j < keyArray.length(); j++) {
                                                    key = keyArray.getString(j);
                                                    // Each value is trimmed, and a single space is added
                                                    // only between values, so no separator trails the
                                                    // last one.
                                                    stringBuilder.append(tempObj.getString(key).trim());
                                                    if (j < keyArray.length() - 1) {
                                                        stringBuilder.append(" ");
                                                    }
                                                }
                                                if (i < array.length() - 1) {
                                                    stringBuilder.append(" ");
                                                }
                                            }
                                            return stringBuilder.toString().trim();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (hc != null)
                        hc.disconnect();
                }
                // 在线转换失败时使用本地拼音转换
                word = word.replaceAll("\\s", "");
                try {
                    word = PinyinHelper.convertToPinyinString(word, " ", PinyinFormat.WITH_TONE_NUMBER);
                    return word;
                } catch (PinyinException e) {
                    e.printStackTrace();
                }
                return word;
            }
        };
        Future<String> f = executorService.submit(callable);
        try {
            return f.get();
        } catch (Exception e) {
            try {
                return PinyinHelper.convertToPinyinString(word.replaceAll("\\s", ""), " ", PinyinFormat.WITH_TONE_NUMBER);
            } catch (PinyinException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    private String registerSerialNumber(final Context context) {
        // Called only from getSerialNumber, inside its lock.
        return coreExecutor.registerSerialNumber(context);
    }

    /**
     * Registers once per process: isRegisted blocks repeat calls, and nothing happens before
     * initCore has stored the Application. The listener keeps mNetState current, so getNetState
     * then reflects connectivity broadcasts.
     */
    private void registerReceiver(Context context) {
        if (isRegisted || application == null) return;
        mReceiver = new NetworkReceiver();
        mReceiver.setOnNetworkChangeListener(new NetworkReceiver.OnNetworkChangeListener() {
            public void onNetwork(NetworkReceiver.NetState netState) {
                setNetState(netState);
            }
        });
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(mReceiver, filter);
        isRegisted = true;
    }

    /**
     * Called from finalize; it does nothing when no Application was ever stored.
     */
    private void unregisterReceiver() {
        if (application != null) {
            application.unregisterReceiver(mReceiver);
            mReceiver.abortBroadcast();
        }
    }

    /**
     * Returns the cached field when set, otherwise asks the executor. Any Throwable, native errors
     * included, yields null rather than propagating.
     */
    public String getDeviceId(Context context) {
        try {
            if (deviceId != null)
                return deviceId;
            return coreExecutor.getDeviceId(context);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The native call fills a 512-byte buffer with JSON. trim removes the unused zero bytes, since
     * String.trim strips every char at or below U+0020. A missing "version" key or unparsable text
     * returns null.
     */
    private String getCommonSDKVersion() {
        byte[] rsp = new byte[512];
        int rspSize = rsp.length;
        AIEngineProxy.aiengineOpt(null, AIEngineProxy.AIENGINE_OPT_GET_VERSION, rsp, rspSize);
        String jsonString = new String(rsp).trim();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return jsonObject.getString("version");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 参数对象为空时抛出异常
     *
     * @param object {@link Object}
     * @param ret    错误信息
     * @throws IllegalArgumentException 非法参数异常
     */
    private void assertEmptyParameters(Object object, ErrorCode.ErrorMsg ret) throws IllegalArgumentException {
        // Treats both null and an empty String as missing. It logs the error description, then
        // throws the IllegalParameterException built from the ErrorMsg.
        if (object == null || "".equals(object)) {
            IllegalParameterException e = new IllegalParameterException(ret.toString(), ret);
            int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String clsName = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
            String filName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
            String location = clsName + "." + Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
            String position = "(" + filName + ":" + line + ")";
            String message = " " + ret.getDescription();
            LoggerHelper.error(null, location + position + message);
            throw e;
        }
    }

    /**
     * Always throws, after logging, so no second instance of the singleton can be made by cloning.
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        CloneNotSupportedException e = new CloneNotSupportedException();
        LoggerHelper.error(e, e.getMessage() + "");
        throw e;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Unregistering runs only when the garbage collector finalizes this object.
        unregisterReceiver();
    }

    /**
     * Both serialization hooks throw, so writing or reading this object through Java object
     * streams always fails.
     */
    private final void writeObject(ObjectOutputStream out) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be serialized");
    }

    private final void readObject(ObjectInputStream in) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be deserialized");
    }

    @Deprecated
    String checkAndUpdate() {
        // Always returns null.
        return null;
    }

    /**
     * Scans the log directory, whose entries are named by day in yyyyMMdd form. Entries seven or
     * more days old are deleted. Entries older than one day are uploaded by HTTP PUT when upload
     * is enabled, then deleted. Names that do not parse as a date are logged and skipped.
     */
    private class LogUploadThread extends Thread {
        public void run() {
            File logFileDir = FileHelper.getLogFileDir(application);
            String[] list = logFileDir.list();
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length; i++) {
                // A new formatter per entry. The parsed date is midnight of that day in the
                // default time zone, and age is measured from that point.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
                try {
                    Date date = simpleDateFormat.parse(list[i]);
                    long time = date.getTime();
                    long ageMillis = System.currentTimeMillis() - time;
                    // 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, which fits in an int, so the
                    // threshold does not overflow. A directory's direct children are deleted
                    // first, because File.delete fails on a non-empty directory.
                    if (ageMillis >= 1000 * 60 * 60 * 24 * 7) {
                        File file = new File(logFileDir, list[i]);
                        if (file.isDirectory()) {
                            File[] listFiles = file.listFiles();
                            for (File file2 : listFiles) {
                                file2.delete();
                            }
                        }
                        file.delete();
                    } else if (ageMillis > 1000 * 60 * 60 * 24) {
                        Log.d(TAG, "隔天的日志文件：" + list[i]);
                        if (SDKControl.LOG_UPLOAD_ENABLE) {
                            try {
                                File logFile = null;
                                File file = new File(logFileDir, list[i]);
                                if (file != null && file.isDirectory()) {
                                    // A directory named D is expected to hold D.log. An entry that
                                    // is not a directory is deleted rather than uploaded.
                                    String logFileName = list[i] + ".log";
                                    logFile = new File(file, logFileName);
                                } else {
                                    logFile = null;
                                }
                                InputStream is = null;
                                if (logFile != null) {
                                    is = new FileInputStream(logFile);
                                    Log.d(TAG, "日志文件：" + logFile.getAbsolutePath() + " " + is.available());
                                } else {
                                    file.delete();
                                }
                                String ak = getConfig().getAppKey();
                                String did = getDeviceId(application);
                                // The remote name combines app key, day name and device id, for
                                // example <ak>-<day>-android-<did>.log under /sdk-log/<ak>/<day>/.
                                String fileName = ak + "-" + list[i] + "-android-" + did + ".log";
                                String remote = "http://203.0.113.10/sdk-log/" + ak + "/" + list[i] + "/" + fileName;
                                HttpURLConnection hc = (HttpURLConnection) new URL(remote).openConnection();
                                hc.setRequestMethod("PUT");
                                hc.setRequestProperty("Content-Type", "text/plain");
                                hc.setDoOutput(true);
                                OutputStream os = hc.getOutputStream();
                                byte[] buffer = new byte[1024];
                                int readCount = 0;
                                // Streams the file in 1 KB chunks and flushes after each write.
                                while ((readCount = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, readCount);
                                    os.flush();
                                }
                                // The local files and folder are deleted once the body is written,
                                // before the server's response is read.
                                File[] listFiles2 = file.listFiles();
                                for (File file2 : listFiles2) {
                                    file2.delete();
                                }
                                file.delete();
                                InputStreamReader isr = new InputStreamReader(hc.getInputStream(), "UTF8");
                                BufferedReader br = new BufferedReader(isr);
                                String line;
                                StringBuilder sb = new StringBuilder();
                                // The response body is read only to complete the exchange; its
                                // content is discarded.
                                while ((line = br.readLine()) != null) {
                                    sb.append(line);
                                }
                                os.close();
                                hc.disconnect();
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
