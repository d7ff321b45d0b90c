/*
 * Shows hazard statements from tblRiskPhrase in a read-only Swing table, one page of up to fifty
 * rows at a time, with back and forward buttons, click-to-sort column headers and a details dialog
 * opened by double click or Enter. The inner table model builds a SQL select from the panel's
 * whereClause, sortColumn and sortDirection, and counts the matches. For each page it re-runs the
 * query and skips rows, keeping display values and database IDs in two parallel vectors. The
 * panel's search method drives the model, then re-applies column widths and renderers and sets the
 * navigation buttons from the model's paging state. Detail dialogs call back into riskPhraseAdded,
 * riskPhraseSaved, previousRecord and nextRecord so the table stays in step with the record they
 * show.
 */
package com.welrira.coshh;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
 * Panel holding the results table and a navigation strip below it. As a KeyListener only keyTyped
 * acts, turning Enter into the shared Find action.
 */
class RiskPhrases extends JPanel implements KeyListener {

    /**
     * Field initialisers run in declaration order, so the model must be created before the table
     * that wraps it.
     */
    private RiskPhrasesModel riskPhrasesModel = new RiskPhrasesModel();
    private JTable           riskPhrasesTable = new JTable(riskPhrasesModel);

    /**
     * Built from riskPhrasesTable, so it must stay declared after the table field.
     */
    private JScrollPane  riskPhrasesTableScrollPane = new JScrollPane(riskPhrasesTable);

    private JButton  navigateBack;
    private JButton  navigateForward;
    private JLabel   navigateLabel   = new JLabel();

    /**
     * Created on the first call to find() and reused for every later search.
     */
    private RiskPhraseSearchDetails riskPhraseSearchDetails;

    /**
     * Appended verbatim to both the data query and the count query, right after "from
     * tblRiskPhrase" with no space between. A non-null value must therefore begin with whitespace
     * and a where keyword. Null means no filter.
     */
    private String whereClause         = null;

    /**
     * Model column index, 0 to 2. Each value picks a different order by clause in executeQuery.
     */
    private int    sortColumn          = 0;
    /**
     * Either "asc" or "desc", pasted straight into the order by clause.
     */
    private String sortDirection       = "asc";

    private KeyEvent lastKeyEvent;
    /**
     * Set by the selection listener to the lowest selected row, or -1 when nothing is selected.
     */
    private int      selectedRow       = 0;
    /**
     * Holds the value selectedRow had before the latest selection change. The Enter handler uses
     * it because the table's own Enter handling can move the selection down before keyTyped runs.
     */
    private int      previousSelectedRow = 0;

    /**
     * Only builds the components. No rows are read until init() or a search runs.
     */
    RiskPhrases () {

        // ---- Results pane
        resultsTable();

        // ---- Navigation pane
        JPanel navigationPanel = setupNavigationPanel();

        // ---- Risk Phrases
        setLayout(new BorderLayout(0,10));
        // The table takes all spare space, and the navigation strip keeps its preferred height at
        // the bottom.
        add(riskPhrasesTableScrollPane , BorderLayout.CENTER);
        add(navigationPanel            , BorderLayout.SOUTH );
        setBorder(new EmptyBorder(10,5,5,5));
    }

    /**
     * Sizes the table, applies column widths and renderers, and wires header clicks, selection
     * tracking, double click and Enter to the search and details routines.
     */
    private void resultsTable() {

        // ---- Table
        riskPhrasesTable.setPreferredScrollableViewportSize(new Dimension(600, 165));
        riskPhrasesTableScrollPane     .setPreferredSize(           new Dimension(610, 220));

        // ---- Table columns
        setColumnSizes();

        // ---- Table cells
        setColumnCells();

        // ---- Horizontal lines
        riskPhrasesTable.setShowHorizontalLines(false);

        // ---- Set up listener for mouse click on column heading
        JTableHeader th = riskPhrasesTable.getTableHeader();
        // A single click on a header re-sorts through a fresh search from page one. Clicking the
        // current sort column flips the direction, and any other column starts ascending. For
        // example, sorted on column 0 asc, a click on column 0 gives desc, then a click on column
        // 1 gives column 1 asc.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               TableColumnModel columnModel = riskPhrasesTable.getColumnModel();
               int viewColumn = columnModel.getColumnIndexAtX(e.getX());
               int column     = riskPhrasesTable.convertColumnIndexToModel(viewColumn);
               // getColumnIndexAtX returns -1 when the click is past the last column, and
               // convertColumnIndexToModel passes a negative index through, so such clicks are
               // ignored.
               if (e.getClickCount() == 1 && column != -1) {
                   if (column == sortColumn) {
                       if (sortDirection.equals("asc")) sortDirection = "desc";
                       else                             sortDirection = "asc";
                   }
                   else {
                       sortDirection = "asc";
                   }
                   sortColumn = column;
                   riskPhraseSearch();
               }
            }
        });

        // ---- Listen for changes in the selection
        riskPhrasesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Saved before selectedRow changes, so it keeps the row that was current one
                // selection event earlier.
                previousSelectedRow = selectedRow;
                selectedRow         = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });

        // ---- Double mouse click
        riskPhrasesTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Opens the row tracked by the selection listener. The cursor is reset on both the
                // success and the error path.
                if (e.getClickCount() == 2) {
                    try {
                        riskPhrasesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        riskPhraseDetails (selectedRow);
                        riskPhrasesTable.setCursor(Cursor.getDefaultCursor());
                    }
                    catch (Exception ex) {
                        riskPhrasesTable.setCursor(Cursor.getDefaultCursor());
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // ---- Enter key
        riskPhrasesTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // AWT reports the Enter key as the character '\n' in keyTyped.
                if (ke.getKeyChar() == '\n') {
                    try {
                        riskPhrasesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Uses the row selected before Enter moved the selection, so the record
                        // the user was on is the one opened.
                        riskPhraseDetails (previousSelectedRow);
                        riskPhrasesTable.setCursor(Cursor.getDefaultCursor());
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Builds the strip with the page label on the left and the back and forward buttons on the
     * right. Both buttons start disabled until a search finds rows.
     */
    private JPanel setupNavigationPanel() {

        // ---- Navigation
        navigateBack    = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        navigateBack   .setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack   .setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));

        navigateBack   .setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // Loads the previous page and then refreshes the button states from the model: back stays
        // on unless the page starts at row 1, and forward stays on unless the model reached the
        // last row.
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    riskPhrasesModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model's full table-changed event makes JTable rebuild its columns, so
                    // widths and renderers have to be set again after every page load.
                    setColumnSizes();
                    setColumnCells();
                    // Selects the first row of the new page. This adds to the selection; it does
                    // not replace it.
                    riskPhrasesTable.addRowSelectionInterval(0,0);
                    riskPhrasesTable.requestFocus();
                    if (riskPhrasesModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else                                              navigateBack.setEnabled(true);
                    if (riskPhrasesModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else                                    navigateForward.setEnabled(true);
                } catch (Exception e) {
                	JOptionPane.showMessageDialog(Params.frame, e.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Mirror of the back handler: loads the next page, then re-derives both button states the
        // same way.
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    riskPhrasesModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    riskPhrasesTable.addRowSelectionInterval(0,0);
                    riskPhrasesTable.requestFocus();
                    if (riskPhrasesModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else                                              navigateBack.setEnabled(true);
                    if (riskPhrasesModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else                                    navigateForward.setEnabled(true);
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
        // Two equal columns share the strip's width, one for the label panel and one for the
        // button panel.
        navPanel      .setLayout(new GridLayout(0,2,0,0));
        navPanel      .add(navLabelPanel);
        navPanel      .add(navButtonPanel);

        return navPanel;
    }

    /**
     * Preferred widths of 150, 400 and 50 for code, statement and SIEI code. Call it again after
     * any model event that rebuilds the columns.
     */
    private void setColumnSizes() {

        // ---- Column sizes
        TableColumn column = null;
        column = riskPhrasesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        column = riskPhrasesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(400);
        column = riskPhrasesTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(50);
    }

    /**
     * Gives the header a tooltip and centred text, and installs a fresh renderer with its own
     * tooltip on each column. Columns 0 and 1 are left aligned and column 2 is centred.
     */
    private void setColumnCells() {

        // ----  Table header
        TableCellRenderer headerRenderer = riskPhrasesTable.getTableHeader().getDefaultRenderer();
        // The header renderer depends on the look and feel, so it is changed only when it is a
        // DefaultTableCellRenderer.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Hazard Statements");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // ---- Risk code (default)
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Hazard code");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
        riskPhrasesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // ---- Risk phrase (default)
        renderer  = new MyDefaultCellRenderer();
        renderer.setToolTipText("Hazard statement");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
        riskPhrasesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // ---- SIEI code (default)
        renderer  = new MyDefaultCellRenderer();
        renderer.setToolTipText("SIEI code");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.CENTER);
        riskPhrasesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so the row's top edge sits at the top of the visible area, then repaints
     * the main frame.
     */
    private void scrollRowToVisible(int row) {

        JViewport viewport = (JViewport)riskPhrasesTableScrollPane.getViewport();

        Rectangle rect     = riskPhrasesTable.getCellRect(row,0,true);

        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

    // <editor-fold defaultstate="collapsed" desc="routines">

    private void riskPhraseDetails(int rowID) throws Exception {

        // A selection index of -1 means nothing is selected, so it falls back to the first row.
        // The table must have at least one row, or the key lookup below fails.
        if (rowID < 0) rowID = 0;
        // Column 0 of the parallel keys vector holds the database ID as a Long.
        long   riskPhraseID  = ((Long)riskPhrasesModel.getKeyValueAt(rowID,0)).longValue();
        boolean enablePrevious = true;
        boolean enableNext     = true;
        // Decides which dialog buttons are available: for example, with 50 rows, row 0 gets only
        // next, row 49 gets only previous, and a single row gets neither.
        if (rowID == 0)                          enablePrevious = false;
        if (rowID == riskPhrasesModel.getRowCount()-1) enableNext     = false;
        try {
            // Each call opens a new details dialog. It gets this panel so it can call back for
            // previous and next records and for saves.
            RiskPhraseDetails riskPhraseDetails = new RiskPhraseDetails(this);
            riskPhraseDetails .find(rowID, riskPhraseID, enablePrevious, enableNext);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Inserts a row for a newly created record just below the current selection, or at the top
     * when nothing is selected. For example, with row 3 selected it goes in at row 4. The returned
     * index is what the dialog later passes to riskPhraseSaved.
     */
    public Integer riskPhraseAdded(Long riskPhraseID, String code, String phrase, String sieiCode) throws Exception {

        int rowID = 0;
        if (riskPhrasesTable.getSelectedRowCount() > 0) {
            rowID = riskPhrasesTable.getSelectedRow();
            rowID++;
        }
        // addRow fires a full table change, which is why widths and renderers are re-applied
        // before the cells are filled.
        riskPhrasesModel.addRow(rowID);

        // ---- Columns
        setColumnSizes();
        setColumnCells();

        // ---- Contents
        riskPhrasesModel.setKeyValueAt(riskPhraseID, rowID, 0);
        riskPhrasesModel.setValueAt(code       , rowID, 0);
        riskPhrasesModel.setValueAt(phrase     , rowID, 1);
        riskPhrasesModel.setValueAt(sieiCode   , rowID, 2);

        // ---- Select
        riskPhrasesTable.addRowSelectionInterval(rowID,rowID);
        scrollRowToVisible(rowID);
        save();

        return new Integer(rowID);
    }

    /**
     * Refreshes the three visible cells of an existing row after the dialog saves. The key is left
     * as it is, and cell update events do not rebuild the columns.
     */
    public void riskPhraseSaved(Integer rowID, Long riskPhraseID, String code, String phrase, String sieiCode)
    			throws Exception {

        riskPhrasesModel.setValueAt(code     , rowID, 0);
        riskPhrasesModel.setValueAt(phrase   , rowID, 1);
        riskPhrasesModel.setValueAt(sieiCode , rowID, 2);
        save();
    }

    /**
     * Moves the dialog to the row above. The Integer parameter is rebound locally, so the caller's
     * value is unchanged. Callers rely on the previous button being disabled at row 0. For
     * example, rowID 1 goes to row 0 with previous disabled and next enabled.
     */
    public void previousRecord(RiskPhraseDetails details, Integer rowID)
    		throws Exception {
        rowID--;
        riskPhrasesTable.clearSelection();
        riskPhrasesTable.addRowSelectionInterval(rowID,rowID);
        long    riskPhraseID = ((Long)riskPhrasesModel.getKeyValueAt(rowID,0)).longValue();
        boolean enablePrevious = true;
        if (rowID == 0) enablePrevious = false;
        details   .find(rowID, riskPhraseID, enablePrevious, true);
    }

    /**
     * Moves the dialog to the row below, keeping previous enabled. Next is disabled once the new
     * row is the last row of the current page.
     */
    public void nextRecord(RiskPhraseDetails details, Integer rowID)
    		throws Exception {
        rowID++;
        riskPhrasesTable.clearSelection();
        riskPhrasesTable.addRowSelectionInterval(rowID,rowID);
        long    riskPhraseID = ((Long)riskPhrasesModel.getKeyValueAt(rowID,0)).longValue();
        boolean enableNext = true;
        if (rowID == riskPhrasesModel.getRowCount()-1) enableNext = false;
        details   .find(rowID, riskPhraseID, true, enableNext);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="implements KeyListener">

    public void keyPressed(KeyEvent ke) {
    }
    public void keyReleased(KeyEvent ke) {
    }
    /**
     * Enter typed on the panel runs the application's shared Find action.
     */
    public void keyTyped(KeyEvent ke) {
        // ---- Enter key (Find action)
        if (ke.getKeyChar() == '\n') Params.navigation.actionFind();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="metier public methods">

    public void init() {

        // ---- Read
        riskPhraseSearch();
    }

    /**
     * Drops the filter without reloading; the next search without an argument lists every record.
     */
    public void clearFilter() {

        whereClause = null;
    }

    /**
     * Drops the filter, empties the table and hides all navigation controls.
     */
    public void clear() {

        whereClause = null;
        riskPhrasesModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Shows the search dialog. The dialog is expected to call riskPhraseSearch(String) with its
     * where clause.
     */
    public void find() {

        if (riskPhraseSearchDetails == null) {
            riskPhraseSearchDetails = new RiskPhraseSearchDetails(this);
        }
        riskPhraseSearchDetails.show();
    }

    /**
     * Stores the clause from the search dialog, then reloads from page one with the current sort.
     */
    public void riskPhraseSearch(String whereClause) {

        this.whereClause = whereClause;
        riskPhraseSearch();
    }
    /**
     * Loads the first page for the current filter and sort with a wait cursor on the frame, the
     * panel and the header. A query error is shown but not rethrown, so the steps below still run
     * against whatever rows the model holds.
     */
    private void riskPhraseSearch() {

        // ---- Wait cursor
        Params.frame                 .setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        riskPhrasesTable .getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // ---- Read first record set
        try {
            riskPhrasesModel.executeQuery();
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(Params.frame, e.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
        }

        // ---- Column widths
        setColumnSizes();
        setColumnCells();

        // ---- Cursor
        if (riskPhrasesModel.getRowCount() < 1) {
            riskPhrasesModel.clear();
            riskPhrasesModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else {

            // Selecting row 0 also makes the selection listener set selectedRow to 0, which the
            // single-match check below depends on.
            riskPhrasesTable .addRowSelectionInterval(0,0);
            riskPhrasesTable .requestFocus();

            // ---- Navigation
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);

            // ---- Navigation label
            navigateLabel.setVisible(true);
            // The first page never has a previous page. Forward is enabled only when the model has
            // not reached the last row.
            navigateBack.setEnabled(false);
            if (!riskPhrasesModel.getEndOfRecords()) navigateForward.setEnabled(true);
        }

        Params.frame                 .setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        riskPhrasesTable .getTableHeader().setCursor(Cursor.getDefaultCursor());

        // ---- Display details for selected row
        if (riskPhrasesModel.getRowCount() == 1 && whereClause != null) {
            try {
                riskPhraseDetails (selectedRow);
            }
            catch (Exception ex) {
            	JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Ends any cell edit first, then opens an empty details dialog for a new record.
     */
    public void add() {

        // ---- End editing
        if (riskPhrasesTable.isEditing()) ((DefaultCellEditor)riskPhrasesTable.getCellEditor()).stopCellEditing();

        RiskPhraseDetails riskPhraseDetails = new RiskPhraseDetails(this);
        riskPhraseDetails.add();
    }

    /**
     * Deferred to the event queue so the selection change, editor start and focus requests run
     * after pending events.
     */
    private void editCell(final int row, final int column) {

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                riskPhrasesTable.clearSelection();
                riskPhrasesTable.addRowSelectionInterval(row,row);
                riskPhrasesTable.editCellAt(row, column);
                riskPhrasesTable.requestFocus();
                ((DefaultCellEditor)riskPhrasesTable.getCellEditor(row,column))
                        .getComponent().requestFocus();
            }
        });
    }

    public void save() throws Exception {
    }

    /**
     * Deletes every selected row, working from the highest index down so lower indices stay valid.
     * After each removal the row above becomes selected, or row 0 if the removed row was 0. For
     * example, with rows 2 and 5 selected: delete 5 and select 4, then delete 2 and select 1. With
     * no selection it throws "No Row Selected".
     */
    public void delete() throws Exception {

        // ---- End editing
        if (riskPhrasesTable.isEditing()) ((DefaultCellEditor)riskPhrasesTable.getCellEditor()).stopCellEditing();

        // ---- Remove rows (backwards to avoid having to adjust row count)
        int rowID = 0;
        if (riskPhrasesTable.getSelectedRowCount() > 0) {
            rowID = riskPhrasesTable.getSelectedRow();
            int[] selectRows = riskPhrasesTable.getSelectedRows();
            for (int i = riskPhrasesTable.getSelectedRowCount()-1; i >= 0; i--) {
                rowID = selectRows[i];
                try {
                    riskPhrasesModel.deleteRow(rowID);
                } catch (Exception e) {
                    throw e;
                }

                // ---- Set cursor
                if (riskPhrasesModel.getRowCount() > 0) {
                    riskPhrasesTable.clearSelection();
                    if (rowID == 0)  riskPhrasesTable.addRowSelectionInterval(0,0);
                    else             riskPhrasesTable.addRowSelectionInterval(rowID-1,rowID-1);
                }
            }
        }
        else throw new Exception("No Row Selected");
    }

    public boolean modified() {

        boolean modified = false;
        return modified;
    }

    public void dialogClosed() {
        // Returns keyboard focus to the panel when a dialog closes.
        requestFocus();
    }

    public void refreshRows() throws Exception {
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="RiskPhrases Model">
    class RiskPhrasesModel extends AbstractTableModel
    {
        // <editor-fold>

        String                  query;
        /**
         * Same filter as query but returns only the match count, used for the "[of N]" part of the
         * label.
         */
        String                  countQuery;
        /**
         * Shared by every query in the model; each method closes it before the next query replaces
         * it.
         */
        ResultSet               resultSet;

        String []               columnNames         = {"Code",
                                                       "Hazard Statement",
                                                       "SIEI Code"};

        /**
         * Display values, three per row: code, statement and combined SIEI code.
         */
        Vector<Vector<Object>>  rows                = new Vector<Vector<Object>>();
        /**
         * Kept index-aligned with rows, each entry holding the database ID (null for a row not yet
         * given one). Insert and remove in both vectors together.
         */
        Vector<Vector<Object>>  keys                = new Vector<Vector<Object>>();

        /**
         * True once the last matching row has been loaded; it blocks nextRecordSet.
         */
        boolean                 endOfRecords        = false;
        /**
         * 1-based position in the full result of the first row on the current page.
         */
        int                     firstRecordSetRow   = 1;
        /**
         * 1-based position of the last loaded row, or 0 before anything is read.
         */
        int                     lastRecordSetRow    = 0;
        int                     numRecords          = 0;
        int                     numCurrentSetRows   = 0;
        /**
         * Page size: the most rows loadRecordSet reads per page.
         */
        int                     numRecordSetRows    = 50;

        public RiskPhrasesModel() {
        }

        /**
         * Rebuilds both SQL strings from the panel's filter and sort, counts matches, then loads
         * page one. For the SIEI column the sort runs over all four source codes; for example,
         * column 2 desc gives "order by SkinCode desc, InhalationCode desc, EyesCode desc,
         * IngestionCode desc".
         */
        public void executeQuery() throws Exception {

            // ---- Standard query
            query      = " select ID," +
                         "\t     RiskCode," +
                         "\t     RiskPhrase," +
                         "\t     SkinCode," +
                         "\t     InhalationCode," +
                         "        EyesCode," +
                         "\t     IngestionCode "+
                         "from   tblRiskPhrase";
            // ---- Count query
            countQuery      = " select count(*)"+
                              " from   tblRiskPhrase";

            // ---- Add search criteria
            if (whereClause != null) {
                // The filter goes in before the order by clause is appended, as SQL requires.
                query      = query      + whereClause;
                countQuery = countQuery + whereClause;
            }

            // ---- Add sort
            if (sortColumn == 0) {
                query = query + " order by RiskCode " + sortDirection;
            }
            if (sortColumn == 1) {
                query = query + " order by RiskPhrase " + sortDirection;
            }
            if (sortColumn == 2) {
                query = query + " order by SkinCode " + sortDirection + ", "+
                                "InhalationCode " + sortDirection + ", "+
                                "EyesCode " + sortDirection + ", "+
                                "IngestionCode " + sortDirection;
            }

            // ---- Number of records
            try {
                // A count failure is shown but does not stop the page from loading; numRecords
                // keeps its earlier value.
                getNumRecords();
            } catch (Exception ex) {
            	JOptionPane.showMessageDialog(Params.frame, ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
            }

            // ---- Fetch first record set
            firstRecordSetRow = 1;
            lastRecordSetRow  = 0;
            endOfRecords      = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * Runs the count query and stores the first column of its single row; if no row comes
         * back, numRecords is unchanged.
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
         * Loads the page after the current one. It does nothing at the end of the results or when
         * the shared navigation declines to save pending changes. Each call re-runs the whole
         * query and skips the rows already shown. For example, after page one lastRecordSetRow is
         * 50; 50 rows are skipped and rows 51 to 100 are read, leaving lastRecordSetRow at 100.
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
                // firstRecordSetRow doubles as the skip counter and ends at lastRecordSetRow + 1,
                // the position of the first row on the new page.
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            // ---- Load the data into the vector
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            // ---- Close the resultset
            resultSet.close();
        }

        /**
         * Loads the page before the current one by re-running the query and skipping to its start.
         * Skip count = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows). For example,
         * showing 101 to 120 (20 rows): skip 120 - 70 = 50, so rows 51 to 100 load. Showing 51 to
         * 100: skip 0, so rows 1 to 50 load.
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
                // Going back always leaves rows after the new page, so the end flag is cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // Rewinds the last-row counter to just before the new page; loadRecordSet then
                // advances it once for each row read.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }

            // ---- Load the data into the vector
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            // ---- Close the resultset
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the open result set into fresh row and key
         * entries, advancing lastRecordSetRow once per row. It sets endOfRecords when the data
         * runs out, then notifies the table and updates the page label.
         */
        private void loadRecordSet() throws Exception {

            // ---- Load the data into the vector
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                if (resultSet.next()) {
                    long   ID       = resultSet.getLong(1);
                    String riskCode      = resultSet.getString(2);
                    String riskPhrase     = resultSet.getString(3);
                    String  skinCode     = resultSet.getString(4);
                    String  inhalationCode = resultSet.getString(5);
                    String  eyesCode     = resultSet.getString(6);
                    String  ingestionCode = resultSet.getString(7);

                    if (riskCode != null)  riskCode = riskCode.trim();
                    if (riskPhrase != null) riskPhrase = riskPhrase.trim();
                    if (skinCode != null)  skinCode = skinCode.trim();
                    if (inhalationCode != null)  inhalationCode = inhalationCode.trim();
                    if (eyesCode != null) eyesCode = eyesCode.trim();
                    if (ingestionCode != null) ingestionCode = ingestionCode.trim();
                    // The SIEI code joins the four trimmed codes in skin, inhalation, eyes,
                    // ingestion order, with null counted as empty. For example, "A", null, "B" and
                    // "C" give "ABC".
                    String sieiCode = (skinCode == null ? "" : skinCode) + (inhalationCode == null ? "" : inhalationCode)
                            + (eyesCode == null ? "" : eyesCode) + (ingestionCode == null ? "" : ingestionCode);

                    // ---- Risk phrase
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(riskCode);
                    newRow.addElement(riskPhrase);
                    newRow.addElement(sieiCode);
                    rows.addElement(newRow);

                    // ---- Key
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Long(ID));
                    keys.addElement(newKey);

                    // ---- Statistics
                    numCurrentSetRows++;
                    lastRecordSetRow++;
                }
                else {
                    // A short page means the query is exhausted.
                    endOfRecords = true;
                    break;
                }
            }
            // A full page probes one more row, so exactly 100 matches mark the end on page two and
            // the forward button turns off. The row consumed by the probe does not matter, because
            // the result set is closed next and re-queried for every page.
            if (numCurrentSetRows == numRecordSetRows && !resultSet.next()) endOfRecords = true;

            try {
                // A null event is handled by JTable as a full structure change that rebuilds the
                // columns, which is why callers re-apply widths and renderers after every load.
                fireTableChanged(null);
            } catch (Exception e) {
            }

            // Shows the page span against the count query's total, for example "Records 51 to 100
            // [of 230]".
            navigateLabel.setText("Records "    + 
                                  getFirstRecordSetRow() + 
                                  " to " + 
                                  getLastRecordSetRow() + 
                                  " [of " + 
                                  getNumRecordSetRows() +
                                  "]");
        }

        /**
         * Empties both vectors and refreshes the table; the paging counters are left as they are.
         */
        public void clear() {

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Inserts a blank row and a null key at the same index. rowID may equal the row count to
         * append at the end; a larger index throws.
         */
        public void addRow(int rowID) {

            // ---- Risk phrase
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowID);

            // ---- Key
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowID);

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Deletes the database record only when the row has an ID that still exists there, and
         * then shrinks the paging counters. A failed delete throws before the vectors change, so
         * the table still matches the data. Rows with no stored record are removed from the
         * display only.
         */
        public void deleteRow(int rowID) throws Exception {

            try {
                if (checkDBRow(rowID)) {
                    long riskPhraseID = ((Long) getKeyValueAt(rowID, 0));
                    try {
                        RiskPhrase.deleteRiskPhrase(riskPhraseID);
                    } catch (Exception ex) {
                        throw ex;
                    }
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                }
            } catch (Exception e) {
                throw e;
            }

            // ---- Delete row
            rows.removeElementAt(rowID);
            keys.removeElementAt(rowID);
            fireTableRowsDeleted(rowID, rowID);
        }

        /**
         * True only when the row has a non-null ID and a record with that ID is found. The ID is a
         * long, so the concatenated SQL holds only digits and an optional sign.
         */
        private boolean checkDBRow(int rowID)  throws Exception {

            boolean DBrecord = false;
            if (getKeyValueAt(rowID, 0) != null) {
                    long riskPhraseID = ((Long) getKeyValueAt(rowID, 0));
                    try {
                        String query = " select 0"+
                                       " from   tblRiskPhrase"+
                                       " where  ID = " + riskPhraseID;
                        resultSet  = Params.db_statement.executeQuery(query);
                        if (resultSet.next()) DBrecord = true;
                        resultSet.close();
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
        public int getNumCurrentSetRows() {

            return numCurrentSetRows;
        }
        /**
         * Returns numRecords, the total from the count query, which the label shows as the "[of
         * N]" figure.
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
        public int getRowCount() {

            return rows.size();
        }
        public String getColumnName(int column) {

            if (columnNames[column] != null) {
                return columnNames[column];
            }
            else {
                return "";
            }
        }
        /**
         * All three visible columns hold strings; the SIEI column holds the joined code.
         */
        public Class getColumnClass(int column) {

            if (column == 0) return String.class;
            if (column == 1) return String.class;
            if (column == 2) return String.class;
            return Object.class;
        }
        /**
         * Nothing is edited in place; changes go through the details dialog and come back through
         * setValueAt.
         */
        public boolean isCellEditable(int row, int column) {

            return false;
        }
        /**
         * Each key entry holds one element, so aColumn must be 0.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {

            Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
        public Object getValueAt(int aRow, int aColumn) {

            Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
        /**
         * No event is fired, because key values are never displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {

            Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }
        /**
         * Fires a single-cell update, which repaints the cell without rebuilding the columns.
         */
        public void setValueAt(Object value, int row, int column) {

            Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
        // </editor-fold>
    } // RiskPhrases Model

}
