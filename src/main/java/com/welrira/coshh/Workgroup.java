/*
 * Lists, pages through, adds, renames and deletes the workgroup names stored in tblWorkgroup. The
 * panel holds the table, back and forward buttons and a "Records x to y [of n]" label. The inner
 * model keeps one page of at most 50 rows, with matching vectors of names and ID keys, and the
 * indices of rows edited since the last load or save. find reloads from the first page, and the
 * buttons move between pages by re-running the full query and skipping rows. Every load first
 * calls Params.navigation.saveModifications and loads nothing when it returns false; header clicks
 * set the sort fields that the model reads.
 */
package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Workgroups screen: tblWorkgroup names edited in place in a paged table. Task risk assessments
 * refer to a workgroup through tblTaskRiskAssessment.WorkgroupID.
 */
class Workgroup extends JPanel {
	/**
	 * The model is an inner class, so it reads sortColumn and sortDirection and writes
	 * navigateLabel of this panel directly.
	 */
	private WorkgroupModel workgroupModel = new WorkgroupModel();
	private JTable workgroupTable = new JTable(workgroupModel);
	private JScrollPane workgroupTableScrollPane = new JScrollPane(workgroupTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column used for ordering and its SQL direction keyword; executeQuery appends "order by
	 * Name" only when sortColumn is 0, the model's one column.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	Workgroup() {

		// The buttons are created here but stay disabled until find enables them from the model's
		// paging state.
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 10));
		add(workgroupTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(10, 150, 5, 150));
	}

	private void resultsTable() {
		workgroupTable.setPreferredScrollableViewportSize(new Dimension(400, 450));
		setColumnSizes();
		setColumnCells();
		workgroupTable.setShowHorizontalLines(false);
		// add listeners for column header clicks
		JTableHeader th = workgroupTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = workgroupTable.getColumnModel();
				// getColumnIndexAtX gives -1 for a click past the last column, and
				// convertColumnIndexToModel passes a negative index through unchanged, so the -1
				// check below catches it.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = workgroupTable.convertColumnIndexToModel(viewColumn);
				// Clicking the sorted column toggles its direction. Either way the data reloads
				// from the first page.
				if (e.getClickCount() == 1 && column != -1) {
					// Example: with Name sorted ascending, a click gives descending and the next
					// click gives ascending again; a click on a column not yet sorted always
					// starts ascending.
					if (column == sortColumn && sortDirection.equals("asc")) {
						sortDirection = "desc";
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});
	}

	private JPanel setupNavigationPanel() {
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
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					workgroupModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// Selects the first row of the new page and refreshes the buttons: Back stays
					// enabled unless the page starts at record 1, and Forward unless the last load
					// reached the end.
					workgroupTable.addRowSelectionInterval(0, 0);
					workgroupTable.requestFocus();
					navigateBack.setEnabled(workgroupModel.getFirstRecordSetRow() != 1);
					navigateForward.setEnabled(!workgroupModel.getEndOfRecords());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// nextRecordSet returns at once when the end was already reached or the save
					// prompt is declined, so the page shown may be unchanged afterwards.
					workgroupModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					workgroupTable.addRowSelectionInterval(0, 0);
					workgroupTable.requestFocus();
					navigateBack.setEnabled(workgroupModel.getFirstRecordSetRow() != 1);
					navigateForward.setEnabled(!workgroupModel.getEndOfRecords());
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
		// Zero rows and two columns put the label in the left half and the buttons in the right
		// half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	private void setColumnSizes() {
		TableColumn column = workgroupTable.getColumnModel().getColumn(0); // workgroup name
		column.setPreferredWidth(400);
	}

	private void setColumnCells() {
		TableCellRenderer headerRenderer = workgroupTable.getTableHeader()
				.getDefaultRenderer();
		// The header renderer is shared by every header cell and is supplied by the look and feel,
		// so it is changed only when it is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer)
					.setToolTipText("Workgroups");
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Workgroup name");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		workgroupTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		CellEditor editor = new CellEditor(new TextField());
		// Unlike the user screens, which take the click count from Params, editing here starts on
		// a single click.
		editor.setClickCountToStart(1);
		workgroupTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	private void scrollRowToVisible(int row) {
		JViewport viewport = workgroupTableScrollPane.getViewport();
		// Includes the cell spacing, and the view is moved so the row's top edge sits at the top
		// of the viewport.
		Rectangle rect = workgroupTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Deferred so the edit starts after the current event has finished.
	 */
	private void editCell(final int row, final int column) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Starts the edit, then gives focus to the editor's own component so that typing
				// goes straight into the text field.
				workgroupTable.editCellAt(row, column);
				workgroupTable.requestFocus();
				((DefaultCellEditor) workgroupTable.getCellEditor(row, column))
						.getComponent().requestFocus();
			}
		});
	}

	public void init() {
		find();
	}

	public void clear() {
		workgroupModel.clear();
		setColumnSizes();
		setColumnCells();
		// Hides the paging controls; find shows them again once a query returns rows.
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find() {
		// The wait cursor is set on the frame, the panel and the header, and all three are reset
		// at the end even when the query fails, because the exception is caught here.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		workgroupTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// If the save prompt is cancelled, executeQuery returns without reloading, and the
			// rows already shown are then treated as the result.
			workgroupModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),	"Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// An empty result clears the model again, hides the paging controls and reports the result
		// on the status line.
		if (workgroupModel.getRowCount() < 1) {
			workgroupModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			workgroupTable.addRowSelectionInterval(0, 0);
			workgroupTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// Back is disabled on the first page.
			navigateBack.setEnabled(workgroupModel.getFirstRecordSetRow() != 1);
			navigateForward.setEnabled(!workgroupModel.getEndOfRecords());
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		workgroupTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add() {
		if (workgroupTable.isEditing()) {
			((DefaultCellEditor) workgroupTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if (workgroupTable.getSelectedRowCount() > 0) {
			// The new row goes just below the selected row, or at the top when nothing is
			// selected.
			rowId = workgroupTable.getSelectedRow();
			rowId++;
		}
		workgroupModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		workgroupTable.addRowSelectionInterval(rowId, rowId);
		// Scrolls first so that the row is on screen when the deferred edit starts.
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Navigation commits after this returns, or rolls back if it throws.
	 */
	public void save() throws Exception {
		// Stopping the edit commits it through setValueAt, which marks the row modified before the
		// model's save reads the list.
		if (workgroupTable.isEditing()) {
			((DefaultCellEditor) workgroupTable.getCellEditor()).stopCellEditing();
		}
		workgroupModel.save();
		setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception {
		if (workgroupTable.isEditing()) {
			((DefaultCellEditor) workgroupTable.getCellEditor()).stopCellEditing();
		}
		// Rows are deleted from the highest index down. After each delete the selection moves to
		// the row above, or stays on row 0. Example: with rows 2 and 5 selected, row 5 goes and
		// row 4 is selected, then row 2 goes and row 1 is selected. A refused row ends the loop
		// with its exception after the higher rows are already removed.
		if (workgroupTable.getSelectedRowCount() > 0) {
			int[] selectRows = workgroupTable.getSelectedRows();
			for (int i = selectRows.length - 1; i >= 0; i--) {
				int rowId = selectRows[i];
				workgroupModel.deleteRow(rowId);
				if (workgroupModel.getRowCount() > 0) {
					workgroupTable.clearSelection();
					if (rowId == 0) {
						workgroupTable.addRowSelectionInterval(0, 0);
					} else {
						workgroupTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return workgroupModel.modified();
	}

	// Inner class for the data
	class WorkgroupModel extends AbstractTableModel {
		/**
		 * Built by executeQuery and re-run on every page move; resultSet is shared by the paging
		 * methods, while deleteRow and checkDBRow use their own local result sets.
		 */
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = { "Workgroup Name" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		/**
		 * Paging state. firstRecordSetRow and lastRecordSetRow are the 1-based record numbers of
		 * the page shown. numRecords comes from the count query, numCurrentSetRows is the number
		 * of rows on the page, and numRecordSetRows is the page size.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;

		public WorkgroupModel() {
		}

		/**
		 * Rebuilds both queries from the current sort, resets paging to before the first row and
		 * loads the first page. A failed count is only reported.
		 */
		public void executeQuery() throws Exception {
			// Cancel on the save prompt keeps the shown page and its paging as they are; after
			// any other answer the pending changes are saved or dropped.
			if (!Params.navigation.saveModifications()) {
				return;
			}
			// Pending edits are already saved or dropped by this point, so their row indices can
			// be discarded before the reload.
			modifiedRows = new Vector<Integer>();
			query = " select ID,        Name "
					+ "from   tblWorkgroup";
			countQuery = " select count(*) " + "from   tblWorkgroup";
			if (sortColumn == 0) {
				query += " order by Name " + sortDirection;
			}
			try {
				// A failed count is shown to the user and the load goes on, with numRecords
				// keeping its previous value.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			// With lastRecordSetRow at 0, nextRecordSet skips nothing and loads records 1 to 50.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			nextRecordSet();
		}

		public void getNumRecords() throws Exception {
			try {
				// Runs on the shared Params.db_statement; under JDBC, executing a Statement again
				// closes its previous result set.
				resultSet = Params.db_statement.executeQuery(countQuery);
				// If the count returns no row, numRecords keeps its old value.
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the next page by re-running the full query and skipping the rows already shown.
		 * Does nothing once the end is reached, or if the user declines to save pending changes.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
				return;
			}
			if (!Params.navigation.saveModifications()) {
				return;
			}
			// Edits are dropped here; any that should be kept were handled by saveModifications.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				// The full query runs again for every page, and no database cursor is kept between
				// pages.
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
			// Skips every row up to lastRecordSetRow. Example: after page 1, lastRecordSetRow is
			// 50, so next() is called 50 times and firstRecordSetRow ends at 51. loadRecordSet
			// then adds the rows it reads to lastRecordSetRow.
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			loadRecordSet();
			resultSet.close();
		}

		public void previousRecordSet() throws Exception {
			// The first page has nothing before it.
			if (firstRecordSetRow == 1) {
				return;
			}
			if (!Params.navigation.saveModifications()) {
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
			// Rewinds to the start of the page before the one shown. Example: with records 51 to
			// 100 shown, the bound is 100 - (50 + 50) = 0, so nothing is skipped, lastRecordSetRow
			// becomes 0 and the load restores it to 50. With a short last page of records 101 to
			// 120, the bound is 120 - 70 = 50, so records 51 to 100 are shown.
			if (firstRecordSetRow > 1) {
				// Moving back means later rows exist, so Forward becomes available again.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow
						- (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			loadRecordSet();
			resultSet.close();
		}

		private void loadRecordSet() throws Exception {
			// Only the page row count restarts here; lastRecordSetRow keeps counting on from the
			// position the caller set.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				// A null name stays null in the row, and save rejects it.
				if (name != null) {
					name = name.trim();
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);
				// Column 0 of keys holds the Long ID, or null for a row not yet saved.
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(Long.valueOf(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// A full page may still be the last one, so one more row is read to check.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			fireTableChanged(null);
			// The total is the count from the last executeQuery, for example "Records 51 to 100
			// [of 120]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
					+ getLastRecordSetRow() + " [of " + getNumRecordSetRows()
					+ "]");
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			fireTableChanged(null);
		}

		public void addRow(int rowId) {
			// Shifts stored indices so they still point at the same rows. Example: {3, 7} with an
			// insert at 4 becomes {3, 8}, and then 4 is added.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(Integer.valueOf(row + 1), i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			// A null key marks the row as unsaved for checkDBRow and save.
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			if (modifiedRows.indexOf(Integer.valueOf(rowId)) < 0) {
				modifiedRows.addElement(Integer.valueOf(rowId));
			}
			fireTableChanged(null);
		}

		/**
		 * Deletes a row from the table. A saved workgroup is refused, and kept, while any task
		 * risk assessment uses it. Unsaved rows are removed from memory only.
		 */
		public void deleteRow(int rowId) throws Exception {
			// checkDBRow asks the database, so a row whose key is no longer in tblWorkgroup is
			// only dropped from memory.
			if (checkDBRow(rowId)) {
				long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				boolean assigned = false;
				try {
					PreparedStatement statement = Params.db.prepareStatement(
							" select 0 from tblTaskRiskAssessment where WorkgroupID = ?");
					statement.setLong(1, ID);
					ResultSet resultSet = statement.executeQuery();
					if (resultSet.next()) {
						assigned = true;
					}
					resultSet.close();
					statement.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
				}
				if (assigned) {
					throw new Exception("Workgroup '" + getValueAt(rowId, 0)
							+ "' has been assigned to one or more task risk assessment(s)");
				}
				try {
					PreparedStatement statement = Params.db.prepareStatement(
							" delete from tblWorkgroup where ID = ?");
					statement.setLong(1, ID);
					statement.executeUpdate();
					statement.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
				}
				// Only a stored row lowers the page counters, which moves the next skip and the
				// label's upper number down by one; numRecords is left unchanged.
				lastRecordSetRow--;
				numCurrentSetRows--;
			}
			// Integer.valueOf makes this Vector.remove(Object), so the matching index value is
			// removed, not the element at position rowId. The loop after it moves every later
			// index down by one.
			modifiedRows.remove(Integer.valueOf(rowId));
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(Integer.valueOf(row - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes every modified row as an insert or an update. The first row with an empty name
		 * aborts the save; Navigation then rolls back and the rows stay marked for a retry.
		 */
		public void save() throws Exception {
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				String name = (String) getValueAt(rowId, 0);
				if (name == null || name.trim().equals("")) {
					throw new Exception("Please enter a workgroup name");
				}
				name = name.trim();
				try {
					// A row updates only if its ID is already in tblWorkgroup. Otherwise it gets a
					// new ID, which is stored in keys so the next save updates it instead of
					// inserting again.
					PreparedStatement statement;
					// A row whose stored ID has disappeared from tblWorkgroup takes the insert
					// path with a fresh ID.
					if (checkDBRow(rowId)) {
						statement = Params.db.prepareStatement(
								" update tblWorkgroup set Name = ? where ID = ?");
						statement.setString(1, name);
						statement.setLong(2, ((Long) getKeyValueAt(rowId, 0)).longValue());
					} else {
						// The new ID goes into keys before the insert runs. Because checkDBRow
						// looks the ID up, a row whose insert was rolled back gets another new ID
						// on the next save instead of updating.
						long ID = IDGenerator.getID("tblWorkgroup", "ID");
						setKeyValueAt(Long.valueOf(ID), rowId, 0);
						statement = Params.db.prepareStatement(
								" insert into tblWorkgroup (ID, Name) values (?, ?)");
						statement.setLong(1, ID);
						statement.setString(2, name);
					}
					statement.executeUpdate();
					statement.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
				}
			}
			// Cleared only after every row is written, so a failure leaves all rows marked.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has a key and that ID is present in tblWorkgroup. A null key
		 * means the row was added and never saved.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			// A null key skips the query and counts as not stored.
			if (getKeyValueAt(rowId, 0) != null) {
				try {
					PreparedStatement statement = Params.db.prepareStatement(
							" select 0 from tblWorkgroup where ID = ?");
					statement.setLong(1, ((Long) getKeyValueAt(rowId, 0)).longValue());
					ResultSet resultSet = statement.executeQuery();
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
					statement.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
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

		/**
		 * Returns the total from the count query, not the page size.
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
			return columnNames[column];
		}

		public Class getColumnClass(int column) {
			return String.class;
		}

		/**
		 * Every cell can be edited, stored names included; the ID is not a column.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public Object getValueAt(int aRow, int aColumn) {
			return rows.elementAt(aRow).elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			return keys.elementAt(aRow).elementAt(aColumn);
		}

		/**
		 * Every edit marks the row modified, even one that leaves the value unchanged.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(Integer.valueOf(row)) < 0) {
				modifiedRows.addElement(Integer.valueOf(row));
			}
			// Stores the editor's value as it is, null included, and save later casts it to
			// String.
			rows.elementAt(row).setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			// Changes only the key: it does not mark the row modified and fires no table event.
			keys.elementAt(row).setElementAt(value, column);
		}

		public boolean modified() {
			return !modifiedRows.isEmpty();
		}
	}
}
