/*
 * Stand-in for the Crystal Reports SDK: sets the values of a report's parameter fields, which the
 * plain-text report stand-in lists in its rendering.
 */
package com.crystaldecisions.reports.sdk;

public class ParameterFieldController
{
    private final ReportClientDocument document;

    ParameterFieldController(ReportClientDocument document)
    {
        this.document = document;
    }

    /**
     * Sets a parameter; "" as subreport names the main report. A later value replaces an earlier
     * one of the same parameter.
     */
    public void setCurrentValue(String subreport, String name, Object value)
    {
        document.setParameter(subreport, name, value);
    }
}
