/*
 * Keeps the system brightness mode in step with the auto box of BrightnessPanel.
 */
package app.quicktools;

import android.provider.Settings;
import android.widget.CompoundButton;

/**
 * Writes screen_brightness_mode from the auto box. The slider is enabled
 * only in manual mode.
 */
public class BrightnessModeListener implements CompoundButton.OnCheckedChangeListener {
    public final BrightnessPanel panel;

    public BrightnessModeListener(BrightnessPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked maps to automatic and unchecked to manual; the slider is disabled while
        // automatic, since the system then sets the level itself.
        Settings.System.putInt(buttonView.getContext().getContentResolver(),
            "screen_brightness_mode", isChecked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        this.panel.seekBar.setEnabled(!isChecked);
    }
}
