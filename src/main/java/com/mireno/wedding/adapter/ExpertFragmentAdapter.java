/*
 * Supplies four pager pages in fixed order: message, production, concern and fans. Each getItem
 * call builds a new fragment, and unlike ExpertDetailFragmentAdapter, no references to the pages
 * are kept.
 */
package com.mireno.wedding.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mireno.wedding.fragment.AbsFragment;
import com.mireno.wedding.fragment.ConcernFragment;
import com.mireno.wedding.fragment.FansFragment;
import com.mireno.wedding.fragment.MessageFragment;
import com.mireno.wedding.fragment.ProductionFragment;
import com.mireno.wedding.util.Debug;

public class ExpertFragmentAdapter extends FragmentPagerAdapter {
    private static final String TAG = "ExpertFragmentAdapter";

    /**
     * These positions must match the cases in getItem and the count of 4 in getCount.
     */
    public static final int MESSAGE_INDEX = 0;
    public static final int PRODUCTION_INDEX = 1;
    public static final int CONCERN_INDEX = 2;
    public static final int FANS_INDEX = 3;

    public static final String FRAGMENT_MESSAGE = "message";
    public static final String FRAGMENT_PRODUCTION = "production";
    public static final String FRAGMENT_CONCERN = "concern";
    public static final String FRAGMENT_FANS = "fans";

    public ExpertFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int idx) {
        Debug.o(new Exception(), "The selected tab idx is : " + idx);
        AbsFragment fragment = null;
        // An index outside 0 to 3 leaves fragment null, which is returned as is.
        switch (idx) {
        case MESSAGE_INDEX:
            fragment = new MessageFragment();
            break;
        case PRODUCTION_INDEX:
            fragment = new ProductionFragment();
            break;
        case CONCERN_INDEX:
            fragment = new ConcernFragment();
            break;
        case FANS_INDEX:
            fragment = new FansFragment();
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Raising this needs a matching case in getItem, or the new page is null.
        return 4;
    }

}
