package app.quicktools;

import android.app.Activity;
import android.media.ImageReader;
import android.os.Handler;

/**
 * Posted 5 s after capture starts. ScreenshotListener cancels it once the image is saved, so it
 * runs only when no image came: it releases the reader and the projection and finishes the
 * activity.
 */
public class ScreenshotCleanup implements Runnable {
    public final ScreenshotManager manager;
    public final ImageReader imageReader;
    public final Handler handler;

    public ScreenshotCleanup(ScreenshotManager manager, ImageReader imageReader, Handler handler) {
        this.manager = manager;
        this.imageReader = imageReader;
        this.handler = handler;
    }

    @Override
    public void run() {
        manager.mediaProjection.stop();
        manager.mediaProjection = null;
        imageReader.close();
        ScreenshotManager.instance = null;
        ((Activity) manager.context).finish();
    }
}
