/*
 * Runs the launcher and then the Wi-Fi setting screen for one demo camera, printing the screen's
 * title and one line per listed network instead of asserting anything.
 */
package com.tutk.kalay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.kalay.camera.MyCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in its host, Robolectric, and opens the Wi-Fi setting screen for one camera. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.buildActivity(NewMultiViewActivity.class).setup();
        // Made before the screen opens so the camera can connect and answer its list request with
        // these two networks.
        new Camera.Device("DEMO0001", "888888", 0x06000302)
                .addNetwork("Home", 1, 6, 80, "secret")
                .addNetwork("Office", 1, 4, 55, "work");
        MyCamera camera = new MyCamera("Front door", "DEMO0001", "888888");
        // The screen finds its camera in this shared list, so the camera is added before the
        // screen starts.
        NewMultiViewActivity.CameraList.add(camera);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetWiFiActivity.class)
                .putExtra("dev_uuid", camera.getUUID()).putExtra("dev_uid", camera.getUID())
                .putExtra("view_acc", "admin").putExtra("view_pwd", "888888");
        SetWiFiActivity screen = Robolectric.buildActivity(SetWiFiActivity.class, intent).setup().get();
        // Lets the camera's replies, queued on the main looper, fill the list before it is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + ((TextView) screen.findViewById(R.id.bar_text)).getText());
        ListView list = screen.findViewById(R.id.lvWiFi);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Row " + i + ": " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
    }
}
