package app.quicktools;

import android.os.Handler;
import android.view.View;

import app.anim.ViewAnimator;
import app.popup.DelayedDismissTask;
import app.popup.DismissAnimatorListener;
import app.popup.PopupDialog;

import com.zallabex.assistance.easytouch.R;
import com.zallabex.assistance.service.EasyTouchService;

/**
 * Closes the panel, then hands the action to the app's accessibility service through
 * ServiceLaunchCallback. The dismissal follows PopupDialog.dismiss, with the callback added.
 */
public class AccessibilityGuide {
    public final EasyTouchService service;
    public final PopupDialog popup;
    public final String action;

    public AccessibilityGuide(EasyTouchService service, PopupDialog popup, String action) {
        this.service = service;
        this.popup = popup;
        this.action = action;
        ServiceLaunchCallback callback = new ServiceLaunchCallback(this);
        View view = popup.findViewById(R.id.root_view);
        ViewAnimator.scaleOut(view, popup.animationDuration,
            new DismissAnimatorListener(popup, view, callback));
        // Brings the head back, as PopupDialog.dismiss does.
        if (popup.dismissListener != null) {
            popup.dismissListener.onDismiss(popup);
        }
        popup.dismissing = true;
        // Fallback 50 ms after the scale-out should have ended; it acts only if the animator did
        // not clear dismissing.
        new Handler().postDelayed(new DelayedDismissTask(popup, callback),
            popup.animationDuration + 50L);
    }
}
