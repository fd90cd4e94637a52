/*
 * Animator listener that sets a view GONE when an animation ends or is cancelled. It then passes
 * the same event to an optional wrapped listener, in the same order as the inline listener in
 * scaleOut.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
	public final View view;
	public final AnimatorListenerAdapter listener;

	public VisibilityAnimatorListener(View view, AnimatorListenerAdapter listener) {
		this.view = view;
		this.listener = listener;
	}
	@Override
	public void onAnimationCancel(Animator animation) {
		view.setVisibility(View.GONE);
		super.onAnimationCancel(animation);
		// A null wrapped listener means the view is only hidden.
		if(listener != null)
			listener.onAnimationCancel(animation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		view.setVisibility(View.GONE);
		super.onAnimationEnd(animation);
		if(listener != null)
			listener.onAnimationEnd(animation);
	}
}
