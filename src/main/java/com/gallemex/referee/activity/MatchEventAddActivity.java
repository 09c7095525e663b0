/*
 * Builds one match event (goal, yellow or red card, substitution or penalty) for the Game received
 * in the "game" intent extra and posts it to the server as a match log. onCreate runs initData,
 * which fills the period and event-type lists and starts asynchronous requests for misconduct and
 * player lists. initView then binds the spinners to those same list objects, and showData selects
 * the local team and the goal layout. The request callbacks later refill the shared lists in place
 * and refresh the spinners. Team and event-type choices only swap the player lists and toggle
 * input rows, while onSaveEvent validates the form, turns period and minute into a time label,
 * fills a MatchLog and sends it, closing the screen on HTTP 200.
 */
package com.gallemex.referee.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Acts as its own click listener for the two team buttons and the save button; spinner selections
 * are handled by lambdas set in initView.
 */
public class MatchEventAddActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from the intent in initData before anything else; the period list, the player requests,
     * the time labels and the saved log all depend on it.
     */
    private Game game;
    /**
     * Stays NONE only until showData calls selectLocalTeam; from then on it is LOCAL_TEAM or
     * VISITOR_TEAM and decides which member list onSaveEvent indexes into.
     */
    private SELECTED_TEAM selectedTeam = SELECTED_TEAM.NONE;
    /**
     * Holds MATCH_STATUS constant names, so each entry converts back to the enum with valueOf, and
     * its order matches the period spinner's indices.
     */
    private ArrayList<String> periodList = new ArrayList<>();
    private ArrayList<IconSpinnerItem> eventTypeList = new ArrayList<>();
    /**
     * Each misconduct object list runs in parallel with its string list, entry i of one matching
     * entry i of the other, so a misconduct spinner index points straight into the object list.
     */
    private ArrayList<Misconduct> yellowMisconductList = new ArrayList<>();
    private ArrayList<Misconduct> redMisconductList = new ArrayList<>();
    private ArrayList<String> yellowMisconductStringList = new ArrayList<>();
    private ArrayList<String> redMisconductStringList = new ArrayList<>();
    /**
     * Member object lists have no placeholder, unlike their string lists, which begin with the
     * manual-number entry; string index i maps to member index i - 1.
     */
    private ArrayList<TeamMember> localTeamMemberList = new ArrayList<>();
    private ArrayList<TeamMember> visitorTeamMemberList = new ArrayList<>();
    private ArrayList<String> localTeamMemberStringList = new ArrayList<>();
    private ArrayList<String> visitorTeamMemberStringList = new ArrayList<>();

    private LinearLayout llLocalTeam, llVisitorTeam;
    private ImageView ivLocalTeam, ivVisitorTeam;
    private TextView tvLocalTeam, tvVisitorTeam;
    /**
     * Shows the starting minute of an added-time period in front of the minute field; hidden for
     * normal halves.
     */
    private TextView tvTimeStatic;
    private EditText etTime;
    /**
     * Row containers whose visibility depends on the event type and player choices; the three
     * ...Number rows hold the typed-number fields shown when the placeholder player entry is
     * picked.
     */
    private LinearLayout llEventType, llGoalType, llMisconduct, llPlayer, llPlayerContainer, llPlayerNumber, llPlayerAssist, llPlayerNumberAssist, llPlayerAssistContainer, llPlayerOut, llPlayerNumberOut, llPlayerOutContainer, llPenaltyScore;
    private PowerSpinnerView psvPeriod, psvEventType, psvGoalType, psvMisconduct, psvPlayer, psvPlayerAssist, psvPlayerOut;
    private EditText etPlayerNumber, etPlayerNumberAssist, etPlayerNumberOut;
    private SwitchButton sbPenaltyScore;
    private DefaultSpinnerAdapter periodAdapter;
    private IconSpinnerAdapter eventTypeAdapter;
    private DefaultSpinnerAdapter misconductAdapter;
    private DefaultSpinnerAdapter playerAdapter, playerAssistAdapter, playerOutAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView binds spinners to the lists built in initData, and showData
        // styles views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_event_add);
        initData();
        initView();
        showData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen with the same exit animation that onBackPressed
        // uses.
        if (item.getItemId() == android.R.id.home) {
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
     * Fills the lists the spinners will show and starts the network loads; the loads finish later
     * and fill the misconduct and member lists in place.
     */
    void initData() {
        game = getIntent().getParcelableExtra("game");
        eventTypeList.add(new IconSpinnerItem(getString(R.string.goal), getDrawable(R.drawable.goal_16)));
        eventTypeList.add(new IconSpinnerItem(getString(R.string.yellow_card), getDrawable(R.drawable.yellow_card_16)));
        eventTypeList.add(new IconSpinnerItem(getString(R.string.red_card), getDrawable(R.drawable.red_card_16)));
        eventTypeList.add(new IconSpinnerItem(getString(R.string.sub), getDrawable(R.drawable.sub_16)));
        eventTypeList.add(new IconSpinnerItem(getString(R.string.penalty), getDrawable(R.drawable.penalty_16)));
        // These four requests are asynchronous, so the lists start empty and are filled by
        // reference in the callbacks after the spinners already hold them.
        getMisconductList(yellowMisconductList, yellowMisconductStringList, "yellow_card");
        getMisconductList(redMisconductList, redMisconductStringList, "red_card");
        getTeamMemberList(localTeamMemberList, localTeamMemberStringList, game.local_team_id);
        getTeamMemberList(visitorTeamMemberList, visitorTeamMemberStringList, game.visitor_team_id);
        // Periods are listed in playing order, each half followed by its added time. Example: a
        // two-period game with extra time and penalties yields nine entries, FIRST_HALF through
        // EXTRA_SECOND_ADDITION and then PENALTY, while a one-period game with neither yields only
        // FIRST_HALF and FIRST_ADDITION.
        periodList.add(MATCH_STATUS.FIRST_HALF.name());
        periodList.add(MATCH_STATUS.FIRST_ADDITION.name());
        if (Util.isTwoPeriod(game)) {
            periodList.add(MATCH_STATUS.SECOND_HALF.name());
            periodList.add(MATCH_STATUS.SECOND_ADDITION.name());
        }
        if (game.has_extra_time) {
            periodList.add(MATCH_STATUS.EXTRA_FIRST_HALF.name());
            periodList.add(MATCH_STATUS.EXTRA_FIRST_ADDITION.name());
            if (Util.isTwoPeriod(game)) {
                periodList.add(MATCH_STATUS.EXTRA_SECOND_HALF.name());
                periodList.add(MATCH_STATUS.EXTRA_SECOND_ADDITION.name());
            }
        }
        if (game.has_penalty) {
            periodList.add(MATCH_STATUS.PENALTY.name());
        }
    }

    /**
     * Looks up the views and wires each spinner to its adapter, item list and selection handler;
     * setLifecycleOwner ties each spinner to this activity's lifecycle.
     */
    void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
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

        psvPeriod = findViewById(R.id.psv_period);
        periodAdapter = new DefaultSpinnerAdapter(psvPeriod);
        psvPeriod.setSpinnerAdapter(periodAdapter);
        // The spinner receives the same list object built in initData, so a selected index can be
        // looked up in periodList.
        psvPeriod.setItems(periodList);
        psvPeriod.setLifecycleOwner(this);
        // The chosen name is turned back into an enum in onPeriodChange to update the fixed time
        // prefix.
        psvPeriod.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onPeriodChange(periodList.get(newIndex));
        });

        psvEventType = findViewById(R.id.psv_event_type);
        eventTypeAdapter = new IconSpinnerAdapter(psvEventType);
        psvEventType.setSpinnerAdapter(eventTypeAdapter);
        psvEventType.setItems(eventTypeList);
        psvEventType.setLifecycleOwner(this);
        psvEventType.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            // Indices follow the order of eventTypeList in initData: 0 goal, 1 yellow card, 2 red
            // card, 3 substitution, 4 penalty; onSaveEvent relies on the same numbering.
            switch (newIndex) {
                case 0:
                    onGoalSelected();
                    break;
                case 1:
                    onYellowCardSelected();
                    break;
                case 2:
                    onRedCardSelected();
                    break;
                case 3:
                    onSubSelected();
                    break;
                case 4:
                    onPenaltySelected();
                    break;
                default:
                    break;
            }
        });

        psvGoalType = findViewById(R.id.psv_goal_type);
        // Goal type index 0 is the only one that asks for an assisting player; onSaveEvent maps
        // indices 0 to 3 onto GOAL_SCORE, GOAL_FREE_KICK, GOAL_OWN and GOAL_PENALTY.
        psvGoalType.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onGoalTypeSelected(newIndex);
        });

        psvMisconduct = findViewById(R.id.psv_misconduct);
        misconductAdapter = new DefaultSpinnerAdapter(psvMisconduct);
        psvMisconduct.setSpinnerAdapter(misconductAdapter);
        // These items are replaced by a string list as soon as a card event is chosen in
        // onYellowCardSelected or onRedCardSelected.
        psvMisconduct.setItems(yellowMisconductList);
        psvMisconduct.setLifecycleOwner(this);

        psvPlayer = findViewById(R.id.psv_player);
        playerAdapter = new DefaultSpinnerAdapter(psvPlayer);
        psvPlayer.setSpinnerAdapter(playerAdapter);
        // All three player spinners start on the local list, matching the local team that showData
        // selects.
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

        // The two team buttons and the save button all route through onClick.
        llLocalTeam.setOnClickListener(this);
        llVisitorTeam.setOnClickListener(this);
        findViewById(R.id.tv_save_event).setOnClickListener(this);
    }

    void showData() {
        setShortTeamName();
        setTeamLogos();

        // Sets selectedTeam, which the member callbacks check before pushing a list into the
        // spinners.
        selectLocalTeam();

        // Shows the goal rows as the starting layout, although the event type spinner has no
        // selection yet, so saving first asks for an event type.
        onGoalSelected();

        // No period is chosen yet and no placeholder player is picked, so the prefix and all
        // typed-number rows start hidden.
        tvTimeStatic.setVisibility(View.GONE);
        llPlayerNumber.setVisibility(View.GONE);
        llPlayerNumberAssist.setVisibility(View.GONE);
        llPlayerNumberOut.setVisibility(View.GONE);
    }

    /**
     * Falls back to a name derived by Util.getTeamShortName when a stored short name is null or
     * empty, then adds suffixes if both labels collide. Example: two teams both shortened to ABC
     * become ABC-L and ABC-V, so the buttons stay distinguishable.
     */
    void setShortTeamName() {
        String localTeamShortName, visitorTeamShortName;
        if (game.local_team_short_name == null || game.local_team_short_name.isEmpty()) {
            localTeamShortName = Util.getTeamShortName(game.local_team_name);
        } else {
            localTeamShortName = game.local_team_short_name;

        }

        if (game.visitor_team_short_name == null || game.visitor_team_short_name.isEmpty()) {
            visitorTeamShortName = Util.getTeamShortName(game.visitor_team_name);
        } else {
            visitorTeamShortName = game.visitor_team_short_name;
        }

        if (localTeamShortName.equals(visitorTeamShortName)) {
            localTeamShortName = localTeamShortName + "-L";
            visitorTeamShortName = visitorTeamShortName + "-V";
        }

        // A label that ends up null or empty leaves the TextView's existing text unchanged.
        if (localTeamShortName != null && !localTeamShortName.isEmpty()) {
            tvLocalTeam.setText(localTeamShortName);
        }
        if (visitorTeamShortName != null && !visitorTeamShortName.isEmpty()) {
            tvVisitorTeam.setText(visitorTeamShortName);
        }
    }

    /**
     * Thumbnails are loaded through UIUtils.setTeamLogoImage into the two team buttons.
     */
    void setTeamLogos() {
        UIUtils.setTeamLogoImage(this, game.local_logo_thumb, ivLocalTeam);
        UIUtils.setTeamLogoImage(this, game.visitor_logo_thumb, ivVisitorTeam);
    }

    /**
     * Swaps the active and inactive styles between the two buttons and records the choice in
     * selectedTeam last.
     */
    void selectLocalTeam() {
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

    /**
     * Points all three player spinners at the local list. Selections are cleared because a kept
     * index would refer to the other team's list, and the typed-number rows are hidden since the
     * placeholder is no longer selected.
     */
    void onLocalTeamSelected() {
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
     * Mirror of onLocalTeamSelected for the visitor list.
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
     * Computes the minute at which an added-time period starts and shows it as a fixed prefix, so
     * the field then takes only the added minutes; period_count doubles the regulation length for
     * two-period games. Example with half_time 45, extra_half_time 15 and two periods:
     * FIRST_ADDITION shows 45 +, SECOND_ADDITION 90 +, EXTRA_FIRST_ADDITION 105 +,
     * EXTRA_SECOND_ADDITION and PENALTY 120 +.
     */
    void onPeriodChange(String period) {
        MATCH_STATUS status = MATCH_STATUS.valueOf(period);
        int period_count = 1;
        if (Util.isTwoPeriod(game)) {
            period_count = 2;
        }
        switch (status) {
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
                tvTimeStatic.setText(String.format("%02d  +", (game.half_time * period_count + game.extra_half_time * period_count)));
                break;
            // Normal halves need no prefix, since their minute is entered relative to the period
            // start and offset in onSaveEvent.
            default:
                tvTimeStatic.setVisibility(View.GONE);
                tvTimeStatic.setText("");
                break;
        }
    }

    /**
     * The assist row depends on the goal type already chosen: only index 0 shows it, and with no
     * goal type selected (-1) it stays hidden.
     */
    void onGoalSelected() {
        llGoalType.setVisibility(View.VISIBLE);
        llMisconduct.setVisibility(View.GONE);
        llPlayerAssistContainer.setVisibility(psvGoalType.getSelectedIndex() == 0 ? View.VISIBLE : View.GONE);
        llPlayerOutContainer.setVisibility(View.GONE);
        llPenaltyScore.setVisibility(View.GONE);
    }

    /**
     * Switches the misconduct spinner to the yellow-card texts and clears the choice, since an
     * index chosen in the red list would not match the yellow one.
     */
    void onYellowCardSelected() {
        llGoalType.setVisibility(View.GONE);
        llMisconduct.setVisibility(View.VISIBLE);
        llPlayerAssistContainer.setVisibility(View.GONE);
        llPlayerOutContainer.setVisibility(View.GONE);
        llPenaltyScore.setVisibility(View.GONE);
        psvMisconduct.setItems(yellowMisconductStringList);
        psvMisconduct.clearSelectedItem();
        misconductAdapter.notifyDataSetChanged();
    }

    /**
     * Same as onYellowCardSelected but with the red-card texts.
     */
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
     * Only a substitution shows the player-out row, alongside the main player row.
     */
    void onSubSelected() {
        llGoalType.setVisibility(View.GONE);
        llMisconduct.setVisibility(View.GONE);
        llPlayerAssistContainer.setVisibility(View.GONE);
        llPlayerOutContainer.setVisibility(View.VISIBLE);
        llPenaltyScore.setVisibility(View.GONE);
    }

    /**
     * Shows only the scored switch, which onSaveEvent reads into is_penalty_scored.
     */
    void onPenaltySelected() {
        llGoalType.setVisibility(View.GONE);
        llMisconduct.setVisibility(View.GONE);
        llPlayerAssistContainer.setVisibility(View.GONE);
        llPlayerOutContainer.setVisibility(View.GONE);
        llPenaltyScore.setVisibility(View.VISIBLE);
    }

    void onGoalTypeSelected(int index) {
        llPlayerAssistContainer.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Index 0 is the Input Player Number placeholder, so picking it reveals the typed-number
     * field; any real player hides it.
     */
    void onPlayerSelected(int index) {
        if (index == 0) {
            llPlayerNumber.setVisibility(View.VISIBLE);
        } else {
            llPlayerNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Same placeholder rule for the assisting player.
     */
    void onPlayerAssistSelected(int index) {
        if (index == 0) {
            llPlayerNumberAssist.setVisibility(View.VISIBLE);
        } else {
            llPlayerNumberAssist.setVisibility(View.GONE);
        }
    }

    /**
     * Same placeholder rule for the player out.
     */
    void onPlayerOutSelected(int index) {
        if (index == 0) {
            llPlayerNumberOut.setVisibility(View.VISIBLE);
        } else {
            llPlayerNumberOut.setVisibility(View.GONE);
        }
    }

    /**
     * Loads misconducts of the given card type and rebuilds both lists in place, so the caller's
     * field lists change without being reassigned. Without a stored token it returns before
     * showing the progress dialog, leaving the lists empty.
     */
    void getMisconductList(ArrayList<Misconduct> misconductList, ArrayList<String> misconductStringList, String type) {
        String authtoken = SharedPrefsUtils.getUserToken(this);
        if (authtoken == null) {
            return;
        }
        UIUtils.showProgressDlg(this);
        ApiClient.getApiClient().getMisconducts("Bearer " + authtoken, type).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchEventAddActivity.this);
                // Only HTTP 200 with success true updates the lists; any other status, a false
                // flag or a network failure leaves them as they were and only hides the dialog.
                if (response.code() == 200) {
                    JsonObject responseObj = response.body().getAsJsonObject();
                    boolean success = responseObj.get("success").getAsBoolean();
                    if (success) {
                        // A JSON null misconducts value is treated as an empty array, which
                        // empties both lists.
                        JsonArray misconductsArr = responseObj.get("misconducts").isJsonNull() ? new JsonArray() : responseObj.get("misconducts").getAsJsonArray();
                        misconductList.clear();
                        misconductStringList.clear();
                        for (JsonElement element : misconductsArr) {
                            JsonObject obj = element.getAsJsonObject();
                            Misconduct misconduct = new Misconduct();
                            // JSON null values become 0 for the id and null for the text fields.
                            misconduct.id = obj.get("id").isJsonNull() ? 0 : obj.get("id").getAsInt();
                            misconduct.code = obj.get("code").isJsonNull() ? null : obj.get("code").getAsString();
                            misconduct.type = obj.get("type").isJsonNull() ? null : obj.get("type").getAsString();
                            misconduct.description = obj.get("description").isJsonNull() ? null : obj.get("description").getAsString();
                            misconductList.add(misconduct);
                            // Display text is the code and the description joined by a dot and a
                            // space, and it is appended at the same position as its object so the
                            // two lists stay aligned.
                            misconductStringList.add(misconduct.code + ". " + misconduct.description);
                        }
                        misconductAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchEventAddActivity.this);
            }
        });
    }

    /**
     * Loads the fixture's players of one team by posting fixture_id and team_id as JSON, then
     * rebuilds the given member and string lists in place. A team_id of zero or less, or no token,
     * skips the request and leaves both lists empty, so the player spinners then have no
     * placeholder entry.
     */
    void getTeamMemberList(ArrayList<TeamMember> teamMemberList, ArrayList<String> teamMemberStringList, int team_id) {
        if (team_id <= 0) return;
        String authtoken = SharedPrefsUtils.getUserToken(this);
        if (authtoken == null) {
            return;
        }
        UIUtils.showProgressDlg(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fixture_id", game.id);
        jsonObject.addProperty("team_id", team_id);
        RequestBody fixtureIdBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        ApiClient.getApiClient().getFixturePlayers("Bearer " + authtoken, fixtureIdBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchEventAddActivity.this);
                if (response.code() == 200) {
                    JsonObject responseObj = response.body().getAsJsonObject();
                    boolean success = responseObj.get("success").getAsBoolean();
                    if (success) {
                        JsonArray teamMemberArr = responseObj.get("players").isJsonNull() ? new JsonArray() : responseObj.get("players").getAsJsonArray();
                        teamMemberList.clear();
                        teamMemberStringList.clear();
                        // The placeholder goes first, so string index 0 means typed-number entry
                        // and member i sits at string index i + 1; onSaveEvent subtracts one to
                        // get back.
                        teamMemberStringList.add("Input Player Number");
                        for (JsonElement element : teamMemberArr) {
                            JsonObject obj = element.getAsJsonObject();
                            TeamMember teamMember = new TeamMember();
                            teamMember.id = obj.get("id").isJsonNull() ? 0 : obj.get("id").getAsInt();
                            teamMember.player_number = obj.get("player_number").isJsonNull() ? 0 : obj.get("player_number").getAsInt();
                            teamMember.team_id = obj.get("team_id").isJsonNull() ? 0 : obj.get("team_id").getAsInt();
                            teamMember.user_id = obj.get("user_id").isJsonNull() ? 0 : obj.get("user_id").getAsInt();
                            // User fields are read from the nested user object only when it is not
                            // JSON null.
                            JsonObject userObj = obj.get("user").isJsonNull() ? null : obj.get("user").getAsJsonObject();
                            if (userObj != null) {
                                teamMember.user_name = userObj.get("name").isJsonNull() ? null : userObj.get("name").getAsString();
                                teamMember.user_email = userObj.get("email").isJsonNull() ? null : userObj.get("email").getAsString();
                                teamMember.first_name = userObj.get("first_name").isJsonNull() ? null : userObj.get("first_name").getAsString();
                                teamMember.last_name = userObj.get("last_name").isJsonNull() ? null : userObj.get("last_name").getAsString();
                                teamMember.full_name = userObj.get("full_name").isJsonNull() ? null : userObj.get("full_name").getAsString();
                                teamMember.user_phone = userObj.get("phone").isJsonNull() ? null : userObj.get("phone").getAsString();
                                teamMember.img_member = userObj.get("img_member").isJsonNull() ? null : userObj.get("img_member").getAsString();
                                teamMember.img_member_thumb = userObj.get("img_member_thumb").isJsonNull() ? null : userObj.get("img_member_thumb").getAsString();
                            }
                            // When a child object is present, its name and images overwrite those
                            // taken from user and full_name is set to that name, so the label
                            // shows the child's name.
                            JsonObject childObj = obj.get("child").isJsonNull() ? null : obj.get("child").getAsJsonObject();
                            if (childObj != null) {
                                teamMember.user_name = childObj.get("name").isJsonNull() ? null : childObj.get("name").getAsString();
                                teamMember.full_name = teamMember.user_name;
                                teamMember.img_member = childObj.get("img_member").isJsonNull() ? null : childObj.get("img_member").getAsString();
                                teamMember.img_member_thumb = childObj.get("img_member_thumb").isJsonNull() ? null : childObj.get("img_member_thumb").getAsString();
                            }
                            JsonObject teamObj = obj.get("team").isJsonNull() ? null : obj.get("team").getAsJsonObject();
                            if (teamObj != null) {
                                teamMember.team_name = teamObj.get("name").isJsonNull() ? null : teamObj.get("name").getAsString();
                                teamMember.team_owner_id = teamObj.get("user_id").isJsonNull() ? null : teamObj.get("user_id").getAsInt();
                                teamMember.team_type_id = teamObj.get("players_id").isJsonNull() ? null : teamObj.get("players_id").getAsInt();
                            }
                            teamMemberList.add(teamMember);
                            // Label is the player number and full name joined by a dot, for
                            // example number 7 gives 7. followed by the name.
                            teamMemberStringList.add(teamMember.player_number + ". " + teamMember.full_name);
                        }
                        // The list is pushed into the spinners only if this team is the one
                        // currently selected; the other team's list is still filled and appears
                        // when its button is pressed.
                        if (selectedTeam == SELECTED_TEAM.LOCAL_TEAM && team_id == game.local_team_id) {
                            psvPlayer.setItems(teamMemberStringList);
                            psvPlayerAssist.setItems(teamMemberStringList);
                            psvPlayerOut.setItems(teamMemberStringList);
                        } else if (selectedTeam == SELECTED_TEAM.VISITOR_TEAM && team_id == game.visitor_team_id) {
                            psvPlayer.setItems(teamMemberStringList);
                            psvPlayerAssist.setItems(teamMemberStringList);
                            psvPlayerOut.setItems(teamMemberStringList);
                        }
                        // All three adapters are notified whichever team matched.
                        playerAdapter.notifyDataSetChanged();
                        playerAssistAdapter.notifyDataSetChanged();
                        playerOutAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchEventAddActivity.this);
            }
        });
    }

    /**
     * Validates the form in screen order, stopping at the first problem with a toast, then builds
     * a MatchLog and posts it; nothing is sent until every check passes.
     */
    void onSaveEvent() {
        // Spaces are removed before parsing, so an entry of 1 2 becomes 12.
        String strTime = etTime.getText().toString().replace(" ", "");
        int periodIdx = psvPeriod.getSelectedIndex();
        int eventTypeIdx = psvEventType.getSelectedIndex();
        int goalTypeIdx = psvGoalType.getSelectedIndex();
        int misconductIdx = psvMisconduct.getSelectedIndex();
        int playerIdx = psvPlayer.getSelectedIndex();
        int playerAssistIdx = psvPlayerAssist.getSelectedIndex();
        int playerOutIdx = psvPlayerOut.getSelectedIndex();
        String strPlayerNumber = etPlayerNumber.getText().toString();
        String strPlayerNumberAssist = etPlayerNumberAssist.getText().toString();
        String strPlayerNumberOut = etPlayerNumberOut.getText().toString();

        // A value of -1 from getSelectedIndex means nothing is chosen in that spinner.
        if (periodIdx == -1) {
            Toast.makeText(MatchEventAddActivity.this, R.string.alert_select_period, Toast.LENGTH_SHORT).show();
            return;
        }

        if (strTime.isEmpty()) {
            Toast.makeText(MatchEventAddActivity.this, R.string.alert_input_time, Toast.LENGTH_SHORT).show();
            return;
        }

        if (eventTypeIdx == -1) {
            Toast.makeText(MatchEventAddActivity.this, R.string.alert_select_event_type, Toast.LENGTH_SHORT).show();
            return;
        }

        // Goal type is required only for goals, and misconduct only for yellow (1) and red (2)
        // cards.
        if (eventTypeIdx == 0) {
            if (goalTypeIdx == -1) {
                Toast.makeText(MatchEventAddActivity.this, R.string.alert_select_goal_type, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (eventTypeIdx == 1 || eventTypeIdx == 2) {
            if (misconductIdx == -1) {
                Toast.makeText(MatchEventAddActivity.this, R.string.alert_select_misconduct, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Every event needs a player; picking the placeholder at index 0 also requires a typed
        // number.
        if (playerIdx == -1) {
            Toast.makeText(MatchEventAddActivity.this, R.string.alert_select_player, Toast.LENGTH_SHORT).show();
            return;
        } else if (playerIdx == 0 && strPlayerNumber.isEmpty()) {
            Toast.makeText(MatchEventAddActivity.this, R.string.alert_input_player_number, Toast.LENGTH_SHORT).show();
            return;
        }

        // The assist is checked only for goal type 0, matching when its row is visible.
        if (eventTypeIdx == 0 && goalTypeIdx == 0) {
            if (playerAssistIdx == -1) {
                Toast.makeText(MatchEventAddActivity.this, R.string.alert_select_player_assist, Toast.LENGTH_SHORT).show();
                return;
            } else if (playerAssistIdx == 0 && strPlayerNumberAssist.isEmpty()) {
                Toast.makeText(MatchEventAddActivity.this, R.string.alert_input_player_number_assist, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Substitutions (3) also need the second player, either picked from the list or typed as a
        // number.
        if (eventTypeIdx == 3) {
            if (playerOutIdx == -1) {
                Toast.makeText(MatchEventAddActivity.this, R.string.alert_select_player_out, Toast.LENGTH_SHORT).show();
                return;
            } else if (playerOutIdx == 0 && strPlayerNumberOut.isEmpty()) {
                Toast.makeText(MatchEventAddActivity.this, R.string.alert_input_player_number_out, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        MatchLog matchLog = new MatchLog();
        // The period name converts back to its enum, and the typed minute is then turned into a
        // label relative to the whole match.
        MATCH_STATUS status = MATCH_STATUS.valueOf(periodList.get(periodIdx));
        int time = Integer.parseInt(strTime);
        int period_count = 1;
        if (Util.isTwoPeriod(game)) {
            period_count = 2;
        }
        // Normal halves add earlier playing time to the entry, while added-time periods print the
        // period's starting minute plus the entry. Example with half_time 45, extra_half_time 15,
        // two periods and entry 3: FIRST_HALF gives 03'MIN, FIRST_ADDITION 45+03'MIN, SECOND_HALF
        // 48'MIN, SECOND_ADDITION 90+03'MIN, EXTRA_FIRST_HALF 93'MIN, EXTRA_FIRST_ADDITION
        // 105+03'MIN, EXTRA_SECOND_HALF 108'MIN, EXTRA_SECOND_ADDITION and PENALTY 120+03'MIN.
        if (status == MATCH_STATUS.FIRST_HALF) {
            strTime = String.format("%02d'MIN", time);
        } else if (status == MATCH_STATUS.FIRST_ADDITION) {
            strTime = String.format("%02d+%02d'MIN", game.half_time, time);
        } else if (status == MATCH_STATUS.SECOND_HALF) {
            strTime = String.format("%02d'MIN", game.half_time + time);
        } else if (status == MATCH_STATUS.SECOND_ADDITION) {
            strTime = String.format("%02d+%02d'MIN", game.half_time * period_count, time);
        } else if (status == MATCH_STATUS.EXTRA_FIRST_HALF) {
            strTime = String.format("%02d'MIN", game.half_time * period_count + time);
        } else if (status == MATCH_STATUS.EXTRA_FIRST_ADDITION) {
            strTime = String.format("%02d+%02d'MIN", game.half_time * period_count + game.extra_half_time, time);
        } else if (status == MATCH_STATUS.EXTRA_SECOND_HALF) {
            strTime = String.format("%02d'MIN", game.half_time * period_count + game.extra_half_time + time);
        } else if (status == MATCH_STATUS.EXTRA_SECOND_ADDITION) {
            strTime = String.format("%02d+%02d'MIN", game.half_time * period_count + game.extra_half_time * period_count, time);
        } else if (status == MATCH_STATUS.PENALTY) {
            strTime = String.format("%02d+%02d'MIN", game.half_time * period_count + game.extra_half_time * period_count, time);
        }

        // Spinner index 0 is the "Input Player Number" entry, so member indices are shifted by one
        ArrayList<TeamMember> teamMemberList = selectedTeam == SELECTED_TEAM.LOCAL_TEAM ? localTeamMemberList : visitorTeamMemberList;
        // The event is attributed to the team highlighted at save time.
        matchLog.event_team = selectedTeam;
        if (playerIdx != 0) {
            TeamMember teamMember = teamMemberList.get(playerIdx - 1);
            matchLog.team_member = teamMember;
            matchLog.player_number = teamMember.player_number;
        } else {
            // For a typed number the member is looked up with Util.getTeamMemberByPlayerNumber in
            // the selected team's list, while player_number keeps the typed value whatever that
            // lookup returns.
            int playerNumber = Integer.parseInt(etPlayerNumber.getText().toString());
            TeamMember teamMember = Util.getTeamMemberByPlayerNumber(teamMemberList, playerNumber);
            matchLog.team_member = teamMember;
            matchLog.player_number = playerNumber;
        }
        // Each event branch sets every event-specific field, with null or -1 where a part does not
        // apply to that kind of event.
        if (eventTypeIdx == 0) {
            matchLog.match_event = MATCH_EVENT.EVENT_GOAL;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            matchLog.team_member_out = null;
            matchLog.player_number_out = -1;
            // Only a normal goal (goal type 0) records an assist; other goal types keep the null
            // and -1 set above.
            if (goalTypeIdx == 0) {
                if (playerAssistIdx != 0) {
                    TeamMember teamMemberAssist = teamMemberList.get(playerAssistIdx - 1);
                    matchLog.team_member_assist = teamMemberAssist;
                    matchLog.player_number_assist = teamMemberAssist.player_number;
                } else {
                    int playerNumberAssist = Integer.parseInt(etPlayerNumberAssist.getText().toString());
                    TeamMember teamMemberAssist = Util.getTeamMemberByPlayerNumber(teamMemberList, playerNumberAssist);
                    matchLog.team_member_assist = teamMemberAssist;
                    matchLog.player_number_assist = playerNumberAssist;
                }
            }
            matchLog.misconduct = null;
            if (goalTypeIdx == 0) {
                matchLog.goal_type = GOAL_TYPE.GOAL_SCORE;
            } else if (goalTypeIdx == 1) {
                matchLog.goal_type = GOAL_TYPE.GOAL_FREE_KICK;
            } else if (goalTypeIdx == 2) {
                matchLog.goal_type = GOAL_TYPE.GOAL_OWN;
            } else if (goalTypeIdx == 3) {
                matchLog.goal_type = GOAL_TYPE.GOAL_PENALTY;
            }
            matchLog.is_two_yellow_card = false;
            matchLog.is_penalty_scored = false;
        } else if (eventTypeIdx == 1) {
            matchLog.match_event = MATCH_EVENT.EVENT_YELLOW_CARD;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            matchLog.team_member_out = null;
            matchLog.player_number_out = -1;
            // The misconduct index maps straight into the object list because the misconduct
            // string list has no placeholder.
            matchLog.misconduct = yellowMisconductList.get(misconductIdx);
            matchLog.is_two_yellow_card = false;
            matchLog.is_penalty_scored = false;
        } else if (eventTypeIdx == 2) {
            matchLog.match_event = MATCH_EVENT.EVENT_RED_CARD;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            matchLog.team_member_out = null;
            matchLog.player_number_out = -1;
            matchLog.misconduct = redMisconductList.get(misconductIdx);
            matchLog.is_two_yellow_card = false;
            matchLog.is_penalty_scored = false;
        } else if (eventTypeIdx == 3) {
            matchLog.match_event = MATCH_EVENT.EVENT_SUB;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            // The player out is resolved like the main player: list entries shift by one, and the
            // placeholder uses the typed number.
            if (playerOutIdx != 0) {
                TeamMember teamMemberOut = teamMemberList.get(playerOutIdx - 1);
                matchLog.team_member_out = teamMemberOut;
                matchLog.player_number_out = teamMemberOut.player_number;
            } else {
                int playerNumberOut = Integer.parseInt(etPlayerNumberOut.getText().toString());
                TeamMember teamMemberOut = Util.getTeamMemberByPlayerNumber(teamMemberList, playerNumberOut);
                matchLog.team_member_out = teamMemberOut;
                matchLog.player_number_out = playerNumberOut;
            }
            matchLog.misconduct = null;
            matchLog.is_two_yellow_card = false;
            matchLog.is_penalty_scored = false;
        } else if (eventTypeIdx == 4) {
            matchLog.match_event = MATCH_EVENT.EVENT_PENALTY;
            matchLog.team_member_assist = null;
            matchLog.player_number_assist = -1;
            matchLog.team_member_out = null;
            matchLog.player_number_out = -1;
            matchLog.misconduct = null;
            matchLog.is_two_yellow_card = false;
            // Only penalties carry the switch state; every other event stores false.
            matchLog.is_penalty_scored = sbPenaltyScore.isChecked();
        }
        // time_sec is sent as 0, and uid comes from Util.getCurrentTimeInSec().
        matchLog.time = strTime;
        matchLog.time_sec = 0;
        matchLog.uid = Util.getCurrentTimeInSec();

        // The whole MatchLog is serialized with Gson and then added as a string property, so
        // match_log arrives as JSON text inside the outer JSON object rather than as a nested
        // object.
        String jsonMatchLog = new Gson().toJson(matchLog);

        // Without a token the method returns after validation, with nothing sent and no message
        // shown.
        String authtoken = SharedPrefsUtils.getUserToken(this);
        if (authtoken == null) {
            return;
        }
        UIUtils.showProgressDlg(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fixture_id", game.id);
        jsonObject.addProperty("match_log", jsonMatchLog);
        RequestBody saveMatchBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        ApiClient.getApiClient().addMatchLog("Bearer " + authtoken, saveMatchBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchEventAddActivity.this);
                // Only HTTP 200 closes the screen, and the body is read but not inspected. Other
                // codes show a toast and keep the form so the user can try again, while a network
                // failure only hides the dialog.
                if (response.code() == 200) {
                    response.body().getAsJsonObject();
                    finish();
                    overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
                } else {
                    Toast.makeText(MatchEventAddActivity.this, R.string.alert_match_log_add_faild, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchEventAddActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any other id is ignored.
        int id = view.getId();
        if (id == R.id.ll_local_team) {
            onLocalTeamSelected();
        } else if (id == R.id.ll_visitor_team) {
            onVisitorTeamSelected();
        } else if (id == R.id.tv_save_event) {
            onSaveEvent();
        }
    }
}
