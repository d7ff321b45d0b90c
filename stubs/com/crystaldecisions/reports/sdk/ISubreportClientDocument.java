/*
 * Stand-in for the Crystal Reports SDK: a subreport of a report. The plain-text report stand-in
 * has no subreports, so nothing implements it.
 */
package com.crystaldecisions.reports.sdk;

public interface ISubreportClientDocument
{
    DatabaseController getDatabaseController();
}
