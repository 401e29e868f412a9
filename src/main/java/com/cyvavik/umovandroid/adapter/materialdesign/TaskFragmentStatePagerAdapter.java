package com.cyvavik.umovandroid.adapter.materialdesign;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvavik.umovandroid.fragment.materialdesign.FragmentInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the tasks screen, one tasks fragment per activity type tab (or a single one without
 * tabs), titled with the fragment's tab description.
 */
public class TaskFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<Fragment>();

    public TaskFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        // With this behavior, fragments receive setUserVisibleHint as pages change, instead of
        // only the current page being resumed.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    /**
     * Pages appear in the order added. Fragments should be added before the adapter is attached,
     * as nothing here notifies the pager.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = fragments.get(position);
        // A fragment not implementing FragmentInterface gets a null tab title.
        return fragment instanceof FragmentInterface ? ((FragmentInterface) fragment).getTabDescription() : null;
    }
}
