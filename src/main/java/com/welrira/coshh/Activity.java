package com.welrira.coshh;

import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Detail panel for one activity record: a name field, a notes tab and previous/next buttons. It
 * reads and writes tblActivity through the shared Params statement and forwards save and
 * navigation calls to its parent by reflection.
 */
class Activity extends JPanel {

    // Declare class variables

    private Object parent; // Parent object reference
    private JFrame parentFrame; // Parents frame reference
    /**
     * Zero means nothing has been saved yet. save() treats any ID that has no row in tblActivity
     * as an insert and draws a new ID for it.
     */
    private long activityID; // The ID of the activity being added or viewed. ID for a new activity will be 0
    // Data field components
    private JButton previous = new JButton(Images.upIcon); // Button for viewing previous activity in list
    private JButton next = new JButton(Images.downIcon); // Button for viewing next activity in list
    private TextField name = new TextField(45); // Activity name
    private TextArea notes = new TextArea(5, 5); // Some notes about the activity
    // Misc class variables
    private boolean foundActivity = false; // Flag to indicate whether an activity was displayed in the "find" method. Used by the "modified" function

    // Constructor

    Activity(Object parent, JFrame parentFrame) {
        super();
        this.parent = parent;
        this.parentFrame = parentFrame; // Store the parents frame reference
        setupPanel();                   // Setup the layout of the "Activity" component
    }

    // Method to set-up component layout

    private void setupPanel() {

        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));

        previous.setToolTipText("Previous record");

        // The current record is saved before moving, so an error in saving stops the move and the
        // record stays on screen.
        previous.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                // Any failure from the parent, whether a validation message or a database error,
                // is shown in a dialog and the move is not made.
                try {
                    actionSave();
                    previousRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }

            }

        });

        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));

        next.setToolTipText("Next record");

        next.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                try {
                    actionSave();
                    nextRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }

            }

        });

        name.setFont(name.getFont().deriveFont(Font.PLAIN, 20f));
        name.setForeground(Params.titleColour);

        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);

        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        navigationPanel.add(previous);
        navigationPanel.add(next);

        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Name:"));

        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(name);
        row1Panel.add(navigationPanel);

        Box titleBox1 = Box.createVerticalBox();

        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());

        detailsPanel.add(titlePanel, "North");

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), "Center");

        notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JTabbedPane activityPane = new JTabbedPane();
        activityPane.add("Notes", notesPanel);

        // Set layout of component

        setLayout(new BorderLayout(0, 10));

        add(detailsPanel, "North");
        add(activityPane, "Center");

        setBorder(new EmptyBorder(5, 5, 5, 5));

    }

    // Method to call the "parents" actionSave method

    private void actionSave() throws Exception {

        try {

            // A null type array makes getMethod look for a public method with no parameters. The
            // parent must declare a public actionSave() or a NoSuchMethodException reaches the
            // caller.
            Class[] parameterTypes = null;
            Object[] arguments = null;

            java.lang.reflect.Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);

            actionSaveMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            // The parent's own exception is unwrapped so the user sees its message instead of the
            // reflection wrapper. If the cause is an Error rather than an Exception, this cast
            // throws ClassCastException.
            throw (Exception) e.getCause();
        }

    }

    // Method to call the "parents" previousRecord method

    private void previousRecord() throws Exception {

        try {

            Class[] parameterTypes = null;
            Object[] arguments = null;

            // Resolves the no-argument previousRecord() on the parent. When the parent is
            // ActivityDetails, that method builds the row-based call to its own parent.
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

    private void nextRecord() throws Exception {

        try {

            Class[] parameterTypes = null;
            Object[] arguments = null;

            // Resolves the no-argument nextRecord() on the parent, in the same way as
            // previousRecord().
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

    // Method to check mandatory fields are entered.

    public void checkMand() throws Exception {

        // Only a completely empty name is rejected. A name made of spaces passes here and is
        // stored as typed.
        if (name.getText().equals("")) {
            // Focus moves to the field before the throw, so the user is placed on the missing
            // entry when the error dialog closes.
            name.requestFocus();
            throw new Exception("Enter an activity name");
        }

    }

    // Method to perform initial initialisation of component.

    public void init() {
        clear();
        name.requestFocus();
    }

    // Method to clear components.

    public void clear() {

        // Resetting the ID makes a later save insert a new row instead of updating the last one
        // viewed.
        activityID = 0;

        // Navigation stays disabled until find() sets it from its parameters.
        previous.setEnabled(false);
        next.setEnabled(false);

        name.setText("");
        notes.setText("");

        // Once cleared, modified() compares the fields against empty strings instead of reading
        // the database.
        foundActivity = false;

        name.requestFocus();

    }

    // Method to perform FIND initial processing. Looks up the
    // activity record for the passed reference and populates
    // the components with the required data. Note that this
    // method is also called (indirectly) to find the first
    // or last records when the "previous" or "next" button
    // was pressed and so the navigation buttons parameters
    // may need enabling.

    public void find(long activityID, boolean enablePrevious, boolean enableNext) throws Exception {

        // clear() resets the ID and the button states, so the passed values must be applied after
        // it and not before.
        clear(); // Clear all components

        // Store the passed parameters

        this.activityID = activityID;

        // Store navigation button states (whether to enable of disable)

        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);

        // Now refresh the components with details of this activity

        find();

    }

    // Method to populate components.

    public void find() throws Exception {

        // The flag is reset first so that a missing row or a failed query leaves the panel marked
        // as "not found".
        foundActivity = false;

        // Create the SQL SELECT statement

        String query = " select Name," +
            "        Notes" +
            " from	 tblActivity" +
            " where	 ID = " + activityID;

        try {

            // The ID is a long concatenated straight into the SQL text, so no quoting is involved.
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            // Now retrieve the search result from the query

            if (resultSet.next()) {

                // A NULL column reaches setText as null. The checks below then trim only text that
                // is not empty.
                name.setText(resultSet.getString(1));
                notes.setText(resultSet.getString(2));

                if (!name.getText().equals("")) {
                    name.setText(name.getText().trim());
                }
                if (!notes.getText().equals("")) {
                    notes.setText(notes.getText().trim());
                }

                foundActivity = true;

            }

            resultSet.close();

        } catch (SQLException ex) { // Throw an error if a system error occurs
            // SQL errors are rethrown as plain Exceptions carrying the state and vendor code, for
            // example "msg [42000] Database error code:102".
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        if (foundActivity) {
        }

        name.requestFocus();

    }

    // Method to perform ADD initial processing

    public void add() {
    }

    // Method to save the details currently visible on the components

    public long save() throws Exception {

        boolean insert = true;
        ResultSet resultSet;

        // Perform checks on field entries before update

        try {
            // Validation runs before any database work, so an empty name never opens or rolls back
            // a transaction.
            checkMand(); // Check mandatory fields have values
        } catch (Exception me) {
            throw me;
        }

        // Checks whether a row exists to choose between insert and update. An ID of 0 or an ID
        // that was deleted leads to an insert with a new ID.
        String select = "select 0 from tblActivity where ID = " + activityID;

        try {

            resultSet = Params.db_statement.executeQuery(select);

            if (resultSet.next()) { // If a record is found then we must be updating an existing activity
                insert = false; // Update the existing activity
            }

            resultSet.close();

        } catch (SQLException ex) { // Throw an error if a system error occurs
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        String name = null;
        String notes = null;

        // An empty field becomes SQL NULL, written as the bare word null, instead of a quoted
        // empty string. Other text is formatted by StringManager and wrapped in single quotes.
        if (!this.name.getText().equals("")) {
            name = "'" + StringManager.SQLStringFormat(this.name.getText()) + "'";
        }

        if (!this.notes.getText().equals("")) {
            notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
        }

        String saveStatement = "";

        if (insert) { // Performing an insert

            try {
                // The new ID is stored on the panel before the insert runs. If the insert then
                // fails, a later save checks that ID, finds no row and inserts again.
                activityID = IDGenerator.getID("tblActivity", "ID");
            } catch (Exception ex) {
                throw ex;
            }

            saveStatement = " insert into tblActivity" +
                "	(ID," +
                "	 Name," +
                "	 Notes)" +
                " values (" + activityID + "," +
                name + "," +
                notes + ")";

        } else { // Performing an update

            saveStatement = " update tblActivity set" +
                "    Name = " + name + "," +
                "        Notes = " + notes +
                " where" +
                "  ID = " + activityID;

        }

        try {
            Params.db_statement.executeUpdate(saveStatement); // Save the activity record
            // Each save commits its own statement. ActivityDetails.save() commits again
            // afterwards.
            Params.db.commit();
        } catch (SQLException ex) {
            try {
                // A failure in the rollback is ignored so that the original error is the one
                // reported.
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

        // Once saved, the record counts as on file, so modified() compares against the stored row
        // from now on.
        foundActivity = true; // All changes saved

        return activityID;

    }

    // Method to determine whether the data in the components differ from those on file

    public boolean modified() {

        ResultSet resultSet;

        boolean modifiedFlag = false;

        String name = "";
        String notes = "";

        // If no record was loaded, the stored values count as empty. A new entry therefore counts
        // as modified as soon as either field has text that is not blank.
        if (foundActivity) { // Only read the stored values if a record was viewed

            // Create the SQL SELECT statement

            String query = " select Name," +
                "        Notes" +
                " from   tblActivity" +
                " where  ID = " + activityID;

            try {

                resultSet = Params.db_statement.executeQuery(query);

                // Now retrieve the search result from the query

                if (resultSet.next()) {

                    name = resultSet.getString(1);
                    notes = resultSet.getString(2);

                    // A NULL column and an empty string are both treated as "" so that an
                    // unchanged empty field does not count as a change.
                    if (name != null) {
                        name = name.trim();
                    } else {
                        name = "";
                    }

                    if (notes != null) {
                        notes = notes.trim();
                    } else {
                        notes = "";
                    }

                }

                resultSet.close();

            } catch (Exception ex) { // Return true if a database error occurs, so closing the window asks to save
                return true;
            }

        }

        // Both sides are trimmed, so a change made only of leading or trailing spaces is not
        // reported.
        if (!name.equals(this.name.getText().trim())) {
            modifiedFlag = true;
        }

        if (!notes.equals(this.notes.getText().trim())) {
            modifiedFlag = true;
        }

        return modifiedFlag;

    }

    // Method to add "KeyListener" objects to all component that hold data.

    public void addKeyListener(KeyListener l) {

        name.addKeyListener(l);
        notes.addKeyListener(l);

    }

    // Static method to delete an "activity" record from the database. Refuses if the activity is assigned to any workplace.

    public static void deleteActivity(long activityID) throws Exception {

        ResultSet resultSet;
        String query = "";
        String delete = "";

        try {

            // The name is fetched only to build the refusal message. If no row exists, the message
            // shows an empty name.
            String name = "";

            query = " select Name" +
                " from   tblActivity" +
                " where  ID = " + activityID;

            resultSet = Params.db_statement.executeQuery(query);
            // Now retrieve the search result from the query

            if (resultSet.next()) {
                name = resultSet.getString(1);
                if (name != null) {
                    name = name.trim();
                }
            }

            resultSet.close();

            boolean assigned = false;

            // Any row in tblWorkplaceActivity that points to this activity blocks the delete, and
            // nothing is changed.
            query = " select 0 from   tblWorkplaceActivity where  ActivityID = " + activityID;
            resultSet = Params.db_statement.executeQuery(query);

            // Now retrieve the search result from the query

            if (resultSet.next()) { // The activity is assigned to at least one workplace
                assigned = true;
            }

            resultSet.close();

            if (assigned) {

                // This goes through the general catch below, which rolls back and then rethrows
                // the same exception.
                throw new Exception("Activity '" + name + "' has been assigned to one or more workplace(s)");

            }

            delete = " delete from tblActivity where  ID = " + activityID;
            Params.db_statement.executeUpdate(delete);
            Params.db.commit();

        } catch (SQLException ex) { // Throw a new error if a database error occurs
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

    // Method called when the "ActivityDetails" dialog closes

    public void dialogClosed() {
        requestFocus();
    }

    /**
     * This overrides Component.getName, so the Swing component name becomes the text typed in the
     * activity field.
     */
    public String getName() {
        return name.getText();
    }

}
