/*
 * Loads the event log for one game from the API and shows it in a list, one row per event.
 * onCreateView builds the list and its adapter first and then starts the request. The request's
 * callback turns each JSON entry into a MatchLog, clears and refills the shared matchLogList, and
 * asks the adapter to redraw. The game comes from the constructor or, after recreation, from the
 * "game" argument. It must be set before onCreateView, because the request uses its id. A static
 * field keeps one live instance and is cleared in onDestroy.
 */
package com.gallemex.referee.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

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

public class MatchLogFragment extends Fragment {
    /**
     * Game whose log is shown. Its id selects the log to fetch, and its local_team_id decides
     * which side each event belongs to.
     */
    private Game game;
    /**
     * Rows behind the adapter. The list is created once and only cleared and refilled in place, so
     * the object handed to the adapter in initView is the same one that receives the parsed
     * entries.
     */
    private ArrayList<MatchLog> matchLogList = new ArrayList<>();

    private ListView lvMatchLog;
    private MatchResultLogAdapter matchResultLogAdapter;

    /**
     * Used by the fragment manager when it recreates the tab; onCreate then takes the game from
     * the arguments.
     */
    public MatchLogFragment() {
    }

    /**
     * Keeps the game both in the field, for immediate use, and in the arguments bundle under
     * "game". The framework keeps that bundle, so the no-argument constructor plus onCreate can
     * rebuild the fragment, which is why Game has to be Parcelable.
     */
    public MatchLogFragment(Game game) {
        this.game = game;
        Bundle arguments = new Bundle();
        arguments.putParcelable("game", game);
        setArguments(arguments);
    }

    /**
     * Only the first call creates the fragment. Until it is destroyed, later calls return that same
     * instance, which still holds the first game, whatever game they pass.
     */
    public static MatchLogFragment fragment;
    public static MatchLogFragment getInstance(Game game) {
        if(fragment == null){
            fragment = new MatchLogFragment(game);
        }
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills game only when the field is still empty, which happens after the no-argument
        // constructor. A fragment built with a game keeps the one already set.
        if(game == null) game = getArguments().getParcelable("game");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the next getInstance build a fresh fragment for
        // whatever game it is given, instead of returning this destroyed one.
        fragment = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_log, container, false);

        // initView must run before getMatchLogList, because the response callback calls
        // notifyDataSetChanged on the adapter that initView creates.
        initView(view);
        getMatchLogList();
        return view;
    }

    void initView(View view){
        lvMatchLog = view.findViewById(R.id.lv_match_log);

        matchResultLogAdapter = new MatchResultLogAdapter(getActivity(), matchLogList, game);
        lvMatchLog.setAdapter(matchResultLogAdapter);
    }
    void getMatchLogList(){
        // With no stored token nothing is requested and no dialog is shown, so the list stays
        // empty.
        String token = SharedPrefsUtils.getUserToken(getActivity());
        if(token != null){
            // The dialog shown here is hidden in both onResponse and onFailure, so every finished
            // call removes it, whether it succeeded or not.
            UIUtils.showProgressDlg(getActivity());
            // The token is sent as a Bearer value and game.id selects the log. The call runs
            // asynchronously, and its callbacks update this fragment's list.
            ApiClient.getApiClient().getMatchLogList("Bearer " + token, game.id).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    UIUtils.hideProgressDlg(getActivity());
                    // Only an HTTP 200 whose body has "success" set to true changes the list. Any
                    // other status, or success false, leaves the previous rows on screen without a
                    // redraw.
                    if(response.code() == 200){
                        JsonObject result = response.body().getAsJsonObject();
                        boolean succeeded = result.get("success").getAsBoolean();
                        if(succeeded){
                            JsonArray array;
                            // A JSON null "match_log_list" is treated as an empty array in the
                            // loop below, so a successful but empty response clears the list.
                            if(!result.get("match_log_list").isJsonNull())
                                array = result.get("match_log_list").getAsJsonArray();
                            else
                                array = null;
                            // Clearing before the loop means each successful response replaces the
                            // rows rather than appending to them.
                            matchLogList.clear();
                            for (JsonElement item : array != null ? array : new JsonArray()) {
                                JsonObject objLog = item.getAsJsonObject();
                                MatchLog matchLog = new MatchLog();
                                // A missing or null event becomes "NONE". A name that is not a
                                // MATCH_EVENT constant makes valueOf throw, and the catch maps
                                // that case to NONE as well.
                                String match_event = objLog.get("match_event") != null && !objLog.get("match_event").isJsonNull() ? objLog.get("match_event").getAsString() : "NONE";
                                try{
                                    matchLog.match_event = MATCH_EVENT.valueOf(match_event);
                                }catch (Exception e){
                                    matchLog.match_event = MATCH_EVENT.NONE;
                                }
                                // Any team id other than the game's local team is placed on the
                                // visitor side, including a missing one read as 0. For example,
                                // with local_team_id 12, team_id 12 gives LOCAL_TEAM, while 15 or
                                // a missing value gives VISITOR_TEAM.
                                int team_id = objLog.get("team_id") != null && !objLog.get("team_id").isJsonNull() ? objLog.get("team_id").getAsInt() : 0;
                                if(game.local_team_id == team_id){
                                    matchLog.event_team = SELECTED_TEAM.LOCAL_TEAM;
                                } else {
                                    matchLog.event_team = SELECTED_TEAM.VISITOR_TEAM;
                                }
                                // Builds the acting player. Numeric ids and the shirt number
                                // default to 0 when absent or null, and the nested user and child
                                // objects supply the names and images.
                                if(objLog.get("team_member") != null && !objLog.get("team_member").isJsonNull()){
                                    JsonObject objMember = objLog.getAsJsonObject("team_member");
                                    TeamMember teamMember = new TeamMember();
                                    teamMember.id = objMember.get("id") != null && !objMember.get("id").isJsonNull() ? objMember.get("id").getAsInt() : 0;
                                    teamMember.team_id = objMember.get("team_id") != null && !objMember.get("team_id").isJsonNull() ? objMember.get("team_id").getAsInt() : 0;
                                    teamMember.user_id = objMember.get("user_id") != null && !objMember.get("user_id").isJsonNull() ? objMember.get("user_id").getAsInt() : 0;
                                    teamMember.player_number = objMember.get("player_number") != null && !objMember.get("player_number").isJsonNull() ? objMember.get("player_number").getAsInt() : 0;
                                    // Copied here so the row can show a number even without the
                                    // member object. A 0 left here is replaced by the log's own
                                    // player_number after this block.
                                    matchLog.player_number = teamMember.player_number;

                                    JsonObject objUser = null;
                                    // A JSON null user leaves every name, email, phone and image
                                    // field of the member at its default.
                                    if(!objMember.get("user").isJsonNull()){
                                        objUser = objMember.get("user").getAsJsonObject();
                                    }

                                    JsonObject objChild = null;
                                    if(objUser != null){
                                        // Each user field read in this block becomes null when its
                                        // JSON value is null.
                                        teamMember.user_name = objUser.get("name").isJsonNull() ? null : objUser.get("name").getAsString();
                                        teamMember.user_email = objUser.get("email").isJsonNull() ? null : objUser.get("email").getAsString();

                                        teamMember.first_name = objUser.get("first_name").isJsonNull() ? null : objUser.get("first_name").getAsString();
                                        teamMember.last_name = objUser.get("last_name").isJsonNull() ? null : objUser.get("last_name").getAsString();
                                        teamMember.full_name = objUser.get("full_name").isJsonNull() ? null : objUser.get("full_name").getAsString();
                                        teamMember.user_phone = objUser.get("phone").isJsonNull() ? null : objUser.get("phone").getAsString();
                                        teamMember.img_member = objUser.get("img_member").isJsonNull() ? null : objUser.get("img_member").getAsString();
                                        teamMember.img_member_thumb = objUser.get("img_member_thumb").isJsonNull() ? null : objUser.get("img_member_thumb").getAsString();

                                    }
                                    if(!objMember.get("child").isJsonNull()) {
                                        objChild = objMember.get("child").getAsJsonObject();
                                    }
                                    // A child profile overrides the user's name and images
                                    if(objChild != null){
                                        teamMember.user_name = objChild.get("name").isJsonNull() ? null : objChild.get("name").getAsString();
                                        teamMember.full_name = teamMember.user_name;
                                        teamMember.img_member = objChild.get("img_member").isJsonNull() ? null : objChild.get("img_member").getAsString();
                                        teamMember.img_member_thumb = objChild.get("img_member_thumb").isJsonNull() ? null : objChild.get("img_member_thumb").getAsString();
                                    }
                                    matchLog.team_member = teamMember;
                                } else {
                                    matchLog.team_member = null;
                                }
                                // Fallback order for the number: the member's player_number wins
                                // if it is non-zero, otherwise the log's top-level player_number,
                                // otherwise 0. For example, member number 0 with log player_number
                                // 9 gives 9, while member 7 with log 9 gives 7.
                                if(matchLog.player_number == 0){
                                    matchLog.player_number = objLog.get("player_number") != null && !objLog.get("player_number").isJsonNull() ? objLog.get("player_number").getAsInt() : 0;
                                }

                                // Same parsing as for the acting player, applied to the member
                                // credited with the assist. Its number goes to
                                // player_number_assist.
                                if(objLog.get("team_member_assist") != null && !objLog.get("team_member_assist").isJsonNull()){
                                    JsonObject objMember = objLog.getAsJsonObject("team_member_assist");
                                    TeamMember teamMember = new TeamMember();
                                    teamMember.id = objMember.get("id") != null && !objMember.get("id").isJsonNull() ? objMember.get("id").getAsInt() : 0;
                                    teamMember.team_id = objMember.get("team_id") != null && !objMember.get("team_id").isJsonNull() ? objMember.get("team_id").getAsInt() : 0;
                                    teamMember.user_id = objMember.get("user_id") != null && !objMember.get("user_id").isJsonNull() ? objMember.get("user_id").getAsInt() : 0;
                                    teamMember.player_number = objMember.get("player_number") != null && !objMember.get("player_number").isJsonNull() ? objMember.get("player_number").getAsInt() : 0;
                                    matchLog.player_number_assist = teamMember.player_number;

                                    JsonObject objUser = null;
                                    if(!objMember.get("user").isJsonNull()){
                                        objUser = objMember.get("user").getAsJsonObject();
                                    }

                                    JsonObject objChild = null;
                                    if(objUser != null){
                                        teamMember.user_name = objUser.get("name").isJsonNull() ? null : objUser.get("name").getAsString();
                                        teamMember.user_email = objUser.get("email").isJsonNull() ? null : objUser.get("email").getAsString();

                                        teamMember.first_name = objUser.get("first_name").isJsonNull() ? null : objUser.get("first_name").getAsString();
                                        teamMember.last_name = objUser.get("last_name").isJsonNull() ? null : objUser.get("last_name").getAsString();
                                        teamMember.full_name = objUser.get("full_name").isJsonNull() ? null : objUser.get("full_name").getAsString();
                                        teamMember.user_phone = objUser.get("phone").isJsonNull() ? null : objUser.get("phone").getAsString();
                                        teamMember.img_member = objUser.get("img_member").isJsonNull() ? null : objUser.get("img_member").getAsString();
                                        teamMember.img_member_thumb = objUser.get("img_member_thumb").isJsonNull() ? null : objUser.get("img_member_thumb").getAsString();

                                    }
                                    if(!objMember.get("child").isJsonNull()) {
                                        objChild = objMember.get("child").getAsJsonObject();
                                    }
                                    // As with the acting player, child data replaces the name,
                                    // full name and both images taken from the user.
                                    if(objChild != null){
                                        teamMember.user_name = objChild.get("name").isJsonNull() ? null : objChild.get("name").getAsString();
                                        teamMember.full_name = teamMember.user_name;
                                        teamMember.img_member = objChild.get("img_member").isJsonNull() ? null : objChild.get("img_member").getAsString();
                                        teamMember.img_member_thumb = objChild.get("img_member_thumb").isJsonNull() ? null : objChild.get("img_member_thumb").getAsString();
                                    }
                                    matchLog.team_member_assist = teamMember;
                                } else {
                                    matchLog.team_member_assist = null;
                                }
                                // Same fallback as for player_number: a zero from the assist
                                // member is replaced by the log's player_number_assist, or stays 0
                                // when that is also absent.
                                if(matchLog.player_number_assist == 0){
                                    matchLog.player_number_assist = objLog.get("player_number_assist") != null && !objLog.get("player_number_assist").isJsonNull() ? objLog.get("player_number_assist").getAsInt() : 0;
                                }


                                // Same parsing again for the member leaving the field, which fills
                                // team_member_out and player_number_out.
                                if(objLog.get("team_member_out") != null && !objLog.get("team_member_out").isJsonNull()){
                                    JsonObject objMember = objLog.getAsJsonObject("team_member_out");
                                    TeamMember teamMember = new TeamMember();
                                    teamMember.id = objMember.get("id") != null && !objMember.get("id").isJsonNull() ? objMember.get("id").getAsInt() : 0;
                                    teamMember.team_id = objMember.get("team_id") != null && !objMember.get("team_id").isJsonNull() ? objMember.get("team_id").getAsInt() : 0;
                                    teamMember.user_id = objMember.get("user_id") != null && !objMember.get("user_id").isJsonNull() ? objMember.get("user_id").getAsInt() : 0;
                                    teamMember.player_number = objMember.get("player_number") != null && !objMember.get("player_number").isJsonNull() ? objMember.get("player_number").getAsInt() : 0;
                                    matchLog.player_number_out = teamMember.player_number;

                                    JsonObject objUser = null;
                                    if(!objMember.get("user").isJsonNull()){
                                        objUser = objMember.get("user").getAsJsonObject();
                                    }

                                    JsonObject objChild = null;
                                    if(objUser != null){
                                        teamMember.user_name = objUser.get("name").isJsonNull() ? null : objUser.get("name").getAsString();
                                        teamMember.user_email = objUser.get("email").isJsonNull() ? null : objUser.get("email").getAsString();

                                        teamMember.first_name = objUser.get("first_name").isJsonNull() ? null : objUser.get("first_name").getAsString();
                                        teamMember.last_name = objUser.get("last_name").isJsonNull() ? null : objUser.get("last_name").getAsString();
                                        teamMember.full_name = objUser.get("full_name").isJsonNull() ? null : objUser.get("full_name").getAsString();
                                        teamMember.user_phone = objUser.get("phone").isJsonNull() ? null : objUser.get("phone").getAsString();
                                        teamMember.img_member = objUser.get("img_member").isJsonNull() ? null : objUser.get("img_member").getAsString();
                                        teamMember.img_member_thumb = objUser.get("img_member_thumb").isJsonNull() ? null : objUser.get("img_member_thumb").getAsString();

                                    }
                                    if(!objMember.get("child").isJsonNull()) {
                                        objChild = objMember.get("child").getAsJsonObject();
                                    }
                                    if(objChild != null){
                                        teamMember.user_name = objChild.get("name").isJsonNull() ? null : objChild.get("name").getAsString();
                                        teamMember.full_name = teamMember.user_name;
                                        teamMember.img_member = objChild.get("img_member").isJsonNull() ? null : objChild.get("img_member").getAsString();
                                        teamMember.img_member_thumb = objChild.get("img_member_thumb").isJsonNull() ? null : objChild.get("img_member_thumb").getAsString();
                                    }
                                    matchLog.team_member_out = teamMember;
                                } else {
                                    matchLog.team_member_out = null;
                                }
                                // A zero number for the outgoing member falls back to the log's
                                // player_number_out.
                                if(matchLog.player_number_out == 0){
                                    matchLog.player_number_out = objLog.get("player_number_out") != null && !objLog.get("player_number_out").isJsonNull() ? objLog.get("player_number_out").getAsInt() : 0;
                                }
                                // Read as a single object. When it is missing or null the log has
                                // no misconduct; otherwise id defaults to 0, and code, type and
                                // description default to null.
                                if(objLog.get("misconducts") != null && !objLog.get("misconducts").isJsonNull()){
                                    JsonObject objMisconduct = objLog.getAsJsonObject("misconducts");
                                    Misconduct misconduct = new Misconduct();
                                    misconduct.id = objMisconduct.get("id") != null && !objMisconduct.get("id").isJsonNull() ? objMisconduct.get("id").getAsInt() : 0;
                                    misconduct.code = objMisconduct.get("code") != null && !objMisconduct.get("code").isJsonNull() ? objMisconduct.get("code").getAsString() : null;
                                    misconduct.type = objMisconduct.get("type") != null && !objMisconduct.get("type").isJsonNull() ? objMisconduct.get("type").getAsString() : null;
                                    misconduct.description = objMisconduct.get("description") != null && !objMisconduct.get("description").isJsonNull() ? objMisconduct.get("description").getAsString() : null;
                                    matchLog.misconduct = misconduct;
                                } else {
                                    matchLog.misconduct = null;
                                }
                                // Keeps both forms of the event time: the string as sent (or null)
                                // and the seconds value (or 0).
                                matchLog.time = objLog.get("time") != null && !objLog.get("time").isJsonNull() ? objLog.get("time").getAsString() : null;
                                matchLog.time_sec = objLog.get("time_sec") != null && !objLog.get("time_sec").isJsonNull() ? objLog.get("time_sec").getAsInt() : 0;
                                try{
                                    // A missing or null goal_type passes null to valueOf, which
                                    // throws, and an unknown name also throws. Both cases fall
                                    // back to GOAL_SCORE.
                                    matchLog.goal_type = GOAL_TYPE.valueOf(objLog.get("goal_type") != null && !objLog.get("goal_type").isJsonNull() ? objLog.get("goal_type").getAsString() : null);
                                }catch (Exception e){
                                    matchLog.goal_type = GOAL_TYPE.GOAL_SCORE;
                                }
                                // The flag is true only when the value is exactly 1. A value of 0,
                                // a missing field or any other number gives false.
                                int is_two_yellow_card = objLog.get("is_two_yellow_card") != null && !objLog.get("is_two_yellow_card").isJsonNull() ? objLog.get("is_two_yellow_card").getAsInt() : 0;
                                matchLog.is_two_yellow_card = is_two_yellow_card == 1;

                                int is_penalty_scored = objLog.get("is_penalty_scored") != null && !objLog.get("is_penalty_scored").isJsonNull() ? objLog.get("is_penalty_scored").getAsInt() : 0;
                                matchLog.is_penalty_scored = is_penalty_scored == 1;

                                // The uid is read as an int and widened to long by the
                                // conditional, so a missing uid becomes 0.
                                matchLog.uid = objLog.get("uid") != null && !objLog.get("uid").isJsonNull() ? objLog.get("uid").getAsInt() : 0L;
                                matchLogList.add(matchLog);
                            }
                            // One redraw after all entries are parsed, rather than one per entry.
                            matchResultLogAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On a network or conversion failure only the dialog is hidden, and the list
                    // keeps its previous rows.
                    UIUtils.hideProgressDlg(getActivity());
                }
            });
        }
    }
}
