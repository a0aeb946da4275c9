package com.push.fcm;

import static com.tutk.kalay.push.Constant.PUSH_TYPE_FCM;

import android.content.Context;

import com.tutk.kalay.push.PushServer;

/**
 * FCM push: the token and the push server's register and mapping.
 */
public class GoogleFcmPush {

    public static String GOOGLE_TOKEN;
    public static boolean mStartGoogle = false;

    public static void register(Context context) {
        PushServer.send("register", PUSH_TYPE_FCM, GOOGLE_TOKEN, null);
    }

    public static void syncMapping(Context context) {
        PushServer.syncMapping(PUSH_TYPE_FCM, GOOGLE_TOKEN);
    }
}
