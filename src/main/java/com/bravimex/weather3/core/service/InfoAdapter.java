/*
 * Converts parsed Yahoo weather and place responses into the app's own WeatherInfo and CityInfo
 * objects. The weather adapter fills the condition, link, astronomy, atmosphere, location and unit
 * sections of a caller-supplied WeatherInfo. It then builds one forecast entry per Yahoo forecast
 * and one hourly entry per Yahoo hourly record, and sorts each list once it is filled. Numeric
 * Yahoo condition codes go through adapterYahooConditionType, while acc_code values are copied as
 * strings. When the source reports Fahrenheit, the current, forecast high and low, and hourly
 * temperatures become whole Celsius degrees via switchF2C, and the unit becomes C.
 */
package com.bravimex.weather3.core.service;

import android.text.TextUtils;
import android.util.Log;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.yahoo.YahooPlaceInfo;
import com.bravimex.weather3.core.service.yahoo.YahooTools;
import com.bravimex.weather3.core.service.yahoo.YahooWeatherInfo;

import java.util.Collections;
import java.util.Date;

/**
 * Holds only static methods and a log tag, so it keeps no state between calls; each adapter writes
 * into the target object passed in and returns that same object.
 */
public class InfoAdapter {
	/**
	 * Log tag used only by the place adapter's debug output.
	 */
	private static final String TAG = "InfoAdapter";

	/**
	 * Fills the sections of weatherInfo from yahooWeatherInfo and returns the same weatherInfo.
	 * Order matters in two places. The unit check sets need_covert before the forecast and hourly
	 * loops read it. conditionType is kept until after the forecast loop, so an unknown current
	 * condition can fall back to a forecast code. Every section of yahooWeatherInfo (condition,
	 * link, astronomy, wind, atmosphere, location, units, aqi, suggestion) is dereferenced without
	 * a null check.
	 */
	public static WeatherInfo adapter(WeatherInfo weatherInfo,
			YahooWeatherInfo yahooWeatherInfo) {
		WeatherInfo.WeatherCondition weatherCondition = weatherInfo
				.getCondition();
		String strCode ="";
		weatherCondition.temp = yahooWeatherInfo.condition.temp;
		strCode = yahooWeatherInfo.condition.code;
		// An absent or empty code becomes 3200, which lies outside the mapped range 0 to 47, so it
		// reaches the default case and yields condition type 0.
		if(strCode == null || strCode.isEmpty()){
			strCode = String.valueOf(3200);
		}
		// Integer.valueOf throws NumberFormatException for non-numeric text; nothing here catches
		// it, so such a code ends the whole adaptation.
		int conditionType = adapterYahooConditionType(Integer.valueOf(strCode));
		weatherCondition.type = String.valueOf(conditionType);
		// The local and UTC timestamps are parsed by YahooTools.cst2Date and stored as epoch
		// milliseconds in string form; an empty value or a null parse result leaves lDate or sDate
		// as they were.
		if (!TextUtils.isEmpty(yahooWeatherInfo.condition.loc)) {
            Date date =YahooTools.cst2Date(yahooWeatherInfo.condition.loc);
            if(date!=null){
                weatherCondition.lDate = String.valueOf(date.getTime());
            }
        }
        if (!TextUtils.isEmpty(yahooWeatherInfo.condition.utc)) {
            Date date =YahooTools.cst2Date(yahooWeatherInfo.condition.utc);
			if(date!=null){
                weatherCondition.sDate = String.valueOf(date.getTime());
            }
        }
		// Unlike the condition code, acc_code is not mapped through the type table; it is stored
		// as the raw string, with the same 3200 default when absent.
		strCode = yahooWeatherInfo.condition.acc_code;
		if(strCode == null || strCode.isEmpty()){
			strCode = String.valueOf(3200);
		}
		weatherCondition.acc_code = strCode;
        weatherCondition.phrase = yahooWeatherInfo.condition.phrase;
        weatherCondition.logo = yahooWeatherInfo.condition.logo;
        weatherCondition.logo_text = yahooWeatherInfo.condition.logo_text;
        weatherCondition.logo_image = yahooWeatherInfo.condition.logo_image;
        weatherCondition.alert_text = yahooWeatherInfo.condition.alert_text;
        weatherCondition.realfeel_value = yahooWeatherInfo.condition.realfeel_value;
        weatherCondition.uvindex = yahooWeatherInfo.condition.uvindex;
        weatherCondition.uvindex_text = yahooWeatherInfo.condition.uvindex_text;
        weatherCondition.pressurelocalized_text = yahooWeatherInfo.condition.pressurelocalized_text;
        weatherCondition.pressure_code = yahooWeatherInfo.condition.pressure_code;
        weatherCondition.dewpoint_value = yahooWeatherInfo.condition.dewpoint_value;
        weatherCondition.windgust_value = yahooWeatherInfo.condition.windgust_value;
        weatherCondition.windgust_unit = yahooWeatherInfo.condition.windgust_unit;
        weatherCondition.cloud_cover = yahooWeatherInfo.condition.cloud_cover;
        weatherCondition.ceiling_value = yahooWeatherInfo.condition.ceiling_value;
        weatherCondition.ceiling_unit = yahooWeatherInfo.condition.ceiling_unit;
        weatherCondition.past24_value = yahooWeatherInfo.condition.past24_value;
        weatherCondition.headline_text = yahooWeatherInfo.condition.headline_text;

		// Link, astronomy and atmosphere values are copied as they are, with no unit conversion;
		// only temperatures are converted further down.
		WeatherInfo.WeatherLink weatherLink = weatherInfo.getLink();
		weatherLink.condition = yahooWeatherInfo.link.condition;
        weatherLink.hourly = yahooWeatherInfo.link.hourly;
        weatherLink.suggestion = yahooWeatherInfo.link.suggestion;
		
		WeatherInfo.WeatherAstronomy weatherAstronomy = weatherInfo
				.getAstronomy();
		weatherAstronomy.sunrise = yahooWeatherInfo.astronomy.sunrise;
		weatherAstronomy.sunset = yahooWeatherInfo.astronomy.sunset;

		WeatherInfo.WeatherAtmosphere weatherAtmosphere = weatherInfo
				.getAtmosphere();
		weatherAtmosphere.windSpeed = yahooWeatherInfo.wind.speed;
		weatherAtmosphere.windDirection = yahooWeatherInfo.wind.direction;
		weatherAtmosphere.chill = yahooWeatherInfo.wind.chill;
		weatherAtmosphere.pressure = yahooWeatherInfo.atmosphere.pressure;
		weatherAtmosphere.visibility = yahooWeatherInfo.atmosphere.visibility;
        weatherAtmosphere.humidity = yahooWeatherInfo.atmosphere.humidity;
	    // Round-tripping through Float normalises the precipitation text, so "2" is stored as
	    // "2.0"; null or non-numeric text is caught and stored as an empty string instead of
	    // failing the call.
	    try {
            Float pcpn = Float.valueOf(yahooWeatherInfo.atmosphere.pcpn);
			weatherAtmosphere.pcpn = String.valueOf(pcpn);
        } catch (Exception e) {
			e.printStackTrace();
			weatherAtmosphere.pcpn = "";
        }
        weatherAtmosphere.fl = yahooWeatherInfo.atmosphere.fl;
		
		WeatherInfo.WeatherLocation weatherLocation = weatherInfo
				.getLocation();
		weatherLocation.cityName = yahooWeatherInfo.location.city;
		weatherLocation.geoLat = yahooWeatherInfo.geoLat;
		weatherLocation.geoLong = yahooWeatherInfo.geoLong;
		weatherLocation.timeZone = yahooWeatherInfo.location.timeZone;

		WeatherInfo.WeatherUnits weatherUnits = weatherInfo.getUnits();
		weatherUnits.speed = yahooWeatherInfo.units.speed;
		weatherUnits.pressure = yahooWeatherInfo.units.pressure;
        weatherUnits.temperature = yahooWeatherInfo.units.temperature;
        // need_covert records whether the source used Fahrenheit and must be set here, before the
        // forecast and hourly loops that reuse it. Any unit text other than exactly "F" is passed
        // through unchanged and triggers no conversion.
        boolean need_covert = false;
        if ("F".equals(weatherUnits.temperature)) {
            need_covert = true;
            int tempCondition = 0;
            if (!TextUtils.isEmpty(weatherCondition.temp)) {
                // Example: a current temp of "50" becomes (50 - 32) * 5 / 9 = 10, stored as "10".
                // An empty temp stays empty, yet the unit is still relabelled C.
                tempCondition = Integer.valueOf(weatherCondition.temp);
                weatherCondition.temp = String.valueOf(switchF2C(tempCondition));
            }
            weatherUnits.temperature = "C";
		} 
		weatherUnits.distance = yahooWeatherInfo.units.distance;
		
		// Each Yahoo forecast yields one new WeatherForecast added to weatherInfo; a size of zero
		// adds none and also disables the fallback after the loop.
		int forecastLen = yahooWeatherInfo.getForecastSize();
		for (int i = 0; i < forecastLen; i++) {
			YahooWeatherInfo.Forecast yahooForecast = yahooWeatherInfo
					.getForecast(i);
			WeatherInfo.WeatherForecast weatherForecast = new WeatherInfo.WeatherForecast();
			// High and low are each converted when present. An empty value is left as it is.
			if (need_covert && !TextUtils.isEmpty(yahooForecast.high)) {
                // The conversion writes back into the Yahoo forecast object itself, so after this
                // call its high and low hold Celsius values.
                int tempH = Integer.valueOf(yahooForecast.high);
                yahooForecast.high = String.valueOf(switchF2C(tempH));
            }
            if (need_covert && !TextUtils.isEmpty(yahooForecast.low)) {
                int tempL = Integer.valueOf(yahooForecast.low);
                yahooForecast.low = String.valueOf(switchF2C(tempL));
            }
            weatherForecast.tempHigh = yahooForecast.high;
            weatherForecast.tempLow = yahooForecast.low;
			// Day and night codes take the same path as the current code: empty text becomes 3200,
			// then the mapping gives a type, so an unmapped code is stored as "0".
			strCode = yahooForecast.code;
			if(TextUtils.isEmpty(strCode)){
				strCode = String.valueOf(3200);
			}
			int code = adapterYahooConditionType(Integer.valueOf(strCode));
			weatherForecast.type = String.valueOf(code);
			weatherForecast.text = yahooForecast.text;
            // The forecast date is stored as a long in epoch milliseconds; an empty or unparseable
            // date leaves the field unassigned here.
            if (!TextUtils.isEmpty(yahooForecast.date)) {
				Date date = YahooTools.cst2Date(yahooForecast.date);
				if(date!=null){
					weatherForecast.date = date.getTime();
				}
            }
			strCode = yahooForecast.code_n;
			if(TextUtils.isEmpty(strCode)){
				strCode = String.valueOf(3200);
			}
			code = adapterYahooConditionType(Integer.valueOf(strCode));
			weatherForecast.code_n = String.valueOf(code);
			weatherForecast.txt_n = yahooForecast.txt_n;
			strCode = yahooForecast.acc_code;
			if(strCode == null || strCode.isEmpty()){
			    strCode = String.valueOf(3200);
			}
			weatherForecast.acc_code = strCode;
            weatherForecast.code_phrase = yahooForecast.code_phrase;
            weatherForecast.short_phrase = yahooForecast.short_phrase;
            weatherForecast.long_phrase = yahooForecast.long_phrase;
            weatherForecast.sun_rise = yahooForecast.sun_rise;
            weatherForecast.sun_set = yahooForecast.sun_set;
            weatherForecast.realfeel_minvalue = yahooForecast.realfeel_minvalue;
            weatherForecast.realfeel_maxvalue = yahooForecast.realfeel_maxvalue;
            // The day detail object is created only when the source has one; otherwise
            // day_forecast is not assigned here.
            if(yahooForecast.day_forecast != null){
			    weatherForecast.day_forecast = new WeatherInfo.DayForecast();
				weatherForecast.day_forecast.rain_probability = yahooForecast.day_forecast.rain_probability;
                weatherForecast.day_forecast.snow_probability = yahooForecast.day_forecast.snow_probability;
                weatherForecast.day_forecast.windspeed_value = yahooForecast.day_forecast.windspeed_value;
                weatherForecast.day_forecast.winddirection_degrees = yahooForecast.day_forecast.winddirection_degrees;
                weatherForecast.day_forecast.winddirection_localized = yahooForecast.day_forecast.winddirection_localized;
                weatherForecast.day_forecast.windgustspeed_value = yahooForecast.day_forecast.windgustspeed_value;
                weatherForecast.day_forecast.windgustdirection_degrees = yahooForecast.day_forecast.windgustdirection_degrees;
                weatherForecast.day_forecast.windgustdirection_localized = yahooForecast.day_forecast.windgustdirection_localized;
                weatherForecast.day_forecast.rain_value = yahooForecast.day_forecast.rain_value;
                weatherForecast.day_forecast.snow_value = yahooForecast.day_forecast.snow_value;
                weatherForecast.day_forecast.hoursof_rain = yahooForecast.day_forecast.hoursof_rain;
                weatherForecast.day_forecast.hoursof_snow = yahooForecast.day_forecast.hoursof_snow;
                weatherForecast.day_forecast.cloud_cover = yahooForecast.day_forecast.cloud_cover;
            }
            // Night detail follows the same rule and copies the same fields as the day detail,
            // plus the three phrase texts.
            if (yahooForecast.night_forecast != null) {
                weatherForecast.night_forecast = new WeatherInfo.NightForecast();
                weatherForecast.night_forecast.rain_probability = yahooForecast.night_forecast.rain_probability;
                weatherForecast.night_forecast.snow_probability = yahooForecast.night_forecast.snow_probability;
                weatherForecast.night_forecast.windspeed_value = yahooForecast.night_forecast.windspeed_value;
                weatherForecast.night_forecast.winddirection_degrees = yahooForecast.night_forecast.winddirection_degrees;
                weatherForecast.night_forecast.winddirection_localized = yahooForecast.night_forecast.winddirection_localized;
                weatherForecast.night_forecast.windgustspeed_value = yahooForecast.night_forecast.windgustspeed_value;
                weatherForecast.night_forecast.windgustdirection_degrees = yahooForecast.night_forecast.windgustdirection_degrees;
                weatherForecast.night_forecast.windgustdirection_localized = yahooForecast.night_forecast.windgustdirection_localized;
                weatherForecast.night_forecast.rain_value = yahooForecast.night_forecast.rain_value;
                weatherForecast.night_forecast.snow_value = yahooForecast.night_forecast.snow_value;
                weatherForecast.night_forecast.hoursof_rain = yahooForecast.night_forecast.hoursof_rain;
                weatherForecast.night_forecast.hoursof_snow = yahooForecast.night_forecast.hoursof_snow;
                weatherForecast.night_forecast.cloud_cover = yahooForecast.night_forecast.cloud_cover;
                weatherForecast.night_forecast.code_phrase = yahooForecast.night_forecast.code_phrase;
                weatherForecast.night_forecast.short_phrase = yahooForecast.night_forecast.short_phrase;
                weatherForecast.night_forecast.long_phrase = yahooForecast.night_forecast.long_phrase;
            }
            weatherForecast.link = yahooForecast.link;
			weatherInfo.addForecast(weatherForecast);
		}
        // Sorting uses the natural order that WeatherForecast defines, so the list order can
        // differ from the source order.
        Collections.sort(weatherInfo.getForecastList());
        // An unknown current condition falls back to the first forecast's code
        if (conditionType == 0 && forecastLen>0) {
            // Reads the first forecast of the Yahoo source, not the first entry of the sorted
            // list, and maps its raw day code; if that code is empty the current type stays "0".
            YahooWeatherInfo.Forecast yahooForecast = yahooWeatherInfo
                    .getForecast(0);
            if (!TextUtils.isEmpty(yahooForecast.code)) {
                int codeForecast = Integer.valueOf(yahooForecast.code);
                weatherCondition.type = String
                        .valueOf(adapterYahooConditionType(codeForecast));
            }
        }

		WeatherInfo.WeatherAqi weatherAqi = weatherInfo
				.getWeatherAqi();
		// exist is parsed to an int when present and set to -1 when the source text is empty, so
		// -1 marks a missing value.
		if(!TextUtils.isEmpty(yahooWeatherInfo.aqi.exist)){
			weatherAqi.exist = Integer.valueOf(yahooWeatherInfo.aqi.exist);
		}else{
			weatherAqi.exist = -1;
		}
		weatherAqi.pm25 = yahooWeatherInfo.aqi.pm25;
        weatherAqi.pm10 = yahooWeatherInfo.aqi.pm10;
        weatherAqi.so2 = yahooWeatherInfo.aqi.so2;
        weatherAqi.no2 = yahooWeatherInfo.aqi.no2;
        weatherAqi.co = yahooWeatherInfo.aqi.co;
        weatherAqi.o3 = yahooWeatherInfo.aqi.o3;
		weatherAqi.qlty = yahooWeatherInfo.aqi.qlty;

		WeatherInfo.WeatherSuggestion weatherSuggestion = weatherInfo
				.getWeatherSuggestion();

		// Same rule as the AQI block: -1 when the source exist text is empty, otherwise the parsed
		// number.
		if(!TextUtils.isEmpty(yahooWeatherInfo.suggestion.exist)){
			weatherSuggestion.exist = Integer.valueOf(yahooWeatherInfo.suggestion.exist);
		}else{
			weatherSuggestion.exist = -1;
		}
		weatherSuggestion.comf_brf = yahooWeatherInfo.suggestion.comf_brf;
		weatherSuggestion.comf_txt = yahooWeatherInfo.suggestion.comf_txt;
		weatherSuggestion.drsg_brf = yahooWeatherInfo.suggestion.drsg_brf;
		weatherSuggestion.drsg_txt = yahooWeatherInfo.suggestion.drsg_txt;
		weatherSuggestion.uv_brf = yahooWeatherInfo.suggestion.uv_brf;
		weatherSuggestion.uv_txt = yahooWeatherInfo.suggestion.uv_txt;
		weatherSuggestion.cw_brf = yahooWeatherInfo.suggestion.cw_brf;
		weatherSuggestion.cw_txt = yahooWeatherInfo.suggestion.cw_txt;
		weatherSuggestion.trav_brf = yahooWeatherInfo.suggestion.trav_brf;
        weatherSuggestion.trav_txt = yahooWeatherInfo.suggestion.trav_txt;
        weatherSuggestion.flu_brf = yahooWeatherInfo.suggestion.flu_brf;
        weatherSuggestion.flu_txt = yahooWeatherInfo.suggestion.flu_txt;
        weatherSuggestion.sport_brf = yahooWeatherInfo.suggestion.sport_brf;
        weatherSuggestion.sport_txt = yahooWeatherInfo.suggestion.sport_txt;

		// Hourly records follow the forecast pattern: the temperature is converted in place when
		// need_covert is set, and the date is stored as epoch milliseconds when it parses. The
		// code is mapped, and acc_code is kept raw with the 3200 default.
		int hourlyLen = yahooWeatherInfo.getHourlySize();
		for (int i = 0; i < hourlyLen; i++) {
			YahooWeatherInfo.Hourly yahooHourly = yahooWeatherInfo
					.getHourly(i);
			WeatherInfo.WeatherHourly weatherHourly = new WeatherInfo.WeatherHourly();
			// Integer division truncates toward zero: 0 F gives -160 / 9 = -17, and 33 F gives 5 /
			// 9 = 0.
			if (need_covert && !TextUtils.isEmpty(yahooHourly.tmp)) {
                int temperature = Integer.valueOf(yahooHourly.tmp);
                yahooHourly.tmp = String.valueOf(switchF2C(temperature));
            }
            weatherHourly.tmp = yahooHourly.tmp;
            if (!TextUtils.isEmpty(yahooHourly.date)) {
				Date date = YahooTools.cst2Date(yahooHourly.date);
                if(date!=null){
                    weatherHourly.date = date.getTime();
                }
            }
            weatherHourly.pop = yahooHourly.pop;
            weatherHourly.hum = yahooHourly.hum;
            weatherHourly.pres = yahooHourly.pres;
            weatherHourly.wind_spd = yahooHourly.wind_spd;
            weatherHourly.wind_sc = yahooHourly.wind_sc;
            weatherHourly.wind_deg = yahooHourly.wind_deg;
            weatherHourly.wind_dir = yahooHourly.wind_dir;
            strCode = yahooHourly.code;
			if(TextUtils.isEmpty(strCode)){
				strCode = String.valueOf(3200);
			}
			int code = adapterYahooConditionType(Integer.valueOf(strCode));
			weatherHourly.code = String.valueOf(code);
            weatherHourly.txt = yahooHourly.txt;
			strCode = yahooHourly.acc_code;
			if(strCode == null || strCode.isEmpty()){
				strCode = String.valueOf(3200);
			}
			weatherHourly.acc_code = strCode;
            weatherHourly.phrase = yahooHourly.phrase;
            weatherHourly.realfeel_value = yahooHourly.realfeel_value;
            weatherHourly.visibility_value = yahooHourly.visibility_value;
            weatherHourly.uvindex = yahooHourly.uvindex;
            weatherHourly.uvindex_text = yahooHourly.uvindex_text;
            weatherHourly.rain_probability = yahooHourly.rain_probability;
            weatherHourly.snow_probability = yahooHourly.snow_probability;
            weatherHourly.rain_value = yahooHourly.rain_value;
            weatherHourly.snow_value = yahooHourly.snow_value;
            weatherHourly.dewpoint_value = yahooHourly.dewpoint_value;
            weatherHourly.windgustspeed_value = yahooHourly.windgustspeed_value;
            weatherHourly.windgustdirection_degrees = yahooHourly.windgustdirection_degrees;
            weatherHourly.windgustdirection_localized = yahooHourly.windgustdirection_localized;
            weatherHourly.ceiling_value = yahooHourly.ceiling_value;
            weatherHourly.cloud_cover = yahooHourly.cloud_cover;

			weatherInfo.addWeatherHourly(weatherHourly);
		}
	    // Hourly entries are sorted by WeatherHourly's natural order only after all records have
	    // been added.
	    Collections.sort(weatherInfo.getHourlyList());	
		return weatherInfo;
	}

	/**
	 * Converts whole Fahrenheit degrees to whole Celsius, multiplying before dividing so the
	 * fraction is dropped only at the last step; for example 100 gives 68 * 5 / 9 = 340 / 9 = 37.
	 */
	private static int switchF2C(int fahrenheitValue) {
		return (fahrenheitValue - 32) * 5 / 9;
	}

	/**
	 * Maps a Yahoo condition code to the app's condition type. The mapping is many-to-one: 5, 6, 7
	 * and 18 all give 12, and 4, 37, 38 and 39 all give 10. Codes 0 to 47 each have a case, and
	 * none of them yields 0. So a result of 0 comes only from the default branch, which covers
	 * every other value, including the 3200 default used above.
	 */
	public static int adapterYahooConditionType(int code) {
		int type = 0;
		switch (code) {
		case 0:
			type = 1;
			break;
		case 1:
			type = 2;
			break;
		case 2:
			type = 3;
			break;
		case 3:
			type = 11;
			break;
		case 4:
			type = 10;
			break;
		case 5:
			type = 12;
			break;
		case 6:
			type = 12;
			break;
		case 7:
			type = 12;
			break;
		case 8:
			type = 5;
			break;
		case 9:
			type = 5;
			break;
		case 10:
			type = 6;
			break;
		case 11:
			type = 8;
			break;
		case 12:
			type = 6;
			break;
		case 13:
			type = 17;
			break;
		case 14:
			type = 17;
			break;
		case 15:
			type = 15;
			break;
		case 16:
			type = 15;
			break;
		case 17:
			type = 19;
			break;
		case 18:
			type = 12;
			break;
		case 19:
			type = 20;
			break;
		case 20:
			type = 21;
			break;
		case 21:
			type = 22;
			break;
		case 22:
			type = 22;
			break;
		case 23:
			type = 4;
			break;
		case 24:
			type = 4;
			break;
		case 25:
			type = 23;
			break;
		case 26:
			type = 25;
			break;
		case 27:
			type = 26;
			break;
		case 28:
			type = 25;
			break;
		case 29:
			type = 26;
			break;
		case 30:
			type = 25;
			break;
		case 31:
			type = 24;
			break;
		case 32:
			type = 23;
			break;
		case 33:
			type = 24;
			break;
		case 34:
			type = 23;
			break;
		case 35:
			type = 13;
			break;
		case 36:
			type = 23;
			break;
		case 37:
			type = 10;
			break;
		case 38:
			type = 10;
			break;
		case 39:
			type = 10;
			break;
		case 40:
			type = 8;
			break;
		case 41:
			type = 16;
			break;
		case 42:
			type = 17;
			break;
		case 43:
			type = 16;
			break;
		case 44:
			type = 25;
			break;
		case 45:
			type = 9;
			break;
		case 46:
			type = 17;
			break;
		case 47:
			type = 9;
			break;
		default:
			type = 0;
			break;
		}
		return type;
	}



    /**
     * Copies the place fields into cityInfo and returns the same object. The country and admin1 to
     * admin3 sub-objects are dereferenced directly, so each must be present in yahooPlaceInfo. The
     * debug log calls toString on the whole input before any field is copied.
     */
    public static CityInfo adapter(CityInfo cityInfo,YahooPlaceInfo yahooPlaceInfo){
        Log.d(TAG,"yahooPlaceInfo: "+yahooPlaceInfo.toString());
        // The place's woeid becomes the city id; the country and admin levels store their own
        // woeid values in the matching ID setters.
        cityInfo.setId(yahooPlaceInfo.woeid);
        cityInfo.setName(yahooPlaceInfo.name);
        cityInfo.setCountry(yahooPlaceInfo.country.name);
        cityInfo.setCountryID(yahooPlaceInfo.country.woeid);
        cityInfo.setCountryCode(yahooPlaceInfo.country.code);
        cityInfo.setAdmin1(yahooPlaceInfo.admin1.name);
        cityInfo.setAdmin1ID(yahooPlaceInfo.admin1.woeid);
        cityInfo.setAdmin2(yahooPlaceInfo.admin2.name);
        cityInfo.setAdmin2ID(yahooPlaceInfo.admin2.woeid);
        cityInfo.setAdmin3(yahooPlaceInfo.admin3.name);
        cityInfo.setAdmin3ID(yahooPlaceInfo.admin3.woeid);
        cityInfo.setLatitude(yahooPlaceInfo.latitude);
        cityInfo.setLongitude(yahooPlaceInfo.longitude);
        cityInfo.setTimeZone(yahooPlaceInfo.timeZone);
        return cityInfo;
    }

}
