/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

/** Network parameters for login and streams (milliseconds). */
public class NET_PARAM {
    public int nWaittime;
    public int nSearchRecordTime;
}
