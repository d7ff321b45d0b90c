/*
 * Stand-in for the Crystal Reports SDK: the subreports of a report; the plain-text report stand-in
 * has none.
 */
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class SubreportController
{
    SubreportController()
    {
    }

    /**
     * The subreport names: an empty list.
     */
    public IStrings getSubreportNames()
    {
        return new IStrings()
        {
            public int size()
            {
                return 0;
            }

            public String getString(int index)
            {
                throw new IndexOutOfBoundsException("No subreport " + index);
            }
        };
    }

    public ISubreportClientDocument getSubreport(String name) throws ReportSDKException
    {
        throw new ReportSDKException("No subreport named " + name);
    }
}
