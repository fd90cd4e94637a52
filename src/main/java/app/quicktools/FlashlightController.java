package app.quicktools;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * Switches the torch through the camera's flash. The camera stays open while the torch is on;
 * EasyTouchService.onDestroy releases it.
 */
public class FlashlightController {
    public Context context;
    public boolean torchOn;
    public Camera camera;

    public FlashlightController(Context context) {
        this.context = context;
    }

    /**
     * On opens the camera and starts a preview with the flash in torch mode; off stops and
     * releases it. A camera that cannot be opened leaves the torch off.
     */
    public void setTorch(boolean on) {
        if (on) {
            try {
                if (this.camera == null) {
                    this.camera = Camera.open();
                }
                if (this.camera == null) {
                    return;
                }
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(parameters);
                // Some devices light the flash only while a preview runs on a surface.
                this.camera.setPreviewTexture(new SurfaceTexture(0));
                this.camera.startPreview();
                this.torchOn = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (this.camera != null) {
                try {
                    Camera.Parameters parameters = this.camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.camera.setParameters(parameters);
                    this.camera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.camera.release();
                this.camera = null;
            }
            this.torchOn = false;
        }
    }
}
