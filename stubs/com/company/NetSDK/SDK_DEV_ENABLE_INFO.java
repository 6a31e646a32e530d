/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

public class SDK_DEV_ENABLE_INFO {
    public int[] IsFucEnable = new int[16];
}
