/*
 * Stand-in for the iFlytek speech SDK (MSC, com.iflytek.cloud): the SDK's entry point. No iFlytek server is
 * called, so the "appid=..." parameters are not used.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
