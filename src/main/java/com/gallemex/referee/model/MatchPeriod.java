/*
 * Describes a match period by id, description text and a period count, and makes it Parcelable;
 * writeToParcel writes int, string, int and the protected constructor reads the same three in that
 * order.
 */
package com.gallemex.referee.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Match Period
 */

public class MatchPeriod implements Parcelable {
    public int id;
    public String description;
    public int period_cnt;

    public MatchPeriod() {

    }

    protected MatchPeriod(Parcel in) {
        id = in.readInt();
        description = in.readString();
        period_cnt = in.readInt();
    }

    /**
     * Rebuilds instances for the framework through the protected Parcel constructor.
     */
    public static final Creator<MatchPeriod> CREATOR = new Creator<MatchPeriod>() {
        @Override
        public MatchPeriod createFromParcel(Parcel in) {
            return new MatchPeriod(in);
        }

        @Override
        public MatchPeriod[] newArray(int size) {
            return new MatchPeriod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeInt(period_cnt);
    }
}
