/*
 * Shows the match alarm screen. While it is open it holds the application-wide bAlarmScreenOn
 * flag, and a tap on the content area stops the alarm ringtone, closes the screen and clears the
 * flag.
 */
package com.gallemex.referee.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gallemex.referee.R;
import com.gallemex.referee.RefereeApplication;
import com.gallemex.referee.common.AppConstants;

public class MatchAlarmActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_alarm);

        // Set before the views are bound; onTapContent is the only place here that clears it.
        RefereeApplication.bAlarmScreenOn = true;

        initView();
    }

    void initView() {
        findViewById(R.id.ll_content).setOnClickListener(this);
    }

    void onTapContent() {
        AppConstants.getAlarmRingtone(this).stop();
        finish();

        overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
        RefereeApplication.bAlarmScreenOn = false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_content) {
            onTapContent();
        }
    }

    /**
     * Back is swallowed, so the tap, which also stops the ringtone and resets the flag, is the
     * only exit shown.
     */
    @Override
    public void onBackPressed() {

    }
}
