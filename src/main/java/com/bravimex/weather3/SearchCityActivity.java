/*
 * Shows a city picker that starts on the hot-city list and switches to a search screen, both
 * hosted in R.id.container. Each swap goes through an init method that reuses a fragment found by
 * its tag or commits a replace, records the shown screen in mMode and attaches mFragmentListener.
 * When the hot-city fragment reports itself closed, the listener opens the search fragment. Back
 * from search hides the keyboard and returns to the hot list, and back from the hot list finishes
 * the activity.
 */
package com.bravimex.weather3;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.bravimex.weather3.statistics.UMengStatistics;
import com.bravimex.weather3.ui.fragment.BaseFragment;
import com.bravimex.weather3.ui.fragment.HotCityFragment;
import com.bravimex.weather3.ui.fragment.SearchCityFragment;
import com.bravimex.weather3.utils.PermissionUtil;

public class SearchCityActivity extends Activity {
    private static final String TAG = SearchCityActivity.class.getName();
    /**
     * The mode values are only compared for equality in onBackPressed, never used as flags.
     */
    private static final int MODE_HOT_CITY = 1;
    private static final int MODE_SEARCH_CITY = 16;

    /**
     * Written only by the two init methods and read by onBackPressed to choose between returning
     * to the hot list and finishing.
     */
    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_search_activity);

        initActionBar();

        initHotCityFragment();
        // Permissions are requested after the first fragment is committed, so the hot list is
        // already set up while the request runs.
        boolean needRequestPerms = PermissionUtil.needRequestPermissions(this);
        if (needRequestPerms) {
            PermissionUtil.requestPermissions(this, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengStatistics.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        UMengStatistics.onPause(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        }

        // Home has already triggered onBackPressed here, but the item is still passed to the
        // superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Looks the fragment up by tag first, so a fragment that is already attached is reused instead
     * of stacking a second replace. The listener is attached on both paths, so a fragment that was
     * found rather than created still reports to this activity. The return value is ignored by
     * every caller.
     */
    private BaseFragment initHotCityFragment() {
        HotCityFragment fragment = (HotCityFragment) getFragmentManager()
                .findFragmentByTag(HotCityFragment.TAG);

        if (null == fragment) {
            fragment = HotCityFragment.newInstance();

            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment,
                    HotCityFragment.TAG);
            fragmentTransaction.commit();
        }
        mMode = MODE_HOT_CITY;

        fragment.setOnFragmentListener(mFragmentListener);

        return fragment;
    }

    private BaseFragment initSearchCityFragment() {
        SearchCityFragment fragment = (SearchCityFragment) getFragmentManager()
                .findFragmentByTag(SearchCityFragment.TAG);

        if (null == fragment) {
            try {
                fragment = SearchCityFragment.newInstance();
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment,
                        SearchCityFragment.TAG);
                // Unlike the hot-city path, this commit does not throw if the activity state was
                // already saved; the transaction can then be lost when the activity is restored.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMode = MODE_SEARCH_CITY;

        fragment.setOnFragmentListener(mFragmentListener);

        return fragment;
    }

    @Override
    public void onBackPressed() {
        if (mMode == MODE_SEARCH_CITY) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the focused view, so the keyboard is only hidden when
            // some view holds focus.
            if (getCurrentFocus() == null) {

            } else {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }

            // Resets mMode to hot-city, so the next back press finishes the activity.
            initHotCityFragment();
        } else {
            finish();
        }
    }

    /**
     * Any close from the hot-city fragment opens search, whatever the what and data arguments
     * hold; a close from the search fragment changes nothing.
     */
    private BaseFragment.OnFragmentListener mFragmentListener = new BaseFragment.OnFragmentListener() {
        @Override
        public void closed(Fragment fragment, int what, Object data) {
            if (fragment instanceof HotCityFragment) {
                initSearchCityFragment();
            } else if (fragment instanceof SearchCityFragment) {
            }
        }
    };

}
