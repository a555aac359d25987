/*
 * Turns a weather condition code into an effect constant, and that constant into a WeatherEffect.
 * Two static mappers read different code tables: getWeatherEffectType handles codes 0 to 26 and
 * falls back to clear day, while getAccuWeatherEffectType handles AccuWeather icon codes and falls
 * back to unknown (0). Day or Night matters only where the result is clear or cloudy.
 * getWeatherEffect then builds the effect matching a constant from the SurfaceView's context and
 * returns null for 0 or any unmatched value.
 */
package com.bravimex.weather3.ui.effect;

import android.content.Context;
import android.view.SurfaceView;

import com.bravimex.weather3.ui.effect.weathereffect.ClearDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.ClearNightEffect;
import com.bravimex.weather3.ui.effect.weathereffect.CloudyDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.CloudyNightEffect;
import com.bravimex.weather3.ui.effect.weathereffect.DustDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.FogDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.HailStoneDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.HazeDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.RainHailstoneDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.RainHeavyDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.RainRandomDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.RainSmallDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.RainSnowDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.RainStrongDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.SnowHailstoneDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.SnowRainDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.SnowRandomDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.SnowSmallDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.SnowStrongDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.SnowWindDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.ThunderDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.ThunderRainDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.ThunderRandomRainDayEffect;
import com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect;
import com.bravimex.weather3.ui.effect.weathereffect.WindDayEffect;

public class WeatherEffectType {
	public static final int WEATHER_EFFECT_TYPE_UNKNOWN		= 0;
	/**
	 * Values must stay distinct constants, since getWeatherEffect uses them as case labels and a
	 * duplicate would not compile.
	 */
	public static final int CLEAR_DAY_EFFECT				= 1;
	public static final int CLEAR_NIGHT_EFFECT				= 2;
	public static final int CLOUDY_DAY_EFFECT				= 3;
	public static final int CLOUDY_NIGHT_EFFECT				= 4;
	/**
	 * Neither mapper returns 5, 6, 10, 11, 13, 14, 17, 19, 20, 21 or 23; those effects are built
	 * only when a caller passes the constant to getWeatherEffect directly.
	 */
	public static final int DUST_DAY_EFFECT					= 5;
	public static final int FOG_DAY_EFFECT					= 6;
	public static final int HAILSTONE_DAY_EFFECT			= 7;
	public static final int HAZE_DAY_EFFECT					= 8;
	public static final int RAIN_HAILSTONE_DAY_EFFECT		= 9;
	public static final int RAIN_HEAVY_DAY_EFFECT			= 10;
	public static final int RAIN_RANDOM_DAY_EFFECT			= 11;
	public static final int RAIN_SMALL_DAY_EFFECT			= 12;
	public static final int RAIN_SNOW_DAY_EFFECT			= 13;
	public static final int RAIN_STRONG_DAY_EFFECT			= 14;
	public static final int SNOW_HAILSTONE_DAY_EFFECT		= 15;
	public static final int SNOW_RAIN_DAY_EFFECT			= 16;
	public static final int SNOW_RANDOM_DAY_EFFECT			= 17;
	public static final int SNOW_SMALL_DAY_EFFECT			= 18;
	public static final int SNOW_STRONG_DAY_EFFECT			= 19;
	public static final int SNOW_WIND_DAY_EFFECT			= 20;
	public static final int THUNDER_DAY_EFFECT				= 21;
	public static final int THUNDER_RAIN_DAY_EFFECT			= 22;
	public static final int THUNDER_RANDOM_RAIN_DAY_EFFECT	= 23;
	public static final int WIND_DAY_EFFECT					= 24;
	
	//根据天气类型与天气类别得到天气特效索引
	public static int getWeatherEffectType(int weatherTypeIndex,
			WeatherEffectCategory category) {
		// Every branch, default included, overwrites this, so the result is always one of the
		// values assigned below.
		int weatherEffectType = WEATHER_EFFECT_TYPE_UNKNOWN;
		
		// Codes 1 to 4 give wind, 5 to 8 and 11 small rain, 9 and 10 thunder with rain, 12 snow
		// with rain, 13 rain with hail, 14 to 17 small snow, 18 snow with hail, 19 hail and 20 to
		// 22 haze.
		switch (weatherTypeIndex) {
		case 0:
			// Only code 0 gives unknown; negative codes reach default and become clear day.
			weatherEffectType = WEATHER_EFFECT_TYPE_UNKNOWN;
			break;
		case 1:
			weatherEffectType = WIND_DAY_EFFECT;
			break;
		case 2:
			weatherEffectType = WIND_DAY_EFFECT;
			break;
		case 3:
			weatherEffectType = WIND_DAY_EFFECT;
			break;
		case 4:
			weatherEffectType = WIND_DAY_EFFECT;
			break;
		case 5:
			weatherEffectType = RAIN_SMALL_DAY_EFFECT;
			break;
		case 6:
			weatherEffectType = RAIN_SMALL_DAY_EFFECT;
			break;
		case 7:
			weatherEffectType = RAIN_SMALL_DAY_EFFECT;
			break;
		case 8:
			weatherEffectType = RAIN_SMALL_DAY_EFFECT;
			break;
		case 9:
			weatherEffectType = THUNDER_RAIN_DAY_EFFECT;
			break;
		case 10:
			weatherEffectType = THUNDER_RAIN_DAY_EFFECT;
			break;
		case 11:
			weatherEffectType = RAIN_SMALL_DAY_EFFECT;
			break;
		case 12:
			weatherEffectType = SNOW_RAIN_DAY_EFFECT;
			break;
		case 13:
			weatherEffectType = RAIN_HAILSTONE_DAY_EFFECT;
			break;
		case 14:
			weatherEffectType = SNOW_SMALL_DAY_EFFECT;
			break;
		case 15:
			weatherEffectType = SNOW_SMALL_DAY_EFFECT;
			break;
		case 16:
			weatherEffectType = SNOW_SMALL_DAY_EFFECT;
			break;
		case 17:
			weatherEffectType = SNOW_SMALL_DAY_EFFECT;
			break;
		case 18:
			weatherEffectType = SNOW_HAILSTONE_DAY_EFFECT;
			break;
		case 19:
			weatherEffectType = HAILSTONE_DAY_EFFECT;
			break;
		case 20:
			weatherEffectType = HAZE_DAY_EFFECT;
			break;
		case 21:
			weatherEffectType = HAZE_DAY_EFFECT;
			break;
		case 22:
			weatherEffectType = HAZE_DAY_EFFECT;
			break;
		case 23:
			// Code 23 is the only one in this table that reads category; Night or null gives 2 and
			// Day gives 1.
			if (category == WeatherEffectCategory.Day)
				weatherEffectType = CLEAR_DAY_EFFECT;
			else
				weatherEffectType = CLEAR_NIGHT_EFFECT;
			break;
		case 24:
			// Codes 24 and 26 always give night constants and 25 always gives cloudy day, whatever
			// the category.
			weatherEffectType = CLEAR_NIGHT_EFFECT;
			break;
		case 25:
			weatherEffectType = CLOUDY_DAY_EFFECT;
			break;
		case 26:
			weatherEffectType = CLOUDY_NIGHT_EFFECT;
			break;
		default: // 默认晴天
			// Any code above 26 or below 0 falls back to clear day (1), while
			// getAccuWeatherEffectType returns 0 for codes it does not know.
			weatherEffectType = CLEAR_DAY_EFFECT;
			break;
		}

		return weatherEffectType;
	}

	// 根据accuweather天气类型与天气类别得到天气特效索引
	public static int getAccuWeatherEffectType(int weatherTypeIndex,
			WeatherEffectCategory category) {
		// Stays 0 in cases 7 and 8 when category is null, since those test Day and Night
		// separately.
		int weatherEffectType = WEATHER_EFFECT_TYPE_UNKNOWN;
		
		switch (weatherTypeIndex) {
		// Clear codes 1 to 3, 5, 33, 34 and 37 and cloudy codes 4, 6 to 8, 35, 36 and 38 pick the
		// day or night constant; all other codes ignore category.
		case 1:
		case 2:
		case 3:
		case 5:
		{
			// Any category other than Day, null included, gives the night constant here.
			if (category == WeatherEffectCategory.Day)
				weatherEffectType = CLEAR_DAY_EFFECT;
			else
				weatherEffectType = CLEAR_NIGHT_EFFECT;	
			break;
		}
		case 4:
		case 6:
		{
			if (category == WeatherEffectCategory.Day)
				weatherEffectType = CLOUDY_DAY_EFFECT;
			else
				weatherEffectType = CLOUDY_NIGHT_EFFECT;	
			break;
		}
		case 7:
		case 8:
		{
			if (WeatherEffectCategory.Day == category)
				weatherEffectType = CLOUDY_DAY_EFFECT;
			else if (WeatherEffectCategory.Night == category)
				weatherEffectType = CLOUDY_NIGHT_EFFECT;
			break;
		}
		case 11:
		{
			weatherEffectType = HAZE_DAY_EFFECT;
			break;
		}
		// Rain codes 12 to 14, 18, 26, 39 and 40 all map to small rain, and 15 to 17, 41 and 42 to
		// thunder with rain.
		case 12:
		case 13:
		case 14:
		case 18:
		{
			weatherEffectType = RAIN_SMALL_DAY_EFFECT;
			break;
		}
		case 15:
		case 16:
		case 17:
		{
			weatherEffectType = THUNDER_RAIN_DAY_EFFECT;
			break;
		}
		// Snow codes 19 to 23, 43 and 44 share small snow; 24 and 25 give hail, 29 snow with rain
		// and 32 wind.
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		{
			weatherEffectType = SNOW_SMALL_DAY_EFFECT;
			break;
		}
		case 24:
		case 25:
		{
			weatherEffectType = HAILSTONE_DAY_EFFECT;
			break;
		}
		case 26:
		{
			weatherEffectType = RAIN_SMALL_DAY_EFFECT;
			break;
		}
		case 29:
		{
			weatherEffectType = SNOW_RAIN_DAY_EFFECT;
			break;
		}
		case 32:
		{
			weatherEffectType = WIND_DAY_EFFECT;
			break;
		}
		case 33:
		case 34:
		case 37:
		{
			if (category == WeatherEffectCategory.Day)
				weatherEffectType = CLEAR_DAY_EFFECT;
			else
				weatherEffectType = CLEAR_NIGHT_EFFECT;	
			break;
		}
		case 35:
		case 36:
		case 38:
		{
			if (category == WeatherEffectCategory.Day)
				weatherEffectType = CLOUDY_DAY_EFFECT;
			else
				weatherEffectType = CLOUDY_NIGHT_EFFECT;	
			break;
		}
		case 39:
		case 40:
		{
			weatherEffectType = RAIN_SMALL_DAY_EFFECT;
			break;
		}
		case 41:
		case 42:
		{
			weatherEffectType = THUNDER_RAIN_DAY_EFFECT;
			break;
		}
		case 43:
		case 44:
		{
			weatherEffectType = SNOW_SMALL_DAY_EFFECT;
			break;
		}	
		// Codes without a case, such as 0, 9, 10, 27, 28, 30, 31 or anything above 44, return 0,
		// which getWeatherEffect turns into null.
		default:
		{
			weatherEffectType = WEATHER_EFFECT_TYPE_UNKNOWN;
			break;
		}	
		}

		return weatherEffectType;
	}
	
	// 根据天气特效索引得到天气特效
	public static WeatherEffect getWeatherEffect(int weatherEffectType,
			SurfaceView surfaceView) {
		// Stays null for 0 and any number without a case, so callers must check the result.
		WeatherEffect weatherEffect = null;

		// The context is read before the switch, so surfaceView must be non-null even for unknown
		// types.
		Context context = surfaceView.getContext();
		switch (weatherEffectType) {
		case CLEAR_DAY_EFFECT:
			weatherEffect = new ClearDayEffect(context);
			break;
		case CLEAR_NIGHT_EFFECT:
			weatherEffect = new ClearNightEffect(context);
			break;
		case CLOUDY_DAY_EFFECT:
			weatherEffect = new CloudyDayEffect(context);
			break;
		case CLOUDY_NIGHT_EFFECT:
			weatherEffect = new CloudyNightEffect(context);
			break;
		case DUST_DAY_EFFECT:
			weatherEffect = new DustDayEffect(context);
			break;
		case FOG_DAY_EFFECT:
			// Fog and haze also receive the view itself; every other effect gets only its context.
			weatherEffect = new FogDayEffect(context, surfaceView);
			break;
		case HAILSTONE_DAY_EFFECT:
			weatherEffect = new HailStoneDayEffect(context);
			break;
		case HAZE_DAY_EFFECT:
			weatherEffect = new HazeDayEffect(context, surfaceView);
			break;
		case RAIN_HAILSTONE_DAY_EFFECT:
			weatherEffect = new RainHailstoneDayEffect(context);
			break;
		case RAIN_HEAVY_DAY_EFFECT:
			weatherEffect = new RainHeavyDayEffect(context);
			break;
		case RAIN_RANDOM_DAY_EFFECT:
			weatherEffect = new RainRandomDayEffect(context);
			break;
		case RAIN_SMALL_DAY_EFFECT:
			weatherEffect = new RainSmallDayEffect(context);
			break;
		case RAIN_SNOW_DAY_EFFECT:
			weatherEffect = new RainSnowDayEffect(context);
			break;
		case RAIN_STRONG_DAY_EFFECT:
			weatherEffect = new RainStrongDayEffect(context);
			break;
		case SNOW_HAILSTONE_DAY_EFFECT:
			weatherEffect = new SnowHailstoneDayEffect(context);
			break;
		case SNOW_RAIN_DAY_EFFECT:
			weatherEffect = new SnowRainDayEffect(context);
			break;
		case SNOW_RANDOM_DAY_EFFECT:
			weatherEffect = new SnowRandomDayEffect(context);
			break;
		case SNOW_SMALL_DAY_EFFECT:
			weatherEffect = new SnowSmallDayEffect(context);
			break;
		case SNOW_STRONG_DAY_EFFECT:
			weatherEffect = new SnowStrongDayEffect(context);
			break;
		case SNOW_WIND_DAY_EFFECT:
			weatherEffect = new SnowWindDayEffect(context);
			break;
		case THUNDER_DAY_EFFECT:
			weatherEffect = new ThunderDayEffect(context);
			break;
		case THUNDER_RAIN_DAY_EFFECT:
			weatherEffect = new ThunderRainDayEffect(context);
			break;
		case THUNDER_RANDOM_RAIN_DAY_EFFECT:
			weatherEffect = new ThunderRandomRainDayEffect(context);
			break;
		case WIND_DAY_EFFECT:
			weatherEffect = new WindDayEffect(context);
			break;
		default:
			weatherEffect = null;
			break;
		}

		return weatherEffect;
	}
}
