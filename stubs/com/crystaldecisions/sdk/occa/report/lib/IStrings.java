/*
 * Stand-in for the Crystal Reports SDK: a read-only list of names (the subreport names).
 */
package com.crystaldecisions.sdk.occa.report.lib;

public interface IStrings
{
    int size();

    String getString(int index);
}
