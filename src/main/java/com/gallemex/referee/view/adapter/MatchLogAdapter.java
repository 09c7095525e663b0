/*
 * Shows the live match log as a list, newest event first, one row per MatchLog with its time, an
 * event label in the event's colour and a detail line. getItem reverses the index, and getView
 * uses the entry it returns to choose text and colour by event type. Rows are freshly inflated
 * each time, and a null list reports zero rows.
 */
package com.gallemex.referee.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallemex.referee.R;
import com.gallemex.referee.common.enums.SELECTED_TEAM;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.MatchLog;

import java.util.ArrayList;

public class MatchLogAdapter extends BaseAdapter {
    private ArrayList<MatchLog> matchLogList;
    private Context context;

    public MatchLogAdapter(Context context, ArrayList<MatchLog> matchLogList) {
        this.context = context;
        this.matchLogList = matchLogList;
    }

    @Override
    public int getCount() {
        return matchLogList != null ? matchLogList.size() : 0;
    }

    @Override
    public MatchLog getItem(int i) {
        // Position i maps to entry size - i - 1. With 5 entries, position 0 shows entry 4, the
        // latest added, and position 4 shows entry 0.
        return matchLogList != null ? matchLogList.get(matchLogList.size() - i - 1) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MatchLog log = getItem(i);
        LayoutInflater inflater = LayoutInflater.from(context);
        View _view = inflater.inflate(R.layout.row_match_log, viewGroup, false);
        TextView tvTime = _view.findViewById(R.id.tv_match_log_time);
        TextView tvEvent = _view.findViewById(R.id.tv_match_log_event);
        TextView tvDetail = _view.findViewById(R.id.tv_match_log_detail);
        tvTime.setText(log.time);
        // Any team other than LOCAL_TEAM, including a null value, is labelled "AWA".
        String team = log.event_team == SELECTED_TEAM.LOCAL_TEAM ? "HOM" : "AWA";
        // An exception while filling the row is caught and dropped. The row is still returned with
        // whatever was set before the failure, for example only the time.
        try {
            switch (log.match_event) {
                case EVENT_GOAL:
                    tvEvent.setText(R.string.goal);
                    tvEvent.setTextColor(context.getColor(R.color.goal));
                    // The detail line reads goal type, team and player, e.g. "<goal type> | HOM |
                    // 9. Name". Without a linked member, only the number and ". " are shown.
                    tvDetail.setText(Util.goalType(log.goal_type) + " | " + team + " | " +
                            (log.team_member != null ? (log.team_member.player_number + ". " + log.team_member.full_name) : (log.player_number + ". ")));
                    break;
                case EVENT_PENALTY:
                    tvEvent.setText(R.string.penalty);
                    tvEvent.setTextColor(context.getColor(log.is_penalty_scored ? R.color.goal : R.color.no_goal));
                    // The label colour and the first detail word both follow is_penalty_scored.
                    tvDetail.setText((log.is_penalty_scored ? "Scored" : "Not Score") + " | " + team + " | " +
                            (log.team_member != null ? (log.team_member.player_number + ". " + log.team_member.full_name) : (log.player_number + ". ")));
                    break;
                case EVENT_SUB:
                    tvEvent.setText(R.string.sub);
                    tvEvent.setTextColor(context.getColor(R.color.sub_in));
                    // The outgoing player is listed before the incoming one. Each falls back to
                    // its bare number when no member is linked.
                    tvDetail.setText(team + " | Off->" + (log.team_member_out != null ? (log.team_member_out.player_number + ". " + log.team_member_out.full_name) : (log.player_number_out + ". "))
                            + " | On->" + (log.team_member != null ? (log.team_member.player_number + ". " + log.team_member.full_name) : (log.player_number + ". ")));
                    break;
                case EVENT_YELLOW_CARD:
                    tvEvent.setText(R.string.yellow_card);
                    tvEvent.setTextColor(context.getColor(R.color.yellow_card));
                    // Card rows start with the misconduct code read from log.misconduct.
                    tvDetail.setText(log.misconduct.code + " | " + team + " | " +
                            (log.team_member != null ? (log.team_member.player_number + ". " + log.team_member.full_name) : (log.player_number + ". ")));
                    break;
                case EVENT_RED_CARD:
                    tvEvent.setText(R.string.red_card);
                    tvEvent.setTextColor(context.getColor(R.color.red_card));
                    tvDetail.setText(log.misconduct.code + " | " + team + " | " +
                            (log.team_member != null ? (log.team_member.player_number + ". " + log.team_member.full_name) : (log.player_number + ". ")));
                    break;
            }
        }
            catch (Exception ignored) {
            }
        return _view;
    }


}
