package com.welrira.coshh;

import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/**
 * substance ingredient
 */

class SubstanceIngredient extends JPanel {
	// to hold the reference to the parent and its frame
	private Object parent;
	private JFrame parentFrame;
	
	// reference to currently active substance
	private long substanceID;;
	 
	// table model to reflect the current data in the database
	private SubstanceIngredientModel substanceIngredientModel = new SubstanceIngredientModel();
	 
	// table to display the data
	private JTable substanceIngredientTable = new JTable(substanceIngredientModel);
	private JScrollPane substanceIngredientTableScrollPane = new JScrollPane(substanceIngredientTable);
	 
	// sorting details
	private int sortColumn = 0;
	private String sortDirection = "asc";
	
	// keep track of which rows have been clicked
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	
	// details of key press
	private KeyEvent lastKeyEvent;	
	
	// lookup lists for dropdown editors
	private Vector<Integer> substanceIDs = new Vector<Integer> ();
	private Vector<String> substanceNames = new Vector<String> ();

	// read only flag
	private boolean updateable = true;

	// button(s)
	private JButton addButton = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);
	
	SubstanceIngredient(Object parent, JFrame parentFrame) 	{
		super();
		
		this.parent = parent;
		this.parentFrame = parentFrame;

		// set the table properties
  		resultsTable();

		// build the panel
		setLayout(new BorderLayout(0,5));

		// and display the controls panel
		add(setupControlPanel(),BorderLayout.NORTH);

		// and display the results table
		add(substanceIngredientTableScrollPane, BorderLayout.CENTER);
		
		// set a blank border to offset it from its neighbours
		setBorder(new EmptyBorder(5,5,5,5));
	}
	
	// set up the buttons and controls
	private JPanel setupControlPanel() {
		addButton.setMaximumSize(new Dimension(22,22));
		addButton.setPreferredSize(new Dimension(22,22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// add a new row
				try {
					add();
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		deleteButton.setMaximumSize(new Dimension(22,22));
		deleteButton.setPreferredSize(new Dimension(22,22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// delete row
				try {
					delete();
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		
		return buttonPanel;
	}
	
	private void resultsTable() {	
		// set preferred size and other properties
		substanceIngredientTable.setPreferredScrollableViewportSize(new Dimension(200,250));

		// set column sizes and renderers
		setColumnSizes();
		// set the cell editors
		setColumnCells();

		substanceIngredientTable.setShowHorizontalLines(false);

		// Listeners
		// Get the Table header to add the MouseListener 
		JTableHeader th = substanceIngredientTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = substanceIngredientTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = substanceIngredientTable.convertColumnIndexToModel(viewColumn);

				// Sort the table when clicking the mouse again on the same column
				if (e.getClickCount() == 1 && column != -1) {
					stopEditing();
					if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) sortDirection = "desc";
						else sortDirection = "asc";
					}
					else sortDirection = "asc";
					sortColumn = column;
					// refresh the data
					find();
				}
			}
		});

		substanceIngredientTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {	
			public void valueChanged(ListSelectionEvent e) {
		    	
				// A negative stored row counts as row 0. The stored selection only changes when
				// the new minimum index is non-negative, so clearing the selection keeps the last
				// selected row.
				if (selectedRow < 0) {
					previousSelectedRow = 0;
				}
				else {
					previousSelectedRow = selectedRow;
				}
				int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				if (row >= 0) selectedRow = row;
		    }            
		});
	}
	
	private void setColumnSizes() {
		TableColumn column = null;
		
		column = substanceIngredientTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(200);

	}
	
	private void setColumnCells() {
		String TOOLTIP_TEXT;

		// header renderers
		TableCellRenderer headerRenderer = substanceIngredientTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			TOOLTIP_TEXT = "Ingredients";
			((DefaultTableCellRenderer)headerRenderer).setToolTipText(TOOLTIP_TEXT);
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// cell renderers
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		
		renderer = new MyDefaultCellRenderer();
		TOOLTIP_TEXT = "Ingredient substance";
		// get the tooltip text
		renderer.setToolTipText(TOOLTIP_TEXT);
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		substanceIngredientTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Cell Editors
		
		DropdownCellEditor substanceCellEditor = new DropdownCellEditor(substanceNames);
		substanceCellEditor.getComponent().setFont(substanceCellEditor.getComponent().getFont().deriveFont(11.0F));
		substanceIngredientTable.getColumnModel().getColumn(0).setCellEditor(substanceCellEditor);

	}
	
	// auto scroll when the user selects a row
	private void scrollRowToVisible(int row) {
		JViewport viewport = substanceIngredientTableScrollPane.getViewport();
		Rectangle rect = substanceIngredientTable.getCellRect(row, 0, true);
		// The view is moved so that the row's top-left corner sits at the top of the viewport.
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	// edit the cell
	private void editCell(final int row, final int column) {
        // Invoke this code after the swing thread has finished processing all other 
        // events - in this case, the row will have been added to the table
		EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
            	// invoke editor functions + focus requests on the relevant cell requested
    			// select the row
    			substanceIngredientTable.clearSelection();
    			substanceIngredientTable.addRowSelectionInterval(row, row);

    			// then open the cell in an editing state
    			substanceIngredientTable.editCellAt(row,column);

    			// ok, but we still need to give this cell focus
    			substanceIngredientTable.requestFocus();

    			// Column 0 uses the dropdown editor set in setColumnCells; any other column is
    			// expected to use a DefaultCellEditor.
    			if (column == 0) {
        			((DropdownCellEditor) substanceIngredientTable.getCellEditor(row,column)).getComponent().requestFocus();
    			}
    			else {
    				((DefaultCellEditor) substanceIngredientTable.getCellEditor(row,column)).getComponent().requestFocus();
    			}
            }
        }
        );
	}

	// gets the range of substance to allocate as an ingredient substance
	// list built excluding the current substance as it cannot be an indredient of itself
	private void getSubstances() throws Exception {
		String name;
		int ID;
		String query;
		
		substanceIDs.removeAllElements();
		substanceNames.removeAllElements();
		
		// start the substance list with a blank entry
		substanceIDs.addElement(new Integer(0));
		substanceNames.addElement("");

		// get the potential ingredient substances
		query =
		" select ID,"+
		"        Name"+
		" from"+
		"	tblSubstance"+
		" where"+
		"   ID <> "+substanceID+
		" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				// get the ID (a surrogate for the actual value)
				ID = resultSet.getInt(1);

				name = resultSet.getString(2);
				if (name != null) name = name.trim();
				substanceIDs.addElement(new Integer(ID));
				substanceNames.addElement(name);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}		
	}
	
	// look up the substance ID from the name
	private int getSubstanceID(String substanceName) {
		int substanceID = 0;
		for (int i = 0; i < substanceNames.size(); i++) {
			if (substanceName.equals(substanceNames.elementAt(i))) {
				substanceID = substanceIDs.elementAt(i).intValue();
				break;
			}
		}
		return substanceID;
	}

	// enables or disables the add and delete buttons
	public void setUpdateable(boolean updateable) {
		// The flag is stored, but only the buttons' enabled state is changed here.
		this.updateable = updateable;
		addButton.setEnabled(updateable);
		deleteButton.setEnabled(updateable);
	}

	public void init() {
		try {
			// get the lookup sets for ingredient substances
			getSubstances();		
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}

	}
	
	public void clear() {
		substanceIngredientModel.clear();
		// set preferred widths and renderers
		setColumnSizes();
		setColumnCells();
	}

	public void find(long substanceID) {
		// the substance ID
		this.substanceID = substanceID;
		find();
	}
	public void find() {
		// get filtered results from the database
		try {
			substanceIngredientModel.executeQuery();
			// set preferred widths and renderers just in case the updated JTable has wiped these
			setColumnSizes();
			setColumnCells();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		
		// After a reload the first row is selected when there is data, so delete and add have a
		// selection to work from.
		if (substanceIngredientModel.getRowCount() > 0) {
			// default to the first row
			substanceIngredientTable.addRowSelectionInterval(0,0);
		}
	}
	

	public void add() {
		// check if we are editing
		if (substanceIngredientTable.isEditing()) {
			if (substanceIngredientTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor)substanceIngredientTable.getCellEditor()).stopCellEditing();
			}		
			if (substanceIngredientTable.getCellEditor() instanceof CellEditor) {
				((CellEditor)substanceIngredientTable.getCellEditor()).stopCellEditing();
			}		
		}

		
		// insert a blank record after the selected row, or at the top
		int rowId = 0;
    	if  (substanceIngredientTable.getSelectedRowCount() > 0 )  {
    		rowId = substanceIngredientTable.getSelectedRow();
    		rowId++;
    	}

    	// add a new row
    	substanceIngredientModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

    	// and move to it
    	substanceIngredientTable.addRowSelectionInterval(rowId, rowId);
    	// scroll it into view
    	scrollRowToVisible(rowId);

    	// and edit the ingredient
    	editCell(rowId,0);
	}

    public void save(long substanceID) throws Exception {
    	this.substanceID = substanceID;
    	save();
    }
    private void save() throws Exception {

    	// check if we are editing
    	if (substanceIngredientTable.isEditing()) {
    		if (substanceIngredientTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor)substanceIngredientTable.getCellEditor()).stopCellEditing();
    		}		
    		if (substanceIngredientTable.getCellEditor() instanceof CellEditor) {
				((CellEditor)substanceIngredientTable.getCellEditor()).stopCellEditing();
    		}		
    	}
 
    	try {
    		substanceIngredientModel.save();
    	}
    	catch (Exception e) {
    		throw e;
    	}
    	// set preferred widths and renderers just in case the updated JTable has wiped these
    	setColumnSizes();
    	setColumnCells();
	}

    public void delete() throws Exception {
		// check if we are editing
		if (substanceIngredientTable.isEditing()) {
				if (substanceIngredientTable.getCellEditor() instanceof DropdownCellEditor) {
					((DropdownCellEditor)substanceIngredientTable.getCellEditor()).stopCellEditing();
				}		
				if (substanceIngredientTable.getCellEditor() instanceof CellEditor) {
					((CellEditor)substanceIngredientTable.getCellEditor()).stopCellEditing();
				}		
		}

		int option = JOptionPane.showConfirmDialog (parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) ; 
		// Any answer other than Yes, including closing the dialog, leaves the data untouched.
		if (option != JOptionPane.YES_OPTION) return;

		int rowId = 0;
    	if  (substanceIngredientTable.getSelectedRowCount() > 0 )  {
    		rowId = substanceIngredientTable.getSelectedRow();
    		int[] selectRows = substanceIngredientTable.getSelectedRows();
	        // Rows are deleted from the highest index down so the indices still to be deleted do
	        // not shift. After each delete the row above the removed one is selected, or row 0
	        // when the first row was removed.
	        for (int i = substanceIngredientTable.getSelectedRowCount() - 1; i >= 0; i--) {
	        	rowId = selectRows[i];
	        	try {
					substanceIngredientModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}

	        	if (substanceIngredientModel.getRowCount() > 0) {
					substanceIngredientTable.clearSelection();
	        		if (rowId == 0) {
	        			substanceIngredientTable.addRowSelectionInterval(0, 0);
	        		}
	        		else {
	        			substanceIngredientTable.addRowSelectionInterval(rowId-1, rowId-1);
	        		}
	        	}
	        }
    	}
    	else {
    		throw new Exception("No Row Selected");
    	}

    }

	public boolean modified() {
		return substanceIngredientModel.modified();
	}

	
	public void stopEditing() {
    	// check if we are editing
    	if (substanceIngredientTable.isEditing()) {
    		if (substanceIngredientTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor)substanceIngredientTable.getCellEditor()).stopCellEditing();
    		}		
    		if (substanceIngredientTable.getCellEditor() instanceof CellEditor) {
				((CellEditor)substanceIngredientTable.getCellEditor()).stopCellEditing();
    		}		
    	}
	}	
	
	 // -----------------------------------------------------------------------------
	 // Table Model
	 class SubstanceIngredientModel extends AbstractTableModel {

		String query;
		String countQuery;
	    ResultSet resultSet;

	    // column names and sizes
	    String[] columnNames = {"Ingredient"};
	    
	    // the actual data from the database
	    Vector<Vector<Object>> rows = new Vector<Vector<Object>> ();
	    // the key values of the data row
	    Vector<Vector<Object>> keys = new Vector<Vector<Object>> ();
	    // list of newly added or changed rows for later update / insert
	    Vector<Integer> modifiedRows = new Vector<Integer> ();
	    
	    public SubstanceIngredientModel () {

		}
	    
		/**
		 * Actual database reading
		 */
		public void executeQuery() throws Exception {	

			// get the data from the database
		    rows = new Vector<Vector<Object>> ();
		    keys = new Vector<Vector<Object>> ();
		    modifiedRows = new Vector<Integer> ();
		    
			query =
				" select tblSubstanceIngredient.ID,"+
				"	     tblSubstance.Name"+
				" from"+
				"    tblSubstanceIngredient"+
				" left join tblSubstance on"+
				"     tblSubstance.ID = tblSubstanceIngredient.IngredientSubstanceID"+
				" where"+
				"  tblSubstanceIngredient.SubstanceID = "+substanceID;
			
			String name;
			int ID;

			// sort order
			if (sortColumn == 0) {
				query += " order by tblSubstance.Name " + sortDirection;
			}
			
			try {

				resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next()) {
					// get the ID (a surrogate for the actual value)
					ID = resultSet.getInt(1);
					
					// actual value
					name = resultSet.getString(2);
					if (name != null) name = name.trim();

					// add the actual value to the display table
					Vector<Object> newRow = new Vector<Object> ();
					newRow.addElement(name);
					rows.addElement(newRow);
					
					// keep track of the entry's ID seperately
					Vector<Object> newKey = new Vector<Object> ();
					newKey.addElement(new Integer(ID));
					keys.addElement(newKey);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}		
			try {
				// let everyone know the model has been changed, pass null instead of a table event
	    		fireTableChanged(null);
			} 
			catch (Exception e) {
			}
		}

		
		/**
		 * Clear the model
		 */
		public void clear() {			
			// reset the data
		    rows = new Vector<Vector<Object>> ();
		    keys = new Vector<Vector<Object>> ();
		    modifiedRows = new Vector<Integer> ();
			try {
				// let everyone know the model has been changed, pass null instead of a table event
				fireTableChanged(null);
			} 
			catch (Exception e) {
			}
		}

		/**
		 * Add a row
		 */
		public void addRow(int rowId) {
			// increment any modifieed row indices
	    	for (int i = 0; i < modifiedRows.size(); i++) {
	    		int row = modifiedRows.elementAt(i).intValue();
	    		if (row >= rowId) {
	    			modifiedRows.setElementAt(new Integer(row+1),i);
	    		}
	    	}
	    	
	    	// add a blank newRow
			Vector<Object> newRow = new Vector<Object> ();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			// key vector
			Vector<Object> newKey = new Vector<Object> ();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
			
			try {
				fireTableChanged(null);
			} 
			catch (Exception e) {
			}
		}
		
		/**
		 * Delete a row
		 */
		public void deleteRow(int rowId) throws Exception {
			// have to delete the row
			try {
	    		// Only rows whose key is already in the database need a delete statement; unsaved
	    		// rows are just removed from the model.
	    		if (checkDBRow(rowId)) {
					String delete;
	    			// the ID of the row to be deleted
	    			int ID = (Integer) getKeyValueAt(rowId, 0);
	    			delete = " delete from tblSubstanceIngredient"+
	    			" where "+
	    			"    SubstanceID = "+substanceID+
	    			" and"+
	    			"    ID = "+ID;
	    			Params.db_statement.executeUpdate(delete);
	    		}
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			catch (Exception e) {
				throw e;
			}

			// remove the record from the updates list
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
	    	// decrement the row index for all those beyond the deleted one
			for (int i = 0; i < modifiedRows.size(); i++) {
	    		int row = modifiedRows.elementAt(i).intValue();
	    		if (row > rowId) {
	    			modifiedRows.setElementAt(new Integer(row-1),i);
	    		}
	    	}

	    	// and delete it from the table and keys vector
	    	rows.removeElementAt(rowId);
	    	keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);

		}
		
		
	    /**
	     * Database updating
	     * only worry about modified rows
	     */
	     public void save() throws Exception {

	    	 String saveStatement = "";
	    	 for (int row = 0; row < modifiedRows.size(); row++) {
	    		 int rowId = modifiedRows.elementAt(row).intValue();
	    		 
	    		 // update the database
	    		 // validation
	    		 if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals("")) {
	    		     throw new Exception("Select an ingredient substance");
	    		 }

	    		 String ingredientSubstance = (String)getValueAt(rowId, 0);
	    		 int ingredientSubstanceID = 0;
	    		 // A name not found in the lookup list maps to 0, the same ID as the blank entry.
	    		 if (ingredientSubstance != null) ingredientSubstanceID = getSubstanceID(ingredientSubstance);

	    		 int ID = 0;
	    		 try {
		    		 if (checkDBRow(rowId)) {
		    			 // the row already exists in the database, have to update it
			    		 ID = (Integer) getKeyValueAt(rowId, 0);	    			 
	    				 saveStatement = " update tblSubstanceIngredient"+
	    				 " set "+
	    				 "    IngredientSubstanceID = "+ingredientSubstanceID+
	    				 " where "+
	    				 "    SubstanceID = "+substanceID+
	    				 " and"+
	    				 "    ID = "+ID;
	    				 try {
	    					 Params.db_statement.executeUpdate(saveStatement);
	    				 }
	    				 catch (SQLException ex) {
		    					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	    				 }
		    		 }
		    		 else {
		    			 // this is a new row
		    			 try {
		    				 ID = getID();    		 
		    				 // The new key is stored in the model before the insert runs, so
		    				 // checkDBRow treats this row as existing on a later save and updates
		    				 // it rather than inserting it again.
		    				 setKeyValueAt(new Integer(ID), rowId, 0);
		    			 }
		    			 catch (Exception e) {
		    				 throw e;
		    			 }

			    		 saveStatement = " insert into tblSubstanceIngredient"+
		    			 "   (SubstanceID, ID, IngredientSubstanceID)"+
		    			 " values"+
		    			 " ("+substanceID+","+ID+","+ingredientSubstanceID+")";
			    		 try {
				    		Params.db_statement.executeUpdate(saveStatement);
			    		 }
			    		 catch (SQLException ex)  {
			    			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			    		 }
			    				 
		    		 }
	    		 }
		    	 catch (Exception e) {
		    		 throw e;
		    	 }
	    	 }
	    	 // Reached only when every modified row was written; any exception above leaves the
	    	 // list as it was so the save can be retried.
	    	 modifiedRows = new Vector<Integer> ();
	     }

	    /**
	     * Check whether a row exists in the database
	     */
	    private boolean checkDBRow(int rowId) throws Exception {
    		String query;
    		boolean DBrecord = false;
    		if (getKeyValueAt(rowId, 0) != null) {
		    	int ID = (Integer) getKeyValueAt(rowId, 0);
		    	try {
		    		query = " select 0"+
		    		" from"+
		    		"   tblSubstanceIngredient"+
		    		" where"+
		    		"   SubstanceID = "+substanceID+
		    		" and"+
		    		"   ID = "+ID;
		    		resultSet = Params.db_statement.executeQuery(query);
		    		if (resultSet.next()) DBrecord = true;
		    		resultSet.close();
		    	}
		    	catch (SQLException ex) {
		    			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		    	}
    		}
	    	return DBrecord;
	    }

	    /**
	     * Get the next ID
	     */
	    public int getID() throws Exception {	    	
	    	// IDs are numbered per SubstanceID as the current maximum plus one, e.g. existing IDs
	    	// 1, 2 and 5 give 6. With no rows MAX returns SQL NULL, getInt reads it as 0, and the
	    	// first ID is 1.
	    	int ID = 0;

	    	// get the next ID value
			String query =
			" select MAX(ID)"+
			" from"+
			"   tblSubstanceIngredient"+
			" where"+
			"   SubstanceID = "+substanceID;
			try	{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					// next ID
					ID = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}	

			ID++;
	    	return ID;
	    }
	    
		public int getColumnCount() {
			return columnNames.length;
		}
		
		public int getRowCount()	{ 
			return rows.size();
		}
		
		public String getColumnName(int column) {
			if (columnNames[column] != null)
				return columnNames[column]; 
			else
			    return "";
		}
		
		public Class getColumnClass(int column) {
			 if (column == 0) {
			 return String.class; // column 0 is the ingredient name
			 }
			 else return Object.class;
		}
		 
		/**
		 * Every cell is editable.
		 */
		public boolean isCellEditable(int row, int column) {
				return true;
		}
		

		public Object getKeyValueAt(int aRow, int aColumn) {
		    Vector<Object> key = keys.elementAt(aRow);
		    return key.elementAt(aColumn);
		}
		
		public Object getValueAt(int aRow, int aColumn) {
		    Vector<Object> row = rows.elementAt(aRow);
		    return row.elementAt(aColumn);
		}
		
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
		    keyRow.setElementAt(value, column);
		    
		}
		public void setValueAt(Object value, int row, int column) {
	    	// keep track of changed rows
	    	// need to check whether the element is already in the index 
	    	if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));

	    	Vector<Object> dataRow = rows.elementAt(row);
		    dataRow.setElementAt(value, column);

			fireTableCellUpdated(row, column);
		    
		}
		
		public boolean modified() {
			// True while any added or edited row has not yet been saved.
			if (modifiedRows.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}
	 }
	 
}
