/*
 * Lets a referee edit or delete one recorded match event (goal, yellow card, red card,
 * substitution or penalty) of a fixture, both passed in the launching Intent. onCreate builds the
 * period and event-type options, starts requests for the yellow and red misconduct lists and both
 * teams' players, binds the views, then pre-fills team, period, time and event type from the
 * stored log. Each request's callback refills its spinner and, one second later, selects the
 * stored misconduct or players. Saving validates the form, rewrites matchLog in place and posts
 * it; removing posts it after a confirmation dialog.
 */
package com.gallemex.referee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.skydoves.powerspinner.DefaultSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.gallemex.referee.R;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.enums.GOAL_TYPE;
import com.gallemex.referee.common.enums.MATCH_EVENT;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.enums.SELECTED_TEAM;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchLog;
import com.gallemex.referee.model.Misconduct;
import com.gallemex.referee.model.TeamMember;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Clicks on the team buttons and the save and remove buttons arrive through onClick, which
 * dispatches on the clicked view's id; spinner changes go to the lambdas set in initView.
 */
public class MatchEventEditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The fixture being edited. Its team ids, names and logos, half_time, extra_half_time and the
     * extra-time and penalty flags decide the period list and every minute conversion.
     */
    private Game game;
    /**
     * The event under edit. onSaveEvent overwrites its fields directly and serializes this same
     * object, so those edits stay in it even if the request then fails.
     */
    private MatchLog matchLog;

    private LinearLayout llLocalTeam;
    private ImageView ivLocalTeam;
    private TextView tvLocalTeam;
    private LinearLayout llVisitorTeam;
    private ImageView ivVisitorTeam;
    private TextView tvVisitorTeam;
    /**
     * Starts as NONE and is set to LOCAL_TEAM or VISITOR_TEAM by showData before any request
     * callback reads it; the player callbacks only refill the spinners when their team matches
     * this value.
     */
    private SELECTED_TEAM selectedTeam = SELECTED_TEAM.NONE;

    private TextView tvTimeStatic;
    private EditText etTime;
    private LinearLayout llEventType;
    private LinearLayout llGoalType;
    private LinearLayout llMisconduct;
    private LinearLayout llPlayer;
    private LinearLayout llPlayerContainer;
    private LinearLayout llPlayerNumber;
    private EditText etPlayerNumber;
    private LinearLayout llPlayerAssist;
    private LinearLayout llPlayerNumberAssist;
    private EditText etPlayerNumberAssist;
    private LinearLayout llPlayerAssistContainer;
    private LinearLayout llPlayerOut;
    private LinearLayout llPlayerNumberOut;
    private EditText etPlayerNumberOut;
    private LinearLayout llPlayerOutContainer;
    private LinearLayout llPenaltyScore;
    private SwitchButton sbPenaltyScore;

    private PowerSpinnerView psvPeriod;
    private DefaultSpinnerAdapter periodAdapter;
    /**
     * Holds MATCH_STATUS names in spinner order, so an index from psvPeriod is turned back into a
     * status with MATCH_STATUS.valueOf on this list.
     */
    private ArrayList<String> periodList = new ArrayList<>();
    private PowerSpinnerView psvEventType;
    private IconSpinnerAdapter eventTypeAdapter;
    /**
     * Fixed order goal, yellow, red, sub, penalty. Indices 0 to 4 are hard-coded in the selection
     * listener, selectInitialEventType and onSaveEvent, so reordering means changing all three.
     */
    private ArrayList<IconSpinnerItem> eventTypeList = new ArrayList<>();
    private PowerSpinnerView psvGoalType;
    private PowerSpinnerView psvMisconduct;
    private DefaultSpinnerAdapter misconductAdapter;
    private PowerSpinnerView psvPlayer;
    private DefaultSpinnerAdapter playerAdapter, playerAssistAdapter, playerOutAdapter;
    private PowerSpinnerView psvPlayerAssist;
    private PowerSpinnerView psvPlayerOut;

    /**
     * Misconduct objects from the server, index-aligned with the matching string lists below, so a
     * spinner index picks the object directly in onSaveEvent.
     */
    private ArrayList<Misconduct> yellowMisconductList = new ArrayList<>();
    private ArrayList<Misconduct> redMisconductList = new ArrayList<>();

    private ArrayList<String> yellowMisconductStringList = new ArrayList<>();
    private ArrayList<String> redMisconductStringList = new ArrayList<>();

    /**
     * Players per team. The display lists below carry one extra leading entry, "Input Player
     * Number", so spinner index i maps to member index i - 1 and index 0 means the number is typed
     * by hand.
     */
    private ArrayList<TeamMember> localTeamMemberList = new ArrayList<>();
    private ArrayList<TeamMember> visitorTeamMemberList = new ArrayList<>();

    private ArrayList<String> localTeamMemberStringList = new ArrayList<>();
    private ArrayList<String> visitorTeamMemberStringList = new ArrayList<>();

    /**
     * initData must run before initView because the spinners are bound to lists it builds. Its
     * requests answer later on the main thread, after onCreate has returned, so the views their
     * callbacks touch are already assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_event_edit);

        initData();
        initView();

        showData();
    }

    /**
     * The toolbar's up arrow closes the screen with the same exit animation as the back button,
     * without saving the event.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }

    /**
     * Reads the intent extras and fills the in-memory option lists; the misconduct and player
     * lists stay empty until their asynchronous responses arrive.
     */
    void initData() {
        Intent intent = getIntent();
        // Both extras must be present: game is dereferenced a few lines below and matchLog
        // throughout showData.
        game = intent.getParcelableExtra("game");
        matchLog = intent.getParcelableExtra("match_log");

        eventTypeList.add(new IconSpinnerItem(getString(R.string.goal), getDrawable(R.drawable.goal_16)));
        eventTypeList.add(new IconSpinnerItem(getString(R.string.yellow_card), getDrawable(R.drawable.yellow_card_16)));
        eventTypeList.add(new IconSpinnerItem(getString(R.string.red_card), getDrawable(R.drawable.red_card_16)));
        eventTypeList.add(new IconSpinnerItem(getString(R.string.sub), getDrawable(R.drawable.sub_16)));
        eventTypeList.add(new IconSpinnerItem(getString(R.string.penalty), getDrawable(R.drawable.penalty_16)));

        // Both misconduct requests start here and finish asynchronously; each callback also
        // restores the stored misconduct when the event is a card of that colour.
        getMisconductList(yellowMisconductList, yellowMisconductStringList, "yellow_card");
        getMisconductList(redMisconductList, redMisconductStringList, "red_card");

        // getTeamMemberList returns at once for an id of zero or less, leaving that team's lists
        // empty.
        getTeamMemberList(localTeamMemberList, localTeamMemberStringList, game.local_team_id);
        getTeamMemberList(visitorTeamMemberList, visitorTeamMemberStringList, game.visitor_team_id);

        // Example: a two-period game with extra time and penalties gets nine entries, FIRST_HALF
        // through EXTRA_SECOND_ADDITION followed by PENALTY, while a one-period game without them
        // gets only FIRST_HALF and FIRST_ADDITION.
        periodList.add(MATCH_STATUS.FIRST_HALF.name());
        periodList.add(MATCH_STATUS.FIRST_ADDITION.name());
        // Second-half entries exist only when Util.isTwoPeriod reports two periods, and the same
        // test gates the second extra-time half.
        if (Util.isTwoPeriod(game)) {
            periodList.add(MATCH_STATUS.SECOND_HALF.name());
            periodList.add(MATCH_STATUS.SECOND_ADDITION.name());
        }

        if (game.has_extra_time) {
            periodList.add(MATCH_STATUS.EXTRA_FIRST_HALF.name());
            periodList.add(MATCH_STATUS.EXTRA_FIRST_ADDITION.name());
            if(Util.isTwoPeriod(game)) {
                periodList.add(MATCH_STATUS.EXTRA_SECOND_HALF.name());
                periodList.add(MATCH_STATUS.EXTRA_SECOND_ADDITION.name());
            }
        }

        if (game.has_penalty) {
            periodList.add(MATCH_STATUS.PENALTY.name());
        }
    }

    /**
     * Binds views and attaches adapters, items and listeners; the player spinners start on the
     * local team's list, matching the default highlight set in showData.
     */
    void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        llLocalTeam = findViewById(R.id.ll_local_team);
        ivLocalTeam = findViewById(R.id.iv_local_team_logo);
        tvLocalTeam = findViewById(R.id.tv_local_team_short_name);
        llVisitorTeam = findViewById(R.id.ll_visitor_team);
        ivVisitorTeam = findViewById(R.id.iv_visitor_team_logo);
        tvVisitorTeam = findViewById(R.id.tv_visitor_team_short_name);
        tvTimeStatic = findViewById(R.id.tv_time_static);
        etTime = findViewById(R.id.et_time);
        llEventType = findViewById(R.id.ll_event_type);
        llGoalType = findViewById(R.id.ll_goal_type);
        llMisconduct = findViewById(R.id.ll_misconduct);
        llPlayer = findViewById(R.id.ll_player);
        llPlayerContainer = findViewById(R.id.ll_player_container);
        llPlayerNumber = findViewById(R.id.ll_player_number);
        etPlayerNumber = findViewById(R.id.et_player_number);
        llPlayerAssist = findViewById(R.id.ll_player_out);
        llPlayerNumberAssist = findViewById(R.id.ll_player_number_assist);
        etPlayerNumberAssist = findViewById(R.id.et_player_number_assist);
        llPlayerAssistContainer = findViewById(R.id.ll_player_assist_container);
        llPlayerOut = findViewById(R.id.ll_player_out);
        llPlayerNumberOut = findViewById(R.id.ll_player_number_out);
        etPlayerNumberOut = findViewById(R.id.et_player_number_out);
        llPlayerOutContainer = findViewById(R.id.ll_player_out_container);
        llPenaltyScore = findViewById(R.id.ll_penalty_score);
        sbPenaltyScore = findViewById(R.id.sb_penalty_score);

        psvPeriod =  findViewById(R.id.psv_period);
        periodAdapter = new DefaultSpinnerAdapter(psvPeriod);
        psvPeriod.setSpinnerAdapter(periodAdapter);
        psvPeriod.setItems(periodList);
        psvPeriod.setLifecycleOwner(this);
        // Changing period only updates the fixed prefix label beside the minute field; the typed
        // minute is kept.
        psvPeriod.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onPeriodChange(periodList.get(newIndex));
        });
        psvEventType = findViewById(R.id.psv_event_type);
        eventTypeAdapter = new IconSpinnerAdapter(psvEventType);
        psvEventType.setSpinnerAdapter(eventTypeAdapter);
        psvEventType.setItems(eventTypeList);
        psvEventType.setLifecycleOwner(this);
        // Each case swaps which sub-forms are visible; the indices follow eventTypeList's order.
        psvEventType.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            switch (newIndex) {
                case 0: onGoalSelected();break;
                case 1: onYellowCardSelected(); break;
                case 2: onRedCardSelected(); break;
                case 3: onSubSelected(); break;
                case 4: onPenaltySelected(); break;
            }
        });

        // Goal type indices are 0 score, 1 free kick, 2 own goal and 3 penalty, as used by
        // selectInitialGoalType and onSaveEvent; only index 0 shows the assist row.
        psvGoalType = findViewById(R.id.psv_goal_type);
        psvGoalType.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onGoalTypeSelected(newIndex);
        });

        psvMisconduct = findViewById(R.id.psv_misconduct);
        misconductAdapter = new DefaultSpinnerAdapter(psvMisconduct);
        psvMisconduct.setSpinnerAdapter(misconductAdapter);
        psvMisconduct.setItems(yellowMisconductList);
        psvMisconduct.setLifecycleOwner(this);

        psvPlayer = findViewById(R.id.psv_player);
        playerAdapter = new DefaultSpinnerAdapter(psvPlayer);
        psvPlayer.setSpinnerAdapter(playerAdapter);
        // This is the same list instance the local team request fills later, and that response
        // calls setItems again once it is filled.
        psvPlayer.setItems(localTeamMemberStringList);
        psvPlayer.setLifecycleOwner(this);
        psvPlayer.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onPlayerSelected(newIndex);
        });

        psvPlayerAssist = findViewById(R.id.psv_player_assist);
        playerAssistAdapter = new DefaultSpinnerAdapter(psvPlayerAssist);
        psvPlayerAssist.setSpinnerAdapter(playerAssistAdapter);
        psvPlayerAssist.setItems(localTeamMemberStringList);
        psvPlayerAssist.setLifecycleOwner(this);
        psvPlayerAssist.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onPlayerAssistSelected(newIndex);
        });

        psvPlayerOut = findViewById(R.id.psv_player_out);
        playerOutAdapter = new DefaultSpinnerAdapter(psvPlayerOut);
        psvPlayerOut.setSpinnerAdapter(playerOutAdapter);
        psvPlayerOut.setItems(localTeamMemberStringList);
        psvPlayerOut.setLifecycleOwner(this);
        psvPlayerOut.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onPlayerOutSelected(newIndex);
        });

        // Both team buttons, save and remove all route through onClick below.
        llLocalTeam.setOnClickListener(this);
        llVisitorTeam.setOnClickListener(this);
        findViewById(R.id.tv_save_event).setOnClickListener(this);
        findViewById(R.id.tv_remove_event).setOnClickListener(this);
    }

    /**
     * Applies defaults, then overrides them from matchLog. Player, assist, out and misconduct
     * selections are not set here because their lists are still empty; the request callbacks do
     * that.
     */
    void showData() {
        setShortTeamName();
        setTeamLogos();

        // Highlights the local team as the default; selectInitialTeam below may switch it.
        selectLocalTeam();

        // Shows the goal layout as the starting state before the stored event type is applied.
        onGoalSelected();

        // Hides the addition prefix and the manual number rows; selectInitialPeriod shows the
        // prefix again for an addition time.
        tvTimeStatic.setVisibility(View.GONE);
        llPlayerNumber.setVisibility(View.GONE);
        llPlayerNumberAssist.setVisibility(View.GONE);
        llPlayerNumberOut.setVisibility(View.GONE);

        selectInitialTeam();
        selectInitialPeriod();
        selectInitialEventType();
        // The goal type only applies to goals, so it is restored just for that event.
        if(matchLog.match_event == MATCH_EVENT.EVENT_GOAL) {
            selectInitialGoalType();
        }
    }

    void selectInitialTeam() {
        // Any value other than LOCAL_TEAM, NONE included, highlights the visitor side. Only the
        // highlight and selectedTeam change; the player spinners keep their current items.
        if(matchLog.event_team == SELECTED_TEAM.LOCAL_TEAM) {
            selectLocalTeam();
        } else {
            selectVisitorTeam();
        }
    }

    /**
     * Reverses the time encoding written by onSaveEvent: splits the stored text into a total
     * minute and an optional added minute, finds the period it falls in, and fills the minute
     * field relative to that period.
     */
    void selectInitialPeriod() {
        // With no stored time, the period spinner and minute field stay empty.
        if(matchLog.time == null) return;
        int period_count = 1;
        if(Util.isTwoPeriod(game)) {
            period_count = 2;
        }

        // Spaces are stripped, then everything from "'MIN" on is dropped. Example: "45+03'MIN"
        // gives "45+03", and splitting on the literal plus yields ["45", "03"]; "50'MIN" yields
        // just ["50"].
        String[] times = matchLog.time.replace(" ", "").split("'MIN");
        String[] temp_times = times[0].split("\\+");

        // With no plus part, addition stays 0 and isAddition false.
        int minute = Integer.parseInt(temp_times[0]), addition = 0;
        boolean isAddition = false;
        if(temp_times.length > 1) {
            addition = Integer.parseInt(temp_times[1]);
            isAddition = true;
        }

        // Kept when the minute is past every bound below; IDLE_FIRST is never in periodList, so
        // the period spinner is then left unselected.
        MATCH_STATUS matchStatus = MATCH_STATUS.IDLE_FIRST;
        int periodTime = 0;

        if(minute < game.half_time) {
            // Worked example with half_time 45 in a two-period game: "30'MIN" is FIRST_HALF at
            // minute 30, and "45'MIN" without a plus is still FIRST_HALF at 45.
            matchStatus = MATCH_STATUS.FIRST_HALF;
        } else if(minute == game.half_time) {
            if(isAddition == false) {
                matchStatus = MATCH_STATUS.FIRST_HALF;
            } else {
                matchStatus = MATCH_STATUS.FIRST_ADDITION;
                // periodTime is the fixed minute shown before the plus, and the field receives
                // only the added part: "45+03'MIN" becomes FIRST_ADDITION with prefix 45 and field
                // 03.
                periodTime = game.half_time;
                minute = addition;
            }
        } else if(minute > game.half_time && minute < game.half_time * period_count) {
            // Minutes become relative to the second half: with half_time 45, "50'MIN" is
            // SECOND_HALF with field 05. In a one-period game period_count is 1, so this range is
            // empty and a minute above half_time reaches the extra-time checks.
            matchStatus = MATCH_STATUS.SECOND_HALF;
            minute = minute - game.half_time;
        } else if(minute == game.half_time * period_count) {
            if(isAddition == false) {
                matchStatus = MATCH_STATUS.SECOND_HALF;
                minute = minute - game.half_time;
            } else {
                matchStatus = MATCH_STATUS.SECOND_ADDITION;
                periodTime = game.half_time * period_count;
                minute = addition;
            }
        } else if(minute > game.half_time * period_count && minute < game.half_time * period_count + game.extra_half_time) {
            // Example with half_time 45, extra_half_time 15 and two periods: "95'MIN" lies between
            // 90 and 105, so it is EXTRA_FIRST_HALF with field 05.
            matchStatus = MATCH_STATUS.EXTRA_FIRST_HALF;
            minute = minute - game.half_time * period_count;
        } else if(minute == game.half_time * period_count + game.extra_half_time) {
            if(isAddition == false) {
                matchStatus = MATCH_STATUS.EXTRA_FIRST_HALF;
                minute = minute - game.half_time * period_count;
            } else {
                matchStatus = MATCH_STATUS.EXTRA_FIRST_ADDITION;
                periodTime = game.half_time * period_count + game.extra_half_time;
                minute = addition;
            }
        } else if(minute > game.half_time * period_count + game.extra_half_time && minute < game.half_time * period_count + game.extra_half_time * period_count) {
            // Same example: "110'MIN" lies between 105 and 120 and becomes EXTRA_SECOND_HALF at
            // 110 - 90 - 15 = 5.
            matchStatus = MATCH_STATUS.EXTRA_SECOND_HALF;
            minute = minute - game.half_time * period_count - game.extra_half_time;
        } else if(minute == game.half_time * period_count + game.extra_half_time * period_count) {
            if(isAddition == false) {
                matchStatus = MATCH_STATUS.EXTRA_SECOND_HALF;
                minute = minute - game.half_time * period_count - game.extra_half_time;
            } else {
                if(matchLog.match_event == MATCH_EVENT.EVENT_PENALTY) {
                    // An addition after the last extra-time minute is stored identically for
                    // penalties and for the second extra-time addition ("120+MM'MIN" in the
                    // example), so the event type decides which period is shown.
                    matchStatus = MATCH_STATUS.PENALTY;
                } else {
                    matchStatus = MATCH_STATUS.EXTRA_SECOND_ADDITION;
                }

                periodTime = game.half_time * period_count + game.extra_half_time * period_count;
                minute = addition;
            }
        }

        // Zero-padded to two digits, so minute 5 shows as "05"; larger values print in full.
        etTime.setText(String.format("%02d", minute));

        if(isAddition) {
            // The two spaces before the plus match the label onPeriodChange writes for the same
            // period.
            tvTimeStatic.setText(String.format("%02d  +", periodTime));
            tvTimeStatic.setVisibility(View.VISIBLE);
        } else {
            tvTimeStatic.setVisibility(View.GONE);
        }

        // Finds the status's position in periodList; a status absent from the list, such as an
        // extra-time status for a game without extra time, leaves the spinner unselected.
        for(int i = 0; i < periodList.size(); ++i) {
            if(MATCH_STATUS.valueOf(periodList.get(i)) == matchStatus) {
                psvPeriod.selectItemByIndex(i);
                break;
            }
        }
    }

    /**
     * Maps the stored event to its eventTypeList index; for a penalty it also restores whether the
     * kick was scored.
     */
    void selectInitialEventType() {
        switch (matchLog.match_event) {
            case EVENT_GOAL: psvEventType.selectItemByIndex(0); break;
            case EVENT_YELLOW_CARD: psvEventType.selectItemByIndex(1); break;
            case EVENT_RED_CARD: psvEventType.selectItemByIndex(2); break;
            case EVENT_SUB: psvEventType.selectItemByIndex(3); break;
            case EVENT_PENALTY: psvEventType.selectItemByIndex(4); sbPenaltyScore.setChecked(matchLog.is_penalty_scored);break;
        }
    }

    /**
     * After picking the stored goal type, onGoalSelected reruns so the assist row's visibility
     * reflects the selection just made.
     */
    void selectInitialGoalType() {
        switch (matchLog.goal_type) {
            case GOAL_SCORE: psvGoalType.selectItemByIndex(0);break;
            case GOAL_FREE_KICK: psvGoalType.selectItemByIndex(1);break;
            case GOAL_OWN: psvGoalType.selectItemByIndex(2);break;
            case GOAL_PENALTY: psvGoalType.selectItemByIndex(3);break;
        }

        onGoalSelected();
    }

    /**
     * Runs from the yellow misconduct callback once that list is loaded. There is no break, so if
     * ids repeat the last matching index wins; with no match nothing is selected.
     */
    void selectInitialYellowMisconduct() {
        for(int i = 0; i < yellowMisconductList.size(); ++i) {
            if(matchLog.misconduct.id == yellowMisconductList.get(i).id) {
                psvMisconduct.selectItemByIndex(i);
            }
        }
    }

    void selectInitialRedMisconduct() {
        for(int i = 0; i < redMisconductList.size(); ++i) {
            if(matchLog.misconduct.id == redMisconductList.get(i).id) {
                psvMisconduct.selectItemByIndex(i);
            }
        }
    }

    /**
     * Uses the stored event team's list rather than selectedTeam; at load time both agree because
     * selectInitialTeam derived selectedTeam from the same field.
     */
    void selectInitialPlayer() {
        ArrayList<TeamMember> temp_team_member_list = null;
        if(matchLog.event_team == SELECTED_TEAM.LOCAL_TEAM) {
            temp_team_member_list = localTeamMemberList;
        } else {
            temp_team_member_list = visitorTeamMemberList;
        }

        if(matchLog.team_member != null) {
            for(int i = 0; i < temp_team_member_list.size(); ++i) {
                if(temp_team_member_list.get(i).id == matchLog.team_member.id) {
                    // A linked member is selected at its list position plus one to skip the
                    // manual-entry row; a member not found in the list leaves the spinner
                    // unselected.
                    psvPlayer.selectItemByIndex(i + 1);
                    return;
                }
            }
        } else {
            // With no linked member, the manual row is chosen and the stored number typed into the
            // field.
            psvPlayer.selectItemByIndex(0);
            etPlayerNumber.setText(String.format("%d", matchLog.player_number));
        }
    }

    void selectInitialPlayerAssist() {
        ArrayList<TeamMember> temp_team_member_list = null;
        if(matchLog.event_team == SELECTED_TEAM.LOCAL_TEAM) {
            temp_team_member_list = localTeamMemberList;
        } else {
            temp_team_member_list = visitorTeamMemberList;
        }

        if(matchLog.team_member_assist != null) {
            for(int i = 0; i < temp_team_member_list.size(); ++i) {
                if(temp_team_member_list.get(i).id == matchLog.team_member_assist.id) {
                    psvPlayerAssist.selectItemByIndex(i + 1);
                    return;
                }
            }
        } else {
            // A missing assist is restored as a typed number only when positive, because saving
            // any non-goal event stores -1 here; otherwise the assist spinner stays unselected.
            if(matchLog.player_number_assist > 0) {
                psvPlayerAssist.selectItemByIndex(0);
                etPlayerNumberAssist.setText(String.format("%d", matchLog.player_number_assist));
            }
        }
    }

    void selectInitialPlayerOut() {
        ArrayList<TeamMember> temp_team_member_list = null;
        if(matchLog.event_team == SELECTED_TEAM.LOCAL_TEAM) {
            temp_team_member_list = localTeamMemberList;
        } else {
            temp_team_member_list = visitorTeamMemberList;
        }

        if(matchLog.team_member_out != null) {
            for(int i = 0; i < temp_team_member_list.size(); ++i) {
                if(temp_team_member_list.get(i).id == matchLog.team_member_out.id) {
                    psvPlayerOut.selectItemByIndex(i + 1);
                    return;
                }
            }
        } else {
            psvPlayerOut.selectItemByIndex(0);
            etPlayerNumberOut.setText(String.format("%d", matchLog.player_number_out));
        }
    }

    void setShortTeamName() {
        // A stored short name is preferred when non-empty; otherwise one is derived from the full
        // name through Util.getTeamShortName.
        String shortNameLocal = game.local_team_short_name != null && !game.local_team_short_name.isEmpty() ? game.local_team_short_name : Util.getTeamShortName(game.local_team_name);
        String shortNameVisitor = game.visitor_team_short_name != null && !game.visitor_team_short_name.isEmpty() ? game.visitor_team_short_name : Util.getTeamShortName(game.visitor_team_name);

        // Identical names get suffixes so the two buttons differ, e.g. "ABC" and "ABC" become
        // "ABC-L" and "ABC-V".
        if(shortNameLocal.equals(shortNameVisitor)) {
            shortNameLocal += "-L";
            shortNameVisitor += "-V";
        }

        if(shortNameLocal != null && !shortNameLocal.isEmpty()) tvLocalTeam.setText(shortNameLocal);
        if(shortNameVisitor != null && !shortNameVisitor.isEmpty()) tvVisitorTeam.setText(shortNameVisitor);
    }

    void setTeamLogos() {
        UIUtils.setTeamLogoImage(this, game.local_logo_thumb, ivLocalTeam);
        UIUtils.setTeamLogoImage(this, game.visitor_logo_thumb, ivVisitorTeam);
    }

    // Team Select
    void selectLocalTeam() {
        // The chosen team gets the active background with primary-coloured text and the other the
        // inactive background with white text; selectedTeam is what onSaveEvent and the player
        // callbacks read.
        llLocalTeam.setBackgroundResource(R.drawable.bg_btn_team_active);
        tvLocalTeam.setTextColor(getResources().getColor(R.color.primary));

        llVisitorTeam.setBackgroundResource(R.drawable.bg_btn_team_deactive);
        tvVisitorTeam.setTextColor(getResources().getColor(R.color.white));

        selectedTeam = SELECTED_TEAM.LOCAL_TEAM;
    }

    void selectVisitorTeam() {
        llLocalTeam.setBackgroundResource(R.drawable.bg_btn_team_deactive);
        tvLocalTeam.setTextColor(getResources().getColor(R.color.white));

        llVisitorTeam.setBackgroundResource(R.drawable.bg_btn_team_active);
        tvVisitorTeam.setTextColor(getResources().getColor(R.color.primary));

        selectedTeam = SELECTED_TEAM.VISITOR_TEAM;
    }

    // Events
    void onLocalTeamSelected() {
        // Points all three player spinners at the local lists and clears their selections, because
        // an index from one team would refer to a different player in the other; the manual number
        // rows stay hidden until index 0 is picked again.
        selectLocalTeam();

        psvPlayer.setItems(localTeamMemberStringList);
        psvPlayerAssist.setItems(localTeamMemberStringList);
        psvPlayerOut.setItems(localTeamMemberStringList);

        psvPlayer.clearSelectedItem();
        psvPlayerAssist.clearSelectedItem();
        psvPlayerOut.clearSelectedItem();

        playerAdapter.notifyDataSetChanged();
        playerAssistAdapter.notifyDataSetChanged();
        playerOutAdapter.notifyDataSetChanged();

        llPlayerNumber.setVisibility(View.GONE);
        llPlayerNumberAssist.setVisibility(View.GONE);
        llPlayerNumberOut.setVisibility(View.GONE);
    }

    /**
     * Mirror of onLocalTeamSelected for the visitor lists.
     */
    void onVisitorTeamSelected() {
        selectVisitorTeam();

        psvPlayer.setItems(visitorTeamMemberStringList);
        psvPlayerAssist.setItems(visitorTeamMemberStringList);
        psvPlayerOut.setItems(visitorTeamMemberStringList);

        psvPlayer.clearSelectedItem();
        psvPlayerAssist.clearSelectedItem();
        psvPlayerOut.clearSelectedItem();

        playerAdapter.notifyDataSetChanged();
        playerAssistAdapter.notifyDataSetChanged();
        playerOutAdapter.notifyDataSetChanged();

        llPlayerNumber.setVisibility(View.GONE);
        llPlayerNumberAssist.setVisibility(View.GONE);
        llPlayerNumberOut.setVisibility(View.GONE);
    }

    /**
     * For addition periods the prefix shows the minute the period began at, so the user types only
     * the added minutes; other periods hide and clear it.
     */
    void onPeriodChange(String period) {
        MATCH_STATUS periodStatus = MATCH_STATUS.valueOf(period);
        int period_count = 1;
        if(Util.isTwoPeriod(game)) {
            period_count = 2;
        }

        // Example with half_time 45, two periods and extra_half_time 15: FIRST_ADDITION shows 45,
        // SECOND_ADDITION 90, EXTRA_FIRST_ADDITION 105, and both EXTRA_SECOND_ADDITION and PENALTY
        // 120, matching the prefixes onSaveEvent writes.
        switch (periodStatus) {
            case FIRST_ADDITION:
                tvTimeStatic.setVisibility(View.VISIBLE);
                tvTimeStatic.setText(String.format("%02d  +", game.half_time));
                break;
            case SECOND_ADDITION:
                tvTimeStatic.setVisibility(View.VISIBLE);
                tvTimeStatic.setText(String.format("%02d  +", game.half_time * period_count));
                break;
            case EXTRA_FIRST_ADDITION:
                tvTimeStatic.setVisibility(View.VISIBLE);
                tvTimeStatic.setText(String.format("%02d  +", game.half_time * period_count + game.extra_half_time));
                break;
            case EXTRA_SECOND_ADDITION:
            case PENALTY:
                tvTimeStatic.setVisibility(View.VISIBLE);
                tvTimeStatic.setText(String.format("%02d  +", game.half_time * period_count + game.extra_half_time * period_count));
                break;
            default:
                tvTimeStatic.setVisibility(View.GONE);
                tvTimeStatic.setText("");
                break;
        }
    }
    /**
     * Each event-type method sets the goal-type, misconduct, assist, out-player and penalty-score
     * rows, so no row from the previous type stays visible.
     */
    void onGoalSelected() {
        llGoalType.setVisibility(View.VISIBLE);
        llMisconduct.setVisibility(View.GONE);

        // The assist row appears only for an ordinary scored goal, goal type index 0; with no goal
        // type selected the index is -1 and the row is hidden.
        llPlayerAssistContainer.setVisibility(psvGoalType.getSelectedIndex() == 0? View.VISIBLE:  View.GONE);
        llPlayerOutContainer.setVisibility(View.GONE);

        llPenaltyScore.setVisibility(View.GONE);
    }

    void onYellowCardSelected() {
        llGoalType.setVisibility(View.GONE);
        llMisconduct.setVisibility(View.VISIBLE);

        llPlayerAssistContainer.setVisibility(View.GONE);
        llPlayerOutContainer.setVisibility(View.GONE);

        llPenaltyScore.setVisibility(View.GONE);

        // Swaps in the yellow list and clears the selection, since an index from the other card
        // type would point to a different misconduct.
        psvMisconduct.setItems(yellowMisconductStringList);
        psvMisconduct.clearSelectedItem();
        misconductAdapter.notifyDataSetChanged();
    }

    void onRedCardSelected() {
        llGoalType.setVisibility(View.GONE);
        llMisconduct.setVisibility(View.VISIBLE);

        llPlayerAssistContainer.setVisibility(View.GONE);
        llPlayerOutContainer.setVisibility(View.GONE);

        llPenaltyScore.setVisibility(View.GONE);

        psvMisconduct.setItems(redMisconductStringList);
        psvMisconduct.clearSelectedItem();
        misconductAdapter.notifyDataSetChanged();
    }

    /**
     * A substitution needs an outgoing player, so only the out-player row is shown.
     */
    void onSubSelected() {
        llGoalType.setVisibility(View.GONE);
        llMisconduct.setVisibility(View.GONE);

        llPlayerAssistContainer.setVisibility(View.GONE);
        llPlayerOutContainer.setVisibility(View.VISIBLE);

        llPenaltyScore.setVisibility(View.GONE);
    }

    /**
     * A penalty shows only the scored switch besides the player.
     */
    void onPenaltySelected() {
        llGoalType.setVisibility(View.GONE);
        llMisconduct.setVisibility(View.GONE);

        llPlayerAssistContainer.setVisibility(View.GONE);
        llPlayerOutContainer.setVisibility(View.GONE);

        llPenaltyScore.setVisibility(View.VISIBLE);
    }

    void onGoalTypeSelected(int indexSelected) {
        llPlayerAssistContainer.setVisibility(indexSelected == 0? View.VISIBLE: View.GONE);
    }

    /**
     * Index 0 is the "Input Player Number" row and reveals the typed number field; any real player
     * hides it. The assist and out variants below work the same way.
     */
    void onPlayerSelected(int indexSelected) {
        if(indexSelected == 0) {
            llPlayerNumber.setVisibility(View.VISIBLE);
        } else {
            llPlayerNumber.setVisibility(View.GONE);
        }
    }
    void onPlayerAssistSelected(int indexSelected) {
        if(indexSelected == 0) {
            llPlayerNumberAssist.setVisibility(View.VISIBLE);
        } else {
            llPlayerNumberAssist.setVisibility(View.GONE);
        }
    }
    void onPlayerOutSelected(int indexSelected) {
        if(indexSelected == 0) {
            llPlayerNumberOut.setVisibility(View.VISIBLE);
        } else {
            llPlayerNumberOut.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the given lists in place, so the spinners and later index lookups see the new content
     * through the same list instances.
     */
    void getMisconductList(ArrayList<Misconduct> misconductList, ArrayList<String> misconductStringList,  String type) {
        // Without a saved token no request is made and the lists stay empty.
        String token = SharedPrefsUtils.getUserToken(this);
        if(token != null) {
            UIUtils.showProgressDlg(this);

            // type is sent as the card kind, "yellow_card" or "red_card" as passed from initData.
            Call<JsonObject> call = ApiClient.getApiClient().getMisconducts("Bearer " + token, type);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    UIUtils.hideProgressDlg(MatchEventEditActivity.this);

                    // Any other status, or success false, leaves the lists untouched; the progress
                    // dialog is hidden either way.
                    if(response.code() == 200) {
                        JsonObject jsonResult = response.body().getAsJsonObject();
                        boolean isSuccess = jsonResult.get("success").getAsBoolean();
                        if(isSuccess) {
                            // A null misconducts field is treated as an empty array, which still
                            // clears both lists below.
                            JsonArray jsonArray = jsonResult.get("misconducts").isJsonNull() ? new JsonArray() : jsonResult.get("misconducts").getAsJsonArray();
                            misconductList.clear();
                            misconductStringList.clear();

                            for(JsonElement jsonElement : jsonArray) {
                                JsonObject jsonMisconduct = jsonElement.getAsJsonObject();
                                Misconduct misconduct = new Misconduct();
                                // Null JSON values become 0 for the id and null for the text
                                // fields.
                                misconduct.id = jsonMisconduct.get("id").isJsonNull()? 0 : jsonMisconduct.get("id").getAsInt();
                                misconduct.code = jsonMisconduct.get("code").isJsonNull()? null : jsonMisconduct.get("code").getAsString();
                                misconduct.type = jsonMisconduct.get("type").isJsonNull()? null : jsonMisconduct.get("type").getAsString();
                                misconduct.description = jsonMisconduct.get("description").isJsonNull()? null : jsonMisconduct.get("description").getAsString();

                                misconductList.add(misconduct);
                                // Display text is "code. description"; a null part prints as
                                // "null".
                                misconductStringList.add(misconduct.code + ". " + misconduct.description);
                            }

                            // Notifies the shared misconduct adapter even when the spinner
                            // currently shows the other card type's list.
                            misconductAdapter.notifyDataSetChanged();

                            // When the stored event is this card type, rerunning its selector
                            // loads the freshly filled list into the misconduct spinner.
                            if(type.equals("yellow_card") && matchLog.match_event == MATCH_EVENT.EVENT_YELLOW_CARD) {
                                onYellowCardSelected();
                            } else if(type.equals("red_card") && matchLog.match_event == MATCH_EVENT.EVENT_RED_CARD) {
                                onRedCardSelected();
                            }

                            // The stored misconduct is chosen one second later on the main thread,
                            // after the list has been set on the spinner.
                            new Handler().postDelayed(() -> {
                                if(type.equals("yellow_card") && matchLog.match_event == MATCH_EVENT.EVENT_YELLOW_CARD) {
                                    selectInitialYellowMisconduct();
                                } else if(type.equals("red_card") && matchLog.match_event == MATCH_EVENT.EVENT_RED_CARD) {
                                    selectInitialRedMisconduct();
                                }
                            }, 1000);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    UIUtils.hideProgressDlg(MatchEventEditActivity.this);
                }
            });
        }
    }

    /**
     * Loads one team's players for this fixture into the given lists, with the manual-entry row
     * first in the string list.
     */
    void getTeamMemberList(ArrayList<TeamMember> teamMemberList, ArrayList<String> teamMemberStringList, int team_id) {
        if(team_id <= 0) return;

        String token = SharedPrefsUtils.getUserToken(this);
        if(token != null){
            UIUtils.showProgressDlg(this);
            // The body is JSON with the fixture id and team id, e.g.
            // {"fixture_id":12,"team_id":3}.
            JsonObject jsonBody = new JsonObject();
            jsonBody.addProperty("fixture_id", game.id);
            jsonBody.addProperty("team_id", team_id);
            RequestBody body = RequestBody.create(jsonBody.toString(), MediaType.parse("application/json; charset=utf-8"));

            Call<JsonObject> call = ApiClient.getApiClient().getFixturePlayers("Bearer " + token, body);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    UIUtils.hideProgressDlg(MatchEventEditActivity.this);

                    if(response.code() == 200) {
                        JsonObject jsonResult = response.body().getAsJsonObject();
                        boolean isSuccess = jsonResult.get("success").getAsBoolean();
                        if(isSuccess){
                            JsonArray jsonPlayerArray = jsonResult.get("players").isJsonNull() ? new JsonArray() : jsonResult.get("players").getAsJsonArray();
                            teamMemberList.clear();
                            teamMemberStringList.clear();
                            // Added first so spinner index 0 is always manual entry and player i
                            // sits at index i + 1.
                            teamMemberStringList.add("Input Player Number");

                            for(JsonElement jsonElement : jsonPlayerArray) {
                                JsonObject jsonPlayer = jsonElement.getAsJsonObject();
                                TeamMember teamMember = new TeamMember();
                                teamMember.id = jsonPlayer.get("id").isJsonNull() ? 0 : jsonPlayer.get("id").getAsInt();
                                teamMember.player_number = jsonPlayer.get("player_number").isJsonNull() ? 0 : jsonPlayer.get("player_number").getAsInt();
                                teamMember.team_id = jsonPlayer.get("team_id").isJsonNull() ? 0 : jsonPlayer.get("team_id").getAsInt();
                                teamMember.user_id = jsonPlayer.get("user_id").isJsonNull() ? 0 : jsonPlayer.get("user_id").getAsInt();

                                // Names and pictures come from the nested user object; a child
                                // object, when present, then overrides the name, full name and
                                // pictures.
                                JsonObject jsonUser = jsonPlayer.get("user").isJsonNull() ? null : jsonPlayer.get("user").getAsJsonObject();
                                if (jsonUser != null) {
                                    teamMember.user_name = jsonUser.get("name").isJsonNull() ? null : jsonUser.get("name").getAsString();
                                    teamMember.user_email = jsonUser.get("email").isJsonNull() ? null : jsonUser.get("email").getAsString();
                                    teamMember.first_name = jsonUser.get("first_name").isJsonNull() ? null : jsonUser.get("first_name").getAsString();
                                    teamMember.last_name = jsonUser.get("last_name").isJsonNull() ? null : jsonUser.get("last_name").getAsString();
                                    teamMember.full_name = jsonUser.get("full_name").isJsonNull() ? null : jsonUser.get("full_name").getAsString();
                                    teamMember.user_phone = jsonUser.get("phone").isJsonNull() ? null : jsonUser.get("phone").getAsString();
                                    teamMember.img_member = jsonUser.get("img_member").isJsonNull() ? null : jsonUser.get("img_member").getAsString();
                                    teamMember.img_member_thumb = jsonUser.get("img_member_thumb").isJsonNull() ? null : jsonUser.get("img_member_thumb").getAsString();
                                }

                                JsonObject jsonChild = jsonPlayer.get("child").isJsonNull() ? null : jsonPlayer.get("child").getAsJsonObject();
                                if (jsonChild != null) {
                                    teamMember.user_name = jsonChild.get("name").isJsonNull() ? null : jsonChild.get("name").getAsString();
                                    teamMember.full_name = teamMember.user_name;
                                    teamMember.img_member = jsonChild.get("img_member").isJsonNull() ? null : jsonChild.get("img_member").getAsString();
                                    teamMember.img_member_thumb = jsonChild.get("img_member_thumb").isJsonNull() ? null : jsonChild.get("img_member_thumb").getAsString();
                                }

                                // team_owner_id and team_type_id come from the team's user_id and
                                // players_id fields.
                                JsonObject jsonTeam = jsonPlayer.get("team").isJsonNull() ? null : jsonPlayer.get("team").getAsJsonObject();
                                if (jsonTeam != null) {
                                    teamMember.team_name = jsonTeam.get("name").isJsonNull() ? null : jsonTeam.get("name").getAsString();
                                    teamMember.team_owner_id = jsonTeam.get("user_id").isJsonNull() ? null : jsonTeam.get("user_id").getAsInt();
                                    teamMember.team_type_id = jsonTeam.get("players_id").isJsonNull() ? null : jsonTeam.get("players_id").getAsInt();
                                }

                                teamMemberList.add(teamMember);
                                // Display text is "number. full name", e.g. number 7 gives "7. "
                                // followed by the full name, or "7. null" when no name was found.
                                teamMemberStringList.add(teamMember.player_number + ". " +teamMember.full_name);
                            }

                            // The three player spinners are repointed only when this response
                            // belongs to the team currently selected, so a reply for the other
                            // team does not replace what is shown.
                            if(selectedTeam == SELECTED_TEAM.LOCAL_TEAM && team_id == game.local_team_id) {
                                psvPlayer.setItems(teamMemberStringList);
                                psvPlayerAssist.setItems(teamMemberStringList);
                                psvPlayerOut.setItems(teamMemberStringList);
                            } else if(selectedTeam == SELECTED_TEAM.VISITOR_TEAM && team_id == game.visitor_team_id) {
                                psvPlayer.setItems(teamMemberStringList);
                                psvPlayerAssist.setItems(teamMemberStringList);
                                psvPlayerOut.setItems(teamMemberStringList);
                            }

                            // All three adapters are notified even when the filled list belongs to
                            // the other team.
                            playerAdapter.notifyDataSetChanged();
                            playerAssistAdapter.notifyDataSetChanged();
                            playerOutAdapter.notifyDataSetChanged();

                            // One second later the stored scorer is selected, plus the assist for
                            // a scored goal or the outgoing player for a substitution. This runs
                            // after both teams' responses, each time matching the stored event
                            // team's list against whatever items the spinners hold.
                            new Handler().postDelayed(() -> {
                                selectInitialPlayer();

                                if(matchLog.match_event == MATCH_EVENT.EVENT_GOAL && matchLog.goal_type == GOAL_TYPE.GOAL_SCORE) {
                                    selectInitialPlayerAssist();
                                }

                                if(matchLog.match_event == MATCH_EVENT.EVENT_SUB) {
                                    selectInitialPlayerOut();
                                }
                            }, 1000);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    UIUtils.hideProgressDlg(MatchEventEditActivity.this);
                }
            });
        }
    }

    /**
     * Validates the form, writes the chosen values into matchLog, converts period and minute back
     * into the stored time text, and posts the log.
     */
    void onSaveEvent() {
        String strTime = etTime.getText().toString().replace(" ", "");
        // Checks run in form order and stop at the first failure with a toast. A spinner index of
        // -1 means nothing is selected; index 0 in a player spinner means the number must be
        // typed.
        int periodIndex = psvPeriod.getSelectedIndex();
        int typeIndex = psvEventType.getSelectedIndex();
        int goalIndex = psvGoalType.getSelectedIndex();
        int misconductIndex = psvMisconduct.getSelectedIndex();
        int playerIndex = psvPlayer.getSelectedIndex();
        int assistIndex = psvPlayerAssist.getSelectedIndex();
        int playerOutIndex = psvPlayerOut.getSelectedIndex();
        String strPlayerNumber = etPlayerNumber.getText().toString();
        String strPlayerNumberAssist = etPlayerNumberAssist.getText().toString();
        String strPlayerNumberOut = etPlayerNumberOut.getText().toString();

        //Checking
        if (periodIndex == -1) {
            Toast.makeText(this, R.string.alert_select_period, Toast.LENGTH_SHORT).show();
            return;
        }

        if (strTime.isEmpty()) {
            Toast.makeText(this, R.string.alert_input_time, Toast.LENGTH_SHORT).show();
            return;
        }

        if (typeIndex == -1) {
            Toast.makeText(this, R.string.alert_select_event_type, Toast.LENGTH_SHORT).show();
            return;
        }

        if (typeIndex == 0 && goalIndex == -1) {
            Toast.makeText(this, R.string.alert_select_goal_type, Toast.LENGTH_SHORT).show();
            return;
        }

        if ((typeIndex == 1 || typeIndex == 2) && misconductIndex == -1) {
            Toast.makeText(this, R.string.alert_select_misconduct, Toast.LENGTH_SHORT).show();
            return;
        }

        if (playerIndex == -1) {
            Toast.makeText(this, R.string.alert_select_player, Toast.LENGTH_SHORT).show();
            return;
        }

        if (playerIndex == 0 && strPlayerNumber.isEmpty()) {
            Toast.makeText(this, R.string.alert_input_player_number, Toast.LENGTH_SHORT).show();
            return;
        }

        // The assist is required only for an ordinary scored goal, matching when its row is
        // visible.
        if (typeIndex == 0 && goalIndex == 0) {
            if (assistIndex == -1) {
                Toast.makeText(this, R.string.alert_select_player_assist, Toast.LENGTH_SHORT).show();
                return;
            }

            if (assistIndex == 0 && strPlayerNumberAssist.isEmpty()) {
                Toast.makeText(this, R.string.alert_input_player_number_assist, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (typeIndex == 3) {
            if (playerOutIndex == -1) {
                Toast.makeText(this, R.string.alert_select_player_out, Toast.LENGTH_SHORT).show();
                return;
            }

            if (playerOutIndex == 0 && strPlayerNumberOut.isEmpty()) {
                Toast.makeText(this, R.string.alert_input_player_number_out, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // periodIndex indexes periodList, so valueOf yields the selected status.
        MATCH_STATUS periodStatus = MATCH_STATUS.valueOf(periodList.get(periodIndex));
        int minute = Integer.parseInt(strTime);

        int period_count = 1;
        if(Util.isTwoPeriod(game)) {
            period_count = 2;
        }

        String timeString = strTime;
        // Inverse of selectInitialPeriod: regular periods store a cumulative minute, additions
        // store the period's end minute plus the added minutes. With half_time 45, extra_half_time
        // 15 and two periods: FIRST_HALF 30 gives "30'MIN", SECOND_HALF 5 gives "50'MIN",
        // SECOND_ADDITION 3 gives "90+03'MIN", EXTRA_SECOND_HALF 5 gives "110'MIN".
        if(periodStatus == MATCH_STATUS.FIRST_HALF) {
            timeString = String.format("%02d'MIN", minute);
        } else if(periodStatus == MATCH_STATUS.FIRST_ADDITION) {
            timeString = String.format("%02d+%02d'MIN", game.half_time, minute);
        } else if(periodStatus == MATCH_STATUS.SECOND_HALF) {
            timeString = String.format("%02d'MIN", game.half_time + minute);
        } else if(periodStatus == MATCH_STATUS.SECOND_ADDITION) {
            timeString = String.format("%02d+%02d'MIN", game.half_time * period_count, minute);
        } else if(periodStatus == MATCH_STATUS.EXTRA_FIRST_HALF) {
            timeString = String.format("%02d'MIN", game.half_time * period_count + minute);
        } else if(periodStatus == MATCH_STATUS.EXTRA_FIRST_ADDITION) {
            timeString = String.format("%02d+%02d'MIN", game.half_time * period_count + game.extra_half_time, minute);
        } else if(periodStatus == MATCH_STATUS.EXTRA_SECOND_HALF) {
            timeString = String.format("%02d'MIN", game.half_time * period_count + game.extra_half_time + minute);
        } else if(periodStatus == MATCH_STATUS.EXTRA_SECOND_ADDITION) {
            timeString = String.format("%02d+%02d'MIN", game.half_time * period_count + game.extra_half_time * period_count, minute);
        } else if(periodStatus == MATCH_STATUS.PENALTY) {
            // A penalty is stored like the second extra-time addition, e.g. "120+02'MIN";
            // selectInitialPeriod tells them apart by the event type.
            timeString = String.format("%02d+%02d'MIN", game.half_time * period_count + game.extra_half_time * period_count, minute);
        }

        // Uses the team chosen on screen, which may differ from the stored event team.
        ArrayList<TeamMember> temp_team_member_list = null;
        if(selectedTeam == SELECTED_TEAM.LOCAL_TEAM) {
            temp_team_member_list = localTeamMemberList;
        } else {
            temp_team_member_list = visitorTeamMemberList;
        }

        matchLog.event_team = selectedTeam;

        // A real player index subtracts one for the manual row and copies that player's number;
        // otherwise the typed number is stored and team_member is whatever
        // Util.getTeamMemberByPlayerNumber returns for it in this team's list.
        if(playerIndex != 0) {
            matchLog.team_member = temp_team_member_list.get(playerIndex - 1);
            matchLog.player_number = matchLog.team_member.player_number;
        } else {
            int temp_player_number = Integer.parseInt(etPlayerNumber.getText().toString());
            matchLog.team_member = Util.getTeamMemberByPlayerNumber(temp_team_member_list, temp_player_number);
            matchLog.player_number = temp_player_number;
        }

        // Each branch clears the assist, out-player, misconduct and flag fields its type does not
        // use, to null, -1 or false; goal_type is set only for goals and otherwise left as it was.
        if(typeIndex == 0) {
            matchLog.match_event = MATCH_EVENT.EVENT_GOAL;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            matchLog.team_member_out = null;
            matchLog.player_number_out = -1;

            if(goalIndex == 0) {
                // For a scored goal an assist index above 0 is a listed player and 0 a typed
                // number; other goal types keep the assist cleared.
                if(assistIndex > 0) {
                    matchLog.team_member_assist = temp_team_member_list.get(assistIndex - 1);
                    matchLog.player_number_assist = matchLog.team_member_assist.player_number;
                } else if(assistIndex == 0) {
                    int temp_player_number_assist = Integer.parseInt(etPlayerNumberAssist.getText().toString());
                    matchLog.team_member_assist = Util.getTeamMemberByPlayerNumber(temp_team_member_list, temp_player_number_assist);
                    matchLog.player_number_assist = temp_player_number_assist;
                }
            }

            matchLog.misconduct = null;

            // Goal index order matches selectInitialGoalType: 0 score, 1 free kick, 2 own goal, 3
            // penalty.
            if(goalIndex == 0) matchLog.goal_type = GOAL_TYPE.GOAL_SCORE;
            else if(goalIndex == 1) matchLog.goal_type = GOAL_TYPE.GOAL_FREE_KICK;
            else if(goalIndex == 2) matchLog.goal_type = GOAL_TYPE.GOAL_OWN;
            else if(goalIndex == 3) matchLog.goal_type = GOAL_TYPE.GOAL_PENALTY;

            matchLog.is_two_yellow_card = false;
            matchLog.is_penalty_scored = false;
        } else if(typeIndex == 1) {
            matchLog.match_event = MATCH_EVENT.EVENT_YELLOW_CARD;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            matchLog.team_member_out = null;
            matchLog.player_number_out = -1;
            // misconductIndex is valid here because the spinner was filled from
            // yellowMisconductStringList, which is index-aligned with this list.
            matchLog.misconduct = yellowMisconductList.get(misconductIndex);
            matchLog.is_two_yellow_card = false;
            matchLog.is_penalty_scored = false;
        } else if(typeIndex == 2) {
            matchLog.match_event = MATCH_EVENT.EVENT_RED_CARD;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            matchLog.team_member_out = null;
            matchLog.player_number_out = -1;
            matchLog.misconduct = redMisconductList.get(misconductIndex);
            matchLog.is_two_yellow_card = false;
            matchLog.is_penalty_scored = false;
        } else if(typeIndex == 3) {
            matchLog.match_event = MATCH_EVENT.EVENT_SUB;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;

            // The outgoing player follows the scorer's rules: a listed index minus one, or a typed
            // number looked up in the team list.
            if(playerOutIndex != 0) {
                matchLog.team_member_out = temp_team_member_list.get(playerOutIndex - 1);
                matchLog.player_number_out = matchLog.team_member_out.player_number;
            } else {
                int temp_player_number_out = Integer.parseInt(etPlayerNumberOut.getText().toString());
                matchLog.team_member_out = Util.getTeamMemberByPlayerNumber(temp_team_member_list, temp_player_number_out);
                matchLog.player_number_out = temp_player_number_out;
            }

            matchLog.misconduct = null;
            matchLog.is_two_yellow_card = false;
            matchLog.is_penalty_scored = false;
        } else if(typeIndex == 4) {
            matchLog.match_event = MATCH_EVENT.EVENT_PENALTY;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            matchLog.team_member_out = null;
            matchLog.player_number_out = -1;
            matchLog.misconduct = null;
            matchLog.is_two_yellow_card = false;
            // Only penalties keep a scored flag, taken from the switch.
            matchLog.is_penalty_scored = sbPenaltyScore.isChecked();
        }

        // Every save also resets time_sec to 0 and replaces uid with Util.getCurrentTimeInSec().
        matchLog.time = timeString;
        matchLog.time_sec = 0;
        matchLog.uid = Util.getCurrentTimeInSec();

        // The whole log is serialized by Gson and sent as a string inside the request JSON rather
        // than as a nested object.
        String log_string = new Gson().toJson(matchLog);

        //Match Log Update
        String token = SharedPrefsUtils.getUserToken(this);
        if(token != null) {
            UIUtils.showProgressDlg(this);

            // Without a token nothing is sent and the screen stays open with matchLog already
            // changed.
            JsonObject jsonBody = new JsonObject();
            jsonBody.addProperty("fixture_id", game.id);
            jsonBody.addProperty("match_log", log_string);
            RequestBody body = RequestBody.create(jsonBody.toString(), MediaType.parse("application/json; charset=utf-8"));

            Call<JsonObject> call = ApiClient.getApiClient().updateMatchLog("Bearer " + token, body);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    UIUtils.hideProgressDlg(MatchEventEditActivity.this);

                    // Only HTTP 200 closes the screen; the body is not inspected. A network
                    // failure shows the same message, and the user stays here.
                    if(response.code() == 200) {
                        JsonObject jsonResult = response.body().getAsJsonObject();
                        finish();
                        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
                    } else {
                        Toast.makeText(MatchEventEditActivity.this, R.string.alert_match_log_update_faild, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    UIUtils.hideProgressDlg(MatchEventEditActivity.this);
                    Toast.makeText(MatchEventEditActivity.this, R.string.alert_match_log_update_faild, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Asks the server to delete the event by posting the fixture id and serialized matchLog in the
     * same body shape as an update; on HTTP 200 the screen closes, on any other status a toast
     * reports the failure.
     */
    void removeEvent() {
        // matchLog is sent as it currently stands, including fields changed by an earlier save
        // attempt on this screen.
        String log_string = new Gson().toJson(matchLog);
        String token = SharedPrefsUtils.getUserToken(this);
        if(token != null) {
            UIUtils.showProgressDlg(this);

            JsonObject jsonBody = new JsonObject();
            jsonBody.addProperty("fixture_id", game.id);
            jsonBody.addProperty("match_log", log_string);
            RequestBody body = RequestBody.create(jsonBody.toString(), MediaType.parse("application/json; charset=utf-8"));

            Call<JsonObject> call = ApiClient.getApiClient().removeMatchLog("Bearer " + token, body);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    UIUtils.hideProgressDlg(MatchEventEditActivity.this);

                    if(response.code() == 200) {
                        JsonObject jsonResult = response.body().getAsJsonObject();
                        finish();
                        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
                    } else {
                        Toast.makeText(MatchEventEditActivity.this, R.string.alert_match_log_remove_faild, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    UIUtils.hideProgressDlg(MatchEventEditActivity.this);
                }
            });
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must answer; only
     * Yes calls removeEvent.
     */
    void askRemoveEvent() {
        final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(getString(R.string.alert_remove_match_log));
        alertDialog.setIcon(R.drawable.referee_logo);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", (dialog, which) -> {
            alertDialog.dismiss();
            removeEvent();
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog, which) -> {
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the team switches, the removal confirmation and saving; other
        // ids are ignored.
        int id = v.getId();

        switch (id) {
            case R.id.ll_local_team: onLocalTeamSelected(); break;
            case R.id.ll_visitor_team: onVisitorTeamSelected(); break;
            case R.id.tv_remove_event: askRemoveEvent(); break;
            case R.id.tv_save_event: onSaveEvent(); break;
            default: break;
        }
    }
}
