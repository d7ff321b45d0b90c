/*
 * Stand-in for the Crystal Reports SDK: prints and exports a report. Both use the plain-text
 * rendering of the report stand-in: printing sends it through java.awt.print.PrinterJob to the
 * named printer, exporting gives its bytes (UTF-8) whatever format is asked for.
 */
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrintOutputController
{
    private final ReportClientDocument document;

    PrintOutputController(ReportClientDocument document)
    {
        this.document = document;
    }

    /**
     * Prints the rendering on the printer named in the options.
     */
    public void printReport(PrintReportOptions options) throws ReportSDKException
    {
        PrintService service = null;
        String printerName = options.getPrinterName();
        for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null))
        {
            if (s.getName().equals(printerName)) service = s;
        }
        if (service == null)
        {
            throw new ReportSDKException("Printer not found: " + printerName);
        }
        try
        {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(service);
            job.setJobName(document.getReportName());
            // Prints the plain-text rendering (report name, file and parameters) in a monospaced
            // font, not the report's own layout as Crystal Reports prints it.
            job.setPrintable(new TextPrintable(document.getRendering()));
            job.print();
        }
        catch (PrinterException ex)
        {
            throw new ReportSDKException("Printing " + document.getReportName() + " failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * The rendering as a stream (a ByteArrayInputStream).
     */
    public InputStream export(ReportExportFormat format)
    {
        // The format is ignored: every format gives the same UTF-8 plain text, whereas Crystal
        // Reports exports in the format asked for, such as PDF or Word.
        return new ByteArrayInputStream(document.getRendering().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Text in a monospaced font, lines longer than the page width wrapped, as many pages as needed.
     */
    private static class TextPrintable implements Printable
    {
        private final String text;
        private List<String> lines;
        private int linesPerPage;

        TextPrintable(String text)
        {
            this.text = text;
        }

        public int print(Graphics g, PageFormat pageFormat, int pageIndex)
        {
            Font font = new Font(Font.MONOSPACED, Font.PLAIN, 10);
            g.setFont(font);
            FontMetrics metrics = g.getFontMetrics();
            if (lines == null)
            {
                int columns = Math.max(1, (int) (pageFormat.getImageableWidth() / Math.max(1, metrics.charWidth('m'))));
                linesPerPage = Math.max(1, (int) (pageFormat.getImageableHeight() / metrics.getHeight()));
                lines = new ArrayList<String>();
                for (String line : text.split("\n", -1))
                {
                    do
                    {
                        lines.add(line.substring(0, Math.min(columns, line.length())));
                        line = line.substring(Math.min(columns, line.length()));
                    }
                    while (!line.isEmpty());
                }
            }
            int first = pageIndex * linesPerPage;
            if (first >= lines.size()) return NO_SUCH_PAGE;
            int x = (int) pageFormat.getImageableX();
            int y = (int) pageFormat.getImageableY() + metrics.getAscent();
            for (int i = first; i < Math.min(lines.size(), first + linesPerPage); i++)
            {
                g.drawString(lines.get(i), x, y);
                y += metrics.getHeight();
            }
            return PAGE_EXISTS;
        }
    }
}
