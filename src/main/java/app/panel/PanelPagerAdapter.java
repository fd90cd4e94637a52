package app.panel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over the fragments list: the main panel on page 0, the setting panel on page 1.
 */
public class PanelPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments;

    public PanelPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<Fragment>();
        fragments.add(new MainPanelFragment());
        fragments.add(new SettingPanelFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
