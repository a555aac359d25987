/*
 * Empty base type for database row beans, whose toString returns an empty string.
 */
package com.bravimex.weather3.data.database.bean;

public class BaseBean
{
    public BaseBean()
    {

    }

    @Override
    public String toString()
    {
        return "";
    }
}
