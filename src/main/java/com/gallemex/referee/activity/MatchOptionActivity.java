/*
 * Edits one game's match settings. It reads a Game parcel and an is_resume flag from the intent
 * and fills the form from them and from the shared match period list. On save it checks the input,
 * writes it into the game and sends it to the server. Only an HTTP 200 returns the updated game to
 * the caller with RESULT_OK. The player-detail switch is kept in shared preferences and is not
 * part of the request.
 */
package com.gallemex.referee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.skydoves.powerspinner.DefaultSpinnerAdapter;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.gallemex.referee.R;
import com.gallemex.referee.common.AppConstants;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchPeriod;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchOptionActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;

    private LinearLayout llExtraTimeContainer;

    private PowerSpinnerView psvMatchPeriod;
    /**
     * Filled in MATCH_PERIOD_LIST order, so spinner index i stands for MATCH_PERIOD_LIST.get(i);
     * onSaveGameOption relies on this.
     */
    private ArrayList<String> matchPeriodStringList = new ArrayList<>();
    private DefaultSpinnerAdapter matchPeriodAdapter;
    private EditText etHalfLength;
    private EditText etExtraHalfLength;
    private SwitchButton sbExtraTime;
    private SwitchButton sbPenalty;
    private SwitchButton sbRollingSub;
    private SwitchButton sbPlayerDetail;

    private Game game;

    /**
     * When true, showGameData locks the timing switches and fields; the period spinner and
     * player-detail switch stay editable.
     */
    private boolean isResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_option);

        // Order matters: getGame builds the spinner strings and loads the game that initView uses
        // for preselection, and showGameData needs the views bound by initView.
        getGame();
        initView();
        showGameData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
                break;
        }

        // Home also falls through to the default handling after finishing.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }

    void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        llExtraTimeContainer = findViewById(R.id.ll_extra_time_container);

        psvMatchPeriod = findViewById(R.id.psv_match_period);
        etHalfLength = findViewById(R.id.et_half_length);
        sbExtraTime = findViewById(R.id.sb_extra_time);
        etExtraHalfLength = findViewById(R.id.et_extra_half_length);
        sbPenalty = findViewById(R.id.sb_penalty);
        sbRollingSub = findViewById(R.id.sb_rolling_sub);
        sbPlayerDetail = findViewById(R.id.sb_player_detail);

        // Hides or shows the extra-time length row as soon as the switch changes, before any save.
        sbExtraTime.setOnCheckedChangeListener((view, isChecked) -> showExtraTime(isChecked));

        matchPeriodAdapter = new DefaultSpinnerAdapter(psvMatchPeriod);
        psvMatchPeriod.setSpinnerAdapter(matchPeriodAdapter);
        // The list was already filled by getGame, so the spinner gets its items here.
        psvMatchPeriod.setItems(matchPeriodStringList);
        psvMatchPeriod.setLifecycleOwner(this);

        // Selects the period whose id matches the game. If several match, the last one wins. If
        // none match, nothing is preselected and the save check on the selected index applies.
        for (int i = 0 ; i < AppConstants.MATCH_PERIOD_LIST.size(); i ++) {
            if (AppConstants.MATCH_PERIOD_LIST.get(i).id == game.match_period_id) {
                psvMatchPeriod.selectItemByIndex(i);
            }
        }

        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    void getGame() {
        game = getIntent().getParcelableExtra("game");
        isResume = getIntent().getBooleanExtra("is_resume", false);

        // Rebuilt from the static list on each creation; an empty list leaves the spinner with no
        // items.
        matchPeriodStringList.clear();
        for (MatchPeriod period : AppConstants.MATCH_PERIOD_LIST) {
            matchPeriodStringList.add(period.description);
        }
    }

    void showGameData() {
        etHalfLength.setText(String.valueOf(game.half_time));
        // The extra half length is filled even when extra time is off, and the save checks still
        // require it to be non-empty.
        etExtraHalfLength.setText(String.valueOf(game.extra_half_time));

        sbExtraTime.setChecked(game.has_extra_time);
        sbPenalty.setChecked(game.has_penalty);
        sbRollingSub.setChecked(game.is_rolling_sub);
        sbPlayerDetail.setChecked(SharedPrefsUtils.getRecordPlayerDetails(this));

        showExtraTime(game.has_extra_time);

        if (isResume) {
            etHalfLength.setEnabled(false);
            sbExtraTime.setEnabled(false);
            etExtraHalfLength.setEnabled(false);
            sbPenalty.setEnabled(false);
            sbRollingSub.setEnabled(false);
        }
    }

    void showExtraTime(boolean show) {
        llExtraTimeContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void onSaveGameOption() {
        String strHalfLength = etHalfLength.getText().toString();
        String strExtraHalfLength = etExtraHalfLength.getText().toString();

        // The checks run in this order: a period is chosen, both length fields are non-empty, the
        // half length is positive, and the extra length is positive only when extra time is on.
        int selectedPeriod = psvMatchPeriod.getSelectedIndex();
        if (selectedPeriod < 0) {
            Toast.makeText(this, R.string.alert_select_period, Toast.LENGTH_SHORT).show();
            return;
        }
        if (strHalfLength.isEmpty()) {
            Toast.makeText(this, R.string.alert_match_option_half_length, Toast.LENGTH_SHORT).show();
            return;
        }
        if (strExtraHalfLength.isEmpty()) {
            Toast.makeText(this, R.string.alert_match_option_extra_half_length, Toast.LENGTH_SHORT).show();
            return;
        }

        // parseInt throws NumberFormatException for text that is not a plain integer or lies
        // outside the int range.
        int halfTime = Integer.parseInt(strHalfLength);
        int extraHalfTime = Integer.parseInt(strExtraHalfLength);

        if (halfTime <= 0) {
            Toast.makeText(this, R.string.alert_match_option_invalid_half_length, Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, extra time off with "0" passes, but extra time on with "0" is rejected.
        if (sbExtraTime.isChecked() && extraHalfTime <= 0) {
            Toast.makeText(this, R.string.alert_match_option_invalid_extra_half_length, Toast.LENGTH_SHORT).show();
            return;
        }

        game.half_time = halfTime;
        // With extra time off, the game keeps its previous extra_half_time, and that value is what
        // the request sends.
        if (sbExtraTime.isChecked()) {
            if (extraHalfTime > 0)
                game.extra_half_time = extraHalfTime;
        }
        game.has_extra_time = sbExtraTime.isChecked();
        game.has_penalty = sbPenalty.isChecked();
        game.is_rolling_sub = sbRollingSub.isChecked();
        // The spinner index maps straight into MATCH_PERIOD_LIST because both were built in the
        // same order.
        game.match_period_id = AppConstants.MATCH_PERIOD_LIST.get(selectedPeriod).id;

        // Saved before the request, so it persists even when there is no token or the request
        // fails.
        SharedPrefsUtils.setRecordPlayerDetails(this, sbPlayerDetail.isChecked());

        // API call
        String token = SharedPrefsUtils.getUserToken(this);
        // Without a token the game has already been changed in memory, but no request is sent, the
        // screen stays open and no result is set.
        if (token == null)
            return;

        UIUtils.showProgressDlg(this);

        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("match_period_id", game.match_period_id);
        jsonBody.addProperty("half_time", game.half_time);
        jsonBody.addProperty("extra_half_time", game.extra_half_time);
        // The server receives the booleans as 1 or 0.
        jsonBody.addProperty("has_extra_time", game.has_extra_time ? 1 : 0);
        jsonBody.addProperty("has_penalty", game.has_penalty ? 1 : 0);
        jsonBody.addProperty("is_rolling_sub", game.is_rolling_sub ? 1 : 0);

        RequestBody bodyRequest = RequestBody.create(jsonBody.toString(), MediaType.parse("application/json; charset=utf-8"));

        Call<JsonObject> res = ApiClient.getApiClient().updateMatchSetting("Bearer " + token, game.id, bodyRequest);
        res.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MatchOptionActivity.this);
                // Only an exact 200 closes the screen. A network failure shows the same message as
                // a refused save.
                if (response.code() == 200) {
                    response.body().getAsJsonObject();

                    Intent intent = new Intent();
                    // The game carries the values just written, so the caller receives the updated
                    // settings.
                    intent.putExtra("game", game);
                    setResult(Activity.RESULT_OK, intent);

                    finish();

                    overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
                } else {
                    Toast.makeText(MatchOptionActivity.this, R.string.alert_match_option_store_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MatchOptionActivity.this);
                Toast.makeText(MatchOptionActivity.this, R.string.alert_match_option_store_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_save) {
            onSaveGameOption();
        }
    }

}
