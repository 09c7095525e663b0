package com.gallemex.referee.model;

/**
 * Team Starting Lineups
 */

public class TeamLineUp {

    public int id; // TeamLineUp primary key
    public int fixture_id; // Fixture id
    public int team_id; // Team id
    public int player_number; // The Lineup player number

    public TeamMember team_member; // Player object info

    public float pos_x; // Lineup Player board's position(x)
    public float pos_y; // Lineup Player board's position(y)

    public TeamLineUp() {

    }

    /**
     * fixture_id is not copied and stays 0, and team_member is shared, not cloned. A null source
     * leaves every field at its default.
     */
    public TeamLineUp(TeamLineUp lineUp) {
        if (lineUp != null) {
            this.id = lineUp.id;
            this.team_id = lineUp.team_id;
            this.team_member = lineUp.team_member;

            this.player_number = lineUp.player_number;
            this.pos_x = lineUp.pos_x;
            this.pos_y = lineUp.pos_y;
        }
    }
}
