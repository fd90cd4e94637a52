/*
 * Starts or stops screen recording from a transparent activity. If ScreenRecorderService is
 * running, or the launch Intent carries an action extra, it sends the service a stop action and
 * closes. Otherwise, once RECORD_AUDIO and storage permission are held, it asks for screen-capture
 * consent with code 1213. On consent it shows a three-second countdown driven by CountdownThread
 * and CountdownTick, which share countdownSeconds and finally start the recorder service.
 */
package com.zallabex.assistance.easytouch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.action.PermissionActivity;
import app.system.SystemUtils;

import com.zallabex.assistance.service.ScreenRecorderService;

public class TransparentScreenRecordActivity extends PermissionActivity {
    /**
     * CountdownThread decrements this and CountdownTick reads it; nothing resets it, so each
     * activity instance counts from 3 once.
     */
    public int countdownSeconds = 3;
    public MediaProjectionManager projectionManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isRecordingScreen = requestCode == 1213 && resultCode == RESULT_OK;
        if (isRecordingScreen) {
            TextView countdownText = (TextView) findViewById(R.id.txtCounter);
            countdownText.setVisibility(View.VISIBLE);
            // The first number shows before the thread's first one-second sleep, so the display
            // runs 3, 2, 1 and then recording starts.
            countdownText.setText("3");
            setViewScaleIn(countdownText);
            new Thread(new CountdownThread(this, countdownText, resultCode, data)).start();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.applyLanguage(this);
        setContentView(R.layout.activity_transparent);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        boolean recorderEnabled = SystemUtils.isServiceRunning(ScreenRecorderService.class, this);
        // Any action extra, whatever its value, is treated as a stop request.
        if ((getIntent() != null && getIntent().getStringExtra("action") != null) || recorderEnabled) {
            Intent stopIntent = new Intent(this, ScreenRecorderService.class);
            stopIntent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            startService(stopIntent);
            finish();
            return;
        }
        this.projectionManager = (MediaProjectionManager) getSystemService("media_projection");
        // If either permission is still missing, consent is left to onRequestPermissionsResult.
        requestPermissions();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 1213);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 123 with a result for every requested permission can lead to consent.
        boolean canRecord = requestCode == 123 && grantResults.length > 0 && grantResults.length == permissions.length;
        if (canRecord) {
            // Both permissions are rechecked instead of read from grantResults, so a grant already
            // held counts too.
            boolean permissionGranted = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 1213);
                return;
            }
            // While the inherited dialog is showing, the activity stays open for it instead of
            // finishing.
            if (this.dialog != null && this.dialog.isShowing()) {
                return;
            }
        }
        finish();
    }

    public void setViewScaleIn(final View view) {
        view.setVisibility(View.VISIBLE);
        // Scales from 30% to full size about the view's centre over 800 ms.
        ScaleAnimation animation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800L);
        // Fill-after holds full size until the end, and clearing the animation then leaves the
        // view at normal scale for the next tick's animation.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        view.startAnimation(animation);
        view.setFocusable(true);
        view.setClickable(true);
    }
}
