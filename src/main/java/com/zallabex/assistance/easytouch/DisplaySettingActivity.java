/*
 * Settings screen for the floating button's size, transparency and animation speed. onCreate reads
 * the stored anim, size and alpha values through the application object and restores the radio
 * buttons and seek bars from them. When the user releases a seek bar or picks a radio button, the
 * new value is written into tbl_display and EasyTouchService is sent a start intent. The
 * application object held in app supplies both the cached setting fields and the database helper
 * that the listeners write through.
 */
package com.zallabex.assistance.easytouch;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.database.DatabaseHelper;
import app.ads.AdManager;

import com.zallabex.assistance.service.EasyTouchService;

/**
 * Class này xử lý chức năng display_setting_activity_layout
 */
public class DisplaySettingActivity extends AppCompatActivity {
    /**
     * Both bars share seekBarListener. Their progress is stored unchanged in the size and alpha
     * columns of tbl_display.
     */
    public SeekBar sizeSeekBar, alphaSeekBar;
    public RadioGroup animGroup;
    /**
     * Each button maps to an anim code: smooth is 1, normal is 2 and quick is 3. The same codes
     * are used when restoring and when saving.
     */
    public RadioButton animSmoothButton, animNormalButton, animQuickButton;
    /**
     * This is assigned in onCreate. Both listeners dereference it, so they must not fire before
     * onCreate has run.
     */
    public EasyTouchApplication app;

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        // This runs after the dispatcher handles back, so the custom back animation replaces the
        // default transition for this exit.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.display_setting_activity_layout);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Hiển thị quảng cáo Ads
        AdManager.showNativeAd(this, R.id.cardview_main_native_ads_1, R.id.native_ads_1,R.id.alternate_ads);

        // This must be assigned before the getters below are called, because they run through
        // app.mDbHelper.
        app = (EasyTouchApplication) getApplicationContext();
        // 1. Tạo ánh xạ View
        animGroup = findViewById(R.id.display_setting_rg_anim);
        animSmoothButton = findViewById(R.id.display_setting_rb_anim_smooth);
        animNormalButton = findViewById(R.id.display_setting_rb_anim_normal);
        animQuickButton = findViewById(R.id.display_setting_rb_anim_quick);

        sizeSeekBar = findViewById(R.id.display_setting_seekbar_size);
        alphaSeekBar = findViewById(R.id.display_setting_seekbar_alpha);
        // The listener is attached before the setProgress calls below. Programmatic progress
        // changes still don't save anything, because only onStopTrackingTouch does any work, and
        // that needs a user drag.
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // 2. Lấy các thiết lập hiển thị đã lưu
        int indexAnim = app.getAnim();
        int indexSize = app.getSize();
        int indexAlpha = app.getAlpha();

        // 3. Hiển thị trên màn hình
        switch (indexAnim) {
            // getAnim returns -1 only when tbl_display has no row, and that case falls back to
            // normal. Any other unlisted value, such as 0 or 4, leaves no button checked.
            case -1:
                animNormalButton.setChecked(true);
                break;
            case 1:
                animSmoothButton.setChecked(true);
                break;
            case 2:
                animNormalButton.setChecked(true);
                break;
            case 3:
                animQuickButton.setChecked(true);
                break;
        }
        // Attached after the restore above, so only a user's own choice saves and restarts the
        // service.
        animGroup.setOnCheckedChangeListener(animChangeListener);
        // Do size và alpha thể hiện dưới dạng đủ 100% nên nếu đọc ra -1 nghĩa là
        // đang lần đầu sử dụng ứng dụng, nên set 50% làm thiết lập mặc định
        if (indexSize == -1) {
            sizeSeekBar.setProgress(50);
        } else {
            sizeSeekBar.setProgress(indexSize);
        }

        if (indexAlpha == -1) {
            alphaSeekBar.setProgress(50);
        } else {
            alphaSeekBar.setProgress(indexAlpha);
        }
    }

    // Lắng nghe sự kiện SeekBar !
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // The view id tells the two bars apart. Any other id returns at once, so the service
            // is not restarted.
            switch (seekBar.getId()) {
                case R.id.display_setting_seekbar_size: {
                    int progress = seekBar.getProgress();
                    Log.d("TEST", "SET SIZE = " + progress);
                    // The cached field is updated before the database write, so code reading
                    // app.size sees the new value without another query.
                    app.size = progress;
                    DatabaseHelper dbHelper = app.mDbHelper;
                    // A writable handle is fetched each time and stored on the shared helper
                    // before the update uses it.
                    dbHelper.database = dbHelper.sqliteHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("size", progress);
                    // With a null where clause, update rewrites the size column in every row of
                    // tbl_display. The application inserts a single default row when the table is
                    // empty.
                    dbHelper.database.update("tbl_display", values, null, null);
                    break;
                }

                case R.id.display_setting_seekbar_alpha: {
                    // The chained assignment stores the progress in both app.alpha and the local
                    // that is then written to the alpha column.
                    int progress = app.alpha = seekBar.getProgress();
                    DatabaseHelper dbHelper = app.mDbHelper;
                    dbHelper.database = dbHelper.sqliteHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("alpha", progress);
                    dbHelper.database.update("tbl_display", values, null, null);
                    break;
                }

                default:
                    return;
            }
            // This is reached only after one of the two known bars has saved its value.
            startEasyTouchService();
        }
    };
    // Lắng nghe sự kiện RadioGroup !
    public RadioGroup.OnCheckedChangeListener animChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // The checked id becomes anim code 1, 2 or 3. setAnim updates both the cached field
            // and the table.
            switch (checkedId) {
                case R.id.display_setting_rb_anim_smooth:
                    animSmoothButton.setChecked(true);
                    app.setAnim(1);
                    break;
                case R.id.display_setting_rb_anim_normal:
                    animNormalButton.setChecked(true);
                    app.setAnim(2);
                    break;
                case R.id.display_setting_rb_anim_quick:
                    animQuickButton.setChecked(true);
                    app.setAnim(3);
                    break;
                default:
                    return;
            }
            // The default branch returns early, so an unknown id neither saves a value nor
            // restarts the service.
            startEasyTouchService();
        }
    };

    @Override
        public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar up arrow, enabled in onCreate, goes through onBackPressed so that it
            // uses the same back animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void startEasyTouchService() {
        Intent serviceIntent = new Intent(this, EasyTouchService.class);
        // The service is started with this action string after each change. If the service is
        // already running, startService delivers another start intent to it rather than creating a
        // second instance.
        serviceIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        startService(serviceIntent);
    }
}
