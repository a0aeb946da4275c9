// Stand-in for the camera SDK (com.tutk.IOTC), which is not served, and for the camera itself, a
// device: a session reaches the Camera.Device put online under its UID, which answers the IOCTRL
// requests from its own state.
package com.tutk.IOTC;

import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Camera {

    /** A simulated camera on the network. */
    public static class Device {
        static final Map<String, Device> online = new HashMap<>();

        final String password;
        final int version;
        final List<SWifiAp> networks = new ArrayList<>();
        final Map<String, String> networkPasswords = new HashMap<>();
        String joined = "";

        /** Puts a camera online under uid, with its view password and firmware version (one part a byte). */
        public Device(String uid, String password, int version) {
            this.password = password;
            this.version = version;
            online.put(uid, this);
        }

        public Device addNetwork(String ssid, int mode, int enctype, int signal, String password) {
            networks.add(new SWifiAp(ssid.getBytes(StandardCharsets.UTF_8), (byte) mode, (byte) enctype, (byte) signal, (byte) 0));
            networkPasswords.put(ssid, password);
            return this;
        }

        /** Returns the reply's payload, or null for a request it does not know. */
        byte[] answer(int type, byte[] data) {
            switch (type) {
                case 816: // device info: server IP[16], SSID[16], version
                    return ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN)
                            .put(fixed(joined, 16), 0, 16).position(32).putInt(version).array();
                case 832:
                case 836: { // Wi-Fi list: count, then ssid[32], mode, enctype, signal, status each
                    ByteBuffer list = ByteBuffer.allocate(4 + networks.size() * SWifiAp.getTotalSize())
                            .order(ByteOrder.LITTLE_ENDIAN).putInt(networks.size());
                    for (SWifiAp ap : networks) {
                        String ssid = cString(ap.ssid, 0, ap.ssid.length);
                        list.put(fixed(ssid, 32)).put(ap.mode).put(ap.enctype).put(ap.signal).put((byte) (ssid.equals(joined) ? 1 : 0));
                    }
                    return list.array();
                }
                case 834: { // set Wi-Fi: ssid[32], password[32], mode, enctype; 0 is success
                    String ssid = cString(data, 0, 32);
                    boolean ok = cString(data, 32, 32).equals(networkPasswords.get(ssid));
                    if (ok) {
                        joined = ssid;
                    }
                    return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ok ? 0 : 1).array();
                }
                default:
                    return null;
            }
        }

        private static byte[] fixed(String text, int length) {
            byte[] bytes = new byte[length];
            byte[] source = text.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(source, 0, bytes, 0, Math.min(source.length, length));
            return bytes;
        }

        private static String cString(byte[] bytes, int from, int length) {
            int end = from;
            while (end < from + length && bytes[end] != 0) {
                end++;
            }
            return new String(bytes, from, end - from, StandardCharsets.UTF_8);
        }
    }

    private final List<IRegisterIOTCListener> mIOTCListeners = new ArrayList<>();
    private String mUID;
    private Device mDevice;

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        return !mIOTCListeners.contains(listener) && mIOTCListeners.add(listener);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        return mIOTCListeners.remove(listener);
    }

    public void connect(String uid) {
        mUID = uid;
        mDevice = null;
    }

    /** The session is up only when a camera is online under the UID and takes the password. */
    public void start(int avChannel, String viewAccount, String viewPasswd) {
        Device device = Device.online.get(mUID);
        mDevice = device != null && device.password.equals(viewPasswd) ? device : null;
    }

    public boolean isSessionConnected() {
        return mDevice != null;
    }

    /** Sends a request; each reply is its type plus one, and 836 is answered with the list, 833. */
    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        byte[] reply = mDevice == null ? null : mDevice.answer(type, data);
        if (reply != null) {
            for (IRegisterIOTCListener listener : new ArrayList<>(mIOTCListeners)) {
                listener.receiveIOCtrlData(this, avChannel, type == 836 ? 833 : type + 1, reply);
            }
        }
    }
}
