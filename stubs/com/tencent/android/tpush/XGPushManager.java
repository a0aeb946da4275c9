// Stand-in for the Xinge push SDK and its server (com.tencent.android.tpush), which are not
// served: registration hands back a token made for this app and phone.
package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {

    /** Set only by a test's own call: the next registration fails with this code (0: it does not). */
    public static int nextErrorCode;
    /** Set only by a test's own call: the next registration hands back this token. */
    public static String nextToken;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String phone = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = nextToken != null ? nextToken
                : UUID.nameUUIDFromBytes((context.getPackageName() + phone).getBytes(StandardCharsets.UTF_8)).toString();
        int errorCode = nextErrorCode;
        nextToken = null;
        nextErrorCode = 0;
        if (errorCode != 0) {
            callback.onFail(null, errorCode, "registration failed");
        } else {
            callback.onSuccess(token, 0);
        }
    }
}
