/*
 * A menu screen whose six rows all route through one onClick, which switches on the view id.
 * Account and settings open their own screens. Logout wipes the stored credentials, opens the
 * login screen and finishes the host activity. Instances are cached in a static field the same way
 * as in the matches screen.
 */
package com.gallemex.referee.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gallemex.referee.R;
import com.gallemex.referee.activity.AccountActivity;
import com.gallemex.referee.activity.LoginActivity;
import com.gallemex.referee.activity.SettingsActivity;
import com.gallemex.referee.common.utils.SharedPrefsUtils;

public class MoreFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared instance handed out by getInstance; onDestroy clears it so a new fragment is built
     * next time.
     */
    private static MoreFragment fragment;
    
    public static MoreFragment getInstance() {
        if (fragment == null) {
            fragment = new MoreFragment();
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment listens to each row, so all six taps reach onClick below.
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        v.findViewById(R.id.ll_account).setOnClickListener(this);
        v.findViewById(R.id.ll_settings).setOnClickListener(this);
        v.findViewById(R.id.ll_support).setOnClickListener(this);
        v.findViewById(R.id.ll_new_feature).setOnClickListener(this);
        v.findViewById(R.id.ll_rate_app).setOnClickListener(this);
        v.findViewById(R.id.ll_logout).setOnClickListener(this);
        return v;
    }

    void goToAccount() {
        startActivity(new Intent(getContext(), AccountActivity.class));
        getActivity().overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }

    void goToSettings() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
        getActivity().overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }

    void goToSupport() {

    }

    void goToNewFeature() {

    }

    void goToRateApp() {

    }

    /**
     * Finishing the host activity removes it from the back stack, so Back from the login screen
     * does not return here; the finish-style animation pair runs instead of the start pair.
     */
    void goToLogin() {
        startActivity(new Intent(getContext(), LoginActivity.class));
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }

    /**
     * The stored token becomes null, the email null and the user id 0 before leaving, so the other
     * screens' null-token checks stop their requests.
     */
    void logout() {
        SharedPrefsUtils.setUserToken(getContext(), null);
        SharedPrefsUtils.setUserEmail(getContext(), null);
        SharedPrefsUtils.setUserId(getContext(), 0);
        goToLogin();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by the id of the row that was tapped; any other id falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.ll_account:
                goToAccount();
                break;
            case R.id.ll_settings:
                goToSettings();
                break;
            case R.id.ll_support:
                goToSupport();
                break;
            case R.id.ll_new_feature:
                goToNewFeature();
                break;
            case R.id.ll_rate_app:
                goToRateApp();
                break;
            case R.id.ll_logout:
                logout();
                break;
        }
    }
}
