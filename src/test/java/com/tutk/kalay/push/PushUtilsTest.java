/*
 * Checks which push service the app starts and what follows: a broadcast of the token result, then
 * a register and a mapping request to the push server, here a MockWebServer. The country picks the
 * service, Xinge for China and FCM elsewhere when Google Play services are installed; setUp resets
 * the static tokens, the FCM flag and the camera list because they outlive each test.
 */
package com.tutk.kalay.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.push.fcm.GoogleFcmPush;
import com.push.xinge.XGPush;
import com.tencent.android.tpush.XGPushManager;
import com.tutk.kalay.NewMultiViewActivity;
import com.tutk.kalay.camera.MyCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        PushServer.SERVER_URL = server.url("/push/").toString();
        app = RuntimeEnvironment.getApplication();
        // Static state from an earlier test would otherwise decide the path or be sent as a token.
        XGPush.XGPush_TOKEN = null;
        GoogleFcmPush.GOOGLE_TOKEN = null;
        GoogleFcmPush.mStartGoogle = false;
        NewMultiViewActivity.CameraList.clear();
        // One camera, so a mapping sync makes exactly one mapping request, for CAM1.
        NewMultiViewActivity.CameraList.add(new MyCamera("Door", "CAM1", "view"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void installPlayServices() {
        // Installing the com.google.android.gms package is what makes Play services count as
        // available.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void expectRegisterAndMapping(String type, String token) throws InterruptedException {
        // register and mapping are posted from separate threads and can arrive in either order, so
        // each is told apart by its path; each wait lasts up to 5 s.
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        RecordedRequest second = server.takeRequest(5, TimeUnit.SECONDS);
        RecordedRequest register = first.getPath().endsWith("register") ? first : second;
        RecordedRequest mapping = register == first ? second : first;
        assertEquals("/push/register", register.getPath());
        // The bodies compare equal only for tokens that Uri.encode leaves unchanged; register
        // carries no uid.
        assertEquals("type=" + type + "&token=" + token, register.getBody().readUtf8());
        assertEquals("/push/mapping", mapping.getPath());
        assertEquals("type=" + type + "&token=" + token + "&uid=CAM1", mapping.getBody().readUtf8());
    }

    /** The broadcast may come from another thread: waits a while for it. */
    private Intent broadcast() throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 s in all, returning the latest broadcast; null
        // means none came within the full wait.
        for (int i = 0; i < 100; i++) {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            if (!sent.isEmpty()) {
                return sent.get(sent.size() - 1);
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void assertResult(Intent intent, String type, String result) {
        assertEquals(Constant.GET_TOKEN_ACTION, intent.getAction());
        assertEquals(type, intent.getStringExtra(Constant.PUSH_TYPE));
        assertEquals(result, intent.getStringExtra(Constant.PUSH_TOKEN));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void launcherInChinaRegistersXinge() throws Exception {
        Robolectric.buildActivity(NewMultiViewActivity.class).setup();
        assertResult(broadcast(), Constant.PUSH_TYPE_XINGE, Constant.PUSH_TOKEN_SUCCESS);
        // The token from the success is kept in XGPush_TOKEN and is the one both requests carry.
        assertFalse(XGPush.XGPush_TOKEN.isEmpty());
        expectRegisterAndMapping(Constant.PUSH_TYPE_XINGE, XGPush.XGPush_TOKEN);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void launcherElsewhereRegistersFcmWithPlayServices() throws Exception {
        installPlayServices();
        // The installed package alone makes checkPlayServices pass.
        assertTrue(PushUtils.checkPlayServices(app));
        Robolectric.buildActivity(NewMultiViewActivity.class).setup();
        assertResult(broadcast(), Constant.PUSH_TYPE_FCM, Constant.PUSH_TOKEN_SUCCESS);
        // Set on FCM success, so a later camera mapping uses the FCM token.
        assertTrue(GoogleFcmPush.mStartGoogle);
        expectRegisterAndMapping(Constant.PUSH_TYPE_FCM, GoogleFcmPush.GOOGLE_TOKEN);
    }

    @Test
    public void withoutPlayServicesOnlyAToast() throws Exception {
        // Without the package, a USA start only shows a toast: no broadcast and no request within
        // 200 ms.
        assertFalse(PushUtils.checkPlayServices(app));
        PushUtils.startPush(PushUtils.USA, app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机不支持Google服务", ShadowToast.getTextOfLatestToast());
        assertNull(broadcast());
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void failuresBroadcastFaild() throws Exception {
        // An empty token from Xinge counts as a failure.
        XGPushManager.nextToken = "";
        PushUtils.startPush(PushUtils.CHINA, app);
        assertResult(broadcast(), Constant.PUSH_TYPE_XINGE, Constant.PUSH_TOKEN_FAILD);

        // So does an error code at registration; no token is kept either time.
        XGPushManager.nextErrorCode = -502;
        PushUtils.startPush(PushUtils.CHINA, app);
        assertResult(broadcast(), Constant.PUSH_TYPE_XINGE, Constant.PUSH_TOKEN_FAILD);
        assertNull(XGPush.XGPush_TOKEN);

        // Cleared so the next read can only find the FCM broadcast.
        shadowOf(app).clearBroadcastIntents();
        installPlayServices();
        // Firebase hands back no token; the flag is static, so finally clears it for later tests.
        FirebaseInstanceId.unreachable = true;
        try {
            PushUtils.startPush(PushUtils.USA, app);
            assertResult(broadcast(), Constant.PUSH_TYPE_FCM, Constant.PUSH_TOKEN_FAILD);
        } finally {
            FirebaseInstanceId.unreachable = false;
        }
        // A failed FCM start leaves the flag off and sends nothing to the push server.
        assertFalse(GoogleFcmPush.mStartGoogle);
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }
}
