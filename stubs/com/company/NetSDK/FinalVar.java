/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

/** Command names of the config queries; the texts are this stand-in's own. */
public class FinalVar {
    public static final String CFG_CMD_HDVR_DSP = "EncodeCaps";
    public static final String CFG_CAP_ALARM = "AlarmCaps";
}
