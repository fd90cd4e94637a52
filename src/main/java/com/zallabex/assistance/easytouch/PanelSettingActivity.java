/*
 * Hosts the panel layout settings on two pages: a ViewPager filled by PanelPagerAdapter, two tab
 * buttons that jump to page 0 or page 1, and an indicator bar under them. The bar is sized to the
 * first tab and slides as the pages scroll. Back and the toolbar up arrow both leave with the
 * reverse slide animation, and a banner ad is loaded into the bottom view.
 */
package com.zallabex.assistance.easytouch;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.ads.AdManager;
import app.panel.PanelPagerAdapter;


public class PanelSettingActivity extends AppCompatActivity {
    public ViewPager viewPager;
    public PanelPagerAdapter pagerAdapter;

    @Override
    public void onBackPressed() {
        // The dispatcher finishes the activity when no other back callback is registered. The back
        // animation is then applied to that exit.
        getOnBackPressedDispatcher().onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel_setting_activity_layout);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewPager = findViewById(R.id.setting_layout_viewpager);
        pagerAdapter = new PanelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        final View indicator = findViewById(R.id.indicator);
        final View mainTabButton = findViewById(R.id.myStickersBtn);

        // Posted so it runs after layout, when the tab button has a measured width; read directly
        // in onCreate, the width would still be 0.
        indicator.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
                params.width = mainTabButton.getWidth();
                indicator.setLayoutParams(params);
            }
        });
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The offset runs from 0 to 1 while moving between the two pages. For example,
                // halfway with a 200 px tab gives a 100 px shift. An offset of exactly 0 is
                // skipped, so the bar keeps its last translation.
                if (positionOffset != 0)
                    indicator.setTranslationX(positionOffset * mainTabButton.getWidth());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        mainTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.lastStickersBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        AdManager.showBannerAd(getApplicationContext(),
                findViewById(R.id.view_ad));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed so that it gets the same exit animation
                // as the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
