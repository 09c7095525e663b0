/*
 * Supplies rows for a list of upcoming games, each showing both teams' logos and names, the
 * competition and season, the venue, and the kick-off time split into time, day and month. Counts
 * and item lookups treat a null list as empty. A missing venue or time is shown as "--" instead of
 * formatted text.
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

/**
 * Adapter dùng để hiển thị một danh sách upcoming game.
 */

public class UpcomingGameAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Game> upcomingGameList;

    public UpcomingGameAdapter(Context context, ArrayList<Game> upcomingGameList) {
        this.context = context;
        this.upcomingGameList = upcomingGameList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView runs only for games that exist.
        return upcomingGameList != null ? upcomingGameList.size() : 0;
    }

    @Override
    public Game getItem(int position) {
        return upcomingGameList != null ? upcomingGameList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.row_upcoming_game, parent, false);
        Game upcomingGame = getItem(position);

        CircleImageView ivLocalTeamLogo = convertView.findViewById(R.id.iv_local_team_logo);
        CircleImageView ivVisitorTeamLogo = convertView.findViewById(R.id.iv_visitor_team_logo);
        TextView tvLocalTeamName = convertView.findViewById(R.id.tv_local_team_name);
        TextView tvVisitorTeamName = convertView.findViewById(R.id.tv_visitor_team_name);
        TextView tvInfo = convertView.findViewById(R.id.tv_info);
        TextView tvVenue = convertView.findViewById(R.id.tv_venue);
        TextView tvDateTime = convertView.findViewById(R.id.tv_date_time);
        TextView tvDateMonth = convertView.findViewById(R.id.tv_date_month);
        TextView tvDateDay = convertView.findViewById(R.id.tv_date_day);

        // The local and visitor logos go through the same helper, each with its own thumbnail
        // field.
        UIUtils.setTeamLogoImage(context, upcomingGame.local_logo_thumb, ivLocalTeamLogo);
        UIUtils.setTeamLogoImage(context, upcomingGame.visitor_logo_thumb, ivVisitorTeamLogo);
        tvLocalTeamName.setText(upcomingGame.local_team_name);
        tvVisitorTeamName.setText(upcomingGame.visitor_team_name);
        // Competition and season are joined with " - ", so "Cup" and "Spring" show as "Cup -
        // Spring".
        tvInfo.setText(upcomingGame.competition + " - " + upcomingGame.season);
        // A null venue shows "--" in place of a name.
        tvVenue.setText(upcomingGame.venue == null ? "--" : upcomingGame.venue);
        // Each of the three date fields checks time for null on its own and shows "--" when it is
        // absent; otherwise Util formats the same time value into time, day and month.
        tvDateTime.setText(upcomingGame.time == null ? "--" : Util.getTime(upcomingGame.time));
        tvDateDay.setText(upcomingGame.time == null ? "--" : Util.getDay(upcomingGame.time));
        tvDateMonth.setText(upcomingGame.time == null ? "--" : Util.getMonth(upcomingGame.time));

        return convertView;
    }
}
