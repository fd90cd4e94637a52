package app.quicktools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the PackageManager that favorite app items are launched through.
 */
public class PackageHelper {
    public Context context;
    public PackageManager packageManager;

    public PackageHelper(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }
}
