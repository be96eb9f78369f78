/*
 * Supplies the four main tabs of a ViewPager (wedding, expert, finder and me) at the index
 * constants declared here. The me tab is chosen when its fragment is created, by reading the
 * is_expert preference. True gives the expert profile fragment, and false or a missing key gives
 * the wedding profile fragment.
 */
package com.mireno.wedding.adapter;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mireno.wedding.fragment.AbsFragment;
import com.mireno.wedding.fragment.ExpertFragment;
import com.mireno.wedding.fragment.FinderFragment;
import com.mireno.wedding.fragment.MeExpertFragmentNew;
import com.mireno.wedding.fragment.MeWeddingFragmentNew;
import com.mireno.wedding.fragment.WeddingFragment;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.yLog;

public class FragmentAdapter extends FragmentPagerAdapter {
    private static final String TAG = "FragmentAdapter";
    private SharedPreferences preference;
    /**
     * Indices must stay within 0 to 3 and match the getItem switch, since getCount returns 4.
     */
    public static final int FRAGMENT_WEDDING_INDEX = 0;
    public static final String FRAGMENT_WEDDING = "wedding";
    public static final int FRAGMENT_EXPERT_INDEX = 1;
    public static final String FRAGMENT_EXPERT = "expert";
    public static final int FRAGMENT_FINDER_INDEX = 2;
    public static final String FRAGMENT_FINDER = "finder";
    public static final int FRAGMENT_ME_INDEX = 3;
    public static final String FRAGMENT_ME = "me";

    /**
     * Holds the last value read for the me tab; it is only written in getItem.
     */
    private boolean isExpert;

    public FragmentAdapter(FragmentManager fm, SharedPreferences preference) {
        super(fm);
        this.preference = preference;
    }

    @Override
    public Fragment getItem(int idx) {
        Debug.o(new Exception(), "The selected tab idx is : " + idx);
        yLog.d("fragment", "idx:"+idx);
        AbsFragment fragment = null;
        switch (idx) {
            case FRAGMENT_WEDDING_INDEX:
                fragment = new WeddingFragment();
                break;
            case FRAGMENT_EXPERT_INDEX:
                fragment = new ExpertFragment();
                break;
            case FRAGMENT_FINDER_INDEX:
                fragment = new FinderFragment();
                break;
            case FRAGMENT_ME_INDEX:
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for that position, so a later preference change does not replace a me
                // fragment that already exists.
                isExpert = preference.getBoolean("is_expert", false);
                fragment = isExpert ? new MeExpertFragmentNew() : new MeWeddingFragmentNew();
                break;

            // Any index outside 0 to 3 returns null; getCount keeps the pager within range.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only logs; creating and reusing fragments stays with FragmentPagerAdapter.
        yLog.d("fragment", "position:"+position);
        return super.instantiateItem(container, position);
    }
}
