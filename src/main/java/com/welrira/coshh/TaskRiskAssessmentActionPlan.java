/*
 * A Swing panel that shows and edits the action-plan rows of one assessment in a four-column table
 * (action, person, target date, completion date) and writes changes to
 * tblTaskRiskAssessmentActionPlan through Params.db_statement. The outer panel owns the buttons,
 * the sort state and the cell editors, and hands all data work to the inner table model. The model
 * keeps three structures: the visible row values, a one-element key vector per row holding the
 * database ID (null until saved), and the indexes of rows changed since the last load or save. A
 * caller must set the assessment with find(long) or save(long) first, because every SQL statement
 * the model builds uses the current assessmentID field. Loading replaces all three structures,
 * add, delete and cell edits keep the changed-row indexes aligned with the rows, and save issues
 * an update for rows already in the database and an insert with a fresh ID for the rest.
 */
package com.welrira.coshh;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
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
import java.sql.Types;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class TaskRiskAssessmentActionPlan extends JPanel
{	

	//control variables
	private Object parent;
	/**
	 * Owner of every error and confirm dialog shown here, and passed to the multi-line editor of
	 * column 0.
	 */
	private JFrame parentFrame;
	/**
	 * Set only by find(long) and save(long), and 0 until then; every query and statement in the
	 * model reads it.
	 */
	private long assessmentID;
	
/**
 * Created before the table field so the table below is built on this model.
 */
private TaskRiskAssessmentActionPlanModel taskRiskAssessmentActionPlanModel = new TaskRiskAssessmentActionPlanModel();

private JTable taskRiskAssessmentActionPlanTable = new JTable(taskRiskAssessmentActionPlanModel);
private JScrollPane taskRiskAssessmentActionPlanTableScrollPane = new JScrollPane(taskRiskAssessmentActionPlanTable);

/**
 * Model column index and direction appended to the load query; clicking the same header again
 * flips asc and desc, and a different header resets to asc.
 */
private int sortColumn = 0;
private String sortDirection = "asc";
/**
 * Maintained by the selection listener in resultsTable; a cleared selection (index -1) leaves the
 * last row in place.
 */
private int selectedRow = 0;	
private int previousSelectedRow = 0;
/**
 * Last key press seen by any editor's Tab handler, set back to null once the Tab has been handled.
 */
private KeyEvent lastKeyEvent;
private boolean updateable = true;

private JButton addButton = new JButton(Images.addIcon);
private JButton deleteButton = new JButton(Images.deleteIcon);

/**
 * Kept as fields so editCell can hand focus straight to the picker of column 2 or 3.
 */
private JDatePicker targetDatePicker;
private JDatePicker completionDatePicker;

	/**
	 * Builds the layout only; no rows are loaded until a caller calls find(long).
	 */
	TaskRiskAssessmentActionPlan(Object parent, JFrame parentFrame) {
		
	this.parent = parent;
	this.parentFrame = parentFrame;
	
	resultsTable();
   	
	setLayout(new BorderLayout(0,5));

	add(setupControlPanel(), BorderLayout.NORTH);
	add(taskRiskAssessmentActionPlanTableScrollPane, BorderLayout.CENTER);
	
	setBorder(new EmptyBorder(5,5,5,5));

	}
	
	
	/**
	 * Both button handlers turn any exception into an error dialog, because an ActionListener
	 * cannot throw a checked exception.
	 */
	private JPanel setupControlPanel() {

	//add button
	addButton.setMaximumSize(new Dimension(22, 22));
	addButton.setPreferredSize(new Dimension(22, 22));
	addButton.setToolTipText("Add record");
	addButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try { add(); } catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});
	
	//delete button
	deleteButton.setMaximumSize(new Dimension(22, 22));
	deleteButton.setPreferredSize(new Dimension(22, 22));
	deleteButton.setToolTipText("Delete record");
	deleteButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try { delete(); } catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});
	
	JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	buttonPanel.add(addButton);
    // A label of two spaces serves as the gap between the buttons, since the FlowLayout has zero
    // spacing.
    buttonPanel.add(new JLabel("  "));
	buttonPanel.add(deleteButton);
	return buttonPanel;
	}
	
	private void resultsTable() {
	
	taskRiskAssessmentActionPlanTable.setPreferredScrollableViewportSize(new Dimension(700, 250));
	setColumnSizes();
	setColumnCells();
	
	taskRiskAssessmentActionPlanTable.setShowHorizontalLines(false);
	
	//better display
	taskRiskAssessmentActionPlanTable.setRowHeight(taskRiskAssessmentActionPlanTable.getRowHeight() * 3);
	JTableHeader th = taskRiskAssessmentActionPlanTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = taskRiskAssessmentActionPlanTable.getColumnModel();
            // The x position gives a view column, which is converted to the model index so sorting
            // keys on the model column even after columns are dragged; a click outside any column
            // gives -1 and is ignored.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = taskRiskAssessmentActionPlanTable.convertColumnIndexToModel(viewColumn);
            if (e.getClickCount() == 1 && column != -1) {
                // Editing is stopped first so a pending edit is counted by modified(); the reload
                // in find() discards all unsaved changes, hence the confirmation.
                stopEditing();
                if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
                // Example: clicking Target Date while sorted by column 0 sorts column 2 ascending;
                // clicking it again sorts it descending.
                if (column == sortColumn) {
                	if(sortDirection.equals("asc"))	sortDirection = "desc";
                	else sortDirection = "asc";
                }else{
                	sortDirection = "asc";
                }
                sortColumn = column;
                find();
            }
        }
    });
    
	taskRiskAssessmentActionPlanTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
     	public void valueChanged(ListSelectionEvent e) {
       	// The previous value is stored before reading the new minimum index, and a negative stored
       	// row is recorded as 0.
       	if (selectedRow < 0) { previousSelectedRow = 0; } else { previousSelectedRow = selectedRow; }
			int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			if (row >= 0)	{	selectedRow = row; }
		}
 	});
 	}

	
	/**
	 * The four widths add to 700, the width of the preferred viewport set in resultsTable. Must be
	 * reapplied after each fireTableChanged(null), because a null event makes JTable recreate its
	 * columns.
	 */
	private void setColumnSizes() {
		
	TableColumn column = null;

	column = taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(440);
	
	column = taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(100);
	
	column = taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(80);
	
	column = taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(3);
	column.setPreferredWidth(80);
	}
	
	/**
	 * Installs a renderer and an editor on each of the four columns, creating new objects on every
	 * call; like setColumnSizes it must run again after each full model change.
	 */
	private void setColumnCells() {	

	//header
	TableCellRenderer headerRenderer = taskRiskAssessmentActionPlanTable.getTableHeader().getDefaultRenderer();
	// Only a header renderer that is a DefaultTableCellRenderer gets the tooltip and centring; any
	// other renderer is left as it is.
	if(headerRenderer instanceof DefaultTableCellRenderer) {
		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Assessment Action Plan");
		((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	}	
	
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

	MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
	multiLineRenderer.setToolTipText("Action to be taken");
	taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);

	MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(parentFrame, "Action to be Taken", true, true);
		
	// Each column's editor gets a Tab handler: Tab opens the next column and Shift+Tab the
	// previous one, in the same row, wrapping so that column 0 goes back to 3 and column 3 goes on
	// to 0.
	multiLineEditor.addKeyListener(new KeyAdapter() { 
		public void keyPressed(KeyEvent ke) { 
			lastKeyEvent = ke;
			if (ke != null) { 
				// The event is consumed so the editor does not insert the tab or move focus
				// itself.
				if (ke.getKeyChar() == KeyEvent.VK_TAB) { 
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(taskRiskAssessmentActionPlanTable.getSelectedRow(), 3);
					else editCell(taskRiskAssessmentActionPlanTable.getSelectedRow(), 1);
					lastKeyEvent = null;
					}
				}
			}
		});
	
	taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(0).setCellEditor(multiLineEditor);
	
	// second column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("By whom");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	
	taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	
	TextField byWhom = new TextField();
	CellEditor editor = new CellEditor(byWhom);
	// A single click starts editing instead of the default double click.
	editor.setClickCountToStart(1);
	editor.addKeyListener(new KeyAdapter() { 
		public void keyPressed(KeyEvent ke) { 
			lastKeyEvent = ke;
			if (ke != null) { 
				if (ke.getKeyChar() == KeyEvent.VK_TAB) { 
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(taskRiskAssessmentActionPlanTable.getSelectedRow(), 0);
					else editCell(taskRiskAssessmentActionPlanTable.getSelectedRow(), 2);
					lastKeyEvent = null;
					}
				}
			}
		});
	
	taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(1).setCellEditor(editor);
	
	// third column
	DateRenderer dateRenderer = new DateRenderer();
	dateRenderer.setToolTipText("Target date");
	dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
	
	taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(2).setCellRenderer(dateRenderer);
	
	// Before committing, a month or year not yet set in dateModel is filled from
	// Params.getCurrentDate(), so a partly typed date is completed with the current month and
	// year; a failure to set either is ignored and the commit still runs.
	targetDatePicker = new JDatePicker() {
		
		@Override
		public void commitEdit() {
			if (!dateModel.isSet(Calendar.MONTH)) try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception e) {}
			if (!dateModel.isSet(Calendar.YEAR)) try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception e) {}
			super.commitEdit();
		}
	};
	
	targetDatePicker.setDateFormat(3);
	targetDatePicker.setEditable(true);

	//add key listener
	targetDatePicker.addKeyListener(new KeyAdapter() { 
		public void keyPressed(KeyEvent ke) { 
			lastKeyEvent = ke;
			if (ke != null) { 
				if (ke.getKeyChar() == KeyEvent.VK_TAB) { 
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(taskRiskAssessmentActionPlanTable.getSelectedRow(), 1);
					else editCell(taskRiskAssessmentActionPlanTable.getSelectedRow(), 3);
					lastKeyEvent = null;
					}
				}
			}
		});
		
	// The picker is wrapped as the table editor; the picker field itself is kept for focus
	// handling in editCell.
	TableCellEditor dateEditor = JDatePicker.createTableCellEditor(targetDatePicker);
	taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(2).setCellEditor(dateEditor);
	
	// fourth column
	dateRenderer = new DateRenderer();
	dateRenderer.setToolTipText("Completion date");
	dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
	
	taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);
	
	completionDatePicker = new JDatePicker() {
		
		@Override
		public void commitEdit() {
			if (!dateModel.isSet(Calendar.MONTH)) try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception e) {}
			if (!dateModel.isSet(Calendar.YEAR)) try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception e) {}
			super.commitEdit();
		}
	};
	
	completionDatePicker.setDateFormat(3);
	completionDatePicker.setEditable(true);

	//add key listener
	completionDatePicker.addKeyListener(new KeyAdapter() { 
		public void keyPressed(KeyEvent ke) { 
			lastKeyEvent = ke;
			if (ke != null) { 
				if (ke.getKeyChar() == KeyEvent.VK_TAB) { 
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(taskRiskAssessmentActionPlanTable.getSelectedRow(), 2);
					else editCell(taskRiskAssessmentActionPlanTable.getSelectedRow(), 0);
					lastKeyEvent = null;
					}
				}
			}
		});
		
	dateEditor = JDatePicker.createTableCellEditor(completionDatePicker);
	taskRiskAssessmentActionPlanTable.getColumnModel().getColumn(3).setCellEditor(dateEditor);
		}   

	
	/**
	 * Puts the top-left corner of the row's first cell at the viewport origin; with rows 48 pixels
	 * high, row 4 is scrolled to y = 192.
	 */
	private void scrollRowToVisible(int row) {

	JViewport viewport = taskRiskAssessmentActionPlanTableScrollPane.getViewport();
    Rectangle rect = taskRiskAssessmentActionPlanTable.getCellRect(row, 0, true);
    
    // The location of the view relative to the table
    viewport.setViewPosition(rect.getLocation());

    //repaint the main frame
    Params.frame.repaint();
	}
	
	/**
	 * Runs later on the event queue so the key event or action that asked for it finishes before
	 * the table switches editors. Column 0 focuses the multi-line editor's component, columns 2
	 * and 3 their date pickers, and any other column its editor's component.
	 */
	private void editCell(final int row, final int column) {
		
		EventQueue.invokeLater(new Runnable(){
				public void run() {
					// Clearing first leaves only the target row selected, so the next Tab
					// handler's getSelectedRow() returns this row.
					taskRiskAssessmentActionPlanTable.clearSelection();
					taskRiskAssessmentActionPlanTable.addRowSelectionInterval(row, row);	
					taskRiskAssessmentActionPlanTable.editCellAt(row, column);
					taskRiskAssessmentActionPlanTable.requestFocus();
					if( column == 0) ((MultiLineCellEditor)taskRiskAssessmentActionPlanTable.getCellEditor(row, column)).getComponent().requestFocus();
					else if( column == 2) targetDatePicker.requestFocus();
					else if( column == 3) completionDatePicker.requestFocus();
					else ((DefaultCellEditor)taskRiskAssessmentActionPlanTable.getCellEditor(row, column)).getComponent().requestFocus();
					}
				});
		}
	
////////////////////////////////////control methods///////////////////////////////////////////////////	
	public void setUpdateable(boolean updateable) {
	this.updateable = updateable;
	addButton.setEnabled(updateable);
	deleteButton.setEnabled(updateable);
	}
	
	public void init() {
	//do nothing
	}
	
	/**
	 * The model's clear fires a full change, which rebuilds the columns, so sizes and cells are
	 * reapplied.
	 */
	public void clear() {
	taskRiskAssessmentActionPlanModel.clear();
	setColumnSizes();
	setColumnCells();
	}
	
	//find all records related to the assessment
	public void find(long assessmentID) {
	this.assessmentID = assessmentID;
	find();
	}

	/**
	 * A load failure is shown in a dialog rather than thrown. Selecting row 0 afterwards means a
	 * following add() inserts at index 1.
	 */
	public void find() {
	
	//Get records
	try{taskRiskAssessmentActionPlanModel.executeQuery();	setColumnSizes(); setColumnCells(); }
	catch (Exception e) { JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
	
	// select first row
	if (taskRiskAssessmentActionPlanModel.getRowCount() > 0 ) taskRiskAssessmentActionPlanTable.addRowSelectionInterval(0,0);
	}
	
	/**
	 * Inserts a blank row just after the selected one, or at the top if none is selected; example:
	 * row 2 selected gives a new row at 3. It then opens the action cell of the new row for
	 * editing.
	 */
	public void add() {
	//add a row after the selected row
	if (taskRiskAssessmentActionPlanTable.isEditing()) ((DefaultCellEditor)taskRiskAssessmentActionPlanTable.getCellEditor()).stopCellEditing();
	
	int rowId = 0;
	if(taskRiskAssessmentActionPlanTable.getSelectedRowCount() > 0) {
		rowId = taskRiskAssessmentActionPlanTable.getSelectedRow();
		rowId++;
		}
	
	taskRiskAssessmentActionPlanModel.addRow(rowId);
	
	//refresh column data
	setColumnSizes();
	// addRow fires a full model change, which rebuilds the columns and clears the selection, so
	// both are restored here.
	setColumnCells();
	
	//Select row
	taskRiskAssessmentActionPlanTable.addRowSelectionInterval(rowId,rowId);
	scrollRowToVisible(rowId);
	editCell(rowId, 0);
	}
		
	//save changes for the given assessment
	public void save(long assessmentID) throws Exception {
	this.assessmentID = assessmentID;
	save();
	}

	/**
	 * Commits any open editor, then saves; model errors reach the caller unchanged.
	 */
	private void save() throws Exception {
	
	//Stop editing
	if (taskRiskAssessmentActionPlanTable.isEditing()) ((DefaultCellEditor)taskRiskAssessmentActionPlanTable.getCellEditor()).stopCellEditing();
	
	//save changes
	try{taskRiskAssessmentActionPlanModel.save(); }
	catch (Exception e) { throw e; }
		
	//refresh column data
	setColumnSizes();
	setColumnCells();
	}

	/**
	 * Asks for confirmation, where 0 is the Yes answer, then deletes each selected row from the
	 * database and the model.
	 */
	public void delete() throws Exception {
	
	if (taskRiskAssessmentActionPlanTable.isEditing()) ((DefaultCellEditor)taskRiskAssessmentActionPlanTable.getCellEditor()).stopCellEditing();
	
	int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	if(option != 0) return;
	
	int rowId = 0;
	if(taskRiskAssessmentActionPlanTable.getSelectedRowCount() > 0) {
		//Get the first selected row
		rowId = taskRiskAssessmentActionPlanTable.getSelectedRow();
		//Get an array of all selected rows
		int selectRows[] = taskRiskAssessmentActionPlanTable.getSelectedRows();
		// Delete Each of the selected rows
        for (int i = (taskRiskAssessmentActionPlanTable.getSelectedRowCount()-1); i >= 0; i--) {
		// Indexes are taken from the end of the array captured before the loop, highest first, so
		// removing a row never shifts one still waiting to be deleted.
		rowId = selectRows[i];
		try{taskRiskAssessmentActionPlanModel.deleteRow(rowId); }
		catch (Exception e) { throw e; }
		
		// After each removal the row before the deleted one is selected, or row 0; example:
		// deleting rows 1 and 3 selects row 2, then row 0.
		if ( taskRiskAssessmentActionPlanModel.getRowCount() > 0 ) {
			//Select the row before the deleted one
			taskRiskAssessmentActionPlanTable.clearSelection();
			if(rowId == 0) taskRiskAssessmentActionPlanTable.addRowSelectionInterval(0,0);
			else  taskRiskAssessmentActionPlanTable.addRowSelectionInterval(rowId -1, rowId -1);
			}
		}
	} else {
		// Reaches the user through the delete button's error dialog.
		throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
	return taskRiskAssessmentActionPlanModel.modified();
	}
	
	/**
	 * Commits the open cell edit, if any, so its value reaches the model.
	 */
	public void stopEditing() {
	if (taskRiskAssessmentActionPlanTable.isEditing()) {
		((DefaultCellEditor)taskRiskAssessmentActionPlanTable.getCellEditor()).stopCellEditing();
		}
	}
	
	////////////////// Task Model class///////////////////////////////////////////////////////////////////////
	class TaskRiskAssessmentActionPlanModel extends AbstractTableModel {
	/**
	 * Both strings are rebuilt on each use.
	 */
	String query, countQuery;
   	/**
   	 * Shared by executeQuery and checkDBRow; getID uses its own local result set.
   	 */
   	ResultSet resultSet;
    String[] columnNames = { "Action To Be Taken",	"By Whom", "Target Date",	"Completion Date"};
    /**
     * rows and keys are parallel: index i of each describes the same table row.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    /**
     * Model indexes of rows to write on the next save; an index is added only if not already
     * present.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();


   	public TaskRiskAssessmentActionPlanModel() {
       }

	/**
	 * Replaces all data with the rows of the current assessment in the current sort order and
	 * discards any unsaved changes.
	 */
	public void executeQuery() throws Exception {
	
	rows = new Vector<Vector<Object>>();
	keys = new Vector<Vector<Object>>();
	modifiedRows = new Vector<Integer>();

	query=" select ID,\t" +
		" ActionToBeTaken,\t" +
		" ByWhom,\t" +
		" TargetDate,\t" +
		" CompletionDate" +
		" from   tblTaskRiskAssessmentActionPlan" +
		" where  AssessmentID = " + assessmentID;
	
	// Each of sortColumn 0 to 3 maps to one database column; any other value leaves the query
	// without an order by.
	if(sortColumn == 0 ) query += " order by ActionToBeTaken " + sortDirection;
	if(sortColumn == 1 ) query += " order by ByWhom " + sortDirection;
	if(sortColumn == 2 ) query += " order by TargetDate " + sortDirection;
	if(sortColumn == 3 ) query += " order by CompletionDate " + sortDirection;
		
	try {			
		resultSet = Params.db_statement.executeQuery(query);
		while(resultSet.next()) {
			LightDateField targetDate = new LightDateField();
			LightDateField completionDate = new LightDateField();
			targetDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			completionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			// The database ID goes into the parallel key vector as an Integer; checkDBRow and save
			// read it back from there.
			int ID = resultSet.getInt(1); //ID
			String actionToBeTaken = resultSet.getString(2); //Action to be Taken
			String byWhom = resultSet.getString(3); //BY Whom
			targetDate.setDate(resultSet.getDate(4)); //Target Date
			completionDate.setDate(resultSet.getDate(5)); //Completion Date
			
			// Text values are trimmed, while null stays null.
			if(actionToBeTaken != null)	actionToBeTaken = actionToBeTaken.trim();
			if(byWhom != null) byWhom = byWhom.trim();
			
			Vector<Object> newRow = new Vector<Object>();
			
            newRow.addElement(actionToBeTaken);
            newRow.addElement(byWhom);
            // The date cells hold java.util.Date values, or null for a row without that date.
            newRow.addElement(targetDate.getDate() == null ? null : targetDate.getDate().getTime());
            newRow.addElement(completionDate.getDate() == null ? null : completionDate.getDate().getTime());
			
			rows.addElement(newRow);

			Vector<Object>  newKey = new Vector<Object>();
			newKey.addElement(new Integer(ID));
            keys.addElement(newKey); 
			}	
		resultSet.close();
		}catch(SQLException ex){ throw new  Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:"+ex.getErrorCode());}

    	// A null event tells the table that everything changed, so it rebuilds its columns;
    	// callers reapply sizes and cells afterwards.
    	try{fireTableChanged(null);}catch(Exception e){	}
	}


	/**
	 * Empties the table without touching the database.
	 */
	public void clear() {
    rows = new Vector<Vector<Object>>();
	keys = new Vector<Vector<Object>>();
	modifiedRows = new Vector<Integer>();
	try{fireTableChanged(null);}catch(Exception e){	}
	}

	/**
	 * Inserts a blank row at rowId with a null key, which marks it as not yet in the database, so
	 * save inserts it.
	 */
	public void addRow(int rowId) {

	//update rowdata after inserted row
	for(int i = 0;i < modifiedRows.size();i++) {
		int row = modifiedRows.elementAt(i).intValue();
		// Changed indexes at or after the insert point move down by one; example: changed {2, 5}
		// with an insert at 3 becomes {2, 6}, and then 3 itself is added.
		if (row >= rowId) modifiedRows.setElementAt(new Integer(row+1),i);
		}

	Vector<Object> newRow = new Vector<Object>();

	newRow.addElement(null);
	newRow.addElement(null);
	newRow.addElement(null);
	newRow.addElement(null);

	rows.insertElementAt(newRow, rowId);
	
	Vector<Object>  newKey = new Vector<Object>();
	newKey.addElement(null);
	keys.insertElementAt(newKey, rowId);

	//add modified record
	if (modifiedRows.indexOf(new Integer(rowId)) < 0 ) modifiedRows.addElement(new Integer(rowId));
	try{	fireTableChanged(null); } catch(Exception e){ }
	}

	/**
	 * Removes the database record only when checkDBRow finds it; a row never saved is only dropped
	 * from the model.
	 */
	public void deleteRow(int rowId) throws Exception{
	
	String delete;
	int ID;

	//delete record from database
	try{
		if (checkDBRow(rowId) == true) {
			ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
			
			delete = " delete from tblTaskRiskAssessmentActionPlan" +
			" where  AssessmentID = " + assessmentID +
			" and    ID = " + ID;
			Params.db_statement.executeUpdate(delete);
			}
		}catch(SQLException ex){ throw new  Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:"+ex.getErrorCode());}
	catch(Exception e1){ throw e1; }

	//delete any changes made to the record
	if (modifiedRows.indexOf(new Integer(rowId)) >= 0 ) modifiedRows.remove(new Integer(rowId));

	//update rowdata after deleted row
	for(int i = 0;i < modifiedRows.size();i++) {
		int row = modifiedRows.elementAt(i).intValue();
		if (row > rowId) modifiedRows.setElementAt(new Integer(row-1),i);
		}

	//finally remove this record
    rows.removeElementAt(rowId);
	keys.removeElementAt(rowId);
	// A row event, unlike the full change in addRow, leaves the table's columns in place, so
	// delete() does not reapply them.
	fireTableRowsDeleted(rowId,rowId);
	}

	/**
	 * Writes each changed row: an update when the row's ID exists for this assessment, otherwise
	 * an insert with a new ID. The first row that fails stops the loop and leaves the changed list
	 * intact, so rows already written are written again on the next save, as updates since their
	 * keys are now set.
	 */
	public void save() throws Exception {	
	
	String saveStatement = "";
	int ID;
	
	for (int row = 0; row < modifiedRows.size(); row++) {
		
		int rowId = modifiedRows.elementAt(row).intValue();
		LightDateField targetDate = new LightDateField();
		LightDateField completionDate = new LightDateField();
		targetDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		completionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		
		//main table data
		
		if((String)getValueAt(rowId,0) == null || ((String)getValueAt(rowId,0)).equals("")) throw new Exception("Enter an action to be taken");
		
		String actionToBeTaken = (String)getValueAt(rowId,0);
		String byWhom = (String)getValueAt(rowId,1);
		
		// The date fields are new for each row, so a row without a date is saved with none.
		try{targetDate.setDate((Date)getValueAt(rowId,2));} 
		catch(Exception e){}
		
		try{completionDate.setDate((Date)getValueAt(rowId,3));} 
		catch(Exception e){}
		
			
		

		ID = 0;

		try{
			if (checkDBRow(rowId) == true) {
				
				ID = ((Integer)getKeyValueAt(rowId,0)).intValue();

				// Action and person are bound as parameters 1 and 2 by executeTextUpdate; the
				// dates, assessment and ID are placed in the text.
				saveStatement = " update tblTaskRiskAssessmentActionPlan" +
				" set    ActionToBeTaken = ?" +
				",        ByWhom = ?" +
				",        TargetDate = " + targetDate.getDBDate() +
				",        CompletionDate = " + completionDate.getDBDate() +
				" where  AssessmentID = " + assessmentID +
				" and    ID = " + ID;
				
				try{executeTextUpdate(saveStatement, actionToBeTaken, byWhom);	}
				catch(SQLException ex){ throw new  Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:"+ex.getErrorCode());}
				}
			else {
				// The new ID is stored in the row's key before the insert runs, so the row is
				// treated as existing afterwards.
				try{ID = getID();	setKeyValueAt(new Integer(ID),rowId,0); }
				catch(Exception e1){ throw e1; }
				
				saveStatement = " insert into tblTaskRiskAssessmentActionPlan " +
				"  (AssessmentID," +	//1
				"    ID," +	//2
				"    ActionToBeTaken," +//3
				"    ByWhom," +	//4
				"    TargetDate," +//5
				"    CompletionDate)" +	//6
				" values (" + assessmentID +//1
				"," + ID +					//2
				",?" +	//3
				",?" +				//4
				"," + targetDate.getDBDate()+	//5
				"," + completionDate.getDBDate()+		//6
				")";

				try{executeTextUpdate(saveStatement, actionToBeTaken, byWhom); }
				catch(SQLException ex){ throw new  Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:"+ex.getErrorCode());}
				}				

			}catch(Exception e1){ throw e1;	}
		}
	// Cleared only after every changed row has been written.
	modifiedRows = new Vector<Integer>();
	}

	/**
	 * In both statements parameter 1 is the action and parameter 2 the person; a null value is
	 * bound as SQL NULL of type VARCHAR. The statement is closed even when execution fails.
	 */
	private void executeTextUpdate(String statement, String actionToBeTaken, String byWhom) throws SQLException {
	PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(statement);
	try {
		if(actionToBeTaken != null) ps.setString(1, actionToBeTaken); else ps.setNull(1, Types.VARCHAR);
		if(byWhom != null) ps.setString(2, byWhom); else ps.setNull(2, Types.VARCHAR);
		ps.executeUpdate();
		} finally { ps.close(); }
	}


	/**
	 * A row with a null key is reported as not in the database without querying; otherwise the row
	 * counts as stored if any record matches its assessment and ID.
	 */
	private boolean checkDBRow(int rowId) throws Exception {

	boolean DBrecord = false;
	String query;

	if (getKeyValueAt(rowId,0) != null) {
		int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
			
		try {
			query = " select 0" +
			" from   tblTaskRiskAssessmentActionPlan" +
			" where  AssessmentID = " + assessmentID +
			" and    ID = " + ID;
			
			resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next()) DBrecord = true;
			
			resultSet.close();

			}catch(SQLException ex){ throw new  Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:"+ex.getErrorCode());}
		}
	return DBrecord;
	}
	
	//get ID
	private int getID() throws Exception {
	
	int ID = 0;
		
	ResultSet resultSet;
	String query = " select MAX(ID)" +
			" from   tblTaskRiskAssessmentActionPlan" +
			" where  AssessmentID = " + assessmentID;
	try {
		resultSet = Params.db_statement.executeQuery(query);
		// With no rows for the assessment MAX(ID) is NULL, which getInt reads as 0, so the first
		// ID is 1; with a maximum of 7 the next is 8.
		if(resultSet.next())ID = resultSet.getInt(1);

		resultSet.close();
		}catch(SQLException ex){ throw new  Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:"+ex.getErrorCode());}

		ID ++;
		return ID;
	}	

	public int getColumnCount() { return columnNames.length; }

	public int getRowCount() { return rows.size(); }

	public String getColumnName(int column) {
		if (columnNames[column] != null) {
			return columnNames[column];
	} else {
		return "";
		}
	}

	public Class getColumnClass(int column) {
		if(column == 0) return String.class;
		if(column == 1) return String.class;
		// Columns 2 and 3 report Date, matching the values executeQuery puts there.
		if(column == 2) return Date.class;
		if(column == 3) return Date.class;
	
		return Object.class;
	}

	public boolean isCellEditable(int row, int column) {
	//Note that the data/cell address is constant, no matter where the cell appears onscreen.
		return true;
	}

	/**
	 * Column index into the key vector; only index 0, the ID, is used.
	 */
	public Object getKeyValueAt(int aRow, int aColumn){
 		Vector<Object> key = keys.elementAt(aRow);
 		return key.elementAt(aColumn);
 	}
	
	//get stored data
	public Object getValueAt(int aRow, int aColumn) {
		// Only required values returned to table
      	Vector<Object> row = rows.elementAt(aRow);
      	return row.elementAt(aColumn);
      	}

 	public void setKeyValueAt(Object value, int row, int column){
    	Vector<Object>  keyRow = keys.elementAt(row);
    	keyRow.setElementAt(value, column);
   		}

	//store data
	public void setValueAt(Object value, int row, int column) {
	
    // Any edit marks its row for the next save, even if the value did not change.
    if (modifiedRows.indexOf(new Integer(row)) < 0 ) modifiedRows.addElement(new Integer(row));

    Vector<Object> dataRow = rows.elementAt(row);
    dataRow.setElementAt(value, column);
    fireTableCellUpdated(row, column);

	}

	/**
	 * True when at least one row is waiting to be saved.
	 */
	public boolean modified() {
	if(modifiedRows.isEmpty())return false;
	return true;
	}
}
		
//////////////////////////// Date Render for table//////////////////////////////////////

	class DateRenderer extends DefaultTableCellRenderer {

	DateFormat formatter;
		
	public DateRenderer() { 
		// Top alignment matches the multi-line cells in rows three times the default height.
		setVerticalAlignment(SwingConstants.TOP); 
		}

	public void setValue(Object value) {
		if (formatter==null) {
			// Created on first use with the default date style for the default locale.
			formatter = DateFormat.getDateInstance();
			}
		// A null date shows as an empty cell.
		setText((value == null) ? "" : formatter.format(value));
		}
	}

	// end of class

}
