// Stand-in for the HikVision device SDK's NET_DVR_PREVIEWINFO: which channel and stream a preview asks for.
package com.hikvision.netsdk;

public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    /** 0 main stream, 1 sub stream. */
    public int dwStreamType;
    public int bBlocked;
}
