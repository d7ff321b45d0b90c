/*
 * Lets a user view and change which hazard statements are linked to one assessment. They are shown
 * as a three-column table of code, statement text and a combined SIEI code. Data lives in the
 * inner table model, which keeps three structures in step: display rows, key rows holding each
 * statement's database ID, and the indices of rows still waiting to be saved. Public methods
 * insert supplied rows, step a RiskPhraseDetails dialog through the list, save pending inserts and
 * delete links. Deletions reach the database at once, while inserts wait for save. After each
 * insert or update the panel asks its parent, by reflection, to re-check SIEI codes.
 */
package com.welrira.coshh;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Keeps the parent as a plain Object so checkSIEICode can reach it by reflection, and uses
 * parentFrame as owner of most of the dialogs it opens.
 */
class AssessmentRiskPhrase extends JPanel {
    private Object parent;
    private JFrame parentFrame;
    /**
     * ID of the assessment whose links are loaded, saved and deleted; find(long) and save(long)
     * set it, and the model's SQL reads it, so it must be set before find() or save() run.
     */
    private long assessmentID;
    private AssessmentRiskPhraseModel assessmentRiskPhraseModel = new AssessmentRiskPhraseModel();
    private JTable assessmentRiskPhraseTable = new JTable(assessmentRiskPhraseModel);
    private JScrollPane assessmentRiskPhraseScrollPane = new JScrollPane(assessmentRiskPhraseTable);
    /**
     * Model column index, 0 to 2, that picks the ORDER BY clause in executeQuery; starting at 0
     * means the first load sorts by code.
     */
    private int sortColumn = 0;
    /**
     * Holds either asc or desc and is appended straight into the SQL order clause.
     */
    private String sortDirection = "asc";
    /**
     * Last chooser opened from add(), kept so it can be closed before another one is created.
     */
    private ChooseRiskPhrase chooseRiskPhrase;
    /**
     * These two hold the lowest selected index from the last two selection events; the value is -1
     * when the selection is empty.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;
    private JButton addButton = new JButton(Images.addIcon);
    private JButton deleteButton = new JButton(Images.deleteIcon);
    private String helpPage = "Assessments.html";
    private String helpPageLink = "AssessmentDetails.html";

    /**
     * resultsTable runs first so the columns already have their widths, renderers and listeners
     * when the panel is laid out around them.
     */
    AssessmentRiskPhrase(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        // Build the results table
        resultsTable();
        setLayout(new BorderLayout(0, 5));
        add(setupControlPanel(), "North");
        add(assessmentRiskPhraseScrollPane, "Center");
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Both buttons are fixed at 22 by 22 pixels; errors thrown by delete(), including the
     * no-selection case, are caught here and shown in an error dialog.
     */
    private JPanel setupControlPanel() {
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                add();
            }
        });
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Sets the table's size and column look, then adds the four listeners that drive sorting,
     * selection tracking and opening the details dialog.
     */
    private void resultsTable() {
        // Setup the columns
        assessmentRiskPhraseTable.setPreferredScrollableViewportSize(new Dimension(600, 200));
        setColumnSizes();
        setColumnCells();
        assessmentRiskPhraseTable.setShowHorizontalLines(false);

        // What happens to the table on Header click
        JTableHeader th = assessmentRiskPhraseTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = assessmentRiskPhraseTable.getColumnModel();
                // The header's X position gives a view column, which is converted to a model index
                // because columns may have been dragged into another order.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = assessmentRiskPhraseTable.convertColumnIndexToModel(viewColumn);
                // A column of -1 means the click landed outside every column.
                if (e.getClickCount() == 1 && column != -1) {
                    // find() replaces the model's vectors, so any rows not yet saved would be
                    // lost; the user must confirm before the reload.
                    if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
                    // Example: with sortColumn 0 ascending, a click on column 0 switches to
                    // descending; a later click on column 1 sorts by statement text ascending.
                    if (column == sortColumn) {
                        // If the same column - then flip the sort direction
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        // If the column is different - sort in ascending order
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // Redo the query using the sort direction and column
                    find();
                }
            }
        });

        // When row selection has changed
        assessmentRiskPhraseTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The earlier value is kept because the Enter handler needs the row that was
                // selected before the key moved the selection.
                previousSelectedRow = selectedRow;
                // getMinSelectionIndex gives -1 for an empty selection, which riskPhraseDetails
                // treats as row 0.
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });

        // What happens to the table if the mouse is clicked on a table
        // element?
        assessmentRiskPhraseTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a double click opens details; a single click just changes the selection.
                if (e.getClickCount() == 2) {
                    try {
                        // The wait cursor is restored in both the success and the error branch.
                        assessmentRiskPhraseTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        riskPhraseDetails(selectedRow);
                        assessmentRiskPhraseTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        assessmentRiskPhraseTable.setCursor(Cursor.getDefaultCursor());
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }

                }
            }
        });
        // What happens if the "enter" key is hit on a table element?
        assessmentRiskPhraseTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // JTable's own Enter binding moves the selection down one row when the key is
                // pressed, so by the time keyTyped runs, the row the user was on is in
                // previousSelectedRow.
                if (ke.getKeyChar() == '\n') {
                    try {
                        assessmentRiskPhraseTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        riskPhraseDetails(previousSelectedRow);
                        assessmentRiskPhraseTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        assessmentRiskPhraseTable.setCursor(Cursor.getDefaultCursor());
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Widths are in pixels and add up to 600, the preferred viewport width; they must be applied
     * again after each full table change, because the table then rebuilds its columns.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = assessmentRiskPhraseTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);
        column = assessmentRiskPhraseTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(450);
        column = assessmentRiskPhraseTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(50);
    }

    /**
     * The header renderer is the table's shared default, so one tooltip and centring apply to
     * every header cell. The instanceof test skips these setters for a renderer of another class.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = assessmentRiskPhraseTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Hazard Statements");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        // Each body column gets its own renderer instance because tooltip and alignment differ
        // from column to column.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Hazard code");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        assessmentRiskPhraseTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Hazard statement");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        assessmentRiskPhraseTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("SIEI code");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        assessmentRiskPhraseTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    }

    /**
     * Sets the view position to the row's top-left corner, which puts that row at the top of the
     * visible area rather than scrolling the least amount.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = assessmentRiskPhraseScrollPane.getViewport();
        Rectangle rect = assessmentRiskPhraseTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Looks up a public method named checkSIEICode that takes a boxed Long on the parent's runtime
     * class and calls it with the ID. If there is no such method, or it throws, the stack trace is
     * printed and the panel carries on.
     */
    private void checkSIEICode(long riskPhraseID) {
        try {
            Class[] parameterTypes = new Class[] { Long.class };
            Object[] arguments = new Object[] { new Long(riskPhraseID) };
            Method checkSIEICodeMethod = parent.getClass().getMethod("checkSIEICode", parameterTypes);
            checkSIEICodeMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative row, as from an empty selection, is treated as the first row.
     */
    private void riskPhraseDetails(int rowID) throws Exception {
        if (rowID < 0) {
            rowID = 0;
        }
        // What is the risk phrase ID currently selected?
        long riskPhraseID = ((Long) assessmentRiskPhraseModel.getKeyValueAt(rowID, 0)).longValue();
        // The details dialog's navigation follows the row's position. With 5 rows, row 0 disables
        // previous and row 4 disables next; a one-row table disables both.
        boolean enablePrevious = true;
        boolean enableNext = true;
        if (rowID == 0) {
            enablePrevious = false;
        }
        if (rowID == assessmentRiskPhraseModel.getRowCount() - 1) {
            enableNext = false;
        }
        try {
            // The dialog is given this panel, whose previousRecord and nextRecord take a
            // RiskPhraseDetails and a row index, and it is opened read-only.
            RiskPhraseDetails riskPhraseDetails = new RiskPhraseDetails(this);
            riskPhraseDetails.find(rowID, riskPhraseID, enablePrevious, enableNext);
            riskPhraseDetails.setUpdateable(false);
        } catch (Exception e) {
            throw e;
        }
    }

    // //////////////////////////////////////////////////////////
    //
    // RiskPhraseDetails Class Methods
    //
    // //////////////////////////////////////////////////////////

    // New Risk Phrase added to the Assessment
    public Integer riskPhraseAdded(Long riskPhraseID, String code, String phrase, String sieiCode) throws Exception {
        // The new row goes directly below the selected row, or at the top when nothing is
        // selected. With row 2 selected it becomes row 3, and that index is returned. Unlike
        // showRiskPhrase, there is no duplicate check and the row is saved at once.
        int rowId = 0;
        if (assessmentRiskPhraseTable.getSelectedRowCount() > 0) {
            rowId = assessmentRiskPhraseTable.getSelectedRow();
            rowId++;
        }
        // addRow fires a full table change that resets column widths and renderers, so they are
        // applied again before the cells are filled.
        assessmentRiskPhraseModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // setKeyValueAt does not flag the row, but addRow has already flagged it as pending.
        assessmentRiskPhraseModel.setKeyValueAt(riskPhraseID, rowId, 0);
        assessmentRiskPhraseModel.setValueAt(code, rowId, 0);
        assessmentRiskPhraseModel.setValueAt(phrase, rowId, 1);
        assessmentRiskPhraseModel.setValueAt(sieiCode, rowId, 2);
        // The full change from addRow cleared the table's selection, so after this call only the
        // new row is selected.
        assessmentRiskPhraseTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        checkSIEICode(riskPhraseID.longValue());
        // save covers every flagged row, not just this one, so other pending inserts are written
        // too.
        save();
        return new Integer(rowId);
    }

    /**
     * Only the three display cells change; the row's key stays as it was, and save inserts a link
     * only if that key is not yet stored for the assessment.
     */
    public void riskPhraseSaved(Integer rowId, Long riskPhraseID, String code, String phrase, String sieiCode)
            throws Exception {
        assessmentRiskPhraseModel.setValueAt(code, rowId.intValue(), 0);
        assessmentRiskPhraseModel.setValueAt(phrase, rowId.intValue(), 1);
        assessmentRiskPhraseModel.setValueAt(sieiCode, rowId.intValue(), 2);
        checkSIEICode(riskPhraseID.longValue());
        save();
    }

    // Show previous risk phrase
    public void previousRecord(RiskPhraseDetails details, Integer rowIdParam) throws Exception {
        // Moves to the row above rowIdParam, so the caller must not pass 0. Next is always enabled
        // here, because the row just left lies below.
        int rowId = rowIdParam.intValue() - 1;
        assessmentRiskPhraseTable.clearSelection();
        assessmentRiskPhraseTable.addRowSelectionInterval(rowId, rowId);
        long riskPhraseID = ((Long) assessmentRiskPhraseModel.getKeyValueAt(rowId, 0)).longValue();
        boolean enablePrevious = true;
        if (rowId == 0)
            enablePrevious = false;
        details.find(rowId, riskPhraseID, enablePrevious, true);
    }

    // Show next Risk Phrase
    public void nextRecord(RiskPhraseDetails details, Integer rowIdParam) throws Exception {
        // Mirrors previousRecord one row down: previous stays enabled, and next is disabled on
        // reaching the last row, for example when moving from row 3 to row 4 of 5.
        int rowId = rowIdParam.intValue() + 1;
        assessmentRiskPhraseTable.clearSelection();
        assessmentRiskPhraseTable.addRowSelectionInterval(rowId, rowId);
        long riskPhraseID = ((Long) assessmentRiskPhraseModel.getKeyValueAt(rowId, 0)).longValue();
        boolean enableNext = true;
        if (rowId == assessmentRiskPhraseModel.getRowCount() - 1) {
            enableNext = false;
        }
        details.find(rowId, riskPhraseID, true, enableNext);
    }

    /**
     * Only the two buttons change; the table can still be selected and opened for details.
     */
    public void setUpdateable(boolean updateable) {
        addButton.setEnabled(updateable);
        deleteButton.setEnabled(updateable);
    }

    public void init() {
    }

    /**
     * Empties rows, keys and pending flags in memory without touching the database.
     */
    public void clear() {
        assessmentRiskPhraseModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Stores the assessment so the query, later saves and deletions target it, then reloads.
     */
    public void find(long assessmentID) {
        this.assessmentID = assessmentID;
        find();
    }

    /**
     * Shows the wait cursor on the frame, panel and header during the reload. A query failure is
     * shown in a dialog rather than thrown, and the cursors are restored afterwards in either
     * case.
     */
    public void find() {
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        assessmentRiskPhraseTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            assessmentRiskPhraseModel.executeQuery();
            setColumnSizes();
            setColumnCells();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // With no rows the model is reset. Otherwise the first row is selected and the table takes
        // focus, so Enter and the arrow keys work at once.
        if (assessmentRiskPhraseModel.getRowCount() < 1) {
            assessmentRiskPhraseModel.clear();
            assessmentRiskPhraseModel.clear();
            setColumnSizes();
            setColumnCells();
        } else {
            assessmentRiskPhraseTable.addRowSelectionInterval(0, 0);
            assessmentRiskPhraseTable.requestFocus();
        }
        parentFrame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        assessmentRiskPhraseTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Closes any chooser opened earlier before creating a new one, so only the newest stays open
     * from here; construction errors are shown, not thrown.
     */
    public void add() {
        if (chooseRiskPhrase != null) {
            chooseRiskPhrase.close();
        }
        // Stop editing the cell
        if (assessmentRiskPhraseTable.isEditing()) {
            ((DefaultCellEditor) assessmentRiskPhraseTable.getCellEditor()).stopCellEditing();
        }

        try {
            chooseRiskPhrase = new ChooseRiskPhrase(this, parentFrame);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Inserts one statement below the current selection unless its ID is already listed, in which
     * case nothing changes. The row stays flagged and is written only when save runs.
     */
    public void showRiskPhrase(Long riskPhraseID, String riskCode, String riskPhrase, String sieiCode) {
        boolean exists = false;
        long ID = 0;
        // A linear scan that compares each row's stored ID with the one offered.
        for (int i = 0; i < assessmentRiskPhraseModel.getRowCount(); i++) {
            ID = ((Long) assessmentRiskPhraseModel.getKeyValueAt(i, 0)).longValue();
            if (ID == riskPhraseID.longValue()) {
                exists = true;
                break;
            }
        }
        if (exists) {
            return;
        }
        int rowId = 0;
        // getSelectedRow returns -1 with nothing selected, so adding 1 still gives row 0; with row
        // 4 selected the new row goes to 5.
        if (assessmentRiskPhraseModel.getRowCount() > 0) {
            rowId = assessmentRiskPhraseTable.getSelectedRow();
            rowId++;
        }
        assessmentRiskPhraseModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // The selection is set to the new row before its cells are filled, so the next insert in a
        // batch lands after this one.
        assessmentRiskPhraseTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        assessmentRiskPhraseModel.setKeyValueAt(riskPhraseID, rowId, 0);
        assessmentRiskPhraseModel.setValueAt(riskCode, rowId, 0);
        assessmentRiskPhraseModel.setValueAt(riskPhrase, rowId, 1);
        assessmentRiskPhraseModel.setValueAt(sieiCode, rowId, 2);
        checkSIEICode(riskPhraseID.longValue());
    }

    /**
     * Batch form of showRiskPhrase. Each inner vector holds ID, code, statement and SIEI code at
     * positions 0 to 3. An entry whose ID is already listed is skipped, and that includes an ID
     * added earlier in the same batch.
     */
    @SuppressWarnings("unchecked")
    public void showRiskPhrases(Vector<Vector<Object>> selectedRiskPhrases) {
        for (int s = 0; s < selectedRiskPhrases.size(); s++) {
            Vector<Object> selectedRiskPhrase = (Vector<Object>) selectedRiskPhrases.elementAt(s);
            Long riskPhraseID = (Long) selectedRiskPhrase.elementAt(0);
            String riskCode = (String) selectedRiskPhrase.elementAt(1);
            String riskPhrase = (String) selectedRiskPhrase.elementAt(2);
            String sieiCode = (String) selectedRiskPhrase.elementAt(3);
            boolean exists = false;
            long ID = 0;
            for (int i = 0; i < assessmentRiskPhraseModel.getRowCount(); i++) {
                ID = ((Long) assessmentRiskPhraseModel.getKeyValueAt(i, 0)).longValue();
                if (ID == riskPhraseID.longValue()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                int rowId = 0;
                if (assessmentRiskPhraseModel.getRowCount() > 0) {
                    rowId = assessmentRiskPhraseTable.getSelectedRow();
                    rowId++;
                }
                assessmentRiskPhraseModel.addRow(rowId);
                setColumnSizes();
                setColumnCells();
                assessmentRiskPhraseTable.addRowSelectionInterval(rowId, rowId);
                scrollRowToVisible(rowId);
                assessmentRiskPhraseModel.setKeyValueAt(riskPhraseID, rowId, 0);
                assessmentRiskPhraseModel.setValueAt(riskCode, rowId, 0);
                assessmentRiskPhraseModel.setValueAt(riskPhrase, rowId, 1);
                assessmentRiskPhraseModel.setValueAt(sieiCode, rowId, 2);
                checkSIEICode(riskPhraseID.longValue());
            }
        }
    }

    public void chooseRiskPhraseClosed() {
    }

    /**
     * Sets the target assessment first, so rows flagged by clonePhrases are inserted against the
     * new ID.
     */
    public void save(long assessmentID) throws Exception {
        this.assessmentID = assessmentID;
        save();
    }

    /**
     * If an insert fails, the exception propagates and the pending list is left as it was, so a
     * later save retries every flagged row. Rows already written are then found by the existence
     * check and are not inserted twice.
     */
    public void save() throws Exception {
        // Stop editing the cell
        if (assessmentRiskPhraseTable.isEditing()) {
            ((DefaultCellEditor) assessmentRiskPhraseTable.getCellEditor()).stopCellEditing();
        }
        try {
            assessmentRiskPhraseModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Asks for confirmation, then removes each selected row; links already stored are deleted from
     * the database at once rather than on save.
     */
    public void delete() throws Exception {
        // Stop editing the cell
        if (assessmentRiskPhraseTable.isEditing()) {
            ((DefaultCellEditor) assessmentRiskPhraseTable.getCellEditor()).stopCellEditing();
        }
        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }
        int rowId = 0;
        if (assessmentRiskPhraseTable.getSelectedRowCount() > 0) {// Record
            // selected?
            rowId = assessmentRiskPhraseTable.getSelectedRow();
            int[] selectRows = assessmentRiskPhraseTable.getSelectedRows();

            // Walks the selection from the highest index down, using the array taken before any
            // removal, so deleting a row never shifts an index still to be processed.
            for (int i = assessmentRiskPhraseTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    assessmentRiskPhraseModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each removal the row above the deleted one is selected, or row 0 if the
                // first row went, so the selection stays next to the deletion.
                if (assessmentRiskPhraseModel.getRowCount() > 0) {
                    assessmentRiskPhraseTable.clearSelection();
                    if (rowId == 0) {
                        assessmentRiskPhraseTable.addRowSelectionInterval(0, 0);
                    } else {
                        assessmentRiskPhraseTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else // No Row Selected
        {
            // The delete button's listener shows this message in an error dialog.
            throw new Exception("No Row Selected");
        }
    }

    public void help(String helpURL) {
        new Help(parentFrame, helpURL);
    }

    /**
     * True while any row is flagged as pending, including rows flagged only by a cell update or by
     * clonePhrases.
     */
    public boolean modified() {
        return assessmentRiskPhraseModel.modified();
    }

    /**
     * Flags every current row so that a following save(long) with another assessment ID inserts
     * each link for that assessment; rows already linked to it are skipped by save.
     */
    public void clonePhrases() {
        assessmentRiskPhraseModel.clonePhrases();
    }

    // /////////////////////////////////////////
    //
    // TableModel for the Assessment - Risk
    // Phrase
    //
    // /////////////////////////////////////////
    @SuppressWarnings("rawtypes")
    class AssessmentRiskPhraseModel extends AbstractTableModel {
        /**
         * Column headers in model order; indices 0 to 2 match the entries of each display row and
         * the sort choices in executeQuery.
         */
        String[] columnNames = { "Code", "Hazard Statement", "SIEI Code" };
        /**
         * rows and keys run in parallel: entry i of keys holds the ID for entry i of rows, so each
         * insert and delete must change both at the same index.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        // Columns in the Key are defined in the following order:
        // riskPhraseID
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Positions of rows that save must consider. They are indices, not IDs, so addRow and
         * deleteRow shift them to stay aligned with rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        public AssessmentRiskPhraseModel() {
        }

        /**
         * Replaces all three vectors, which drops any unsaved rows, then reads the assessment's
         * linked statements in the chosen order.
         */
        public void executeQuery() throws Exception {
            // Initialise the rows
            rows = new Vector<Vector<Object>>();
            // Initialise the keys
            keys = new Vector<Vector<Object>>();
            // Initialise the modifications
            modifiedRows = new Vector<Integer>();

            // The left join starts from the link table, so a link whose statement row is missing
            // still appears, with null text and an ID of 0, since getLong returns 0 for SQL NULL.
            String query = " select tblRiskPhrase.ID," +
                    "\t     tblRiskPhrase.RiskCode," +
                    "\t     tblRiskPhrase.RiskPhrase," +
                    "\t     tblRiskPhrase.SkinCode," +
                    "\t     tblRiskPhrase.InhalationCode," +
                    "        tblRiskPhrase.EyesCode," +
                    "\t     tblRiskPhrase.IngestionCode" +
                    " from   tblAssessmentRiskPhrase left join tblRiskPhrase on " +
                    "     tblRiskPhrase.ID = tblAssessmentRiskPhrase.RiskPhraseID" +
                    " where  tblAssessmentRiskPhrase.AssessmentID = " + assessmentID;
            // Set sorting if required
            if (sortColumn == 0) {
                query = query + " order by tblRiskPhrase.RiskCode " + sortDirection;
            }
            if (sortColumn == 1) {
                query = query + " order by tblRiskPhrase.RiskPhrase " + sortDirection;
            }
            // Sorting on the combined code orders by its four parts in the same sequence in which
            // they are joined below.
            if (sortColumn == 2) {
                query = query +
                        " order by tblRiskPhrase.SkinCode " + sortDirection +
                        ", tblRiskPhrase.InhalationCode " + sortDirection +
                        ", tblRiskPhrase.EyesCode " + sortDirection +
                        ", tblRiskPhrase.IngestionCode " + sortDirection;
            }
            try {
                // Uses the shared statement held in Params; under JDBC, running a new query on a
                // statement closes its previous result set.
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()) {
                    // Get key
                    long riskPhraseID = resultSet.getLong(1);
                    String riskCode = resultSet.getString(2);
                    String riskPhrase = resultSet.getString(3);
                    String skinCode = resultSet.getString(4);
                    String inhalationCode = resultSet.getString(5);
                    String eyesCode = resultSet.getString(6);
                    String ingestionCode = resultSet.getString(7);
                    // Fields are trimmed so that padding stored in the database does not show in
                    // the table or in the combined code.
                    if (riskCode != null) {
                        riskCode = riskCode.trim();
                    }
                    if (riskPhrase != null) {
                        riskPhrase = riskPhrase.trim();
                    }
                    if (skinCode != null) {
                        skinCode = skinCode.trim();
                    }
                    if (inhalationCode != null) {
                        inhalationCode = inhalationCode.trim();
                    }
                    if (eyesCode != null) {
                        eyesCode = eyesCode.trim();
                    }
                    if (ingestionCode != null) {
                        ingestionCode = ingestionCode.trim();
                    }
                    // The SIEI code is the four codes joined in order, with nulls dropped: skin X,
                    // inhalation null, eyes Y and ingestion Z give XYZ.
                    String sieiCode = (skinCode == null ? "" : skinCode) + (inhalationCode == null ? "" : inhalationCode)
                            + (eyesCode == null ? "" : eyesCode) + (ingestionCode == null ? "" : ingestionCode);
                    // Add the record to the rows Vector
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(riskCode);
                    newRow.addElement(riskPhrase);
                    newRow.addElement(sieiCode);
                    rows.addElement(newRow);
                    // Save the key
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Long(riskPhraseID));
                    keys.addElement(newKey);
                }
                resultSet.close();
            } catch (SQLException ex) {
                // SQL failures are rethrown as a plain Exception whose message carries the SQL
                // state and the vendor error code, for find() to show.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                        + ex.getErrorCode());
            }
            try {
                // A null event makes JTable treat the whole model as changed: it clears the
                // selection and rebuilds its columns, losing custom widths and renderers. That is
                // why the panel sets them again after each such call.
                fireTableChanged(null); // tell the listeners a new table has
                // arrived.
            } catch (Exception ex) {
                // Ignored
            }
        }

        /**
         * Resets the model in memory only; the database is not touched.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null); // tell the listeners a new table has
                // arrived.
            } catch (Exception ex) {
                // Ignored
            }

        }

        /**
         * Inserts an empty row and key at rowId and flags the row. Flags at or after rowId move
         * down one first: with flags {1, 3}, inserting at 2 gives {1, 4}, and then 2 is added.
         */
        public void addRow(int rowId) {
            // Adjust the modifiedRows Vector
            int row;
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = ((Integer) modifiedRows.elementAt(i)).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            // Add the row to the jTable
            // Set the columns to null
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            // insertElementAt accepts any rowId up to the current size; at the size it appends.
            rows.insertElementAt(newRow, rowId);
            // Set the key columns to null
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            // Flag this row as modified
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null); // tell the listeners a new table has
                // arrived.
            } catch (Exception ex) {
                // Ignored
            }
        }

        /**
         * If the row is already linked in the database, that link is deleted at once; a row held
         * only in memory is just dropped. The flags are then fixed: with flags {1, 4, 2}, deleting
         * row 2 removes 2 and moves 4 to 3, giving {1, 3}.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                if (checkDBRow(rowId)) {
                    // Get the tblRiskPhrase ID
                    long riskPhraseID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                    String delete = " delete from tblAssessmentRiskPhrase" +
                            " where  AssessmentID = " + assessmentID +
                            " and    RiskPhraseID = " + riskPhraseID;
                    Params.db_statement.executeUpdate(delete);
                }
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                        + ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }
            // Remove the row from the list of modified rows
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Passing an Integer object calls remove(Object), which removes by value instead
                // of treating the number as a position.
                modifiedRows.remove(new Integer(rowId));
            }
            // Adjust the modifiedRows Vector
            int row;
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = ((Integer) modifiedRows.elementAt(i)).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // Unlike addRow, this fires a row-level event, so the table keeps its columns and
            // shifts its own selection.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Inserts a link for each flagged row that is not yet in the database. Rows already linked
         * need nothing, because the link table holds only the two IDs. The flags are cleared only
         * after every row has succeeded.
         */
        public void save() throws Exception {
            String saveStatement = "";
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = ((Integer) modifiedRows.elementAt(row)).intValue();
                // Get the Risk Phrase ID
                long riskPhraseID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                try {
                    if (!checkDBRow(rowId)) {
                        // There was no record in the DB, so an insert
                        // statement is issued
                        saveStatement = " insert into tblAssessmentRiskPhrase" +
                                "   (AssessmentID," +
                                "    RiskPhraseID)" +
                                " values (" + assessmentID + "," + riskPhraseID + ")";
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                                    + ex.getErrorCode());
                        }
                    }

                } catch (Exception e) {
                    throw e;
                }
            }
            modifiedRows = new Vector<Integer>();
        }

        // Check if the selected row already exists on the DB
        private boolean checkDBRow(int rowId) throws Exception {
            // Returns true when a link for this row's ID and the current assessment exists; a row
            // whose key is still null counts as not stored.
            boolean DBrecord = false;
            long riskPhraseID;
            // Get the Risk Phrase ID
            if (getKeyValueAt(rowId, 0) == null) {
                return DBrecord;
            }
            riskPhraseID = ((Long) getKeyValueAt(rowId, 0)).longValue();
            try {
                // select 0 only tests whether a row exists; the returned value is never read.
                String query = " select 0" +
                        " from   tblAssessmentRiskPhrase" +
                        " where  AssessmentID = " + assessmentID +
                        " and    RiskPhraseID = " + riskPhraseID;
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    DBrecord = true;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                        + ex.getErrorCode());
            }
            return DBrecord;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rows.size();
        }

        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            }
            return "";
        }

        /**
         * All three columns report String, so the table uses text rendering; any other index falls
         * back to Object.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return String.class;
            }
            if (column == 2) {
                return String.class;
            }
            return Object.class;
        }

        /**
         * No cell can be edited in the table; changes come only through the panel's methods.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Keys hold a single column, and every call in this class passes 0 for aColumn.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = (Vector<Object>) keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Neither flags the row nor notifies listeners; callers rely on addRow or setValueAt for
         * that.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * Any cell write flags its row as pending and repaints only that cell, without a full
         * table change.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        public void clonePhrases() {
            // Flags rows by index and skips ones already flagged, so each index appears once.
            for (int row = 0; row < keys.size(); row++) {
                if (modifiedRows.indexOf(new Integer(row)) < 0) {
                    modifiedRows.addElement(new Integer(row));
                }
            }
        }
    }
}
