/*
 * Shows the logged events of one game and lets the user open any event for editing or add a new
 * one. The game arrives as an intent extra in onCreate, the list view is wired in initView, and
 * every onResume fetches the game's event log from the API with the stored user token. Each JSON
 * entry in the response is turned into a MatchLog with its event type, side, players, misconduct
 * and timing, and the list is then refreshed. A tap on a row opens the edit screen for that entry,
 * and the add control opens the add screen; both receive the game as an extra.
 */
package com.gallemex.referee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallemex.referee.R;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.enums.GOAL_TYPE;
import com.gallemex.referee.common.enums.MATCH_EVENT;
import com.gallemex.referee.common.enums.SELECTED_TEAM;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchLog;
import com.gallemex.referee.model.Misconduct;
import com.gallemex.referee.model.TeamMember;
import com.gallemex.referee.view.adapter.MatchResultLogAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles taps on the add-event control through onClick. Also handles the toolbar home button and
 * the back key, which both finish the screen with a custom exit animation.
 */
public class MatchResultEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keeps the parsed events in the order the server sent them. The field is never reassigned, so
     * it stays the same list object that was handed to the adapter in initView.
     */
    private ArrayList<MatchLog> matchLogList = new ArrayList<>();
    /**
     * Read once from the intent in onCreate. The adapter, the row parsing (local_team_id) and the
     * fetch (id) all read it afterwards.
     */
    private Game game;
    private ListView lvMatchLog;
    private MatchResultLogAdapter matchResultLogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_result_edit);
        // getGame must run before initView because the adapter is built with game. onResume, which
        // uses game.id, always runs after onCreate, so game is already set when the fetch starts.
        getGame();
        initView();
    }

    /**
     * Sets the toolbar up as the action bar with an up arrow. It then binds the adapter to the
     * list and registers the row-tap and add-event listeners.
     */
    void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        lvMatchLog = findViewById(R.id.lv_match_log);
        matchResultLogAdapter = new MatchResultLogAdapter(this, matchLogList, game);
        lvMatchLog.setAdapter(matchResultLogAdapter);

        // rows are shown in reverse order of matchLogList
        lvMatchLog.setOnItemClickListener((adapterView, view, i, l) -> {
            // Maps the tapped position back to a list index. With 5 entries, tapping row 0 picks
            // index 5 - 0 - 1 = 4, the last entry received; tapping row 4 picks index 0.
            goToEditEvent(matchLogList.get(matchLogList.size() - i - 1));
        });
        // Routes the add-event tap through this activity's onClick.
        findViewById(R.id.tv_add_event).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the log each time the screen comes to the front. Returning from the add or edit
        // screen therefore shows the server's current list without any explicit result passing.
        getMatchLogList();
    }

    /**
     * Reads the "game" extra as a Parcelable; the add and edit screens receive the same object
     * under the same key.
     */
    void getGame() {
        game = getIntent().getParcelableExtra("game");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home (up) button is handled here. finish() plus the transition override gives
        // the same exit animation as onBackPressed; all other items fall through to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override follows the default back handling so that the custom animation
        // replaces the system one.
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }

    /**
     * Fetches the game's event log asynchronously and rebuilds matchLogList from the response. The
     * progress dialog is shown before the call and hidden in both onResponse and onFailure.
     */
    void getMatchLogList() {
        String token = SharedPrefsUtils.getUserToken(this);
        // Without a stored token no request is made, no dialog is shown and the previously loaded
        // list stays on screen.
        if (token == null)
            return;
        UIUtils.showProgressDlg(this);
        ApiClient.getApiClient().getMatchLogList("Bearer " + token, game.id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchResultEditActivity.this);
                // Only HTTP 200 with "success" true changes the list. Any other status, a false
                // flag or a network failure leaves the current rows untouched and only hides the
                // dialog.
                if (response.code() == 200) {
                    JsonObject json = response.body().getAsJsonObject();
                    if (json.get("success").getAsBoolean()) {
                        // A JSON null for "match_log_list" becomes an empty array, so the list is
                        // cleared and the screen shows no rows.
                        JsonArray jsonArray = (!json.get("match_log_list").isJsonNull()) ? json.get("match_log_list").getAsJsonArray() : new JsonArray();

                        // Clearing in place, rather than creating a new list, keeps the object the
                        // adapter was given. Entries are then appended in response order.
                        matchLogList.clear();

                        for (JsonElement elem : jsonArray) {
                            JsonObject itemJson = elem.getAsJsonObject();
                            MatchLog matchLog = new MatchLog();
                            // A missing or null "match_event" becomes "NONE". Any name that is not
                            // an enum constant makes valueOf throw, and the catch below also maps
                            // that case to NONE.
                            String eventType = (itemJson.get("match_event") != null && !itemJson.get("match_event").isJsonNull()) ? itemJson.get("match_event").getAsString() : "NONE";
                            try {
                                matchLog.match_event = MATCH_EVENT.valueOf(eventType);
                            } catch (Exception e) {
                                matchLog.match_event = MATCH_EVENT.NONE;
                            }
                            // Sides are decided only by comparing with the game's local team. A
                            // team_id equal to local_team_id marks the local team; any other
                            // value, including the 0 used when team_id is absent, marks the
                            // visitor.
                            int teamId = (itemJson.get("team_id") != null && !itemJson.get("team_id").isJsonNull()) ? itemJson.get("team_id").getAsInt() : 0;
                            if (game.local_team_id == teamId)
                                matchLog.event_team = SELECTED_TEAM.LOCAL_TEAM;
                            else matchLog.event_team = SELECTED_TEAM.VISITOR_TEAM;

                            // Builds the acting player from the nested "team_member" object.
                            // Missing numeric fields default to 0.
                            if (itemJson.get("team_member") != null && !itemJson.get("team_member").isJsonNull()) {
                                JsonObject memJson = itemJson.getAsJsonObject("team_member");
                                TeamMember member = new TeamMember();
                                member.id = (memJson.get("id") != null && !memJson.get("id").isJsonNull()) ? memJson.get("id").getAsInt() : 0;
                                member.team_id = (memJson.get("team_id") != null && !memJson.get("team_id").isJsonNull()) ? memJson.get("team_id").getAsInt() : 0;
                                member.user_id = (memJson.get("user_id") != null && !memJson.get("user_id").isJsonNull()) ? memJson.get("user_id").getAsInt() : 0;
                                member.player_number = (memJson.get("player_number") != null && !memJson.get("player_number").isJsonNull()) ? memJson.get("player_number").getAsInt() : 0;
                                // The member's number is copied first; the fallback below reads
                                // the entry's own number only if this left 0.
                                matchLog.player_number = member.player_number;

                                // User details are optional. When "user" is absent or null, the
                                // member keeps only its ids and number.
                                JsonObject userJson = (memJson.get("user") != null && !memJson.get("user").isJsonNull()) ? memJson.get("user").getAsJsonObject() : null;
                                if (userJson != null) {
                                    member.user_name = (!userJson.get("name").isJsonNull()) ? userJson.get("name").getAsString() : null;
                                    member.user_email = (!userJson.get("email").isJsonNull()) ? userJson.get("email").getAsString() : null;
                                    member.first_name = (!userJson.get("first_name").isJsonNull()) ? userJson.get("first_name").getAsString() : null;
                                    member.last_name = (!userJson.get("last_name").isJsonNull()) ? userJson.get("last_name").getAsString() : null;
                                    member.full_name = (!userJson.get("full_name").isJsonNull()) ? userJson.get("full_name").getAsString() : null;
                                    member.user_phone = (!userJson.get("phone").isJsonNull()) ? userJson.get("phone").getAsString() : null;
                                    member.img_member = (!userJson.get("img_member").isJsonNull()) ? userJson.get("img_member").getAsString() : null;
                                    member.img_member_thumb = (!userJson.get("img_member_thumb").isJsonNull()) ? userJson.get("img_member_thumb").getAsString() : null;
                                }

                                // A "child" object is read after "user", so its name and images
                                // overwrite the user's. Email, phone, first and last names keep
                                // the values taken from "user".
                                JsonObject childJson = (memJson.get("child") != null && !memJson.get("child").isJsonNull()) ? memJson.get("child").getAsJsonObject() : null;
                                if (childJson != null) {
                                    member.user_name = (!childJson.get("name").isJsonNull()) ? childJson.get("name").getAsString() : null;
                                    // For a child, the full name is the same string as the name.
                                    member.full_name = member.user_name;
                                    member.img_member = (!childJson.get("img_member").isJsonNull()) ? childJson.get("img_member").getAsString() : null;
                                    member.img_member_thumb = (!childJson.get("img_member_thumb").isJsonNull()) ? childJson.get("img_member_thumb").getAsString() : null;
                                }
                                matchLog.team_member = member;
                            } else {
                                matchLog.team_member = null;
                            }
                            // Covers entries without a nested member, and members whose number is
                            // 0 or missing. For example, team_member null with top-level
                            // player_number 10 gives player_number 10.
                            if (matchLog.player_number == 0) {
                                matchLog.player_number = (itemJson.get("player_number") != null && !itemJson.get("player_number").isJsonNull()) ? itemJson.get("player_number").getAsInt() : 0;
                            }

                            // The assisting player is parsed with the same rules as the acting
                            // player: ids and number default to 0, and child data overrides user
                            // data.
                            if (itemJson.get("team_member_assist") != null && !itemJson.get("team_member_assist").isJsonNull()) {
                                JsonObject memJson = itemJson.getAsJsonObject("team_member_assist");
                                TeamMember member = new TeamMember();
                                member.id = (memJson.get("id") != null && !memJson.get("id").isJsonNull()) ? memJson.get("id").getAsInt() : 0;
                                member.team_id = (memJson.get("team_id") != null && !memJson.get("team_id").isJsonNull()) ? memJson.get("team_id").getAsInt() : 0;
                                member.user_id = (memJson.get("user_id") != null && !memJson.get("user_id").isJsonNull()) ? memJson.get("user_id").getAsInt() : 0;
                                member.player_number = (memJson.get("player_number") != null && !memJson.get("player_number").isJsonNull()) ? memJson.get("player_number").getAsInt() : 0;
                                // Gives player_number_assist its first value; the check after this
                                // block falls back to the entry's "player_number_assist" when this
                                // is 0.
                                matchLog.player_number_assist = member.player_number;

                                JsonObject userJson = (memJson.get("user") != null && !memJson.get("user").isJsonNull()) ? memJson.get("user").getAsJsonObject() : null;
                                if (userJson != null) {
                                    member.user_name = (!userJson.get("name").isJsonNull()) ? userJson.get("name").getAsString() : null;
                                    member.user_email = (!userJson.get("email").isJsonNull()) ? userJson.get("email").getAsString() : null;
                                    member.first_name = (!userJson.get("first_name").isJsonNull()) ? userJson.get("first_name").getAsString() : null;
                                    member.last_name = (!userJson.get("last_name").isJsonNull()) ? userJson.get("last_name").getAsString() : null;
                                    member.full_name = (!userJson.get("full_name").isJsonNull()) ? userJson.get("full_name").getAsString() : null;
                                    member.user_phone = (!userJson.get("phone").isJsonNull()) ? userJson.get("phone").getAsString() : null;
                                    member.img_member = (!userJson.get("img_member").isJsonNull()) ? userJson.get("img_member").getAsString() : null;
                                    member.img_member_thumb = (!userJson.get("img_member_thumb").isJsonNull()) ? userJson.get("img_member_thumb").getAsString() : null;
                                }

                                JsonObject childJson = (memJson.get("child") != null && !memJson.get("child").isJsonNull()) ? memJson.get("child").getAsJsonObject() : null;
                                if (childJson != null) {
                                    member.user_name = (!childJson.get("name").isJsonNull()) ? childJson.get("name").getAsString() : null;
                                    member.full_name = member.user_name;
                                    member.img_member = (!childJson.get("img_member").isJsonNull()) ? childJson.get("img_member").getAsString() : null;
                                    member.img_member_thumb = (!childJson.get("img_member_thumb").isJsonNull()) ? childJson.get("img_member_thumb").getAsString() : null;
                                }
                                matchLog.team_member_assist = member;
                            } else {
                                matchLog.team_member_assist = null;
                            }
                            // Same fallback as for the main player. With no assist member and no
                            // "player_number_assist" field, the number stays 0.
                            if (matchLog.player_number_assist == 0) {
                                matchLog.player_number_assist = (itemJson.get("player_number_assist") != null && !itemJson.get("player_number_assist").isJsonNull()) ? itemJson.get("player_number_assist").getAsInt() : 0;
                            }

                            // The player leaving the field is parsed with the same rules as the
                            // other two members.
                            if (itemJson.get("team_member_out") != null && !itemJson.get("team_member_out").isJsonNull()) {
                                JsonObject memJson = itemJson.getAsJsonObject("team_member_out");
                                TeamMember member = new TeamMember();
                                member.id = (memJson.get("id") != null && !memJson.get("id").isJsonNull()) ? memJson.get("id").getAsInt() : 0;
                                member.team_id = (memJson.get("team_id") != null && !memJson.get("team_id").isJsonNull()) ? memJson.get("team_id").getAsInt() : 0;
                                member.user_id = (memJson.get("user_id") != null && !memJson.get("user_id").isJsonNull()) ? memJson.get("user_id").getAsInt() : 0;
                                member.player_number = (memJson.get("player_number") != null && !memJson.get("player_number").isJsonNull()) ? memJson.get("player_number").getAsInt() : 0;
                                // Gives player_number_out its first value; "player_number_out" on
                                // the entry is used only when this is 0.
                                matchLog.player_number_out = member.player_number;

                                JsonObject userJson = (memJson.get("user") != null && !memJson.get("user").isJsonNull()) ? memJson.get("user").getAsJsonObject() : null;
                                if (userJson != null) {
                                    member.user_name = (!userJson.get("name").isJsonNull()) ? userJson.get("name").getAsString() : null;
                                    member.user_email = (!userJson.get("email").isJsonNull()) ? userJson.get("email").getAsString() : null;
                                    member.first_name = (!userJson.get("first_name").isJsonNull()) ? userJson.get("first_name").getAsString() : null;
                                    member.last_name = (!userJson.get("last_name").isJsonNull()) ? userJson.get("last_name").getAsString() : null;
                                    member.full_name = (!userJson.get("full_name").isJsonNull()) ? userJson.get("full_name").getAsString() : null;
                                    member.user_phone = (!userJson.get("phone").isJsonNull()) ? userJson.get("phone").getAsString() : null;
                                    member.img_member = (!userJson.get("img_member").isJsonNull()) ? userJson.get("img_member").getAsString() : null;
                                    member.img_member_thumb = (!userJson.get("img_member_thumb").isJsonNull()) ? userJson.get("img_member_thumb").getAsString() : null;
                                }

                                JsonObject childJson = (memJson.get("child") != null && !memJson.get("child").isJsonNull()) ? memJson.get("child").getAsJsonObject() : null;
                                if (childJson != null) {
                                    member.user_name = (!childJson.get("name").isJsonNull()) ? childJson.get("name").getAsString() : null;
                                    member.full_name = member.user_name;
                                    member.img_member = (!childJson.get("img_member").isJsonNull()) ? childJson.get("img_member").getAsString() : null;
                                    member.img_member_thumb = (!childJson.get("img_member_thumb").isJsonNull()) ? childJson.get("img_member_thumb").getAsString() : null;
                                }
                                matchLog.team_member_out = member;
                            } else {
                                matchLog.team_member_out = null;
                            }
                            // Falls back to the entry's own player_number_out when the member gave
                            // 0 or there was no member.
                            if (matchLog.player_number_out == 0) {
                                matchLog.player_number_out = (itemJson.get("player_number_out") != null && !itemJson.get("player_number_out").isJsonNull()) ? itemJson.get("player_number_out").getAsInt() : 0;
                            }

                            // "misconducts" is read as a single object, not an array. Its id
                            // defaults to 0 and its text fields default to null.
                            if (itemJson.get("misconducts") != null && !itemJson.get("misconducts").isJsonNull()) {
                                JsonObject misJson = itemJson.getAsJsonObject("misconducts");
                                Misconduct misconduct = new Misconduct();
                                misconduct.id = (misJson.get("id") != null && !misJson.get("id").isJsonNull()) ? misJson.get("id").getAsInt() : 0;
                                misconduct.code = (misJson.get("code") != null && !misJson.get("code").isJsonNull()) ? misJson.get("code").getAsString() : null;
                                misconduct.type = (misJson.get("type") != null && !misJson.get("type").isJsonNull()) ? misJson.get("type").getAsString() : null;
                                misconduct.description = (misJson.get("description") != null && !misJson.get("description").isJsonNull()) ? misJson.get("description").getAsString() : null;

                                matchLog.misconduct = misconduct;
                            } else {
                                matchLog.misconduct = null;
                            }

                            // time keeps the server's string form, and time_sec is the numeric
                            // seconds value, which defaults to 0.
                            matchLog.time = (itemJson.get("time") != null && !itemJson.get("time").isJsonNull()) ? itemJson.get("time").getAsString() : null;
                            matchLog.time_sec = (itemJson.get("time_sec") != null && !itemJson.get("time_sec").isJsonNull()) ? itemJson.get("time_sec").getAsInt() : 0;
                            try {
                                // When goal_type is absent or null, valueOf receives null and
                                // throws NullPointerException. That exception and an unknown name
                                // are both caught, and goal_type becomes GOAL_SCORE.
                                matchLog.goal_type = GOAL_TYPE.valueOf((itemJson.get("goal_type") != null && !itemJson.get("goal_type").isJsonNull()) ? itemJson.get("goal_type").getAsString() : null);
                            } catch (Exception e) {
                                matchLog.goal_type = GOAL_TYPE.GOAL_SCORE;
                            }
                            // These flags are integers on the wire. Only the value 1 gives true;
                            // 0, any other number or a missing field gives false.
                            matchLog.is_two_yellow_card = ((itemJson.get("is_two_yellow_card") != null && !itemJson.get("is_two_yellow_card").isJsonNull()) ? itemJson.get("is_two_yellow_card").getAsInt() : 0) == 1;
                            matchLog.is_penalty_scored = ((itemJson.get("is_penalty_scored") != null && !itemJson.get("is_penalty_scored").isJsonNull()) ? itemJson.get("is_penalty_scored").getAsInt() : 0) == 1;

                            // uid and id both default to 0 when absent.
                            matchLog.uid = (itemJson.get("uid") != null && !itemJson.get("uid").isJsonNull()) ? itemJson.get("uid").getAsInt() : 0L;
                            matchLog.id = (itemJson.get("id") != null && !itemJson.get("id").isJsonNull()) ? itemJson.get("id").getAsInt() : 0;

                            // Appending in response order keeps the list order that the reversed
                            // row mapping in initView relies on.
                            matchLogList.add(matchLog);
                        }

                        // The adapter is notified once, after the whole list has been rebuilt, not
                        // after each entry.
                        matchResultLogAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchResultEditActivity.this);
            }
        });
    }

    /**
     * Opens the add screen with the current game. The new event appears when onResume reloads the
     * log after returning.
     */
    void goToAddEvent() {
        Intent nextIntent = new Intent(this, MatchEventAddActivity.class);
        nextIntent.putExtra("game", game);
        startActivity(nextIntent);
    }

    /**
     * Passes both the game and the selected entry, so the edit screen has the team ids and the
     * event's current values.
     */
    void goToEditEvent(MatchLog matchLog) {
        Intent nextIntent = new Intent(this, MatchEventEditActivity.class);
        nextIntent.putExtra("game", game);
        nextIntent.putExtra("match_log", matchLog);
        startActivity(nextIntent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_add_event) {
            goToAddEvent();
        }
    }
}
