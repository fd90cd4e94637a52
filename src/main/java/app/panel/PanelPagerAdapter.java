package app.panel;

import androidx.fragment.app.Fragment;

import b.l.a.i;
import b.l.a.q;

import java.util.ArrayList;

/**
 * Pager adapter over the fragments list, which starts empty.
 */
public class PanelPagerAdapter extends q {
    public ArrayList<Fragment> fragments;

    public PanelPagerAdapter(i fm) {
        super(fm);
        fragments = new ArrayList<Fragment>();
    }

}
