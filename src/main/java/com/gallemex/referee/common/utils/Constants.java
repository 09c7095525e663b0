/*
 * Holds request codes for permission prompts and activity results, and the three-letter
 * abbreviation length that Util.getTeamShortName uses.
 */
package com.gallemex.referee.common.utils;

public class Constants {
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public static final int ACTIVITY_ASK_MULTIPLE_PERMISSIONS = 1002;

    public static final int TEAM_SHORT_NAME_LEN = 3;

    public static final int ACTIVITY_REQUEST_TEAM_PROFILE = 1000;
    public static final int ACTIVITY_REQUEST_TEAM_MEMBER_EDIT = 1001;
    public static final int ACTIVITY_REQUEST_PICK_IMAGE_GALLERY = 1003;
}
