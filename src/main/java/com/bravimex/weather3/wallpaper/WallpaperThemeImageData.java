/*
 * Mutable record describing one wallpaper image of a theme. It holds the image's id, position,
 * type and pixel size, plus the path, theme name and file name that WallpaperConfig joins into its
 * download URL. It also carries the downloaded and total sizes and a flag for resumable download.
 */
package com.bravimex.weather3.wallpaper;

public class WallpaperThemeImageData {
    private int imageId;
    private int imagePosition;
    private WallpaperThemeImageType imageType;
    private int imageWidth;
    private int imageHeight;
    /**
     * Base of the download URL: WallpaperConfig appends a separator, themeName, another separator
     * and imageName, so this should not end with a separator.
     */
    private String imagePath;
    private String themeName;
    private String imageName;
    /**
     * Kept next to imageTotalSize so a caller can report progress, e.g. 512 of 2048 is a quarter.
     */
    private long imageDownloadSize;
    private long imageTotalSize;
    private boolean supportDownloadContinue;//本张图片是否支持断点续传

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(int imagePosition) {
        this.imagePosition = imagePosition;
    }

    public WallpaperThemeImageType getImageType() {
        return imageType;
    }

    public void setImageType(WallpaperThemeImageType imageType) {
        this.imageType = imageType;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public long getImageDownloadSize() {
        return imageDownloadSize;
    }

    public void setImageDownloadSize(long imageDownloadSize) {
        this.imageDownloadSize = imageDownloadSize;
    }

    public long getImageTotalSize() {
        return imageTotalSize;
    }

    public void setImageTotalSize(long imageTotalSize) {
        this.imageTotalSize = imageTotalSize;
    }

    public boolean isSupportDownloadContinue() {
        return supportDownloadContinue;
    }

    public void setSupportDownloadContinue(boolean supportDownloadContinue) {
        this.supportDownloadContinue = supportDownloadContinue;
    }
}
