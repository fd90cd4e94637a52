/*
 * Counts recording time on its own thread. While the recorder has a session, it sleeps one second,
 * adds 1000 ms to recordedTime, and refreshes the notification with the recording title if it is
 * shown.
 */
package app.service.callbacks;

import com.zallabex.assistance.easytouch.R;
import com.zallabex.assistance.service.ScreenRecorderService;

// Thread that increments recording time every second
public class RecorderTimerTask implements Runnable {
    public final ScreenRecorderService recorder;
    public RecorderTimerTask(ScreenRecorderService recorder) {
        this.recorder = recorder;
    }
    @Override
    public void run() {
        try {
            while (recorder.recordingSession != null) {
                try {
                    Thread.sleep(1000L);
                    // Rechecking after the sleep stops a second from being counted once the
                    // session has ended. Three full passes add 3000.
                    if (recorder.recordingSession == null) {
                        // recording stopped
                        break;
                    }
                    recorder.recordedTime += 1000L;
                    if (recorder.notificationShown) {
                        recorder.updateNotification(recorder.getResources().getText(R.string.txt_screen_recording_notification_title));
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop continues; only a null session ends
                    // it.
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {}
    }
}
