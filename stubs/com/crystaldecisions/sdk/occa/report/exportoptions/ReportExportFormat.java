/*
 * Stand-in for the Crystal Reports SDK: the export formats the program asks for. The plain-text
 * report stand-in exports its text rendering for each of them.
 */
package com.crystaldecisions.sdk.occa.report.exportoptions;

public enum ReportExportFormat
{
    MSWord,
    PDF
}
