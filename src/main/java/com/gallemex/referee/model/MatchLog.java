package com.gallemex.referee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallemex.referee.common.enums.GOAL_TYPE;
import com.gallemex.referee.common.enums.MATCH_EVENT;
import com.gallemex.referee.common.enums.SELECTED_TEAM;

/**
 * Match Log
 */

public class MatchLog implements Parcelable {

    public int id; // Match Log primary key (for server)
    public MATCH_EVENT match_event; // MatchEvent
    public SELECTED_TEAM event_team; // Local Team, Visitor Team
    public TeamMember team_member; // Player info
    public TeamMember team_member_assist; // Assist player info
    public TeamMember team_member_out; // exited player info
    public int player_number; // Player number
    public int player_number_assist; // Assist player number
    public int player_number_out; // exited player number

    public String time; // Event occurred time
    public int time_sec; // Event occurred timer second from the game starting
    public Misconduct misconduct; // Misconduct info
    public GOAL_TYPE goal_type; // The type of scoring a goal
    public boolean is_two_yellow_card;
    public boolean is_penalty_scored;
    public long uid; // Generated unique id(long)

    public MatchLog() {

    }

    /**
     * Reads in writeToParcel order. Enum fields travel by name() and come back through valueOf.
     */
    protected MatchLog(Parcel in) {
        id = in.readInt();
        // There is no fallback here, unlike Game. An unknown name throws and fails the whole read.
        match_event = MATCH_EVENT.valueOf(in.readString());
        event_team = SELECTED_TEAM.valueOf(in.readString());
        // Nested members may be null. writeParcelable writes a null marker and readParcelable
        // restores null.
        team_member = in.readParcelable(TeamMember.class.getClassLoader());
        team_member_assist = in.readParcelable(TeamMember.class.getClassLoader());
        team_member_out = in.readParcelable(TeamMember.class.getClassLoader());

        this.player_number = in.readInt();
        this.player_number_assist = in.readInt();
        this.player_number_out = in.readInt();

        time = in.readString();
        time_sec = in.readInt();
        misconduct = in.readParcelable(Misconduct.class.getClassLoader());
        goal_type = GOAL_TYPE.valueOf(in.readString());
        // Booleans travel as one byte each, so any nonzero byte reads as true.
        is_two_yellow_card = in.readByte() != 0; // true if not zero
        is_penalty_scored = in.readByte() != 0; // true if not zero
        uid = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(match_event.name());
        dest.writeString(event_team.name());
        dest.writeParcelable(team_member, flags);
        dest.writeParcelable(team_member_assist, flags);
        dest.writeParcelable(team_member_out, flags);

        dest.writeInt(this.player_number);
        dest.writeInt(this.player_number_assist);
        dest.writeInt(this.player_number_out);

        dest.writeString(time);
        dest.writeInt(time_sec);
        dest.writeParcelable(misconduct, flags);
        // goal_type.name() throws on null, so every log needs goal_type, match_event and
        // event_team set before parcelling, whatever the event.
        dest.writeString(goal_type.name());
        dest.writeByte((byte) (is_two_yellow_card ? 1 : 0)); // if is_two_yellow_card == true, byte == 1
        dest.writeByte((byte) (is_penalty_scored ? 1 : 0)); // if is_penalty_scored == true, byte == 1
        dest.writeLong(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatchLog> CREATOR = new Creator<MatchLog>() {
        @Override
        public MatchLog createFromParcel(Parcel in) {
            return new MatchLog(in);
        }

        @Override
        public MatchLog[] newArray(int size) {
            return new MatchLog[size];
        }
    };
}
