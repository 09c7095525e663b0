/*
 * Shows the outcome of a finished fixture: team identities, score, venue and date in a header, and
 * a three-tab pager for detail. The Game parcel from the intent must be read before the views are
 * built, because the pager adapter is constructed with it. The header prefers the game's
 * match_info for the score and penalty line and otherwise falls back to the plain result fields.
 * The edit action forwards the same game to the result editor.
 */
package com.gallemex.referee.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.gallemex.referee.R;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.view.adapter.MatchResultPagerAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

public class MatchResultActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private CircleImageView ivLocalLogo, ivVisitorLogo;
    private TextView tvLocalTeamName, tvVisitorTeamName;
    private TextView tvInfo;
    private TextView tvScore, tvPenaltyScore;

    private TextView tvVenue;
    private TextView tvDateTime, tvDateMonth, tvDateDay;

    private TabLayout tabLayout;
    private ViewPager2 matchResultPager;
    private MatchResultPagerAdapter matchResultPagerAdapter;
    /**
     * Tab titles indexed by pager position, so the adapter's page count must not exceed these
     * three entries.
     */
    private final static String[] MATCH_RESULT_TAB_STRING = {"Teams", "Match", "Stats"};

    private Game game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_result);

        // Runs before initView because the pager adapter created there is handed the game.
        getIntentData();
        initView();
        showMatchData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result_match, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
        } else if (item.getItemId() == R.id.action_edit) {
            goToMatchResultEdit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }

    void getIntentData() {
        game = getIntent().getParcelableExtra("game");
    }

    void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ivLocalLogo = findViewById(R.id.iv_local_team_logo);
        ivVisitorLogo = findViewById(R.id.iv_visitor_team_logo);

        tvLocalTeamName = findViewById(R.id.tv_local_team_name);
        tvVisitorTeamName = findViewById(R.id.tv_visitor_team_name);

        tvInfo = findViewById(R.id.tv_info);

        tvScore = findViewById(R.id.tv_score);
        tvPenaltyScore = findViewById(R.id.tv_penalty_score);

        tvVenue = findViewById(R.id.tv_venue);
        tvDateTime = findViewById(R.id.tv_date_time);
        tvDateMonth = findViewById(R.id.tv_date_month);
        tvDateDay = findViewById(R.id.tv_date_day);

        tabLayout = findViewById(R.id.tab_layout);

        matchResultPager = findViewById(R.id.match_result_pager);
        matchResultPagerAdapter = new MatchResultPagerAdapter(this, game);
        matchResultPager.setAdapter(matchResultPagerAdapter);
        // Keeps up to three pages on each side of the visible one alive off screen, so switching
        // tabs does not rebuild them.
        matchResultPager.setOffscreenPageLimit(3);

        new TabLayoutMediator(tabLayout, matchResultPager, (tab, position) -> tab.setText(MATCH_RESULT_TAB_STRING[position])).attach();
    }

    @SuppressLint("SetTextI18n")
    void showMatchData() {
        // With no game the header keeps its layout defaults, while the pager has already been
        // built with a null game.
        if (game == null) {
            return;
        }
        UIUtils.setTeamLogoImage(this, game.local_logo_thumb, ivLocalLogo);
        UIUtils.setTeamLogoImage(this, game.visitor_logo_thumb, ivVisitorLogo);
        tvLocalTeamName.setText(game.local_team_name);
        tvVisitorTeamName.setText(game.visitor_team_name);
        tvInfo.setText(game.competition +" - "+game.season);

        tvVenue.setText(game.venue == null ? "--" : game.venue);
        // A null time shows "--" in all three date fields rather than being passed to the date
        // helpers.
        tvDateTime.setText(game.time == null ? "--" : Util.getTime(game.time));
        tvDateDay.setText(game.time == null ? "--" : Util.getDay(game.time));
        tvDateMonth.setText(game.time == null ? "--" : Util.getMonth(game.time));

        // Recorded match details take priority: they supply both the regular score and the penalty
        // score.
        if (game.match_info != null) {
            tvScore.setText(game.match_info.local_goal + " : " + game.match_info.visitor_goal);
            tvPenaltyScore.setText(game.match_info.local_penalty_score + " : " + game.match_info.visitor_penalty_score);
            // The penalty line is shown only when a shootout was played; otherwise it is hidden
            // and takes no space.
            tvPenaltyScore.setVisibility(game.match_info.is_penalty_played ? View.VISIBLE : View.GONE);
        } else {
            // Missing results count as zero on either side, e.g. a local result of 2 with no
            // visitor result shows "2 : 0".
            tvScore.setText((game.local_result == null ? "0" : game.local_result) + " : " + (game.visitor_result== null ? "0" : game.visitor_result));
            tvPenaltyScore.setVisibility(View.GONE);
        }
    }

    void goToMatchResultEdit() {
        Intent intent = new Intent(this, MatchResultEditActivity.class);
        intent.putExtra("game", game);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }
}
