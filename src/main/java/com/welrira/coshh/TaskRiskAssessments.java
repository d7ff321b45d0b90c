/*
 * Shows task risk assessments in a read-only Swing table that is sorted by clicking the header and
 * loaded from the database one page of 50 rows at a time, with back and forward buttons to move
 * between pages. The outer panel keeps the filter text and the sort column and direction, and the
 * inner table model reads them whenever it builds its queries, so any change takes effect only
 * when executeQuery runs again. A double click or Enter opens a details window for the row. That
 * window is handed this panel and can call taskRiskAssessmentAdded, taskRiskAssessmentSaved,
 * previousRecord and nextRecord to keep the table in step as it moves between rows. Print and
 * print preview copy the IDs that match the current filter and sort into a report table under a
 * new report ID, then run the report.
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
 * Panel that owns the table, the paging controls and the filter and sort state read by its inner
 * model; as a KeyListener it starts a find when Enter is typed.
 */
class TaskRiskAssessments extends JPanel implements KeyListener 
{
	/**
	 * The model, table and scroll pane are built as fields, so the table is already bound to this
	 * model when the constructor configures it.
	 */
	private TaskRiskAssessmentsModel taskRiskAssessmentsModel = new TaskRiskAssessmentsModel();
	private JTable taskRiskAssessmentsTable = new JTable(taskRiskAssessmentsModel);
	private JScrollPane  taskRiskAssessmentsTableScrollPane = new JScrollPane(taskRiskAssessmentsTable);

	/**
	 * Both buttons stay null until setupNavigationPanel runs; clear and taskRiskAssessmentSearch
	 * change their visibility, so they must not be called before the constructor finishes.
	 */
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel  navigateLabel   = new JLabel();
	
	private TaskRiskAssessmentSearchDetails taskRiskAssessmentSearchDetails;
	
	/**
	 * Filter text appended with no separator after the join in the page, count and report queries,
	 * so a non-null value needs its own leading space and WHERE keyword; null means no filter.
	 */
	private String whereClause = null;
	/**
	 * Model column index, 0 to 2, taken from the last header click; sortDirection is "asc" or
	 * "desc" and is appended to the ORDER BY as it stands.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	
	private KeyEvent lastKeyEvent;
	
	/**
	 * Kept current by the selection listener; previousSelectedRow holds the row selected before
	 * the latest selection change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	
	/**
	 * Zero until the first print or preview; after that it holds the ID whose rows in the report
	 * table are deleted before the next run.
	 */
	private long reportID;


	TaskRiskAssessments()
	{
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();
		
		setLayout(new BorderLayout(0, 10));
		add(taskRiskAssessmentsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		
		setBorder(new EmptyBorder(10, 150, 5, 150));
	}

	private void resultsTable()
	{
		taskRiskAssessmentsTable.setPreferredScrollableViewportSize(new Dimension(500, 165));
		taskRiskAssessmentsTableScrollPane.setPreferredSize(new Dimension(510, 220));
		
		// Widths and renderers are applied here and again after every model reload, because a full
		// table-changed event makes JTable rebuild its columns from the model and drop both.
		setColumnSizes();
		setColumnCells();

		taskRiskAssessmentsTable.setShowHorizontalLines(false);

		JTableHeader th = taskRiskAssessmentsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				
				TableColumnModel columnModel = taskRiskAssessmentsTable.getColumnModel();
		        // The x position is mapped to a view column and then to a model column, so a
		        // column dragged to a new place still sorts by its own field; -1 means the click
		        // missed every column.
		        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		        int column = taskRiskAssessmentsTable.convertColumnIndexToModel(viewColumn);
		        if (e.getClickCount() == 1 && column != -1) {

					// Clicking the current sort column flips its direction, and clicking another
					// column starts at ascending: sorted by Reference asc, a click on Reference
					// gives desc, then a click on Workgroup gives Workgroup asc.
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";					
					sortColumn = column;
					
					// Requeries with the stored filter, so sorting keeps the filter and starts
					// again at the first page.
					taskRiskAssessmentSearch();
		        }
			}
		});

		taskRiskAssessmentsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				// getMinSelectionIndex returns -1 when the selection is emptied, as happens on a
				// full model reload; taskRiskAssessmentDetails turns -1 into row 0.
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		taskRiskAssessmentsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The first click of the double click has already selected the row, so selectedRow
				// is the row under the mouse.
				if (e.getClickCount() == 2) {
					try {
						taskRiskAssessmentsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						taskRiskAssessmentDetails(selectedRow);
						taskRiskAssessmentsTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex) {
						taskRiskAssessmentsTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		taskRiskAssessmentsTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// JTable's default Enter binding moves the selection down one row on key press,
				// before keyTyped arrives, so previousSelectedRow holds the row that was selected
				// when Enter was pressed.
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						taskRiskAssessmentsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						taskRiskAssessmentDetails(previousSelectedRow);
						taskRiskAssessmentsTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
	
		// Both start disabled until a search shows whether there are earlier or later pages.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		        try {
		        	navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    		// previousRecordSet reloads the model, which rebuilds the columns and clears
		    		// the selection, so sizes, renderers and the first-row selection are set again
		    		// afterwards.
		    		taskRiskAssessmentsModel.previousRecordSet();
		    		navigateBack.setCursor(Cursor.getDefaultCursor());

		    		setColumnSizes();
		    		setColumnCells();
		    		
					taskRiskAssessmentsTable.addRowSelectionInterval(0, 0);
					taskRiskAssessmentsTable.requestFocus();
					
					// Back is enabled only when the page does not begin at record 1, and forward
					// only while the model has not reached the end of the result.
					if (taskRiskAssessmentsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					
					if (taskRiskAssessmentsModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
		        } catch (Exception e) {
		        	JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		        }
		    }
		});
		navigateForward.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		        try {
		        	navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		        	// Mirrors the back button: reload the page, restore the columns, select the
		        	// first row and recompute both button states.
		        	taskRiskAssessmentsModel.nextRecordSet();
		        	navigateForward.setCursor(Cursor.getDefaultCursor());

		        	setColumnSizes();
		    		setColumnCells();
		    		
					taskRiskAssessmentsTable.addRowSelectionInterval(0, 0);
					taskRiskAssessmentsTable.requestFocus();

					if (taskRiskAssessmentsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (taskRiskAssessmentsModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
		        } catch (Exception e) {
		        	JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		        }
		    }
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);
		
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		
		JPanel navPanel = new JPanel();
		// A two-column grid puts the record label in the left half and the buttons, right-aligned,
		// in the right half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	private void setColumnSizes()
	{
		TableColumn column = null;

		// Indices here are view positions; after each rebuild from the model they match the model
		// order Reference, Workgroup, Task name.
		column = taskRiskAssessmentsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);

		column = taskRiskAssessmentsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(200);

		column = taskRiskAssessmentsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(200);
	}

	private void setColumnCells()
	{		
		// One header renderer is shared by every header cell, so all headers get the same tooltip
		// and centring.
		TableCellRenderer headerRenderer = taskRiskAssessmentsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) 
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Task Risk Assessments");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		// Each column gets its own renderer instance so that each can keep its own tooltip.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Reference");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		taskRiskAssessmentsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Workgroup");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		taskRiskAssessmentsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Task name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		taskRiskAssessmentsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
	}
	
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = taskRiskAssessmentsTableScrollPane.getViewport();
		// Moving the view position to the top-left of the row's first cell puts that row at the
		// top of the viewport.
		Rectangle rect = taskRiskAssessmentsTable.getCellRect(row, 0, true);
		
		viewport.setViewPosition(rect.getLocation());
		
		Params.frame.repaint();
	}
	
	/**
	 * Opens a new details window for a row of the current page, taking the record ID from the key
	 * vector. The flags say whether a row exists above or below on this page: on a 50-row page row
	 * 0 disables previous, row 49 disables next, and a one-row page disables both. An empty page
	 * or a row past the end throws from the vector lookup.
	 */
	private void taskRiskAssessmentDetails(int rowID) throws Exception
	{
		if (rowID < 0)
			rowID = 0;

		long taskRiskAssessmentID = ((Long)taskRiskAssessmentsModel.getKeyValueAt(rowID, 0)).longValue();

		boolean enablePrevious = true;
		boolean enableNext = true;
		
		if (rowID == 0)
			enablePrevious = false;

		if (rowID == (taskRiskAssessmentsModel.getRowCount() - 1))
			enableNext = false;
			
		try {
			TaskRiskAssessmentDetails taskRiskAssessmentDetails = new TaskRiskAssessmentDetails(this);
			taskRiskAssessmentDetails.find(rowID, taskRiskAssessmentID, enablePrevious, enableNext);		
		} catch (Exception e) {
			throw e;
		}
	}
	
    /**
     * Adds a row for a newly created record just below the first selected row, or at the top when
     * nothing is selected (selected row 4 gives new row 5), then fills it, selects it and scrolls
     * to it. The returned index is the rowId that the details window passes back in later calls.
     */
    public Integer taskRiskAssessmentAdded(Long taskRiskAssessmentID, String reference, String workgroupName, String taskName) throws Exception
    {
		int rowId = 0;
		if (taskRiskAssessmentsTable.getSelectedRowCount() > 0)
		{
			rowId = taskRiskAssessmentsTable.getSelectedRow();
			rowId++;
		}
		
		// addRow sends a full table-changed event, which rebuilds the columns and clears the
		// selection, so sizes and renderers are set again before the cells are filled.
		taskRiskAssessmentsModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		
		// The key cell fires no event because keys are not displayed; each setValueAt fires its
		// own cell update.
		taskRiskAssessmentsModel.setKeyValueAt(taskRiskAssessmentID, rowId, 0);
		taskRiskAssessmentsModel.setValueAt(reference, rowId, 0);
		taskRiskAssessmentsModel.setValueAt(workgroupName, rowId, 1);
		taskRiskAssessmentsModel.setValueAt(taskName, rowId, 2);

		taskRiskAssessmentsTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		save();

		return new Integer(rowId);
    }

    /**
     * Rewrites the three visible cells of a row in place; the key is left unchanged, so rowId must
     * still point at the same record it pointed at when the window opened.
     */
    public void taskRiskAssessmentSaved(Integer rowId, Long taskRiskAssessmentID, String reference, String workgroupName, String taskName) throws Exception
    {
		taskRiskAssessmentsModel.setValueAt(reference, rowId.intValue(), 0);
		taskRiskAssessmentsModel.setValueAt(workgroupName, rowId.intValue(), 1);
		taskRiskAssessmentsModel.setValueAt(taskName, rowId.intValue(), 2);

		save();
    }

    /**
     * Moves the details window one row up on the current page: selects that row, looks up its ID
     * and reloads the window. Next stays enabled because the row just left lies below, and
     * previous is disabled once row 0 is reached. Passing row 0 makes the lookup of row -1 throw.
     */
    public void previousRecord(TaskRiskAssessmentDetails details, Integer rowIdParam) throws Exception
    {
    	int rowId = rowIdParam.intValue() - 1;
		
	   	taskRiskAssessmentsTable.clearSelection();
		taskRiskAssessmentsTable.addRowSelectionInterval(rowId, rowId);

	   	long taskRiskAssessmentID = ((Long)taskRiskAssessmentsModel.getKeyValueAt(rowId, 0)).longValue();

		boolean enablePrevious = true;
		
		if (rowId == 0)
			enablePrevious = false;

		details.find(rowId, taskRiskAssessmentID, enablePrevious, true);
    }

    /**
     * Moves the details window one row down: from row 48 of a 50-row page it goes to row 49 and
     * disables next, while previous stays enabled. Passing the last row makes the lookup past the
     * end throw.
     */
    public void nextRecord(TaskRiskAssessmentDetails details, Integer rowIdParam) throws Exception
    {
    	int rowId = rowIdParam.intValue() + 1;
		
	   	taskRiskAssessmentsTable.clearSelection();
		taskRiskAssessmentsTable.addRowSelectionInterval(rowId, rowId);

	   	long taskRiskAssessmentID = ((Long)taskRiskAssessmentsModel.getKeyValueAt(rowId, 0)).longValue();

		boolean enableNext = true;
		
		if (rowId == (taskRiskAssessmentsModel.getRowCount() - 1))
			enableNext = false;

		details.find(rowId, taskRiskAssessmentID, true, enableNext);
    }

	public void keyPressed(KeyEvent ke)
	{
	}
	public void keyReleased(KeyEvent ke)
	{
	}
	public void keyTyped(KeyEvent ke)
	{
		// Enter typed on this panel runs the application's find action.
		if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
			Params.navigation.actionFind();
		}
	}
	
	/**
	 * The first load uses the stored filter, which is null at start, so every record matches.
	 */
	public void init()
	{
		taskRiskAssessmentSearch();
	}

	/**
	 * Forgets only the filter; the table keeps its rows until the next search.
	 */
	public void clearFilter()
	{
		whereClause = null;
	}

	/**
	 * Empties the table and hides the paging controls; the model's paging counters stay as they
	 * are until executeQuery resets them.
	 */
	public void clear()
	{
		whereClause = null;
		taskRiskAssessmentsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Creates the search dialog once and shows the same instance on each later call.
	 */
	public void find()
	{
		if (taskRiskAssessmentSearchDetails == null)
			taskRiskAssessmentSearchDetails = new TaskRiskAssessmentSearchDetails(this);
		taskRiskAssessmentSearchDetails.show();
	}

	/**
	 * Stores the new filter (null removes it) and reruns the query from the first page.
	 */
	public void taskRiskAssessmentSearch(String whereClause)
	{
		this.whereClause = whereClause;
		taskRiskAssessmentSearch();
	}
	/**
	 * Runs the query with the stored filter and sort, showing a wait cursor on the frame, the
	 * panel and the header. A query error is shown in a dialog, and the table is then laid out
	 * from whatever the model holds.
	 */
	private void taskRiskAssessmentSearch()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		taskRiskAssessmentsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			taskRiskAssessmentsModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();
		
		// With no rows, the table is emptied, the paging controls are hidden and the status bar
		// reports that nothing matched.
		if (taskRiskAssessmentsModel.getRowCount() < 1)
		{
			taskRiskAssessmentsModel.clear();
			taskRiskAssessmentsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// Otherwise the first row is selected and focused; back is disabled because this is
			// the first page, and forward is enabled when more records follow.
			taskRiskAssessmentsTable.addRowSelectionInterval(0, 0);
			taskRiskAssessmentsTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);					
			if (!taskRiskAssessmentsModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		taskRiskAssessmentsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

		// A filtered search that returns exactly one record opens it at once; selectedRow is 0
		// here because of the selection made above.
		if ((taskRiskAssessmentsModel.getRowCount() == 1) &&
		    (whereClause != null))
		{
			try {
				taskRiskAssessmentDetails(selectedRow);
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void add()
	{
		// An active cell edit is stopped before a new details window opens in add mode.
		if (taskRiskAssessmentsTable.isEditing())
			((DefaultCellEditor)taskRiskAssessmentsTable.getCellEditor()).stopCellEditing();
		
		TaskRiskAssessmentDetails taskRiskAssessmentDetails = new TaskRiskAssessmentDetails(this);
		taskRiskAssessmentDetails.add();
	}
	
	private void editCell(int row, int column)
	{		
		// Deferred with invokeLater so that selecting, editing and focusing the cell happen after
		// the events already queued; row and column are captured from the parameters.
		EventQueue.invokeLater(new Runnable() {
			public void run() 
			{
				taskRiskAssessmentsTable.clearSelection();
				taskRiskAssessmentsTable.addRowSelectionInterval(row, row);
				taskRiskAssessmentsTable.editCellAt(row, column);
				taskRiskAssessmentsTable.requestFocus();
				((DefaultCellEditor)taskRiskAssessmentsTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void save() throws Exception
	{
	}
	
	/**
	 * Deletes every selected row, working from the highest index down so that removing one row
	 * does not shift the rows still to be deleted: with rows 2 and 5 selected, 5 goes first and
	 * then 2. After each removal the row above the deleted one is selected, or row 0 if the top
	 * row went. It throws when nothing is selected.
	 */
	public void delete() throws Exception
	{
		if (taskRiskAssessmentsTable.isEditing())
			((DefaultCellEditor)taskRiskAssessmentsTable.getCellEditor()).stopCellEditing();
		
		int rowId = 0;
		if (taskRiskAssessmentsTable.getSelectedRowCount() > 0)
		{
			rowId = taskRiskAssessmentsTable.getSelectedRow();
			
			// The indices are copied before the loop because the selection calls inside it change
			// the live selection.
			int[] selectRows = taskRiskAssessmentsTable.getSelectedRows();
			for (int i = taskRiskAssessmentsTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
				
				try {
					taskRiskAssessmentsModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				
				if (taskRiskAssessmentsModel.getRowCount() > 0)
				{
					taskRiskAssessmentsTable.clearSelection();
					if (rowId == 0)
						taskRiskAssessmentsTable.addRowSelectionInterval(0, 0);
					else
						taskRiskAssessmentsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	public boolean modified()
	{
		return false;
	}

	public void dialogClosed()
	{
		// Gives focus back to this panel after a child dialog closes.
		requestFocus();
	}

	public void refreshRows() throws Exception
	{
	}
	
	/**
	 * Deletes the rows left by the previous report run and commits, allocates a new report ID,
	 * fills the report table with the IDs that match the current filter and sort, and then runs
	 * the report. It differs from print only in passing 1 rather than 2 as the second argument.
	 */
	public void printPreview() throws Exception
	{
        if (reportID != 0)
        {  	
        	try {
        		String delete = " delete from tblTaskRiskAssessmentReport"+
        		          		" where  ReportID = " + reportID;
        		Params.db_statement.executeUpdate(delete);
        		Params.db.commit();
		    } catch (SQLException ex) {
			    throw new Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        	}
        }
        
        reportID = IDGenerator.getID("tblTaskRiskAssessmentReport", "ReportID");
         
        getReportData();
        Params.crystalReport.runTaskRiskAssessmentsReport((int)reportID, 1, "");
	}

	/**
	 * Same steps as printPreview, passing 2 as the second argument to the report runner.
	 */
	public void print() throws Exception
	{               
        if (reportID != 0)
        {
        	try {
        		String delete = " delete from tblTaskRiskAssessmentReport"+
        						" where  ReportID = " + reportID;
        		Params.db_statement.executeUpdate(delete);
        		Params.db.commit();
 		    } catch (SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        	}
        }
        	
        reportID = IDGenerator.getID("tblTaskRiskAssessmentReport", "ReportID");
         
 		getReportData();
        Params.crystalReport.runTaskRiskAssessmentsReport((int)reportID, 2, "");
	}
	
	/**
	 * Copies the ID of every record that matches the table's filter and sort, not just the current
	 * page, into tblTaskRiskAssessmentReport under reportID. It makes one insert per ID and
	 * commits once at the end; on an SQL error it rolls back the inserts and rethrows with the SQL
	 * state and error code.
	 */
	private void getReportData() throws Exception
	{
		String query = " select tblTaskRiskAssessment.ID"+
		               " from   tblTaskRiskAssessment left join tblWorkgroup on"+
		               "     tblWorkgroup.ID = tblTaskRiskAssessment.WorkgroupID";

		if (whereClause != null)
			query = query + whereClause;
		
		if (sortColumn == 0)
			query += " order by tblTaskRiskAssessment.Reference " + sortDirection;
		if (sortColumn == 1)
			query += " order by tblWorkgroup.Name " + sortDirection;
		if (sortColumn == 2)
			query += " order by tblTaskRiskAssessment.TaskName " + sortDirection;
		
		try {
			// The select uses db_statement2 because the inserts go through db_statement, and
			// executing another statement on a JDBC Statement closes its open ResultSet, which
			// would end this loop.
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while (resultSet.next())
			{
				long taskRiskAssessmentID = resultSet.getLong(1);
								
				String saveStatement = " insert into tblTaskRiskAssessmentReport"+
				                       "   (ReportID,"+
				                       "    AssessmentID)"+
				                       " values ("+
				                       		reportID +","+
				                       		taskRiskAssessmentID +")";

				Params.db_statement.executeUpdate(saveStatement);
			}
			resultSet.close();
			Params.db.commit();
		} catch (SQLException ex) {
			try { Params.db.rollback(); } catch (SQLException _ex) {}
			throw new Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	
	/**
	 * Table model for one page of results: rows holds the three display strings and keys holds the
	 * record ID in a one-element vector at the same index, and every insert or removal changes
	 * both so they stay aligned.
	 */
	class TaskRiskAssessmentsModel extends AbstractTableModel 
	{
		String query;
		String countQuery;
		/**
		 * Shared cursor: each query method replaces it and closes it before returning.
		 */
		ResultSet resultSet;
		String[]  columnNames = {"Reference", "Workgroup", "Task Name"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		boolean endOfRecords   = false;
		/**
		 * 1-based record numbers of the first and last rows on the page within the full result;
		 * lastRecordSetRow 0 means no page is loaded yet.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow  = 0;
		/**
		 * numRecords is the total from the count query, numCurrentSetRows the rows on this page,
		 * and numRecordSetRows the page size.
		 */
		int numRecords        = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows  = 50;

		public TaskRiskAssessmentsModel()
		{
			super();
		}

		/**
		 * Builds the page query and the count query from the outer filter and sort; the count gets
		 * the filter but no ORDER BY. A failed count is shown and the page still loads. The
		 * counters are reset first so that nextRecordSet neither returns early at the old end nor
		 * skips past the old page.
		 */
		public void executeQuery() throws Exception
		{
			query = " select tblTaskRiskAssessment.ID,"+
			        "\t     tblTaskRiskAssessment.Reference, "+
			        "       tblWorkgroup.Name, "+
			        "       tblTaskRiskAssessment.TaskName"+
			        " from   tblTaskRiskAssessment left join tblWorkgroup on"+
			        "     tblWorkgroup.ID = tblTaskRiskAssessment.WorkgroupID";

			countQuery = " select count(*) from"+
			             "   tblTaskRiskAssessment left join tblWorkgroup on"+
			             "     tblWorkgroup.ID = tblTaskRiskAssessment.WorkgroupID";

			if (whereClause != null)
			{
				query += whereClause;
				countQuery += whereClause;
			}

			// Maps the model sort column to its database field; any other value leaves the query
			// unsorted.
			if (sortColumn == 0)
				query += " order by tblTaskRiskAssessment.Reference " + sortDirection;
			if (sortColumn == 1)
				query += " order by tblWorkgroup.Name " + sortDirection;
			if (sortColumn == 2)
				query += " order by tblTaskRiskAssessment.TaskName " + sortDirection;
			
			try {
				getNumRecords();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			firstRecordSetRow = 1;
			lastRecordSetRow  = 0;
			endOfRecords   = false;
			
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		public void getNumRecords() throws Exception
		{
		    try {
			    resultSet = Params.db_statement.executeQuery(countQuery);
				// If the count returns no row, numRecords keeps its previous value.
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
		    } catch (SQLException ex) {
			    throw new Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    }
		}

		/**
		 * Loads the next page by rerunning the full query and stepping over the lastRecordSetRow
		 * records already shown; the loop leaves firstRecordSetRow at lastRecordSetRow + 1. With
		 * lastRecordSetRow 50, it skips 50 rows, sets first to 51, and loading brings last to 100.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords)
				return;

			// The current page is kept if saveModifications returns false, because the vectors are
			// replaced only after this check.
			if (!Params.navigation.saveModifications())
				return;
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

		    try {
			    resultSet = Params.db_statement.executeQuery(query);
		    } catch (SQLException ex) {
			    throw new Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    }

			if (lastRecordSetRow > 0)
			{
				for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++)
					resultSet.next();
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}
		/**
		 * Goes back one page by skipping lastRecordSetRow − (numCurrentSetRows + 50) records, past
		 * the current page and one full page before it. From page 101–120 (20 rows) it skips 50,
		 * first becomes 51 and last becomes 50, then loading brings last to 100; from page 51–100
		 * it skips 0 and reloads 1–50.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

		    try {
			    resultSet = Params.db_statement.executeQuery(query);
		    } catch (SQLException ex) {
			    throw new Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    }

			if (firstRecordSetRow > 1)
			{
				// A later page exists after moving back, so the end flag is cleared.
				endOfRecords = false;
				for (firstRecordSetRow = 1; firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)); firstRecordSetRow++)
					resultSet.next();
					
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Reads up to one page from the cursor's current position, trimming non-null strings and
		 * moving lastRecordSetRow forward one for each row added. After a full page it reads one
		 * more row, so when exactly 50 rows remained the end flag is set and forward does not lead
		 * to an empty page; the extra row is dropped because the next page runs the query again.
		 */
		private void loadRecordSet() throws Exception
		{
			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (!resultSet.next()) 
				{
					endOfRecords = true;
					break;
				}

				long ID = resultSet.getLong(1);
				String reference = resultSet.getString(2); 
				String workgroup = resultSet.getString(3); 
				String taskName = resultSet.getString(4); 

				if (reference != null)
					reference = reference.trim();
				
				if (workgroup != null)
					workgroup = workgroup.trim();

				if (taskName != null)
					taskName = taskName.trim();

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(reference);
				newRow.addElement(workgroup);
				newRow.addElement(taskName);
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				
				numCurrentSetRows++;
				lastRecordSetRow++;
			}

			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;

			try {
				// A null event makes JTable treat it as a full structure change, rebuilding the
				// columns and clearing the selection, which callers then restore.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// Reads, for example, "Records 51 to 100 [of 230]", where the last figure is the total
			// from the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		public void clear()
		{
			// Empties both vectors without touching the paging counters.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}
		
		/**
		 * Inserts an empty row and a null key at rowId in both vectors; rowId may equal the row
		 * count to append, and anything larger throws. The null key marks a row that checkDBRow
		 * treats as not in the database.
		 */
		public void addRow(int rowId)
		{
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}
		
		/**
		 * Deletes the record from the database only when checkDBRow finds its ID there, and then
		 * lowers both paging counters by one. Rows with a null key, or already gone from the
		 * database, are removed only locally. Either way both vectors lose the row, and a
		 * rows-deleted event keeps the columns in place.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			long taskRiskAssessmentID;
			
			try {
				if (checkDBRow(rowId))
				{
					taskRiskAssessmentID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					try {
						TaskRiskAssessment.deleteTaskRiskAssessment(taskRiskAssessmentID);
					} catch (Exception ex) {
						throw ex;
					}
					lastRecordSetRow--;
					numCurrentSetRows--;
				}
			} catch (Exception e) {
				throw e;
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Returns true only when the row has a non-null key and a record with that ID exists.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			long taskRiskAssessmentID;
			
			if (getKeyValueAt(rowId, 0) != null)
			{
				taskRiskAssessmentID = ((Long)getKeyValueAt(rowId, 0)).longValue();

			    try {
			    	String query =  " select 0 from   tblTaskRiskAssessment"+
						        	" where  ID = " + taskRiskAssessmentID;
			    	resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
			        resultSet.close();
			    } catch (SQLException ex) {
				    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			    }
			}

			return DBrecord;
		}
		
		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}
		
		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}
		
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}
		
		/**
		 * Returns the total record count, not the page size.
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}
		
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}
		
		public int getColumnCount() 
		{
			return columnNames.length;
		}
		
		public int getRowCount() 
		{
			return rows.size();
		}

		public String getColumnName(int column) 
		{			
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}
		
		public Class getColumnClass(int column) 
		{
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;

			return Object.class;
		}
		
		public boolean isCellEditable(int row, int column) 
		{
			return false;
		}
		
		/**
		 * Column 0 is the only key column; a row outside the page throws from the vector.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) 
		{
			Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) 
		{
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column) 
		{
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Fires a single-cell update, so the table repaints only that cell; setKeyValueAt fires
		 * nothing.
		 */
		public void setValueAt(Object value, int row, int column) 
		{
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
    }
}
