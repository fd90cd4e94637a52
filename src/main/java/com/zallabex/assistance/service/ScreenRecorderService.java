package com.zallabex.assistance.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import app.ads.PrefsHelper;
import app.service.callbacks.RecorderTimerTask;

import com.zallabex.assistance.easytouch.R;
import com.zallabex.assistance.easytouch.TransparentScreenRecordActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen with microphone audio into an MP4 in the "Screen Recorder" folder.
 * ACTION_START carries the capture result code and the consent extras; ACTION_STOP ends the
 * recording and the service. While recording it stays in the foreground with a notification that
 * shows the elapsed time.
 */
public class ScreenRecorderService extends Service {
    public static final String ACTION_START = "com.serenegiant.service.ScreenRecorderService.ACTION_START";
    public static final String ACTION_STOP = "com.serenegiant.service.ScreenRecorderService.ACTION_STOP";
    public static final String EXTRA_RESULT_CODE = "com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE";
    public static final String CHANNEL_ID = "screenrecorder";
    public static final int NOTIFICATION_ID = 102;

    /**
     * The projection being recorded. RecorderTimerTask counts while it is set.
     */
    public MediaProjection recordingSession;
    public MediaRecorder mediaRecorder;
    public VirtualDisplay virtualDisplay;
    /**
     * Elapsed recording time in ms, counted by RecorderTimerTask.
     */
    public long recordedTime;
    public boolean notificationShown;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            startRecording(intent);
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
        }
        return START_NOT_STICKY;
    }

    /**
     * Goes to the foreground first, as a projection requires from API 29, then records the
     * display through a virtual display onto the recorder's surface.
     */
    public void startRecording(Intent intent) {
        recordedTime = 0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 26
            // Low importance, so the update every second makes no sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Screen Recorder",
                NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = this.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        startForeground(NOTIFICATION_ID, buildNotification(getText(R.string.txt_screen_recording_notification_title)));
        notificationShown = true;

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService("window")).getDefaultDisplay().getRealMetrics(metrics);
        // The stored resolution is the video height; the width keeps the display's aspect and is
        // rounded down to an even number for the encoder.
        int height = PrefsHelper.getRecorderInt("PREF_KEY_RESOLUTION", 1080, this);
        int width = height * metrics.widthPixels / metrics.heightPixels;
        width -= width % 2;
        // The bit rate is stored in Mbps.
        int bitRate = PrefsHelper.getRecorderInt("PREF_KEY_BIT_RATE", 8, this) * 1000000;
        int frameRate = PrefsHelper.getRecorderInt("PREF_KEY_FRAME_RATE", 25, this);

        File folder = new File(Environment.getExternalStorageDirectory(), "Screen Recorder");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".mp4";

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(new File(folder, fileName).getAbsolutePath());
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecording();
            return;
        }

        // The service intent carries the consent extras, so it stands in for the consent Intent.
        int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService("media_projection");
        recordingSession = projectionManager.getMediaProjection(resultCode, intent);
        virtualDisplay = recordingSession.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        new Thread(new RecorderTimerTask(this)).start();
    }

    /**
     * Also runs when the service was started only to stop, so each part may be missing.
     */
    public void stopRecording() {
        notificationShown = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no data was recorded yet.
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (recordingSession != null) {
            recordingSession.stop();
            recordingSession = null;
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * Re-posts the notification with the elapsed time as its text.
     */
    public void updateNotification(CharSequence title) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, buildNotification(title));
    }

    /**
     * Tapping the notification opens TransparentScreenRecordActivity with an "action" extra,
     * which sends ACTION_STOP. From API 26 it posts to the "screenrecorder" channel.
     */
    public Notification buildNotification(CharSequence title) {
        Intent intent = new Intent(this, TransparentScreenRecordActivity.class);
        intent.putExtra("action", "stop");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Elapsed time as mm:ss.
        String elapsed = String.format(Locale.US, "%02d:%02d", recordedTime / 60000L, recordedTime / 1000L % 60L);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(elapsed);
        builder.setSmallIcon(R.drawable.ic_small_noti_circle);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        return builder.build();
    }
}
