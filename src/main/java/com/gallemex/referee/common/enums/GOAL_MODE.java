/*
 * Enumerates NONE and two goal modes, goal and assist.
 */
package com.gallemex.referee.common.enums;

public enum GOAL_MODE {
    NONE,
    GOAL_MODE_GOAL,
    GOAL_MODE_ASSIST
}
