/*
 * Base activity that asks for audio recording and external storage write access at runtime, on API
 * 23 and later only. requestPermissions sorts each missing permission into either a system request
 * or a settings prompt. It uses a default preference flag per permission to tell a first request
 * apart from one already refused with no rationale. Anything flagged for the settings prompt goes
 * to showPermissionRationale, whose dialog sends the user to the app's settings page or closes the
 * activity.
 */
package app.action;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.PrefsHelper;

import com.zallabex.assistance.easytouch.R;

import java.util.ArrayList;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Built lazily by showPermissionRationale and reused afterwards, so later calls show the
     * dialog, and the message, created on the first call.
     */
    public Dialog dialog;

    @TargetApi(Build.VERSION_CODES.M)
    public void showPermissionRationale(boolean writeStorage, boolean recordAudio) {
        if (dialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Both flags true gives the combined text and writeStorage alone gives the storage
            // text. Every other case, including both false, gives the audio text.
            int msg = writeStorage && recordAudio ? R.string.grant_write_storage_and_record_audio : writeStorage ? R.string.grant_write_storage : R.string.grant_record_audio_storage;
            alertDialogBuilder.setMessage(msg);
            DialogInterface.OnClickListener grantListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Target Activity Not Found", Toast.LENGTH_SHORT).show();
                    }
                    // The activity finishes whether or not settings could be opened.
                    finish();
                }
            };
            alertDialogBuilder.setPositiveButton("Grant", grantListener);
            // Back press or an outside touch cannot dismiss it, so the user must pick Grant or
            // Cancel, and both end the activity.
            alertDialogBuilder.setCancelable(false);

            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    finish();
                }
            };
            alertDialogBuilder.setNegativeButton("Cancel", cancelListener);

            dialog = alertDialogBuilder.create();
        }

        dialog.show();
    }

    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Nothing happens when both permissions are already granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // permits collects permissions for the system request, and the two flags mark ones
                // that must be granted from settings instead.
                ArrayList<String> permits = new ArrayList<String>();
                boolean writeStorage = false;
                boolean recordAudio = false;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Requested when shouldShowRequestPermissionRationale returns true or the pref shows it was never
                    // asked. Otherwise it is flagged for the settings dialog. The pref is set on
                    // the first request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) || !PrefsHelper.getDefaultBoolean(this, "record_audio_permission")) {
                        permits.add(Manifest.permission.RECORD_AUDIO);
                        PrefsHelper.putDefaultBoolean(this, "record_audio_permission", true);
                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        recordAudio = true;
                    }
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Same rule as for audio, with its own preference key.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !PrefsHelper.getDefaultBoolean(this, "write_store_permission")) {
                        permits.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        PrefsHelper.putDefaultBoolean(this, "write_store_permission", true);
                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        writeStorage = true;
                    }
                }
                String[] permissions = new String[permits.size()];
                permits.toArray(permissions);
                // Example: on a first run both prefs are false, so both permissions are requested
                // and no dialog follows. If both are later refused with no rationale, permits
                // stays empty and the settings dialog opens for both.
                if (permits.size() > 0) {
                    // Request code 123 identifies this request in the permission result callback.
                    ActivityCompat.requestPermissions(this, permissions, 123);
                    // When one permission is requested and the other is flagged, the system
                    // request and the settings dialog are both shown.
                    if (!recordAudio && !writeStorage) {
                        return;
                    }
                }
                showPermissionRationale(writeStorage, recordAudio);
            }
        }
    }
}
