/*
 * Robolectric tests of the remote config and the country lookup, run against a local stub server.
 * Each request reports through an Answer, whose await pumps the main looper until a result type
 * arrives. BaseConfigs.exit runs before and after every test so that no instance carries over; the
 * stub's country and the debug flag are also reset afterwards. The tests cover a fresh fetch
 * followed by a cache hit with no new request, the country-specific config, and dropping a stale
 * config.
 */
package com.bravimex.networkconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bravimex.weather3.config.NWConfigsData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Remote config and country lookup against the stub of cdn.vendor.example.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigJobTest {

    /** What a config or country request reported. */
    private static class Answer implements NWConfigs.NWConfigsListener, IP2Location.IP2LocationListener {
        /**
         * Holds the config object or the country id, whichever callback came last.
         */
        Object data;
        /**
         * Null until a callback arrives; await stops as soon as it is set.
         */
        BaseConfigs.ValueType type;

        @Override
        public void getConfigFinished(Object dataObject, BaseConfigs.ValueType resultType) {
            data = dataObject;
            type = resultType;
        }

        @Override
        public void requestFinished(String countryId, BaseConfigs.ValueType resultType) {
            data = countryId;
            type = resultType;
        }

        /** Runs the main looper until the answer came (the requests run on AsyncTask threads). */
        Answer await() throws InterruptedException {
            // Up to 300 rounds of 20 ms, about six seconds. On timeout it returns anyway, and the
            // caller's assertions fail on a null type.
            for (int i = 0; i < 300 && type == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return this;
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void forgetEarlierInstances() {
        BaseConfigs.exit();
    }

    @After
    public void restore() {
        NWConfigs.setIsDebug(false);
        StubServer.setCountry(null);
        BaseConfigs.exit();
    }

    private Answer fetchConfig() throws InterruptedException {
        Answer answer = new Answer();
        NWConfigs.getNWConfigs(mContext, NWConfigsData.class, answer);
        return answer.await();
    }

    @Test
    public void fetchStoresTheConfigAndASecondReadComesFromTheCache() throws Exception {
        Answer first = fetchConfig();
        assertEquals(BaseConfigs.ValueType.fromNetwork, first.type);
        NWConfigsData data = (NWConfigsData) first.data;
        assertEquals("RsHubOpenScreen:weather_open", data.getOpenScreenAdList().getValue());
        assertEquals(7200000L, data.getNotificationDur().getValue());
        assertTrue(data.getIsShowAds().getValue());

        // The stub's request count before the second fetch; the same count afterwards shows the
        // cache answered without the network.
        int requests = StubServer.requests().size();
        Answer second = fetchConfig();
        assertEquals(BaseConfigs.ValueType.fromCache, second.type);
        assertEquals("RsHubOpenScreen:weather_open", ((NWConfigsData) second.data).getOpenScreenAdList().getValue());
        assertEquals(requests, StubServer.requests().size());
    }

    @Test
    public void countryLookupReturnsTheStubsCountryAndItsConfig() throws Exception {
        StubServer.setCountry("CN");
        Answer country = new Answer();
        IP2Location.getCountryId(mContext, country);
        assertEquals("CN", country.await().data);
        assertEquals(BaseConfigs.ValueType.fromNetwork, country.type);

        // Dropping the instances again makes the next fetch go to the server, which now returns
        // the CN variant.
        BaseConfigs.exit();
        NWConfigsData data = (NWConfigsData) fetchConfig().data;
        assertEquals("RsHubOpenScreen:weather_open_cn", data.getOpenScreenAdList().getValue());
    }

    @Test
    public void aStaleConfigAnswered404IsDropped() throws Exception {
        fetchConfig();
        // With the update period at 0 and a few milliseconds passed, the cached config is stale.
        // The next fetch goes to the network, and in debug mode it is answered 404.
        NWConfigs.setUpateDuring(mContext, 0);
        NWConfigs.setIsDebug(true);
        Thread.sleep(5);
        Answer answer = fetchConfig();
        assertEquals(BaseConfigs.ValueType.invalid, answer.type);
        // After the 404 the cache holds no value, so the stale config is not kept as a fallback.
        NWConfigsData cached = (NWConfigsData) NWConfigs.getInstance(mContext, NWConfigsData.class, null)
                .getConfigValuesFromCache();
        assertNull(cached.getOpenScreenAdList());
    }
}
