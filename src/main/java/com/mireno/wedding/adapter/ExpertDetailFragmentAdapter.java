/*
 * Supplies the three pages of a pager (message, production and comment) and tracks the live
 * message page in a map the caller passes in. The page is put into the map both in getItem and in
 * instantiateItem, and removed in destroyItem. As a result, getFragment returns the message page
 * only while the pager holds it. Only the MESSAGE_INDEX key is ever written here.
 */
package com.mireno.wedding.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mireno.wedding.fragment.AbsFragment;
import com.mireno.wedding.fragment.CommentFragment;
import com.mireno.wedding.fragment.MessageFragment;
import com.mireno.wedding.fragment.ProductionFragment;
import com.mireno.wedding.util.Debug;

import java.util.HashMap;

public class ExpertDetailFragmentAdapter extends FragmentPagerAdapter {
    private static final String TAG = "ExpertDetailFragmentAdapter";
    /**
     * The empty map created here is replaced by the constructor's argument, so the adapter and its
     * caller share one map.
     */
    private HashMap<Integer, MessageFragment> mPageReferenceMap = new HashMap<Integer, MessageFragment>();
    private FragmentManager fm;

    /**
     * Positions must match the cases in getItem and the count of 3 in getCount.
     */
    public static final int MESSAGE_INDEX = 0;
    public static final int PRODUCTION_INDEX = 1;
    public static final int COMMENT_INDEX = 2;

    public static final String FRAGMENT_MESSAGE = "message";
    public static final String FRAGMENT_PRODUCTION = "production";
    public static final String FRAGMENT_COMMENT = "comment";

    public ExpertDetailFragmentAdapter(FragmentManager fm, HashMap<Integer, MessageFragment> mPageReferenceMap) {
        super(fm);
        this.mPageReferenceMap = mPageReferenceMap;
    }

    @Override
    public Fragment getItem(int idx) {
        Debug.o(new Exception(), "The selected tab idx is : " + idx);
        AbsFragment fragment = null;
        // Any index outside 0 to 2 falls through and returns null.
        switch (idx) {
        case MESSAGE_INDEX:
            fragment = new MessageFragment();
            mPageReferenceMap.put(MESSAGE_INDEX, (MessageFragment) fragment);
            break;
        case PRODUCTION_INDEX:
            fragment = new ProductionFragment();
            break;
        case COMMENT_INDEX:
            fragment = new CommentFragment();
            break;
        }
        return fragment;
    }

    /**
     * Returns null while the message page is not instantiated; other keys hold only what the
     * caller put in.
     */
    public MessageFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // A page that the fragment manager restored or attached again comes without getItem.
        if (position == MESSAGE_INDEX) {
            // The cast holds because getItem creates a MessageFragment for this position.
            mPageReferenceMap.put(MESSAGE_INDEX, (MessageFragment) fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (position == MESSAGE_INDEX) {
            // Removing the entry keeps getFragment from handing out a destroyed page.
            mPageReferenceMap.remove(position);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

}
