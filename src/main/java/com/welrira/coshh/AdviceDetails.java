/*
 * Opens a standalone window that holds an Advice panel beside Close, Print and Issue buttons,
 * centred over the main frame kept in Params.frame. The constructor builds the window, initialises
 * and then clears the Advice panel, and shows it. Issue first checks that the Advice panel has a
 * substance and a stage number. It then opens a modal dialog that copies those details read-only
 * and asks for a user name and an issue description. Send reads the recipient addresses from the
 * parameters table, formats the details as an HTML table, opens an Outlook session as a check that
 * mail is available, and hands the message to SendEmail.
 */
package com.welrira.coshh;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Owns one JFrame and one Advice panel, both created in createDialog. The panel's getters are the
 * only source of the details an issue report carries.
 */
public class AdviceDetails
{
  //------------------------------------------------------------------------------------------- 
  //  
  //  Properties
  //
  //------------------------------------------------------------------------------------------- 

  private JFrame dialog;
  private JButton close           = new JButton("Close");
  private JButton print           = new JButton("Print");
  /**
   * Its handler goes through the no-argument reportIssue, so a missing substance or stage shows as
   * an error box on this frame instead of opening the report dialog.
   */
  private JButton reportIssue     = new JButton("Issue");

  /**
   * Built with both this object and the frame, and placed in the centre of the frame. Issue reads
   * its substance, stage number, stage name, workplace and activity, and requires the first two to
   * be non-empty.
   */
  private Advice adviceDetails;
  
  //------------------------------------------------------------------------------------------- 
  //  
  //  Class Constructors
  //
  //------------------------------------------------------------------------------------------- 
  
  public AdviceDetails()
  {
    super();
    
    // createDialog must run first because it creates adviceDetails; calling clear() before it
    // would fail on a null field. createDialog also runs init() on the panel, so the panel is
    // initialised, then cleared, then shown.
    createDialog();
    adviceDetails.clear();
    // A JFrame is not modal, so the constructor returns at once and the caller does not wait for
    // the user to finish with the window.
    dialog.setVisible(true);
  }
  
  //------------------------------------------------------------------------------------------- 
  //  
  //  Create Dialog
  //
  //------------------------------------------------------------------------------------------- 

  private void createDialog()
  {
    dialog = new JFrame("Advice Details");
    dialog.setIconImage(Images.iconImage);

    // With this setting and the empty windowClosing handler below, the title-bar close box leaves
    // the frame open. The Close button's dispose() is the path that closes it.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    
    // Created after the frame because the panel is handed the frame, and before init(), which
    // works on the panel.
    adviceDetails = new Advice(this, dialog);
    init();
        
    dialog.addWindowListener(new WindowAdapter() 
    { 
      public void windowOpened(WindowEvent e)
      { 
        // Puts keyboard focus inside the Advice panel as soon as the frame first appears, so the
        // user can start in it without clicking.
        adviceDetails.requestFocus(); 
      } 

      public void windowClosing(WindowEvent e)
      { 
      } 

      public void windowClosed(WindowEvent e)
      {
      } 
    });
    
    close.setMnemonic('C');
    // All three buttons share an 80x25 preferred size and mnemonics C, P and I. They line up as
    // one column of equal buttons.
    close.setPreferredSize(new Dimension(80, 25));
    close.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Disposes only this advice frame. The main application frame and its state are left as
        // they are.
        dialog.dispose();
      }
    });

    print.setMnemonic('P');
    print.setPreferredSize(new Dimension(80, 25));
    print.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          // Any exception from printing, checked or unchecked, is shown as an error box with its
          // message instead of escaping the event thread.
          adviceDetails.print();
        }
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    reportIssue.setMnemonic('I');
    reportIssue.setToolTipText("Report an issue with the advice");
    reportIssue.setPreferredSize(new Dimension(80, 25));
    reportIssue.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          // Any exception thrown while checking the selection or building the report dialog ends
          // up here and is shown as an error message on this frame.
          reportIssue();
        }
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Each button sits in its own centred FlowLayout panel with zero gaps, so it is centred across
    // the width of the button column.
    JPanel closePanel = new JPanel();
    closePanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    closePanel.add(close);

    JPanel printPanel = new JPanel();
    printPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    printPanel.add(print);

    JPanel reportIssuePanel = new JPanel();
    reportIssuePanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    reportIssuePanel.add(reportIssue);

    // The struts leave 10 pixels between Close and Print and a wider 20-pixel gap before Issue,
    // which sets Issue apart from the other two buttons.
    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(closePanel);
    buttonBox.add(Box.createVerticalStrut(10));
    buttonBox.add(printPanel);
    buttonBox.add(Box.createVerticalStrut(20));
    buttonBox.add(reportIssuePanel);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    // The box goes in the NORTH slot, so the buttons stay at the top of the column instead of
    // spreading down the frame's height.
    buttonPanel.add(buttonBox, BorderLayout.NORTH);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    
    dialog.getContentPane().add(adviceDetails, BorderLayout.CENTER);
    // The Advice panel takes the centre and grows when the frame is resized. The button column is
    // fixed on the right.
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    // pack() must come before the centring below, which reads the packed width and height of the
    // frame.
    dialog.pack();
    
    //--------------------------------------------------------------------------------------------
    //
    // Display the screen in the middle of the main frame
    //
    //--------------------------------------------------------------------------------------------

    Point   ULHC = Params.frame.getLocation();       // Point of upper left hand corner of main frame 
    int     MFHt = Params.frame.getHeight();         // Height of the main frame 
    int     MFWd = Params.frame.getWidth();          // Width of the main frame
    int     DBHt = dialog.getHeight();               // Height of the dialog
    int     DBWd = dialog.getWidth();                // Width of the dialog
    // Example: a 1000x700 main frame and a 600x400 dialog give Wide = 500 - 300 = 200 and High =
    // 350 - 200 = 150. The dialog's corner therefore lands 200 pixels right of and 150 pixels
    // below the main frame's corner. A dialog larger than the frame gives negative offsets and
    // sits up and to the left of it.
    int     Wide = (MFWd / 2) - (DBWd / 2);          // Number of pixels that the origin must be translated across
    int     High = (MFHt / 2) - (DBHt / 2);          // Number of pixels that the origin must be translated down

    ULHC.translate(Wide, High);                      // Translate ULHC to centre screen coordinates
    
    dialog.setLocation(ULHC);
  }

  //-------------------------------------------------------------------------------------------
  //
  // Initialise the fields
  //
  //-------------------------------------------------------------------------------------------
  
  private void init()
  {
    // Delegates entirely to the Advice panel's own init(). It is called once, from createDialog.
    adviceDetails.init();
  }
  
  //-------------------------------------------------------------------------------------------
  //
  // Report an issue with the advice
  //
  //-------------------------------------------------------------------------------------------
  
  private void reportIssue()
    throws Exception
  {
    // Both checks run before any widget is built. With no substance or no stage selected, the user
    // sees only the thrown message, through the Issue button's error box.
    if(adviceDetails.getSubstance().equals(""))
      throw new Exception("No substance has been selected");
    
    if(adviceDetails.getStageNumber().equals(""))
      throw new Exception("No stage number has been selected");
    
    //---------------------------------------------------------------------------------------
    //
    // Create the dialog widgets
    //
    //---------------------------------------------------------------------------------------

    final TextField substance      = new TextField(31);
    // The fields are final because the anonymous Send listener reads them. Column counts size
    // them: 31 for the long texts, 3 for the stage number, and 22 for stageName, which fits beside
    // the stage number on one row.
    final TextField stageNumber    = new TextField(3);
    final TextField stageName      = new TextField(22);
    final TextField workplace      = new TextField(31);
    final TextField activity       = new TextField(31);
    final TextField username       = new TextField(20);
    final TextArea  issueDescription   = new TextArea(10,2);
    
    //---------------------------------------------------------------------------------------
    //
    // Create the dialog
    //
    //---------------------------------------------------------------------------------------

    final EscapeDialog reportIssueDialog = new EscapeDialog(dialog, "Advice Details - Report An Issue", true);
    
    // The dialog is owned by the advice frame. It is shown at the end of this method, once its
    // layout and position are complete.
    reportIssueDialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent we)
      {
        // Focus goes straight to the description, which the user always has to fill in. The user
        // name may already be set from the logged-on user.
        issueDescription.requestFocus();
      }    
    });

    //---------------------------------------------------------------------------------------
    //
    // Create the send button and action
    //
    //---------------------------------------------------------------------------------------
    
    JButton sendButton = new JButton("Send");
    sendButton.setPreferredSize(new Dimension(60,22));
    sendButton.setToolTipText("Send the issue details");
    sendButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Validation runs in order: name first, then description. The first empty field gets focus
        // and an error box, and the handler returns without sending. The test is equals(""), so
        // text made only of spaces passes.
        if(username.getText().equals(""))
        {
          username.requestFocus();
          JOptionPane.showMessageDialog(reportIssueDialog, "Please enter your name", "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }        
        
        if(issueDescription.getText().equals(""))
        {
          issueDescription.requestFocus();
          JOptionPane.showMessageDialog(reportIssueDialog, "Please enter a description of the issue", "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }        
        
        try
        {
          // Calls the seven-argument overload with the dialog's current texts. On success the
          // dialog closes. On any exception it stays open with the user's text kept and shows the
          // message, so the user can correct the problem and press Send again.
          reportIssue(substance.getText(),
                      stageNumber.getText(),
                      stageName.getText(),
                      workplace.getText(),
                      activity.getText(),
                      username.getText(),
                      issueDescription.getText());
          
          reportIssueDialog.dispose();          
        }
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(reportIssueDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });    
    
    //---------------------------------------------------------------------------------------
    //
    // Set text fields to be not editable
    //
    //---------------------------------------------------------------------------------------
    
    substance.setEditable(false);
    // The copied advice details are read-only, so the report always matches what the Advice panel
    // held when Issue was pressed. Only the user name and the description can be typed in.
    stageNumber.setEditable(false);
    stageName.setEditable(false);
    workplace.setEditable(false);
    activity.setEditable(false);
    // Wraps long descriptions at word boundaries inside the area's width instead of breaking
    // words.
    issueDescription.setWrapStyleWord(true);
    issueDescription.setLineWrap(true);

    //---------------------------------------------------------------------------------------
    //
    // Initialise the detail fields
    //
    //---------------------------------------------------------------------------------------
    
    substance.setText(adviceDetails.getSubstance());
    // The values are copied once, when the dialog is built. The report sends these copies, not
    // fresh values from the Advice panel.
    stageNumber.setText(adviceDetails.getStageNumber());
    stageName.setText(adviceDetails.getStageName());
    workplace.setText(adviceDetails.getWorkplace());
    activity.setText(adviceDetails.getActivity());
    
    // The name is prefilled only when security is on and a real user is logged on. Application
    // sets userID to "SYSTEM" when the admin logon is skipped, and in that case the user must type
    // a name.
    if(Params.securityEnabled && !Params.userID.equals("SYSTEM"))
      username.setText(Params.userName);
    
    //---------------------------------------------------------------------------------------
    //
    // Create the label and field panels
    //
    //---------------------------------------------------------------------------------------
    
    JPanel substancePanel = new JPanel();
    substancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    substancePanel.add(substance);

    JPanel stagePanel = new JPanel();
    stagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); 
    stagePanel.add(stageNumber);
    // The label's leading spaces keep the stage name clear of the three-column stage number on the
    // same row.
    stagePanel.add(new JLabel("       Name: "));
    stagePanel.add(stageName);

    JPanel workplacePanel = new JPanel();
    workplacePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    workplacePanel.add(workplace);

    JPanel activityPanel = new JPanel();
    activityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    activityPanel.add(activity);

    JPanel usernamePanel = new JPanel();
    usernamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    usernamePanel.add(username);

    JPanel labelsPanel = new JPanel();
    // Labels and fields are two parallel five-row grids. A row added to one needs a matching row
    // in the other, at the same position, or the labels stop lining up with their fields.
    labelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
    labelsPanel.add(new JLabel("Substance: "));
    labelsPanel.add(new JLabel("Stage no.: "));
    labelsPanel.add(new JLabel("Workplace: "));  
    labelsPanel.add(new JLabel("Activity: "));
    labelsPanel.add(new JLabel("User name: "));
    
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
    fieldsPanel.add(substancePanel);
    fieldsPanel.add(stagePanel);
    fieldsPanel.add(workplacePanel);
    fieldsPanel.add(activityPanel);
    fieldsPanel.add(usernamePanel);
    
    JPanel detailsPanel = new JPanel();
    // The labels column and the fields column sit side by side, left aligned, with no gaps.
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
    
    JPanel sendButtonPanel = new JPanel();
    sendButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    sendButtonPanel.add(sendButton);
    
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout());
    controlPanel.add(sendButtonPanel, BorderLayout.NORTH);
    
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(10, 0));
    topPanel.add(detailsPanel, BorderLayout.CENTER);
    // The Send button sits to the right of the details, held at the top by its NORTH slot.
    topPanel.add(controlPanel, BorderLayout.EAST);
    topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    
    //---------------------------------------------------------------------------------------
    //
    // Create the issue description panel
    //
    //---------------------------------------------------------------------------------------

    JPanel issueDescriptionPanel = new JPanel();
    issueDescriptionPanel.setLayout(new BorderLayout());
    // The description area fills the remaining space of the dialog and scrolls once its text
    // exceeds the visible area.
    issueDescriptionPanel.add(new JScrollPane(issueDescription), BorderLayout.CENTER);
    
    TitledBorder issueDescriptionBorder = new TitledBorder(" Issue description ");
    issueDescriptionBorder.setTitleColor(Params.titleColour);
    // The titled border uses the program-wide Params.titleColour. An inner 5-pixel empty border
    // keeps the scroll pane off the title line.
    issueDescriptionPanel.setBorder(new CompoundBorder(issueDescriptionBorder, new EmptyBorder(5, 5, 5, 5)));
    
    //---------------------------------------------------------------------------------------
    //
    // Create the dialog panel
    //
    //---------------------------------------------------------------------------------------

    JPanel dialogPanel = new JPanel();
    dialogPanel.setLayout(new BorderLayout());
    dialogPanel.add(topPanel, BorderLayout.NORTH);
    dialogPanel.add(issueDescriptionPanel, BorderLayout.CENTER);
    dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    
    //---------------------------------------------------------------------------------------
    //
    // Add the dialog panel to the dialog
    //
    //---------------------------------------------------------------------------------------

    reportIssueDialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
    
    //---------------------------------------------------------------------------------------
    //
    // Set the dialog size
    //
    //---------------------------------------------------------------------------------------
    
    reportIssueDialog.pack();

    //---------------------------------------------------------------------------------------
    //
    // Display the screen in the middle of the advice details frame
    //
    //---------------------------------------------------------------------------------------

    Point   ULHC = dialog.getLocation();              // Point of upper left hand corner of advice details frame 
    int     MFHt = dialog.getHeight();               // Height of the advice details frame 
    int     MFWd = dialog.getWidth();                // Width of the advice details frame
    int     DBHt = reportIssueDialog.getHeight();         // Height of the dialog
    int     DBWd = reportIssueDialog.getWidth();          // Width of the dialog
    // This is the same centring as in createDialog, but relative to the advice frame. For example,
    // a 900x600 frame and a 500x400 dialog give offsets of 450 - 250 = 200 and 300 - 200 = 100.
    int     Wide = (MFWd / 2) - (DBWd / 2);          // Number of pixels that the origin must be translated across
    int     High = (MFHt / 2) - (DBHt / 2);          // Number of pixels that the origin must be translated down

    ULHC.translate(Wide, High);                      // Translate ULHC to centre screen coordinates
    
    reportIssueDialog.setLocation(ULHC);
    
    //---------------------------------------------------------------------------------------
    //
    // Show the dialog
    //
    //---------------------------------------------------------------------------------------
    
    reportIssueDialog.setVisible(true);
  }

  //-------------------------------------------------------------------------------------------
  //
  // Send the issue to the email address
  //
  //-------------------------------------------------------------------------------------------
  
  private void reportIssue(String substance, String stageNumber, String stageName, String workplace, String activity, String username, String issueDescription)
    throws Exception
  {
    // The empty defaults mean a missing ID 1 row in tblParameters leaves emailTo empty, which ends
    // in the "no address" exception below.
    String  emailTo     = "";
    String  emailCC     = "";

    //---------------------------------------------------------------------------------------
    //
    // Create the SQL statement
    //
    //---------------------------------------------------------------------------------------

    String query =  " select AssessmentIssueEmailTo," +
                    "        AssessmentIssueEmailCC" +
                    " from   tblParameters" +
                    " where  ID = 1";
    
    //---------------------------------------------------------------------------------------
    //
    // Execute the query
    //
    //---------------------------------------------------------------------------------------
    
    try
    {
      // Uses the shared Params.db_statement, and only the single row with ID 1. Only the result
      // set is closed here; the statement itself stays open.
      ResultSet resultSet = Params.db_statement.executeQuery(query);                           
      
      if(resultSet.next())
      {
        emailTo = resultSet.getString(1);
        emailCC = resultSet.getString(2);

        // Null columns become empty strings and values are trimmed, so an address made only of
        // spaces counts as not set up.
        if(emailTo != null) 
          emailTo = emailTo.trim();
        else
          emailTo = "";

        if(emailCC != null) 
          emailCC = emailCC.trim();
        else
          emailCC = "";
      }

      resultSet.close();
    }
        
    catch(SQLException ex)
    {
      // The SQL error is rethrown in the form "<message> [<SQLState>] Database error code:<code>",
      // which the Send handler shows in its error box.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    
    //---------------------------------------------------------------------------------------
    //
    // Check if an email to address has been set up
    //
    //---------------------------------------------------------------------------------------
    
    if(emailTo == null || emailTo.equals(""))
      throw new Exception("No assessment issue email to address has been set up on the Parameters");
    
    //---------------------------------------------------------------------------------------
    //
    // Send the email
    //
    //---------------------------------------------------------------------------------------
    
    Outlook       outlookApplication = null;
    int           importanceType     = 0;
    String        emailFromName      = "";
    String        emailFromList      = "";
    String        emailSubject       = "Advice Issue Report";
    // The HTML body is built before any mail attempt, from the same seven values the dialog
    // collected.
    String        emailMessage       = getIssueReportText(substance, stageNumber, stageName, workplace, activity, username, issueDescription);
    boolean       useOutlook         = true;
    
    //---------------------------------------------------------------------------------------
    //
    // Create and send the outlook message
    //
    //---------------------------------------------------------------------------------------
    
    try
    {
      // Opening an Outlook session and reading its current user serves as a check that a mail
      // client is available. Any failure in this block turns useOutlook off instead of
      // propagating.
      outlookApplication = new Outlook();
      emailFromName = outlookApplication.getCurrentUser().getName();
      emailFromList = outlookApplication.getCurrentUser().getName();
    }
    catch(Exception ex)
    {
      useOutlook = false;
    }

    // Only when the check passed is the message handed to SendEmail, with To and CC from the
    // parameters and an importance of 0. Otherwise a generic error is thrown, and the dialog stays
    // open.
    if(useOutlook)
      SendEmail.sendOutlookMsg(emailTo, emailCC, null, emailSubject, emailMessage, importanceType, null, true);
    else
      throw new Exception("An error occured sending the email");
  }

  //-------------------------------------------------------------------------------------------
  //
  // Return the formatted issue report text
  //
  //-------------------------------------------------------------------------------------------
  
  private String getIssueReportText(String substance, String stageNumber, String stageName, String workplace, String activity, String username, String issueDescription)
    throws Exception
  {    
    // Each field becomes one table row: a bold label cell and a value cell, both using the same
    // font face and size.
    String  text     = "";
    String  fontFace = "Calibri";
    String  fontSize = "3";
    
    // Newlines in the description become <br>, so the user's line breaks survive in the HTML body.
    // The other values are inserted as given.
    issueDescription = StringManager.replaceChar(issueDescription, '\n', "<br>");
    
    text  = text + "<html><head></head><body><table cellspacing=\"2\">";
    text  = text + "<tr><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\"><b>Substance:</b></font></td><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\">" + substance + "</font></td></tr>";
    // Stage number and stage name share one cell, separated by a space. For example, "3" and
    // "Mixing" give "3 Mixing".
    text  = text + "<tr><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\"><b>Stage:</b></font></td><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\">" + stageNumber + " " + stageName + "</font></td></tr>";
    text  = text + "<tr><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\"><b>Workplace:</b></font></td><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\">" + workplace + "</font></td></tr>";
    text  = text + "<tr><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\"><b>Activity:</b></font></td><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\">" + activity + "</font></td></tr>";
    text  = text + "<tr><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\"><b>Username:</b></font></td><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\">" + username + "</font></td></tr>";
    // The label cell is top-aligned, so it stays level with the first line of a description that
    // runs over many lines.
    text  = text + "<tr><td valign=\"top\"><font face=\"" + fontFace + "\" size=\"" + fontSize + "\"><b>Issue description:</b></font></td><td><font face=\"" + fontFace + "\" size=\"" + fontSize + "\">" + issueDescription + "</font></td></tr>";
    text  = text + "</table></body></html>"; 
    
    return (text);
  }
}
