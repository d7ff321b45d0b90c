/*
 * Stand-in for the Crystal Reports SDK: named connection attributes of a report table.
 */
package com.crystaldecisions.sdk.occa.report.lib;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyBag
{
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public PropertyBag()
    {
    }

    public void put(String name, String value)
    {
        values.put(name, value);
    }
}
