/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

/** Encode capability, config query (FinalVar.CFG_CMD_HDVR_DSP). */
public class CFG_DSPENCODECAP_INFO {
    public int dwStreamCap;
}
