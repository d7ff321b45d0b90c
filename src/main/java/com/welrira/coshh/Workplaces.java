/*
 * Shows the workplace names from tblWorkplace in a one-column table, fifty rows per page, with
 * back and forward buttons and a "Records x to y [of n]" label. init or find runs the model's
 * executeQuery, which counts the records and loads the first page; each page change re-runs the
 * full query and skips the rows before it. The inner model keeps names and workplace IDs in
 * parallel vectors with the same row indices, and its page counters drive the button states set in
 * the panel. A double-click or Enter opens a row in the details dialog, whose Previous and Next
 * move within the loaded page and which reports new and changed names back through workplaceAdded
 * and workplaceSaved. delete removes the selected rows, stored ones from the database too, and a
 * header click flips the name order and reloads.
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
 * Workplaces screen: a paged list of tblWorkplace names. A workplace is viewed, edited and added
 * in WorkplaceDetails, which reports back through workplaceSaved/workplaceAdded.
 */
class Workplaces extends JPanel {
  // workplace fields
  private WorkplacesModel workplacesModel = new WorkplacesModel();
  /**
   * The table shows only names; workplace IDs live in the model's keys vector, which uses the same
   * row indices.
   */
  private JTable workplacesTable = new JTable(workplacesModel);
  private JScrollPane workplacesTableScrollPane = new JScrollPane(workplacesTable);

  // navigation fields
  private JButton navigateBack,navigateForward;
  private JLabel navigateLabel = new JLabel();

  // table fields
  private int sortColumn = 0;
  /**
   * Only ever holds "asc" or "desc", and WorkplacesModel.executeQuery appends it straight into the
   * order by clause.
   */
  private String sortDirection = "asc";
  /**
   * Set by the selection listener; it is -1 when nothing is selected, which workplaceDetails maps
   * to row 0.
   */
  private int selectedRow = 0;
  private int previousSelectedRow = 0;

  /**
   * Builds the table and navigation controls but loads no data; init or find must run first, and
   * until then both paging buttons stay disabled.
   */
  Workplaces() {
    resultsTable();

    JPanel navigationPanel = setupNavigationPanel();

    setLayout(new BorderLayout(0,10));
    add(workplacesTableScrollPane,BorderLayout.CENTER);
    add(navigationPanel,BorderLayout.SOUTH);

    setBorder(new EmptyBorder(10,150,5,150));
  }

  /**
   * Wires the table: header clicks change the sort and reload from the first page, and a
   * double-click or Enter opens the details dialog for a row.
   */
  private void resultsTable() {
    workplacesTable.setPreferredScrollableViewportSize(new Dimension(400,450));
    setColumnSizes();
    setColumnCells();
    workplacesTable.setShowHorizontalLines(false);

    JTableHeader th = workplacesTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = workplacesTable.getColumnModel();
        // getColumnIndexAtX returns -1 for a click past the last column, and converting -1 gives
        // -1, which the check below ignores.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = workplacesTable.convertColumnIndexToModel(viewColumn);
        // Clicking the current sort column flips the direction; any other column starts ascending.
        if (e.getClickCount() == 1 && column != -1) {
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
          // find re-runs the query with the new order and shows the first page again.
          find();
        }
      }
    });

    workplacesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Keeps the earlier selection so Enter opens the row the user was on when it was pressed.
        previousSelectedRow = selectedRow;
        // getMinSelectionIndex is -1 when the selection is empty.
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });

    workplacesTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            // The first click of the pair has already selected the row, so selectedRow points at
            // the clicked row.
            workplaceDetails(selectedRow);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    workplacesTable.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          try {
            // Enter has already moved the selection down one row by the time keyTyped runs.
            workplaceDetails(previousSelectedRow);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
  }

  /**
   * Puts the record label in the left half and the two buttons in the right half of a two-column
   * grid; the buttons start disabled and are enabled by find or the paging handlers.
   */
  private JPanel setupNavigationPanel() {
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22,22));
    navigateForward.setPreferredSize(new Dimension(22,22));
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // previousRecordSet may return with the page unchanged, on the first page or when the
          // user declines to save modifications; the button states below are recomputed either
          // way.
          workplacesModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          // The model signals a structure change, so JTable rebuilds its columns, dropping the
          // width and renderer, and clears the selection; all three are put back here.
          setColumnSizes();
          setColumnCells();
          workplacesTable.addRowSelectionInterval(0,0);
          workplacesTable.requestFocus();
          // Back is off on the first page and forward once the records run out.
          navigateBack.setEnabled(workplacesModel.getFirstRecordSetRow() != 1);
          navigateForward.setEnabled(!workplacesModel.getEndOfRecords());
        } catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // Loads the rows after lastRecordSetRow: with 50-row pages and rows 1 to 50 shown, this
          // loads rows 51 to 100.
          workplacesModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          workplacesTable.addRowSelectionInterval(0,0);
          workplacesTable.requestFocus();
          navigateBack.setEnabled(workplacesModel.getFirstRecordSetRow() != 1);
          navigateForward.setEnabled(!workplacesModel.getEndOfRecords());
        } catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    navLabelPanel.add(navigateLabel);
    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);
    JPanel navPanel = new JPanel();
    navPanel.setLayout(new GridLayout(0,2,0,0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  /**
   * Reapplied after every full model refresh, because a rebuilt column loses its preferred width.
   */
  private void setColumnSizes() {
    TableColumn column = workplacesTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(200);
  }

  private void setColumnCells() {
    // The header renderer comes from the look and feel and is shared by all columns; it is only
    // adjusted when it is a DefaultTableCellRenderer.
    TableCellRenderer headerRenderer = workplacesTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Workplaces");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Workplace");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    workplacesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
  }

  /**
   * Moves the row's top-left corner to the viewport origin, so the row lands at the top of the
   * visible area.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = workplacesTableScrollPane.getViewport();
    Rectangle rect = workplacesTable.getCellRect(row,0,true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Opens a new WorkplaceDetails dialog on the workplace at the given row; the two flags tell the
   * dialog whether Previous and Next can move within the loaded page. On a 50-row page, row 0
   * turns Previous off and row 49 turns Next off.
   */
  private void workplaceDetails(int rowID) throws Exception {
    // A -1 from an empty selection is treated as the first row; on an empty table the key lookup
    // throws and callers show the error.
    if (rowID < 0) rowID = 0;
    long workplaceID = ((Long)workplacesModel.getKeyValueAt(rowID,0)).longValue();
    boolean enablePrevious = true;
    boolean enableNext = true;
    if (rowID == 0) enablePrevious = false;
    // Next stops at the last row of the loaded page.
    if (rowID == workplacesModel.getRowCount() - 1) enableNext = false;
    WorkplaceDetails workplaceDetails = new WorkplaceDetails(this,Params.frame);
    workplaceDetails.find(rowID,workplaceID,enablePrevious,enableNext);
  }

  /**
   * Called once a new workplace is stored: inserts a row just below the current selection, or at
   * row 0 when nothing is selected, so with row 3 selected the new row becomes row 4 and later
   * rows shift down by one.
   */
  public Integer workplaceAdded(Long workplaceID,String name) throws Exception {
    int rowId = 0;

    if (workplacesTable.getSelectedRowCount() > 0) {
      rowId = workplacesTable.getSelectedRow();
      rowId++;
    }

    workplacesModel.addRow(rowId);

    setColumnSizes();
    setColumnCells();
    // setKeyValueAt fires no event, so the ID is in place before setValueAt fires the cell update
    // for the name.
    workplacesModel.setKeyValueAt(workplaceID,rowId,0);
    workplacesModel.setValueAt(name,rowId,0);
    // Clearing first leaves the new row as the only selected one.
    workplacesTable.clearSelection();
    workplacesTable.addRowSelectionInterval(rowId,rowId);
    scrollRowToVisible(rowId);

    save();

    // The row index is handed back so the details dialog can pass it to workplaceSaved and the
    // previous/next methods.
    return Integer.valueOf(rowId);
  }

  /**
   * Only the displayed name changes; the row keeps the key it already has.
   */
  public void workplaceSaved(Integer rowId,Long workplaceID,String name) throws Exception {
    workplacesModel.setValueAt(name,rowId.intValue(),0);
    save();
  }

  public void previousRecord(WorkplaceDetails details,Integer rowIdParam) throws Exception {
    // The dialog only offers Previous above row 0, so the index stays in range.
    int rowId = rowIdParam.intValue() - 1;
    workplacesTable.clearSelection();
    workplacesTable.addRowSelectionInterval(rowId,rowId);
    // The key at the new row gives the ID the dialog reloads.
    long workplaceID = ((Long)workplacesModel.getKeyValueAt(rowId,0)).longValue();
    details.find(rowId,workplaceID,rowId != 0,true);
  }

  public void nextRecord(WorkplaceDetails details,Integer rowIdParam) throws Exception {
    // The dialog only offers Next before the last loaded row, so the index stays in range.
    int rowId = rowIdParam.intValue() + 1;
    workplacesTable.clearSelection();
    workplacesTable.addRowSelectionInterval(rowId,rowId);
    long workplaceID = ((Long)workplacesModel.getKeyValueAt(rowId,0)).longValue();
    // With 50 rows and rowIdParam 48, rowId becomes 49 and the dialog's Next is turned off.
    details.find(rowId,workplaceID,true,rowId != workplacesModel.getRowCount() - 1);
  }

  /**
   * Loads the first page with the current sort column and direction.
   */
  public void init() {
    find();
  }

  public void clearFilter() {
  }

  /**
   * Empties the table and hides the paging controls; the model's page counters stay as they are
   * until the next executeQuery resets them.
   */
  public void clear() {
    workplacesModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  /**
   * The wait cursor goes on the frame, the panel and the header and is put back at the end. A
   * failed query is shown in a dialog and the method still goes on to the row count check below.
   */
  public void find() {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    workplacesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      // If the main query fails, nextRecordSet has already replaced the rows with an empty vector,
      // so the empty branch below runs.
      workplacesModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    // With no rows the navigation controls are hidden and a status message is shown instead.
    if (workplacesModel.getRowCount() < 1) {
      workplacesModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
    } else {
      // Selecting row 0 fires the selection listener, so a following Enter or double-click starts
      // from row 0.
      workplacesTable.addRowSelectionInterval(0,0);
      workplacesTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // A fresh query starts at the first page.
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(!workplacesModel.getEndOfRecords());
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    workplacesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Ends any cell edit in progress, then opens the details dialog in add mode; the table gains the
   * new row only when the dialog reports back.
   */
  public void add() {
    if (workplacesTable.isEditing()) {
      ((DefaultCellEditor)workplacesTable.getCellEditor()).stopCellEditing();
    }
    WorkplaceDetails workplaceDetails = new WorkplaceDetails(this,Params.frame);
    workplaceDetails.add();
  }

  /**
   * Nothing to save here: WorkplaceDetails saves and commits the workplace itself.
   */
  public void save() throws Exception {
  }

  /**
   * Deletes every selected row, stored ones from the database as well; with no selection it throws
   * an exception with the message "No Row Selected".
   */
  public void delete() throws Exception {
    if (workplacesTable.isEditing() &&
        workplacesTable.getCellEditor() instanceof DefaultCellEditor) {
      ((DefaultCellEditor)workplacesTable.getCellEditor()).stopCellEditing();
    }
    if (workplacesTable.getSelectedRowCount() > 0) {
      // The indices are read once, before the loop starts changing the selection. With rows 2 and
      // 5 selected, row 5 goes first, then row 2, and row 1 is left selected.
      int[] selectRows = workplacesTable.getSelectedRows();
      // Deletes from the highest selected index down, so removing a row does not shift the indices
      // still waiting to be deleted.
      for (int i = selectRows.length - 1;i >= 0;i--) {
        int rowId = selectRows[i];
        workplacesModel.deleteRow(rowId);
        // The selection moves to the row above, or stays on row 0.
        if (workplacesModel.getRowCount() > 0) {
          workplacesTable.clearSelection();
          if (rowId == 0) {
            workplacesTable.addRowSelectionInterval(0,0);
          } else {
            workplacesTable.addRowSelectionInterval(rowId - 1,rowId - 1);
          }
        }
      }
    } else {
      throw new Exception("No Row Selected");
    }
  }

  /**
   * Always false: no cell here can be edited, so this panel never holds unsaved changes.
   */
  public boolean modified() {
    return false;
  }

  /**
   * Gives keyboard focus back to the panel after a details dialog closes.
   */
  public void dialogClosed() {
    requestFocus();
  }

  /**
   * Holds one page of workplaces. firstRecordSetRow and lastRecordSetRow are 1-based positions in
   * the full ordered query, numCurrentSetRows is the size of the page on screen, and the panel
   * reads these to set the buttons and label.
   */
  class WorkplacesModel extends AbstractTableModel {
    String   query,countQuery;
    ResultSet resultSet;
    String[] columnNames = { "Workplace" };
    /**
     * rows holds the display values; keys holds the matching workplace ID at the same index.
     */
    Vector<Vector<Object>>   rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>>   keys = new Vector<Vector<Object>>();
    boolean endOfRecords = false;
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    int numRecordSetRows = 50;

    public WorkplacesModel() {
    }

    /**
     * Rebuilds both SQL strings, refreshes the total and loads the first page. The model has one
     * column, so sortColumn is 0 and the name ordering is applied.
     */
    public void executeQuery() throws Exception {
      query = " select ID,        Name " +
              " from   tblWorkplace";

      countQuery = " select count(*) " +
                   " from   tblWorkplace";

      if (sortColumn == 0) {
        query += " order by Name " + sortDirection;
      }

      try {
        // A failed count is shown but loading goes on; numRecords keeps its earlier value.
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }

      // Back to the start, so nextRecordSet loads the first page.
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      nextRecordSet();
    }

    /**
     * Stores the total in numRecords; an empty result leaves it unchanged. SQL errors come back as
     * a plain Exception whose message adds the SQL state and database error code, the same
     * wrapping as the other queries here.
     */
    public void getNumRecords() throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
    }

    /**
     * Re-runs the whole query and skips the rows already shown rather than holding a cursor open
     * between pages. Returns with nothing changed when the last page is on screen or the user
     * declines to save modifications.
     */
    public void nextRecordSet() throws Exception {
      if (endOfRecords) return;

      // ask the user if modifications are to be saved
      if (!Params.navigation.saveModifications()) return;

      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }

      // Skips every row already shown, so the next page starts after row lastRecordSetRow.
      if (lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        // With lastRecordSetRow 50 the loop calls next fifty times and leaves firstRecordSetRow at
        // 51, the first row of the new page.
        while (firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next();
          firstRecordSetRow++;
        }
      }

      loadRecordSet();
      resultSet.close();
    }

    /**
     * Returns unchanged on the first page or when the user declines to save modifications.
     */
    public void previousRecordSet() throws Exception {
      if (firstRecordSetRow == 1) return;

      // ask the user if modifications are to be saved
      if (!Params.navigation.saveModifications()) return;

      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }

      // Rewinds two pages: the rows on screen plus one full page.
      if (firstRecordSetRow > 1) {
        // Going back always leaves later rows to page forward to.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // Worked example with 50-row pages and 120 records: on rows 101 to 120 numCurrentSetRows
        // is 20, so 120 - (20 + 50) = 50 rows are skipped, firstRecordSetRow ends at 51,
        // lastRecordSetRow drops to 50 and loadRecordSet brings it back to 100.
        while (firstRecordSetRow <= (lastRecordSetRow -
                                     (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        }
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }

      loadRecordSet();
      resultSet.close();
    }

    /**
     * Fills rows and keys in step from the open result set; lastRecordSetRow rises by one per row
     * read, so it ends at the position of the last loaded row.
     */
    private void loadRecordSet() throws Exception {
      numCurrentSetRows = 0;
      // Reads at most numRecordSetRows rows; running out early sets endOfRecords.
      for (int row = 0;row < numRecordSetRows;row++) {
        if (!resultSet.next()) {
          endOfRecords = true;
          break;
        }
        long ID = resultSet.getLong(1);
        String name = resultSet.getString(2);
        // Names are trimmed for display; a null name stays null.
        if (name != null) name = name.trim();

        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(name);
        rows.addElement(newRow);

        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(Long.valueOf(ID));
        keys.addElement(newKey);
        numCurrentSetRows++;
        lastRecordSetRow++;
      }
      // After a full page one extra next tells whether anything follows; with exactly 100 records
      // the second page reads rows 51 to 100 and this call sets endOfRecords. The row it reads is
      // dropped, since the next page re-runs the query.
      if (!endOfRecords && !resultSet.next()) endOfRecords = true;
      // A null event makes JTable treat this as a structure change, rebuilding its columns and
      // clearing its selection, which is why callers reapply column sizes, renderers and selection
      // afterwards.
      fireTableChanged(null);
      // For the second page of 120 records this reads "Records 51 to 100 [of 120]".
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
                            " [of " + getNumRecordSetRows() + "]");
    }

    /**
     * Only the displayed rows and keys go; the page counters are left untouched.
     */
    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      fireTableChanged(null);
    }

    /**
     * Inserts a blank row with a null key at rowId in both vectors, shifting later rows down;
     * rowId may equal the row count, which appends.
     */
    public void addRow(int rowId) {
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      rows.insertElementAt(newRow,rowId);

      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey,rowId);

      fireTableChanged(null);
    }

    public void deleteRow(int rowId) throws Exception {
      // Rows not in the database are only removed from the table. deleteWorkplace also removes the
      // workplace's activities and commits.
      if (checkDBRow(rowId)) {
        Workplace.deleteWorkplace(((Long)getKeyValueAt(rowId,0)).longValue());
        // The re-run query now returns one row fewer, so the skip count drops with it: with rows 1
        // to 50 shown and one deleted, the next page skips 49 rows and starts at the row that was
        // 51.
        lastRecordSetRow--;
        numCurrentSetRows--;
      }

      // rows and keys are kept in step by index.
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId,rowId);
    }

    /**
     * Tells whether the row's workplace ID still exists in tblWorkplace, so only stored rows are
     * deleted from the database; a row with a null key returns false without a query.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;

      // A row's key is null until workplaceAdded sets it.
      if (getKeyValueAt(rowId,0) != null) {
        long workplaceID = ((Long)getKeyValueAt(rowId,0)).longValue();
        try {
          PreparedStatement statement = Params.db.prepareStatement(" select 0 from tblWorkplace where ID = ?");
          statement.setLong(1, workplaceID);
          resultSet = statement.executeQuery();
          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
          statement.close();
        } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                              "] Database error code:" + ex.getErrorCode());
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
      // The total from the count query, shown as "[of n]" in the navigation label.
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
     * No cells are editable; names change through the details dialog and workplaceSaved.
     */
    public boolean isCellEditable(int row, int column) {
      return false;
    }

    /**
     * Returns the row's workplace ID as a Long, or null for a row not yet saved; a row outside the
     * page throws ArrayIndexOutOfBoundsException, which workplaceDetails relies on for an empty
     * table.
     */
    public Object getKeyValueAt(int aRow,int aColumn) {
      return keys.elementAt(aRow).elementAt(aColumn);
    }

    public Object getValueAt(int aRow, int aColumn) {
      return rows.elementAt(aRow).elementAt(aColumn);
    }

    /**
     * Fires no table event, since keys are never displayed.
     */
    public void setKeyValueAt(Object value,int row,int column) {
      keys.elementAt(row).setElementAt(value,column);
    }

    /**
     * Fires a single-cell update, so the column sizes and renderers stay in place, unlike the full
     * refresh in loadRecordSet.
     */
    public void setValueAt(Object value,int row,int column) {
      rows.elementAt(row).setElementAt(value,column);
      fireTableCellUpdated(row,column);
    }
  }
}
