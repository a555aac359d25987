/*
 * Holds one use_habit row: a date string plus the launcher and notification counts. The fields are
 * named after the table's columns.
 */
package com.bravimex.weather3.data.database.bean;

public class UseHabitBean extends BaseBean
{
    private String date;
    private int launcher_times;
    private int notification_times;

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public int getLauncher_times()
    {
        return launcher_times;
    }

    public void setLauncher_times(int launcher_times)
    {
        this.launcher_times = launcher_times;
    }

    public int getNotification_times()
    {
        return notification_times;
    }

    public void setNotification_times(int notification_times)
    {
        this.notification_times = notification_times;
    }

    @Override
    public String toString()
    {
        // Produces, for example, "date: d launcher times: 3 notification times: 1". A date that
        // was never set prints as "null".
        return "date: " + date + " launcher times: " + launcher_times + " notification times: "
                + notification_times;
    }
}
