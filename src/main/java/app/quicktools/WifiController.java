package app.quicktools;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Holds the WifiManager the Wi-Fi toggle reads and sets, and opens the Wi-Fi panel.
 */
public class WifiController {
    public Context context;
    public WifiManager wifiManager;

    public WifiController(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * From API 29 the Wi-Fi panel, before it the Wi-Fi settings screen. Started from a service, so
     * it needs a new task.
     */
    public void showWifiPanel() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = new Intent(Settings.Panel.ACTION_WIFI);
        } else {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
