/*
 * Stand-in for the Crystal Reports SDK: repoints a report's tables at a database. The plain-text
 * report stand-in reads no database: its table list is empty and repointing changes nothing.
 */
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.ITable;

public class DatabaseController
{
    private final Database database = new Database();

    DatabaseController()
    {
    }

    public Database getDatabase()
    {
        return database;
    }

    /**
     * Would put newTable in the place of oldTable; there are no tables to repoint.
     */
    public void setTableLocation(ITable newTable, ITable oldTable)
    {
    }
}
