/*
 * Stand-in for the NVR vendor's SDK (a device SDK that cannot be had): only what
 * com.torvelin.camera.Camera and ToolKits use.
 */
package com.company.NetSDK;

/** Alarm capability (FinalVar.CFG_CAP_ALARM). */
public class CFG_CAP_ALARM_INFO {
}
