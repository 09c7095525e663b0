/*
 * Shows a read-only preview of one fixture before play and routes the referee to the screens that
 * act on it. onCreate binds the views, reads the Game parcel passed under "game", then fills the
 * screen from it; the held game is the single shared state that every navigation method forwards.
 * Player and line-up screens are opened per team id, the start button hands the game to the match
 * screen and closes this one, and the edit action launches the match options screen, whose
 * returned game replaces the held one.
 */
package com.gallemex.referee.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallemex.referee.R;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.Game;

import de.hdodenhof.circleimageview.CircleImageView;

public class MatchPreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView tvDateTime, tvDateMonth, tvDateDay;
    private TextView tvVenue;
    private TextView tvCompetitionSeason;
    private TextView tvDivision, tvRound;
    private TextView tvLocalTeamName, tvVisitorTeamName;
    private CircleImageView ivLocalLogo, ivVisitorLogo;
    private View vwLocalTeamColor, vwVisitorTeamColor;
    private TextView tvStartMatch;

    private Game game;

    /**
     * Registered as a field initializer so registration happens at construction, before the
     * activity reaches STARTED, which the Activity Result API requires. A canceled result or a
     * result without data leaves the current game untouched.
     */
    ActivityResultLauncher<Intent> matchOptionForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            // Replaces the held game so later navigation forwards the edited copy;
                            // the views already on screen are not redrawn here.
                            game = intent.getParcelableExtra("game");
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_preview);

        // Order matters: views must be bound before showGameData writes to them, and the game must
        // be read before showGameData dereferences it.
        initView();
        getGame();
        showGameData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview_match, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Called right after finish() so the custom exit animation replaces the default one.
            overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
        } else if (item.getItemId() == R.id.action_edit) {
            // Returns to the superclass result even for the handled edit action.
            goToMatchOption();
        }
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
        // The support action bar exists only after setSupportActionBar, so these calls must follow
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvDateTime = findViewById(R.id.tv_date_time);
        tvDateMonth = findViewById(R.id.tv_date_month);
        tvDateDay = findViewById(R.id.tv_date_day);

        tvVenue = findViewById(R.id.tv_venue);
        tvCompetitionSeason = findViewById(R.id.tv_competition_season);
        tvDivision = findViewById(R.id.tv_division);
        tvRound = findViewById(R.id.tv_round);

        tvLocalTeamName = findViewById(R.id.tv_local_team_name);
        tvVisitorTeamName = findViewById(R.id.tv_visitor_team_name);

        ivLocalLogo = findViewById(R.id.iv_local_team_logo);
        ivVisitorLogo = findViewById(R.id.iv_visitor_team_logo);
        vwLocalTeamColor = findViewById(R.id.vw_local_team_color);
        vwVisitorTeamColor = findViewById(R.id.vw_visitor_team_color);

        tvStartMatch = findViewById(R.id.tv_start_match);
        findViewById(R.id.tv_local_players).setOnClickListener(this);
        findViewById(R.id.tv_visitor_players).setOnClickListener(this);
        findViewById(R.id.tv_local_line_up).setOnClickListener(this);
        findViewById(R.id.tv_visitor_line_up).setOnClickListener(this);

        tvStartMatch.setOnClickListener(this);
    }

    /**
     * Takes the game from the launching intent; showGameData needs it to be non-null, since it
     * reads its fields without a check.
     */
    void getGame() {
        Intent intent = getIntent();
        game = intent.getParcelableExtra("game");
    }

    @SuppressLint("SetTextI18n")
    void showGameData() {
        // Any status other than IDLE_FIRST means play has already begun, so the button is
        // relabelled to resume; the same test sets the is_resume extra in goToMatchOption.
        if (game.match_status != MATCH_STATUS.IDLE_FIRST) {
            tvStartMatch.setText(R.string.resume_match);
        }
        tvDateTime.setText(Util.getTime(game.time));
        tvDateMonth.setText(Util.getMonth(game.time));
        tvDateDay.setText(Util.getDay(game.time));

        tvVenue.setText(game.venue == null ? "--" : game.venue);
        tvCompetitionSeason.setText(game.competition + " - " + game.season);
        tvDivision.setText(game.roundrobin);
        tvRound.setText("Round " + game.round);

        tvLocalTeamName.setText(game.local_team_name == null ? "--" : game.local_team_name);
        tvVisitorTeamName.setText(game.visitor_team_name == null ? "--" : game.visitor_team_name);

        UIUtils.setTeamLogoImage(this, game.local_logo_thumb, ivLocalLogo);
        UIUtils.setTeamLogoImage(this, game.visitor_logo_thumb, ivVisitorLogo);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // an empty or malformed value, so both team colors must be valid color strings like
        // "#RRGGBB".
        UIUtils.updateBackground(this, vwLocalTeamColor, Color.parseColor(game.local_team_color));
        UIUtils.updateBackground(this, vwVisitorTeamColor, Color.parseColor(game.visitor_team_color));

        // Disabled so the color swatches act only as display and take no input.
        vwLocalTeamColor.setEnabled(false);
        vwVisitorTeamColor.setEnabled(false);
    }

    /**
     * Passes only the fixture id and team id, unlike the line-up and match screens, which receive
     * the whole game parcel.
     */
    void goToTeamPlayers(int teamId) {
        Intent intent = new Intent(this, TeamPlayersActivity.class);
        intent.putExtra("fixture_id", game.id);
        intent.putExtra("team_id", teamId);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }

    void goToLineUp(int teamId) {
        Intent intent = new Intent(this, LineUpActivity.class);
        intent.putExtra("game", game);
        intent.putExtra("team_id", teamId);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }

    /**
     * finish() after starting the match removes this preview from the back stack, so leaving the
     * match screen does not return here.
     */
    void goToMatch() {
        Intent intent = new Intent(this, MatchActivity.class);
        intent.putExtra("game", game);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
        finish();
    }

    void goToMatchOption() {
        Intent intent = new Intent(this, MatchOptionActivity.class);
        intent.putExtra("game", game);
        // True when the match has left IDLE_FIRST, matching the resume label shown on the start
        // button.
        intent.putExtra("is_resume",game.match_status != MATCH_STATUS.IDLE_FIRST);
        matchOptionForResult.launch(intent);
        overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }

    @Override
    public void onClick(View v) {
        // Each team button passes the matching side's id, so the same screen serves both the local
        // and the visitor team.
        switch (v.getId()) {
            case R.id.tv_local_players:
                goToTeamPlayers(game.local_team_id);
                break;
            case R.id.tv_visitor_players:
                goToTeamPlayers(game.visitor_team_id);
                break;
            case R.id.tv_local_line_up:
                goToLineUp(game.local_team_id);
                break;
            case R.id.tv_visitor_line_up:
                goToLineUp(game.visitor_team_id);
                break;
            case R.id.tv_start_match:
                goToMatch();
                break;
            default:
                break;
        }
    }
}
