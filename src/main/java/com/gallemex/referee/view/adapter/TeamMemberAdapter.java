/*
 * Supplies rows for a list of team members to a list widget, each row showing the member's photo,
 * player number and full name. A null list is treated as empty, and each row is built from the
 * member at its position.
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
import com.gallemex.referee.model.TeamMember;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter dùng để hiển thị một danh sách team member.
 */

public class TeamMemberAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TeamMember> teamMemberList;

    public TeamMemberAdapter(Context context, ArrayList<TeamMember> teamMemberList) {
        this.context = context;
        this.teamMemberList = teamMemberList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position in that case.
        return teamMemberList != null ? teamMemberList.size() : 0;
    }

    @Override
    public TeamMember getItem(int position) {
        return teamMemberList != null ? teamMemberList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, tying ids to the current list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamMember teamMember = getItem(position);
        convertView = LayoutInflater.from(context).inflate(R.layout.row_team_member, parent, false);

        CircleImageView ivPlayerPhoto = convertView.findViewById(R.id.iv_player_photo);
        TextView tvPlayerNumber = convertView.findViewById(R.id.tv_player_number);
        TextView tvPlayerName = convertView.findViewById(R.id.tv_player_name);

        // Choosing the photo is left to UIUtils.setMemberImage, which receives the whole member
        // rather than a single image field.
        UIUtils.setMemberImage(context, teamMember, ivPlayerPhoto);
        // String.valueOf turns the player number into display text before it is handed to setText.
        tvPlayerNumber.setText(String.valueOf(teamMember.player_number));
        tvPlayerName.setText(teamMember.full_name);

        return convertView;
    }
}
