/*
 * Sets the ringer to silent whatever the current mode is, so running it again leaves the mode
 * silent.
 */
package app.quicktools;

import android.media.AudioManager;

/**
 * Silent (1016): puts the ringer in silent mode.
 */
public class RingerSilentAction implements Runnable {
    public final RingerController controller;

    public RingerSilentAction(RingerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }
}
