/*
 * Carries the parameters for one offer request: category, maximum count, ad type, skey and an
 * optional filter. They are set through the nested Builder. The constructor copies each Builder
 * field when build is called, and OfferRequest has no setters, so a built request keeps its
 * values. The Builder can keep being changed and reused for further requests.
 */
package com.bravimex.rshub.adplatform.api;

import com.bravimex.rshub.adplatform.filter.OffersFilter;

public class OfferRequest {
    private String requestCategory;
    private int max = -1;
    private int adType = 1;
    private String skey;
    private OffersFilter offersFilter;

    private OfferRequest(Builder builder) {
        this.requestCategory = builder.mRequestCategory;
        this.max = builder.mMax;
        this.adType = builder.mAdType;
        this.skey = builder.mSkey;
        this.offersFilter = builder.mFilter;
    }

    public String getRequestCategory() {
        return this.requestCategory;
    }

    public int getMaxRequest() {
        return this.max;
    }

    public int getAdType() {
        return this.adType;
    }

    public String getSkey() {
        return this.skey;
    }

    public OffersFilter getOffersFilter() {
        return this.offersFilter;
    }

    public static class Builder {
        private String mRequestCategory;
        /**
         * Without any setter calls, a built request has a null category, skey and filter, a max of
         * -1 and an ad type of 1.
         */
        private int mMax = -1;
        private int mAdType = 1;
        private String mSkey;
        private OffersFilter mFilter;

        public Builder setCategory(String category) {
            this.mRequestCategory = category;
            return this;
        }

        public Builder setMaxAppsRequest(int max) {
            this.mMax = max;
            return this;
        }

        public Builder setAdType(int adType) {
            this.mAdType = adType;
            return this;
        }

        public Builder setSkey(String skey) {
            this.mSkey = skey;
            return this;
        }

        public Builder setOffersFilter(OffersFilter filter) {
            this.mFilter = filter;
            return this;
        }

        /**
         * Each call returns a new request holding the Builder's current values.
         */
        public OfferRequest build() {
            return new OfferRequest(this);
        }
    }
}
