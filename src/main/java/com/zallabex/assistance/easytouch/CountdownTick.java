/*
 * Runs on the UI thread once per CountdownThread step and reads the countdownSeconds value shared
 * through the activity.
 */
package com.zallabex.assistance.easytouch;

import android.content.Intent;
import android.view.View;

import com.zallabex.assistance.service.ScreenRecorderService;

public class CountdownTick implements Runnable {
    public final CountdownThread thread;

    public CountdownTick(CountdownThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        TransparentScreenRecordActivity activity = thread.activity;
        // A positive count redraws the number with the scale-in animation; zero falls through to
        // hide the counter, start ScreenRecorderService with the consent result code and the
        // consent Intent's extras, and close the activity.
        if (activity.countdownSeconds > 0) {
            thread.view.setText("" + thread.activity.countdownSeconds);
            activity.setViewScaleIn(thread.view);
            return;
        }
        thread.view.setVisibility(View.GONE);
        Intent serviceIntent = new Intent(thread.activity.getApplicationContext(), ScreenRecorderService.class);
        serviceIntent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        serviceIntent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", thread.resultCode);
        serviceIntent.putExtras(thread.data);
        thread.activity.startService(serviceIntent);
        thread.activity.finish();
    }
}
