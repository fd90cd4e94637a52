/*
 * Finishes an animated popup dismissal. Whether the animation ends or is cancelled, it runs the
 * same steps: close the dialog without animation, hide the view, clear the popup's dismissing
 * flag, then notify the callback.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.quicktools.ServiceLaunchCallback;

// Dismissal animation listener
public class DismissAnimatorListener extends AnimatorListenerAdapter {
    public final PopupDialog dialog;
    public final View view;
    public final PopupDialog.DismissCallback callback;
    public DismissAnimatorListener(PopupDialog dialog, View view, PopupDialog.DismissCallback callback) {
        this.dialog = dialog;
        this.view = view;
        this.callback = callback;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.clearAnimation();
        dialog.dismissDialog();
        view.setVisibility(View.GONE);
        // Clearing the flag makes the delayed timeout task, which acts only while dismissing is
        // set, do nothing. A non-null callback must be a ServiceLaunchCallback, or the cast
        // throws.
        dialog.dismissing = false;
        if (callback != null) {
            ((ServiceLaunchCallback) callback).onDismissed();
        }
    }
    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        view.clearAnimation();
        dialog.dismissDialog();
        view.setVisibility(View.GONE);
        dialog.dismissing = false;
        if (callback != null) {
            ((ServiceLaunchCallback) callback).onDismissed();
        }
    }
}
