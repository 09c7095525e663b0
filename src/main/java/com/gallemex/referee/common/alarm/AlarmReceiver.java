/*
 * Runs the match alarm: setReminderAlarm packs a MatchAlarm into a broadcast PendingIntent and
 * schedules it with AlarmManager, and cancelReminderAlarm rebuilds a matching intent to remove it.
 * When the broadcast fires, onReceive unpacks the alarm, starts the shared ringtone and vibration,
 * and schedules both to stop later. It then posts a high-priority notification and may open the
 * match alarm screen. The request code of each PendingIntent is the alarm's alarm_id, so each id
 * has at most one pending alarm.
 */
package com.gallemex.referee.common.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.gallemex.referee.R;
import com.gallemex.referee.RefereeApplication;
import com.gallemex.referee.activity.MatchActivity;
import com.gallemex.referee.common.AppConstants;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.MatchAlarm;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Key for the Bundle that carries the alarm inside the broadcast Intent; the alarm is nested
     * in a Bundle rather than put directly on the Intent.
     */
    private static final String BUNDLE_EXTRA = "bundle_extra";
    private static final String ALARM_KEY = "alarm_key";
    /**
     * The channel ID is used both when the channel is created and when notifications are built, so
     * the two must stay the same.
     */
    private static final String CHANNEL_ID = "alarm_channel";

    @Override
    public void onReceive(Context context, Intent intent) {
        //get the bundle from the intent, and the match alarm object from the bundle
        Bundle bundle = intent.getBundleExtra(BUNDLE_EXTRA);
        assert bundle != null;
        // A missing alarm ends the method before any sound, vibration or notification starts.
        MatchAlarm alarm = bundle.getParcelable(ALARM_KEY);
        if (alarm==null) return;

        // The ringtone comes from AppConstants, so the delayed stop below gets the same instance
        // that is played here.
        Ringtone ringtone = AppConstants.getAlarmRingtone(context);
        ringtone.play();
        Util.startVibrate(context);
        // The Handler with no arguments binds to the current thread's looper, which is the main
        // thread in onReceive. After 70000 ms, that is 70 seconds, the sound and vibration are
        // stopped.
        new Handler().postDelayed(() -> {
            AppConstants.getAlarmRingtone(context).stop();
            Util.stopVibrate(context);
        }, 70000);
        sendNotification(context, alarm);
    }


    /**
     * Channels exist only from Android O onward, so older versions return at once and the
     * builder's channel ID is ignored there. A new channel uses high importance, vibration, a
     * three-pulse pattern and a request to bypass Do Not Disturb.
     */
    private static void createNotificationChannel(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) return;
        CharSequence name = context.getString(R.string.alarm_channel_name);
        NotificationChannel mChannel = notificationManager.getNotificationChannel(name.toString());

        if (mChannel == null) {

            mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{1000, 500, 1000, 500, 1000, 500});
            mChannel.setBypassDnd(true);

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @SuppressLint("WrongConstant")
    void sendNotification(Context context, MatchAlarm alarm) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before the notification is posted, or on Android O and later the
        // notification is not shown.
        createNotificationChannel(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.primary));
        mBuilder.setContentTitle("Match");
        mBuilder.setContentText("Half Ended");
        mBuilder.setTicker("time");


        // The alarm screen opens only when RefereeApplication allows it; the notification is
        // posted in either case.
        if (RefereeApplication.canStartAlarmScreen()){
            MatchActivity.startMatchAlarmActivity(context);
        }

        Intent notificationIntent = new Intent();

        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // A fixed ID of 1 means each new alarm replaces the previous notification instead of
        // adding another.
        mNotifyMgr.notify(1, mBuilder.build());

    }

    public static void setReminderAlarm(Context context, MatchAlarm alarm) {
        if (alarm==null) return;

        Intent intent = new Intent(context, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ALARM_KEY, alarm);
        intent.putExtra(BUNDLE_EXTRA, bundle);

        // Using alarm_id as the request code keeps alarms with different ids apart. Scheduling the
        // same id again replaces the earlier PendingIntent's target rather than adding a second
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.alarm_id, intent, PendingIntent.FLAG_MUTABLE);

        ScheduleAlarm.with(context).schedule(alarm, pendingIntent, context);
    }

    public static void cancelReminderAlarm(Context context, MatchAlarm alarm){
        if (alarm==null) return;

        Log.e("==========","cancelReminderAlarm");

        // PendingIntent matching ignores extras, so this intent with no Bundle still finds the
        // alarm scheduled with the same class and alarm_id.
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.alarm_id, intent, PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private static class ScheduleAlarm {

        private final AlarmManager am;
        private final Context ctx;

        private ScheduleAlarm(AlarmManager am, Context ctx) {
            this.am = am;
            this.ctx = ctx;
        }

        /**
         * Throws IllegalStateException if the alarm service cannot be obtained, so callers of
         * setReminderAlarm get an exception rather than a silent no-op.
         */
        static ScheduleAlarm with(Context ctx) {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                return new ScheduleAlarm(am, ctx);
            }
            throw new IllegalStateException("AlarmManager is null");
        }

        /**
         * Picks the AlarmManager call by API level. Level 23 and up use an exact alarm that also
         * fires in idle mode. Level 22 uses set, levels 20 and 21 use setExact, and anything older
         * uses set. alarm_time is wall-clock milliseconds, as RTC_WAKEUP requires.
         */
        void schedule(MatchAlarm alarm, PendingIntent pIntent, Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.alarm_time, pIntent);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Toast.makeText(context,"Schedule Alarm",Toast.LENGTH_SHORT).show();
                am.set(AlarmManager.RTC_WAKEUP, alarm.alarm_time, pIntent);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, alarm.alarm_time, pIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, alarm.alarm_time, pIntent);
            }
        }

    }
}
