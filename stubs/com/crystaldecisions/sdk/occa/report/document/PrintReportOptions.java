/*
 * Stand-in for the Crystal Reports SDK: print settings (the printer to print on).
 */
package com.crystaldecisions.sdk.occa.report.document;

public class PrintReportOptions
{
    private String printerName;

    public PrintReportOptions()
    {
    }

    public void setPrinterName(String printerName)
    {
        this.printerName = printerName;
    }

    /**
     * The printer's print service name, or null for the default printer.
     */
    public String getPrinterName()
    {
        return printerName;
    }
}
