/*
 * Runs the app as a launcher start would and prints the screen text instead of asserting. It lets
 * the splash animation run out, then builds MainActivity from the intent the splash started. It
 * prints every visible non-empty text in the drawer layout, then the switch state and the service
 * state. If the latest dialog is showing, it prints that dialog's texts as well.
 */
package com.zallabex.assistance.easytouch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallabex.assistance.service.EasyTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.system.SystemUtils;

/**
 * The start: launches SplashActivity as the launcher does, lets its animation end and prints what
 * the user then sees. Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time covers the splash animation and its start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", next: " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Main screen:");
        print(main.findViewById(R.id.drawer_layout), "  ");
        System.out.println("Switch on: " + main.switchOnOff.isChecked());
        // Robolectric does not run a service just because it was asked to start. The second value
        // reports whether a start was requested at all.
        System.out.println("EasyTouchService running: " + SystemUtils.isServiceRunning(EasyTouchService.class, main)
                + " (start requested: " + (shadowOf(main).getNextStartedService() != null) + ")");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("Dialog showing:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Walks the view tree depth first and prints non-empty TextView texts in tree order. A view
     * that is not visible is skipped together with all its children. The indent is passed down
     * unchanged, so every line shares one indent.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
