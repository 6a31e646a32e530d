/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

/** Indices into SDK_DEV_ENABLE_INFO.IsFucEnable. */
public class SDK_DEV_FUNC {
    public static final int EN_PLAYBACK_SPEED_CTRL = 0;
    public static final int EN_SCHEDULE = 1;
}
