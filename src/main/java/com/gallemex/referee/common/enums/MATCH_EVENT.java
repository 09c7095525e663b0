/*
 * Enumerates NONE and five event kinds: two cards, substitution, goal and penalty.
 */
package com.gallemex.referee.common.enums;

public enum MATCH_EVENT {
    NONE,
    EVENT_YELLOW_CARD,
    EVENT_RED_CARD,
    EVENT_SUB,
    EVENT_GOAL,
    EVENT_PENALTY
}
