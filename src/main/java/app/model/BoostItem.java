package app.model;

import android.graphics.drawable.Drawable;

/**
 * A running app in the boost list: size in bytes, checked to be killed, killable when it is not a
 * system app.
 */
public class BoostItem {
    public String name;
    public Drawable icon;
    public long size;
    public boolean checked;
    public String packageName;
    public boolean killable;

    public BoostItem(String name, Drawable icon, long size, boolean checked, String packageName, boolean killable) {
        this.name = name;
        this.icon = icon;
        this.size = size;
        this.checked = checked;
        this.packageName = packageName;
        this.killable = killable;
    }
}
