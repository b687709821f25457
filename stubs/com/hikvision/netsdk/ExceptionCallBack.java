// Stand-in for the HikVision device SDK's ExceptionCallBack: told when a device session breaks (never, with the stand-in device).
package com.hikvision.netsdk;

public interface ExceptionCallBack {
    void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
