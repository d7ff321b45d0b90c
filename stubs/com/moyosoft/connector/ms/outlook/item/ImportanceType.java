/*
 * Stand-in for the moyosoft Outlook connector: a mail's importance other than normal.
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ImportanceType
{
    HIGH,
    LOW
}
