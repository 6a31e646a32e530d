/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

/** Event data of message 12295 (play result). */
public class DEV_PLAY_RESULT {
    public int dwResultCode;
    public long lPlayHandle;
}
