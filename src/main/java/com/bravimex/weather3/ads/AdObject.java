package com.bravimex.weather3.ads;

/**
 * Pairs an ad type with an ad id as one entry of an ordered ad config list. AdUtils builds these
 * entries, and AdManager turns each one into a task.
 */
public class AdObject {
    public AdObject(AdType type, String id) {
        this.type = type;
        this.adId = id;
    }

    private AdType type;
    private String adId;

    public AdType getType() {
        return type;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Two entries are equal when both type and id match, with a null id equal only to a null id.
     * hashCode combines the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdObject adObject = (AdObject) o;

        if (type != adObject.type) return false;
        return adId != null ? adId.equals(adObject.adId) : adObject.adId == null;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (adId != null ? adId.hashCode() : 0);
        return result;
    }
}
