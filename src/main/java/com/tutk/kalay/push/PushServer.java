package com.tutk.kalay.push;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tutk.kalay.NewMultiViewActivity;
import com.tutk.kalay.camera.MyCamera;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's client of its push server, which sends a camera's alarms to the tokens mapped to the
 * camera's UID.
 */
public class PushServer {

    /** The push server's address; this machine by default. */
    public static String SERVER_URL = "http://localhost:8080/push/";

    /**
     * Posts type, token and, for a mapping, the camera's uid to SERVER_URL + action on a new
     * thread. Without a token there is nothing to send.
     */
    public static void send(final String action, String type, String token, String uid) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        final String body = "type=" + Uri.encode(type) + "&token=" + Uri.encode(token)
                + (uid == null ? "" : "&uid=" + Uri.encode(uid));
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + action).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    Log.i(PushUtils.TAG, action + " " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(PushUtils.TAG, action + " failed", e);
                }
            }
        }.start();
    }

    public static void syncMapping(String type, String token) {
        for (MyCamera camera : NewMultiViewActivity.CameraList) {
            send("mapping", type, token, camera.getUID());
        }
    }
}
