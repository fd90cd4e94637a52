/*
 * Counts the activity's shared countdownSeconds down once per second on a background thread after
 * screen-capture consent, posting a CountdownTick to the UI thread after each decrement. The tick
 * either shows the new number or, at zero, starts the recorder service. An interrupt skips the
 * rest of the count and starts the service directly from this thread.
 */
package com.zallabex.assistance.easytouch;

import android.content.Intent;
import android.widget.TextView;

import com.zallabex.assistance.service.ScreenRecorderService;

public class CountdownThread implements Runnable {
    public final TransparentScreenRecordActivity activity;
    public final Intent data;
    public final int resultCode;
    public final TextView view;

    public CountdownThread(TransparentScreenRecordActivity activity, TextView view, int resultCode, Intent data) {
        this.activity = activity;
        this.view = view;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void run() {
        // With the default of 3 the loop runs three times, taking the count to 2, 1 and 0, and the
        // third posted tick is the one that launches recording.
        while (this.activity.countdownSeconds > 0) {
            try {
                Thread.sleep(1000L);
                this.activity.countdownSeconds--;
                this.activity.runOnUiThread(new CountdownTick(this));
            } catch (InterruptedException e) {
                e.printStackTrace();
                Intent serviceIntent = new Intent(this.activity.getApplicationContext(), ScreenRecorderService.class);
                serviceIntent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
                serviceIntent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", this.resultCode);
                serviceIntent.putExtras(this.data);
                this.activity.startService(serviceIntent);
                this.activity.finish();
                // Recording has started, so no further tick may start it again
                break;
            }
        }
    }
}
