/*
 * Collects static helpers: Base64 encoding, splitting date strings into parts, match clock text
 * per MATCH_STATUS, vibration, lookups by player number, team abbreviations and default half
 * lengths picked from a name. The date helpers never throw; on bad or null input they return "--"
 * or 0. The clock formatters take seconds elapsed in the current phase and add the minutes of
 * phases already played, using half_time and extra_half_time from Game and the period count.
 */
package com.gallemex.referee.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;
import android.util.TypedValue;

import com.gallemex.referee.common.AppConstants;
import com.gallemex.referee.common.enums.GOAL_TYPE;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchPeriod;
import com.gallemex.referee.model.TeamLineUp;
import com.gallemex.referee.model.TeamMember;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {

    /**
     * Null input is caught and gives null. Base64.DEFAULT wraps long output and ends it with a
     * newline.
     */
    public static String getBase64(String input){
        String base64 = null; //encode data using BASE64
        try {
            byte[] data = input.getBytes("UTF-8");
            base64 = Base64.encodeToString(data, Base64.DEFAULT);
        }
        catch (Exception e){}

        return base64;
    }

    public static String getTime(String dateStr) {
        try {
            // Expects yyyy-MM-dd HH:mm:ss; any parse failure, including null input, gives "--".
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date mDate = simpleDateFormat.parse(dateStr);
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(mDate);
        } catch (Exception e) {
            return "--";
        }
    }

    public static String getDay(String dateStr) {
        try {
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date mDate = simpleDateFormat.parse(dateStr);
            return new SimpleDateFormat("dd", Locale.getDefault()).format(mDate);
        } catch (Exception e) {
            return "--";
        }
    }

    public static String getMonth(String dateStr) {
        try {
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date mDate = simpleDateFormat.parse(dateStr);
            // MMM gives the month abbreviation in the device locale.
            return new SimpleDateFormat("MMM", Locale.getDefault()).format(mDate);
        } catch (Exception e) {
            return "--";
        }
    }

    public static String getYear(String dateStr) {
        try {
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date mDate = simpleDateFormat.parse(dateStr);
            return new SimpleDateFormat("yyyy", Locale.getDefault()).format(mDate);
        } catch (Exception e) {
            return "--";
        }
    }

    public static int getDayShort(String dateStr) {
        try {
            // Only the date part is required; parse stops after it and ignores any trailing time
            // text.
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date mDate = simpleDateFormat.parse(dateStr);
            String dayString = new SimpleDateFormat("dd", Locale.getDefault()).format(mDate);
            return Integer.parseInt(dayString);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getMonthShort(String dateStr) {
        try {
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date mDate = simpleDateFormat.parse(dateStr);
            String monthString = new SimpleDateFormat("MM", Locale.getDefault()).format(mDate);
            // Minus one makes the month zero-based like Calendar months, so March gives 2. A parse
            // failure also gives 0, the same as January.
            return Integer.parseInt(monthString) - 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getYearShort(String dateStr) {
        try {
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date mDate = simpleDateFormat.parse(dateStr);
            String yearString = new SimpleDateFormat("yyyy", Locale.getDefault()).format(mDate);
            return Integer.parseInt(yearString);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Counts down within the current phase: with half_time 45 and sec 600, 2700 - 600 = 2100
     * seconds left, shown as "35:00".
     */
    public static String getDownTimeFromSec(int sec, MATCH_STATUS matchStatus, Game game) {
        int total_sec;
        // Statuses other than the four playing halves use the regular half length.
        total_sec = game.half_time * 60;
        if(matchStatus == MATCH_STATUS.FIRST_HALF || matchStatus == MATCH_STATUS.SECOND_HALF)
            total_sec = game.half_time * 60;
        else if(matchStatus == MATCH_STATUS.EXTRA_FIRST_HALF || matchStatus == MATCH_STATUS.EXTRA_SECOND_HALF)
            total_sec = game.extra_half_time * 60;

        // Once sec passes the phase length the result turns negative: 30 seconds over gives min 0
        // and sec1 -30, shown as "00:-30".
        int left_sec = total_sec - sec;

        int min = left_sec/60;
        int sec1 = left_sec%60;
        return String.format("%02d:%02d", min, sec1);
    }

    /**
     * Counts up and adds the earlier phases: in EXTRA_SECOND_HALF with half_time 45, period_cnt 2,
     * extra_half_time 15 and sec 125, min is 2 + 90 + 15 = 107, shown as "107:05". Other statuses,
     * FIRST_HALF included, show only the time elapsed in the phase.
     */
    public static String getTimeFromSec(int sec, MATCH_STATUS matchStatus, Game game, int period_cnt) {
        int min = sec/60;
        int sec1 = sec%60;
        if(matchStatus == MATCH_STATUS.SECOND_HALF)
            min += game.half_time;

        else if(matchStatus == MATCH_STATUS.EXTRA_FIRST_HALF)
            min += game.half_time*period_cnt;

        else if(matchStatus == MATCH_STATUS.EXTRA_SECOND_HALF){
            min += game.half_time*period_cnt;
            min += game.extra_half_time;
        }

        return String.format("%02d:%02d", min, sec1);
    }

    public static String getFormattedTimeFromSec(int sec, MATCH_STATUS matchStatus, Game game, int period_cnt) {
        // Rounds up to whole minutes, so 61 seconds counts as minute 2 and 0 seconds as 0.
        int min = (int) Math.ceil(sec/60f);
        String time_result = "";

        if(matchStatus == MATCH_STATUS.SECOND_HALF){
            min += game.half_time;
        }

        else if(matchStatus == MATCH_STATUS.EXTRA_FIRST_HALF){
            min += game.half_time*period_cnt;
        }

        else if(matchStatus == MATCH_STATUS.EXTRA_SECOND_HALF){
            min += game.half_time*period_cnt;
            min += game.extra_half_time;
        }
        else if(matchStatus == MATCH_STATUS.FIRST_ADDITION){
            // In added-time statuses the elapsed minutes become a "+NN" suffix and min becomes the
            // base minute: FIRST_ADDITION, half_time 45 and 90 seconds give "45+02'MIN".
            time_result = String.format("+%02d", min);
            min = game.half_time;
        }
        else if(matchStatus == MATCH_STATUS.SECOND_ADDITION){
            time_result = String.format("+%02d", min);

            // With two periods and half_time 45 the base is 90.
            min = game.half_time*period_cnt;
        }
        else if(matchStatus == MATCH_STATUS.EXTRA_FIRST_ADDITION){
            time_result = String.format("+%02d", min);

            min = game.half_time*period_cnt;
            min += game.extra_half_time;
        }
        else if(matchStatus == MATCH_STATUS.EXTRA_SECOND_ADDITION){
            time_result = String.format("+%02d", min);

            // Both extra halves are counted here, as extra_half_time times period_cnt.
            min = game.half_time*period_cnt;
            min += game.extra_half_time*period_cnt;
        }
        else if(matchStatus == MATCH_STATUS.PENALTY){
            time_result = String.format("+%02d", min);

            // Penalties use the same base as the end of extra time, with the elapsed minutes as
            // the suffix.
            min = game.half_time*period_cnt;
            min += game.extra_half_time*period_cnt;
        }

        // Statuses not matched above, such as FIRST_HALF or the idle phases, show just the rounded
        // elapsed minutes.
        return String.format("%02d", min) + time_result + "'MIN";
    }

    public static String getCurrentTimeA() {
        Calendar calendar = Calendar.getInstance();
        // 12-hour clock with an AM/PM marker, in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        return simpleDateFormat.format(calendar.getTime());
    }

    public static long getCurrentTimeInSec() {
        return System.currentTimeMillis()/1000;
    }

    public static String goalType(GOAL_TYPE goal_type){
        switch (goal_type) {
            case GOAL_FREE_KICK:
                return "Free Kick";
            case GOAL_PENALTY:
                return "Penalty";
            case GOAL_OWN:
                return "Own Goal";
            case GOAL_SCORE:
                return "Goal";
            default: return "None";
        }
    }

    public static void startVibrate(Context context) {
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrate for 70 seconds
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // One shot of 70000 ms at amplitude 2 on the 1 to 255 scale.
            v.vibrate(VibrationEffect.createOneShot(70000, 2));
        }else{
            // Older platforms have no amplitude control, so the default strength is used.
            v.vibrate(70000);
        }
    }

    public static void stopVibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Stops any vibration in progress, including the long one from startVibrate.
        v.cancel();
    }

    public static TeamMember getTeamMemberByPlayerNumber(ArrayList<TeamMember> teamMemberArrayList, int playerNumber) {
        if(teamMemberArrayList == null) return null;

        // Returns the first member with that number; later duplicates are never reached.
        for(TeamMember teamMember:teamMemberArrayList){
            if(teamMember.player_number == playerNumber)
                return teamMember;
        }

        return null;
    }

    public static TeamLineUp getTeamMemberByPlayerNumberInLineUp(ArrayList<TeamLineUp> teamLineUpArrayList, int playerNumber) {
        if(teamLineUpArrayList == null) return null;

        // Same first-match rule as getTeamMemberByPlayerNumber, applied to line-up entries.
        for(TeamLineUp teamLineUp:teamLineUpArrayList){
            if(teamLineUp.player_number == playerNumber)
                return teamLineUp;
        }

        return null;
    }

    public static String getTeamShortName(String full_name) {
        String shortName = null;
        try {
            // Removes spaces, then keeps up to TEAM_SHORT_NAME_LEN characters in upper case: "la
            // fc" gives "LAF" and "ab" gives "AB". Null input is caught and gives null.
            String compactName = full_name.replace(" ", "");
            shortName = compactName.substring(0, Math.min(Constants.TEAM_SHORT_NAME_LEN, compactName.length())).toUpperCase();
        } catch (Exception e) { }

        return shortName;
    }

    public static float convertSpToPixels(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getDefaultHalfTime(String time_name) {
        // Matches by substring in the order below; null, or a name containing none of the texts,
        // gets 45 minutes.
        if(time_name == null) return 45;

        if(time_name.contains("Wellington"))
            return 45;
        else if(time_name.contains("City League"))
            return 20;
        else if(time_name.contains("Twilight"))
            return 20;
        return 45;
    }

    public static int getDefaultExtraHalfTime(String time_name) {
        // Uses the same substring order as getDefaultHalfTime, with 15 minutes when nothing
        // matches.
        if(time_name == null) return 15;

        if(time_name.contains("Wellington"))
            return 15;
        else if(time_name.contains("City League"))
            return 5;
        else if(time_name.contains("Twilight"))
            return 5;
        return 15;
    }

    public static boolean isTwoPeriod(Game game){
        MatchPeriod currentPeriod = null;
        // Finds game.match_period_id in AppConstants.MATCH_PERIOD_LIST; if ids repeat, the last
        // match wins.
        for (MatchPeriod matchPeriod: AppConstants.MATCH_PERIOD_LIST){
            if(matchPeriod.id == game.match_period_id) {
                currentPeriod = matchPeriod;
            }
        }
        // An unknown id gives false, and so does any period count other than 2.
        if(currentPeriod == null) return false;

        if(currentPeriod.period_cnt == 2)
            return true;
        return false;
    }
}
