/*
 * Fills a list with one row per lineup entry, showing the member photo, the shirt number and the
 * member's full name. getView inflates a new row each time and reads the entry through getItem. A
 * null list reports zero rows.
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
import com.gallemex.referee.model.TeamLineUp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MainLineUpAdapter extends BaseAdapter {
    private ArrayList<TeamLineUp> lineUpList;
    private Context context;

    public MainLineUpAdapter(Context context, ArrayList<TeamLineUp> lineUpList) {
        this.context = context;
        this.lineUpList = lineUpList;
    }

    @Override
    public int getCount() {
        return lineUpList != null ? lineUpList.size() : 0;
    }

    @Override
    public TeamLineUp getItem(int i) {
        return lineUpList != null ? lineUpList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TeamLineUp lineUp = getItem(i);
        LayoutInflater inflater = LayoutInflater.from(context);
        View _view = inflater.inflate(R.layout.row_team_member, viewGroup, false);
        CircleImageView mPlayerImage = _view.findViewById(R.id.iv_player_photo);
        TextView mPlayerNumber = _view.findViewById(R.id.tv_player_number);
        TextView mPlayerName = _view.findViewById(R.id.tv_player_name);


        // The image helper receives team_member even when it is null. The name below is guarded
        // separately and falls back to empty text.
        UIUtils.setMemberImage(context, lineUp.team_member, mPlayerImage);
        // player_number is converted with String.valueOf so that setText gets text rather than an
        // int, which it would treat as a resource id.
        mPlayerNumber.setText(String.valueOf(lineUp.player_number));
        if (lineUp.team_member != null)
            mPlayerName.setText(lineUp.team_member.full_name);
        else
            mPlayerName.setText("");
        return _view;
    }


}
