/*
 * Stand-in for the moyosoft Outlook connector: a mail. It keeps what the program sets (to, cc,
 * bcc, subject, HTML body, importance, attachment names, the account chosen through its Dispatch
 * "SendUsingAccount"). send() and display() write it as a text file into the "Outbox" folder of
 * the working directory; display() also shows it in a read-only window. Before setHTMLBody the
 * body is an empty page, "<html><body></body></html>" (no signature).
 */
package com.moyosoft.connector.ms.outlook.mail;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class OutlookMail extends OutlookItem
{
    private final Dispatch dispatch = new Dispatch();
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    private String htmlBody = "<html><body></body></html>";
    private ImportanceType importance;
    private final List<String> attachments = new ArrayList<String>();

    public OutlookMail()
    {
    }

    public Dispatch getDispatch()
    {
        return dispatch;
    }

    /**
     * Attaches a file; the stand-in keeps its name.
     */
    public void createAttachment(File file, AttachmentType type)
    {
        attachments.add(file.getName());
    }

    /**
     * Would open the mail's editor, which adds the signature; the stand-in has no signature.
     */
    public void getInspector()
    {
    }

    public String getHTMLBody()
    {
        return htmlBody;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public void setCC(String cc)
    {
        this.cc = cc;
    }

    public void setBCC(String bcc)
    {
        this.bcc = bcc;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public void setHTMLBody(String htmlBody)
    {
        this.htmlBody = htmlBody;
    }

    public void setImportance(ImportanceType importance)
    {
        this.importance = importance;
    }

    /**
     * Writes the mail into the Outbox folder as sent.
     */
    public void send() throws IOException
    {
        // Unlike Outlook, which hands the mail over to be sent, this stub only writes a text file,
        // so no mail leaves the machine.
        write("Sent");
    }

    /**
     * Writes the mail into the Outbox folder and shows it in a window (closed by the user).
     */
    public void display() throws IOException
    {
        final String text = write("Displayed");
        final String title = "Mail - " + (subject == null ? "" : subject);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JFrame frame = new JFrame(title);
                JTextArea area = new JTextArea(text, 25, 80);
                area.setEditable(false);
                area.setLineWrap(true);
                area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
                area.setCaretPosition(0);
                frame.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    /**
     * Writes "Outbox/<date-time> <subject>.txt" under the working directory and returns its text.
     */
    private String write(String action) throws IOException
    {
        Date now = new Date();
        StringBuilder text = new StringBuilder();
        text.append(action).append(": ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).append('\n');
        Dispatch account = dispatch.invokeGetter("SendUsingAccount").getDispatch();
        if (account != null) text.append("Account: ").append(account.invokeGetter("DisplayName").getString()).append('\n');
        text.append("To: ").append(value(to)).append('\n');
        text.append("CC: ").append(value(cc)).append('\n');
        text.append("BCC: ").append(value(bcc)).append('\n');
        text.append("Subject: ").append(value(subject)).append('\n');
        text.append("Importance: ").append(importance == ImportanceType.HIGH ? "High" : importance == ImportanceType.LOW ? "Low" : "Normal").append('\n');
        text.append("Attachments: ").append(String.join(", ", attachments)).append('\n');
        text.append('\n').append(value(htmlBody)).append('\n');

        File outbox = new File(System.getProperty("user.dir"), "Outbox");
        Files.createDirectories(outbox.toPath());
        String base = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(now) + " " + value(subject).replaceAll("[^A-Za-z0-9 ._-]", "_");
        base = base.substring(0, Math.min(base.length(), 80)).trim();
        File file = new File(outbox, base + ".txt");
        for (int n = 2; file.exists(); n++)
        {
            file = new File(outbox, base + " (" + n + ").txt");
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return text.toString();
    }

    private static String value(String s)
    {
        return s == null ? "" : s;
    }
}
