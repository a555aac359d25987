/*
 * Shows the wallpaper themes as a grid. onCreate finds the RecyclerView, clears the new-wallpaper
 * flag, sets up the action bar and installs the grid layout manager and spacing. Each onResume
 * reports statistics and calls showWallpaper. The first time the cached theme list is available,
 * showWallpaper sorts it with WallpaperThemeComparator and attaches an adapter; after that it only
 * asks the adapter to refresh. onDestroy clears the theme image loader's cache.
 */
package com.bravimex.weather3.wallpaper.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import com.bravimex.weather3.R;
import com.bravimex.weather3.statistics.UMengStatistics;
import com.bravimex.weather3.wallpaper.WallpaperConfig;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageLoader;
import com.bravimex.weather3.wallpaper.data.WallpaperShareData;
import com.bravimex.weather3.wallpaper.ui.adapter.WallpaperGridAdapter;
import com.bravimex.weather3.wallpaper.ui.adapter.WallpaperGridSpaceDecoration;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WallpaperThemeActivity extends WallpaperBaseActivity {

    private final static String TAG = "WallpaperActivity";

    private RecyclerView mWallpaperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_theme_layout);
        initData();
        initView();
    }

    private void initData() {
        this.mWallpaperLayout = (RecyclerView) findViewById(R.id.wallpaper_layout);
        // The new-wallpaper flag is cleared each time this screen is created.
        WallpaperShareData.setNewWallpaper(this, false);
    }

    private void initView() {
        initActionBar();
        initWallpaperLayout();
    }

    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        UMengStatistics.onResume(this); //友盟数据统计接口
        // Calling showWallpaper on every resume lets the grid appear once the cache has been
        // filled, and lets it refresh after returning from another screen.
        showWallpaper();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // The home press is handled here and still passed to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void initWallpaperLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, WallpaperConfig.WALLPAPER_GRID_ROW);
        mWallpaperLayout.setLayoutManager(gridLayoutManager);
        mWallpaperLayout.addItemDecoration(new WallpaperGridSpaceDecoration(this));

    }

    private void showWallpaper() {
        // The adapter is built once; later resumes only call notifyDataSetChanged and neither
        // fetch nor re-sort the list again.
        if (mWallpaperLayout.getAdapter() == null) {
            List<WallpaperThemeData> wallpaperThemeDataList = WallpaperThemeDataCache.getInstance(this).getWallpaperThemeDataList();
            // The cache is filled on the database thread: until then there is nothing to show.
            if (wallpaperThemeDataList == null) {
                return;
            }
            // Collections.sort reorders the list object returned by the cache itself, not a copy.
            Collections.sort(wallpaperThemeDataList,new WallpaperThemeComparator());

            WallpaperGridAdapter wallpaperGridAdapter = new WallpaperGridAdapter(this, wallpaperThemeDataList);
            mWallpaperLayout.setAdapter(wallpaperGridAdapter);
        } else {
            mWallpaperLayout.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengStatistics.onPause(this); //友盟数据统计接口
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "[onDestroy]");
        WallpaperThemeImageLoader.getInstance(this).clearCache();
    }

    /**
     * Other themes sort by descending id, so ids 7 and 3 give 7 then 3. A pair that includes the
     * default theme is compared by ascending id instead, so a default id below all others puts the
     * default theme first and one above all others puts it last.
     */
    private class WallpaperThemeComparator implements Comparator<WallpaperThemeData>{

        @Override
        public int compare(WallpaperThemeData o1, WallpaperThemeData o2) {
            if (o1.getId() == o2.getId()) {
                return 0;
            }
            if (o1.getId() == WallpaperConfig.DEFAULT_THEME_ID || o2.getId() == WallpaperConfig.DEFAULT_THEME_ID) {
                return o1.getId() >= o2.getId() ? 1 : -1;
            }
            return o1.getId() <= o2.getId() ? 1 : -1;
        }
    }
}
