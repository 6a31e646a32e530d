/*
 * Camera operations driven in order: log in by IP or P2P, start and stop preview, control sound
 * and PTZ, then log out.
 */
package com.torvelin.camera;

public interface ICamera {
    boolean login_P2P(String user, String pwd, String serial, int port, int channel);
    boolean login_IP(String user, String pwd, String ip, int port, int channel);
    void logout();
    void startRealPlay();
    void stopRealPlay();
    void soundControl();
    int getVolume();
    void ptzControl(int pt, int speed, boolean b);

    void setListener(CameraListener l);
}
