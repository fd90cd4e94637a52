/*
 * Advances the ringer by one step on each run: normal to vibrate, vibrate to silent, and anything
 * else back to normal.
 */
package app.quicktools;

import android.media.AudioManager;

/**
 * Sound mode (1012): normal, vibrate and silent in turn.
 */
public class RingerToggler implements Runnable {
    public final RingerController controller;

    public RingerToggler(RingerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        AudioManager audioManager = this.controller.audioManager;
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
            // Silent and any other mode value land here, so an unexpected mode resets to normal.
            default:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
    }
}
