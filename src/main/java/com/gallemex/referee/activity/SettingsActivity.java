/*
 * Shows one switch bound to the record-player-details preference. The switch reads the stored
 * value when the screen is built and writes each change straight back, so there is no save step
 * and the choice survives however the screen is left. Up and Back both close the screen with the
 * same closing animation.
 */
package com.gallemex.referee.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallemex.referee.R;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.suke.widget.SwitchButton;

/**
 * Device settings: whether the match screens record player details, the same preference the
 * match options screen edits.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar once setSupportActionBar has run above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SwitchButton sbPlayerDetail = findViewById(R.id.sb_player_detail);
        // The stored value is set before the listener is attached, so loading it does not write it
        // back.
        sbPlayerDetail.setChecked(SharedPrefsUtils.getRecordPlayerDetails(this));
        sbPlayerDetail.setOnCheckedChangeListener((view, isChecked) -> SharedPrefsUtils.setRecordPlayerDetails(this, isChecked));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After closing, the super call still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Called after super, which finishes the activity, so this transition replaces the default
        // closing animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }
}
