package com.tutk.kalay;

import android.app.Activity;
import android.os.Bundle;

import com.tutk.kalay.camera.MyCamera;
import com.tutk.kalay.push.PushUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The launcher. It holds the cameras that the other screens work on and registers push at start.
 */
public class NewMultiViewActivity extends Activity {

    public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
    public static boolean noResetWiFi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushUtils.startPush(Locale.getDefault().getCountry(), getApplicationContext());
    }
}
