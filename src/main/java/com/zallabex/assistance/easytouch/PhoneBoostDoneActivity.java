/*
 * Shows the result screen after a memory boost: non-premium users get a rocket frame animation
 * while memory is freed, then a done icon, result text, notice and done button are revealed.
 * onCreate reads flags from PreferenceStore and the launching intent, then wires views and
 * animations. It then runs the same setup again for every user, so the views, animations and
 * listeners set last are the ones in use. Back is ignored, so the done icon or done text, routed
 * through onClick to finish, closes the screen. After that a loaded interstitial from the
 * application's AdManager is shown.
 */
package com.zallabex.assistance.easytouch;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.system.PreferenceStore;
import app.system.SystemUtils;

public class PhoneBoostDoneActivity extends Activity implements View.OnClickListener {

    public ImageView rocketImage, doneIcon;

    public TextView doneResult, doneNotice, doneText;

    public FrameLayout doneIconContainer;

    public PreferenceStore settings;

    /**
     * isPremium mirrors the is_premium preference; shouldAnimate is false only when the intent
     * carries the "no boot" extra set to true.
     */
    public boolean isPremium, shouldAnimate;

    public AnimationDrawable rocketAnim;

    /**
     * doneAnim is one instance shared by the four done views; goneAnim plays on the boost setting
     * container, and its end listener then hides it.
     */
    public Animation doneAnim, goneAnim;

    public LinearLayout boostSettingContainer;

    /**
     * Taken from the application in the last step of onCreate, so it is null until then; finish
     * checks for that.
     */
    public AdManager adManager;

    @Override
    public void finish() {
        // super.finish only marks the activity to close; the interstitial is then shown only when
        // the ad object exists and has already loaded, so nothing waits on an ad.
        super.finish();
        if (adManager != null && adManager.interstitial != null) {
            if (adManager.interstitial.isLoaded())
                adManager.interstitial.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The done icon container and the done text both close the screen; tapping the boost
        // setting container turns fast charge on and animates the container out.
        switch (v.getId()) {
            case R.id.clean_up_done_icon_container:
            case R.id.clean_up_tv_done:
                finish();
                break;
            case R.id.charge_boost_setting_container:
                boostSettingContainer.startAnimation(goneAnim);
                // A fresh editor is taken for each tap; commit writes the flag synchronously, so
                // the fast_charge read in a later onCreate sees true.
                settings.editor = settings.preferences.edit();
                settings.editor.putBoolean("fast_charge", true);
                settings.editor.commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_boost_done);

        boostSettingContainer = (LinearLayout) findViewById(R.id.charge_boost_setting_container);

        boostSettingContainer.setOnClickListener(this);

        settings = new PreferenceStore(this);
        // Defaults are fast_charge true and dont_remind_charge false, so a fresh install keeps the
        // container visible in the non-premium branch; it is hidden there only when fast charge is
        // off and the user asked not to be reminded.
        boolean fastCharge = settings.preferences.getBoolean("fast_charge", true);
        boolean dontRemind = settings.preferences.getBoolean("dont_remind_charge", false);
        isPremium = settings.preferences.getBoolean("is_premium", false);
        // Example: an intent with "no boot" set to true gives shouldAnimate false and the "Already
        // Boosted!" text; a missing extra defaults to false, giving true and the rocket animation.
        shouldAnimate = getIntent().getBooleanExtra("no boot", false) ? false : true;

        if (!isPremium) {

            if (!fastCharge && dontRemind) {
                boostSettingContainer.setVisibility(View.GONE);
            }

            String size = getIntent().getStringExtra("size");

            // Its end listener reveals the done views, so the length of this animation sets how
            // long the rocket is shown.
            Animation delayAnim = AnimationUtils.loadAnimation(this, R.anim.delay_anim);
            //Search element from layout
            rocketImage = (ImageView) findViewById(R.id.clean_up_rocket);
            // The background is read back below and cast to AnimationDrawable, so this resource
            // must be a frame animation or the cast throws.
            rocketImage.setBackgroundResource(R.drawable.anim_boost_done);
            doneIconContainer = (FrameLayout) findViewById(R.id.clean_up_done_icon_container);
            doneText = (TextView) findViewById(R.id.clean_up_tv_done);
            doneText.setOnClickListener(this);
            doneIconContainer.setOnClickListener(this);
            doneNotice = (TextView) findViewById(R.id.clean_up_done_tv_notice);
            doneResult = (TextView) findViewById(R.id.clean_up_done_tv_result);
            doneIcon = (ImageView) findViewById(R.id.clean_done_iv_done);
            doneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
            goneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);

            if (shouldAnimate) {
                //Prefer size from main screen. But if not OK, let's try to measure again
                if (size == null) {
                    // Without a size from the caller, memory is cleared here and the returned
                    // number gets an " MB" suffix, e.g. 512 becomes "512 MB".
                    size = SystemUtils.clearMemory(this) + " MB";
                    // The setup below reads the size again: it shows this amount instead of
                    // clearing memory a second time.
                    getIntent().putExtra("size", size);
                }
                if (size != null) {
                    doneResult.setText("Freed Memory: " + size);
                    rocketImage.startAnimation(delayAnim);
                    // The rocket frames run alongside delayAnim; only delayAnim's end moves the
                    // screen on.
                    rocketAnim = (AnimationDrawable) rocketImage.getBackground();
                    rocketAnim.start();
                    delayAnim.start();
                }
            } else {
                doneResult.setText("Already Boosted!");
                // Without animation the done views are shown at once; delayAnim is never started
                // on this path, so its listener never fires.
                showDoneViews();
            }

            // Listeners are attached after the start calls; this still comes before any callback,
            // because view animations only advance when the views draw, after onCreate returns.
            delayAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    showDoneViews();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            goneAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    boostSettingContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            doneAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }

        // From here the setup repeats for every user, premium or not: the container is hidden
        // whatever the preference check above chose, and the views, animations and fields are
        // looked up and loaded again, replacing those set above.
        boostSettingContainer.setVisibility(View.GONE);
        String size = getIntent().getStringExtra("size");

        Animation delayAnim = AnimationUtils.loadAnimation(this, R.anim.delay_anim);
        //Search element from layout
        rocketImage = (ImageView) findViewById(R.id.clean_up_rocket);
        rocketImage.setBackgroundResource(R.drawable.anim_boost_done);
        doneIconContainer = (FrameLayout) findViewById(R.id.clean_up_done_icon_container);
        doneText = (TextView) findViewById(R.id.clean_up_tv_done);
        doneText.setOnClickListener(this);
        doneIconContainer.setOnClickListener(this);
        doneNotice = (TextView) findViewById(R.id.clean_up_done_tv_notice);
        doneResult = (TextView) findViewById(R.id.clean_up_done_tv_result);
        doneIcon = (ImageView) findViewById(R.id.clean_done_iv_done);
        doneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        goneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);

        if (shouldAnimate) {
            //Prefer size from main screen. But if not OK, let's try to measure again
            if (size == null) {
                // Reached when no size came with the intent, for example for a premium user, whose
                // path skipped the block above.
                size = SystemUtils.clearMemory(this) + " MB";
            }
            if (size != null) {
                doneResult.setText("Freed Memory: " + size);
                rocketImage.startAnimation(delayAnim);
                rocketAnim = (AnimationDrawable) rocketImage.getBackground();
                rocketAnim.start();
                delayAnim.start();
            }
        } else {
            doneResult.setText("Already Boosted!");
            showDoneViews();
        }

        delayAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showDoneViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // The fields now hold these animation objects, so the goneAnim played by onClick and the
        // doneAnim used by showDoneViews are the ones given listeners here.
        goneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is hidden only once its exit animation ends, so the animation
                // stays visible while it plays.
                boostSettingContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        doneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Read last; until this runs, finish sees a null adManager and shows no ad.
        adManager = ((EasyTouchApplication) this.getApplicationContext()).adHelper;
    }

    /**
     * With no super call the back key does nothing; only clicks on the done views close the
     * screen.
     */
    @Override
    public void onBackPressed() {
        //disable back button
    }

    /**
     * Called at the end of delayAnim, or directly when not animating. It hides the boost setting
     * container and starts the one shared doneAnim on all four done views, so they move with the
     * same timing.
     */
    public void showDoneViews() {
        boostSettingContainer.setVisibility(View.GONE);
        doneIcon.setVisibility(View.VISIBLE);
        doneIcon.startAnimation(doneAnim);
        doneResult.setVisibility(View.VISIBLE);
        doneResult.startAnimation(doneAnim);
        doneNotice.setVisibility(View.VISIBLE);
        doneNotice.startAnimation(doneAnim);
        doneText.setVisibility(View.VISIBLE);
        doneText.startAnimation(doneAnim);
    }
}
