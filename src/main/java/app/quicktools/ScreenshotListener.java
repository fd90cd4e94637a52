package app.quicktools;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Saves the first frame of the reader as a JPEG at filePath, then stops the projection and
 * finishes the activity. It also cancels the pending ScreenshotCleanup, which was posted on the
 * same handler.
 */
public class ScreenshotListener implements ImageReader.OnImageAvailableListener {
    public final ScreenshotManager manager;
    public final Handler handler;
    public final DisplayMetrics displayMetrics;
    public final String filePath;

    public ScreenshotListener(ScreenshotManager manager, Handler handler, DisplayMetrics displayMetrics, String filePath) {
        this.manager = manager;
        this.handler = handler;
        this.displayMetrics = displayMetrics;
        this.filePath = filePath;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // Only the first frame is saved, so no further frames are delivered while it is written.
        reader.setOnImageAvailableListener(null, null);
        FileOutputStream fos = null;
        try {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            int width = image.getWidth();
            int height = image.getHeight();
            // Rows can be wider than the image, as in ScreenCaptureImageActivity.
            int rowPadding = rowStride - pixelStride * width;
            // The bitmap takes its density from the display metrics.
            Bitmap bitmap = Bitmap.createBitmap(displayMetrics, width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // crop away the row padding
            Bitmap screenshot = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            fos = new FileOutputStream(filePath);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            image.close();
        }
        // The image came, so the pending cleanup is cancelled and run now instead. The handler was
        // made for this screenshot alone.
        handler.removeCallbacksAndMessages(null);
        new ScreenshotCleanup(manager, reader, handler).run();
    }
}
