/*
 * Shows every launchable app in a grid and acts on a tap in one of two ways, chosen by the
 * "all_app_type" extra. onCreate binds an empty list to the grid's adapter and starts
 * LoadAppsTask. That task scans launcher activities off the main thread and hands each entry back
 * to the main thread, where it is appended and the grid refreshed. In type 1 a tap sends the app
 * to EasyTouchService and closes the screen; in type 2 it launches the app.
 */
package com.zallabex.assistance.easytouch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.model.AddAppResult;
import app.panel.AppAdapter;

import com.zallabex.assistance.service.EasyTouchService;

import java.util.ArrayList;
import java.util.List;

public class AllAppActivity extends Activity
{
    public ArrayList<AddAppResult> apps;
    public AppAdapter adapter;
    public GridView gridView;
    /**
     * Tap mode: 1 hands the chosen app to the service and 2 launches it; any other value makes a
     * tap do nothing. Defaults to 1 when the extra is missing.
     */
    public int appType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.all_app_layout);
        if(getIntent() !=null){
            appType = getIntent().getIntExtra("all_app_type", 1);
        }
        // load list app installed show to user chose.
        this.apps = new ArrayList<>();
        this.gridView = (GridView) this.findViewById(R.id.app_app_gv_icon);
        // The click handler below reads apps.get(position), so this adapter is given the same list
        // that LoadAppsTask appends to.
        adapter = new AppAdapter(this, R.layout.custom_action_layout, apps);
        gridView.setAdapter(adapter);
        new LoadAppsTask().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                   if(appType == 1){
                       Intent intent = new Intent(AllAppActivity.this, EasyTouchService.class);
                       Bundle bundle = new Bundle();
                       // The tapped entry travels as a Parcelable under "add_app_key". "pos" is
                       // passed through from the intent that opened this screen, or 0 if that
                       // intent lacks it.
                       bundle.putParcelable("add_app_key", apps.get(position));
                       intent.putExtras(bundle);
                       intent.putExtra("pos",getIntent().getIntExtra("pos",0));
                       intent.setAction("com.truiton.foregroundservice.action.startforeground");
                       AllAppActivity.this.startService(intent);
                       // The picker closes after one choice in this mode; in launch mode it stays
                       // open for further taps.
                       finish();
                   }
                   else if(appType == 2){
                       // start intent app.
                       String packageName = apps.get(position).packageName;
                       Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                       // A package with no launchable activity gives null, and the tap is ignored.
                       if (launchIntent != null) {
                           // NEW_TASK starts the app in its own task rather than on top of this
                           // one.
                           launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           startActivity(launchIntent);
                       }
                   }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // load app installed
    public class LoadAppsTask extends AsyncTask<Void, AddAppResult, Void>
    {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... params) {
            PackageManager pm = AllAppActivity.this.getApplicationContext().getPackageManager();
            ArrayList<ApplicationInfo> packages = new ArrayList<ApplicationInfo>();

            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);

            // One entry is made per launcher activity, so a package exposing several launcher
            // activities appears more than once in the grid.
            List<ResolveInfo> launchables = AllAppActivity.this.getApplicationContext().getPackageManager().queryIntentActivities(main,0);

           for(ResolveInfo info : launchables)
           {
               AddAppResult app = new AddAppResult();
                app.label =  info.loadLabel(pm).toString();
                app.icon =  info.loadIcon(pm);
                app.packageName =  info.activityInfo.packageName;
                // Each entry is added to the grid's list on the main thread, with a refresh, so
                // the grid fills in while the scan is still running.
                publishProgress(app);
                }

            return null;
        }

        @Override
        public void onProgressUpdate(AddAppResult... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, so apps only changes there, each time followed by the
            // adapter refresh.
            apps.add(values[0]);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
    

}
