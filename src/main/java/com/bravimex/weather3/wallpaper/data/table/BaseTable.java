package com.bravimex.weather3.wallpaper.data.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库表的基类
 */
public abstract class BaseTable {

    /**
     * 创建数据库表
     *
     * @param db
     */
    public abstract void createTable(SQLiteDatabase db);
}
