/*
 * Static helpers that build, start and return property animations on a View. Two show effects make
 * the view visible at once, then scale it to full size from 0.8 or from 1.3 while fading alpha
 * from 0 to 1. The hide effect shrinks the view to 0.8 and fades it out, then sets it GONE on end
 * or cancel, and only after that forwards the event to an optional caller listener. Each returned
 * animator is already running, so the caller can cancel it or add more listeners.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ViewAnimator {

    // chuyển view với hiệu ứng nhỏ xíu
    public static ObjectAnimator scaleIn(final View view, int duration) {
        // Visibility is set first because an INVISIBLE or GONE view would animate without being
        // drawn.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8F, 1.0F),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8F, 1.0F),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.0F, 1.0F));
        animator.setDuration(duration);
        animator.start();
        // Both callbacks force VISIBLE again, so a cancelled show still leaves the view shown,
        // although scale and alpha stay wherever the animation stopped.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.VISIBLE);
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
                super.onAnimationEnd(animation);
            }
        });
        return animator;
    }

    /**
     * Works the same way as scaleIn, but the view starts 30% larger and settles down onto its
     * normal size while it fades in.
     */
    public static ObjectAnimator bounceIn(final View view, int duration) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.3F, 1.0F),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.3F, 1.0F),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.0F, 1.0F));
        animator.setDuration(duration);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.VISIBLE);
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
                super.onAnimationEnd(animation);
            }
        });
        return animator;
    }

    // để ẩn view
    public static ObjectAnimator scaleOut(final View view, int duration, final AnimatorListenerAdapter listener) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F, 0.8F),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F, 0.8F),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0F, 0.0F));
        animator.setDuration(duration);
        // The view is hidden before the caller's listener runs, so that listener always finds it
        // GONE. A null listener is allowed and is skipped.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.GONE);
                super.onAnimationCancel(animation);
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
        });
        animator.start();
        return animator;
    }
}
