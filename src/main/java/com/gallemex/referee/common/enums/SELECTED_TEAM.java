/*
 * Enumerates NONE and the two sides, local and visitor.
 */
package com.gallemex.referee.common.enums;

public enum SELECTED_TEAM {
    NONE,
    LOCAL_TEAM,
    VISITOR_TEAM
}
