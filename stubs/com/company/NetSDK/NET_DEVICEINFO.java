/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

/** Filled by INetSDK.LoginEx. */
public class NET_DEVICEINFO {
    public int byChanNum;
    public int byAlarmOutPortNum;
}
