/*
 * Runs as a foreground service that sends a MatchActivity.MATCH_BROADCASTING_ACTION broadcast once
 * a second while it is started. onStartCommand replaces any earlier Timer, schedules the tick task
 * and posts the low-importance notification needed to run in the foreground. onDestroy cancels and
 * drops the Timer, so no ticks outlive the service.
 */
package com.gallemex.referee.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallemex.referee.R;
import com.gallemex.referee.activity.MatchActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MatchTimeService extends Service {

    /**
     * Shared by onStartCommand and onDestroy; null whenever no tick task is scheduled.
     */
    Timer timer;
    private int tempTime = 0;

    public MatchTimeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started and stopped.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stop the execution
        if(timer!=null){
            timer.cancel();
            timer.purge();
            // Cleared so a later onDestroy does not cancel an already cancelled Timer.
            timer=null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start command builds a new Timer and overwrites the field, so the one running from
        // an earlier start is cancelled first.
        if(timer!=null) timer.cancel();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(MatchActivity.MATCH_BROADCASTING_ACTION);
                sendBroadcast(intent);
            }
        };

        // First tick after one second, then one per second at fixed rate, so delayed ticks are
        // caught up rather than shifting later ticks.
        timer.scheduleAtFixedRate(task, 1000, 1000);

        // The channel is created again on every start; the builder below must use this same
        // channel id.
        NotificationChannel chan = new NotificationChannel("Match Start", "Match Start",
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(chan);

        Notification.Builder notificationBuilder = new Notification.Builder(this, "Match Start");
        Notification notification = notificationBuilder
                .setContentText("Service is running")
                .setContentTitle("Service enabled")
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
        // Notification id 1001 puts the service in the foreground, so the system is less likely to
        // stop it while the app is in the background.
        startForeground(1001, notification);

        return super.onStartCommand(intent, flags, startId);
    }
}
