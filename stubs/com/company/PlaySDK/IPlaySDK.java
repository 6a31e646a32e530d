/*
 * Stand-in for the NVR vendor's play SDK (a decoder library that cannot be had): only what
 * com.torvelin.camera.Camera uses.
 */
package com.company.PlaySDK;

import android.view.SurfaceView;

/**
 * Keeps the state of each play port (free/taken, stream open, playing, sound, volume) as the real
 * player would, so the callers' checks behave; no frame is decoded or drawn. Calls that succeed
 * return non-zero, failures 0.
 */
public class IPlaySDK {
    private static final int PORT_COUNT = 32;
    /** Volume of a port that has never been set (range 0-0xFFFF). */
    private static final int DEFAULT_VOLUME = 0x7FFF;

    private static final boolean[] taken = new boolean[PORT_COUNT];
    private static final boolean[] opened = new boolean[PORT_COUNT];
    private static final boolean[] playing = new boolean[PORT_COUNT];
    private static final int[] volumes = new int[PORT_COUNT];
    /** The one port whose sound is on (shared sound mode), -1 for none. */
    private static int soundPort = -1;

    private static boolean valid(int nPort) {
        return nPort >= 0 && nPort < PORT_COUNT && taken[nPort];
    }

    /** Returns a free port and takes it, or -1 when all are taken. */
    public static synchronized int PLAYGetFreePort() {
        for (int i = 0; i < PORT_COUNT; i++) {
            if (!taken[i]) {
                taken[i] = true;
                opened[i] = false;
                playing[i] = false;
                volumes[i] = DEFAULT_VOLUME;
                return i;
            }
        }
        return -1;
    }

    public static synchronized int InitSurface(int nPort, SurfaceView view) {
        return valid(nPort) && view != null ? 1 : 0;
    }

    public static synchronized int PLAYOpenStream(int nPort, byte[] pFileHeadBuf, int nSize, int nBufPoolSize) {
        if (!valid(nPort) || opened[nPort] || nBufPoolSize <= 0) {
            return 0;
        }
        opened[nPort] = true;
        return 1;
    }

    public static synchronized int PLAYCloseStream(int nPort) {
        if (!valid(nPort) || !opened[nPort]) {
            return 0;
        }
        opened[nPort] = false;
        playing[nPort] = false;
        return 1;
    }

    public static synchronized int PLAYPlay(int nPort, SurfaceView view) {
        if (!valid(nPort) || !opened[nPort]) {
            return 0;
        }
        playing[nPort] = true;
        return 1;
    }

    public static synchronized int PLAYStop(int nPort) {
        if (!valid(nPort) || !playing[nPort]) {
            return 0;
        }
        playing[nPort] = false;
        if (soundPort == nPort) {
            soundPort = -1;
        }
        return 1;
    }

    /** Accepts stream data on an open port; it is not decoded. */
    public static synchronized int PLAYInputData(int nPort, byte[] pBuf, int nSize) {
        return valid(nPort) && opened[nPort] && pBuf != null && nSize >= 0 && nSize <= pBuf.length ? 1 : 0;
    }

    /** Turns sound on for a playing port, and off for any other. */
    public static synchronized int PLAYPlaySoundShare(int nPort) {
        if (!valid(nPort) || !playing[nPort]) {
            return 0;
        }
        soundPort = nPort;
        return 1;
    }

    public static synchronized int PLAYStopSoundShare(int nPort) {
        if (!valid(nPort) || soundPort != nPort) {
            return 0;
        }
        soundPort = -1;
        return 1;
    }

    public static synchronized int PLAYGetVolume(int nPort) {
        return valid(nPort) ? volumes[nPort] : 0;
    }

    public static synchronized int PLAYSetVolume(int nPort, int nVolume) {
        if (!valid(nPort) || nVolume < 0 || nVolume > 0xFFFF) {
            return 0;
        }
        volumes[nPort] = nVolume;
        return 1;
    }
}
