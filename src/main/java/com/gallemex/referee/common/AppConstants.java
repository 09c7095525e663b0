/*
 * Holds app-wide mutable static state: the match period list, a default match period and one
 * lazily created alarm ringtone. The ringtone is built on first request and the same instance is
 * reused afterwards, so one caller can stop a sound that another started.
 */
package com.gallemex.referee.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.gallemex.referee.model.MatchPeriod;

import java.util.ArrayList;

public class AppConstants {
    public static ArrayList<MatchPeriod> MATCH_PERIOD_LIST = new ArrayList<>();
    public static MatchPeriod DEFAULT_MATCH_PERIOD = new MatchPeriod();
    public static Ringtone alarmRingtone;

    /**
     * Returns the cached ringtone, creating it on the first call; a URI of null for the default
     * alarm sound falls back to the default notification sound.
     */
    public static Ringtone getAlarmRingtone(Context context){
        if(alarmRingtone == null){
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if(ringtoneUri == null)
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            alarmRingtone =  RingtoneManager.getRingtone(context, ringtoneUri);
        }
        return alarmRingtone;
    }

}
