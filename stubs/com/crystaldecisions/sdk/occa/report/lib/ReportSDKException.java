/*
 * Stand-in for the Crystal Reports SDK: the checked exception of the plain-text report stand-in
 * (a missing report file, a missing subreport, a failed print).
 */
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ReportSDKException(String message)
    {
        super(message);
    }

    public ReportSDKException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
