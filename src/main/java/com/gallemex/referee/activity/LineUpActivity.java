/*
 * Shows one team's line-up for a game by fetching it from the server and placing each starting
 * player on a field layout. onCreate reads the game and team id from the launching Intent, binds
 * the toolbar and the ConstraintLayout, then starts an asynchronous request. The callback hands
 * the response to parseLineUp, which fills mainLineUpList and subLineUpList from JSON and then
 * calls showData. showData turns each entry of mainLineUpList into a picture-and-name view
 * positioned by its pos_x and pos_y. The up arrow and the back key both close the screen with the
 * same transition animations.
 */
package com.gallemex.referee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallemex.referee.R;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.TeamLineUp;
import com.gallemex.referee.model.TeamMember;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LineUpActivity extends AppCompatActivity {

    /**
     * game and team_id come only from the Intent and are read when the request is built, so
     * getIntentsData must run before getLineUp.
     */
    private Game game;
    private int team_id;
    /**
     * Starting players with field positions, and the only list showData draws; it is replaced only
     * when the response carries a non-null main_line_up_list.
     */
    private ArrayList<TeamLineUp> mainLineUpList = new ArrayList<>();
    /**
     * Substitutes parsed from sub_line_up_list; cleared and refilled only when that array is
     * non-null, so a JSON null keeps the earlier contents.
     */
    private ArrayList<TeamMember> subLineUpList = new ArrayList<>();
    /**
     * Set from the line-up's full_number, falling back to 11 when that key is absent or null.
     */
    private int fullNumber = 11;

    /**
     * Set in initView; showData adds every player view into it and positions them with
     * constraints, so initView must run before any response arrives.
     */
    private ConstraintLayout vwContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_up);

        // Order matters: the Intent data comes first because getLineUp needs game.id and team_id,
        // and the views are bound before the request because the callback may call showData, which
        // writes into vwContent.
        getIntentsData();
        initView();
        getLineUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initView, arrives as android.R.id.home; it finishes
        // with the same closing animation as the back key, and the event still goes on to the
        // superclass.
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
        // Called after super.onBackPressed so these animations replace the default transition of
        // the finishing activity.
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }

    void initView()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        vwContent = findViewById(R.id.vw_content);
    }

    void getIntentsData()
    {
        Intent intent = getIntent();
        // The caller must put a Game under "game"; when it is absent this is null and getLineUp
        // reads game.id from it.
        game = intent.getParcelableExtra("game");
        // Defaults to -1 when the extra is missing, and that value is sent to the server
        // unchanged.
        team_id = intent.getIntExtra("team_id", -1);
    }


    void showData()
    {
        TeamLineUp lineUp = null;
        for(int i = 0; i < mainLineUpList.size(); i ++)
        {
            lineUp = mainLineUpList.get(i);

            LinearLayout viewRow = null;
            // Each player gets a vertical LinearLayout of a circular bordered image over a name
            // label; the image starts as the member drawable and is replaced only when the entry
            // has a team member.
            CircleImageView imgProfile = new CircleImageView(this);
            imgProfile.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dp2px(this, 60), UIUtils.dp2px(this, 60)));
            imgProfile.setImageResource(R.drawable.member);
            imgProfile.setBorderColor(getResources().getColor(R.color.yellow));
            imgProfile.setBorderWidth(UIUtils.dp2px(this, 2));
            if(lineUp.team_member != null) {
                UIUtils.setImageToView(this, lineUp.team_member.img_member_thumb, imgProfile);
            }

            TextView txtName = new TextView(this);
            // The label reads number, dot, name, for example "7. " followed by full_name; with no
            // team member the name part is empty, giving "7. ".
            txtName.setText(lineUp.player_number + ". " + (lineUp != null && lineUp.team_member != null ? lineUp.team_member.full_name : ""));
            txtName.setTextColor(getResources().getColor(R.color.white));
            txtName.setPadding(UIUtils.dp2px(this, 4), UIUtils.dp2px(this, 2), UIUtils.dp2px(this, 4), UIUtils.dp2px(this, 2));
            txtName.setBackgroundResource(R.color.second);
            txtName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            viewRow = new LinearLayout(this);
            // A generated id is needed because ConstraintSet addresses views by id; setTag(i)
            // keeps the row's index in mainLineUpList.
            viewRow.setId(View.generateViewId());
            viewRow.setGravity(Gravity.CENTER);
            viewRow.setOrientation(LinearLayout.VERTICAL);
            viewRow.addView(imgProfile);
            viewRow.addView(txtName);
            viewRow.setTag(i);
            vwContent.addView(viewRow);

            ConstraintSet constraintSet = new ConstraintSet();
            // Cloned from the live layout on each pass so the constraints of rows added earlier
            // are kept when applyTo rewrites the layout.
            constraintSet.clone(vwContent);
            constraintSet.constrainWidth(viewRow.getId(), ConstraintSet.WRAP_CONTENT);
            constraintSet.constrainHeight(viewRow.getId(), ConstraintSet.WRAP_CONTENT);
            // Pinning all four sides to the parent lets the biases below place the row anywhere on
            // the field: a bias of 0 puts it at the start or top edge, 1 at the end or bottom.
            constraintSet.connect(viewRow.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(viewRow.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(viewRow.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(viewRow.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            // pos_y counts from the bottom of the field, so the vertical bias is inverted
            constraintSet.setVerticalBias(viewRow.getId(), 1f - lineUp.pos_y);
            // pos_x is used as-is as the horizontal bias, and neither value is clamped. Example:
            // pos_x 0.5 and pos_y 0.2 give horizontal bias 0.5 (centred) and vertical bias 0.8,
            // low on the field.
            constraintSet.setHorizontalBias(viewRow.getId(), lineUp.pos_x);
            constraintSet.applyTo(vwContent);
        }
    }

    void getLineUp()
    {
        // Without a stored token no request is made and no dialog is shown, so the screen stays
        // empty.
        String token = SharedPrefsUtils.getUserToken(this);
        if(token != null)
        {
            UIUtils.showProgressDlg(this);
            // Sends the token as a Bearer value with the game id and team id; Retrofit's enqueue
            // runs the call in the background and on Android delivers the callbacks on the main
            // thread, where views can be changed.
            ApiClient.getApiClient().getFixtureTeamLineUp("Bearer " + token, game.id, team_id).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The dialog is hidden for every response before parsing, including non-200
                    // ones, which parseLineUp then ignores.
                    UIUtils.hideProgressDlg(LineUpActivity.this);
                    parseLineUp(response);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On a network failure the dialog is dismissed and nothing else changes; both
                    // lists keep whatever they held.
                    UIUtils.hideProgressDlg(LineUpActivity.this);
                }
            });
        }
    }

    void parseLineUp(Response<JsonObject> response)
    {
        // Only HTTP 200 is handled; the body must then be a JSON object holding "success", and a
        // false value leaves the screen unchanged.
        if(response.code() == 200)
        {
            JsonObject result = response.body().getAsJsonObject();
            boolean success = result.get("success").getAsBoolean();
            if(success)
            {
                JsonObject jsonObject = null;

                // The "line_up" key must exist; a JSON null value ends parsing without drawing
                // anything.
                jsonObject = !result.get("line_up").isJsonNull() ? result.get("line_up").getAsJsonObject() : null;
                if(jsonObject == null)
                    return;
                fullNumber = (jsonObject.get("full_number") != null && !jsonObject.get("full_number").isJsonNull()) ? jsonObject.get("full_number").getAsInt() : 11;


                JsonArray mainLineUps = null;
                JsonArray subLineUps = null;

                // Both list keys must be present, but either may be JSON null, in which case that
                // list is left as it was.
                mainLineUps = !jsonObject.get("main_line_up_list").isJsonNull() ? jsonObject.get("main_line_up_list").getAsJsonArray() : null;
                subLineUps = !jsonObject.get("sub_line_up_list").isJsonNull() ? jsonObject.get("sub_line_up_list").getAsJsonArray() : null;

                if(mainLineUps != null)
                {
                    mainLineUpList.clear();
                    for(JsonElement element : mainLineUps)
                    {
                        JsonObject lineUpJson = element.getAsJsonObject();
                        TeamLineUp lineUpObj = new TeamLineUp();
                        // Every numeric field falls back to 0 (0.0f for positions) when its key is
                        // absent or null, so a player without pos_x and pos_y gets horizontal bias
                        // 0 and vertical bias 1, the bottom-start corner.
                        lineUpObj.id = (lineUpJson.get("id") != null && !lineUpJson.get("id").isJsonNull()) ? lineUpJson.get("id").getAsInt() : 0;
                        lineUpObj.team_id = (lineUpJson.get("team_id") != null && !lineUpJson.get("team_id").isJsonNull()) ? lineUpJson.get("team_id").getAsInt() : 0;
                        lineUpObj.pos_x = (lineUpJson.get("pos_x") != null && !lineUpJson.get("pos_x").isJsonNull()) ? lineUpJson.get("pos_x").getAsFloat() : 0.0f;
                        lineUpObj.pos_y = (lineUpJson.get("pos_y") != null && !lineUpJson.get("pos_y").isJsonNull()) ? lineUpJson.get("pos_y").getAsFloat() : 0.0f;

                        if(lineUpJson.get("team_member") != null && !lineUpJson.get("team_member").isJsonNull())
                        {
                            JsonObject memberJson = lineUpJson.getAsJsonObject("team_member");
                            TeamMember teamMember = new TeamMember();
                            teamMember.id = (memberJson.get("id") != null && !memberJson.get("id").isJsonNull()) ? memberJson.get("id").getAsInt() : 0;
                            teamMember.team_id = (memberJson.get("team_id") != null && !memberJson.get("team_id").isJsonNull()) ? memberJson.get("team_id").getAsInt() : 0;
                            teamMember.user_id = (memberJson.get("user_id") != null && !memberJson.get("user_id").isJsonNull()) ? memberJson.get("user_id").getAsInt() : 0;
                            teamMember.player_number = (memberJson.get("player_number") != null && !memberJson.get("player_number").isJsonNull()) ? memberJson.get("player_number").getAsInt() : 0;
                            // The member's shirt number is copied onto the line-up entry; when
                            // absent or null it is 0 and the check further down applies.
                            lineUpObj.player_number = teamMember.player_number;

                            // Inside a team member the "user" and "child" keys must both be
                            // present, though each may be null; together they fill the member's
                            // names and pictures.
                            JsonObject userJson = !memberJson.get("user").isJsonNull() ? memberJson.get("user").getAsJsonObject() : null;

                            if(userJson != null)
                            {
                                teamMember.user_name = !userJson.get("name").isJsonNull() ? userJson.get("name").getAsString() : null;
                                teamMember.user_email = !userJson.get("email").isJsonNull() ? userJson.get("email").getAsString() : null;
                                teamMember.first_name = !userJson.get("first_name").isJsonNull() ? userJson.get("first_name").getAsString() : null;
                                teamMember.last_name = !userJson.get("last_name").isJsonNull() ? userJson.get("last_name").getAsString() : null;
                                teamMember.full_name = !userJson.get("full_name").isJsonNull() ? userJson.get("full_name").getAsString() : null;
                                teamMember.user_phone = !userJson.get("phone").isJsonNull() ? userJson.get("phone").getAsString() : null;
                                teamMember.img_member = !userJson.get("img_member").isJsonNull() ? userJson.get("img_member").getAsString() : null;
                                teamMember.img_member_thumb = !userJson.get("img_member_thumb").isJsonNull() ? userJson.get("img_member_thumb").getAsString() : null;
                            }

                            JsonObject childJson = !memberJson.get("child").isJsonNull() ? memberJson.get("child").getAsJsonObject() : null;

                            // A child overrides the user's name, full_name and pictures, while
                            // email, phone, first and last names stay from the user. Example: user
                            // full_name "A" with child name "B" ends with both user_name and
                            // full_name set to "B".
                            if(childJson != null)
                            {
                                teamMember.user_name = !childJson.get("name").isJsonNull() ? childJson.get("name").getAsString() : null;
                                teamMember.full_name = teamMember.user_name;
                                teamMember.img_member = !childJson.get("img_member").isJsonNull() ? childJson.get("img_member").getAsString() : null;
                                teamMember.img_member_thumb = !childJson.get("img_member_thumb").isJsonNull() ? childJson.get("img_member_thumb").getAsString() : null;
                            }

                            lineUpObj.team_member = teamMember;
                        }
                        else
                            lineUpObj.team_member = null;

                        // When no nonzero number came from the member, the entry's own
                        // player_number is used instead; for example, a member without
                        // player_number in an entry numbered 9 ends up as 9.
                        if(lineUpObj.player_number == 0)
                            lineUpObj.player_number = (lineUpJson.get("player_number") != null && !lineUpJson.get("player_number").isJsonNull()) ? lineUpJson.get("player_number").getAsInt() : 0;

                        mainLineUpList.add(lineUpObj);
                    }
                }

                if(subLineUps != null)
                {
                    subLineUpList.clear();
                    for(JsonElement element : subLineUps)
                    {
                        // Substitutes are plain member objects with no field position, read with
                        // the same user and child rules as starting members.
                        JsonObject memberJson = element.getAsJsonObject();
                        TeamMember teamMember = new TeamMember();
                        teamMember.id = (memberJson.get("id") != null && !memberJson.get("id").isJsonNull()) ? memberJson.get("id").getAsInt() : 0;
                        teamMember.team_id = (memberJson.get("team_id") != null && !memberJson.get("team_id").isJsonNull()) ? memberJson.get("team_id").getAsInt() : 0;
                        teamMember.user_id = (memberJson.get("user_id") != null && !memberJson.get("user_id").isJsonNull()) ? memberJson.get("user_id").getAsInt() : 0;
                        teamMember.player_number = (memberJson.get("player_number") != null && !memberJson.get("player_number").isJsonNull()) ? memberJson.get("player_number").getAsInt() : 0;

                        JsonObject userJson = !memberJson.get("user").isJsonNull() ? memberJson.get("user").getAsJsonObject() : null;

                        if(userJson != null)
                        {
                            teamMember.user_name = !userJson.get("name").isJsonNull() ? userJson.get("name").getAsString() : null;
                            teamMember.user_email = !userJson.get("email").isJsonNull() ? userJson.get("email").getAsString() : null;
                            teamMember.first_name = !userJson.get("first_name").isJsonNull() ? userJson.get("first_name").getAsString() : null;
                            teamMember.last_name = !userJson.get("last_name").isJsonNull() ? userJson.get("last_name").getAsString() : null;
                            teamMember.full_name = !userJson.get("full_name").isJsonNull() ? userJson.get("full_name").getAsString() : null;
                            teamMember.user_phone = !userJson.get("phone").isJsonNull() ? userJson.get("phone").getAsString() : null;
                            teamMember.img_member = !userJson.get("img_member").isJsonNull() ? userJson.get("img_member").getAsString() : null;
                            teamMember.img_member_thumb = !userJson.get("img_member_thumb").isJsonNull() ? userJson.get("img_member_thumb").getAsString() : null;
                        }

                        JsonObject childJson = !memberJson.get("child").isJsonNull() ? memberJson.get("child").getAsJsonObject() : null;

                        if(childJson != null)
                        {
                            teamMember.user_name = !childJson.get("name").isJsonNull() ? childJson.get("name").getAsString() : null;
                            teamMember.full_name = teamMember.user_name;
                            teamMember.img_member = !childJson.get("img_member").isJsonNull() ? childJson.get("img_member").getAsString() : null;
                            teamMember.img_member_thumb = !childJson.get("img_member_thumb").isJsonNull() ? childJson.get("img_member_thumb").getAsString() : null;
                        }

                        subLineUpList.add(teamMember);
                    }
                }

                // Reached only when success is true and line_up is non-null, after both lists are
                // rebuilt; showData then draws from mainLineUpList alone.
                showData();

            }
        }
    }
}
