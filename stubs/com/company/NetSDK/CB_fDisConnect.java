/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

public interface CB_fDisConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
