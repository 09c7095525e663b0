/*
 * Enumerates NONE and four goal kinds, which Util.goalType turns into labels.
 */
package com.gallemex.referee.common.enums;

public enum GOAL_TYPE {
    NONE,
    GOAL_SCORE,
    GOAL_OWN,
    GOAL_PENALTY,
    GOAL_FREE_KICK
}
