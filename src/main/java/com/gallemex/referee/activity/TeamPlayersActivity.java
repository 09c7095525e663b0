/*
 * Shows the players of one team for one fixture. onCreate runs initView first so the adapter is
 * bound to teamMemberList, then reads fixture_id and team_id from the launching Intent, then
 * requests the players. The callback rebuilds teamMemberList in place and notifies the adapter,
 * which shares that list. No request is made when team_id is missing or not positive, or when no
 * token is stored. Each player's JSON is flattened into a TeamMember, and child data overrides
 * user data.
 */
package com.gallemex.referee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallemex.referee.R;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.model.TeamMember;
import com.gallemex.referee.view.adapter.TeamMemberAdapter;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamPlayersActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView lvLineup;
    private TeamMemberAdapter teamMemberAdapter;

    /**
     * Shared by reference with teamMemberAdapter, so it must be cleared and refilled rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<TeamMember> teamMemberList = new ArrayList<TeamMember>();

    /**
     * Both ids default to -1 when the Intent carries no extra.
     */
    private int fixture_id;
    private int team_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_players);

        initView();

        // Must run before getTeamMemberList, which reads team_id and fixture_id.
        getFixtureAndTeamId();

        getTeamMemberList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen with the same animation as Back; the item is
        // still passed to super afterwards.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // add transition animation when closing
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }

    void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow that onOptionsItemSelected handles as a close.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        lvLineup = findViewById(R.id.lv_lineup);
        teamMemberAdapter = new TeamMemberAdapter(this, teamMemberList);
        lvLineup.setAdapter(teamMemberAdapter);
    }

    void getFixtureAndTeamId() {
        Intent intent = getIntent();
        fixture_id = intent.getIntExtra("fixture_id", -1);
        team_id = intent.getIntExtra("team_id", -1);
    }

    void getTeamMemberList() {
        // A missing extra (-1) or 0 stops here, leaving the list empty with no dialog; fixture_id
        // is not checked and is sent even as -1.
        if (team_id <= 0) {
            return;
        }

        String token = SharedPrefsUtils.getUserToken(this);
        if (token != null) {
            // progress
            UIUtils.showProgressDlg(this);

            JsonObject param = new JsonObject();
            param.addProperty("fixture_id", fixture_id);
            param.addProperty("team_id", team_id);
            RequestBody body = RequestBody.create(param.toString(), MediaType.parse("application/json; charset=utf-8"));
            // The stored token is sent as a bearer Authorization value.
            Call<JsonObject> call = ApiClient.getApiClient().getFixturePlayers("Bearer " + token, body);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // progress
                    UIUtils.hideProgressDlg(TeamPlayersActivity.this);

                    // Only status 200 with "success" true changes the list; any other reply just
                    // hides the dialog and keeps the current rows.
                    if (response.code() == 200) {
                        JsonObject responseObj = response.body().getAsJsonObject();
                        boolean isSuccess = responseObj.get("success").getAsBoolean();
                        if (isSuccess) {
                            JsonArray playerArr = null;
                            // A JSON null "players" leaves playerArr null, so the list is cleared
                            // and shown empty.
                            if (!responseObj.get("players").isJsonNull()) {
                                playerArr = responseObj.get("players").getAsJsonArray();
                            }

                            // Clearing before refilling keeps repeated loads from duplicating
                            // rows.
                            teamMemberList.clear();

                            if (playerArr != null) {
                                JsonObject playerObj;
                                for (JsonElement teamMemberElement : playerArr) {
                                    playerObj = teamMemberElement.getAsJsonObject();

                                    TeamMember teamMember = new TeamMember();
                                    // Every key read here must exist in the object; only an
                                    // explicit JSON null falls back, to 0 for these ids.
                                    teamMember.id = !playerObj.get("id").isJsonNull() ? playerObj.get("id").getAsInt() : 0;
                                    teamMember.player_number = !playerObj.get("player_number").isJsonNull() ? playerObj.get("player_number").getAsInt() : 0;
                                    teamMember.team_id = !playerObj.get("team_id").isJsonNull() ? playerObj.get("team_id").getAsInt() : 0;
                                    teamMember.user_id = !playerObj.get("user_id").isJsonNull() ? playerObj.get("user_id").getAsInt() : 0;
                                    teamMember.child_id = !playerObj.get("child_id").isJsonNull() ? playerObj.get("child_id").getAsInt() : 0;

                                    JsonObject userObj = null;
                                    if (!playerObj.get("user").isJsonNull()) {
                                        userObj = playerObj.get("user").getAsJsonObject();
                                    }
                                    if (userObj != null) {
                                        teamMember.user_name = !userObj.get("name").isJsonNull() ? userObj.get("name").getAsString() : null;
                                        teamMember.user_email = !userObj.get("email").isJsonNull() ? userObj.get("email").getAsString() : null;
                                        teamMember.first_name = !userObj.get("first_name").isJsonNull() ? userObj.get("first_name").getAsString() : null;
                                        teamMember.last_name = !userObj.get("last_name").isJsonNull() ? userObj.get("last_name").getAsString() : null;
                                        teamMember.full_name = !userObj.get("full_name").isJsonNull() ? userObj.get("full_name").getAsString() : null;
                                        teamMember.user_phone = !userObj.get("phone").isJsonNull() ? userObj.get("phone").getAsString() : null;
                                        // Only verified == 1 marks the member active; any other
                                        // number or null gives false.
                                        teamMember.active = !userObj.get("verified").isJsonNull() ? userObj.get("verified").getAsInt() == 1 : false;
                                        teamMember.img_member = !userObj.get("img_member").isJsonNull() ? userObj.get("img_member").getAsString() : null;
                                        teamMember.img_member_thumb = !userObj.get("img_member_thumb").isJsonNull() ? userObj.get("img_member_thumb").getAsString() : null;
                                    }

                                    JsonObject child = null;
                                    if (!playerObj.get("child").isJsonNull()) {
                                        child = playerObj.get("child").getAsJsonObject();
                                    }
                                    // A child record overrides the user's name, active flag and
                                    // images; email, phone and first/last names stay from the
                                    // user. For user name "A" and child name "B", both user_name
                                    // and full_name end up "B".
                                    if (child != null) {
                                        teamMember.user_name = !child.get("name").isJsonNull() ? child.get("name").getAsString() : null;
                                        teamMember.full_name = teamMember.user_name;
                                        teamMember.active = !child.get("active").isJsonNull() ? child.get("active").getAsInt() == 1 : false;
                                        teamMember.img_member = !child.get("img_member").isJsonNull() ? child.get("img_member").getAsString() : null;
                                        teamMember.img_member_thumb = !child.get("img_member_thumb").isJsonNull() ? child.get("img_member_thumb").getAsString() : null;
                                    }

                                    JsonObject teamObj = null;
                                    if (!playerObj.get("team").isJsonNull()) {
                                        teamObj = playerObj.get("team").getAsJsonObject();
                                    }
                                    if (teamObj != null) {
                                        teamMember.team_name = !teamObj.get("name").isJsonNull() ? teamObj.get("name").getAsString() : null;
                                        // The team's user_id is kept as team_owner_id and its
                                        // players_id as team_type_id.
                                        teamMember.team_owner_id = !teamObj.get("user_id").isJsonNull() ? teamObj.get("user_id").getAsInt() : null;
                                        teamMember.team_type_id = !teamObj.get("players_id").isJsonNull() ? teamObj.get("players_id").getAsInt() : null;
                                    }

                                    teamMemberList.add(teamMember);
                                }
                            }
                            // Called once after the loop, and also when players was null, so the
                            // cleared list is redrawn.
                            teamMemberAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // A failed call only hides the dialog; the list keeps its previous contents and no
                // message is shown.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // progress
                    UIUtils.hideProgressDlg(TeamPlayersActivity.this);
                }
            });
        }
    }
}
