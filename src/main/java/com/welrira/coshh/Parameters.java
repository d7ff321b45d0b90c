/*
 * Edits the single application-wide parameters row, keyed as ID 1 in tblParameters, together with
 * a child panel of default workplace activities stored under key 0. The constructor only builds
 * the form; init fills the workplace and stage combo boxes from the database before find reads the
 * row and selects the matching entries, so the lookup lists must be loaded before find runs. Each
 * combo box is paired with parallel ID and name vectors, which the lookup helpers use to translate
 * between displayed text and database IDs. save inserts or updates the row, and modified compares
 * what is on screen with a fresh read of it.
 */
package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * Implements the application screen contract for a screen holding exactly one record, so add,
 * delete and clearFilter do nothing here.
 */
class Parameters extends JPanel implements ApplicationScreenInterface
{
  // Objects used for controls
  private JComboBox processWorkplace = new JComboBox();
  private JComboBox finalStage = new JComboBox();
  private TextField ppeTableFilename = new TextField(35);
  private JButton getPPETableFilename = new JButton("Browse");
  private JButton viewPPETableFilename = new JButton(Images.openIcon);
  private TextField assessmentIssueEmailTo = new TextField(35);
  private TextField assessmentIssueEmailCC = new TextField(35);

  /**
   * Child panel whose workplace follows the Process workplace combo box; it is loaded in find and
   * saved in save, both under key 0.
   */
  private SubstanceWorkplaceActivity defaultWorkplaceActivities;

  /**
   * Parallel to workplaceNames and to the combo box items: position i in each refers to the same
   * workplace, and position 0 always holds ID 0 with an empty name, meaning no selection.
   */
  private Vector<Integer> workplaceIDs = new Vector<Integer>();
  private Vector<String> workplaceNames = new Vector<String>();
  /**
   * Same positional pairing as the workplace vectors, for the Final stage combo box, with ID 0 and
   * an empty name at position 0.
   */
  private Vector<Integer> stageIDs = new Vector<Integer>();
  private Vector<String> stageNames = new Vector<String>();

  /**
   * Last combo index passed to the activities panel; the listener compares against it so
   * reselecting the same entry does not reset the panel's workplace.
   */
  private int currentWorkplaceIndex = 0;

  Parameters()
  {
    // Create the default workplace activities panel
    defaultWorkplaceActivities = new SubstanceWorkplaceActivity(this,Params.frame);

    // Stacks the parameter fields above the activities panel, with struts giving fixed vertical
    // spacing.
    Box workBox = Box.createVerticalBox();
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(parametersPanel());
    workBox.add(Box.createVerticalStrut(10));
    workBox.add(defaultWorkplaceActivities);
    workBox.add(Box.createVerticalStrut(5));

    // The centred FlowLayout keeps the stacked content at its preferred size instead of stretching
    // it across the screen.
    setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    add(workBox);
  }

  private JPanel parametersPanel()
  {
    JPanel parameterPanel;
    JPanel fieldsPanel,labelsPanel;
    JPanel processWorkplacePanel,finalStagePanel,ppeTableFilenamePanel,assessmentIssueEmailToPanel,assessmentIssueEmailCCPanel;

    // Controls for the parameters panel
    processWorkplace.setEditable(false);
    processWorkplace.setBackground(Color.white);
    processWorkplace.setFont(processWorkplace.getFont().deriveFont(Font.PLAIN));
    // Programmatic changes, such as setSelectedItem in find or refilling the items in
    // getWorkplaces, can fire this listener too, so it skips an empty selection (index -1) and any
    // index equal to the one already passed on.
    processWorkplace.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
      // When user changes Process workplace combo box
        if ((processWorkplace.getSelectedIndex() >= 0) && (processWorkplace.getSelectedIndex() != currentWorkplaceIndex))
        {
          currentWorkplaceIndex = processWorkplace.getSelectedIndex();
          // The display text is mapped back to its database ID through workplaceNames; if two
          // workplaces share a name, indexOf finds the first, so the first one's ID is used.
          long workplaceID = getWorkplaceID((String)processWorkplace.getSelectedItem());
          defaultWorkplaceActivities.setWorkplaceID(workplaceID);
        }
      }
    });

    finalStage.setEditable(false);
    finalStage.setBackground(Color.white);
    finalStage.setFont(finalStage.getFont().deriveFont(Font.PLAIN));

    getPPETableFilename.setFont(getPPETableFilename.getFont().deriveFont(11.0F));
    getPPETableFilename.setPreferredSize(new Dimension(70,22));
    getPPETableFilename.setToolTipText("Choose a file");
    getPPETableFilename.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        JFileChooser fc = new JFileChooser();

        fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A File");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);

        // Set the starting directory/file in the file browser
        if (!ppeTableFilename.getText().equals(""))
        {
          File f = new File(ppeTableFilename.getText());
          if (f.exists())
            fc.setSelectedFile(f);
          else
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        else
        {
          fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }

        // Display the 'Open' file dialog
        if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION)
          ppeTableFilename.setText(fc.getSelectedFile().getPath());
      }
    });

    viewPPETableFilename.setPreferredSize(new Dimension(22,22));
    viewPPETableFilename.setToolTipText("View the file");
    viewPPETableFilename.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Nothing happens when the field is empty or the file does not exist; an exception from
        // Desktop.open is shown in an error dialog.
        if (!ppeTableFilename.getText().equals(""))
        {
          File f = new File(ppeTableFilename.getText());
          if (f.exists())
          {
            try
            {
              Desktop.open(f);
            }
            catch(Exception ex)
            {
              JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    });

    processWorkplacePanel = new JPanel();
    processWorkplacePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    processWorkplacePanel.add(processWorkplace);

    finalStagePanel = new JPanel();
    finalStagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    finalStagePanel.add(finalStage);

    ppeTableFilenamePanel = new JPanel();
    ppeTableFilenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    ppeTableFilenamePanel.add(ppeTableFilename);
    ppeTableFilenamePanel.add(new JLabel("  "));
    ppeTableFilenamePanel.add(getPPETableFilename);
    ppeTableFilenamePanel.add(new JLabel("  "));
    ppeTableFilenamePanel.add(viewPPETableFilename);

    assessmentIssueEmailToPanel = new JPanel();
    assessmentIssueEmailToPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    assessmentIssueEmailToPanel.add(assessmentIssueEmailTo);

    assessmentIssueEmailCCPanel = new JPanel();
    assessmentIssueEmailCCPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    assessmentIssueEmailCCPanel.add(assessmentIssueEmailCC);

    labelsPanel = new JPanel();
    // Labels and fields sit in two five-row grids placed side by side, so the order of rows added
    // to labelsPanel must match the order added to fieldsPanel.
    labelsPanel.setLayout(new GridLayout(5,0,0,7));
    labelsPanel.add(new JLabel("Process workplace: "));
    labelsPanel.add(new JLabel("Final stage: "));
    labelsPanel.add(new JLabel("PPE table image file: "));
    labelsPanel.add(new JLabel("Email assessment issues to: "));
    labelsPanel.add(new JLabel("Email assessment issues CC: "));

    fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(5,0,0,3));
    fieldsPanel.add(processWorkplacePanel);
    fieldsPanel.add(finalStagePanel);
    fieldsPanel.add(ppeTableFilenamePanel);
    fieldsPanel.add(assessmentIssueEmailToPanel);
    fieldsPanel.add(assessmentIssueEmailCCPanel);

    parameterPanel = new JPanel();
    parameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    parameterPanel.add(labelsPanel);
    parameterPanel.add(fieldsPanel);
    parameterPanel.setBorder(new EmptyBorder(5,5,5,5));

    return (parameterPanel);
  }

  /**
   * Reverse lookup by position: finds the ID in workplaceIDs and returns the name at the same
   * index, e.g. IDs [0,7,4] with names ["","Lab","Store"] turn 4 into "Store".
   */
  private String getWorkplaceName(Integer workplaceID)
  {
    String workplaceName = null;

    int index = workplaceIDs.indexOf(workplaceID);
    workplaceName = workplaceNames.elementAt(index);
    return (workplaceName);
  }

  /**
   * Finds the name's position in workplaceNames and returns the ID at that position; the blank
   * entry at position 0 gives 0.
   */
  private int getWorkplaceID(String workplaceName)
  {
    Integer workplaceID = null;

    int index = workplaceNames.indexOf(workplaceName);
    if (index >= 0)
      workplaceID = workplaceIDs.elementAt(index);
    return ((int)workplaceID);
  }

  /**
   * Rebuilds the combo box and both vectors together so their positions stay aligned: a leading
   * blank entry with ID 0, then each tblWorkplace row ordered by name.
   */
  private void getWorkplaces()
    throws Exception
  {
    processWorkplace.removeAllItems();
    workplaceIDs.removeAllElements();
    workplaceNames.removeAllElements();
    // Get the workplaces
    processWorkplace.addItem("");
    workplaceIDs.addElement(new Integer(0));
    workplaceNames.addElement("");

    String query = " select ID,\t Name from\t tblWorkplace order by Name";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int workplaceID = resultSet.getInt(1);
        String workplaceName = resultSet.getString(2);
        // The trimmed name goes into both the combo box and workplaceNames, so the displayed text
        // matches the vector entry that getWorkplaceID searches for.
        if (workplaceName != null)
          workplaceName = workplaceName.trim();
        processWorkplace.addItem(workplaceName);
        workplaceIDs.addElement(new Integer(workplaceID));
        workplaceNames.addElement(workplaceName);
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      // An SQL failure is rethrown as a plain Exception whose message carries the SQL state and
      // vendor error code; init shows that message in a dialog.
      throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }
    // Fixes the height at 21 pixels while keeping the width the combo box computed from its new
    // items.
    processWorkplace.setPreferredSize(new Dimension((int)processWorkplace.getPreferredSize().getWidth(),21));
  }

  /**
   * Positional lookup like getWorkplaceName, over stageIDs and stageNames.
   */
  private String getStageName(Integer stageID)
  {
    String stageName = null;

    int index = stageIDs.indexOf(stageID);
    stageName = stageNames.elementAt(index);
    return (stageName);
  }

  /**
   * Positional lookup like getWorkplaceID; the blank entry gives 0.
   */
  private int getStageID(String stageName)
  {
    Integer stageID = null;

    int index = stageNames.indexOf(stageName);
    if (index >= 0)
      stageID = stageIDs.elementAt(index);
    return ((int)stageID);
  }

  /**
   * Rebuilds the stage combo box and vectors in step, ordered by stage number after a blank entry
   * with ID 0.
   */
  private void getStages()
    throws Exception
  {
    finalStage.removeAllItems();
    stageIDs.removeAllElements();
    stageNames.removeAllElements();
    // Get the stages
    finalStage.addItem("");
    stageIDs.addElement(new Integer(0));
    stageNames.addElement("");

    String query =
      " select ID," +
      "        StageNumber,\t Name" +
      " from\t tblStage" +
      " order by StageNumber";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int stageID = resultSet.getInt(1);
        String stageNumber = resultSet.getString(2);
        String stageName = resultSet.getString(3);
        if (stageNumber != null)
          stageNumber = stageNumber.trim();
        if (stageName != null)
          stageName = stageName.trim();
        // Display text combines number and name, e.g. number "3" and name "Storage" give "3 -
        // Storage"; the same string goes into stageNames so getStageID can match the selected
        // item.
        finalStage.addItem(stageNumber + " - " + stageName);
        stageIDs.addElement(new Integer(stageID));
        stageNames.addElement(stageNumber + " - " + stageName);
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }
    finalStage.setPreferredSize(new Dimension((int)finalStage.getPreferredSize().getWidth(),21));
  }

  private void checkMand()
    throws Exception
  {
  }

  //===============================================================================================
  // ApplicationScreenInterface methods
  //===============================================================================================
  // General initialisation
  public void init()
  {
    // Order matters: the child panel is initialised first, the two lookup lists are filled next,
    // and only then does find select entries by name in them.
    defaultWorkplaceActivities.init();
    try
    {
      getWorkplaces();
      getStages();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }

    this.find();
    // Put focus on the first field
    processWorkplace.requestFocus();
  }

  // Clear the filter fields
  public void clearFilter()
  {
    // Nothing to do for parameter screen
  }

  // Clear the data entry fields
  public void clear()
  {
    // Index 0 is the blank entry in each combo box, so this selects no workplace and no stage.
    processWorkplace.setSelectedIndex(0);
    finalStage.setSelectedIndex(0);
    ppeTableFilename.setText("");
    assessmentIssueEmailTo.setText("");
    assessmentIssueEmailCC.setText("");
    defaultWorkplaceActivities.clear();
  }

  // Find a record
  public void find()
  {
    // Reads only row ID 1, the one row this screen maintains.
    String query =
      " select ProcessWorkplaceID," +
      "        FinalStageID," +
      "        PPETableFilename," +
      "        AssessmentIssueEmailTo," +
      "        AssessmentIssueEmailCC" +
      " from   tblParameters" +
      " where  ID = 1";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        // Get the field values
        int workplaceID = resultSet.getInt(1);
        int stageID = resultSet.getInt(2);
        ppeTableFilename.setText(resultSet.getString(3));
        assessmentIssueEmailTo.setText(resultSet.getString(4));
        assessmentIssueEmailCC.setText(resultSet.getString(5));

        // Set GUI fields to database values
        // Look up the name of the ID's and set the combo boxes to those values
        processWorkplace.setSelectedItem(getWorkplaceName(workplaceID));
        finalStage.setSelectedItem(getStageName(stageID));
        // Trims values only when non-empty, so the fields compare cleanly with the trimmed values
        // used in modified.
        if (!ppeTableFilename.getText().equals(""))
          ppeTableFilename.setText(ppeTableFilename.getText().trim());
        if (!assessmentIssueEmailTo.getText().equals(""))
          assessmentIssueEmailTo.setText(assessmentIssueEmailTo.getText().trim());
        if (!assessmentIssueEmailCC.getText().equals(""))
          assessmentIssueEmailCC.setText(assessmentIssueEmailCC.getText().trim());
      }
      else
        clear();
      resultSet.close();
    }
    catch (SQLException ex)
    {
      JOptionPane.showMessageDialog(Params.frame,"Could not read the parameter details\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
    }
    // Find the default data
    defaultWorkplaceActivities.find(0L);
  }

  // Add a new record
  public void add()
  {
  }

  // Delete dialog
  public void delete()
    throws Exception
  {
  }

  // Save a record
  public void save()
    throws Exception
  {
    // Starts as an insert and switches to an update once the existence check finds row ID 1.
    boolean insert = true;
    String select;

    // Check the data is valid and complete
    try
    {
      // Mandatory field validation
      checkMand();
      // Check if the Parameters record already exists
      select = "select 0 from tblParameters where ID = 1";
    }
    catch (Exception me)
    {
      // Pass the exception up
      throw(me);
    }
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(select);
      if (resultSet.next())     // The parameters already exists
        insert = false;
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }

    // Prepare all the data for database update
    String saveStatement = "";

    // Each text value becomes either a quoted literal built by StringManager.SQLStringFormat or a
    // null String; concatenating null produces the word null, so an empty field is written as SQL
    // NULL rather than an empty string.
    String ppeTableFilename = null;
    String assessmentIssueEmailTo = null;
    String assessmentIssueEmailCC = null;
    if (!this.ppeTableFilename.getText().equals(""))
      ppeTableFilename = "'" + StringManager.SQLStringFormat(this.ppeTableFilename.getText()) + "'";
    if (!this.assessmentIssueEmailTo.getText().equals(""))
      assessmentIssueEmailTo = "'" + StringManager.SQLStringFormat(this.assessmentIssueEmailTo.getText()) + "'";
    if (!this.assessmentIssueEmailCC.getText().equals(""))
      assessmentIssueEmailCC = "'" + StringManager.SQLStringFormat(this.assessmentIssueEmailCC.getText()) + "'";

    // The insert always uses ID 1, matching the row that find, modified and the update read and
    // write.
    if (insert)
    {
      // Insert the new record
      saveStatement =
      " insert into tblParameters" +
      "\t(ID," +
      "\t ProcessWorkplaceID," +
      "    FinalStageID," +
      "    PPETableFilename," +
      "    AssessmentIssueEmailTo," +
      "    AssessmentIssueEmailCC)" +
                        " values(1," +
                        getWorkplaceID((String)processWorkplace.getSelectedItem()) + "," +
                        getStageID((String)finalStage.getSelectedItem()) + "," +
                        ppeTableFilename + "," +
                        assessmentIssueEmailTo + "," +
                        assessmentIssueEmailCC + ")";
    }
    else
    {
      // Update the existing record
      saveStatement =
        " update tblParameters set" +
        "    ProcessWorkplaceID = " + getWorkplaceID((String)processWorkplace.getSelectedItem()) + "," +
        "        FinalStageID = " + getStageID((String)finalStage.getSelectedItem()) + "," +
        "        PPETableFilename = " + ppeTableFilename + "," +
        "        AssessmentIssueEmailTo = " + assessmentIssueEmailTo + "," +
        "        AssessmentIssueEmailCC = " + assessmentIssueEmailCC +
        " where  ID = 1";
    }

    try
    {
      // The parameters row is written before the default activities under key 0; an SQLException
      // from either call is rethrown in the same formatted style.
      Params.db_statement.executeUpdate(saveStatement);
      defaultWorkplaceActivities.save(0L);
    }
    catch (SQLException ex)
    {
      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }
  }

  // Checks if any data has been modified
  public boolean modified()
  {
    // Compares the form with a fresh read of row ID 1 instead of with values cached when find ran.
    boolean modifiedFlag = false;

    // These defaults stand in when no row exists: a blank form maps to ID 0 and empty text, so
    // every comparison below matches and the form counts as unmodified.
    int processWorkplaceID = 0;
    int finalStageID = 0;
    String ppeTableFilename = "";
    String assessmentIssueEmailTo = "";
    String assessmentIssueEmailCC = "";

    String query =
      " select ProcessWorkplaceID," +
      "        FinalStageID," +
      "        PPETableFilename," +
      "        AssessmentIssueEmailTo," +
      "        AssessmentIssueEmailCC" +
      " from   tblParameters" +
      " where  ID = 1";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        processWorkplaceID = resultSet.getInt(1);
        finalStageID = resultSet.getInt(2);
        ppeTableFilename = resultSet.getString(3);
        assessmentIssueEmailTo = resultSet.getString(4);
        assessmentIssueEmailCC = resultSet.getString(5);
        // Database NULLs become empty strings so they equal an empty, trimmed text field.
        if (ppeTableFilename != null)
          ppeTableFilename = ppeTableFilename.trim();
        else
          ppeTableFilename = "";
        if (assessmentIssueEmailTo != null)
          assessmentIssueEmailTo = assessmentIssueEmailTo.trim();
        else
          assessmentIssueEmailTo = "";
        if (assessmentIssueEmailCC != null)
          assessmentIssueEmailCC = assessmentIssueEmailCC.trim();
        else
          assessmentIssueEmailCC = "";
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      // In case of error
      return(true);
    }

    // Compares IDs rather than display text, so both sides go through the same ID lookup.
    if (processWorkplaceID != getWorkplaceID((String)processWorkplace.getSelectedItem()))
      modifiedFlag = true;
    if (finalStageID != getStageID((String)finalStage.getSelectedItem()))
      modifiedFlag = true;
    if (!ppeTableFilename.equals(this.ppeTableFilename.getText().trim()))
      modifiedFlag = true;
    if (!assessmentIssueEmailTo.equals(this.assessmentIssueEmailTo.getText().trim()))
      modifiedFlag = true;
    if (!assessmentIssueEmailCC.equals(this.assessmentIssueEmailCC.getText().trim()))
      modifiedFlag = true;

    // Check if the default workplace activities have been modified
    if (defaultWorkplaceActivities.modified())
      modifiedFlag = true;

    return (modifiedFlag);
  }
}
