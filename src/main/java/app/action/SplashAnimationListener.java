/*
 * Animator listener for SplashActivity that acts only when the animation ends: it starts
 * MainActivity, applies the open enter and exit animations, and finishes the splash screen.
 */
package app.action;

import android.animation.Animator;
import android.content.Intent;

import com.zallabex.assistance.easytouch.MainActivity;
import com.zallabex.assistance.easytouch.R;
import com.zallabex.assistance.easytouch.SplashActivity;

public class SplashAnimationListener implements Animator.AnimatorListener {

    public final SplashActivity activity;

    public SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {

        activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
        // Called right after startActivity so the custom animations apply to that transition.
        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        activity.finish();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationStart(Animator animator) {

    }
}
