/*
 * Keeps a draggable floating head on screen as an overlay window and opens a popup panel of action
 * grids from it, running as a foreground service with an ongoing notification. onCreate builds the
 * head window, its controllers and its touch handling: drag, snap to the nearest edge, tap,
 * double-tap and long-press gestures read from settings, and a delayed fade. onStartCommand loads
 * the action lists and appearance values from the application, builds the popup with its three
 * grids, and posts the notification. Head gestures and grid clicks end in performAction, which
 * dispatches on an item's actionId to switch tabs, toggle or open system settings, or start
 * activities. refreshItemStates and the toggle methods copy each toggle's state across the lists
 * and refresh the adapters. chatHeadParams is shared by the touch, fade, snap and popup code, and
 * onStartCommand must run before the popup, grids or adapters are used.
 */
package com.zallabex.assistance.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.quicktools.AccessibilityGuide;
import app.quicktools.AsyncWorker;
import app.quicktools.BluetoothController;
import app.quicktools.BrightnessModeListener;
import app.quicktools.BrightnessPanel;
import app.quicktools.BrightnessSeekListener;
import app.quicktools.ContextHolder;
import app.quicktools.FlashlightController;
import app.quicktools.LocationHelper;
import app.quicktools.PackageHelper;
import app.quicktools.RingerController;
import app.quicktools.RingerSilentAction;
import app.quicktools.RingerToggler;
import app.quicktools.VolumeCycler;
import app.quicktools.WifiController;
import app.popup.PopupDialog;
import app.popup.PopupExpandAnimation;
import app.anim.ViewAnimator;
import app.panel.ActionAdapter;
import app.system.ActionRegistry;
import app.system.SystemUtils;
import app.service.callbacks.EasyTouchClickListener;
import app.service.callbacks.EasyTouchDismissListener;
import app.model.ActionItem;
import app.model.AddAppResult;

import com.zallabex.assistance.easytouch.AllAppActivity;
import com.zallabex.assistance.easytouch.DeviceAdminActivity;
import com.zallabex.assistance.easytouch.EasyTouchApplication;
import com.zallabex.assistance.easytouch.MainActivity;
import com.zallabex.assistance.easytouch.R;
import com.zallabex.assistance.easytouch.ShowIconActivity;
import com.zallabex.assistance.easytouch.TransparentActivity;
import com.zallabex.assistance.easytouch.TransparentScreenRecordActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class EasyTouchService extends Service {
    /**
     * Returned from onBind. LocalBinder declares no members of its own, so a bound client receives
     * only a plain Binder subclass.
     */
    public IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
    }

    // Service
    public WindowManager windowManager;
    /**
     * The floating head view. onCreate adds it to the window manager, onStartCommand adds it again
     * when it is not attached, and the 1032 action and onDestroy remove it.
     */
    public ImageView chatHeadView;

    // ChatHead Gravity
    public int screenWidth;
    /**
     * Screen size in pixels, read from the default display in onCreate and again in
     * onConfigurationChanged. snapToEdge uses these values as bounds and may store them directly
     * as the head's x or y.
     */
    public int screenHeight;
    /**
     * Layout of the head's overlay window, with x and y measured from the top-left corner. The
     * drag, fade, snap and popup code all read and write it, and each writer pushes its change
     * with updateViewLayout.
     */
    public WindowManager.LayoutParams chatHeadParams;

    /**
     * Decoded again on every buildNotification call and scaled for the large icon. The 1032 action
     * reuses it.
     */
    public Bitmap appIcon;
    public Notification notification;
    /**
     * Overlay parameters built like the head's: wrap-content, not focusable, translucent, with the
     * platform dialog window animation.
     */
    public WindowManager.LayoutParams dialogParams;

    /**
     * Built on each initialising pass of onStartCommand and null before that. For this reason
     * showPopup and onConfigurationChanged test it for null before use.
     */
    public PopupDialog popup;

    // Action item
    public int currentTab = 1;
    /**
     * Head size as a percent of the chathead_size dimension, computed as app.getSize() + 50.
     */
    public int sizePercent;
    /**
     * Resting opacity that the fade animates to, between 0 and 1 when the stored alpha allows it.
     */
    public float alphaValue;
    /**
     * Mirror the head window's width and height for the snap and move arithmetic. They are updated
     * together with chatHeadParams in onCreate and onStartCommand.
     */
    public int chatHeadWidth;
    public int chatHeadHeight;
    /**
     * While false, showPopup opens the panel with showAt at the head's position instead of running
     * the expand animation.
     */
    public boolean popupAnimated = false;
    /**
     * Duration in milliseconds passed to ViewAnimator.scaleIn whenever a grid or the brightness
     * panel appears.
     */
    public int panelDuration;
    /**
     * ARGB colour from the application settings. The popup background uses it with its alpha byte
     * lowered.
     */
    public int panelColor;
    /**
     * Holds a copy of whichever list the visible grid shows, so a click position from any grid
     * indexes it directly. The 9 is only the initial capacity, not a size limit.
     */
    public ArrayList displayedItems = new ArrayList<>(9);
    /**
     * Starts empty, so onCreate's setup block runs. onStartCommand then replaces it with the
     * application's list object.
     */
    public ArrayList mainItems = new ArrayList<>(9);
    public ArrayList settingItems = new ArrayList<>(9);
    public ArrayList favorItems = new ArrayList<>(9);

    /**
     * Set only on the initialising branch of onStartCommand, which is why onDestroy checks it for
     * null before saving favorites.
     */
    public EasyTouchApplication app;
    public WifiController wifiController;
    public BluetoothController bluetoothController;
    public LocationHelper locationController;
    public ContextHolder airplaneController;
    public ContextHolder rotationController;
    public RingerController ringerController;
    public AsyncWorker asyncWorker;
    public FlashlightController flashlightController;
    public PackageHelper appLauncher;
    public ContextHolder homeLauncher;
    /**
     * Created lazily by the first brightness action (1040) and reused after that, with its seek
     * bar and checkbox rebound each time.
     */
    public BrightnessPanel brightnessController;

    // Dialog view
    public GridView mainGrid;
    /**
     * One grid per list, all taken from the popup layout. switchTab shows one at a time and hides
     * the others.
     */
    public GridView settingGrid;
    public GridView favorGrid;
    public ActionAdapter mainAdapter;
    public ActionAdapter settingAdapter;
    public View brightnessLayout;
    public ActionAdapter favorAdapter;
    /**
     * Played on the pressed grid cell by action 1009 before its background task starts.
     */
    public Animation pressAnimation;

    /**
     * Static flags, so they are shared by every instance of the class. The gesture callbacks set
     * them, and the head's touch listener reads and clears them on ACTION_UP.
     */
    public static boolean longPressed;
    public static boolean doubleTapped;
    /**
     * Recomputed on every ACTION_UP of the head. While false, a tap runs its action at once
     * instead of waiting out the double-tap timeout.
     */
    public boolean doubleTapEnabled = false;

    /**
     * moveAnimator is reused by each animated snap. fadeAnimator holds the head's scale-out from
     * showPopup. alphaAnimator is reused by every fade.
     */
    public ValueAnimator moveAnimator;
    public ObjectAnimator fadeAnimator;
    public ValueAnimator alphaAnimator;
    /**
     * Both are created inside onCreate's setup block on the thread that runs onCreate, so
     * scheduleFade needs that block to have run first.
     */
    public Handler handler;
    public Runnable fadeRunnable;
    /**
     * Delays the single-tap action by the double-tap timeout. A second tap removes the pending
     * runnable in onDoubleTap, so the single-tap action does not also run.
     */
    public Handler singleTapHandler;
    public Runnable singleTapRunnable;

    /**
     * Builds the shared notification look: the title and ticker are the app name plus state, the
     * text comes from the msg resource, and the large icon is the app icon scaled to 128x128.
     * Callers add the content intent, ongoing flag and priority before building.
     */
    public final NotificationCompat.Builder buildNotification(String state, int msg) {
        NotificationCompat.Builder builder;
        String CHANNEL_ID = "";
        this.appIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_app);
        // On API 26 and later the channel is registered on every call. Registering an id that
        // already exists does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 26
            CHANNEL_ID = "easytouchservice";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Easy Touch Service",
                NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = this.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // For example, the state "is running" gives a title made of the app name, a space, and "is
        // running".
        builder.setContentTitle(getResources().getString(R.string.app_name) + " " + state);
        builder.setTicker(getResources().getString(R.string.app_name) + " " + state);
        builder.setContentText(getText(msg));
        builder.setSmallIcon(R.drawable.ic_small_noti_circle);
        builder.setLargeIcon(Bitmap.createScaledBitmap(this.appIcon, 128, 128, false));
        return builder;
    }

    /**
     * Binding creates the service, so onCreate builds the head, but the lists, popup and
     * notification come only from onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Builds the head, its controllers, its window parameters and all touch, fade and single-tap
     * handling. Everything inside the mainItems.isEmpty() guard runs only while the list is still
     * the empty one set at construction.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        // The head's touch listener passes every event here before its own switch. Because of
        // that, onDoubleTap and onLongPress set their flags before ACTION_DOWN and ACTION_UP read
        // them.
        GestureDetector gestureDetector = new GestureDetector(this,
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Acts only if the previous ACTION_UP found the double-click setting not equal
                    // to 1030. Removing the pending single-tap runnable makes a double tap run
                    // only the double-tap action.
                    if (doubleTapEnabled) {
                        doubleTapped = true;
                        singleTapHandler.removeCallbacks(singleTapRunnable);
                        String key = "double_click_gesture";
                        int actionId = SystemUtils.getGestureSetting(
                            EasyTouchService.this, key);
                        // An id above zero looks up the registered action. refreshItemStates first
                        // reads the live system state into that single item, so performAction
                        // flips the real state.
                        if (actionId > 0) {
                            ActionItem action = (ActionItem) ActionRegistry.getActionItems()
                                .get(actionId);
                            refreshItemStates(new ArrayList(Arrays.asList(action)));
                            performAction(action, null, -1);
                        }
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Skipped during a double tap. Setting longPressed makes the matching
                    // ACTION_UP snap the head but skip all tap handling.
                    if (!doubleTapped) {
                        longPressed = true;
                        int actionId = SystemUtils.getGestureSetting(getApplicationContext(),
                            "long_click_gesture");
                        if (actionId > 0) {
                            ActionItem action = (ActionItem) ActionRegistry.getActionItems()
                                .get(actionId);
                            refreshItemStates(new ArrayList(Arrays.asList(action)));
                            performAction(action, null, -1);
                        }
                    }
                    super.onLongPress(e);
                }
            });
        // Each controller receives this service or the application context as its context, and
        // later handlers reach the system services through them.
        if (this.mainItems.isEmpty()) {
            this.ringerController = new RingerController(this);
            this.wifiController = new WifiController(this);
            this.bluetoothController = new BluetoothController(this);
            this.locationController = new LocationHelper(this);
            this.airplaneController = new ContextHolder(this);
            this.rotationController = new ContextHolder(this);
            this.asyncWorker = new AsyncWorker(this);
            this.flashlightController = new FlashlightController(getApplicationContext());
            this.appLauncher = new PackageHelper(this);
            this.homeLauncher = new ContextHolder(getApplicationContext());
            this.pressAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.scale_action);

            this.windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));

            // Set the ChatHead attributes
            this.chatHeadView = new ImageView(this);
            this.chatHeadView.setImageResource(R.drawable.theme_white);
            this.chatHeadView.setClickable(true);

            // Get Screen Width for Snap with its Edge
            Point size = new Point();
            // The display size is taken once here. A later rotation is handled by
            // onConfigurationChanged.
            this.windowManager.getDefaultDisplay().getSize(size);
            this.screenHeight = size.y;
            this.screenWidth = size.x;
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, and older
            // versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the window behind.
            this.chatHeadParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT) : new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
            // Starts at the raw dimension size. onStartCommand rescales it by sizePercent.
            this.chatHeadParams.height = (int) getResources().getDimension(R.dimen.chathead_size);
            this.chatHeadParams.width = (int) getResources().getDimension(R.dimen.chathead_size);
            this.chatHeadWidth = this.chatHeadParams.width;
            this.chatHeadHeight = this.chatHeadParams.height;
            this.dialogParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT) : new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
            this.dialogParams.windowAnimations = android.R.style.Animation_Dialog;

            // Set the ChatHead position at start time
            this.chatHeadParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Starts at the right edge, just above the vertical centre. For example, on a
            // 1080x1920 screen with a 100 px head, x = 980 and y = 960 - 50 - 50 = 860.
            this.chatHeadParams.x = this.screenWidth - this.chatHeadWidth;
            this.chatHeadParams.y = (this.screenHeight / 2) - (this.chatHeadHeight / 2) - 50;
            this.chatHeadParams.alpha = 1.0f;

            // Add the ChatHead view
            try {
                // Any failure to add the window is ignored here. onStartCommand adds the view
                // again when isAttachedToWindow is false.
                this.windowManager.addView(this.chatHeadView, this.chatHeadParams);
            } catch (Exception e) {
            }

            // Drag and move ChatHead using user's touch action
            this.chatHeadView.setOnTouchListener(new View.OnTouchListener() {
                    // startX and startY hold the window position at ACTION_DOWN, downX and downY
                    // hold the finger's raw position then, and rawX and rawY hold the latest raw
                    // position.
                    private int startX;
                    private int startY;
                    private float downX;
                    private float downY;
                    private int rawX;
                    private int rawY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                {
                                    // While a double tap is in progress, the second tap's down is
                                    // consumed without resetting the drag start or the opacity.
                                    if (doubleTapped)
                                        return true;

                                    // Get Current ChatHead Position
                                    EasyTouchService.longPressed = false;
                                    // Makes the head fully opaque and stops any pending or running
                                    // fade while it is touched. fadeRunnable only starts a fade
                                    // when alpha is exactly 1.0.
                                    EasyTouchService.this.chatHeadParams.alpha = 1.0f;
                                    EasyTouchService.this.handler.removeCallbacks(fadeRunnable);
                                    if (EasyTouchService.this.alphaAnimator != null)
                                        EasyTouchService.this.alphaAnimator.cancel();

                                    this.startX = EasyTouchService.this.chatHeadParams.x;
                                    this.startY = EasyTouchService.this.chatHeadParams.y;
                                    this.downX = event.getRawX();
                                    this.downY = event.getRawY();
                                    return true;
                                }

                            case MotionEvent.ACTION_MOVE:
                                {
                                    this.rawX = (int) event.getRawX();
                                    this.rawY = (int) event.getRawY();
                                    // The offset is the finger's distance from the window corner
                                    // at touch-down, so the head follows the finger without
                                    // jumping. For example, start x 500 and down x 550 give an
                                    // offset of 50, and a finger at 700 puts x at 650.
                                    int offsetX = (int) (this.downX - this.startX);
                                    int offsetY = (int) this.downY - this.startY;

                                    // A snapped head may store screenWidth or screenHeight as its
                                    // coordinate. Adding the head size makes the first move land
                                    // at screenWidth - chatHeadWidth under the finger: start 1080,
                                    // width 100, down 1100 gives an offset of 120 and x = 980.
                                    if (EasyTouchService.this.screenWidth == this.startX)
                                        offsetX += EasyTouchService.this.chatHeadWidth;
                                    if (EasyTouchService.this.screenHeight == this.startY)
                                        offsetY += EasyTouchService.this.chatHeadHeight;

                                    EasyTouchService.this.chatHeadParams.x = this.rawX - offsetX;
                                    EasyTouchService.this.chatHeadParams.y = this.rawY - offsetY;

                                    // Repaint the ChatHead
                                    try {
                                        // Update failures during a drag are ignored, so a detached
                                        // head does not end the gesture.
                                        windowManager.updateViewLayout(EasyTouchService.this.chatHeadView,
                                            EasyTouchService.this.chatHeadParams);
                                    } catch (Exception e) {
                                    }

                                    return true;
                                }

                            case MotionEvent.ACTION_UP:
                                {
                                    this.rawX = (int) event.getRawX();
                                    this.rawY = (int) event.getRawY();

                                    // Snaps on every release, taps included. A move shorter than
                                    // 150 px on both axes is applied at once, without animation.
                                    EasyTouchService.this.snapToEdge();

                                    // The long-press action has already run in onLongPress, so
                                    // this release only clears the flag.
                                    if (longPressed) {
                                        longPressed = false;
                                        return true;
                                    }

                                    if (doubleTapped) {
                                        doubleTapped = false;
                                        return true;
                                    }

                                    int gesture = SystemUtils.getGestureSetting(
                                        EasyTouchService.this, "double_click_gesture");
                                    // Read on every release, so a change to the double-click
                                    // setting affects the next tap without restarting the service.
                                    EasyTouchService.this.doubleTapEnabled = gesture != 1030;

                                    // Straight-line distance between the down and up positions.
                                    // For example, down (100,100) and up (115,120) give exactly
                                    // 25, which is not under 25, so it counts as a drag.
                                    double distance = Math.sqrt(
                                        Math.pow((double) this.downX - this.rawX, 2)
                                            + Math.pow((double) this.downY - this.rawY, 2));

                                    // A short movement counts as a tap
                                    if (distance < 25.0) {
                                        // Waits for the double-tap timeout so that a second tap
                                        // can cancel the single-tap action in onDoubleTap.
                                        if (EasyTouchService.this.doubleTapEnabled) {
                                            EasyTouchService.this.singleTapHandler.postDelayed(
                                                EasyTouchService.this.singleTapRunnable,
                                                ViewConfiguration.getDoubleTapTimeout());
                                        } else {
                                            performOneClickAction(EasyTouchService.this);
                                        }
                                    } else {
                                        // Only a drag schedules a fade here. After a tap, the
                                        // popup or action takes over instead.
                                        scheduleFade();
                                    }
                                }

                            default:
                                {
                                    return false;
                                }
                            }
                    }
                });

            // Fade the ChatHead after a delay
            this.handler = new Handler();
            // Fades the head from fully opaque down to alphaValue. It leaves early when the head
            // is detached or when alpha is not exactly 1.0, which means it is already faded or
            // fading.
            this.fadeRunnable = new Runnable () {
                    @Override
                    public void run() {
                        try {
                            if (!chatHeadView.isAttachedToWindow())
                                return;
                            if (chatHeadParams == null)
                                return;
                            if (chatHeadParams.alpha != 1.0f)
                                return;

                            // Alpha is set to its target before the animation starts, so a second
                            // run that overlaps this one fails the 1.0 check and returns.
                            chatHeadParams.alpha = alphaValue;
                            if (alphaAnimator == null)
                                alphaAnimator = new ValueAnimator();

                            // Animates a single "alpha" value from 1.0 to alphaValue over 250 ms.
                            // Each frame writes it into chatHeadParams and updates the window.
                            PropertyValuesHolder
                                vh = PropertyValuesHolder.ofFloat("alpha", 1.0f, alphaValue);
                            alphaAnimator.setValues(vh);
                            // The last fade's listener goes, so each frame updates the window once
                            alphaAnimator.removeAllUpdateListeners();
                            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        try {
                                            chatHeadParams.alpha = (float) animation
                                                .getAnimatedValue("alpha");
                                            windowManager.updateViewLayout(chatHeadView, chatHeadParams);
                                        } catch (Exception exception){}
                                    }
                                });
                            alphaAnimator.setDuration(250);
                            alphaAnimator.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

            // Both the handler and the runnable are created once here. Later taps only post and
            // remove this same runnable.
            this.singleTapHandler = new Handler();
            this.singleTapRunnable = new Runnable() {
                    @Override
                    public void run() {
                        performOneClickAction(EasyTouchService.this);
                    }
                };

            // The first fade starts 2 seconds after creation if the head has not been touched by
            // then.
            this.scheduleFade();
        }
    }

    /**
     * Scales the head position by the ratio of the new screen size to the old, then snaps it to an
     * edge. A popup that is showing is dismissed and reopened at the head's new position.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int oldH = this.screenHeight;
        int oldW = this.screenWidth;
        this.screenHeight = this.windowManager.getDefaultDisplay().getHeight();
        this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();

        // Integer scaling with multiplication before division. For example, x = 980 on a 1080
        // width becomes 980 * 1920 / 1080 = 1742 after rotating to a 1920 width.
        this.chatHeadParams.x = (this.chatHeadParams.x * this.screenWidth) / oldW;
        this.chatHeadParams.y = (this.chatHeadParams.y * this.screenHeight) / oldH;

        this.snapToEdge();
        // The parent call is made on both branches. Only a showing popup is re-placed.
        if (this.popup == null || !this.popup.isShowing()) {
            super.onConfigurationChanged(newConfig);
        } else {
            this.popup.dismissDialog();
            this.popup.showAt(this.chatHeadParams.x, this.chatHeadParams.y, this.chatHeadWidth);
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * A stop action stops the foreground state and the service. Any other non-null action besides
     * the start action is ignored. A null intent, a null action, or the start action runs the full
     * setup.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which takes the setup branch, so the lists and
        // popup are rebuilt after a restart.
        if (intent != null && intent.getAction() != null
            && !intent.getAction().equals("com.truiton.foregroundservice.action.startforeground")) {
            if (intent.getAction().equals("com.truiton.foregroundservice.action.stopforeground")) {
                stopForeground(true);
                stopSelf();
            }
        } else {
            // Init Actions of EasyTouch
            this.app = (EasyTouchApplication) getApplicationContext();
            // initActionLists must run before the three list fields are taken from the
            // application, since these fields then share the application's list objects.
            this.app.initActionLists();
            this.mainItems = this.app.actionList;
            this.favorItems = this.app.favorList;
            this.settingItems = this.app.settingList;

            // Get Show Icon
            String themeName = (String) app.getThemeNames()
                .get(app.getDisplayTheme());
            int resId = getResources()
                .getIdentifier(themeName, "drawable", this.getPackageName());
            if (resId > 0) {
                this.chatHeadView.setImageResource(resId);
            }

            // Smooth (1) 450 ms, normal (2) 300 ms, quick (3) 150 ms for switchTab's scale-in.
            this.panelDuration = 150 * (4 - this.app.getAnim());
            // For example, a stored size of 50 gives 100 percent, so the head matches
            // chathead_size. A size of 0 gives 50 percent.
            this.sizePercent = this.app.getSize() + 50;
            // The float cast applies to the sum, so the division is done in floating point. For
            // example, a stored alpha of 40 gives (40 + 10) / 100 = 0.5.
            this.alphaValue = (float) (this.app.getAlpha() + 10) / 100;
            this.panelColor = this.app.getBackground();
            this.chatHeadParams.alpha = this.alphaValue;
            float chatHeadSize = getResources().getDimension(R.dimen.chathead_size);
            // The head is kept square: the scaled width is copied to the height and into both
            // mirror fields.
            this.chatHeadParams.width = (int) (this.sizePercent / 100.0f * chatHeadSize);
            this.chatHeadHeight =  this.chatHeadParams.height = this.chatHeadParams.width;
            this.chatHeadWidth = this.chatHeadParams.width;

            // A new PopupDialog, along with new grids, adapters and listeners, is built on each
            // pass through this branch.
            this.popup = new PopupDialog(this);
            this.popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.popup.setContentView(R.layout.main_popup);
            // The popup window type follows the same rule as the head: a system alert window
            // before API 26 and an application overlay after.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.popup.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                this.popup.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            this.popup.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            Window window = this.popup.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Centres the full-screen popup and removes both dim and blur behind it, so the screen
            // stays visible around the panel.
            params.gravity = Gravity.CENTER;
            params.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            window.setAttributes(params);
            this.popup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
            this.popup.setCanceledOnTouchOutside(true);
            this.popup.dismissListener = new EasyTouchDismissListener(this);
            this.mainGrid = (GridView) this.popup.findViewById(R.id.main_popup_gv_main);
            this.settingGrid = (GridView) this.popup.findViewById(R.id.main_popup_gv_setting);
            this.favorGrid = (GridView) this.popup.findViewById(R.id.main_popup_gv_favor);
            this.brightnessLayout = this.popup.findViewById(R.id.brightness_layout);
            // Each grid gets its own adapter over the matching list. notifyAdapters refreshes only
            // the main and setting adapters.
            this.mainAdapter = new ActionAdapter(this, 0, this.mainItems);
            this.mainGrid.setAdapter(this.mainAdapter);
            this.settingAdapter = new ActionAdapter(this, 0, this.settingItems);
            this.settingGrid.setAdapter(this.settingAdapter);
            this.favorAdapter = new ActionAdapter(this, 0, this.favorItems);
            this.favorGrid.setAdapter(this.favorAdapter);
            GradientDrawable drawable = (GradientDrawable)this.popup.findViewById(R.id.root_view).getBackground();
            // Subtracting 0x10000000 lowers the alpha byte by 16. For example, 0xFF202020 becomes
            // 0xEF202020, a slightly translucent background.
            drawable.setColor(this.panelColor - 0x10000000);
            // All three grids share one click listener and one long-click listener. These index
            // displayedItems, which switchTab keeps matched to the visible grid.
            this.mainGrid.setOnItemClickListener(this.itemClickListener);
            this.settingGrid.setOnItemClickListener(this.itemClickListener);
            this.favorGrid.setOnItemClickListener(this.itemClickListener);
            this.mainGrid.setOnItemLongClickListener(this.itemLongClickListener);
            this.settingGrid.setOnItemLongClickListener(this.itemLongClickListener);
            this.favorGrid.setOnItemLongClickListener(this.itemLongClickListener);
            this.brightnessLayout.findViewById(R.id.backkey).setOnClickListener(
                new EasyTouchClickListener(this));

            try {
                // Applies the new size and alpha to a head that is already attached. A detached
                // head is added further down instead.
                this.windowManager.updateViewLayout(this.chatHeadView, this.chatHeadParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Add new application into favorite
            if (intent != null) {
                // An intent carrying add_app_key puts that app into favorite slot pos, which
                // defaults to 0, as item 2000. The popup is shown on the favorites tab and the
                // list is saved.
                AddAppResult appResult = (AddAppResult)
                    intent.getParcelableExtra("add_app_key");
                int pos = intent.getIntExtra("pos", 0);
                if (appResult != null) {
                    ActionItem actionItem = new ActionItem(
                        2000, appResult.label, "");
                    actionItem.packageName = appResult.packageName;
                    showPopup();
                    // Remove followed by add at the same index replaces the slot and keeps the
                    // list size.
                    this.favorItems.remove(pos);
                    this.favorItems.add(pos, actionItem);

                    this.favorAdapter.notifyDataSetChanged();

                    switchTab(3, true);
                    this.app.saveList("list_favor", this.favorItems);
                }
            }
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The notification opens the main activity as a fresh task.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
            NotificationCompat.Builder builder = this.buildNotification(
                "is running", R.string.touch_to_open);
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(true);
            this.notification = builder.build();
            // Uses notification id 101, which action 1032 reuses to replace this notification with
            // its own.
            startForeground(101, this.notification);
            try {
                // Adds the head only when it is not attached, so a second start command does not
                // add it twice.
                if (!this.chatHeadView.isAttachedToWindow()) {
                    this.windowManager.addView(this.chatHeadView, this.chatHeadParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ask the system to restart the service if it gets killed
        return Service.START_STICKY;
    }

    // Tabs: 1 main, 2 settings, 3 favorites, 4 brightness, 5 back from brightness
    public void switchTab(int tab, boolean isSave) {
        // Tabs 1 to 3 refill displayedItems from their list before showing the grid. isSave is
        // read only by tab 1.
        switch (tab) {
        case 1:
            {
                this.displayedItems.clear();
                this.displayedItems.addAll(this.mainItems);
                // With isSave, main is shown and both other grids hidden directly, as showPopup
                // needs when it opens. Without it, main scales in and only the previous tab's grid
                // is hidden.
                if (isSave) {
                    this.mainGrid.setVisibility(View.VISIBLE);
                    this.favorGrid.setVisibility(View.GONE);
                    this.settingGrid.setVisibility(View.GONE);
                } else {
                    ViewAnimator.scaleIn(this.mainGrid, this.panelDuration);
                    switch (this.currentTab) {
                    case 3:
                        {
                            this.favorGrid.setVisibility(View.GONE);
                            break;
                        }
                    case 2:
                        {
                            this.settingGrid.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                this.currentTab = 1;
                break;
            }
        // Settings and favorites hide only mainGrid. Any other grid's visibility is left as it
        // was.
        case 2:
            {
              this.displayedItems.clear();
              this.displayedItems.addAll(this.settingItems);
              ViewAnimator.scaleIn(this.settingGrid, this.panelDuration);
              this.mainGrid.setVisibility(View.GONE);
              this.currentTab = 2;
              break;
          }
      case 3:
          {
              this.displayedItems.clear();
              this.displayedItems.addAll(this.favorItems);
              ViewAnimator.scaleIn(this.favorGrid, this.panelDuration);
              this.mainGrid.setVisibility(View.GONE);
              this.currentTab = 3;
              break;
          }
      // Does not change currentTab or displayedItems, so tab 5 can scale the grid that was visible
      // before the brightness panel back in.
      case 4:
          {
              ((TextView) this.brightnessLayout.findViewById(R.id.txtbrightness))
                  .setText(R.string.menu_brightness);
              ((TextView) this.brightnessLayout.findViewById(R.id.brightness_mode))
              .setText(R.string.txt_lang_auto);
              ViewAnimator.scaleIn(this.brightnessLayout, this.panelDuration);
              switch (this.currentTab) {
              case 2:
                  {
                      this.settingGrid.setVisibility(View.GONE);
                      break;
                  }
              case 1:
                  {
                      this.mainGrid.setVisibility(View.GONE);
                      break;
                  }
              case 3:
                  {
                      this.favorGrid.setVisibility(View.GONE);
                  }
              } 
              break;
          }
      // Restores the grid recorded in currentTab and hides the brightness panel. currentTab itself
      // stays unchanged.
      case 5:
          {
              switch (this.currentTab) {
              case 2:
                  {
                      ViewAnimator.scaleIn(this.settingGrid, this.panelDuration);
                      break;
                  }
              case 1:
                  {
                      ViewAnimator.scaleIn(this.mainGrid, this.panelDuration);
                      break;
                  }
              case 3:
                  {
                      ViewAnimator.scaleIn(this.favorGrid, this.panelDuration);
                  }
              } 
              this.brightnessLayout.setVisibility(View.GONE);
              break;
          }
      }
    }

    /**
     * Picks an edge from the quadrant that holds the head's bottom-right corner, using right and
     * bottom, and moves only one coordinate to that edge. The move is applied at once or animated
     * depending on its size.
     */
    public void snapToEdge() {
        int startX = this.chatHeadParams.x;
        int startY = this.chatHeadParams.y;
        int left = this.chatHeadParams.x;
        int right = this.chatHeadWidth + left;
        int top = this.chatHeadParams.y;
        int bottom = this.chatHeadHeight + top;

        // For example, on a 1080x1920 screen with a 100 px head at (700,1500), right = 800 and
        // bottom = 1600. The gap to the bottom is 320 and the gap to the right is 280, so x
        // becomes 1080.
        if (right > this.screenWidth / 2 && bottom > this.screenHeight / 2) {
            if (right > this.screenWidth / 2) {
                if (this.screenHeight - bottom <= this.screenWidth - right) {
                    this.chatHeadParams.y = this.screenHeight;
                } else {
                    this.chatHeadParams.x = this.screenWidth;
                }
            }
        } else if (right > this.screenWidth / 2 && bottom <= this.screenHeight / 2) {
            // Top-right quadrant: when the gap to the right edge is larger than bottom, the head
            // goes to the top. Otherwise it goes to the right.
            if (this.screenWidth - right > bottom) {
                this.chatHeadParams.y = 0;
            } else {
                this.chatHeadParams.x = this.screenWidth;
            }
        } else if (right <= this.screenWidth / 2 && bottom > this.screenHeight / 2) {
            // Bottom-left quadrant: when the gap to the bottom is larger than right, the head goes
            // to the left edge. Otherwise it goes to the bottom.
            if (this.screenHeight - bottom > right) {
                this.chatHeadParams.x = 0;
            } else {
                this.chatHeadParams.y = this.screenHeight;
            }
        } else if (right <= this.screenWidth / 2 && bottom <= this.screenHeight / 2) {
            // Top-left quadrant: compares right and bottom as the distances from the left and top
            // edges, then snaps to the top when right is larger and to the left otherwise.
            if (right > bottom) {
                this.chatHeadParams.y = 0;
            } else {
                this.chatHeadParams.x = 0;
            }
        }

        // A shift under 150 px on both axes is written at once. For example, snapping from x =
        // 1000 to 1080 never animates.
        if (Math.abs(this.chatHeadParams.x - startX) < 150
                && Math.abs(this.chatHeadParams.y - startY) < 150) {
            try {
                this.windowManager.updateViewLayout(this.chatHeadView, this.chatHeadParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // One animator is kept and reused. The last move's listeners are removed, so they
            // neither run again nor pin the head to the old target when a running move is
            // cancelled before the new one is set up.
            if (this.moveAnimator == null) {
                this.moveAnimator = new ValueAnimator();
            } else {
                this.moveAnimator.removeAllUpdateListeners();
                this.moveAnimator.removeAllListeners();
                this.moveAnimator.cancel();
            }

            // The target is copied into locals so the listeners below can still restore it after
            // the animator has overwritten chatHeadParams on later frames.
            int targetX = this.chatHeadParams.x;
            int targetY = this.chatHeadParams.y;
            PropertyValuesHolder vh_x = PropertyValuesHolder.ofInt("x", new int[]{startX, targetX});
            PropertyValuesHolder vh_y = PropertyValuesHolder.ofInt("y", new int[]{startY, this.chatHeadParams.y});

            this.moveAnimator.setValues(vh_x, vh_y);
            // Each frame writes the interpolated x and y into chatHeadParams. If the update fails,
            // the head is placed straight at the target.
            this.moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            chatHeadParams.x = (int) animation.getAnimatedValue("x");
                            chatHeadParams.y = (int) animation.getAnimatedValue("y");
                            windowManager.updateViewLayout(chatHeadView, chatHeadParams);
                        } catch (Exception e) {
                            try {
                                chatHeadParams.x = targetX;
                                chatHeadParams.y = targetY;
                                windowManager.updateViewLayout(chatHeadView, chatHeadParams);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
            // Both cancel and end set the exact target, so the head finishes at the edge even when
            // a new snap cancels this one.
            this.moveAnimator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationCancel(Animator animation) {
                        try {
                            chatHeadParams.x = targetX;
                            chatHeadParams.y = targetY;
                            windowManager.updateViewLayout(chatHeadView, chatHeadParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onAnimationCancel(animation);
                    }

                    public void onAnimationEnd(Animator animation) {
                        try {
                            chatHeadParams.x = targetX;
                            chatHeadParams.y = targetY;
                            windowManager.updateViewLayout(chatHeadView, chatHeadParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onAnimationEnd(animation);
                    }
                });
            this.moveAnimator.setDuration(150);
            this.moveAnimator.start();
        }
    }

    /**
     * Static entry point for a single tap on the head, used both directly and from the delayed
     * singleTapRunnable.
     */
    public static void performOneClickAction(EasyTouchService service) {
        String key = "one_click_gesture";
        int actionId = SystemUtils.getGestureSetting(service, key);
        // A setting of -1 or 1030 opens the popup instead of running a registered action.
        if (actionId == -1 || actionId == 1030)
            service.showPopup();
        else {
            ActionItem action = (ActionItem) ActionRegistry.getActionItems().get(actionId);
            // A toggle flips the state that it holds: read the system state into it first.
            service.refreshItemStates(new ArrayList(Arrays.asList(action)));
            // A missing registry entry falls back to the popup. refreshItemStates skips the null
            // because its instanceof test fails for it.
            if (action != null)  {
                service.performAction(action, null, -1);
            } else {
                service.showPopup();
            }
        }
    }

    /**
     * Removing the pending run first leaves at most one fade queued. The latest call restarts the
     * 2-second delay.
     */
    public void scheduleFade() {
        this.handler.removeCallbacks(this.fadeRunnable);
        this.handler.postDelayed(this.fadeRunnable, 2000);
    }
    
    /**
     * Refreshes only the main and setting adapters. The favorites adapter is notified separately
     * where favorites change.
     */
    public void notifyAdapters() {
        this.mainAdapter.notifyDataSetChanged();
        this.settingAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the item's state to every entry in the setting and main lists that ActionItem.equals
     * matches. This keeps the same toggle consistent on both tabs. Favorites are not touched.
     */
    public void syncItemState(ActionItem item) {
        for (Object obj : this.settingItems) {
            if (obj != null) {
                ActionItem action = (ActionItem) obj;
                if (action.equals(item)) {
                    action.state = item.state;
                }
            }
        }
        for (Object obj : this.mainItems) {
            if (obj != null) {
                ActionItem action = (ActionItem) obj;
                if (action.equals(item)) {
                    action.state = item.state;
                }
            }
        }
    }

    /**
     * For each toggle id, reads the live system state into the item, copies it to both lists and
     * refreshes the adapters. Entries that are not ActionItems, and ids without a case, are left
     * as they are.
     */
    public void refreshItemStates(ArrayList list) {
        for (Object obj : list) {
            if (obj instanceof ActionItem) {
                ActionItem item = (ActionItem) obj;
                switch (item.actionId) {
                case 1005:
                    // With isAction true, toggleWifi reads isWifiEnabled instead of flipping the
                    // state.
                    this.toggleWifi(item, true);
                    break;

                case 1007:
                    item.state = this.bluetoothController.adapter.isEnabled() ? 1 : 0;
                    this.syncItemState(item);
                    this.notifyAdapters();
                    break;

                case 1010:
                    this.toggleFlashlight(item, true);
                    break;

                case 1008:
                    this.toggleAutoRotate(item, true);
                    break;

                case 1012:
                    // Stores the raw ringer mode value rather than 0 or 1, and does not copy it to
                    // the other list.
                    item.state = this.ringerController.audioManager.getRingerMode();
                    this.notifyAdapters();
                    break;

                case 1006:
                    // Any nonzero airplane_mode_on value becomes 1. A missing setting reads as 0.
                    item.state = Settings.System.getInt(
                        airplaneController.context.getContentResolver(),
                        "airplane_mode_on", 0) == 0 ? 0 : 1;
                    this.syncItemState(item);
                    this.notifyAdapters();
                    break;

                case 1004:
                    item.state = this.locationController.locationManager.isProviderEnabled("gps") ? 1 : 0;
                    this.syncItemState(item);
                    this.notifyAdapters();
                    break;
                }
            }
        }
    }

    /**
     * Dispatches on actionId. Tab actions switch grids, toggles flip item.state and apply it, and
     * most launch actions dismiss the popup and start an activity. Ids without a case do nothing,
     * and so does a null item. v and pos are used only by 1009 and 1013.
     */
    public void performAction(ActionItem item, View v, int pos) {
        if (item != null) {
            Intent intent = null;
            switch (item.actionId) {
                case 1033:
                    {
                        // Ids 1033, 1034, 1037 and 1038, and 1020 on API 28 and later, hand the
                        // popup and a named action string to a new AccessibilityGuide.
                        new AccessibilityGuide(this, this.popup,
                            "com.zallabex.assistance.easytouch_ACTION_RECENT_APP");
                        return;
                    }

                case 1015:
                    {
                        // When tryAction returns false, the popup is dismissed. The same pattern
                        // applies to 1012 and 1016.
                        if (!this.ringerController.tryAction(new VolumeCycler(this.ringerController)))
                            this.popup.dismiss();

                        return;
                    }

                case 1040:
                    {
                        // Shows the brightness panel, then loads the current level and mode into
                        // its controls.
                        switchTab(4, false);
                        if (this.brightnessController == null)
                            this.brightnessController = new BrightnessPanel(this.popup);
                        BrightnessPanel panel = this.brightnessController;
                        panel.seekBar = (SeekBar) this.popup.findViewById(R.id.seekbar);
                        panel.modeCheckBox = (CheckBox) this.popup.findViewById(R.id.brightness_mode);
                        // The listeners are detached before setProgress and setChecked so that
                        // loading the values does not trigger the brightness listeners. They are
                        // attached again afterwards.
                        panel.seekBar.setOnSeekBarChangeListener(null);
                        panel.modeCheckBox.setOnCheckedChangeListener(null);
                        panel.seekBar.setMax(255);
                        // The seek bar covers 0 to 255. A missing screen_brightness setting shows
                        // as 100.
                        int brightness = 100;
                        try {
                            brightness = Settings.System.getInt(
                                panel.seekBar.getContext().getContentResolver(), "screen_brightness");
                        } catch (Settings.SettingNotFoundException e) {
                        }
                        panel.seekBar.setProgress(brightness);
                        boolean autoMode = false;
                        try {
                            if (Settings.System.getInt(panel.seekBar.getContext().getContentResolver(),
                                    "screen_brightness_mode") == 1) {
                                autoMode = true;
                            }
                        } catch (Settings.SettingNotFoundException e) {
                            // A missing mode setting counts as automatic, which disables the seek
                            // bar and checks the box.
                            autoMode = true;
                        }
                        panel.seekBar.setEnabled(!autoMode);
                        panel.modeCheckBox.setChecked(autoMode);
                        panel.seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(panel));
                        panel.modeCheckBox.setOnCheckedChangeListener(new BrightnessModeListener(panel));
                        return;
                    }

                case 1001:
                    {
                        switchTab(2, false);
                        return;
                    }
                    
                // Both ids return to the main grid with its scale-in animation.
                case 1011:
                case 1014:
                    {
                        switchTab(1, false);
                        return;
                    }
                    
                case 1003:
                    {
                        switchTab(3, false);
                        return;
                    }

                case 1041:
                    {
                        switchTab(5, false);
                        return;
                    }

                case 1031:
                    {
                        showPopup();
                        return;
                    }
                    
                case 1012:
                    {
                        if (this.ringerController.tryAction(
                            new RingerToggler(this.ringerController))) {
                            item.state = this.ringerController.audioManager.getRingerMode();
                            this.notifyAdapters();
                        } else {
                            this.popup.dismiss();
                        }

                        return;
                    }
                    
                case 1016:
                    {
                        if (!this.ringerController.tryAction(
                            new RingerSilentAction(this.ringerController))) {
                            this.popup.dismiss();
                        }
                        return;
                    }
                    
                case 1006:
                    {
                        // Opens the airplane mode settings screen rather than changing the setting
                        // here.
                        this.popup.dismiss();

                        ContextHolder contextHolder = this.airplaneController;
                        if (contextHolder == null) {
                            throw null;
                        }
                        intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextHolder.context
                            .startActivity(intent);
                        return;
                    }

                case 1035:
                    {
                        try {
                            // If no activity can take the camera intent, the exception is ignored
                            // and the popup stays open, because dismiss comes after startActivity.
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.startActivity(cameraIntent);
                            this.popup.dismiss();
                        } catch (Exception ex) {
                        }

                        return;
                    }

                case 1009:
                    {
                        if (v != null) {
                            v.startAnimation(this.pressAnimation);
                        }
                        // Runs the worker's task on the shared thread pool, so it does not wait
                        // behind other AsyncTasks.
                        this.asyncWorker.new BackgroundTask()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        return;
                    }

                case 1010:
                    {
                        // Switches the torch opposite to torchOn, then flips the item's state to
                        // match.
                        FlashlightController fl = this.flashlightController;
                        if (!fl.torchOn) {
                            fl.setTorch(true);
                        }else {
                            fl.setTorch(false);
                        }
                        toggleFlashlight(item, false);
                        return;
                    }

                case 1008:
                    {
                        // The state is flipped before it is written, so accelerometer_rotation
                        // receives the new value, 0 or 1.
                        toggleAutoRotate(item, false);

                        Settings.System.putInt(this.rotationController.context.getContentResolver(),
                            "accelerometer_rotation", item.state);
                        return;
                    }

                case 1034:
                    {
                        new AccessibilityGuide(this, this.popup,
                            "com.zallabex.assistance.easytouch_ACTION_BACK");
                        return;
                    }

                case 1000:
                    {
                        this.popup.dismiss();

                        // Starts the home activity in a new task. Any failure is printed and
                        // ignored.
                        ContextHolder contextBox = this.homeLauncher;
                        if (contextBox == null) {
                            throw null;
                        }
                       try {
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        contextBox.context.startActivity(homeIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                        return;
                    }

                case 2000:
                    {
                        this.popup.dismiss();

                        PackageHelper packageHelper = this.appLauncher;
                        // If the package has no launch intent, nothing is started. A failed start
                        // shows a short toast.
                        Intent launchIntentForPackage = packageHelper.packageManager
                            .getLaunchIntentForPackage(item.packageName);
                        if (launchIntentForPackage != null) {
                            try {
                                packageHelper.context.startActivity(launchIntentForPackage);
                            } catch (Exception e) {
                                Toast.makeText(packageHelper.context, "Not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                        
                        return;
                    }

                case 1004:
                    {
                        this.popup.dismiss();
                        LocationHelper locationHelper = this.locationController;
                        if (locationHelper == null) {
                            throw null;
                        }
                        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        locationHelper.context
                            .startActivity(intent);
                        return;
                    }

                case 1005:
                    {
                        // Below API 29 the item state is flipped and applied with setWifiEnabled.
                        // From API 29 on, the popup closes and the controller's Wi-Fi panel opens
                        // instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            toggleWifi(item, false);
                            this.wifiController.wifiManager.setWifiEnabled(item.state != 0);
                        } else {
                            this.popup.dismiss();

                            this.wifiController.showWifiPanel();
                        }

                        return;
                    }

                case 1007:
                    {
                        // Flips 0 and 1: state 1 becomes 0 and disables the adapter, and state 0
                        // becomes 1 and enables it. The new state is shown before the adapter call
                        // returns.
                        item.state = (item.state + 1) % 2;
                        this.syncItemState(item);
                        this.notifyAdapters();
                        BluetoothController bluetooth = this.bluetoothController;
                        if (item.state == 0) {
                            bluetooth.adapter.disable();
                        } else {
                            bluetooth.adapter.enable();
                        }
                        return;
                    }

                case 1039:
                    {
                        this.popup.dismiss();

                        // Opens the screen recording activity in a cleared new task.
                        intent = new Intent(this, TransparentScreenRecordActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        this.startActivity(intent);
                    }
                    break;

                case 1036:
                    {
                        this.popup.dismiss();

                        // Opens the app list with type 2. Id 1013 uses type 1 and also passes the
                        // tapped slot position.
                        intent = new Intent(this, AllAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("all_app_type", 2);
                        this.startActivity(intent);
                    }
                    break;

                case 1013:
                    {
                        this.popup.dismiss();

                        intent = new Intent(this, AllAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pos", pos);
                        intent.putExtra("all_app_type", 1);
                        this.startActivity(intent);
                    }
                    break;

                case 1032:
                    {
                        try {
                            // Takes the head off the screen and replaces notification 101 with one
                            // whose tap opens ShowIconActivity.
                            this.windowManager.removeView(this.chatHeadView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        intent = new Intent(this, ShowIconActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                            0, intent, 0);
                        NotificationCompat.Builder builder = this.buildNotification(
                            "in here", R.string.bring_back_to_screen);
                        builder.setLargeIcon(Bitmap.createScaledBitmap(this.appIcon, 128, 128, false));
                        builder.setContentIntent(pendingIntent);
                        builder.setOngoing(true);
                        this.notification = builder.build();
                        startForeground(101, this.notification);
                    }
                    break;

                case 1002:
                    {
                        this.popup.dismiss();
                        DevicePolicyManager devicePolicyManager
                            = (DevicePolicyManager) this.getSystemService(
                            Context.DEVICE_POLICY_SERVICE);
                        ComponentName componentName
                            = new ComponentName(this, EasyTouchDeviceAdminReceiver.class);

                        // With device admin active, the screen is locked through the
                        // DevicePolicyManager. Without it, the activity that requests admin rights
                        // is opened.
                        if (devicePolicyManager.isAdminActive(componentName)) {
                            KeyguardManager keyguardManager = (KeyguardManager)
                                this.getSystemService(Context.KEYGUARD_SERVICE);
                            KeyguardManager.KeyguardLock keylock =
                                keyguardManager.newKeyguardLock(this.getPackageName());
                            if (keylock != null) {
                                keylock.disableKeyguard();
                                devicePolicyManager.lockNow();
                            }
                            devicePolicyManager.lockNow();
                            if (keylock != null)
                                keylock.reenableKeyguard();
                        } else {
                            Intent deviceAdminIntent =
                                new Intent(this, DeviceAdminActivity.class);
                            deviceAdminIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.startActivity(deviceAdminIntent);
                        }
                    }
                    break;

                case 1020:
                    // API 28 and later use the accessibility route. Older versions open
                    // TransparentActivity without history, outside recents, in a cleared task.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        new AccessibilityGuide(this, this.popup,
                            "com.zallabex.assistance.easytouch_ACTION_TAKE_SCREENSHOT");
                    else {
                        this.popup.dismiss();
                        intent = new Intent(this, TransparentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        this.startActivity(intent);
                    }
                    break;
                    
                case 1038:
                    new AccessibilityGuide(this, this.popup,
                        "com.zallabex.assistance.easytouch_ACTION_POWER");
                    break;

                case 1037:
                    new AccessibilityGuide(this, this.popup,
                        "com.zallabex.assistance.easytouch_ACTION_NOTIFICATION");
                    break;
            } 
        }
    }

    /**
     * Does nothing while the popup is already showing. Otherwise it refreshes toggle states,
     * resets to the main tab without animation, hides the brightness panel, scales the head out,
     * and shows the panel.
     */
    public void showPopup() {
        if (this.popup != null && !this.popup.isShowing()) {
            SystemUtils.applyLanguage(this);
            // Only the main and setting lists are refreshed here, since those are the lists that
            // hold toggles updated by syncItemState.
            this.refreshItemStates(this.mainItems);
            this.refreshItemStates(this.settingItems);

            this.switchTab(1, true);
            this.mainAdapter.notifyDataSetChanged();
            this.settingAdapter.notifyDataSetChanged();

            this.brightnessLayout.setVisibility(View.GONE);

            try {
                if (this.chatHeadView != null) {
                    // Keeps the scale-out animator in fadeAnimator.
                    this.fadeAnimator = ViewAnimator.scaleOut(this.chatHeadView, 200, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.popupAnimated) {
                String themeName = ((String) app.getThemeNames().get(
                    app.getDisplayTheme()));
                int themeResId = getResources().getIdentifier(
                    themeName, "drawable", getPackageName());
                PopupDialog pd = this.popup;
                int cw = this.chatHeadWidth;
                int ch = this.chatHeadHeight;
                int cx = this.chatHeadParams.x;
                int cy = this.chatHeadParams.y;
                pd.visible = this.popupAnimated;
                pd.active = true;
                if (!pd.visible) {
                    pd.show();
                } else {
                    int pw, ww, wh, ph;

                    View rootView = pd.findViewById(R.id.root_view);
                    Point size = new Point();
                    pd.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
                    wh = size.y;
                    ww = size.x;
                    // Uses 200 ms when the head's y lies strictly between the margin ph and wh -
                    // ph, and 300 ms otherwise. For example, with wh = 1920 and ph = 300, y = 900
                    // gives 200 ms and y = 1700 gives 300 ms.
                    if (cy != 0) {
                        ph = pd.getContext().getResources().getDimensionPixelOffset(R.dimen.distance_antmation);
                        if (cy > ph) {
                            if (cy < wh - ph) {
                                pd.animationDuration = 200;
                            } else {
                                pd.animationDuration = 300;
                            }
                        } else {
                            pd.animationDuration = 300;
                        }
                    } else {
                        pd.animationDuration = 300;
                    }
                    FrameLayout.LayoutParams params
                        = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                    // The root view is set to a centred square of chathead_panel_size. Its
                    // previous layout params are passed to the animation along with it.
                    pw = pd.getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.chathead_panel_size);
                    FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(pw, pw);
                    layoutParams.gravity = Gravity.CENTER;
                    rootView.setLayoutParams(layoutParams);
                    ImageView dummy = (ImageView) pd.findViewById(R.id.dummy);
                    dummy.setVisibility(View.GONE);
                    dummy.setImageResource(themeResId);
                    // Posted to the root view, so the expand animation starts after the dialog has
                    // been shown and laid out.
                    rootView.post(new PopupExpandAnimation(pd,
                        cw, pw, ch, cx, cy, ww, wh, rootView, params));
                    pd.show();
                }
            } else {
                // Places the panel using the head's current x, y and width.
                this.popup.showAt(this.chatHeadParams.x, this.chatHeadParams.y, this.chatHeadWidth);
            }
        }
    }

    /**
     * Saves favorites if setup ran, removes the head, and releases any camera held by the
     * flashlight controller.
     */
    @Override
    public void onDestroy() {
        if (this.app != null) {
            this.app.saveList("list_favor", this.favorItems);
        }
        super.onDestroy();
        try {
            if (this.chatHeadView != null) {
                this.windowManager.removeView(this.chatHeadView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the preview while ignoring errors, releases the camera, then clears the reference.
        Camera camera = this.flashlightController.camera;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
            this.flashlightController.camera.release();
            this.flashlightController.camera = null;
        }
    }

    // Toggle switch
    public void toggleFlashlight(ActionItem item, boolean isAction) {
        // isAction true reads the controller's torchOn flag into the item. false flips the item's
        // state between 0 and 1. Both paths then copy the state and refresh the adapters.
        if (isAction) {
            Log.d("TEST", "start flash " + this.flashlightController.torchOn);
            item.state = this.flashlightController.torchOn ? 1 : 0;
        } else  {
            item.state = (item.state + 1) % 2;
        }
        this.syncItemState(item);
        this.notifyAdapters();
    }

    /**
     * isAction true reads accelerometer_rotation and treats a missing setting as 0. false flips 0
     * and 1. The result is copied to both lists.
     */
    public void toggleAutoRotate(ActionItem item, boolean isAction) {
        if (isAction) {
            int autoRotationOn;
            ContextHolder controller = this.rotationController;
            
            if (controller == null) {
                throw null;
            }
            try {
                autoRotationOn = Settings.System.getInt(controller.context.getContentResolver(),
                    "accelerometer_rotation");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                autoRotationOn = 0;
            }
            item.state = autoRotationOn;
        } else {
            item.state = (item.state + 1) % 2;
        }

        this.syncItemState(item);
        this.notifyAdapters();
    }

    /**
     * isAction false flips the state. true reads isWifiEnabled as 1 or 0.
     */
    public void toggleWifi(ActionItem item, boolean isAction) {
        if (isAction == false) {
            item.state = (item.state + 1) % 2;
        } else {
            item.state = this.wifiController.wifiManager.isWifiEnabled()
                ? 1 : 0;
        }

        this.syncItemState(item);
        this.notifyAdapters();
    }

    /**
     * Uses the position to index displayedItems, which mirrors the visible grid. Null entries are
     * ignored.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            ActionItem item = (ActionItem) EasyTouchService.this.displayedItems.get(pos);
            if (item != null) {
                EasyTouchService.this.performAction(item, v, pos);
            }
        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener
        = new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                // Returning true consumes the long click for every id, so no item click follows
                // it, even for ids without a case.
                switch (((ActionItem) EasyTouchService.this.displayedItems.get(pos)).actionId) {
                case 1000:
                    new AccessibilityGuide(EasyTouchService.this, EasyTouchService.this.popup,
                        "com.zallabex.assistance.easytouch_ACTION_RECENT_APP");
                    break;

                // Long-pressing Wi-Fi always opens the controller's Wi-Fi panel, whatever the API
                // level. Bluetooth opens its system settings screen.
                case 1005:
                    EasyTouchService.this.popup.dismiss();
                    EasyTouchService.this.wifiController.showWifiPanel();
                    break;

                case 1007:
                    {
                        EasyTouchService.this.popup.dismiss();
                        BluetoothController bluetooth = EasyTouchService.this.bluetoothController;
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        bluetooth.context.startActivity(intent);
                        break;
                    }

                case 2000:
                    // A long press on an app item clears its favorite slot to
                    // ActionRegistry.addAction, keeping the list size, then saves the list.
                    EasyTouchService.this.favorItems.remove(pos);
                    EasyTouchService.this.favorItems
                        .add(pos, ActionRegistry.addAction);
                    EasyTouchService.this.favorAdapter.notifyDataSetChanged();
                    EasyTouchService.this.switchTab(3, true);

                    EasyTouchService.this.app.saveList("list_favor", EasyTouchService.this.favorItems);
                    break;
                }

                return true;
            }
        };
}
