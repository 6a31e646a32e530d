/*
 * Stand-in for the NVR vendor's play SDK (a decoder library that cannot be had): only what
 * com.torvelin.camera.Camera uses.
 */
package com.company.PlaySDK;

public class IPlaySDKCallBack {
    /** Demuxed frame information. */
    public static class DEMUX_INFO {
    }

    public interface fDemuxCBFun {
        void invoke(int nPort, byte[] pOrgBuffer, int nOrgLen, byte[] pBuffer, int nLen, DEMUX_INFO stInfo, long dwUser);
    }
}
