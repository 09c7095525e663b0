/*
 * Supplies the pages of the live match screen to a ViewPager2 and routes match commands to the
 * match fragments. The record-player-details setting is read on each call: when it is on there are
 * three pages (home, main and away), otherwise only the main page. createFragment and getItemCount
 * both depend on that setting, so they agree only while it stays the same. The remaining methods
 * get fragments through the fragments' getInstance methods, using the stored callback and game,
 * and forward the call or return its result.
 */
package com.gallemex.referee.view.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.gallemex.referee.common.callback.MatchFragmentCallback;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.fragment.MatchAwayFragment;
import com.gallemex.referee.fragment.MatchHomeFragment;
import com.gallemex.referee.fragment.MatchMainFragment;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchInfo;

public class MatchPagerAdapter extends FragmentStateAdapter {
    private Context context;
    private Game game;
    private MatchFragmentCallback matchFragmentCallback;

    public MatchPagerAdapter(@NonNull final FragmentActivity context,
                             MatchFragmentCallback matchFragmentCallback,
                             Game game) {
        super(context);
        this.context = context;
        this.matchFragmentCallback = matchFragmentCallback;
        this.game = game;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // With player details on, position 0 is home, 1 is main and 2 is away, matching the count
        // of 3.
        if(SharedPrefsUtils.getRecordPlayerDetails(context)) {
            switch (position) {
                case 0:
                    return MatchHomeFragment.getInstance(matchFragmentCallback, game);
                case 1:
                    return MatchMainFragment.getInstance(matchFragmentCallback, game);
                case 2:
                    return MatchAwayFragment.getInstance(matchFragmentCallback, game);
                default:
                    // Positions past 2 are outside the page count. An empty Fragment is returned
                    // to satisfy the non-null return.
                    return new Fragment();
            }
        }
        else {
            // With a single page, every position maps to the main fragment.
            return MatchMainFragment.getInstance(matchFragmentCallback, game);
        }
    }

    @Override
    public int getItemCount() {
        if(SharedPrefsUtils.getRecordPlayerDetails(context)) {
            return 3;
        }
        return 1;
    }

    /**
     * Match status goes only to the home and away pages, and only while they are shown (player
     * details on). Match info, time and reset calls below go only to the main page.
     */
    public void updateMatchStatus(MATCH_STATUS match_status) {
        if(SharedPrefsUtils.getRecordPlayerDetails(context)) {
            MatchHomeFragment.getInstance(matchFragmentCallback, game).updateMatchStatus(match_status);
            MatchAwayFragment.getInstance(matchFragmentCallback, game).updateMatchStatus(match_status);
        }
    }

    public void updateMatchInfo(MatchInfo match_info) {
        MatchMainFragment.getInstance(matchFragmentCallback, game).updateMatchInfo(match_info);
    }

    public String getFormattedMatchTime() {
        return MatchMainFragment.getInstance(matchFragmentCallback, game).getFormattedMatchTime();
    }

    public int getMatchTime() {
        return MatchMainFragment.getInstance(matchFragmentCallback, game).getMatchTime();
    }

    public void resetMatch() {
        MatchMainFragment.getInstance(matchFragmentCallback, game).resetMatch();
    }

    public void endHalf(boolean is_final) {
        MatchMainFragment.getInstance(matchFragmentCallback, game).endHalf(is_final);
    }

    /**
     * updateTime calls the main fragment's updateTimeCounter, the only forwarded call whose target
     * name differs from its own.
     */
    public void updateTime() {
        MatchMainFragment.getInstance(matchFragmentCallback, game).updateTimeCounter();
    }

    public void cancelMatchAlarm() {
        MatchMainFragment.getInstance(matchFragmentCallback, game).cancelMatchAlarm();
    }
}
