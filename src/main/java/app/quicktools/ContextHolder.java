package app.quicktools;

import android.content.Context;

/**
 * Holds the context the airplane, rotation and home actions use.
 */
public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
