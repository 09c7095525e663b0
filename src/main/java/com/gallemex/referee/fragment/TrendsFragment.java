/*
 * Inflates the static trends layout. Other code reaches it through getInstance, which hands out
 * one cached instance until that instance is destroyed.
 */
package com.gallemex.referee.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gallemex.referee.R;

/**
 * Trends screen of the drawer. This is a single shared instance, created on first request.
 */
public class TrendsFragment extends Fragment {
    /**
     * Cleared in onDestroy, so the next getInstance builds a fresh fragment rather than handing
     * back one whose view and host are gone.
     */
    private static TrendsFragment fragment;

    public static TrendsFragment getInstance() {
        if (fragment == null) {
            fragment = new TrendsFragment();
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trends, container, false);
    }
}
