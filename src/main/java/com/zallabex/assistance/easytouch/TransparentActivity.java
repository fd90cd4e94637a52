package com.zallabex.assistance.easytouch;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.action.FinishClickListener;
import app.action.OpenSettingsClickListener;
import app.ads.PrefsHelper;
import app.quicktools.ScreenshotCleanup;
import app.quicktools.ScreenshotListener;
import app.quicktools.ScreenshotManager;

import java.io.File;
import java.util.Date;

/**
 * Invisible activity that takes one screenshot. It secures write-storage permission, asks for
 * screen-capture consent, then captures through a virtual display into an ImageReader.
 */
public class TransparentActivity extends AppCompatActivity {
    public Dialog permissionDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_transparent);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Below API 23 no runtime check is made, and capture consent is requested directly.
        boolean requiresPermission = Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0;
        if (requiresPermission) {
            // The preference is set after the first system prompt. So the settings dialog can
            // appear only on later launches, and the first launch always gets the system prompt.
            boolean requiresPermissionDialog = !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") && PrefsHelper.getDefaultBoolean(this, "write_store_permission");
            if (requiresPermissionDialog) {
                boolean dialogNotInitialized = permissionDialog == null;
                if (dialogNotInitialized) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.grant_write_storage_screenshot);
                    OpenSettingsClickListener onPositiveButtonClickListener = new OpenSettingsClickListener(this);
                    builder.setPositiveButton("Grant", onPositiveButtonClickListener);
                    builder.setCancelable(false);
                    FinishClickListener onNegativeButtonClickListener = new FinishClickListener(this);
                    builder.setNegativeButton("Cancel", onNegativeButtonClickListener);
                    permissionDialog = builder.create();
                }
                permissionDialog.show();
            } else {
                // Request code 105 is matched in onRequestPermissionsResult.
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 105);
                PrefsHelper.putDefaultBoolean(this, "write_store_permission", true);
            }
            // Capture is not started in any permission branch. It waits for the permission result
            // or a dialog button.
            return;
        }
        try {
            // Request code 123 is matched in onActivityResult. If the capture intent cannot be
            // resolved, the error is only logged and the activity stays open.
            startActivityForResult(((MediaProjectionManager) getSystemService("media_projection")).createScreenCaptureIntent(), 123);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isTakingScreenshot = false;
        if (requestCode == 123) {
            // -1 is Activity.RESULT_OK. Any other result for this request finishes the activity.
            if (resultCode == -1) {
                isTakingScreenshot = true;
            }
            if (isTakingScreenshot) {
                // Capture begins 200 ms after consent, on the main thread.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TransparentActivity transparentActivity = TransparentActivity.this;
                        if (ScreenshotManager.instance == null) {
                            ScreenshotManager.instance = new ScreenshotManager(transparentActivity);
                        }
                        ScreenshotManager screenshotManager = ScreenshotManager.instance;
                        Intent intent = data;
                        // The consent Intent is cloned when stored, and cloned again when the
                        // projection is obtained.
                        screenshotManager.projectionIntent = (Intent) intent.clone();
                        if (ScreenshotManager.instance == null) {
                            ScreenshotManager.instance = new ScreenshotManager(transparentActivity);
                        }
                        ScreenshotManager screenshotManager2 = ScreenshotManager.instance;
                        Date date = new Date();
                        DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);
                        try {
                            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            File file = new File(picturesDir, "Screenshots");
                            if (!file.exists()) {
                                // Only the last directory level is created, so this relies on
                                // Pictures already existing.
                                file.mkdir();
                            }
                            // The file name is Date.toString of the capture time plus ".jpg".
                            String filePath = file.toString() + "/" + date + ".jpg";
                            Display defaultDisplay = screenshotManager2.windowManager.getDefaultDisplay();
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            defaultDisplay.getMetrics(displayMetrics);
                            Point point = new Point();
                            defaultDisplay.getRealSize(point);
                            // Width and height are both the real display size, including system
                            // decorations.
                            int widthPixels = point.x;
                            int height = point.y;
                            int densityDpi = displayMetrics.densityDpi;
                            // Format 1 is PixelFormat.RGBA_8888. At most 2 images are buffered.
                            ImageReader imageReader = ImageReader.newInstance(widthPixels, height, 1, 2);
                            // This handler is bound to the main looper because this code runs
                            // there, so the cleanup and image callbacks also run on the main
                            // thread.
                            Handler handler = new Handler();
                            // -1 is RESULT_OK, the code required together with the consent Intent.
                            screenshotManager2.mediaProjection = screenshotManager2.projectionManager.getMediaProjection(-1, (Intent) screenshotManager2.projectionIntent.clone());
                            screenshotManager2.mediaProjection.createVirtualDisplay("screen-mirror", widthPixels, height, densityDpi, 9, imageReader.getSurface(), null, handler);
                            // ScreenshotCleanup is scheduled 5 s later on the same handler,
                            // independent of whether an image arrives.
                            handler.postDelayed(new ScreenshotCleanup(screenshotManager2, imageReader, handler), 5000L);
                            imageReader.setOnImageAvailableListener(new ScreenshotListener(screenshotManager2, handler, displayMetrics, filePath), handler);
                        } catch (Throwable th) {
                            th.printStackTrace();
                            ((Activity) screenshotManager2.context).finish();
                        }
                    }
                }, 200L);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 105) {
            // An empty result, from a cancelled request, is treated like a denial and finishes. A
            // grant goes straight to capture consent.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startActivityForResult(((MediaProjectionManager) getSystemService("media_projection")).createScreenCaptureIntent(), 123);
            } else {
                finish();
            }
        }
    }
}
