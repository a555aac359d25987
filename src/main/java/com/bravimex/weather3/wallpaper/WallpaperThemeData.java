/*
 * Mutable record of one wallpaper theme. WallpaperThemeDataCache keys it by id and compares
 * themeStatus with WallpaperThemeStatus.SELECT_STATUS to find the selected theme. WallpaperConfig
 * joins path, name and themeZipName into the package download URL.
 */
package com.bravimex.weather3.wallpaper;

import java.util.List;

public class WallpaperThemeData {
    /**
     * Key in the cache's maps; two records with the same id overwrite each other there.
     */
    private int id;
    private String name;
    private String path;
    private String smallImgName; //缩略图名字
    private List<String> bigImgNameList; //页面显示的大图,可以为多张的
    private String themeZipName;
    /**
     * When the cache refreshes an existing record, this is copied along with name, path, image
     * names and zip name; id, status and the size fields keep their old values.
     */
    private int version;
    private int themeStatus;
    private long themeSize;
    private long themeDownloadSize; //壁纸下载过程  已下载的字节数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallImgName() {
        return smallImgName;
    }

    public void setSmallImgName(String smallImgName) {
        this.smallImgName = smallImgName;
    }

    public List<String> getBigImgNameList() {
        return bigImgNameList;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show through this record.
     */
    public void setBigImgNameList(List<String> bigImgNameList) {
        this.bigImgNameList = bigImgNameList;
    }

    public String getThemeZipName() {
        return themeZipName;
    }

    public void setThemeZipName(String themeZipName) {
        this.themeZipName = themeZipName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getThemeStatus() {
        return themeStatus;
    }

    public void setThemeStatus(int themeStatus) {
        this.themeStatus = themeStatus;
    }

    public long getThemeSize() {
        return themeSize;
    }

    public void setThemeSize(long themeSize) {
        this.themeSize = themeSize;
    }

    public long getThemeDownloadSize() {
        return themeDownloadSize;
    }

    public void setThemeDownloadSize(long themeDownloadSize) {
        this.themeDownloadSize = themeDownloadSize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
