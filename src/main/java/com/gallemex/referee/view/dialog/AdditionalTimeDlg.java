/*
 * Shows a modal dialog that asks for a number of extra minutes, checks the input and hands a valid
 * value to a callback. init must run before show or setAdditionalTime, because it inflates the
 * layout and binds the text field and both buttons. OK closes the dialog only after a positive
 * integer has been passed on; any bad input shows a toast and leaves the dialog open. Cancel
 * clears the field and closes without calling back.
 */
package com.gallemex.referee.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallemex.referee.R;
import com.gallemex.referee.activity.MatchActivity;
import com.gallemex.referee.common.callback.AdditionalTimeDlgCallback;

public class AdditionalTimeDlg extends Dialog implements View.OnClickListener {
    private Context context;
    private View contentView;

    private EditText etAdditionalTime;
    private AdditionalTimeDlgCallback additionalTimeDlgCallback;

    public AdditionalTimeDlg(Context context, AdditionalTimeDlgCallback additionalTimeDlgCallback) {
        super(context);
        this.context = context;
        this.additionalTimeDlgCallback = additionalTimeDlgCallback;
    }

    public void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentView = layoutInflater.inflate(R.layout.dlg_additional_time, null);

        setContentView(contentView);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_ok).setOnClickListener(this);
        // This lookup runs on the dialog itself and works only because setContentView has already
        // run.
        etAdditionalTime = findViewById(R.id.et_additional_time);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The back key and outside taps cannot close the dialog, so only the two buttons can close
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setAdditionalTime() {
        etAdditionalTime.setText(String.valueOf( MatchActivity.ADDITIONAL_TIME_MINUTE));
    }

    void onOK() {

        String strTime = etAdditionalTime.getText().toString();
        if (strTime.isEmpty()) {
            Toast.makeText(context, R.string.input_additional_time, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // For example, "5" passes 5 to the callback, while "abc" or an overflowing
            // "99999999999" throws and reaches the format toast.
            int intTime = Integer.parseInt(strTime);

            if (intTime <= 0) {
                Toast.makeText(context, R.string.additional_time_greater_zero, Toast.LENGTH_LONG).show();
                return;
            }

            // With a null callback, a valid value is dropped but the dialog still clears and
            // closes.
            if (additionalTimeDlgCallback != null)
                additionalTimeDlgCallback.onAdditionalTime(intTime);

        } catch (NumberFormatException e) {
            Toast.makeText(context, R.string.additional_time_format, Toast.LENGTH_LONG).show();
            return;
        }

        // The field is cleared so the next showing starts empty unless setAdditionalTime fills it
        // again.
        etAdditionalTime.setText("");

        dismiss();
    }

    void onCancel() {
        etAdditionalTime.setText("");
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onCancel();
                break;
            case R.id.tv_ok:
                onOK();
                break;
        }
    }
}
