/*
 * Stand-in for the moyosoft Outlook connector (Outlook, a host program, is not available). It
 * answers from its own plain state: the current user and one mail account are named by the
 * system user name (user.name). Mails made in its folders are written as text files into the
 * "Outbox" folder of the working directory when sent or displayed (see OutlookMail).
 */
package com.moyosoft.connector.ms.outlook;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

public class Outlook
{
    private final String userName = System.getProperty("user.name");
    private final Dispatch application = new Dispatch();

    /**
     * The application object: Session, whose Accounts hold one account with DisplayName and
     * UserName the user name and an empty SmtpAddress.
     */
    public Outlook()
    {
        Dispatch account = new Dispatch();
        account.setProperty("DisplayName", userName);
        account.setProperty("UserName", userName);
        account.setProperty("SmtpAddress", "");
        Dispatch accounts = new Dispatch();
        accounts.addItem(account);
        Dispatch session = new Dispatch();
        session.setProperty("Accounts", accounts);
        application.setProperty("Session", session);
    }

    public OutlookFolder getDefaultFolder(FolderType type)
    {
        return new OutlookFolder(type);
    }

    public Dispatch getApplicationDispatch()
    {
        return application;
    }

    public OutlookUser getCurrentUser()
    {
        return new OutlookUser(userName);
    }
}
