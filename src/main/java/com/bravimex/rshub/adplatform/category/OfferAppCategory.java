package com.bravimex.rshub.adplatform.category;

/**
 * Define the categories of offer ad
 */
public class OfferAppCategory {

}
