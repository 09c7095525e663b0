/*
 * Stores a user email, id, token and a record-player-details flag in the app's default
 * SharedPreferences. Each setter writes through apply, so the save to disk is asynchronous but
 * getters see the new value at once. Getters fall back to null for the strings, 0 for the id and
 * true for the flag.
 */
package com.gallemex.referee.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsUtils {
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String USER_ID = "USER_ID";
    private static final String USER_TOKEN = "USER_TOKEN";
    private static final String RECORD_PLAYER_DETAILS = "RECORD_PLAYER_DETAILS";

    /**
     * Looked up again on every call; all keys here share the one default preferences file.
     */
    private static SharedPreferences getPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setUserEmail(Context context, String userEmail) {
        getPref(context).edit().putString(USER_EMAIL, userEmail).apply();
    }

    public static String getUserEmail(Context context) {
        return getPref(context).getString(USER_EMAIL, null);
    }

    public static void setUserId(Context context, int userId) {
        getPref(context).edit().putInt(USER_ID, userId).apply();
    }

    public static int getUserId(Context context) {
        // 0 is returned when no id was stored, so callers cannot tell it from a stored 0.
        return getPref(context).getInt(USER_ID, 0);
    }

    public static void setUserToken(Context context, String userToken) {
        getPref(context).edit().putString(USER_TOKEN, userToken).apply();
    }

    public static String getUserToken(Context context) {
        return getPref(context).getString(USER_TOKEN, null);
    }


    public static void setRecordPlayerDetails(Context context, boolean isView) {
        getPref(context).edit().putBoolean(RECORD_PLAYER_DETAILS, isView).apply();
    }

    public static boolean getRecordPlayerDetails(Context context) {
        return getPref(context).getBoolean(RECORD_PLAYER_DETAILS, true);
    }
}
