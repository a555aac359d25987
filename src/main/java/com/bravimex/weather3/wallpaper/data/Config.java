/*
 * Holds the file name and schema version of the wallpaper SQLite database as shared constants.
 */
package com.bravimex.weather3.wallpaper.data;

public class Config {

    /**
     * 常量，数据库名称（壁纸）
     */
    public static final String DATABASE_NAME = "wallpaper.db";

    /**
     * 常量，数据库版本（壁纸）
     */
    public static final int DATABASE_VERSION = 1;

}
