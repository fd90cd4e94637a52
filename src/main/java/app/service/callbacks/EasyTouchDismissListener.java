/*
 * Restores the service's chat head when a dialog it listens to is dismissed. The opacity is
 * written into the window params before any re-add, so a re-added view appears opaque. For a view
 * still attached, a running fade is cancelled before the 150 ms scale-in starts.
 */
package app.service.callbacks;

import android.content.DialogInterface;

import app.anim.ViewAnimator;

import com.zallabex.assistance.service.EasyTouchService;

//Sets alpha of chat head to 1, resets fade schedule, re-adds view to windowManager or animates scale
public class EasyTouchDismissListener implements DialogInterface.OnDismissListener {
    public final EasyTouchService service;
    public EasyTouchDismissListener(EasyTouchService service) {
        this.service = service;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        service.chatHeadParams.alpha = 1.0f;
        service.scheduleFade();
        // Window manager errors are printed and dropped, so a failed re-add does not propagate.
        try {
            if (!service.chatHeadView.isAttachedToWindow()) {
                service.windowManager.addView(service.chatHeadView, service.chatHeadParams);
            } else {
                if (service.fadeAnimator != null) {
                    service.fadeAnimator.cancel();
                }
                ViewAnimator.scaleIn(service.chatHeadView, 150);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
