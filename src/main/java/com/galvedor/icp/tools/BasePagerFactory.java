package com.galvedor.icp.tools;

import android.app.Activity;

import com.galvedor.icp.pager.BasePager;
import com.galvedor.icp.pager.HomePager;
import com.galvedor.icp.pager.MinePager;
import com.galvedor.icp.pager.NoticePager;
import com.galvedor.icp.pager.ServerPager;

import java.util.HashMap;
import java.util.Map;

/**
 * BasePager工厂
 *
 */
public class BasePagerFactory {
	
	/**
	 * The four pagers are keyed by tab position, from 0 to 3.
	 */
	private static Map<Integer, BasePager> fragments = new HashMap<Integer,BasePager>();
	
	public static void init(Activity activity){
		
		// The first call creates pagers, and so does a new activity (one recreated, for example),
		// so the pagers never keep a destroyed one. Later calls from the same activity keep them.
		if(fragments.size() <= 0 || fragments.get(0).mActivity != activity){
			fragments.put(0, new HomePager(activity));
			fragments.put(1, new NoticePager(activity));
			fragments.put(2, new ServerPager(activity));
			fragments.put(3, new MinePager(activity));
		}
	}
	
	public static BasePager createPager(int position) {
		
		L.debug(position);
		
		// Returns the shared instance, or null if the position is outside 0 to 3 or init has not
		// run.
		return  fragments.get(position);
	}
}
