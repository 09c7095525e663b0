/*
 * Feeds a list widget with rows for a list of misconduct entries, each row showing the entry's
 * code and description. The count and item lookups treat a null list as empty. getView builds each
 * row from the item at its position and colours the code by the entry's card type.
 */
package com.gallemex.referee.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallemex.referee.R;
import com.gallemex.referee.model.Misconduct;

import java.util.ArrayList;

/**
 * Adapter dùng để hiển thị một danh sách misconduct.
 */

public class MisconductAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Misconduct> misconductList;

    public MisconductAdapter(Context context, ArrayList<Misconduct> misconductList) {
        this.context = context;
        this.misconductList = misconductList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so through the adapter's own count getItem and getView are
        // never asked for a row of a null list.
        return misconductList != null ? misconductList.size() : 0;
    }

    @Override
    public Misconduct getItem(int position) {
        return misconductList != null ? misconductList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id stays tied to an entry only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Misconduct misconduct = getItem(position);
        convertView = LayoutInflater.from(context).inflate(R.layout.row_misconduct, parent, false);

        TextView tvMisconductCode = convertView.findViewById(R.id.tv_misconduct_code);
        TextView tvMisconductDescription = convertView.findViewById(R.id.tv_misconduct_description);

        tvMisconductCode.setText(misconduct.code);
        tvMisconductDescription.setText(misconduct.description);
        // Only "yellow_card" and "red_card" recolour the code; any other type keeps the colour
        // defined in the row_misconduct layout.
        if (misconduct.type.equals("yellow_card")) {
            tvMisconductCode.setTextColor(context.getResources().getColor(R.color.yellow_card, null));
        } else if (misconduct.type.equals("red_card")) {
            tvMisconductCode.setTextColor(context.getResources().getColor(R.color.red_card, null));
        }

        return convertView;
    }
}
