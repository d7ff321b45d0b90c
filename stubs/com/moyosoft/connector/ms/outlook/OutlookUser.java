/*
 * Stand-in for the moyosoft Outlook connector: the user Outlook runs for (the system user).
 */
package com.moyosoft.connector.ms.outlook;

public class OutlookUser
{
    private final String name;

    OutlookUser(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
