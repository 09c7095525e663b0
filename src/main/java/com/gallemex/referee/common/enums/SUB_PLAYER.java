/*
 * Enumerates NONE and the in and out sides of a substitution.
 */
package com.gallemex.referee.common.enums;

public enum SUB_PLAYER {
    NONE,
    SUB_PLAYER_IN,
    SUB_PLAYER_OUT
}
