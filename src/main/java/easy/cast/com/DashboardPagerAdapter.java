/*
 * Supplies a ViewPager2 with two pages built through their newInstance factories.
 * FragmentStateAdapter uses the given FragmentManager and Lifecycle to create, keep and restore
 * these fragments as the user pages between them.
 */
package easy.cast.com;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import easy.cast.com.fragment.MaterialFragment;
import easy.cast.com.fragment.ScreenFragment;

public class DashboardPagerAdapter extends FragmentStateAdapter {
    public DashboardPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // getItemCount returns 2, so only positions 0 and 1 arrive here: 0 is the screen page and
        // 1 falls to the material page.
        if (position == 0) {
            return ScreenFragment.newInstance();
        } else {
            return MaterialFragment.newInstance();
        }


    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
