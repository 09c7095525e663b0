// Stand-in for the com.yesterselga.countrypicker library, which no registry serves: a
// DialogFragment with a title and a ListView of all countries sorted by English name (see
// Country). Each row is a TextView whose text is the country name (placeholder flag on its left);
// tapping a row, or performItemClick on the list (tag "country_picker_list"), calls the
// listener with name, ISO code, dial code and flag drawable. The dialog does not dismiss itself.
// Theme.DARK and Theme.LIGHT only choose the colours.
package com.yesterselga.countrypicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.List;

public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_THEME = "theme";

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title, Theme theme) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_THEME, (theme == null ? Theme.LIGHT : theme).name());
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        boolean dark = Theme.DARK.name().equals(args.getString(ARG_THEME));
        int background = dark ? Color.rgb(0x30, 0x30, 0x30) : Color.WHITE;
        int textColor = dark ? Color.WHITE : Color.BLACK;
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(background);

        TextView title = new TextView(context);
        title.setText(args.getString(ARG_TITLE));
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        List<Country> countries = Country.getAllCountries();
        ListView list = new ListView(context);
        list.setTag("country_picker_list");
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return countries.size();
            }

            @Override
            public Country getItem(int position) {
                return countries.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                Country country = getItem(position);
                row.setText(country.getName());
                row.setTag(country);
                row.setTextColor(textColor);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight(dp(context, 48));
                row.setPadding(pad, 0, pad, 0);
                row.setCompoundDrawablePadding(pad);
                // Each row shows the same placeholder drawable from Country.getFlag() in this
                // stub, while the library shows each country's own flag, so the flag id that
                // reaches the listener cannot tell countries apart.
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(country.getFlag(), 0, 0, 0);
                row.setOnClickListener(v -> select((Country) v.getTag()));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> select(countries.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8f);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    private void select(Country country) {
        if (listener != null) {
            listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(),
                    country.getFlag());
        }
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
