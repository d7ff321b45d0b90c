/*
 * Stand-in for the Crystal Reports SDK: a database table a report reads. The plain-text report
 * stand-in has no tables, so nothing implements it.
 */
package com.crystaldecisions.sdk.occa.report.data;

public interface ITable
{
    String getName();

    void setName(String name);

    String getAlias();

    void setAlias(String alias);

    void setQualifiedName(String qualifiedName);

    IConnectionInfo getConnectionInfo();

    void setConnectionInfo(IConnectionInfo connectionInfo);
}
