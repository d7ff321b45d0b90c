/*
 * Shows hazard assessments and task risk assessments whose assessment date is at least a chosen
 * number of years in the past. find runs RemindersModel.executeQuery, which reads the spinner,
 * queries both tables through Params.db_statement, and merges the results into DueItem objects. It
 * sorts them by the column and direction held in sortColumn and sortDirection, then rebuilds the
 * parallel rows (shown text) and keys (type code and ID) vectors. A double-click or Enter opens
 * the details dialog for selectedRow; assessmentSaved and taskRiskAssessmentSaved rewrite that
 * row's description.
 */
package com.welrira.coshh;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class Reminders extends JPanel {

	/**
	 * Type codes stored in key column 0 of each row; itemDetails uses them to choose which details
	 * dialog to open.
	 */
	private static final int ASSESSMENT = 0;
	private static final int TASK_RISK_ASSESSMENT = 1;

	private RemindersModel remindersModel = new RemindersModel();
	private JTable remindersTable = new JTable(remindersModel);
	private JScrollPane remindersTableScrollPane = new JScrollPane(remindersTable);

	/**
	 * Model column the list is sorted by: 0 is the date and 1 the description. Only header clicks
	 * change it.
	 */
	private int sortColumn = 0;
	/**
	 * Holds "asc" or "desc"; executeQuery tests only for "asc", so any other value sorts
	 * descending.
	 */
	private String sortDirection = "asc";

	private KeyEvent lastKeyEvent;
	/**
	 * Lowest selected row index, kept current by the selection listener; it is -1 when the
	 * selection is cleared, which itemDetails treats as row 0.
	 */
	private int selectedRow = 0;

	/**
	 * Number of years back for the cutoff date; executeQuery reads it on every run.
	 */
	private JSpinner reminderYears;

	/**
	 * No data is loaded here; the first query runs from init or from a spinner change.
	 */
	Reminders() {
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		this.setLayout(new BorderLayout(0,10));
		this.add(filterPanel, BorderLayout.NORTH);
		this.add(remindersTableScrollPane, BorderLayout.CENTER); 
		this.setBorder(new EmptyBorder(10,5,5,5));
	}

	private JPanel setupFilterPanel() {

		// The spinner starts at 2 years and allows whole years from 1 to 10.
		Integer value = new Integer(2);
		Integer min = new Integer(1);
		Integer max = new Integer(10);
		Integer step = new Integer(1);

		SpinnerNumberModel reminderYearsModel = new SpinnerNumberModel(value, min, max, step);
		reminderYears = new JSpinner(reminderYearsModel);
		// Every spinner change re-runs the query at once.
		reminderYears.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) { find(); }
		});

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filterPanel.add(new JLabel("Items older than: "));
		filterPanel.add(reminderYears);
		filterPanel.add(new JLabel(" year(s)"));

		return filterPanel;
	}

	private void resultsTable() {
		// Modify the results table
		remindersTable.setPreferredScrollableViewportSize(new Dimension(760, 295));
		remindersTableScrollPane.setPreferredSize(new Dimension(770, 350));
		// fireTableChanged(null) makes JTable rebuild its columns, so find and clear call these
		// two again after each reload.
		setColumnSizes();
		setColumnCells();
		remindersTable.setShowHorizontalLines(false);
		// Allow ordering in the list by clicking on the column headers
		JTableHeader th = remindersTable.getTableHeader();
		// Clicking the current sort column toggles between asc and desc, and clicking another
		// column sorts it ascending; either way the list is reloaded.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = remindersTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = remindersTable.convertColumnIndexToModel(viewColumn);
				// column is -1 when the click falls past the last column, and such clicks are
				// ignored.
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else sortDirection = "asc";
					} else sortDirection = "asc";
					sortColumn = column;
					// Sorting happens inside executeQuery, so a header click re-reads the database
					// rather than reordering the rows already shown.
					find();
				}
			}
		});

		remindersTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
					}
		});

		remindersTable.addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						// Only double-clicks open an item; selectedRow was already set by the
						// selection listener on the first click.
						if (e.getClickCount() == 2) {
							try {
								remindersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								itemDetails(selectedRow);
								remindersTable.setCursor(Cursor.getDefaultCursor());
							} catch (Exception ex) {
								JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
		});
		// Set an "ENTER" keystroke similar to double clicking 
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// JTable binds Enter at this input-map level to move to the next row; this replaces that
		// binding, so Enter opens the selected item instead.
		remindersTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "Enter");
		remindersTable.getActionMap().put("Enter", new EnterAction()); 
	}

	/**
	 * Does the same as the double-click handler, bound to the Enter key.
	 */
	private class EnterAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			try {
				remindersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				itemDetails(selectedRow);
				remindersTable.setCursor(Cursor.getDefaultCursor());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		} 
	}

	/**
	 * Column 0 holds the date and column 1 the description, which gets most of the width.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = remindersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(60);
		column = remindersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(700);
	}

	private void setColumnCells() {
		MyDefaultCellRenderer renderer;
		// Set the alignments for the column headers
		TableCellRenderer headerRenderer = remindersTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Reminders");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		// Set alignment and tooltips for the cells in the columns
		renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Assessment date");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		remindersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Item details");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		remindersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	}

	private void scrollRowToVisible(int row) {
		JViewport viewport = remindersTableScrollPane.getViewport();
		Rectangle rect = remindersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Reads the row's key to get the item type and database ID, then opens the matching details
	 * dialog and passes it the row index along with the ID.
	 */
	private void itemDetails(int rowID) throws Exception {
		int itemType;
		long itemID;
		String itemDetails;

		// A cleared selection (-1) falls back to the first row; on an empty model the key lookup
		// throws, and the caller shows that message in a dialog.
		if (rowID < 0) rowID = 0;

		// Key column 0 holds an Integer type code and column 1 a Long ID, as built in
		// executeQuery; these casts depend on that layout.
		itemType = ((Integer)remindersModel.getKeyValueAt(rowID, 0)).intValue();
		itemID = ((Long)remindersModel.getKeyValueAt(rowID, 1)).longValue();
		itemDetails = (String)remindersModel.getValueAt(rowID, 1);

		try {
			// A type that matches neither code opens no dialog.
			if (itemType == ASSESSMENT) {
				AssessmentDetails assessmentDetails = new AssessmentDetails(this);
				assessmentDetails.find(rowID, itemID, false, false);
			}
			if (itemType == TASK_RISK_ASSESSMENT) {
				TaskRiskAssessmentDetails taskRiskAssessmentDetails = new TaskRiskAssessmentDetails(this);
				taskRiskAssessmentDetails.find(rowID, itemID, false, false);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private void checkFilter() throws Exception { }

	/**
	 * Builds the description in the same format as executeQuery and writes it into column 1 of the
	 * given row; the date and the keys stay unchanged.
	 */
	public void assessmentSaved(Integer rowId, Long assessmentID, String substanceName, Integer stageNumber, String stageName) throws Exception {
		String itemDescription = "Hazard assessment for Substance: " + substanceName + " Stage: " + stageNumber + " " + stageName;
		remindersModel.setValueAt(itemDescription, rowId.intValue(), 1);
		save();
	}

	/**
	 * Builds the description in the same format as the task risk assessment rows in executeQuery
	 * and replaces column 1 of the given row.
	 */
	public void taskRiskAssessmentSaved(Integer rowId, Long taskRiskAssessmentID, String reference, String workgroupName, String taskName) throws Exception {
		String itemDescription = "Task Risk Assessment reference: " + reference + " Workgroup: " + workgroupName + " Task" + taskName;
		remindersModel.setValueAt(itemDescription, rowId.intValue(), 1);
		save();
	}

	/**
	 * Focus ends on the spinner because it is requested after find, which gives focus to the table
	 * when rows exist.
	 */
	public void init() {
		find();
		reminderYears.requestFocus();
	}

	public void clearFilter() { }

	/**
	 * Empties the model, then reapplies widths and renderers because the model's null change event
	 * makes the table rebuild its columns.
	 */
	public void clear() {
		clearFilter();
		remindersModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Wait cursors are shown on the frame, panel and header while the query runs. A failed query
	 * is reported in a dialog, and the previous rows stay because executeQuery replaces them only
	 * after both queries succeed.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		remindersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			checkFilter();
			remindersModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// The model's fireTableChanged(null) counts as a structure change, and JTable rebuilds its
		// columns, so widths and renderers must be set again.
		setColumnSizes();
		setColumnCells();
		// With no rows the status bar reports it; otherwise row 0 is selected, which also sets
		// selectedRow to 0 through the selection listener.
		if (remindersModel.getRowCount() < 1) {
			remindersModel.clear();
			remindersModel.clear();
			setColumnSizes();
			setColumnCells();
			Params.navigation.setStatus("No matching entries found");
		} else {
			remindersTable.addRowSelectionInterval(0,0);
			remindersTable.requestFocus();
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		remindersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void save() throws Exception { }

	public boolean modified(){
		return false;
	}

	public void dialogClosed() {
		this.requestFocus();
	}

	// Create a class to manage the results table
	class RemindersModel extends AbstractTableModel {
		// Create an array of column names
		String[] columnNames = {"Assessment Date",
				"Description"};
		// Create a vector to hold the row data
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * keys runs parallel to rows: index i in both belongs to the same item, and the type code
		 * and ID stay out of the visible columns. Every method that adds, removes or replaces rows
		 * changes both vectors together.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		public RemindersModel() {
		}

		/**
		 * Runs both queries, merges and sorts the results, and swaps in new row and key vectors.
		 * An SQLException is rethrown as a plain Exception whose message adds the SQL state and
		 * vendor error code, and find shows it.
		 */
		public void executeQuery() throws Exception {
			int numYears = ((Integer)reminderYears.getValue()).intValue();
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			today.setDateInputFormat(Params.dateInputFormat);
			today.setDate(Params.getCurrentDate());
			LightDateField itemDate = new LightDateField();
			itemDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			itemDate.setDateInputFormat(Params.dateInputFormat);
			itemDate.setDate(Params.getCurrentDate());
			// Adds -numYears years to the Calendar that itemDate returns; with the default value 2
			// it adds -2, and itemDate's query date then bounds both queries.
			itemDate.getDate().add(Calendar.YEAR, (numYears * -1));
			// One date field is reused for every row to turn each ResultSet date into the Calendar
			// stored in that row's DueItem.
			LightDateField assessmentDate = new LightDateField();
			assessmentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter, Params.dateDBFormat);
			assessmentDate.setDateInputFormat(Params.dateInputFormat);
			// Get all of the items with a date <= the given date
			Vector<DueItem> dueItems = new Vector<DueItem>();
			// Get a list of all of the assessments
            try {
                
                
                
                // The cutoff goes into the SQL in the form getDBQueryDate gives. The left joins
                // keep assessments whose substance or stage row is missing, and their name fields
                // then come back null.
                String query =  " select tblAssessment.ID,\t" +
                                " tblAssessment.AssessmentDate,\t" +
                                " tblSubstance.Name,        tblStage.StageNumber," +
                                "        tblStage.Name" +
                                " from   (tblAssessment left join tblSubstance on" +
                                "     tblSubstance.ID = tblAssessment.SubstanceID) left join" +
                                " tblStage on" +
                                "     tblStage.ID = tblAssessment.StageID" +
                                " where  tblAssessment.AssessmentDate <= " + itemDate.getDBQueryDate();
                

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                while (resultSet.next()){
               	 
                    long assessmentID =	resultSet.getLong(1);
   	             	assessmentDate.setDate(resultSet.getDate(2));

   	             	String substanceName = resultSet.getString(3);
   	             	// A missing stage gives stageNumber 0, because getInt returns 0 for SQL NULL.
   	             	int stageNumber = resultSet.getInt(4);
   	             	String stageName = resultSet.getString(5);

   	             	// Trimming applies only when the joined value exists; a null stays null.
   	             	if (substanceName != null)
   	             		substanceName = substanceName.trim();
   	             	if (stageName != null)
   	             		stageName = stageName.trim();

   	             	String itemDescription =  "Hazard assessment for Substance: " + substanceName + " Stage: " + stageNumber + " " + stageName;

   	             	dueItems.addElement(new DueItem(assessmentDate.getDate(), itemDescription, ASSESSMENT, assessmentID));
                }
                
                // Both queries use the same statement, and running a new query on a statement
                // closes its open result set, so the first set is read in full before the second
                // query runs.
                resultSet.close();

                // Get a list of all of the task risk assessments
                query =  " select tblTaskRiskAssessment.ID,\t" +
                         " tblTaskRiskAssessment.AssessmentDate,\t" +
                         " tblTaskRiskAssessment.Reference," +
                         "        tblWorkgroup.Name," +
                         "        tblTaskRiskAssessment.TaskName" +
                         " from   tblTaskRiskAssessment left join tblWorkgroup on" +
                         "     tblWorkgroup.ID = tblTaskRiskAssessment.WorkgroupID" +
                         " where  tblTaskRiskAssessment.AssessmentDate <= " + itemDate.getDBQueryDate();

            	resultSet = Params.db_statement.executeQuery(query);

                while (resultSet.next()) {
                    long taskRiskAssessmentID =	resultSet.getLong(1);
   	             	assessmentDate.setDate(resultSet.getDate(2));

   	             	String reference = resultSet.getString(3);
   	             	String workgroup = resultSet.getString(4);
   	             	String taskName = resultSet.getString(5);

   	             	if (reference != null)
   	             		reference = reference.trim();
   	             	if (workgroup != null)
   	             		workgroup = workgroup.trim();
   	             	if (taskName != null)
   	             		taskName = taskName.trim();

   	             	String itemDescription =  "Task Risk Assessment reference: " + reference + " Workgroup: " + workgroup + " Task" + taskName;

   	             	dueItems.addElement(new DueItem(assessmentDate.getDate(), itemDescription, TASK_RISK_ASSESSMENT, taskRiskAssessmentID));
                }
                
                resultSet.close();
            		
              // Catch any database exceptions
            } catch(SQLException ex) {
                // Throw an error
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch(Exception ex){
                // Throw an error
                throw ex;
            }
        	// Items from both tables are sorted together, so assessments and task risk assessments
        	// interleave by date or by description.
        	Object[] dueItemsArray = dueItems.toArray();
        	// Sort the due items
        	// Sort by date
        	if (sortColumn == 0) {
        		if (sortDirection.equals("asc"))
        			Arrays.sort(dueItemsArray,new Comparator() {
        				public int compare(Object o1, Object o2) {
        					// Yields 1, -1 or 0 from after and before. Arrays.sort on objects is
        					// stable, so items with equal dates keep their query order, and 2019
        					// sorts ahead of 2020.
        					if (((DueItem)o1).getItemDate().after(((DueItem)o2).getItemDate())) return 1;
        					if (((DueItem)o1).getItemDate().before(((DueItem)o2).getItemDate())) return -1;
        					return 0;
        				}
        			});
        		else
        			Arrays.sort(dueItemsArray,new Comparator() {
        				public int compare(Object o1, Object o2) {
        					// The signs are swapped relative to the ascending comparator, so later
        					// dates come first.
        					if (((DueItem)o1).getItemDate().after(((DueItem)o2).getItemDate())) return -1;
        					if (((DueItem)o1).getItemDate().before(((DueItem)o2).getItemDate())) return 1;
        					return 0;
        				}
        			});
        	}
        	// Sort by item name
        	if (sortColumn == 1) {
        		if (sortDirection.equals("asc"))
        			Arrays.sort(dueItemsArray,new Comparator() {
        				public int compare(Object o1, Object o2) {
        					// String.compareTo orders by character value, so "H" (72) before "T"
        					// (84) puts every hazard assessment ahead of every task risk
        					// assessment.
        					return ((DueItem)o1).getItemDescription().compareTo(((DueItem)o2).getItemDescription());
        				}
        			});
        		else
        			Arrays.sort(dueItemsArray,new Comparator() {
        				public int compare(Object o1, Object o2) {
        					// Negating compareTo reverses the order; it cannot overflow, because
        					// String.compareTo returns a character or length difference and never
        					// Integer.MIN_VALUE.
        					return -1 * ((DueItem)o1).getItemDescription().compareTo(((DueItem)o2).getItemDescription());
        				}
        			});
        	}
        	// New vectors are built rather than cleared, and only after both queries succeed, so a
        	// failed query leaves the old list showing.
        	rows = new Vector<Vector<Object>>();
        	keys = new Vector<Vector<Object>>();
        	for (int i = 0; i < dueItemsArray.length; i++) {
        		DueItem dueItem = (DueItem)dueItemsArray[i];
        		// itemDate is reused here as a formatter; its cutoff value is no longer needed,
        		// and getText gives the date in the display format.
        		itemDate.setDate(dueItem.getItemDate());
        		String itemDescription = dueItem.getItemDescription();
        		int itemType = dueItem.getItemType();
        		long itemID = dueItem.getItemID();
        		if (itemDescription != null)
        			itemDescription = itemDescription.trim();
        		Vector<Object> newRow = new Vector<Object>();
        		newRow.addElement(itemDate.getText());
        		newRow.addElement(itemDescription);
        		rows.addElement(newRow);
        		Vector<Object> newKey = new Vector<Object>();
        		// Key layout: index 0 holds an Integer type code and index 1 a Long ID, matching
        		// the casts in itemDetails.
        		newKey.addElement(new Integer (itemType));
        		newKey.addElement(new Long (itemID));
        		keys.addElement(newKey);
        	}
            try {
                // A null event tells JTable that the whole structure changed, so it recreates its
                // columns and clears the selection.
                fireTableChanged(null);
            } catch (Exception e) {}
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				fireTableChanged(null);
		    } catch (Exception e) { } 
		}
		// Add a row
		public void addRow(int rowId) {
			// Inserts an empty row and an empty key at rowId and shifts later rows down. rowId may
			// equal getRowCount to append, and a larger value throws.
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			try {
				fireTableChanged(null);
		    } catch (Exception e) { } 
		}

		// Delete a row
		public void deleteRow(int rowId) throws Exception {
			// Removes from both vectors so they stay aligned, then reports only that row as
			// deleted, which, unlike a null event, keeps the table's columns.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}  

		// There are three required methods that we must provide to implement the
		// TableModel interface.
		// The table object calls these methods to get information about the table
		// so that it knows how to display it
		//
		// The table asks the model for the number of columns.  Do it
		// programmatically instead of hard code it.
		public int getColumnCount() {
			return columnNames.length;
		}

		// Ask the table model for the number of rows
		public int getRowCount() {
			return rows.size();
		}

		// Ask the table model for the column names so it can use them in
		// column headers
		public String getColumnName(int column) {
			if(columnNames[column] != null) {
				return columnNames[column]; 
			} else {
				return ""; 
			}
		}

		// Specify the data type of each column
		public Class getColumnClass(int column) {
			if(column == 0) return String.class;
			if(column == 1) return String.class;
			return Object.class; 
		}

		// No cell is editable
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		// Return the key value for a given row and column.
		public Object getKeyValueAt(int aRow, int aColumn) {
			// Keys are not part of the TableModel interface; itemDetails reads them through this
			// method.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		// Return the value for a given row and column.
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		// Set a key value
		public void setKeyValueAt(Object value, int row, int column){
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}

		// Set a data value
		public void setValueAt(Object value, int row, int column){
			// Replaces the value in place and fires no table event.
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			dataRow.setElementAt(value,column);
		}
	}

	/**
	 * Holds one item before sorting: its date for the date sort, its description for the text
	 * sort, and its type and ID, which become the row's key.
	 */
	class DueItem {
		private Calendar itemDate;
		private String itemDescription;
		private int itemType;
		private long itemID;
		
		DueItem() { }
		
		DueItem(Calendar itemDate, String itemDescription, int itemType, long itemID) {
			this.itemDate = itemDate;
			this.itemDescription = itemDescription;
			this.itemType = itemType;
			this.itemID = itemID;
		}
		
		public void setItemDate(Calendar itemDate) {
			this.itemDate = itemDate;	
		}
		
		public void setItemDescription(String itemDescription) {
			this.itemDescription = itemDescription;	
		}
		
		public void setItemType(int itemType) {
			this.itemType = itemType;	
		}
		
		public void setItemID(long itemID) {
			this.itemID = itemID;	
		}
		
		public Calendar getItemDate() {
			return this.itemDate;	
		}
		
		public String getItemDescription() {
			return this.itemDescription;	
		}
		
		public int getItemType() {
			return this.itemType;	
		}
		
		public long getItemID() {
			return this.itemID;	
		}
		
	}
}
