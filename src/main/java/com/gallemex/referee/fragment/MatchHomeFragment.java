/*
 * Shows the home team's short name and logo, and forwards taps on the card, substitution and goal
 * buttons to MatchFragmentCallback as events of the local team. A single static instance is
 * shared: getInstance builds it on first use, onAttach hands the role to a page the fragment
 * manager recreated, and onDestroy drops it. The match status comes from outside through
 * updateMatchStatus and gates every event in onMatchEvent. The game has to be present before
 * onCreateView, because showData reads its logo and names.
 */
package com.gallemex.referee.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallemex.referee.R;
import com.gallemex.referee.common.callback.MatchFragmentCallback;
import com.gallemex.referee.common.enums.MATCH_EVENT;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.enums.SELECTED_TEAM;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.TeamMember;

import java.util.ArrayList;

public class MatchHomeFragment extends Fragment implements View.OnClickListener{

    //UI components
    private ImageView ivTeamLogo;
    private TextView tvTeamShortName;

    /**
     * Until the host calls updateMatchStatus, this default makes every event tap answer with the
     * kick-off toast.
     */
    private MATCH_STATUS matchStatus = MATCH_STATUS.IDLE_FIRST;
    private ArrayList<TeamMember> teamMemberList = new ArrayList<>();

    //data components
    private MatchFragmentCallback matchFragmentCallback;

    private Game game;

    /**
     * Singleton implementation
     */
    public static MatchHomeFragment fragment;

    /**
     * Used by the fragment manager when it recreates the page after a rotation or a process
     * restore. onAttach then takes the game from the arguments and the callback from the activity.
     */
    public MatchHomeFragment() {
    }

    public MatchHomeFragment(MatchFragmentCallback matchFragmentCallback, Game game) {
        this.matchFragmentCallback = matchFragmentCallback;
        this.game = game;
        Bundle arguments = new Bundle();
        // Keeping the game in the arguments lets onAttach restore it under the "game" key when the
        // page is rebuilt without this constructor.
        arguments.putParcelable("game", game);
        setArguments(arguments);
    }

    public static MatchHomeFragment getInstance(MatchFragmentCallback matchFragmentCallback, Game game) {
        // A second call returns the existing page unchanged and ignores the game and callback it
        // was given, until onDestroy clears the field.
        if (fragment == null) {
            fragment = new MatchHomeFragment(matchFragmentCallback, game);
        }

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A recreated page takes its game and the activity as callback, and becomes the instance
        // that getInstance returns, so status updates reach the page shown.
        if (game == null) {
            game = getArguments().getParcelable("game");
            matchFragmentCallback = (MatchFragmentCallback) context;
            fragment = this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this reset, getInstance would keep handing out a destroyed page.
        fragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_home, container, false);

        initView(view);

        // This depends on initView having already found the name and logo views.
        showData();
        return view;
    }

    void initView(View view) {

        tvTeamShortName = view.findViewById(R.id.tv_team_short_name);
        ivTeamLogo = view.findViewById(R.id.iv_team_logo);


        view.findViewById(R.id.ll_yellow_card).setOnClickListener(this);
        view.findViewById(R.id.ll_red_card).setOnClickListener(this);
        view.findViewById(R.id.ll_sub).setOnClickListener(this);
        view.findViewById(R.id.ll_goal).setOnClickListener(this);
        view.findViewById(R.id.tv_back).setOnClickListener(this);

    }

    void showData() {
        String teamShortName = getTeamShortName();
        tvTeamShortName.setText(teamShortName);
        // set team logo
        UIUtils.setTeamLogoImage(this.getActivity(), game.local_logo_thumb, ivTeamLogo);

    }

    String getTeamShortName() {
        // Missing or empty short names are replaced with labels made from the full names, and the
        // visitor's label is needed only to check for a clash.
        String localTeamName = (game.local_team_short_name != null && !game.local_team_short_name.isEmpty()) ? game.local_team_short_name : Util.getTeamShortName(game.local_team_name);
        String visitorTeamName = (game.visitor_team_short_name != null && !game.visitor_team_short_name.isEmpty()) ? game.visitor_team_short_name : Util.getTeamShortName(game.visitor_team_name);
        // If both teams share a label, for example "AME", this page shows "AME-L", matching the
        // "-V" the visitor page adds in the same case.
        if (localTeamName.equals(visitorTeamName)) {
            return localTeamName + "-L";
        }
        return localTeamName;
    }

    void backToMain() {
        if (matchFragmentCallback != null) {
            matchFragmentCallback.onBackClicked();
        }
    }

    /**
     * When a match event happens
     */
    void onMatchEvent(MATCH_EVENT matchEvent) {
        // Taps made while waiting for a kick-off only remind the user to start the period.
        if (matchStatus == MATCH_STATUS.IDLE_FIRST || matchStatus == MATCH_STATUS.IDLE_SECOND || matchStatus == MATCH_STATUS.IDLE_FIRST_EXTRA || matchStatus == MATCH_STATUS.IDLE_SECOND_EXTRA) {
            Toast.makeText(getActivity(), R.string.match_event_kick_off, Toast.LENGTH_SHORT).show();
            return;
        }
        // After full time, during penalties or once the match is finished, events are blocked, and
        // every other status reaches the callback.
        if (matchStatus == MATCH_STATUS.IDLE_FULL || matchStatus == MATCH_STATUS.IDLE_PENALTY || matchStatus == MATCH_STATUS.PENALTY || matchStatus == MATCH_STATUS.MATCH_FINISHED) {
            Toast.makeText(getActivity(), R.string.action_not_allowed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (matchFragmentCallback != null) {
            matchFragmentCallback.onMatchEvent(matchEvent, SELECTED_TEAM.LOCAL_TEAM);
        }
    }

    // update the match status
    public void updateMatchStatus(MATCH_STATUS matchStatus) {
        this.matchStatus = matchStatus;
    }

    @Override
    public void onClick(View view) {
        // Ids other than the five wired in initView are ignored.
        switch (view.getId()) {
            //back
            case R.id.tv_back:
                backToMain();
                break;
            //Yellow card
            case R.id.ll_yellow_card:
                onMatchEvent(MATCH_EVENT.EVENT_YELLOW_CARD);
                break;
            //Red card
            case R.id.ll_red_card:
                onMatchEvent(MATCH_EVENT.EVENT_RED_CARD);
                break;
            //Sub
            case R.id.ll_sub:
                onMatchEvent(MATCH_EVENT.EVENT_SUB);
                break;
            //Goal
            case R.id.ll_goal:
                onMatchEvent(MATCH_EVENT.EVENT_GOAL);
                break;

        }
    }
}
