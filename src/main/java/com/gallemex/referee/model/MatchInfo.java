package com.gallemex.referee.model;

/**
 * Game Match Information
 */

public class MatchInfo {
    /**
     * Not Parcelable: Game carries this as Gson JSON, so field names here are the JSON keys.
     * Renaming one loses its value.
     */
    public int local_goal; // Local Result (Goal)
    public int visitor_goal; // Visitor Result (Goal)
    public boolean is_extra_time_played;
    public boolean is_penalty_played;
    public int local_penalty_score; // Local Penalty Score
    public int visitor_penalty_score; // Visitor Penalty Score
    public int local_penalty_attempts; // Local team penalty attempt
    public int visitor_penalty_attempts; // Visitor team penalty attempt
    public int local_sub_cnt; // Local team Sub. Count
    public int visitor_sub_cnt; // Visitor team Sub. Count
    public int local_yellow_card_cnt; // Yellow card count of Local Team
    public int visitor_yellow_card_cnt; // Yellow card count of Visitor Team
    public int local_red_card_cnt; // Red card count of Local Team
    public int visitor_red_card_cnt; // Red card count of Visitor Team
    /**
     * These strings stay null until set. Gson omits null fields, so they read back as null.
     */
    public String local_yellow_card; // Local Team Yellow Card Form numbers (eg. 8,9. , is a divider)
    public String visitor_yellow_card; // Visitor Team Yellow Card Form numbers (eg. 8,9. , is a divider)
    public String local_red_card; // Local Team Red Card Form numbers (eg. 8,9. , is a divider)
    public String visitor_red_card; // Visitor Team Red Card Form numbers (eg. 8,9. , is a divider)
}
