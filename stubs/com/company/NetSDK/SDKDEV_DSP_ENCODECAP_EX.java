/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

/** Encode capability, old query (INetSDK.QueryDevState). */
public class SDKDEV_DSP_ENCODECAP_EX {
    public int dwStreamCap;
}
