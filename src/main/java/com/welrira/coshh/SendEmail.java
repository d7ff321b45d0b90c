/*
 * Composes an HTML mail through Outlook's COM interface, then either sends it or opens it for
 * editing. The three sendOutlookMsg overloads differ only in taking no attachment, a single path
 * or a Vector of attachments, and each forwards to send. send creates the item in the default
 * outbox and can pick a sending account by display name through getOutlookAccount. It then
 * rewrites local image references in the body to cid: names while attaching the image files, and
 * inserts the body into the default HTML Outlook gives the new item. Finally it sets recipients,
 * subject and importance and adds the attachments.
 */
package com.welrira.coshh;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.io.File;
import java.util.Vector;

public class SendEmail
{
   /**
    * Passes a null Vector, which send treats the same as an empty one.
    */
   public static void sendOutlookMsg(String to, String cc, String bcc,
                                     String subject, String body,
                                     int importanceType, String outlookAccountName,boolean display) throws Exception
   {
      try
      {
         SendEmail.send(to, cc, bcc, subject, body, (Vector)null, importanceType, 
                        outlookAccountName,display);
      }
      catch (Exception e)
      {
         throw e;
      }
   }

   /**
    * Wraps the single path in a one-element Vector before forwarding.
    */
   public static void sendOutlookMsg(String to, String cc, String bcc,
                                     String subject, String body, String attachment,
                                     int importanceType, String outlookAccountName,boolean display) throws Exception
   {
      Vector<String> attachments = new Vector<String>();
      attachments.addElement(attachment);

      try {
         SendEmail.send(to, cc, bcc, subject, body, attachments, importanceType,outlookAccountName,display);
      }
      catch (Exception e)
      {
         throw e;
      }
   }

   public static void sendOutlookMsg(String to, String cc, String bcc,String subject, String body, Vector attachments,
                                     int importanceType, String outlookAccountName,boolean display) throws Exception
   {
      try
      {
         SendEmail.send(to, cc, bcc, subject, body, attachments, importanceType,outlookAccountName,display);
      }
      catch (Exception e)
      {
         throw e;
      }
   }

   /**
    * importanceType 1 sets high importance and 2 sets low; any other value keeps the item's
    * default. attachments may hold File objects or String paths. When display is true the mail is
    * opened in a window instead of being sent. body is searched with indexOf, so it must not be
    * null.
    */
   public static void send(String to, String cc, String bcc, String subject, String body, Vector attachments,
                           int importanceType, String outlookAccountName,boolean display) throws Exception
   {

      try
      {

         Outlook outlookApplication = new Outlook();

         // Get the new outlook mail
         OutlookFolder outbox = outlookApplication.getDefaultFolder(FolderType.OUTBOX);
         OutlookMail mail = (OutlookMail) outbox.createItem(ItemType.MAIL);
         
         // A null or empty name keeps the default account; a name that matches no account is
         // ignored without error.
         if ((outlookAccountName != null) && (!outlookAccountName.equals("")))
         {
            // Send using the Outlook account with the given display name
            Dispatch outlookAccount = getOutlookAccount(outlookApplication.getApplicationDispatch(), outlookAccountName);
            if (outlookAccount != null)
               mail.getDispatch().invokeMethod("SendUsingAccount", new Variant[] { ComUtil.createVariant(outlookAccount) });
         }

         // Insert any images in the HTML body into the attachment
         int index = 0;
         // Each pass finds the next <img or <IMG from index, then the next src or SRC after it,
         // then the first quote after that, and reads up to the matching closing quote. Mixed-case
         // spellings such as <Img are not found. The loop ends as soon as any of these searches
         // fails.
         while (true)
         {
            int ind = body.indexOf("<img", index);
            if (ind >= 0) index = ind;
            else
            {
               ind = body.indexOf("<IMG", index);
               if (ind >= 0) index = ind;
               else
                  break;
            }
            ind = body.indexOf("src", index);
            if (ind >= 0) index = ind;
            else
            {
               ind = body.indexOf("SRC", index);
               if (ind >= 0) index = ind;
               else
                  break;
            }
            int dq = body.indexOf("\"", index);
            int sq = body.indexOf("'", index);
            if ((dq < 0) && (sq < 0)) break;
            // Whichever quote character comes first delimits the name. For example, in
            // src="a'b.png" the double quote comes first, so the name read is a'b.png.
            String quote = ((sq >= 0) && ((dq < 0) || (sq < dq))) ? "'" : "\"";
            index = body.indexOf(quote, index);
            index += 1;
            int end = body.indexOf(quote, index);
            if (end < 0) break;
            String imageFilename = body.substring(index, end);

            if (imageFilename.startsWith("file:///"))
               imageFilename = StringManager.replaceString(imageFilename.substring(8), "%20", " ");
            else if (imageFilename.startsWith("file://"))
               imageFilename = StringManager.replaceString(imageFilename.substring(7), "%20", " ");
            else if (imageFilename.startsWith("file:"))
               imageFilename = StringManager.replaceString(imageFilename.substring(5), "%20", " ");
            File imageFile = new File(imageFilename);
            // A reference to a missing file is left as it is. index now points inside this tag, so
            // the next pass searches after it.
            if (imageFile.exists())
            {
               // Copy the image file to the working directory so that the relative path can be used
               File img = new File(System.getProperty("user.dir"), imageFile.getName());
               // No copy is made when the image already is the file in the working directory. If a
               // different file with that name is already there, a uniquely named temp file ending
               // in _name is used so it is not overwritten; copies are deleted when the JVM exits.
               if (!img.getCanonicalFile().equals(imageFile.getCanonicalFile()))
               {
                  if (img.exists())
                     img = File.createTempFile("img", "_" + imageFile.getName(), new File(System.getProperty("user.dir")));
                  img.deleteOnExit();
                  FileManager.copyFile(imageFile, img);
               }

               // Modify the body so that the relative path to the image file can be used
               body = body.substring(0, index)+"cid:"+img.getName()+body.substring(end);

               // Only add the image if it is not already an attachment
               boolean attach = true;
               // Only File entries are compared by name; String paths in attachments are not
               // checked here.
               if ((attachments != null) && (attachments.size() > 0))
               {
                  for (int i = 0; i  < attachments.size(); i++)
                  {
                     String attachment = "";
                     if (attachments.elementAt(i) instanceof File)
                     {
                        File file = (File)attachments.elementAt(i);
                        if (file.getName().equals(img.getName()))
                        {
                           attach = false;
                           break;
                        }
                     }
                  }
               }
               if (attach) mail.createAttachment(img, AttachmentType.BY_VALUE);
            }
         }

         // Get the signature added to the email by Microsoft Outlook
         mail.getInspector();
         String mailSignature = mail.getHTMLBody();

         // Extract the signature text
         if ((mailSignature != null) && (!mailSignature.equals("")))
         {
            String currBody = mailSignature;
            // The composed body is inserted just after the > that closes the body start tag, ahead
            // of the default content. For example, <html><body><p>sig</p></body></html> with body
            // Hi gives <html><body>Hi<p>sig</p></body></html>.
            int ind = currBody.indexOf("<body");
            if (ind >= 0) index = ind;
            else
            {
               ind = currBody.indexOf("<BODY");
               index = ind;
            }
            index = currBody.indexOf(">", index);
            index += 1;

            if (index >= 0) body = currBody.substring(0, index)+body+currBody.substring(index);
         }

         // Set the mail parameters
         mail.setTo(to);
         
         mail.setCC(cc);
         mail.setBCC(bcc);
         mail.setSubject(subject);
         mail.setHTMLBody(body);

         if (importanceType == 1) mail.setImportance(ImportanceType.HIGH);
         if (importanceType == 2) mail.setImportance(ImportanceType.LOW);

         // Add the attachments
         if ((attachments != null) && (attachments.size() > 0))
         {
            // A File entry contributes its path and any other entry is cast to a String path; each
            // path is attached by value.
            for (int i = 0; i  < attachments.size(); i++)
            {
               String attachment = "";
               if (attachments.elementAt(i) instanceof File)
               {
                  File file = (File)attachments.elementAt(i);
                  attachment = file.getPath();
               }
               else attachment = (String)attachments.elementAt(i);
               mail.createAttachment(new File(attachment), AttachmentType.BY_VALUE);
            }
         }

         if (display){
            mail.display();
         }
         else {
            mail.send();
         }
      }
      catch (Exception ex)
      {
         throw ex;
      }
   }
   
   /**
    * Walks Session.Accounts, which COM indexes from 1 to Count, collecting each account and its
    * DisplayName in two Vectors kept in step. Returns the first account whose display name equals
    * the given name exactly, or null when the session, the account list or a match is missing.
    */
   private static Dispatch getOutlookAccount(Dispatch application, String outlookAccountName)
   {
      Dispatch outlookAccount = null;
      
      Vector<Dispatch> outlookAccounts = new Vector<Dispatch>();
      Vector<String> outlookAccountNames = new Vector<String>();
      Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch();
      if (namespaceDispatch == null) return outlookAccount;
      Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch();
      if (accountsDispatch == null) return outlookAccount;
      int accountCount = accountsDispatch.invokeGetter("Count").getInt();

      for (int i = 1; i <= accountCount; i++)
      {
         Dispatch accountDispatch = accountsDispatch.invokeMethod("Item", new Variant[] { ComUtil.createVariant(accountsDispatch, i) }).getDispatch();
         if (accountDispatch != null)
         {
            String displayName = accountDispatch.invokeGetter("DisplayName").getString();
            accountDispatch.invokeGetter("SmtpAddress").getString();
            accountDispatch.invokeGetter("UserName").getString();

            outlookAccounts.addElement(accountDispatch);
            outlookAccountNames.addElement(displayName);
         }
      }
      
      int i = outlookAccountNames.indexOf(outlookAccountName);
      if (i >= 0)
      {
         outlookAccount = outlookAccounts.elementAt(i);
      }
      
      return outlookAccount;
   }

}
