package com.zenvitor.photovideoeditorwithsong;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State shared by the screens: the screen size frames are made at, the chosen files and the
 * gallery's mode, limit and page, and the last filtered video.
 */
public class LVI_Utills {
    public static int VIDEO_WIDTH, VIDEO_HEIGHT;
    public static ArrayList<String> selectedpath = new ArrayList<>();
    /** True while the gallery picks videos, false while it picks images. */
    public static boolean is_videoavail;
    public static int DEFAULT_LIMIT = 2;
    public static int pager_pos = 0;
    public static String filterpath;
    public static int NOTIFICATION_ID = 101;
    static final String CHANNEL_ID = "video_saved";

    /**
     * The seconds that an ffmpeg output line gives after key, as in "time=00:01:30.50" or
     * "Duration: 00:00:04.00"; -1 when the line has none.
     */
    public static float ffmpegSeconds(String line, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)").matcher(line);
        if (!m.find()) {
            return -1;
        }
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Float.parseFloat(m.group(3));
    }

    /**
     * Tells that a render finished while its screen was away: the notification opens the share
     * screen on the saved video.
     */
    public static void setNotification(Context context, String path) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, LVI_Share_Activity.class);
        intent.putExtra("path", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.video_saved))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
