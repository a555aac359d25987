/*
 * Shares the current city's weather directly, without a dialog. doShare uses FacebookShare when
 * that app is installed and WechatShare otherwise. getSharedContent builds the title "name
 * temperature°", a description with one line per forecast from getTwoDaysData, and a cover bitmap
 * drawn from today's condition icon. finish releases both helpers, after which doShare does
 * nothing.
 */
package com.bravimex.weather3.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bravimex.weather3.R;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.appwidget.WidgetUtils;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.IsInNight;

import java.util.ArrayList;

public class ShareManager {

    private static final String TAG = ShareManager.class.getName();

    private Activity mContext ;
    private FacebookShare mFacebookShare ;
    private WechatShare mWeChatShare ;

    private WeatherManager mWeatherManager ;
    private UIManager mUIManager ;

    public ShareManager(Activity context){
        mContext = context ;
        mFacebookShare = new FacebookShare(mContext) ;
        mWeChatShare = new WechatShare(mContext);
        mWeatherManager = WeatherManager.getInstance() ;
        mUIManager = UIManager.getInstance() ;
    }

    public void finish(){
        if(mFacebookShare != null){
            mFacebookShare.finish();
            mFacebookShare = null ;
        }

        if(mWeChatShare != null){
            mWeChatShare.finish();
            mWeChatShare = null ;
        }
    }

    /**
     * Facebook is checked first, and the other helper only when Facebook is absent; with both
     * helpers null, as after finish, the result stays true.
     */
    public boolean isHaveSharedApp(){
        boolean retValue = true ;

        if(mFacebookShare != null){
            retValue = mFacebookShare.isAppInstalled() ;
        }

        if(!retValue && mWeChatShare != null){
            retValue = mWeChatShare.isAppInstalled() ;
        }

        return retValue ;
    }

    /**
     * The link is WEB_URL followed by the city id; when neither app is installed, nothing is
     * shared.
     */
    public void doShare(String cityId){
        Uri shareURL = Uri.parse(WEB_URL + cityId) ;
        String mImageUrl = "http://cdn.vendor.example/config/weather/weather.png" ;

        ShareData shareData = getSharedContent() ;
        if(mFacebookShare != null && mFacebookShare.isAppInstalled()){
            mFacebookShare.facebookShare(shareURL, mImageUrl, shareData.description , shareData.title);
        }else if(mWeChatShare != null && mWeChatShare.isAppInstalled()){
            mWeChatShare.wechatShare(0 , shareData.title , shareData.description , shareURL , shareData.coverImage);
        }
    }

    /**
     * Returns a ShareData with null fields when there is no current city or no weather for it.
     */
    private ShareData getSharedContent(){
        ShareData shareData = new ShareData();
        WeatherCity curCity = mWeatherManager.getCurrentCity() ;

        if(curCity != null) {
            WeatherInfo weatherInfo = mWeatherManager.getWeatherInfo(curCity.getCityId());
            if(weatherInfo == null){
                return shareData ;
            }

            ArrayList<WeatherInfo.WeatherForecast> forecastsList = mWeatherManager.
                    getTwoDaysData(weatherInfo);

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < forecastsList.size(); i++) {
                WeatherInfo.WeatherForecast forecast = forecastsList.get(i);

                // Forecasts with an empty type are skipped, so a missing first day also drops the
                // cover image and the today label.
                if (!TextUtils.isEmpty(forecast.type)) {
                    // Integer.valueOf throws NumberFormatException if the type is not numeric.
                    int type = Integer.valueOf(forecast.type);

                    if (i == 0) {
                        // Type 23 is swapped for 24 when IsInNight reports night at the current
                        // time, and both the icon and the text use the swapped value.
                        if (23 == type && IsInNight.isInNight(weatherInfo,
                                System.currentTimeMillis())) {
                            type = 24;
                        }

                        Drawable drawable = mContext.getDrawable(mUIManager.getWeatherConditionIconResId(type));
                        if (drawable != null){
                            // Only vector icons get the colour filter before being turned into the
                            // cover bitmap.
                            if(drawable instanceof VectorDrawable){
                                drawable.setColorFilter(mContext.getResources().getColor(R.color.share_weather_icon_bg_color) , PorterDuff.Mode.DST_ATOP);
                            }
                            shareData.coverImage = WidgetUtils.drawableToBitmap(drawable);
                        }
                        // Index 0 is labelled today and index 1 tomorrow; any further entry gets
                        // no label.
                        builder.append(mContext.getString(R.string.today));
                    } else if (i == 1) {
                        builder.append(mContext.getString(R.string.tomorrow));
                    }

                    // Each kept forecast adds one line: the label, ": ", the condition text, ", ",
                    // the low/high text from UIManager and the degree unit, then a newline.
                    builder.append(": ");
                    String des = mUIManager.getWeatherConditionString(type);
                    builder.append(des);
                    builder.append(", ");

                    builder.append(mUIManager.getWeatherCurrLowHigh(
                            Settings.convertTemp2C(forecast.tempLow, mContext),
                            Settings.convertTemp2C(forecast.tempHigh, mContext)));
                    builder.append(mContext.getString(R.string.unit_degree));
                    builder.append('\n');
                }
            }
            // The title is the city name, two spaces, the converted current temperature and the
            // degree unit.
            shareData.title = (curCity.getCityName() + "  " + Settings.convertTemp2C(weatherInfo.getTemp(), mContext)
                    + mContext.getString(R.string.unit_degree)) ;
            shareData.description = builder.toString() ;
        }

        Logger.i(TAG , "[getSharedContent], description:" + shareData.description);

        return shareData ;
    }

    private static final String WEB_URL = "http://weather.vendor.example/webweather/#/";

    /**
     * Fields stay null until getSharedContent fills them.
     */
    private static class ShareData{
        public String title ;
        public String description ;
        public  Bitmap coverImage;
    }


}
