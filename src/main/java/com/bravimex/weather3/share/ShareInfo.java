/*
 * Holds the content of one share as a plain mutable bean: each setter stores its argument as given
 * and each getter returns it, with no checks or conversion. Any field never set reads back as
 * null.
 */
package com.bravimex.weather3.share;

import android.graphics.Bitmap;

/**
 * What one share carries: texts, link, image URL and cover bitmap. Unset fields stay null.
 */
public class ShareInfo {

    private String mShareTitle;
    private String mShareDescription;
    /**
     * The page link and the image URL are separate strings, and the cover below is a third image
     * source independent of both.
     */
    private String mShareUrl;
    private String mShareImageUrl;
    /**
     * Kept by reference, so later changes to the bitmap show through getShareCoverImage.
     */
    private Bitmap mShareCoverImage;

    public String getShareTitle() {
        return mShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        mShareTitle = shareTitle;
    }

    public String getShareDescription() {
        return mShareDescription;
    }

    public void setShareDescription(String shareDescription) {
        mShareDescription = shareDescription;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        mShareUrl = shareUrl;
    }

    public String getShareImageUrl() {
        return mShareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        mShareImageUrl = shareImageUrl;
    }

    public Bitmap getShareCoverImage() {
        return mShareCoverImage;
    }

    public void setShareCoverImage(Bitmap shareCoverImage) {
        mShareCoverImage = shareCoverImage;
    }
}
