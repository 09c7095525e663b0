/*
 * Plays live match events through MatchActivity against the test server. Each test checks both
 * what the screen counts and which event logs the server stored for the fixture. Helpers from
 * MatchTest open a fixture, kick off a half, open an event panel for the home or away side, pick
 * list rows, enter numbers and answer dialogs. After each event, the test waits until the
 * fixture's log count reaches the expected number. Cases cover cards and the substitute step that
 * follows a red card, deleting a log entry, substitutions with rolling subs, goals with and
 * without an assist, own goals, penalties, and the single-page mode used when player details are
 * not recorded.
 */
package com.gallemex.referee;

import static com.gallemex.referee.MatchTest.afterAnimation;
import static com.gallemex.referee.MatchTest.answer;
import static com.gallemex.referee.MatchTest.click;
import static com.gallemex.referee.MatchTest.count;
import static com.gallemex.referee.MatchTest.event;
import static com.gallemex.referee.MatchTest.kickOff;
import static com.gallemex.referee.MatchTest.logs;
import static com.gallemex.referee.MatchTest.number;
import static com.gallemex.referee.MatchTest.pick;
import static com.gallemex.referee.MatchTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.gallemex.referee.activity.MatchActivity;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.fragment.MatchAwayFragment;
import com.gallemex.referee.fragment.MatchHomeFragment;
import com.gallemex.referee.model.TeamLineUp;
import com.gallemex.referee.model.TeamMember;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Events of the live match: cards, substitutions and goals, with and without player details. */
public class MatchEventsTest extends AppTest {

    /**
     * Delegates to MatchTest.open with this instance, which owns the started activities.
     */
    private MatchActivity open(int id) {
        return MatchTest.open(this, id);
    }

    /** The fixture's one stored log of the event. */
    static JsonObject only(int fixture, String event) {
        // assertNull fails as soon as a second log of the event turns up; with no match, null is
        // returned.
        JsonObject found = null;
        for (JsonObject log : logs(fixture)) {
            if (log.get("match_event").getAsString().equals(event)) {
                assertNull(found);
                found = log;
            }
        }
        return found;
    }

    @Test
    public void aSecondYellowSendsOffAndARedCardAsksForASubstitute() {
        MatchActivity m = open(11);
        kickOff(m, R.id.ll_local_team, "FIRST_HALF", 11);
        event(true, R.id.ll_yellow_card);
        pick(m, R.id.lv_misconduct, 0);
        // Confirming before a player is picked only shows a hint toast and sends nothing.
        click(m, R.id.tv_match_event_confirm);
        assertEquals(context().getString(R.string.match_event_select_player), toast());
        pick(m, R.id.lv_match_player, 3);
        click(m, R.id.tv_match_event_confirm);
        afterAnimation();
        waitFor(() -> logs(11).size() == 1);
        assertEquals("4", text(m, R.id.tv_local_yellow_card));

        event(true, R.id.ll_yellow_card);
        pick(m, R.id.lv_misconduct, 1);
        // The second yellow goes to the same player, this time entered by the number 4.
        number(m, "4");
        click(m, R.id.tv_match_event_confirm);
        // The second yellow yields two logs, itself and an EVENT_RED_CARD, bringing the total to
        // three.
        waitFor(() -> logs(11).size() == 3);
        assertEquals(9, only(11, "EVENT_RED_CARD").get("misconduct_id").getAsInt());
        assertEquals(104, only(11, "EVENT_RED_CARD").get("team_member_id").getAsInt());
        // The yellow label falls back to None, and the red label shows 4.
        assertEquals("None", text(m, R.id.tv_local_yellow_card));
        assertEquals("4", text(m, R.id.tv_local_red_card));
        afterAnimation();
        // answer(false) declines the substitute offered after the sending-off.
        answer(false);
        event(true, R.id.ll_yellow_card);
        pick(m, R.id.lv_misconduct, 0);
        // The list still has 6 rows, but entering 4 is refused with the red-card message.
        assertEquals(6, count(m, R.id.lv_match_player));
        number(m, "4");
        click(m, R.id.tv_match_event_confirm);
        assertEquals(context().getString(R.string.match_event_player_red_card), toast());
        // Back closes the panel without logging anything.
        click(m, R.id.tv_menu_back);

        event(false, R.id.ll_red_card);
        pick(m, R.id.lv_misconduct, 0);
        pick(m, R.id.lv_match_player, 1);
        click(m, R.id.tv_match_event_confirm);
        afterAnimation();
        // Accepting the substitute step and picking a bench player adds a sub log, the fifth in
        // all.
        answer(true);
        pick(m, R.id.lv_match_player, 0);
        click(m, R.id.tv_match_event_confirm);
        waitFor(() -> logs(11).size() == 5);
        // The substitute's log names both the player coming on and the one going off.
        JsonObject sub = only(11, "EVENT_SUB");
        assertEquals(208, sub.get("team_member_id").getAsInt());
        assertEquals(202, sub.get("team_member_out_id").getAsInt());
        afterAnimation();
        assertEquals("2", text(m, R.id.tv_visitor_red_card));
        assertEquals("1", text(m, R.id.tv_visitor_sub));

        click(m, R.id.tv_match_menu);
        click(m, R.id.ll_menu_log);
        // After one entry is deleted from the log, exactly one red card remains, for member 202.
        pick(m, R.id.lv_match_log, 2);
        answer(true);
        waitFor(() -> logs(11).size() == 4);
        assertEquals(202, only(11, "EVENT_RED_CARD").get("team_member_id").getAsInt());
    }

    @Test
    public void aSubstitutionSwapsTheLineUpAndWithRollingSubsThePlayerOutReturnsToTheBench() {
        MatchActivity m = open(13);
        kickOff(m, R.id.ll_local_team, "FIRST_HALF", 13);
        // The away side's replacement for its sent-off player is given up.
        event(false, R.id.ll_red_card);
        pick(m, R.id.lv_misconduct, 0);
        pick(m, R.id.lv_match_player, 1);
        click(m, R.id.tv_match_event_confirm);
        afterAnimation();
        answer(true);
        // Back at the substitute step gives up the replacement, so only the red card is logged.
        click(m, R.id.tv_menu_back);
        waitFor(() -> logs(13).size() == 1);

        event(true, R.id.ll_sub);
        pick(m, R.id.lv_match_player, 0);
        click(m, R.id.tv_match_event_confirm);
        // After the player going off is chosen, the next list has 7 rows.
        assertEquals(7, count(m, R.id.lv_match_player));
        pick(m, R.id.lv_match_player, 4);
        click(m, R.id.tv_match_event_confirm);
        waitFor(() -> logs(13).size() == 2);
        // Member 208 comes on and 205 goes off.
        assertEquals(208, logs(13).get(1).get("team_member_id").getAsInt());
        assertEquals(205, logs(13).get(1).get("team_member_out_id").getAsInt());
        afterAnimation();
        assertEquals("1", text(m, R.id.tv_local_sub));

        event(true, R.id.ll_sub);
        ListView list = m.findViewById(R.id.lv_match_player);
        // The first list of the next sub now holds two rows, the second with shirt number 5.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(5, ((TeamMember) list.getAdapter().getItem(1)).player_number);
        pick(m, R.id.lv_match_player, 0);
        click(m, R.id.tv_match_event_confirm);
        // The rows differ in type between steps: TeamMember before the confirm and TeamLineUp
        // after it, with the seventh numbered 12.
        assertEquals(12, ((TeamLineUp) list.getAdapter().getItem(6)).player_number);
    }

    @Test
    public void goalsWithOrWithoutAssistAndOwnGoalsCountForTheOtherSide() {
        MatchActivity m = open(11);
        kickOff(m, R.id.ll_local_team, "FIRST_HALF", 11);
        // A goal given up at its assist step is not counted.
        event(true, R.id.ll_goal);
        click(m, R.id.tv_goal_score);
        pick(m, R.id.lv_match_player, 6);
        click(m, R.id.tv_match_event_confirm);
        // answer(true) leads to the assist step, which Back then abandons.
        answer(true);
        click(m, R.id.tv_menu_back);
        // Nothing was logged, so the score stays 0.
        assertEquals("0", text(m, R.id.tv_local_team_score));

        event(true, R.id.ll_goal);
        click(m, R.id.tv_goal_score);
        pick(m, R.id.lv_match_player, 6);
        click(m, R.id.tv_match_event_confirm);
        // answer(false) skips the assist, and the goal is logged at once.
        answer(false);
        waitFor(() -> logs(11).size() == 1);
        afterAnimation();

        event(true, R.id.ll_goal);
        click(m, R.id.tv_goal_score);
        pick(m, R.id.lv_match_player, 5);
        click(m, R.id.tv_match_event_confirm);
        // Accepting the assist step and picking a second player stores team_member_assist_id, here
        // 105.
        answer(true);
        pick(m, R.id.lv_match_player, 4);
        click(m, R.id.tv_match_event_confirm);
        waitFor(() -> logs(11).size() == 2);
        assertEquals(105, logs(11).get(1).get("team_member_assist_id").getAsInt());
        afterAnimation();

        event(true, R.id.ll_goal);
        // A home own goal counts for the away side. Both scores end at 2: home from its two goals,
        // away from the own goal and the penalty.
        click(m, R.id.tv_goal_own);
        pick(m, R.id.lv_match_player, 1);
        click(m, R.id.tv_match_event_confirm);
        afterAnimation();
        waitFor(() -> logs(11).size() == 3);
        event(false, R.id.ll_goal);
        click(m, R.id.tv_goal_penalty);
        // The penalty scorer is entered by the number 3, which is stored as member 203.
        number(m, "3");
        click(m, R.id.tv_match_event_confirm);
        afterAnimation();
        waitFor(() -> logs(11).size() == 4);
        assertEquals("GOAL_OWN", logs(11).get(2).get("goal_type").getAsString());
        assertEquals(203, logs(11).get(3).get("team_member_id").getAsInt());
        assertEquals("2", text(m, R.id.tv_local_team_score));
        assertEquals("2", text(m, R.id.tv_visitor_team_score));
        // The fixture's match_info on the server keeps the away tally as well.
        assertEquals(2, fixture(11).getAsJsonObject("match_info").get("visitor_goal").getAsInt());
    }

    @Test
    public void withoutPlayerDetailsMainIsTheOnlyPageAndHomeOrAwayScoresAtOnceDuringPlay() {
        SharedPrefsUtils.setRecordPlayerDetails(context(), false);
        MatchActivity m = open(11);
        ViewPager2 pager = m.findViewById(R.id.match_pager);
        // With details off, the pager holds only the main page.
        assertEquals(1, pager.getAdapter().getItemCount());
        click(m, R.id.tv_match_home);
        // Before kick-off, a home tap only shows the kick-off prompt.
        assertEquals(context().getString(R.string.match_event_kick_off), toast());

        kickOff(m, R.id.ll_local_team, "FIRST_HALF", 11);
        click(m, R.id.tv_match_home);
        // A home goal, then an away own goal, bring the home score to 2.
        click(m, R.id.tv_goal_score);
        afterAnimation();
        click(m, R.id.tv_match_away);
        click(m, R.id.tv_goal_own);
        afterAnimation();
        waitFor(() -> logs(11).size() == 2);
        // Without details no player is chosen, and player_number is stored as -1.
        assertEquals(-1, logs(11).get(0).get("player_number").getAsInt());
        assertEquals("2", text(m, R.id.tv_local_team_score));

        // Ending the first half, kicking off the second and ending it brings the fixture to
        // IDLE_FULL.
        click(m, R.id.tv_end_half);
        kickOff(m, 0, "SECOND_HALF", 11);
        click(m, R.id.tv_end_half);
        waitFor(() -> "IDLE_FULL".equals(status(11)));
        click(m, R.id.tv_match_away);
        // After full time, a tap is refused with a toast and no log is added.
        assertEquals(context().getString(R.string.action_not_allowed), toast());
        assertEquals(2, logs(11).size());
    }

    /**
     * Reads the team short name shown on a home or away page.
     */
    private static String shortName(Fragment page) {
        return ((TextView) page.requireView().findViewById(R.id.tv_team_short_name)).getText().toString();
    }

    @Test
    public void aMatchOpenedAfterOneWithoutPlayerDetailsHasItsOwnHomeAndAwayPages() {
        SharedPrefsUtils.setRecordPlayerDetails(context(), false);
        ActivityController<MatchActivity> first;
        synchronized (server) {
            // Built directly rather than through start, so the test can destroy this activity
            // itself before the next match opens.
            first = Robolectric.buildActivity(MatchActivity.class, MatchTest.intent(11)).setup();
        }
        MatchActivity m = MatchTest.loaded(first.get());
        kickOff(m, R.id.ll_local_team, "FIRST_HALF", 11);
        // Back during play asks for confirmation, which answer(true) accepts.
        m.onBackPressed();
        answer(true);
        // The first match is destroyed before the second opens, so the second's home and away
        // pages must be built with fixture 12's teams.
        first.pause().stop().destroy();

        SharedPrefsUtils.setRecordPlayerDetails(context(), true);
        MatchActivity next = open(12);
        kickOff(next, 0, "SECOND_HALF", 12);
        event(true, R.id.ll_yellow_card);
        // The static page fragments show fixture 12's short names, HAR and VAL.
        assertEquals("HAR", shortName(MatchHomeFragment.fragment));
        assertEquals("VAL", shortName(MatchAwayFragment.fragment));
        pick(next, R.id.lv_misconduct, 0);
        pick(next, R.id.lv_match_player, 0);
        click(next, R.id.tv_match_event_confirm);
        // The card is fixture 12's third log and names member 301.
        waitFor(() -> logs(12).size() == 3);
        assertEquals(301, logs(12).get(2).get("team_member_id").getAsInt());
    }
}
