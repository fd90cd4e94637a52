package app.quicktools;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Holds the AudioManager for the sound mode, silent and volume actions. From API 23 changing the
 * ringer needs do-not-disturb access.
 */
public class RingerController {
    public Context context;
    public AudioManager audioManager;

    public RingerController(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Runs the change and returns true when the app may change the ringer. Otherwise it opens the
     * do-not-disturb access settings and returns false.
     */
    public boolean tryAction(Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager)
                this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
                return false;
            }
        }
        action.run();
        return true;
    }
}
