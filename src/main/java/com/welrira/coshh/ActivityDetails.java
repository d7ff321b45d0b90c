package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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

/**
 * Frame that holds an Activity panel with Ok and Cancel buttons. It is opened either to add or to
 * view, and reports saves and moves to its parent by reflection.
 */
public class ActivityDetails {

    // Modes of operation

    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;

    private Object parent; // Parent object reference
    private JFrame parentFrame; // Parents frame reference

    private JFrame dialog; // The Activity form dialog object

    private JButton okay = new JButton("Ok"); // Button to close dialog saving any changes made
    private JButton cancel = new JButton("Cancel"); // Button to close dialog, optionally saving changes made

    private Activity activityDetails; // Activity component

    private long activityID = 0; // ID (Primary key) of activity being viewed or added and passed to the Activity details component
    /**
     * Row of the parent's list that matches this activity. It is passed with previous/next and
     * activitySaved calls, and set from activityAdded after a first save.
     */
    private int rowID = 0; // Row ID being viewed in the parents activity table
    private byte mode; // Mode of operation - i.e. is it being viewed or added

    /**
     * Cleared just before each programmed dispose, so the windowClosed handler does not ask to
     * save a second time.
     */
    private boolean checkModified = true; // Check if modifications have been made

    // Constructor

    public ActivityDetails(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame; // Store the parents frame reference
    }

    // Method to perform "add activity" initial processing

    public void add() {

        rowID = 0;
        activityID = 0;

        mode = mode_ADD;

        // A new frame and panel are built on every add. find() builds one only when none exists
        // yet.
        createDialog();

        activityDetails.clear();
        activityDetails.add();

        dialog.setVisible(true);

    }

    // Method to perform "find activity" processing. Note that the activities
    // ID is passed in and the activity record must exist.

    public void find(int rowID, long activityID, boolean enablePrevious, boolean enableNext) throws Exception {

        // Store the passed parameters

        this.rowID = rowID;
        this.activityID = activityID;

        mode = mode_VIEW;

        if (dialog == null) {
            createDialog();
        }

        // The record must exist. If it does not, the fields stay empty and foundActivity stays
        // false.
        activityDetails.find(this.activityID, enablePrevious, enableNext);

        dialog.setVisible(true);

    }

    // Method to create and setup the "activity" dialog frame

    private void createDialog() {

        dialog = new JFrame("Activity Details");
        dialog.setIconImage(Images.iconImage);
        // The frame stays open on the title-bar close. windowClosing decides whether to save,
        // discard or dispose.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        activityDetails = new Activity(this, dialog); // Setup the "activity" form

        init(); // Perform an initial initialisation for the "activity" form

        dialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                activityDetails.requestFocus();
            }

            public void windowClosing(WindowEvent e) {

                if (checkModified) {

                    if (modified()) {

                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                        if (option == JOptionPane.YES_OPTION) { // User pressed the "Yes" button

                            // okayAction disposes only if the save succeeds. If it fails, the
                            // error is shown and the frame stays open.
                            okayAction();

                        } else { // No pressed or dialog closed - discard any changes

                            checkModified = false; // No need to re-check as we are going to dispose of the dialog
                            dialog.dispose(); // Close the dialog

                        }

                    } else { // No modifications made - simply close the dialog

                        checkModified = false; // No need to re-check as we are going to dispose of the dialog
                        dialog.dispose(); // Close the dialog

                    }

                }

            }

            public void windowClosed(WindowEvent e) {

                // This only runs for a close that did not clear checkModified first, such as a
                // dispose after a successful okayAction, which leaves the flag set. By then the
                // record is saved, so modified() normally returns false.
                if (checkModified) { // If we are not performing a programmed close then we are closing with the window frame X

                    if (modified()) {

                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                        if (option == JOptionPane.YES_OPTION) { // User pressed the "Yes" button

                            okayAction();

                        } else { // No pressed or dialog closed - discard any changes

                            checkModified = false; // No need to re-check as we are going to dispose of the dialog
                            dialog.dispose(); // Close the dialog

                        }

                    } else { // No modifications made - simply close the dialog

                        checkModified = false; // No need to re-check as we are going to dispose of the dialog
                        dialog.dispose(); // Close the dialog

                    }

                }

            }

        });

        //=============================================================================
        // Create the button components
        //=============================================================================

        okay.setMnemonic(KeyEvent.VK_O);
        okay.setPreferredSize(new Dimension(80, 25));

        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
        });

        cancel.setMnemonic(KeyEvent.VK_C);
        cancel.setPreferredSize(new Dimension(80, 25));

        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                // Even Cancel offers to save unsaved edits instead of dropping them silently.
                if (modified()) {

                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                    if (option == JOptionPane.YES_OPTION) { // User pressed the "Yes" button

                        okayAction();

                    } else { // No pressed or dialog closed

                        checkModified = false; // No need to re-check as we are going to dispose of the dialog
                        dialog.dispose();

                    }

                } else {

                    checkModified = false; // No need to re-check as we are going to dispose of the dialog
                    dialog.dispose();

                }

            }

        });

        //=============================================================================
        // Create and setup the panel containing the button components
        //=============================================================================

        // Declare and setup panels

        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0)); // Setup the panel
        okayPanel.add(okay); // Add the OK button to the panel

        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0)); // Setup the panel
        cancelPanel.add(cancel); // Add the Cancel button to the panel

        // Create a vertical box to hold the two button panels

        Box buttonBox = Box.createVerticalBox();

        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);

        // Now create a panel to hold the button box that will be attached to the "EAST" position of this frame. We do this to enable the button panels height to reduce in size.

        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox, BorderLayout.NORTH); // Add the buttons panel to the dialog edit buttons panel

        JPanel controlPanel = new JPanel();

        controlPanel.setLayout(new BorderLayout(5, 5));

        controlPanel.add(buttonPanel, BorderLayout.NORTH); // Add button panel to the control panel

        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(activityDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        //=============================================================================
        // Get the parents location and dimension information
        //=============================================================================

        Point point = parentFrame.getLocation(); // Get the parents frame location
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Centres the frame on the parent. For example, a parent 800x600 and a frame 400x200 gives
        // an offset of (200, 200) from the parent's corner.
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX, translateY);

        dialog.setLocation(point);

    }

    // Method to perform initial initialisation of component.

    private void init() {
        activityDetails.init();
    }

    // Method to determine whether any of the components have been modified.

    private boolean modified() {

        boolean modifiedFlag = false;

        if (activityDetails.modified()) {
            modifiedFlag = true;
        }

        return modifiedFlag;

    }

    // Method called when the "Okay" button is clicked

    private void okayAction() {

        try {

            save(); // Call the save method

            // Two separate tests, so that a mode outside ADD and VIEW saves but notifies nobody.
            if (mode == mode_VIEW) {
                activitySaved(); // Perform the required action in the activities table for an update
            }

            if (mode == mode_ADD) { // If adding a activity
                activityAdded(); // Perform the required action in the activities table for adding a new activity
            }

            dialog.dispose(); // Close the activity dialog.

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    // Method to save the current activity, called before moving to the previous or next record

    public void actionSave() throws Exception {

        try {

            save(); // Call the save method

            if (mode == mode_VIEW) {
                activitySaved(); // Perform the required action in the activities table for an update
            }

            if (mode == mode_ADD) { // If adding a activity

                rowID = activityAdded(); // Perform the required action in the activities table for adding a new activity

                // After the first save the record exists. Moving to VIEW means the next save
                // updates it and calls activitySaved instead of adding a second row to the list.
                mode = mode_VIEW; // Change the mode to "view" so that if the user pressed save again, it gets done properly!

            }

        } catch (Exception ex) {
            throw ex;
        }

    }

    // Method to call the components "save" method

    private void save() throws Exception {

        try {
            activityID = activityDetails.save();
            // This commits again after Activity.save has already committed. For a failed save it
            // rolls back instead.
            Params.db.commit();
        } catch (SQLException ex) {
            try {
                Params.db.rollback();
            } catch (SQLException sqlex) {
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            try {
                Params.db.rollback();
            } catch (SQLException sqlex) {
            }
            throw ex;
        }

    }

    // Method to call the "parents" activitySaved method. This method is called by this component when an activity that is not new has been saved.

    public void activitySaved() throws Exception {

        String name = activityDetails.getName();

        try {

            // The lookup uses the wrapper types, so the parent must declare activitySaved(Integer,
            // Long, String) exactly. A version with int or long parameters is not matched.
            Class[] parameterTypes = {Integer.class, Long.class, String.class};
            Object[] arguments = {new Integer(rowID), new Long(activityID), name};

            java.lang.reflect.Method activitySavedMethod = parent.getClass().getMethod("activitySaved", parameterTypes);

            activitySavedMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            throw new Exception("No activitySaved method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The activitySaved method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }

    }

    // Method to call the "parents" activityAdded method. This method is called by this component when a new activity has been saved.

    public int activityAdded() throws Exception {

        String name = activityDetails.getName();

        try {

            Class[] parameterTypes = {Long.class, String.class};
            Object[] arguments = {new Long(activityID), name};

            java.lang.reflect.Method activityAddedMethod = parent.getClass().getMethod("activityAdded", parameterTypes);

            // The parent must return an Integer. A null return would fail when it is unboxed to
            // int.
            Integer rowId = (Integer) activityAddedMethod.invoke(parent, arguments);

            return rowId; // Return the row ID associated the with the newly created activity

        } catch (NoSuchMethodException e) {
            throw new Exception("No activityAdded method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The activityAdded method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }

    }

    // Method to call the "parents" dialogClosed method.

    private void dialogClosed() { // Call the "dialogClosed" method of the parent

        try {

            Class[] parameterTypes = null;
            Object[] arguments = null;

            java.lang.reflect.Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);

            dialogClosedMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    // Method to call the "parents" previousRecord method

    public void previousRecord() throws Exception {

        try {

            // Unlike Activity's no-argument version, this passes itself and the current row, so
            // the parent can call find() on this same frame with the next row.
            Class[] parameterTypes = {ActivityDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};

            java.lang.reflect.Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);

            previousRecordMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }

    }

    // Method to call the "parents" nextRecord method

    public void nextRecord() throws Exception {

        try {

            // The parent must declare nextRecord(ActivityDetails, Integer) with these exact types.
            Class[] parameterTypes = {ActivityDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};

            java.lang.reflect.Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);

            nextRecordMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }

    }

}
