// Stand-in for the camera part of the com.zxing scanner module (not served). This host has no
// camera (CaptureActivity decodes a picture instead), so there is no preview to stop and no
// driver to close.
package com.zxing.camera;

public class CameraManager {
    /**
     * get() returns this instance at once, with no init(context) call needed first as in the
     * module.
     */
    private static final CameraManager INSTANCE = new CameraManager();

    public static CameraManager get() {
        return INSTANCE;
    }

    public void stopPreview() {
    }

    public void closeDriver() {
    }
}
