/*
 * Stand-in for the moyosoft Outlook connector: how a file is attached (a copy of it).
 */
package com.moyosoft.connector.ms.outlook.attachment;

public enum AttachmentType
{
    BY_VALUE
}
