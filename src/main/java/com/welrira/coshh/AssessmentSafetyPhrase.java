/*
 * Shows, adds and removes the safety phrases linked to one assessment in a two-column Swing table
 * with Code and Precautionary Statement columns. The inner table model loads rows from
 * tblAssessmentSafetyPhrase joined to tblSafetyPhrase through the shared Params.db_statement. It
 * keeps displayed values and phrase IDs in two parallel vectors, plus a list of row indices still
 * to be inserted. find(long) must set the assessment ID before anything else, because every query,
 * insert and delete uses it. Inserts wait until save is called, while delete removes the database
 * link at once; header clicks re-query in a new order.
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

//-----------------------------------------------------------------------------
//  AssessmentSafetyPhrase.java
//-----------------------------------------------------------------------------
class AssessmentSafetyPhrase
  extends JPanel
{
  private Object     parent;
  private JFrame     parentFrame;
  /**
   * Assessment whose phrases are shown. It is set by find(long) or save(long) and is concatenated
   * into every SELECT, INSERT and DELETE the model builds.
   */
  private long       assessmentID;

  private AssessmentSafetyPhraseModel assessmentSafetyPhraseModel =
    new AssessmentSafetyPhraseModel();
  private JTable       assessmentSafetyPhraseTable;
  private JScrollPane  assessmentSafetyPhraseScrollPane;

  /**
   * Model column index used for ordering: 0 sorts by SafetyCode and 1 by SafetyPhrase. The
   * direction string is either "asc" or "desc" and is appended to the SQL as written.
   */
  private int          sortColumn        = 0;
  private String       sortDirection     = "asc";
  /**
   * Holds the last chooser opened, so add() can close it before opening another one.
   */
  private ChooseSafetyPhrase chooseSafetyPhrase;

  /**
   * Kept up to date by the selection listener. previousSelectedRow holds the value selectedRow had
   * before the most recent selection change.
   */
  private int   selectedRow             = 0;
  private int   previousSelectedRow     = 0;

  private JButton addButton             = new JButton(Images.addIcon);
  private JButton deleteButton          = new JButton(Images.deleteIcon);

  private String  helpPage              = "Assessments.html";
  private String  helpPageLink          = "AssessmentDetails.html";

//-----------------------------------------------------------------------------
//  assessmentSafetyPhrase
//-----------------------------------------------------------------------------
  AssessmentSafetyPhrase(Object parent, JFrame parentFrame)
  {
    super();
    // The table must exist on the model before resultsTable runs, because that method reads
    // columns 0 and 1 from a column model built from the model's two column names.
    assessmentSafetyPhraseTable = new JTable(assessmentSafetyPhraseModel);
    assessmentSafetyPhraseScrollPane = new JScrollPane(assessmentSafetyPhraseTable); 

    this.parent = parent;
    this.parentFrame = parentFrame;

    resultsTable();
    setLayout(new BorderLayout(0, 5));
    add(setupControlPanel(), BorderLayout.NORTH);
    add(assessmentSafetyPhraseScrollPane, BorderLayout.CENTER);
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }

//-----------------------------------------------------------------------------
//    setupControlPanel
//-----------------------------------------------------------------------------
  private JPanel setupControlPanel()
  {
    // The icon buttons are fixed at 22 by 22 pixels.
    addButton.setMaximumSize(new Dimension(22, 22));
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          add();
        }
      }
    );

    deleteButton.setMaximumSize(new Dimension(22, 22));
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Delete record");
    deleteButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            // delete() throws for an empty selection or a database error, and either message is
            // shown here.
            delete();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog
            (
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE
            );
          }

        }
      }
    );

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    buttonPanel.add(addButton);
    buttonPanel.add(deleteButton);
    buttonPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

    return buttonPanel;
  }

//-----------------------------------------------------------------------------
//  resultsTable
//-----------------------------------------------------------------------------
  private void resultsTable()
  {
    // A width of 600 matches the preferred column widths of 150 plus 450 set in setColumnSizes.
    assessmentSafetyPhraseTable.setPreferredScrollableViewportSize(new Dimension(600, 200));
    setColumnSizes();
    setColumnCells();
    assessmentSafetyPhraseTable.setShowHorizontalLines(false);
    JTableHeader th = assessmentSafetyPhraseTable.getTableHeader();
    th.addMouseListener
    (
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          TableColumnModel columnModel = assessmentSafetyPhraseTable.getColumnModel();
          // The x position is turned into a view column and then into a model column. This keeps
          // sorting on the right field after the user drags columns; a click outside any column
          // gives -1 and is ignored.
          int viewColumn = columnModel.getColumnIndexAtX(e.getX());
          int column = assessmentSafetyPhraseTable.convertColumnIndexToModel(viewColumn);
          if (e.getClickCount() == 1 && column != -1)
          {
            // executeQuery replaces every model vector, including the pending-insert list, so
            // unsaved rows would be lost; the user must confirm first.
            if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
            // Clicking the current sort column toggles the direction, and clicking another column
            // starts at ascending. Because the start state is column 0 ascending, the first click
            // on Code gives descending, while the first click on Statement gives ascending.
            if (column == sortColumn)
            {
              if (sortDirection.equals("asc")) sortDirection = "desc";
              else                             sortDirection = "asc";
            }
            else
            {
              sortDirection = "asc";
            }
            sortColumn = column;
            find();
          }
        }
      }
    );

    assessmentSafetyPhraseTable.getSelectionModel().addListSelectionListener
    (
      new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          previousSelectedRow = selectedRow;
          ListSelectionModel lsm = (ListSelectionModel)e.getSource();
          // getMinSelectionIndex returns -1 when nothing is selected; safetyPhraseDetails treats a
          // negative row as row 0.
          selectedRow = lsm.getMinSelectionIndex();
        }
      }
    );

    assessmentSafetyPhraseTable.addMouseListener
    (
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // A double click opens the details for the row the selection listener last recorded.
          if (e.getClickCount() == 2)
          {
            try
            {
              assessmentSafetyPhraseTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              safetyPhraseDetails(selectedRow);
              assessmentSafetyPhraseTable.setCursor(Cursor.getDefaultCursor());
            }
            catch (Exception ex)
            {
              // The cursor is reset here as well, so a failure does not leave the wait cursor
              // showing.
              assessmentSafetyPhraseTable.setCursor(Cursor.getDefaultCursor());
              JOptionPane.showMessageDialog
              (
                Params.frame,
                ex.getMessage(),
                "Error",
                JOptionPane.ERROR_MESSAGE
              );
            }
          }
        }
      }
    );

    assessmentSafetyPhraseTable.addKeyListener
    (
      new KeyAdapter()
      {
        public void keyTyped(KeyEvent ke)
        {
          // Swing's default JTable Enter binding moves the selection down on key press. By the
          // time keyTyped runs, the row the user was on is therefore held in previousSelectedRow.
          if (ke.getKeyChar() == KeyEvent.VK_ENTER)
          {
            try
            {
              assessmentSafetyPhraseTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              safetyPhraseDetails(previousSelectedRow);
              assessmentSafetyPhraseTable.setCursor(Cursor.getDefaultCursor());
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog
              (
                Params.frame,
                ex.getMessage(),
                "Error",
                JOptionPane.ERROR_MESSAGE
              );
            }
          }
        }
      }
    );

  }

//-----------------------------------------------------------------------------
//  setColumnSizes
//-----------------------------------------------------------------------------
  private void setColumnSizes()
  {
    // Column widths live in the table's column model. They are lost whenever the model fires a
    // structure change, so every caller that reloads or inserts calls this again.
    TableColumn column = null;
    column = assessmentSafetyPhraseTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(150);
    column = assessmentSafetyPhraseTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(450);
  }

//-----------------------------------------------------------------------------
//  setColumnCells
//-----------------------------------------------------------------------------
  private void setColumnCells()
  {
    // Set ToolTips and alignments for column headers etc...  

    TableCellRenderer headerRenderer = 
      assessmentSafetyPhraseTable.getTableHeader().getDefaultRenderer();

    // The header renderer is shared by both headers, so this tooltip and centring apply to each of
    // them, and only when it is a DefaultTableCellRenderer.
    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Precautionary Statements");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    MyDefaultCellRenderer renderer = null;

    // Each column gets its own renderer instance so the two columns can carry different tooltips.
    // This must be redone after each structure change, just like the widths.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Precautionary code");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    assessmentSafetyPhraseTable.getColumnModel().getColumn(0).setCellRenderer(renderer);  

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Precautionary statement");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    assessmentSafetyPhraseTable.getColumnModel().getColumn(1).setCellRenderer(renderer);  
  }

//-----------------------------------------------------------------------------
//    scrollRowToVisible
//-----------------------------------------------------------------------------
  private void scrollRowToVisible( int row )
  {
    JViewport viewport = assessmentSafetyPhraseScrollPane.getViewport(); 
    // The rectangle of the row's first cell, spacing included, gives the y offset. Moving the
    // viewport origin there puts the row at the top of the visible area.
    Rectangle rect = assessmentSafetyPhraseTable.getCellRect(row, 0, true); 
    viewport.setViewPosition(rect.getLocation()); 
    Params.frame.repaint(); 
  }

//-----------------------------------------------------------------------------
//    safetyPhraseDetails
//-----------------------------------------------------------------------------
  private void safetyPhraseDetails(int rowID)
    throws Exception
  {
    // A row of -1, meaning no selection, is clamped to 0. With an empty table the key lookup then
    // throws, and the caller shows that message.
    if (rowID < 0) rowID = 0;

    // Key column 0 holds the phrase's database ID as a Long, kept apart from the displayed code
    // and text.
    long safetyPhraseID = 
      ((Long)assessmentSafetyPhraseModel.getKeyValueAt(rowID, 0)).longValue();

    // The flags tell the details view whether moving back or forward is possible. With three rows,
    // row 0 disables previous and row 2 disables next; with a single row both are disabled.
    boolean enablePrevious = true;
    boolean enableNext = true;
    if (rowID == 0)
    {
      enablePrevious = false;
    }
    if (rowID == assessmentSafetyPhraseModel.getRowCount()-1)
    {
      enableNext = false;
    }

    try
    {
      SafetyPhraseDetails safetyPhraseDetails = new SafetyPhraseDetails(this);
      safetyPhraseDetails.find
      (
        rowID,
        safetyPhraseID,
        enablePrevious,
        enableNext
      );
      // The details view is opened read-only.
      safetyPhraseDetails.setUpdateable(false);
    }
    catch (Exception e)
    {
      throw e;
    }

  }

//-----------------------------------------------------------------------------
//  safetyPhraseAdded
//-----------------------------------------------------------------------------
  public Integer safetyPhraseAdded(Long safetyPhraseID, String code, String phrase)
    throws Exception
  {
    int rowId = 0;
    // A new row goes just below the first selected row, or at the top when nothing is selected.
    // For example, with rows 2 and 4 selected, getSelectedRow gives 2 and the insert lands at 3.
    if (assessmentSafetyPhraseTable.getSelectedRowCount() > 0)
    {
      rowId = assessmentSafetyPhraseTable.getSelectedRow();
      rowId++;
    }

    // addRow fires a full table change, which rebuilds the columns and clears the selection. For
    // that reason, sizes and renderers are reapplied, and the selection added afterwards holds
    // only the new row.
    assessmentSafetyPhraseModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    // The ID is stored before the values, because save() reads it when it inserts the link.
    assessmentSafetyPhraseModel.setKeyValueAt(safetyPhraseID, rowId, 0);
    assessmentSafetyPhraseModel.setValueAt(code, rowId, 0);
    assessmentSafetyPhraseModel.setValueAt(phrase, rowId, 1);
    assessmentSafetyPhraseTable.addRowSelectionInterval(rowId, rowId);

    scrollRowToVisible(rowId);

    // Unlike showSafetyPhrase, this path writes the new link to the database at once. The returned
    // index identifies the row in later safetyPhraseSaved, previousRecord or nextRecord calls.
    save();

    return new Integer(rowId);
  }

//-----------------------------------------------------------------------------
//  safetyPhraseSaved
//-----------------------------------------------------------------------------
  public void safetyPhraseSaved
  (
    Integer rowId,
    Long safetyPhraseID,
    String code,
    String phrase
  )
    throws Exception
  {
    // setValueAt marks the row as modified. save() then inserts it only if the link is missing for
    // the current assessment, so an existing row just shows the new text and leaves the pending
    // list empty.
    assessmentSafetyPhraseModel.setValueAt(code, rowId, 0);
    assessmentSafetyPhraseModel.setValueAt(phrase, rowId, 1);
    save();
  }

//-----------------------------------------------------------------------------
//  previousRecord
//-----------------------------------------------------------------------------
  public void previousRecord(SafetyPhraseDetails details, Integer rowIdParam)
    throws Exception
  {
    // The caller passes the row currently shown, so rowIdParam must be at least 1. A result of -1
    // makes the selection call throw.
    int rowId = ((Integer)rowIdParam).intValue() - 1;
    // Clearing first leaves exactly one row selected. The selection listener then records it in
    // selectedRow.
    assessmentSafetyPhraseTable.clearSelection();
    assessmentSafetyPhraseTable.addRowSelectionInterval(rowId, rowId);
    long safetyPhraseID = ((Long)assessmentSafetyPhraseModel.getKeyValueAt(rowId, 0)).longValue();

    boolean enablePrevious = true;
    if (rowId == 0)
    {
      enablePrevious = false;
    }

    // Next is always enabled here, because the row just left lies after the new one.
    details.find
    (
      rowId,
      safetyPhraseID,
      enablePrevious,
      true
    );
  }

//-----------------------------------------------------------------------------
//  nextRecord
//-----------------------------------------------------------------------------
  public void nextRecord(SafetyPhraseDetails details, Integer rowIdParam)
    throws Exception
  {
    // rowIdParam must be below the last row index, otherwise the selection call throws.
    int rowId = ((Integer)rowIdParam).intValue() + 1;
    assessmentSafetyPhraseTable.clearSelection();
    assessmentSafetyPhraseTable.addRowSelectionInterval(rowId, rowId);
    long safetyPhraseID = ((Long)assessmentSafetyPhraseModel.getKeyValueAt(rowId, 0)).longValue();

    boolean enableNext = true;
    if (rowId == assessmentSafetyPhraseModel.getRowCount()-1)
    {
      enableNext = false;
    }

    // Previous is always enabled here, because the row just left lies before the new one.
    details.find
    (
      rowId,
      safetyPhraseID,
      true,
      enableNext
    );
  }

//-----------------------------------------------------------------------------
//  setUpdateable
//-----------------------------------------------------------------------------
  public void setUpdateable(boolean updateable)
  {
    // Only adding and removing are switched. Opening details by double click or Enter still works.
    addButton.setEnabled(updateable);
    deleteButton.setEnabled(updateable);
  }

//-----------------------------------------------------------------------------
//  init
//-----------------------------------------------------------------------------
  public void init()
  {

  }

//-----------------------------------------------------------------------------
//  clear
//-----------------------------------------------------------------------------
  public void clear()
  {
    // Empties the table and the pending-insert list, then reapplies the column settings lost by
    // the model's full change event.
    assessmentSafetyPhraseModel.clear();
    setColumnSizes();
    setColumnCells();
  }

//-----------------------------------------------------------------------------
//  find
//-----------------------------------------------------------------------------
  public void find(long assessmentID)
  {
    // The ID must be stored first, because the no-argument find() builds its query from the field.
    this.assessmentID = assessmentID;
    find();
  }

//-----------------------------------------------------------------------------
//  find
//-----------------------------------------------------------------------------
  public void find()
  {
    // The wait cursor is set on the frame, the panel and the header, and each is reset at the end
    // whether or not the query failed.
    parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    assessmentSafetyPhraseTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      // The query resets the pending-insert list. On failure the message is shown and the method
      // carries on, with whatever rows the model already holds.
      assessmentSafetyPhraseModel.executeQuery();
      setColumnSizes();
      setColumnCells();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog
      (
        parentFrame,
        e.getMessage(),
        "Error",
        JOptionPane.ERROR_MESSAGE
      );
    }

    // Nothing is selected when no rows came back. Otherwise row 0 is selected, since the reload's
    // full change event cleared any earlier selection.
    if (assessmentSafetyPhraseModel.getRowCount() < 1)
    {
      assessmentSafetyPhraseModel.clear();
      assessmentSafetyPhraseModel.clear();
      setColumnSizes();
      setColumnCells();
    }
    else
    {
      assessmentSafetyPhraseTable.addRowSelectionInterval(0, 0);
      assessmentSafetyPhraseTable.requestFocus();
    }

    parentFrame.setCursor(Cursor.getDefaultCursor());
    this.setCursor(Cursor.getDefaultCursor());
    assessmentSafetyPhraseTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

//-----------------------------------------------------------------------------
//  add
//-----------------------------------------------------------------------------
  public void add()
  {
    // Only one chooser is kept open, so a new add closes the previous one first.
    if (chooseSafetyPhrase != null)
    {
      chooseSafetyPhrase.close();
    }
    if (assessmentSafetyPhraseTable.isEditing())
    {
      DefaultCellEditor ce = (DefaultCellEditor)assessmentSafetyPhraseTable.getCellEditor();
      ce.stopCellEditing();
    }
    try
    {
      // The chooser receives this panel. Phrases picked there reach the table through
      // showSafetyPhrase or showSafetyPhrases.
      chooseSafetyPhrase = new ChooseSafetyPhrase(this, parentFrame);
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog
      (
        parentFrame,
        ex.getMessage(),
        "Error",
        JOptionPane.ERROR_MESSAGE
      );
    }
  }

//-----------------------------------------------------------------------------
//  showSafetyPhrase
//-----------------------------------------------------------------------------
  public void showSafetyPhrase
  (
    Long safetyPhraseID,
    String safetyCode,
    String safetyPhrase
  )
  {
    long ID;

    // Check that the safety phrase has not already been added

    boolean exists = false;
    // A linear scan over the key column skips a phrase whose ID is already listed, so one
    // assessment never shows the same phrase twice.
    for (int i = 0; i < assessmentSafetyPhraseModel.getRowCount(); i++)
    {
      ID = ((Long)assessmentSafetyPhraseModel.getKeyValueAt(i, 0)).longValue();
      if (ID == safetyPhraseID.longValue())
      {
        exists = true;
        break;
      }
    }

    if (exists) return;

    int rowId = 0;
    // This checks the row count, not the selection. With rows present but none selected,
    // getSelectedRow returns -1 and the insert lands at row 0; otherwise it goes just below the
    // first selected row.
    if (assessmentSafetyPhraseModel.getRowCount() > 0)
    {
      rowId = assessmentSafetyPhraseTable.getSelectedRow();
      rowId++;
    }

    assessmentSafetyPhraseModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    assessmentSafetyPhraseTable.addRowSelectionInterval(rowId, rowId);

    scrollRowToVisible(rowId);

    // Nothing is saved here. The row stays in the pending-insert list until save() or save(long)
    // runs.
    assessmentSafetyPhraseModel.setKeyValueAt(safetyPhraseID, rowId, 0);
    assessmentSafetyPhraseModel.setValueAt(safetyCode, rowId, 0);
    assessmentSafetyPhraseModel.setValueAt(safetyPhrase, rowId, 1);
  }

//-----------------------------------------------------------------------------
//  showSafetyPhrases
//-----------------------------------------------------------------------------
  public void showSafetyPhrases(Vector<Vector<Object>> selectedSafetyPhrases)
  {
    long ID;

    // Each entry is a three-element Vector holding the Long ID, the code String and the phrase
    // String, in that order.
    for (int s = 0; s < selectedSafetyPhrases.size(); s++)
    {
      Vector<Object> selectedSafetyPhrase = selectedSafetyPhrases.elementAt(s);
      Long   safetyPhraseID = (Long)selectedSafetyPhrase.elementAt(0);
      String safetyCode     = (String)selectedSafetyPhrase.elementAt(1);
      String safetyPhrase   = (String)selectedSafetyPhrase.elementAt(2);

      // Check that the safety phrase has not already been added

      boolean exists = false;
      for (int i = 0; i < assessmentSafetyPhraseModel.getRowCount(); i++)
      {
        ID = ((Long)assessmentSafetyPhraseModel.getKeyValueAt(i, 0)).longValue();
        if (ID == safetyPhraseID.longValue())
        {
          exists = true;
          break;
        }
      }

      if (!exists)
      {
        // After each insert only the new row is selected, so the next phrase goes just below it
        // and the chosen order is kept. With row 1 selected, phrases A and B land at rows 2 and 3.
        int rowId = 0;
        if (assessmentSafetyPhraseModel.getRowCount() > 0)
        {
          rowId = assessmentSafetyPhraseTable.getSelectedRow();
          rowId++;
        }
  
        assessmentSafetyPhraseModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        assessmentSafetyPhraseTable.addRowSelectionInterval(rowId, rowId);
  
        scrollRowToVisible(rowId);
  
        assessmentSafetyPhraseModel.setKeyValueAt(safetyPhraseID, rowId, 0);
        assessmentSafetyPhraseModel.setValueAt(safetyCode, rowId, 0);
        assessmentSafetyPhraseModel.setValueAt(safetyPhrase, rowId, 1);
      }  
	}
  }

//-----------------------------------------------------------------------------
//  chooseSafetyPhraseClosed
//-----------------------------------------------------------------------------
  public void chooseSafetyPhraseClosed()
  {

  }

//-----------------------------------------------------------------------------
//  save
//-----------------------------------------------------------------------------
  public void save(long assessmentID)
    throws Exception
  {
    // The new ID applies to the inserts that follow. Rows are looked up under this ID, so rows
    // already linked to a different assessment count as missing and are inserted.
    this.assessmentID = assessmentID;
    save();
  }

//-----------------------------------------------------------------------------
//  save
//-----------------------------------------------------------------------------
  public void save()
    throws Exception
  {
    if (assessmentSafetyPhraseTable.isEditing())
    {
      DefaultCellEditor ce = (DefaultCellEditor)assessmentSafetyPhraseTable.getCellEditor();
      ce.stopCellEditing();
    }

    try
    {
      // Database errors come back already wrapped with SQL state and vendor code, and are passed
      // to the caller unchanged.
      assessmentSafetyPhraseModel.save();
    }
    catch (Exception e)
    {
      throw e;
    }

    setColumnSizes();
    setColumnCells();
  }

//-----------------------------------------------------------------------------
//  delete
//-----------------------------------------------------------------------------
  public void delete()
    throws Exception
  {
    if (assessmentSafetyPhraseTable.isEditing())
    {
      DefaultCellEditor ce = (DefaultCellEditor)assessmentSafetyPhraseTable.getCellEditor();
      ce.stopCellEditing();
    }

    //confirm deletion
    int option = JOptionPane.showConfirmDialog
    (
      parentFrame,
      "Delete the selected record(s)",
      "Delete",
      JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE
    );
    // Anything other than Yes, including closing the dialog, cancels without touching the model.
    if (option != JOptionPane.YES_OPTION) return;

    int rowId = 0;
    if (assessmentSafetyPhraseTable.getSelectedRowCount() > 0)
    {
      rowId = assessmentSafetyPhraseTable.getSelectedRow();
      int selectRows[] = assessmentSafetyPhraseTable.getSelectedRows();

      // Rows are deleted from the highest index down, so each removal does not shift the indices
      // still to be deleted. For selected rows [1, 3], row 3 goes first and row 1 still refers to
      // the same record.
      for (int i = assessmentSafetyPhraseTable.getSelectedRowCount()-1; i >= 0; i--)
      {
        rowId = selectRows[i];
        try
        {
          // The database link is deleted immediately, not at the next save, and a failure stops
          // the loop with the rows before it already gone.
          assessmentSafetyPhraseModel.deleteRow(rowId);
        }
        catch (Exception e)
        {
          throw e;
        }
		
		// Move selection to a neighbouring row

		if (assessmentSafetyPhraseModel.getRowCount() > 0)
		{
              assessmentSafetyPhraseTable.clearSelection();
			// The selection moves to the row just above the deleted one, or to row 0 when the
			// first row was removed. Deleting row 3 selects row 2.
			if (rowId == 0)
	        {
                assessmentSafetyPhraseTable.addRowSelectionInterval(0, 0);
	        }
			else
			{
                assessmentSafetyPhraseTable.addRowSelectionInterval(rowId-1, rowId-1);
			}
		}
      }
    }
    else
    {
      // The Delete button handler shows this message in a dialog.
      throw new Exception("No Row Selected");
    }
  }

//-----------------------------------------------------------------------------
//  help
//-----------------------------------------------------------------------------
  public void help(String helpURL)
  {
    // call help window
    new Help(parentFrame, helpURL);
  }

//-----------------------------------------------------------------------------
//  modified
//-----------------------------------------------------------------------------
  public boolean modified()
  {
    // True while any row index is waiting to be inserted.
    return assessmentSafetyPhraseModel.modified();
  }

//-----------------------------------------------------------------------------
//  clonePhrases
//-----------------------------------------------------------------------------
  public void clonePhrases()
  {
    // Marks every row as pending. A following save(long) with another assessment ID then inserts
    // all of them under that ID, because the existence check uses the current ID.
    assessmentSafetyPhraseModel.clonePhrases();
  }

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
//  inner class AssessmentSafetyPhraseModel
//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
  class AssessmentSafetyPhraseModel
    extends AbstractTableModel
  {
    /**
     * These names are the column headers. Their count sets the model's column count of two.
     */
    String[] columnNames ={"Code", "Precautionary Statement"};

    /**
     * rows holds the displayed code and statement for each row, and keys holds a one-element
     * Vector with the phrase ID. The same index must address the same record in both, so every
     * insert and removal touches both.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

    /**
     * Indices of rows not yet written to the database. They are shifted on every insert and delete
     * so they keep pointing at the same records.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();

//-----------------------------------------------------------------------------
//  AssessmentSafetyPhraseModel
//-----------------------------------------------------------------------------
    public AssessmentSafetyPhraseModel()
    {
      super();
    }

//-----------------------------------------------------------------------------
//  executeQuery
//-----------------------------------------------------------------------------
    public void executeQuery()
      throws Exception
    {
      // All three vectors are replaced before querying, so a reload drops pending inserts and old
      // rows.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      // The left join keeps link rows whose phrase is missing. Their code and text come back null,
      // and their ID reads as 0 because JDBC getLong returns 0 for SQL NULL.
      String query =
        " select tblSafetyPhrase.ID,\t" +
        "     tblSafetyPhrase.SafetyCode,\t" +
        "     tblSafetyPhrase.SafetyPhrase " +
        "from   tblAssessmentSafetyPhrase " +
        "left join tblSafetyPhrase on     " +
		"tblSafetyPhrase.ID = tblAssessmentSafetyPhrase.SafetyPhraseID " +
        "where  tblAssessmentSafetyPhrase.AssessmentID = " + assessmentID;
  
      // Any other sortColumn value adds no ORDER BY, leaving the database's own order.
      if (sortColumn == 0) query += 
        " order by tblSafetyPhrase.SafetyCode " + sortDirection;
      if (sortColumn == 1) query += 
        " order by tblSafetyPhrase.SafetyPhrase " + sortDirection;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next())
        {
          long   safetyPhraseID     = resultSet.getLong(1);
          String safetyCode         = resultSet.getString(2);
          String safetyPhrase       = resultSet.getString(3);

          // Leading and trailing spaces are removed, but only from non-null values.
          if (safetyCode != null)   safetyCode   = safetyCode.trim();
          if (safetyPhrase != null) safetyPhrase = safetyPhrase.trim();

          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(safetyCode);
          newRow.addElement(safetyPhrase);
          rows.addElement(newRow);

          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Long(safetyPhraseID));
          keys.addElement(newKey);
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        // Wraps the SQLException so the dialog shows the message, the SQL state in brackets and
        // the vendor error code.
        throw new Exception
        (
          ex.getMessage() +
          " [" + ex.getSQLState() + "]" +
          " Database error code:" +
          ex.getErrorCode()
        );
      }

      try
      {
        // A null event makes JTable treat the change as a structure change: it rebuilds the
        // columns and clears the selection. This is why callers reapply sizes, renderers and
        // selection afterwards.
        fireTableChanged(null);
      }
      catch (Exception e) {}
    }

//-----------------------------------------------------------------------------
//  clear
//-----------------------------------------------------------------------------
    public void clear()
    {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try
      {
        fireTableChanged(null);
      }
      catch (Exception e) {}
    }

//-----------------------------------------------------------------------------
//  addRow
//-----------------------------------------------------------------------------
    public void addRow(int rowId)
    {
      // Increment the modified list

      for (int i = 0; i < modifiedRows.size(); i++)
      {
        // Pending indices at or after the insertion point move down by one. With pending [1, 4]
        // and an insert at 2, the list becomes [1, 5], and then 2 is added.
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId)
        {
          modifiedRows.setElementAt(new Integer(row+1), i);
        }
      }

      Vector<Object> newRow = new Vector<Object>();
      // Both the values and the key start as null placeholders. The caller must fill the key,
      // because save() casts it to Long.
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

      // The new row is pending until the next save inserts its link.
      if (modifiedRows.indexOf(new Integer(rowId)) < 0)
      {
        modifiedRows.addElement(new Integer(rowId));
      }

      try
      {
        fireTableChanged(null);
      }
      catch (Exception e) {}
    }

//-----------------------------------------------------------------------------
//  deleteRow
//-----------------------------------------------------------------------------
    public void deleteRow(int rowId)
      throws Exception
    {
      try
      {
        // The DELETE runs only when the link exists in the database. A row that was never saved is
        // only removed from memory.
        if(checkDBRow(rowId))
        {
          long safetyPhraseID = ((Long)getKeyValueAt(rowId, 0)).longValue();
          String delete =
            " delete from tblAssessmentSafetyPhrase" +
            " where  AssessmentID = " + assessmentID +
            " and    SafetyPhraseID = " + safetyPhraseID;
            
          Params.db_statement.executeUpdate(delete);
        }
      }
      catch (SQLException ex)
      {
        throw new Exception
        (
          ex.getMessage() +
          " [" + ex.getSQLState() + "]" +
          " Database error code:" +
          ex.getErrorCode()
        );
      }
      catch (Exception e)
      {
        throw e;
      }

      if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
      {
        // Passing an Integer selects Vector.remove(Object), so the matching value is removed
        // rather than the element at that position.
        modifiedRows.remove(new Integer(rowId));
      }

      // Pending indices above the removed row shift up by one. With pending [2, 5] and row 2
      // deleted, the list becomes [4].
      for (int i = 0; i < modifiedRows.size(); i++)
      {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId)
        {
          modifiedRows.setElementAt(new Integer(row-1), i);
        }
      }

      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);

      // Only a rows-deleted event is fired, so the columns and the other rows' selection are kept.
      this.fireTableRowsDeleted(rowId, rowId);
    }

//-----------------------------------------------------------------------------
//  save
//-----------------------------------------------------------------------------
    public void save()
      throws Exception
    {
      String saveStatement = "";

      // Each pending row is inserted only if its link is missing. The link table has just the two
      // ID columns, so existing rows never need an update.
      for (int row = 0; row < modifiedRows.size(); row++)
      {
        int rowId = modifiedRows.elementAt(row).intValue();
        long safetyPhraseID = ((Long)getKeyValueAt(rowId, 0)).longValue();

        try
        {
          if(checkDBRow(rowId) == false) // Check if row exists on database    INSERT
          { 
            saveStatement =
            " insert into tblAssessmentSafetyPhrase " +
            "  (AssessmentID,    SafetyPhraseID)" +
            " values (" +
               assessmentID + "," +
               safetyPhraseID + 
             ")";

            try
            {
              Params.db_statement.executeUpdate(saveStatement);
            }
            catch (SQLException ex)
            {
              throw new Exception
              (
                ex.getMessage() +
                " [" + ex.getSQLState() + "]" +
                " Database error code:" +
                ex.getErrorCode()
              );
            }
          }  
        }           
        catch (Exception e)
        {
          throw e;
        }           
      }
      
      // The list is cleared only after every insert succeeds. After a failure the list is kept; on
      // retry, rows already inserted are found by checkDBRow and skipped.
      modifiedRows = new Vector<Integer>();

    }

//-----------------------------------------------------------------------------
//  checkDBRow
//-----------------------------------------------------------------------------
    private boolean checkDBRow(int rowId)
      throws Exception
    {
      // A row with no key counts as not in the database. Otherwise a one-row SELECT on the current
      // assessment and phrase IDs decides.
      boolean DBrecord = false;

      // Check if there is a key already held for the row

      if (getKeyValueAt(rowId, 0) != null)
      {
        long safetyPhraseID = ((Long)getKeyValueAt(rowId, 0)).longValue();

        // Look for the record on the database

        try
        {
          // Only the existence of a row matters, so a constant is selected.
          String query =
            " select 0" +
            " from   tblAssessmentSafetyPhrase" +
            " where  AssessmentID = " + assessmentID +
            " and    SafetyPhraseID = " + safetyPhraseID;
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
          {
            DBrecord = true;
          }

          resultSet.close();
        }

        catch (SQLException ex)
        {
          throw new Exception
          (
            ex.getMessage() +
            " [" + ex.getSQLState() + "]" +
            " Database error code:" +
            ex.getErrorCode()
          );
        }
      }

      return DBrecord;
    }

//-----------------------------------------------------------------------------
//  getColumnCount
//-----------------------------------------------------------------------------
    public int getColumnCount()
    {
      return columnNames.length;
    }

//-----------------------------------------------------------------------------
//  getRowCount
//-----------------------------------------------------------------------------
    public int getRowCount()
    {
      return rows.size();
    }

//-----------------------------------------------------------------------------
//  getColumnName
//-----------------------------------------------------------------------------
    public String getColumnName(int column)
    {
      if (columnNames[column] != null)
      {
        return columnNames[column];
      }
      else
      {
        return "";
      }
    } 

//-----------------------------------------------------------------------------
//  getColumnClass
//-----------------------------------------------------------------------------
    public Class getColumnClass(int column)
    {
      // Both columns hold Strings.
      if (column == 0) return String.class;
      if (column == 1) return String.class;
      return Object.class;
    }

//-----------------------------------------------------------------------------
//  isCellEditable
//-----------------------------------------------------------------------------
    public boolean isCellEditable(int row, int column)
    {
      // No cell can be edited, so the isEditing checks before add, save and delete never find an
      // editor with this model.
      return false;
    }

//-----------------------------------------------------------------------------
//  getKeyValueAt
//-----------------------------------------------------------------------------
    public Object getKeyValueAt(int aRow, int aColumn)
    {
      // IDs are read only through this method. getValueAt never exposes them to the table.
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

//-----------------------------------------------------------------------------
//  getValueAt
//-----------------------------------------------------------------------------
    public Object getValueAt(int aRow, int aColumn)
    {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

//-----------------------------------------------------------------------------
//  setKeyValueAt
//-----------------------------------------------------------------------------
    public void setKeyValueAt(Object value, int row, int column)
    {
      // Unlike setValueAt, this neither marks the row as pending nor fires an event. Callers
      // follow it with setValueAt calls that do both.
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

//-----------------------------------------------------------------------------
//  setValueAt
//-----------------------------------------------------------------------------
    public void setValueAt(Object value, int row, int column)
    {
      // Maintain list of modified rows
   
      if (modifiedRows.indexOf(new Integer(row)) < 0)
      {
        modifiedRows.addElement(new Integer(row));
      }
  
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      // A single-cell update keeps the columns and the selection as they are.
      fireTableCellUpdated(row, column);
    }

//-----------------------------------------------------------------------------
//  modified
//-----------------------------------------------------------------------------
    public boolean modified()
    {
      if (modifiedRows.isEmpty())
      {
        return false;
      }
      else
      {
        return true;
      }
    }

//-----------------------------------------------------------------------------
//  clonePhrases
//-----------------------------------------------------------------------------
  public void clonePhrases()
  {
	// Add all assessment records to modify list

    for (int row = 0; row < keys.size(); row++)
	{
      // Every row index from 0 to the key count minus 1 is added once; indices already pending are
      // not duplicated.
      if (modifiedRows.indexOf(new Integer(row)) < 0)
      {
        modifiedRows.addElement(new Integer(row));
      }
	}	
  }
  
  }
//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
//  inner class AssessmentSafetyPhraseModel
//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------

}
