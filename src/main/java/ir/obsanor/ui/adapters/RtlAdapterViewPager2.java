package ir.obsanor.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Shows the list in reverse, so pager position 0 holds the last fragment.
 */
public class RtlAdapterViewPager2 extends FragmentStateAdapter {

    private final List fragments;

    public RtlAdapterViewPager2(FragmentActivity fragmentActivity, List fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return (Fragment) fragments.get(reversePosition(position));
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    // Pages are served from the end of the list so the pager reads right to left
    private int reversePosition(int position) {
        // With 3 fragments, positions 0, 1 and 2 map to 2, 1 and 0. Positions outside 0 to size-1
        // give an out-of-range index.
        return fragments.size() - position - 1;
    }
}
