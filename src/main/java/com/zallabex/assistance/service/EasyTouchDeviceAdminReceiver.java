package com.zallabex.assistance.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver for the force-lock policy (res/xml/device_admin.xml) the lock screen
 * action (1002) uses.
 */
public class EasyTouchDeviceAdminReceiver extends DeviceAdminReceiver {
}
