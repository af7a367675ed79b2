/*
 * Stand-in for the iFlytek speech SDK (MSC, com.iflytek.cloud): global settings. The stand-in uses no location.
 */
package com.iflytek.cloud;

public class Setting {

    public static void setLocationEnable(boolean enable) {
    }
}
