/*
 * Stand-in for the moyosoft Outlook connector: an item of an Outlook folder (OutlookMail is the
 * only one).
 */
package com.moyosoft.connector.ms.outlook.item;

public abstract class OutlookItem
{
    protected OutlookItem()
    {
    }
}
