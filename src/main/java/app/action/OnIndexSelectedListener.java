package app.action;

/**
 * Receives the position chosen in ColorDialog or ThemeDialog.
 */
public interface OnIndexSelectedListener {
    void onIndexSelected(int index);
}
