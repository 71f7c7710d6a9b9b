/*
 * Serves a fixed list of fragments to a ViewPager2 through FragmentStateAdapter. The page count is
 * the list size, and each page position returns the element at that same index, cast to Fragment,
 * so the list must hold only Fragment objects.
 */
package ir.obsanor.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class AdapterViewPager2 extends FragmentStateAdapter {
    private final List fragments;
    public AdapterViewPager2(FragmentActivity fragmentActivity, List fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }
    @Override
    public Fragment createFragment(int position) {
        return (Fragment) fragments.get(position);
    }
    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
