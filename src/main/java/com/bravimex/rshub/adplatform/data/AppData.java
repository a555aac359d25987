/*
 * Holds one ad offer as a bean of string fields plus a default banner and a list of preview
 * images. Setters fill it, and Gson reads and writes the fields directly rather than the
 * accessors. The JSON keys therefore follow the field names, so renaming a field changes the
 * cached copy even where the accessor name stays the same.
 */
package com.bravimex.rshub.adplatform.data;

import java.util.List;

/**
 * One offer. The fields carry the names of the offer's keys in the exportOffers answer, so the
 * Gson copy cached for the open screen ad reads like the offer itself.
 */
public class AppData {
    private String skey;
    private String packageName;
    private String title;
    private String ufoUrl;
    /**
     * Fields that have only a setter, such as this one, still appear in the Gson copy because Gson
     * reads fields, not getters.
     */
    private String revenueRate;
    private String offerDesc;
    private String summary;
    private String icon;
    private String fullscreen;
    private String halfscreen;
    /**
     * preview is a single URL string, kept apart from previewList, which holds the structured
     * preview entries.
     */
    private String preview;
    private String storeRating;
    private String publisher;
    private String publisherUrl;
    private String version;
    private String storeDownloads;
    private String appsize;
    private String id;
    private String validTime;
    private String banner;
    private String type;
    /**
     * Serialized as a nested object with the PreviewData field names as its keys.
     */
    private PreviewData defaultBanner;
    private List<PreviewData> previewList;

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUfoUrl() {
        return ufoUrl;
    }

    public void setUfoUrl(String ufoUrl) {
        this.ufoUrl = ufoUrl;
    }

    public void setRevenueRate(String revenueRate) {
        this.revenueRate = revenueRate;
    }

    /**
     * The accessor names differ from the field they touch (description and offerDesc here), and
     * the JSON key comes from the field.
     */
    public String getDescription() {
        return offerDesc;
    }

    public void setDescription(String description) {
        this.offerDesc = description;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Works on the field icon, so the JSON key is icon, not iconUrl.
     */
    public String getIconUrl() {
        return icon;
    }

    public void setIconUrl(String iconUrl) {
        this.icon = iconUrl;
    }

    public void setFullScreenUrl(String fullScreenUrl) {
        this.fullscreen = fullScreenUrl;
    }

    public void setHalfScreenUrl(String halfScreenUrl) {
        this.halfscreen = halfScreenUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.preview = previewUrl;
    }

    public void setStoreRating(String storeRating) {
        this.storeRating = storeRating;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPublisherUrl(String publisherUrl) {
        this.publisherUrl = publisherUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStoreDownloads(String storeDownloads) {
        this.storeDownloads = storeDownloads;
    }

    public void setAppSize(String appSize) {
        this.appsize = appSize;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    /**
     * Writes the field banner, which is separate from defaultBanner.
     */
    public void setBannerUrl(String bannerUrl) {
        this.banner = bannerUrl;
    }

    /**
     * Returns the field type, whose JSON key is type.
     */
    public String getAdType() {
        return type;
    }

    public void setAdType(String adType) {
        this.type = adType;
    }

    public PreviewData getDefaultBanner() {
        return defaultBanner;
    }

    public void setDefaultBanner(PreviewData defaultBanner) {
        this.defaultBanner = defaultBanner;
    }

    public List<PreviewData> getPreviewList() {
        return previewList;
    }

    public void setPreviewList(List<PreviewData> previewList) {
        this.previewList = previewList;
    }
}
