/*
 * Holds the use_habit schema: the CREATE statement that the statistics helper's onCreate runs, and
 * the column list used for queries.
 */
package com.bravimex.weather3.data.database.table;

public class UseHabitTable extends BaseTable
{
    public static String CREATE_TABLE;
    public static String[] PROJECTION;

    public static final String USE_DATE = "use_date";
    public static final String LAUNCHER_TIMES = "launcher_times";
    public static final String NOTIFICATION_TIMES = "notification_times";

    static {
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS use_habit ( _id integer " +
                "primary key autoincrement, use_date TEXT, launcher_times INTEGER, " +
                "notification_times INTEGER);";
        // The projection leaves out the _id column, so query results hold only the three data
        // columns.
        PROJECTION = new String[] {USE_DATE, LAUNCHER_TIMES, NOTIFICATION_TIMES};
    }
}
