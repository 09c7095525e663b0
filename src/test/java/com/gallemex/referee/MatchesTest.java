/*
 * Robolectric tests of the referee's Matches screen and the screens reached from it: the
 * upcoming-games list and its season filter, the swipe action that deactivates a game, the match
 * preview, each team's players, line-ups on the field, and the match options form. Each test
 * starts from matches(), which signs in and launches MainActivity. It then moves forward by
 * clicking views and taking the next activity with follow. Assertions read the rendered views and
 * the server's JSON rows (fixture, row, server.data()), so the expected names, ids and counts
 * mirror that seeded data. Some tests change the seeded data or shared preferences before they
 * open a screen.
 */
package com.gallemex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gallemex.referee.activity.LineUpActivity;
import com.gallemex.referee.activity.MainActivity;
import com.gallemex.referee.activity.MatchActivity;
import com.gallemex.referee.activity.MatchOptionActivity;
import com.gallemex.referee.activity.MatchPreviewActivity;
import com.gallemex.referee.activity.TeamPlayersActivity;
import com.gallemex.referee.common.AppConstants;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.model.Game;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.suke.widget.SwitchButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MatchesTest extends AppTest {

    /** The Matches screen of the signed-in referee, once its seasons and games have come. */
    private MainActivity matches() {
        // Signing in comes first, so MainActivity starts for the signed-in referee.
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        PowerSpinnerView seasons = main.findViewById(R.id.psv_season);
        // One wait covers three separate loads: two seasons in the spinner, at least one game row,
        // and two entries in the shared AppConstants.MATCH_PERIOD_LIST. The options tests later
        // pick match periods by index and rely on that list being filled.
        waitFor(() -> seasons.getSpinnerAdapter().getItemCount() == 2 && list(main).getCount() > 0
                && AppConstants.MATCH_PERIOD_LIST.size() == 2);
        return main;
    }

    private static SwipeMenuListView list(MainActivity main) {
        return main.findViewById(R.id.lv_upcoming_games);
    }

    /** The rows the list shows, as "local v visitor". */
    private static List<String> rows(MainActivity main) {
        ListView list = list(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter with a null convertView, so its text can be
            // read even when the row is not laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_local_team_name)).getText() + " v "
                    + ((TextView) row.findViewById(R.id.tv_visitor_team_name)).getText());
        }
        return rows;
    }

    /**
     * Finds a row by Game.id rather than by order, so lookups still work after filtering or
     * removal changes the order; an id that is not listed fails the test with an AssertionError.
     */
    private static int position(MainActivity main, int fixtureId) {
        ListView list = list(main);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Game) list.getItemAtPosition(i)).id == fixtureId) return i;
        }
        throw new AssertionError("fixture " + fixtureId + " not listed");
    }

    /** Taps the fixture's row and opens its preview. */
    private MatchPreviewActivity preview(MainActivity main, int fixtureId) {
        int pos = position(main, fixtureId);
        // performItemClick with a null view still fires the list's item listener; the position is
        // passed as both position and id.
        list(main).performItemClick(null, pos, pos);
        return follow(main);
    }

    private MatchOptionActivity options(MatchPreviewActivity preview) {
        // Choosing the edit menu item on the preview opens the options form, which follow then
        // returns.
        shadowOf(preview).clickMenuItem(R.id.action_edit);
        return follow(preview);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant and metaState is 0; recycle hands the
        // pooled event back once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void listsTheRefereesUpcomingGamesAndFiltersBySeason() {
        MainActivity main = matches();
        // The default season lists all four upcoming games, in this order.
        assertEquals(Arrays.asList("Riverside Rovers v Hillcrest United", "Harbor Athletic v Valley Wanderers",
                "Hillcrest United v Harbor Athletic", "Valley Wanderers v Riverside Rovers"), rows(main));
        View row = list(main).getAdapter().getView(0, null, list(main));
        assertEquals("City League - Winter 2026", ((TextView) row.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("Riverside Park", ((TextView) row.findViewById(R.id.tv_venue)).getText().toString());

        PowerSpinnerView seasons = main.findViewById(R.id.psv_season);
        // Index 1 is the second season, "Cup 2027"; the list reloads asynchronously, so the test
        // waits until exactly two rows remain.
        seasons.selectItemByIndex(1);
        assertEquals("Cup 2027", seasons.getText().toString());
        waitFor(() -> rows(main).size() == 2);
        assertEquals(Arrays.asList("Hillcrest United v Harbor Athletic", "Valley Wanderers v Riverside Rovers"), rows(main));
    }

    @Test
    public void swipedRowsButtonMakesTheGameInactive() {
        MainActivity main = matches();
        SwipeMenuListView list = list(main);
        // Idling the main looper for a second lets the list lay out, so getChildAt returns a real
        // row whose top and height can be measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getChildAt takes a visible-child index, which matches the adapter position only while
        // the list is scrolled to the top, as it is here.
        ViewGroup row = (ViewGroup) list.getChildAt(position(main, 12));
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        // The gesture starts 20 px inside the right edge, moves left in five 20 px steps and lifts
        // 100 px left of the start, which is a horizontal swipe that opens the row's menu.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) touch(list, MotionEvent.ACTION_MOVE, x - 20 * i, y);
        touch(list, MotionEvent.ACTION_UP, x - 100, y);
        // "swipe_menu_item_0" is the tag the swipe menu library gives the first button; a visible
        // parent shows that the menu opened.
        View button = row.findViewWithTag("swipe_menu_item_0");
        assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());

        button.performClick();
        // Deactivating fixture 12 drops it from the list, leaving three of the four rows, and its
        // server row now stores inactive as 1.
        waitFor(() -> rows(main).size() == 3);
        assertFalse(rows(main).contains("Harbor Athletic v Valley Wanderers"));
        assertEquals(1, fixture(12).get("inactive").getAsInt());
    }

    @Test
    public void previewShowsTheGameAndResumeForAGameUnderWay() {
        MainActivity main = matches();
        // Fixture 11 has not started yet, so its button reads "Start match".
        MatchPreviewActivity preview = preview(main, 11);
        assertEquals("10:00", text(preview, R.id.tv_date_time));
        assertEquals("09", text(preview, R.id.tv_date_day));
        assertEquals("Jan", text(preview, R.id.tv_date_month));
        assertEquals("Riverside Park", text(preview, R.id.tv_venue));
        assertEquals("City League - Winter 2026", text(preview, R.id.tv_competition_season));
        assertEquals("Group A", text(preview, R.id.tv_division));
        assertEquals("Round 3", text(preview, R.id.tv_round));
        assertEquals("Riverside Rovers", text(preview, R.id.tv_local_team_name));
        assertEquals("Hillcrest United", text(preview, R.id.tv_visitor_team_name));
        // Team colors are applied as SRC_IN color filters on the color views' backgrounds, and the
        // check compares the filter objects with equals.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#C62828"), PorterDuff.Mode.SRC_IN),
                preview.findViewById(R.id.vw_local_team_color).getBackground().getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#1565C0"), PorterDuff.Mode.SRC_IN),
                preview.findViewById(R.id.vw_visitor_team_color).getBackground().getColorFilter());
        assertEquals("Start match", text(preview, R.id.tv_start_match));

        // Fixture 12 is already under way, so the same button reads "Resume match" and opens
        // MatchActivity with the Game parcelled under "game".
        MatchPreviewActivity underWay = preview(main, 12);
        assertEquals("Resume match", text(underWay, R.id.tv_start_match));
        underWay.findViewById(R.id.tv_start_match).performClick();
        Intent match = started(underWay);
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(12, ((Game) match.getParcelableExtra("game")).id);
    }

    private static List<String> players(TeamPlayersActivity screen) {
        ListView list = screen.findViewById(R.id.lv_lineup);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The photo check runs inside the loop, so every row must show the member drawable,
            // not only the rows whose text is checked.
            assertEquals(R.drawable.member, shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_player_photo)).getDrawable()).getCreatedFromResId());
            rows.add(((TextView) row.findViewById(R.id.tv_player_number)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_player_name)).getText());
        }
        return rows;
    }

    @Test
    public void playersOfEitherTeamShowNumberNameAndPhoto() {
        MatchPreviewActivity preview = preview(matches(), 11);
        preview.findViewById(R.id.tv_local_players).performClick();
        TeamPlayersActivity local = follow(preview);
        // Each team has nine players in the seed data; the first and ninth rows are checked as
        // "number name".
        waitFor(() -> ((ListView) local.findViewById(R.id.lv_lineup)).getCount() == 9);
        List<String> rows = players(local);
        assertEquals("1 Liam Alvarez", rows.get(0));
        assertEquals("13 Leo Ibarra Jr.", rows.get(8));

        preview.findViewById(R.id.tv_visitor_players).performClick();
        TeamPlayersActivity visitor = follow(preview);
        waitFor(() -> ((ListView) visitor.findViewById(R.id.lv_lineup)).getCount() == 9);
        assertEquals("1 Ivan Jensen", players(visitor).get(0));
        assertEquals("13 Theo Ramos Jr.", players(visitor).get(8));
    }

    /** The badges on the field as "number. name @ horizontal bias, vertical bias". */
    private static List<String> badges(LineUpActivity screen) {
        ConstraintLayout field = screen.findViewById(R.id.vw_content);
        List<String> badges = new ArrayList<>();
        for (int i = 0; i < field.getChildCount(); i++) {
            // Each child of the field is taken to be a badge group whose second child holds the
            // "number. name" text.
            ViewGroup badge = (ViewGroup) field.getChildAt(i);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) badge.getLayoutParams();
            // The horizontal and vertical biases are ConstraintLayout fractions from 0 to 1 that
            // place the badge on the field.
            badges.add(((TextView) badge.getChildAt(1)).getText() + " @ " + lp.horizontalBias + ", " + lp.verticalBias);
        }
        return badges;
    }

    /** The badges the stored line-up of the team should give. */
    private static List<String> stored(int fixtureId, int teamId) {
        List<String> badges = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray("line_ups")) {
            JsonObject l = e.getAsJsonObject();
            // Skips line-up rows for other fixtures or teams; the badges come out in the server
            // array's order, which the screen is expected to keep.
            if (l.get("fixture_id").getAsInt() != fixtureId || l.get("team_id").getAsInt() != teamId) continue;
            JsonObject member = row("members", l.get("member_id").getAsInt());
            JsonObject user = row("users", member.get("user_id").getAsInt());
            // The expected vertical bias is 1 - pos_y, so the stored y counts from the opposite
            // edge to the layout bias; pos_y 0.92 gives a bias of 1f - 0.92f, about 0.08. The same
            // float expression is used below so the values match exactly.
            badges.add(member.get("player_number").getAsInt() + ". " + user.get("first_name").getAsString() + " "
                    + user.get("last_name").getAsString() + " @ " + l.get("pos_x").getAsFloat() + ", " + (1f - l.get("pos_y").getAsFloat()));
        }
        return badges;
    }

    private LineUpActivity lineUp(MatchPreviewActivity preview, int side) {
        preview.findViewById(side).performClick();
        LineUpActivity screen = follow(preview);
        // The line-up screen shows a dialog while it loads; once the latest dialog is hidden, the
        // badges have been placed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void lineUpOfEitherTeamPlacesOneBadgePerStarter() {
        MainActivity main = matches();
        MatchPreviewActivity preview = preview(main, 11);
        List<String> local = badges(lineUp(preview, R.id.tv_local_line_up));
        // The local side has seven starters, one badge each, out of its nine players.
        assertEquals(7, local.size());
        assertEquals(stored(11, 1), local);
        assertEquals("1. Liam Alvarez @ 0.5, " + (1f - 0.92f), local.get(0));
        assertEquals(stored(11, 2), badges(lineUp(preview, R.id.tv_visitor_line_up)));

        // Fixture 14 has no stored line-up, so its field shows no badges.
        assertEquals(0, badges(lineUp(preview(main, 14), R.id.tv_local_line_up)).size());
    }

    @Test
    public void matchOptionsShowTheStoredSettingsAndSaveThem() {
        // The preference is set to false before the form opens, so the player-detail switch starts
        // from SharedPreferences and not from the fixture.
        SharedPrefsUtils.setRecordPlayerDetails(context(), false);
        MatchPreviewActivity preview = preview(matches(), 13);
        MatchOptionActivity options = options(preview);
        PowerSpinnerView period = options.findViewById(R.id.psv_match_period);
        // Fixture 13 is stored with the "Two halves" period, 45 and 15 minute halves, and extra
        // time, penalties and rolling substitutions all on.
        assertEquals("Two halves", period.getText().toString());
        assertEquals("45", text(options, R.id.et_half_length));
        assertEquals("15", text(options, R.id.et_extra_half_length));
        assertEquals(View.VISIBLE, options.findViewById(R.id.ll_extra_time_container).getVisibility());
        assertTrue(this.<SwitchButton>view(options, R.id.sb_extra_time).isChecked());
        assertTrue(this.<SwitchButton>view(options, R.id.sb_penalty).isChecked());
        assertTrue(this.<SwitchButton>view(options, R.id.sb_rolling_sub).isChecked());
        assertFalse(this.<SwitchButton>view(options, R.id.sb_player_detail).isChecked());

        // Picking index 1 is saved as match_period_id 2, as the assertion below shows.
        period.selectItemByIndex(1);
        type(options.getWindow().getDecorView(), R.id.et_half_length, "30");
        type(options.getWindow().getDecorView(), R.id.et_extra_half_length, "10");
        // Tapping the switches flips penalties off, saved as 0, and player detail on, saved as
        // true; extra time and rolling substitutions stay 1.
        options.findViewById(R.id.sb_penalty).performClick();
        options.findViewById(R.id.sb_player_detail).performClick();
        options.findViewById(R.id.tv_save).performClick();
        // The test waits for the form to finish before it reads the server row.
        waitFor(options::isFinishing);
        JsonObject stored = fixture(13);
        assertEquals(2, stored.get("match_period_id").getAsInt());
        assertEquals(30, stored.get("half_time").getAsInt());
        assertEquals(10, stored.get("extra_half_time").getAsInt());
        assertEquals(1, stored.get("has_extra_time").getAsInt());
        assertEquals(0, stored.get("has_penalty").getAsInt());
        assertEquals(1, stored.get("is_rolling_sub").getAsInt());
        assertTrue(SharedPrefsUtils.getRecordPlayerDetails(context()));

        // The finished form's result is handed to the preview by hand with receiveResult, so the
        // preview can take the saved Game from it.
        shadowOf(preview).receiveResult(options.getIntent(), shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        // Reopening the options shows the Game the preview now passes on, which proves it kept the
        // saved values from the result.
        Game held = options(preview).getIntent().getParcelableExtra("game");
        assertEquals(30, held.half_time);
        assertEquals(2, held.match_period_id);
        assertFalse(held.has_penalty);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * A refusal means the expected toast appears and the form stays open.
     */
    private void saveRefused(MatchOptionActivity options, String message) {
        options.findViewById(R.id.tv_save).performClick();
        assertEquals(message, toast());
        assertFalse(options.isFinishing());
    }

    @Test
    public void badLengthsOrNoPeriodAreRefusedWithoutSending() {
        // Before the form opens, fixture 11 gets period id 9, which matches no spinner entry, so
        // the period starts unselected.
        fixture(11).addProperty("match_period_id", 9);
        MatchOptionActivity options = options(preview(matches(), 11));
        View root = options.getWindow().getDecorView();
        // Extra time is off for this fixture, so its length container is hidden.
        assertEquals(View.GONE, options.findViewById(R.id.ll_extra_time_container).getVisibility());
        saveRefused(options, "Please select the match period");

        this.<PowerSpinnerView>view(options, R.id.psv_match_period).selectItemByIndex(0);
        // The checks come in this order: period, empty half length, zero half length, empty extra
        // half length, then zero extra half length once extra time is on. A value of 20 gets past
        // the half-length checks.
        type(root, R.id.et_half_length, "");
        saveRefused(options, "Please enter the half length");
        type(root, R.id.et_half_length, "0");
        saveRefused(options, "The half length must be greater than 0");
        type(root, R.id.et_half_length, "20");
        type(root, R.id.et_extra_half_length, "");
        saveRefused(options, "Please enter the extra half length");
        type(root, R.id.et_extra_half_length, "0");
        options.findViewById(R.id.sb_extra_time).performClick();
        assertEquals(View.VISIBLE, options.findViewById(R.id.ll_extra_time_container).getVisibility());
        saveRefused(options, "The extra half length must be greater than 0");
        // No save went through: the fixture still has no half_time and keeps period 9.
        assertFalse(fixture(11).has("half_time"));
        assertEquals(9, fixture(11).get("match_period_id").getAsInt());
    }

    @Test
    public void timingFieldsAreLockedForAGameUnderWay() {
        // Fixture 12 is under way, so its timing fields and switches are disabled, while the
        // period spinner and the player-detail switch stay enabled and the stored length of 20 is
        // still shown.
        MatchOptionActivity options = options(preview(matches(), 12));
        for (int id : new int[]{R.id.et_half_length, R.id.et_extra_half_length, R.id.sb_extra_time, R.id.sb_penalty, R.id.sb_rolling_sub}) {
            assertFalse(options.findViewById(id).isEnabled());
        }
        assertTrue(options.findViewById(R.id.psv_match_period).isEnabled());
        assertTrue(options.findViewById(R.id.sb_player_detail).isEnabled());
        assertEquals("20", text(options, R.id.et_half_length));
    }
}
