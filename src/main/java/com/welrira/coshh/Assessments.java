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

/**
 *  The Assessments panel.
 */
class Assessments extends JPanel implements KeyListener
{
  private AssessmentsModel assessmentsModel = new AssessmentsModel();
  private JTable           assessmentsTable = new JTable(assessmentsModel);
  private JScrollPane      assessmentsTableScrollPane = new JScrollPane(assessmentsTable);
  private JButton          navigateBack;
  private JButton          navigateForward;
  private JLabel           navigateLabel = new JLabel();

  private AssessmentSearchDetails assessmentSearchDetails;
  
  /**
   * Raw SQL appended after the joins of each query; null means no filter.
   */
  private String   whereClause = null;
  private int      sortColumn = 0;
  private String   sortDirection = "asc";
  private KeyEvent lastKeyEvent;
  private int selectedRow = 0;
  private int previousSelectedRow = 0;
  /**
   * Stays 0 until the first report is built.
   */
  private long reportID;

  /**
   *  Assessments - The constructor method.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    The constructor method.
   *  </dd>
   *</dl>
   */
  Assessments()
  {
    // setup an object to populate and display the data
    resultsTable();

    // setup a panel for the navigator
    JPanel navigationPanel = setupNavigationPanel();

    // setup constraints for the panel
    setLayout(new BorderLayout(0, 10));

    // add components to panel
    add(assessmentsTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);

    // set panel border
    setBorder(new EmptyBorder(10, 150, 5, 150));
  } // Assessments -


  /**
   *  resultstable - Sets up the object to populate and display the data.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Sets up the object to populate and display the data.
   *  </dd>
   *  <dd>
   *    The table header is setup to listen for the mouse to be
   *    clicked on it, so the data grid can be sorted by the
   *    selected column.  If the same column is selected more
   *    than once the sort direction switches between ascending
   *    and descending.
   *  </dd>
   *</dl>
   */
  private void resultsTable()
  {
    // set the table size
    assessmentsTable.setPreferredScrollableViewportSize(new Dimension(500, 165));
    assessmentsTableScrollPane.setPreferredSize(new Dimension(510, 220));

   // set column widths
    setColumnSizes();

    // set column justification/alignment
    setColumnCells();

    // set some table properties
    assessmentsTable.setShowHorizontalLines(false);

    // setup a mouse listener so we get told when the table header has been clicked
    JTableHeader th = assessmentsTable.getTableHeader();
    th.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel columnModel = assessmentsTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        // Converting to the model index keeps the sort tied to the data column even after columns
        // are dragged into a new order.
        int column = assessmentsTable.convertColumnIndexToModel(viewColumn);

        // A double-click on the header also delivers a click count of 1 first, so it sorts only
        // once. getColumnIndexAtX gives -1 to the right of the last column, which
        // convertColumnIndexToModel passes through, so such clicks are ignored.
        if(e.getClickCount() == 1 && column != -1)
        {
          // Clicking the current sort column toggles between asc and desc, while any other column
          // starts ascending. The search then re-runs from the first page.
          if(column == sortColumn)
          {
            // swap sort direction
            if(sortDirection.equals("asc"))
            {
              sortDirection = "desc";
            }
            else
            {
              sortDirection = "asc";
            }
          }
          else
          {
            // new sort column, so set sort direction to ascending
            sortDirection = "asc";
          }

          // save the sort column
          sortColumn = column;

          // execute the new query
          assessmentSearch();
        }
      }
    });

    // setup a listener so we get told when the selected row has changed
    assessmentsTable.getSelectionModel().addListSelectionListener
    (
      new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          previousSelectedRow = selectedRow;
          // getMinSelectionIndex gives -1 when nothing is selected. The row selected before this
          // change is kept for the Enter handler.
          selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
        }
      }
    );

    // setup a double-click mouse listening for the table
    assessmentsTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if(e.getClickCount() == 2)
        {
          try
          {
            assessmentsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The first click of a double-click has already selected the row, so selectedRow is
            // the row clicked.
            assessmentDetails(selectedRow);
            assessmentsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch(Exception ex)
          {
            assessmentsTable.setCursor(Cursor.getDefaultCursor());
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    // setup a keyboard listening for the table
    assessmentsTable.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        if(ke.getKeyChar() == KeyEvent.VK_ENTER)
        {
          try
          {
            assessmentsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // By the time keyTyped sees Enter, JTable's own Enter binding has already moved the
            // selection down a row. previousSelectedRow therefore holds the row the user was on.
            assessmentDetails(previousSelectedRow);
            assessmentsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch(Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
  } // resultstable -


  /**
   *  setupnavigationpanel - Set up the navigation panel.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Builds the panel holding the record navigation buttons and label.
   *  </dd>
   *</dl>
   */
  private JPanel setupNavigationPanel()
  {
    // setup the navigation buttons and labels
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    // setup a listener so we get told when the back button is clicked
    navigateBack.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          assessmentsModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());

          // set column widths
          setColumnSizes();

          // set column justification/alignment
          setColumnCells();

          // The reload cleared the selection, so the first row is reselected. Back is enabled
          // unless the page starts at row 1, and forward unless the end of the records was
          // reached.
          assessmentsTable.addRowSelectionInterval(0, 0);
          assessmentsTable.requestFocus();

          if(assessmentsModel.getFirstRecordSetRow() == 1)
          {
            navigateBack.setEnabled(false);
          }
          else
          {
            navigateBack.setEnabled(true);
          }
          if(assessmentsModel.getEndOfRecords())
          {
            navigateForward.setEnabled(false);
          }
          else
          {
            navigateForward.setEnabled(true);
          }
        }//end try
        catch(Exception e)
        {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }//end catch
      } // actionPerformed -
    });

    // setup a listener so we get told when the forward button is clicked
    navigateForward.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          assessmentsModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());

          // set column widths
          setColumnSizes();

          // set column justification/alignment
          setColumnCells();

          assessmentsTable.addRowSelectionInterval(0, 0);
          assessmentsTable.requestFocus();

          if(assessmentsModel.getFirstRecordSetRow() == 1)
          {
            navigateBack.setEnabled(false);
          }
          else
          {
            navigateBack.setEnabled(true);
          }
          if(assessmentsModel.getEndOfRecords())
          {
            navigateForward.setEnabled(false);
          }
          else
          {
            navigateForward.setEnabled(true);
          }
        }
        catch(Exception e)
        {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }//end catch
      } // actionPerformed -
    });

    // build up the navigation panel
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);

    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    JPanel navPanel = new JPanel();
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return(navPanel);
  } // setupnavigationpanel -


  /**
   *  setcolumnsizes - Set column widths.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Set the column widths.
   *  </dd>
   *</dl>
   */
  private void setColumnSizes()
  {
    // set column widths
    TableColumn column = null;

    column = assessmentsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(200);
    column = assessmentsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(100);
    column = assessmentsTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(200);
  } // setcolumnsizes -


  /**
   *  setcolumncells - Set column justification/alignment.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Set column justification/alignment
   *  </dd>
   *</dl>
   */
  private void setColumnCells()
  {
    // get the cell renderer for the table header
    TableCellRenderer headerRenderer = assessmentsTable.getTableHeader().getDefaultRenderer();
    // The header's default renderer draws every heading, so this tooltip and centring apply to all
    // columns.
    if(headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Assessments");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    // create a new default cell renderer
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

    // set justification or alignment and column tooltip
    renderer.setToolTipText("Substance main name");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    // Each column gets its own renderer because alignment and tooltip belong to the renderer
    // instance. One shared renderer would give every column the last settings.
    assessmentsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    // create a new default cell renderer
    renderer = new MyDefaultCellRenderer();

    // set justification or alignment and column tooltip
    renderer.setToolTipText("Stage number");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    assessmentsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    // create a new default cell renderer
    renderer = new MyDefaultCellRenderer();

    // set justification or alignment and column tooltip
    renderer.setToolTipText("Stage name");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    assessmentsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
  } // setcolumncells -


  /**
   *  scrollrowtovisible -
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Allow the user to see the current row in the table.
   *  </dd>
   *</dl>
   */
  private void scrollRowToVisible(int row)
  {
    JViewport viewport = assessmentsTableScrollPane.getViewport();
    Rectangle rect = assessmentsTable.getCellRect(row, 0, true);

    // Moving the viewport to the cell's top-left corner puts the row at the top of the visible
    // area.
    viewport.setViewPosition(rect.getLocation());

    // repaint the main frame
    Params.frame.repaint();
  } // scrollrowtovisible -


  /**
   *  assessmentdetails - Show the details of a table row.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Opens the Details Dialog for the assessment in the given row.
   *  </dd>
   *</dl>
   */
  private void assessmentDetails(int rowID) throws Exception
  {
    // A negative row comes from an empty selection and is taken as the first row. With no rows at
    // all, the key lookup throws and the caller shows the error.
    if (rowID < 0)
    {
      rowID = 0;
    }
    long assessmentID = ((Long)assessmentsModel.getKeyValueAt(rowID, 0)).longValue();
    boolean enablePrevious = true;
    boolean enableNext = true;

    // Previous and next in the details dialog are limited to the rows on screen. They are disabled
    // at the first and last loaded rows even when other pages exist.
    if (rowID == 0)
    {
      enablePrevious = false;
    }
    if (rowID == assessmentsModel.getRowCount() - 1)
    {
      enableNext = false;
    }

    try
    {
      AssessmentDetails assessmentDetails = new AssessmentDetails(this);
      assessmentDetails.find(rowID, assessmentID, enablePrevious, enableNext);
    }
    catch (Exception e)
    {
      throw e;
    }
  } // assessmentdetails -


  /**
   *  assessmentAdded - Insert a newly added assessment into the table.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Inserts a row after the selected row and returns its index.
   *  </dd>
   *</dl>
   */
  public Integer assessmentAdded(Long assessmentID, String substanceName,
      Integer stageNumber, String stageName) throws Exception
  {
    int rowId = 0;

    // get index of last row selected
    if (assessmentsTable.getSelectedRowCount() > 0)
    {
      // The index is read before addRow, because that method's full table change clears the
      // selection. The new row goes just below the selected row, or at the top when nothing is
      // selected.
      rowId  = assessmentsTable.getSelectedRow();
      rowId++;
    }
    // Insert the new record row
    assessmentsModel.addRow(rowId);

    // set column widths
    setColumnSizes();

    // set column justification/alignment
    setColumnCells();

    // Now set the values
    assessmentsModel.setKeyValueAt(assessmentID, rowId, 0);
    // The key is set without any event, while each setValueAt fires a cell update.
    assessmentsModel.setValueAt(substanceName, rowId, 0);
    assessmentsModel.setValueAt(stageNumber, rowId, 1);
    assessmentsModel.setValueAt(stageName, rowId, 2);

    // Only the new row is selected here, since the reload inside addRow cleared the selection.
    assessmentsTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
    save();
    return(new Integer(rowId));
  } // assessmentAdded -


  /**
   *  assessmentSaved - Update the table row of a saved assessment.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Updates the displayed values of the given row.
   *  </dd>
   *</dl>
   */
  public void assessmentSaved(Integer rowId, Long assessmentID,
  		String substanceName, Integer stageNumber, String stageName)
  throws Exception
  {
    assessmentsModel.setValueAt(substanceName, rowId, 0);
    assessmentsModel.setValueAt(stageNumber, rowId, 1);
    assessmentsModel.setValueAt(stageName, rowId, 2);
    save();
  } // assessmentSaved -


  /**
   *  previousRecord -
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Display Details Dialog with data from the previous row in the
   *    master table.
   *  </dd>
   *</dl>
   */
  public void previousRecord(AssessmentDetails details,
                             Integer rowIdParam) throws Exception
  {
    int rowId = rowIdParam.intValue() - 1;
    // Clearing first leaves exactly one selected row, because addRowSelectionInterval adds to the
    // existing selection.
    assessmentsTable.clearSelection();
    assessmentsTable.addRowSelectionInterval(rowId, rowId);

    long assessmentID = ((Long)assessmentsModel.getKeyValueAt(rowId, 0)).longValue();
    boolean enablePrevious = true;

    // Previous is disabled once the first row on the page is reached.
    if (rowId == 0)
    {
      enablePrevious = false;
    }

    // Moving back always leaves a row below, so next stays enabled.
    details.find(rowId, assessmentID, enablePrevious, true);
  } // previousRecord -


  /**
   *  nextRecord -
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Display Details Dialog with data from the next row in the
   *    master table.
   *  </dd>
   *</dl>
   */
  public void nextRecord(AssessmentDetails details,
                         Integer rowIdParam) throws Exception
  {
    // indicate the next row in the table
    int rowId = rowIdParam.intValue() + 1;
    assessmentsTable.clearSelection();
    assessmentsTable.addRowSelectionInterval(rowId, rowId);

    long assessmentID = ((Long)assessmentsModel.getKeyValueAt(rowId, 0)).longValue();
    boolean enableNext = true;

    if (rowId == assessmentsModel.getRowCount() - 1)
    {
      enableNext = false;
    }

    // Moving forward always leaves a row above, so previous stays enabled.
    details.find(rowId, assessmentID, true, enableNext);
  } // nextRecord -


  /**
   *  keyPressed -
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Trap keyboard input.
   *  </dd>
   *</dl>
   */
  public void keyPressed(KeyEvent ke)
  {
  } // keyPressed -


  /**
   *  keyReleased -
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Trap keyboard input.
   *  </dd>
   *</dl>
   */
  public void keyReleased(KeyEvent ke)
  {
  } // keyReleased -


  /**
   *  keyTyped -
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Trap keyboard input.
   *  </dd>
   *</dl>
   */
  public void keyTyped(KeyEvent ke)
  {
    if(ke.getKeyChar() == KeyEvent.VK_ENTER)
    {
      Params.navigation.actionFind();
    }
  } // keyTyped -


  /**
   *  init - Initialisation code.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Initialisation code.
   *  </dd>
   *</dl>
   */
  public void init()
  {
    assessmentSearch();
  } // init -


  /**
   *  clearfilter -
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Clear the table filter.
   *  </dd>
   *</dl>
   */
  public void clearFilter()
  {
    whereClause = null;
  } // clearfilter -


  /**
   *  clear - Clear the current search param table.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Clear the current search param table.
   *  </dd>
   *</dl>
   */
  public void clear()
  {
    whereClause = null;
    assessmentsModel.clear();

    // set column widths
    setColumnSizes();

    // set column justification/alignment
    setColumnCells();

    // After a clear the paging controls stay hidden until a search finds rows.
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  } // clear -


  /**
   *  find - Find data from database.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Display search criteria form for user to select search
   *    filter parameters.
   *  </dd>
   *</dl>
   */
  public void find()
  {
    // The search dialog is created on first use and then reused.
    if(assessmentSearchDetails == null)
    {
      assessmentSearchDetails = new AssessmentSearchDetails(this);
    }
    assessmentSearchDetails.show();
  } // find -


  /**
   *  assessmentsearch - Search with the given filter.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Stores the where clause and runs the search.
   *  </dd>
   *</dl>
   */
  public void assessmentSearch(String whereClause)
  {
    this.whereClause = whereClause;
    assessmentSearch();
  } // assessmentsearch -


  /**
   *  assessmentsearch - Run the search.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Queries the database and loads the results into the table.
   *  </dd>
   *</dl>
   */
  private void assessmentSearch()
  {
    // show to user that database activity is taking place
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    assessmentsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Query database and load up the results
    try
    {
      assessmentsModel.executeQuery();
    }
    catch(Exception e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // set column widths
    setColumnSizes();

    // set column justification/alignment
    setColumnCells();

    // An empty result hides the paging controls and reports it in the status line.
    if(assessmentsModel.getRowCount() < 1)
    {
      assessmentsModel.clear();

      // Refresh
      assessmentsModel.clear();

      // set column widths
      setColumnSizes();

      // set column justification/alignment
      setColumnCells();

      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
    }
    else
    {
      // Indicate the first row in the table
      assessmentsTable.addRowSelectionInterval(0, 0);
      assessmentsTable.requestFocus();

      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // A fresh search always shows the first page, so back is disabled. Forward is enabled only
      // when more rows follow.
      navigateBack.setEnabled(false);

      if(assessmentsModel.getEndOfRecords())
      {
      }
      else
      {
        navigateForward.setEnabled(true);
      }
    }

    // show to user that database activity has completed
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    assessmentsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

    // When a filter matches exactly one assessment, its details open straight away. selectedRow
    // refers to the first row, selected above.
    if(assessmentsModel.getRowCount() == 1 && whereClause != null)
    {
      try
      {
        assessmentDetails(selectedRow);
      }
      catch(Exception ex)
      {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  } // assessmentsearch -


  /**
   *  add - Add a record to the database.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Add a record to the database.
   *  </dd>
   *</dl>
   */
  public void add()
  {
    // stop editing table and save current changes
    if(assessmentsTable.isEditing())
    {
      ((DefaultCellEditor)assessmentsTable.getCellEditor()).stopCellEditing();
    }

    AssessmentDetails assessmentDetails = new AssessmentDetails(this);
    assessmentDetails.add();
  } // add -


  /**
   *  editcell - Edit the data in the cell.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Edit the data in the cell.
   *  </dd>
   *</dl>
   */
  private void editCell(final int row, final int column)
  {
    // invokeLater runs the selection, editing and focus changes after the current event has been
    // handled. The final cast expects the cell's editor to be a DefaultCellEditor.
    EventQueue.invokeLater
    (
      new Runnable()
      {
        public void run()
        {
          assessmentsTable.clearSelection();
          assessmentsTable.addRowSelectionInterval(row, row);
          assessmentsTable.editCellAt(row, column);
          assessmentsTable.requestFocus();
          ((DefaultCellEditor)assessmentsTable.getCellEditor(row, column)).getComponent().requestFocus();
        }
      }
    );
  } // editcell -


  /**
   *  save - Save the modifications to the database.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Does nothing for this table.
   *  </dd>
   *</dl>
   */
  public void save() throws Exception
  {
  } // save -


  /**
   *  delete - Delete the current record from the database.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Delete the current record from the database.
   *  </dd>
   *</dl>
   */
  public void delete() throws Exception
  {
    // stop editing table and save current changes
    if(assessmentsTable.isEditing())
    {
      ((DefaultCellEditor)assessmentsTable.getCellEditor()).stopCellEditing();
    }

    int rowId = 0;
    if (assessmentsTable.getSelectedRowCount() > 0)
    {
      // get index of last row selected
      rowId  = assessmentsTable.getSelectedRow();

      int[] selectRows = assessmentsTable.getSelectedRows();
      // Rows are deleted from the highest index down, so each removal leaves the indexes still to
      // be deleted unchanged. The array was taken before the loop, so changing the selection
      // inside it does not change which rows go.
      for (int i = assessmentsTable.getSelectedRowCount() - 1; i >= 0; i--)
      {
        rowId = selectRows[i];
        // Delete the Row
        try
        {
          // An exception ends the loop, and rows already deleted stay deleted.
          assessmentsModel.deleteRow(rowId);
        }
        catch (Exception e)
        {
          throw e;
        }
        if (assessmentsModel.getRowCount() > 0)
        {
          assessmentsTable.clearSelection();
          if (rowId == 0)
          {
            assessmentsTable.addRowSelectionInterval(0, 0);
          }
          else
          {
            // After each deletion the row above the removed one is selected, or the first row when
            // row 0 was removed.
            assessmentsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          }
        }
      }
    }
    else
    {
      throw new Exception("No Row Selected");
    }
  } // delete -


  /**
   *  modified - Work out if changes have been made that need saving.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Work out if changes have been made that need saving.
   *  </dd>
   *</dl>
   */
  public boolean modified()
  {
    return(false);
  } // modified -


  /**
   *  dialogclosed - The Details Dialog called from this table has closed.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    The Details Dialog called from this table has closed.
   *  </dd>
   *</dl>
   */
  public void dialogClosed()
  {
    requestFocus();
  } // dialogclosed -


  /**
   *  refreshrows - Refresh the data in the table.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Does nothing for this table.
   *  </dd>
   *</dl>
   */
  public void refreshRows() throws Exception
  {
  } // refreshrows -


  /**
   *  printpreview - Preview the assessments report.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Replaces any previous report data and previews the report.
   *  </dd>
   *</dl>
   */
  public void printPreview() throws Exception
  {
    // A reportID of 0 means this panel has not built a report yet. Otherwise the rows of the last
    // report are deleted and committed before a new ID is taken.
    if(reportID != 0)
    {
      try
      {
        String delete = " delete from tblAssessmentReport" +
                        " where  ReportID = " + reportID;

        Params.db_statement.executeUpdate(delete);
        Params.db.commit();
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    // Each preview or print gets a new ReportID, and getReportData stores the rows under it.
    reportID = IDGenerator.getID("tblAssessmentReport", "ReportID");
    getReportData();
    Params.crystalReport.runAssessmentsReport((int)reportID, 1, "");
  } // printpreview -


  /**
   *  print - Print the assessments report.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Replaces any previous report data and prints the report.
   *  </dd>
   *</dl>
   */
  public void print() throws Exception
  {
    if(reportID != 0)
    {
      try
      {
        String delete = " delete from tblAssessmentReport" +
                        " where  ReportID = " + reportID;

        Params.db_statement.executeUpdate(delete);
        Params.db.commit();
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    reportID = IDGenerator.getID("tblAssessmentReport", "ReportID");
    getReportData();
    Params.crystalReport.runAssessmentsReport((int)reportID, 2, "");
  } // print -


  /**
   *  getreportdata - Store the report rows.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    Stores the IDs of the assessments matching the current search,
   *    in the current sort order, under the current report ID.
   *  </dd>
   *</dl>
   */
  private void getReportData() throws Exception
  {
		// This takes every assessment matching the current filter, not only the page on screen.
		// The join, where clause and order by must be built as in executeQuery, so the report
		// keeps the table's order.
		String query =
				" select tblAssessment.ID" +
				" from   (tblAssessment left join tblSubstance on" +
				"     tblSubstance.ID = tblAssessment.SubstanceID) left join tblStage on" +
				"     tblStage.ID = tblAssessment.StageID";

		if(whereClause != null)
		{
			query += whereClause;
		}
    // sortColumn holds a model column index: 0 is the substance name, 1 the stage number, 2 the
    // stage name. Any other value leaves the query unordered.
    if(sortColumn == 0)
    {
      // sort on Substance main name
      query += " order by tblSubstance.Name " + sortDirection;
    }
    if(sortColumn == 1)
    {
      // sort on Stage number
      query += " order by tblStage.StageNumber " + sortDirection;
    }
    if(sortColumn == 2)
    {
      // sort on Stage name
      query += " order by tblStage.Name " + sortDirection;
    }

    try
    {
      // The select runs on db_statement2 because executing another statement on the same JDBC
      // Statement closes its open ResultSet. The inserts below go through db_statement while this
      // cursor is still being read.
      ResultSet resultSet = Params.db_statement2.executeQuery(query);

      // fill dataset with results set rows
      while(resultSet.next())
      {
        long assessmentID = resultSet.getLong(1);

        String saveStatement =
          " insert into tblAssessmentReport" +
          "   (ReportID, " +
          "   AssessmentID)" +
          " values (" +
          reportID + "," +
          assessmentID + ")";

  			Params.db_statement.executeUpdate(saveStatement);
      }
      resultSet.close();
      // All report rows are committed together after the loop. On an SQL error they are rolled
      // back, so no partial set is left under this ReportID.
      Params.db.commit();
    }
    catch(SQLException ex)
    {
      try
      {
        // A failure of the rollback itself is ignored so that the original SQL error is the one
        // reported.
        Params.db.rollback();
      }
      catch(SQLException e)
      {
      }

      throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  } // getreportdata -




  /**
   *  AssessmentsModel - The model used to populate the table.
   *<br>
   *<dl>
   *<dt><b>Desc:</b></dt>
   *  <dd>
   *    The model used to populate the table.
   *  </dd>
   *</dl>
   */
  class AssessmentsModel extends AbstractTableModel
  {
    String query;
    String countQuery; // finds the number of records returned
    ResultSet    resultSet;
    String[] columnNames =
    {
      "Substance",
      "Stage Number",
      "Stage Name",
    };
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

    // ID keys (non-displayable data), kept apart from the visible table data
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    /**
     * Rows firstRecordSetRow to lastRecordSetRow (1-based) are on screen, numCurrentSetRows of
     * them. numRecordSetRows is the page size, and lastRecordSetRow is 0 before the first load.
     */
    boolean endOfRecords     = false;
    int firstRecordSetRow    = 1;
    int lastRecordSetRow     = 0;
    int numRecords           = 0;
    int numCurrentSetRows    = 0;
    int numRecordSetRows     = 50;


    /**
     *  AssessmentsModel - Constructor.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Constructor.
     *  </dd>
     *</dl>
     */
    public AssessmentsModel()
    {
    } // AssessmentsModel -


    /**
     *  executequery -
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Create the desired query.
     *  </dd>
     *</dl>
     */
    public void executeQuery() throws Exception
    {
      // The ID must stay the first column, because loadRecordSet reads by position: 1 the key, 2
      // the substance name, 3 the stage number, 4 the stage name.
      query =
        " select tblAssessment.ID," +
        "\t     tblSubstance.Name," +
      	"        tblStage.StageNumber," +
      	"        tblStage.Name" +
        " from   (tblAssessment left join tblSubstance on" +
        "     tblSubstance.ID = tblAssessment.SubstanceID) left join tblStage on" +
        "     tblStage.ID = tblAssessment.StageID";

			countQuery =
				" select count(*)" +
				" from   (tblAssessment left join tblSubstance on" +
				"     tblSubstance.ID = tblAssessment.SubstanceID) left join tblStage on" +
				"     tblStage.ID = tblAssessment.StageID";

      // The where clause is appended verbatim straight after the joins, so it must carry its own
      // leading space and keyword. It also goes into the count query, so the total agrees with the
      // rows being paged.
      if(whereClause != null)
      {
        query += whereClause;
        countQuery += whereClause;
      }
      if(sortColumn == 0)
      {
        // sort on Substance main name
        query += " order by tblSubstance.Name " + sortDirection;
      }
      if(sortColumn == 1)
      {
        // sort on Stage number
        query += " order by tblStage.StageNumber " + sortDirection;
      }
      if(sortColumn == 2)
      {
        // sort on Stage name
        query += " order by tblStage.Name " + sortDirection;
      }

      try
      {
        // A failed count is only reported. The page still loads and the label keeps the previous
        // total.
        getNumRecords();
      }
      catch(Exception ex)
      {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // The paging state is reset before loading. nextRecordSet returns at once while endOfRecords
      // is set, and otherwise skips lastRecordSetRow rows.
      firstRecordSetRow = 1;
      lastRecordSetRow  = 0;
      endOfRecords      = false;
      try
      {
        nextRecordSet();
      }
      catch(Exception e)
      {
        throw e;
      }
    }//end excutequery


    /**
     *  getnumrecords -
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Count the number of rows to be returned by the query.
     *  </dd>
     *</dl>
     */
    public void getNumRecords() throws Exception
    {
      try
      {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if(resultSet.next())
        {
          // If no row comes back, numRecords keeps its previous value.
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      }
      catch(SQLException ex)
      {
        throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    } // getnumrecords -


    /**
     *  nextrecordset -
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Display the next set of rows for the query.
     *  </dd>
     *</dl>
     */
    public void nextRecordSet() throws Exception
    {
      if(endOfRecords)
      {
        return;
      }

      // see if the current data needs to be saved
      if(!Params.navigation.saveModifications())
      {
        // If saveModifications returns false, the current page is left as it is.
        return;
      }

      // refresh the data being shown in the viewing table
      rows = new Vector<Vector<Object>>();

      // rows and keys are replaced together so their indexes stay aligned.
      keys = new Vector<Vector<Object>>();

      try
      {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch(SQLException ex)
      {
        throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // move the cursor to the first record for this set
      if(lastRecordSetRow > 0)
      {
        // Each page re-runs the full query and steps the cursor past the rows already shown,
        // leaving firstRecordSetRow at lastRecordSetRow + 1. After rows 1 to 50, the loop skips 50
        // rows and the next page starts at row 51. The cost of this skip grows with the page
        // number.
        firstRecordSetRow = 1;
        while(firstRecordSetRow <= lastRecordSetRow)
        {
          resultSet.next();
          firstRecordSetRow++;
        }
      }

      try
      {
        loadRecordSet();
      }
      catch(Exception e)
      {
        throw e;
      }
      resultSet.close();
    } // nextrecordset -


    /**
     *  previousrecordset - Display the previous set of rows for the query.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Display the previous set of rows for the query.
     *  </dd>
     *</dl>
     */
    public void previousRecordSet()throws Exception
    {
      if(firstRecordSetRow == 1)
      {
        return;
      }

      // see if the current data needs to be saved
      if(!Params.navigation.saveModifications())
      {
        return;
      }

      // refresh the data being shown in the viewing table
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try
      {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch(SQLException ex)
      {
        throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // move the cursor to the first record for this set
      if(firstRecordSetRow > 1)
      {
        // Going back always leaves at least one later page, so the end flag is reset before
        // reloading.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // Goes back one page by skipping lastRecordSetRow minus the rows on screen minus one full
        // page. With rows 101 to 120 shown (20 rows), it skips 120 - (20 + 50) = 50 rows and
        // reloads rows 51 to 100. From rows 51 to 100 it skips 0 and shows rows 1 to 50.
        while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
        {
          resultSet.next();
          firstRecordSetRow++;
        }
        // lastRecordSetRow must end on the row before the new page, because loadRecordSet adds one
        // for each row it loads. In the first example it drops to 50 and grows back to 100.
        lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
      }

      try
      {
        loadRecordSet();
      }
      catch(Exception e)
      {
        throw e;
      }
      resultSet.close();
    } // previousrecordset -


    /**
     *  loadrecordset - Load the result set into the model.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Load the result set into the model.
     *  </dd>
     *</dl>
     */
    private void loadRecordSet() throws Exception
    {
      numCurrentSetRows = 0;
      for(int row = 0; row < numRecordSetRows; row++)
      {
        if(resultSet.next() == false)
        {
          // indicate that end of records has been reached
          endOfRecords = true;
          break;
        }

        // Get Key data from this row of the query result
        long ID = resultSet.getLong(1);

        // Get Physical data from this row of the query result
        String substanceName = resultSet.getString(2);

        // The left joins give a null name when there is no matching substance or stage. Null stays
        // null, and only present values are trimmed.
        if(substanceName != null)
        {
          substanceName = substanceName.trim();
        }

        // getInt returns 0 for an SQL NULL, so an assessment with no stage shows stage number 0.
        int stageNumber = resultSet.getInt(3);

        String stageName = resultSet.getString(4);

        if(stageName != null)
        {
          stageName = stageName.trim();
        }

        // Set up Data Values into a new table row
        Vector<Object> newRow = new Vector<Object>();

      
        // Add data to this row
        newRow.addElement(substanceName);
        newRow.addElement(stageNumber);
        newRow.addElement(stageName);
        // Add row to visible data table
        rows.addElement(newRow);

        // Add row to keys table
        Vector<Object> newKey = new Vector<Object>();
        // keys runs in parallel with rows: entry n holds the ID for visible row n. Every insert or
        // removal must touch both at the same index.
        newKey.addElement(new Long(ID));
        keys.addElement(newKey);

        // update counters
        numCurrentSetRows++;
        lastRecordSetRow++;
      } // for

      // a full set may still be the last one, so see if any more rows follow
      if(!endOfRecords && resultSet.next() == false)
      {
        // After a full page of 50 rows, one more next() shows whether anything follows, so a last
        // page of exactly 50 rows still sets endOfRecords. The row this consumes is not lost,
        // since the result set is closed here and every page re-runs the query.
        endOfRecords = true;
      }

      try
      {
        // fireTableChanged with a null event makes JTable treat the whole model as changed. It
        // clears the selection and, with auto-created columns, rebuilds every TableColumn from the
        // model. That drops the widths and renderers, which is why callers rerun setColumnSizes
        // and setColumnCells and reselect a row after each reload.
        fireTableChanged(null);
      }
      catch(Exception e)
      {
      }
      // Shows the 1-based range on screen and the count query total, e.g. "Records 51 to 100 [of
      // 120]".
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    } // loadrecordset -


    /**
     *  clear - Clear the current table data.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Clear the current table data.
     *  </dd>
     *</dl>
     */
    public void clear()
    {
      // refresh the data being shown in the viewing table
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      try
      {
        fireTableChanged(null);
      }
      catch(Exception e)
      {
      }
    } // clear -


    /**
     *  addrow - Add a row to the current table.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Add a row to the current table.
     *  </dd>
     *</dl>
     */
    public void addRow(int rowId)
    {
      // set up Data Values into a new table row
      Vector<Object> newRow = new Vector<Object>();

      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      // Add row to visible data table
      rows.insertElementAt(newRow, rowId);

      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);
      try
      {
        fireTableChanged(null);
      }
      catch(Exception e)
      {
      }
    } // addrow -


    /**
     *  deleterow - Delete a row from the table.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Delete a row from the table.
     *  </dd>
     *</dl>
     */
    public void deleteRow(int rowId) throws Exception
    {
      try
      {
        // A row whose key is null, or whose ID is no longer in tblAssessment, is only removed from
        // the table. The database delete and the counter changes apply only to stored rows.
        if(checkDBRow(rowId))
        {
          long assessmentID = ((Long)getKeyValueAt(rowId, 0)).longValue();

          try
          {
            Assessment.deleteAssessment(assessmentID);
          }
          catch (Exception ex)
          {
            throw ex;
          }
          // The page counters count only rows loaded from the database, so only a stored row
          // lowers them.
          lastRecordSetRow--;
          numCurrentSetRows--;
        }
      }
      catch(Exception e)
      {
        throw e;
      }
      // This fires a row-deletion event rather than a full change, so the columns keep their
      // widths and renderers.
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId,rowId);
    } // deleterow -


    /**
     *  checkdbrow -
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    See whether this row has been saved to the database table.
     *  </dd>
     *</dl>
     */
    private boolean checkDBRow(int rowId) throws Exception
    {
      boolean DBrecord = false;
      // A null key marks a row inserted by addRow whose ID has not been set.
      if(getKeyValueAt(rowId, 0) == null)
      {
      }
      else
      {
        // this record must be in the database because it has a key value
        long assessmentID = ((Long)getKeyValueAt(rowId, 0)).longValue();

        // check that this is a saved row by trying to retrieve it
        try
        {
          String query =
            " select 0" +
            " from   tblAssessment" +
            " where  ID = " + assessmentID;

          resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
          {
            DBrecord = true;
          }
          resultSet.close();
        }
        catch(SQLException ex)
        {
          throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }
      return(DBrecord);
    } // checkdbrow -


    /**
     *  getfirstrecordsetrow - Get the number of the first row in the set.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Get the numberof the first row in the set.
     *  </dd>
     *</dl>
     */
    public int getFirstRecordSetRow()
    {
      return(firstRecordSetRow);
    } // getfirstrecordsetrow -


    /**
     *  getlastrecordsetrow -
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Get the number of last row in the set.
     *  </dd>
     *</dl>
     */
    public int getLastRecordSetRow()
    {
      return(lastRecordSetRow);
    } // getlastrecordsetrow -


    /**
     *  getnumcurrentsetrows - Get the number of rows actually returned from the query.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Get the number of rows actually returned from the query.
     *  </dd>
     *</dl>
     */
    public int getNumCurrentSetRows()
    {
      return(numCurrentSetRows);
    } // getnumcurrentsetrows -


    /**
     *  getnumrecordsetrows - Get the total number of records matching the query.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Get the total number of records matching the query.
     *  </dd>
     *</dl>
     */
    public int getNumRecordSetRows()
    {
      // Returns the count query total, not the page size held in numRecordSetRows.
      return(numRecords);
    } // getnumrecordsetrows -


    /**
     *  getendofrecords - Whether the end of the records has been reached.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Whether the end of the records has been reached.
     *  </dd>
     *</dl>
     */
    public boolean getEndOfRecords()
    {
      return(endOfRecords);
    } // getendofrecords -


    /**
     *  getcolumncount - The JTable must know how many columns exist in the model.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    The JTable must know how many columns exist in the model.
     *  </dd>
     *</dl>
     */
    public int getColumnCount()
    {
      return(columnNames.length);
    } // getcolumncount -


    /**
     *  getrowcount - The JTable must know how many rows exist in the model.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    The JTable must know how many rows exist in the model.
     *  </dd>
     *</dl>
     */
    public int getRowCount()
    {
      return(rows.size());
    } // getrowcount -


    /**
     *  getcolumnname - The JTable must know the name of a column to use it as its
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    The JTable must know the name of a column to use it as its
     *    title in the view.
     *  </dd>
     *</dl>
     */
    public String getColumnName(int column)
    {
      // A null column name is shown as an empty heading.
      if(columnNames[column] != null)
      {
        return columnNames[column];
      }
      else
      {
        return("");
      }
    }//end getcolumnname


    /**
     *  getcolumnclass - The JTable must know the class of the values in a particular
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    The JTable must know the class of the values in a particular
     *    column.
     *  </dd>
     *</dl>
     */
    public Class getColumnClass(int column)
    {
      if(column == 0)
      {
        return(String.class);
      }
      if(column == 1)
      {
        return(Integer.class);
      }
      if(column == 2)
      {
        return(String.class);
      }
      return(Object.class);
    } // getcolumnclass -


    /**
     *  iscelleditable - The JTable must know whether the cells in a particular
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    The JTable must know whether the cells in a particular
     *    column are editable.
     *  </dd>
     *</dl>
     */
    public boolean isCellEditable(int row, int column)
    {
      return(false);
    } // iscelleditable -


    /**
     *  getkeyvalueat - Get the key value at row and column.
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Get the key value at row and column.
     *  </dd>
     *</dl>
     */
    public Object getKeyValueAt(int aRow, int aColumn)
    {
      Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
      return(key.elementAt(aColumn));
    } // getkeyvalueat -


    /**
     *  getvalueat - The JTable uses this method to determine the value of the
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    The JTable uses this method to determine the value of the
     *    cell at column and row.
     *  </dd>
     *</dl>
     */
    public Object getValueAt(int aRow, int aColumn)
    {
      Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
      return(row.elementAt(aColumn));
    } // getvalueat -


    /**
     *  setkeyvalueat - Set the new value in the cell (row and column).
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Set the new value in the cell (row and column).
     *  </dd>
     *</dl>
     */
    public void setKeyValueAt(Object value, int row, int column)
    {
      Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
      keyRow.setElementAt(value,column);
    }//end setkeyvalueat


    /**
     *  setvalueat - Set the new value in the cell (row and column).
     *<br>
     *<dl>
     *<dt><b>Desc:</b></dt>
     *  <dd>
     *    Set the new value in the cell (row and column).
     *  </dd>
     *</dl>
     */
    public void setValueAt(Object value, int row, int column)
    {
      Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
      dataRow.setElementAt(value,column);
      fireTableCellUpdated(row,column);
    } // setvalueat -
  } // class AssessmentsModel


} // Assessments -
