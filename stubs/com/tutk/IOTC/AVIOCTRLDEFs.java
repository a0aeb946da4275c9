// Stand-in for the camera SDK (com.tutk.IOTC), which is not served: the Wi-Fi list record.
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

    /** One network: ssid[32], mode, enctype, signal, status. */
    public static class SWifiAp {
        public byte[] ssid;
        public byte mode;
        public byte enctype;
        public byte signal;
        public byte status;

        public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
            this.ssid = ssid;
            this.mode = mode;
            this.enctype = enctype;
            this.signal = signal;
            this.status = status;
        }

        public static int getTotalSize() {
            return 36;
        }
    }
}
