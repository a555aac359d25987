/*
 * Lets the user search for a city by name and add it to the stored cities. Each edit of the search
 * box strips digits, cancels the previous search and schedules a lookup 500 ms later through one
 * shared runnable. The lookup's result arrives in onCityResult, where it is filtered and shown in
 * the list. Tapping a row checks for duplicates and the city limit, shows a progress dialog and
 * requests that city's weather. onWeatherResult then hands the city to processCityWeather,
 * broadcasts an update and finishes the activity. Result callbacks post their view changes to
 * mHandler, and the two Future fields hold in-flight requests so that new input, dialog cancel or
 * detach can cancel them.
 */
package com.bravimex.weather3.ui.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.thread.Future;
import com.bravimex.weather3.core.service.job.listener.UpdateCityListener;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the result listener for both the city search and the weather request, and as click
 * listener for the result rows.
 */
public class SearchCityFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, UpdateCityListener,UpdateWeatherListener {
	public static final String TAG = SearchCityFragment.class.getName();
	
	/**
	 * Milliseconds to wait after the last edit before searching, so typing "Paris" quickly sends
	 * one request instead of five.
	 */
	private static final int DELAY_TIME = 500;
	
	/**
	 * Display states handled by setSearchStatus; their values matter only as switch cases there.
	 */
	private static final int MESSAGE_STATUS_IDLE = 0x1000;
	private static final int MESSAGE_STATUS_SEARCHING = 0x1001;
	private static final int MESSAGE_STATUS_ERROR = 0x1002;
	private static final int MESSAGE_STATUS_DISCONNECT = 0x1003;
	
	/**
	 * Holds the pending city search; it is cancelled and replaced on every new query.
	 */
	private Future mSearchCityFuture;
	/**
	 * Holds the weather request for the tapped city; it is also cancelled when the progress dialog
	 * is cancelled.
	 */
	private Future mUpdateWeatherFuture;
	
	private ListView mListView;
	private SearchAdapter mAdapter;
	private TextView mStatusView;
	private ProgressBar mProgressBar;
	private EditText mSearchView;
	private ImageView mDeleteView;
	
	private InputMethodManager mInputMethodManager;

	/**
	 * Kept between onItemClick and onWeatherResult, which passes it to processCityWeather together
	 * with the weather result.
	 */
	private CityInfo mSelectedCityInfo;

	public static SearchCityFragment newInstance() {
		return new SearchCityFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.include_search_city_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getActionBar returns null when the activity has no action bar, hence the check.
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.search_hint);
		}

		mStatusView = (TextView) mActivity.findViewById(R.id.search_status);
		
		mProgressBar = (ProgressBar) mActivity.findViewById(R.id.progressBar);
		
		mDeleteView = (ImageView) mActivity.findViewById(R.id.delete);
		// The listener reads mSearchView only when clicked, so it can be assigned below;
		// setText("") then goes through the text watcher like any other edit.
		mDeleteView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSearchView.setText("");
			}			
		});
		
		mSearchView = (EditText) mActivity.findViewById(R.id.search);
		mSearchView.requestFocus();
		mSearchView.addTextChangedListener(mTextWatcher);
		
		mListView = (ListView) mActivity.findViewById(R.id.search_list);		
		mAdapter = new SearchAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the keyboard so the user can type at once.
		mInputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
	}
	
	@Override
	public void onDetach() {
		// Cancels both in-flight requests and clears the fields before the fragment leaves its
		// activity.
		if (mSearchCityFuture != null) {
			mSearchCityFuture.cancel();
			mSearchCityFuture = null;
		}
		
		if (mUpdateWeatherFuture != null) {
			mUpdateWeatherFuture.cancel();
			mUpdateWeatherFuture = null;
		}
				
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter is cleared on every edit, so the position refers to the list as currently
		// shown.
		mSelectedCityInfo = (CityInfo) mAdapter.getItem(position);
		Log.d(TAG, "onItemClick cityId=" + mSelectedCityInfo.getCityId());
		// Duplicate check by the search result's id; onWeatherResult checks again with the id the
		// weather result returns.
		if(mWeatherManager.isExists(mSelectedCityInfo.getCityId())){
			showToast(TOAST_MESSAGE_CITY_EXISTED);
		}else{
			int number = mWeatherManager.getCityCount();
			WeatherCity locatedCity = mWeatherManager.getLocatedCity();
			// One slot is kept for the located city when there is none yet
			if(locatedCity == null){
				if(number >= 9){
					showToast(TOAST_MESSAGE_MAX_CITY_SUPPORT);
					return;
				}
			}else if(number >= CommonUtils.MAX_CITY_NUMBER){
				showToast(TOAST_MESSAGE_MAX_CITY_SUPPORT);
				return;
			}
			// Cancelling the dialog cancels and forgets the weather request.
			showProgressDialog(R.string.wait_tip, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mUpdateWeatherFuture != null) {
						mUpdateWeatherFuture.cancel();
						mUpdateWeatherFuture = null;
					}
				}
			});
			mUpdateWeatherFuture = mWeatherInfoManager.getCityWeather(mSelectedCityInfo.getCityId(), this);
		}
	}

	@Override
	public void onCityResult(int requestCode, int resultCode, String message, final List<CityInfo> list) {
		Logger.i(TAG, "onCityResult, requestCode:%s, resultCode:%d, message:%s, list size:%d", 
				requestCode, resultCode, message, list == null? -1 :list.size());
        if (resultCode == NetUtil.RESULT_OK) {
        	// An empty box means the query was cleared while the request was out, so the result is
        	// dropped and the list stays empty.
        	if(mSearchView.getText().length() == 0){
        		return;
        	}
        	if (list != null && list.size() != 0) {
        		Log.d(TAG, "onGetCityInfo, cityInfoList.size: " + list.size());	
        		// Filtering works on this copy, so reviseSearchCityList removes items only from
        		// the fragment's list and not from the caller's list.
        		final List<CityInfo> cityList = new ArrayList<CityInfo>();
        		cityList.addAll(list);
        		reviseSearchCityList(cityList);
        		mHandler.post(new Runnable() {
					public void run() {
						setSearchStatus(MESSAGE_STATUS_IDLE);
						mAdapter.setCityList(cityList);
					}
				});
    		} else {
    			Log.d(TAG, "onGetCityInfo, cityInfoList is null.");
    			mHandler.post(new Runnable() {
					public void run() {
						setSearchStatus(MESSAGE_STATUS_ERROR);
		        		mAdapter.clearCity();
					}
				});
    		}
        } else if(resultCode == NetUtil.RESULT_NETWORK_ERROR){
        	// On a network failure the list is hidden, and the disconnect text is shown along with
        	// a toast.
        	mHandler.post(new Runnable() {
				public void run() {
					setSearchStatus(MESSAGE_STATUS_DISCONNECT);
					showToast(TOAST_MESSAGE_REQUIRE_NETWORK);	
				}
			});
        }else if(resultCode == NetUtil.RESULT_CANCEL){
        	// A cancelled search only returns the screen to idle and leaves the list as it is.
        	mHandler.post(new Runnable() {
				public void run() {
					setSearchStatus(MESSAGE_STATUS_IDLE);
				}
			});
        } else {
        	// Any other result code shows the generic search error.
        	mHandler.post(new Runnable() {
				public void run() {
					setSearchStatus(MESSAGE_STATUS_ERROR);
				}
			});
        }
	}
	
	@Override
	public void onWeatherResult(int requestCode, int resultCode,
			String message, WeatherInfo weatherInfo) {
		Logger.i(TAG, "[onWeatherResult]" +
				"requestCode:%d, resultCode:%d, message:%s, weatherInfo:%s[%s]", 
				requestCode, resultCode, message, weatherInfo == null ? "null" : weatherInfo.getCityID(), weatherInfo == null ? "null" : weatherInfo.getCityName());
        // Only REQUEST_WEATHER_BY_WOEID, RESULT_OK, and a weather result with both a city id and a
        // name add the city. Anything else ends with the failure toast.
        if (resultCode == NetUtil.RESULT_OK && requestCode == NetUtil.REQUEST_WEATHER_BY_WOEID && weatherInfo != null &&
        		!TextUtils.isEmpty(weatherInfo.getCityName()) && !TextUtils.isEmpty(weatherInfo.getCityID())) {
            String cityId = weatherInfo.getCityID();
            // Checked again here because the id from the weather result may differ from the search
            // id checked in onItemClick.
            if (mWeatherManager.isExists(cityId)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showToast(TOAST_MESSAGE_CITY_EXISTED);
						closeProgressDialog();
					}
				});
            } else {
            	// Combines the row chosen in onItemClick with the weather just received.
            	mWeatherManager.processCityWeather(mSelectedCityInfo, weatherInfo);
            	mHandler.post(new Runnable() {
					@Override
					public void run() {
						showToast(TOAST_MESSAGE_ADD_CITY_SUCCESS);
						closeProgressDialog();
					}
				});
            	// The broadcast is sent after the city is stored. getActivity is checked because
            	// the fragment may already be detached.
            	sendNotification();
            	if(getActivity() != null){
            		getActivity().finish();
            	}
            }
        } else {
        	// This callback runs on a pool thread, so the toast and dialog go through the handler.
        	mHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast(TOAST_MESSAGE_UPDATE_WEATHER_FAILED);
					closeProgressDialog();
				}
			});
        }
	}

	/**
	 * Switches between four display states and touches views, so callers reach it on the handler's
	 * thread. SEARCHING shows the spinner over the list and blanks the status text but leaves its
	 * visibility as it was. ERROR and DISCONNECT hide the list and show a message instead.
	 */
	private void setSearchStatus(int status) {
		Logger.i(TAG, "[setSearchStatus], status:%d", status);	
		switch (status) {
		case MESSAGE_STATUS_IDLE:
			mStatusView.setText("");
			mStatusView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case MESSAGE_STATUS_SEARCHING:
			mStatusView.setText("");
			mProgressBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case MESSAGE_STATUS_ERROR:
			mStatusView.setText(R.string.getCityInfoTip);
			mStatusView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			break;
		case MESSAGE_STATUS_DISCONNECT:
			mStatusView.setText(R.string.toast_require_network_tip);
			mStatusView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void reviseSearchCityList(List<CityInfo> cityInfoList) {
		//Removes entries without a country id or whose id equals the country id,
		//then removes adjacent entries with the same name, admin1 and country
		int listCount = cityInfoList == null ? 0 : cityInfoList.size();
		// A single result is kept as is, without either check.
		if (listCount <= 1) {
			return ;
		}
		
		// Walking from the end means a removal does not shift the indices still to be visited.
		int index = listCount - 1;
		while (index >= 0) {
			CityInfo cityInfo = cityInfoList.get(index);
			if (cityInfo.getCountryID() == null || 
				cityInfo.getCountryID().equals(cityInfo.getId())) {
				cityInfoList.remove(index);
			}
			index--;
		}
		
		// Each entry is compared only with the one before it, so equal entries that are not
		// adjacent both stay; [Paris, Paris, Lyon] loses index 1 and becomes [Paris, Lyon]. If the
		// first pass empties the list, index is -1 and the loop is skipped.
		index = cityInfoList.size() - 1;
		while (index > 0) {
			CityInfo cityInfoCur = cityInfoList.get(index);
			CityInfo cityInfoPre =  cityInfoList.get(index - 1);
			if (cityInfoCur.getName().equals(cityInfoPre.getName()) && 
				cityInfoCur.getAdmin1().equals(cityInfoPre.getAdmin1()) && 
				cityInfoCur.getCountry().equals(cityInfoPre.getCountry())) {
				cityInfoList.remove(index);
			}
			index--;
		}
		Log.d(TAG, "after reviseSearchCityList, size:" + cityInfoList.size());	
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Digits are removed after trimming, so "12 Paris3" becomes " Paris" and then "Paris";
			// input made only of digits ends up empty and counts as no query.
			String city = s.toString().trim();
			Pattern p = Pattern.compile("[0-9]*"); 
		    Matcher m = p.matcher(city);
			city = m.replaceAll("").trim();
			Log.d(TAG, "onTextChanged: city = " + city + ";");	
			
			// Any search already sent is cancelled and forgotten before the new query is
			// scheduled.
			if (mSearchCityFuture != null) {
				mSearchCityFuture.cancel();
				mSearchCityFuture = null;
			}
			
	        // Old rows are cleared on every edit, so no rows remain from a query that was changed.
	        mAdapter.clearCity();
	        if (TextUtils.isEmpty(city)) {
				// Removing the pending runnable before posting again keeps at most one scheduled
				// search, so only the text left 500 ms after the last edit is searched.
				mHandler.removeCallbacks(mSearchCityRunnable);
	    		setSearchStatus(MESSAGE_STATUS_IDLE);
	    	} else {
				mHandler.removeCallbacks(mSearchCityRunnable);
	    		// setCity stores the query on the shared runnable and returns it, so the update
	    		// and the post happen in one call.
	    		mHandler.postDelayed(mSearchCityRunnable.setCity(city), DELAY_TIME);
	    		setSearchStatus(MESSAGE_STATUS_SEARCHING);
	    	}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d(TAG, "beforeTextChanged : s = " + s);	
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d(TAG, "afterTextChanged : s = " + s);	
			// The delete button is visible only while the box holds text.
			if(s.length() > 0){
				mDeleteView.setVisibility(View.VISIBLE);
			} else {
				mDeleteView.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * A Runnable that carries the query; one instance is reused, so setCity overwrites the query
	 * of any post still pending.
	 */
	private abstract class SearchCityRunnable implements Runnable {
		private String city;
		public Runnable setCity(String city) {
			this.city = city;
			return this;
		} 
		public String getCity() {
			return this.city;
		}
	}
	
	private SearchCityRunnable mSearchCityRunnable = new SearchCityRunnable() {
		
		public void run() {
			// Connectivity is checked when the delay ends, not when the text changed.
			if (Settings.isNetWorkConnected(mContext)) {
				String city = getCity();
				if (!TextUtils.isEmpty(city)) {
					// The Future is kept so the next edit or onDetach can cancel it; the result
					// arrives in onCityResult.
					mSearchCityFuture = mWeatherInfoManager.getCityByName(city, SearchCityFragment.this);
				}
			} else {
				setSearchStatus(MESSAGE_STATUS_DISCONNECT);
			}
		}
	};
	
	/**
	 * Broadcasts the update action from CommonUtils with no extras.
	 */
	private void sendNotification(){
		 Log.d(TAG, "sendNotification");
	     Intent intent = new Intent();
	     intent.setAction(CommonUtils.NOTIFICATION_UPDATE_BROADCAST);
	     mContext.sendBroadcast(intent);
	}
	
	/**
	 * Backs the result list with its own list of cities.
	 */
	private class SearchAdapter extends BaseAdapter {
		private List<CityInfo> mCityList;

		public SearchAdapter() {
			mCityList = new ArrayList<CityInfo>();
		}

		/**
		 * Copies the given list, so later changes to the caller's list do not reach the adapter.
		 */
		public void setCityList(List<CityInfo> cityList) {
			mCityList.clear();
			mCityList.addAll(cityList);
			notifyDataSetChanged();
		}

		public void clearCity() {
			mCityList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as id; rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView reuses row views, and the holder stored in the tag avoids a
			// findViewById on every bind.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.include_search_city_item, null);
				holder = new ViewHolder();
				holder.cityName = (TextView) convertView
						.findViewById(R.id.city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CityInfo cityInfo = mCityList.get(position);
			holder.cityName.setText(cityInfo.getFullName());
			return convertView;
		}
	}

	/**
	 * Caches the row's city name view.
	 */
	private class ViewHolder {
		private TextView cityName;
	}

}
