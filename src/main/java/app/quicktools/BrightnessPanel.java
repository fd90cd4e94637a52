package app.quicktools;

import android.widget.CheckBox;
import android.widget.SeekBar;

import app.popup.PopupDialog;

/**
 * The brightness panel's slider and auto box. EasyTouchService binds them from the popup when the
 * panel opens (1040).
 */
public class BrightnessPanel {
    public PopupDialog popup;
    public SeekBar seekBar;
    public CheckBox modeCheckBox;

    public BrightnessPanel(PopupDialog popup) {
        this.popup = popup;
    }
}
