package com.bravimex.rshub.adplatform.category;

/**
 * Define the type of offer ad app
 */
public class AdType {

    /**
     * Compared against the integer value of an offer's ad type string.
     */
    public static final int AD_TYPE_APP = 1;

    public static final int AD_TYPE_LINK = 2;
}
