/*
 * Contract for fetching offers to a listener, prefetching a sized open-screen ad, and cancelling
 * pending requests.
 */
package com.bravimex.rshub.adplatform.api;

import com.bravimex.rshub.adplatform.data.AppFeedData;

public interface OffersApi {
    public void getOffer(final OfferRequest request, final OnLoadOfferListener<AppFeedData> listener);
    public void cacheOpenScreenAds(OfferRequest request, final int width, final int height);
    public void cancelRequest();
}
