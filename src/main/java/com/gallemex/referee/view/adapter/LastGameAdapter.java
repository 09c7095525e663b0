/*
 * Fills a list with one row per past game, showing both team logos and names, competition and
 * season, venue, date parts, the score and total card counts. The list widget calls getCount, then
 * getView for each position, and getView reads its game through getItem. A null list counts as
 * empty, so no row is requested and getItem's null result is never reached from here. Each row is
 * built from a newly inflated layout, so nothing carries over between rows.
 */
package com.gallemex.referee.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallemex.referee.R;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.Game;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LastGameAdapter extends BaseAdapter {
    private ArrayList<Game> lastGameList;
    private Context context;

    public LastGameAdapter(Context context, ArrayList<Game> lastGameList) {
        this.context = context;
        this.lastGameList = lastGameList;
    }

    @Override
    public int getCount() {
        return lastGameList != null ? lastGameList.size() : 0;
    }

    @Override
    public Game getItem(int i) {
        return lastGameList != null ? lastGameList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The recycled view argument is not used. Passing the parent with attachToRoot false lets
        // the layout's parameters apply without adding the row to the parent.
        View _view = inflater.inflate(R.layout.row_last_game, viewGroup, false);
        Game game = getItem(i);
        CircleImageView ivLocalTeamLogo = _view.findViewById(R.id.iv_local_team_logo);
        CircleImageView ivVisitorTeamLogo = _view.findViewById(R.id.iv_visitor_team_logo);
        TextView tvVisitorTeamName = _view.findViewById(R.id.tv_visitor_team_name);
        TextView tvLocalTeamName = _view.findViewById(R.id.tv_local_team_name);
        TextView tvInfo = _view.findViewById(R.id.tv_info);
        TextView tvScore = _view.findViewById(R.id.tv_score);
        TextView tvPenaltyScore = _view.findViewById(R.id.tv_penalty_score);
        TextView tvVenue = _view.findViewById(R.id.tv_venue);
        TextView tvTime = _view.findViewById(R.id.tv_date_time);
        TextView tvMonth = _view.findViewById(R.id.tv_date_month);
        TextView tvDay = _view.findViewById(R.id.tv_date_day);
        TextView tvYellowCardCnt = _view.findViewById(R.id.tv_yellow_card_cnt);
        TextView tvRedCardCnt = _view.findViewById(R.id.tv_red_card_cnt);
        UIUtils.setTeamLogoImage(context, game.local_logo_thumb, ivLocalTeamLogo);
        UIUtils.setTeamLogoImage(context, game.visitor_logo_thumb, ivVisitorTeamLogo);
        tvLocalTeamName.setText(game.local_team_name);
        tvVisitorTeamName.setText(game.visitor_team_name);
        tvInfo.setText(game.competition + " - " + game.season);

        // A missing venue or time shows "--". The three date fields are all derived from the same
        // time value through Util.
        tvVenue.setText(game.venue == null ? "--" : game.venue);
        tvTime.setText(game.time == null ? "--" : Util.getTime(game.time));
        tvDay.setText(game.time == null ? "--" : Util.getDay(game.time));
        tvMonth.setText(game.time == null ? "--" : Util.getMonth(game.time));

        // When match_info is present the figures come from it. Cards are summed across both teams,
        // so 2 local and 1 visitor yellow cards show "3".
        if(game.match_info != null) {
            tvYellowCardCnt.setText(String.valueOf(game.match_info.local_yellow_card_cnt
                    + game.match_info.visitor_yellow_card_cnt));
            tvRedCardCnt.setText(String.valueOf(game.match_info.local_red_card_cnt
                    + game.match_info.visitor_red_card_cnt));

            tvScore.setText(game.match_info.local_goal + " : "
                    + game.match_info.visitor_goal);
            tvPenaltyScore.setText(game.match_info.local_penalty_score + " : "
                + game.match_info.visitor_penalty_score);
            // The penalty line is shown only when a shoot-out was played, though its text is set
            // either way.
            tvPenaltyScore.setVisibility(game.match_info.is_penalty_played ? View.VISIBLE : View.GONE);
        }
        else {
            // Without match_info only the stored results are used, with each null side shown as
            // "0" (e.g. "2 : 0"). The card counts keep the layout's text.
            tvScore.setText((game.local_result != null ? game.local_result : "0") + " : "
                    + (game.visitor_result != null ? game.visitor_result : "0"));
            tvPenaltyScore.setVisibility(View.GONE);
        }

        return _view;
    }


}
