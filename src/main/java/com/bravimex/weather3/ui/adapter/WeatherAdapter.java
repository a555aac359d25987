/*
 * Supplies one WeatherFragment per city to a ViewPager. The page count follows the city list, and
 * getItem creates fragments on demand and caches them in a map. setCityList swaps the list and
 * notifies the pager. Fragments are created without arguments.
 */
package com.bravimex.weather3.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.ui.fragment.WeatherFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherAdapter extends FragmentPagerAdapter {
	private static final String TAG = WeatherAdapter.class.getName();
	/**
	 * Keyed by position plus one, so page 0 is stored under key 1.
	 */
	private Map<Integer, WeatherFragment> mFragmentMap = new HashMap<Integer, WeatherFragment>();
	private List<WeatherCity> mCityList = new ArrayList<WeatherCity>();

	public WeatherAdapter(FragmentManager fm, List<WeatherCity> list) {
		super(fm);
		mCityList = list;
	}

	public void setCityList(List<WeatherCity> list) {
		mCityList = list;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		int sort_id = position + 1;
		Log.i(TAG, "[getItem]position: " + position + ", sort_id: " + sort_id);
		// A cached fragment is returned for a repeat position, so only one instance exists per
		// key.
		WeatherFragment fragment = mFragmentMap.get(sort_id);
		if (fragment == null) {
			fragment = new WeatherFragment();
			mFragmentMap.put(sort_id, fragment);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// The list passed in must not be null, or this throws.
		return mCityList.size();
	}
}
