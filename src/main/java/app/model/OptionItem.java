package app.model;

/**
 * One row of OptionPickerDialog: the stored value and the label shown for it.
 */
public class OptionItem {
    public boolean selected;
    public int value;
    public String label;

    public OptionItem(boolean selected, int value, String label) {
        this.selected = selected;
        this.value = value;
        this.label = label;
    }
}
