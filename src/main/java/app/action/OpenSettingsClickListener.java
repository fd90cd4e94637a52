/*
 * On a dialog click, opens this app's system details settings page from the held
 * TransparentActivity, or shows a toast when nothing can handle that request, and then finishes
 * the activity in both cases.
 */
package app.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zallabex.assistance.easytouch.TransparentActivity;

public class OpenSettingsClickListener implements DialogInterface.OnClickListener {

    public final TransparentActivity activity;

    public OpenSettingsClickListener(TransparentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking for a handler first avoids the exception startActivity throws when no activity
        // resolves the intent.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity.getApplicationContext(), "Target Activity Not Found", Toast.LENGTH_SHORT).show();
        }
        activity.finish();
    }
}
