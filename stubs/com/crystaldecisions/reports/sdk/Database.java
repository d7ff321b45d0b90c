/*
 * Stand-in for the Crystal Reports SDK: the database side of a report (its tables; none in the
 * plain-text report stand-in).
 */
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.Tables;

public class Database
{
    private final Tables tables = new Tables();

    Database()
    {
    }

    public Tables getTables()
    {
        return tables;
    }
}
