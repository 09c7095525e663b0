/*
 * Supplies the three pages of the match result screen to a ViewPager2, each created with the same
 * game: team info, match log and statistics.
 */
package com.gallemex.referee.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.gallemex.referee.fragment.MatchLogFragment;
import com.gallemex.referee.fragment.MatchStatsFragment;
import com.gallemex.referee.fragment.TeamInfoFragment;
import com.gallemex.referee.model.Game;

public class MatchResultPagerAdapter extends FragmentStateAdapter {
    private Game game;

    public MatchResultPagerAdapter(@NonNull final FragmentActivity context, @NonNull Game game) {
        super(context);
        this.game = game;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The position order is fixed: 0 is team info, 1 is the log and 2 is stats, matching the
        // count of 3. Any other position gets an empty Fragment to satisfy the non-null return.
        switch (position) {
            case 0:
                return new TeamInfoFragment(game);
            case 1:
                return new MatchLogFragment(game);
            case 2:
                return new MatchStatsFragment(game);
            default:
                return new Fragment();
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
