// Stand-in for the HikVision device SDK's NET_DVR_DEVICEINFO_V30: the channels a device reports at login.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
    /** First analog channel and number of analog channels. */
    public byte byStartChan;
    public byte byChanNum;
    /** First IP channel; IP channel count is byIPChanNum + byHighDChanNum * 256. */
    public byte byStartDChan;
    public byte byIPChanNum;
    public byte byHighDChanNum;
}
