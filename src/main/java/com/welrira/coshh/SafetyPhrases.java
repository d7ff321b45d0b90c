/*
 * Shows tblSafetyPhrase as a sortable, filterable table that is loaded fifty rows at a time, with
 * back and forward buttons to page through the result. The inner model builds a select and a count
 * query from the current filter clause and sort settings. On every page move it re-runs the select
 * and steps over earlier rows to reach the wanted page, keeping parallel vectors of displayed
 * values and record IDs. A double click or Enter opens the chosen row in a SafetyPhraseDetails
 * dialog; previousRecord and nextRecord move that dialog between rows of the current page. No rows
 * are read until init or a search runs.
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
 * Precautionary statements screen: a paged, searchable list of tblSafetyPhrase. The filter comes
 * from SafetyPhraseSearchDetails through safetyPhraseSearch(String); SafetyPhraseDetails shows and
 * edits one statement and reports back through safetyPhraseSaved/safetyPhraseAdded.
 */
class SafetyPhrases extends JPanel {

    /**
     * Holds only the current page; the paging buttons and the record label read their state from
     * its counters.
     */
    private SafetyPhrasesModel safetyPhrasesModel = new SafetyPhrasesModel();
    private JTable          safetyPhrasesTable = new JTable(safetyPhrasesModel);

    private JScrollPane  safetyPhrasesTableScrollPane = new JScrollPane(safetyPhrasesTable);

    private JButton  navigateBack;
    private JButton  navigateForward;
    private JLabel   navigateLabel   = new JLabel();

    /**
     * Created by the first find() call and reused by later ones.
     */
    private SafetyPhraseSearchDetails safetyPhraseSearchDetails;

    /**
     * Filter from SafetyPhraseSearch, e.g. " where SafetyCode like '%P2%'"; null lists every row.
     */
    private String whereClause         = null;

    /**
     * Model column the list is ordered by: 0 orders by SafetyCode, 1 by SafetyPhrase; any other
     * value adds no order by clause.
     */
    private int    sortColumn          = 0;
    /**
     * Either asc or desc, appended as it stands to the select's order by clause.
     */
    private String sortDirection       = "asc";

    /**
     * Lowest selected row index, or -1 once the selection is empty; kept up to date by the
     * selection listener below.
     */
    private int      selectedRow       = 0;
    /**
     * The value selectedRow held before the latest selection change; the Enter handler opens this
     * row.
     */
    private int      previousSelectedRow = 0;

    /**
     * Builds the table and the paging bar only; the list stays empty until init() or a search
     * loads it.
     */
    SafetyPhrases () {

        // ---- Results pane
        resultsTable();

        // ---- Navigation pane
        JPanel navigationPanel = setupNavigationPanel();

        // ---- SafetyPhrases
        setLayout(new BorderLayout(0,10));
        add(safetyPhrasesTableScrollPane , BorderLayout.CENTER);
        add(navigationPanel           , BorderLayout.SOUTH );
        setBorder(new EmptyBorder(10,5,5,5));
    }

    private void resultsTable() {

        // ---- Table
        safetyPhrasesTable.setPreferredScrollableViewportSize(new Dimension(600, 165));
        safetyPhrasesTableScrollPane.setPreferredSize(new Dimension(610, 220));

        // ---- Table columns and cells
        setColumnSizes();
        setColumnCells();

        // ---- Horizontal lines
        safetyPhrasesTable.setShowHorizontalLines(false);

        // ---- Set up listener for mouse click on column heading
        JTableHeader th = safetyPhrasesTable.getTableHeader();
        // A single click on a header re-sorts the whole result on the database side, not just the
        // loaded page.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               TableColumnModel columnModel = safetyPhrasesTable.getColumnModel();
               int viewColumn = columnModel.getColumnIndexAtX(e.getX());
               int column     = safetyPhrasesTable.convertColumnIndexToModel(viewColumn);
               // A click outside every column gives -1 from both lookups and is ignored.
               if (e.getClickCount() == 1 && column != -1) {
                   // Clicking the current sort column again flips its direction; a new column
                   // starts ascending, e.g. code desc followed by a click on the statement header
                   // gives statement asc.
                   if (column == sortColumn) {
                       if (sortDirection.equals("asc")) sortDirection = "desc";
                       else                             sortDirection = "asc";
                   }
                   else {
                       sortDirection = "asc";
                   }
                   sortColumn = column;
                   // Re-runs the query from the first page, so the page position and the selection
                   // both reset.
                   safetyPhraseSearch();
               }
            }
        });

        // ---- Listen for changes in the selection
        safetyPhrasesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Saved before selectedRow is overwritten, so the Enter handler can still reach
                // the row the user was on.
                previousSelectedRow = selectedRow;
                selectedRow         = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });

        // ---- Double mouse click
        safetyPhrasesTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        safetyPhrasesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Opens selectedRow, which the first click of the double click has already
                        // set.
                        safetyPhraseDetails (selectedRow);
                        safetyPhrasesTable.setCursor(Cursor.getDefaultCursor());
                    }
                    catch (Exception ex) {
                        safetyPhrasesTable.setCursor(Cursor.getDefaultCursor());
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // ---- Enter key (the selection has already moved down one row)
        safetyPhrasesTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    try {
                        safetyPhrasesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // If nothing was selected before Enter, this index is -1, which
                        // safetyPhraseDetails turns into row 0.
                        safetyPhraseDetails (previousSelectedRow);
                        safetyPhrasesTable.setCursor(Cursor.getDefaultCursor());
                    }
                    catch (Exception ex) {
                        safetyPhrasesTable.setCursor(Cursor.getDefaultCursor());
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    private JPanel setupNavigationPanel() {

        // ---- Navigation
        navigateBack    = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        navigateBack   .setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack   .setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));

        // Both buttons start disabled; safetyPhraseSearch and the two handlers below set them from
        // the model's paging state.
        navigateBack   .setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The model returns without reloading when already on page one or when pending
                    // changes are not accepted.
                    safetyPhrasesModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model signals a full change with a null event, which makes the JTable
                    // rebuild its columns and clear its selection, so widths, renderers and the
                    // first-row selection are applied again here.
                    setColumnSizes();
                    setColumnCells();
                    safetyPhrasesTable.addRowSelectionInterval(0,0);
                    safetyPhrasesTable.requestFocus();
                    // Back stays enabled unless the page starts at record 1; Forward stays enabled
                    // until the model has read past the last row.
                    navigateBack   .setEnabled(safetyPhrasesModel.getFirstRecordSetRow() != 1);
                    navigateForward.setEnabled(!safetyPhrasesModel.getEndOfRecords());
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Returns without reloading once the model has reached the end of the result,
                    // or if pending changes are not accepted.
                    safetyPhrasesModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    safetyPhrasesTable.addRowSelectionInterval(0,0);
                    safetyPhrasesTable.requestFocus();
                    navigateBack   .setEnabled(safetyPhrasesModel.getFirstRecordSetRow() != 1);
                    navigateForward.setEnabled(!safetyPhrasesModel.getEndOfRecords());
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
        // Two equal cells: the record range label on the left and the buttons right-aligned on the
        // right.
        navPanel      .setLayout(new GridLayout(0,2,0,0));
        navPanel      .add(navLabelPanel);
        navPanel      .add(navButtonPanel);

        return navPanel;
    }

    /**
     * Splits 600 pixels as 150 for the code and 450 for the statement; this has to run again
     * whenever the table rebuilds its columns.
     */
    private void setColumnSizes() {

        // ---- Column sizes
        TableColumn column = null;
        column = safetyPhrasesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        column = safetyPhrasesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(450);
    }

    /**
     * Puts new left-aligned renderers with tooltips on both columns and centres the shared header
     * renderer; like the widths, these are lost when the columns are rebuilt.
     */
    private void setColumnCells() {

        // ----  Table header
        TableCellRenderer headerRenderer = safetyPhrasesTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Precautionary Statements");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // ---- Safety code (default)
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Precautionary code");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
        safetyPhrasesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // ---- Safety phrase (default)
        renderer  = new MyDefaultCellRenderer();
        renderer.setToolTipText("Precautionary statement");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
        safetyPhrasesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so that the row's top edge is at the top of the visible area, then
     * repaints the main frame.
     */
    private void scrollRowToVisible(int row) {

        JViewport viewport = safetyPhrasesTableScrollPane.getViewport();
        Rectangle rect     = safetyPhrasesTable.getCellRect(row,0,true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    // <editor-fold defaultstate="collapsed" desc="routines">

    private void safetyPhraseDetails(int rowID) throws Exception {

        // A negative index, as left by an empty selection, falls back to row 0; on an empty table
        // the key lookup then throws, and the caller shows the message.
        if (rowID < 0) rowID = 0;
        long    safetyPhraseID    = ((Long)safetyPhrasesModel.getKeyValueAt(rowID,0)).longValue();
        // Previous and Next are limited to the current page: with 50 rows loaded, row 0 disables
        // Previous and row 49 disables Next, even when other pages exist.
        boolean enablePrevious = rowID != 0;
        boolean enableNext     = rowID != safetyPhrasesModel.getRowCount()-1;
        SafetyPhraseDetails safetyPhraseDetails = new SafetyPhraseDetails(this);
        safetyPhraseDetails.find(rowID, safetyPhraseID, enablePrevious, enableNext);
    }

    public Integer safetyPhraseAdded(Long safetyPhraseID, String code, String phrase) throws Exception {

        // The new row goes just below the first selected row, e.g. selected row 4 gives row 5;
        // with no selection it goes to the top.
        int rowID = 0;
        if (safetyPhrasesTable.getSelectedRowCount() > 0) {
            rowID = safetyPhrasesTable.getSelectedRow();
            rowID++;
        }
        // addRow fires a full table change, which rebuilds the columns and clears the selection,
        // hence the column setup and the reselection that follow.
        safetyPhrasesModel.addRow(rowID);

        // ---- Columns
        setColumnSizes();
        setColumnCells();

        // ---- Contents
        safetyPhrasesModel.setKeyValueAt(safetyPhraseID, rowID, 0);
        safetyPhrasesModel.setValueAt(code          , rowID, 0);
        safetyPhrasesModel.setValueAt(phrase        , rowID, 1);

        // ---- Select
        safetyPhrasesTable.addRowSelectionInterval(rowID,rowID);
        scrollRowToVisible(rowID);
        save();

        // The returned index names the row for the later safetyPhraseSaved, previousRecord and
        // nextRecord calls, which all take a row index.
        return Integer.valueOf(rowID);
    }

    /**
     * Refreshes only the two displayed cells of the given row; the stored key and the page
     * counters are left unchanged.
     */
    public void safetyPhraseSaved(Integer rowID, Long safetyPhraseID, String code, String phrase) throws Exception {

        safetyPhrasesModel.setValueAt(code  , rowID, 0);
        safetyPhrasesModel.setValueAt(phrase, rowID, 1);
        save();
    }

    public void previousRecord(SafetyPhraseDetails details, Integer rowID) throws Exception {

        // Selects the row above and reloads the dialog with that row's ID; Next is enabled because
        // the row just left lies below.
        int row = rowID.intValue() - 1;
        safetyPhrasesTable.clearSelection();
        safetyPhrasesTable.addRowSelectionInterval(row,row);
        long safetyPhraseID = ((Long)safetyPhrasesModel.getKeyValueAt(row,0)).longValue();
        details.find(row, safetyPhraseID, row != 0, true);
    }

    public void nextRecord(SafetyPhraseDetails details, Integer rowID) throws Exception {

        // Selects the row below and reloads the dialog; Previous is enabled because the row just
        // left lies above, and Next turns off on the page's last row.
        int row = rowID.intValue() + 1;
        safetyPhrasesTable.clearSelection();
        safetyPhrasesTable.addRowSelectionInterval(row,row);
        long safetyPhraseID = ((Long)safetyPhrasesModel.getKeyValueAt(row,0)).longValue();
        details.find(row, safetyPhraseID, true, row != safetyPhrasesModel.getRowCount()-1);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="metier public methods">

    public void init() {

        // ---- Read
        safetyPhraseSearch();
    }

    /**
     * Drops the filter without reloading; the next search lists every statement.
     */
    public void clearFilter() {

        whereClause = null;
    }

    /**
     * Empties the list and hides the paging controls; the model's paging counters keep their
     * values until the next search resets them.
     */
    public void clear() {

        whereClause = null;
        safetyPhrasesModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Opens the search dialog; the search itself runs when that dialog calls
     * safetyPhraseSearch(String).
     */
    public void find() {

        if (safetyPhraseSearchDetails == null) {
            safetyPhraseSearchDetails = new SafetyPhraseSearchDetails(this);
        }
        safetyPhraseSearchDetails.show();
    }

    /**
     * Called by SafetyPhraseSearchDetails; a null clause lists every statement.
     */
    public void safetyPhraseSearch(String whereClause) {

        this.whereClause = whereClause;
        safetyPhraseSearch();
    }
    /**
     * Reloads page one with the current filter and sort, shows wait cursors on the frame, the
     * panel and the header while it runs, then sets up selection and paging.
     */
    private void safetyPhraseSearch() {

        // ---- Wait cursor
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        safetyPhrasesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // ---- Read first record set
        try {
            // A failure is reported but the method carries on, so the cursors are still restored
            // and an empty result is handled below.
            safetyPhrasesModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
        }

        // ---- Column widths
        setColumnSizes();
        setColumnCells();

        // ---- Cursor
        if (safetyPhrasesModel.getRowCount() < 1) {
            safetyPhrasesModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else {

            // The first row is selected and focused so that Enter and double click have a target;
            // Back starts disabled because a fresh search starts on page one.
            safetyPhrasesTable.addRowSelectionInterval(0,0);
            safetyPhrasesTable.requestFocus();

            // ---- Navigation
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            navigateForward.setEnabled(!safetyPhrasesModel.getEndOfRecords());
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        safetyPhrasesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

        // ---- A search that finds exactly one statement opens it
        if (safetyPhrasesModel.getRowCount() == 1 && whereClause != null) {
            // Only a filtered search opens a single result; the unfiltered listing from init()
            // does not.
            try {
                safetyPhraseDetails (0);
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void add() {

        // ---- End editing
        if (safetyPhrasesTable.isEditing()) ((DefaultCellEditor)safetyPhrasesTable.getCellEditor()).stopCellEditing();

        // Each add gets a new SafetyPhraseDetails bound to this list.
        SafetyPhraseDetails safetyPhraseDetails = new SafetyPhraseDetails(this);
        safetyPhraseDetails.add();
    }

    /**
     * Nothing to save here: SafetyPhraseDetails saves and commits the statement itself.
     */
    public void save() throws Exception {
    }

    /**
     * Navigation commits after this returns, or rolls back if it throws.
     */
    public void delete() throws Exception {

        // ---- End editing
        if (safetyPhrasesTable.isEditing()) ((DefaultCellEditor)safetyPhrasesTable.getCellEditor()).stopCellEditing();

        // ---- Remove rows (backwards to avoid having to adjust row count)
        if (safetyPhrasesTable.getSelectedRowCount() > 0) {
            // Selected indices come in ascending order, so removing from the last one down keeps
            // the lower indices valid, e.g. with rows 2 and 5 selected, removing row 5 first
            // leaves row 2 where it was.
            int[] selectRows = safetyPhrasesTable.getSelectedRows();
            for (int i = selectRows.length-1; i >= 0; i--) {
                int rowID = selectRows[i];
                safetyPhrasesModel.deleteRow(rowID);

                // ---- Set cursor
                if (safetyPhrasesModel.getRowCount() > 0) {
                    safetyPhrasesTable.clearSelection();
                    if (rowID == 0)  safetyPhrasesTable.addRowSelectionInterval(0,0);
                    else             safetyPhrasesTable.addRowSelectionInterval(rowID-1,rowID-1);
                }
            }
        }
        else throw new Exception("No Row Selected");
    }

    /**
     * Always false: the list keeps no edits of its own.
     */
    public boolean modified() {

        return false;
    }

    /**
     * Returns keyboard focus to the list once a dialog has closed.
     */
    public void dialogClosed() {
        requestFocus();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SafetyPhrases Model">
    class SafetyPhrasesModel extends AbstractTableModel
    {
        /**
         * query and countQuery are rebuilt by each executeQuery call; page moves re-run query as
         * it was last built.
         */
        String                  query;
        String                  countQuery;
        /**
         * A single field reused in turn by the count, page and existence queries.
         */
        ResultSet               resultSet;

        String []               columnNames         = {"Code",
                                                       "Precautionary Statement"};

        /**
         * rows and keys are parallel: element i of keys holds the ID of the record shown in row i
         * of rows.
         */
        Vector<Vector<Object>>  rows                = new Vector<Vector<Object>>();
        Vector<Vector<Object>>  keys                = new Vector<Vector<Object>>();

        /**
         * Set once a read finds no further row; nextRecordSet does nothing while it is true.
         */
        boolean                 endOfRecords        = false;
        /**
         * 1-based positions of the first and last loaded rows within the whole ordered result,
         * e.g. 51 and 100 for a full second page.
         */
        int                     firstRecordSetRow   = 1;
        int                     lastRecordSetRow    = 0;
        /**
         * Total count of rows that match the filter, as returned by the count query.
         */
        int                     numRecords          = 0;
        /**
         * Rows held on the current page; numRecordSetRows is the page size of 50.
         */
        int                     numCurrentSetRows   = 0;
        int                     numRecordSetRows    = 50;

        public SafetyPhrasesModel() {
        }

        /**
         * Builds both statements from the filter and the sort settings, refreshes the total count,
         * then loads page one.
         */
        public void executeQuery() throws Exception {

            // ---- Standard query
            query      = " select ID," +
                         "        SafetyCode," +
                         "        SafetyPhrase " +
                         " from   tblSafetyPhrase";
            // ---- Count query
            countQuery = " select count(*)" +
                         " from   tblSafetyPhrase";

            // ---- Add search criteria
            if (whereClause != null) {
                // The clause is appended directly to both statements, so it must begin with a
                // space and its own where keyword.
                query      = query      + whereClause;
                countQuery = countQuery + whereClause;
            }

            // ---- Add sort
            if (sortColumn == 0) {
                query = query + " order by SafetyCode " + sortDirection;
            }
            if (sortColumn == 1) {
                query = query + " order by SafetyPhrase " + sortDirection;
            }

            // ---- Number of records
            try {
                // A count failure is shown and loading continues, with numRecords keeping its
                // previous value in the label.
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

        public void getNumRecords() throws Exception {

            try {
                // The count query shares Params.db_statement with the page query; SQL errors are
                // rethrown with their SQL state and vendor code.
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
         * Each page re-runs the full query and steps past the rows shown before it, so later pages
         * cost more reads.
         */
        public void nextRecordSet() throws Exception {

            // ---- Check if we must refetch
            if (endOfRecords) return;

            // ---- Check if accepting changes
            if (!Params.navigation.saveModifications()) return;

            // ---- Vector of rows
            rows = new Vector<Vector<Object>>();
            // The vectors are replaced before the query runs, so if the query fails the model
            // holds no rows.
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
                // next() runs once for each row already shown, which leaves firstRecordSetRow at
                // lastRecordSetRow + 1, e.g. 51 after a first page ending at 50.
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
         * Re-runs the query and steps to the start of the page before the current one.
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
                // Going back always leaves rows after the new page, so endOfRecords is cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // The start of the previous page is found by subtracting the current page size
                // plus one full page from lastRecordSetRow: with rows 101 to 123 shown, 123 - (23
                // + 50) = 50 rows are skipped and the page starts at 51; with 51 to 100 shown,
                // nothing is skipped.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow now names the last skipped row, so loadRecordSet can count up
                // from it.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }

            // ---- Load the data into the vector
            loadRecordSet();

            // ---- Close the resultset
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the current position of the result set, trims
         * both text columns, and adds one to lastRecordSetRow for each row read.
         */
        private void loadRecordSet() throws Exception {

            // ---- Load the data into the vector
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                if (resultSet.next()) {
                    long   ID   = resultSet.getLong(1);
                    String safetyCode   = resultSet.getString(2);
                    String safetyPhrase = resultSet.getString(3);
                    if (safetyCode != null)   safetyCode = safetyCode.trim();
                    if (safetyPhrase != null) safetyPhrase = safetyPhrase.trim();

                    // ---- Safety phrase
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(safetyCode);
                    newRow.addElement(safetyPhrase);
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
                    // A short page means the result set has run out.
                    endOfRecords = true;
                    break;
                }
            }

            // ---- A full page may still be the last one
            if (!endOfRecords && !resultSet.next()) endOfRecords = true;

            // A null event makes the JTable treat this as a structure change, so it rebuilds its
            // columns and clears its selection.
            fireTableChanged(null);

            // The label reads, e.g., Records 51 to 100 [of 123]; getNumRecordSetRows returns the
            // total match count, not the page size.
            navigateLabel.setText("Records "    +
                                  getFirstRecordSetRow() +
                                  " to " +
                                  getLastRecordSetRow() +
                                  " [of " +
                                  getNumRecordSetRows() +
                                  "]");
        }

        /**
         * Empties both vectors only; the paging counters and endOfRecords are not reset here.
         */
        public void clear() {

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            fireTableChanged(null);
        }

        /**
         * Inserts a blank row with a null key at rowID, shifting later rows down; rowID may equal
         * the row count, which appends the row.
         */
        public void addRow(int rowID) {

            // ---- Safety phrase
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowID);

            // ---- Key
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowID);

            fireTableChanged(null);
        }

        public void deleteRow(int rowID) throws Exception {

            // ---- deleteSafetyPhrase refuses a statement used by an assessment; it does not commit
            if (checkDBRow(rowID)) {
                SafetyPhrase.deleteSafetyPhrase(((Long) getKeyValueAt(rowID, 0)).longValue());
                // The counters change only for rows found in the table; a row with no stored key
                // is just dropped from the vectors.
                lastRecordSetRow--;
                numCurrentSetRows--;
            }

            // ---- Delete row
            rows.removeElementAt(rowID);
            keys.removeElementAt(rowID);
            // Only a row deletion is fired, so the columns and their renderers survive.
            fireTableRowsDeleted(rowID, rowID);
        }

        /**
         * True only when the row has a key and a record with that ID still exists; a null key, as
         * on an added row that has not yet received one, gives false without a query.
         */
        private boolean checkDBRow(int rowID)  throws Exception {

            boolean DBrecord = false;
            if (getKeyValueAt(rowID, 0) != null) {
                long safetyPhraseID = ((Long) getKeyValueAt(rowID, 0)).longValue();
                try {
                    PreparedStatement statement = Params.db.prepareStatement(" select 0 from tblSafetyPhrase where ID = ?");
                    statement.setLong(1, safetyPhraseID);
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
        public int getNumRecordSetRows() {

            return numRecords;
        }
        public boolean getEndOfRecords() {

            return endOfRecords;
        }

        public int getColumnCount() {

            return columnNames.length;
        }
        public int getRowCount() {

            return rows.size();
        }
        public String getColumnName(int column) {

            return columnNames[column];
        }
        public Class getColumnClass(int column) {

            return String.class;
        }
        /**
         * No cell is editable; changes go through the SafetyPhraseDetails dialog and come back
         * through safetyPhraseSaved.
         */
        public boolean isCellEditable(int row, int column) {

            return false;
        }
        public Object getKeyValueAt(int aRow, int aColumn) {

            return keys.elementAt(aRow).elementAt(aColumn);
        }
        public Object getValueAt(int aRow, int aColumn) {

            return rows.elementAt(aRow).elementAt(aColumn);
        }
        /**
         * Changes the hidden key only and fires no table event.
         */
        public void setKeyValueAt(Object value, int row, int column) {

            keys.elementAt(row).setElementAt(value, column);
        }
        /**
         * Replaces one displayed value and repaints just that cell, leaving the columns and the
         * selection intact.
         */
        public void setValueAt(Object value, int row, int column) {

            rows.elementAt(row).setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    } // SafetyPhrases Model
    // </editor-fold>

}
