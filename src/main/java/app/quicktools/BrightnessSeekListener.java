/*
 * Applies each slider move to the system brightness at once.
 */
package app.quicktools;

import android.provider.Settings;
import android.widget.SeekBar;

/**
 * Writes the slider position (0..255) to screen_brightness as the user slides.
 */
public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final BrightnessPanel panel;

    public BrightnessSeekListener(BrightnessPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change is written, including those set by code with fromUser false, so placing the
        // slider at its starting position also writes that value back.
        Settings.System.putInt(seekBar.getContext().getContentResolver(),
            "screen_brightness", progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
