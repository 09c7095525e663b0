/*
 * Shows the rosters of one game in a two-tab list, with the local team on the first tab and the
 * visitor team on the second. Each tab has its own adapter, built over a member list and a manager
 * User that this class owns and fills in place. When the view is created, two requests go out with
 * the stored user token and the game id. One returns both teams' members with their match logs,
 * which parseData turns into TeamMemberWithLog entries. The other returns each team's manager.
 * Both callbacks write into the objects the adapters already hold and then notify both adapters.
 */
package com.gallemex.referee.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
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
import com.gallemex.referee.model.TeamMemberWithLog;
import com.gallemex.referee.model.User;
import com.gallemex.referee.view.adapter.TeamInfoAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class TeamInfoFragment extends Fragment {
    private TabLayout tlTeams;
    private RecyclerView rcvTeamInfo;

    private LinearLayoutManager teamInfoLayoutManager;
    /**
     * Shared across the process: getInstance sets it and onDestroy clears it, so at most one
     * instance is handed out through getInstance at a time.
     */
    public static TeamInfoFragment fragment = null;
    /**
     * The adapters keep a reference to this list, so it must be refilled in place and never
     * reassigned; parseData clears and repopulates it.
     */
    private ArrayList<TeamMemberWithLog> localTeamMemberList = new ArrayList<>();
    private ArrayList<TeamMemberWithLog> visitorTeamMemberList = new ArrayList<>();
    private TeamInfoAdapter localTeamInfoAdapter;
    private TeamInfoAdapter visitorTeamInfoAdapter;

    /**
     * Created empty so the adapter has a non-null manager before getTeamOfficials answers; the
     * callback overwrites its fields instead of replacing the object.
     */
    private User localTeamManager = new User();
    private User visitorTeamManager = new User();
    /**
     * Set by the Game constructor or restored in onCreate, and it must be set before onCreateView.
     * initView reads its team names, both requests send its id, and parseData compares log team
     * ids against its local_team_id.
     */
    private Game game;

    /**
     * Returns the first instance created. Until it is destroyed, later calls reuse it and ignore
     * _game, so it keeps showing the first game.
     */
    public static TeamInfoFragment getInstance(Game _game) {
        if (fragment == null)
            fragment = new TeamInfoFragment(_game);

        return fragment;
    }

    /**
     * Used by the fragment manager when it recreates the tab; onCreate then takes the game from
     * the arguments.
     */
    public TeamInfoFragment() {
    }

    /**
     * The Game arrives through this constructor, which also keeps it in the arguments for a
     * recreated tab. The lint check for fragment constructors is suppressed.
     */
    @SuppressLint("ValidFragment")
    public TeamInfoFragment(Game game){
        super();
        this.game = game;
        // The key "game" here must match the one onCreate reads back when the fragment was built
        // through the no-argument constructor.
        Bundle arguments = new Bundle();
        arguments.putParcelable("game", game);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills the field when it is null. An instance built with the Game constructor keeps
        // the object it was given, while a recreated one reads it from the arguments.
        if (game == null) game = getArguments().getParcelable("game");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the next getInstance call build a new fragment for
        // the game it is passed.
        fragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_info, container, false);

        // initView must come first, because both request callbacks notify the adapters it creates.
        initView(rootView);

        // The two requests run concurrently and can complete in either order. Each writes only its
        // own data: the member lists here, the manager objects in the other.
        getTeamMemberListWithLog();
        getTeamOfficials();

        return rootView;
    }

    void initView(View rootView){
        tlTeams = rootView.findViewById(R.id.tl_team);
        rcvTeamInfo = rootView.findViewById(R.id.rcv_team_info);
        // Tab order fixes the meaning of the positions the listener checks: 0 is the local team
        // and 1 is the visitor team.
        tlTeams.addTab(tlTeams.newTab().setText(game.local_team_name));
        tlTeams.addTab(tlTeams.newTab().setText(game.visitor_team_name));

        // Each adapter gets the same list and User references that the callbacks later fill, so
        // notifying the adapter is enough to show new data.
        localTeamInfoAdapter = new TeamInfoAdapter(getActivity(),localTeamMemberList,localTeamManager);
        visitorTeamInfoAdapter = new TeamInfoAdapter(getActivity(),visitorTeamMemberList, visitorTeamManager);

        teamInfoLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        rcvTeamInfo.setLayoutManager(teamInfoLayoutManager);
        // The listener is added only after the tabs exist, so the automatic selection of the first
        // tab does not reach it; the local adapter is attached here instead.
        rcvTeamInfo.setAdapter(localTeamInfoAdapter);

        tlTeams.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // A single RecyclerView is shared by both tabs, so switching tabs swaps its
                // adapter. Notifying afterwards redraws with whatever the requests have loaded so
                // far.
                if (position == 0) {
                    rcvTeamInfo.setAdapter(localTeamInfoAdapter);
                    localTeamInfoAdapter.notifyDataSetChanged();
                }
                else if (position == 1) {
                    rcvTeamInfo.setAdapter(visitorTeamInfoAdapter);
                    visitorTeamInfoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab keeps the attached adapter, so nothing needs to happen
            // here.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    void getTeamMemberListWithLog() {
        // Without a stored token no request is sent and no dialog is shown, so both lists stay
        // empty.
        String token = SharedPrefsUtils.getUserToken(getActivity());
        if (token == null)
            return;

        // Each request shows the progress dialog before it starts, and its callback hides it on
        // both success and failure.
        UIUtils.showProgressDlg(getActivity());

        // The token is sent as a Bearer authorization value, together with the game's id.
        Call<JsonObject> call = ApiClient.getApiClient().getTeamMemberListWithLog("Bearer " + token, game.id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(getActivity());
                // Data changes only on HTTP 200 with success true; any other status, or success
                // false, leaves the lists as they were.
                if (response.code() == 200) {
                    JsonObject jsonObject = response.body().getAsJsonObject();
                    boolean is_success = jsonObject.get("success").getAsBoolean();
                    if (is_success) {
                        JsonObject result = null;
                        if (!jsonObject.get("result").isJsonNull())
                            result = jsonObject.get("result").getAsJsonObject();
                        // A null result carries no roster, so the lists stay as they were.
                        if (result == null)
                            return;

                        JsonArray local_team_member_list = null;
                        // A JSON null team list becomes null here, and parseData then leaves that
                        // team's list empty.
                        if(!result.get("local_team_member_list").isJsonNull())
                            local_team_member_list = result.get("local_team_member_list").getAsJsonArray();

                        JsonArray visitor_team_member_list = null;
                        if(!result.get("visitor_team_member_list").isJsonNull())
                            visitor_team_member_list = result.get("visitor_team_member_list").getAsJsonArray();

                        // parseData clears each list before adding to it, so a repeated response
                        // replaces the entries instead of appending to them.
                        parseData(localTeamMemberList, local_team_member_list);
                        parseData(visitorTeamMemberList, visitor_team_member_list);

                        // Both adapters are notified even though only one is attached, so that the
                        // detached one is current as well.
                        localTeamInfoAdapter.notifyDataSetChanged();
                        visitorTeamInfoAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure only the dialog is hidden; lists and managers keep their
                // previous contents.
                UIUtils.hideProgressDlg(getActivity());
            }
        });
    }

    void getTeamOfficials() {
        String token = SharedPrefsUtils.getUserToken(getActivity());
        if (token == null)
            return;

        UIUtils.showProgressDlg(getActivity());

        // Follows the same token, dialog and status checks as the member request, but only the two
        // manager objects change.
        Call<JsonObject> call = ApiClient.getApiClient().getTeamOfficials("Bearer " + token, game.id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(getActivity());
                if (response.code() == 200) {
                    JsonObject jsonObject = response.body().getAsJsonObject();
                    boolean is_success = jsonObject.get("success").getAsBoolean();
                    if (is_success) {
                        JsonObject result = null;
                        if (!jsonObject.get("result").isJsonNull())
                            result = jsonObject.get("result").getAsJsonObject();
                        // A null result names no manager, so both keep what they hold.
                        if (result == null)
                            return;

                        JsonObject local_team_manager = null;
                        // A JSON null manager leaves this variable null, so the matching User
                        // keeps its previous fields, which start empty.
                        if(!result.get("local_manager").isJsonNull())
                            local_team_manager = result.get("local_manager").getAsJsonObject();

                        JsonObject visitor_team_manager = null;
                        if(!result.get("visitor_manager").isJsonNull())
                            visitor_team_manager = result.get("visitor_manager").getAsJsonObject();

                        if (local_team_manager != null) {
                            // A missing key or a value of the wrong type throws, and the catch
                            // ends the copy at that field. Fields assigned before it keep their
                            // new values, fields after it keep their old ones, and the adapters
                            // are still notified.
                            try {
                                localTeamManager.id = local_team_manager.get("id").isJsonNull() ? 0 : local_team_manager.get("id").getAsInt();
                                localTeamManager.role_id = local_team_manager.get("role_id").isJsonNull() ? 0 : local_team_manager.get("role_id").getAsInt();
                                localTeamManager.name = local_team_manager.get("name").isJsonNull() ? null : local_team_manager.get("name").getAsString();
                                localTeamManager.email = local_team_manager.get("email").isJsonNull() ? null : local_team_manager.get("email").getAsString();
                                localTeamManager.first_name = local_team_manager.get("first_name").isJsonNull() ? null : local_team_manager.get("first_name").getAsString();
                                localTeamManager.last_name = local_team_manager.get("last_name").isJsonNull() ? null : local_team_manager.get("last_name").getAsString();
                                localTeamManager.img_member = local_team_manager.get("img_member").isJsonNull() ? null : local_team_manager.get("img_member").getAsString();
                                localTeamManager.img_member_thumb = local_team_manager.get("img_member_thumb").isJsonNull() ? null : local_team_manager.get("img_member_thumb").getAsString();
                                localTeamManager.phone = local_team_manager.get("phone").isJsonNull() ? null : local_team_manager.get("phone").getAsString();
                                localTeamManager.country = local_team_manager.get("country").isJsonNull() ? null : local_team_manager.get("country").getAsString();
                                // The integer flag counts as verified when it is above zero: 1
                                // gives true, while 0 or JSON null gives false.
                                localTeamManager.verified = (local_team_manager.get("verified").isJsonNull() ? 0 : local_team_manager.get("verified").getAsInt()) > 0;
                            }
                            catch (Exception e) {}
                        }

                        if (visitor_team_manager != null) {
                            try {
                                visitorTeamManager.id = visitor_team_manager.get("id").isJsonNull() ? 0 : visitor_team_manager.get("id").getAsInt();
                                visitorTeamManager.role_id = visitor_team_manager.get("role_id").isJsonNull() ? 0 : visitor_team_manager.get("role_id").getAsInt();
                                visitorTeamManager.name = visitor_team_manager.get("name").isJsonNull() ? null : visitor_team_manager.get("name").getAsString();
                                visitorTeamManager.email = visitor_team_manager.get("email").isJsonNull() ? null : visitor_team_manager.get("email").getAsString();
                                visitorTeamManager.first_name = visitor_team_manager.get("first_name").isJsonNull() ? null : visitor_team_manager.get("first_name").getAsString();
                                visitorTeamManager.last_name = visitor_team_manager.get("last_name").isJsonNull() ? null : visitor_team_manager.get("last_name").getAsString();
                                visitorTeamManager.img_member = visitor_team_manager.get("img_member").isJsonNull() ? null : visitor_team_manager.get("img_member").getAsString();
                                visitorTeamManager.img_member_thumb = visitor_team_manager.get("img_member_thumb").isJsonNull() ? null : visitor_team_manager.get("img_member_thumb").getAsString();
                                visitorTeamManager.phone = visitor_team_manager.get("phone").isJsonNull() ? null : visitor_team_manager.get("phone").getAsString();
                                visitorTeamManager.country = visitor_team_manager.get("country").isJsonNull() ? null : visitor_team_manager.get("country").getAsString();
                                visitorTeamManager.verified = (visitor_team_manager.get("verified").isJsonNull() ? 0 : visitor_team_manager.get("verified").getAsInt()) > 0;
                            }
                            catch (Exception e) {}
                        }

                        // Refreshes both tabs, because the adapters were built with these same
                        // User objects and now read the updated fields.
                        localTeamInfoAdapter.notifyDataSetChanged();
                        visitorTeamInfoAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(getActivity());
            }
        });
    }


    /**
     * Empties the target list and then appends one TeamMemberWithLog for each element of the
     * array. Each entry holds the member ids, user details (overridden by child details when
     * present) and two MatchLog lists. A null array leaves the list empty.
     */
    void parseData(ArrayList<TeamMemberWithLog> memberWithLogList, JsonArray team_member_list) {
        memberWithLogList.clear();
        if (team_member_list == null)
                return;

        for (JsonElement team_member_elem : team_member_list) {
            JsonObject team_member_obj = team_member_elem.getAsJsonObject();

            TeamMemberWithLog memberWithLog = new TeamMemberWithLog();
            TeamMember team_member = new TeamMember();
            // The member keys here must be present in every element; JSON null values are accepted
            // and become 0 for numbers.
            team_member.id = (team_member_obj.get("id").isJsonNull() ? 0 : team_member_obj.get("id").getAsInt());
            team_member.player_number = team_member_obj.get("player_number").isJsonNull() ? 0 : team_member_obj.get("player_number").getAsInt();
            team_member.team_id = team_member_obj.get("team_id").isJsonNull() ? 0 : team_member_obj.get("team_id").getAsInt();
            team_member.user_id = team_member_obj.get("user_id").isJsonNull() ? 0 : team_member_obj.get("user_id").getAsInt();
            team_member.child_id = team_member_obj.get("child_id").isJsonNull() ? 0 : team_member_obj.get("child_id").getAsInt();

            JsonObject user_obj = null;
            if (!team_member_obj.get("user").isJsonNull())
                user_obj = team_member_obj.get("user").getAsJsonObject();
            if (user_obj != null) {
                // Each user field becomes null when its JSON value is null; a null user object
                // leaves all these member fields unset.
                team_member.user_name = user_obj.get("name").isJsonNull() ? null : user_obj.get("name").getAsString();
                team_member.user_email = user_obj.get("email").isJsonNull() ? null : user_obj.get("email").getAsString();
                team_member.first_name = user_obj.get("first_name").isJsonNull() ? null : user_obj.get("first_name").getAsString();
                team_member.last_name = user_obj.get("last_name").isJsonNull() ? null : user_obj.get("last_name").getAsString();
                team_member.full_name = user_obj.get("full_name").isJsonNull() ? null : user_obj.get("full_name").getAsString();
                team_member.user_phone = user_obj.get("phone").isJsonNull() ? null : user_obj.get("phone").getAsString();
                team_member.img_member = user_obj.get("img_member").isJsonNull() ? null : user_obj.get("img_member").getAsString();
                team_member.img_member_thumb = user_obj.get("img_member_thumb").isJsonNull() ? null : user_obj.get("img_member_thumb").getAsString();
            }

            // A child's own name and pictures take precedence over the parent user's
            JsonObject child_obj = null;
            if (!team_member_obj.get("child").isJsonNull())
                child_obj = team_member_obj.get("child").getAsJsonObject();
            if (child_obj != null) {
                team_member.user_name = child_obj.get("name").isJsonNull() ? null : child_obj.get("name").getAsString();
                // The child's name fills both name fields, while first_name, last_name, email and
                // phone keep the values copied from the user.
                team_member.full_name = team_member.user_name;
                team_member.img_member = child_obj.get("img_member").isJsonNull() ? null : child_obj.get("img_member").getAsString();
                team_member.img_member_thumb = child_obj.get("img_member_thumb").isJsonNull() ? null : child_obj.get("img_member_thumb").getAsString();
            }
            memberWithLog.team_member = team_member;

            // Each member gets a new list, which stays empty when match_log is JSON null.
            ArrayList<MatchLog> matchLogList = new ArrayList<>();
            JsonArray match_log_list = null;
            if (!team_member_obj.get("match_log").isJsonNull())
                match_log_list = team_member_obj.get("match_log").getAsJsonArray();
            if (match_log_list != null) {
                for (JsonElement elemMatchLog: match_log_list) {
                    JsonObject objMatchLog = elemMatchLog.getAsJsonObject();
                    MatchLog matchLog = new MatchLog();

                    // A missing or null event stays "NONE", which valueOf maps to
                    // MATCH_EVENT.NONE. An unknown name makes valueOf throw, and the catch also
                    // maps that case to NONE.
                    String match_event = "NONE";
                    if (objMatchLog.get("match_event") != null && !objMatchLog.get("match_event").isJsonNull())
                        match_event = objMatchLog.get("match_event").getAsString();
                    try {
                        matchLog.match_event = MATCH_EVENT.valueOf(match_event);
                    }
                    catch (Exception e) {
                        matchLog.match_event = MATCH_EVENT.NONE;
                    }
                    // The entry is attributed by comparing team ids. With local_team_id 12, a
                    // team_id of 12 gives LOCAL_TEAM and any other value gives VISITOR_TEAM. A
                    // missing team_id reads as 0, so it also counts as visitor unless the local id
                    // is 0.
                    int team_id = 0;
                    if (objMatchLog.get("team_id") != null && !objMatchLog.get("team_id").isJsonNull())
                        team_id = objMatchLog.get("team_id").getAsInt();
                    if (game.local_team_id == team_id)
                        matchLog.event_team = SELECTED_TEAM.LOCAL_TEAM;
                    else
                        matchLog.event_team = SELECTED_TEAM.VISITOR_TEAM;

                    // No member objects are attached; the entry identifies players only by the
                    // numbers read below.
                    matchLog.team_member = null;
                    matchLog.team_member_out = null;
                    matchLog.team_member_assist = null;

                    // Unlike the member keys, every misconduct key is checked for both absence and
                    // JSON null, so a partial object still yields a Misconduct with defaults of 0
                    // or null.
                    if (objMatchLog.get("misconducts") != null && !objMatchLog.get("misconducts").isJsonNull()) {
                        JsonObject misconduct_obj = objMatchLog.getAsJsonObject("misconducts");
                        Misconduct misconduct = new Misconduct();
                        misconduct.id = (misconduct_obj.get("id") != null && !misconduct_obj.get("id").isJsonNull()) ? misconduct_obj.get("id").getAsInt() : 0;
                        misconduct.code = (misconduct_obj.get("code") != null && !misconduct_obj.get("code").isJsonNull()) ? misconduct_obj.get("code").getAsString() : null;
                        misconduct.type = (misconduct_obj.get("type") != null && !misconduct_obj.get("type").isJsonNull()) ? misconduct_obj.get("type").getAsString() : null;
                        misconduct.description = (misconduct_obj.get("description") != null && !misconduct_obj.get("description").isJsonNull()) ? misconduct_obj.get("description").getAsString() : null;
                        matchLog.misconduct = misconduct;
                    }
                    else
                        matchLog.misconduct = null;

                    // Missing or null numbers become 0 and a missing time becomes null, so 0 here
                    // also covers "not given".
                    matchLog.player_number = (objMatchLog.get("player_number") != null && !objMatchLog.get("player_number").isJsonNull()) ? objMatchLog.get("player_number").getAsInt() : 0;
                    matchLog.player_number_out = (objMatchLog.get("player_number_out") != null && !objMatchLog.get("player_number_out").isJsonNull()) ? objMatchLog.get("player_number_out").getAsInt() : 0;
                    matchLog.time = (objMatchLog.get("time") != null && !objMatchLog.get("time").isJsonNull()) ? objMatchLog.get("time").getAsString() : null;
                    matchLog.time_sec = (objMatchLog.get("time_sec") != null && !objMatchLog.get("time_sec").isJsonNull()) ? objMatchLog.get("time_sec").getAsInt() : 0;

                    // A missing goal type leaves the string null, and valueOf(null) throws a
                    // NullPointerException. The catch therefore turns both a missing and an
                    // unknown goal type into GOAL_SCORE.
                    String goal_type_str = null;
                    if (objMatchLog.get("goal_type") != null && !objMatchLog.get("goal_type").isJsonNull())
                        goal_type_str = objMatchLog.get("goal_type").getAsString();
                    try {
                        matchLog.goal_type = GOAL_TYPE.valueOf(goal_type_str);
                    }
                    catch (Exception e) {
                        matchLog.goal_type = GOAL_TYPE.GOAL_SCORE;
                    }
                    // Only the exact value 1 counts as true; 2 reads as false, unlike the verified
                    // flag, which accepts anything above zero.
                    matchLog.is_two_yellow_card = ((objMatchLog.get("is_two_yellow_card") != null && !objMatchLog.get("is_two_yellow_card").isJsonNull()) ? objMatchLog.get("is_two_yellow_card").getAsInt() : 0) == 1;
                    matchLog.is_penalty_scored = ((objMatchLog.get("is_penalty_scored") != null && !objMatchLog.get("is_penalty_scored").isJsonNull()) ? objMatchLog.get("is_penalty_scored").getAsInt() : 0) == 1;
                    // The uid is read as an int and widened to long, with 0L when it is missing or
                    // null.
                    matchLog.uid = ((objMatchLog.get("uid") != null && !objMatchLog.get("uid").isJsonNull()) ? objMatchLog.get("uid").getAsInt() : 0L);

                    matchLogList.add(matchLog);
                }
            }
            memberWithLog.match_log_list = matchLogList;

            ArrayList<MatchLog> matchLogAssistList = new ArrayList<>();
            JsonArray match_log_assist_list = null;
            // Assist entries are parsed like the logs above, with three differences: misconduct is
            // always null, player_number_assist is read as well, and team_member_assist is not
            // reset.
            if (!team_member_obj.get("match_log_assist").isJsonNull())
                match_log_assist_list = team_member_obj.get("match_log_assist").getAsJsonArray();
            if (match_log_assist_list != null) {
                for (JsonElement elemMatchAssistLog: match_log_assist_list) {
                    JsonObject objMatchLog = elemMatchAssistLog.getAsJsonObject();
                    MatchLog matchLog = new MatchLog();

                    String match_event = "NONE";
                    if (objMatchLog.get("match_event") != null && !objMatchLog.get("match_event").isJsonNull())
                        match_event = objMatchLog.get("match_event").getAsString();
                    try {
                        matchLog.match_event = MATCH_EVENT.valueOf(match_event);
                    }
                    catch (Exception e) {
                        matchLog.match_event = MATCH_EVENT.NONE;
                    }
                    int team_id = 0;
                    if (objMatchLog.get("team_id") != null && !objMatchLog.get("team_id").isJsonNull())
                        team_id = objMatchLog.get("team_id").getAsInt();
                    // Uses the same team attribution as the main log: a team_id equal to
                    // local_team_id gives LOCAL_TEAM, and every other value, including a missing
                    // one read as 0, gives VISITOR_TEAM.
                    if (game.local_team_id == team_id)
                        matchLog.event_team = SELECTED_TEAM.LOCAL_TEAM;
                    else
                        matchLog.event_team = SELECTED_TEAM.VISITOR_TEAM;

                    matchLog.team_member = null;
                    matchLog.team_member_out = null;

                    // Assist entries never carry a misconduct, even when the JSON object has one.
                    matchLog.misconduct = null;

                    matchLog.player_number = (objMatchLog.get("player_number") != null && !objMatchLog.get("player_number").isJsonNull()) ? objMatchLog.get("player_number").getAsInt() : 0;
                    // Missing or null assist numbers become 0, following the same default as the
                    // other player numbers.
                    matchLog.player_number_assist = (objMatchLog.get("player_number_assist") != null && !objMatchLog.get("player_number_assist").isJsonNull()) ? objMatchLog.get("player_number_assist").getAsInt() : 0;
                    matchLog.player_number_out = (objMatchLog.get("player_number_out") != null && !objMatchLog.get("player_number_out").isJsonNull()) ? objMatchLog.get("player_number_out").getAsInt() : 0;
                    matchLog.time = (objMatchLog.get("time") != null && !objMatchLog.get("time").isJsonNull()) ? objMatchLog.get("time").getAsString() : null;
                    matchLog.time_sec = (objMatchLog.get("time_sec") != null && !objMatchLog.get("time_sec").isJsonNull()) ? objMatchLog.get("time_sec").getAsInt() : 0;

                    String goal_type_str = null;
                    if (objMatchLog.get("goal_type") != null && !objMatchLog.get("goal_type").isJsonNull())
                        goal_type_str = objMatchLog.get("goal_type").getAsString();
                    try {
                        // As in the main log, a missing or unknown goal type falls back to
                        // GOAL_SCORE through the catch.
                        matchLog.goal_type = GOAL_TYPE.valueOf(goal_type_str);
                    }
                    catch (Exception e) {
                        matchLog.goal_type = GOAL_TYPE.GOAL_SCORE;
                    }
                    matchLog.is_two_yellow_card = ((objMatchLog.get("is_two_yellow_card") != null && !objMatchLog.get("is_two_yellow_card").isJsonNull()) ? objMatchLog.get("is_two_yellow_card").getAsInt() : 0) == 1;
                    matchLog.is_penalty_scored = ((objMatchLog.get("is_penalty_scored") != null && !objMatchLog.get("is_penalty_scored").isJsonNull()) ? objMatchLog.get("is_penalty_scored").getAsInt() : 0) == 1;
                    matchLog.uid = ((objMatchLog.get("uid") != null && !objMatchLog.get("uid").isJsonNull()) ? objMatchLog.get("uid").getAsInt() : 0L);

                    matchLogAssistList.add(matchLog);
                }
            }
            // Like the main log list, this is always a non-null list, and it stays empty when
            // match_log_assist is JSON null.
            memberWithLog.match_log_assist_list = matchLogAssistList;

            // Entries are appended in the order the server array lists them, and the adapters show
            // them in that order.
            memberWithLogList.add(memberWithLog);
        }
    }
}
