/*
 * Shared parent for table definitions, holding the "_id" primary-key column name.
 */
package com.bravimex.weather3.data.database.table;

public class BaseTable
{
    protected static final String ID = "_id";

    public BaseTable()
    {

    }
}
