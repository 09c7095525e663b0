/*
 * Declares the Retrofit endpoints for login, signup, the referee's profile, seasons and games, and
 * the lineups, logs, results and settings of a match. Each path is resolved against
 * ApiClient.base_url. Every call after login and signup takes the token as an explicit
 * Authorization header argument, so callers must supply it each time, including any scheme prefix
 * the server expects. Most responses are parsed as a generic Gson JsonObject, which callers must
 * read field by field. Request bodies are prebuilt RequestBody values, so the caller chooses their
 * encoding and content type.
 */
package com.gallemex.referee.common.api;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {


    /**
     * login and signup take no Authorization header, since they run before a token exists.
     */
    @POST("auth/login")
    Call<JsonObject> login(@Body RequestBody body);

    @POST("auth/signup")
    Call<JsonObject> signup(@Body RequestBody body);

    @POST("auth/me")
    Call<JsonObject> me(@Header("Authorization") String apiToken);

    /**
     * fixture_id is sent as a query parameter, so the request has the form
     * referee/get_team_member_list_with_log?fixture_id=12.
     */
    @GET("referee/get_team_member_list_with_log")
    Call<JsonObject> getTeamMemberListWithLog(@Header("Authorization") String apiToken, @Query("fixture_id") int fixture_id);

    @POST("team_member/players")
    Call<JsonObject> getPlayers(@Header("Authorization") String apiToken, @Body RequestBody body);


    /**
     * Sends each profile field as its own multipart part along with one file part. The response is
     * kept as a raw ResponseBody, not parsed into a JsonObject.
     */
    @Multipart
    @POST("referee/update_referee")
    Call<ResponseBody> updateReferee(
            @Header("Authorization") String apiToken,
            @Part("first_name") RequestBody firstname,
            @Part("last_name") RequestBody lastname,
            @Part("user_name") RequestBody username,
            @Part("country") RequestBody country,
            @Part("birthday") RequestBody birthday,
            @Part("gender") RequestBody gender,
            @Part("height") RequestBody height,
            @Part("weight") RequestBody weight,
            @Part MultipartBody.Part fileToUpload
    );

    @POST("referee/remove_match_log")
    Call<JsonObject> removeMatchLog(@Header("Authorization") String apiToken, @Body RequestBody body);


    @POST("referee/store_match_log")
    Call<JsonObject> storeMatchLog(@Header("Authorization") String apiToken, @Body RequestBody body);

    @POST("referee/update_match_log")
    Call<JsonObject> updateMatchLog(@Header("Authorization") String apiToken, @Body RequestBody body);

    @POST("team_member/fixture_players")
    Call<JsonObject> getFixturePlayers(@Header("Authorization") String apiToken, @Body RequestBody body);

    @POST("referee/store_match_result")
    Call<JsonObject> storeMatchResult(@Header("Authorization") String apiToken, @Body RequestBody body);

    /**
     * Both IDs become query parameters, for example fixture/team_line_up?fixture_id=12&team_id=5.
     */
    @GET("fixture/team_line_up")
    Call<JsonObject> getFixtureTeamLineUp(@Header("Authorization") String apiToken, @Query("fixture_id") int fixture_id, @Query("team_id") int team_id);

    @GET("referee/get_team_officials")
    Call<JsonObject> getTeamOfficials(@Header("Authorization") String apiToken, @Query("fixture_id") int fixture_id);

    /**
     * season_id fills the placeholder in the path, so season 3 requests referee/upcoming_games/3.
     */
    @GET("referee/upcoming_games/{season_id}")
    Call<JsonObject> getUpcomingGames(@Header("Authorization") String apiToken, @Path("season_id") int season_id);

    @GET("referee/last_games/{season_id}")
    Call<JsonObject> getLastGames(@Header("Authorization") String apiToken, @Path("season_id") int season_id);

    @GET("fixture/default_match_period")
    Call<JsonObject> getDefaultMatchPeriod(@Header("Authorization") String apiToken);

    @GET("referee/get_match_log_list")
    Call<JsonObject> getMatchLogList(@Header("Authorization") String apiToken, @Query("fixture_id") int fixture_id);

    @GET("fixture/match_period_list")
    Call<JsonObject> getMatchPeriodList(@Header("Authorization") String apiToken);

    @GET("referee/seasons")
    Call<JsonObject> getRefereeSeasons(@Header("Authorization") String apiToken);

    @POST("referee/update_match_status")
    Call<JsonObject> updateMatchStatus(@Header("Authorization") String apiToken, @Body RequestBody body);

    @POST("referee/reset_match")
    Call<JsonObject> resetMatch(@Header("Authorization") String apiToken, @Body RequestBody body);

    @POST("referee/add_match_log")
    Call<JsonObject> addMatchLog(@Header("Authorization") String apiToken, @Body RequestBody body);

    /**
     * type is a free string sent as a query parameter; the accepted values are whatever the server
     * defines.
     */
    @GET("referee/get_misconducts")
    Call<JsonObject> getMisconducts(@Header("Authorization") String apiToken, @Query("type") String type);

    /**
     * The fixture id goes into the path and the settings go in the body, so a call with id 7 posts
     * to fixture/7/update_match_setting.
     */
    @POST("fixture/{id}/update_match_setting")
    Call<JsonObject> updateMatchSetting(@Header("Authorization") String apiToken, @Path("id") int id, @Body RequestBody body);

    @POST("referee/inactive_game")
    Call<JsonObject> inActiveGame(@Header("Authorization") String apiToken, @Body RequestBody body);
}
