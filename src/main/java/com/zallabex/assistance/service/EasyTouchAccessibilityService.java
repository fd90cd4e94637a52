/*
 * Maps five broadcast actions to accessibility global actions. The receiver compares the incoming
 * action with each constant in turn and calls performGlobalAction for the first match. It is
 * registered in onServiceConnected with a filter of the same five actions and unregistered in
 * onDestroy, so actions are carried out only while the service is connected.
 */
package com.zallabex.assistance.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

/**
 * Performs the global actions the floating button asks for. AccessibilityGuide sends each action
 * as a broadcast to this package; the receiver is registered while the service is connected.
 */
public class EasyTouchAccessibilityService extends AccessibilityService {
    public static final String ACTION_BACK = "com.zallabex.assistance.easytouch_ACTION_BACK";
    public static final String ACTION_RECENT_APP =
        "com.zallabex.assistance.easytouch_ACTION_RECENT_APP";
    public static final String ACTION_NOTIFICATION =
        "com.zallabex.assistance.easytouch_ACTION_NOTIFICATION";
    public static final String ACTION_POWER = "com.zallabex.assistance.easytouch_ACTION_POWER";
    public static final String ACTION_TAKE_SCREENSHOT =
        "com.zallabex.assistance.easytouch_ACTION_TAKE_SCREENSHOT";

    /**
     * Runs on the main thread. The boolean that performGlobalAction returns is not looked at, so
     * an action the system refuses is dropped without notice.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_BACK.equals(action)) {
                performGlobalAction(GLOBAL_ACTION_BACK);
            } else if (ACTION_RECENT_APP.equals(action)) {
                performGlobalAction(GLOBAL_ACTION_RECENTS);
            } else if (ACTION_NOTIFICATION.equals(action)) {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            } else if (ACTION_POWER.equals(action)) {
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
            } else if (ACTION_TAKE_SCREENSHOT.equals(action)) {
                // API 28+; EasyTouchService sends it only there.
                performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
            }
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The filter has to list every action the receiver tests for; an action left out here
        // would never reach onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BACK);
        filter.addAction(ACTION_RECENT_APP);
        filter.addAction(ACTION_NOTIFICATION);
        filter.addAction(ACTION_POWER);
        filter.addAction(ACTION_TAKE_SCREENSHOT);
        registerReceiver(this.actionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets super.onDestroy still run.
        try {
            // Not registered when the service never connected.
            unregisterReceiver(this.actionReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    /**
     * No accessibility events are acted on; the service is used only for the global actions above.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
