package com.zallabex.assistance.easytouch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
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

/**
 * Splash screen. It initializes the mobile ads SDK once, applies the test device ids, then
 * animates the logo and the two labels in.
 */
public class SplashActivity extends AppCompatActivity {
    public ImageView logoImage;
    public TextView securityContentText;
    public TextView securityTitleText;

    /**
     * Start values are set before the animators are built, so no frame shows the views in their
     * final state. The logo runs for 700 ms after 100 ms. Title and content each run two animators
     * together for 700 ms after 200 ms. All three play in parallel.
     */
    public static void playEntranceAnimations(SplashActivity splashActivity) {
        // The rise distance is 45 dp in pixels. For example, a density of 3.0 gives 135 px. This
        // start value replaces the 50 px offset set just below.
        int i = (int) (splashActivity.getResources().getDisplayMetrics().density * 45.0f);
        splashActivity.logoImage.setAlpha(0.0f);
        splashActivity.securityTitleText.setAlpha(0.0f);
        splashActivity.securityTitleText.setTranslationY(50.0f);
        splashActivity.securityContentText.setAlpha(0.0f);
        splashActivity.securityContentText.setTranslationY(50.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        Animator[] animators = new Animator[3];
        Animator logoAnimator = ObjectAnimator.ofPropertyValuesHolder(splashActivity.logoImage, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        logoAnimator.setInterpolator(new LinearInterpolator());
        logoAnimator.setStartDelay(100L);
        animators[0] = logoAnimator.setDuration(700L);
        Animator[] animatorArr = new Animator[2];
        animatorArr[0] = ObjectAnimator.ofPropertyValuesHolder(splashActivity.securityTitleText, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        PropertyValuesHolder[] propertyValuesHolderArr = new PropertyValuesHolder[1];
        propertyValuesHolderArr[0] = PropertyValuesHolder.ofFloat("translationY", i, 0.0f);
        animatorArr[1] = ObjectAnimator.ofPropertyValuesHolder(splashActivity.securityTitleText, propertyValuesHolderArr);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setInterpolator(new DecelerateInterpolator());
        animatorSet2.playTogether(animatorArr);
        animatorSet2.setStartDelay(200L);
        animators[1] = animatorSet2.setDuration(700L);
        Animator[] animatorArr2 = new Animator[2];
        animatorArr2[0] = ObjectAnimator.ofPropertyValuesHolder(splashActivity.securityContentText, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        PropertyValuesHolder[] propertyValuesHolderArr2 = new PropertyValuesHolder[1];
        propertyValuesHolderArr2[0] = PropertyValuesHolder.ofFloat("translationY", i, 0.0f);
        animatorArr2[1] = ObjectAnimator.ofPropertyValuesHolder(splashActivity.securityContentText, propertyValuesHolderArr2);
        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.setInterpolator(new DecelerateInterpolator());
        animatorSet3.playTogether(animatorArr2);
        animatorSet3.setStartDelay(200L);
        animators[2] = animatorSet3.setDuration(700L);
        animatorSet.playTogether(animators);
        animatorSet.addListener(new SplashAnimationListener(splashActivity));
        animatorSet.start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        Context applicationContext = getApplicationContext();
        // Mobile ads SDK initialization
        MobileAds.initialize(applicationContext);
        // A null testDeviceIds list yields an empty list of ids.
        ArrayList arrayList = new ArrayList();
        List<String> list = AdManager.testDeviceIds;
        arrayList.clear();
        if (list != null) {
            arrayList.addAll(list);
        }
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(arrayList).build());
        logoImage = (ImageView) findViewById(R.id.img_top_flash);
        securityContentText = (TextView) findViewById(R.id.lbl_scurity_content);
        securityTitleText = (TextView) findViewById(R.id.lbl_security);
        securityTitleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/linotte_bold.ttf"));
        securityContentText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/linotte_semi_bold.ttf"));
        // Animations start at the first pre-draw, after layout. The listener removes itself so
        // they play once, and returning true lets that frame draw.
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
