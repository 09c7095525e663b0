/*
 * Lets a match fragment report menu and back clicks, half and match endings, team selection,
 * status changes and match events to its host.
 */
package com.gallemex.referee.common.callback;

import com.gallemex.referee.common.enums.MATCH_EVENT;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.enums.SELECTED_TEAM;

public interface MatchFragmentCallback {
    void onMenuClicked();
    void onBackClicked();
    /**
     * The status is passed as a raw int here, while onMatchStatusChange uses the MATCH_STATUS
     * enum.
     */
    void onEndMatch(int matchStatus);
    void onHalfEnded(boolean isFirst);
    void onAwayClicked();
    void onHomeClicked();

    void onMatchStatusChange(MATCH_STATUS matchStatus, int matchId);
    void onMatchEvent(MATCH_EVENT event, SELECTED_TEAM team);
}
