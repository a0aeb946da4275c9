/*
 * Registers the device for push messages, using Xinge when the location code is CN and FCM
 * otherwise. Either path reports through a GET_TOKEN_ACTION broadcast whose PUSH_TYPE extra names
 * the service and whose PUSH_TOKEN extra is PUSH_TOKEN_SUCCESS or PUSH_TOKEN_FAILD. On success the
 * token goes into a static field of XGPush or GoogleFcmPush before their register and syncMapping
 * run.
 */
package com.tutk.kalay.push;

import static com.tutk.kalay.push.Constant.GET_TOKEN_ACTION;
import static com.tutk.kalay.push.Constant.PUSH_TOKEN;
import static com.tutk.kalay.push.Constant.PUSH_TOKEN_FAILD;
import static com.tutk.kalay.push.Constant.PUSH_TOKEN_SUCCESS;
import static com.tutk.kalay.push.Constant.PUSH_TYPE;
import static com.tutk.kalay.push.Constant.PUSH_TYPE_FCM;
import static com.tutk.kalay.push.Constant.PUSH_TYPE_XINGE;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.push.fcm.GoogleFcmPush;
import com.push.xinge.XGPush;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class PushUtils {

    public static final String COUNTRY = "countryCode";
    public static final String CHINA = "CN";
    public static final String USA = "US";
    public static final String LOCATIONS = "locations";
    public static final String DEFAULT = "-10000";
    public static final String TAG = PushUtils.class.getSimpleName();

    public static boolean isPushOver = false;

    /**
     * Exact, case-sensitive match: "CN" picks Xinge, while "cn", null or any other code such as
     * "US" goes to FCM.
     */
    public static void startPush(String locations, Context context) {
        //判断是否是国内
        if (CHINA.equals(locations)) {
            //注册信鸽推送
            registerXingePush(context);
        } else {
            //注册FCM推送
            registerFcmPush(context);
        }
    }

    /**
     * Vendor channels are configured before registerPush starts. The callback runs later, and both
     * of its branches put extras on the one Intent built here just before sending it.
     */
    private static void registerXingePush(final Context context) {
        //厂商推送配置
        configureMiPush(context);
        configureMzPush(context);
        configureHuaweiPush(context);
        Log.i("xinge 1", "startXGPush");
        final Intent intent = new Intent(GET_TOKEN_ACTION);
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                final String xgToken = data.toString();
                // An empty token is treated as failure, so a success callback can still broadcast
                // PUSH_TOKEN_FAILD.
                if (!TextUtils.isEmpty(xgToken)) {
                    // Stored before register and syncMapping are called, since those calls receive
                    // only the context.
                    XGPush.XGPush_TOKEN = xgToken;
                    XGPush.register(context);
                    XGPush.syncMapping(context);
                    intent.putExtra(PUSH_TYPE, PUSH_TYPE_XINGE);
                    intent.putExtra(PUSH_TOKEN, PUSH_TOKEN_SUCCESS);
                    context.sendBroadcast(intent);
                } else {
                    intent.putExtra(PUSH_TYPE, PUSH_TYPE_XINGE);
                    intent.putExtra(PUSH_TOKEN, PUSH_TOKEN_FAILD);
                    context.sendBroadcast(intent);
                }

                Log.i("xinge", "信鸽注册成功，设备token为：" + xgToken);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                intent.putExtra(PUSH_TYPE, PUSH_TYPE_XINGE);
                intent.putExtra(PUSH_TOKEN, PUSH_TOKEN_FAILD);
                context.sendBroadcast(intent);
            }
        });
    }

    private static void configureMiPush(Context context) {
        XGPushConfig.setMiPushAppId(context, XGPush.MI_PUSH_APPID);
        XGPushConfig.setMiPushAppKey(context, XGPush.MI_PUSH_APPKEY);
        // The other two config methods also pass true here, so the setting stays enabled whatever
        // order they run in.
        XGPushConfig.enableOtherPush(context, true);
    }

    private static void configureMzPush(Context context) {
        XGPushConfig.enableOtherPush(context, true);
        XGPushConfig.setMzPushAppId(context, XGPush.MZ_PUSH_APPID);
        XGPushConfig.setMzPushAppKey(context, XGPush.MZ_PUSH_APPKEY);
    }

    private static void configureHuaweiPush(Context context) {
        XGPushConfig.setHuaweiDebug(true);
        XGPushConfig.enableOtherPush(context, true);
    }

    /**
     * When Play services are unavailable no broadcast is sent, so a receiver waiting on
     * GET_TOKEN_ACTION hears nothing.
     */
    private static void registerFcmPush(final Context context) {
        //获取google token
        final Intent intent = new Intent(GET_TOKEN_ACTION);
        if (checkPlayServices(context)) {
            // Token fetch, registration and the broadcast run on a new thread, after startPush has
            // already returned.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String mGoogleToken = FirebaseInstanceId.getInstance().getToken();

                    if (!TextUtils.isEmpty(mGoogleToken)) {
                        GoogleFcmPush.GOOGLE_TOKEN = mGoogleToken;
                        GoogleFcmPush.mStartGoogle = true;
                        GoogleFcmPush.register(context);
                        GoogleFcmPush.syncMapping(context);
                        intent.putExtra(PUSH_TYPE, PUSH_TYPE_FCM);
                        intent.putExtra(PUSH_TOKEN, PUSH_TOKEN_SUCCESS);
                        context.sendBroadcast(intent);

                    } else {
                        intent.putExtra(PUSH_TYPE, PUSH_TYPE_FCM);
                        intent.putExtra(PUSH_TOKEN, PUSH_TOKEN_FAILD);
                        context.sendBroadcast(intent);
                    }
                }
            }.start();
        } else {
            // Runs on the calling thread, which must be able to show a Toast.
            Toast.makeText(context, "手机不支持Google服务", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, including ones a Play services update could resolve,
        // counts as unavailable.
        return resultCode == ConnectionResult.SUCCESS;
    }
}
