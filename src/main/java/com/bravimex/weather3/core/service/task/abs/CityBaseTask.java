/*
 * Runs a place lookup and returns its results as CityInfo objects. getResult calls
 * getHttpResponse, which takes a Reader from Task, parses the place XML into YahooPlaceInfo
 * entries, then closes the reader and shuts down the HTTP client. getResult then copies each entry
 * into a new CityInfo that carries the option's source type and, for hot-city requests, its city
 * type. A missing or empty response gives an empty list, and failures reach the caller as
 * NetException.
 */
package com.bravimex.weather3.core.service.task.abs;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.service.InfoAdapter;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.exception.NetException;
import com.bravimex.weather3.core.service.model.NetOption;
import com.bravimex.weather3.core.service.yahoo.YahooParser;
import com.bravimex.weather3.core.service.yahoo.YahooPlaceInfo;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The type Yahoo get place task.
 */

public abstract class CityBaseTask extends BaseTask<CityInfo> {
    /**
     * Instantiates a new Yahoo get place task.
     */
    public CityBaseTask(NetOption option) {
        super(option);
    }

    /**
     * @return List<T>
     * @throws NetException
     */
    @Override
    public List<CityInfo> getResult() {
        List<CityInfo> cityInfoList = new ArrayList<CityInfo>();
        List<YahooPlaceInfo> yahooPlaceInfoList = null;
        try {
            // Sends the request and parses the response in one step. Because the client is shut
            // down afterwards, this instance handles only one request.
            Object object = getHttpResponse();

            if (object == null) {
                return cityInfoList;
            }
            // The unchecked cast relies on getHttpResponse returning only the list built by
            // parseYPlaceResponse, or null.
            yahooPlaceInfoList = (List<YahooPlaceInfo>) object;

            if (yahooPlaceInfoList.size() > 0) {
                for (YahooPlaceInfo yahooPlaceInfo : yahooPlaceInfoList) {
                    CityInfo weatherInfo = new CityInfo();
                    // first,should set the used source type
                    weatherInfo.setSourceType(String.valueOf(mNetOption.getSourceType()));
                    // 4100 is the hot city request
                    if (mNetOption.getRequestType() == NetUtil.REQUEST_HOT_CITY) {
                        weatherInfo.setCityType(mNetOption.getCityType());
                    }
                    InfoAdapter.adapter(weatherInfo, yahooPlaceInfo);

                    cityInfoList.add(weatherInfo);
                }
            }

        } catch (NetException e) {
            throw e;
        }

        return cityInfoList;
    }


    /**
     * Gets httpResponse
     *
     * @return
     */
    @Override
    protected Object getHttpResponse() {
        Reader reader = null;
        List<YahooPlaceInfo> list = null;
        try {
            // The reader is null when execute found no request to send; list then stays null, and
            // getResult turns that into an empty list.
            reader = getHttpReaderStream();
            if (reader != null) {
                list = YahooParser.parseYPlaceResponse(reader);
            }
        } catch (XmlPullParserException e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_PARSER_YAHOO_ERROR);
            throw exception;

        } catch (NetException e) {
            throw e;
        } catch (IOException e) {
            // A read failure is logged and passed on to the caller as a NetException.
            e.printStackTrace();
            throw new NetException(e.getMessage());
        } finally {
            // Runs on success and on every failure path, so the response stream is closed and the
            // connection manager shut down even when parsing throws.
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
