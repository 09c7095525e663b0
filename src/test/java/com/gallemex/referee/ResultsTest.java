/*
 * Robolectric tests of the Results section and the result-editing screens: the finished-games list
 * and its season filter, a game's result page with Teams, Match and Stats tabs, recreation of that
 * page, and the editor's add, edit and remove event forms. Tests reach a result by selecting the
 * results item in the navigation drawer and tapping a row by index (CUP or LEAGUE); the editor
 * opens from the league result's edit menu. Assertions compare rendered rows with values seeded in
 * the server's JSON data. After each save they check the server's match_logs and the match_info
 * score of fixture 15. Some tests change the seeded data or the user token so the server refuses a
 * request.
 */
package com.gallemex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.gallemex.referee.activity.MainActivity;
import com.gallemex.referee.activity.MatchEventAddActivity;
import com.gallemex.referee.activity.MatchEventEditActivity;
import com.gallemex.referee.activity.MatchResultActivity;
import com.gallemex.referee.activity.MatchResultEditActivity;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ResultsTest extends AppTest {
    private static final int CUP = 0, LEAGUE = 1; // rows of the finished games, newest first: fixtures 16 and 15

    private MainActivity results() {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer listener is called directly, and executePendingTransactions then commits the
        // fragment change so its views exist when the tests look them up.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_results));
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    private static View row(ListView list, int position) {
        // Builds the row with a null convertView, so any position can be read without layout or
        // scrolling.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads a TextView inside a given view, such as a list row built by row.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private MatchResultActivity resultOf(int game) {
        MainActivity main = results();
        ListView games = main.findViewById(R.id.lv_last_games);
        waitFor(() -> games.getAdapter().getCount() == 2);
        // A freshly built row is passed as the clicked view, and the row index is used as both
        // position and id.
        games.performItemClick(row(games, game), game, game);
        return follow(main);
    }

    private MatchResultEditActivity editor() {
        MatchResultActivity result = resultOf(LEAGUE);
        shadowOf(result).clickMenuItem(R.id.action_edit);
        MatchResultEditActivity editor = follow(result);
        // The editor is ready once the league game's eight log entries are listed.
        waitFor(() -> logs(editor).getCount() == 8);
        return editor;
    }

    private static ListView logs(Activity activity) {
        return activity.findViewById(R.id.lv_match_log);
    }

    private static PowerSpinnerView spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int items(PowerSpinnerView spinner) {
        // The spinner's adapter is cast to a RecyclerView adapter so its items can be counted.
        return ((RecyclerView.Adapter<?>) spinner.getSpinnerAdapter()).getItemCount();
    }

    private static void pick(Activity activity, int id, int index) {
        spinner(activity, id).selectItemByIndex(index);
    }

    private static int picked(Activity activity, int id) {
        return spinner(activity, id).getSelectedIndex();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Waits for the server's answers and the edit form's delayed restore of its choices. */
    private static void settle(BooleanSupplier condition) {
        // Each check first advances the main looper clock by a second, so delayed posts such as
        // the form's restore can run before the condition is tested.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    private static JsonObject log(int id) {
        return row("match_logs", id);
    }

    private static int logCount() {
        return server.data().getAsJsonArray("match_logs").size();
    }

    private static JsonObject leagueInfo() {
        return fixture(15).getAsJsonObject("match_info");
    }

    private static String score() {
        // The league score reads "local:visitor" from fixture 15's match_info; it starts at 2:2
        // and changes as goals are added or removed.
        return leagueInfo().get("local_goal").getAsInt() + ":" + leagueInfo().get("visitor_goal").getAsInt();
    }

    @Test
    public void resultsListTheFinishedGamesAndASeasonPickShowsThatSeason() {
        MainActivity main = results();
        ListView games = main.findViewById(R.id.lv_last_games);
        waitFor(() -> games.getAdapter().getCount() == 2);
        View cup = row(games, CUP);
        assertEquals("Hillcrest United", text(cup, R.id.tv_local_team_name));
        assertEquals("Valley Wanderers", text(cup, R.id.tv_visitor_team_name));
        assertEquals("1 : 1", text(cup, R.id.tv_score));
        // The cup game was drawn 1:1 and decided on penalties 4:3, so the penalty score is shown;
        // the league row below has none and hides it.
        assertEquals("4 : 3", text(cup, R.id.tv_penalty_score));
        assertEquals(View.VISIBLE, cup.findViewById(R.id.tv_penalty_score).getVisibility());
        assertEquals("0", text(cup, R.id.tv_yellow_card_cnt));
        assertEquals("1", text(cup, R.id.tv_red_card_cnt));
        assertEquals("05 Dec 18:00", text(cup, R.id.tv_date_day) + " " + text(cup, R.id.tv_date_month) + " " + text(cup, R.id.tv_date_time));
        View league = row(games, LEAGUE);
        assertEquals("2 : 2", text(league, R.id.tv_score));
        assertEquals(View.GONE, league.findViewById(R.id.tv_penalty_score).getVisibility());
        assertEquals("2", text(league, R.id.tv_yellow_card_cnt));
        assertEquals("1", text(league, R.id.tv_red_card_cnt));

        PowerSpinnerView season = main.findViewById(R.id.psv_season);
        waitFor(() -> items(season) == 2);
        // Index 0 is the league season, which has a single finished game.
        season.selectItemByIndex(0);
        waitFor(() -> games.getAdapter().getCount() == 1);
        assertEquals("Riverside Rovers", text(row(games, 0), R.id.tv_local_team_name));
        assertEquals("City League - Winter 2026", text(row(games, 0), R.id.tv_info));
    }

    @Test
    public void tappingAGameOpensItsResultWithTabs() {
        MatchResultActivity result = resultOf(CUP);
        assertEquals("Hillcrest United", text(result, R.id.tv_local_team_name));
        assertEquals("Valley Wanderers", text(result, R.id.tv_visitor_team_name));
        assertEquals("Wellington Cup - Cup 2027", text(result, R.id.tv_info));
        assertEquals("Hillcrest Stadium", text(result, R.id.tv_venue));
        assertEquals("05 Dec 18:00", text(result, R.id.tv_date_day) + " " + text(result, R.id.tv_date_month) + " " + text(result, R.id.tv_date_time));
        assertEquals("1 : 1", text(result, R.id.tv_score));
        assertEquals("4 : 3", text(result, R.id.tv_penalty_score));
        TabLayout tabs = result.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        // The three tab titles are checked together, in order.
        assertEquals("Teams Match Stats", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
    }

    /** One team-info row drawn as the list would draw it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View teamRow(RecyclerView list, int position) {
        // Creates and binds a new holder directly through the adapter, so any position can be read
        // without scrolling or layout.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A player's events as "icon text", e.g. "yellow_card_16 (Y1) 11'". */
    private static List<String> events(View playerRow) {
        ViewGroup grid = playerRow.findViewById(R.id.gl_event);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView event = (TextView) grid.getChildAt(i);
            // Each event's icon is its left compound drawable. Its resource id is matched against
            // the known event drawables and turned into the entry name, such as goal_16; an icon
            // that matches none stays "?".
            Drawable icon = event.getCompoundDrawables()[0];
            String name = "?";
            for (int id : new int[]{R.drawable.goal_16, R.drawable.own_goal_16, R.drawable.sub_16, R.drawable.assist_24,
                    R.drawable.yellow_card_16, R.drawable.red_card_16, R.drawable.penalty_16, R.drawable.penalty_failed_16}) {
                if (shadowOf(icon).getCreatedFromResId() == id) name = context().getResources().getResourceEntryName(id);
            }
            out.add(name + " " + event.getText().toString().trim());
        }
        return out;
    }

    @Test
    public void teamsTabShowsEachSidesPlayersWithTheirEventsAndTheManager() {
        MatchResultActivity result = resultOf(LEAGUE);
        waitFor(() -> result.findViewById(R.id.rcv_team_info) != null);
        RecyclerView players = result.findViewById(R.id.rcv_team_info);
        // The last of the twelve items carries the manager name, so "manager1" there means the
        // local side has been bound.
        waitFor(() -> players.getAdapter().getItemCount() == 12 && text(teamRow(players, 11), R.id.tv_manager_name).equals("manager1"));
        assertEquals("7 Omar Garcia", text(teamRow(players, 7), R.id.tv_player_number) + " " + text(teamRow(players, 7), R.id.tv_player_name));
        assertEquals(List.of("goal_16 06'"), events(teamRow(players, 7)));
        assertEquals(List.of("assist_24 06'"), events(teamRow(players, 6)));
        assertEquals(List.of("own_goal_16 38'"), events(teamRow(players, 4)));
        assertEquals(List.of("sub_16 25'"), events(teamRow(players, 8)));
        assertEquals(List.of("goal_16 40'"), events(teamRow(players, 2)));

        ((TabLayout) result.findViewById(R.id.tl_team)).getTabAt(1).select();
        // A player's events are listed in the order shown: two yellow cards at 11' and 31', then a
        // red at 31'.
        assertEquals(List.of("yellow_card_16 (Y1) 11'", "yellow_card_16 (Y3) 31'", "red_card_16 (R7) 31'"), events(teamRow(players, 3)));
        assertEquals(List.of("goal_16 17'"), events(teamRow(players, 5)));
        assertEquals("manager4", text(teamRow(players, 11), R.id.tv_manager_name));
    }

    @Test
    public void matchTabShowsTheLogNewestFirstAndStatsTheTotals() {
        MatchResultActivity result = resultOf(CUP);
        // The cup game has thirteen log entries, listed newest first, so the extra-time entry at
        // 120+10' comes before the 30' one.
        waitFor(() -> logs(result) != null && logs(result).getCount() == 13);
        View newest = row(logs(result), 0);
        assertEquals("120+10' VAL 2. Max Cruz (X)", text(newest, R.id.tv_match_time) + " " + text(newest, R.id.tv_team_name) + " " + text(newest, R.id.tv_player_info));
        View oldest = row(logs(result), 12);
        assertEquals("30' HIL 7. Rafael Park", text(oldest, R.id.tv_match_time) + " " + text(oldest, R.id.tv_team_name) + " " + text(oldest, R.id.tv_player_info));

        assertEquals("0", text(result, R.id.tv_yellow_card_cnt));
        assertEquals("1", text(result, R.id.tv_red_card_cnt));
        assertEquals("2", text(result, R.id.tv_goal_cnt));
        // Ten penalty attempts split into seven scored and three failed.
        assertEquals("10", text(result, R.id.tv_penalty_attempts_cnt));
        assertEquals("7", text(result, R.id.tv_penalty_score_cnt));
        assertEquals("3", text(result, R.id.tv_penalty_fail_cnt));
    }

    @Test
    public void aRotatedResultKeepsTheGameOnItsTabs() {
        // The recreated activity still names the local team on its first tab and still counts two
        // goals, so the game survives recreation.
        MatchResultActivity result = recreate(resultOf(CUP));
        waitFor(() -> logs(result) != null && logs(result).getCount() == 13);
        assertEquals("Hillcrest United", ((TabLayout) result.findViewById(R.id.tl_team)).getTabAt(0).getText());
        assertEquals("2", text(result, R.id.tv_goal_cnt));
    }

    private MatchEventAddActivity addForm(MatchResultEditActivity editor) {
        editor.findViewById(R.id.tv_add_event).performClick();
        MatchEventAddActivity add = follow(editor);
        // The form is ready once the player spinner lists ten players.
        waitFor(() -> items(spinner(add, R.id.psv_player)) == 10);
        return add;
    }

    @Test
    public void addingAnEventStoresItAndTheEditorListsIt() {
        MatchResultEditActivity editor = editor();
        MatchEventAddActivity add = addForm(editor);
        pick(add, R.id.psv_period, 2);
        // Minute 5 in period index 2 is stored as "25'MIN".
        type(add.getWindow().getDecorView(), R.id.et_time, "5");
        pick(add, R.id.psv_event_type, 0);
        pick(add, R.id.psv_goal_type, 0);
        assertEquals(View.VISIBLE, shown(add, R.id.ll_player_assist_container));
        // Player index 7 is saved as team member 107; the assist index 0 with the typed number 6
        // is saved as member 106.
        pick(add, R.id.psv_player, 7);
        pick(add, R.id.psv_player_assist, 0);
        assertEquals(View.VISIBLE, shown(add, R.id.ll_player_number_assist));
        type(add.getWindow().getDecorView(), R.id.et_player_number_assist, "6");
        add.findViewById(R.id.tv_save_event).performClick();
        waitFor(add::isFinishing);

        JsonObject stored = log(24);
        assertEquals("25'MIN", stored.get("time").getAsString());
        assertEquals(107, stored.get("team_member_id").getAsInt());
        assertEquals(106, stored.get("team_member_assist_id").getAsInt());
        // The new local goal moves the score from 2:2 to 3:2.
        assertEquals("3:2", score());

        // onResume is called on the editor by hand to stand for returning from the form, so the
        // editor reloads its log.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(editor); // back in the editor
        waitFor(() -> logs(editor).getCount() == 9);
        // The new 25' entry is listed first, with "<<" between the scorer and the assisting
        // player.
        assertEquals("25' 7. Omar Garcia << 6. Diego Fischer", text(row(logs(editor), 0), R.id.tv_match_time) + " " + text(row(logs(editor), 0), R.id.tv_player_info));
    }

    private static void refuses(Activity form, String message) {
        form.findViewById(R.id.tv_save_event).performClick();
        // waitFor is used here rather than a direct assertion, because some refusals only come
        // after a server reply.
        waitFor(() -> message.equals(toast()));
    }

    @Test
    public void addingAsksForEachMissingChoiceAndSendsNothing() {
        MatchEventAddActivity add = addForm(editor());
        View root = add.getWindow().getDecorView();
        refuses(add, "Please select the match period");
        pick(add, R.id.psv_period, 0);
        refuses(add, "Please enter the minute");
        type(root, R.id.et_time, "12");
        refuses(add, "Please select the event type");
        pick(add, R.id.psv_event_type, 0);
        refuses(add, "Please select the goal type");
        pick(add, R.id.psv_goal_type, 0);
        refuses(add, "Please select the player");
        pick(add, R.id.psv_player, 0);
        refuses(add, "Please enter the player number");
        type(root, R.id.et_player_number, "7");
        refuses(add, "Please select the assisting player");
        pick(add, R.id.psv_player_assist, 0);
        refuses(add, "Please enter the assisting player's number");
        // Switching the event type to index 3 brings in the checks for the player going out; index
        // 1 asks for a misconduct.
        pick(add, R.id.psv_event_type, 3);
        refuses(add, "Please select the player going out");
        pick(add, R.id.psv_player_out, 0);
        refuses(add, "Please enter the number of the player going out");
        pick(add, R.id.psv_event_type, 1);
        refuses(add, "Please select the misconduct");
        // Nothing has been sent yet: the server still holds 23 logs.
        assertEquals(23, logCount());

        pick(add, R.id.psv_misconduct, 0);
        // With the token replaced, the server refuses the request, the form shows the failure
        // toast and stays open, and no log is added.
        SharedPrefsUtils.setUserToken(context(), "expired"); // the session ran out meanwhile
        refuses(add, "Could not add the event");
        assertEquals(23, logCount());
        assertFalse(add.isFinishing());
    }

    private MatchEventEditActivity editForm(MatchResultEditActivity editor, int row, int player) {
        ListView list = logs(editor);
        list.performItemClick(row(list, row), row, row);
        MatchEventEditActivity edit = follow(editor);
        // The edit form restores its choices after a delay, so settle keeps advancing the clock
        // until the player spinner shows the expected index.
        settle(() -> picked(edit, R.id.psv_player) == player);
        return edit;
    }

    @Test
    public void editingAnEventShowsItsValuesFollowsTheGoalTypeAndSaves() {
        MatchEventEditActivity edit = editForm(editor(), 7, 7); // log 3: goal by #7, assist #6, 06'
        assertEquals(0, picked(edit, R.id.psv_period));
        assertEquals("06", text(edit, R.id.et_time));
        assertEquals(0, picked(edit, R.id.psv_event_type));
        assertEquals(0, picked(edit, R.id.psv_goal_type));
        assertEquals(6, picked(edit, R.id.psv_player_assist));
        assertEquals(View.VISIBLE, shown(edit, R.id.ll_player_assist_container));

        // Goal type index 2 hides the assist choice and index 0 shows it again; index 1 saves as
        // GOAL_FREE_KICK with no assist id and keeps the time "06'MIN".
        pick(edit, R.id.psv_goal_type, 2);
        assertEquals(View.GONE, shown(edit, R.id.ll_player_assist_container));
        pick(edit, R.id.psv_goal_type, 0);
        assertEquals(View.VISIBLE, shown(edit, R.id.ll_player_assist_container));
        pick(edit, R.id.psv_goal_type, 1);
        edit.findViewById(R.id.tv_save_event).performClick();
        waitFor(edit::isFinishing);
        assertEquals("GOAL_FREE_KICK", log(3).get("goal_type").getAsString());
        assertFalse(log(3).has("team_member_assist_id"));
        assertEquals("06'MIN", log(3).get("time").getAsString());
    }

    @Test
    public void removingAnEventAsksFirstAndRefusalsShowTheirMessages() {
        MatchResultEditActivity editor = editor();
        MatchEventEditActivity edit = editForm(editor, 0, 2); // log 10: free kick by #2, 40'
        edit.findViewById(R.id.tv_remove_event).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The first tap only asks for confirmation; the negative button cancels, and all 23 logs
        // remain.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(23, logCount());
        edit.findViewById(R.id.tv_remove_event).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertNull(log(10));
        // Removing log 10, a local goal, drops the score from 2:2 to 1:2.
        assertEquals("1:2", score());

        MatchEventEditActivity gone = editForm(editor, 1, 4); // log 9: own goal by #4, 38'
        // Log 9 is deleted from the server data behind the open form, so both update and remove
        // fail; each failure shows its own toast and the form stays open.
        server.data().getAsJsonArray("match_logs").remove(log(9));
        refuses(gone, "Could not update the event");
        gone.findViewById(R.id.tv_remove_event).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Could not remove the event".equals(toast()));
        assertFalse(gone.isFinishing());
    }
}
