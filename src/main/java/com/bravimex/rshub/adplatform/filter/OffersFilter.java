package com.bravimex.rshub.adplatform.filter;

import com.bravimex.rshub.adplatform.data.AppData;

/**
 * Filter interface
 */
public interface OffersFilter {

    /**
     * Accept method to determine whether offer should be accepted or not.
     */
    public abstract boolean accept(AppData appData);
}
