package com.bravimex.weather3.ads;

/**
 * Negative codes that AdManager sends to AdCallback.onError when it starts no ad task.
 */
public class AdErrorCode {

    /**
     * Unknown error.
     */
    public final static int UNKNOWN_ERROR = -1;

    /**
     * Error with the format of parameters
     */
    public final static int PARAMS_ERROR = -2;

}
