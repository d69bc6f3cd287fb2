/*
 * Supplies the pages of the user settings tab pager, with numOfTabs pages. Position 0 yields the
 * user settings fragment and any other position yields the packing department fragment. Each
 * fragment is created once and cached in a map, so repeated getItem calls return the same
 * instance. Only the page on screen is resumed.
 */
package abs.pa.activity.adapters;

import abs.pa.activity.fragments.PackingDepartmentFragmentActivity;
import abs.pa.activity.fragments.UserSettingsFragmentActivity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

public class UserSettingsActivityTabsAdapter extends FragmentPagerAdapter {
    private int numOfTabs;
    /**
     * Keyed 0 and 1 only, so positions 2 and above share the packing department fragment under key
     * 1.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();

    public UserSettingsActivityTabsAdapter(FragmentManager manager, int numberOfTabs){
        super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.numOfTabs = numberOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 falls through to the packing department page.
        if(position == 0){
            return createUserSettingsFragmentActivity();
        } else {
            return createPackingDepartmentFragmentActivity();
        }
    }

    private Fragment createPackingDepartmentFragmentActivity() {
        Fragment fragment;
        if(fragments.get(1) == null){
            fragment = new PackingDepartmentFragmentActivity();
            fragments.put(1, fragment);
        } else {
            fragment = fragments.get(1);
        }
        return fragment;
    }

    private Fragment createUserSettingsFragmentActivity() {
        Fragment fragment;
        if(fragments.get(0) == null){
            fragment = new UserSettingsFragmentActivity();
            fragments.put(0, fragment);
        } else {
            fragment = fragments.get(0);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }


}
