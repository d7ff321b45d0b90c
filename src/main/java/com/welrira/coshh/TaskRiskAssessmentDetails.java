/*
 * Hosts a task risk assessment editor panel in its own frame, with Ok, Cancel and Print buttons,
 * and reports results to an untyped parent object by calling the parent's public methods through
 * reflection. add() and find() set the mode and record identifiers, build the frame (find reuses
 * an existing one) and pass loading to the TaskRiskAssessment panel. Ok, a yes answer to the save
 * prompt, and actionSave all save through the panel, then commit or roll back Params.db, then
 * notify the parent with taskRiskAssessmentAdded or taskRiskAssessmentSaved depending on the mode.
 * The close and cancel handlers share the checkModified flag. previousRecord and nextRecord pass
 * the current rowID to the parent for navigation.
 */
package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TaskRiskAssessmentDetails {
  /**
   * ADD is for a record with no id yet, so a save notifies the parent through
   * taskRiskAssessmentAdded; VIEW is for an existing record, so a save notifies it through
   * taskRiskAssessmentSaved.
   */
  private final static byte mode_ADD = 0;
  private final static byte mode_VIEW = 1;

  //the parent window
  private Object parent;
  //the dialog window
  private JFrame dialog;

  //the various display/operation buttons
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  private JButton print = new JButton("Print");

  //the taskRiskAssessment details component for editting taskRiskAssessment details
  private TaskRiskAssessment taskRiskAssessmentDetails;

  /**
   * Id of the record being edited; it is 0 in add mode until save() stores the id returned by the
   * panel's save.
   */
  private long taskRiskAssessmentID = 0;
  /**
   * Row of the record in the parent's list; it is sent to the parent on save and navigation, and
   * actionSave replaces it with the row the parent returns for a newly added record.
   */
  private int rowID = 0;
  private byte mode;
  /**
   * Cleared before each dispose that follows a declined or unneeded save, so the windowClosed
   * handler that the dispose triggers does not ask about saving a second time.
   */
  private boolean checkModified = true;

  public TaskRiskAssessmentDetails(Object parent) {
    this.parent = parent;
  }

  /**
   * Resets both ids to 0 and builds a new frame on every call, then clears the panel and puts it
   * into add state before showing it.
   */
  public void add() {
    rowID = 0;
    taskRiskAssessmentID = 0;
    mode = mode_ADD;
    createDialog();
    taskRiskAssessmentDetails.clear();
    taskRiskAssessmentDetails.add();
    dialog.setVisible(true);
  }

  /**
   * Keeps the frame if one already exists; the enablePrevious and enableNext flags go to the panel
   * along with the id to load.
   */
  public void find(int rowID, long taskRiskAssessmentID, boolean enablePrevious, boolean enableNext) throws Exception {
    this.rowID = rowID;
    this.taskRiskAssessmentID = taskRiskAssessmentID;
    mode = mode_VIEW;
    if (dialog==null) createDialog();
    taskRiskAssessmentDetails.find(this.taskRiskAssessmentID, enablePrevious, enableNext);
    dialog.setVisible(true);
  }

  /**
   * Create the class resources
   */
  private void createDialog() {
    //create the dialog and set the icon image and close options
    dialog = new JFrame("Task Risk Assessment Details");
    dialog.setIconImage(Images.iconImage);
    // With DO_NOTHING_ON_CLOSE the close box only runs windowClosing below, which decides whether
    // to save first or to dispose.
    dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    //create the taskRiskAssessment details component
    taskRiskAssessmentDetails = new TaskRiskAssessment(this, dialog);
    
    //initialise the taskRiskAssessment details component
    init();

    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened( WindowEvent e ){
                taskRiskAssessmentDetails.requestFocus();
            }
      public void windowClosing(WindowEvent e) {
        if (checkModified) {
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
                      "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // okayAction disposes the frame only when the save and the parent notification
            // succeed; on failure it shows an error and the frame stays open.
            if (option==JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              checkModified = false;
              dialog.dispose();
            }
          }
          else {
            checkModified = false;
            dialog.dispose();
          }
        }           //if check modified
      }             //windowClosing()
      // Runs after any dispose; if checkModified is still true, as after okayAction disposes, the
      // modified check is repeated here.
      public void windowClosed(WindowEvent e) {
        if (checkModified) {
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
                      "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option==JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              checkModified = false;
              dialog.dispose();
            }
          }
          else {
            checkModified = false;
            dialog.dispose();
          }
        }           //if check modified
      }             //windowClosed()
    } //WindowAdapter
    );      //WindowListener

    //create the okay button
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        okayAction(); 
      }
    });

    //create the cancel button
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Cancel offers to save unsaved edits instead of dropping them; a no answer disposes
        // without saving.
        if (modified()) {
          int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
                    "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (option==JOptionPane.YES_OPTION) {
            okayAction();
          }
          else {
            checkModified = false;
            dialog.dispose();
          }
        }
        else {
          checkModified = false;
          dialog.dispose();
        }
      }           //actionPerformed
    });             //ActionListener

    //create the print button
    print.setFont(print.getFont().deriveFont((float)11));
    print.setMnemonic('P');
    print.setToolTipText("Print the taskRiskAssessment");
    print.setPreferredSize(new Dimension(80, 25));
    print.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) { print(); }
    });

    //create the okay button panel
    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);
    
    //create the cancel button panel
    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);

    //create the print button panel
    JPanel printPanel = new JPanel();
    printPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    printPanel.add(print);
    
    //create the button box
    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);
    buttonBox.add(Box.createVerticalStrut(10));
    buttonBox.add(printPanel);
    
    //create the button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox, BorderLayout.NORTH);
    
    //create the control panel containing the display/operation buttons
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5,5,5,5));

    //add the taskRiskAssessmentDetails and control panels to the dialog's content pane
    dialog.getContentPane().add(taskRiskAssessmentDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    
    //pack the dialog and adjust the dialog position to the centre of the parent frame
    dialog.pack();
    // Centres the frame on Params.frame, e.g. a frame at (100,100) of 800x600 with a 400x300
    // dialog gives offsets (200,150) and a location of (300,250).
    Point point = Params.frame.getLocation();
    int frameHeight=Params.frame.getHeight();
    int frameWidth=Params.frame.getWidth();
    int dialogHeight=dialog.getHeight();
    int dialogWidth=dialog.getWidth();
    int translateX=(frameWidth/2)-(dialogWidth/2);
    int translateY=(frameHeight/2)-(dialogHeight/2);
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }                     //createDialog()

  private void init() {
    //initialise the taskRiskAssessment details component
    taskRiskAssessmentDetails.init();
  }

  /**
   * The result depends only on the panel's own modified() check.
   */
  private boolean modified() {
    boolean modifiedFlag = false;
    if (taskRiskAssessmentDetails.modified()) modifiedFlag = true;
    return modifiedFlag;
  }

  /**
   * Order matters: the save must commit before the parent is told, and the frame closes only last;
   * any exception, including one thrown by the parent's method, is shown in a message box and the
   * frame stays open.
   */
  private void okayAction() {
    try {
      save();
      if (mode == mode_VIEW) taskRiskAssessmentSaved();
      if (mode == mode_ADD) taskRiskAssessmentAdded();
      dialog.dispose();
    }           //try
    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Saves without closing the frame; in add mode it stores the row the parent assigns and switches
   * to VIEW, so later saves update the record and do not add it again. Errors go to the caller.
   */
  public void actionSave() throws Exception {
    try {
      save();
      if (mode == mode_VIEW) taskRiskAssessmentSaved();
      if (mode == mode_ADD) {
        rowID = taskRiskAssessmentAdded();
        mode = mode_VIEW;
      }
    }           //try
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * The panel's save returns the record id, and the transaction is committed only after it
   * succeeds. Any failure rolls back, and an error from the rollback itself is ignored so the
   * first error is the one reported; an SQLException is rethrown with its SQL state and vendor
   * error code added to the message.
   */
  private void save() throws Exception {
    try {
      taskRiskAssessmentID = taskRiskAssessmentDetails.save();
      Params.db.commit();
    }
    catch (SQLException ex) {
      try { Params.db.rollback(); } catch (SQLException e) {}
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
        "Database error code:" + ex.getErrorCode());
    }           //catch SQLException
    catch (Exception ex) {
      try { Params.db.rollback(); } catch (SQLException e) {}
      throw ex;
    }           //catch Exception
  }             //save()

  /**
   * getMethod finds only a public method on the parent's class whose parameters are exactly
   * Integer, Long, String, String, String. An InvocationTargetException is unwrapped so the error
   * the parent threw is what the caller sees.
   */
  public void taskRiskAssessmentSaved() throws Exception {
    String reference = taskRiskAssessmentDetails.getReference();
    String workgroup = taskRiskAssessmentDetails.getWorkgroup();
    String taskName = taskRiskAssessmentDetails.getTaskName();
    try {
      Class[] parameterTypes = {
        Integer.class, Long.class, String.class, String.class, String.class
      };
      Object[] arguments = {
        new Integer(rowID), new Long(taskRiskAssessmentID), reference, workgroup, taskName
      };
      Method taskRiskAssessmentSavedMethod =
        parent.getClass().getMethod("taskRiskAssessmentSaved", parameterTypes);
      taskRiskAssessmentSavedMethod.invoke(parent, arguments);        //invoke taskRiskAssessmentSaved() in the parent
    }           //try
    catch (NoSuchMethodException e) {
      throw new Exception("No taskRiskAssessmentSaved method found");
    }           //catch
    catch (IllegalAccessException e) {
      throw new Exception("The taskRiskAssessmentSaved method could not be accessed");
    }           //catch
    catch (InvocationTargetException e) {
      throw (Exception)e.getCause();
    }           //catch
  }             //taskRiskAssessmentSaved()

  /**
   * Looks up the parent's public taskRiskAssessmentAdded(Long, String, String, String) and returns
   * the Integer row number it gives back for the new record.
   */
  public int taskRiskAssessmentAdded() throws Exception {
    String reference = taskRiskAssessmentDetails.getReference();
    String workgroup = taskRiskAssessmentDetails.getWorkgroup();
    String taskName = taskRiskAssessmentDetails.getTaskName();
    try {
      Class[] parameterTypes = {
        Long.class, String.class, String.class, String.class
      };
      Object[] arguments = {
        new Long(taskRiskAssessmentID), reference, workgroup, taskName
      };
      Method taskRiskAssessmentAddedMethod =
        parent.getClass().getMethod("taskRiskAssessmentAdded", parameterTypes);
      Integer rowId = (Integer)taskRiskAssessmentAddedMethod.invoke(parent, arguments);        //invoke taskRiskAssessmentAdded() in the parent
      return rowId.intValue();
    }           //try
    catch (NoSuchMethodException e) {
      throw new Exception("No taskRiskAssessmentAdded method found");
    }           //catch
    catch (IllegalAccessException e) {
      throw new Exception("The taskRiskAssessmentAdded method could not be accessed");
    }           //catch
    catch (InvocationTargetException e) {
      throw (Exception)e.getCause();
    }           //catch
  }             //taskRiskAssessmentAdded()

  /**
   * A null parameter array is treated as no parameters, so this looks up a public no-argument
   * dialogClosed on the parent; failures are only printed.
   */
  private void dialogClosed() {
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method dialogClosedMethod =
        parent.getClass().getMethod("dialogClosed", parameterTypes);
      dialogClosedMethod.invoke(parent, arguments);      //invoke dialogClosed() in the parent
    }           //try
    catch (NoSuchMethodException e) {
      e.printStackTrace();
    }           //catch
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }           //catch
    catch (InvocationTargetException e) {
      e.printStackTrace();
    }           //catch
  }             //dialogClosed()

  /**
   * Passes this instance and the current rowID to the parent; lookup and access errors are
   * rethrown as they are, and errors from inside the parent are unwrapped.
   */
  public void previousRecord() throws Exception {
    try {
      Class[] parameterTypes = {TaskRiskAssessmentDetails.class, Integer.class};
      Object[] arguments = {this, new Integer(rowID)};
      Method previousRecordMethod =
        parent.getClass().getMethod("previousRecord", parameterTypes);
      previousRecordMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {throw e;}
    catch (IllegalAccessException e) {throw e;}
    catch (InvocationTargetException e) {throw (Exception)e.getCause();}
  }

  public void nextRecord() throws Exception {
    try {
      Class[] parameterTypes = {TaskRiskAssessmentDetails.class, Integer.class};
      Object[] arguments = {this, new Integer(rowID)};
      Method nextRecordMethod =
        parent.getClass().getMethod("nextRecord", parameterTypes);
      nextRecordMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {throw e;}
    catch (IllegalAccessException e) {throw e;}
    catch (InvocationTargetException e) {throw (Exception)e.getCause();}
  }

  /**
   * Printing errors are shown in a message box and do not close the frame.
   */
  private void print() {
    try {
      taskRiskAssessmentDetails.print();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
}
