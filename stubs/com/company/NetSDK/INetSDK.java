/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The NVR is a device, so this stand-in plays one: a login to a complete address and user succeeds
 * as an NVR with CHANNELS channels that answers the two config commands in FinalVar. Nothing goes
 * on the network, no stream data arrives and no callback is raised. The Integer error arguments are
 * left as they are (a Java method cannot write into them).
 */
public class INetSDK {
    private static final String tag = "INetSDK";

    /** Video channels of the stand-in NVR. */
    private static final int CHANNELS = 4;

    /** The config texts the stand-in NVR answers, one JSON object per command. */
    private static final Map<String, String> configs = new HashMap<>();
    static {
        configs.put(FinalVar.CFG_CMD_HDVR_DSP, "{\"dwStreamCap\":3}"); // main and extra stream
        configs.put(FinalVar.CFG_CAP_ALARM, "{}");
    }

    private static boolean bInit = false;
    private static long nextHandle = 0x1000;
    /** login handle -> channel count */
    private static final Map<Long, Integer> logins = new HashMap<>();
    /** real-play handle -> login handle */
    private static final Map<Long, Long> realPlays = new HashMap<>();

    public static void LoadLibrarys() {
        Log.d(tag, "LoadLibrarys: stand-in, no native library");
    }

    public static synchronized boolean Init(CB_fDisConnect cbDisConnect) {
        bInit = true;
        return true;
    }

    public static synchronized void Cleanup() {
        logins.clear();
        realPlays.clear();
        bInit = false;
    }

    public static void SetConnectTime(int nWaitTime, int nTryTimes) {
    }

    public static void SetNetworkParam(NET_PARAM stNetParam) {
    }

    public static void SetAutoReconnect(CB_fHaveReConnect cbReConnect) {
    }

    public static void SetSubconnCallBack(CB_fSubDisConnect cbSubDisConnect) {
    }

    public static void SetDVRMessCallBack(CB_fMessageCallBack cbMessage) {
    }

    /**
     * Returns a non-zero handle and fills deviceInfo when Init was called and ip, port and user are
     * all given; 0 otherwise.
     */
    public static synchronized long LoginEx(String ip, int port, String user, String pwd, int nSpecCap,
                                            Object capParam, NET_DEVICEINFO deviceInfo, Integer error) {
        if (!bInit || ip == null || ip.trim().length() == 0 || port <= 0 || port > 65535
                || user == null || user.trim().length() == 0 || pwd == null) {
            Log.e(tag, String.format("LoginEx %s:%d user=%s failed", ip, port, user));
            return 0;
        }
        long handle = nextHandle++;
        logins.put(handle, CHANNELS);
        if (deviceInfo != null) {
            deviceInfo.byChanNum = CHANNELS;
            deviceInfo.byAlarmOutPortNum = 0;
        }
        Log.d(tag, String.format("LoginEx %s:%d user=%s specCap=%d -> %d", ip, port, user, nSpecCap, handle));
        return handle;
    }

    public static synchronized boolean Logout(long lLoginID) {
        Iterator<Map.Entry<Long, Long>> it = realPlays.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == lLoginID) {
                it.remove();
            }
        }
        boolean removed = logins.remove(lLoginID) != null;
        Log.d(tag, String.format("Logout %d -> %b", lLoginID, removed));
        return removed;
    }

    /** The stand-in NVR answers only the config commands, not the older state queries. */
    public static boolean QueryDevState(long lLoginID, int nType, Object stuOut, int waittime) {
        return false;
    }

    public static boolean GetMemberNames(long lLoginID, NET_IN_MEMBERNAME stuIn, NET_OUT_MEMBERNAME stuOut, int waittime) {
        return false;
    }

    public static boolean QuerySystemInfo(long lLoginID, int nSystemType, Object stuOut, int waittime) {
        return false;
    }

    public static synchronized boolean QueryProductionDefinition(long lLoginID, SDK_PRODUCTION_DEFNITION stuOut, int waittime) {
        if (!logins.containsKey(lLoginID)) {
            return false;
        }
        stuOut.nVideoInChannel = logins.get(lLoginID);
        stuOut.nMaxRemoteInputChannels = 0;
        return true;
    }

    /** Capability query: writes the command's text, ended by '\0', into szOutBuffer. */
    public static boolean QueryNewSystemInfo(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer,
                                             Integer error, int waittime) {
        return answer(lLoginID, szCommand, nChannelID, szOutBuffer);
    }

    /** Config query: writes the command's text, ended by '\0', into szOutBuffer. */
    public static boolean GetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer,
                                          Integer error, int waittime) {
        return answer(lLoginID, szCommand, nChannelID, szOutBuffer);
    }

    private static synchronized boolean answer(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer) {
        Integer channels = logins.get(lLoginID);
        String text = configs.get(szCommand);
        if (channels == null || text == null || nChannelID < 0 || nChannelID >= channels
                || szOutBuffer == null || szOutBuffer.length <= text.length()) {
            Log.e(tag, "query " + szCommand + " channel " + nChannelID + " failed");
            return false;
        }
        text.getChars(0, text.length(), szOutBuffer, 0);
        szOutBuffer[text.length()] = '\0';
        return true;
    }

    /** Parses a text from QueryNewSystemInfo or GetNewDevConfig into the command's structure. */
    public static boolean ParseData(String szCommand, char[] szInBuffer, Object lpOutBuffer, Object reserved) {
        if (szInBuffer == null || lpOutBuffer == null) {
            return false;
        }
        int len = 0;
        while (len < szInBuffer.length && szInBuffer[len] != '\0') {
            len++;
        }
        try {
            JSONObject json = new JSONObject(new String(szInBuffer, 0, len));
            if (FinalVar.CFG_CMD_HDVR_DSP.equals(szCommand) && lpOutBuffer instanceof CFG_DSPENCODECAP_INFO) {
                ((CFG_DSPENCODECAP_INFO) lpOutBuffer).dwStreamCap = json.getInt("dwStreamCap");
                return true;
            }
            if (FinalVar.CFG_CAP_ALARM.equals(szCommand) && lpOutBuffer instanceof CFG_CAP_ALARM_INFO) {
                return true;
            }
        } catch (JSONException e) {
            Log.e(tag, "ParseData " + szCommand, e);
        }
        return false;
    }

    /** Returns a non-zero handle for a logged-in NVR and one of its channels; 0 otherwise. */
    public static synchronized long RealPlayEx(long lLoginID, int nChannelID, int rType) {
        Integer channels = logins.get(lLoginID);
        if (channels == null || nChannelID < 0 || nChannelID >= channels) {
            Log.e(tag, "RealPlayEx channel " + nChannelID + " failed");
            return 0;
        }
        long handle = nextHandle++;
        realPlays.put(handle, lLoginID);
        return handle;
    }

    /** The callback is accepted but never called: the stand-in sends no stream data. */
    public static synchronized boolean SetRealDataCallBackEx(long lRealHandle, CB_fRealDataCallBackEx cbRealData, int dwFlag) {
        return realPlays.containsKey(lRealHandle);
    }

    public static synchronized boolean StopRealPlayEx(long lRealHandle) {
        return realPlays.remove(lRealHandle) != null;
    }

    public static synchronized boolean SDKPTZControl(long lLoginID, int nChannelID, int dwPTZCommand,
                                                     byte param1, byte param2, byte param3, boolean dwStop) {
        Integer channels = logins.get(lLoginID);
        boolean bRet = channels != null && nChannelID >= 0 && nChannelID < channels && dwPTZCommand >= 0;
        Log.d(tag, String.format("SDKPTZControl channel=%d cmd=%d speed=%d stop=%b -> %b",
                nChannelID, dwPTZCommand, param2, dwStop, bRet));
        return bRet;
    }
}
