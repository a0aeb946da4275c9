package com.tutk.kalay.camera;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * A camera of the user's: its name, UID and view password, and a UUID made when it is created.
 * The commands send IOCTRL requests on channel 0; the camera answers each with the type plus one,
 * and the Wi-Fi list request of older firmware (836) with the list (833).
 */
public class MyCamera extends Camera {

    private final String mName;
    private final String mUID;
    private final String mPassword;
    private final String mUUID = UUID.randomUUID().toString();

    public MyCamera(String name, String uid, String password) {
        mName = name;
        mUID = uid;
        mPassword = password;
    }

    public String getUUID() {
        return mUUID;
    }

    public String getUID() {
        return mUID;
    }

    public String getName() {
        return mName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void commandGetDeviceInfo() {
        sendIOCtrl(0, 816, new byte[4]);
    }

    public void commandListWifiApReq() {
        sendIOCtrl(0, 832, new byte[4]);
    }

    public void commandGetWifiApReq() {
        sendIOCtrl(0, 836, new byte[4]);
    }

    /**
     * Payload: ssid[32], password[32], mode, enctype.
     */
    public void commandSetWifiReq(byte[] ssid, byte[] password, byte mode, byte enctype) {
        byte[] data = new byte[66];
        System.arraycopy(ssid, 0, data, 0, Math.min(ssid.length, 32));
        System.arraycopy(password, 0, data, 32, Math.min(password.length, 32));
        data[64] = mode;
        data[65] = enctype;
        sendIOCtrl(0, 834, data);
    }
}
