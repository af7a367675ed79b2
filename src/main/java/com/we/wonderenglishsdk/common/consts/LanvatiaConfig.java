/*
 * Holds connection settings for a cloud engine service as public, non-final statics: a WebSocket
 * server, a provision name, app credentials and a log upload address. Any code can overwrite them
 * at runtime.
 */
package com.we.wonderenglishsdk.common.consts;

public class LanvatiaConfig {

    public static String serverUrl = "ws://cloud.lanvatia.com";
    public static String engineProvision = "aiengine.provision";
    public static String appId = "YOUR_LANVATIA_APP_ID";
    public static String appSecret = "YOUR_LANVATIA_SECRET_KEY";
    public static String logUploadUrl = "http://demo.lanvatia.com/public/netool/sdklog.php";

}
