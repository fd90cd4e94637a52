/*
 * Takes a single screenshot through MediaProjection from a transparent activity. On creation it
 * makes sure WRITE_EXTERNAL_STORAGE is held, asking the system the first time and afterwards, when
 * no rationale is due, showing a dialog that points to settings. With permission held it asks for
 * screen-capture consent using code 123. A granted consent is stored in the shared
 * ScreenshotManager, which mirrors the display into an ImageReader whose ScreenshotListener gets a
 * .jpg path under Pictures/Screenshots, while ScreenshotCleanup is scheduled five seconds later.
 */
package com.zallabex.assistance.easytouch;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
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

public class TransparentActivity extends AppCompatActivity {
    public Dialog permissionDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_transparent);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Below API 23 storage access is granted at install, so the check is skipped and capture
        // is requested at once.
        boolean requiresPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
        if (requiresPermission) {
            // The saved flag records that the system was asked before; with it set and no
            // rationale to show, the system prompt would not appear, so the dialog offers settings
            // instead.
            boolean requiresPermissionDialog = !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") && PrefsHelper.getDefaultBoolean(this, "write_store_permission");
            if (requiresPermissionDialog) {
                // The dialog is built once per activity instance and reused; being non-cancelable,
                // only its Grant or Cancel button can close it.
                if (permissionDialog == null) {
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
                // Code 105 routes the answer to onRequestPermissionsResult, which requests consent
                // on a grant and finishes otherwise.
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 105);
                PrefsHelper.putDefaultBoolean(this, "write_store_permission", true);
            }
            // No capture starts here while permission is missing; it waits for the permission
            // result or for the settings dialog.
            return;
        }
        try {
            // If no activity handles the consent Intent, the exception is logged and this activity
            // stays open.
            startActivityForResult(((MediaProjectionManager) getSystemService("media_projection")).createScreenCaptureIntent(), 123);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // Any result but RESULT_OK finishes the activity.
            if (resultCode == RESULT_OK) {
                // Capture runs 200 ms after the consent result, on the main looper.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ScreenshotManager.instance == null) {
                            ScreenshotManager.instance = new ScreenshotManager(TransparentActivity.this);
                        }
                        // Intent.clone gives the manager its own copy of the consent Intent, and a
                        // further clone of that copy goes to getMediaProjection below.
                        ScreenshotManager.instance.projectionIntent = (Intent) data.clone();
                        if (ScreenshotManager.instance == null) {
                            ScreenshotManager.instance = new ScreenshotManager(TransparentActivity.this);
                        }
                        ScreenshotManager screenshotManager = ScreenshotManager.instance;
                        Date date = new Date();
                        DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);
                        try {
                            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            File file = new File(picturesDir, "Screenshots");
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            // The name joins the folder, the Date's default text form and a .jpg
                            // suffix.
                            String filePath = file.toString() + "/" + date + ".jpg";
                            Display defaultDisplay = screenshotManager.windowManager.getDefaultDisplay();
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            defaultDisplay.getMetrics(displayMetrics);
                            Point point = new Point();
                            defaultDisplay.getRealSize(point);
                            // Width and height are both the real display size, including system
                            // decorations.
                            int widthPixels = point.x;
                            int height = point.y;
                            int densityDpi = displayMetrics.densityDpi;
                            // At most 2 images are buffered.
                            ImageReader imageReader = ImageReader.newInstance(widthPixels, height, PixelFormat.RGBA_8888, 2);
                            Handler handler = new Handler();
                            // RESULT_OK is the code required together with the consent Intent.
                            screenshotManager.mediaProjection = screenshotManager.projectionManager.getMediaProjection(RESULT_OK, (Intent) screenshotManager.projectionIntent.clone());
                            // The virtual display mirrors the screen at its real size and density
                            // into the reader's surface, with callbacks delivered on handler.
                            screenshotManager.mediaProjection.createVirtualDisplay("screen-mirror", widthPixels, height, densityDpi,
                                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, handler);
                            // ScreenshotCleanup runs 5 seconds after mirroring starts and receives
                            // the manager, reader and handler.
                            handler.postDelayed(new ScreenshotCleanup(screenshotManager, imageReader, handler), 5000L);
                            // The listener gets the metrics and target path and is called on the
                            // same handler as the display.
                            imageReader.setOnImageAvailableListener(new ScreenshotListener(screenshotManager, handler, displayMetrics, filePath), handler);
                        } catch (Throwable th) {
                            // Any failure is logged and the Activity held as the manager's context
                            // is finished; it is this activity when the manager was created just
                            // above.
                            th.printStackTrace();
                            ((Activity) screenshotManager.context).finish();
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
            // An empty result array, as when the request is interrupted, counts as a denial and
            // closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(((MediaProjectionManager) getSystemService("media_projection")).createScreenCaptureIntent(), 123);
            } else {
                finish();
            }
        }
    }
}
