/*
 * Static helpers shared across the SDK: server base URLs and response key names, random index and
 * shuffle helpers, time and JSON-shape parsing, file and raw-resource reading with URL decoding,
 * network and Wi-Fi checks, keyboard control, click debouncing, text cleanup, user-agent escaping
 * and salted MD5 hex digests. Most methods stand alone. The shared mutable state is the public
 * static fields, noInternetDialogShown, lastClickTime, and the "Last_NoInternet_Time" preference
 * that checkNetwork updates through recordNetworkState on every call with a context.
 */
package com.we.wonderenglishsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.SharedPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Global {

    //********** API接口地址
    // The system property we.api.base points the app at another server (the local one in stubs/).
    public static String apiBaseUrl = System.getProperty("we.api.base", "https://app.example/index.php/");
    /**
     * Concatenated once when the class initializes, so assigning apiBaseUrl later does not change
     * componentsUrl.
     */
    public static String componentsUrl = apiBaseUrl + "components/";
    public static String token = "";
    public static String errorCodeKey = "errcode";
    public static String errorDescKey = "errdesc";
    public static String unitPath = "/Unit/Unit";
    public static String fileCachePath = "/file_cache";

    /**
     * Minute precision: year-month-day plus 24-hour hour:minute, with no seconds.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Keeps exactly two fraction digits and an optional integer part, e.g. 3.14159 gives "3.14"
     * and 0.5 gives ".50".
     */
    public static DecimalFormat decimalFormat=new DecimalFormat("#.00");//设置保留位数

    public enum JSON_TYPE {JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR};

    /**
     * 604800 seconds; recordNetworkState compares it against elapsed seconds, not milliseconds.
     */
    public static final int ONE_WEEK_SECONDS = 7 * 24 * 60 * 60;

    /**
     * Returns the text after the last '/', e.g. "a/b/c.mp3" gives "c.mp3" and "dir/" gives "", or
     * null when the path has no slash at all.
     */
    public static String getFileName(String filePathName) {
        String fileName = "";
        int indexOfSlash = filePathName.lastIndexOf("/");
        if (indexOfSlash != -1) {
            fileName = filePathName.substring(indexOfSlash + 1, filePathName.length());
            return fileName;
        } else {
            return null;
        }
    }

    /**
     * Gathers distinct random values in [0, max) by using the map keys as a set, so a repeated
     * draw overwrites its own key and does not raise the count. It returns once the map holds
     * maxIndexCount entries, in HashMap iteration order rather than draw order.
     */
    public static List randomIndexList(int maxIndexCount, int max) {
        List indexList = new ArrayList();
        Map hashMap = new HashMap();
        for (int index = 0; ; index++) {
            index = (int) (Math.random() * max);

            Logger.log("Global", "random index:" + index);
            // The size is checked before inserting, so the value drawn on the final pass is
            // discarded.
            if (hashMap.size() >= maxIndexCount) {
                for (Object key : hashMap.keySet()) {
                    indexList.add((Integer) hashMap.get(key));
                }

                Logger.log("Global", "indexList:" + indexList.size());
                return indexList;
            } else {
                hashMap.put(index, index);
            }
        }
    }

    public static int randomInt(int max) {
        // nextInt(max) yields a value in [0, max) and throws IllegalArgumentException unless max
        // is positive.
        return Math.abs(new Random().nextInt(max));
    }

    // 判断列表是否为空
    public static <V> boolean isListEmpty(List<V> list) {
        return (list == null || list.size() == 0);
    }

    /**
     * Draws a random position from a copy, removes it and appends it to the output until the copy
     * is empty. The caller's list is left unchanged, and a null or empty input is returned as the
     * same reference.
     */
    public static <V> List<V> shuffle(List<V> list) {
        // Return input if it is null or empty
        if (isListEmpty(list)){
            return list;
        }

        // Temp list to copy input
        List<V> tempList = new ArrayList<V>();
        tempList.addAll(list);

        // Output after shuffling
        List<V> outputList = new ArrayList<V>(tempList.size());

        do {
            int index = Math.abs(new Random().nextInt(tempList.size()));
            outputList.add(tempList.remove(index));
        } while (tempList.size() > 0);

        return outputList;
    }

    /**
     * Spaces are stripped and '.' becomes ':', so "1:30.250" becomes "1:30:250" and gives (1*60 +
     * 30)*1000 + 250 = 90250. Input with fewer than two parts returns 0, and a non-numeric part
     * throws NumberFormatException.
     */
    public static int parseTimeToMillis(String timeAsString) {
        int millis = 0;

        timeAsString = timeAsString.replace(".", ":");
        timeAsString = timeAsString.replaceAll(" ", "");

        String[] chunks = timeAsString.split(":");
        if (chunks == null || chunks.length < 2) {
            return millis;
        }

        int minutes = Integer.parseInt(chunks[0]) * 60;
        millis += minutes;

        int seconds = Integer.parseInt(chunks[1]);
        millis += seconds;

        // Minutes and seconds are summed in seconds first, then converted; an optional third part
        // is added afterwards as raw milliseconds.
        millis *= 1000;

        if (chunks.length > 2) {
            millis += Integer.parseInt(chunks[2]);
        }

        return millis;
    }

    /**
     * Looks only at the first character and does not trim, so " {" is JSON_TYPE_ERROR; the rest of
     * the text is never validated.
     */
    public static JSON_TYPE getJsonType(String text) {

        if (TextUtils.isEmpty(text)) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }

        char first = text.substring(0,1).toCharArray()[0];

        if (first == '{') {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        } else if (first == '[') {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        } else {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
    }

    // 确保目录存在, 不存在时创建
    public static boolean ensureDirectory(String directoryPathName) {
        File directory = new File(directoryPathName);

        if (directory.exists()) {
            return true;
        }

        if (directory.mkdirs()) {
            Logger.log("Global", "mkdirs success");
        } else {
            Logger.log("Global", "mkdirs fail");
            return false;
        }

        return true;
    }

    // 判断文件是否存在
    public static boolean fileExists(String pathName) {
        File file;

        try {
            file = new File(pathName);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    // 删除文件
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            logException(e);
        }
    }

    // 读取raw下的json文件
    public static String readRawJson(Context context, String resourceName) throws IOException {
        InputStream inputStream;
        BufferedReader bufferedReader = null;
        String line;

        try {
            inputStream = context.getResources().openRawResource(R.raw.json);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();

            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }

            return urlDecode(stringBuffer.toString());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    // 读取文件
    public static String readFileContent(String path) throws IOException {
        try {
            FileInputStream file = new FileInputStream(path);
            byte[] str = new byte[file.available()];
            file.read(str);
            return urlDecode(new String(str));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    // URL解码(UTF-8)
    public static String urlDecode(String input) {
        try {
            input = URLDecoder.decode(input, "utf-8");
        } catch (Exception ex) {
            return "";
        }

        return input;
    }

    public static void logException(Exception e) {
        if (e == null) {
            return;
        }
        e.printStackTrace();
        Log.e("", "" + e);
    }

    //********** 唤起键盘
    public static void setKeyboardVisible(Context context, View view, boolean visibility) {
        InputMethodManager inputmanger = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(visibility) {
            view.requestFocus();
            inputmanger.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    /**
     * Stops a second "7 days" dialog from stacking while one is already open; the dialog's OK
     * handler clears it.
     */
    public static boolean noInternetDialogShown = false;
    // 检查网络连接
    public static boolean checkNetwork(final Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                boolean isNetworkAvailable = networkInfo.isAvailable();
                recordNetworkState(context, isNetworkAvailable);
                return isNetworkAvailable;
            } else {
                recordNetworkState(context, false);
            }
        }

        return false;
    }

    // 当无网络时, 记录开始计时, 当连续一周无有效登录时, 弹框提示重新登录
    public static void recordNetworkState(final Context context, boolean isNetworkGood) {
        if (isNetworkGood) {
            SharedPrefs.putLong2(context, "Last_NoInternet_Time", 0);
        } else {
            long startOfNoInternetTime = SharedPrefs.getLong2(context, "Last_NoInternet_Time", 0);
            long now = System.currentTimeMillis() / 1000;

            // A stored 0 means no offline period is being timed.
            if (startOfNoInternetTime > 0) {
                long notOnLineSeconds = now - startOfNoInternetTime;
                if (notOnLineSeconds > ONE_WEEK_SECONDS) {
                    if (!noInternetDialogShown) {
                        noInternetDialogShown = true;

                        DialogUtil.showConfirmDialog(context, "", "连续7天未登录，请重新登录", "OK", new DialogUtil.DialogCallback() {
                            @Override
                            public void onResult(int which) {
                                SharedPrefs.putLong2(context, "Last_NoInternet_Time", 0);
                                WeApplication.signOut();
                                noInternetDialogShown = false;
                            }
                        }, false);
                    }
                }
            } else {
                SharedPrefs.putLong2(context, "Last_NoInternet_Time", now);
            }
        }
    }

    //********** 检查按键在有效期内是否重复触发
    private static long lastClickTime;

    /**
     * Returns true for any call within 2000 ms of the last accepted call. Only accepted calls move
     * lastClickTime, so calls at 0, 1500 and 2100 ms return false, true and false. The timestamp
     * is static, so every caller shares one debounce window.
     */
    public static boolean isRapidRepeat() {
        final long DIFF_MILLI_SECONDS = 2000;  // 2 seconds

        long time = System.currentTimeMillis();
        long timeDiff = time - lastClickTime;
        if (timeDiff < DIFF_MILLI_SECONDS) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    //********** 去除特殊字符

    public static String removeSpecialChars(String str) throws PatternSyntaxException {
        // Inside the class, ",-/" is a range from ',' to '/', so ',', '-', '.' and '/' are all
        // removed, along with no-break space, space, ':', '*', '?', '!', '<', '>', '|', '"',
        // newline and tab.
        final String regEx = "[\u00A0 ,-/.\\:*?!<>|\"\n\t]";  // 定义一个特殊字符的正则表达式
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);                    // 将特殊字符替换为空
        return m.replaceAll("");
    }

    //********** 释放InputMethodManager中的DecorView, 防止内存泄露
    public static void releaseInputMethodViews(Context context) {
        if (context == null) {
            return;
        }

        final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null) {
            return;
        }

        String [] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String param : arr) {
            try {
                final Field declaredField = imm.getClass().getDeclaredField(param);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }

                final Object obj = declaredField.get(imm);
                if (obj != null && obj instanceof View) {
                    final View view = (View)obj;
                    if (view.getContext() == context) {
                        declaredField.set(imm, null); // set null to break root view memory link
                    } else {
                        // return leaves the whole method, so fields later in the array are not
                        // checked once one belongs to another context.
                        return;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // WiFi是否已连接
    public static boolean isWifiConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isWifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        return isWifi;
    }

    // WiFi是否已就绪
    public static boolean isWifiReady(final Context context) {
        if (!isWifiConnected(context)) {
            return false;
        }

        return true;
    }

    public static String removeLineBreaks(String input) {
        if (input == null) {
            return "";
        }
        // "\n*" also matches the empty string at every position, and replaceAll replaces those
        // matches with nothing, so the net effect is to drop tabs, carriage returns and newlines.
        final String regEx = "\t|\r|\n*";  // 定义一个特殊字符的正则表达式
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        return m.replaceAll("");
    }

    public static String getUserAgent(final Context context) {
        String userAgent = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            try{
                userAgent = WebSettings.getDefaultUserAgent(context);
            }catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        }else{
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // 计算加盐后的MD5摘要
    public static String md5(final String text, final String salt) {
        String returnString = "";

        if (TextUtils.isEmpty(text)) {
            return returnString;
        }

        try {
            final String passwordText = text + salt;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = messageDigest.digest(passwordText.getBytes());
            StringBuilder hexBuilder = new StringBuilder();
            for (byte b: digestBytes) {
                // The mask turns a negative byte such as -1 into 255, giving "ff" rather than
                // "ffffffff". Single digits are zero-padded, so 0x0A becomes "0a".
                String result = Integer.toHexString(b & 0xFF);
                if (result.length() == 1) {
                    result = '0' + result;
                }
                hexBuilder.append(result);
            }

            return hexBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return returnString;
    }

}
