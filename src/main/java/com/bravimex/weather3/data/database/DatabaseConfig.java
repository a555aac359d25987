/*
 * Name, schema version and table name shared by the statistics SQLite database code.
 */
package com.bravimex.weather3.data.database;

public class DatabaseConfig
{
    public static final String STATISTICS_DATABASE_NAME = "statistics";
    public static final int STATISTICS_DATABASE_VERSION = 1;

    public static final String USE_HABIT_TABLE_NAME = "use_habit";
}
