/*
 * Stand-in for the Crystal Reports SDK: the tables of a report, by position. The plain-text report
 * stand-in reads no database, so its reports have none.
 */
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;
import java.util.List;

public class Tables
{
    private final List<ITable> tables = new ArrayList<ITable>();

    public Tables()
    {
    }

    public int size()
    {
        return tables.size();
    }

    public ITable getTable(int index)
    {
        return tables.get(index);
    }
}
