/*
 * Drives the live match screen through Robolectric against the league server held by the base
 * test, whose JSON rows the tests read and rewrite directly. Helpers seed a fixture's status and
 * start time, build the Game parcel the screen receives, open the screen and wait for its pages,
 * then tap buttons, pick list rows, answer dialogs and run the paused main looper. Checks poll the
 * server's fixture and match_logs rows with waitFor, because stored changes arrive after the taps.
 * The timer is driven by hand: tick() sends the service's broadcast, and the tests sleep first so
 * there is real elapsed time to show.
 */
package com.gallemex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.gallemex.referee.activity.MainActivity;
import com.gallemex.referee.activity.MatchActivity;
import com.gallemex.referee.activity.MatchPreviewActivity;
import com.gallemex.referee.activity.MatchAlarmActivity;
import com.gallemex.referee.common.AppConstants;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.enums.SELECTED_TEAM;
import com.gallemex.referee.common.service.MatchTimeService;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.fragment.MatchAwayFragment;
import com.gallemex.referee.fragment.MatchHomeFragment;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchLog;
import com.gallemex.referee.model.MatchPeriod;
import com.gallemex.referee.model.TeamLineUp;
import com.gallemex.referee.model.TeamMember;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The live match (MatchActivity with its pages, timer, alarm and menu) against the league server. */
public class MatchTest extends AppTest {

    /**
     * Reads match_status from the fixture row and gives null when the key is absent or JSON null.
     * A fixture that was never kicked off, such as 11 before kickOff, reads null here, and game()
     * turns that into IDLE_FIRST.
     */
    static String status(int id) {
        JsonElement s = fixture(id).get("match_status");
        return s == null || s.isJsonNull() ? null : s.getAsString();
    }

    /**
     * Gathers the match_logs rows whose fixture_id equals id, in the server array's order. Each
     * call reads the array again, so waitFor lambdas see rows stored after the poll began.
     */
    static List<JsonObject> logs(int id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray("match_logs")) {
            if (e.getAsJsonObject().get("fixture_id").getAsInt() == id) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /**
     * Whole seconds since the epoch, the unit match_start_time is kept in; the integer division
     * drops the milliseconds, so start-time checks allow a window rather than an exact value.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Puts the fixture on the server in a phase that started the given seconds ago. */
    static void under(int id, String status, long secondsAgo) {
        // The start time is set back from now, so under(11, "FIRST_HALF", 20 * 60) gives a first
        // half whose full 20 minutes have already gone by when the screen opens.
        fixture(id).addProperty("match_status", status);
        fixture(id).addProperty("match_start_time", now() - secondsAgo);
    }

    /**
     * Falls back only when the key is absent; a present key is read as an int.
     */
    private static int num(JsonObject o, String key, int otherwise) {
        return o.has(key) ? o.get(key).getAsInt() : otherwise;
    }

    /**
     * The game as the upcoming list hands it on (MatchesFragment: defaults by competition, flags 1/0)
     * from the server's fixture, with the match periods MainActivity loads.
     */
    static Game game(int id) {
        // The period list is static and shared with the screen, so it is cleared first; otherwise
        // repeated calls within a run would append the same periods again.
        AppConstants.MATCH_PERIOD_LIST.clear();
        for (JsonElement e : server.data().getAsJsonArray("match_periods")) {
            MatchPeriod p = new MatchPeriod();
            p.id = e.getAsJsonObject().get("id").getAsInt();
            p.period_cnt = e.getAsJsonObject().get("period_cnt").getAsInt();
            AppConstants.MATCH_PERIOD_LIST.add(p);
        }
        // The fixture refers to its teams by id; both team rows are looked up in the server's
        // teams table.
        JsonObject f = fixture(id);
        JsonObject local = row("teams", f.get("local_team_id").getAsInt());
        JsonObject visitor = row("teams", f.get("visitor_team_id").getAsInt());
        Game g = new Game();
        g.id = id;
        // The competition comes from the fixture's season row, and the default half lengths below
        // are chosen by it.
        g.competition = row("seasons", f.get("season_id").getAsInt()).get("competition").getAsString();
        g.local_team_id = local.get("id").getAsInt();
        g.visitor_team_id = visitor.get("id").getAsInt();
        g.local_team_name = local.get("name").getAsString();
        g.visitor_team_name = visitor.get("name").getAsString();
        g.local_team_short_name = local.get("short_name").getAsString();
        g.visitor_team_short_name = visitor.get("short_name").getAsString();
        g.local_logo_thumb = local.get("logo").getAsString();
        g.visitor_logo_thumb = visitor.get("logo").getAsString();
        // A fixture without its own half_time or extra_half_time takes the competition's default
        // from Util.
        g.half_time = num(f, "half_time", Util.getDefaultHalfTime(g.competition));
        g.extra_half_time = num(f, "extra_half_time", Util.getDefaultExtraHalfTime(g.competition));
        // Server flags are 1/0 ints; any value other than 1 reads as false.
        g.has_extra_time = num(f, "has_extra_time", 0) == 1;
        g.has_penalty = num(f, "has_penalty", 0) == 1;
        g.is_rolling_sub = num(f, "is_rolling_sub", 0) == 1;
        g.match_period_id = num(f, "match_period_id", 1);
        // A stored status must be the exact name of a MATCH_STATUS constant, otherwise valueOf
        // throws IllegalArgumentException and the test fails here.
        g.match_status = status(id) == null ? MATCH_STATUS.IDLE_FIRST : MATCH_STATUS.valueOf(status(id));
        // An absent start time becomes 0.
        g.match_start_time = num(f, "match_start_time", 0);
        return g;
    }

    static Intent intent(int id) {
        // The Game is built from the fixture as it is at this moment, so any under() seeding has
        // to happen before this call.
        signIn();
        return new Intent(context(), MatchActivity.class).putExtra("game", game(id));
    }

    /** Waits for the screen's pages; before a kick-off also for the stored log (it hides "End half"). */
    static MatchActivity loaded(MatchActivity m) {
        // tv_half_text exists only once the pages are inflated, so its presence marks the screen
        // as loaded.
        waitFor(() -> m.findViewById(R.id.tv_half_text) != null);
        // Uses the status that was parcelled into the intent, not the server's current one, since
        // that is what the screen started from.
        MATCH_STATUS status = ((Game) m.getIntent().getParcelableExtra("game")).match_status;
        // Only the two idle phases before a kick-off wait for "End half" to be hidden; other
        // phases return as soon as the pages exist.
        if (status == MATCH_STATUS.IDLE_FIRST || status == MATCH_STATUS.IDLE_SECOND) {
            waitFor(() -> m.findViewById(R.id.ll_menu_end_half).getVisibility() == View.GONE);
        }
        return m;
    }

    /**
     * Opens the match as "Start match" does. The server waits until the screen is laid out, as a
     * network does: an answer before that finds the main page without its views.
     */
    static MatchActivity open(AppTest test, int id) {
        Intent intent = intent(id);
        MatchActivity m;
        // Holding the server's lock while the activity starts keeps its answers back until the
        // screen is laid out; loaded() runs after the lock is released so the answers can arrive.
        synchronized (server) {
            m = test.start(MatchActivity.class, intent);
        }
        return loaded(m);
    }

    MatchActivity open(int id) {
        return open(this, id);
    }

    static void click(Activity a, int id) {
        // The click's posted work is run right away, so assertions see its effect.
        a.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        // Runs only tasks already due on the paused main looper; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the event picture run its time, after which the match screen comes back. */
    static void afterAnimation() {
        // Advances the main looper's clock by 2400 ms, so delayed tasks due within that span run,
        // the one that ends the picture among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
    }

    /** One second of the timer service. */
    static void tick() {
        // Sends the action the service broadcasts and then idles so the screen's receiver runs on
        // the main looper.
        context().sendBroadcast(new Intent(MatchActivity.MATCH_BROADCASTING_ACTION));
        idle();
    }

    /** Opens an event from the Home (local) or Away page. */
    static void event(boolean local, int button) {
        // The fragment's static instance may exist before its view does, so the tap waits for the
        // view.
        waitFor(() -> (local ? MatchHomeFragment.fragment : MatchAwayFragment.fragment).getView() != null);
        (local ? MatchHomeFragment.fragment : MatchAwayFragment.fragment).getView().findViewById(button).performClick();
        idle();
    }

    static void pick(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // Lists fill when the server answers, so this waits until the adapter holds at least
        // position + 1 rows; for position 6 that means seven rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // Clicks without a row view, passing the position as the item id.
        list.performItemClick(null, position, position);
        idle();
    }

    static void number(Activity a, String number) {
        // Looks the field up from the window's decor view, which also reaches views inside the
        // pages.
        type(a.getWindow().getDecorView(), R.id.et_match_player_number, number);
    }

    /** Answers the question on screen. */
    static void answer(boolean yes) {
        // The latest dialog must be showing; the assertion makes a test fail here rather than
        // click a stale dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((AlertDialog) d).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    static int count(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    /** Picks the kick-off team (0: the one already picked) and starts the period. */
    static void kickOff(MatchActivity m, int team, String status, int id) {
        // With 0 no team is tapped and the earlier pick stands, as the second halves do.
        if (team != 0) click(m, team);
        click(m, R.id.iv_start_half);
        // Waits for the status stored on the server, not for the screen, so the next step runs
        // after the request has been answered.
        waitFor(() -> status.equals(status(id)));
    }

    @Test
    public void startMatchOnThePreviewOfAGameUnderWayOpensItsMatch() {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.lv_upcoming_games);
        // Four upcoming games and both match periods must be loaded before a row is picked.
        waitFor(() -> list.getCount() == 4 && AppConstants.MATCH_PERIOD_LIST.size() == 2);
        // Scans for game 12's row rather than assuming its place in the list.
        int position = 0;
        while (((Game) list.getItemAtPosition(position)).id != 12) position++;
        list.performItemClick(null, position, position);
        MatchPreviewActivity preview = follow(main);
        click(preview, R.id.tv_start_match);
        MatchActivity m = follow(preview);
        // Waits for the stored score of 1 so the match has loaded its log before the half text is
        // checked.
        waitFor(() -> m.findViewById(R.id.tv_half_text) != null && "1".equals(text(m, R.id.tv_local_team_score)));
        assertEquals("Second half", text(m, R.id.tv_half_text));
    }

    @Test
    public void openingLoadsLineUpsMisconductsAndLogOnThreePagesAndRunsTheTimer() {
        MatchActivity m = open(12);
        ViewPager2 pager = m.findViewById(R.id.match_pager);
        // Three pages that open on the middle one; index 1 is announced as page 2 of 3.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Page 2 of 3", m.findViewById(R.id.pager_indicator).getContentDescription());
        assertEquals("1", text(m, R.id.tv_local_team_score));
        assertEquals("4", text(m, R.id.tv_local_yellow_card));
        assertEquals("Second half", text(m, R.id.tv_half_text));
        // Before the half is under way an event tap only shows the kick-off reminder.
        event(true, R.id.ll_goal);
        assertEquals(context().getString(R.string.match_event_kick_off), toast());

        kickOff(m, 0, "SECOND_HALF", 12);
        event(true, R.id.ll_yellow_card);
        pick(m, R.id.lv_misconduct, 0);
        // After a misconduct is picked its list still holds four rows, and the player list of
        // seven line-up rows comes next.
        assertEquals(4, count(m, R.id.lv_misconduct));
        pick(m, R.id.lv_match_player, 0);
        assertEquals(7, count(m, R.id.lv_match_player));
        assertEquals("Victor Silva", ((TeamLineUp) ((ListView) m.findViewById(R.id.lv_match_player)).getAdapter().getItem(0)).team_member.full_name);
        click(m, R.id.tv_menu_back);
        // The substitution list holds TeamMember items, not TeamLineUp rows like the card's player
        // list.
        event(false, R.id.ll_sub);
        assertEquals(2, count(m, R.id.lv_match_player));
        assertEquals("Dario Juarez Jr.", ((TeamMember) ((ListView) m.findViewById(R.id.lv_match_player)).getAdapter().getItem(1)).full_name);

        // Robolectric records the service start but does not run it, so the service is built from
        // the recorded intent and started by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MatchTimeService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1.
        ServiceController<MatchTimeService> timer = Robolectric.buildService(MatchTimeService.class, service).create().startCommand(0, 1);
        assertEquals(1001, shadowOf(timer.get()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(timer.get()).getLastForegroundNotification());
        timer.destroy();
    }

    @Test
    public void kickOffNeedsATeamThenStoresTheFirstHalfSetsTheAlarmAndCountsDown() throws InterruptedException {
        MatchActivity m = open(11);
        // Without a kick-off team the start is refused with a message and nothing is stored.
        click(m, R.id.iv_start_half);
        assertEquals(context().getString(R.string.select_team_to_kick_off), toast());
        assertNull(status(11));

        // The stored start time must fall between the two readings taken around the kick-off.
        long before = now();
        kickOff(m, R.id.ll_local_team, "FIRST_HALF", 11);
        long start = fixture(11).get("match_start_time").getAsLong();
        assertTrue(start >= before && start <= now());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm is due when the 20-minute half ends, in ms: a start of 1000 s gives 1,000,000
        // + 1,200,000 = 2,200,000, with 2000 ms allowed either way.
        assertEquals(start * 1000 + 20 * 60000, alarm.getTriggerAtMs(), 2000);

        ProgressBar bar = m.findViewById(R.id.pb_match);
        assertEquals("20:00", text(m, R.id.tv_half_time_counter));
        // A second goes by; the screen follows it on the service's broadcast
        Thread.sleep(1100);
        // The bar stays at 0 until a tick is delivered, even though a second has passed.
        assertEquals(0, bar.getProgress());
        tick();
        assertTrue(bar.getProgress() >= 1);
        // One counted second takes 20:00 down to somewhere between 19:50 and 19:59.
        assertTrue(text(m, R.id.tv_half_time_counter).matches("19:5\\d"));
    }

    @Test
    public void whenTheHalfRunsOutAddedTimeCountsAndTheAlarmRingsUntilTapped() throws InterruptedException {
        under(11, "FIRST_HALF", 20 * 60);
        MatchActivity m = open(11);
        // The half has fully run, so the first tick moves the stored phase to FIRST_ADDITION.
        tick();
        waitFor(() -> "FIRST_ADDITION".equals(status(11)));
        assertEquals("First half added time", text(m, R.id.tv_half_text));
        Thread.sleep(1100);
        tick();
        // In added time the half counter holds at 20:00 while the added-time counter runs, here
        // from 00:01 to 00:09.
        assertEquals("20:00", text(m, R.id.tv_half_time_counter));
        assertTrue(text(m, R.id.tv_additional_time_counter).matches("00:0[1-9]"));

        click(m, R.id.tv_end_half);
        kickOff(m, 0, "SECOND_HALF", 11);
        AlarmManager alarms = context().getSystemService(AlarmManager.class);
        // A device with an alarm sound and its ring volume up
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(70000, 0));
        context().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Fires the alarm set at the second half's kick-off.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle();
        assertTrue(AppConstants.alarmRingtone.isPlaying());
        assertTrue(shadowOf(context().getSystemService(Vibrator.class)).isVibrating());
        Notification posted = shadowOf(context().getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Half Ended", posted.extras.getString(Notification.EXTRA_TEXT));
        // The alarm screen's recorded start is not run by Robolectric, so it is started by hand
        // from the recorded intent.
        MatchAlarmActivity screen = start(MatchAlarmActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(RefereeApplication.bAlarmScreenOn);
        // One tap on the content stops the ringtone, finishes the screen and clears the shared
        // flag.
        click(screen, R.id.ll_content);
        assertFalse(AppConstants.alarmRingtone.isPlaying());
        assertTrue(screen.isFinishing());
        assertFalse(RefereeApplication.bAlarmScreenOn);
    }

    @Test
    public void halvesFullTimeExtraTimeAndAShootoutOfScoredAndMissedKicks() {
        MatchActivity m = open(13);
        kickOff(m, R.id.ll_local_team, "FIRST_HALF", 13);
        click(m, R.id.tv_end_half);
        waitFor(() -> "IDLE_SECOND".equals(status(13)));
        // After the local team kicked off the first half, the visitor's score is shown in the pick
        // colour, so kickOff with 0 starts the second half with that pick.
        int picked = context().getColor(R.color.primary);
        assertEquals(picked, ((TextView) m.findViewById(R.id.tv_visitor_team_score)).getCurrentTextColor());
        kickOff(m, 0, "SECOND_HALF", 13);
        click(m, R.id.tv_match_menu);
        click(m, R.id.ll_menu_end_half);
        waitFor(() -> "IDLE_FULL".equals(status(13)));
        // With extra time to play, full time offers extra time and hides the shootout.
        assertEquals(View.GONE, m.findViewById(R.id.tv_start_penalty).getVisibility());
        click(m, R.id.tv_start_extra);
        waitFor(() -> "IDLE_FIRST_EXTRA".equals(status(13)));
        kickOff(m, R.id.ll_visitor_team, "EXTRA_FIRST_HALF", 13);
        click(m, R.id.tv_end_half);
        kickOff(m, 0, "EXTRA_SECOND_HALF", 13);
        click(m, R.id.tv_end_half);
        waitFor(() -> "IDLE_PENALTY".equals(status(13)));
        click(m, R.id.tv_start_penalty);
        waitFor(() -> "PENALTY".equals(status(13)));

        // The local kick is taken from list row 6 and confirmed as scored; the visitor kick is
        // typed as number 4 and confirmed as missed.
        click(m, R.id.ll_local_team);
        click(m, R.id.tv_record_penalty);
        pick(m, R.id.lv_match_player, 6);
        click(m, R.id.tv_match_event_confirm);
        answer(true);
        afterAnimation();
        click(m, R.id.ll_visitor_team);
        click(m, R.id.tv_record_penalty);
        number(m, "4");
        click(m, R.id.tv_match_event_confirm);
        answer(false);
        afterAnimation();
        // Each side shows scored over taken, so 1 / 1 for the local side and 0 / 1 for the
        // visitor.
        assertEquals("1 / 1", text(m, R.id.tv_local_team_score));
        assertEquals("0 / 1", text(m, R.id.tv_visitor_team_score));
        waitFor(() -> logs(13).size() == 2);
        for (JsonObject kick : logs(13)) {
            assertEquals("EVENT_PENALTY", kick.get("match_event").getAsString());
            // Only the kick by player 7, the local row picked above, is stored as scored.
            assertEquals(kick.get("player_number").getAsInt() == 7, kick.get("is_penalty_scored").getAsBoolean());
        }

        click(m, R.id.tv_match_menu);
        click(m, R.id.ll_menu_end_half);
        waitFor(() -> "PENALTY_FINISHED".equals(status(13)));
        // After the shootout the local score shows the match goals together with the shootout
        // tally.
        assertEquals("0 - 1 / 1", text(m, R.id.tv_local_team_score));
    }

    @Test
    public void theLogListsNewestFirstAndRemovesAfterAskingAndResetClearsTheMatch() {
        MatchActivity m = open(12);
        kickOff(m, 0, "SECOND_HALF", 12);
        event(false, R.id.ll_yellow_card);
        pick(m, R.id.lv_misconduct, 0);
        pick(m, R.id.lv_match_player, 2);
        click(m, R.id.tv_match_event_confirm);
        afterAnimation();
        // Fixture 12 starts with two stored logs, so the new card makes three.
        waitFor(() -> logs(12).size() == 3);

        click(m, R.id.tv_match_menu);
        click(m, R.id.ll_menu_log);
        ListView log = m.findViewById(R.id.lv_match_log);
        assertEquals(View.VISIBLE, log.getVisibility());
        assertEquals(3, log.getAdapter().getCount());
        // Newest first: the visitor's card just stored is row 0.
        assertEquals(SELECTED_TEAM.VISITOR_TEAM, ((MatchLog) log.getAdapter().getItem(0)).event_team);
        pick(m, R.id.lv_match_log, 0);
        // Declining leaves the row in place, so the same row is picked again.
        answer(false);
        // The event stored now goes by its uid, a loaded one by its id
        pick(m, R.id.lv_match_log, 0);
        answer(true);
        waitFor(() -> logs(12).size() == 2);
        // The next newest is a row loaded with the match.
        pick(m, R.id.lv_match_log, 0);
        answer(true);
        waitFor(() -> logs(12).size() == 1);
        assertEquals("EVENT_YELLOW_CARD", logs(12).get(0).get("match_event").getAsString());
        // Removing the goal also takes it off the stored match_info and the screen's score.
        assertEquals(0, fixture(12).getAsJsonObject("match_info").get("local_goal").getAsInt());
        assertEquals("0", text(m, R.id.tv_local_team_score));

        click(m, R.id.tv_menu_back);
        click(m, R.id.tv_match_menu);
        click(m, R.id.ll_menu_reset);
        answer(true);
        // Reset asks first, then clears the stored logs and puts the fixture back at IDLE_FIRST,
        // with the screen showing no cards.
        waitFor(() -> logs(12).isEmpty() && "IDLE_FIRST".equals(status(12)));
        assertEquals("Kick off", text(m, R.id.tv_half_text));
        assertEquals("None", text(m, R.id.tv_local_yellow_card));
    }

    @Test
    public void additionalTimeIsRefusedDuringAddedTimeAndKeepsAPositiveNumber() {
        under(11, "FIRST_ADDITION", 60);
        MatchActivity m = open(11);
        click(m, R.id.tv_match_menu);
        click(m, R.id.ll_menu_additional_time);
        // During added time the added-time dialog is refused; once the half ends it opens.
        assertEquals(context().getString(R.string.cannot_edit_while_additional_time), toast());
        click(m, R.id.ll_menu_end_half);
        waitFor(() -> "IDLE_SECOND".equals(status(11)));

        click(m, R.id.tv_match_menu);
        click(m, R.id.ll_menu_additional_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each bad input is paired with its message: empty, zero and a non-number.
        String[] inputs = {"", "0", "4x"};
        int[] messages = {R.string.input_additional_time, R.string.additional_time_greater_zero, R.string.additional_time_format};
        for (int i = 0; i < inputs.length; i++) {
            type(dialog.getWindow().getDecorView(), R.id.et_additional_time, inputs[i]);
            dialog.findViewById(R.id.tv_ok).performClick();
            assertEquals(context().getString(messages[i]), toast());
            // The dialog stays open after every refused input.
            assertTrue(dialog.isShowing());
        }
        type(dialog.getWindow().getDecorView(), R.id.et_additional_time, "7");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        click(m, R.id.tv_match_menu);
        click(m, R.id.ll_menu_additional_time);
        // The accepted 7 is shown again when the dialog reopens.
        assertEquals("7", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_additional_time)).getText().toString());
    }

    @Test
    public void endingTheMatchStoresResultAndLogAndTheGameMovesToTheResults() throws IOException {
        // A match at full time, so "End match" can be tapped right away.
        under(12, "IDLE_FULL", 0);
        MatchActivity m = open(12);
        waitFor(() -> "1".equals(text(m, R.id.tv_local_team_score)));
        click(m, R.id.tv_end_match);
        // The screen finishes only after the server has accepted the result.
        waitFor(m::isFinishing);
        assertEquals("MATCH_FINISHED", status(12));
        assertEquals(2, logs(12).size());

        // The same token the app stored, sent with its Bearer prefix.
        String token = "Bearer " + SharedPrefsUtils.getUserToken(context());
        // Game 12 has left the first page of upcoming games and appears among the last games with
        // a 1-0 result.
        for (JsonElement g : ApiClient.getApiClient().getUpcomingGames(token, 0).execute().body().getAsJsonArray("upcoming_games")) {
            assertNotEquals(12, g.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject result = null;
        for (JsonElement g : ApiClient.getApiClient().getLastGames(token, 0).execute().body().getAsJsonArray("last_games")) {
            if (g.getAsJsonObject().get("id").getAsInt() == 12) result = g.getAsJsonObject();
        }
        assertEquals("1", result.get("local_result").getAsString());
        assertEquals("0", result.get("visitor_result").getAsString());
    }

    @Test
    public void refusedStatusAndResultShowTheirMessagesAndTheMatchStays() {
        MatchActivity m = open(11);
        // The server refuses the expired token, so each stored status and the result fail with
        // their messages.
        SharedPrefsUtils.setUserToken(context(), "expired");
        click(m, R.id.ll_local_team);
        click(m, R.id.iv_start_half);
        waitFor(() -> context().getString(R.string.alert_match_status_store_faild).equals(toast()));
        // The later taps still run through the halves on screen, up to "End match", whose refusal
        // keeps the screen open.
        click(m, R.id.tv_end_half);
        click(m, R.id.iv_start_half);
        click(m, R.id.tv_end_half);
        click(m, R.id.tv_end_match);
        waitFor(() -> context().getString(R.string.alert_match_result_store_faild).equals(toast()));
        assertFalse(m.isFinishing());
    }

    @Test
    public void leavingAsksFirstThenStopsTheTimerAndCancelsTheAlarm() {
        // A controller is kept so the screen's pause, stop and destroy can be driven later; the
        // lock is held for the same reason as in open().
        Intent intent = intent(11);
        ActivityController<MatchActivity> controller;
        synchronized (server) {
            controller = Robolectric.buildActivity(MatchActivity.class, intent).setup();
        }
        MatchActivity m = loaded(controller.get());
        kickOff(m, R.id.ll_local_team, "FIRST_HALF", 11);
        AlarmManager alarms = context().getSystemService(AlarmManager.class);
        // The kick-off set exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Back asks first; declining keeps the screen, and accepting the same question from the Up
        // button finishes it.
        m.onBackPressed();
        answer(false);
        assertFalse(m.isFinishing());
        shadowOf(m).clickMenuItem(android.R.id.home);
        answer(true);
        assertTrue(m.isFinishing());

        // The service is reported as running so the screen has a running timer to stop on its way
        // out.
        ActivityManager.RunningServiceInfo timer = new ActivityManager.RunningServiceInfo();
        timer.service = new ComponentName(context(), MatchTimeService.class);
        shadowOf(context().getSystemService(ActivityManager.class)).setServices(List.of(timer));
        controller.pause().stop().destroy();
        // Tearing the screen down stops the timer service and leaves no alarm behind.
        assertEquals(timer.service, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aTurnedMatchScreenKeepsItsHalfRunning() {
        MatchActivity m = open(12);
        kickOff(m, 0, "SECOND_HALF", 12);
        // After the screen is turned the half is still running: no start button, and the timer is
        // shown.
        MatchActivity turned = rotate(m);
        assertEquals(View.GONE, turned.findViewById(R.id.iv_start_half).getVisibility());
        assertEquals(View.VISIBLE, turned.findViewById(R.id.ll_match_timer).getVisibility());
    }

    @Test
    public void aRestoredMatchScreenKeepsTheGameOnItsPagesAndTheirUpdates() {
        MatchActivity m = open(12);
        // Held under the server's lock, as in open(), so the recreated screen is laid out before
        // any answer arrives.
        synchronized (server) {
            m = recreate(m);
        }
        MatchActivity turned = loaded(m);
        waitFor(() -> "1".equals(text(turned, R.id.tv_local_team_score)));
        // The restored screen shows the same game, and the away page's static fragment refers to
        // the new page.
        assertEquals("HAR", text(turned, R.id.tv_local_team_short_name));
        assertEquals("Second half", text(turned, R.id.tv_half_text));
        kickOff(turned, 0, "SECOND_HALF", 12);
        event(false, R.id.ll_red_card);
        assertEquals("VAL", ((TextView) MatchAwayFragment.fragment.requireView().findViewById(R.id.tv_team_short_name)).getText().toString());
        assertEquals(View.VISIBLE, turned.findViewById(R.id.ll_match_event).getVisibility());
    }

    @Test
    public void reopeningInAddedTimeOfExtraTimeShowsItsHalfAndItsEnd() {
        under(13, "EXTRA_FIRST_ADDITION", 60);
        MatchActivity m = open(13);
        // Added time of the first extra half shows that half's name, with neither the start nor
        // the shootout offered.
        assertEquals("First extra half", text(m, R.id.tv_half_text));
        assertEquals(View.GONE, m.findViewById(R.id.iv_start_half).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.tv_start_penalty).getVisibility());
        click(m, R.id.tv_end_half);
        // Ending it leaves the match waiting for the second extra half.
        waitFor(() -> "IDLE_SECOND_EXTRA".equals(status(13)));
    }

    @Test
    public void aSecondStartOfTheTimerServiceLeavesNoTickAfterItStops() throws InterruptedException {
        // Two starts and then a stop, followed by a wait longer than one tick.
        Robolectric.buildService(MatchTimeService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        Thread.sleep(1500);
        idle();
        // After idling, no tick broadcast was sent at any point.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals(MatchActivity.MATCH_BROADCASTING_ACTION, sent.getAction());
        }
    }

    @Test
    public void reopeningAMatchUnderWayResumesItsPhaseClockAndTotals() {
        // The second half began five minutes ago.
        under(12, "SECOND_HALF", 5 * 60);
        MatchActivity m = open(12);
        waitFor(() -> "1".equals(text(m, R.id.tv_local_team_score)));
        assertEquals("4", text(m, R.id.tv_local_yellow_card));
        assertEquals("Second half", text(m, R.id.tv_half_text));
        tick();
        int played = ((ProgressBar) m.findViewById(R.id.pb_match)).getProgress();
        // The bar counts elapsed seconds, 300 give or take the time taken to open the screen.
        assertTrue(played >= 300 && played <= 302);
        // A 20-minute half minus five minutes is 15:00, so a second or two later it reads 14:58.
        assertTrue(text(m, R.id.tv_half_time_counter).matches("1[45]:\\d\\d"));
    }
}
