/*
 * Shows the detail screen for one wallpaper theme and drives a single action button through that
 * theme's lifecycle. The theme id comes from the launching intent and is used to look the theme up
 * in WallpaperThemeDataCache. The screen pages through the theme's large images, or through
 * built-in drawables for the default theme, with a row of dot indicators. The button's text and
 * click handler come from the stored theme status. Clicks lead to share-to-unlock, download,
 * cancel or apply, and the download and unzip callbacks move the button to its pause or usable
 * state. A Scroller set by reflection changes how long page scrolls take when they start at x 0.
 */
package com.bravimex.weather3.wallpaper.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.bravimex.weather3.DetailActivityMain;
import com.bravimex.weather3.R;
import com.bravimex.weather3.share.ShareDialog;
import com.bravimex.weather3.share.WallpaperShareCallback;
import com.bravimex.weather3.statistics.FireBaseStatistics;
import com.bravimex.weather3.statistics.UMengStatistics;
import com.bravimex.weather3.wallpaper.WallpaperConfig;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageType;
import com.bravimex.weather3.wallpaper.WallpaperThemeStatus;
import com.bravimex.weather3.wallpaper.callback.WallpaperPackageCallback;
import com.bravimex.weather3.wallpaper.data.manager.WallpaperDatabaseManager;
import com.bravimex.weather3.wallpaper.manager.WallpaperPackageDownloadManager;
import com.bravimex.weather3.wallpaper.ui.adapter.WallpaperDetailAdapter;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WallpaperThemeDetailActivity extends WallpaperBaseActivity {
    private static final String TAG = "WallpaperDetailActivity";
    public static final String ID = "id";
    public static final String TITLE = "title";
    /**
     * Also the default returned when the extra is missing, so only ids of 0 and above trigger a
     * cache lookup.
     */
    private static final int INVALID_ID = -1;
    /**
     * Matched in onActivityResult, where a non-negative result code is then used as the page index
     * to show.
     */
    public static final int SHOW_REQUEST_CODE = 102;
    /**
     * Shared by every button-state method; it stays null when the intent carries no usable id, and
     * then the pager, dots and button bar are hidden.
     */
    private WallpaperThemeData mWallpaperThemeData;
    private ViewPager mWallpaperViewPager;
    private LinearLayout mWallpaperDots;
    /**
     * One indicator per page, rebuilt by addWallpaperDots; onPageSelected indexes it by position
     * modulo its length.
     */
    private ImageView[] mDots;
    private Button mWallpaperBtn;
    private ProgressBar mWallpaperProgressBar;
    private FireBaseStatistics mFireBaseStatistics;
    private ShareDialog mShareDialog;
    /**
     * Milliseconds per pixel for scrolls starting at x 0; a 1080-pixel page move takes 1080 *
     * 0.2777778, about 300 ms.
     */
    private static final float SCROLL_SPEED = 0.2777778f;
    /**
     * DecimalFormat pattern that multiplies by 100 and appends a percent sign with no decimals, so
     * a ratio of 0.456 is shown as 46%.
     */
    private static final String PERCENT_FORMAT = "0%";
    /**
     * Drawables paged for the default theme when it has no big-image names; their count also sets
     * the number of dots.
     */
    public static final int[] DEFAULT_WALLPAPER = { R.drawable.wallpaper_default_1,
            R.drawable.wallpaper_default_2 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_theme_detail_layout);
        // Fetched before initData and initView because shareToUnLock and applyWallpaper log events
        // through it.
        mFireBaseStatistics = FireBaseStatistics.getInstance(this);
        // initData must run first: it finds the views and loads the theme data that
        // showWallpaperDetail reads inside initView.
        initData();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengStatistics.onResume(this);
        // The share dialog exists only after the first lock-button click, so before that nothing
        // runs here.
        if (mShareDialog != null) mShareDialog.doStayWetChatCallBack();
    }

    private void initData() {
        if (getIntent() != null) {
            int themeId = getIntent().getIntExtra(ID, INVALID_ID);
            // getIntExtra returns -1 when the extra is absent, which skips the lookup and leaves
            // the data null.
            if (themeId > INVALID_ID) {
                mWallpaperThemeData = WallpaperThemeDataCache.getInstance(this).getWallpaperThemeDataById(
                        themeId);
            }
        }
        mWallpaperViewPager = (ViewPager) findViewById(R.id.wallpaper_detail_viewpager);
        // The scroller is swapped right after the pager is found and before any adapter is set on
        // it.
        initViewPagerScroller();
        mWallpaperDots = (LinearLayout) findViewById(R.id.wallpaper_detail_dots);
        // Forces left-to-right so that dot i sits at visual position i under right-to-left
        // locales, in step with the page indexes.
        mWallpaperDots.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        mWallpaperBtn = (Button) findViewById(R.id.wallpaper_detail_btn);
        mWallpaperProgressBar = (ProgressBar) findViewById(R.id.wallpaper_process_bar);
    }

    private void initView() {
        initActionBar();
        showWallpaperDetail();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        // The up arrow is handled in onOptionsItemSelected as a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (getIntent() != null) {
            String title = getIntent().getStringExtra(TITLE);
            // A title from the intent replaces the default only when it is non-empty.
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
    }

    private void initViewPagerScroller() {
        Field field = null;
        try {
            // Replaces ViewPager's private mScroller field by reflection. If the field cannot be
            // found or set, the exception is printed and the pager keeps its own scroller.
            field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mWallpaperViewPager, new WallpaperScroller(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The duration grows linearly with distance and the cast truncates, so a 3-pixel move gets 0
     * ms.
     */
    private int getScrollDuration(int distance) {
        return (int) (distance * SCROLL_SPEED);
    }

    private void showWallpaperDetail() {
        boolean showWallpaper = false;
        // Real images take priority: the default theme shows the built-in drawables only when its
        // big-image list is null or empty.
        if (mWallpaperThemeData != null && mWallpaperThemeData.getBigImgNameList() != null
                && mWallpaperThemeData.getBigImgNameList().size() > 0) {
            showWallpaper = true;
            showWallpaperViewPager();
        } else if (mWallpaperThemeData != null && mWallpaperThemeData.getId() == WallpaperConfig.DEFAULT_THEME_ID) {
            showWallpaper = true;
            showDefaultWallpaperViewPager();
        }
        // When neither branch matched, the pager, dots and button bar are hidden and the button
        // state is never set.
        if (showWallpaper) {
            mWallpaperViewPager.setVisibility(View.VISIBLE);
            mWallpaperDots.setVisibility(View.VISIBLE);
            findViewById(R.id.wallpaper_detail_btn_layout).setVisibility(View.VISIBLE);
            showWallpaperBtn(mWallpaperThemeData);
        } else {
            mWallpaperViewPager.setVisibility(View.GONE);
            mWallpaperDots.setVisibility(View.GONE);
            findViewById(R.id.wallpaper_detail_btn_layout).setVisibility(View.GONE);
        }
    }

    private void showWallpaperViewPager() {
        // The dot count, page views and image descriptors all come from the same big-image list,
        // so index i refers to the same image in each.
        addWallpaperDots(mWallpaperThemeData.getBigImgNameList().size());
        mWallpaperViewPager.addOnPageChangeListener(new WallpaperPagerChangeListener());
        List<View> wallpaperViewList = new ArrayList<View>();
        List<WallpaperThemeImageData> wallpaperThemeImageDataList = new ArrayList<WallpaperThemeImageData>();
        View view;
        for (int i = 0; i < mWallpaperThemeData.getBigImgNameList().size(); i++) {
            // Inflated with a null parent; the views are handed to the adapter together with the
            // descriptors, matched by index.
            view = LayoutInflater.from(this).inflate(R.layout.wallpaper_detail_item, null);
            wallpaperViewList.add(view);
            wallpaperThemeImageDataList.add(getWallpaperThemeImageData(mWallpaperThemeData,
                    mWallpaperThemeData.getBigImgNameList().get(i), i));
        }
        mWallpaperViewPager.setAdapter(new WallpaperDetailAdapter(this, wallpaperViewList,
                wallpaperThemeImageDataList));
    }

    private void showDefaultWallpaperViewPager() {
        addWallpaperDots(DEFAULT_WALLPAPER.length);
        // The listener is added on each call; showWallpaperDetail runs once per onCreate, so one
        // listener is attached.
        mWallpaperViewPager.addOnPageChangeListener(new WallpaperPagerChangeListener());
        List<View> wallpaperViewList = new ArrayList<View>();
        List<WallpaperThemeImageData> wallpaperThemeImageDataList = new ArrayList<WallpaperThemeImageData>();
        View view;
        ImageView imageView;
        for (int i = 0; i < DEFAULT_WALLPAPER.length; i++) {
            view = LayoutInflater.from(this).inflate(R.layout.wallpaper_detail_item, null);
            imageView = (ImageView) view.findViewById(R.id.wallpaper_detail_img);
            // Default pages get their drawable here, while themed pages are not given an image in
            // this class.
            imageView.setImageResource(DEFAULT_WALLPAPER[i]);
            wallpaperViewList.add(view);
            // A null image name is passed because default pages have no file name.
            wallpaperThemeImageDataList.add(getWallpaperThemeImageData(mWallpaperThemeData, null, i));
        }
        mWallpaperViewPager.setAdapter(new WallpaperDetailAdapter(this, wallpaperViewList,
                wallpaperThemeImageDataList));
    }

    /**
     * Builds one page descriptor with the theme id, page index, theme path and theme name. Width,
     * height and download size are set to zero, and continued download is turned off.
     */
    private WallpaperThemeImageData getWallpaperThemeImageData(WallpaperThemeData wallpaperThemeData,
            String imageName, int position) {
        WallpaperThemeImageData wallpaperThemeImageData = new WallpaperThemeImageData();
        wallpaperThemeImageData.setImageId(wallpaperThemeData.getId());
        wallpaperThemeImageData.setImagePosition(position);
        wallpaperThemeImageData.setImageType(WallpaperThemeImageType.DetailImage);
        wallpaperThemeImageData.setImageWidth(0);
        wallpaperThemeImageData.setImageHeight(0);
        wallpaperThemeImageData.setImagePath(wallpaperThemeData.getPath());
        wallpaperThemeImageData.setThemeName(wallpaperThemeData.getName());
        wallpaperThemeImageData.setImageName(imageName);
        wallpaperThemeImageData.setImageDownloadSize(0L);
        wallpaperThemeImageData.setSupportDownloadContinue(false);
        return wallpaperThemeImageData;
    }

    /**
     * Clears the old dots before rebuilding. The first dot gets the selected background and each
     * later dot gets a start margin, so 3 dots have 2 gaps. A size of 0 leaves an empty array and
     * no dots.
     */
    private void addWallpaperDots(int size) {
        if (mWallpaperDots != null) {
            mWallpaperDots.removeAllViews();
        }
        if (mDots != null) {
            mDots = null;
        }
        mDots = new ImageView[size];
        ImageView dot;
        LinearLayout.LayoutParams dotParam = null;
        for (int i = 0; i < size; i++) {
            dot = new ImageView(this);
            dotParam = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.guide_dot_width),
                    (int) getResources().getDimension(R.dimen.guide_dot_width));
            mDots[i] = dot;
            if (i == 0) {
                mDots[i].setBackgroundResource(R.drawable.wallpaper_circle_select);
            } else {
                mDots[i].setBackgroundResource(R.drawable.wallpaper_circle_unselect);
                dotParam.setMarginStart((int) getResources().getDimension(R.dimen.guide_dot_margin));
            }
            dot.setLayoutParams(dotParam);
            mWallpaperDots.addView(dot);
        }
    }

    private void showWallpaperBtn(WallpaperThemeData wallpaperThemeData) {
        // With null data the button is hidden and keeps whatever listener it already had.
        if (wallpaperThemeData == null) {
            Log.d(TAG, "[showWallpaperBtn] : data is null");
            mWallpaperBtn.setVisibility(View.GONE);
        } else {
            mWallpaperBtn.setVisibility(View.VISIBLE);
            int status = wallpaperThemeData.getThemeStatus();
            // Maps the stored theme status to a button state. Statuses 4, 5 and 6 (downloaded, not
            // unzipped) show the paused state, whose button fetches the rest and unzips. Any other
            // value leaves the button's text and listener as they already are.
            switch (status) {
                case WallpaperThemeStatus.LOCK_STATUS: {
                    showWallpaperLockStatus();
                    break;
                }
                case WallpaperThemeStatus.UNLOCK_STATUS: {
                    showWallpaperUnLockStatus();
                    break;
                }
                case WallpaperThemeStatus.DOWNLOADING_STATUS: {
                    showWallpaperDownloadingStatus();
                    break;
                }
                case WallpaperThemeStatus.DOWNLOAD_PAUSE_STATUS:
                case WallpaperThemeStatus.DOWNLOAD_FAIL_STATUS:
                case WallpaperThemeStatus.DOWNLOAD_FINISH_STATUS: {
                    showWallpaperDownloadPauseStatus();
                    break;
                }
                case WallpaperThemeStatus.USABLE_STATUS: {
                    showWallpaperUsableStatus();
                    break;
                }
                case WallpaperThemeStatus.SELECT_STATUS: {
                    showWallpaperSelectStatus();
                    break;
                }
            }
        }
    }

    /**
     * Lock state: clicking opens the share dialog, and only a successful share unlocks the theme.
     */
    private void showWallpaperLockStatus() {
        mWallpaperBtn.setText(R.string.wallpaper_theme_lock);
        mWallpaperBtn.setBackgroundResource(R.drawable.wallpaper_detail_btn_bg);
        mWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToUnLock();
            }
        });
    }

    private void shareToUnLock(){
        // The dialog is created once and reused on later clicks; its callback refers back to this
        // activity.
        if(mShareDialog==null){
            mShareDialog = new ShareDialog(this, getSharedContent(),
                    new WallpaperShareCallback() {

                        @Override
                        public void onShareSuccess() {
                            Log.d(TAG, "[shareToUnLock] : share success");
                            if(mShareDialog!=null){
                                // Both share outcomes mark the dialog as having received its
                                // callback; only success goes on to unlock.
                                mShareDialog.setHasWeChatShareCallback();
                            }
                            unLockWallpaper();
                        }

                        @Override
                        public void onShareFail(int errCode, String errMsg) {
                            Log.d(TAG, "[shareToUnLock] : share fail");
                            if(mShareDialog!=null){
                                mShareDialog.setHasWeChatShareCallback();
                            }
                        }
                    });
        }
        mShareDialog.show();
        // Each opening of the dialog logs one share event to exactly one of the two analytics
        // services, chosen by isUmNeed.
        if(UMengStatistics.isUmNeed(this)){
            UMengStatistics.doUmShareEvent(this);
        }else{
            mFireBaseStatistics.doFireBaseShareEvent();
        }
    }


    /**
     * Unlocked state: clicking starts the download at once by switching to the downloading state.
     */
    private void showWallpaperUnLockStatus() {
        mWallpaperBtn.setText(R.string.wallpaper_theme_download);
        mWallpaperBtn.setBackgroundResource(R.drawable.wallpaper_detail_btn_bg);
        mWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWallpaperDownloadingStatus();
            }
        });
    }

    private void showWallpaperUsableStatus() {
        mWallpaperBtn.setText(R.string.wallpaper_theme_apply);
        mWallpaperBtn.setBackgroundResource(R.drawable.wallpaper_detail_btn_bg);
        mWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWallpaper();
            }
        });
    }

    /**
     * Selected state: the empty listener replaces any earlier one, so a click does nothing.
     */
    private void showWallpaperSelectStatus() {
        mWallpaperBtn.setText(R.string.wallpaper_theme_already_apply);
        mWallpaperBtn.setBackgroundResource(R.drawable.wallpaper_detail_btn_bg);
        mWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Pause state: clicking goes through the downloading state, which calls the download manager
     * again.
     */
    private void showWallpaperDownloadPauseStatus() {
        mWallpaperBtn.setText(R.string.wallpaper_theme_download_pause);
        mWallpaperBtn.setBackgroundResource(R.drawable.wallpaper_detail_btn_bg);
        mWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWallpaperDownloadingStatus();
            }
        });
    }

    /**
     * Needs non-null theme data, which holds because the button is only shown once data exists. It
     * shows the stored progress, so 25 of 100 bytes reads as 25%, then turns the button into a
     * cancel control and asks the manager to download. The sizes are cast to int here.
     */
    private void showWallpaperDownloadingStatus() {
        int downloadSize = (int) mWallpaperThemeData.getThemeDownloadSize();
        int totalSize = (int) mWallpaperThemeData.getThemeSize();
        mWallpaperBtn.setText(getDownloadPercent(downloadSize, totalSize));
        mWallpaperBtn.setBackgroundResource(R.drawable.wallpaper_detail_btn_transparent_bg);
        mWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownloadWallpaperPackage();
            }
        });
        setWallpaperProgress(downloadSize, totalSize);
        downloadWallpaperPackage();
    }

    /**
     * Order matters: the status is set in memory, then written to the database, then the button is
     * redrawn, which now takes the UNLOCK_STATUS branch.
     */
    private void unLockWallpaper() {
        mWallpaperThemeData.setThemeStatus(WallpaperThemeStatus.UNLOCK_STATUS);
        WallpaperDatabaseManager.getInstance(this).updateWallpaperThemeStatus(mWallpaperThemeData);
        showWallpaperBtn(mWallpaperThemeData);
    }

    private void downloadWallpaperPackage() {
        // Each call passes a new callback object, and progress and state changes arrive through
        // it.
        WallpaperPackageDownloadManager.getInstance(this).downloadThemePackage(mWallpaperThemeData,
                new PackageDownloadCallback());
    }

    /**
     * The button is not changed here; it changes only when the manager reports a pause or failure
     * through the callback.
     */
    private void cancelDownloadWallpaperPackage() {
        WallpaperPackageDownloadManager.getInstance(this).cancelDownloadThemePackage(
                mWallpaperThemeData);
    }

    /**
     * Marks the theme selected in memory and logs it to one analytics service, then hands it to
     * the database and opens DetailActivityMain. The database call and the jump sit outside the
     * null check.
     */
    private void applyWallpaper() {
        if(mWallpaperThemeData!=null){
            mWallpaperThemeData.setThemeStatus(WallpaperThemeStatus.SELECT_STATUS);

            if(UMengStatistics.isUmNeed(this)){
                UMengStatistics.doUmThemeEvent(this, String.valueOf(mWallpaperThemeData.getId()));
            }else{
                mFireBaseStatistics.doFireBaseThemeEvent(this, String.valueOf(mWallpaperThemeData.getId()));
            }
        }
        WallpaperDatabaseManager.getInstance(this).setWallpaperThemeSelect(mWallpaperThemeData);
        jumpToMainActivity();
    }

    private void jumpToMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, DetailActivityMain.class);
        startActivity(intent);
    }

    /**
     * Of these events, only progress, fail, pause and unzip success change the UI; unzip success
     * turns the button into the apply control.
     */
    private class PackageDownloadCallback implements WallpaperPackageCallback {

        @Override
        public void onPackageDownloadStart() {
            Log.d(TAG, "[onPackageDownloadStart]");
        }

        @Override
        public void onPackageDownloadProgress(long downloadSize, long totalSize) {
            if (mWallpaperProgressBar != null && mWallpaperBtn != null) {
                setWallpaperProgress(downloadSize, totalSize);
                // For example, 30 of 120 bytes sets the bar to 30 out of a max of 120 and the text
                // to 25%.
                mWallpaperBtn.setText(getDownloadPercent((int) downloadSize, (int) totalSize));
            }
        }

        @Override
        public void onPackageDownloadFail(String errorMsg) {
            Log.d(TAG, "[onPackageDownloadFail] : msg = " + errorMsg);
            // Failure and pause both return the button to the pause state, so a click retries the
            // download.
            showWallpaperDownloadPauseStatus();
        }

        @Override
        public void onPackageDownloadSuccess() {
            Log.d(TAG, "[onPackageDownloadSuccess]");
        }

        @Override
        public void onPackageDownloadPause() {
            Log.d(TAG, "[onPackageDownloadPause]");
            showWallpaperDownloadPauseStatus();
        }

        @Override
        public void onUnzipPackageStart() {
            Log.d(TAG, "[onUnzipPackageStart]");
        }

        @Override
        public void onUnzipPackageFail(String errorMsg) {
            Log.d(TAG, "[onUnzipPackageFail] : msg = " + errorMsg);
        }

        @Override
        public void onUnzipPackageSuccess() {
            Log.d(TAG, "[onUnzipPackageSuccess]");
            showWallpaperUsableStatus();
        }
    }

    /**
     * Maps byte counts onto the int-ranged ProgressBar. Totals above Integer.MAX_VALUE are scaled
     * against that max with a floor of 1, so 3 GiB total with 1.5 GiB done gives about half of
     * Integer.MAX_VALUE. Smaller totals are used directly.
     */
    private void setWallpaperProgress(long downloadSize, long totalSize) {
        if (mWallpaperProgressBar != null) {
            int progress_max_value;
            int progress_value;
            if (totalSize > Integer.MAX_VALUE) {
                progress_max_value = Integer.MAX_VALUE;
                progress_value = (int) (Integer.MAX_VALUE * downloadSize * 1.0f / totalSize);
                if (progress_value < 1) {
                    progress_value = 1;
                }
            } else {
                progress_max_value = (int) totalSize;
                progress_value = (int) downloadSize;
            }
            // Each setter is called only when its value differs, which avoids redundant updates on
            // every progress event.
            if (mWallpaperProgressBar.getMax() != progress_max_value) {
                mWallpaperProgressBar.setMax(progress_max_value);
            }
            if (mWallpaperProgressBar.getProgress() != progress_value) {
                mWallpaperProgressBar.setProgress(progress_value);
            }
        }
    }

    /**
     * A zero total becomes 1, and the divisor is the larger of the two sizes, so the ratio never
     * exceeds 1. For example, 50 of 100 gives 50%, 150 of 100 gives 100%, and 0 of 0 gives 0%.
     */
    private String getDownloadPercent(int downloadSize, int totalSize) {
        if (totalSize == 0) {
            totalSize = 1;
        }
        double tempResult = downloadSize * 1.0f
                / (totalSize < downloadSize ? downloadSize : totalSize);
        DecimalFormat df = new DecimalFormat(PERCENT_FORMAT);
        return df.format(tempResult);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in initActionBar, acts as back, and the item is still passed
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengStatistics.onPause(this);
    }

    private class WallpaperPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the dot at position modulo the dot count and clears the others, so with 2
            // dots, page 3 highlights dot 1.
            if (mDots != null) {
                for (int i = 0; i < mDots.length; i++) {
                    if (i == position % mDots.length) {
                        mDots[i].setBackgroundResource(R.drawable.wallpaper_circle_select);
                    } else {
                        mDots[i].setBackgroundResource(R.drawable.wallpaper_circle_unselect);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the share dialog first, if one exists.
        if(mShareDialog!=null){
            mShareDialog.onActivityResult(requestCode, resultCode, data);
        }
        // For SHOW_REQUEST_CODE, a non-negative result code is treated as a page index: the
        // adapter is refreshed, then the pager jumps to that page.
        if (SHOW_REQUEST_CODE == requestCode && resultCode >= 0) {
            if (mWallpaperViewPager != null && mWallpaperViewPager.getAdapter() != null) {
                mWallpaperViewPager.getAdapter().notifyDataSetChanged();
                mWallpaperViewPager.setCurrentItem(resultCode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear the cached image data shown for this theme
        WallpaperThemeDataCache.getInstance(this).setWallpaperThemeShowImageData(null);
    }

    /**
     * Applies getScrollDuration only when a scroll starts at x 0; other scrolls keep the duration
     * ViewPager requested. The decelerate interpolator eases each scroll out toward its end.
     */
    public class WallpaperScroller extends Scroller {

        public WallpaperScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, startX == 0 ? getScrollDuration(Math.abs(dx))
                    : duration);

        }
    }

}
