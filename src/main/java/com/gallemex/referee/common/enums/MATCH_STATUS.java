/*
 * Orders match phases from idle and halves with added time, through extra time and penalties, to
 * finished; Util formats clocks by it.
 */
package com.gallemex.referee.common.enums;

public enum MATCH_STATUS {
    IDLE_FIRST,
    FIRST_HALF,
    FIRST_ADDITION,
    IDLE_SECOND,
    SECOND_HALF,
    SECOND_ADDITION,
    IDLE_FULL,
    IDLE_FIRST_EXTRA,
    EXTRA_FIRST_HALF,
    EXTRA_FIRST_ADDITION,
    IDLE_SECOND_EXTRA,
    EXTRA_SECOND_HALF,
    EXTRA_SECOND_ADDITION,
    IDLE_PENALTY,
    PENALTY,
    PENALTY_FINISHED,
    MATCH_FINISHED
}
