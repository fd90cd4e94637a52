package app.quicktools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.view.WindowManager;

/**
 * Holds what one screenshot needs: the activity that takes it, its window manager, the
 * projection manager, the stored consent Intent and the projection obtained from it.
 */
public class ScreenshotManager {
    /**
     * Cleared again by ScreenshotListener or ScreenshotCleanup when the screenshot ends, so the
     * next TransparentActivity gets a manager of its own.
     */
    public static ScreenshotManager instance;
    public Context context;
    public WindowManager windowManager;
    public MediaProjectionManager projectionManager;
    public Intent projectionIntent;
    public MediaProjection mediaProjection;

    public ScreenshotManager(Activity activity) {
        this.context = activity;
        this.windowManager = activity.getWindowManager();
        this.projectionManager = (MediaProjectionManager) activity.getSystemService("media_projection");
    }
}
