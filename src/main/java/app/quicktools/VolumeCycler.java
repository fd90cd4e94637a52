package app.quicktools;

import android.media.AudioManager;

/**
 * Volume (1015): raises the ring volume one step, and from the top goes back to 0. The system
 * volume UI shows the new level.
 */
public class VolumeCycler implements Runnable {
    public final RingerController controller;

    public VolumeCycler(RingerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        AudioManager audioManager = this.controller.audioManager;
        int stream = AudioManager.STREAM_RING;
        if (audioManager.getStreamVolume(stream) < audioManager.getStreamMaxVolume(stream)) {
            audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.setStreamVolume(stream, 0, AudioManager.FLAG_SHOW_UI);
        }
    }
}
