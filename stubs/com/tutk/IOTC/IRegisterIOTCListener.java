// Stand-in for the camera SDK (com.tutk.IOTC), which is not served: the callbacks a Camera's listeners get.
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {

    void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isdup);

    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int width, int height, boolean isPlaying, int codec_id);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

    void receiveSessionInfo(Camera camera, int resultCode);

    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

    void retStartChannel(Camera camera, int avChannel, int err);

    void retStartListen(Camera camera, int avChannel, Boolean bListen);

    void debugSessionInfo(Camera camera, int resultCode);

    void debugChannelInfo(Camera camera, int avChannel, int resultCode);

    void debugIOCtrlData(Camera camera, int avChannel, int Type, int Size, byte[] data);
}
