/*
 * Drives the Wi-Fi setting screen under Robolectric against a simulated camera device. setUp
 * builds the device and a recording MyCamera in the shared camera list, open() starts the screen
 * for it, and the helpers click, type, tap rows and idle the main looper so that queued camera
 * replies and delayed tasks take effect before each check. The tests cover the list taken from the
 * camera or from the phone's scan, the request each firmware takes, reconnects and time-outs, the
 * connect flow with its dialogs, result and push mapping, and what leaving the screen cancels.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.push.fcm.GoogleFcmPush;
import com.push.xinge.XGPush;
import com.tutk.IOTC.Camera;
import com.tutk.kalay.camera.MyCamera;
import com.tutk.kalay.push.PushServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SetWiFiActivityTest {

    /**
     * Exactly 32 characters, so it fills the whole ssid field of the set request with no room for
     * a terminator; the tests read it back from bytes 0 to 31.
     */
    private static final String LONG_SSID = "ABCDEFGHIJKLMNOPQRSTUVWXYZ012345";

    /**
     * Every IOCTRL type the camera sends, in order, recorded by the subclass made in add();
     * lastData holds the payload of the latest one.
     */
    private final List<Integer> sent = new ArrayList<>();
    private byte[] lastData;
    private Camera.Device device;
    private MyCamera camera;
    private ActivityController<SetWiFiActivity> controller;

    @Before
    public void setUp() {
        // The camera the tests talk to, with its UID, view password and firmware value; a
        // network's second and third values are what the set request carries as mode and enctype
        // when its row is picked (Home gives 2 and 4), and the last is the password it takes (Home
        // takes "secret").
        device = new Camera.Device("CAM1", "view", 0x06000302)
                .addNetwork("Home", 2, 4, 80, "secret")
                .addNetwork("Open", 0, 0, 50, "")
                .addNetwork(LONG_SSID, 1, 6, 30, "x");
        // The list is static and outlives each test, so it is emptied before the one camera is
        // added.
        NewMultiViewActivity.CameraList.clear();
        camera = add("CAM1");
    }

    private MyCamera add(String uid) {
        // Records each request, then still calls the real sendIOCtrl so that the device answers
        // it.
        MyCamera c = new MyCamera("Door", uid, "view") {
            @Override
            public void sendIOCtrl(int avChannel, int type, byte[] data) {
                sent.add(type);
                lastData = data;
                super.sendIOCtrl(avChannel, type, data);
            }
        };
        // Screens find their camera in this shared list.
        NewMultiViewActivity.CameraList.add(c);
        return c;
    }

    private SetWiFiActivity open(MyCamera c) {
        // The UID is passed lower-cased, yet the connect test's mapping request carries CAM1, so
        // the mapped UID is the camera's own and not this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetWiFiActivity.class)
                .putExtra("dev_uuid", c.getUUID()).putExtra("dev_uid", c.getUID().toLowerCase())
                .putExtra("view_acc", "admin").putExtra("view_pwd", "not used");
        // setup() takes the screen through create, start and resume; the idle after it lets the
        // camera's first replies fill the list.
        controller = Robolectric.buildActivity(SetWiFiActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now; delayed ones wait for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.lvWiFi);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is expected to be a TextView whose text is the network name.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void click(Activity a, int id) {
        // Idles after the click so anything the handler posts has run by the time the test checks.
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * A null view and the position as row id are enough for the screen's item listener in these
     * tests.
     */
    private static void tapRow(Activity a, int position) {
        ((ListView) a.findViewById(R.id.lvWiFi)).performItemClick(null, position, position);
    }

    private static String latestDialogMessage() {
        // Null unless a dialog is still showing, so a dismissed or never-opened dialog both read
        // as null.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Visible while the screen waits on the camera or on the delayed re-read of the scan.
     */
    private static boolean loading(Activity a) {
        return a.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openConnectsAndListsTheCameraNetworks() {
        SetWiFiActivity a = open(camera);
        assertEquals("Wi-Fi setting", ((TextView) a.findViewById(R.id.bar_text)).getText().toString());
        assertTrue(camera.isSessionConnected());
        // Opening sends the list request (832) before the device-info request (816), and the rows
        // keep the camera's order.
        assertEquals(Arrays.asList(832, 816), sent);
        assertEquals(Arrays.asList("Home", "Open", LONG_SSID), rows(a));
        assertTrue(a.findViewById(R.id.btn_refreshWifi).isEnabled());
    }

    @Test
    public void hotspotAsksLocationThenListsThePhoneScanAndFallsBackToTheCamera() {
        // The phone reports itself joined to HICAM_12; with that, the screen asks for location and
        // lists the phone's own scan instead of the camera's.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HICAM_12");
        shadowOf(wifi).setConnectionInfo(info);
        // Five results: two identical, one unnamed, one Cafe with other capabilities, and the long
        // name.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe", "[WPA2]"), scan("Cafe", "[WPA2]"),
                scan("", "[WPA2]"), scan("Cafe", "[ESS]"), scan(LONG_SSID, "[ESS]")));

        SetWiFiActivity a = open(camera);
        // The coarse-location request is what the screen makes first; the test answers it with
        // code 100 and a grant.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Three rows come out of five: the unnamed result and one of the three named Cafe are left
        // out, and no camera request has been sent.
        assertEquals(Arrays.asList("Cafe", "Cafe", LONG_SSID), rows(a));
        assertTrue(sent.isEmpty());

        // refresh re-reads the scan after 3 s; with none, the camera's list is used
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        click(a, R.id.btn_refreshWifi);
        assertTrue(loading(a));
        // Only once 3 s have passed does loading end, and the requests are the same pair, in the
        // same order, as on a normal opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(loading(a));
        assertEquals(Arrays.asList(832, 816), sent);
        assertEquals(Arrays.asList("Home", "Open", LONG_SSID), rows(a));

        // a row picked before a refresh is gone with it: the name is sent as typed
        tapRow(a, 2);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe", "[WPA2]")));
        click(a, R.id.btn_refreshWifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("Cafe"), rows(a));
        type(a, R.id.edtPW, "wrong");
        click(a, R.id.btn_WifiCon);
        assertEquals(LONG_SSID, new String(lastData, 0, 32));
        // Mode 1 is also what a typed name is sent with, as connectErrors shows.
        assertEquals(1, lastData[64]);

        // with no scan and no camera reply, the old rows go too
        a = open(add("CAM_LATER"));
        a.onRequestPermissionsResult(100, new String[0], new int[0]);
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        click(a, R.id.btn_refreshWifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(rows(a).isEmpty());
    }

    private static ScanResult scan(String ssid, String capabilities) {
        // Only the name and capabilities are set; the screen's handling rests on these two fields
        // here.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    @Test
    public void tappingARowPutsItsNameInTheSsidField() {
        SetWiFiActivity a = open(camera);
        tapRow(a, 2);
        // The whole 32-character name reaches the field.
        assertEquals(LONG_SSID, ((EditText) a.findViewById(R.id.edtSSID)).getText().toString());
    }

    @Test
    public void seeButtonShowsAndHidesThePassword() {
        SetWiFiActivity a = open(camera);
        EditText password = a.findViewById(R.id.edtPW);
        View see = a.findViewById(R.id.btnSeePW);
        // The first click shows the password in plain text and switches to the bt_see_n
        // background; the second hides it and restores bt_see_h.
        click(a, R.id.btnSeePW);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.bt_see_n, shadowOf(see.getBackground()).getCreatedFromResId());
        click(a, R.id.btnSeePW);
        assertFalse(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.bt_see_h, shadowOf(see.getBackground()).getCreatedFromResId());
    }

    @Test
    public void refreshUsesTheRequestThatTheFirmwareTakes() {
        SetWiFiActivity a = open(camera); // 6.0.3.2
        sent.clear();
        click(a, R.id.btn_refreshWifi);
        // This firmware refreshes with 836 alone, which the camera answers with its list, so no
        // loading shows and the three rows remain.
        assertEquals(Arrays.asList(836), sent);
        assertFalse(loading(a));
        assertEquals(3, rows(a).size());

        // A camera with another firmware value; its device is made before its screen opens and is
        // not kept, as the test only needs it to answer.
        new Camera.Device("CAM2", "view", 0x06000602).addNetwork("Home", 2, 4, 80, "secret");
        a = open(add("CAM2"));
        sent.clear();
        click(a, R.id.btn_refreshWifi);
        // This one refreshes with the same list request as an opening.
        assertEquals(Arrays.asList(832), sent);
    }

    @Test
    public void refreshReconnectsADroppedSessionOrTimesOut() {
        // No device was made for this UID, so the session can't connect on opening.
        MyCamera later = add("CAM_LATER");
        SetWiFiActivity a = open(later);
        assertFalse(later.isSessionConnected());

        click(a, R.id.btn_refreshWifi);
        assertTrue(loading(a));
        // After 20 s without a reply the time-out dialog shows and loading ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(text(R.string.txtTimeout), latestDialogMessage());
        assertFalse(loading(a));

        // Once the device exists, a refresh alone reconnects the session and fills the list, with
        // no wait beyond the click's idle.
        new Camera.Device("CAM_LATER", "view", 0x07000000).addNetwork("Attic", 1, 6, 60, "pw");
        click(a, R.id.btn_refreshWifi);
        assertTrue(later.isSessionConnected());
        assertEquals(Arrays.asList("Attic"), rows(a));
    }

    @Test
    public void connectWithTheRightPasswordReturnsToTheMultiViewAndMapsTheCamera() throws Exception {
        // Receives the push mapping made after a successful connect; SERVER_URL is static and is
        // pointed here before the screen opens.
        MockWebServer server = new MockWebServer();
        server.start();
        PushServer.SERVER_URL = server.url("/push/").toString();
        XGPush.XGPush_TOKEN = "xg-token";
        // With FCM not started, the mapping goes out with the Xinge type and token.
        GoogleFcmPush.mStartGoogle = false;
        try {
            SetWiFiActivity a = open(camera);
            tapRow(a, 0);
            type(a, R.id.edtPW, "secret");
            click(a, R.id.btn_WifiCon);
            assertEquals(834, (int) sent.get(sent.size() - 1));
            // Home's row gives mode 2 and enctype 4 in bytes 64 and 65 of the payload.
            assertEquals(2, lastData[64]);
            assertEquals(4, lastData[65]);
            assertTrue(loading(a));

            // Within 8 s the camera's success brings a toast, sets the static resetDevice flag,
            // starts the launcher screen and finishes this one, leaving no dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertEquals(text(R.string.wifi_set_ok), ShadowToast.getTextOfLatestToast());
            assertTrue(SetWiFiActivity.resetDevice);
            assertEquals(NewMultiViewActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
            assertNull(latestDialogMessage());

            // The request is posted from its own thread, so the test waits up to 5 s for it; the
            // body carries type, token and the camera's upper-case UID.
            RecordedRequest mapping = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/push/mapping", mapping.getPath());
            assertEquals("type=push_type_xinge&token=xg-token&uid=CAM1", mapping.getBody().readUtf8());
        } finally {
            // Shut down even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void connectErrors() {
        SetWiFiActivity a = open(camera);

        // no SSID
        click(a, R.id.btn_WifiCon);
        // An empty SSID field stops the connect with this dialog and sends nothing.
        assertEquals(text(R.string.txt_select_Wifi), latestDialogMessage());
        // Dismissed so the next check sees only the dialog that follows.
        ShadowDialog.getLatestDialog().dismiss();

        // no password: Yes goes back to typing, No sends without one
        tapRow(a, 1);
        // Row 1 is Open, and the password field is empty, so the connect asks whether a password
        // is needed.
        click(a, R.id.btn_WifiCon);
        assertEquals(text(R.string.txtWifiPasswordInNeed), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Yes closes the dialog, and no set request has gone out.
        assertNull(latestDialogMessage());
        assertFalse(sent.contains(834));
        click(a, R.id.btn_WifiCon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // No sends the set request at once, with Open's name in the first four bytes of the ssid
        // field.
        assertEquals(834, (int) sent.get(sent.size() - 1));
        assertEquals("Open", new String(lastData, 0, 4));
        // Open takes an empty password, so the camera reports success within 8 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(text(R.string.wifi_set_ok), ShadowToast.getTextOfLatestToast());

        // a typed name goes with mode 1 and enctype 6; a wrong password gets no success and times out
        a = open(camera);
        // Clears the earlier toast so the null check below sees only toasts from this screen.
        ShadowToast.reset();
        type(a, R.id.edtSSID, "Home");
        type(a, R.id.edtPW, "wrong");
        click(a, R.id.btn_WifiCon);
        // A typed name is sent with mode 1 and enctype 6 even though Home's row has 2 and 4.
        assertEquals(1, lastData[64]);
        assertEquals(6, lastData[65]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After 20 s the same time-out dialog as for a dropped session appears, and there is no
        // success toast.
        assertEquals(text(R.string.txtTimeout), latestDialogMessage());
        assertFalse(loading(a));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyListShowsTheFailedDialog() {
        // A device with no networks; its empty reply makes the screen show the failed-list dialog
        // and no rows.
        new Camera.Device("CAM_EMPTY", "view", 0x06000302);
        SetWiFiActivity a = open(add("CAM_EMPTY"));
        assertEquals(text(R.string.tips_failed_get_wifilist), latestDialogMessage());
        assertTrue(rows(a).isEmpty());
    }

    @Test
    public void okSendsTheTappedRowAndReturnsItsName() {
        SetWiFiActivity a = open(camera);
        tapRow(a, 0);
        type(a, R.id.edtPW, "");
        click(a, R.id.btn_WifiCon);
        // Called directly after the connect with an empty password; it sends the set request for
        // the tapped row and finishes with RESULT_OK and the row's name under the ssid extra.
        a.ok("ssid");
        assertEquals(834, (int) sent.get(sent.size() - 1));
        assertEquals(2, lastData[64]);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Home", shadowOf(a).getResultIntent().getStringExtra("ssid"));
    }

    @Test
    public void leavingDropsTheListenerAndThePendingTimeout() {
        SetWiFiActivity a = open(camera);
        type(a, R.id.edtSSID, "Home");
        type(a, R.id.edtPW, "wrong");
        click(a, R.id.btn_WifiCon);
        // Leaves the screen while the wrong-password connect still waits for its time-out.
        controller.pause().stop().destroy();

        device.addNetwork("New", 1, 6, 10, "n");
        // A fresh list request after the screen is gone; its reply must not reach the screen.
        camera.commandListWifiApReq();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The static list still holds the three earlier networks and no time-out dialog ever
        // opened, so leaving removed both the reply listener and the pending time-out.
        assertEquals(3, SetWiFiActivity.m_wifiList.size());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
