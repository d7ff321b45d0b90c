/*
 * Stand-in for the moyosoft Outlook connector: the kinds of Outlook item the program creates.
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ItemType
{
    MAIL
}
