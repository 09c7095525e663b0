/*
 * Shows a referee's past games for a season chosen in a spinner, and opens a result screen for a
 * tapped game. onCreate fetches the season list into two parallel lists and hands the names to the
 * spinner. onResume, and every spinner selection, fetch the games for the selected season's id and
 * rebuild lastGameList from the JSON, filling defaults for missing values, then refresh the list
 * adapter. Both requests need a stored user token, and both show a progress dialog that is hidden
 * in both the response and the failure callback.
 */
package com.gallemex.referee.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.skydoves.powerspinner.DefaultSpinnerAdapter;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.gallemex.referee.R;
import com.gallemex.referee.activity.MatchResultActivity;
import com.gallemex.referee.common.AppConstants;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.CSeason;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchInfo;
import com.gallemex.referee.view.adapter.LastGameAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultsFragment extends Fragment {

    /**
     * Cached instance returned by getInstance; onDestroy sets it back to null so the next
     * getInstance call builds a new fragment.
     */
    private static ResultsFragment fragment = null;

    private PowerSpinnerView psvSeason;
    private ListView lvLastGames;

    /**
     * This list object is passed to LastGameAdapter in onCreateView; getLastGames clears and
     * refills it in place, then calls notifyDataSetChanged.
     */
    private ArrayList<Game> lastGameList = new ArrayList<>();
    private LastGameAdapter lastGameAdapter;
    private DefaultSpinnerAdapter seasonAdapter;

    /**
     * Kept index-aligned with seasonList: the spinner shows these names, and its selected index is
     * used to look up the matching CSeason.
     */
    ArrayList<String> seasonNameList = new ArrayList<>();
    ArrayList<CSeason> seasonList  = new ArrayList<>();

    /**
     * Creates the fragment on first use and returns the same object on later calls until onDestroy
     * clears the field.
     */
    public static ResultsFragment getInstance()
    {
        if(fragment == null)
            fragment = new ResultsFragment();

        return fragment;
    }

    public ResultsFragment() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The season request is asynchronous; its callback fills psvSeason, which is assigned in
        // onCreateView.
        getSeasonList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_results, container, false);

        lvLastGames = view.findViewById(R.id.lv_last_games);
        lastGameAdapter = new LastGameAdapter(getActivity(), lastGameList);
        lvLastGames.setAdapter(lastGameAdapter);

        psvSeason = view.findViewById(R.id.psv_season);
        seasonAdapter = new DefaultSpinnerAdapter(psvSeason);
        psvSeason.setSpinnerAdapter(seasonAdapter);

        // Any selection reloads the game list; the new index is read back from psvSeason inside
        // getLastGames rather than taken from newIndex.
        psvSeason.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            getLastGames();
        });

        // The row position is used directly as an index into lastGameList, the list the adapter
        // was built on.
        lvLastGames.setOnItemClickListener((parent, view1, position, id) -> goToMatchResult(position));

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning from the result screen reloads the list for the
        // currently selected season.
        getLastGames();
    }

    void getLastGames() {
        String token = SharedPrefsUtils.getUserToken(getActivity());
        // Without a token no request is sent and no progress dialog is shown.
        if (token == null) return;

        UIUtils.showProgressDlg(getActivity());
        // Season id 0 is sent while the spinner has no selection (index -1); otherwise index 2,
        // for example, sends seasonList.get(2).id.
        int season_id = 0;
        if(psvSeason.getSelectedIndex() != -1) season_id = seasonList.get(psvSeason.getSelectedIndex()).id;

        ApiClient.getApiClient().getLastGames("Bearer " + token, season_id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(getActivity());
                // The dialog is already hidden here, so a non-200 reply just leaves the current
                // list as it was.
                if(response.code() != 200) return;

                // The body is expected to be an object with a boolean "success"; a false value
                // also leaves the list unchanged.
                JsonObject jsonObject = response.body().getAsJsonObject();
                boolean success = jsonObject.get("success").getAsBoolean();
                if(!success) return;

                // A JSON null for "last_games" leaves jsonArray null, so the list is cleared below
                // and shown empty.
                JsonArray jsonArray = null;
                if(!(jsonObject.get("last_games").isJsonNull()))
                    jsonArray = jsonObject.get("last_games").getAsJsonArray();

                // Cleared before the null check so a season with no games replaces the previous
                // season's rows.
                lastGameList.clear();

                if(jsonArray != null)
                for(JsonElement jsonElement : jsonArray){
                    JsonObject obj = jsonElement.getAsJsonObject();

                    Game game = new Game();

                    // These keys are read with only an isJsonNull check, so each must be present
                    // in every game object; a JSON null becomes 0 for ids and flags, null for
                    // text, and white for the team colors below.
                    game.id = !obj.get("id").isJsonNull() ? obj.get("id").getAsInt() : 0;
                    game.competition = !obj.get("competition").isJsonNull() ? obj.get("competition").getAsString() : null;
                    game.season = !obj.get("season").isJsonNull() ? obj.get("season").getAsString() : null;
                    game.roundrobin = !obj.get("roundrobin").isJsonNull() ? obj.get("roundrobin").getAsString() : null;
                    game.venue = !obj.get("venue").isJsonNull() ? obj.get("venue").getAsString() : null;
                    game.round = !obj.get("round").isJsonNull() ? obj.get("round").getAsInt() : null;
                    game.local_team_id = !obj.get("local_team_id").isJsonNull() ? obj.get("local_team_id").getAsInt() : null;
                    game.visitor_team_id = !obj.get("visitor_team_id").isJsonNull() ? obj.get("visitor_team_id").getAsInt() : null;
                    game.local_team_name = !obj.get("local_team_name").isJsonNull() ? obj.get("local_team_name").getAsString() : null;
                    game.visitor_team_name = !obj.get("visitor_team_name").isJsonNull() ? obj.get("visitor_team_name").getAsString() : null;
                    game.local_team_short_name = !obj.get("local_team_short_name").isJsonNull() ? obj.get("local_team_short_name").getAsString() : null;
                    game.visitor_team_short_name = !obj.get("visitor_team_short_name").isJsonNull() ? obj.get("visitor_team_short_name").getAsString() : null;
                    game.local_logo = !obj.get("local_logo").isJsonNull() ? obj.get("local_logo").getAsString() : null;
                    game.local_logo_thumb = !obj.get("local_logo_thumb").isJsonNull() ? obj.get("local_logo_thumb").getAsString() : null;
                    game.visitor_logo = !obj.get("visitor_logo").isJsonNull() ? obj.get("visitor_logo").getAsString() : null;
                    game.visitor_logo_thumb = !obj.get("visitor_logo_thumb").isJsonNull() ? obj.get("visitor_logo_thumb").getAsString() : null;
                    game.local_team_color = !obj.get("local_team_color").isJsonNull() ? obj.get("local_team_color").getAsString() : "#ffffff";
                    game.visitor_team_color = !obj.get("visitor_team_color").isJsonNull() ? obj.get("visitor_team_color").getAsString() : "#ffffff";
                    game.local_owner_id = !obj.get("local_owner_id").isJsonNull() ? obj.get("local_owner_id").getAsInt() : 0;
                    game.visitor_owner_id = !obj.get("visitor_owner_id").isJsonNull() ? obj.get("visitor_owner_id").getAsInt() : 0;
                    game.local_result = !obj.get("local_result").isJsonNull() ? obj.get("local_result").getAsString() : null;
                    game.visitor_result = !obj.get("visitor_result").isJsonNull() ? obj.get("visitor_result").getAsString() : null;
                    game.details = !obj.get("details").isJsonNull() ? obj.get("details").getAsString() : null;
                    game.time = !obj.get("time").isJsonNull() ? obj.get("time").getAsString() : null;
                    game.published = !obj.get("published").isJsonNull() ? obj.get("published").getAsInt() : 0;
                    game.referee = !obj.get("referee").isJsonNull() ? obj.get("referee").getAsString() : null;
                    game.active_referee = !obj.get("active_referee").isJsonNull() ? obj.get("active_referee").getAsInt() : 0;

                    // Competition-based defaults are computed up front and applied only when the
                    // server gives no usable half length.
                    int default_half_time = Util.getDefaultHalfTime(game.competition);
                    int default_extra_half_time = Util.getDefaultExtraHalfTime(game.competition);

                    // These keys may be absent, so get's null result is checked first; a flag is
                    // true only for the integer 1, so 0 or 2 both give false.
                    game.has_extra_time = obj.get("has_extra_time") != null && !obj.get("has_extra_time").isJsonNull() && obj.get("has_extra_time").getAsInt() == 1;
                    game.has_penalty = obj.get("has_penalty") != null && !obj.get("has_penalty").isJsonNull() && obj.get("has_penalty").getAsInt() == 1;
                    game.half_time = obj.get("half_time") != null && !obj.get("half_time").isJsonNull() ? obj.get("half_time").getAsInt() : 0;
                    game.extra_half_time = obj.get("extra_half_time") != null && !obj.get("extra_half_time").isJsonNull() ? obj.get("extra_half_time").getAsInt() : 0;
                    game.is_rolling_sub = obj.get("is_rolling_sub") != null && !obj.get("is_rolling_sub").isJsonNull() && obj.get("is_rolling_sub").getAsInt() == 1;
                    // A missing or null period id falls back to the id of
                    // AppConstants.DEFAULT_MATCH_PERIOD.
                    game.match_period_id = obj.get("match_period_id") != null && !obj.get("match_period_id").isJsonNull() ? obj.get("match_period_id").getAsInt() : AppConstants.DEFAULT_MATCH_PERIOD.id;

                    // A stored 0 and a missing value are treated alike: with half_time absent it
                    // becomes 0 here and then takes default_half_time for the game's competition.
                    if(game.half_time == 0)
                        game.half_time = default_half_time;

                    if(game.extra_half_time == 0)
                        game.extra_half_time = default_extra_half_time;

                    // match_info is built only when local_goal has a value; otherwise
                    // game.match_info is not assigned here. Counts default to 0 and card strings
                    // to "None".
                    if(obj.get("local_goal") != null && !obj.get("local_goal").isJsonNull())
                    {
                        MatchInfo matchInfo = new MatchInfo();

                        matchInfo.local_goal = obj.get("local_goal") != null && !obj.get("local_goal").isJsonNull()? obj.get("local_goal").getAsInt() : 0;
                        matchInfo.local_penalty_attempts = obj.get("local_penalty_attempts") != null && !obj.get("local_penalty_attempts").isJsonNull()? obj.get("local_penalty_attempts").getAsInt() : 0;
                        matchInfo.local_penalty_score = obj.get("local_penalty_score") != null && !obj.get("local_penalty_score").isJsonNull()? obj.get("local_penalty_score").getAsInt() : 0;
                        matchInfo.local_sub_cnt = obj.get("local_sub_cnt") != null && !obj.get("local_sub_cnt").isJsonNull()? obj.get("local_sub_cnt").getAsInt() : 0;
                        matchInfo.local_yellow_card_cnt = obj.get("local_yellow_card_cnt") != null && !obj.get("local_yellow_card_cnt").isJsonNull()? obj.get("local_yellow_card_cnt").getAsInt() : 0;
                        matchInfo.local_red_card_cnt = obj.get("local_red_card_cnt") != null && !obj.get("local_red_card_cnt").isJsonNull()? obj.get("local_red_card_cnt").getAsInt() : 0;
                        matchInfo.local_yellow_card = obj.get("local_yellow_card") != null && !obj.get("local_yellow_card").isJsonNull()? obj.get("local_yellow_card").getAsString() : "None";
                        matchInfo.local_red_card = obj.get("local_red_card") != null && !obj.get("local_red_card").isJsonNull()? obj.get("local_red_card").getAsString() : "None";

                        matchInfo.visitor_goal = obj.get("visitor_goal") != null && !obj.get("visitor_goal").isJsonNull()? obj.get("visitor_goal").getAsInt() : 0;
                        matchInfo.visitor_penalty_attempts = obj.get("visitor_penalty_attempts") != null && !obj.get("visitor_penalty_attempts").isJsonNull()? obj.get("visitor_penalty_attempts").getAsInt() : 0;
                        matchInfo.visitor_penalty_score = obj.get("visitor_penalty_score") != null && !obj.get("visitor_penalty_score").isJsonNull()? obj.get("visitor_penalty_score").getAsInt() : 0;
                        matchInfo.visitor_sub_cnt = obj.get("visitor_sub_cnt") != null && !obj.get("visitor_sub_cnt").isJsonNull()? obj.get("visitor_sub_cnt").getAsInt() : 0;
                        matchInfo.visitor_yellow_card_cnt = obj.get("visitor_yellow_card_cnt") != null && !obj.get("visitor_yellow_card_cnt").isJsonNull()? obj.get("visitor_yellow_card_cnt").getAsInt() : 0;
                        matchInfo.visitor_red_card_cnt = obj.get("visitor_red_card_cnt") != null && !obj.get("visitor_red_card_cnt").isJsonNull()? obj.get("visitor_red_card_cnt").getAsInt() : 0;
                        matchInfo.visitor_yellow_card = obj.get("visitor_yellow_card") != null && !obj.get("visitor_yellow_card").isJsonNull()? obj.get("visitor_yellow_card").getAsString() : "None";
                        matchInfo.visitor_red_card = obj.get("visitor_red_card") != null && !obj.get("visitor_red_card").isJsonNull()? obj.get("visitor_red_card").getAsString() : "None";

                        matchInfo.is_extra_time_played = obj.get("is_extra_time_played") != null && !obj.get("is_extra_time_played").isJsonNull() && obj.get("is_extra_time_played").getAsInt() == 1;
                        matchInfo.is_penalty_played = obj.get("is_penalty_played") != null && !obj.get("is_penalty_played").isJsonNull() && obj.get("is_penalty_played").getAsInt() == 1;

                        game.match_info = matchInfo;
                    }

                    // A missing start time is stored as 0.
                    game.match_start_time = obj.get("match_start_time") != null && !obj.get("match_start_time").isJsonNull() ? obj.get("match_start_time").getAsInt() : 0;

                    // MATCH_STATUS.valueOf throws for any name that is not an enum constant; that
                    // case, like a missing or null status, becomes IDLE_FIRST.
                    try {
                        game.match_status = obj.get("match_status") != null && !obj.get("match_status").isJsonNull() ? MATCH_STATUS.valueOf(obj.get("match_status").getAsString()) : MATCH_STATUS.IDLE_FIRST;
                    } catch (Exception e) {
                        game.match_status = MATCH_STATUS.IDLE_FIRST;
                    }

                    lastGameList.add(game);
                }

                // The adapter is notified once, after the whole array is parsed.
                lastGameAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the list keeps whatever it showed before.
                UIUtils.hideProgressDlg(getActivity());
            }
        });
    }

    /**
     * Fills seasonList and seasonNameList from the referee's seasons and gives the names to the
     * spinner; it uses the same token and progress-dialog handling as getLastGames.
     */
    void getSeasonList()
    {
        String token = SharedPrefsUtils.getUserToken(getActivity());
        if (token == null) return;

        UIUtils.showProgressDlg(getActivity());
        ApiClient.getApiClient().getRefereeSeasons("Bearer " + token).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(getActivity());

                if(response.code()!=200) return;

                JsonObject jsonObject = response.body().getAsJsonObject();
                boolean success = jsonObject.get("success").getAsBoolean();
                if(!success) return;

                // "result" is read without a null check, so the reply must carry an array there
                // when success is true.
                JsonArray jsonArray = jsonObject.get("result").getAsJsonArray();

                // Both lists are cleared together so their indices stay aligned with the spinner
                // items.
                seasonList.clear();
                seasonNameList.clear();

                for(JsonElement jsonElement : jsonArray){
                    JsonObject obj = jsonElement.getAsJsonObject();
                    CSeason season = new CSeason();

                    season.id = !obj.get("id").isJsonNull() ? obj.get("id").getAsInt() : 0;
                    // A null name is still added, keeping seasonNameList the same length as
                    // seasonList.
                    season.name = !obj.get("name").isJsonNull() ? obj.get("name").getAsString() : null;

                    seasonList.add(season);
                    seasonNameList.add(season.name);
                }

                // Replaces the spinner items; a selection made afterwards maps into the freshly
                // filled seasonList.
                psvSeason.setItems(seasonNameList);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(getActivity());
            }
        });
    }

    /**
     * Opens MatchResultActivity for the tapped row, passing the whole Game object as the "game"
     * extra, which requires Game to be Serializable or Parcelable.
     */
    void goToMatchResult(int pos)
    {
        Game game = lastGameList.get(pos);

        Intent intent = new Intent(getActivity(), MatchResultActivity.class);
        intent.putExtra("game", game);
        startActivity(intent);
        // The custom enter and exit animations replace the default activity transition and take
        // effect because they are set right after startActivity.
        getActivity().overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }
}
