/*
 * Scans running processes for their memory use, lists them by package and kills the checked ones
 * on request. onCreate sets up the views and takes the RAM currently in use as a cap. It then
 * either starts ScanProcessesTask or, if the last clean was under 90 seconds ago, jumps straight
 * to PhoneBoostDoneActivity. The task's background step calls scanRunningProcesses, which feeds
 * addRunningService (API 22+) or addRunningProcess (older) into the static processes list and
 * usedBytes; totals go back to the UI thread, and onPostExecute sorts and shows the list. The
 * clean button kills each checked killable package once and stores the time.
 */
package com.zallabex.assistance.easytouch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.AdManager;
import app.action.ItemSizeComparator;
import app.model.BoostItem;
import app.panel.BoostAdapter;
import app.system.PreferenceStore;
import app.system.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BoostPhoneActivity extends Activity implements View.OnClickListener {

    /**
     * Packages already killed in the current clean, so a package listed more than once is killed
     * only once. Cleared at the start of each clean and when a scan is cancelled.
     */
    public static ArrayList<String> killedPackages = new ArrayList<String>();
    /**
     * Process names already counted by addRunningService, so a process hosting several services
     * adds its memory only once. Cleared at the start of each API 22+ scan and on cancel.
     */
    public static ArrayList<String> seenServices = new ArrayList<String>();
    /**
     * Milliseconds of the last clean, read from preferences in onCreate and written on each clean;
     * it decides whether the scan is skipped.
     */
    public static long lastCleanTime = 0;

    public TextView totalSizeText, loadingText, usedRamText, typeText, descText;
    public Button cleanButton, doneButton, stopButton;
    public ImageView upButton;
    /**
     * Running sum, in bytes, of the PSS the scan has taken in; checked against usableMemory before
     * each addition.
     */
    public long usedBytes = 0;

    /**
     * Whitelisted package names held as one string and tested with contains. Any package whose
     * name occurs inside it starts unchecked, so a whitelist holding com.a.bc also unchecks
     * com.a.b.
     */
    public String whitelist = "";
    public PreferenceStore whitelistPrefs;
    public static Typeface condensedTypeface, mediumTypeface, regularTypeface;

    public BoostAdapter processAdapter;
    public ListView listView;
    public LinearLayout deviceInGoodLayout, scanLayout;
    public ActivityManager activityManager;
    public PackageManager packageManager;
    /**
     * Static and shared. onCreate replaces it with a fresh list and passes that list to the
     * adapter; the scan and the clean handler then work on it.
     */
    public static ArrayList<BoostItem> processes;
    public ScanProcessesTask scanTask;

    /**
     * RAM in use when the screen opened (total minus available). The scan refuses any item that
     * would push usedBytes past it: 3 GB total with 1 GB free gives a 2 GB cap.
     */
    public long usableMemory;
    public boolean floating;

    /**
     * If the task is cancelled, onPostExecute is not called, so views are not updated after finish
     * has cancelled it.
     */
    public class ScanProcessesTask extends AsyncTask<Void, Long, Void> {

        /**
         * publishProgress is protected, so this public wrapper lets the outer class's add methods
         * push a running total, which onProgressUpdate then shows on the main thread.
         */
        public void reportProgress(long total) {
            publishProgress(new Long[] {total});
        }

        @Override
        public void onProgressUpdate(Long[] totals) {
            updateMemoryText(totals[0]);
            super.onProgressUpdate(totals);
        }

        @Override
        public Void doInBackground(Void... params) {

            try {
                // A failed package lookup anywhere in the scan ends it here. What was collected so
                // far is kept and not reset as a cancel would be.
                BoostPhoneActivity.startScan(BoostPhoneActivity.this, BoostPhoneActivity.this, this);
            }
            catch(NameNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
                Collections.sort(processes, new ItemSizeComparator(this));
                scanLayout.setVisibility(View.GONE);

                // Nothing collected: show overall RAM use as a percentage and the device-in-good
                // state instead of an empty list.
                if (processes.size() < 1) {
                    totalSizeText.setText("" + SystemUtils.getMemoryUsagePercent(getBaseContext()));
                    typeText.setText("%");
                    descText.setText(getBaseContext().getString(R.string.used));
                    scanLayout.setVisibility(View.GONE);
                    deviceInGoodLayout.setVisibility(View.VISIBLE);

                    doneButton.setVisibility(View.VISIBLE);
                }
                else {
                    // Shows the final sum and reveals the list; the stop button is hidden because
                    // scanning is over.
                    updateMemoryText(usedBytes);
                    listView.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                    cleanButton.setText("CLEAR " + SystemUtils.formatFileSize(usedBytes));
                    deviceInGoodLayout.setVisibility(View.GONE);
                }

            super.onPostExecute(result);

        }
    };

    public static void startScan(BoostPhoneActivity boostPhoneActivity, Context context,
                           ScanProcessesTask scanProcessesTask) throws NameNotFoundException {


        boostPhoneActivity.scanRunningProcesses(scanProcessesTask);

    }
    /**
     * Shows totalBytes in the header and on the CLEAR button. usedBytes is left to the scan.
     */
    public void updateMemoryText(long totalBytes) {

        String total = SystemUtils.formatFileSize(totalBytes);
        // Expects number and unit separated by a space: a string like "512 MB" puts 512 in the
        // large text and MB beside it. Without a space, the [1] index below throws.
        totalSizeText.setText(total.split(" ")[0]);
        String size = "MB", sizes[] = {"B", "KB", "MB", "GB", "TB"};
        
        // A unit not in this list leaves the MB default in place.
        for (int i = 0; i < sizes.length; i++) {
            if (total.split(" ")[1].equals(sizes[i])) {
                size = sizes[i];
                break;
            }
        }

        typeText.setText(size);
        cleanButton.setText("CLEAR " + SystemUtils.formatFileSize(totalBytes));
    }

    public final void scanRunningProcesses(ScanProcessesTask scanProcessesTask) throws NameNotFoundException {

        // a finished scan returns inside this block; only a cancelled scan reaches the reset below
        scan: {
            // API 22 and up scan running services; older releases scan running app processes. Both
            // use the same two-pass pattern, walking each list from its end.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){//API 22 or later

                seenServices.clear();
                // A fresh pid-to-process-name map for each scan.
                pidToProcessName = new TreeMap<Integer, String>();
                List<ActivityManager.RunningServiceInfo> runningServices = new ArrayList<ActivityManager.RunningServiceInfo>(activityManager.getRunningServices(Integer.MAX_VALUE));
                ActivityManager.RunningServiceInfo service;
                PackageInfo packageInfo;

                // First pass: walking backward keeps remove(i) from shifting entries still to
                // visit. Non-system packages are added and dropped from the list, while system
                // ones stay for the second pass. A true (cap reached) result is ignored here, so
                // later, smaller services can still fit.
                for (int i = runningServices.size() - 1; i >= 0; --i){
                    if (scanProcessesTask.isCancelled()) {
                        break scan;
                    }
                    service = runningServices.get(i);
                    // A package that can't be found throws out of this method, ending the scan
                    // without the reset at the bottom.
                    packageInfo = packageManager.getPackageInfo(service.service.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {

                    } else {
                        addRunningService(service);
                        runningServices.remove(i);
                    }
                }

                // Second pass adds the remaining system packages and stops the whole scan at the
                // first item that would exceed the cap.
                for (int i = runningServices.size() - 1; i >= 0; --i) {
                    if (scanProcessesTask.isCancelled()) {
                        break scan;
                    }
                    service = runningServices.get(i);
                    if (addRunningService(service)) {
                        return;
                    }
                }

            }
            else{//API 21 or earlier


                pidToProcessName = new TreeMap<Integer, String>();
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>(activityManager.getRunningAppProcesses());
                ActivityManager.RunningAppProcessInfo proc;
                PackageInfo packageInfo;

                // Same two passes as above, but here the cancel check follows the package lookup,
                // so a cancel is noticed one lookup later.
                for (int i = runningProcesses.size() - 1; i >= 0; --i) {

                    proc = runningProcesses.get(i);
                    // A process with an empty package list has no package to look up; it goes
                    // with the user processes below.
                    packageInfo = proc.pkgList.length == 0 ? null : packageManager.getPackageInfo(proc.pkgList[0], PackageManager.GET_ACTIVITIES);


                    if (scanProcessesTask.isCancelled()) {
                        break scan;
                    }

                    if (packageInfo != null && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {

                    } else {
                        if (proc.pkgList.length != 0) {
                            addRunningProcess(proc);
                        }
                        // Processes with an empty package list are removed as well, so the second
                        // pass can read pkgList[0] without a length check.
                        runningProcesses.remove(i);
                    }
                }

                for (int i = runningProcesses.size() - 1; i >= 0; --i) {

                    proc = runningProcesses.get(i);
                    packageManager.getPackageInfo(proc.pkgList[0], PackageManager.GET_ACTIVITIES);

                    if (scanProcessesTask.isCancelled()) {
                        break scan;
                    }

                    if (addRunningProcess(proc)) {
                        return;
                    }
                }
            }
            // Reached only when both passes finish (a capped second-pass add returns earlier;
            // first-pass cap results are ignored). The collected list is kept for display.
            return;
        }

        // Cancelled: drop everything collected so that no partial results remain in the static
        // fields.
        processes.clear();
        killedPackages.clear();
        seenServices.clear();
    }

    /**
     * Linear search by package name, returning -1 when absent; lets the add methods merge several
     * processes of one package into a single item.
     */
    public final int findProcessIndex(String packageName) {

        for (int i = 0; i < processes.size(); ++i) {
            if (packageName.equals(processes.get(i).packageName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Raw map from pid to process name, replaced at the start of each scan. Each add method stores
     * an entry and then reads it back for the same pid.
     */
    public Map pidToProcessName;

    /**
     * Adds one process's memory to the list. Returns true only when the process would push
     * usedBytes past usableMemory, which tells the second pass to stop. Its own app, names
     * containing "providers" and packages without application info are skipped with false.
     */
    public final boolean addRunningProcess(ActivityManager.RunningAppProcessInfo proc) throws NameNotFoundException {

        PackageInfo packageInfo = packageManager.getPackageInfo(proc.pkgList[0], PackageManager.GET_ACTIVITIES);

        if (packageInfo.packageName.equals(getPackageName()) || packageInfo.packageName.contains("providers")) {
            return false;
        }
        ApplicationInfo appInfo = null;

        try{

            appInfo = packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);

        }
        catch(PackageManager.NameNotFoundException ex){
            ex.printStackTrace();
            return false;
        }

        pidToProcessName.put(proc.pid, proc.processName);

        // The memory query takes an array of pids; here it holds just this process's pid.
        int[] pids = new int[] {proc.pid};

        for (Debug.MemoryInfo pidMemoryInfo : activityManager.getProcessMemoryInfo(pids)) {
            try{
            // getTotalPss is in kilobytes, and times 1024 gives bytes, so 20480 KB counts as
            // 20,971,520 bytes.
            long pssBytes = pidMemoryInfo.getTotalPss() * 1024;

            if (proc.processName.equals(pidToProcessName.get(pids[0]))) {

                int i = findProcessIndex(packageInfo.packageName);

                // Package already listed through another of its processes: merge into that item,
                // but only if the sum still fits under the cap.
                if (i != -1) {

                    // Example: usedBytes at 1.9 GB, a 2 GB cap and a 150 MB process give true, and
                    // the process is not counted.
                    if (usedBytes + pssBytes > usableMemory) {
                        // done
                        return true;
                    }

                    usedBytes += pssBytes;
                    processes.get(i).size += pidMemoryInfo.getTotalPss() * 1024;
                    scanTask.reportProgress(usedBytes);

                } else {


                    if (usedBytes + pssBytes > usableMemory) {
                        return true;
                    }

                    // The item starts checked and is killable only when the package is not a
                    // system app; the whitelist test below may uncheck it.
                    BoostItem item = new BoostItem(packageManager.getApplicationLabel(appInfo).toString(), packageManager.getApplicationIcon(packageInfo.packageName), pidMemoryInfo.getTotalPss() * 1024, true, packageInfo.packageName,  (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
                    if (whitelist != null && whitelist.contains(packageInfo.packageName)) {
                        item.checked = false;
                    }
                    processes.add(item);
                    usedBytes += pidMemoryInfo.getTotalPss() * 1024;
                    scanTask.reportProgress(usedBytes);
                }
            }
        }
            catch(PackageManager.NameNotFoundException e)
            {

            }
        }
        return false;
    }

    /**
     * Service-based counterpart of addRunningProcess, with the same meaning for its return value.
     * Unlike that method, a failed application info lookup is only printed, leaving appInfo null.
     */
    public final boolean addRunningService(ActivityManager.RunningServiceInfo serviceInfo) throws NameNotFoundException {
        PackageInfo packageInfo = packageManager.getPackageInfo(serviceInfo.service.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (packageInfo.packageName.equals(getPackageName())) {
            return false;
        }

        if (packageInfo.packageName.contains("providers")) {
            return false;
        }

        ApplicationInfo appInfo = null;

        try {
            appInfo = packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }


        pidToProcessName.put(serviceInfo.pid, serviceInfo.process);

        int[] pids = new int[]{serviceInfo.pid};

        for (Debug.MemoryInfo pidMemoryInfo : activityManager.getProcessMemoryInfo(pids)) {
            BoostItem item;
            try {
                // Also skips services whose memory reads as zero or less.
                if (!serviceInfo.process.equals(pidToProcessName.get(pids[0])) || pidMemoryInfo.getTotalPss() <= 0) {
                    continue;
                }
                int i = findProcessIndex(packageInfo.packageName);
                if (i != -1) {

                    // Only the existing entry's size grows here, once for each further process of
                    // the package, not again for each further service in a process already
                    // counted. usedBytes is not raised and the cap is not checked.
                    if (!seenServices.contains(serviceInfo.process)) {
                        seenServices.add(serviceInfo.process);
                        processes.get(i).size += pidMemoryInfo.getTotalPss() * 1024;
                    }
                    continue;
                }
                item = new BoostItem(packageManager.getApplicationLabel(appInfo).toString(), packageManager.getApplicationIcon(packageInfo.packageName), pidMemoryInfo.getTotalPss() * 1024, true, packageInfo.packageName, (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
                long pssBytes = pidMemoryInfo.getTotalPss() * 1024;
                // The cap is tested before the seen-process check below, so a service in an
                // already counted process can still end the scan.
                if (usedBytes + pssBytes > usableMemory) {
                    return true;
                }
                // Reports the unchanged total, since nothing has been added yet.
                scanTask.reportProgress(usedBytes);
            } catch (Exception ex) {
                // Any failure while building the item, such as a failed icon lookup, skips this
                // service.
                continue;
            }
            try {
                long pssBytes = pidMemoryInfo.getTotalPss() * 1024;
                if (whitelist != null && whitelist.contains(packageInfo.packageName)) {
                    item.checked = false;
                }


                // Only the first service seen in a process adds a new item; later services of that
                // process add nothing.
                if (!seenServices.contains(serviceInfo.process)) {
                    if (usedBytes + pssBytes > usableMemory) {
                        return true;
                    }
                    seenServices.add(serviceInfo.process);
                    processes.add(item);
                    usedBytes += pidMemoryInfo.getTotalPss() * 1024;
                    scanTask.reportProgress(usedBytes);
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // MODE_MULTI_PROCESS and this key match the clean handler, which writes the time through
        // the application context.
        SharedPreferences prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_MULTI_PROCESS );
        lastCleanTime = prefs.getLong("current_click_value",0);
        this.setContentView(R.layout.activity_boost_phone);

        condensedTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        ((TextView)findViewById(R.id.activity_phone_boost_tv_title)).setTypeface(mediumTypeface);
        ((TextView)findViewById(R.id.phone_boost_total_size)).setTypeface(condensedTypeface);
        ((TextView)findViewById(R.id.phone_boost_type)).setTypeface(regularTypeface);
        ((TextView)findViewById(R.id.phone_boost_des)).setTypeface(regularTypeface);
        ((TextView)findViewById(R.id.phone_boost_device_in_good)).setTypeface(regularTypeface);
        ((TextView)findViewById(R.id.loading_phone_boost)).setTypeface(regularTypeface);
        ((TextView)findViewById(R.id.phone_boost_used_ram)).setTypeface(regularTypeface);
        ((Button)findViewById(R.id.activity_main_button_clean)).setTypeface(mediumTypeface);
        ((Button)findViewById(R.id.activity_main_button_stop)).setTypeface(mediumTypeface);
        ((Button)findViewById(R.id.activity_main_button_done)).setTypeface(mediumTypeface);


        // Passed on to the done screen after a clean.
        this.floating = this.getIntent().getBooleanExtra("floating", false);

        whitelistPrefs = new PreferenceStore(this);
        whitelist = whitelistPrefs.preferences.getString("whitelistItems", "");
        ImageView deviceInGoodImg = ((ImageView) findViewById(R.id.phone_boost_device_in_good_icon));
        deviceInGoodImg.setColorFilter(getResources().getColor(R.color.phoneboost_top_color_blue), android.graphics.PorterDuff.Mode.MULTIPLY);

        deviceInGoodLayout = (LinearLayout) findViewById(R.id.ll_device_in_good);
        scanLayout = (LinearLayout) findViewById(R.id.ll_device_in_scan);

        totalSizeText = (TextView) findViewById(R.id.phone_boost_total_size);
        usedRamText = (TextView) findViewById(R.id.phone_boost_used_ram);
        typeText = (TextView) findViewById(R.id.phone_boost_type);
        descText = (TextView) findViewById(R.id.phone_boost_des);

        upButton = (ImageView) findViewById(R.id.activity_phone_boost_bt_up);
        upButton.setOnClickListener(this);

        stopButton = (Button) findViewById(R.id.activity_main_button_stop);
        stopButton.setOnClickListener(this);

        cleanButton = (Button) findViewById(R.id.activity_main_button_clean);
        cleanButton.setOnClickListener(this);

        doneButton = (Button) findViewById(R.id.activity_main_button_done);
        doneButton.setOnClickListener(this);

        processes = new ArrayList<BoostItem>();
        totalSizeText.setText(SystemUtils.formatFileSize(usedBytes));

        processAdapter = new BoostAdapter(this, processes);

        activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        packageManager = getPackageManager();

        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long totalMemory = mi.totalMem;
        long availMemory = mi.availMem;
        usableMemory = totalMemory - availMemory;


        if(processes.size() < 1){
           scanLayout.setVisibility(View.VISIBLE);
        }else{
          scanLayout.setVisibility(View.GONE);
        }
        loadingText = (TextView) findViewById(R.id.loading_phone_boost);

        ActivityManager ramManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo ramInfo = new ActivityManager.MemoryInfo();
        ramManager.getMemoryInfo(ramInfo);
        long totalRam = ramInfo.totalMem;
        // Shows used / total RAM, both taken from one memory snapshot.
        usedRamText.setText(SystemUtils.formatFileSize(totalRam - ramInfo.availMem)+" / "+ SystemUtils.formatFileSize(totalRam));
        listView = (ListView)findViewById(R.id.phoneboost_listview);
        listView.setAdapter(processAdapter);

        long curTime = System.currentTimeMillis();
        Log.d("TEST","Cur: "+curTime+" Last: "+lastCleanTime);

        int recentlyCleaned;
        // Recent means within 90,000 ms and not in the future, and 0 means never cleaned. With the
        // last clean at t, opening at t+60,000 skips the scan; at t+120,000, or with the clock set
        // back before t, the scan runs.
        if(lastCleanTime != 0 && (curTime-lastCleanTime)<=90000L && ((curTime-lastCleanTime)>=0)){
            recentlyCleaned = 1;
        }else{
            Log.d("TEST","FF LON: "+(curTime-lastCleanTime));
            recentlyCleaned = 0;
        }

        if(recentlyCleaned!=0){
            totalSizeText.setText(""+SystemUtils.getMemoryUsagePercent(this));
            typeText.setText("%");
            descText.setText(getString(R.string.used));
            scanLayout.setVisibility(View.GONE);
            deviceInGoodLayout.setVisibility(View.VISIBLE);

            doneButton.setVisibility(View.VISIBLE);
            // Goes to the done screen marked "no boot". scanTask stays null on this path, which
            // finish copes with.
            Intent intent = new Intent(this, PhoneBoostDoneActivity.class);
            intent.putExtra("no boot", true);
            startActivity(intent);
            this.finish();

        }else{
            scanLayout.setVisibility(View.VISIBLE);
            deviceInGoodLayout.setVisibility(View.GONE);
            // The only place a scan starts; its progress and result drive the views set up above.
            scanTask = new ScanProcessesTask();
            scanTask.execute();

            AdManager.showBannerAd(getApplicationContext(), findViewById(R.id.view_ad));
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_phone_boost_bt_up:

                finish();
                break;

            case R.id.activity_main_button_clean:

                // Reset so that the check below removes duplicates only within this clean.
                killedPackages.clear();
                lastCleanTime = System.currentTimeMillis();
                SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(), Context.MODE_MULTI_PROCESS );
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("current_click_value",lastCleanTime);
                // commit writes synchronously, so the time is stored before this screen finishes.
                editor.commit();
                for (BoostItem processInfo : processes) {
                    // Unchecked items and system packages (killable false) are left running.
                    if (processInfo.checked && processInfo.killable) {
                        String packageName = processInfo.packageName;
                        if (!killedPackages.contains(packageName)) {
                            killedPackages.add(packageName);
                            ActivityManager am = (ActivityManager)this.getSystemService(this.ACTIVITY_SERVICE);
                            am.killBackgroundProcesses(packageName);
                            Log.e("KILL",packageName);
                        }
                    }
                }

                Intent intent = new Intent(this, PhoneBoostDoneActivity.class);
                // The size shown on the done screen comes from the adapter's checked items.
                intent.putExtra("size", SystemUtils.formatFileSize(processAdapter.checkedSize()));
                intent.putExtra("floating", floating);

                startActivity(intent);

                finish();
                break;
            case R.id.activity_main_button_stop:

                finish();
                break;
            case R.id.activity_main_button_done:

                finish();
                break;
            default:

                break;
        }

    }

    @Override
    public void finish() {
        try {
            // scanTask is null when onCreate skipped the scan, and the resulting exception is
            // swallowed. Otherwise cancel(true) interrupts the background thread, and the scan's
            // isCancelled checks break it off.
            scanTask.cancel(true);
        } catch (Exception exception) {

        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Goes through finish so that the scan is cancelled before the default back handling runs.
        this.finish();
        super.onBackPressed();
    }
}
