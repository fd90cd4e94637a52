/*
 * Robolectric tests that drive the screenshot, screen capture and screen recording activities and
 * ScreenRecorderService from start to end. answer plays the system's consent screen with a proxy
 * projection whose stop calls are counted in projectionStops. frame pushes one empty frame into an
 * ImageReader, and idle and await run the paused main looper. The Planes shadow gives captured
 * images a pixel buffer that the saving code can read. Each test grants or denies permissions,
 * answers consent, then checks files, notifications, started service intents and projection stops.
 */
package com.zallabex.assistance.easytouch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Intent;
import android.media.Image;
import android.media.ImageReader;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.widget.TextView;

import com.zallabex.assistance.service.ScreenRecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.ads.PrefsHelper;
import app.quicktools.ScreenshotCleanup;

/** The screenshot and the screen recording. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureTest.Planes.class)
public class CaptureTest {
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * JUnit makes a new instance for each test, so this count starts at 0 in every test.
     */
    int projectionStops;

    /** Legacy graphics gives images no planes: give each one RGBA plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Planes extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The real image, whose width and height set the plane's strides and buffer size.
         */
        @RealObject Image image;

        @Implementation
        protected Object nativeCreatePlanes(int n, int format, long usage) {
            // The plane class is not in the public SDK, so it is loaded by name through the
            // image's class loader.
            Class<?> plane = ReflectionHelpers.loadClass(image.getClass().getClassLoader(), "android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(plane, 1);
            // Whatever n asks for, the result is one plane with row stride width×4, pixel stride 4
            // and a zeroed direct buffer of width×height×4 bytes. A 1080×1920 image gets row
            // stride 4320 and 8,294,400 bytes.
            Array.set(planes, 0, ReflectionHelpers.callConstructor(plane, ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, image.getWidth() * 4),
                    ClassParameter.from(int.class, 4), ClassParameter.from(ByteBuffer.class, ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4))));
            return planes;
        }
    }

    @Before
    public void setUp() {
        // Robolectric turns on every unlisted compat change; on a device this one (a projection
        // callback is required) is off below target SDK 34, and the app targets 29.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
    }

    @After
    public void tearDown() {
        // Removes the override so nothing carries over between tests; setUp sets it again before
        // the next one.
        Compatibility.clearOverrides();
    }

    /** Answers the pending capture request as the system does and returns its request code. */
    int answer(Activity activity, int result) {
        // A one-element array lets the lambda keep the callback that start receives.
        IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IMediaProjection.class}, (p, m, a) -> {
            if (m.getName().equals("start")) callback[0] = (IMediaProjectionCallback) a[0];
            // stop expects start to have come first; otherwise callback[0] is still null.
            if (m.getName().equals("stop")) {
                projectionStops++;
                callback[0].onStop(); // as the system does
            }
            // Methods returning boolean get true and those returning int get 0. Everything else,
            // void included, gets null.
            return m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null;
        });
        // Every IBinder call returns the projection proxy, so looking up the binder's local
        // interface yields the proxy directly.
        IBinder binder = (IBinder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IBinder.class}, (p, m, a) -> projection);
        // Takes the request the activity made with startActivityForResult. It must already be
        // pending, so answer is called only after the activity has asked for consent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Puts the binder under the extra name the platform reads when it builds a MediaProjection
        // from the consent result.
        shadowOf(activity).receiveResult(request.intent, result, new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder));
        return request.requestCode;
    }

    static void frame(ImageReader reader) {
        // Locking and posting an empty canvas queues one image in the reader, which fires its
        // image-available listener.
        reader.getSurface().unlockCanvasAndPost(reader.getSurface().lockCanvas(null));
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until done, for at most 6 s of real time (work runs on threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 300 rounds with a 20 ms sleep give background threads about 6 s. The final assert fails
        // the test if done is still false.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void screenshotSavedAsJpeg() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs(); // as on a device; the app makes only Screenshots in it
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        // First run: the storage prompt, granted.
        assertEquals(105, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(WRITE);
        // 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(105, new String[]{WRITE}, new int[]{0});
        // 123 is the capture request code of the screenshot activity.
        assertEquals(123, answer(activity, Activity.RESULT_OK));
        // 200 ms of looper time lets the activity build its capture.
        idle(200);
        // The capture's reader is held by its 5 s cleanup, the one message pending.
        Message cleanup = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        // Reads the head of the main queue by reflection, so this depends on the cleanup being the
        // only pending message. Its callback holds the reader that receives the frame.
        frame(((ScreenshotCleanup) cleanup.getCallback()).imageReader);
        // Runs the work the frame's listener posted, which writes the JPEG and finishes the
        // activity.
        idle(0);

        File[] saved = new File(pictures, "Screenshots").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertTrue(activity.isFinishing());
        // Exactly one stop: the capture ended its projection once, after saving.
        assertEquals(1, projectionStops);
    }

    @Test
    public void captureActivitySavesPngAndNotifies() throws Exception {
        // Held in landscape, the first orientation event comes before the capture is built.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ActivityController<ScreenCaptureImageActivity> controller = Robolectric.buildActivity(ScreenCaptureImageActivity.class).setup();
        ScreenCaptureImageActivity activity = controller.get();
        assertEquals(100, answer(activity, Activity.RESULT_OK));
        activity.rotationListener.onOrientationChanged(90);
        idle(300);
        assertEquals(2, app.getSystemService(DisplayManager.class).getDisplays().length); // the screen and one capture
        frame(activity.imageReader);
        // Saving and notifying run off the main thread, so the test polls for notification 1
        // instead of idling once.
        await(() -> shadowOf(nm).getNotification(1) != null);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Screenshots").listFiles();
        assertEquals(1, saved.length);
        // The PNG goes to the Screenshots folder directly under external storage, not under
        // Pictures as the JPEG does. Its name is myscreen_ followed by digits.
        assertTrue(saved[0].getName().matches("myscreen_\\d+\\.png") && saved[0].length() > 0);
        Notification n = shadowOf(nm).getNotification(1);
        // A tap on the notification opens the saved file with ACTION_VIEW, and its first action
        // sends it with ACTION_SEND.
        Intent view = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(saved[0].getPath(), view.getData().getPath());
        assertEquals(Intent.ACTION_SEND, shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        await(activity::isFinishing);
        Intent restart = shadowOf(app).getNextStartedService(); // EasyTouchService, once
        assertEquals("com.truiton.foregroundservice.action.startforeground", restart.getAction());
        // A later onStop must not start the service a second time.
        activity.onStop();
        assertNull(shadowOf(app).getNextStartedService());
        // Closing the screen stops the projection, and the capture's thread ends.
        Thread capture = activity.backgroundHandler.getLooper().getThread();
        controller.destroy();
        // Waits up to 5 s; the capture thread must have ended by then.
        capture.join(5000);
        assertFalse(capture.isAlive());
    }

    @Test
    public void recordingStartsAfterCountdownAndStopsOnSecondStart() throws Exception {
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", WRITE);
        // The service reads these back: a 720 px height, 4 Mbps and 30 fps.
        PrefsHelper.putRecorderInt("PREF_KEY_RESOLUTION", 720, app);
        PrefsHelper.putRecorderInt("PREF_KEY_BIT_RATE", 4, app);
        PrefsHelper.putRecorderInt("PREF_KEY_FRAME_RATE", 30, app);
        TransparentScreenRecordActivity activity = Robolectric.buildActivity(TransparentScreenRecordActivity.class).setup().get();
        // 1213 is the consent request code of the recording activity. Both permissions are already
        // granted, so no permission prompt comes before consent.
        assertEquals(1213, answer(activity, Activity.RESULT_OK));
        // The countdown starts at 3; the await below lets it run out until the activity finishes.
        assertEquals("3", ((TextView) activity.findViewById(R.id.txtCounter)).getText().toString());
        await(activity::isFinishing);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecorderService.ACTION_START, start.getAction());

        // The service is built with the very start intent, so it has the consent extras the
        // service reads.
        ServiceController<ScreenRecorderService> controller = Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1);
        ScreenRecorderService service = controller.get();
        // The shadow is kept now because stopping later sets service.mediaRecorder to null.
        ShadowMediaRecorder recorder = shadowOf(service.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(720, recorder.getVideoHeight());
        // The stored 4 Mbps times 1,000,000 gives 4,000,000 bit/s.
        assertEquals(4000000, recorder.getVideoEncodingBitRate());
        assertEquals(30, recorder.getVideoFrameRate());
        File out = new File(recorder.getOutputPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Screen Recorder"), out.getParentFile());
        assertTrue(out.getName().endsWith(".mp4"));
        assertEquals(ScreenRecorderService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        // Any text other than 00:00 means the timer has counted at least one second and
        // notification 102 was posted again.
        await(() -> !"00:00".equals(shadowOf(nm).getNotification(102).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));

        // The next 1039 finds the recorder running; the notification's tap carries "action".
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Listing the service as running makes a new TransparentScreenRecordActivity send
        // ACTION_STOP and finish at once.
        running.service = new ComponentName(app, ScreenRecorderService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertTrue(Robolectric.buildActivity(TransparentScreenRecordActivity.class).setup().get().isFinishing());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecorderService.ACTION_STOP, stop.getAction());
        // With the list cleared again, the stop that follows comes from the tapped intent's
        // "action" extra alone.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        Intent tap = shadowOf(shadowOf(nm).getNotification(102).contentIntent).getSavedIntent();
        assertTrue(Robolectric.buildActivity(TransparentScreenRecordActivity.class, tap).setup().get().isFinishing());
        assertEquals(ScreenRecorderService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
        // Only now does the service receive a stop, the first one captured above.
        controller.withIntent(stop).startCommand(0, 2);
        // Checked through the shadow kept before the stop.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(service.recordingSession);
        // One projection stop, counted by the proxy when stopRecording stopped the session.
        assertEquals(1, projectionStops);
        assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());
    }

    @Test
    public void refusalsAndMissingFrameFinish() {
        // Both permissions denied at the prompt.
        TransparentScreenRecordActivity record = Robolectric.buildActivity(TransparentScreenRecordActivity.class).setup().get();
        // 123 is the permission request code of the recording activity, and -1 is
        // PERMISSION_DENIED for both permissions.
        assertEquals(123, shadowOf(record).getLastRequestedPermission().requestCode);
        record.onRequestPermissionsResult(123, shadowOf(record).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        assertTrue(record.isFinishing());
        // Storage denied at the prompt.
        TransparentActivity shot = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        // 105 with -1 denies the storage permission.
        shot.onRequestPermissionsResult(105, new String[]{WRITE}, new int[]{-1});
        assertTrue(shot.isFinishing());

        // Consent refused.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", WRITE);
        // With both permissions granted, each activity reaches the consent step, and
        // RESULT_CANCELED must make it finish.
        for (Class<? extends Activity> c : Arrays.asList(TransparentActivity.class, ScreenCaptureImageActivity.class, TransparentScreenRecordActivity.class)) {
            Activity activity = Robolectric.buildActivity(c).setup().get();
            answer(activity, Activity.RESULT_CANCELED);
            assertTrue(c.getSimpleName(), activity.isFinishing());
        }

        // Consent given but no frame comes: TransparentActivity gives up after 5 s.
        shot = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        answer(shot, Activity.RESULT_OK);
        // 5200 ms runs past the 5 s cleanup, with 200 ms to spare.
        idle(5200);
        assertTrue(shot.isFinishing());
        // Only the timed-out capture stopped a projection; the three refused consents left the
        // count at 0.
        assertEquals(1, projectionStops);
    }
}
