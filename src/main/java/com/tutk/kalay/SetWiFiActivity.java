/*
 * Lets the user pick a Wi-Fi network and password and sends them to a connected camera so it joins
 * that network. On start it finds the camera matching the passed UUID and UID, registers as its
 * IOTC listener and starts a session. When the phone is on one of the camera's own hotspots it
 * lists networks from the phone's scan; otherwise it asks the camera for its list. Camera replies
 * arrive in receiveIOCtrlData and are forwarded to handler, which fills the shared static
 * m_wifiList, records the firmware version and handles the set-Wi-Fi result. updateWifiListView
 * turns m_wifiList into the wifiSsids array that NicnameAdapter shows, and a 20-second timeoutTask
 * covers each refresh and connect request until a reply cancels it.
 */
package com.tutk.kalay;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.push.xinge.XGPush;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.camera.MyCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the camera's IOTC listener and the listener for the OK/Cancel dialog, so the
 * callbacks below are reached from the camera session and from that dialog.
 */
public class SetWiFiActivity extends Activity implements IRegisterIOTCListener, Custom_OkCancle_Dialog.OkCancelDialogListener {

    /**
     * Stays null when no entry in NewMultiViewActivity.CameraList matches the extras.
     */
    private MyCamera 		camera = null;
    /**
     * Display names kept parallel to m_wifiList by index; null until updateWifiListView first
     * runs.
     */
    private String 			wifiSsids[] = null;
    private EditText		ssidEdit;
    private EditText		passwordEdit;
    private Button			connectButton;
    private ImageButton     showPasswordButton;
    private ImageButton     refreshButton;
    private RelativeLayout  loadingLayout;
    private ListView wifiListView;

    private String 			ssid;
    private String 			ssidPassword;
    /**
     * Row picked in the list, or -1 when none; every list rebuild resets it so an old index never
     * points into a new list.
     */
    private int 			selectedIndex = -1;
    /**
     * Set once any device-listed network reports a status from 1 to 4; nothing here clears it.
     */
    private boolean         hasValidAp = false;

    private String devUid;
    private String devName;
    private String devUuid;
    private String viewPassword;
    private String viewAccount;
    /**
     * Static flag read outside this class; cleared in onCreate and set only when the Wi-Fi change
     * succeeds.
     */
    public static Boolean	resetDevice = false;
    Boolean showPassword = false;  //密码输入框是否显示密码
    Boolean refreshing = false;
    Boolean connecting = false;
    Boolean isHicamDevice = false;  //是否连接hicamwifi

    /**
     * Dotted version from the device-info reply. Until one arrives, this default matches none of
     * the versions in the refresh branch, so refresh uses commandListWifiApReq.
     */
    private String firmwareVersion = "1.0.0";

    private final static String TAG = "SetWiFiActivity";

    /**
     * Result code the set-Wi-Fi reply must carry to count as success.
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * Static, so its contents are shared by every instance of this screen; each rebuild clears it
     * first.
     */
    public static List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();

    NicnameAdapter wifiAdapter;

    //当前是否连接到HiCam/ColaCam热点
    private boolean isHicamWifi(){
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if(wm != null){
            WifiInfo wifiInfo = wm.getConnectionInfo();

            String ssid="",sub="";
            if(wifiInfo != null) {
                String wifiSsid = wifiInfo.getSSID();
                // getSSID returns a UTF-8 name inside double quotes, so index 0 is the quote and
                // both substrings start at 1. A quoted name of length 10 gives sub from characters
                // 1 to 5 and ssid from characters 1 to 7; length 7 or 8 fills only sub; shorter
                // names leave both empty, so no match can succeed.
                if(wifiSsid.length()>8){
                    sub = wifiSsid.substring(1,6);
                    ssid = wifiSsid.substring(1,8);
                }
                else if(wifiSsid.length()>6){
                    sub = wifiSsid.substring(1,6);
                }
            }

            // Either the five-character or the seven-character prefix counts as the phone being
            // joined to the camera's hotspot.
            if(sub.equals("HICAM") || ssid.equals("COLACAM")){
                return true;
            }
        }
        return false;
    }

    public List<ScanResult> getWifiList() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // getScanResults hands back the results of the latest scan the system holds; it does not
        // start a new scan.
        List<ScanResult> scanResults = wm.getScanResults();
        List<ScanResult>  filterWiFiList = new ArrayList<>();
        // Cleared up front so either branch rebuilds the list from scratch.
        m_wifiList.clear();

        // With no usable phone scan results, the emptied list is shown and the code falls back to
        // asking the device for its list and device info. Refresh stays disabled until the device's
        // list re-enables it.
        if (scanResults == null || scanResults.size() <= 0) {
            // 没有可用的WiFi信息

            updateWifiListView();
            camera.commandListWifiApReq();
            camera.commandGetDeviceInfo();
            refreshButton.setEnabled(false);
        } else {
            // Maps SSID plus capabilities to the first index seen, so several access points of one
            // network collapse into one row. Two results both keyed "Home [WPA2-PSK-CCMP][ESS]"
            // give one row, while the same name with different capabilities gives two.
            Map<String, Integer> stringIntegerHashMap = new HashMap<>();
            for (int i = 0; i < scanResults.size(); i++) {
                final ScanResult scanResult = scanResults.get(i);
                // Results with an empty SSID, such as hidden networks, are skipped.
                if (scanResult.SSID.isEmpty()) {
                    continue;
                }
                String key = scanResult.SSID + " " + scanResult.capabilities;
                if (!stringIntegerHashMap.containsKey(key)) {
                    stringIntegerHashMap.put(key, i);
                    
                    byte[] ssid = scanResult.SSID.getBytes();
                    // Phone-scan rows carry zero mode, encryption type, signal and status, and
                    // those zeros are what a connect with such a row picked sends to the camera.
                    byte mode=0,enctype=0,signal=0;
                    m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal, mode));
                }
            }
            updateWifiListView();
        }

        return filterWiFiList;
    }

    private void checkLocationPermissionAndScan() {
        // Since Android 6.0 scan results need a location permission granted at run time; request
        // code 100 ties this request to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 如果未获取权限，则请求权限
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            } else {
                // 已经获取权限，直接扫描Wi-Fi
                getWifiList();
            }
        } else {
            // 版本低于6.0，不需要运行时权限，直接扫描Wi-Fi
            getWifiList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // 无论是否授权都尝试扫描Wi-Fi，无结果时改为向设备请求列表
            getWifiList();
        } else {
            // Any other request code asks the camera for its list and device info instead, and
            // refresh stays off until updateWifiListView re-enables it.
            camera.commandListWifiApReq();
            camera.commandGetDeviceInfo();
            refreshButton.setEnabled(false);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.titlebar);
        TextView title = (TextView)this.findViewById(R.id.bar_text);
        title.setText(this.getText(R.string.txtWiFiSetting));

        // Cleared each time the screen opens, so only a success in this instance sets it.
        resetDevice = false;
        setContentView(R.layout.wifi_setting_activity);

        ssidEdit = (EditText) findViewById(R.id.edtSSID);
        passwordEdit = (EditText) findViewById(R.id.edtPW);
        connectButton = (Button) findViewById(R.id.btn_WifiCon);
        showPasswordButton = (ImageButton) findViewById(R.id.btnSeePW);
        refreshButton = (ImageButton) findViewById(R.id.btn_refreshWifi);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.GONE);
        wifiListView = (ListView) findViewById(R.id.lvWiFi);

        showPasswordButton.setOnClickListener(showPasswordClickListener);
        refreshButton.setOnClickListener(refreshClickListener);
        connectButton.setOnClickListener(connectClickListener);

        // The extras must include dev_uuid and dev_uid, since the match loop calls
        // equalsIgnoreCase on them.
        Bundle bundle = this.getIntent().getExtras();
        devUuid = bundle.getString("dev_uuid");	
        devUid = bundle.getString("dev_uid");
        viewAccount = bundle.getString("view_acc");
        viewPassword = bundle.getString("view_pwd");

        // Both UUID and UID must match, ignoring case; the first match wins.
        for(MyCamera c : NewMultiViewActivity.CameraList){
            if(devUuid.equalsIgnoreCase(c.getUUID()) && devUid.equalsIgnoreCase(c.getUID())){
                camera = c;
                break;
            }
        }
        if(camera != null) {
            devUid = camera.getUID();
            devName = camera.getName();
            // The stored camera password replaces the one passed in; the passed account is kept.
            viewPassword = camera.getPassword();

            if (camera != null) {
                // Registering before connect and start lets every IOCTRL reply of this session
                // reach receiveIOCtrlData.
                camera.registerIOTCListener(this);
                camera.connect(devUid);
                camera.start(0, viewAccount, viewPassword);

                //选择hicam WiFi
                isHicamDevice = isHicamWifi();  //是否连接HiCam WiFi
                // On the camera's hotspot the phone's own scan lists nearby networks; otherwise
                // the camera is asked for its list and device info, with refresh off until the
                // list arrives. No timeout is posted for this first request.
                if(isHicamDevice==true){
                    checkLocationPermissionAndScan();
                }
                else{
                    camera.commandListWifiApReq();
                    camera.commandGetDeviceInfo();
                    refreshButton.setEnabled(false);
                }
            }
        }
    }
   
    
    private OnClickListener showPasswordClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The cursor position is saved because swapping the transformation method resets the
			// selection; it is restored at the end.
			int curPos = passwordEdit.getSelectionStart();
			showPassword = !showPassword;
			if(showPassword == true)
			{
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPasswordButton.setBackgroundResource(R.drawable.bt_see_n);
			}
			else
			{
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPasswordButton.setBackgroundResource(R.drawable.bt_see_h);
			}
			passwordEdit.setSelection(curPos);
		}
    	
    };


    //刷新wifi列表
    private OnClickListener refreshClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {

            // A dropped session is restarted first so the request below has a session to go out
            // on.
            if (camera != null) {
                if (camera.isSessionConnected() == false) {
                    camera.connect(devUid);
                    camera.start(0, viewAccount, viewPassword);
                }

                // In hotspot mode nothing is sent to the camera: the spinner shows for 3 seconds,
                // then refreshTask rescans on the phone.
                if (isHicamDevice == true) {
                    refreshing = true;
                    refreshButton.setEnabled(false);
                    loadingLayout.setVisibility(View.VISIBLE);

                    connecting = true;

                    handler.postDelayed(refreshTask, 3000);
                }
                else {
                    //以下固件版本使用commandGetWifiApReq获取Wi-Fi列表
                    if (firmwareVersion.equals("6.0.1.8") == true ||
                            firmwareVersion.equals("6.0.1.9") == true ||
                            firmwareVersion.equals("6.0.3.0") == true ||
                            firmwareVersion.equals("6.0.3.1") == true ||
                            firmwareVersion.equals("6.0.3.2") == true ||
                            firmwareVersion.equals("6.0.3.3") == true ||
                            firmwareVersion.equals("6.0.3.4") == true ||
                            firmwareVersion.equals("6.0.3.5") == true ||
                            firmwareVersion.equals("6.0.3.6") == true ||
                            firmwareVersion.equals("6.0.3.7") == true ||
                            firmwareVersion.equals("6.0.3.8") == true ||
                            firmwareVersion.equals("6.0.3.9") == true ||
                            firmwareVersion.equals("6.0.4.0") == true ||
                            firmwareVersion.equals("6.0.4.1") == true ||
                            firmwareVersion.equals("6.0.4.2") == true ||
                            firmwareVersion.equals("6.0.4.3") == true ||
                            firmwareVersion.equals("6.0.4.4") == true ||
                            firmwareVersion.equals("6.0.4.5") == true ||
                            firmwareVersion.equals("6.0.4.6") == true ||
                            firmwareVersion.equals("6.0.4.7") == true ||
                            firmwareVersion.equals("6.0.4.8") == true ||
                            firmwareVersion.equals("6.0.4.9") == true ||
                            firmwareVersion.equals("6.0.5.0") == true ||
                            firmwareVersion.equals("6.0.5.1") == true ||
                            firmwareVersion.equals("6.0.5.2") == true ||
                            firmwareVersion.equals("6.0.5.3") == true ||
                            firmwareVersion.equals("6.0.5.4") == true ||
                            firmwareVersion.equals("6.0.5.5") == true ||
                            firmwareVersion.equals("6.0.5.6") == true ||
                            firmwareVersion.equals("6.0.5.7") == true ||
                            firmwareVersion.equals("6.0.5.8") == true ||
                            firmwareVersion.equals("6.0.5.9") == true ||
                            firmwareVersion.equals("6.0.6.0") == true ||
                            firmwareVersion.equals("6.0.6.1") == true) {
                        camera.commandGetWifiApReq();
                    } else {
                        camera.commandListWifiApReq();
                    }
                    Debug_Log.i(TAG,"==== clickrefreshWifi IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");

                    refreshing = true;
                    refreshButton.setEnabled(false);
                    loadingLayout.setVisibility(View.VISIBLE);

                    connecting = true;

                    // Only one timeout stays pending: the old one is removed before a new
                    // 20-second one is posted, and the list reply in handler cancels it.
                    removeTimeoutCallbacks();
                    handler.postDelayed(timeoutTask, 20 * 1000);
                }
            }
        }
    };

    private OnClickListener connectClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            // Cleared before validation, so it is false even when a dialog stops the request.
            NewMultiViewActivity.noResetWiFi = false;
                // Both fields are trimmed, so a password of only spaces counts as empty.
                ssid = ssidEdit.getText().toString().trim();
                ssidPassword = passwordEdit.getText().toString().trim();
                if(ssid.length() == 0)
                {
                    Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SetWiFiActivity.this,
                            getText(R.string.txt_select_Wifi).toString(),
                            getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                }
                else if(ssidPassword.length() == 0)
                {
                    // The dialog reports back through this activity's ok() and cancel(); cancel()
                    // goes on and sends the empty password, while ok() leaves the form open.
                    Custom_OkCancle_Dialog.SetDialogListener(SetWiFiActivity.this);
                    Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(SetWiFiActivity.this,
                            getText(R.string.txtWifiPasswordInNeed).toString(),
                            getText(R.string.btnYes).toString(),
                            getText(R.string.btnNo).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                }
                else
                {
                    // Hides the keyboard from both fields before the spinner covers the screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ssidEdit.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    loadingLayout.setVisibility(View.VISIBLE);

                    connecting = true;

                    removeTimeoutCallbacks();
                    handler.postDelayed(timeoutTask, 20 * 1000);
                    // A picked row supplies its mode and encryption type; with no row picked,
                    // fixed values 1 and 06 are sent. The SSID sent is always the text field, even
                    // if it was edited after a row was picked.
                    if(selectedIndex > -1) {
                        SWifiAp ap = m_wifiList.get(selectedIndex);
                        if (camera != null) {
                            camera.commandSetWifiReq(ssid.getBytes(), ssidPassword.getBytes(), ap.mode, ap.enctype);
                        }
                    }
                    else {
                        if (camera != null) {
                            camera.commandSetWifiReq(ssid.getBytes(), ssidPassword.getBytes(),(byte)1,(byte)06);
                        }
                    }
                }
        }
    };
    
    //删除所有的超时处理任务
    private void removeTimeoutCallbacks(){
    	// Only timeoutTask is removed; setWifiSuccessTask and refreshTask stay queued once posted.
    	if(timeoutTask != null){
    		handler.removeCallbacks(timeoutTask);
    	}
    }

    private void updateWifiListView() {
        // The adapter reads this array directly, so it must be rebuilt before the adapter is set. A
        // row picked from the old list no longer counts.
        wifiSsids = new String[m_wifiList.size()];
        selectedIndex = -1;
        for (int i = 0; i < m_wifiList.size(); i++) {
            wifiSsids[i] = bytesToCString(m_wifiList.get(i).ssid);
        }

        wifiAdapter = new NicnameAdapter(this);
        wifiListView.setAdapter(wifiAdapter);

        // The listener is replaced on each rebuild; a tap copies the row's name into the SSID
        // field and leaves the password as typed.
        wifiListView.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex = i;
                ssidEdit.setText(wifiSsids[selectedIndex]);
                Debug_Log.i(TAG,"wifi mode = "+m_wifiList.get(selectedIndex).mode + " enctype = "+m_wifiList.get(selectedIndex).enctype + " signal = "+m_wifiList.get(selectedIndex).signal);
            }

        });

        // Re-enabling here is what ends the disabled state set while waiting for the device's
        // list.
        refreshButton.setEnabled(true);
    }

    // 没有0结尾时返回整个数组
    private static String bytesToCString(byte[] input) {
        // Device SSIDs arrive as fixed 32-byte fields, so the name ends at the first zero byte:
        // {'a','b',0,'c'} gives "ab". Decoding uses the platform default charset.
        int pos = input.length;
        for (int i = 0; i < input.length; ++i) {
            if (input[i] == 0x0) {
                pos = i;
                break;
            }
        }
        return new String(input, 0, pos);
    }


    @Override
    public void receiveFrameData(Camera camera, int avChannel,
                                 Bitmap bmp, boolean isdup) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
                                              byte[] buf, int length, int width, int height, boolean isPlaying,int codec_id) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Debug_Log.i(TAG,"==== IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");
        // Only replies from this screen's camera are forwarded; the message type becomes msg.what
        // and the payload travels in the bundle, so handler does the work on its own thread.
        if(this.camera == camera)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int err) {
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean bListen) {

    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int Type, int Size, byte[] data) {
    }

    @Override
    public void ok() {

    }

    /**
     * Same send path as the last branch of the connect button, reached from the empty-password
     * dialog, so ssid and ssidPassword still hold the values read on that click.
     */
    @Override
    public void cancel() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ssidEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        loadingLayout.setVisibility(View.VISIBLE);

        connecting = true;

        removeTimeoutCallbacks();
        handler.postDelayed(timeoutTask, 20 * 1000);
        if(selectedIndex > -1) {
            SWifiAp ap = m_wifiList.get(selectedIndex);
            if (camera != null) {
                camera.commandSetWifiReq(ssid.getBytes(), ssidPassword.getBytes(), ap.mode, ap.enctype);
            }
        }
        else {
            if (camera != null) {
                camera.commandSetWifiReq(ssid.getBytes(), ssidPassword.getBytes(),(byte)1,(byte)06);
            }
        }
    }

    /**
     * Sends the set request with the picked row, returns that row's name under "ssid" with
     * RESULT_OK, and closes the screen; selectedIndex must name a valid row.
     */
    public void ok(String text) {
        SWifiAp ap = m_wifiList.get(selectedIndex);
        if (camera != null) {
            camera.commandSetWifiReq(ssid.getBytes(), ssidPassword.getBytes(), ap.mode, ap.enctype);
        }
        Intent intent = new Intent();
        intent.putExtra("ssid", wifiSsids[selectedIndex]);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Posted 8 seconds after a successful set reply; maps push registration to the device UID,
     * sets resetDevice and opens the camera list screen.
     */
    private Runnable setWifiSuccessTask = new Runnable()
    {
        @Override
        public void run()
        {
            Toast.makeText(SetWiFiActivity.this,
                    getText(R.string.wifi_set_ok).toString(),
                    Toast.LENGTH_SHORT).show();

            XGPush.mapping(SetWiFiActivity.this, devUid);

            loadingLayout.setVisibility(View.GONE);
            resetDevice = true;
            Intent intent = new Intent(SetWiFiActivity.this, NewMultiViewActivity.class);
            SetWiFiActivity.this.startActivity(intent);
            SetWiFiActivity.this.finish();
        }
    };

    /**
     * Runs when no reply cancelled it within 20 seconds: clears the busy flags, hides the spinner,
     * re-enables refresh and shows a timeout notice.
     */
    private Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            connecting = false;

            loadingLayout.setVisibility(View.GONE);

            refreshing = false;
            refreshButton.setEnabled(true);
            Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SetWiFiActivity.this,
                    getText(R.string.txtTimeout).toString(),
                    getText(R.string.ok).toString());
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dialog.show();
        }
    };


    /**
     * Posted 3 seconds after a hotspot-mode refresh. Refresh is enabled after the scan, so it ends
     * up enabled even when the scan fell back to the device request.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            checkLocationPermissionAndScan();

            connecting = false;
            loadingLayout.setVisibility(View.GONE);

            refreshing = false;
            refreshButton.setEnabled(true);
        }
    };

    private String intToIpString(int i){
        byte[] targets = new byte[4];
        StringBuffer buf = new StringBuffer();
        targets[3] = (byte) (i & 0xFF);
        targets[2] = (byte) (i >>> 8);
        targets[1] = (byte) (i >>> 16);
        targets[0] = (byte) (i >>> 24);

        // & 0xFF turns each signed byte back into 0 to 255, so 0xC8 prints as 200 rather than -56.
        buf.append(targets[0] & 0xFF).append('.').
                append(targets[1] & 0xFF).append('.').
                append(targets[2] & 0xFF).append('.').
                append(targets[3] & 0xFF);

        return buf.toString();
    }

    /**
     * Built without a Looper, so it binds to the thread that creates the activity, the main
     * thread, where view updates are allowed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            byte buf[] = bundle.getByteArray("data");

            switch (msg.what) {
                // Handled as the device-info reply: it needs at least 36 bytes, with a
                // little-endian firmware version at offset 32.
                case 817:
                {
                    // 偏移32处为固件版本
                    if (buf == null || buf.length < 36) {
                        break;
                    }
                    byte[] serverIp = new byte[16];
                    System.arraycopy(buf, 0, serverIp, 0, 16);
                    byte[] ssidNameArray = new byte[16];
                    System.arraycopy(buf, 16, ssidNameArray, 0, 16);

                    int version = Packet.byteArrayToInt_Little(buf, 32);
                    firmwareVersion = intToIpString(version);
                }
                break;

                case 833:
                {
                    // 设备返回的Wi-Fi列表
                    int count = (buf != null && buf.length >= 4) ? Packet.byteArrayToInt_Little(buf, 0) : 0;
                    int mTotalSize = SWifiAp.getTotalSize();

                    m_wifiList.clear();
                    if (count > 0 && buf.length >= 40) {
                        for (int i = 0; i < count; i++) {
                            // Record i starts at i*size+4 and must hold 36 bytes: a 32-byte SSID,
                            // then mode, encryption type, signal and status. The offset is
                            // computed as long so a large count cannot overflow it, and the loop
                            // stops at the first record that would run past the buffer.
                            long offset = (long) i * mTotalSize + 4;
                            if (offset + 36 > buf.length) {
                                break;
                            }

                            byte[] ssid = new byte[32];
                            System.arraycopy(buf, i * mTotalSize + 4, ssid, 0, ssid.length);
                            byte mode, enctype, signal, status;
                            mode = buf[i * mTotalSize + 4 + 32];
                            enctype = buf[i * mTotalSize + 4 + 33];
                            signal = buf[i * mTotalSize + 4 + 34];
                            status = buf[i * mTotalSize + 4 + 35];
                            m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal, status));
                            // A status from 1 to 4 marks the list as holding a usable network and,
                            // during a refresh, tells the current adapter its data changed.
                            if(status>=1 && status <=4){
                                hasValidAp = true;
                                if (refreshing == true && wifiAdapter != null) {
                                    wifiAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        if(hasValidAp == false){
                        }

                    }
                    else
                    {
                        Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SetWiFiActivity.this,
                                getText(R.string.tips_failed_get_wifilist).toString(),
                                getText(R.string.ok).toString());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    }
                    // During a user refresh the spinner and pending timeout are cleared here.
                    if (refreshing == true) {
                        loadingLayout.setVisibility(View.GONE);
                        refreshing = false;
                        connecting = false;

                        removeTimeoutCallbacks();
                    }
                    // Rebuilt for both a filled and an empty reply, so a failed list leaves an
                    // empty view with refresh enabled.
                    updateWifiListView();
                }
                break;

                case 835:
                {
                    // 设置Wi-Fi的结果
                    if (buf == null || buf.length < 4) {
                        break;
                    }
                    byte[] temp = new byte[4];
                    System.arraycopy(buf, 0, temp, 0, 4);
                    int result = Packet.byteArrayToInt_Little(temp);
                    if (result == RESULT_SUCCESS) {
                        removeTimeoutCallbacks();

                        Debug_Log.i("SetWiFiActivity","==== dev_nickname ==== " + devName);

                        Bundle wifibundle = new Bundle();
                        wifibundle.putString("ssid", ssid);
                        wifibundle.putString("ssidpw", ssidPassword);
                        Intent intent = new Intent();
                        intent.putExtras(wifibundle);

                        refreshing = false;

                        connecting = false;
                        // On success the spinner stays up for 8 more seconds before
                        // setWifiSuccessTask leaves the screen.
                        handler.postDelayed(setWifiSuccessTask, 8 * 1000);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads wifiSsids at call time; it is created only after that array is built, so getCount
     * never sees null.
     */
    public class NicnameAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NicnameAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return wifiSsids.length;
        }

        @Override
        public Object getItem(int position) {
            return wifiSsids[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1; rows are addressed by position only.
            return -1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused; the ViewHolder tag spares a findViewById on each
            // bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_wifi_list, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                holder.Nickname.setText(wifiSsids[position]);
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView Nickname;
        }
    }

    @Override
    protected void onDestroy() {
        connecting = false;
        removeTimeoutCallbacks();
        if(camera != null)
        {
            Debug_Log.d(TAG, " ==== onDestroy ====");
            camera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

}
