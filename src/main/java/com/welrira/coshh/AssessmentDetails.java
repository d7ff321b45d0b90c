/*
 * Shows one assessment in its own frame, wrapping an Assessment panel with Ok, Cancel, Copy,
 * Archive and Print buttons. add opens a new frame in add mode, and find loads an existing record
 * in view mode. Every save goes through save, which commits or rolls back Params.db, and then
 * reports back to the owning object. That owner is an untyped Object reached only by reflection,
 * so it must declare public methods with the exact names and wrapper parameter types used below.
 * Closing the window, Cancel and Ok all end in okayAction or dispose.
 */
package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Cursor;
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

public class AssessmentDetails {
    /**
     * In add mode a successful save calls assessmentAdded so the owner can insert a row and return
     * its row id. In view mode it calls assessmentSaved with the existing rowID.
     */
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;

    /**
     * Any object works here, but getMethod finds only public methods whose parameter types match
     * exactly, so for example the owner must declare Integer rather than int.
     */
    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton copy = new JButton("Copy");
    private JButton archive = new JButton("Archive");
    private JButton print = new JButton("Print");
    private Assessment assessmentDetails;

    /**
     * Stays 0 until the panel's save returns the stored record's id; copy resets it to 0.
     */
    private long assessmentID = 0;
    /**
     * Position of this record in the owner's list, passed back on every callback; it is 0 for a
     * new assessment until assessmentAdded returns one.
     */
    private int rowID = 0;
    private byte mode;

    /**
     * Cleared just before a dispose that skips saving, so the window listener does not ask about
     * unsaved changes again for that close.
     */
    private boolean checkModified = true;

    public AssessmentDetails(Object obj) {
        parent = obj;
    }

    /**
     * Always builds a new frame, whereas find reuses an existing one. The panel is cleared before
     * add prepares it, so no values remain from an earlier record.
     */
    public void add() {
        rowID = 0;
        assessmentID = 0;
        mode = mode_ADD;

        createDialog();

        assessmentDetails.clear();
        assessmentDetails.add();

        dialog.setVisible(true);
    }

    /**
     * The previous and next flags go straight to the panel's find. The frame is created only on
     * the first call, so later calls reload the same window.
     */
    public void find(int selectedrowid, long id, boolean enablePrevious, boolean enableNext) throws Exception {
        rowID = selectedrowid;
        assessmentID = id;
        mode = mode_VIEW;

        if (dialog == null) {
            createDialog();
        }

        assessmentDetails.find(assessmentID, enablePrevious, enableNext);

        dialog.setVisible(true);
    }

    /**
     * DO_NOTHING_ON_CLOSE hands the close decision to the window listener, which can offer to save
     * first.
     */
    private void createDialog() {
        dialog = new JFrame("Assessment Details");
        dialog.setIconImage(com.welrira.coshh.Images.iconImage);
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // The panel receives this object and the frame; it must exist before init, because init
        // calls through it.
        assessmentDetails = new Assessment(this, dialog, true);

        init();

        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                assessmentDetails.requestFocus();
            }

            // On a close request with unsaved changes, Yes goes through okayAction. That path
            // leaves the window open if the save fails or the user declines an unapproved
            // assessment; No discards the changes and disposes.
            public void windowClosing(WindowEvent e) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                        if (option == JOptionPane.YES_OPTION) {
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
                }
            }

            // Runs the same check once the window has closed; on the no-save paths checkModified
            // is already false, so the prompt is skipped.
            public void windowClosed(WindowEvent e) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                        if (option == JOptionPane.YES_OPTION) {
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
                }
            }
        });

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // When there are unsaved changes, Cancel still offers to save them, and Yes takes
                // the same route as Ok.
                if (modified()) {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                    if (option == JOptionPane.YES_OPTION) {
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
            }
        });

        // The three secondary buttons use an 11-point font, smaller than Ok and Cancel.
        copy.setFont(copy.getFont().deriveFont(11F));
        copy.setMnemonic('Y');
        copy.setToolTipText("Copy the assessment");
        copy.setPreferredSize(new Dimension(80, 25));
        copy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                copy();
            }
        });

        archive.setFont(archive.getFont().deriveFont(11F));
        archive.setMnemonic('A');
        archive.setToolTipText("Archive the assessment");
        archive.setPreferredSize(new Dimension(80, 25));
        archive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                archive();
            }
        });

        print.setFont(print.getFont().deriveFont(11F));
        print.setMnemonic('P');
        print.setToolTipText("Print the assessment");
        print.setPreferredSize(new Dimension(80, 25));
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                print();
            }
        });

        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(okay);

        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(cancel);

        JPanel copyPanel = new JPanel();
        copyPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        copyPanel.add(copy);

        JPanel archivePanel = new JPanel();
        archivePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        archivePanel.add(archive);

        JPanel printPanel = new JPanel();
        printPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        printPanel.add(print);

        // Stacks the buttons top to bottom with a 2-pixel gap between Ok and Cancel and 10 pixels
        // before each following button.
        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);
        buttonBox.add(Box.createVerticalStrut(10));
        buttonBox.add(copyPanel);
        buttonBox.add(Box.createVerticalStrut(10));
        buttonBox.add(archivePanel);
        buttonBox.add(Box.createVerticalStrut(10));
        buttonBox.add(printPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox, BorderLayout.NORTH);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(assessmentDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Centres the dialog over the main frame. For example, a frame at (100, 50) sized 800x600
        // and a dialog of 400x300 give offsets (200, 150) and a dialog location of (300, 200). A
        // dialog larger than the frame gets negative offsets.
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);

        point.translate(translateX, translateY);

        dialog.setLocation(point);
    }

    private void init() {
        assessmentDetails.init();
    }

    private boolean modified() {
        boolean modifiedFlag = false;

        if (assessmentDetails.modified()) {
            modifiedFlag = true;
        }

        return modifiedFlag;
    }

    /**
     * The record is committed before the approval question, so answering No leaves it saved in the
     * database. In that case the dialog stays open and the owner is not notified. Any failure is
     * shown in a message and the dialog stays open.
     */
    private void okayAction() {
        try {
            save();

            if (!assessmentDetails.getApprovedForUse()) {
                int option = JOptionPane.showConfirmDialog(dialog, "The assessment is not approved for use, do you want to continue?", "Assessment No Approved", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (option == JOptionPane.NO_OPTION) {
                    return;
                }
            }

            // mode does not change between these two tests, so exactly one callback runs.
            if (mode == mode_VIEW) {
                assessmentSaved();
            }
            if (mode == mode_ADD) {
                assessmentAdded();
            }

            dialog.dispose();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves without closing the window. After a first save in add mode, it stores the row id the
     * owner returns and switches to view mode, so the next save updates the owner's row through
     * assessmentSaved instead of adding another. Exceptions pass to the caller unchanged.
     */
    public void actionSave() throws Exception {
        try {
            save();

            if (mode == mode_VIEW) {
                assessmentSaved();
            }
            if (mode == mode_ADD) {
                rowID = assessmentAdded();

                mode = mode_VIEW;
            }
        }
        catch (Exception ex) {
            throw ex;
        }

        return;
    }

    /**
     * The panel's save returns the record id, which replaces assessmentID, and the whole unit is
     * then committed. On any failure it rolls back and ignores any rollback error, so the caller
     * sees the original problem. An SQLException is rethrown with its state and code appended,
     * e.g. "msg [23000] Database error code:1".
     */
    private void save() throws Exception {
        try {
            assessmentID = assessmentDetails.save();
            Params.db.commit();
        }
        catch (SQLException ex) {
            try {
                Params.db.rollback();
            }
            catch (SQLException ignore) {
            }

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
            try {
                Params.db.rollback();
            }
            catch (SQLException ignore) {
            }

            throw ex;
        }
    }

    /**
     * Reads the substance and stage values from the panel, then calls the owner's
     * assessmentSaved(Integer, Long, String, Integer, String) by reflection. Lookup and access
     * failures become plain Exceptions with a message, and an exception thrown inside the owner's
     * method is unwrapped and rethrown as it is.
     */
    public void assessmentSaved() throws Exception {
        String substanceName = assessmentDetails.getSubstanceName();
        int stageNumber = assessmentDetails.getStageNumber();
        String stageName = assessmentDetails.getStageName();

        try {
            Class[] parameterTypes = {Integer.class, Long.class, String.class, Integer.class, String.class};
            Object[] arguments = {new Integer(rowID), new Long(assessmentID), substanceName, new Integer(stageNumber), stageName};

            Method assessmentSavedMethod = parent.getClass().getMethod("assessmentSaved", parameterTypes);
            assessmentSavedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw new Exception("No assessmentSaved method found");
        }
        catch (IllegalAccessException e) {
            throw new Exception("The assessmentSaved method could not be accessed");
        }
        catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Calls the owner's assessmentAdded(Long, String, Integer, String) by reflection and returns
     * the Integer it gives back as the new row id; exceptions are handled as in assessmentSaved.
     */
    public int assessmentAdded() throws Exception {
        String substanceName = assessmentDetails.getSubstanceName();
        int stageNumber = assessmentDetails.getStageNumber();
        String stageName = assessmentDetails.getStageName();

        try {
            Class[] parameterTypes = {Long.class, String.class, Integer.class, String.class};
            Object[] arguments = {new Long(assessmentID), substanceName, new Integer(stageNumber), stageName};

            Method assessmentAddedMethod = parent.getClass().getMethod("assessmentAdded", parameterTypes);
            Integer rowId = (Integer) assessmentAddedMethod.invoke(parent, arguments);

            return rowId.intValue();
        }
        catch (NoSuchMethodException e) {
            throw new Exception("No assessmentAdded method found");
        }
        catch (IllegalAccessException e) {
            throw new Exception("The assessmentAdded method could not be accessed");
        }
        catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Null parameter types and arguments select and invoke a no-argument dialogClosed on the
     * owner. Failures are only printed.
     */
    private void dialogClosed() {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Passes this dialog and the current rowID to the owner's previousRecord. Lookup and access
     * exceptions pass through unchanged, and an exception thrown by the owner's method is
     * unwrapped.
     */
    public void previousRecord() throws Exception {
        try {
            Class[] parameterTypes = {AssessmentDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};

            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }

        return;
    }

    /**
     * Mirrors previousRecord with the owner's nextRecord and the same arguments.
     */
    public void nextRecord() throws Exception {
        try {
            Class[] parameterTypes = {AssessmentDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};

            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }

        return;
    }

    /**
     * Saves and reports the current record first, so the original stays stored. The panel is then
     * cloned, assessmentID is reset to 0 and the mode is set to add, so the next save creates a
     * new record and calls assessmentAdded. If any step fails, the mode and id stay as they were.
     */
    private void copy() {
        copy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            save();

            if (mode == mode_VIEW) {
                assessmentSaved();
            }
            else {
                rowID = assessmentAdded();
            }

            assessmentDetails.cloneAssessment();

            assessmentID = 0;

            mode = mode_ADD;
        }
        catch (Exception ex) {
            // The cursor is reset before the modal error message so it does not show the wait
            // cursor while the user reads it; it is reset again below on both paths.
            copy.setCursor(Cursor.getDefaultCursor());

            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        copy.setCursor(Cursor.getDefaultCursor());
    }

    private void archive() {
        assessmentDetails.archive();
    }

    /**
     * Printing errors are shown to the user rather than passed on, so the dialog stays usable.
     */
    private void print() {
        try {
            assessmentDetails.print();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
