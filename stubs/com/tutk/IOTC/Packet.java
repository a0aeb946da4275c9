// Stand-in for the camera SDK (com.tutk.IOTC), which is not served: little-endian ints in byte arrays.
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packet {

    public static int byteArrayToInt_Little(byte[] bytes) {
        return byteArrayToInt_Little(bytes, 0);
    }

    public static int byteArrayToInt_Little(byte[] bytes, int from) {
        return ByteBuffer.wrap(bytes, from, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
