/*
 * Stand-in for the Crystal Reports SDK: the database connection of a report table. The plain-text
 * report stand-in has no tables, so nothing implements it.
 */
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

public interface IConnectionInfo
{
    void setAttributes(PropertyBag attributes);

    void setUserName(String userName);

    void setPassword(String password);

    void setKind(ConnectionInfoKind kind);
}
