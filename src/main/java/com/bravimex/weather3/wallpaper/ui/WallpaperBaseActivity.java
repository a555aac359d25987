/*
 * Base activity that lets subclasses build a ShareInfo for the current city's weather through
 * getSharedContent. The method reads the WeatherManager and UIManager singletons. It always sets a
 * fixed share image address. With a current city it adds a page URL. With that city's weather info
 * it also adds a title, a cover bitmap from today's condition icon and a text line per forecast
 * day.
 */
package com.bravimex.weather3.wallpaper.ui;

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
import com.bravimex.weather3.share.ShareInfo;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.IsInNight;

import java.util.ArrayList;

public class WallpaperBaseActivity extends Activity {
    /**
     * Returns a partly filled ShareInfo when there is no current city or no weather info for it.
     */
    protected ShareInfo getSharedContent() {
        WeatherManager weatherManager = WeatherManager.getInstance();
        UIManager uIManager = UIManager.getInstance();
        ShareInfo shareData = new ShareInfo();
        shareData.setShareImageUrl("http://cdn.weather-vendor.example/config/weather/weather.png");
        WeatherCity curCity = weatherManager.getCurrentCity();
        if (curCity != null) {
            WeatherInfo info = weatherManager.getWeatherInfo(curCity.getCityId());
            String shareUrl = "http://weather.weather-vendor.example/webweather/#/" + curCity.getCityId();
            if(!TextUtils.isEmpty(curCity.getCityName())){
                // Uri.encode escapes spaces and non-ASCII characters so the city name survives as
                // a query value.
                shareUrl = shareUrl + "?" + "cityName=" + Uri.encode(curCity.getCityName());
            }
            shareData.setShareUrl(shareUrl);
            if (info != null) {
                ArrayList<WeatherInfo.WeatherForecast> twoDaysData = weatherManager.getTwoDaysData(info);
                StringBuilder description = new StringBuilder();
                for (int i = 0; i < twoDaysData.size(); i++) {
                    WeatherInfo.WeatherForecast forecast = twoDaysData.get(i);
                    // Days with an empty type are skipped, but labels depend on the index:
                    // skipping index 0 leaves no cover image and no "today" line.
                    if(!TextUtils.isEmpty(forecast.type)){
                        int type = Integer.valueOf(forecast.type);
                        if (i == 0) {
                            // Only today's entry swaps type 23 for 24, and only when IsInNight
                            // reports night for the current time; tomorrow keeps its type.
                            if (23 == type) {
                                if (IsInNight.isInNight(info, System.currentTimeMillis())) {
                                    type = 24;
                                }
                            }

                            Drawable drawable = getDrawable(uIManager.getWeatherConditionIconResId(type));
                            if (drawable != null) {
                                // Vector icons get a DST_ATOP colour filter before being drawn
                                // into the bitmap; other drawables are drawn as they are.
                                if (drawable instanceof VectorDrawable) {
                                    drawable.setColorFilter(getResources().getColor(R.color.share_weather_icon_bg_color), PorterDuff.Mode.DST_ATOP);
                                }
                                Bitmap bitmap = WidgetUtils.drawableToBitmap(drawable);
                                shareData.setShareCoverImage(bitmap);
                            }

                            description.append(getString(R.string.today));
                        } else if (i == 1) {
                            description.append(getString(R.string.tomorrow));
                        }
                        // Entries past index 1 get no day label and start directly with ": ".
                        description.append(": ");
                        description.append(uIManager.getWeatherConditionString(type));
                        description.append(", ");
                        // Each line reads label, condition, low-high range in converted degrees,
                        // then a newline, e.g. "Today: <condition>, <low-high>°".
                        description.append(uIManager.getWeatherCurrLowHigh(Settings.convertTemp2C(forecast.tempLow, this), Settings.convertTemp2C(forecast.tempHigh, this)));
                        description.append(getString(R.string.unit_degree));
                        description.append("\n");
                    }
                }
                // The title is the city name, two spaces, then the current temperature after
                // convertTemp2C, with the degree unit.
                shareData.setShareTitle(curCity.getCityName() + "  " + Settings.convertTemp2C(info.getTemp(), this) + getString(R.string.unit_degree));
                shareData.setShareDescription(description.toString());
            }
        }
        return shareData;
    }
}
