/*
 * Pairs an alarm id with a long alarm time and passes them through a Parcel, writing the int and
 * then the long, and the protected constructor reads them back in that same order.
 */
package com.gallemex.referee.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Match Alarm information
 */

public class MatchAlarm implements Parcelable {

    public int alarm_id;
    public long alarm_time;

    public MatchAlarm() {

    }

    /**
     * Called through CREATOR; the int must be read before the long.
     */
    protected MatchAlarm(Parcel in) {
        alarm_id = in.readInt();
        alarm_time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alarm_id);
        dest.writeLong(alarm_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatchAlarm> CREATOR = new Creator<MatchAlarm>() {
        @Override
        public MatchAlarm createFromParcel(Parcel in) {
            return new MatchAlarm(in);
        }

        @Override
        public MatchAlarm[] newArray(int size) {
            return new MatchAlarm[size];
        }
    };
}
