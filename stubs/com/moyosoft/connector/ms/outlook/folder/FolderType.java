/*
 * Stand-in for the moyosoft Outlook connector: the Outlook folders the program asks for.
 */
package com.moyosoft.connector.ms.outlook.folder;

public enum FolderType
{
    OUTBOX
}
