/*
 * Splash screen that initializes the mobile ads SDK, applies AdManager's test-device list to ad
 * requests, loads custom fonts for the title and content text, and then plays an entrance
 * animation once the views are laid out. The animation fades the logo in while the two texts fade
 * in and rise into place together. SplashAnimationListener is attached as the listener of the
 * combined set, so it hears when the whole sequence starts and ends.
 */
package com.zallabex.assistance.easytouch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import app.ads.AdManager;
import app.action.SplashAnimationListener;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    public ImageView logoImage;
    public TextView securityContentText;
    public TextView securityTitleText;

    public static void playEntranceAnimations(SplashActivity splashActivity) {
        // Rise distance is 45 dp in pixels; at density 2.0 it is 90 px.
        int riseDistance = (int) (splashActivity.getResources().getDisplayMetrics().density * 45.0f);
        // All three views start hidden so nothing shows before its fade-in begins.
        splashActivity.logoImage.setAlpha(0.0f);
        splashActivity.securityTitleText.setAlpha(0.0f);
        splashActivity.securityTitleText.setTranslationY(50.0f);
        splashActivity.securityContentText.setAlpha(0.0f);
        splashActivity.securityContentText.setTranslationY(50.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        Animator[] animators = new Animator[3];
        Animator logoAnimator = ObjectAnimator.ofPropertyValuesHolder(splashActivity.logoImage, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        logoAnimator.setInterpolator(new LinearInterpolator());
        // The logo waits 100 ms and the texts 200 ms, each running 700 ms, so the whole set ends
        // at about 900 ms.
        logoAnimator.setStartDelay(100L);
        animators[0] = logoAnimator.setDuration(700L);
        Animator[] titleAnimators = new Animator[2];
        titleAnimators[0] = ObjectAnimator.ofPropertyValuesHolder(splashActivity.securityTitleText, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        // The title fades in and slides from riseDistance down to its resting position at the same
        // time, decelerating toward the end.
        titleAnimators[1] = ObjectAnimator.ofPropertyValuesHolder(splashActivity.securityTitleText, PropertyValuesHolder.ofFloat("translationY", riseDistance, 0.0f));
        AnimatorSet titleSet = new AnimatorSet();
        titleSet.setInterpolator(new DecelerateInterpolator());
        titleSet.playTogether(titleAnimators);
        titleSet.setStartDelay(200L);
        animators[1] = titleSet.setDuration(700L);
        Animator[] contentAnimators = new Animator[2];
        contentAnimators[0] = ObjectAnimator.ofPropertyValuesHolder(splashActivity.securityContentText, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        contentAnimators[1] = ObjectAnimator.ofPropertyValuesHolder(splashActivity.securityContentText, PropertyValuesHolder.ofFloat("translationY", riseDistance, 0.0f));
        AnimatorSet contentSet = new AnimatorSet();
        contentSet.setInterpolator(new DecelerateInterpolator());
        contentSet.playTogether(contentAnimators);
        contentSet.setStartDelay(200L);
        animators[2] = contentSet.setDuration(700L);
        animatorSet.playTogether(animators);
        animatorSet.addListener(new SplashAnimationListener(splashActivity));
        animatorSet.start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        // Mobile ads SDK initialization
        MobileAds.initialize(getApplicationContext());
        // The list is filled from AdManager.testDeviceIds when that is non-null and otherwise
        // stays empty before it goes into the ad request configuration.
        ArrayList testDeviceIds = new ArrayList();
        List<String> configuredDeviceIds = AdManager.testDeviceIds;
        testDeviceIds.clear();
        if (configuredDeviceIds != null) {
            testDeviceIds.addAll(configuredDeviceIds);
        }
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
        logoImage = (ImageView) findViewById(R.id.img_top_flash);
        securityContentText = (TextView) findViewById(R.id.lbl_scurity_content);
        securityTitleText = (TextView) findViewById(R.id.lbl_security);
        // Both fonts load from the app's assets; createFromAsset throws if a named file is absent.
        securityTitleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/linotte_bold.ttf"));
        securityContentText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/linotte_semi_bold.ttf"));
        // Animations start in the first pre-draw, once the views have sizes; the listener removes
        // itself so later redraws do not restart them, and returning true lets that frame draw.
        logoImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                SplashActivity.playEntranceAnimations(SplashActivity.this);
                SplashActivity.this.logoImage.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
