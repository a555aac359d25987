/*
 * Supplies the shared primary-key column name that table column classes inherit.
 */
package com.bravimex.weather3.wallpaper.data.table;

public interface BaseTableColumns {

    /**
     * 默认不要改动。
     */
    public static final String _ID = "_id";

}
