/*
 * Checks YahooParser and InfoAdapter directly on small XML strings. The parser turns a weather or
 * place response into lists of YahooWeatherInfo or YahooPlaceInfo, keeping entries in document
 * order and dropping incomplete ones; InfoAdapter then copies a parsed entry into WeatherInfo or
 * CityInfo, converting Fahrenheit to Celsius and sorting forecasts and hourly entries by date. The
 * last test goes through WeatherInfoManager to check the code for a request with an empty
 * argument.
 */
package com.bravimex.weather3.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.job.listener.UpdateCityListener;
import com.bravimex.weather3.core.service.yahoo.YahooParser;
import com.bravimex.weather3.core.service.yahoo.YahooPlaceInfo;
import com.bravimex.weather3.core.service.yahoo.YahooTools;
import com.bravimex.weather3.core.service.yahoo.YahooWeatherInfo;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the weather parser and InfoAdapter that the weather jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class YahooParserAdapterRulesTest {

    /**
     * The first channel is Oslo in Fahrenheit, with its two forecasts and two hourly entries out
     * of date order and one nested entry in each; the second channel has an empty country and only
     * a latitude.
     */
    private static final String WEATHER = "<rss>"
            + "<channel><location city=\"Oslo\" country=\"Norway\" region=\"Oslo\"/>"
            + "<units temperature=\"F\" distance=\"km\" pressure=\"mb\" speed=\"km/h\"/>"
            + "<lat>59.91</lat><long>10.75</long>"
            + "<condition temp=\"75\" code=\"\" loc=\"2020-01-02 10:30\"/>"
            + "<forecast date=\"2020-01-03 00:00\" code=\"12\" high=\"50\" low=\"0\"><forecast_day rainProbability=\"80\"/></forecast>"
            + "<forecast date=\"2020-01-02 00:00\" code=\"32\" high=\"33\" low=\"-40\"/>"
            + "<hourly_forecast><hourly date=\"2020-01-02 11:00\" tmp=\"0\" code=\"31\"><hour_wind spd=\"7\" deg=\"90\"/></hourly>"
            + "<hourly date=\"2020-01-02 10:00\" tmp=\"212\" code=\"31\"/></hourly_forecast></channel>"
            + "<channel><location city=\"Nowhere\" country=\"\"/><lat>1</lat></channel></rss>";

    @Test
    public void parserKeepsChannelsWithACountryWithCoordinatesAndNestedEntries() throws Exception {
        List<YahooWeatherInfo> list = YahooParser.parseYWeatherResponse(new StringReader(WEATHER));
        // The channel with country "" is dropped, leaving only Oslo.
        assertEquals(1, list.size());
        YahooWeatherInfo oslo = list.get(0);
        assertEquals("59.91", oslo.geoLat);
        assertEquals("10.75", oslo.geoLong);
        assertEquals(2, oslo.getForecastSize());
        // The parser keeps document order, so forecast 0 is the 2020-01-03 entry with its nested
        // forecast_day.
        assertEquals("80", oslo.getForecast(0).day_forecast.rain_probability);
        assertEquals(2, oslo.getHourlySize());
        // Hourly 0 is the 11:00 entry, the first one in the document.
        assertEquals("7", oslo.getHourly(0).wind_spd);
    }

    @Test
    public void adapterConvertsFahrenheitSortsAndFallsBackToTheFirstForecastCode() throws Exception {
        WeatherInfo weather = InfoAdapter.adapter(new WeatherInfo(),
                YahooParser.parseYWeatherResponse(new StringReader(WEATHER)).get(0));
        assertEquals("C", weather.getUnits().temperature);
        // (75 − 32) × 5/9 = 23.9, stored as "23", so the fraction is dropped.
        assertEquals("23", weather.getCondition().temp);
        // lDate holds the condition's loc time parsed by cst2Date, as epoch milliseconds in a
        // string.
        assertEquals(String.valueOf(YahooTools.cst2Date("2020-01-02 10:30").getTime()), weather.getCondition().lDate);
        // an empty current code takes the type of the first forecast as sent (code 12), not as sorted
        assertEquals(String.valueOf(InfoAdapter.adapterYahooConditionType(12)), weather.getCondition().type);
        assertEquals("59.91", weather.getLocation().geoLat);

        WeatherInfo.WeatherForecast first = weather.getForecastList().get(0);
        WeatherInfo.WeatherForecast second = weather.getForecastList().get(1);
        assertTrue(first.date < second.date);
        // After sorting the 2020-01-02 day comes first: 33 °F gives 0.56, stored as "0", and −40
        // °F stays −40.
        assertEquals("0", first.tempHigh);
        assertEquals("-40", first.tempLow);
        // 50 °F gives 10; 0 °F gives −17.8, stored as "-17", so the value is cut toward zero.
        assertEquals("10", second.tempHigh);
        assertEquals("-17", second.tempLow);
        // Hourly entries are sorted too: the 10:00 entry, 212 °F, becomes 100 and comes first; the
        // 11:00 entry, 0 °F, becomes "-17".
        assertEquals("100", weather.getHourlyList().get(0).tmp);
        assertEquals("-17", weather.getHourlyList().get(1).tmp);
        // The response carries no air-quality data, so exist is −1.
        assertEquals(-1, weather.getWeatherAqi().exist);

        // a day with a high but no low still converts the high
        WeatherInfo.WeatherForecast highOnly = InfoAdapter.adapter(new WeatherInfo(), YahooParser.parseYWeatherResponse(
                new StringReader(WEATHER.replace("low=\"0\"", "low=\"\""))).get(0)).getForecastList().get(1);
        // With an empty low on the 2020-01-03 day, its high of 50 °F still becomes 10 and the low
        // stays "".
        assertEquals("10", highOnly.tempHigh);
        assertEquals("", highOnly.tempLow);
    }

    @Test
    public void placeParserDropsPlacesWithoutWoeidAndGivesEmptyListsForNoneOrBrokenXml() throws Exception {
        // Two places, the second without a woeid.
        String places = "<query xmlns:yahoo=\"urn:x\" yahoo:count=\"2\"><results>"
                + "<place><woeid>7</woeid><name>Seven</name><country code=\"SE\" woeid=\"70\">Sweden</country>"
                + "<centroid><latitude>1.5</latitude><longitude>2.5</longitude></centroid></place>"
                + "<place><name>No id</name></place></results></query>";
        List<YahooPlaceInfo> list = YahooParser.parseYPlaceResponse(new StringReader(places));
        assertEquals(1, list.size());
        // The country's woeid attribute, 70, becomes the country ID, and the centroid gives the
        // longitude.
        CityInfo city = InfoAdapter.adapter(new CityInfo(), list.get(0));
        assertEquals("7", city.getCityId());
        assertEquals("70", city.getCountryID());
        assertEquals("2.5", city.getLongitude());

        // A response with no places gives an empty list.
        assertTrue(YahooParser.parseYPlaceResponse(new StringReader(
                "<query xmlns:yahoo=\"urn:x\" yahoo:count=\"0\"><results/></query>")).isEmpty());
        // XML cut off before the centroid gives an empty list; an exception would fail this test.
        assertTrue(YahooParser.parseYPlaceResponse(new StringReader(places.substring(0, places.indexOf("<centroid>")))).isEmpty());
    }

    @Test
    public void aRequestWithoutItsArgumentEndsInTheIllegalArgumentCode() {
        // A one-element array lets the anonymous listener store the code.
        final int[] code = new int[1];
        // An empty city name is the missing argument.
        WeatherInfoManager.getInstance().getCityByName("", new UpdateCityListener() {
            @Override
            public void onCityResult(int requestType, int errCode, String errMsg, List<CityInfo> cities) {
                code[0] = errCode;
            }
        }).get();
        assertEquals(NetUtil.RESULT_ILLEGAL_ARGUMENT, code[0]);
    }
}
