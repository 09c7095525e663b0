/*
 * Holds one fixture's teams, scores, timing settings and live match state, and carries it between
 * Android components through the Parcelable protocol. writeToParcel and the Parcel constructor
 * mirror each other field for field, so the read order must match the write order exactly or every
 * later field shifts. Booleans travel as ints 1/0, match_info travels as a Gson JSON string, and
 * match_status travels as its enum constant name. The reader falls back to a fresh MatchInfo or to
 * IDLE_FIRST when those two fail to parse.
 */
package com.gallemex.referee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.gallemex.referee.common.enums.MATCH_STATUS;

/**
 * Team Fixture Game Model
 */

public class Game implements Parcelable {

    public int id; // Fixture id
    public String competition; // Competition name
    public String season; // Season name
    public String roundrobin;
    public String venue;
    public int round; // Fixture match round
    public int local_team_id;
    public int visitor_team_id;
    public String local_team_name;
    public String visitor_team_name;
    public String local_team_short_name;
    public String visitor_team_short_name;
    public String local_logo;
    public String local_logo_thumb;
    public String visitor_logo;
    public String visitor_logo_thumb;

    public String local_team_color;
    public String visitor_team_color;
    public int local_owner_id;
    public int visitor_owner_id;

    public String local_result; // result is most known as score(result), goal(result)
    public String visitor_result; // result is most known as score(result), goal(result)

    public String details;
    public String time;
    public String field;
    public int published;
    public String referee; // referee name

    public int active_referee;

    public String provisory;
    public boolean has_extra_time;
    public boolean has_penalty;
    public int half_time; // half time period
    public int extra_half_time;
    public boolean is_rolling_sub;
    public int match_period_id;

    public MatchInfo match_info;
    public MATCH_STATUS match_status;
    public int match_start_time;

    public Game() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; inserting or removing a read
     * here without the matching write misaligns every field that follows.
     */
    public Game(Parcel in) {
        this.id = in.readInt();
        this.competition = in.readString();
        this.season = in.readString();
        this.roundrobin = in.readString();
        this.venue = in.readString();
        this.round = in.readInt();
        this.local_team_id = in.readInt();
        this.visitor_team_id = in.readInt();
        this.local_team_name = in.readString();
        this.visitor_team_name = in.readString();
        this.local_team_short_name = in.readString();
        this.visitor_team_short_name = in.readString();
        this.local_logo = in.readString();
        this.local_logo_thumb = in.readString();
        this.visitor_logo = in.readString();
        this.visitor_logo_thumb = in.readString();

        this.local_team_color = in.readString();
        this.visitor_team_color = in.readString();
        this.local_owner_id = in.readInt();
        this.visitor_owner_id = in.readInt();

        this.local_result = in.readString();
        this.visitor_result = in.readString();
        this.details = in.readString();
        this.time = in.readString();
        this.field = in.readString();
        this.published = in.readInt();
        this.referee = in.readString();
        this.active_referee = in.readInt();

        this.provisory = in.readString();
        // Booleans are stored as ints by writeToParcel; only the value 1 reads as true, so 1 gives
        // true and 0 or any other int gives false.
        this.has_extra_time = in.readInt() == 1 ? true : false;
        this.has_penalty = in.readInt() == 1 ? true : false;
        this.half_time = in.readInt();
        this.extra_half_time = in.readInt();
        this.is_rolling_sub = in.readInt() == 1 ? true : false;
        this.match_period_id = in.readInt();

        // MatchInfo is a plain class without Parcelable, so it is rebuilt from the JSON string
        // writeToParcel produced; if Gson throws on a malformed string, a new MatchInfo with zero,
        // false and null fields replaces it.
        Gson gson = new Gson();
        try {
            this.match_info = gson.fromJson(in.readString(), MatchInfo.class);
        } catch (Exception e) {
            match_info = new MatchInfo();
        }

        try {
            // Restores the enum from its constant name; a name with no matching constant, or a
            // null string, makes valueOf throw, and the status then falls back to IDLE_FIRST.
            this.match_status = MATCH_STATUS.valueOf(in.readString());
        } catch (Exception e) {
            this.match_status = MATCH_STATUS.IDLE_FIRST;
        }
        // Last value in the parcel, mirroring the last write in writeToParcel.
        this.match_start_time = in.readInt();
    }

    /**
     * Used by the Android framework to rebuild Game objects and arrays from a Parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the exact order the Parcel constructor reads them; adding a field
     * means adding a write here and a read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.competition);
        dest.writeString(this.season);
        dest.writeString(this.roundrobin);
        dest.writeString(this.venue);
        dest.writeInt(this.round);
        dest.writeInt(this.local_team_id);
        dest.writeInt(this.visitor_team_id);
        dest.writeString(this.local_team_name);
        dest.writeString(this.visitor_team_name);
        dest.writeString(this.local_team_short_name);
        dest.writeString(this.visitor_team_short_name);
        dest.writeString(this.local_logo);
        dest.writeString(this.local_logo_thumb);
        dest.writeString(this.visitor_logo);
        dest.writeString(this.visitor_logo_thumb);

        dest.writeString(this.local_team_color);
        dest.writeString(this.visitor_team_color);
        dest.writeInt(this.local_owner_id);
        dest.writeInt(this.visitor_owner_id);

        dest.writeString(this.local_result);
        dest.writeString(this.visitor_result);
        dest.writeString(this.details);
        dest.writeString(this.time);
        dest.writeString(this.field);
        dest.writeInt(this.published);
        dest.writeString(this.referee);
        dest.writeInt(this.active_referee);

        dest.writeString(this.provisory);
        // Each boolean becomes 1 or 0, which the constructor turns back with an equality check
        // against 1.
        dest.writeInt(this.has_extra_time ? 1 : 0);
        dest.writeInt(this.has_penalty ? 1 : 0);
        dest.writeInt(this.half_time);
        dest.writeInt(this.extra_half_time);
        dest.writeInt(this.is_rolling_sub ? 1 : 0);
        dest.writeInt(this.match_period_id);
        Gson gson = new Gson();
        // Serialized as JSON with a new Gson instance so MatchInfo needs no Parcelable code; the
        // constructor reverses this with fromJson.
        dest.writeString(gson.toJson(this.match_info));
        // Written as the constant name so the constructor can restore it with valueOf.
        dest.writeString(this.match_status.name());
        dest.writeInt(this.match_start_time);
    }
}
