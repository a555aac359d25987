/*
 * Runs a weather request and returns its results as WeatherInfo objects. getResult calls
 * getHttpResponse, which takes a Reader from Task, parses it with parseYWeatherResponse, then
 * closes the reader and shuts down the HTTP client. Each parsed entry is then paired with a city
 * id from the option and with its source type before InfoAdapter fills in the rest. A missing or
 * empty response gives an empty list, and failures reach the caller as NetException.
 */
package com.bravimex.weather3.core.service.task.abs;

import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.InfoAdapter;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.exception.NetException;
import com.bravimex.weather3.core.service.model.NetOption;
import com.bravimex.weather3.core.service.yahoo.YahooParser;
import com.bravimex.weather3.core.service.yahoo.YahooWeatherInfo;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The type Yahoo get weather base task.
 */

public abstract class WeatherBaseTask extends BaseTask<WeatherInfo> {

    /**
     * Instantiates a new Yahoo get weather task.
     */
    public WeatherBaseTask(NetOption option) {
        super(option);
    }

    /**
     * query weather result
     */
    @Override
    public List<WeatherInfo> getResult() {
        List<WeatherInfo> weatherInfoList = new ArrayList<WeatherInfo>();
        List<YahooWeatherInfo> yahooWeatherInfoList = null;
        try {
            Object object = getHttpResponse();

            if (object == null) {
                return weatherInfoList;
            }

            // The unchecked cast relies on getHttpResponse returning only the list built by
            // parseYWeatherResponse, or null.
            yahooWeatherInfoList = (List<YahooWeatherInfo>) object;
            if (yahooWeatherInfoList.size() > 0) {
                // Results are matched to ids by position, so the parser must return entries in the
                // same order as the comma-separated ids and no more entries than ids. Example:
                // with "a,b", result 0 gets "a" and result 1 gets "b".
                String[] cityIds = mNetOption.getCityId().split(",");
                for (int i = 0; i < yahooWeatherInfoList.size(); i++) {
                    YahooWeatherInfo yahooWeatherInfo = yahooWeatherInfoList.get(i);
                    WeatherInfo weatherInfo = new WeatherInfo();
                    //first,should set the used source and city id
                    weatherInfo.setCityID(cityIds[i]);
                    weatherInfo.setSourceType(String.valueOf(mNetOption.getSourceType()));

                    // Copies the parsed weather data onto the WeatherInfo after its city id and
                    // source type are set.
                    InfoAdapter.adapter(weatherInfo, yahooWeatherInfo);
                    weatherInfoList.add(weatherInfo);
                }
            }

        } catch (NetException e) {
            throw e;
        }

        return weatherInfoList;
    }

    /**
     * Gets httpResponse
     *
     * @return
     */
    @Override
    protected Object getHttpResponse() {
        Reader reader = null;
        List<YahooWeatherInfo> list = null;
        try {
            // Sends the request; a null reader means no request was built, which leaves list null
            // and makes getResult return an empty list.
            reader = getHttpReaderStream();
            if (reader != null) {
                list = YahooParser.parseYWeatherResponse(reader);
            }
        } catch (XmlPullParserException e) {
            // Malformed XML is reported with RESULT_PARSER_YAHOO_ERROR; a NetException from Task
            // is rethrown with its error code unchanged.
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_PARSER_YAHOO_ERROR);
            throw exception;
        } catch (NetException e) {
            throw e;
        } catch (IOException e) {
            // An IOException while reading or parsing is reported to the caller as a NetException.
            throw new NetException(e.getMessage());
        } finally {
            // Runs on every path, so the stream is closed and the client shut down even when
            // parsing fails. A failed close is only printed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            releaseHttpClient();
        }

        return list;
    }
}
