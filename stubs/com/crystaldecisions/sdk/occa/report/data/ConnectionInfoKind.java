/*
 * Stand-in for the Crystal Reports SDK: the kind of a table's database connection.
 */
package com.crystaldecisions.sdk.occa.report.data;

public enum ConnectionInfoKind
{
    SQL
}
