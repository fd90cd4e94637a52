/*
 * Starts EasyTouchService with its start-foreground action and finishes at once, so this activity
 * shows nothing itself and only starts the service.
 */
package com.zallabex.assistance.easytouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallabex.assistance.service.EasyTouchService;

public class ShowIconActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent serviceIntent = new Intent(this, EasyTouchService.class);
        serviceIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        startService(serviceIntent);
        finish();
    }
}
