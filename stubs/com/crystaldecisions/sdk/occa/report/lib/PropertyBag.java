/*
 * Stand-in for the Crystal Reports SDK: named connection attributes of a report table. The
 * plain-text renderer reads none of them, so none are kept.
 */
package com.crystaldecisions.sdk.occa.report.lib;

public class PropertyBag
{
    public PropertyBag()
    {
    }

    public void put(String name, String value)
    {
    }
}
