package com.bravimex.rshub.adplatform.data;

/**
 * One preview image of an offer; the fields carry the names of the keys of an offer's preview entry.
 */
public class PreviewData {
    private String url;
    private int type;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreviewType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
