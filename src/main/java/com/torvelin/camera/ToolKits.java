package com.torvelin.camera;

import android.util.Log;

import com.company.NetSDK.INetSDK;

/**
 * Camera's helpers: reads one device config through the NetSDK, and writes the SDK's log lines.
 */
public class ToolKits {
    private static final String tag = "ToolKits";

    /**
     * Reads config cmd of one channel as text into a buffer of bufSize chars, then parses that text
     * into out (the structure that belongs to cmd). Returns false if either step fails.
     */
    public static boolean GetDevConfig(String cmd, Object out, long loginHandle, int channel, int bufSize) {
        char[] szBuffer = new char[bufSize];
        Integer error = Integer.valueOf(0);
        if (!INetSDK.GetNewDevConfig(loginHandle, cmd, channel, szBuffer, error, 5000)) {
            writeErrorLog("INetSDK.GetNewDevConfig " + cmd + " error: " + error);
            return false;
        }
        if (!INetSDK.ParseData(cmd, szBuffer, out, null)) {
            writeErrorLog("INetSDK.ParseData " + cmd + " error");
            return false;
        }
        return true;
    }

    public static void writeLog(String log) {
        Log.d(tag, log);
    }

    public static void writeErrorLog(String log) {
        Log.e(tag, log);
    }
}
