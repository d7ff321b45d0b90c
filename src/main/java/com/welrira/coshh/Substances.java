/*
 * A Swing panel that lists substance names from tblSubstance fifty at a time and lets the user
 * sort, page, open, add and delete them, handing single substances to a SubstanceDetails dialog.
 * The inner SubstancesModel builds a select and a count query from the panel's whereClause,
 * sortColumn and sortDirection fields. It re-runs the select for every page and steps past earlier
 * records, holding names and IDs in two parallel vectors. A search or a header click calls
 * substanceSearch, which reloads from the first page, and the arrow buttons step between pages.
 * Each reload fires a null table event that makes the JTable rebuild its columns and clear its
 * selection, so setColumnSizes, setColumnCells and a row selection are applied again after every
 * load.
 */
package com.welrira.coshh;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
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
 * Substances screen: a paged, searchable list of tblSubstance names. SubstanceSearchDetails
 * supplies the filter through substanceSearch(String); SubstanceDetails shows and edits one
 * substance and reports back through substanceSaved/substanceAdded.
 */
class Substances extends JPanel {

    /**
     * Table model holding one page of names plus the matching IDs; every query, page step and row
     * change goes through it, and the table and scroll pane below are built on it.
     */
    private SubstancesModel substancesModel = new SubstancesModel();
    private JTable          substancesTable = new JTable(substancesModel);

    /**
     * The scroll pane is kept in a field so scrollRowToVisible can move its viewport.
     */
    private JScrollPane  substancesTableScrollPane = new JScrollPane(substancesTable);

    /**
     * Page arrows, created in setupNavigationPanel, hidden while the list is empty and enabled
     * from the model's firstRecordSetRow and endOfRecords after each page load.
     */
    private JButton  navigateBack;
    private JButton  navigateForward;
    /**
     * Text is set by loadRecordSet, e.g. "Records 51 to 100 [of 120]".
     */
    private JLabel   navigateLabel   = new JLabel();

    /**
     * Created on the first call to find and reused by later calls.
     */
    private SubstanceSearchDetails substanceSearchDetails;

    /**
     * Filter from SubstanceSearch, e.g. " where (Name like '%acid%' or ID in (...))". It uses bare
     * column names, so the queries below read tblSubstance without an alias.
     */
    private String whereClause         = null;

    /**
     * Model column index of the sort; only column 0 exists, and executeQuery adds "order by Name"
     * only when it is 0.
     */
    private int    sortColumn          = 0;
    private String sortDirection       = "asc";

    /**
     * Kept by the selection listener: selectedRow is the lowest selected index, or -1 when nothing
     * is selected, and previousSelectedRow is the value it held before the latest change, which
     * the Enter handler needs.
     */
    private int      selectedRow       = 0;
    private int      previousSelectedRow = 0;

    /**
     * Builds the table and its handlers, then the navigation panel, and places the table in the
     * centre with the page controls below it, 10 pixels apart and inset 150 pixels on each side.
     */
    Substances () {

        // ---- Results pane
        resultsTable();

        // ---- Navigation pane
        JPanel navigationPanel = setupNavigationPanel();

        // ---- Substances
        setLayout(new BorderLayout(0,10));
        add(substancesTableScrollPane , BorderLayout.CENTER);
        add(navigationPanel           , BorderLayout.SOUTH );
        setBorder(new EmptyBorder(10,150,5,150));
    }

    /**
     * Sets the table's size, its column layout and every listener on the table and its header;
     * called once from the constructor.
     */
    private void resultsTable() {

        // ---- Table
        substancesTable.setPreferredScrollableViewportSize(new Dimension(400, 450));

        // ---- Table columns and cells
        setColumnSizes();
        setColumnCells();

        // ---- Horizontal lines
        substancesTable.setShowHorizontalLines(false);

        // ---- Set up listener for mouse click on column heading
        JTableHeader th = substancesTable.getTableHeader();
        // A single header click re-runs the search so the database does the sorting: clicking the
        // sorted column again flips asc and desc, and another column starts at asc. A click
        // outside any column gives index -1 and is ignored.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               TableColumnModel columnModel = substancesTable.getColumnModel();
               int viewColumn = columnModel.getColumnIndexAtX(e.getX());
               int column     = substancesTable.convertColumnIndexToModel(viewColumn);
               if (e.getClickCount() == 1 && column != -1) {
                   if (column == sortColumn) {
                       if (sortDirection.equals("asc")) sortDirection = "desc";
                       else                             sortDirection = "asc";
                   }
                   else {
                       sortDirection = "asc";
                   }
                   sortColumn = column;
                   // substanceSearch reloads from the first page, so a new sort always shows page
                   // one.
                   substanceSearch();
               }
            }
        });

        // ---- Listen for changes in the selection
        substancesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The old value is saved first so that, after Enter moves the selection,
                // previousSelectedRow still names the row the user was on.
                previousSelectedRow = selectedRow;
                selectedRow         = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });

        // ---- Double mouse click
        substancesTable.addMouseListener(new MouseAdapter() {
            // A double click opens the row held in selectedRow; any failure while loading the
            // details resets the cursor and shows its message.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        substancesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        substanceDetails (selectedRow);
                        substancesTable.setCursor(Cursor.getDefaultCursor());
                    }
                    catch (Exception ex) {
                        // The cursor is reset here as well because the exception skips the reset
                        // inside the try block.
                        substancesTable.setCursor(Cursor.getDefaultCursor());
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // ---- Enter key (the selection has already moved down one row)
        substancesTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    try {
                        substancesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Enter has already moved the selection down one row, so the row to open
                        // is the one selected before that move.
                        substanceDetails (previousSelectedRow);
                        substancesTable.setCursor(Cursor.getDefaultCursor());
                    }
                    catch (Exception ex) {
                        substancesTable.setCursor(Cursor.getDefaultCursor());
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Builds the page arrows and the record label, wires the arrows to the model's page steps, and
     * returns one row split in two, with the label on the left and the arrows on the right.
     */
    private JPanel setupNavigationPanel() {

        // ---- Navigation
        navigateBack    = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        navigateBack   .setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack   .setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));

        // Both start disabled; substanceSearch enables forward when more records follow the first
        // page.
        navigateBack   .setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // After a page load the model's null table event has rebuilt the columns and cleared the
        // selection, so widths and renderers are applied again and row 0 is reselected. Back stays
        // enabled while the page does not start at record 1.
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // previousRecordSet returns without loading when already on the first page or
                    // when Params.navigation.saveModifications refuses.
                    substancesModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    substancesTable.addRowSelectionInterval(0,0);
                    substancesTable.requestFocus();
                    navigateBack   .setEnabled(substancesModel.getFirstRecordSetRow() != 1);
                    navigateForward.setEnabled(!substancesModel.getEndOfRecords());
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // nextRecordSet does nothing once endOfRecords is set; the button is disabled
                    // in that state.
                    substancesModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    substancesTable.addRowSelectionInterval(0,0);
                    substancesTable.requestFocus();
                    navigateBack   .setEnabled(substancesModel.getFirstRecordSetRow() != 1);
                    navigateForward.setEnabled(!substancesModel.getEndOfRecords());
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel navLabelPanel = new JPanel();
        navLabelPanel .setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        navLabelPanel .add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        // Zero rows and two columns give two equal halves side by side.
        navPanel      .setLayout(new GridLayout(0,2,0,0));
        navPanel      .add(navLabelPanel);
        navPanel      .add(navButtonPanel);

        return navPanel;
    }

    /**
     * Column 0 is the only column; its width has to be set again whenever the JTable rebuilds its
     * columns after a null model event.
     */
    private void setColumnSizes() {

        // ---- Column sizes
        TableColumn column = substancesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(400);
    }

    /**
     * Applies the header and cell renderers again after each column rebuild. The header tooltip
     * and centring are set only when the default header renderer is a DefaultTableCellRenderer.
     */
    private void setColumnCells() {

        // ----  Table header
        TableCellRenderer headerRenderer = substancesTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Substances");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // ---- Substance name (default)
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Substance name");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
        substancesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    }

    /**
     * Puts the top-left corner of the row's cell rectangle at the top of the viewport, then
     * repaints the frame; used after a substance is added.
     */
    private void scrollRowToVisible(int row) {

        JViewport viewport = substancesTableScrollPane.getViewport();
        Rectangle rect     = substancesTable.getCellRect(row,0,true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    // <editor-fold defaultstate="collapsed" desc="routines">

    private void substanceDetails(int rowID) throws Exception {

        // A rowID of -1, from an empty selection, falls back to row 0. The previous and next flags
        // tell the dialog whether a neighbouring row exists on this page, e.g. row 49 of a 50-row
        // page gets enableNext false.
        if (rowID < 0) rowID = 0;
        long    substanceID    = ((Long)substancesModel.getKeyValueAt(rowID,0)).longValue();
        boolean enablePrevious = rowID != 0;
        boolean enableNext     = rowID != substancesModel.getRowCount()-1;
        // A new dialog is built for each opening and given this panel and the page row index.
        SubstanceDetails substanceDetails = new SubstanceDetails(this, Params.frame);
        substanceDetails.find(rowID, substanceID, enablePrevious, enableNext);
    }

    /**
     * Inserts a new substance into the current page just below the selected row, or at row 0 when
     * nothing is selected, fills in its name and ID, selects it and scrolls to it. Returns the
     * model row index, e.g. with row 4 selected the new row becomes 5.
     */
    public Integer substanceAdded(Long substanceID, String name) throws Exception {

        int rowID = 0;
        if (substancesTable.getSelectedRowCount() > 0) {
            rowID = substancesTable.getSelectedRow();
            rowID++;
        }
        // addRow fires a null table event, which rebuilds the columns, hence the two calls that
        // follow.
        substancesModel.addRow(rowID);

        // ---- Columns
        setColumnSizes();
        setColumnCells();

        // ---- Contents
        substancesModel.setKeyValueAt(substanceID, rowID, 0);
        // The key is set first because setKeyValueAt fires no event, while setValueAt fires a cell
        // update that repaints the row.
        substancesModel.setValueAt(name        , rowID, 0);

        // ---- Select
        substancesTable.addRowSelectionInterval(rowID,rowID);
        scrollRowToVisible(rowID);
        save();

        return Integer.valueOf(rowID);
    }

    /**
     * Only the displayed name of the row changes; the key stays as it was.
     */
    public void substanceSaved(Integer rowID, Long substanceID, String name) throws Exception {

        substancesModel.setValueAt(name, rowID, 0);
        save();
    }

    /**
     * Moves the selection to the row above rowID and loads that substance into the same dialog.
     * Going back always leaves a next row, so enableNext is true, and enablePrevious turns false
     * on reaching row 0.
     */
    public void previousRecord(SubstanceDetails details, Integer rowID) throws Exception {

        int row = rowID.intValue() - 1;
        // The selection is cleared first because addRowSelectionInterval adds to the current
        // selection instead of replacing it.
        substancesTable.clearSelection();
        substancesTable.addRowSelectionInterval(row,row);
        long substanceID = ((Long)substancesModel.getKeyValueAt(row,0)).longValue();
        details.find(row, substanceID, row != 0, true);
    }

    /**
     * Moves the selection to the row below rowID. Going forward always leaves a previous row, and
     * enableNext turns false on the page's last row.
     */
    public void nextRecord(SubstanceDetails details, Integer rowID) throws Exception {

        int row = rowID.intValue() + 1;
        substancesTable.clearSelection();
        substancesTable.addRowSelectionInterval(row,row);
        long substanceID = ((Long)substancesModel.getKeyValueAt(row,0)).longValue();
        details.find(row, substanceID, true, row != substancesModel.getRowCount()-1);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="metier public methods">

    public void init() {

        // ---- Read
        substanceSearch();
    }

    /**
     * Only the filter is dropped; the shown list stays until substanceSearch runs again.
     */
    public void clearFilter() {

        whereClause = null;
    }

    /**
     * Empties the list, forgets the filter and hides the paging controls without querying the
     * database.
     */
    public void clear() {

        whereClause = null;
        substancesModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Shows the search dialog, creating it on first use and showing the same instance on each
     * later call.
     */
    public void find() {

        if (substanceSearchDetails == null) {
            substanceSearchDetails = new SubstanceSearchDetails(this);
        }
        substanceSearchDetails.show();
    }

    /**
     * Called by SubstanceSearchDetails; a null clause lists every substance.
     */
    public void substanceSearch(String whereClause) {

        this.whereClause = whereClause;
        substanceSearch();
    }
    /**
     * Reloads the first page for the current filter and sort. A query failure is shown, and the
     * table keeps whatever executeQuery left. With no rows, paging is hidden and a status message
     * is set; otherwise row 0 is selected and forward is enabled if more records follow.
     */
    private void substanceSearch() {

        // ---- Wait cursor
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        substancesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // ---- Read first record set
        try {
            substancesModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
        }

        // ---- Column widths
        setColumnSizes();
        setColumnCells();

        // ---- Cursor
        if (substancesModel.getRowCount() < 1) {
            // clear fires a null event as well, so the column setup is repeated.
            substancesModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else {

            // The reload cleared the selection, so the first row is selected and focused for
            // keyboard use.
            substancesTable.addRowSelectionInterval(0,0);
            substancesTable.requestFocus();

            // ---- Navigation
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // A search always starts at record 1, so back is disabled.
            navigateBack.setEnabled(false);
            navigateForward.setEnabled(!substancesModel.getEndOfRecords());
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        substancesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

        // ---- A search that finds exactly one substance opens it
        if (substancesModel.getRowCount() == 1 && whereClause != null) {
            // Only a filtered search opens a single match; an unfiltered list of one substance,
            // e.g. from init, is just shown.
            try {
                substanceDetails (0);
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Stops any cell edit, then opens an empty SubstanceDetails for a new substance; the row
     * appears in this list when the dialog reports through substanceAdded.
     */
    public void add() {

        // ---- End editing
        if (substancesTable.isEditing()) ((DefaultCellEditor)substancesTable.getCellEditor()).stopCellEditing();

        SubstanceDetails substanceDetails = new SubstanceDetails(this, Params.frame);
        substanceDetails.add();
    }

    /**
     * Nothing to save here: SubstanceDetails saves and commits the substance itself.
     */
    public void save() throws Exception {
    }

    /**
     * Navigation commits after this returns, or rolls back if it throws.
     */
    public void delete() throws Exception {

        // ---- End editing
        if (substancesTable.isEditing()) ((DefaultCellEditor)substancesTable.getCellEditor()).stopCellEditing();

        // ---- Remove rows (backwards to avoid having to adjust row count)
        if (substancesTable.getSelectedRowCount() > 0) {
            // Rows are deleted from the highest index down so each removal leaves the lower
            // selected indexes valid, e.g. with rows 2 and 5 selected, 5 goes first and 2 still
            // points at the same substance.
            int[] selectRows = substancesTable.getSelectedRows();
            for (int i = selectRows.length-1; i >= 0; i--) {
                int rowID = selectRows[i];
                // deleteRow removes the substance from the database only when its ID is still
                // there, then drops the row from both vectors.
                substancesModel.deleteRow(rowID);

                // ---- Set cursor
                if (substancesModel.getRowCount() > 0) {
                    substancesTable.clearSelection();
                    if (rowID == 0)  substancesTable.addRowSelectionInterval(0,0);
                    else             substancesTable.addRowSelectionInterval(rowID-1,rowID-1);
                }
            }
        }
        else throw new Exception("No Row Selected");
    }

    /**
     * The list has no pending edits of its own: cells are not editable and names change through
     * SubstanceDetails.
     */
    public boolean modified() {

        return false;
    }

    /**
     * Returns keyboard focus to this panel when a dialog closes.
     */
    public void dialogClosed() {
        requestFocus();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Substances Model">
    class SubstancesModel extends AbstractTableModel
    {
        /**
         * Built by executeQuery and re-run by every page step; the count query shares the filter
         * but has no order by.
         */
        String                  query;
        String                  countQuery;
        /**
         * Shared by the count query, the page queries and checkDBRow; on success each of them
         * closes it before returning.
         */
        ResultSet               resultSet;

        String []               columnNames         = {"Substance"};

        /**
         * Parallel vectors: rows[i] holds the trimmed name shown in column 0 and keys[i] holds the
         * substance ID, as a Long, for the same row. Every insert and delete must touch both at
         * the same index.
         */
        Vector<Vector<Object>>  rows                = new Vector<Vector<Object>>();
        Vector<Vector<Object>>  keys                = new Vector<Vector<Object>>();

        /**
         * Paging state: firstRecordSetRow and lastRecordSetRow are 1-based record numbers of the
         * current page within the whole result, numCurrentSetRows is the number of rows on it,
         * numRecordSetRows the page size and numRecords the count from countQuery. endOfRecords is
         * true when no record follows the page.
         */
        boolean                 endOfRecords        = false;
        int                     firstRecordSetRow   = 1;
        int                     lastRecordSetRow    = 0;
        int                     numRecords          = 0;
        int                     numCurrentSetRows   = 0;
        int                     numRecordSetRows    = 50;

        public SubstancesModel() {
        }

        /**
         * Builds both queries from the enclosing panel's filter and sort, refreshes the total and
         * loads the first page. A count failure is only shown, and the load goes ahead with the
         * previous total.
         */
        public void executeQuery() throws Exception {

            // ---- Standard query
            query      = " select ID," +
                         "        Name " +
                         " from   tblSubstance";
            // ---- Count query
            countQuery = " select count(*)" +
                         " from   tblSubstance";

            // ---- Add search criteria
            if (whereClause != null) {
                query      = query      + whereClause;
                countQuery = countQuery + whereClause;
            }

            // ---- Add sort
            if (sortColumn == 0) {
                query = query + " order by Name " + sortDirection;
            }

            // ---- Number of records
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
            }

            // ---- Fetch first record set
            firstRecordSetRow = 1;
            lastRecordSetRow  = 0;
            endOfRecords      = false;
            nextRecordSet();
        }

        /**
         * Stores the first column of the count query in numRecords; if the query returns no row,
         * the old value stays. SQL errors are rethrown as a plain Exception carrying the message,
         * SQL state and error code, the form every query here uses.
         */
        public void getNumRecords() throws Exception {

            try {
                resultSet  = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                                    " [" + ex.getSQLState() + "]" +
                                    " Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Loads the page after the current one by re-running the whole query and stepping past the
         * records already shown, e.g. with records 1 to 50 shown it advances 50 rows,
         * firstRecordSetRow becomes 51 and up to 50 more are read, so lastRecordSetRow reaches
         * 100. If saveModifications returns false, the page is kept.
         */
        public void nextRecordSet() throws Exception {

            // ---- Check if we must refetch
            if (endOfRecords) return;

            // ---- Check if accepting changes
            if (!Params.navigation.saveModifications()) return;

            // ---- Vector of rows
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            // ---- Execute the query
            try {
                resultSet  = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                                    " [" + ex.getSQLState() + "]" +
                                    " Database error code:" + ex.getErrorCode());
            }

            // ---- Skip up to current last row
            if (lastRecordSetRow > 0) {
                // firstRecordSetRow doubles as the loop counter and ends one past
                // lastRecordSetRow, which is the first record of the new page.
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            // ---- Load the data into the vector
            loadRecordSet();

            // ---- Close the resultset
            resultSet.close();
        }

        /**
         * Loads the page before the current one by re-running the query and skipping every record
         * before it. The skip count is lastRecordSetRow minus the current page's rows minus a full
         * page, e.g. with 120 records on the last page 101 to 120, 120 - (20 + 50) = 50 rows are
         * skipped and records 51 to 100 are read.
         */
        public void previousRecordSet() throws Exception {

            // ---- Check if we can go back at all
            if (firstRecordSetRow == 1) return;

            // ---- Check if accepting changes
            if (!Params.navigation.saveModifications()) return;

            // ---- Vector of rows
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            // ---- Execute the query
            try {
                resultSet  = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                                    " [" + ex.getSQLState() + "]" +
                                    " Database error code:" + ex.getErrorCode());
            }

            // ---- Skip up to rows before current first row
            if (firstRecordSetRow > 1) {
                // Going back always leaves records after the page, so endOfRecords is cleared;
                // loadRecordSet sets it again only if none follow.
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow is set back to the end of the skipped records so that
                // loadRecordSet's increments finish on the new page's last record.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }

            // ---- Load the data into the vector
            loadRecordSet();

            // ---- Close the resultset
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the open result set into the fresh vectors,
         * counting them in numCurrentSetRows and lastRecordSetRow, then fires a null table event
         * and updates the label.
         */
        private void loadRecordSet() throws Exception {

            // ---- Load the data into the vector
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                if (resultSet.next()) {
                    long   ID   = resultSet.getLong(1);
                    String name = resultSet.getString(2);
                    if (name != null) name = name.trim();

                    // ---- Substance
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(name);
                    rows.addElement(newRow);

                    // ---- Key
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(Long.valueOf(ID));
                    keys.addElement(newKey);

                    // ---- Statistics
                    numCurrentSetRows++;
                    lastRecordSetRow++;
                }
                else {
                    endOfRecords = true;
                    break;
                }
            }

            // One extra next() checks whether any record follows a full page, so with exactly 100
            // records page 2 already sets endOfRecords and forward is disabled instead of leading
            // to an empty page.
            if (!endOfRecords && !resultSet.next()) endOfRecords = true;

            // A null event makes the JTable treat this as a structure change, so it rebuilds its
            // columns and clears its selection; callers restore both.
            fireTableChanged(null);

            // The figure after "of" is numRecords, the total from countQuery.
            navigateLabel.setText("Records "    +
                                  getFirstRecordSetRow() +
                                  " to " +
                                  getLastRecordSetRow() +
                                  " [of " +
                                  getNumRecordSetRows() +
                                  "]");
        }

        /**
         * Empties both vectors and leaves the paging counters as they are.
         */
        public void clear() {

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            fireTableChanged(null);
        }

        /**
         * Inserts a row with a null name and a null key at rowID, shifting later rows down;
         * checkDBRow treats a null key as a row that is not in the database.
         */
        public void addRow(int rowID) {

            // ---- Substance
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowID);

            // ---- Key
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowID);

            fireTableChanged(null);
        }

        /**
         * The row is removed from both vectors in every case, and the page counters drop by one
         * only when the substance was deleted from the database.
         */
        public void deleteRow(int rowID) throws Exception {

            // ---- deleteSubstance cascades to aliases, ingredients, workplace activities and
            //      assessments, and refuses a substance used as an ingredient; it does not commit
            if (checkDBRow(rowID)) {
                Substance.deleteSubstance(((Long) getKeyValueAt(rowID, 0)).longValue());
                lastRecordSetRow--;
                numCurrentSetRows--;
            }

            // ---- Delete row
            rows.removeElementAt(rowID);
            keys.removeElementAt(rowID);
            fireTableRowsDeleted(rowID, rowID);
        }

        /**
         * True only when the row has a key and a tblSubstance row with that ID exists; a null key,
         * e.g. from addRow, gives false without a query.
         */
        private boolean checkDBRow(int rowID)  throws Exception {

            boolean DBrecord = false;
            if (getKeyValueAt(rowID, 0) != null) {
                long substanceID = ((Long) getKeyValueAt(rowID, 0)).longValue();
                try {
                    PreparedStatement statement = Params.db.prepareStatement(" select 0 from tblSubstance where ID = ?");
                    statement.setLong(1, substanceID);
                    resultSet  = statement.executeQuery();
                    if (resultSet.next()) DBrecord = true;
                    resultSet.close();
                    statement.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() +
                                        " [" + ex.getSQLState() + "]" +
                                        " Database error code:" + ex.getErrorCode());
                }
            }
            return DBrecord;
        }

        public int getFirstRecordSetRow() {

            return firstRecordSetRow;
        }
        public int getLastRecordSetRow() {

            return lastRecordSetRow;
        }
        /**
         * Returns the total record count from countQuery, not the page size.
         */
        public int getNumRecordSetRows() {

            return numRecords;
        }
        public boolean getEndOfRecords() {

            return endOfRecords;
        }

        public int getColumnCount() {

            return columnNames.length;
        }
        /**
         * Counts only the rows of the current page.
         */
        public int getRowCount() {

            return rows.size();
        }
        public String getColumnName(int column) {

            return columnNames[column];
        }
        public Class getColumnClass(int column) {

            return String.class;
        }
        public boolean isCellEditable(int row, int column) {

            return false;
        }
        /**
         * Reads the ID kept in keys for a row; only column 0 exists.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {

            return keys.elementAt(aRow).elementAt(aColumn);
        }
        public Object getValueAt(int aRow, int aColumn) {

            return rows.elementAt(aRow).elementAt(aColumn);
        }
        /**
         * Changes the key without firing an event; the key is never displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {

            keys.elementAt(row).setElementAt(value, column);
        }
        public void setValueAt(Object value, int row, int column) {

            rows.elementAt(row).setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    } // Substances Model
    // </editor-fold>

}
