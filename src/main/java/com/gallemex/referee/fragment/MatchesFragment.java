/*
 * Lists a referee's upcoming games for a season chosen in a spinner, and lets each row be opened
 * for preview or swiped to send an inactivate request. onCreate fetches the seasons, which fill
 * the spinner. Choosing a season, and every onResume, fetches the games for that season, rebuilds
 * upcomingGameList from the JSON and reattaches the adapter. seasonList and seasonNameList are
 * filled in step, so a spinner index also picks the matching CSeason. upcomingGameList is shared
 * by the adapter, the swipe handler and the click handler, and each of them indexes it by row
 * position; each request shows a progress dialog that its callbacks hide, and is skipped when no
 * user token is stored.
 */
package com.gallemex.referee.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.skydoves.powerspinner.DefaultSpinnerAdapter;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.gallemex.referee.R;
import com.gallemex.referee.activity.MatchPreviewActivity;
import com.gallemex.referee.common.AppConstants;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.CSeason;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchInfo;
import com.gallemex.referee.view.adapter.UpcomingGameAdapter;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchesFragment extends Fragment {
    /**
     * Cached instance handed out by getInstance; onDestroy sets it back to null so the next
     * getInstance call builds a new fragment.
     */
    private static MatchesFragment fragment;

    private PowerSpinnerView psvSeason;
    private SwipeMenuListView lvUpcomingGames;

    /**
     * Kept parallel to seasonList: entry i is the name of seasonList entry i and is what the
     * spinner shows, so the spinner's selected index can be used directly on seasonList.
     */
    ArrayList<String> seasonNameList = new ArrayList<>();
    ArrayList<CSeason> seasonList = new ArrayList<>();

    /**
     * Backing list for upcomingGameAdapter; getUpcomingGames clears and refills this same
     * instance, so the adapter never needs a new list reference.
     */
    private ArrayList<Game> upcomingGameList = new ArrayList<>();

    private DefaultSpinnerAdapter seasonAdapter;
    private UpcomingGameAdapter upcomingGameAdapter;

    /**
     * Lazily creates one shared instance; repeated calls return the same fragment until onDestroy
     * resets the field.
     */
    public static MatchesFragment getInstance() {
        if (fragment == null) {
            fragment = new MatchesFragment();
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The season request starts before onCreateView runs; its success callback writes to
        // psvSeason, so the view must be created before that response is handled.
        getSeasonList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_matches, container, false);
        lvUpcomingGames = v.findViewById(R.id.lv_upcoming_games);

        // The adapter wraps the same list object that getUpcomingGames refills, so later edits to
        // upcomingGameList show up once the list view redraws.
        upcomingGameAdapter = new UpcomingGameAdapter(getActivity(), upcomingGameList);
        lvUpcomingGames.setAdapter(upcomingGameAdapter);

        psvSeason = v.findViewById(R.id.psv_season);
        seasonAdapter = new DefaultSpinnerAdapter(psvSeason);
        psvSeason.setSpinnerAdapter(seasonAdapter);

        // Every selection change reloads games; the old and new index and item are ignored because
        // getUpcomingGames reads the current selection itself.
        psvSeason.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> getUpcomingGames());
        // Each row's swipe menu holds a single 90 dp button with a red-orange background and a
        // reset icon, so the only menu index ever reported is 0.
        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            deleteItem.setWidth(UIUtils.dp2px(getContext(), 90));
            deleteItem.setIcon(R.drawable.ic_reset);
            menu.addMenuItem(deleteItem);
        };
        lvUpcomingGames.setMenuCreator(creator);

        // Index 0 is the single button added by the creator above; returning false lets the swipe
        // menu close after the tap.
        lvUpcomingGames.setOnMenuItemClickListener((position, menu, index) -> {
            switch (index) {
                case 0:
                    inActiveGame(position);
                    break;
            }
            return false;
        });

        // The row position maps straight into upcomingGameList because the adapter is built on
        // that list.
        lvUpcomingGames.setOnItemClickListener((parent, view, position, id) -> goToMatchPreview(position));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the games each time the fragment comes back to the foreground, for example
        // after returning from MatchPreviewActivity, using whichever season is still selected.
        getUpcomingGames();
    }

    /**
     * Called once an inactivate request succeeds, so the list is fetched again.
     */
    void reloadGame() {
        getUpcomingGames();
    }

    /**
     * Requests the upcoming games for the selected season and rebuilds upcomingGameList from the
     * reply. Only a 200 response whose "success" is true changes the list; any other code, success
     * false or a network failure only hides the progress dialog and leaves the old rows in place.
     */
    void getUpcomingGames() {
        int season_id = 0;
        // With no selection (index -1, for example before the seasons arrive) season id 0 is sent;
        // otherwise selected index 2 sends seasonList.get(2).id, which matches because names and
        // seasons were added in the same order.
        if (psvSeason.getSelectedIndex() != -1) {
            season_id = seasonList.get(psvSeason.getSelectedIndex()).id;
        }
        String token = SharedPrefsUtils.getUserToken(getActivity());
        if (token == null)
            return;
        UIUtils.showProgressDlg(getActivity());
        // The stored token is passed with a "Bearer " prefix, e.g. token abc becomes "Bearer abc".
        ApiClient.getApiClient().getUpcomingGames("Bearer " + token, season_id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(getActivity());

                if (response.code() == 200) {
                    JsonObject json = response.body().getAsJsonObject();
                    if (json.get("success").getAsBoolean()) {
                        // A JSON null "upcoming_games" is treated like an empty array: the list is
                        // still cleared below, so the screen ends up with no rows.
                        JsonArray upcoming_games = json.get("upcoming_games").isJsonNull() ? null : json.get("upcoming_games").getAsJsonArray();
                        upcomingGameList.clear();

                        if (upcoming_games != null) {
                        for(JsonElement game_elem : upcoming_games) {
                            JsonObject game_obj = game_elem.getAsJsonObject();
                            Game game = new Game();
                            // Fields read with only an isJsonNull check must be present as keys in
                            // every game object, because get returns null for a missing key; the
                            // later fields guarded by an extra null check may be left out. Ids
                            // default to 0 and strings to null.
                            game.id = game_obj.get("id").isJsonNull() ? 0 : game_obj.get("id").getAsInt();
                            game.competition = game_obj.get("competition").isJsonNull() ? null : game_obj.get("competition").getAsString();
                            game.season = game_obj.get("season").isJsonNull() ? null : game_obj.get("season").getAsString();
                            game.roundrobin = game_obj.get("roundrobin").isJsonNull() ? null : game_obj.get("roundrobin").getAsString();
                            game.venue = game_obj.get("venue").isJsonNull() ? null : game_obj.get("venue").getAsString();
                            game.round = game_obj.get("round").isJsonNull() ? null : game_obj.get("round").getAsInt();
                            game.local_team_id = game_obj.get("local_team_id").isJsonNull() ? 0 : game_obj.get("local_team_id").getAsInt();
                            game.visitor_team_id = game_obj.get("visitor_team_id").isJsonNull() ? 0 : game_obj.get("visitor_team_id").getAsInt();
                            game.local_team_name = game_obj.get("local_team_name").isJsonNull() ? null : game_obj.get("local_team_name").getAsString();
                            game.visitor_team_name = game_obj.get("visitor_team_name").isJsonNull() ? null : game_obj.get("visitor_team_name").getAsString();
                            game.local_team_short_name = game_obj.get("local_team_short_name").isJsonNull() ? null : game_obj.get("local_team_short_name").getAsString();
                            game.visitor_team_short_name = game_obj.get("visitor_team_short_name").isJsonNull() ? null : game_obj.get("visitor_team_short_name").getAsString();

                            game.local_logo = game_obj.get("local_logo").isJsonNull() ? null : game_obj.get("local_logo").getAsString();
                            game.local_logo_thumb = game_obj.get("local_logo_thumb").isJsonNull() ? null : game_obj.get("local_logo_thumb").getAsString();
                            game.visitor_logo = game_obj.get("visitor_logo").isJsonNull() ? null : game_obj.get("visitor_logo").getAsString();
                            game.visitor_logo_thumb = game_obj.get("visitor_logo_thumb").isJsonNull() ? null : game_obj.get("visitor_logo_thumb").getAsString();

                            // Team colours fall back to white "#ffffff" instead of null.
                            game.local_team_color = game_obj.get("local_team_color").isJsonNull() ? "#ffffff" : game_obj.get("local_team_color").getAsString();
                            game.visitor_team_color = game_obj.get("visitor_team_color").isJsonNull() ? "#ffffff" : game_obj.get("visitor_team_color").getAsString();
                            game.local_owner_id = game_obj.get("local_owner_id").isJsonNull() ? 0 : game_obj.get("local_owner_id").getAsInt();
                            game.visitor_owner_id = game_obj.get("visitor_owner_id").isJsonNull() ? 0 : game_obj.get("visitor_owner_id").getAsInt();
                            game.local_result = game_obj.get("local_result").isJsonNull() ? null : game_obj.get("local_result").getAsString();
                            game.visitor_result = game_obj.get("visitor_result").isJsonNull() ? null : game_obj.get("visitor_result").getAsString();
                            game.details = game_obj.get("details").isJsonNull() ? null : game_obj.get("details").getAsString();

                            game.time = game_obj.get("time").isJsonNull() ? null : game_obj.get("time").getAsString();
                            game.published = game_obj.get("published").isJsonNull() ? 0 : game_obj.get("published").getAsInt();
                            game.referee = game_obj.get("referee").isJsonNull() ? null : game_obj.get("referee").getAsString();
                            game.active_referee = game_obj.get("active_referee").isJsonNull() ? 0 : game_obj.get("active_referee").getAsInt();

                            // Both defaults depend only on the competition string and are used
                            // below only when the server sends no half length or sends 0.
                            int def_half_time = Util.getDefaultHalfTime(game.competition);
                            int def_extra_half_time = Util.getDefaultExtraHalfTime(game.competition);

                            // Flags count as true only for the value 1; a missing key, JSON null
                            // or any other number gives false.
                            game.has_extra_time = (game_obj.get("has_extra_time") != null && !game_obj.get("has_extra_time").isJsonNull()) && game_obj.get("has_extra_time").getAsInt() == 1;
                            game.has_penalty = (game_obj.get("has_penalty") != null && !game_obj.get("has_penalty").isJsonNull()) && game_obj.get("has_penalty").getAsInt() == 1;

                            game.half_time = (game_obj.get("half_time") != null && !game_obj.get("half_time").isJsonNull()) ? game_obj.get("half_time").getAsInt() : 0;
                            game.extra_half_time = (game_obj.get("extra_half_time") != null && !game_obj.get("extra_half_time").isJsonNull()) ? game_obj.get("extra_half_time").getAsInt() : 0;

                            game.is_rolling_sub = (game_obj.get("is_rolling_sub") != null && !game_obj.get("is_rolling_sub").isJsonNull()) && game_obj.get("is_rolling_sub").getAsInt() == 1;
                            // A missing or null period falls back to the id of
                            // AppConstants.DEFAULT_MATCH_PERIOD.
                            game.match_period_id = (game_obj.get("match_period_id") != null && !game_obj.get("match_period_id").isJsonNull()) ? game_obj.get("match_period_id").getAsInt() : AppConstants.DEFAULT_MATCH_PERIOD.id;

                            // Zero is treated like a missing value: half_time 0 (sent or defaulted
                            // above) becomes def_half_time, and the same holds for
                            // extra_half_time.
                            if (game.half_time == 0)
                                game.half_time = def_half_time;
                            if (game.extra_half_time == 0)
                                game.extra_half_time = def_extra_half_time;

                            // Score data is read only when "local_goal" is present and not null;
                            // without it none of the other score fields are read, even if they are
                            // sent. Counts default to 0, card strings to "None", and the played
                            // flags use the same 1-means-true rule.
                            if (game_obj.get("local_goal") != null && !game_obj.get("local_goal").isJsonNull()) {
                                MatchInfo match_info = new MatchInfo();
                                match_info.local_goal = (game_obj.get("local_goal") != null && !game_obj.get("local_goal").isJsonNull()) ? game_obj.get("local_goal").getAsInt() : 0;
                                match_info.local_penalty_attempts = (game_obj.get("local_penalty_attempts") != null && !game_obj.get("local_penalty_attempts").isJsonNull()) ? game_obj.get("local_penalty_attempts").getAsInt() : 0;
                                match_info.local_penalty_score = (game_obj.get("local_penalty_score") != null && !game_obj.get("local_penalty_score").isJsonNull()) ? game_obj.get("local_penalty_score").getAsInt() : 0;
                                match_info.local_sub_cnt = (game_obj.get("local_sub_cnt") != null && !game_obj.get("local_sub_cnt").isJsonNull()) ? game_obj.get("local_sub_cnt").getAsInt() : 0;
                                match_info.local_yellow_card_cnt = (game_obj.get("local_yellow_card_cnt") != null && !game_obj.get("local_yellow_card_cnt").isJsonNull()) ? game_obj.get("local_yellow_card_cnt").getAsInt() : 0;
                                match_info.local_red_card_cnt = (game_obj.get("local_red_card_cnt") != null && !game_obj.get("local_red_card_cnt").isJsonNull()) ? game_obj.get("local_red_card_cnt").getAsInt() : 0;
                                match_info.local_yellow_card = (game_obj.get("local_yellow_card") != null && !game_obj.get("local_yellow_card").isJsonNull()) ? game_obj.get("local_yellow_card").getAsString() : "None";
                                match_info.local_red_card = (game_obj.get("local_red_card") != null && !game_obj.get("local_red_card").isJsonNull()) ? game_obj.get("local_red_card").getAsString() : "None";
                                match_info.visitor_goal = (game_obj.get("visitor_goal") != null && !game_obj.get("visitor_goal").isJsonNull()) ? game_obj.get("visitor_goal").getAsInt() : 0;
                                match_info.visitor_penalty_attempts = (game_obj.get("visitor_penalty_attempts") != null && !game_obj.get("visitor_penalty_attempts").isJsonNull()) ? game_obj.get("visitor_penalty_attempts").getAsInt() : 0;
                                match_info.visitor_penalty_score = (game_obj.get("visitor_penalty_score") != null && !game_obj.get("visitor_penalty_score").isJsonNull()) ? game_obj.get("visitor_penalty_score").getAsInt() : 0;
                                match_info.visitor_sub_cnt = (game_obj.get("visitor_sub_cnt") != null && !game_obj.get("visitor_sub_cnt").isJsonNull()) ? game_obj.get("visitor_sub_cnt").getAsInt() : 0;
                                match_info.visitor_yellow_card_cnt = (game_obj.get("visitor_yellow_card_cnt") != null && !game_obj.get("visitor_yellow_card_cnt").isJsonNull()) ? game_obj.get("visitor_yellow_card_cnt").getAsInt() : 0;
                                match_info.visitor_red_card_cnt = (game_obj.get("visitor_red_card_cnt") != null && !game_obj.get("visitor_red_card_cnt").isJsonNull()) ? game_obj.get("visitor_red_card_cnt").getAsInt() : 0;
                                match_info.visitor_yellow_card = (game_obj.get("visitor_yellow_card") != null && !game_obj.get("visitor_yellow_card").isJsonNull()) ? game_obj.get("visitor_yellow_card").getAsString() : "None";
                                match_info.visitor_red_card = (game_obj.get("visitor_red_card") != null && !game_obj.get("visitor_red_card").isJsonNull()) ? game_obj.get("visitor_red_card").getAsString() : "None";
                                match_info.is_extra_time_played = (game_obj.get("is_extra_time_played") != null && !game_obj.get("is_extra_time_played").isJsonNull()) && game_obj.get("is_extra_time_played").getAsInt() == 1;
                                match_info.is_penalty_played = (game_obj.get("is_penalty_played") != null && !game_obj.get("is_penalty_played").isJsonNull()) && game_obj.get("is_penalty_played").getAsInt() == 1;
                                game.match_info = match_info;
                            }

                            // A missing start time becomes 0.
                            game.match_start_time = (game_obj.get("match_start_time") != null && !game_obj.get("match_start_time").isJsonNull()) ? game_obj.get("match_start_time").getAsInt() : 0;
                            // valueOf matches the constant name exactly and throws for any other
                            // string; the catch maps such a value, like a missing one, to
                            // IDLE_FIRST.
                            try {
                                game.match_status = (game_obj.get("match_status") == null || game_obj.get("match_status").isJsonNull()) ? MATCH_STATUS.IDLE_FIRST : MATCH_STATUS.valueOf(game_obj.get("match_status").getAsString());
                            } catch (Exception e) {
                                game.match_status = MATCH_STATUS.IDLE_FIRST;
                            }
                            upcomingGameList.add(game);
                        }
                        }
                        // Setting the same adapter again makes the list view rebuild its rows from
                        // the refilled upcomingGameList.
                        lvUpcomingGames.setAdapter(upcomingGameAdapter);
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
     * Asks the server to inactivate the game at this row and reloads the list on success. position
     * must be a valid index into upcomingGameList, which holds as long as it comes from the
     * current adapter.
     */
    void inActiveGame(int position) {
        Game game = upcomingGameList.get(position);

        String token = SharedPrefsUtils.getUserToken(getActivity());
        if (token == null)
            return;
        UIUtils.showProgressDlg(getActivity());

        // The body holds only the game id, e.g. game.id 12 gives {"fixture_id":12}.
        JsonObject obj = new JsonObject();
        obj.addProperty("fixture_id", game.id);

        // Sent as UTF-8 JSON through OkHttp's RequestBody.create(String, MediaType).
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody fixture_json = RequestBody.create(obj.toString(), JSON);
        ApiClient.getApiClient().inActiveGame("Bearer " + token, fixture_json).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(getActivity());

                if (response.code() == 200) {
                    JsonObject json = response.body().getAsJsonObject();
                    if (json.get("success").getAsBoolean()) {
                        reloadGame();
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
     * Loads the seasons the referee can pick. On a 200 response with success true, both season
     * lists are cleared and refilled in the same order and the names are pushed to the spinner;
     * the "result" array must be present in that reply.
     */
    void getSeasonList() {
        String token = SharedPrefsUtils.getUserToken(getActivity());
        if (token == null)
            return;
        UIUtils.showProgressDlg(getActivity());

        ApiClient.getApiClient().getRefereeSeasons("Bearer " + token).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(getActivity());

                if (response.code() == 200) {
                    JsonObject json = response.body().getAsJsonObject();
                    if (json.get("success").getAsBoolean()) {
                        JsonArray result = json.get("result").getAsJsonArray();
                        seasonList.clear();
                        seasonNameList.clear();
                        for(JsonElement seas_elem : result) {
                            JsonObject seas_obj = seas_elem.getAsJsonObject();
                            CSeason season = new CSeason();
                            // A null id becomes 0 and a null name is stored as null in both lists.
                            season.id = seas_obj.get("id").isJsonNull() ? 0 : seas_obj.get("id").getAsInt();
                            season.name = seas_obj.get("name").isJsonNull() ? null : seas_obj.get("name").getAsString();
                            seasonList.add(season);
                            seasonNameList.add(season.name);
                        }
                        // Replaces the spinner's items; until the user picks one, getUpcomingGames
                        // still sends season id 0.
                        psvSeason.setItems(seasonNameList);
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
     * index must be a valid position in upcomingGameList; the Game is put under the extra key
     * "game", which this putExtra overload only accepts for a Parcelable or Serializable type.
     */
    void goToMatchPreview(int index) {
        Game item = upcomingGameList.get(index);
        Intent intent = new Intent(getActivity(), MatchPreviewActivity.class);
        intent.putExtra("game", item);
        startActivity(intent);
        // The custom enter and exit animations are applied right after starting the preview
        // screen.
        getActivity().overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }
}
