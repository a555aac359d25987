package com.bravimex.rshub.adplatform.category;

/**
 * Define the type of offer ad
 */
public class OfferType {

    // information flow ad
    public static final String INFO_FLOW_AD = "00";

    // open screen ad
    public static final String OPEN_SCREEN_AD = "01";
}
