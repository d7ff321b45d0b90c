/*
 * Shows every workplace/activity pairing in a Swing table, with a check box per row marking
 * whether that pairing is linked to the current substance, and writes check-box changes back as
 * link rows. find() runs the model's query, which reads the pairings, optionally filtered by
 * workplaceID and ordered by sortColumn and sortDirection, then probes the link table once per row
 * to set the check box. Ticking or clearing a box goes through setValueAt, which records the row
 * index in modifiedRows. save() walks those indices, inserts or deletes link rows as needed, then
 * empties the list. substanceID is embedded in both the per-row probe and the save statements, so
 * it must be set through find(long) or save(long) first.
 */
package com.welrira.coshh;

import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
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
import javax.swing.JCheckBox;
import javax.swing.JFrame;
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
 * Panel holding the link table; the substance and workplace ids kept here are read directly by the
 * inner model when it builds its SQL.
 */
class SubstanceWorkplaceActivity extends JPanel {
	private Object parent;
    private JFrame parentFrame;
    private long substanceID;
    private long workplaceID;
    private SubstanceWorkplaceActivityModel substanceWorkplaceActivityModel = new SubstanceWorkplaceActivityModel();
	private JTable  substanceWorkplaceActivityTable            = new JTable(substanceWorkplaceActivityModel);
	private JScrollPane substanceWorkplaceActivityTableScrollPane = new JScrollPane(substanceWorkplaceActivityTable);
	/**
	 * Model column index used for ordering; 1 orders by workplace then activity, 2 by activity
	 * only, and any other value leaves the query unordered.
	 */
	private int sortColumn = 1;
	/**
	 * Spliced directly into the order by clause, so it must stay either "asc" or "desc".
	 */
	private String sortDirection = "asc";
	/**
	 * Updated by the selection listener; keeps the last non-negative selected row while the
	 * selection is empty.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	private KeyEvent lastKeyEvent;
	private boolean updateable = true;
	private JButton addButton    = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);

	
	/**
	 * Builds and wires the table before the scroll pane is laid out; the button panel from
	 * setupControlPanel is not added here.
	 */
	SubstanceWorkplaceActivity(Object parent, JFrame parentFrame){
		this.parent      = parent;
		this.parentFrame = parentFrame;
		resultsTable();
		setLayout(new BorderLayout(0,5));
		add(substanceWorkplaceActivityTableScrollPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5,5,5,5));
	}
	
	/**
	 * Sizes the add and delete buttons to 22 by 22 pixels and routes any exception from add() or
	 * delete() to an error dialog instead of letting it escape the event thread.
	 */
	private JPanel setupControlPanel(){
		addButton.setMaximumSize(new Dimension(22,22));
		addButton.setPreferredSize(new Dimension(22,22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try{
					add();
				} catch(Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),   "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		deleteButton.setMaximumSize(new Dimension(22,22));
		deleteButton.setPreferredSize(new Dimension(22,22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try{
					delete();
				} catch(Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),   "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5,0));
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);

		return buttonPanel;
	}
	
	private void resultsTable(){
		substanceWorkplaceActivityTable.setPreferredScrollableViewportSize(new Dimension(650, 350));
		setColumnSizes();
		setColumnCells();
		substanceWorkplaceActivityTable.setShowHorizontalLines(false);
		
		// Header mouse click event
		JTableHeader th = substanceWorkplaceActivityTable.getTableHeader();
		// A single click on a header re-sorts by reloading from the database, not by sorting rows
		// in memory.
		th.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = substanceWorkplaceActivityTable.getColumnModel();
				// Converts the click position to a model column so sorting still works after the
				// user drags columns into a new order; a click past the last column gives -1,
				// which is ignored below.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = substanceWorkplaceActivityTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Commits any open check-box edit first so modified() sees it before deciding
					// whether to warn.
					stopEditing();
					// Reloading rebuilds rows and empties modifiedRows, so unsaved ticks would be
					// lost without this confirmation.
					if (modified() && JOptionPane.showConfirmDialog(
							parentFrame,
							"Discard unsaved changes and sort?",
							"Sort",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
					// Clicking the same column again flips the direction, while a new column
					// always starts ascending; for example Workplace, then Workplace, then
					// Activity gives asc, desc, then asc.
					if(column == sortColumn){
						if (sortDirection.equals("asc")){
							sortDirection = "desc";
						} else {
							sortDirection = "asc";
						}
					}
					else{
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});

		// A cleared selection reports -1 as its minimum index, and that value is skipped so
		// selectedRow keeps the last real row.
		substanceWorkplaceActivityTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener(){
		    	public void valueChanged(ListSelectionEvent e){
		        	if (selectedRow<0)
		        	   previousSelectedRow = 0;
		            else
		        	   previousSelectedRow = selectedRow;
		
		          	int row = (((ListSelectionModel)e.getSource()).getMinSelectionIndex());
		          	if (row >= 0){
		              selectedRow = row;
		          	}
		        }
		    }
		);
	}

	/**
	 * The widths 50, 150 and 450 add up to the 650-pixel viewport width set in resultsTable.
	 */
	private void setColumnSizes(){
		TableColumn column = null;
		column = substanceWorkplaceActivityTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(50);
		column = substanceWorkplaceActivityTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(150);
		column = substanceWorkplaceActivityTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(450);
	}
	/**
	 * Must be reapplied after each fireTableChanged(null), because JTable treats a null event as a
	 * structure change and recreates its columns, dropping custom renderers, editors and widths.
	 */
	private void setColumnCells(){
		TableCellRenderer headerRenderer = substanceWorkplaceActivityTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Substance Workplace Activities");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer;
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Selected");
		substanceWorkplaceActivityTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);
		JCheckBox selected = new JCheckBox();
		selected.setHorizontalAlignment(JLabel.CENTER);
		// The check-box editor starts on one click, so a single click toggles the box and sends
		// the new Boolean to setValueAt.
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(selected);
		checkBoxEditor.setClickCountToStart(1);
		substanceWorkplaceActivityTable.getColumnModel().getColumn(0).setCellEditor(checkBoxEditor);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Workplace");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		substanceWorkplaceActivityTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Activity");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		substanceWorkplaceActivityTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

	}

	/**
	 * Places the row's top-left cell at the viewport origin, so the row ends up at the top of the
	 * view rather than just inside it.
	 */
	private void scrollRowToVisible(int row){
	    JViewport viewport = substanceWorkplaceActivityTableScrollPane.getViewport();
	    Rectangle rect = substanceWorkplaceActivityTable.getCellRect(row, 0, true);
	    viewport.setViewPosition(rect.getLocation());
	    // Force the viewport to repaint itself
	    Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so selection, editing and focus happen after the current event and
	 * any table rebuild have finished.
	 */
	private void editCell(final int row, final int column){
		EventQueue.invokeLater(
			new Runnable(){
				public void run(){
					substanceWorkplaceActivityTable.clearSelection();
					substanceWorkplaceActivityTable.addRowSelectionInterval(row, row);
					substanceWorkplaceActivityTable.editCellAt(row, column);
					substanceWorkplaceActivityTable.requestFocus();
					// Column 0 uses the check-box editor; any other column's editor is cast to
					// DefaultCellEditor.
					if (column == 0){
						((CheckBoxCellEditor)substanceWorkplaceActivityTable.getCellEditor(row, column)).getComponent().requestFocus();
					}
					else{
						((DefaultCellEditor)substanceWorkplaceActivityTable.getCellEditor(row, column)).getComponent().requestFocus();
					}
				}
			}
		);
	}
	
	/**
	 * A value of zero removes the workplace filter in executeQuery; any other value restricts the
	 * list to that workplace and reloads immediately.
	 */
	public void setWorkplaceID(long workplaceID){
		this.workplaceID = workplaceID;

		find();
	}

	/**
	 * Only enables or disables the add and delete buttons; check boxes remain editable either way.
	 */
	public void setUpdateable(boolean updateable){
		this.updateable = updateable;
		addButton.setEnabled(updateable);
		deleteButton.setEnabled(updateable);
	}

	public void init(){
	}

	public void clear(){
		substanceWorkplaceActivityModel.clear();
		setColumnSizes();
		setColumnCells();
	}
	
	public void find(long substanceID){
		this.substanceID = substanceID;
		find();
	}
	
	/**
	 * Reapplies column setup after the reload, and selects the first row whenever rows are
	 * present, even after a reported error.
	 */
	public void find(){
		try{
			substanceWorkplaceActivityModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		}
		catch(Exception e){
			JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		if (substanceWorkplaceActivityModel.getRowCount() > 0)
			substanceWorkplaceActivityTable.addRowSelectionInterval(0,0);
	}
	
	/**
	 * The insertion index is one past the selected row, or 0 when nothing is selected; with row 3
	 * selected, the new row goes in at index 4 and its check box is opened for editing.
	 */
	public void add(){
		if(substanceWorkplaceActivityTable.isEditing()){
			((CellEditor)substanceWorkplaceActivityTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if (substanceWorkplaceActivityTable.getSelectedRowCount() > 0){
			rowId = substanceWorkplaceActivityTable.getSelectedRow();
			rowId++;
		}
		substanceWorkplaceActivityModel.addRow(rowId);
			setColumnSizes();
			setColumnCells();
		substanceWorkplaceActivityTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}
	
	public void save(long substanceID) throws Exception{
		this.substanceID = substanceID;
		save();
	}
	
	/**
	 * Stopping the editor pushes the last check-box value through setValueAt so that row is
	 * included in the save.
	 */
	private void save() throws Exception{
		if(substanceWorkplaceActivityTable.isEditing()){
			((CellEditor)substanceWorkplaceActivityTable.getCellEditor()).stopCellEditing();
		}
		try{
			substanceWorkplaceActivityModel.save();
		} catch(Exception e){
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	/**
	 * Asks for confirmation before doing anything, and throws when nothing is selected.
	 */
	public void delete() throws Exception{
		if(substanceWorkplaceActivityTable.isEditing())
			((CellEditor)substanceWorkplaceActivityTable.getCellEditor()).stopCellEditing();
		int option = JOptionPane.showConfirmDialog(
				parentFrame,
                "Delete the selected record(s)",
                "Delete",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
		if (option != JOptionPane.YES_OPTION)return;

		int rowId = 0;
		if (substanceWorkplaceActivityTable.getSelectedRowCount() > 0){
			rowId = substanceWorkplaceActivityTable.getSelectedRow();
			int [] selectRows = substanceWorkplaceActivityTable.getSelectedRows();
			// Walks the selection from last to first so that removing one row does not shift the
			// indices still to be processed; for rows 1 and 4, row 4 goes first.
			for (int i = substanceWorkplaceActivityTable.getSelectedRowCount() -1; i >= 0; i--) {
				rowId = selectRows[i];
				try{
					substanceWorkplaceActivityModel.deleteRow(rowId);
				} catch(Exception e){
					throw e;
				}

				// After each removal, selects the row above the removed one, or row 0 when the
				// first row was removed.
				if (substanceWorkplaceActivityModel.getRowCount() > 0){
					substanceWorkplaceActivityTable.clearSelection();
					if (rowId == 0) substanceWorkplaceActivityTable.addRowSelectionInterval(0,0);
					else            substanceWorkplaceActivityTable.addRowSelectionInterval(rowId-1,rowId-1);
				}
			}

		}
		else{
			throw new Exception ("No Row Selected");
		}
	}
	public boolean modified(){
		return substanceWorkplaceActivityModel.modified();
	}
	public void stopEditing(){
		if(substanceWorkplaceActivityTable.isEditing())
			((CellEditor)substanceWorkplaceActivityTable.getCellEditor()).stopCellEditing();
	}
	

////////////////////////////////////////////////////////////////////////////////////////////
	
	class SubstanceWorkplaceActivityModel extends AbstractTableModel{
		/**
		 * rows holds the check-box flag, workplace name and activity name for each row; keys is
		 * parallel to rows and holds the pairing ID in slot 0; modifiedRows holds row indices in
		 * the current order.
		 */
		String query;
		String countQuery;
		ResultSet resultSet;
		String [] columnNames = {"", "Workplace", "Activity"};
		Vector <Vector<Object>> rows  = new Vector <Vector<Object>>();
		Vector <Vector<Object>> keys  = new Vector <Vector<Object>>();
		Vector <Integer>                 modifiedRows = new Vector <Integer>();

		public SubstanceWorkplaceActivityModel(){
		}
		
		/**
		 * Resets all three vectors before querying, so any unsaved modifications are discarded.
		 */
		public void executeQuery()throws Exception{
			rows  = new Vector <Vector<Object>>();
			keys  = new Vector <Vector<Object>>();
			modifiedRows = new Vector <Integer>();
			query =
				" select tblWorkplaceActivity.ID,"+
				"	 tblWorkplace.Name,"+
				"        tblActivity.Name"+
				" from   (tblWorkplaceActivity left join tblWorkplace on"+
				"     tblWorkplace.ID = tblWorkplaceActivity.WorkplaceID) left join tblActivity on"+
				"     tblActivity.ID = tblWorkplaceActivity.ActivityID";
			if (workplaceID != 0)
				query = query + 
					" where  tblWorkplace.ID = " + workplaceID;

			if (sortColumn == 1) query = query + " order by tblWorkplace.Name "+sortDirection + ", tblActivity.Name " + sortDirection;
			if (sortColumn == 2) query = query + " order by tblActivity.Name " + sortDirection;

			try{
				// The outer results use db_statement while each per-row probe uses db_statement2,
				// because running another query on the same JDBC Statement closes its open
				// ResultSet.
				resultSet = Params.db_statement.executeQuery(query);
				while(resultSet.next()){
					long ID = resultSet.getLong(1);
					String workplaceName = resultSet.getString(2);
					String activityName = resultSet.getString(3);
					// Names come from left joins and may be null, so they are trimmed only when
					// present.
					if (workplaceName != null) workplaceName = workplaceName.trim();
					if (activityName  != null) activityName = activityName.trim();
					boolean selected = false;

					// Determine if row attached to substance being viewed
					String query2 =
						" select 0"                     +
						" from   tblSubstanceWorkplaceActivity"      +
						" where  SubstanceID = " + substanceID +
						" and    WorkplaceActivityID = "   + ID;
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					if(resultSet2.next()){
						selected = true;
					}
					resultSet2.close();

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(new Boolean(selected));
					newRow.addElement(workplaceName);
					newRow.addElement(activityName);
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(ID));
					keys.addElement(newKey);
				}
				resultSet.close();
			}
			catch(SQLException ex){
				// Wraps the SQLException with its SQL state and vendor error code so the error
				// dialog shows them.
				throw new Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
			}
			try{
				// A null event tells listeners that the whole table structure changed.
				fireTableChanged(null);
			}catch(Exception ex){}
	
		}
	
		public void clear(){
			rows  = new Vector <Vector<Object>>();
			keys  = new Vector <Vector<Object>>();
			modifiedRows = new Vector <Integer>();
			
			try{
				fireTableChanged(null);
			}catch(Exception e){}
		}
		
		public void addRow(int rowId){
		}
		
		public void deleteRow(int rowId) throws Exception{
		}

		/**
		 * For each modified row, a ticked box adds a link only if none exists and a cleared box
		 * removes one only if it exists; a box ticked and then cleared again before saving
		 * therefore makes no change.
		 */
		public void save()throws Exception{
			String 	saveStatement = "";

			for (int row=0; row<modifiedRows.size(); row++){
				int rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

				boolean selected         = ((Boolean)getValueAt(rowId, 0)).booleanValue();
				long workplaceActivityID = ((Long)getKeyValueAt(rowId, 0)).longValue();

				try{
					if (selected){
						// Connect workplaceActivity to substance (if not already done)
						if(!checkDBRow(rowId)){
							saveStatement=
								" insert into tblSubstanceWorkplaceActivity" +
								"   (SubstanceID,"     +
								"    WorkplaceActivityID)" +
								" values ("               +
								substanceID + "," +
								workplaceActivityID + ")";
							try {
								Params.db_statement.executeUpdate(saveStatement);
							}catch(SQLException ex){
								throw new Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
							}
						}
					}
					else{
						// Disconnect workplaceActivity from substance
						if(checkDBRow(rowId)){
							saveStatement=
								" delete from tblSubstanceWorkplaceActivity" +
								" where  SubstanceID = " + substanceID +
								" and    WorkplaceActivityID = "   + workplaceActivityID;
							try {
								Params.db_statement.executeUpdate(saveStatement);
							}catch(SQLException ex){
								throw new Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
							}
						}
					}
				} catch(Exception e){
					throw e;
				}
			}
			// Reached only when every row succeeded; an exception leaves the list intact, so a
			// retry processes the same rows again.
			modifiedRows = new Vector <Integer>();
		}
	

		/**
		 * Returns true only if a link row exists for the current substance and this row's pairing
		 * ID, and returns false when the row has no key.
		 */
		private boolean checkDBRow(int rowId) throws Exception{
			long workplaceActivityID = -1;
			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null){
				workplaceActivityID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try{
					String query =
						" select 0"                     +
						" from   tblSubstanceWorkplaceActivity"      +
						" where  SubstanceID = " + substanceID +
						" and    WorkplaceActivityID = "   + workplaceActivityID;
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()){
						DBrecord = true;
					}
					resultSet.close();
				} catch(SQLException ex){
					throw new Exception(ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		public int getColumnCount(){
			return columnNames.length;
		}

		public int getRowCount(){
			return rows.size();
		}

		public String getColumnName(int column){
			if(columnNames[column] != null){
				return columnNames[column];
			} else {
				return "";
			}
		}

		/**
		 * Declaring column 0 as Boolean lets JTable treat its values as check-box state.
		 */
		public Class getColumnClass(int column){
			if (column == 0) return Boolean.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			return Object.class;
		}

		/**
		 * Only the check-box column can be edited; the workplace and activity names are read-only.
		 */
		public boolean isCellEditable(int row, int column){
			if (column == 0) return true;
			return false;
		}

		public Object getKeyValueAt(int aRow, int aColumn){
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn){
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		public void setKeyValueAt(Object value, int row, int column){

			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Each row index is recorded once, however often it is toggled; the indices refer to the
		 * current row order, which is why reloads and re-sorts reset them.
		 */
		public void setValueAt(Object value, int row, int column){
			if (modifiedRows.indexOf(new Integer(row)) < 0){
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
		public boolean modified(){
			if (modifiedRows.isEmpty()) return false;
			else                        return true;
		}
	}
}
