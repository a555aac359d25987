/*
 * Reads the image list from WallpaperThemeDataCache and wraps each entry in a full-size ImageView
 * tagged with its data. It hands those views to WallpaperShowAdapter for the ViewPager. Opening
 * starts on the requested page. Leaving through back or exit sets the current page index as the
 * result code, then finishes.
 */
package com.bravimex.weather3.wallpaper.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;
import com.bravimex.weather3.wallpaper.ui.adapter.WallpaperShowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the images the detail screen put in the cache, opened on the "position"
 * extra. Leaving it returns the page shown as the result code of request 102.
 */
public class WallpaperThemeShowActivity extends Activity {

    public static final String POSITION = "position";

    private ViewPager mWallpaperViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_theme_show_layout);
        mWallpaperViewPager = (ViewPager) findViewById(R.id.wallpaper_show_viewpager);
        List<ImageView> wallpaperViewList = new ArrayList<ImageView>();
        List<WallpaperThemeImageData> imageDataList = WallpaperThemeDataCache.getInstance(this)
                .getWallpaperThemeShowImageData();
        // A null list from the cache gives an empty pager instead of a crash.
        if (imageDataList != null) {
            for (WallpaperThemeImageData imageData : imageDataList) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Only the data object is attached; no image is set on the view here.
                imageView.setTag(imageData);
                wallpaperViewList.add(imageView);
            }
        }
        mWallpaperViewPager.setAdapter(new WallpaperShowAdapter(this, wallpaperViewList));
        // Must run after setAdapter. ViewPager clamps a position beyond the last page, and the
        // default position is 0.
        mWallpaperViewPager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
    }

    @Override
    public void onBackPressed() {
        // Skips super.onBackPressed so that the result is set before the activity finishes.
        exit();
    }

    public void exit() {
        // The page index is used directly as the result code, so page 0 gives 0, the same value as
        // RESULT_CANCELED.
        setResult(mWallpaperViewPager.getCurrentItem());
        finish();
    }
}
