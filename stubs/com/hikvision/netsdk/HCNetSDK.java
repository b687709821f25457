// Stand-in for the HikVision device SDK (HCNetSDK): no device is contacted; a login with an address and port opens a session with a stand-in device, whose account is set by its first login.
package com.hikvision.netsdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps its state in one process-wide instance and contacts no device, so unlike the HikVision
 * SDK, a login succeeds for any address and port in range, the first account given for an
 * address:port is the only one later logins there accept, and every device reports analog channels
 * 1 to 16 and no IP channels.
 */
public class HCNetSDK {

    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_PASSWORD_ERROR = 1;
    public static final int NET_DVR_NOINIT = 3;
    public static final int NET_DVR_CHANNEL_ERROR = 4;
    public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    public static final int NET_DVR_USERNOTEXIST = 47;

    /** The stand-in device: analog channels 1..16. */
    private static final int DEVICE_START_CHANNEL = 1;
    private static final int DEVICE_CHANNELS = 16;

    private static HCNetSDK instance;

    private boolean initialised;
    private int lastError = NET_DVR_NOERROR;
    private int nextUserId;
    private int nextPlayHandle;
    private final Set<Integer> users = new HashSet<Integer>();
    private final Map<Integer, Integer> previews = new HashMap<Integer, Integer>();
    /** The stand-in devices by "address:port": their account (user, password), as the first login set it. */
    private final Map<String, String[]> devices = new HashMap<String, String[]>();
    private ExceptionCallBack exceptionCallBack;

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }

    public synchronized boolean NET_DVR_Init() {
        initialised = true;
        return ok();
    }

    public synchronized boolean NET_DVR_Cleanup() {
        users.clear();
        previews.clear();
        initialised = false;
        return ok();
    }

    public synchronized boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDel) {
        return initialised ? ok() : fail(NET_DVR_NOINIT);
    }

    public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        if (!initialised) {
            return fail(NET_DVR_NOINIT);
        }
        if (callBack == null) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        // The callback is kept but never called, whereas the SDK calls it when a device session
        // breaks.
        exceptionCallBack = callBack;
        return ok();
    }

    /** Returns a user id of 0 or more, or -1 with the reason in NET_DVR_GetLastError. */
    public synchronized int NET_DVR_Login_V30(String address, int port, String user, String password,
                                              NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (!initialised) {
            fail(NET_DVR_NOINIT);
            return -1;
        }
        if (address == null || address.trim().length() == 0 || port <= 0 || port > 65535) {
            fail(NET_DVR_NETWORK_FAIL_CONNECT);
            return -1;
        }
        if (user == null || user.length() == 0) {
            fail(NET_DVR_PASSWORD_ERROR);
            return -1;
        }
        String[] account = devices.get(address.trim() + ":" + port);
        if (account == null) {
            account = new String[]{user, String.valueOf(password)};
            devices.put(address.trim() + ":" + port, account);
        }
        if (!user.equals(account[0]) || !String.valueOf(password).equals(account[1])) {
            fail(NET_DVR_PASSWORD_ERROR);
            return -1;
        }
        if (deviceInfo != null) {
            deviceInfo.byStartChan = DEVICE_START_CHANNEL;
            deviceInfo.byChanNum = DEVICE_CHANNELS;
            deviceInfo.byStartDChan = 0;
            deviceInfo.byIPChanNum = 0;
            deviceInfo.byHighDChanNum = 0;
        }
        int userId = nextUserId++;
        users.add(userId);
        ok();
        return userId;
    }

    public synchronized boolean NET_DVR_Logout_V30(int userId) {
        if (!users.remove(userId)) {
            return fail(NET_DVR_USERNOTEXIST);
        }
        previews.values().removeAll(java.util.Collections.singleton(userId));
        return ok();
    }

    /** Opens a preview of one channel of a logged-in device; returns a handle of 0 or more, or -1. */
    public synchronized int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO previewInfo, RealPlayCallBack callBack) {
        if (!users.contains(userId)) {
            fail(NET_DVR_USERNOTEXIST);
            return -1;
        }
        if (previewInfo == null || previewInfo.lChannel < DEVICE_START_CHANNEL
                || previewInfo.lChannel >= DEVICE_START_CHANNEL + DEVICE_CHANNELS) {
            fail(NET_DVR_CHANNEL_ERROR);
            return -1;
        }
        // callBack is ignored, so no stream data ever arrives, unlike the SDK, which passes the
        // preview's data to fRealDataCallBack.
        int handle = nextPlayHandle++;
        previews.put(handle, userId);
        ok();
        return handle;
    }

    public synchronized boolean NET_DVR_StopRealPlay(int playHandle) {
        return previews.remove(playHandle) != null ? ok() : fail(NET_DVR_PARAMETER_ERROR);
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }

    /** A call that succeeds leaves the last failure's code in place. */
    private boolean ok() {
        return true;
    }

    private boolean fail(int error) {
        lastError = error;
        return false;
    }
}
