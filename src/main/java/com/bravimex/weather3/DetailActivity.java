/*
 * Shows the start screen and then opens the main weather screen, or city search for the add-city
 * shortcut. onCreate takes one of two paths. The guide path shows a two-page pager with dots. The
 * welcome path may load an open-screen ad that replaces the welcome logo once loaded. Either path
 * ends in gotoMainActivity, reached through a delayed Handler message, the delayed
 * mGotoMainRunnable, a skip or ad click, or a tap on the guide. A static reference to the live
 * instance lets finishInstance close this screen from elsewhere.
 */
package com.bravimex.weather3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravimex.rshub.adplatform.api.OnOpenScreenLoadedCallback;
import com.bravimex.rshub.adplatform.api.OpenScreenAdView;
import com.bravimex.weather3.ads.AdObject;
import com.bravimex.weather3.ads.AdType;
import com.bravimex.weather3.ads.AdUtils;
import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailActivity extends Activity implements OnClickListener {
    /**
     * Time in milliseconds a loaded ad stays on screen before the main screen opens.
     */
    private static final int OPENSCREEN_AD_DURING = 3000;
    private boolean mFromNotification;
    private static final String TAG = "WelcomeActivity";
    /**
     * Delay in milliseconds from onCreate to the main screen on the welcome path.
     */
    private static final int WELCOME_LOGO_DURING = 3000;
    /**
     * Handler message code that opens the main screen.
     */
    private static final int LOGO_MAIN_ACTIVITY_MSG = 0;
    /**
     * Delay in milliseconds before the guide path opens the main screen if the user does not tap.
     */
    private static final int WELCOME_LOGO_DURING_WHEN_NEW_FUNCTION = 5000;
    private SharedPreferences mSharedPreferences;
    private ViewPager mViewPager;
    /**
     * Set in onCreate and cleared in onDestroy or finishInstance, so it refers to the current live
     * screen or is null.
     */
    private static DetailActivity sInstance;
    private boolean showNewFunctionFlag;
    private RelativeLayout newFunctionLayout;
    private OpenScreenAdView mOpenScreenAdView;
    private LinearLayout mWelcomeView;
    private ImageView mOpenScreenBottomImg;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On Lollipop and later, the layout draws behind transparent status and navigation bars;
        // on KitKat only the navigation bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        sInstance = this;

        // Private preference file that setShowNewFunctionFlag writes to.
        mSharedPreferences = getSharedPreferences("startupInspectFlag", Context.MODE_PRIVATE);
        showNewFunctionFlag = getShowNewFunctionFlag();

        // The guide is shown only when both the new-function flag and the stored show_ac_link
        // setting are true.
        boolean isShowAcLink = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SHOW_AC_LINK_KEY, false);
        if (showNewFunctionFlag && isShowAcLink) {
            // 显示引导提示页
            setContentView(R.layout.accu_guide);
            setShowNewFunctionFlag(false);
            showGuide();
            // Falls back to the main screen after 5 seconds if no page is tapped.
            mHandler.sendEmptyMessageDelayed(LOGO_MAIN_ACTIVITY_MSG,
                    WELCOME_LOGO_DURING_WHEN_NEW_FUNCTION);
        } else {
            setContentView(R.layout.welcome);

            mOpenScreenAdView = (OpenScreenAdView) findViewById(R.id.open_screen_view);
            mWelcomeView = (LinearLayout) findViewById(R.id.welcome_view);
            mOpenScreenBottomImg = (ImageView) findViewById(R.id.open_screen_bottom_img);
            mOpenScreenAdView.setOnSkipClicked(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoMainActivity();
                }
            });

            OnOpenScreenLoadedCallback cb = new OnOpenScreenLoadedCallback() {
                @Override
                public void onOpenScreenLoaded(boolean result) {
                    Log.d("adtrace", "onOpenScreenLoaded");
                    // On success the welcome view is hidden, the ad layout shown, and the bottom
                    // image chosen by whether the device language is Chinese.
                    if(result) {
                        mWelcomeView.setVisibility(View.GONE);
                        findViewById(R.id.open_screen_layout).setVisibility(View.VISIBLE);
                        if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
                            mOpenScreenBottomImg.setImageResource(R.drawable.weather_open_screen_zh);
                        } else {
                            mOpenScreenBottomImg.setImageResource(R.drawable.weather_open_screen_en);
                        }
                        // Restarts the timer from the load time, so the ad gets its full 3
                        // seconds: a load finishing 1 second after onCreate moves the switch from
                        // 3 s to 4 s.
                        mHandler.removeCallbacks(mGotoMainRunnable);
                        mHandler.postDelayed(mGotoMainRunnable, OPENSCREEN_AD_DURING);
                    } else{
                        mWelcomeView.setVisibility(View.VISIBLE);
                        findViewById(R.id.open_screen_layout).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onOpenScreenAdClicked() {
                    Log.d("adtrace", "onOpenScreenAdClicked");
                    gotoMainActivity();
                }
            };

            AdObject adObject = AdUtils.getOpenScreenAdObject(this);
            // An ad is requested only when the ad platform exists, an open-screen ad object is
            // configured and its type is RsHubOpenScreen; otherwise the welcome view shows and the
            // ad layout is hidden.
            if (WeatherApplication.getInstance().getUFOAdPlatform() != null && adObject != null && AdType.RsHubOpenScreen.equals(adObject.getType())) {
                // The welcome view stays hidden while the ad loads; a false result from the
                // callback shows it again.
                mWelcomeView.setVisibility(View.GONE);
                WeatherApplication.getInstance().getUFOAdPlatform().getDeliveryApi().loadOpenScreenAds(mOpenScreenAdView, cb);
            }else {
                mWelcomeView.setVisibility(View.VISIBLE);
                findViewById(R.id.open_screen_layout).setVisibility(View.GONE);
            }
            // Posted on both branches, so the main screen still opens after 3 seconds if the ad
            // fails or never calls back.
            mHandler.postDelayed(mGotoMainRunnable, WELCOME_LOGO_DURING);
        }
        getEntryFrom();
        Log.i(TAG, "onNewIntent, onCreate:" + mFromNotification);
    }

    /**
     * Shared runnable so every path can cancel or repost the same pending timer by identity.
     */
    private Runnable mGotoMainRunnable = new Runnable() {
        @Override
        public void run() {
            gotoMainActivity();
        }
    };

    private void showGuide() {
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mViewPager.setOnClickListener(this);
        mDotsLayout = (LinearLayout) findViewById(R.id.dots);

        // Two pages, each an empty image view that taps through to the main screen.
        List<ImageView> guideImageList = new ArrayList<ImageView>();
        ImageView imageOne = getNewImage();

        ImageView imageTwo = getNewImage();

        guideImageList.add(imageOne);
        guideImageList.add(imageTwo);
        setViewPagerDots(guideImageList.size());

        mViewPager.setAdapter(new GuidePagerAdapter(guideImageList));
        mViewPager.addOnPageChangeListener(new GuidePagerChangeListener());
    }

    private ImageView getNewImage() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(LOGO_MAIN_ACTIVITY_MSG);
            }
        });
        return imageView;
    }

    private ImageView[] mDots;
    private LinearLayout mDotsLayout;

    /**
     * Builds one dot per page, with the first marked selected and the rest given a left margin.
     * Needs mDotsLayout, found in showGuide, before it is called.
     */
    private void setViewPagerDots(int size) {

        LinearLayout.LayoutParams params;

        if (mDotsLayout != null) {
            mDotsLayout.removeAllViews();
        }

        if (mDots != null) {
            mDots = null;
        }
        mDots = new ImageView[size];

        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            // Width and height both use guide_dot_width, so every dot is square.
            params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.guide_dot_width), (int) getResources().getDimension(R.dimen.guide_dot_width));
            mDots[i] = imageView;

            if (i == 0) {
                mDots[i].setBackgroundResource(R.drawable.circle_select_white);
            } else {
                mDots[i].setBackgroundResource(R.drawable.circle_unselect);
                params.leftMargin = (int) getResources().getDimension(R.dimen.guide_dot_margin);
            }
            imageView.setLayoutParams(params);
            mDotsLayout.addView(imageView);
        }
    }

    private class GuidePagerChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (mDots != null) {
                for (int i = 0; i < mDots.length; i++) {
                    // Marks only the dot for the selected page; with two dots, page 1 gives 1 % 2
                    // = 1, so the second dot lights.
                    if (i == position % mDots.length) {
                        mDots[i].setBackgroundResource(R.drawable.circle_select_white);
                    } else {
                        mDots[i].setBackgroundResource(R.drawable.circle_unselect);
                    }
                }
            }
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        private List<ImageView> mImageList;

        GuidePagerAdapter(List<ImageView> list) {
            this.mImageList = list;
        }

        @Override
        public int getCount() {
            // Reports zero pages for a null or empty list.
            return (mImageList != null && mImageList.size() > 0) ? mImageList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when its data changes.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView is added and returned as the page key, which isViewFromObject
            // then matches by identity.
            container.addView(mImageList.get(position));
            return mImageList.get(position);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getEntryFrom();
        Log.i(TAG, "onNewIntent, mFromNotification:" + mFromNotification);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not leave this screen.
        Log.d(TAG, "onBackPressed.");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        super.onDestroy();
        // Drops a pending guide message and timer run so neither can open the main screen after
        // destruction.
        mHandler.removeMessages(LOGO_MAIN_ACTIVITY_MSG);
        mHandler.removeCallbacks(mGotoMainRunnable);
        sInstance = null;
    }

    /**
     * Created with the activity, so messages run on the thread that constructed it and may call
     * gotoMainActivity directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGO_MAIN_ACTIVITY_MSG:
                    Log.d(TAG, "mHandler, LOGO_MAIN_ACTIVITY_MSG.");
                    gotoMainActivity();
                    break;
                default:
                    break;
            }
        }

    };

    private void getEntryFrom() {
        // Defaults to false when the launching intent lacks the extra.
        mFromNotification = getIntent().getBooleanExtra(CommonUtils.INTENT_FROM_NOTIFACTION_TAG, false);
    }

    /**
     * The shortcut action opens city search in a new task, flagged with extra_shortcut_add_city.
     * Any other action opens the main screen carrying the notification flag. This screen is not
     * finished here; a pending timer run is dropped, so Skip or an ad click opens it only once.
     */
    public void gotoMainActivity() {
        mHandler.removeCallbacks(mGotoMainRunnable);
        // Logs the launching action that decides the target below.
        Logger.i(TAG, "devmark action:%s", getIntent().getAction());
        if (CommonUtils.ACTION_SHORTCUT_ADD_CITY.equals(getIntent().getAction())) {
            Intent searchIntent = new Intent(this, SearchCityActivity.class);
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            searchIntent.putExtra(CommonUtils.EXTRA_SHORTCUT_ADD_CITY, true);
            startActivity(searchIntent);
        } else {
            Intent intent = new Intent(this, DetailActivityMain.class);
            intent.putExtra(CommonUtils.INTENT_FROM_NOTIFACTION_TAG, mFromNotification);
            startActivity(intent);
        }
    }

    public static void finishInstance() {
        // isDestroyed guards against finishing a screen the system has already torn down.
        if (sInstance != null && !sInstance.isDestroyed()) {
            sInstance.finish();
            sInstance = null;
        }

    }

    /**
     * Returns a constant false, which sends onCreate down the welcome path.
     */
    private boolean getShowNewFunctionFlag() {
        return false;
    }

    private void setShowNewFunctionFlag(Boolean flag) {
        // Stores the value under key showNewFunctionFlag2 in the startupInspectFlag file; commit
        // writes it synchronously.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("showNewFunctionFlag2", flag);
        editor.commit();
        Log.d(TAG, "storage showNewFunctionFlag success.");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_viewpager:
                mHandler.sendEmptyMessage(LOGO_MAIN_ACTIVITY_MSG);
                break;
            default:
                break;
        }
    }

    /**
     * Key in the default shared preferences read in onCreate, defaulting to false.
     */
    private static final String SHOW_AC_LINK_KEY = "show_ac_link";
}
