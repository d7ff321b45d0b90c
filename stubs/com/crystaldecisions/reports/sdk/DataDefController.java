/*
 * Stand-in for the Crystal Reports SDK: the data definition of a report (its parameter fields).
 */
package com.crystaldecisions.reports.sdk;

public class DataDefController
{
    private final ParameterFieldController parameterFieldController;

    DataDefController(ReportClientDocument document)
    {
        parameterFieldController = new ParameterFieldController(document);
    }

    public ParameterFieldController getParameterFieldController()
    {
        return parameterFieldController;
    }
}
