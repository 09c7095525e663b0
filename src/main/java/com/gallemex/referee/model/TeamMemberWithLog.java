package com.gallemex.referee.model;

import java.util.ArrayList;

/**
 * Match Member has match log information
 */

public class TeamMemberWithLog {

    public TeamMember team_member;
    /**
     * Both lists are null until assigned; nothing here creates them.
     */
    public ArrayList<MatchLog> match_log_list; // One player has more than one match log
    public ArrayList<MatchLog> match_log_assist_list; // One player has more than one match log
}
