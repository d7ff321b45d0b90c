/*
 * Shows the rows of tblActivity as a one-column, read-only table fetched fifty rows at a time,
 * with back and forward buttons and a "Records x to y [of n]" label beneath it. Clicking the
 * header re-sorts by name and re-runs the query from the first page, while double-clicking a row
 * or pressing Enter opens an ActivityDetails dialog for it. The public methods activityAdded,
 * activitySaved, previousRecord and nextRecord take a row index from such a dialog and update the
 * table or move the dialog to a neighbouring row. The inner model keeps the visible names and
 * their database IDs in two parallel vectors, plus the paging counters that both the buttons and
 * the label read.
 */
package com.welrira.coshh;

import com.welrira.textfields.LightNumberField;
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
 * The navigation buttons are created by setupNavigationPanel in the constructor, and clear() and
 * find() toggle them, so those methods must not run before construction ends.
 */
class Activities extends JPanel {
  // activitity fields
  private ActivitiesModel activitiesModel = new ActivitiesModel();
  private JTable activitiesTable = new JTable(activitiesModel);
  private JScrollPane activitiesTableScrollPane = new JScrollPane(activitiesTable);

  // navigation fields
  private JButton navigateBack,navigateForward;
  private JLabel navigateLabel = new JLabel();

  // table fields
  private int sortColumn = 0;
  private String sortDirection = "asc";
  private KeyEvent lastKeyEvent;
  /**
   * selectedRow follows the selection listener. previousSelectedRow keeps the value selectedRow
   * held before the latest change, and the Enter handler depends on that.
   */
  private int selectedRow = 0;
  private int previousSelectedRow = 0;

  Activities() {
    resultsTable();

    JPanel navigationPanel = setupNavigationPanel();

    setLayout(new BorderLayout(0,10));
    add(activitiesTableScrollPane,BorderLayout.CENTER);
    add(navigationPanel,BorderLayout.SOUTH);

    // Equal 150-pixel side margins narrow the one-column table inside the panel.
    setBorder(new EmptyBorder(10,150,5,150));
  }

  /**
   * Sets the table's size and column look, then wires the header sort, selection tracking,
   * double-click and Enter handlers.
   */
  private void resultsTable() {
    activitiesTable.setPreferredScrollableViewportSize(new Dimension(400,450));
    setColumnSizes();
    setColumnCells();
    activitiesTable.setShowHorizontalLines(false);

    JTableHeader th = activitiesTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = activitiesTable.getColumnModel();
        // The click's x position gives a view column. It is converted to a model index so sorting
        // still targets the right column if columns are reordered. A result of -1 means the click
        // fell outside every column.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = activitiesTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1) {
          // Clicking the current sort column flips asc and desc, and clicking any other column
          // starts it ascending. find() then reloads from the first page.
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
          find();
        }
      }
    });

    activitiesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        previousSelectedRow = selectedRow;
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });

    activitiesTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            // By the time the second click arrives, the first click has already moved the
            // selection, so selectedRow names the clicked row.
            activityDetails(selectedRow);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    activitiesTable.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        // JTable's default Enter binding moves the selection down on key press, before keyTyped
        // fires. The row the user was on is therefore held in previousSelectedRow.
        if (ke.getKeyChar() == '\n') {
          try {
            activityDetails(previousSelectedRow);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
  }

  private JPanel setupNavigationPanel() {
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22,22));
    navigateForward.setPreferredSize(new Dimension(22,22));
    // Both buttons start disabled. find() enables forward only when more pages exist.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // A wait cursor shows while the model re-runs the whole query. The reload fires a null
          // table event, so JTable rebuilds its columns and drops the selection, which is why the
          // width, the renderers and the selection of row 0 are put back afterwards.
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          activitiesModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          activitiesTable.addRowSelectionInterval(0,0);
          activitiesTable.requestFocus();
          // Back stays usable only while the page starts past record 1. Forward stays usable only
          // until the last read has reached the end of the result set.
          if (activitiesModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (activitiesModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
      } 
    });
    
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // The model skips past the rows already shown. For example, from rows 1–50 it skips 50
          // rows and loads 51–100.
          activitiesModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          activitiesTable.addRowSelectionInterval(0,0);
          activitiesTable.requestFocus();
          if (activitiesModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (activitiesModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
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
    // Two equal grid cells place the label on the left and the buttons on the right of the bottom
    // strip.
    navPanel.setLayout(new GridLayout(0,2,0,0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  /**
   * Called after every model reload, because a structure change recreates the columns with default
   * widths.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    column = activitiesTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(200);
  }

  private void setColumnCells() {
    TableCellRenderer headerRenderer = activitiesTable.getTableHeader().getDefaultRenderer();
    // The tooltip and centring are applied only when the look and feel supplies a
    // DefaultTableCellRenderer. Otherwise the header keeps its own look.
    if ( headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Activities");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Activity");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    activitiesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
  }

  /**
   * Moves the viewport so the row's top-left corner sits at the top of the view, then repaints the
   * main frame.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = activitiesTableScrollPane.getViewport();
    Rectangle rect = activitiesTable.getCellRect(row,0,true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Opens a details dialog for the given row. A negative index, such as -1 after the selection is
   * cleared, is treated as row 0. Previous is disabled on the first row and next on the last row
   * of the current page; for example, with 50 rows loaded, row 49 gets enableNext false.
   */
  private void activityDetails(int rowID) throws Exception{
    if (rowID < 0) rowID = 0;
    long activityID = ((Long)activitiesModel.getKeyValueAt(rowID,0)).longValue();
    boolean enablePrevious = true;
    boolean enableNext = true;
    if (rowID == 0) enablePrevious = false;
    if (rowID == activitiesModel.getRowCount() - 1) enableNext = false;
    try {
      ActivityDetails activityDetails = new ActivityDetails(this,Params.frame);
      activityDetails.find(rowID,activityID,enablePrevious,enableNext);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Inserts a blank row just below the first selected row, or at row 0 when nothing is selected,
   * then writes the new ID and name, selects the row and scrolls to it. With row 4 selected, the
   * new row becomes row 5. The returned index is the row number that activitySaved, previousRecord
   * and nextRecord take.
   */
  public Integer activityAdded(Long activityID,String name) throws Exception{
    int rowId = 0;

    if (activitiesTable.getSelectedRowCount() > 0) {
      rowId = activitiesTable.getSelectedRow();
      rowId++;
    }

    activitiesModel.addRow(rowId);

    // addRow fires a null table event, so the column settings are reapplied before the new values
    // are written.
    setColumnSizes();
    setColumnCells();
    activitiesModel.setKeyValueAt(activityID,rowId,0);
    activitiesModel.setValueAt(name,rowId,0);
    activitiesTable.addRowSelectionInterval(rowId,rowId);
    scrollRowToVisible(rowId);

    save();

    return new Integer(rowId);
  }

  public void activitySaved(Integer rowId,Long activityID,String name) throws Exception {
    // Only the displayed name at rowId changes. The key vector is not touched.
    activitiesModel.setValueAt(name,rowId.intValue(),0);
    save();
  }

  /**
   * Moves the dialog one row up within the current page: the selection is replaced by that row and
   * the dialog reloads with its ID. Next stays enabled because a row below always exists.
   * rowIdParam must be at least 1, since row -1 has no entry.
   */
  public void previousRecord(ActivityDetails details,Integer rowIdParam) throws Exception {
    int rowId = rowIdParam.intValue();
    rowId--;
    activitiesTable.clearSelection();
    activitiesTable.addRowSelectionInterval(rowId,rowId);
    long activityID = ((Long)activitiesModel.getKeyValueAt(rowId,0)).longValue();
    boolean enablePrevious = true;
    if (rowId == 0) enablePrevious = false;
    details.find(rowId,activityID,enablePrevious,true);
  }

  /**
   * Moves the dialog one row down within the current page. rowIdParam must be below the last row
   * index, and next is disabled once the new row is the last one.
   */
  public void nextRecord(ActivityDetails details,Integer rowIdParam) throws Exception {
    int rowId = rowIdParam.intValue();
    rowId++;
    activitiesTable.clearSelection();
    activitiesTable.addRowSelectionInterval(rowId,rowId);
    long activityID = ((Long)activitiesModel.getKeyValueAt(rowId,0)).longValue();
    boolean enableNext = true;
    if (rowId == activitiesModel.getRowCount() - 1) enableNext = false;
    details.find(rowId,activityID,true,enableNext);
  }

  public void init() {
    find();
  }

  public void clearFilter() {
  }

  /**
   * Empties the model and hides the navigation controls. The paging counters are not reset here.
   */
  public void clear() {
    activitiesModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  /**
   * Runs the query from page one, with wait cursors on the frame, the panel and the header. A
   * query error is shown in a dialog, and the table is then laid out from whatever rows the model
   * holds.
   */
  public void find() {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    activitiesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      activitiesModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    // With no rows, the navigation controls are hidden and the status line reports that nothing
    // matched. Otherwise row 0 is selected and back is disabled, because the first page is
    // showing.
    if (activitiesModel.getRowCount() < 1) {
      activitiesModel.clear();
      activitiesModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
    } else {
      activitiesTable.addRowSelectionInterval(0,0);
      activitiesTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateBack.setEnabled(false);
      // Forward is enabled only when loadRecordSet found another row past this page.
      if (!activitiesModel.getEndOfRecords()) {
        navigateForward.setEnabled(true);
      }
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    activitiesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Any edit in progress is committed first, then a details dialog is created and its add() is
   * called.
   */
  public void add() {
    if (activitiesTable.isEditing()) {
      ((DefaultCellEditor)activitiesTable.getCellEditor()).stopCellEditing();
    }
    ActivityDetails activityDetails = new ActivityDetails(this,Params.frame);
    activityDetails.add();
  }

  private void editCell(final int row,final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        activitiesTable.clearSelection();
        activitiesTable.addRowSelectionInterval(row,row);
        activitiesTable.editCellAt(row,column);
        activitiesTable.requestFocus();
        ((DefaultCellEditor)activitiesTable.getCellEditor(row,column)).getComponent().
                                                                       requestFocus();
      }
    });
  }

  public void save() throws Exception {
  }

  /**
   * Deletes every selected row, from the highest index down, so removing one row does not shift
   * the indexes still to be processed. After each removal the row above it, or row 0, is selected.
   * For example, with rows 3 and 7 selected, row 7 goes first, then row 3, leaving row 2 selected.
   * A database error stops the loop, and the rows already removed stay gone.
   */
  public void delete() throws Exception {
    if (activitiesTable.isEditing() && 
        activitiesTable.getCellEditor() instanceof DefaultCellEditor) {
      ((DefaultCellEditor)activitiesTable.getCellEditor()).stopCellEditing();
    }
    int rowId = 0;
    if (activitiesTable.getSelectedRowCount() > 0) {
      rowId = activitiesTable.getSelectedRow();
      int[] selectRows = activitiesTable.getSelectedRows();
      for (int i = activitiesTable.getSelectedRowCount() - 1;i >= 0;i--) {
        rowId = selectRows[i];
        try {
          activitiesModel.deleteRow(rowId);
        } catch (Exception e) {
          throw e;
        }
        if (activitiesModel.getRowCount() > 0) {
          activitiesTable.clearSelection();
          if (rowId == 0) {
            activitiesTable.addRowSelectionInterval(0,0);
          } else {
            activitiesTable.addRowSelectionInterval(rowId - 1,rowId - 1);
          }
        }
      }
    } else {
      // Thrown when nothing is selected, so nothing is deleted.
      throw new Exception("No Row Selected");
    }
  }

  public boolean modified() {
    return false;
  }

  public void dialogClosed() {
    requestFocus();
  }

  /**
   * Holds one page of results: rows carries the names shown, and keys holds the matching database
   * IDs at the same index. firstRecordSetRow and lastRecordSetRow are 1-based positions in the
   * full ordered result, numRecords is the total from the count query, and numRecordSetRows is the
   * page size.
   */
  class ActivitiesModel extends AbstractTableModel {
    String   query,countQuery;
    ResultSet resultSet;
    String[] columnNames = { "Activity" };
    Vector<Vector<Object>>   rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>>   keys = new Vector<Vector<Object>>();
    boolean endOfRecords = false;
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    int numRecordSetRows = 50;

    public ActivitiesModel() {
    }

    /**
     * Builds both queries, refreshes the total, resets paging to before the first row and loads
     * page one. A failed count is only reported, so paging continues with the previous total.
     */
    public void executeQuery() throws Exception{
      query = " select ID,        Name " +
              " from   tblActivity"; 

      countQuery = " select count(*) " +
                   " from   tblActivity";

      if (sortColumn == 0) {
        query += " order by Name " + sortDirection;
      }

      try {
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }

      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      try {
        nextRecordSet();
      } catch (Exception e) {
        throw e;
      }
    }

    /**
     * If the count returns no row, numRecords keeps its old value. SQL errors are rethrown as a
     * plain Exception that carries the message, the SQL state and the vendor code.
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
     * Each page is read from a fresh result set, so the query is re-run and its cursor is stepped
     * past the rows already shown. For example, with rows 1–50 shown, lastRecordSetRow is 50, the
     * loop calls next() 50 times and leaves firstRecordSetRow at 51, and loadRecordSet then raises
     * lastRecordSetRow to at most 100.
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

      // lastRecordSetRow is 0 only right after executeQuery. In that case no rows are skipped and
      // firstRecordSetRow stays 1.
      if (lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next();
          firstRecordSetRow++;
        } 
      }

      try {
        loadRecordSet();
      } catch (Exception e) {
        throw e;
      }

      resultSet.close();
    }

    /**
     * Steps back one page by skipping lastRecordSetRow minus the rows shown minus one page size.
     * For example, when showing rows 101–120 (20 rows), it skips 120 − (20 + 50) = 50 rows, so
     * firstRecordSetRow becomes 51 and lastRecordSetRow becomes 50, and loading 50 rows brings
     * lastRecordSetRow to 100.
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

      if (firstRecordSetRow > 1) {
        // Moving back always leaves rows after the new page, so endOfRecords is cleared.
        endOfRecords = false;
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= (lastRecordSetRow - 
                                     (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        } 
        lastRecordSetRow= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }

      try {
        loadRecordSet();
      } catch (Exception e) {
        throw e;
      }

      resultSet.close();
    }

    /**
     * Reads up to numRecordSetRows rows from the current cursor position, trims each name and
     * stores its ID as a Long key. numCurrentSetRows restarts at 0, while lastRecordSetRow keeps
     * counting on from where the skip left it. Reaching the end early sets endOfRecords.
     */
    private void loadRecordSet() throws Exception{
      long ID;
      String name;

      LightNumberField posField = new LightNumberField();

      LightNumberField askField = new LightNumberField();

      Vector<Object> newRow;
      Vector<Object> newKey;

      numCurrentSetRows = 0;
      int row = 0;
      while (row < numRecordSetRows) {
        if (!resultSet.next()) {
          endOfRecords = true;
          break;
        }
        ID = resultSet.getLong(1);
        name = resultSet.getString(2);
        if (name != null) name = name.trim();

        newRow = new Vector<Object>();
        newRow.addElement(name);
        rows.addElement(newRow);

        newKey = new Vector<Object>();
        newKey.addElement(new Long(ID));
        keys.addElement(newKey);
        numCurrentSetRows++;
        lastRecordSetRow++;
        row++;
      } 
      // A full page may still be the last one, so one more row is read to check.
      if (!endOfRecords && !resultSet.next()) endOfRecords = true;
      try {
        // JTable treats a null event as a structure change, so it rebuilds its columns and clears
        // the selection. The empty catch ignores any failure in a listener.
        fireTableChanged(null);
      } catch (Exception e) {
      }
      // The bracketed figure comes from getNumRecordSetRows, which returns numRecords, the overall
      // total.
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + 
                            " [of " + getNumRecordSetRows() + "]");
    }

    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      try {
        fireTableChanged(null);
      } catch (Exception e) {
      }
    }

    /**
     * Inserts a row with a null name and a null key at rowId and shifts later rows down. rowId may
     * equal the row count, which appends the row. The paging counters are not changed.
     */
    public void addRow(int rowId) {
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      rows.insertElementAt(newRow,rowId);

      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey,rowId);

      try {
        fireTableChanged(null);
      } catch (Exception e) {
      }
    }

    /**
     * Only a row whose ID exists in tblActivity is deleted from the database and counted off the
     * totals and the label. A row with a null key, or with an ID no longer present, is just
     * dropped from the vectors. A database error is rethrown before the row is removed, so the
     * table still shows it.
     */
    public void deleteRow(int rowId) throws Exception{
      try {
        if (checkDBRow(rowId)) {
          long activityID = ((Long)getKeyValueAt(rowId,0)).longValue();
          try {
            Activity.deleteActivity(activityID);
          } catch (Exception ex) {
            throw ex;
          }
          numRecords--;
          numCurrentSetRows--;
          lastRecordSetRow--;
          navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + 
                                " [of " + getNumRecordSetRows() + "]");
        }
      } catch (Exception e) {
        throw e;
      }

      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId,rowId);
    }

    /**
     * Returns true only when the key is non-null and a select on that ID returns a row.
     */
    private boolean checkDBRow(int rowId) throws Exception{
      boolean DBrecord = false;
     
      long activityID;

      if ( (Long)getKeyValueAt(rowId,0) != null) {
        activityID = ((Long)getKeyValueAt(rowId,0)).longValue();

        try {
          String query = " select 0 " + 
                         " from   tblActivity" +
                         " where  ID = " + activityID;
          resultSet = Params.db_statement.executeQuery(query);
          if (resultSet.next()) {
            DBrecord = true;
          } 
          resultSet.close();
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

    public int getNumCurrentSetRows() {
      return numCurrentSetRows;
    } 

    /**
     * Returns the total record count, not the page size.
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
      } else  {
        return ""; 
      }
    }

    public Class getColumnClass(int column)  { 
      if (column == 0) {
        return String.class;
      } 
      return Object.class;
    } 

    /**
     * No cell can be edited in the table itself.
     */
    public boolean isCellEditable(int row, int column) { 
      return false;
    }

    /**
     * Reads from keys, which matches rows index for index. Column 0 holds the ID as a Long, or
     * null for a row added by addRow and not yet keyed.
     */
    public Object getKeyValueAt(int aRow,int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }
    
    /**
     * Unlike setValueAt, this fires no table event, because keys are never displayed.
     */
    public void setKeyValueAt(Object value,int row,int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value,column);
    }

    public void setValueAt(Object value,int row,int column) {
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value,column);
      fireTableCellUpdated(row,column);
    }
  }
}
