/*
 * Stand-in for the moyosoft Outlook connector: an Outlook folder, making new mails.
 */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

public class OutlookFolder
{
    /**
     * A folder of the given type; the stand-in's folders differ in nothing.
     */
    public OutlookFolder(FolderType type)
    {
    }

    /**
     * A new, empty item (an OutlookMail: MAIL is the only item type).
     */
    public OutlookItem createItem(ItemType itemType)
    {
        return new OutlookMail();
    }
}
