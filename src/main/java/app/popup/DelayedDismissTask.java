package app.popup;

import app.quicktools.ServiceLaunchCallback;

// If animator doesn't trigger discarding through its callback within a certain time, dismiss anyway
public class DelayedDismissTask implements Runnable {
    public final PopupDialog dialog;
    public final PopupDialog.DismissCallback callback;
    public DelayedDismissTask(PopupDialog dialog, PopupDialog.DismissCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }
    @Override
    public void run() {
        // Timeout dismissal in case callback is not executed
        if (dialog.dismissing) {
            // If an animator callback already cleared dismissing, nothing happens, so the dialog
            // is not dismissed twice.
            dialog.dismissing = false;
            dialog.dismissDialog();
            if (callback != null) {
                ((ServiceLaunchCallback) callback).onDismissed();
            }
        }
    }
}
