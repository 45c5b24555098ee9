package com.garnetor.vdp.p2p;

/**
 * Callbacks the P2P library makes into the object given to Avapi.PPPPSetCallbackContext. They
 * arrive on the library's own threads, never on the UI thread.
 */
public interface IP2PCallBack {

    /**
     * type 0 = connection status (status is a Constants.DeviceStatus value), 1 = mode, 2 = stream.
     */
    void PPPPMsgNotify(String did, int type, int status);

    /**
     * One video frame; h264Data 1 means buf holds a decoded YUV420 frame of width x height.
     */
    void VideoData(String did, byte[] buf, int h264Data, int len, int width, int height, int time);

    /**
     * One device found by Avapi.StartSearch.
     */
    void SearchResult(int cameraType, String mac, String name, String did, String ip, int port, int deviceType);

    /**
     * A ring or an alarm; dbType is a decimal string, dbTime like "2017-05-12 Fri 10:20:30".
     */
    void CallBack_AlarmNotifyDoorBell(String did, String dbDid, String dbType, String dbTime);

    /**
     * The reply to a get/set command: msgType is the reply code, msgData a JSON string.
     */
    void UILayerNotify(String did, int msgType, String msgData);
}
