/*
 * Stand-in for the Crystal Reports SDK's report document; the real report renderer is not
 * available. open() needs an existing report file (its content is not read); the document keeps
 * the parameter values the program sets, has no tables and no subreports, and renders as plain
 * text: the report name and each parameter with its value (getRendering). Printing, exporting
 * and the program's preview window (ReportViewerFrame) use that text.
 */
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportClientDocument
{
    private File reportFile;
    /** Parameter values by name ("subreport: name" for a subreport's), in the order first set. */
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private final DatabaseController databaseController = new DatabaseController();
    private final SubreportController subreportController = new SubreportController();
    private final DataDefController dataDefController = new DataDefController(this);
    private final PrintOutputController printOutputController = new PrintOutputController(this);

    public ReportClientDocument()
    {
    }

    /**
     * Opens a report file; the open options are not used.
     */
    public void open(String path, int options) throws ReportSDKException
    {
        File file = new File(path);
        if (!file.isFile())
        {
            throw new ReportSDKException("Cannot open report file: " + path);
        }
        reportFile = file;
        parameters.clear();
    }

    /**
     * Closes the document; its values stay readable.
     */
    public void close()
    {
    }

    public DatabaseController getDatabaseController()
    {
        return databaseController;
    }

    public SubreportController getSubreportController()
    {
        return subreportController;
    }

    public DataDefController getDataDefController()
    {
        return dataDefController;
    }

    public PrintOutputController getPrintOutputController()
    {
        return printOutputController;
    }

    /**
     * The report as plain text: its name, its file, then one line for each parameter and its
     * value.
     */
    public String getRendering()
    {
        StringBuilder text = new StringBuilder();
        text.append("Report: ").append(getReportName()).append('\n');
        if (reportFile != null) text.append("File: ").append(reportFile.getPath()).append('\n');
        text.append('\n');
        if (parameters.isEmpty())
        {
            text.append("No parameters\n");
        }
        else
        {
            text.append("Parameters:\n");
            for (Map.Entry<String, Object> p : parameters.entrySet())
            {
                text.append("  ").append(p.getKey()).append(" = ").append(p.getValue()).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * The report file's name without ".rpt", or "(no report)" before open().
     */
    String getReportName()
    {
        if (reportFile == null) return "(no report)";
        String name = reportFile.getName();
        return name.toLowerCase().endsWith(".rpt") ? name.substring(0, name.length() - 4) : name;
    }

    void setParameter(String subreport, String name, Object value)
    {
        String key = (subreport == null || subreport.isEmpty()) ? name : subreport + ": " + name;
        parameters.put(key, value);
    }
}
