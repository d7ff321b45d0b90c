/*
 * Shows the alias names of one substance in a one-column editable table and keeps them in step
 * with tblSubstanceAlias. find(long) stores the substance key and the inner model reloads the
 * rows. Add, edit and header-sort work on the model, which records changed row indexes in
 * modifiedRows until save(long) writes them back. Delete removes stored rows from the database at
 * once. The outer panel's substanceID, sortColumn and sortDirection are read by the model each
 * time it builds SQL, so find(long) or save(long) must set the key first.
 */
package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;


import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class SubstanceAlias extends JPanel {

    private Object parent;
    private JFrame parentFrame; // Reference to top level frame - used for error dialogs
    /**
     * Put into every query the model builds; it stays 0 until find(long) or save(long) sets it.
     */
    private long substanceID;
    private SubstanceAliasModel substanceAliasModel;
    private JTable substanceAliasTable;
    private JScrollPane substanceAliasTableScrollPane;
    /**
     * Model column index used to sort; the model only adds an order by clause when this is 0.
     */
    private int sortColumn;
    /**
     * Either "asc" or "desc"; it is appended as-is to the query's order by clause.
     */
    private String sortDirection;
    /**
     * Set by the selection listener to the lowest selected index; a cleared selection (index -1)
     * leaves it unchanged.
     */
    private int selectedRow;
    private int previousSelectedRow;
    private KeyEvent lastKeyEvent;
    private boolean updateable;

    // Controls
    private JButton addButton;
    private JButton deleteButton;

    /**
     * Builds the table before the layout so resultsTable can set up column 0. That column exists
     * even with no rows, because the model always reports one column.
     */
    SubstanceAlias(Object parent, JFrame parentFrame) {

        this.substanceAliasModel = new SubstanceAliasModel();
        this.substanceAliasTable = new JTable(substanceAliasModel);
        this.substanceAliasTableScrollPane = new JScrollPane(substanceAliasTable);
        this.sortColumn = 0;
        this.sortDirection = "asc";

        this.selectedRow = 0;
        this.previousSelectedRow = 0;

        this.updateable = true;

        this.addButton = new JButton(Images.addIcon);
        this.deleteButton = new JButton(Images.deleteIcon);

        this.parent = parent;
        this.parentFrame = parentFrame;

        resultsTable();

        // Lay out the panel
        this.setLayout(new BorderLayout(0, 5));
        // add control panel
        this.add(setupControlPanel(), BorderLayout.NORTH);
        // add scrollpane
        this.add(substanceAliasTableScrollPane, BorderLayout.CENTER);
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private JPanel setupControlPanel() {

        //Add button
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        // Any exception from add() is shown in an error dialog rather than passed to Swing.
        addButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {

                try {
                    add();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(SubstanceAlias.this.parentFrame,
                            ex.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        //Delete button
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        // Errors from delete(), including the "No Row Selected" case, end up in this dialog.
        deleteButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {

                try {
                    delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(SubstanceAlias.this.parentFrame,
                            ex.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        return buttonPanel;
    }

    /**
     * Sets the viewport size and the column setup, then hooks header clicks to sorting and row
     * selection to the selectedRow bookkeeping.
     */
    private void resultsTable() {

        substanceAliasTable.setPreferredScrollableViewportSize(new Dimension(200, 250));

        setColumnSizes();
        setColumnCells();

        substanceAliasTable.setShowHorizontalLines(false);

        //Sort data on column
        JTableHeader th = substanceAliasTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                TableColumnModel columnModel = substanceAliasTable.getColumnModel();
                // The click's x position gives the view column, which is then mapped to the model
                // column; a click past the last column gives -1 and is ignored.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = substanceAliasTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Editing is stopped first so that a value still in the editor reaches the
                    // model and counts in modified() before the discard prompt.
                    stopEditing();
                    if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
                    // A click on the sorted column flips its direction (asc to desc, desc to asc);
                    // a click on another column starts it at asc.
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // Reloading rebuilds the model, which drops all unsaved edits and the
                    // modifiedRows record.
                    find();
                }
            }
        });

        // Register to receive row selection events
        substanceAliasTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                // Remember selected row
                if (SubstanceAlias.this.selectedRow < 0) {
                    SubstanceAlias.this.previousSelectedRow = 0;
                } else {
                    SubstanceAlias.this.previousSelectedRow = SubstanceAlias.this.selectedRow;
                }
                // The min selection index is -1 when nothing is selected, and then only
                // previousSelectedRow changes.
                int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
                if (row >= 0) {
                    SubstanceAlias.this.selectedRow = row;
                }
            }
        });
    }

    /**
     * Called after each full model reload. fireTableChanged(null) makes the JTable rebuild its
     * columns from the model, which drops the width set here.
     */
    private void setColumnSizes() {

        TableColumn column = null;
        // Alias Name
        column = substanceAliasTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);
    }

    /**
     * Re-applied after each full reload for the same reason as the widths, since the rebuilt
     * column loses its renderer and editor.
     */
    private void setColumnCells() {

        //Set up tool tips for column headers.
        TableCellRenderer headerRenderer = substanceAliasTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Substance Alias'");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

        // Alias Name
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Alias name");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        substanceAliasTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        TextField aliasName = new TextField();
        CellEditor editor = new CellEditor(aliasName);
        // One click on a cell starts editing.
        editor.setClickCountToStart(1);
        substanceAliasTable.getColumnModel().getColumn(0).setCellEditor(editor);

    }

    // Ensure row is visible
    private void scrollRowToVisible(int row) {
        // Moves the viewport so the row's first cell sits at the top-left corner, then repaints
        // the application frame in Params.
        JViewport viewport = substanceAliasTableScrollPane.getViewport();
        Rectangle rect = substanceAliasTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    // Edit cell
    private void editCell(final int row, final int column) {
        // Deferred to the event queue so it runs after the table has handled the pending model
        // events. It then selects the row, opens the editor and gives focus to the editor's
        // component.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                substanceAliasTable.clearSelection();
                substanceAliasTable.addRowSelectionInterval(row, row);
                substanceAliasTable.editCellAt(row, column);
                substanceAliasTable.requestFocus();
                ((DefaultCellEditor) substanceAliasTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    // Set updateable property
    public void setUpdateable(boolean updateable) {
        // Only the buttons are enabled or disabled here; isCellEditable still returns true for
        // every cell.
        this.updateable = updateable;
        addButton.setEnabled(updateable);
        deleteButton.setEnabled(updateable);
    }

    public void init() {

    }

    /**
     * Empties the model and re-applies the column setup that the full table-change event reset.
     */
    public void clear() {

        substanceAliasModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    // Find substance aliases for substance
    public void find(long substanceID) {

        this.substanceID = substanceID;
        find();
    }

    /**
     * Load errors appear in a dialog instead of being thrown. The first row is selected only when
     * at least one row was loaded.
     */
    public void find() {

        try {
            substanceAliasModel.executeQuery();
            setColumnSizes();
            setColumnCells();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame,
                    e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        if (substanceAliasModel.getRowCount() > 0) {
            substanceAliasTable.addRowSelectionInterval(0, 0);
        }
    }

    // Add table row
    public void add() {

        // Commits a pending edit before the insert shifts row indexes, so the value lands on the
        // row it was typed into.
        if (substanceAliasTable.isEditing()) {
            ((CellEditor) substanceAliasTable.getCellEditor()).stopCellEditing();
        }

        // Find selected row
        int rowID = 0;
        // The new row goes just below the selected one, or at the top when nothing is selected.
        // For example, selected row 2 gives a new row at 3.
        if (substanceAliasTable.getSelectedRowCount() > 0) {
            rowID = substanceAliasTable.getSelectedRow();
            rowID++;
        }
        substanceAliasModel.addRow(rowID);
        setColumnSizes();
        setColumnCells();
        // The full table-change event from addRow clears the selection, so the new row is selected
        // again here.
        substanceAliasTable.addRowSelectionInterval(rowID, rowID);

        // Ensure row is visible
        scrollRowToVisible(rowID);
        // edit cell
        editCell(rowID, 0);

    }

    public void save(long substanceID) throws Exception {

        // New rows are inserted under this key, so it must be the substance the table was loaded
        // for.
        this.substanceID = substanceID;
        save();
    }

    // Save new data to database
    private void save() throws Exception {

        // Commits the open editor so its value is part of what the model saves. Exceptions from
        // the model reach the caller unchanged.
        if (substanceAliasTable.isEditing()) {
            ((CellEditor) substanceAliasTable.getCellEditor()).stopCellEditing();
        }

        try {
            substanceAliasModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    // Delete row(s) from table
    public void delete() throws Exception {

        //  Stop editing if a cell is being edited
        if (substanceAliasTable.isEditing()) {
            ((CellEditor) substanceAliasTable.getCellEditor()).stopCellEditing();

        }
        // Nothing is deleted unless the user answers Yes.
        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }

        // Find selected row
        int rowID = 0;
        if (substanceAliasTable.getSelectedRowCount() > 0) {
            rowID = substanceAliasTable.getSelectedRow();
            // Indexes are captured before the loop and used from highest to lowest, so deleting
            // one row never shifts a row still waiting. With rows 1 and 3 selected, 3 goes first,
            // then 1.
            int[] selectRows = substanceAliasTable.getSelectedRows();
            for (int i = substanceAliasTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowID = selectRows[i];
                try {
                    substanceAliasModel.deleteRow(rowID);
                } catch (Exception e) {
                    throw e;
                }
                // Reselect rows
                if (substanceAliasModel.getRowCount() > 0) {
                    substanceAliasTable.clearSelection();
                    if (rowID == 0) {
                        substanceAliasTable.addRowSelectionInterval(0, 0);
                    } else {
                        substanceAliasTable.addRowSelectionInterval(rowID - 1, rowID - 1);
                    }
                }
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    public boolean modified() {

        return substanceAliasModel.modified();
    }

    /**
     * Commits any open cell edit to the model; the header click calls it before checking
     * modified().
     */
    public void stopEditing() {

        if (substanceAliasTable.isEditing()) {
            ((CellEditor) substanceAliasTable.getCellEditor()).stopCellEditing();
        }
    }

    // The table data model
    class SubstanceAliasModel extends AbstractTableModel {

        String query;
        String countQuery;

        ResultSet resultSet;
        String columnNames[] = {"Alias Name"};
        Vector rows = new Vector();
        Vector keys = new Vector();
        Vector<Integer> modifiedRows = new Vector<Integer>();

        public SubstanceAliasModel() {
        }

        /**
         * Resets all three vectors first, then loads ID and Name for the current substance. Names
         * are trimmed and a null name stays null.
         */
        public void executeQuery() throws Exception {

            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector<Integer>();

            query = " select ID,"
                    + "\t Name"
                    + " from   tblSubstanceAlias"
                    + " where  SubstanceID = " + SubstanceAlias.this.substanceID;

            // Order by
            if (SubstanceAlias.this.sortColumn == 0) {
                query += " order by Name " + SubstanceAlias.this.sortDirection;
            }

            try {
                resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()) {
                    int ID = resultSet.getInt(1);
                    String name = resultSet.getString(2);
                    if (name != null) {
                        name = name.trim();
                    }

                    // Tablerow
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(name);
                    rows.addElement(newRow);

                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Integer(ID));
                    keys.addElement(newKey);
                }
                resultSet.close();
            } catch (SQLException ex) {
                // SQL errors are rethrown with their message, SQLState and vendor code in one
                // text.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            try {
                // A null event is a full structure change, which is why callers re-apply the
                // column sizes and cells afterwards.
                fireTableChanged(null); // Tell the listeners a new table has arrived.
            } catch (Exception e) {
            }
        }

        // Clear table
        public void clear() {

            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        // Add row to data model
        public void addRow(int rowID) {

            // Update modifiedRows vector
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = ((Integer) modifiedRows.elementAt(i)).intValue();
                if (row >= rowID) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            // Add an empty row
            Vector<Object> newRow = new Vector<Object>();
            // The null name and null key mark the row as new: checkDBRow returns false for it, so
            // save inserts it.
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowID);
            // Add an empty key
            Vector<Object> newKey = new Vector();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowID);

            if (modifiedRows.indexOf(new Integer(rowID)) < 0) {
                modifiedRows.addElement(new Integer(rowID));
            }
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        // Delete row from data model
        public void deleteRow(int rowID) throws Exception {
            // Delete row from relation
            try {
                if (checkDBRow(rowID)) {
                    int ID = ((Integer) getKeyValueAt(rowID, 0)).intValue();
                    String delete
                            = " delete from tblSubstanceAlias"
                            + " where  SubstanceID = " + SubstanceAlias.this.substanceID
                            + " and    ID = " + ID;

                    Params.db_statement.executeUpdate(delete);
                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }

            if (modifiedRows.indexOf(new Integer(rowID)) >= 0) {
                modifiedRows.remove(new Integer(rowID));
            }
            // Update modifiedRows vector
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = ((Integer) modifiedRows.elementAt(i)).intValue();
                if (row > rowID) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            rows.removeElementAt(rowID);
            keys.removeElementAt(rowID);
            // A row-deleted event keeps the existing columns, so delete() does not re-apply the
            // column setup.
            fireTableRowsDeleted(rowID, rowID);
        }

        // Save data back to database
        public void save() throws Exception {

            String saveStatement = "";
            // Process all rows that have been modified
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowID = ((Integer) modifiedRows.elementAt(row)).intValue();

                // Mandatory fields
                if (((String) getValueAt(rowID, 0)) == null || ((String) getValueAt(rowID, 0)).equals("")) {
                    throw new Exception("Enter an alias name");
                }
                // Alias name is passed to the database as a bound value
                String name = (String) getValueAt(rowID, 0);

                int ID = 0;
                try {
                    if (checkDBRow(rowID)) {
                        ID = ((Integer) getKeyValueAt(rowID, 0)).intValue();
                        saveStatement
                                = " update tblSubstanceAlias"
                                + " set    Name = ?"
                                + " where  SubstanceID = " + SubstanceAlias.this.substanceID
                                + " and    ID = " + ID;
                        try {
                            executeNameStatement(saveStatement, name);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    } // No record
                    else {
                        // Find next ID value
                        try {
                            // A new row's ID is the next ID for this substance; it is stored in
                            // the key before the insert runs. If the insert then fails, checkDBRow
                            // finds no record for that key, so the next save inserts again with a
                            // freshly computed ID.
                            ID = this.getID();
                            setKeyValueAt(new Integer(ID), rowID, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement
                                = " insert into tblSubstanceAlias   "
                                + "(SubstanceID,"
                                + "    ID,"
                                + "    Name)"
                                + " values ("
                                + SubstanceAlias.this.substanceID + ","
                                + ID + ","
                                + "?)";
                        try {
                            executeNameStatement(saveStatement, name);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            modifiedRows = new Vector<Integer>();
        }

        // Execute a statement with the alias name as its single parameter
        private void executeNameStatement(String statement, String name) throws SQLException {

            PreparedStatement preparedStatement = Params.db_statement.getConnection().prepareStatement(statement);
            try {
                preparedStatement.setString(1, name);
                preparedStatement.executeUpdate();
            } finally {
                preparedStatement.close();
            }
        }

        // Check if record for row exists in database
        private boolean checkDBRow(int rowID) throws Exception {

            boolean DBrecord = false;
            if (getKeyValueAt(rowID, 0) != null) {
                int ID = ((Integer) getKeyValueAt(rowID, 0)).intValue();
                try {
                    String query
                            = " select 0"
                            + " from   tblSubstanceAlias"
                            + " where  SubstanceID = " + SubstanceAlias.this.substanceID
                            + " and    ID = " + ID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }
            return DBrecord;
        }

        // Find next ID for new row
        public int getID() throws Exception {

            int ID = 0;
            String query
                    = " select MAX(ID)"
                    + " from   tblSubstanceAlias"
                    + " where  SubstanceID = " + SubstanceAlias.this.substanceID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    ID = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            ID++;
            return ID;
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
            } else {
                return "";
            }
        }

        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            } else {
                return Object.class;
            }
        }

        // mandatory functions
        public boolean isCellEditable(int row, int column) {

            // Every cell accepts edits, even when setUpdateable(false) has disabled the buttons.
            return true;
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
                Vector key = (Vector) keys.elementAt(aRow);
                return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector row = (Vector) rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setKeyValueAt(Object value, int row, int column) {

            Vector keyRow = (Vector) keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        // Update JTable data model value
        public void setValueAt(Object value, int row, int column) {

            // Keep track of modified rows
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            Vector dataRow = (Vector) rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        // Check if table has been modified
        public boolean modified() {

            if (this.modifiedRows.isEmpty()) {
                return false;
            }
            return true;
        }

    }
}
