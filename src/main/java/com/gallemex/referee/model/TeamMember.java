/*
 * Describes a person linked to a team, with ids, player number, an active flag, name and contact
 * strings, image paths and team details, and passes it through an Android Parcel. writeToParcel
 * and the protected constructor follow the same sequence of five ints, one byte, nine strings and
 * two ints; reordering either side without the other misassigns every following field. MatchLog
 * stores and restores its three TeamMember references with writeParcelable and readParcelable,
 * which rely on this class's CREATOR.
 */
package com.gallemex.referee.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Team Member, Player, Referee(user) information
 */

public class TeamMember implements Parcelable {
    public int id; // Team Member primary key
    public int player_number;
    public int team_id;
    public int user_id;
    public int child_id;
    public boolean active;

    public String user_name;
    public String user_email;
    public String first_name;
    public String last_name;
    public String user_phone;
    public String full_name;
    public String img_member;
    public String img_member_thumb;

    public String team_name;
    public int team_owner_id;
    public int team_type_id;

    public TeamMember() {

    }

    protected TeamMember(Parcel in) {
        id = in.readInt();
        player_number = in.readInt();
        team_id = in.readInt();
        user_id = in.readInt();
        child_id = in.readInt();
        // The active flag is stored as a single byte; any non-zero byte reads as true, matching
        // the 1 written for true.
        active = in.readByte() != 0;

        user_name = in.readString();
        user_email = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        user_phone = in.readString();
        full_name = in.readString();
        img_member = in.readString();
        img_member_thumb = in.readString();

        team_name = in.readString();
        team_owner_id = in.readInt();
        team_type_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.player_number);
        dest.writeInt(this.team_id);
        dest.writeInt(this.user_id);
        dest.writeInt(this.child_id);
        dest.writeByte((byte) (active ? 1 : 0)); // if active == true, byte == 1

        dest.writeString(this.user_name);
        dest.writeString(this.user_email);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.user_phone);
        dest.writeString(this.full_name);
        dest.writeString(this.img_member);
        dest.writeString(this.img_member_thumb);

        dest.writeString(this.team_name);
        dest.writeInt(this.team_owner_id);
        dest.writeInt(this.team_type_id);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets readParcelable rebuild TeamMember objects and arrays; createFromParcel delegates to the
     * protected constructor.
     */
    public static final Creator<TeamMember> CREATOR = new Creator<TeamMember>() {
        @Override
        public TeamMember createFromParcel(Parcel in) {
            return new TeamMember(in);
        }

        @Override
        public TeamMember[] newArray(int size) {
            return new TeamMember[size];
        }
    };
}
