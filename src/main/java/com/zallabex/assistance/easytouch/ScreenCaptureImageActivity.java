/*
 * Takes a screenshot through the media projection API and saves it as a PNG. onCreate starts a
 * looper thread for capture callbacks and asks the user for capture permission. onActivityResult
 * keeps the granted projection and prepares the Screenshots folder, then startCapture points a
 * virtual display at an ImageReader. ImageSaver writes the first frame it gets, detaches, has the
 * media scanner index the file, then posts a notification with view and share actions, shows a
 * toast and finishes. A rotation listener rebuilds the reader and display when the screen turns,
 * and leaving the activity starts EasyTouchService once.
 */
package com.zallabex.assistance.easytouch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;

import app.action.SaveSuccessToast;

import androidx.core.app.NotificationCompat;

import com.zallabex.assistance.service.EasyTouchService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class ScreenCaptureImageActivity extends Activity {

    /**
     * Set in onActivityResult; startCapture and RotationListener read the size and rotation from
     * it.
     */
    public Display display;
    public MediaProjectionManager projectionManager;

    public ImageReader imageReader;
    public RotationListener rotationListener;
    public MediaScannerConnection scannerConnection;


    //parameters
    public static String saveDirectory; // write external storage permission required.
    /**
     * Static, so it is shared by every instance of this activity; onDestroy stops it, and its
     * callback then tears the capture down.
     */
    public static MediaProjection projection;
    /**
     * Width and height are the display size read by each startCapture; rotation is the last
     * display rotation seen, which RotationListener compares against.
     */
    public int displayWidth, displayHeight, densityDpi, rotation;
    public VirtualDisplay virtualDisplay;
    /**
     * Guards finish and onStop so EasyTouchService is started once per instance, whichever of them
     * runs first.
     */
    public boolean serviceStarted = false;
    /**
     * Holds the uncropped frame; when no crop is needed it is the same object as ImageSaver's
     * latestBitmap.
     */
    public Bitmap screenBitmap;

    /**
     * Handler for the looper thread started in onCreate; it is assigned on that thread, and the
     * virtual display, image and projection callbacks all run on it.
     */
    public Handler backgroundHandler;

    @Override
    public void finish() {
        if (!serviceStarted) {
            Intent intent = new Intent(this, EasyTouchService.class);
            intent.setAction("com.truiton.foregroundservice.action.startforeground");
            startService(intent);
            serviceStarted = true;
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar calls exist from Lollipop on; these flags let the window draw its own
        // transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }

        // The thread prepares its own looper and then blocks in loop, serving backgroundHandler
        // until quitSafely is called on that looper.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                backgroundHandler = new Handler();
                Looper.loop();
            }
        }.start();

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The system permission dialog answers through onActivityResult with the request code
        // defined at the end of the class.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping also starts the service; the shared flag keeps it to a single start even when
        // finish follows.
        if (!serviceStarted) {
            Intent intent = new Intent(this, EasyTouchService.class);
            intent.setAction("com.truiton.foregroundservice.action.startforeground");
            startService(intent);
            serviceStarted = true;
        }
        Log.d("capture_debug", "onstop");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void startCapture() {

        // The size is read at call time, so a call after a turn gets swapped dimensions, e.g.
        // 1080x1920 in portrait then 1920x1080 in landscape.
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

        // This Handler binds to the calling thread's looper; the reader and display are created
        // 300 ms later on that thread, while their callbacks go to backgroundHandler.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("capture_debug", "mWidth:" + displayWidth + "mHeight:" + displayHeight);
                // Two buffers in RGBA_8888, four bytes per pixel, matching the ARGB_8888 bitmap
                // that ImageSaver copies into.
                imageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 2);
                // The virtual display renders the screen at its density into the reader's surface;
                // each frame it renders becomes an image for ImageSaver.
                virtualDisplay = projection.createVirtualDisplay("screencap", displayWidth, displayHeight, densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(),
                        null, backgroundHandler);
                // A new ImageSaver is attached on each call, so a rebuild after rotation starts
                // listening again even after an earlier frame was saved.
                imageReader.setOnImageAvailableListener(new ImageSaver(), backgroundHandler);
            }
        }, 300);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("capture_debug", "onActivityResult");
        // Any other request code ends the activity, which also starts the service through finish.
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            finish();
            return;
        }
        // A declined or unusable grant gives null here and ends the activity.
        projection = projectionManager.getMediaProjection(resultCode, data);
        if (projection == null) {
            finish();
            return;
        }

        // On either storage failure below, the method only logs and returns: no capture starts and
        // the activity stays open.
        File external = Environment.getExternalStorageDirectory();
        if (external == null) {
            Log.e("capture_debug", "failed to create file storage directory, getExternalFilesDir is null.");
            return;
        }
        // saveDirectory is static and ends with a slash; ImageSaver appends each file name to it.
        saveDirectory = external.getAbsolutePath() + "/Screenshots/";
        File storeDirectory = new File(ScreenCaptureImageActivity.this.saveDirectory);
        if (!storeDirectory.exists()) {
            boolean success = storeDirectory.mkdirs();
            if (!success) {
                Log.e("capture_debug", "failed to create file storage directory.");
                return;
            }
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Passed to the virtual display so that content renders at the screen's density.
        densityDpi = metrics.densityDpi;

        display = getWindowManager().getDefaultDisplay();

        // Capture starts before the rotation listener is enabled. rotation starts as the display's
        // own, so only a later turn of the display rebuilds the capture.
        rotation = display.getRotation();
        startCapture();

        // Enabled only when the device can report orientation; otherwise the capture keeps its
        // first size.
        rotationListener = new RotationListener(this);
        if (rotationListener.canDetectOrientation())
            rotationListener.enable();

        // Registered on backgroundHandler, so the callback's onStop runs on the capture thread.
        projection.registerCallback(new MediaProjectionCallback(), backgroundHandler);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the projection triggers MediaProjectionCallback.onStop, whose cleanup also ends
        // the capture thread. Without a projection the thread is ended here.
        if (projection != null)
            projection.stop();
        else if (backgroundHandler != null)
            backgroundHandler.getLooper().quitSafely();
        // screenBitmap may already be recycled: when no crop was needed, latestBitmap is the same
        // object and is recycled after the scan.
        if (screenBitmap != null && !screenBitmap.isRecycled())
            screenBitmap.recycle();
        screenBitmap = null;
    }

    /**
     * Posts the teardown to the capture thread. It releases the display, detaches and closes the
     * reader, disables the rotation listener and unregisters itself, so cleanup runs on the same
     * thread as the capture callbacks.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null)
                        virtualDisplay.release();
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        imageReader.close();
                    }
                    if (rotationListener != null)
                        rotationListener.disable();
                    projection.unregisterCallback(MediaProjectionCallback.this);
                    // The capture is over, and so is the thread that ran it
                    Looper.myLooper().quitSafely();
                }
            });
        }
    }

    /**
     * Handles frames from the reader on the capture thread; it saves the first frame it can
     * acquire, then detaches itself.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public class ImageSaver implements ImageReader.OnImageAvailableListener {

        /**
         * The frame to write, either screenBitmap itself or a cropped copy when rows carry
         * padding; it is recycled and cleared after the scan finishes.
         */
        public Bitmap latestBitmap = null;

        @Override
        public void onImageAvailable(ImageReader reader) {
            FileOutputStream fos = null;
            Image image = null;

            try {
                // acquireLatestImage takes the newest frame and drops older queued ones; a null
                // result means none is ready, and the call then does nothing.
                image = reader.acquireLatestImage();
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows may be wider than the pixels they hold. Example: width 1080,
                    // pixelStride 4 and rowStride 4352 give rowPadding 4352 - 4320 = 32 bytes, so
                    // bitmapWidth is 1080 + 32/4 = 1088 pixels.
                    int rowPadding = rowStride - pixelStride * displayWidth;
                    int bitmapWidth = displayWidth + rowPadding / pixelStride;

                    screenBitmap = Bitmap.createBitmap(bitmapWidth,
                            displayHeight, Bitmap.Config.ARGB_8888);
                    // copyPixelsFromBuffer reads the buffer as packed rows, which is why the
                    // bitmap takes the padded width: each bitmap row then lines up with one buffer
                    // row.
                    screenBitmap.copyPixelsFromBuffer(buffer);

                    // crop away the row padding
                    if (bitmapWidth > displayWidth) {
                        Log.d("capture_debug", "fail width");
                        // The crop keeps the left displayWidth columns, e.g. 1080 of the 1088.
                        latestBitmap = Bitmap.createBitmap(screenBitmap, 0, 0, displayWidth, displayHeight);
                    } else {
                        latestBitmap = screenBitmap;
                    }

                    // Example: a month field of 0 gives "00", day 5 gives "05" and hour 9 gives
                    // "09"; the year already has four digits and is kept whole.
                    Calendar calendar = Calendar.getInstance();
                    // Fields are decimal, padded to two digits, in this order: month (zero-based),
                    // day, year, hour, minute, second.
                    String dateTime = new StringBuilder()
                            .append(twoDigits(calendar.get(Calendar.MONTH)))
                            .append(twoDigits(calendar.get(Calendar.DATE)))
                            .append(twoDigits(calendar.get(Calendar.YEAR)))
                            .append(twoDigits(calendar.get(Calendar.HOUR_OF_DAY)))
                            .append(twoDigits(calendar.get(Calendar.MINUTE)))
                            .append(twoDigits(calendar.get(Calendar.SECOND)))
                            .toString();

                    // Captures in the same second share a name, and the later write replaces the
                    // earlier file.
                    final File file = new File(saveDirectory + "/myscreen_" + dateTime + ".png");

                    fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect.
                    latestBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    // Detaching here makes this reader save a single frame; frames rendered later
                    // are neither acquired nor written.
                    imageReader.setOnImageAvailableListener(null, null);
                    // The connection is kept in a field so both callbacks can reach it; connect
                    // starts the sequence: connected, scan the file, then scan completed.
                    scannerConnection = new MediaScannerConnection(ScreenCaptureImageActivity.this,
                            new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onMediaScannerConnected() {
                                    scannerConnection.scanFile(file.getAbsolutePath(), null);
                                    Log.d("capture_debug", "onMediaScannerConnected");
                                }

                                @Override
                                public void onScanCompleted(String s, Uri uri) {

                                    // s is the scanned file path; the view action opens it, and
                                    // the share action sends it as image/png through a file URI.
                                    try {
                                        NotificationManager notificationManager = (NotificationManager)
                                                                                          getSystemService(NOTIFICATION_SERVICE);
                                        // The saved file is decoded again to serve as both the
                                        // scaled large icon and the expanded picture.
                                        Bitmap largeImage = BitmapFactory.decodeFile(s);
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.parse("file://" + s), "image/*");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // Both pending intents use request code 0 but carry
                                        // different actions, so they stay distinct; the view one
                                        // can fire only once.
                                        PendingIntent pIntent = PendingIntent.getActivity(ScreenCaptureImageActivity.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share screen captured");
                                        Uri screenshotUri = Uri.fromFile(new File(s));
                                        shareIntent.setType("image/png");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                        PendingIntent sharePendingIntent = PendingIntent.getActivity(ScreenCaptureImageActivity.this,
                                                0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ScreenCaptureImageActivity.this, null);
                                        notificationBuilder.setContentTitle(getString(R.string.str_captured));
                                        notificationBuilder.setContentText(getString(R.string.str_view_screenshot));
                                        notificationBuilder.setSmallIcon(R.mipmap.ic_gallery);
                                        // The large icon is scaled to a square of
                                        // size_notification on each side, with filtering.
                                        notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(largeImage,
                                                (int) getResources().getDimension(R.dimen.size_notification),
                                                (int) getResources().getDimension(R.dimen.size_notification), true));
                                        notificationBuilder.setContentIntent(pIntent);
                                        notificationBuilder.addAction(R.drawable.ic_share, getString(R.string.str_share),
                                                sharePendingIntent);

                                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(largeImage);

                                        notificationBuilder.setStyle(bigPictureStyle);
                                        notificationBuilder.setAutoCancel(true);
                                        // Fixed id 1, so a newer screenshot's notification
                                        // replaces an older one.
                                        notificationManager.notify(1, notificationBuilder.build());

                                        // runOnUiThread moves the toast onto the main thread.
                                        runOnUiThread(new SaveSuccessToast(ScreenCaptureImageActivity.this,
                                                s));

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        finish();
                                    }

                                    // Whether or not the notification succeeded, the connection is
                                    // closed, the bitmap released and the activity finished.
                                    scannerConnection.disconnect();
                                    //clear memory
                                    if (latestBitmap != null && !latestBitmap.isRecycled())
                                        latestBitmap.recycle();
                                    latestBitmap = null;
                                    finish();
                                }
                            });
                    scannerConnection.connect();
                }
            } catch (Exception e) {
                // Any failure while building or writing the frame ends the activity.
                e.printStackTrace();
                finish();
            } finally {
                // The stream and the image are closed on every path; closing the image hands its
                // buffer back to the reader, which holds only two.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }

                if (image != null) {
                    image.close();
                }
            }
        }
    }

    /**
     * Decimal padded to two digits, so that two different times never give the same text.
     */
    String twoDigits(int value) {
        // Values 0 to 9 get a leading zero, so 7 becomes "07"; 12 stays "12", and a four-digit
        // year passes through unchanged.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Watches the orientation sensor but acts only when the display's rotation value changes; it
     * then tears down the current display and reader and builds new ones at the new size.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public class RotationListener extends OrientationEventListener {
        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // onOrientationChanged fires on small angle changes; comparing the display rotation
            // filters those down to real turns, e.g. from ROTATION_0 to ROTATION_90.
            int rotate = display.getRotation();
            if (rotate != rotation) {
                rotation = rotate;
                try {
                    // clean up
                    if (virtualDisplay != null)
                        virtualDisplay.release();
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        imageReader.close();
                    }

                    // re-create virtual display depending on device width / height
                    startCapture();
                } catch (Exception e) {
                    // A failed rebuild ends the activity.
                    finish();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any constant works here, as long as onActivityResult checks the same value.
     */
    private final static int REQUEST_MEDIA_PROJECTION = 100;
}
