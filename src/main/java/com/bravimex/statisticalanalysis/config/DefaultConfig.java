package com.bravimex.statisticalanalysis.config;

public class DefaultConfig {

    //Google Statistic defaults
    public static final boolean DRY_RUN = false;

    /**
     * In seconds: 30 * 60 = 1800, used as the local dispatch period.
     */
    public static final int DISPATCH_PERIOD = 30 * 60;   //default 30 min

    //maximum hits allow in one session
    public static final int SESSION_MAX_MATCH = 500;
}
