package com.zallabex.assistance.easytouch;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zallabex.assistance.service.EasyTouchDeviceAdminReceiver;

/**
 * Asks the user to activate device admin for EasyTouchDeviceAdminReceiver, so the lock screen
 * action (1002) can lock, then finishes.
 */
public class DeviceAdminActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
            new ComponentName(this, EasyTouchDeviceAdminReceiver.class));
        startActivity(intent);
        finish();
    }
}
