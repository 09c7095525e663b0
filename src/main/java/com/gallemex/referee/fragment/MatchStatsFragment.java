/*
 * Shows whole-match statistics for one game by adding the local and visitor counts from
 * game.match_info: yellow cards, red cards, goals, penalty attempts and penalties scored. Failed
 * penalties are derived as attempts minus scores. The values are written once, when the view is
 * created.
 */
package com.gallemex.referee.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallemex.referee.R;
import com.gallemex.referee.model.Game;

public class MatchStatsFragment extends Fragment {
    private Game game;

    /**
     * Like MatchLogFragment, only the first call creates the fragment. Until it is destroyed, later
     * calls return it with the first game, ignoring the game passed.
     */
    public static MatchStatsFragment fragment;
    public static MatchStatsFragment getInstance(Game game) {
        if(fragment == null){
            fragment = new MatchStatsFragment(game);
        }
        return fragment;
    }

    /**
     * Used by the fragment manager when it recreates the tab; onCreate then takes the game from
     * the arguments.
     */
    public MatchStatsFragment() {
    }

    public MatchStatsFragment(Game game) {
        this.game = game;
        Bundle arguments = new Bundle();
        arguments.putParcelable("game", game);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the no-argument path leaves game null, so the "game" argument restores it before
        // onCreateView reads match_info.
        if(game == null) game = getArguments().getParcelable("game");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the next getInstance create a new fragment for the
        // game it is passed.
        fragment = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_stats, container, false);

        TextView tvYellowCard = view.findViewById(R.id.tv_yellow_card_cnt);
        TextView tvRedCard = view.findViewById(R.id.tv_red_card_cnt);
        TextView tvGoalCnt = view.findViewById(R.id.tv_goal_cnt);
        TextView tvOwnGoalCnt = view.findViewById(R.id.tv_own_goal_cnt);
        TextView tvPenaltyScoreCnt = view.findViewById(R.id.tv_penalty_score_cnt);
        TextView tvPenaltyFailCnt = view.findViewById(R.id.tv_penalty_fail_cnt);
        TextView tvPenaltyAttemptCnt = view.findViewById(R.id.tv_penalty_attempts_cnt);

        // Without match info, the counters keep whatever text the layout gives them.
        if(game.match_info != null){
            tvYellowCard.setText(String.valueOf(game.match_info.local_yellow_card_cnt + game.match_info.visitor_yellow_card_cnt));
            tvRedCard.setText(String.valueOf(game.match_info.local_red_card_cnt + game.match_info.visitor_red_card_cnt));
            tvGoalCnt.setText(String.valueOf(game.match_info.local_goal + game.match_info.visitor_goal));
            // Failures are not read from the data but derived. With 3 local and 2 visitor
            // attempts, and 2 plus 1 scored, attempts are 5, scores 3 and failures 2.
            int penalty_attempt = game.match_info.local_penalty_attempts + game.match_info.visitor_penalty_attempts;
            int penalty_score = game.match_info.local_penalty_score + game.match_info.visitor_penalty_score;
            tvPenaltyAttemptCnt.setText(String.valueOf(penalty_attempt));
            tvPenaltyScoreCnt.setText(String.valueOf(penalty_score));
            tvPenaltyFailCnt.setText(String.valueOf(penalty_attempt - penalty_score));
        }

        return view;
    }
}
