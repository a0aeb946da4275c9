package com.push.xinge;

import static com.tutk.kalay.push.Constant.PUSH_TYPE_FCM;
import static com.tutk.kalay.push.Constant.PUSH_TYPE_XINGE;

import android.content.Context;

import com.push.fcm.GoogleFcmPush;
import com.tutk.kalay.push.PushServer;

/**
 * Xinge push: the token, the vendor channel settings, and the push server's register and mapping.
 */
public class XGPush {

    public static final String MI_PUSH_APPID = "YOUR_MI_PUSH_APPID";
    public static final String MI_PUSH_APPKEY = "YOUR_MI_PUSH_APPKEY";
    public static final String MZ_PUSH_APPID = "YOUR_MZ_PUSH_APPID";
    public static final String MZ_PUSH_APPKEY = "YOUR_MZ_PUSH_APPKEY";

    public static String XGPush_TOKEN;

    public static void register(Context context) {
        PushServer.send("register", PUSH_TYPE_XINGE, XGPush_TOKEN, null);
    }

    public static void syncMapping(Context context) {
        PushServer.syncMapping(PUSH_TYPE_XINGE, XGPush_TOKEN);
    }

    /**
     * Maps the camera to this phone's token, the FCM one where FCM push was started.
     */
    public static void mapping(Context context, String uid) {
        if (GoogleFcmPush.mStartGoogle) {
            PushServer.send("mapping", PUSH_TYPE_FCM, GoogleFcmPush.GOOGLE_TOKEN, uid);
        } else {
            PushServer.send("mapping", PUSH_TYPE_XINGE, XGPush_TOKEN, uid);
        }
    }
}
