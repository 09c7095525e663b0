/*
 * Drives a RecyclerView that shows one team's sheet as a single flat list: a line-up heading, one
 * row per team member with that member's match events and assists, a team-officials heading, and a
 * manager row. getItemCount and getItemViewType map each adapter position onto one of these four
 * kinds from the member list size. onCreateViewHolder inflates the matching layout into a holder,
 * and onBindViewHolder dispatches to a bind method, shifting member positions by one to skip the
 * heading. The member list and the manager are set once in the constructor and read on every bind.
 */
package com.gallemex.referee.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallemex.referee.R;
import com.gallemex.referee.common.enums.GOAL_TYPE;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.model.MatchLog;
import com.gallemex.referee.model.TeamMemberWithLog;
import com.gallemex.referee.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter dùng để hiển thị thông tin line-up và team officials.
 */

public class TeamInfoAdapter extends RecyclerView.Adapter {

    /**
     * Returned only for positions past the manager row; getItemCount covers exactly the heading,
     * the members, the officials heading and the manager row, so RecyclerView positions never map
     * to it.
     */
    private static final int VIEW_TYPE_NONE = -1;
    private static final int VIEW_TYPE_LINE_UP = 0;
    private static final int VIEW_TYPE_LINE_UP_MEMBER = 1;
    private static final int VIEW_TYPE_TEAM_OFFICIALS = 2;
    private static final int VIEW_TYPE_TEAM_MANAGER = 3;

    /**
     * Used to inflate layouts, resolve colours, drawables and dimensions, and create the event
     * TextViews.
     */
    private Context context;
    /**
     * Adapter row i+1 shows element i of this list; a null list counts as empty, leaving only the
     * three fixed rows.
     */
    private ArrayList<TeamMemberWithLog> teamMemberWithLogList;
    /**
     * Shown in the last row; when null, that row is left unbound.
     */
    private User manager;

    public TeamInfoAdapter(Context context, ArrayList<TeamMemberWithLog> teamMemberWithLogList, User manager) {
        this.context = context;
        this.teamMemberWithLogList = teamMemberWithLogList;
        this.manager = manager;
    }

    /**
     * Holder for the line-up heading; its view lookup runs once per inflated view instead of on
     * every bind.
     */
    static class LineUpHolder extends RecyclerView.ViewHolder {

        TextView tvLineUp;

        public LineUpHolder(@NonNull View itemView) {
            super(itemView);

            tvLineUp = itemView.findViewById(R.id.tv_line_up);
        }
    }

    /**
     * Holds the number, name and photo views plus the grid that receives one generated TextView
     * per event or assist.
     */
    static class LineUpMemberHolder extends RecyclerView.ViewHolder {

        TextView tvPlayerNumber, tvPlayerName;
        CircleImageView ivMember;
        GridLayout glEvent;

        public LineUpMemberHolder(@NonNull View itemView) {
            super(itemView);

            tvPlayerNumber = itemView.findViewById(R.id.tv_player_number);
            ivMember = itemView.findViewById(R.id.iv_team_member);
            tvPlayerName = itemView.findViewById(R.id.tv_player_name);
            glEvent = itemView.findViewById(R.id.gl_event);
        }
    }

    /**
     * Holder for the team-officials heading, looked up once per inflated view.
     */
    static class TeamOfficialsHolder extends RecyclerView.ViewHolder {

        TextView tvOfficials;

        public TeamOfficialsHolder(@NonNull View itemView) {
            super(itemView);

            tvOfficials = itemView.findViewById(R.id.tv_officials);
        }
    }

    /**
     * Holder for the manager's label, photo and name.
     */
    static class TeamManagerHolder extends RecyclerView.ViewHolder {

        TextView tvManager, tvManagerName;
        CircleImageView ivManager;

        public TeamManagerHolder(@NonNull View itemView) {
            super(itemView);

            tvManager = itemView.findViewById(R.id.tv_manager);
            ivManager = itemView.findViewById(R.id.iv_manager);
            tvManagerName = itemView.findViewById(R.id.tv_manager_name);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only when viewType is none of the four known kinds.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType) {
            case VIEW_TYPE_LINE_UP:
                view = inflater.inflate(R.layout.layout_line_up, parent, false);
                viewHolder = new LineUpHolder(view);
                break;
            case VIEW_TYPE_LINE_UP_MEMBER:
                view = inflater.inflate(R.layout.layout_line_up_member, parent, false);
                viewHolder = new LineUpMemberHolder(view);
                break;
            case VIEW_TYPE_TEAM_OFFICIALS:
                view = inflater.inflate(R.layout.layout_team_officials, parent, false);
                viewHolder = new TeamOfficialsHolder(view);
                break;
            case VIEW_TYPE_TEAM_MANAGER:
                view = inflater.inflate(R.layout.layout_team_manager, parent, false);
                viewHolder = new TeamManagerHolder(view);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so each cast below matches the holder that
        // onCreateViewHolder built for that same type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_LINE_UP:
                bindLineUp((LineUpHolder) holder, position);
                break;
            case VIEW_TYPE_LINE_UP_MEMBER:
                // Members start at adapter position 1, after the heading, so position 1 binds list
                // index 0.
                bindLineUpMember((LineUpMemberHolder) holder, position - 1);
                break;
            case VIEW_TYPE_TEAM_OFFICIALS:
                bindTeamOfficials((TeamOfficialsHolder) holder, position);
                break;
            case VIEW_TYPE_TEAM_MANAGER:
                bindTeamManager((TeamManagerHolder) holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count = teamMemberWithLogList != null ? teamMemberWithLogList.size() : 0;
        // Three fixed rows are added to the members: the line-up heading, the officials heading
        // and the manager row; with 11 members the count is 14.
        return count + 3;
    }

    @Override
    public int getItemViewType(int position) {
        int size = teamMemberWithLogList != null ? teamMemberWithLogList.size() : 0;
        // With 11 members, position 0 is the line-up heading, 1 to 11 are members, 12 is the
        // officials heading and 13 is the manager row.
        if (position == 0) {
            return VIEW_TYPE_LINE_UP;
        } else if (position > 0 && position <= size) {
            return VIEW_TYPE_LINE_UP_MEMBER;
        } else if (position == size + 1) {
            return VIEW_TYPE_TEAM_OFFICIALS;
        } else if (position == size + 2) {
            return VIEW_TYPE_TEAM_MANAGER;
        }
        return VIEW_TYPE_NONE;
    }

    // Bind dữ liệu vào view holder.
    void bindLineUp(LineUpHolder holder, int position) {
        // ORing in UNDERLINE_TEXT_FLAG keeps any paint flags already set on the heading and only
        // adds the underline.
        holder.tvLineUp.setPaintFlags(holder.tvLineUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    void bindLineUpMember(LineUpMemberHolder holder, int position) {
        // The position here is already a list index (adapter position minus one); the list is
        // non-null, because member rows exist only when its size is positive.
        TeamMemberWithLog teamMemberWithLog = teamMemberWithLogList.get(position);

        if (teamMemberWithLog != null) {
            // Without a team_member, the number, name and photo are not set, but the member's
            // events and assists below are still rebuilt.
            if (teamMemberWithLog.team_member != null) {
                holder.tvPlayerNumber.setText(String.valueOf(teamMemberWithLog.team_member.player_number));
                holder.tvPlayerName.setText(teamMemberWithLog.team_member.full_name);

                // Without a thumbnail the bundled member drawable is shown, which also replaces a
                // photo left from a recycled row.
                if (teamMemberWithLog.team_member.img_member_thumb != null) {
                    UIUtils.setImageToView(context, teamMemberWithLog.team_member.img_member_thumb, holder.ivMember);
                } else {
                    holder.ivMember.setImageResource(R.drawable.member);
                }
            }

            // EVENT
            holder.glEvent.removeAllViews();
            // The grid was emptied just above because holders are recycled; without that, entries
            // of a previously bound member would stay in the grid. Events are added first in list
            // order, then assists are appended after them.
            if (teamMemberWithLog.match_log_list != null) {
                for (MatchLog event : teamMemberWithLog.match_log_list) {
                    // Thông tin diễn biến
                    TextView tvEvent = new TextView(context);

                    // With a misconduct the text is "(code) minute", otherwise a leading space and
                    // the minute; "MIN" is stripped from the time, so a time of "45MIN" with code
                    // "R1" becomes "(R1) 45", and without a misconduct it becomes " 45".
                    String eventInfo = event.misconduct != null ?
                            String.format("(%s) %s", event.misconduct.code, event.time.replace("MIN", "")) :
                            " " + event.time.replace("MIN", "");
                    tvEvent.setText(eventInfo);
                    tvEvent.setTextColor(context.getColor(R.color.white));
                    tvEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                    // The yellow-card icon is the fallback for every event type not matched below.
                    int imgResEvent = R.drawable.yellow_card_16;
                    switch (event.match_event) {
                        case EVENT_RED_CARD:
                            imgResEvent = R.drawable.red_card_16;
                            break;
                        case EVENT_GOAL:
                            // Own goals get their own icon; any other goal type uses the regular
                            // goal icon.
                            imgResEvent = event.goal_type == GOAL_TYPE.GOAL_OWN ? R.drawable.own_goal_16 : R.drawable.goal_16;
                            break;
                        case EVENT_SUB:
                            imgResEvent = R.drawable.sub_16;
                            break;
                        case EVENT_PENALTY:
                            // The penalty icon depends on whether the penalty was scored.
                            imgResEvent = event.is_penalty_scored ? R.drawable.penalty_16 : R.drawable.penalty_failed_16;
                            break;
                        default:
                            break;
                    }
                    Drawable drawableEvent = context.getDrawable(imgResEvent);
                    // The icon sits left of the text at its intrinsic size, spaced from it by
                    // margin_4.
                    tvEvent.setCompoundDrawablesWithIntrinsicBounds(drawableEvent, null, null, null);
                    tvEvent.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.margin_4));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // Margins are left 0, top margin_2, right margin_8 and bottom margin_2,
                    // spacing the entries apart inside the grid.
                    params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_2), context.getResources().getDimensionPixelSize(R.dimen.margin_8), context.getResources().getDimensionPixelSize(R.dimen.margin_2));
                    tvEvent.setLayoutParams(params);

                    holder.glEvent.addView(tvEvent);
                }
            }

            // ASSIST
            if (teamMemberWithLog.match_log_assist_list != null) {
                for (MatchLog assist : teamMemberWithLog.match_log_assist_list) {
                    // Thông tin assist
                    TextView tvAssist = new TextView(context);

                    // Assist entries show only a leading space and the minute with the assist
                    // icon, never a misconduct code.
                    String eventInfo = " " + assist.time.replace("MIN", "");
                    tvAssist.setText(eventInfo);
                    tvAssist.setTextColor(context.getColor(R.color.white));
                    tvAssist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                    Drawable drawableEvent = context.getDrawable(R.drawable.assist_24);
                    tvAssist.setCompoundDrawablesWithIntrinsicBounds(drawableEvent, null, null, null);
                    tvAssist.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.margin_4));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_2), context.getResources().getDimensionPixelSize(R.dimen.margin_8), context.getResources().getDimensionPixelSize(R.dimen.margin_2));
                    tvAssist.setLayoutParams(params);

                    holder.glEvent.addView(tvAssist);
                }
            }
        }
    }

    void bindTeamOfficials(TeamOfficialsHolder holder, int position) {
        holder.tvOfficials.setPaintFlags(holder.tvOfficials.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    void bindTeamManager(TeamManagerHolder holder, int position) {
        // With no manager nothing is bound, so the name and photo keep whatever the row already
        // holds.
        if (manager != null) {
            holder.tvManagerName.setText(manager.name);
            UIUtils.setImageToView(context, manager.img_member_thumb, holder.ivManager);
        }
    }
}
