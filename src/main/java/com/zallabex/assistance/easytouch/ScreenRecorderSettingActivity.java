/*
 * Shows the screen recorder settings: resolution, bit rate and frame rate read from recorder
 * preferences, plus the save folder, each written into the txtValue child of its row. Tapping one
 * of the three preference rows opens an OptionPickerDialog of the matching type, bound to that
 * row's value text. A native ad is placed into the layout during creation.
 */
package com.zallabex.assistance.easytouch;

import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdManager;
import app.ads.PrefsHelper;
import app.action.PermissionActivity;
import app.dialog.OptionPickerDialog;

import java.io.File;

public class ScreenRecorderSettingActivity extends PermissionActivity implements View.OnClickListener {

    @Override
    public void onBackPressed() {
        // The transition override comes right after the back dispatch so it applies to this
        // activity closing.
        getOnBackPressedDispatcher().onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The nested inverted checks test bit_rate, then frame_rate, then resolution; a click on
        // any other view does nothing.
        if (id != R.id.bit_rate) {
            if (id != R.id.frame_rate) {
                if (id == R.id.resolution) {
                    new OptionPickerDialog(this, OptionPickerDialog.OptionType.RESOLUTION, (TextView) view.findViewById(R.id.txtValue));
                }
            } else {
                new OptionPickerDialog(this, OptionPickerDialog.OptionType.FRAME_RATE, (TextView) view.findViewById(R.id.txtValue));
            }
        } else {
            new OptionPickerDialog(this, OptionPickerDialog.OptionType.BIT_RATE, (TextView) view.findViewById(R.id.txtValue));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setting_screen_recorder_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AdManager.showNativeAd(this, R.id.cardview_main_native_ads_1, R.id.native_ads_1, R.id.alternate_ads);
        TextView resolutionText = (TextView) findViewById(R.id.resolution).findViewById(R.id.txtValue);
        // Defaults apply when nothing is stored, so a fresh install shows 1080P, 8 Mbps and 25
        // FPS.
        resolutionText.setText(PrefsHelper.getRecorderInt("PREF_KEY_RESOLUTION", 1080, this) + "P");
        TextView bitRateText = (TextView) findViewById(R.id.bit_rate).findViewById(R.id.txtValue);
        bitRateText.setText(PrefsHelper.getRecorderInt("PREF_KEY_BIT_RATE", 8, this) + " Mbps");
        TextView frameRateText = (TextView) findViewById(R.id.frame_rate).findViewById(R.id.txtValue);
        frameRateText.setText(PrefsHelper.getRecorderInt("PREF_KEY_FRAME_RATE", 25, this) + " FPS");
        TextView savePathText = (TextView) findViewById(R.id.save_path).findViewById(R.id.txtValue);
        // The save folder is created ahead of display if absent, so the path shown names an
        // existing folder whenever creation succeeds.
        File file = new File(Environment.getExternalStorageDirectory(), "Screen Recorder");
        if (!file.exists()) {
            file.mkdirs();
        }
        savePathText.setText(file.getAbsolutePath());
        // requestPermissions is inherited from PermissionActivity and runs last, after every value
        // is already on screen.
        requestPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow reuses the back path, including its custom transition.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
