/*
 * Screen for choosing which action each of three button gestures performs: one click, double click
 * and long press. A single ActionDialog is shared by all three. Each row's click installs a
 * listener for that gesture and then shows the dialog, so the chosen id is saved under that
 * gesture's key. The label is then refreshed by reading the stored value back and mapping it
 * through getActionName to a string resource. onCreate fills the three labels the same way and
 * shows a banner ad, and finish shows an interstitial when adHelper is set.
 */
package com.zallabex.assistance.easytouch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.ActionDialog;
import app.model.ActionItem;
import app.system.ActionRegistry;
import app.system.SystemUtils;
import app.ads.AdManager;

import java.util.ArrayList;

public class GesturesActivity extends Activity implements View.OnClickListener {

    /**
     * One dialog instance is reused. Its listener field is overwritten on every row click, so a
     * selection applies to the row tapped last.
     */
    public ActionDialog actionPicker;
    public AdManager adHelper;

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.rl_one_click:

                actionPicker.listener = new ActionDialog.ActionSelectListener() {
                    @Override
                    public void onActionSelected(int actionId) {
                        // The key "one_click_gesture" is the same one read in onCreate to label
                        // this row.
                        SystemUtils.saveGestureSetting("one_click_gesture",
                                actionId, getApplicationContext());
                        TextView txtOneClick = findViewById(R.id.txt_one_click_content);
                        // The label comes from the value read back from the gesture setting, not
                        // from actionId.
                        int value = SystemUtils.getGestureSetting(getApplicationContext(),
                                "one_click_gesture");
                        String name = getActionName(value);
                        // getActionName returns "" for an ID not in the pickers' list, and the
                        // label then keeps its previous text.
                        if(name != null && !name.equals("")){
                            // getStringResourceId turns the action name into a string resource id,
                            // which setText(int) then resolves.
                            txtOneClick.setText(SystemUtils.getStringResourceId(getApplicationContext(),name));
                        }
                    }
                };
                actionPicker.show();
                break;

            case R.id.rl_double_click:
                actionPicker.listener = new ActionDialog.ActionSelectListener() {
                    @Override
                    public void onActionSelected(int actionId) {
                        // The pattern is the same as the one-click row, but stores under
                        // "double_click_gesture".
                        SystemUtils.saveGestureSetting("double_click_gesture",
                                actionId, getApplicationContext());
                        TextView txtDoubleClick = findViewById(R.id.txt_double_click_content);
                        int value = SystemUtils.getGestureSetting(getApplicationContext(),
                                "double_click_gesture");
                        String name = getActionName(value);
                        if(name != null && !name.equals("")){
                            txtDoubleClick.setText(SystemUtils.getStringResourceId(getApplicationContext(),name));
                        }

                    }
                };
                actionPicker.show();
                break;

            case R.id.rl_long_press:
                actionPicker.listener = new ActionDialog.ActionSelectListener() {
                    @Override
                    public void onActionSelected(int actionId) {
                        // The long-press row stores under "long_click_gesture".
                        SystemUtils.saveGestureSetting("long_click_gesture",
                                actionId, getApplicationContext());
                        TextView txtLongPress = findViewById(R.id.txt_long_press_content);
                        int value = SystemUtils.getGestureSetting(getApplicationContext(),
                                "long_click_gesture");
                        String name = getActionName(value);
                        if(name != null && !name.equals("")){
                            txtLongPress.setText(SystemUtils.getStringResourceId(getApplicationContext(),name));
                        }
                    }
                };
                actionPicker.show();
                break;

            // This view's click goes through onBackPressed, so it gets the same back transition.
            case R.id.up:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Activity.onBackPressed calls finish, which runs the overridden finish below and so may
        // show an interstitial before the transition is set.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_layout);

        // Status bar colouring needs API 21 or higher. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set, and translucency cleared, for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.status_bar));

        }

        // All three gesture icons are tinted with the same colour.
        ImageView imgOneClick = findViewById(R.id.img_one_click);
        imgOneClick.setColorFilter(getResources().getColor(R.color.actionbar_setting_color));

        ImageView imgDoubleClick = findViewById(R.id.img_double_click);
        imgDoubleClick.setColorFilter(getResources().getColor(R.color.actionbar_setting_color));

        ImageView imgLongPress = findViewById(R.id.img_long_press);
        imgLongPress.setColorFilter(getResources().getColor(R.color.actionbar_setting_color));

        // The dialog is built once, after setContentView. The click handlers above only replace
        // its listener.
        actionPicker = new ActionDialog(GesturesActivity.this);

        // The initial labels use the same gesture settings as the click handlers above and the
        // floating button.
        TextView txtOneClick = findViewById(R.id.txt_one_click_content);
        Context context = getApplicationContext();
        int value = SystemUtils.getGestureSetting(context,
                "one_click_gesture");
        String name = getActionName(value);
        if(name != null && !name.equals("")){
            // Here the activity itself is passed for the resource lookup, whereas the click
            // handlers pass the application context.
            txtOneClick.setText(SystemUtils.getStringResourceId(this,name));
        }

        TextView txtDoubleClick = findViewById(R.id.txt_double_click_content);
        value = SystemUtils.getGestureSetting(context,
                "double_click_gesture");
        name = getActionName(value);
        if(name != null && !name.equals("")){
            txtDoubleClick.setText(SystemUtils.getStringResourceId(this,name));
        }


        TextView txtLongPress = findViewById(R.id.txt_long_press_content);
        value = SystemUtils.getGestureSetting(context,
                "long_click_gesture");
        name = getActionName(value);
        if(name != null && !name.equals("")){
            txtLongPress.setText(SystemUtils.getStringResourceId(this,name));
        }

        // Until this line runs, adHelper is null and finish skips the interstitial.
        adHelper = ((EasyTouchApplication)getApplicationContext()).adHelper;
        AdManager.showBannerAd(getApplicationContext(),findViewById(R.id.view_ad));
    }

    /**
     * Linear search of the pickers' list (getPopupActionItems). It returns the name of the first
     * item whose id matches, or "" when none does.
     */
    public final String getActionName(int actionID) {

        ArrayList<ActionItem> actionList = ActionRegistry.getPopupActionItems();

        for (int i = 0; i < actionList.size(); i++) {
            ActionItem item = actionList.get(i);
            // When several items share an id, the first one in the list wins.
            if(item.actionId == actionID){
                return item.name;
            }

        }
        return "";
    }

    @Override
    public void finish() {
        // The activity is finished first, and only then is the interstitial requested from the
        // shared AdManager.
        super.finish();
        if (adHelper != null) {
            adHelper.showInterstitialAd();
        }
    }
}
