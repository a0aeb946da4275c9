// Stand-in for the Xinge push SDK (com.tencent.android.tpush), which is not served: it keeps the
// vendor channel settings.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static String miPushAppId;
    static String miPushAppKey;
    static String mzPushAppId;
    static String mzPushAppKey;
    static boolean otherPush;
    static boolean huaweiDebug;

    public static void setMiPushAppId(Context context, String appId) {
        miPushAppId = appId;
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        miPushAppKey = appKey;
    }

    public static void setMzPushAppId(Context context, String appId) {
        mzPushAppId = appId;
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        mzPushAppKey = appKey;
    }

    /**
     * Only stores the flag, which nothing here reads, so registration is unaffected; the Xinge SDK
     * uses it to turn on the phone vendors' push channels.
     */
    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    public static void setHuaweiDebug(boolean debug) {
        huaweiDebug = debug;
    }
}
