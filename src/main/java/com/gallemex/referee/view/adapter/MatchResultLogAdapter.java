/*
 * Shows the finished match's event log as a list, newest first. Each row has the minute, team
 * short name and logo, an event icon, member photos and a text line. getItem reverses the index
 * over the stored list, getView fills a freshly inflated row for that entry, and getTeamShortName
 * derives the team label from the stored game. Photos fall back to a default member drawable
 * whenever the member or its thumbnail is missing, and the event type picks the icon, the text
 * format and which photos are visible.
 */
package com.gallemex.referee.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallemex.referee.R;
import com.gallemex.referee.common.enums.GOAL_TYPE;
import com.gallemex.referee.common.enums.SELECTED_TEAM;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchLog;

import java.util.ArrayList;

public class MatchResultLogAdapter extends BaseAdapter {
    private ArrayList<MatchLog> matchLogList;
    private Context context;
    private Game game;

    public MatchResultLogAdapter(Context context, ArrayList<MatchLog> matchLogList, Game game) {
        this.context = context;
        this.matchLogList = matchLogList;
        this.game = game;
    }

    @Override
    public int getCount() {
        return matchLogList != null ? matchLogList.size() : 0;
    }

    @Override
    public MatchLog getItem(int i) {
        // Position i maps to entry size - i - 1, so the last entry added appears at the top. A
        // null list reports zero rows.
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
        View _view = inflater.inflate(R.layout.row_match_result_log, viewGroup, false);
        TextView tvTime = _view.findViewById(R.id.tv_match_time);
        TextView tvTeamName = _view.findViewById(R.id.tv_team_name);
        ImageView ivTeamLogo = _view.findViewById(R.id.iv_team_logo);
        ImageView ivMatchEvent = _view.findViewById(R.id.iv_match_event);
        TextView tvPlayerInfo = _view.findViewById(R.id.tv_player_info);
        ImageView ivTeamMember = _view.findViewById(R.id.iv_team_member);
        ImageView ivTeamMemberAssist = _view.findViewById(R.id.iv_team_member_assist);
        LinearLayout llSub = _view.findViewById(R.id.ll_sub);
        ImageView ivTeamMemberIn = _view.findViewById(R.id.iv_team_member_in);
        ImageView ivTeamMemberOut = _view.findViewById(R.id.iv_team_member_out);

        // The "MIN" marker is removed from the stored time, so "45MIN" shows as "45".
        tvTime.setText(log.time.replace("MIN", ""));
        tvTeamName.setText(getTeamShortName(log.event_team));

        // The logo follows the event team: LOCAL_TEAM uses the local thumbnail, and any other
        // value uses the visitor one.
        UIUtils.setTeamLogoImage(context, log.event_team == SELECTED_TEAM.LOCAL_TEAM ?
                game.local_logo_thumb : game.visitor_logo_thumb, ivTeamLogo);

        // The main photo and the substitution "in" photo both come from team_member, since in a
        // substitution the member is the player coming on.
        if (log.team_member != null && log.team_member.img_member_thumb != null) {
            UIUtils.setImageToView(context, log.team_member.img_member_thumb, ivTeamMember);
            UIUtils.setImageToView(context, log.team_member.img_member_thumb, ivTeamMemberIn);
        }
        else {
            ivTeamMember.setImageResource(R.drawable.member);
            ivTeamMemberIn.setImageResource(R.drawable.member);
        }

        if (log.team_member_assist != null && log.team_member_assist.img_member_thumb != null) {
            UIUtils.setImageToView(context, log.team_member_assist.img_member_thumb, ivTeamMemberAssist);
        }
        else {
            ivTeamMemberAssist.setImageResource(R.drawable.member);
        }

        if (log.team_member_out != null && log.team_member_out.img_member_thumb != null) {
            UIUtils.setImageToView(context, log.team_member_out.img_member_thumb, ivTeamMemberOut);
        }
        else {
            ivTeamMemberOut.setImageResource(R.drawable.member);
        }

        String msg = "";

        // These are the defaults: the single player photo is shown and the substitution block is
        // hidden, and only the substitution case swaps them. The assist photo is set visible only
        // for a scored goal with an assist; otherwise it keeps the layout's visibility.
        ivTeamMember.setVisibility(View.VISIBLE);
        llSub.setVisibility(View.GONE);

        switch (log.match_event) {
            case EVENT_GOAL:
                // Own goals get their own icon and an "(OG)" suffix, and never show an assist.
                if(log.goal_type == GOAL_TYPE.GOAL_OWN) {
                    ivMatchEvent.setImageResource(R.drawable.own_goal);
                    msg = String.format("%d. %s (OG)", log.player_number,
                            log.team_member != null ? log.team_member.full_name : "");
                }
                else {
                    ivMatchEvent.setImageResource(R.drawable.goal);
                    msg = String.format("%d. %s", log.player_number,
                            log.team_member != null ? log.team_member.full_name : "");

                    // An assist is shown only for GOAL_SCORE when an assist number above zero or
                    // an assist member exists, e.g. "9. Name << 7. Other". An assist number of 0
                    // with no member means no assist.
                    if(log.goal_type == GOAL_TYPE.GOAL_SCORE &&
                            (log.player_number_assist > 0 || log.team_member_assist != null)){
                        msg = String.format("%d. %s << %d. %s", log.player_number,
                                log.team_member != null ? log.team_member.full_name : "",
                                log.player_number_assist,
                                log.team_member_assist != null ? log.team_member_assist.full_name : "");

                        ivTeamMemberAssist.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case EVENT_PENALTY:
                // A missed penalty uses the failed icon and an "(X)" suffix.
                if(log.is_penalty_scored) {
                    ivMatchEvent.setImageResource(R.drawable.penalty);
                    msg = String.format("%d. %s", log.player_number,
                            log.team_member != null ? log.team_member.full_name : "");
                }
                else {
                    ivMatchEvent.setImageResource(R.drawable.penalty_failed);
                    msg = String.format("%d. %s (X)", log.player_number,
                            log.team_member != null ? log.team_member.full_name : "");
                }
                break;
            case EVENT_SUB:
                ivTeamMember.setVisibility(View.GONE);
                llSub.setVisibility(View.VISIBLE);
                ivMatchEvent.setImageResource(R.drawable.sub);
                // The text reads incoming first, then outgoing: "12. In <> 9. Out".
                msg = String.format("%d. %s <> %d. %s", log.player_number,
                        log.team_member != null ? log.team_member.full_name : "",
                        log.player_number_out,
                        log.team_member_out != null ? log.team_member_out.full_name : "");
                break;
            case EVENT_YELLOW_CARD:
                ivMatchEvent.setImageResource(R.drawable.yellow_card);
                // Cards show the misconduct code in brackets, or empty brackets when misconduct is
                // null.
                msg = String.format("%d. %s (%s)",
                        log.player_number,
                        log.team_member != null ? log.team_member.full_name : "",
                            log.misconduct != null ? log.misconduct.code : "");
                break;
            case EVENT_RED_CARD:
                ivMatchEvent.setImageResource(R.drawable.red_card);
                msg = String.format("%d. %s (%s)",
                        log.player_number,
                        log.team_member != null ? log.team_member.full_name : "",
                        log.misconduct != null ? log.misconduct.code : "");
                break;
        }

        // A match_event value outside these five cases leaves msg as an empty string.
        tvPlayerInfo.setText(msg);

        return _view;
    }

    /**
     * Prefers the game's stored short name and, when it is null or empty, derives one from the
     * full name through Util. When both sides end up equal, "-L" and "-V" are appended, so two
     * "CAM" teams read "CAM-L" and "CAM-V". The names are recomputed on every call, and any team
     * other than LOCAL_TEAM gets the away name.
     */
    String getTeamShortName(SELECTED_TEAM event_team) {
        String shortHomeTeam = this.game.local_team_short_name != null &&
                !this.game.local_team_short_name.isEmpty() ? this.game.local_team_short_name :
                Util.getTeamShortName(this.game.local_team_name);
        String shortAwayTeam = this.game.visitor_team_short_name  != null &&
                !this.game.visitor_team_short_name.isEmpty() ? this.game.visitor_team_short_name :
                Util.getTeamShortName(this.game.visitor_team_name);
        if(shortHomeTeam.equals(shortAwayTeam)) {
            shortHomeTeam += "-L";
            shortAwayTeam += "-V";
        }

        return event_team == SELECTED_TEAM.LOCAL_TEAM ? shortHomeTeam : shortAwayTeam;
    }
}
