package com.gallemex.referee.activity;

import static com.gallemex.referee.common.enums.SUB_PLAYER.SUB_PLAYER_IN;
import static com.gallemex.referee.common.enums.SUB_PLAYER.SUB_PLAYER_OUT;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallemex.referee.R;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.callback.AdditionalTimeDlgCallback;
import com.gallemex.referee.common.callback.MatchFragmentCallback;
import com.gallemex.referee.common.enums.GOAL_MODE;
import com.gallemex.referee.common.enums.GOAL_TYPE;
import com.gallemex.referee.common.enums.MATCH_EVENT;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.enums.SELECTED_TEAM;
import com.gallemex.referee.common.enums.SUB_PLAYER;
import com.gallemex.referee.common.service.MatchTimeService;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchInfo;
import com.gallemex.referee.model.MatchLog;
import com.gallemex.referee.model.Misconduct;
import com.gallemex.referee.model.TeamLineUp;
import com.gallemex.referee.model.TeamMember;
import com.gallemex.referee.view.adapter.MainLineUpAdapter;
import com.gallemex.referee.view.adapter.MatchPagerAdapter;
import com.gallemex.referee.view.adapter.MatchResultLogAdapter;
import com.gallemex.referee.view.adapter.MisconductAdapter;
import com.gallemex.referee.view.adapter.TeamMemberAdapter;
import com.gallemex.referee.view.dialog.AdditionalTimeDlg;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Takes three listener roles: MatchFragmentCallback for the pager pages, View.OnClickListener for
 * the menu and event buttons routed through onClick, and AdditionalTimeDlgCallback for the
 * additional-time dialog. Every kind of input therefore reaches the same shared event state held
 * in the fields below.
 */
public class MatchActivity extends AppCompatActivity implements MatchFragmentCallback, View.OnClickListener, AdditionalTimeDlgCallback {

    /**
     * Milliseconds the event animation panel stays up before the delayed callback in showEventAnim
     * runs onMenuBack; 2400 means 2.4 seconds.
     */
    private static final int EVENT_ANIM_DELAY = 2400;
    private Toolbar toolbar;
    /**
     * Static and public, so one value is shared by every instance and can be read outside this
     * class; onAdditionalTime overwrites it with the minutes chosen in the dialog.
     */
    public static int ADDITIONAL_TIME_MINUTE = 4;
    /**
     * Set to 0 each time the timer service is started or stopped.
     */
    private int tempTime = 0;
    /**
     * Action string that the filter built in startTimerService listens for; each broadcast
     * carrying it reaches matchTimeReceiver.
     */
    public static final String MATCH_BROADCASTING_ACTION = "MATCH_BROADCASTING_ACTION";

    private Game game;
    private LinearLayout llMatchMain, llMatchExtra, llMatchMenu, llGoalType;
    private LinearLayout llMatchAnim, llMatchEvent, llMatchPlayerList, llMatchPlayerNumber;
    private ListView lvMatchLog, lvMatchPlayer, lvMisconduct;
    private MatchResultLogAdapter matchLogAdapter;
    private MainLineUpAdapter localMainLineUpAdapter;
    private MainLineUpAdapter visitorMainLineUpAdapter;
    private TeamMemberAdapter localSubLineUpAdapter;
    private TeamMemberAdapter visitorSubLineUpAdapter;
    private MisconductAdapter yellowCardMisconductAdapter;
    private MisconductAdapter redCardMisconductAdapter;

    private ViewPager2 matchPager;
    private ScrollingPagerIndicator pagerIndicator;
    private MatchPagerAdapter matchPagerAdapter;

    private LinearLayout llMenuEndHalf;

    /**
     * Each broadcast only asks the pager adapter to refresh its displayed time. The receiver is
     * registered in onResume and unregistered in onPause, so ticks that arrive while the screen is
     * paused are not seen.
     */
    private BroadcastReceiver matchTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            matchPagerAdapter.updateTime();
        }
    };

    /**
     * Built in startTimerService, which onCreate calls before onResume registers the receiver, so
     * the filter exists by the time it is used.
     */
    private IntentFilter mIntentFilter;
    /**
     * Assigned only when startTimerService actually launches the service; if a MatchTimeService
     * was already running it stays null.
     */
    private  Intent timeServiceIntent = null;
    private AdditionalTimeDlg dlgAdditionTime = null;
    /**
     * Loaded from game.match_status in getGame and replaced by onMatchStatusChange. It controls
     * whether End Half is shown, whether additional time can be edited and whether quick goals are
     * allowed.
     */
    private MATCH_STATUS matchStatus = MATCH_STATUS.IDLE_FIRST;
    /**
     * On-field entries, with pitch positions, for the local team. The adapters built in
     * getMemberData wrap these same list objects, so parseLineUp and the substitution code change
     * them in place rather than replacing them.
     */
    private ArrayList<TeamLineUp> localMainLineUpList = new ArrayList<>();
    private ArrayList<TeamLineUp> visitorMainLineUpList = new ArrayList<>();
    /**
     * Bench players for the local team. A substitution removes the incoming player from here, and
     * with rolling substitutions it puts the outgoing player back.
     */
    private ArrayList<TeamMember> localSubLineUpList = new ArrayList<>();
    private ArrayList<TeamMember> visitorSubLineUpList = new ArrayList<>();
    /**
     * Misconduct codes for the two card types, filled by getMisconductList and shown through the
     * matching MisconductAdapter.
     */
    private ArrayList<Misconduct> yellowCardMisconductList = new ArrayList<>();
    private ArrayList<Misconduct> redCardMisconductList = new ArrayList<>();
    /**
     * Event log in the order the events were added, oldest first. The log list view shows it
     * newest first, which is why the remove handler in initView counts indexes from the end.
     */
    private ArrayList<MatchLog> matchLogList = new ArrayList<>();

    /**
     * Totals rebuilt from matchLogList by updateMatchInfo and sent with every stored or removed
     * log. The played flags on it are set by onMatchStatusChange and cleared by a reset.
     */
    private MatchInfo matchInfo = new MatchInfo();

    /**
     * Event type, team, substitution step and goal step of the flow now open. Each is set when a
     * flow begins or moves on, and onMenuBack puts all of them back to NONE.
     */
    private MATCH_EVENT matchEvent = MATCH_EVENT.NONE;
    private SELECTED_TEAM eventTeam = SELECTED_TEAM.NONE;
    private SUB_PLAYER subPlayer = SUB_PLAYER.NONE;
    private GOAL_MODE goalMode = GOAL_MODE.NONE;

    /**
     * Incoming player picked in the first substitution step. It is held until the outgoing player
     * is confirmed, and may be null when a typed number matches no bench player.
     */
    private TeamMember subInMember;
    /**
     * Number of the incoming player. It is kept apart from subInMember so that a typed number is
     * still logged when no bench record matches it.
     */
    private int subInPlayerNumber = -1;

    private String matchEventTimeFormatted = "";
    private int matchEventTime = 0;
    /**
     * Row index picked in lvMatchPlayer for each team, with -1 meaning no row. Giving focus to the
     * number box sets the event team's value back to -1, so a typed number wins over an earlier
     * row tap.
     */
    private int localPlayerPosition = -1;
    private int visitorPlayerPosition = -1;
    /**
     * Misconduct picked from lvMisconduct before the player. It is attached to card logs and
     * cleared by onMenuBack.
     */
    private Misconduct curMisconduct = null;
    /**
     * Red-card misconduct used for the red card made by a second yellow. It is found by
     * checkTwoYellowCardMisconduct after the red-card codes load and stays null if none matches.
     */
    private Misconduct twoYellowCardMisconduct = null;
    /**
     * Goal type picked with the goal-type buttons. It is copied into every log built while the
     * flow is open, so non-goal logs carry NONE unless a goal flow set it.
     */
    private GOAL_TYPE goalType = GOAL_TYPE.NONE;

    private TextView tvMisconductCode;
    private ImageView ivMatchAnim;
    private TextView tvMatchAnimTime, tvMatchAnimPlayer, tvMatchAnimPlayerAssist, tvMatchAnimPlayerIn, tvMatchAnimPlayerOut;

    private TextView tvMatchEvent;
    private ImageView ivMatchEvent;
    private EditText etMatchPlayerNumber;

    /**
     * On-field entry of the player who last received a card in onMatchEventConfirm. It is kept for
     * red cards, including second yellows, and cleared for a plain yellow. While it is set, the
     * delayed animation callback offers a substitution, and the first substitution step for that
     * team replaces this entry directly.
     */
    private TeamLineUp redCardLineUp = null;

    /**
     * Order matters here. getGame runs first because every later step reads game, and the lineup
     * and misconduct adapters are created before initView so that event panels can attach them.
     * The fetches started here are asynchronous, and their results arrive after initView has built
     * the views and adapters that their callbacks use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        getGame();
        getMemberData();
        getMisconductData();
        initView();
        // The callback of this fetch calls updateMatchInfo, which needs matchPagerAdapter and
        // matchLogAdapter, so it is started after initView.
        getMatchLogList();
        // Sends the status read from the intent to the pager before any timer broadcast arrives.
        matchPagerAdapter.updateMatchStatus(matchStatus);
        // Also builds mIntentFilter, which onResume passes to registerReceiver.
        startTimerService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the activity is in the foreground; onPause undoes it.
        registerReceiver(matchTimeReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, which pairs this call with the registration in
        // onResume.
        unregisterReceiver(matchTimeReceiver);
        super.onPause();
    }

    /**
     * The toolbar up arrow asks for confirmation instead of leaving. The super result is still
     * returned for every item, including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            confirmExitDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the timer service and cancels the pager's match alarm before the activity is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        stopTimerService();
        super.onDestroy();
    }

    /**
     * super.onBackPressed is not called, so back can leave the match only through the Yes button
     * of the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        confirmExitDialog();
    }

    /**
     * Opens MatchAlarmActivity from any Context. FLAG_ACTIVITY_NEW_TASK is required when the
     * context is not an Activity, for example a service.
     */
    public static void startMatchAlarmActivity(Context context) {
        Intent intent = new Intent(context, MatchAlarmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled by touching outside or by pressing back, so the user must
     * answer. Yes finishes the activity with the custom exit animation, which runs onDestroy and
     * so stopTimerService.
     */
    private void confirmExitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();
        dialog.setTitle("Alert");
        dialog.setMessage(getString(R.string.alert_exit_match));
        dialog.setIcon(R.drawable.referee_logo);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",(dialogInterface, i) -> {
            dialog.dismiss();
            finish();
            overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",(dialogInterface, i) -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Asked after a normal goal has been added to matchLogList but not yet stored. Yes moves on to
     * picking the assisting player. No shows the goal animation and stores the goal as it is.
     */
    private void confirmAssist() {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();
        dialog.setTitle("Assist");
        dialog.setMessage(getString(R.string.alert_assist));
        dialog.setIcon(R.drawable.referee_logo);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",(dialogInterface, i) -> {
            dialog.dismiss();
            // onAssist switches goalMode to GOAL_MODE_ASSIST and shows the same field list again.
            // The next confirm writes the assist into the goal that is already last in
            // matchLogList.
            onAssist();
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",(dialogInterface, i) -> {
            dialog.dismiss();
            // The goal is the last entry because onMatchEventConfirm appended it just before
            // opening this dialog. Totals were counted there already, so no recount is needed
            // here.
            showEventAnim(matchLogList.get(matchLogList.size() - 1));
            storeMatchLog(matchLogList.get(matchLogList.size() - 1));
        });
        dialog.show();
    }

    /**
     * Shown by the delayed callback in showEventAnim after a red card, or a second yellow, while
     * redCardLineUp is set. Yes opens a substitution for the team that owns the sent-off entry.
     * Because redCardLineUp stays set, the first step of that substitution replaces the entry
     * directly. No removes the entry from the field list and leaves the team one player short.
     */
    private void confirmRedSub() {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();
        dialog.setTitle("Alert");
        dialog.setMessage(getString(R.string.alert_red_sub));
        dialog.setIcon(R.drawable.referee_logo);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",(dialogInterface, i) -> {
            dialog.dismiss();
            // The team is found by comparing the entry's team_id with the local team id; any other
            // id is taken as the visitor team.
            updateMatchEvent(MATCH_EVENT.EVENT_SUB, game.local_team_id == redCardLineUp.team_id ? SELECTED_TEAM.LOCAL_TEAM : SELECTED_TEAM.VISITOR_TEAM);
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",(dialogInterface, i) -> {
            dialog.dismiss();
            removeRedCardLineUp(game.local_team_id == redCardLineUp.team_id ? SELECTED_TEAM.LOCAL_TEAM : SELECTED_TEAM.VISITOR_TEAM);
        });
        dialog.show();
    }

    /**
     * Both answers build the penalty log through scorePenalty, with isScored true for Yes and
     * false for No, so every confirmed penalty adds a log entry. isPlayerNumber decides whether
     * playerNumber or teamLineUp names the taker.
     */
    private void penaltyScoreDlg(ArrayList<TeamLineUp> memberList, TeamLineUp teamLineUp, int playerNumber, boolean isPlayerNumber) {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();
        dialog.setTitle(getString(R.string.penalty));
        dialog.setMessage(getString(R.string.alert_penalty_score));
        dialog.setIcon(R.drawable.referee_logo);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",(dialogInterface, i) -> {
            dialog.dismiss();

            scorePenalty(memberList, teamLineUp, playerNumber, isPlayerNumber, true);
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",(dialogInterface, i) -> {
            dialog.dismiss();
            scorePenalty(memberList, teamLineUp, playerNumber, isPlayerNumber, false);
        });
        dialog.show();
    }

    /**
     * Uses the current matchEvent, eventTeam, goalType and the snapshotted event time, so it must
     * run while the penalty flow state is still set. It shows the animation, which schedules
     * onMenuBack, and recounts before storing so that the posted totals include this penalty.
     */
    void scorePenalty(ArrayList<TeamLineUp> memberList, TeamLineUp teamLineUp, int playerNumber, boolean isPlayerNumber, boolean isScored) {
        MatchLog matchLog = new MatchLog();
        matchLog.match_event = matchEvent;
        matchLog.event_team = eventTeam;
        matchLog.uid = Util.getCurrentTimeInSec();

        // With a picked row the entry supplies both the member and the number. With a typed number
        // the number is kept even when no field entry matches and team_member stays unset. When
        // penaltyScoreDlg is called with no player, the log carries -1 and a lookup for -1.
        if (!isPlayerNumber) {
            matchLog.team_member = teamLineUp.team_member;
            matchLog.player_number = teamLineUp.player_number;
        } else {
            matchLog.player_number = playerNumber;
            TeamLineUp teamLineUp2 = Util.getTeamMemberByPlayerNumberInLineUp(memberList, playerNumber);
            if (teamLineUp2 != null) {
                matchLog.team_member = teamLineUp2.team_member;
            }
        }
        matchLog.team_member_assist = null;
        matchLog.player_number_assist = -1;
        matchLog.team_member_out = null;
        matchLog.player_number_out = -1;
        matchLog.time = matchEventTimeFormatted;
        matchLog.time_sec = matchEventTime;
        matchLog.misconduct = null;
        matchLog.goal_type = goalType;
        matchLog.is_two_yellow_card = false;
        matchLog.is_penalty_scored = isScored;
        matchLogList.add(matchLog);
        showEventAnim(matchLog);
        updateMatchInfo();
        storeMatchLog(matchLogList.get(matchLogList.size() - 1));
    }

    /**
     * Binds the views and wires every listener. It must run after getMemberData and
     * getMisconductData, because the event panels use their adapters, and before anything calls
     * updateMatchInfo.
     */
    void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // One dialog instance is built here and reused by onMenuAdditionalTime. Passing this as
        // the callback sends the chosen minutes to onAdditionalTime.
        dlgAdditionTime = new AdditionalTimeDlg(this, this);
        dlgAdditionTime.init();

        llMatchMain = findViewById(R.id.ll_match_main);
        llMatchExtra = findViewById(R.id.ll_match_extra);
        llMatchMenu = findViewById(R.id.ll_match_menu);
        llMatchAnim = findViewById(R.id.ll_match_anim);
        
        lvMatchLog = findViewById(R.id.lv_match_log);
        llMatchEvent = findViewById(R.id.ll_match_event);
        tvMatchEvent = findViewById(R.id.tv_match_event);
        ivMatchEvent = findViewById(R.id.iv_match_event);
        lvMatchPlayer = findViewById(R.id.lv_match_player);
        llMatchPlayerList = findViewById(R.id.ll_match_player_list);
        llMatchPlayerNumber = findViewById(R.id.ll_match_player_number);
        etMatchPlayerNumber = findViewById(R.id.et_match_player_number);
        lvMisconduct = findViewById(R.id.lv_misconduct);
        llGoalType = findViewById(R.id.ll_goal_type);

        ivMatchAnim = findViewById(R.id.iv_match_anim);
        tvMisconductCode = findViewById(R.id.tv_misconduct_code);
        tvMatchAnimTime = findViewById(R.id.tv_match_anim_time);
        tvMatchAnimPlayer = findViewById(R.id.tv_match_anim_player);
        tvMatchAnimPlayerAssist = findViewById(R.id.tv_match_anim_player_assist);
        tvMatchAnimPlayerIn = findViewById(R.id.tv_match_anim_player_in);
        tvMatchAnimPlayerOut = findViewById(R.id.tv_match_anim_player_out);

        llMenuEndHalf = findViewById(R.id.ll_menu_end_half);

        matchPager = findViewById(R.id.match_pager);
        pagerIndicator = findViewById(R.id.pager_indicator);

        // The adapter shares matchLogList and game, so notifyDataSetChanged in updateMatchInfo is
        // enough to refresh the list.
        matchLogAdapter = new MatchResultLogAdapter(this, matchLogList, game);
        lvMatchLog.setAdapter(matchLogAdapter);

        // Tapping a log row asks whether to delete it. Nothing is removed unless the user answers
        // Yes.
        lvMatchLog.setOnItemClickListener((adapterView, view, position, l) -> {
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();
            dialog.setTitle("Alert");
            dialog.setMessage(getString(R.string.alert_remove_match_log));
            dialog.setIcon(R.drawable.referee_logo);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",(dialogInterface, i) -> {
                dialog.dismiss();

                // Returns without removing anything when the click carried no valid row position.
                if (position == -1) {
                    return;
                }
                // The list position counts from the newest log
                MatchLog removedLog = matchLogList.get(matchLogList.size() - 1 - position);
                // Example: with 5 logs, tapping the top row (position 0) removes index 4, the
                // newest entry.
                matchLogList.remove(matchLogList.size() - 1 - position);
                // Recounting before removeMatchLog means the request carries totals that already
                // leave out the removed log.
                updateMatchInfo();

                removeMatchLog(removedLog);
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",(dialogInterface, i) -> {
                dialog.dismiss();
            });
            dialog.show();
        });

        // Only a focus gain does anything. It highlights the number box and drops the event team's
        // row selection, so that onMatchEventConfirm uses the typed number.
        etMatchPlayerNumber.setOnFocusChangeListener((view, focused) -> {
            if (!focused)
                return;

            setMatchPlayerNumberFocus(true);

            if (eventTeam == SELECTED_TEAM.LOCAL_TEAM) {
                localPlayerPosition = -1;
            }
            if (eventTeam == SELECTED_TEAM.VISITOR_TEAM) {
                visitorPlayerPosition = -1;
            }
        });
        // The player list is clickable only when player details are recorded. Otherwise it is made
        // invisible, and events rely on typed numbers or, for goals and penalties, on no player at
        // all.
        if (SharedPrefsUtils.getRecordPlayerDetails(this)) {
            // A row tap records the position for the event team and takes focus off the number
            // box. setMatchPlayerNumberFocus(false) also clears any typed text, so the row becomes
            // the only selection.
            lvMatchPlayer.setOnItemClickListener((adapterView, view, position, l) -> {
                if (eventTeam == SELECTED_TEAM.LOCAL_TEAM) {
                    localPlayerPosition = position;
                }
                if (eventTeam == SELECTED_TEAM.VISITOR_TEAM) {
                    visitorPlayerPosition = position;
                }
                etMatchPlayerNumber.clearFocus();
                setMatchPlayerNumberFocus(false);
            });
        } else {
            lvMatchPlayer.setVisibility(View.INVISIBLE);
        }

        // Cards pick the misconduct first. Choosing one hides the code list and shows the player
        // list for the second step.
        lvMisconduct.setOnItemClickListener((adapterView, view, position, l) -> {
            // The item comes from whichever adapter onYellowCard or onRedCard attached, so it is a
            // yellow or a red misconduct to match the event.
            curMisconduct = (Misconduct) lvMisconduct.getAdapter().getItem(position);
            lvMisconduct.setVisibility(View.GONE);
            llMatchPlayerList.setVisibility(View.VISIBLE);
        });
        // The pager pages receive this activity as their MatchFragmentCallback, which is how home,
        // away, menu, status and half-end input comes back here.
        matchPagerAdapter = new MatchPagerAdapter(this, this, game);
        matchPager.setAdapter(matchPagerAdapter);
        // Keeps up to three pages on each side of the current one created, so they are not rebuilt
        // while swiping and still receive updates from the adapter.
        matchPager.setOffscreenPageLimit(3);
        pagerIndicator.attachToPager(matchPager);
        // With player details the pager opens on page 1. onHomeClicked and onAwayClicked then move
        // to pages 0 and 2, and onBackClicked and onMenuBack return to page 1.
        matchPager.setCurrentItem(SharedPrefsUtils.getRecordPlayerDetails(this) ? 1 : 0);
        llMatchExtra.setVisibility(View.GONE);

        // The page-change callback only writes the new position to the log.
        matchPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.e("=================", "onPageSelected; " + position);
            }
        });


        // Every button below is routed to onClick, which dispatches on the view id.
        findViewById(R.id.tv_menu_back).setOnClickListener(this);
        findViewById(R.id.tv_match_event_confirm).setOnClickListener(this);

        findViewById(R.id.tv_goal_score).setOnClickListener(this);
        findViewById(R.id.tv_goal_own).setOnClickListener(this);
        findViewById(R.id.tv_goal_penalty).setOnClickListener(this);
        findViewById(R.id.tv_goal_free_kick).setOnClickListener(this);

        findViewById(R.id.ll_menu_reset).setOnClickListener(this);
        findViewById(R.id.ll_menu_log).setOnClickListener(this);
        findViewById(R.id.ll_menu_additional_time).setOnClickListener(this);
        llMenuEndHalf.setOnClickListener(this);
    }

    /**
     * The filter is rebuilt on every call. The service is started as a foreground service only
     * when no MatchTimeService is found running, so two copies are not started.
     */
    void startTimerService() {
        tempTime = 0;
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(MATCH_BROADCASTING_ACTION);

        if (!foregroundServiceRunning()) {
            timeServiceIntent = new Intent(MatchActivity.this, MatchTimeService.class);
            startForegroundService(timeServiceIntent);
        }
    }

    /**
     * Stops the service only when it is found running, then asks the pager adapter to cancel its
     * match alarm whether or not the service was running.
     */
    void stopTimerService() {
        tempTime = 0;
        if (foregroundServiceRunning()) {
            stopService(timeServiceIntent);
        }
        matchPagerAdapter.cancelMatchAlarm();
    }

    /**
     * Walks the list returned by getRunningServices and returns true on the first entry whose
     * class name equals MatchTimeService's fully qualified name.
     */
    public boolean foregroundServiceRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (MatchTimeService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Starts one lineup request per team and builds the adapters at once over the still-empty
     * lists. parseLineUp later fills those same list objects when each response arrives.
     */
    void getMemberData() {
        getLineUpList(localMainLineUpList, localSubLineUpList, game.local_team_id);
        getLineUpList(visitorMainLineUpList, visitorSubLineUpList, game.visitor_team_id);

        localMainLineUpAdapter = new MainLineUpAdapter(this, localMainLineUpList);
        visitorMainLineUpAdapter = new MainLineUpAdapter(this, visitorMainLineUpList);
        localSubLineUpAdapter = new TeamMemberAdapter(this, localSubLineUpList);
        visitorSubLineUpAdapter = new TeamMemberAdapter(this, visitorSubLineUpList);
    }

    /**
     * Starts one request per card type and builds both adapters over the empty lists. The red-card
     * response also triggers checkTwoYellowCardMisconduct.
     */
    void getMisconductData() {
        getMisconductList(yellowCardMisconductList, "yellow_card");
        getMisconductList(redCardMisconductList, "red_card");
        
        yellowCardMisconductAdapter = new MisconductAdapter(this, yellowCardMisconductList);
        redCardMisconductAdapter = new MisconductAdapter(this, redCardMisconductList);
    }

    /**
     * Rebuilds every total from matchLogList, so it is correct to call after any add or remove,
     * and the result depends only on the list. is_penalty_played and is_extra_time_played are left
     * as they are, because onMatchStatusChange and onMenuReset own them.
     */
    void updateMatchInfo() {
        matchInfo.local_yellow_card = "";
        matchInfo.local_yellow_card_cnt = 0;
        matchInfo.visitor_yellow_card = "";
        matchInfo.visitor_yellow_card_cnt = 0;
        matchInfo.local_red_card = "";
        matchInfo.local_red_card_cnt = 0;
        matchInfo.visitor_red_card = "";
        matchInfo.visitor_red_card_cnt = 0;
        matchInfo.local_sub_cnt = 0;
        matchInfo.visitor_sub_cnt = 0;
        matchInfo.local_goal = 0;
        matchInfo.visitor_goal = 0;
        matchInfo.local_penalty_attempts = 0;
        matchInfo.local_penalty_score = 0;
        matchInfo.visitor_penalty_attempts = 0;
        matchInfo.visitor_penalty_score = 0;

        // Each log adds to one team's counters according to its event; logs whose team is NONE,
        // and events not listed in the switch, change nothing.
        for (MatchLog log : matchLogList) {
            switch (log.match_event) {
                case EVENT_YELLOW_CARD:
                    // The count includes every yellow, but the number string skips yellows that
                    // are part of a second yellow. Example: local #7 booked twice gives
                    // local_yellow_card_cnt 2, local_yellow_card "None" when no other local yellow
                    // exists, and the generated red card adds "7" to local_red_card.
                    if (log.event_team == SELECTED_TEAM.LOCAL_TEAM) {
                        matchInfo.local_yellow_card_cnt++;
                        if (!log.is_two_yellow_card) {
                            if (!matchInfo.local_yellow_card.isEmpty()) {
                                // The shown number comes from the linked team member when there is
                                // one and falls back to the log's own player_number, so a log made
                                // from a typed number shows the typed number.
                                matchInfo.local_yellow_card += ", " + (log.team_member != null ? log.team_member.player_number : log.player_number);
                            } else {
                                matchInfo.local_yellow_card += (log.team_member != null ? log.team_member.player_number : log.player_number);
                            }
                        }
                    } else if (log.event_team == SELECTED_TEAM.VISITOR_TEAM) {
                        matchInfo.visitor_yellow_card_cnt++;
                        if (!log.is_two_yellow_card) {
                            if (!matchInfo.visitor_yellow_card.isEmpty()) {
                                matchInfo.visitor_yellow_card += ", " + (log.team_member != null ? log.team_member.player_number : log.player_number);
                            } else {
                                matchInfo.visitor_yellow_card += (log.team_member != null ? log.team_member.player_number : log.player_number);
                            }
                        }
                    }
                    break;
                case EVENT_RED_CARD:
                    if (log.event_team == SELECTED_TEAM.LOCAL_TEAM) {
                        matchInfo.local_red_card_cnt++;
                        // Numbers are joined with ", " after the first; a red card from a second
                        // yellow is listed here like any other red card.
                        if (!matchInfo.local_red_card.isEmpty()) {
                            matchInfo.local_red_card += ", " + (log.team_member != null ? log.team_member.player_number : log.player_number);
                        } else {
                            matchInfo.local_red_card += (log.team_member != null ? log.team_member.player_number : log.player_number);
                        }
                    } else if (log.event_team == SELECTED_TEAM.VISITOR_TEAM) {
                        matchInfo.visitor_red_card_cnt++;
                        if (!matchInfo.visitor_red_card.isEmpty()) {
                            matchInfo.visitor_red_card += ", " + (log.team_member != null ? log.team_member.player_number : log.player_number);
                        } else {
                            matchInfo.visitor_red_card += (log.team_member != null ? log.team_member.player_number : log.player_number);
                        }
                    }
                    break;
                case EVENT_SUB:
                    if (log.event_team == SELECTED_TEAM.LOCAL_TEAM) {
                        matchInfo.local_sub_cnt++;
                    } else if (log.event_team == SELECTED_TEAM.VISITOR_TEAM) {
                        matchInfo.visitor_sub_cnt++;
                    }
                    break;
                // An own goal is credited to the other side. Example: a local log with GOAL_OWN
                // raises visitor_goal, and a visitor own goal raises local_goal.
                case EVENT_GOAL:
                    if (log.event_team == SELECTED_TEAM.LOCAL_TEAM) {
                        if (log.goal_type == GOAL_TYPE.GOAL_OWN) {
                            matchInfo.visitor_goal++;
                        } else {
                            matchInfo.local_goal++;
                        }
                    } else if (log.event_team == SELECTED_TEAM.VISITOR_TEAM) {
                        if (log.goal_type == GOAL_TYPE.GOAL_OWN) {
                            matchInfo.local_goal++;
                        } else {
                            matchInfo.visitor_goal++;
                        }
                    }
                    break;
                // Penalty logs count attempts and successes apart from goals, so a scored penalty
                // logged this way does not change local_goal or visitor_goal.
                case EVENT_PENALTY:
                    if (log.event_team == SELECTED_TEAM.LOCAL_TEAM) {
                        matchInfo.local_penalty_attempts++;
                        if (log.is_penalty_scored) {
                            matchInfo.local_penalty_score++;
                        }
                    } else if (log.event_team == SELECTED_TEAM.VISITOR_TEAM) {
                        matchInfo.visitor_penalty_attempts++;
                        if (log.is_penalty_scored) {
                            matchInfo.visitor_penalty_score++;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Lists that stayed empty are shown as "None", the same placeholder getGame uses when the
        // fixture has no match info.
        if (matchInfo.local_yellow_card.isEmpty()) {
            matchInfo.local_yellow_card = "None";
        }
        if (matchInfo.visitor_yellow_card.isEmpty()) {
            matchInfo.visitor_yellow_card = "None";
        }
        if (matchInfo.local_red_card.isEmpty()) {
            matchInfo.local_red_card = "None";
        }
        if (matchInfo.visitor_red_card.isEmpty()) {
            matchInfo.visitor_red_card = "None";
        }

        matchPagerAdapter.updateMatchInfo(matchInfo);

        matchLogAdapter.notifyDataSetChanged();

        // End Half is hidden in the two idle-before-half statuses and shown in every other status,
        // including the extra-time and penalty statuses.
        if (matchStatus == MATCH_STATUS.IDLE_FIRST || matchStatus == MATCH_STATUS.IDLE_SECOND) {
            llMenuEndHalf.setVisibility(View.GONE);
        } else {
            llMenuEndHalf.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the Parcelable fixture under the "game" key. A fixture without match info gets a fresh
     * MatchInfo whose four card strings are "None". matchStatus takes the stored status, so a
     * match that is already running resumes where it was.
     */
    void getGame() {
        Intent intent = getIntent();
        game = intent.getParcelableExtra("game");

        if (game.match_info == null) {
            game.match_info = new MatchInfo();
            game.match_info.local_yellow_card = "None";
            game.match_info.local_red_card = "None";
            game.match_info.visitor_yellow_card = "None";
            game.match_info.visitor_red_card = "None";
        }

        matchStatus = game.match_status;
    }

    /**
     * Posts team_id and, on a 200 reply whose success is true, replaces memberList with the
     * players in the "players" array; a null array clears the list. A team_id of zero or less, or
     * no saved token, returns before any request. Each parsed member is marked active.
     */
    void getTeamMemberList(ArrayList<TeamMember> memberList, int team_id) {
        if (team_id <= 0) {
            return;
        }
        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null) {
            return;
        }

        UIUtils.showProgressDlg(this);

        JsonObject jParams = new JsonObject();
        jParams.addProperty("team_id", team_id);

        RequestBody body = RequestBody.create(jParams.toString(), MediaType.parse("application/json; charset=utf-8"));
        // The progress dialog shown above is hidden in both callbacks, so a failed request does
        // not leave it on screen.
        ApiClient.getApiClient().getPlayers("Bearer " + token, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchActivity.this);
                if (response.code() == 200) {
                    JsonObject jsonRes = response.body().getAsJsonObject();
                    if (jsonRes.get("success").getAsBoolean()) {
                        JsonArray jUserList = !jsonRes.get("players").isJsonNull() ? jsonRes.get("players").getAsJsonArray() : new JsonArray();

                        memberList.clear();
                        for (JsonElement jMember : jUserList) {
                            JsonObject jMemberObj = jMember.getAsJsonObject();

                            TeamMember member = new TeamMember();
                            member.id = !jMemberObj.get("id").isJsonNull() ? jMemberObj.get("id").getAsInt() : 0;
                            member.player_number = !jMemberObj.get("player_number").isJsonNull() ? jMemberObj.get("player_number").getAsInt() : 0;
                            member.team_id = !jMemberObj.get("team_id").isJsonNull() ? jMemberObj.get("team_id").getAsInt() : 0;
                            member.user_id = !jMemberObj.get("user_id").isJsonNull() ? jMemberObj.get("user_id").getAsInt() : 0;
                            member.img_member = !jMemberObj.get("img_member").isJsonNull() ? jMemberObj.get("img_member").getAsString() : null;
                            member.img_member_thumb = !jMemberObj.get("img_member_thumb").isJsonNull() ? jMemberObj.get("img_member_thumb").getAsString() : null;
                            member.active = true;

                            // User and team details are read only when those nested objects are
                            // present, and each string falls back to null.
                            JsonObject jUser = !jMemberObj.get("user").isJsonNull() ? jMemberObj.get("user").getAsJsonObject() : null;
                            if (jUser != null) {
                                member.user_name = !jUser.get("name").isJsonNull() ? jUser.get("name").getAsString() : null;
                                member.user_email = !jUser.get("email").isJsonNull() ? jUser.get("email").getAsString() : null;
                                member.first_name = !jUser.get("first_name").isJsonNull() ? jUser.get("first_name").getAsString() : null;
                                member.last_name = !jUser.get("last_name").isJsonNull() ? jUser.get("last_name").getAsString() : null;
                                member.full_name = !jUser.get("full_name").isJsonNull() ? jUser.get("full_name").getAsString() : null;
                                member.user_phone = !jUser.get("phone").isJsonNull() ? jUser.get("phone").getAsString() : null;
                            }

                            JsonObject jTeam = !jMemberObj.get("team").isJsonNull() ? jMemberObj.get("team").getAsJsonObject() : null;
                            if (jTeam != null) {
                                member.team_name = !jTeam.get("name").isJsonNull() ? jTeam.get("name").getAsString() : null;
                                member.team_owner_id = !jTeam.get("user_id").isJsonNull() ? jTeam.get("user_id").getAsInt() : null;
                                member.team_type_id = !jTeam.get("players_id").isJsonNull() ? jTeam.get("players_id").getAsInt() : null;
                            }

                            memberList.add(member);
                        }

                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchActivity.this);
            }
        });

    }

    /**
     * Fetches the fixture lineup of one team for game.id and passes the response to parseLineUp
     * with the target lists. Each call shows its own progress dialog, which its callbacks hide.
     */
    void getLineUpList(ArrayList<TeamLineUp> mainLineUp, ArrayList<TeamMember> subLineUp, int team_id) {
        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null) {
            return;
        }

        UIUtils.showProgressDlg(this);

        Call<JsonObject> call = ApiClient.getApiClient().getFixtureTeamLineUp("Bearer " + token, game.id, team_id);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchActivity.this);
                parseLineUp(response, mainLineUp, subLineUp);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchActivity.this);
            }
        });
    }

    /**
     * Acts only on a 200 reply whose success flag is true. Each list is cleared and refilled only
     * when its array is present, so a null array leaves the earlier contents in place.
     */
    void parseLineUp(Response<JsonObject> response, ArrayList<TeamLineUp> mainLineUp, ArrayList<TeamMember> subLineUp) {
        if (response.code() == 200) {
            JsonObject jsonRes = response.body().getAsJsonObject();
            if (jsonRes.get("success").getAsBoolean()) {
                JsonObject jLineUp = !jsonRes.get("line_up").isJsonNull() ? jsonRes.get("line_up").getAsJsonObject() : null;
                JsonArray jMainLineUpList = !jLineUp.get("main_line_up_list").isJsonNull() ? jLineUp.get("main_line_up_list").getAsJsonArray() : null;
                JsonArray jSubLineUpList = !jLineUp.get("sub_line_up_list").isJsonNull() ? jLineUp.get("sub_line_up_list").getAsJsonArray() : null;

                if (jMainLineUpList != null) {
                    mainLineUp.clear();
                    for (JsonElement jMember : jMainLineUpList) {
                        JsonObject jMainLineUp = jMember.getAsJsonObject();

                        TeamLineUp lineUp = new TeamLineUp();
                        lineUp.id = jMainLineUp.get("id") != null && !jMainLineUp.get("id").isJsonNull() ? jMainLineUp.get("id").getAsInt() : 0;
                        lineUp.team_id = jMainLineUp.get("team_id") != null && !jMainLineUp.get("team_id").isJsonNull() ? jMainLineUp.get("team_id").getAsInt() : 0;
                        lineUp.pos_x = jMainLineUp.get("pos_x") != null && !jMainLineUp.get("pos_x").isJsonNull() ? jMainLineUp.get("pos_x").getAsFloat() : 0;
                        lineUp.pos_y = jMainLineUp.get("pos_y") != null && !jMainLineUp.get("pos_y").isJsonNull() ? jMainLineUp.get("pos_y").getAsFloat() : 0;

                        // A field entry may have no team member; it then keeps only its number,
                        // team and position, and events on it log the number alone.
                        JsonObject jTeamMember = jMainLineUp.get("team_member") != null && !jMainLineUp.get("team_member").isJsonNull() ? jMainLineUp.getAsJsonObject("team_member") : null;
                        if (jTeamMember != null) {
                            TeamMember member = new TeamMember();
                            member.id = jTeamMember.get("id") != null && !jTeamMember.get("id").isJsonNull() ? jTeamMember.get("id").getAsInt() : 0;
                            member.team_id = jTeamMember.get("team_id") != null && !jTeamMember.get("team_id").isJsonNull() ? jTeamMember.get("team_id").getAsInt() : 0;
                            member.user_id = jTeamMember.get("user_id") != null && !jTeamMember.get("user_id").isJsonNull() ? jTeamMember.get("user_id").getAsInt() : 0;
                            member.child_id = jTeamMember.get("child_id") != null && !jTeamMember.get("child_id").isJsonNull() ? jTeamMember.get("child_id").getAsInt() : 0;
                            member.player_number = jTeamMember.get("player_number") != null && !jTeamMember.get("player_number").isJsonNull() ? jTeamMember.get("player_number").getAsInt() : 0;
                            // The entry's number is taken from the member first. Example: a member
                            // whose player_number is missing or null gives 0, and the check below
                            // then uses the entry's own player_number.
                            lineUp.player_number = member.player_number;

                            JsonObject jUser = !jTeamMember.get("user").isJsonNull() ? jTeamMember.get("user").getAsJsonObject() : null;
                            if (jUser != null) {
                                member.user_name = !jUser.get("name").isJsonNull() ? jUser.get("name").getAsString() : null;
                                member.user_email = !jUser.get("email").isJsonNull() ? jUser.get("email").getAsString() : null;
                                member.first_name = !jUser.get("first_name").isJsonNull() ? jUser.get("first_name").getAsString() : null;
                                member.last_name = !jUser.get("last_name").isJsonNull() ? jUser.get("last_name").getAsString() : null;
                                member.full_name = !jUser.get("full_name").isJsonNull() ? jUser.get("full_name").getAsString() : null;
                                member.user_phone = !jUser.get("phone").isJsonNull() ? jUser.get("phone").getAsString() : null;
                                member.img_member = !jUser.get("img_member").isJsonNull() ? jUser.get("img_member").getAsString() : null;
                                member.img_member_thumb = !jUser.get("img_member_thumb").isJsonNull() ? jUser.get("img_member_thumb").getAsString() : null;
                            }

                            // When both user and child objects are present, the child's name and
                            // images replace the user's, and full_name is set to the child's name.
                            JsonObject jChild = !jTeamMember.get("child").isJsonNull() ? jTeamMember.get("child").getAsJsonObject() : null;
                            if (jChild != null) {
                                member.user_name = !jChild.get("name").isJsonNull() ? jChild.get("name").getAsString() : null;
                                member.full_name = member.user_name;
                                member.img_member = !jChild.get("img_member").isJsonNull() ? jChild.get("img_member").getAsString() : null;
                                member.img_member_thumb = !jChild.get("img_member_thumb").isJsonNull() ? jChild.get("img_member_thumb").getAsString() : null;
                            }

                            lineUp.team_member = member;

                        } else {
                            lineUp.team_member = null;
                        }

                        // Falls back to the entry-level number only when the member gave none, or
                        // there was no member.
                        if (lineUp.player_number == 0) {
                            lineUp.player_number = jMainLineUp.get("player_number") != null && !jMainLineUp.get("player_number").isJsonNull() ? jMainLineUp.get("player_number").getAsInt() : 0;
                        }
                        mainLineUp.add(lineUp);
                    }
                }

                if (jSubLineUpList != null) {
                    subLineUp.clear();
                    for (JsonElement jMember : jSubLineUpList) {
                        JsonObject jSubLineUp = jMember.getAsJsonObject();

                        // Bench entries are plain TeamMember objects without pitch positions; a
                        // substitution builds a new TeamLineUp from them.
                        TeamMember lineUp = new TeamMember();
                        lineUp.id = jSubLineUp.get("id") != null && !jSubLineUp.get("id").isJsonNull() ? jSubLineUp.get("id").getAsInt() : 0;
                        lineUp.team_id = jSubLineUp.get("team_id") != null && !jSubLineUp.get("team_id").isJsonNull() ? jSubLineUp.get("team_id").getAsInt() : 0;
                        lineUp.user_id = jSubLineUp.get("user_id") != null && !jSubLineUp.get("user_id").isJsonNull() ? jSubLineUp.get("user_id").getAsInt() : 0;
                        lineUp.child_id = jSubLineUp.get("child_id") != null && !jSubLineUp.get("child_id").isJsonNull() ? jSubLineUp.get("child_id").getAsInt() : 0;
                        lineUp.player_number = jSubLineUp.get("player_number") != null && !jSubLineUp.get("player_number").isJsonNull() ? jSubLineUp.get("player_number").getAsInt() : 0;

                        JsonObject jUser = !jSubLineUp.get("user").isJsonNull() ? jSubLineUp.get("user").getAsJsonObject() : null;
                        if (jUser != null) {
                            lineUp.user_name = !jUser.get("name").isJsonNull() ? jUser.get("name").getAsString() : null;
                            lineUp.user_email = !jUser.get("email").isJsonNull() ? jUser.get("email").getAsString() : null;
                            lineUp.first_name = !jUser.get("first_name").isJsonNull() ? jUser.get("first_name").getAsString() : null;
                            lineUp.last_name = !jUser.get("last_name").isJsonNull() ? jUser.get("last_name").getAsString() : null;
                            lineUp.full_name = !jUser.get("full_name").isJsonNull() ? jUser.get("full_name").getAsString() : null;
                            lineUp.user_phone = !jUser.get("phone").isJsonNull() ? jUser.get("phone").getAsString() : null;
                            lineUp.img_member = !jUser.get("img_member").isJsonNull() ? jUser.get("img_member").getAsString() : null;
                            lineUp.img_member_thumb = !jUser.get("img_member_thumb").isJsonNull() ? jUser.get("img_member_thumb").getAsString() : null;
                        }

                        // As for field entries, child details override the user's name and images.
                        JsonObject jChild = !jSubLineUp.get("child").isJsonNull() ? jSubLineUp.get("child").getAsJsonObject() : null;
                        if (jChild != null) {
                            lineUp.user_name = !jChild.get("name").isJsonNull() ? jChild.get("name").getAsString() : null;
                            lineUp.full_name = lineUp.user_name;
                            lineUp.img_member = !jChild.get("img_member").isJsonNull() ? jChild.get("img_member").getAsString() : null;
                            lineUp.img_member_thumb = !jChild.get("img_member_thumb").isJsonNull() ? jChild.get("img_member_thumb").getAsString() : null;
                        }

                        subLineUp.add(lineUp);
                    }
                }

            }
        }
    }
    
    /**
     * Fetches the codes of one type ("yellow_card" or "red_card") and replaces the list on a
     * successful reply; a null array clears it. Progress is shown for each request.
     */
    void getMisconductList(ArrayList<Misconduct> misconductList,String misconductType) {
        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null) {
            return;
        }
        
        UIUtils.showProgressDlg(this);

        Call<JsonObject> call = ApiClient.getApiClient().getMisconducts("Bearer " + token, misconductType);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchActivity.this);
                if (response.code() == 200) {
                    JsonObject jsonRes = response.body().getAsJsonObject();
                    if (jsonRes.get("success").getAsBoolean()) {
                        JsonArray jMisconductList = !jsonRes.get("misconducts").isJsonNull() ? jsonRes.get("misconducts").getAsJsonArray() : new JsonArray();

                        misconductList.clear();
                        for (JsonElement jMisconduct : jMisconductList) {
                            JsonObject jMisconductObj = jMisconduct.getAsJsonObject();

                            Misconduct misconduct = new Misconduct();
                            misconduct.id = !jMisconductObj.get("id").isJsonNull() ? jMisconductObj.get("id").getAsInt() : 0;
                            misconduct.code = !jMisconductObj.get("code").isJsonNull() ? jMisconductObj.get("code").getAsString() : null;
                            misconduct.type = !jMisconductObj.get("type").isJsonNull() ? jMisconductObj.get("type").getAsString() : null;
                            misconduct.description = !jMisconductObj.get("description").isJsonNull() ? jMisconductObj.get("description").getAsString() : null;

                            misconductList.add(misconduct);
                        }

                    }
                }

                // Runs after any red-card reply, successful or not, but not after a failed
                // request, so twoYellowCardMisconduct is filled only once a response has been
                // handled.
                if (misconductType.equals("red_card")) {
                    checkTwoYellowCardMisconduct();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchActivity.this);
            }
        });

    }

    /**
     * Keeps the last red-card misconduct whose description contains "Second", with a
     * case-sensitive match. If none matches, the field keeps its earlier value, null at first.
     */
    void checkTwoYellowCardMisconduct() {
        for (Misconduct misconduct: redCardMisconductList) {
            if (misconduct.description.contains("Second")) {
                twoYellowCardMisconduct = misconduct;
            }
        }
    }

    /**
     * Passes the new status to the pager first, then recounts, which also shows or hides End Half
     * for the status.
     */
    void updateMatchStatus() {
        matchPagerAdapter.updateMatchStatus(matchStatus);
        updateMatchInfo();
    }

    /**
     * Cancel path of every event flow and the end of each animation. In assist mode the goal added
     * before the assist step has not been stored yet, so it is dropped here and the totals are
     * counted again. showEventAnim sets goalMode to NONE before its delayed call, so a finished
     * goal is never removed.
     */
    void onMenuBack() {
        if (goalMode == GOAL_MODE.GOAL_MODE_ASSIST) {
            matchLogList.remove(matchLogList.size() - 1);
            updateMatchInfo();
        }

        // Returns to the main view and hides the animation, event panel and log list, whichever of
        // them was showing.
        llMatchMain.setVisibility(View.VISIBLE);
        llMatchAnim.setVisibility(View.GONE);
        llMatchExtra.setVisibility(View.GONE);
        lvMatchLog.setVisibility(View.GONE);

        matchEvent = MATCH_EVENT.NONE;
        eventTeam = SELECTED_TEAM.NONE;
        subPlayer = SUB_PLAYER.NONE;

        localPlayerPosition = -1;
        visitorPlayerPosition = -1;

        matchEventTimeFormatted = "";
        curMisconduct = null;
        goalType = GOAL_TYPE.NONE;
        goalMode = GOAL_MODE.NONE;

        // The pager goes back to page 1 after every flow, whatever page it started on.
        matchPager.setCurrentItem(1);
    }

    /**
     * Fills the animation panel from a log and schedules its dismissal. Texts for every role are
     * filled each time, and visibility decides which ones the user sees.
     */
    void showEventAnim(MatchLog matchLog) {
        llMatchExtra.setVisibility(View.GONE);
        llMatchAnim.setVisibility(View.VISIBLE);

        // Each call first resets the row visibility, so the rows of an earlier event do not stay
        // visible.
        tvMatchAnimPlayer.setVisibility(View.VISIBLE);
        tvMatchAnimPlayerAssist.setVisibility(View.GONE);
        tvMatchAnimPlayerIn.setVisibility(View.GONE);
        tvMatchAnimPlayerOut.setVisibility(View.GONE);

        // True for every EVENT_RED_CARD log, including the red card generated by a second yellow,
        // so both lead to the substitution prompt.
        boolean isRedCard = false;
        switch (matchLog.match_event) {
            case EVENT_YELLOW_CARD:
                ivMatchAnim.setImageResource(R.drawable.yellow_card);
                break;
            case EVENT_RED_CARD:
                isRedCard = true;
                if (matchLog.is_two_yellow_card) {
                    ivMatchAnim.setImageResource(R.drawable.yellow_red_card);
                } else {
                    ivMatchAnim.setImageResource(R.drawable.red_card);
                }
                break;
            case EVENT_SUB:
                // For substitutions the player row is hidden; the in and out rows are shown
                // instead.
                tvMatchAnimPlayer.setVisibility(View.GONE);
                tvMatchAnimPlayerIn.setVisibility(View.VISIBLE);
                tvMatchAnimPlayerOut.setVisibility(View.VISIBLE);
                ivMatchAnim.setImageResource(R.drawable.sub);
                break;
            case EVENT_GOAL:
                ivMatchAnim.setImageResource(R.drawable.goal);
                if (matchLog.goal_type == GOAL_TYPE.GOAL_OWN) {
                    ivMatchAnim.setImageResource(R.drawable.own_goal);
                }
                // The assist row appears only when the goal has an assist number above 0 or an
                // assist member; -1 means no assist.
                if (matchLog.player_number_assist > 0 || matchLog.team_member_assist != null) {
                    tvMatchAnimPlayerAssist.setVisibility(View.VISIBLE);
                }
                break;
            case EVENT_PENALTY:
                if (matchLog.is_penalty_scored) {
                    ivMatchAnim.setImageResource(R.drawable.penalty);
                } else {
                    ivMatchAnim.setImageResource(R.drawable.penalty_failed);
                }
                break;
        }

        // A log without a member shows only its number followed by ". ", for example "9. ".
        if (matchLog.team_member != null) {
            tvMatchAnimPlayer.setText(matchLog.team_member.player_number + ". " + matchLog.team_member.full_name);
        } else {
            tvMatchAnimPlayer.setText(matchLog.player_number + ". ");
        }

        if (matchLog.team_member_assist != null) {
            tvMatchAnimPlayerAssist.setText(matchLog.team_member_assist.player_number + ". " + matchLog.team_member_assist.full_name);
        } else {
            tvMatchAnimPlayerAssist.setText(matchLog.player_number_assist + ". ");
        }

        // The in row reads the same fields as the player row, because substitution logs store the
        // incoming player in team_member and player_number.
        if (matchLog.team_member != null) {
            tvMatchAnimPlayerIn.setText(matchLog.team_member.player_number + ". " + matchLog.team_member.full_name);
        } else {
            tvMatchAnimPlayerIn.setText(matchLog.player_number + ". ");
        }

        if (matchLog.team_member_out != null) {
            tvMatchAnimPlayerOut.setText(matchLog.team_member_out.player_number + ". " + matchLog.team_member_out.full_name);
        } else {
            tvMatchAnimPlayerOut.setText(matchLog.player_number_out + ". ");
        }

        // Card logs show their misconduct code; every other log clears the code text.
        if (matchLog.misconduct != null) {
            tvMisconductCode.setText(matchLog.misconduct.code);
        } else {
            tvMisconductCode.setText("");
        }

        tvMatchAnimTime.setText(matchLog.time);

        // Copied into an effectively final local so the delayed lambda can read it.
        boolean finalIsRedCard = isRedCard;
        goalMode = GOAL_MODE.NONE;
        // The Handler is created on the calling thread, the UI thread here, so the callback also
        // runs there. After the delay the panel is closed, and then a red card with a known
        // sent-off entry leads to confirmRedSub.
        new Handler().postDelayed(()-> {
            onMenuBack();
            if (redCardLineUp != null && finalIsRedCard) {
                confirmRedSub();
            }
        }, EVENT_ANIM_DELAY);
    }

    /**
     * Removes the stored sent-off entry from that team's field list and clears redCardLineUp, so
     * no later substitution treats it as a direct replacement. A team of NONE falls back to the
     * local list.
     */
    void removeRedCardLineUp(SELECTED_TEAM team) {
        ArrayList<TeamLineUp> lineUp = localMainLineUpList;
        if (team == SELECTED_TEAM.LOCAL_TEAM) {
            lineUp = localMainLineUpList;
        } else if (team == SELECTED_TEAM.VISITOR_TEAM) {
            lineUp = visitorMainLineUpList;
        }

        lineUp.remove(redCardLineUp);
        redCardLineUp = null;
    }

    /**
     * Opens the event panel for one team. The match time is read here, when the event is opened,
     * so the log shows the time of the tap and not the time of confirmation.
     */
    void updateMatchEvent(MATCH_EVENT matchEvent, SELECTED_TEAM team) {
        llMatchMain.setVisibility(View.GONE);
        llMatchExtra.setVisibility(View.VISIBLE);
        llMatchMenu.setVisibility(View.GONE);
        llMatchEvent.setVisibility(View.VISIBLE);

        this.matchEvent = matchEvent;
        this.eventTeam = team;

        matchEventTimeFormatted = matchPagerAdapter.getFormattedMatchTime();
        matchEventTime = matchPagerAdapter.getMatchTime();
        // Every substitution starts with the incoming player; onMatchEventConfirm moves to
        // SUB_PLAYER_OUT after that step.
        subPlayer = SUB_PLAYER_IN;

        // Cards open on the misconduct list, substitutions and penalties on the player list, and
        // goals on the goal-type buttons.
        switch (matchEvent) {
            case EVENT_YELLOW_CARD:
                lvMisconduct.setVisibility(View.VISIBLE);
                llMatchPlayerList.setVisibility(View.GONE);
                llGoalType.setVisibility(View.GONE);
                onYellowCard();
                break;
            case EVENT_RED_CARD:
                lvMisconduct.setVisibility(View.VISIBLE);
                llMatchPlayerList.setVisibility(View.GONE);
                llGoalType.setVisibility(View.GONE);
                onRedCard();
                break;
            case EVENT_SUB:
                lvMisconduct.setVisibility(View.GONE);
                llMatchPlayerList.setVisibility(View.VISIBLE);
                llGoalType.setVisibility(View.GONE);
                onSub();
                break;
            case EVENT_GOAL:
                lvMisconduct.setVisibility(View.GONE);
                llMatchPlayerList.setVisibility(View.GONE);
                llGoalType.setVisibility(View.VISIBLE);
                onGoal();
                break;
            // Without recorded player details there is no taker to pick, so the score question is
            // asked at once with the local list, no entry, number -1 and the typed-number mode.
            case EVENT_PENALTY:
                if (SharedPrefsUtils.getRecordPlayerDetails(this)) {
                    lvMisconduct.setVisibility(View.GONE);
                    llMatchPlayerList.setVisibility(View.VISIBLE);
                    llGoalType.setVisibility(View.GONE);
                    onPenalty();
                } else {
                    penaltyScoreDlg(localMainLineUpList, null, -1, true);
                }
                break;
        }
    }

    /**
     * Sets the header to the team short name and the yellow-card label, shows the event team's
     * field list for the player, and attaches the yellow codes.
     */
    void onYellowCard() {
        String team_name = getTeamShortName();

        tvMatchEvent.setText(team_name + " - " + getResources().getString(R.string.yellow_card));
        ivMatchEvent.setImageResource(R.drawable.yellow_card);
        ivMatchEvent.setBackgroundResource(R.drawable.bg_yellow_card);
        if (eventTeam == SELECTED_TEAM.LOCAL_TEAM) {
            lvMatchPlayer.setAdapter(localMainLineUpAdapter);
        } else if (eventTeam == SELECTED_TEAM.VISITOR_TEAM) {
            lvMatchPlayer.setAdapter(visitorMainLineUpAdapter);
        }
        lvMisconduct.setAdapter(yellowCardMisconductAdapter);
    }

    /**
     * Same as onYellowCard but with red-card visuals and codes; the player is still chosen from
     * the team's field list.
     */
    void onRedCard() {
        String team_name = getTeamShortName();

        tvMatchEvent.setText(team_name + " - " + getResources().getString(R.string.red_card));
        ivMatchEvent.setImageResource(R.drawable.red_card);
        ivMatchEvent.setBackgroundResource(R.drawable.bg_red_card);
        if (eventTeam == SELECTED_TEAM.LOCAL_TEAM) {
            lvMatchPlayer.setAdapter(localMainLineUpAdapter);
        } else if (eventTeam == SELECTED_TEAM.VISITOR_TEAM) {
            lvMatchPlayer.setAdapter(visitorMainLineUpAdapter);
        }
        lvMisconduct.setAdapter(redCardMisconductAdapter);
    }

    /**
     * Rebuilt for each substitution step. The IN step lists the team's bench and the OUT step its
     * field lineup, and onMatchEventConfirm calls this again after changing subPlayer.
     */
    void onSub() {
        String team_name = getTeamShortName();
        String subType = subPlayer == SUB_PLAYER_IN ? "IN" : subPlayer == SUB_PLAYER_OUT ? "OUT" : "";

        tvMatchEvent.setText(team_name + " - " + getResources().getString(R.string.sub) + " - " + subType);
        ivMatchEvent.setImageResource(R.drawable.sub);
        ivMatchEvent.setBackgroundResource(R.drawable.bg_sub);
        if (eventTeam == SELECTED_TEAM.LOCAL_TEAM) {
            lvMatchPlayer.setAdapter(subPlayer == SUB_PLAYER_IN ? localSubLineUpAdapter : subPlayer == SUB_PLAYER_OUT ? localMainLineUpAdapter : null);
        } else if (eventTeam == SELECTED_TEAM.VISITOR_TEAM) {
            lvMatchPlayer.setAdapter(subPlayer == SUB_PLAYER_IN ? visitorSubLineUpAdapter : subPlayer == SUB_PLAYER_OUT ? visitorMainLineUpAdapter : null);
        }
    }

    /**
     * Marks the first goal step, which onMatchEventConfirm reads to build a new goal log, and
     * lists the team's field players for the scorer.
     */
    void onGoal() {
        goalMode = GOAL_MODE.GOAL_MODE_GOAL;
        String team_name = getTeamShortName();
        tvMatchEvent.setText(team_name + " - " + getResources().getString(R.string.goal));
        ivMatchEvent.setImageResource(R.drawable.goal);
        ivMatchEvent.setBackgroundResource(R.drawable.bg_goal);
        if (eventTeam == SELECTED_TEAM.LOCAL_TEAM) {
            lvMatchPlayer.setAdapter(localMainLineUpAdapter);
        } else if (eventTeam == SELECTED_TEAM.VISITOR_TEAM) {
            lvMatchPlayer.setAdapter(visitorMainLineUpAdapter);
        }
    }

    /**
     * Marks the assist step, which makes onMatchEventConfirm fill in the last log instead of
     * adding one, and lets onMenuBack drop that goal if the flow is cancelled. The same field list
     * is offered.
     */
    void onAssist() {
        goalMode = GOAL_MODE.GOAL_MODE_ASSIST;
        
        String team_name = getTeamShortName();

        tvMatchEvent.setText(team_name + " - " + getResources().getString(R.string.assist));
        ivMatchEvent.setImageResource(R.drawable.assist);
        ivMatchEvent.setBackgroundResource(R.drawable.bg_goal);
        if (eventTeam == SELECTED_TEAM.LOCAL_TEAM) {
            lvMatchPlayer.setAdapter(localMainLineUpAdapter);
        } else if (eventTeam == SELECTED_TEAM.VISITOR_TEAM) {
            lvMatchPlayer.setAdapter(visitorMainLineUpAdapter);
        }
    }

    /**
     * Lists the event team's field players for the penalty taker; the outcome is asked later by
     * penaltyScoreDlg.
     */
    void onPenalty() {
        String team_name = getTeamShortName();
        tvMatchEvent.setText(team_name + " - " + getResources().getString(R.string.penalty));
        ivMatchEvent.setImageResource(R.drawable.goal);
        ivMatchEvent.setBackgroundResource(R.drawable.bg_goal);
        if (eventTeam == SELECTED_TEAM.LOCAL_TEAM) {
            lvMatchPlayer.setAdapter(localMainLineUpAdapter);
        } else if (eventTeam == SELECTED_TEAM.VISITOR_TEAM) {
            lvMatchPlayer.setAdapter(visitorMainLineUpAdapter);
        }
    }

    /**
     * Uses the stored short name when it is present and not empty, otherwise the one Util builds
     * from the full name. If both teams end up with the same name, "-L" and "-V" are added: two
     * teams shortened to "UNI" become "UNI-L" and "UNI-V". Only the eventTeam's name is returned,
     * and NONE gets the visitor's.
     */
    String getTeamShortName() {
        String local_team_name, visitor_team_name;
        if (game.local_team_short_name != null && !game.local_team_short_name.isEmpty()) {
            local_team_name = game.local_team_short_name;
        } else {
            local_team_name = Util.getTeamShortName(game.local_team_name);
        }

        if (game.visitor_team_short_name != null && !game.visitor_team_short_name.isEmpty()) {
            visitor_team_name = game.visitor_team_short_name;
        } else {
            visitor_team_name = Util.getTeamShortName(game.visitor_team_name);
        }

        if (local_team_name.equals(visitor_team_name)) {
            local_team_name += "-L";
            visitor_team_name += "-V";
        }

        return eventTeam == SELECTED_TEAM.LOCAL_TEAM ? local_team_name : visitor_team_name;
    }

    /**
     * Returns true when the same team already has a red-card log, including a generated one, for
     * the typed number (checked only when a number was typed) or for the same team member id.
     * Example: a local red card for #9 blocks any later local event typed as 9.
     */
    boolean checkRedCard(int member_id, int number, boolean isPlayerNumber, SELECTED_TEAM team) {
        for (MatchLog log: matchLogList) {
            if (log.match_event == MATCH_EVENT.EVENT_RED_CARD && team == log.event_team) {
                if (isPlayerNumber && number == log.player_number) {
                    return true;
                }

                if (log.team_member != null && log.team_member.id == member_id) {
                    return true;
                }

            }
        }

        return false;
    }

    void onMatchEventConfirm() {
        if (matchEvent == MATCH_EVENT.NONE) {
            onMenuBack();
        }
        if (eventTeam == SELECTED_TEAM.NONE) {
            onMenuBack();
        }

        // The box is cleared before parsing. A number counts only when it is above zero: "0"
        // leaves isPlayerNumber false, and an empty box leaves enteredNumber at -1.
        String enteredNumberStr = etMatchPlayerNumber.getText().toString();
        etMatchPlayerNumber.setText("");
        boolean isPlayerNumber = !enteredNumberStr.isEmpty();
        int enteredNumber = -1;
        if (!enteredNumberStr.isEmpty()) {
            enteredNumber = Integer.parseInt(enteredNumberStr);

            isPlayerNumber = enteredNumber > 0;
        }

        // Proceeds only if a row was picked for the event team or a number was typed; otherwise a
        // toast asks for a player and the panel stays open.
        int pos = eventTeam == SELECTED_TEAM.LOCAL_TEAM  ? localPlayerPosition : visitorPlayerPosition;
        if (pos == -1 && !isPlayerNumber) {
            Toast.makeText(this, R.string.match_event_select_player, Toast.LENGTH_SHORT).show();
            return;
        }

        // memberList holds the event team's players on the field, and subLineUpList holds that
        // team's bench.
        ArrayList<TeamLineUp> memberList = localMainLineUpList;
        ArrayList<TeamMember> subLineUpList = localSubLineUpList;
        if (eventTeam == SELECTED_TEAM.LOCAL_TEAM) {
            memberList = localMainLineUpList;
            subLineUpList = localSubLineUpList;
        } else if (eventTeam == SELECTED_TEAM.VISITOR_TEAM) {
            memberList = visitorMainLineUpList;
            subLineUpList = visitorSubLineUpList;
        }

        // The id comes from the bench for the incoming player and from the field entry otherwise.
        // It stays -1 when only a number was typed or the entry has no member, and then only the
        // number check in checkRedCard can match.
        int selectedMemberId=-1;
        if (pos >= 0) {
            if (matchEvent == MATCH_EVENT.EVENT_SUB && subPlayer == SUB_PLAYER_IN) {
                selectedMemberId = subLineUpList.get(pos).id;
            } else {
                if (memberList.get(pos).team_member != null) {
                    selectedMemberId = memberList.get(pos).team_member.id;
                }
            }
        }

        // Blocks any event for a player already sent off on that team, including bringing them
        // back on as a substitute.
        if (checkRedCard(selectedMemberId, enteredNumber, isPlayerNumber, eventTeam)) {
            Toast.makeText(this, R.string.match_event_player_red_card, Toast.LENGTH_SHORT).show();
            return;
        }

        // Set on paths whose log is complete now. Goals waiting for the assist question and
        // penalties waiting for their dialog leave it false and store later.
        boolean isStoreLog = false;
        if (matchEvent == MATCH_EVENT.EVENT_SUB) {
            if (subPlayer == SUB_PLAYER_IN) {
                // A picked row gives the bench member and its number. A typed number is kept even
                // when no bench member matches, and subInMember is then null.
                if (!isPlayerNumber) {
                    subInMember = subLineUpList.get(pos);
                    subInPlayerNumber = subInMember.player_number;
                } else {
                    subInPlayerNumber = enteredNumber;
                    subInMember = Util.getTeamMemberByPlayerNumber(subLineUpList, enteredNumber);
                }

                // Normal substitution: keep the incoming player and switch the list to the field
                // lineup for the outgoing step. Positions are cleared because the old row index
                // would point into the other list. A player sent off from the other team does not
                // count here.
                if (redCardLineUp == null || (game.local_team_id == redCardLineUp.team_id) != (eventTeam == SELECTED_TEAM.LOCAL_TEAM)) {
                    subPlayer = SUB_PLAYER_OUT;

                    localPlayerPosition = -1;
                    visitorPlayerPosition = -1;

                    onSub();
                } else {
                    // A sent-off player is replaced directly without asking for the player going out
                    MatchLog matchLog = new MatchLog();
                    matchLog.uid = Util.getCurrentTimeInSec();
                    matchLog.match_event = matchEvent;
                    matchLog.event_team = eventTeam;
                    matchLog.team_member = subInMember;
                    matchLog.player_number = subInPlayerNumber;
                    matchLog.team_member_assist = null;
                    matchLog.player_number_assist = -1;
                    matchLog.team_member_out = redCardLineUp.team_member;
                    matchLog.player_number_out = redCardLineUp.player_number;

                    // The new field entry takes the sent-off player's pitch position and the
                    // incoming player leaves the bench. The sent-off player does not return to the
                    // bench, even with rolling substitutions.
                    memberList.remove(redCardLineUp);
                    TeamLineUp lineUp = new TeamLineUp();
                    lineUp.team_id = redCardLineUp.team_id;
                    lineUp.team_member = subInMember;
                    lineUp.player_number = subInPlayerNumber;
                    lineUp.pos_x = redCardLineUp.pos_x;
                    lineUp.pos_y = redCardLineUp.pos_y;
                    memberList.add(lineUp);
                    subLineUpList.remove(subInMember);

                    // Cleared so that later substitutions for this team go through the normal
                    // outgoing step.
                    redCardLineUp = null;

                    matchLog.time = matchEventTimeFormatted;
                    matchLog.time_sec = matchEventTime;
                    matchLog.misconduct = null;
                    matchLog.goal_type = goalType;
                    matchLog.is_two_yellow_card = false;
                    matchLog.is_penalty_scored = false;
                    matchLogList.add(matchLog);
                    showEventAnim(matchLog);
                    isStoreLog = true;
                }

            } else {
                // Second step: the incoming player saved in the first step goes into team_member
                // and the player picked now becomes team_member_out.
                if (subPlayer == SUB_PLAYER_OUT) {
                    MatchLog matchLog = new MatchLog();
                    matchLog.uid = Util.getCurrentTimeInSec();
                    matchLog.match_event = matchEvent;
                    matchLog.event_team = eventTeam;
                    matchLog.team_member = subInMember;
                    matchLog.player_number = subInPlayerNumber;

                    if (!isPlayerNumber) {
                        TeamLineUp selectedMember = memberList.get(pos);
                        matchLog.team_member_out = selectedMember.team_member;
                        matchLog.player_number_out = selectedMember.player_number;

                        memberList.remove(selectedMember);
                        // With rolling substitutions the outgoing player goes back to the bench
                        // and can come on again later; an entry without a member record is not
                        // returned.
                        if (game.is_rolling_sub) {
                            if (selectedMember.team_member != null) {
                                subLineUpList.add(selectedMember.team_member);
                            }
                        }

                        // The incoming player takes over the outgoing entry's team and pitch
                        // position, so the field layout stays the same.
                        TeamLineUp lineUp = new TeamLineUp();
                        lineUp.team_id = selectedMember.team_id;
                        lineUp.team_member = subInMember;
                        lineUp.player_number = subInPlayerNumber;
                        lineUp.pos_x = selectedMember.pos_x;
                        lineUp.pos_y = selectedMember.pos_y;
                        memberList.add(lineUp);
                        subLineUpList.remove(subInMember);
                    } else {
                        // If no field entry has the typed number the lineups stay unchanged, but
                        // the log is still written with the typed number as the outgoing player.
                        TeamLineUp selectedMember = Util.getTeamMemberByPlayerNumberInLineUp(memberList, enteredNumber);
                        if (selectedMember != null) {
                            matchLog.team_member_out = selectedMember.team_member;
                            memberList.remove(selectedMember);
                            if (game.is_rolling_sub) {
                                if (selectedMember.team_member != null) {
                                    subLineUpList.add(selectedMember.team_member);
                                }
                            }

                            TeamLineUp lineUp = new TeamLineUp();
                            lineUp.team_id = selectedMember.team_id;
                            lineUp.team_member = subInMember;
                            lineUp.player_number = subInPlayerNumber;
                            lineUp.pos_x = selectedMember.pos_x;
                            lineUp.pos_y = selectedMember.pos_y;
                            memberList.add(lineUp);
                            subLineUpList.remove(subInMember);
                        }
                        matchLog.player_number_out = enteredNumber;
                    }
                    matchLog.team_member_assist = null;
                    matchLog.player_number_assist = -1;
                    matchLog.time = matchEventTimeFormatted;
                    matchLog.time_sec = matchEventTime;
                    matchLog.misconduct = null;
                    matchLog.goal_type = goalType;
                    matchLog.is_two_yellow_card = false;
                    matchLog.is_penalty_scored = false;
                    matchLogList.add(matchLog);
                    showEventAnim(matchLog);
                }
                // Reached for every substitution step other than IN, so the log just appended is
                // the one stored.
                isStoreLog = true;
            }
        } else if (matchEvent == MATCH_EVENT.EVENT_GOAL) {
            // First goal step. A normal goal waits for the assist question and is stored once it is
            // answered (after the assist step for Yes). Other goal types are shown and stored at
            // once.
            if (goalMode == GOAL_MODE.GOAL_MODE_GOAL) {
                // A new goal log is appended even though a normal goal is not stored yet.
                // onMenuBack removes it again if the assist step is cancelled.
                MatchLog matchLog = new MatchLog();
                matchLog.match_event = matchEvent;
                matchLog.event_team = eventTeam;
                matchLog.uid = Util.getCurrentTimeInSec();

                if (!isPlayerNumber) {
                    TeamLineUp selectedMember = memberList.get(pos);
                    matchLog.team_member = selectedMember.team_member;
                    matchLog.player_number = selectedMember.player_number;
                } else {
                    // As for cards, a typed number is logged even when no field entry carries it,
                    // and team_member then stays unset.
                    TeamLineUp selectedMember = Util.getTeamMemberByPlayerNumberInLineUp(memberList, enteredNumber);
                    if (selectedMember != null) {
                        matchLog.team_member = selectedMember.team_member;
                    }
                    matchLog.player_number = enteredNumber;
                }
                matchLog.team_member_assist = null;
                matchLog.player_number_assist = -1;
                matchLog.team_member_out = null;
                matchLog.player_number_out = -1;
                matchLog.time = matchEventTimeFormatted;
                matchLog.time_sec = matchEventTime;
                matchLog.misconduct = null;
                matchLog.goal_type = goalType;
                matchLog.is_two_yellow_card = false;
                matchLog.is_penalty_scored = false;
                matchLogList.add(matchLog);

                // Only GOAL_SCORE asks about an assist. Own goals, penalties and free kicks are
                // animated and stored at once without one.
                if (goalType == GOAL_TYPE.GOAL_SCORE) {
                    confirmAssist();
                } else {
                    showEventAnim(matchLog);
                    isStoreLog = true;
                }
            } else {
                if (goalMode == GOAL_MODE.GOAL_MODE_ASSIST) {
                    // The assist is written into the goal log added in the first step; the goal
                    // count is unchanged, so the recount below gives the same totals.
                    MatchLog matchLog = matchLogList.get(matchLogList.size() - 1);

                    if (!isPlayerNumber) {
                        TeamLineUp selectedMember = memberList.get(pos);
                        matchLog.team_member_assist = selectedMember.team_member;
                        matchLog.player_number_assist = selectedMember.player_number;
                    } else {
                        TeamLineUp selectedMember = Util.getTeamMemberByPlayerNumberInLineUp(memberList, enteredNumber);
                        if (selectedMember != null) {
                            matchLog.team_member_assist = selectedMember.team_member;
                        }
                        matchLog.player_number_assist = enteredNumber;
                    }
                    // showEventAnim sets goalMode to NONE, so the delayed onMenuBack keeps this
                    // goal in the list.
                    showEventAnim(matchLog);
                }
                isStoreLog = true;
            }
        } else if (matchEvent == MATCH_EVENT.EVENT_PENALTY) {
            // Passes the picked field entry, or null when a number was typed. The dialog creates
            // and stores the log, so nothing is stored on this path.
            TeamLineUp selectedMember = pos != -1
                    ? memberList.get(pos)
                    : null;

            penaltyScoreDlg(memberList, selectedMember, enteredNumber, isPlayerNumber);
        } else {
            // Card path: a picked row always becomes redCardLineUp, and a typed number does so
            // only when a field entry carries it.
            MatchLog matchLog = new MatchLog();
            matchLog.match_event = matchEvent;
            matchLog.event_team = eventTeam;
            matchLog.uid = Util.getCurrentTimeInSec();

            if (!isPlayerNumber) {
                TeamLineUp selectedMember = memberList.get(pos);
                redCardLineUp = selectedMember;
                matchLog.team_member = selectedMember.team_member;
                matchLog.player_number = selectedMember.player_number;
            } else {
                TeamLineUp teamLineUp = Util.getTeamMemberByPlayerNumberInLineUp(memberList, enteredNumber);
                if (teamLineUp != null) {
                    matchLog.team_member = teamLineUp.team_member;
                    redCardLineUp = teamLineUp;
                }
                matchLog.player_number = enteredNumber;
            }
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            matchLog.team_member_out = null;
            matchLog.player_number_out = -1;
            matchLog.time = matchEventTimeFormatted;
            matchLog.time_sec = matchEventTime;
            matchLog.misconduct = curMisconduct;
            matchLog.goal_type = goalType;
            matchLog.is_two_yellow_card = false;
            matchLog.is_penalty_scored = false;

            // checkTwoYellowCard runs before the new yellow is added, so it can only match earlier
            // yellows and not the card being logged.
            if (matchEvent == MATCH_EVENT.EVENT_YELLOW_CARD) {
                MatchLog twoYellowCardLog = checkTwoYellowCard(matchLog);
                matchLog.is_two_yellow_card = twoYellowCardLog != null;
                matchLogList.add(matchLog);
                if (twoYellowCardLog != null) {
                    // After a second yellow, the red-card log is last and the yellow comes just
                    // before it. Both are stored below.
                    matchLogList.add(twoYellowCardLog);
                    showEventAnim(twoYellowCardLog);
                } else {
                    // A plain yellow clears redCardLineUp, so no substitution is offered after its
                    // animation.
                    redCardLineUp = null;
                    showEventAnim(matchLog);
                }
            } else if (matchEvent == MATCH_EVENT.EVENT_RED_CARD) {
                // A red card keeps redCardLineUp, which makes the animation callback offer a
                // replacement.
                matchLogList.add(matchLog);
                showEventAnim(matchLog);
            }
            isStoreLog = true;
        }

        // Recounts on every path, including those still waiting on a dialog, so the score shows
        // the event at once.
        updateMatchInfo();

        if (isStoreLog) {
            // A second yellow appends two logs. Example: [..., yellow #7, red #7]; the yellow at
            // size - 2 is stored first, then the red at size - 1, so the server gets them in
            // order.
            if (matchEvent == MATCH_EVENT.EVENT_YELLOW_CARD
                    && matchLogList.get(matchLogList.size() - 1).match_event == MATCH_EVENT.EVENT_RED_CARD) {
                storeMatchLog(matchLogList.get(matchLogList.size() - 2));
            }
            storeMatchLog(matchLogList.get(matchLogList.size() - 1));
        }

        // Resets the highlight to the number box for the next entry and redraws the player rows.
        setMatchPlayerNumberFocus(true);
    }
    
    /**
     * Used when player details are not recorded. The goal is logged with no player (number -1) and
     * no assist, then shown, counted and stored at once.
     */
    void onSimpleGoalScored() {
        MatchLog matchLog = new MatchLog();
        matchLog.match_event = matchEvent;
        matchLog.event_team = eventTeam;
        matchLog.uid = Util.getCurrentTimeInSec();

        matchLog.team_member = null;
        matchLog.player_number = -1;
        matchLog.team_member_assist = null;
        matchLog.player_number_assist = -1;
        matchLog.team_member_out = null;
        matchLog.player_number_out = -1;
        matchLog.time = matchEventTimeFormatted;
        matchLog.time_sec = matchEventTime;
        matchLog.misconduct = null;
        matchLog.goal_type = goalType;
        matchLog.is_two_yellow_card = false;
        matchLog.is_penalty_scored = false;
        matchLogList.add(matchLog);
        showEventAnim(matchLog);

        updateMatchInfo();

        storeMatchLog(matchLogList.get(matchLogList.size() - 1));
    }

    /**
     * Saves the picked type and hides the type buttons. With player details the player list opens
     * for the scorer; otherwise the goal is logged immediately.
     */
    void onGoalType(GOAL_TYPE type) {
        this.goalType = type;
        llGoalType.setVisibility(View.GONE);
        if (SharedPrefsUtils.getRecordPlayerDetails(this)) {
            llMatchPlayerList.setVisibility(View.VISIBLE);
        } else {
            onSimpleGoalScored();
        }
    }

    /**
     * Yes sends the reset request and clears the local state without waiting for the reply. Logs
     * are emptied and recounted to zero, the played flags are cleared and the pager is reset.
     * Lineup changes from earlier substitutions stay in the lists. No just closes the menu.
     */
    void onMenuReset() {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();
        dialog.setTitle("Alert");
        dialog.setMessage(getString(R.string.alert_match_reset));
        dialog.setIcon(R.drawable.referee_logo);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",(dialogInterface, i) -> {
            dialog.dismiss();
            resetMatch();
            matchLogList.clear();
            updateMatchInfo();

            matchInfo.is_penalty_played = false;
            matchInfo.is_extra_time_played = false;
            matchPagerAdapter.resetMatch();
            onMenuBack();
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",(dialogInterface, i) -> {
            dialog.dismiss();
            onMenuBack();
        });
        dialog.show();
    }

    /**
     * Shows the log list over the menu; onMenuBack hides it again.
     */
    void onMenuLog() {
        lvMatchLog.setVisibility(View.VISIBLE);
        llMatchMenu.setVisibility(View.GONE);
    }

    void onMenuEndHalf() {
        endHalf(false);
    }

    /**
     * The pager adapter handles the half change itself; the flag tells it whether the additional
     * time ran out. The screen then returns to the main view.
     */
    void endHalf(boolean isAdditionTimeFinished) {
        matchPagerAdapter.endHalf(isAdditionTimeFinished);
        onMenuBack();
    }

    /**
     * Editing is refused while additional time is running. Otherwise the reused dialog is
     * refreshed with setAdditionalTime and shown.
     */
    void onMenuAdditionalTime() {
        if (matchStatus == MATCH_STATUS.FIRST_ADDITION || matchStatus == MATCH_STATUS.SECOND_ADDITION) {
            Toast.makeText(this, R.string.cannot_edit_while_additional_time, Toast.LENGTH_SHORT).show();
            return;
        }

        if (dlgAdditionTime != null) {
            dlgAdditionTime.setAdditionalTime();
            dlgAdditionTime.show();
        }
    }

    /**
     * true highlights the number box and gives the list a plain selector; false does the reverse,
     * clears the typed text and hides the keyboard. Casting to BaseAdapter needs an adapter
     * already attached to lvMatchPlayer.
     */
    void setMatchPlayerNumberFocus(boolean focus) {
        llMatchPlayerNumber.setBackgroundResource(focus ? R.drawable.bg_player_list : R.drawable.bg_player_list_none);
        lvMatchPlayer.setSelector(focus ? R.drawable.bg_player_list_none : R.drawable.bg_player_list);
        ((BaseAdapter) lvMatchPlayer.getAdapter()).notifyDataSetChanged();

        if (!focus) {
            etMatchPlayerNumber.setText("");
            UIUtils.hideKeyboard(this, etMatchPlayerNumber);
        }
    }

    /**
     * Looks for an earlier yellow for the same team and the same player_number other than -1, and
     * stops at the first match. Logs without a number never pair. It builds the matching red card
     * with the new yellow's time and member (or the earlier yellow's member), and marks the
     * earlier yellow as part of a second yellow. Example: local #7 booked at 12' and again at 60'
     * gives a red card at 60'.
     */
    MatchLog checkTwoYellowCard(MatchLog yellowCardLog) {
        for (MatchLog log : matchLogList) {
            if (log.match_event == MATCH_EVENT.EVENT_YELLOW_CARD && log.event_team == yellowCardLog.event_team) {
                if (log.player_number != -1 && log.player_number == yellowCardLog.player_number) {
                    MatchLog matchLog = new MatchLog();
                    matchLog.uid = Util.getCurrentTimeInSec();
                    matchLog.match_event = MATCH_EVENT.EVENT_RED_CARD;
                    matchLog.event_team = yellowCardLog.event_team;
                    matchLog.team_member = yellowCardLog.team_member != null ? yellowCardLog.team_member : log.team_member;
                    matchLog.player_number = yellowCardLog.player_number;
                    matchLog.team_member_out = null;
                    matchLog.player_number_out = -1;
                    matchLog.time = yellowCardLog.time;
                    matchLog.time_sec = yellowCardLog.time_sec;
                    // Uses the code found by checkTwoYellowCardMisconduct, which is null if the
                    // red-card list had not loaded or had no match.
                    matchLog.misconduct = twoYellowCardMisconduct;
                    matchLog.goal_type = goalType;
                    matchLog.is_two_yellow_card = true;

                    log.is_two_yellow_card = true;

                    return matchLog;
                }
            }
        }

        return null;
    }

    /**
     * With player details the pager moves to page 0 for the user to pick an event. Otherwise the
     * tap is a quick local goal, refused with one toast before kick-off of any half and with
     * another after full time, during penalties or once the match is finished.
     */
    @Override
    public void onHomeClicked() {
        if (SharedPrefsUtils.getRecordPlayerDetails(this)) {
            matchPager.setCurrentItem(0);
        } else {
            if (matchStatus == MATCH_STATUS.IDLE_FIRST || matchStatus == MATCH_STATUS.IDLE_SECOND
                    || matchStatus == MATCH_STATUS.IDLE_FIRST_EXTRA || matchStatus == MATCH_STATUS.IDLE_SECOND_EXTRA) {
                Toast.makeText(this, R.string.match_event_kick_off, Toast.LENGTH_SHORT).show();
            } else if (matchStatus == MATCH_STATUS.IDLE_FULL || matchStatus == MATCH_STATUS.IDLE_PENALTY || matchStatus == MATCH_STATUS.PENALTY || matchStatus == MATCH_STATUS.MATCH_FINISHED) {
                Toast.makeText(this, R.string.action_not_allowed, Toast.LENGTH_SHORT).show();
            } else {
                onMatchEvent(MATCH_EVENT.EVENT_GOAL, SELECTED_TEAM.LOCAL_TEAM);
            }
        }
    }

    /**
     * Same as onHomeClicked for the visitor side, moving to page 2 or opening a visitor goal.
     */
    @Override
    public void onAwayClicked() {
        if (SharedPrefsUtils.getRecordPlayerDetails(this)) {
            matchPager.setCurrentItem(2);
        } else {
            if (matchStatus == MATCH_STATUS.IDLE_FIRST || matchStatus == MATCH_STATUS.IDLE_SECOND
                    || matchStatus == MATCH_STATUS.IDLE_FIRST_EXTRA || matchStatus == MATCH_STATUS.IDLE_SECOND_EXTRA) {
                Toast.makeText(this, R.string.match_event_kick_off, Toast.LENGTH_SHORT).show();
            } else if (matchStatus == MATCH_STATUS.IDLE_FULL || matchStatus == MATCH_STATUS.IDLE_PENALTY || matchStatus == MATCH_STATUS.PENALTY || matchStatus == MATCH_STATUS.MATCH_FINISHED) {
                Toast.makeText(this, R.string.action_not_allowed, Toast.LENGTH_SHORT).show();
            } else {
                onMatchEvent(MATCH_EVENT.EVENT_GOAL, SELECTED_TEAM.VISITOR_TEAM);
            }
        }
    }

    /**
     * Opens the menu panel inside the extra area, with the event panel hidden.
     */
    @Override
    public void onMenuClicked() {
        llMatchMain.setVisibility(View.GONE);
        llMatchExtra.setVisibility(View.VISIBLE);
        llMatchMenu.setVisibility(View.VISIBLE);
        llMatchEvent.setVisibility(View.GONE);
    }

    @Override
    public void onBackClicked() {
        matchPager.setCurrentItem(1);
    }

    /**
     * Saves the status, refreshes the pager and totals, and sends the status with the time to the
     * server. Extra time and penalties set their played flags the first time they start; only a
     * reset clears them.
     */
    @Override
    public void onMatchStatusChange(MATCH_STATUS matchStatus, int time) {
        this.matchStatus = matchStatus;
        updateMatchStatus();
        storeMatchStatus(matchStatus, time);

        if (matchStatus == MATCH_STATUS.EXTRA_FIRST_HALF || matchStatus == MATCH_STATUS.EXTRA_SECOND_HALF) {
            matchInfo.is_extra_time_played = true;
        }
        if (matchStatus == MATCH_STATUS.PENALTY) {
            matchInfo.is_penalty_played = true;
        }
    }

    /**
     * Page-driven events take the same path as quick goals, through updateMatchEvent.
     */
    @Override
    public void onMatchEvent(MATCH_EVENT event, SELECTED_TEAM team) {
        updateMatchEvent(event, team);
    }

    @Override
    public void onHalfEnded(boolean isAdditionTimeFinished) {
        endHalf(isAdditionTimeFinished);
    }

    /**
     * Serializes the current totals and the whole log with Gson and posts them with the status
     * MATCH_FINISHED. The activity closes only on a 200 reply; other replies and failed requests
     * show a toast and keep the screen open.
     */
    @Override
    public void onEndMatch(int time) {
        Gson gson = new Gson();
        String matchInfoStr = gson.toJson(matchInfo);
        String matchLogListStr = gson.toJson(matchLogList);

        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null) {
            return;
        }

        UIUtils.showProgressDlg(this);

        JsonObject jParams = new JsonObject();
        jParams.addProperty("fixture_id", game.id);
        jParams.addProperty("match_info", matchInfoStr);
        jParams.addProperty("match_log_list", matchLogListStr);
        jParams.addProperty("match_start_time", time);
        jParams.addProperty("match_status", MATCH_STATUS.MATCH_FINISHED.name());
        RequestBody body = RequestBody.create(jParams.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<JsonObject> call = ApiClient.getApiClient().storeMatchResult("Bearer " + token, body);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchActivity.this);
                if (response.code() == 200) {
                    JsonObject jsonRes = response.body().getAsJsonObject();
                    finish();
                    overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
                    return;
                }
                Toast.makeText(MatchActivity.this, R.string.alert_match_result_store_faild, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchActivity.this);
                Toast.makeText(MatchActivity.this, R.string.alert_match_result_store_faild, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dispatches the buttons wired in initView by view id; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_menu_back) {
            onMenuBack();
        } else if (id == R.id.tv_match_event_confirm) {
            onMatchEventConfirm();
        } else if (id == R.id.tv_goal_score) {
            onGoalType(GOAL_TYPE.GOAL_SCORE);
        } else if (id == R.id.tv_goal_own) {
            onGoalType(GOAL_TYPE.GOAL_OWN);
        } else if (id == R.id.tv_goal_penalty) {
            onGoalType(GOAL_TYPE.GOAL_PENALTY);
        } else if (id == R.id.tv_goal_free_kick) {
            onGoalType(GOAL_TYPE.GOAL_FREE_KICK);
        } else if (id == R.id.ll_menu_reset) {
            onMenuReset();
        } else if (id == R.id.ll_menu_log) {
            onMenuLog();
        } else if (id == R.id.ll_menu_end_half) {
            onMenuEndHalf();
        } else if (id == R.id.ll_menu_additional_time) {
            onMenuAdditionalTime();
        }
    }

    /**
     * Stores the chosen minutes in the shared static field and closes the menu.
     */
    @Override
    public void onAdditionalTime(int time) {
        ADDITIONAL_TIME_MINUTE = time;

        onMenuBack();
    }

    /**
     * A non-200 reply shows a toast; a failed request only hides the progress dialog.
     */
    public void storeMatchStatus(MATCH_STATUS status, int time) {
        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null) {
            return;
        }

        UIUtils.showProgressDlg(this);

        JsonObject jParams = new JsonObject();
        jParams.addProperty("fixture_id", game.id);
        jParams.addProperty("match_status", status.name());
        jParams.addProperty("match_start_time", time);
        RequestBody body = RequestBody.create(jParams.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<JsonObject> call = ApiClient.getApiClient().updateMatchStatus("Bearer " + token, body);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchActivity.this);
                if (response.code() == 200) {
                    JsonObject jsonRes = response.body().getAsJsonObject();
                    return;
                }
                Toast.makeText(MatchActivity.this, R.string.alert_match_status_store_faild, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchActivity.this);
            }
        });
    }

    /**
     * Sends one log together with the current totals, so callers recount before calling it; every
     * caller in this class does, so the totals include the log.
     */
    public void storeMatchLog(MatchLog matchLog) {
        Gson gson = new Gson();
        String matchLogStr = gson.toJson(matchLog);
        String matchInfoStr = gson.toJson(matchInfo);

        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null) {
            return;
        }

        UIUtils.showProgressDlg(this);

        JsonObject jParams = new JsonObject();
        jParams.addProperty("fixture_id", game.id);
        jParams.addProperty("match_log", matchLogStr);
        jParams.addProperty("match_info", matchInfoStr);

        RequestBody body = RequestBody.create(jParams.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<JsonObject> call = ApiClient.getApiClient().storeMatchLog("Bearer " + token, body);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchActivity.this);
                if (response.code() == 200) {
                    JsonObject jsonRes = response.body().getAsJsonObject();
                    return;
                }
                Toast.makeText(MatchActivity.this, R.string.alert_match_log_store_faild, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchActivity.this);
            }
        });
    }

    /**
     * Sends the removed log and the current totals. The initView handler recounts first, so the
     * totals already exclude the log.
     */
    public void removeMatchLog(MatchLog matchLog) {
        Gson gson = new Gson();
        String matchLogStr = gson.toJson(matchLog);
        String matchInfoStr = gson.toJson(matchInfo);

        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null) {
            return;
        }

        UIUtils.showProgressDlg(this);

        JsonObject jParams = new JsonObject();
        jParams.addProperty("fixture_id", game.id);
        jParams.addProperty("match_log", matchLogStr);
        jParams.addProperty("match_info", matchInfoStr);

        RequestBody body = RequestBody.create(jParams.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<JsonObject> call = ApiClient.getApiClient().removeMatchLog("Bearer " + token, body);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchActivity.this);
                if (response.code() == 200) {
                    JsonObject jsonRes = response.body().getAsJsonObject();
                    return;
                }
                Toast.makeText(MatchActivity.this, R.string.alert_match_log_remove_faild, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchActivity.this);
            }
        });
    }

    /**
     * Asks the server to reset the fixture. onMenuReset clears the local state right after
     * starting this call, without waiting for the result.
     */
    public void resetMatch() {
        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null) {
            return;
        }

        UIUtils.showProgressDlg(this);

        JsonObject jParams = new JsonObject();
        jParams.addProperty("fixture_id", game.id);

        RequestBody body = RequestBody.create(jParams.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<JsonObject> call = ApiClient.getApiClient().resetMatch("Bearer " + token, body);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchActivity.this);
                if (response.code() == 200) {
                    JsonObject jsonRes = response.body().getAsJsonObject();
                    return;
                }
                Toast.makeText(MatchActivity.this, R.string.alert_reset_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchActivity.this);
            }
        });
    }

    /**
     * Replaces matchLogList with the stored log of this fixture and recounts, which rebuilds the
     * score when a match is reopened.
     */
    void getMatchLogList() {
        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null) {
            return;
        }

        UIUtils.showProgressDlg(this);

        Call<JsonObject> call = ApiClient.getApiClient().getMatchLogList("Bearer " + token, game.id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchActivity.this);

                if (response.code() == 200) {
                    JsonObject jsonRes = response.body().getAsJsonObject();
                    if (jsonRes.get("success").getAsBoolean()) {
                        JsonArray jMatchLogList = !jsonRes.get("match_log_list").isJsonNull() ? jsonRes.get("match_log_list").getAsJsonArray() : new JsonArray();

                        MatchActivity.this.matchLogList.clear();
                        for (JsonElement jMatchLog : jMatchLogList) {
                            JsonObject jMatchLogObj = jMatchLog.getAsJsonObject();

                            MatchLog matchLog = new MatchLog();

                            // A missing event becomes "NONE"; a value that is not a MATCH_EVENT
                            // name also falls back to NONE, and such logs add to no total.
                            String matchEventStr = jMatchLogObj.get("match_event") != null && !jMatchLogObj.get("match_event").isJsonNull() ? jMatchLogObj.get("match_event").getAsString() : "NONE";
                            try {
                                matchLog.match_event = MATCH_EVENT.valueOf(matchEventStr);
                            } catch (Exception e) {
                                matchLog.match_event = MATCH_EVENT.NONE;
                            }

                            // A log whose team_id equals the local team id is local; any other
                            // value, including a missing id read as 0, is treated as visitor.
                            int event_team_id = jMatchLogObj.get("team_id") != null && !jMatchLogObj.get("team_id").isJsonNull() ? jMatchLogObj.get("team_id").getAsInt() : 0;
                            if (MatchActivity.this.game.local_team_id  == event_team_id) {
                                matchLog.event_team = SELECTED_TEAM.LOCAL_TEAM;
                            } else {
                                matchLog.event_team = SELECTED_TEAM.VISITOR_TEAM;
                            }

                            JsonObject jTeamMember = jMatchLogObj.get("team_member") != null && !jMatchLogObj.get("team_member").isJsonNull() ? jMatchLogObj.getAsJsonObject("team_member") : null;
                            if (jTeamMember!= null) {
                                TeamMember member = new TeamMember();
                                member.id = jTeamMember.get("id") != null && !jTeamMember.get("id").isJsonNull() ? jTeamMember.get("id").getAsInt() : 0;
                                member.team_id = jTeamMember.get("team_id") != null && !jTeamMember.get("team_id").isJsonNull() ? jTeamMember.get("team_id").getAsInt() : 0;
                                member.user_id = jTeamMember.get("user_id") != null && !jTeamMember.get("user_id").isJsonNull() ? jTeamMember.get("user_id").getAsInt() : 0;
                                member.player_number = jTeamMember.get("player_number") != null && !jTeamMember.get("player_number").isJsonNull() ? jTeamMember.get("player_number").getAsInt() : 0;
                                // This number from the nested member is overwritten further down
                                // by the log's own player_number.
                                matchLog.player_number = member.player_number;

                                JsonObject jUser = !jTeamMember.get("user").isJsonNull() ? jTeamMember.get("user").getAsJsonObject() : null;
                                if (jUser != null) {
                                    member.user_name = !jUser.get("name").isJsonNull() ? jUser.get("name").getAsString() : null;
                                    member.user_email = !jUser.get("email").isJsonNull() ? jUser.get("email").getAsString() : null;
                                    member.first_name = !jUser.get("first_name").isJsonNull() ? jUser.get("first_name").getAsString() : null;
                                    member.last_name = !jUser.get("last_name").isJsonNull() ? jUser.get("last_name").getAsString() : null;
                                    member.full_name = !jUser.get("full_name").isJsonNull() ? jUser.get("full_name").getAsString() : null;
                                    member.user_phone = !jUser.get("phone").isJsonNull() ? jUser.get("phone").getAsString() : null;
                                    member.img_member = !jUser.get("img_member").isJsonNull() ? jUser.get("img_member").getAsString() : null;
                                    member.img_member_thumb = !jUser.get("img_member_thumb").isJsonNull() ? jUser.get("img_member_thumb").getAsString() : null;
                                }

                                JsonObject jChild = !jTeamMember.get("child").isJsonNull() ? jTeamMember.get("child").getAsJsonObject() : null;
                                if (jChild != null) {
                                    member.user_name = !jChild.get("name").isJsonNull() ? jChild.get("name").getAsString() : null;
                                    member.full_name = member.user_name;
                                    member.img_member = !jChild.get("img_member").isJsonNull() ? jChild.get("img_member").getAsString() : null;
                                    member.img_member_thumb = !jChild.get("img_member_thumb").isJsonNull() ? jChild.get("img_member_thumb").getAsString() : null;
                                }

                                matchLog.team_member = member;

                            } else {
                                matchLog.team_member = null;
                            }

                            if (matchLog.player_number == 0) {
                                matchLog.player_number = jMatchLogObj.get("player_number") != null && !jMatchLogObj.get("player_number").isJsonNull() ? jMatchLogObj.get("player_number").getAsInt() : 0;
                            }

                            JsonObject jTeamMemberAssist = jMatchLogObj.get("team_member_assist") != null && !jMatchLogObj.get("team_member_assist").isJsonNull() ? jMatchLogObj.getAsJsonObject("team_member_assist") : null;
                            if (jTeamMemberAssist!= null) {
                                TeamMember member = new TeamMember();
                                member.id = jTeamMemberAssist.get("id") != null && !jTeamMemberAssist.get("id").isJsonNull() ? jTeamMemberAssist.get("id").getAsInt() : 0;
                                member.team_id = jTeamMemberAssist.get("team_id") != null && !jTeamMemberAssist.get("team_id").isJsonNull() ? jTeamMemberAssist.get("team_id").getAsInt() : 0;
                                member.user_id = jTeamMemberAssist.get("user_id") != null && !jTeamMemberAssist.get("user_id").isJsonNull() ? jTeamMemberAssist.get("user_id").getAsInt() : 0;
                                member.player_number = jTeamMemberAssist.get("player_number") != null && !jTeamMemberAssist.get("player_number").isJsonNull() ? jTeamMemberAssist.get("player_number").getAsInt() : 0;
                                // For assists the member's number is kept, and the log's own
                                // player_number_assist is used only when that number is 0 or no
                                // member was present.
                                matchLog.player_number_assist = member.player_number;

                                JsonObject jUser = !jTeamMemberAssist.get("user").isJsonNull() ? jTeamMemberAssist.get("user").getAsJsonObject() : null;
                                if (jUser != null) {
                                    member.user_name = !jUser.get("name").isJsonNull() ? jUser.get("name").getAsString() : null;
                                    member.user_email = !jUser.get("email").isJsonNull() ? jUser.get("email").getAsString() : null;
                                    member.first_name = !jUser.get("first_name").isJsonNull() ? jUser.get("first_name").getAsString() : null;
                                    member.last_name = !jUser.get("last_name").isJsonNull() ? jUser.get("last_name").getAsString() : null;
                                    member.full_name = !jUser.get("full_name").isJsonNull() ? jUser.get("full_name").getAsString() : null;
                                    member.user_phone = !jUser.get("phone").isJsonNull() ? jUser.get("phone").getAsString() : null;
                                    member.img_member = !jUser.get("img_member").isJsonNull() ? jUser.get("img_member").getAsString() : null;
                                    member.img_member_thumb = !jUser.get("img_member_thumb").isJsonNull() ? jUser.get("img_member_thumb").getAsString() : null;
                                }

                                JsonObject jChild = !jTeamMemberAssist.get("child").isJsonNull() ? jTeamMemberAssist.get("child").getAsJsonObject() : null;
                                if (jChild != null) {
                                    member.user_name = !jChild.get("name").isJsonNull() ? jChild.get("name").getAsString() : null;
                                    member.full_name = member.user_name;
                                    member.img_member = !jChild.get("img_member").isJsonNull() ? jChild.get("img_member").getAsString() : null;
                                    member.img_member_thumb = !jChild.get("img_member_thumb").isJsonNull() ? jChild.get("img_member_thumb").getAsString() : null;
                                }

                                matchLog.team_member_assist = member;

                            } else {
                                matchLog.team_member_assist = null;
                            }

                            if (matchLog.player_number_assist == 0) {
                                matchLog.player_number_assist = jMatchLogObj.get("player_number_assist") != null && !jMatchLogObj.get("player_number_assist").isJsonNull() ? jMatchLogObj.get("player_number_assist").getAsInt() : 0;
                            }

                            JsonObject jTeamMemberOut = jMatchLogObj.get("team_member_out") != null && !jMatchLogObj.get("team_member_out").isJsonNull() ? jMatchLogObj.getAsJsonObject("team_member_out") : null;
                            if (jTeamMemberOut!= null) {
                                TeamMember member = new TeamMember();
                                member.id = jTeamMemberOut.get("id") != null && !jTeamMemberOut.get("id").isJsonNull() ? jTeamMemberOut.get("id").getAsInt() : 0;
                                member.team_id = jTeamMemberOut.get("team_id") != null && !jTeamMemberOut.get("team_id").isJsonNull() ? jTeamMemberOut.get("team_id").getAsInt() : 0;
                                member.user_id = jTeamMemberOut.get("user_id") != null && !jTeamMemberOut.get("user_id").isJsonNull() ? jTeamMemberOut.get("user_id").getAsInt() : 0;
                                member.player_number = jTeamMemberOut.get("player_number") != null && !jTeamMemberOut.get("player_number").isJsonNull() ? jTeamMemberOut.get("player_number").getAsInt() : 0;
                                matchLog.player_number_out = member.player_number;

                                JsonObject jUser = !jTeamMemberOut.get("user").isJsonNull() ? jTeamMemberOut.get("user").getAsJsonObject() : null;
                                if (jUser != null) {
                                    member.user_name = !jUser.get("name").isJsonNull() ? jUser.get("name").getAsString() : null;
                                    member.user_email = !jUser.get("email").isJsonNull() ? jUser.get("email").getAsString() : null;
                                    member.first_name = !jUser.get("first_name").isJsonNull() ? jUser.get("first_name").getAsString() : null;
                                    member.last_name = !jUser.get("last_name").isJsonNull() ? jUser.get("last_name").getAsString() : null;
                                    member.full_name = !jUser.get("full_name").isJsonNull() ? jUser.get("full_name").getAsString() : null;
                                    member.user_phone = !jUser.get("phone").isJsonNull() ? jUser.get("phone").getAsString() : null;
                                    member.img_member = !jUser.get("img_member").isJsonNull() ? jUser.get("img_member").getAsString() : null;
                                    member.img_member_thumb = !jUser.get("img_member_thumb").isJsonNull() ? jUser.get("img_member_thumb").getAsString() : null;
                                }

                                JsonObject jChild = !jTeamMemberOut.get("child").isJsonNull() ? jTeamMemberOut.get("child").getAsJsonObject() : null;
                                if (jChild != null) {
                                    member.user_name = !jChild.get("name").isJsonNull() ? jChild.get("name").getAsString() : null;
                                    member.full_name = member.user_name;
                                    member.img_member = !jChild.get("img_member").isJsonNull() ? jChild.get("img_member").getAsString() : null;
                                    member.img_member_thumb = !jChild.get("img_member_thumb").isJsonNull() ? jChild.get("img_member_thumb").getAsString() : null;
                                }

                                matchLog.team_member_out = member;

                            } else {
                                matchLog.team_member_out = null;
                            }

                            if (matchLog.player_number_out == 0) {
                                matchLog.player_number_out = jMatchLogObj.get("player_number_out") != null && !jMatchLogObj.get("player_number_out").isJsonNull() ? jMatchLogObj.get("player_number_out").getAsInt() : 0;
                            }

                            // The misconduct arrives under the key "misconducts" as a single
                            // object; absent or null leaves misconduct null.
                            JsonObject jMisconduct = jMatchLogObj.get("misconducts") != null && !jMatchLogObj.get("misconducts").isJsonNull() ? jMatchLogObj.getAsJsonObject("misconducts") : null;
                            if (jMisconduct != null) {
                                Misconduct misconduct = new Misconduct();
                                misconduct.id = jMisconduct.get("id") != null && !jMisconduct.get("id").isJsonNull() ? jMisconduct.get("id").getAsInt() : 0;
                                misconduct.code = jMisconduct.get("code") != null && !jMisconduct.get("code").isJsonNull() ? jMisconduct.get("code").getAsString() : null;
                                misconduct.type = jMisconduct.get("type") != null && !jMisconduct.get("type").isJsonNull() ? jMisconduct.get("type").getAsString() : null;
                                misconduct.description = jMisconduct.get("description") != null && !jMisconduct.get("description").isJsonNull() ? jMisconduct.get("description").getAsString() : null;

                                matchLog.misconduct = misconduct;
                            } else {
                                matchLog.misconduct = null;
                            }

                            // player_number and player_number_out are set from the log record
                            // itself no matter what the nested members gave, so a missing field
                            // ends up as 0.
                            matchLog.player_number = jMatchLogObj.get("player_number") != null && !jMatchLogObj.get("player_number").isJsonNull() ? jMatchLogObj.get("player_number").getAsInt() : 0;
                            matchLog.player_number_out = jMatchLogObj.get("player_number_out") != null && !jMatchLogObj.get("player_number_out").isJsonNull() ? jMatchLogObj.get("player_number_out").getAsInt() : 0;
                            matchLog.time = jMatchLogObj.get("time") != null && !jMatchLogObj.get("time").isJsonNull() ? jMatchLogObj.get("time").getAsString() : null;
                            matchLog.time_sec = jMatchLogObj.get("time_sec") != null && !jMatchLogObj.get("time_sec").isJsonNull() ? jMatchLogObj.get("time_sec").getAsInt() : 0;
                            // A missing goal type makes valueOf receive null and throw, and an
                            // unknown name also throws; both end up as GOAL_SCORE.
                            try {
                                String goalTypeStr = jMatchLogObj.get("goal_type") != null && !jMatchLogObj.get("goal_type").isJsonNull()
                                        ? jMatchLogObj.get("goal_type").getAsString() : null;
                                matchLog.goal_type = GOAL_TYPE.valueOf(goalTypeStr);
                            } catch (Exception e) {
                                matchLog.goal_type = GOAL_TYPE.GOAL_SCORE;
                            }

                            // The server sends these flags as integers, and only the value 1
                            // counts as true.
                            int is_two_yellow_card = jMatchLogObj.get("is_two_yellow_card") != null && !jMatchLogObj.get("is_two_yellow_card").isJsonNull() ? jMatchLogObj.get("is_two_yellow_card").getAsInt() : 0;
                            matchLog.is_two_yellow_card = is_two_yellow_card == 1;
                            int is_penalty_scored = jMatchLogObj.get("is_penalty_scored") != null && !jMatchLogObj.get("is_penalty_scored").isJsonNull() ? jMatchLogObj.get("is_penalty_scored").getAsInt() : 0;
                            matchLog.is_penalty_scored = is_penalty_scored == 1;
                            matchLog.uid = jMatchLogObj.get("uid") != null && !jMatchLogObj.get("uid").isJsonNull() ? jMatchLogObj.get("uid").getAsInt() : 0;
                            matchLog.id = jMatchLogObj.get("id") != null && !jMatchLogObj.get("id").isJsonNull() ? jMatchLogObj.get("id").getAsInt() : 0;

                            MatchActivity.this.matchLogList.add(matchLog);
                        }
                        // Recounts and refreshes the views once the whole list is loaded, which
                        // also shows or hides End Half for the current status.
                        updateMatchInfo();
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchActivity.this);
            }
        });

    }
}
