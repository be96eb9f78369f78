/*
 * Serves three fixed tabs to a ViewPager: a collect, a concern and a fans fragment at indexes 0 to
 * 2. Only the collect page is tracked, in a map the caller hands in and shares, so that
 * getFragment can reach the live CollectFragment. The entry is written whenever that page is
 * created or attached again and removed when the page is destroyed. So getFragment returns null
 * while no collect page is attached.
 */
package com.mireno.wedding.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mireno.wedding.fragment.CollectFragment;
import com.mireno.wedding.fragment.ConcernFragment;
import com.mireno.wedding.fragment.FansFragment;
import com.mireno.wedding.util.Debug;

import java.util.HashMap;

public class WeddingFragmentAdapter extends FragmentPagerAdapter {

	private static final String TAG = "WeddingFragmentAdapter"; 
	public static final int COLLECT_INDEX = 0;
	public static final int CONCERN_INDEX = 1;
	public static final int FANS_INDEX = 2;
	public static final String FRAGMENT_COLLECT = "collect";
	public static final String FRAGMENT_CONCERN = "concern";
	public static final String FRAGMENT_FANS = "fans";
	/**
	 * Replaced in the constructor by the caller's map, so writes here are visible to the caller.
	 */
	private HashMap<Integer, CollectFragment> mPageReferenceMap = new HashMap<Integer, CollectFragment>();
	public WeddingFragmentAdapter(FragmentManager fm,HashMap<Integer, CollectFragment> pageReferenceMap) {
		super(fm);
		mPageReferenceMap = pageReferenceMap;
	}

    @Override
    public Fragment getItem(int idx) {
		Fragment fragement = null;
		Debug.o(new Exception(),
				"The selected tab idx is : " + idx);
		// Any index outside 0 to 2 returns null; getCount keeps the pager within that range.
		switch (idx) {
			case COLLECT_INDEX:
				fragement = new CollectFragment();
				/*更新展示的fragment*/
				mPageReferenceMap.put(COLLECT_INDEX, (CollectFragment) fragement);
				break;
			case CONCERN_INDEX:
				fragement = new ConcernFragment();
				break;
			case FANS_INDEX:
				fragement = new FansFragment();
				break;
			default:
				break;
		}
		return fragement;
    }

    @Override
    public int getCount() {
		return 3;
    }
    
    public CollectFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment the fragment manager already holds for this position
        // when there is one, and otherwise one from getItem.
        Object fragment = super.instantiateItem(container, position);
        // A page that the fragment manager restored or attached again comes without getItem.
        if (position == COLLECT_INDEX) {
            mPageReferenceMap.put(COLLECT_INDEX, (CollectFragment) fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Drops the entry once the page is detached, so getFragment stops handing out a fragment
        // that is off screen.
        if(position ==COLLECT_INDEX){
        	mPageReferenceMap.remove(position);
        }
    }
}
