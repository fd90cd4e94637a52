package app.quicktools;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import app.popup.PopupDialog;

import com.zallabex.assistance.service.EasyTouchAccessibilityService;
import com.zallabex.assistance.service.EasyTouchService;

/**
 * Called once the panel has closed. Sends the guide's action to EasyTouchAccessibilityService when
 * it is enabled, otherwise opens the accessibility settings so the user can enable it.
 */
public class ServiceLaunchCallback implements PopupDialog.DismissCallback {
    public final AccessibilityGuide guide;

    public ServiceLaunchCallback(AccessibilityGuide guide) {
        this.guide = guide;
    }

    public void onDismissed() {
        EasyTouchService service = this.guide.service;
        String component = new ComponentName(service, EasyTouchAccessibilityService.class)
            .flattenToString();
        String enabled = Settings.Secure.getString(service.getContentResolver(),
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled != null && enabled.contains(component)) {
            service.sendBroadcast(new Intent(this.guide.action).setPackage(service.getPackageName()));
        } else {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }
}
