/*
 * Holds a misconduct entry, a numeric id plus code, type and description strings, and makes it
 * Parcelable. writeToParcel emits the int followed by the three strings, and the protected
 * constructor reads them back in that same order so each string lands in its own field.
 */
package com.gallemex.referee.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Misconduct Type
 */

public class Misconduct implements Parcelable {
    public int id; // Misconduct primary key
    public String code;
    public String type;
    public String description;

    public Misconduct() {

    }

    protected Misconduct(Parcel in) {
        id = in.readInt();
        code = in.readString();
        type = in.readString();
        description = in.readString();
    }

    /**
     * MatchLog reads Misconduct values through readParcelable, which reaches this creator.
     */
    public static final Creator<Misconduct> CREATOR = new Creator<Misconduct>() {
        @Override
        public Misconduct createFromParcel(Parcel in) {
            return new Misconduct(in);
        }

        @Override
        public Misconduct[] newArray(int size) {
            return new Misconduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(type);
        dest.writeString(description);
    }
}
