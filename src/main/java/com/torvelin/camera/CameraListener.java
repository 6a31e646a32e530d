/*
 * Receives the status and error texts that Camera reports during login and preview.
 */
package com.torvelin.camera;

public interface CameraListener
{
    public void onCameraMessage(String message);
}
