package com.renrevex.reg.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.io.IOException;

/**
 * Opens the back camera, shows its preview on the given surface and hands single preview frames
 * to a decoding handler.
 */
public class CameraManager {
    private Camera camera;
    /**
     * Tracks the preview so start and stop can be called repeatedly without reaching the camera
     * twice.
     */
    private boolean previewing;

    public CameraManager(Context context) {
    }

    public boolean isOpen() {
        return camera != null;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Opens the first back-facing camera. Camera.open returns null when there is none, and
        // that becomes an IOException.
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("No camera");
        }
        // The preview display must be set before startPreview, or no frames are shown.
        theCamera.setPreviewDisplay(holder);
        camera = theCamera;
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release, so a pending one-shot callback cannot fire on
            // a released camera.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so no frame is delivered after the preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the frame size in arg1 and
     * arg2 and the NV21 bytes as obj.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot: each request yields at most one frame, so the caller must ask again for
            // the next one.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The size is read when the frame arrives. For example, a 1280×720 NV21 frame
                    // holds 1,382,400 bytes.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Turns the torch on when it is off and off when it is on; the text tells what a tap does next.
     */
    public void switchLight(TextView lightView) {
        // This needs an open camera. A null flash mode counts as off, so the torch is turned on.
        Camera.Parameters parameters = camera.getParameters();
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        // The text names the next action, not the current state.
        lightView.setText(on ? "开灯" : "关灯");
    }
}
