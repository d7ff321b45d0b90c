/*
 * A Swing panel that lists the rows of tblStage (stage name and stage number) fifty at a time and
 * lets the user sort, page, edit, insert, delete and save them through the shared
 * Params.db_statement. Stage builds the table, the header-click sorting and the back/forward
 * paging controls, and hands all data work to the inner StageModel. StageModel holds the shown
 * page in two parallel vectors: rows holds the shown values and keys holds the database IDs. It
 * also keeps modifiedRows, the indexes of rows edited or inserted since the last load or save.
 * Each page change re-runs the whole ordered query and skips ahead in the result set to the wanted
 * offset. Sorting and paging first go through Params.navigation.saveModifications, so pending
 * edits are dealt with before the rows are replaced.
 */
package com.welrira.coshh;

import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel with the stage table in the centre and the paging row below it; init, find, add, save,
 * delete, clear and modified are its public entry points.
 */
class Stage extends JPanel {
	private StageModel stageModel = new StageModel();
	private JTable stageTable = new JTable(stageModel);
	private JScrollPane stageTableScrollPane = new JScrollPane(stageTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Holds the key event being handled by an editor's Tab listener; it is reset to null once a
	 * Tab has been processed.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Model column index that chooses the order by clause in executeQuery: 0 sorts by Name and 1
	 * by StageNumber, so the first load is ordered by stage number ascending; sortDirection is
	 * pasted straight into the SQL and is only ever set to "asc" or "desc".
	 */
	private int sortColumn = 1;
	private String sortDirection = "asc";

	Stage() {

		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 10));
		add(stageTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(10, 150, 5, 150));
	}

	private void resultsTable() {
		stageTable.setPreferredScrollableViewportSize(new Dimension(450, 450));
		setColumnSizes();
		setColumnCells();
		stageTable.setShowHorizontalLines(false);
		// add listeners for column header clicks
		JTableHeader th = stageTable.getTableHeader();
		// Clicking the current sort column flips its direction, and clicking the other column
		// sorts it ascending; either way find reloads from the first page. Example: with Number
		// ascending, a click on Number gives Number descending, then a click on Stage Name gives
		// Name ascending.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = stageTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = stageTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a click to the right of the last column, so that
				// case is ignored, and only single clicks re-sort.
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
					find();
				}
			}
		});
	}

	/**
	 * Builds the paging row as a two-cell grid with the record label on the left and the buttons
	 * on the right; the buttons start disabled until find sets their state.
	 */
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
					// previousRecordSet returns without change on the first page or when the save
					// prompt is cancelled; the rest of this handler still runs and re-applies the
					// column setup and button states.
					stageModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model fires a null change event, which makes JTable rebuild its columns
					// and clear the selection, so the widths, renderers and editors must be
					// installed again and the first row reselected.
					setColumnSizes();
					setColumnCells();
					stageTable.addRowSelectionInterval(0, 0);
					stageTable.requestFocus();
					// Back is enabled only when the page does not start at record 1, and Forward
					// only until loadRecordSet has flagged the end of the records.
					if (stageModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (stageModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					stageModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					stageTable.addRowSelectionInterval(0, 0);
					stageTable.requestFocus();
					if (stageModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (stageModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	 * Preferred widths in pixels for the name and number columns; this is called after every model
	 * reload because the rebuilt columns lose them.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = stageTable.getColumnModel().getColumn(0); // stage name
		column.setPreferredWidth(350);
		column = stageTable.getColumnModel().getColumn(1); // stage number
		column.setPreferredWidth(100);
	}

	private void setColumnCells() {
		// The header's default renderer draws both header cells, so the "Stages" tooltip and the
		// centring apply to every column header.
		TableCellRenderer headerRenderer = stageTable.getTableHeader()
				.getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer)
					.setToolTipText("Stages");
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Stage name");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		stageTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField stage = new TextField();
		CellEditor editor = new CellEditor(stage);
		editor.setClickCountToStart(1);
		// Tab in the name editor is consumed and moves editing to the number column of the
		// selected row, with or without Shift.
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(stageTable.getSelectedRow(), 1);
						} else {
							editCell(stageTable.getSelectedRow(), 1);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		stageTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Stage number");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.CENTER);
		stageTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		NumberField number = new NumberField();
		editor = new CellEditor(number);
		editor.setClickCountToStart(1);
		// Tab in the number editor moves editing back to the name column, so Tab cycles between
		// the two cells of one row.
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(stageTable.getSelectedRow(), 0);
						} else {
							editCell(stageTable.getSelectedRow(), 0);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		stageTable.getColumnModel().getColumn(1).setCellEditor(editor);
	}

	/**
	 * Moves the viewport so that the top-left corner of the row's first cell is at the top of the
	 * view, then repaints the frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = stageTableScrollPane.getViewport();
		Rectangle rect = stageTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so that editing starts after the current event has been fully
	 * handled. The cast requires the column's editor to be a DefaultCellEditor, and focus goes to
	 * its component so that typing reaches the field.
	 */
	private void editCell(final int row, final int column) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				stageTable.editCellAt(row, column);
				stageTable.requestFocus();
				((DefaultCellEditor) stageTable.getCellEditor(row, column))
						.getComponent().requestFocus();
			}
		});
	}

	public void init() {
		find();
	}

	/**
	 * Empties the model without touching the database or the paging counters, and hides the paging
	 * controls.
	 */
	public void clear() {
		stageModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find() {
		// Wait cursors are set on the frame, this panel and the header. They are restored at the
		// end even when the query fails, because that exception is caught here.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		stageTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// A failed query is reported in a dialog, and the table is then set up with whatever
			// rows the model still holds.
			stageModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),	"Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// An empty result hides the paging controls and reports the outcome on the status line
		// instead of selecting a row.
		if (stageModel.getRowCount() < 1) {
			stageModel.clear();
			stageModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			stageTable.addRowSelectionInterval(0, 0);
			stageTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// Back is disabled on the first page. Forward is enabled only while more records
			// remain.
			navigateBack.setEnabled(stageModel.getFirstRecordSetRow() != 1);
			if (!stageModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		stageTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Inserts a blank row just below the selected row, or at the top when nothing is selected,
	 * then selects it, scrolls to it and opens its name cell. Example: with row 3 selected the new
	 * row becomes row 4. Editing is stopped first so that a value still in an open editor reaches
	 * the model before the indexes shift.
	 */
	public void add() {
		if (stageTable.isEditing()) {
			((DefaultCellEditor) stageTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if (stageTable.getSelectedRowCount() > 0) {
			rowId = stageTable.getSelectedRow();
			rowId++;
		}
		stageModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		stageTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Stops any open edit so that the typed value reaches the model before it is written. A thrown
	 * exception comes from validation or the database, and the table setup is then not re-applied.
	 */
	public void save() throws Exception {
		if (stageTable.isEditing()) {
			((DefaultCellEditor) stageTable.getCellEditor()).stopCellEditing();
		}
		try {
			stageModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes the selected rows from the last to the first, so that removing one row never shifts
	 * the indexes still to be processed. Example: with rows 2 and 5 selected, row 5 goes first and
	 * then row 2. After each deletion the row above, or row 0, is selected, and the first failure
	 * stops the loop with the earlier deletions already done.
	 */
	public void delete() throws Exception {
		if (stageTable.isEditing()) {
			((DefaultCellEditor) stageTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if (stageTable.getSelectedRowCount() > 0) {
			rowId = stageTable.getSelectedRow();	
			int[] selectRows = stageTable.getSelectedRows();
			for (int i = stageTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					stageModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				if(stageModel.getRowCount() > 0) {
					stageTable.clearSelection();
					if (rowId == 0) {
						stageTable.addRowSelectionInterval(0, 0);
					} else {
						stageTable.addRowSelectionInterval(rowId - 1,rowId - 1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * True when any row has been edited or inserted since the last load or save.
	 */
	public boolean modified() {
		return stageModel.modified();
	}

	// Inner class for the data
	class StageModel extends AbstractTableModel {
		/**
		 * The ordered select built by executeQuery, which nextRecordSet and previousRecordSet
		 * re-run for every page.
		 */
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = { "Stage Name", "Number" };
		/**
		 * rows and keys are parallel: entry i of rows is [name, number text] and entry i of keys
		 * is [Long ID], or [null] for a row not yet saved.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Indexes into rows that save must write. Each index appears only once, and the indexes
		 * are shifted whenever a row is inserted or removed above them.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		/**
		 * Paging state. firstRecordSetRow is the 1-based position of the page's first record, and
		 * lastRecordSetRow is the number of records read up to the end of the page. numRecords is
		 * the total from the count query. Example with 120 records: pages run 1–50, 51–100 and
		 * 101–120, and endOfRecords is set on the third page.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50; 

		public StageModel() {
		}

		/**
		 * Rebuilds the query for the current sort, refreshes the total and loads the first page. A
		 * failed count is shown in a dialog, and loading goes on with the previous total.
		 */
		public void executeQuery() throws Exception {
			// Cancel on the save prompt keeps the shown page and its paging as they are; after
			// any other answer the pending changes are saved or dropped.
			if (!Params.navigation.saveModifications()) {
				return;
			}
			modifiedRows = new Vector<Integer>();
			String whereClause = null;
			query = " select ID,        Name,        StageNumber "
					+ "from   tblStage";
			countQuery = " select count(*) " + "from   tblStage";
			if (sortColumn == 0) {
				query += " order by Name " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by StageNumber " + sortDirection;
			}
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			// Setting lastRecordSetRow to 0 makes nextRecordSet skip nothing, so reading starts at
			// the first record.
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
		 * Fills numRecords, which only feeds the "[of N]" part of the label. If the count query
		 * returns no row, the old value is kept.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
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
		 * Does nothing once the end is reached or when the save prompt is cancelled. Otherwise it
		 * re-executes the full query and reads past the lastRecordSetRow records already shown.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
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
			// Skip loop: with lastRecordSetRow 50, fifty next calls leave firstRecordSetRow at 51,
			// and the page then loads records 51 onward.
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
		 * Steps back one page by re-running the query and skipping to the page before the current
		 * one. Example: on the page 101–120 (20 rows), it skips 120 − (20 + 50) = 50 records, so
		 * firstRecordSetRow becomes 51 and lastRecordSetRow drops to 50 before the load brings it
		 * back to 100.
		 */
		public void previousRecordSet() throws Exception {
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
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow
						- (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows (50) rows from the open result set. Each row read advances
		 * lastRecordSetRow. endOfRecords is set when the set runs out, either before the page is
		 * full or right after it.
		 */
		private void loadRecordSet() throws Exception {
			long ID;
			String name;
			// One LightNumberField is reused for every row, and only its formatted text is stored,
			// so column 1 always holds strings that save and setValueAt parse back.
			LightNumberField stageNumber = new LightNumberField();
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				ID = resultSet.getLong(1);
				name = resultSet.getString(2);
				stageNumber.setNumber(resultSet.getInt(3));
				if (name != null) {
					name = name.trim();
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				newRow.addElement(stageNumber.getText());
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// The extra next() on a full page detects an exact fit. With 100 records, page two
			// reads 50 rows, finds nothing more and sets endOfRecords, so Forward is disabled
			// rather than leading to an empty page.
			if (numCurrentSetRows == numRecordSetRows && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// The null event makes JTable rebuild its columns, which is why callers re-run
				// setColumnSizes and setColumnCells after a load.
				fireTableChanged(null);
			} catch (Exception e) {

			}
			// getNumRecordSetRows returns the total count, giving for example "Records 51 to 100
			// [of 120]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
					+ getLastRecordSetRow() + " [of " + getNumRecordSetRows()
					+ "]");
		}

		/**
		 * Drops the shown rows and pending edits but leaves the paging counters as they are.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {

			}
		}

		/**
		 * Shifts pending indexes at or after the insertion point, inserts a blank row with a null
		 * key so that save will insert it, and marks it modified. Example: with modifiedRows
		 * {2,5}, an insert at 3 gives {2,6,3}.
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			if (modifiedRows.indexOf(new Integer((rowId))) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {

			}
		}

		/**
		 * A row found in tblStage is deleted only when no tblAssessment row refers to its ID;
		 * otherwise an exception is thrown and the model is left unchanged. A row never saved is
		 * just removed from the vectors.
		 */
		public void deleteRow(int rowId) throws Exception {
			String query;
			try {
				if (checkDBRow(rowId)) {
					long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					LightNumberField stageNumber = new LightNumberField();
					try {
						// The number is parsed only to word the error message, and a parse failure
						// is ignored.
						stageNumber.setNumber((String) getValueAt(rowId, 1));
					} catch (Exception ex) {
					}
					boolean assigned = false;
					query = " select 0 from   tblAssessment where  StageID = "
							+ ID;
					try {
						ResultSet resultSet = Params.db_statement
								.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " ["
								+ ex.getSQLState() + "] Database error code:"
								+ ex.getErrorCode());
					}
					if (assigned) {
						throw new Exception("Stage number '"
								+ stageNumber.getText()
								+ "' has been assigned to one or more assessment(s)");
					}
					query = " delete from tblStage " + "where  ID = " + ID;
					try {
						Params.db_statement.executeUpdate(query);
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " ["
								+ ex.getSQLState() + "] Database error code:"
								+ ex.getErrorCode());
					}
					// The database now holds one record fewer, so lowering lastRecordSetRow keeps
					// the next page's skip count right. Example: after deleting from the page
					// 1–50, the next page skips 49 records and starts at what used to be record
					// 51.
					lastRecordSetRow--;
					numCurrentSetRows--;
				}
			} catch (Exception ex) {
				throw ex;
			}
			if (modifiedRows.indexOf(new Integer((rowId))) >= 0) {
				modifiedRows.remove(new Integer((rowId)));
			}
			// Pending indexes below the removed row are shifted up. Example: with modifiedRows
			// {1,4,6}, deleting row 4 gives {1,5}.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer((row - 1)), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Checks each modified row for a name and a number, then updates it when its key is found
		 * in tblStage and inserts it otherwise. The rows are handled in turn, so rows written
		 * before a failing one stay written.
		 */
		public void save() throws Exception {
			long ID;
			String name;
			String saveStatement = "";
			LightNumberField stageNumber = new LightNumberField();
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = ((Integer) modifiedRows.elementAt(row)).intValue();
				if ((String) getValueAt(rowId, 0) == null
						|| ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Please enter a stage name");
				}
				if ((String) getValueAt(rowId, 1) == null
						|| ((String) getValueAt(rowId, 1)).equals("")) {
					throw new Exception("Please enter a stage number");
				}
				name = (String) getValueAt(rowId, 0);
				try {
					stageNumber.setNumber((String) getValueAt(rowId, 1));
				} catch (Exception ex) {
				}
				// The trimmed name is passed through StringManager.SQLStringFormat and wrapped in
				// quotes before it goes into the statement.
				if (name != null) {
					name = "'" + StringManager.SQLStringFormat(name.trim())
							+ "'";
				}
				ID = 0;
				try {
					if (checkDBRow(rowId)) {
						ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update tblStage set    Name = "
								+ name + ",        StageNumber = "
								+ stageNumber.getNumber() + " where\t ID = "
								+ ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " ["
									+ ex.getSQLState()
									+ "] Database error code:"
									+ ex.getErrorCode());
						}
					} else {
						try {
							ID = IDGenerator.getID("tblStage", "ID");
							// The new key is stored on the row before the insert runs. A later
							// save finds that ID in tblStage and updates the row instead of
							// inserting it again.
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception ex) {
							throw ex;
						}
						saveStatement = " insert into tblStage "
								+ "  (ID,    Name,    StageNumber) "
								+ "values (" + ID + "," + name + ","
								+ stageNumber.getNumber() + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " ["
									+ ex.getSQLState()
									+ "] Database error code:"
									+ ex.getErrorCode());
						}
					}
				} catch (Exception ex) {
					throw ex;
				}
			}
			// Pending edits are cleared only after every modified row has been written.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has a key and that ID exists in tblStage. A null key, as on a new
		 * row, returns false without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			long ID;
			String query;
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				try {
					query = " select 0 from   tblStage " + "where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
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

		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		/**
		 * Returns the total record count from the count query, not the page size.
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
			} else {
				return "";
			}
		}

		/**
		 * Both columns report String because the stage number is kept as formatted text.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			} else if (column == 1) {
				return String.class;
			} else {
				return Object.class;
			}
		}

		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = (Vector<Object>) keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * The row is recorded as modified on any edit. A number entry is parsed to normalise its
		 * text and rejected if it cannot be parsed or if another row on the current page already
		 * has that number.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			if (column == 1) {
				LightNumberField number = new LightNumberField();
				try {
					number.setNumber((String) value);
					value = number.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					// On rejection the stored value stays unchanged and the cell editor reopens
					// through editCell.
					editCell(row, column);
					return;
				}
				LightNumberField stageNumber = new LightNumberField();
				for (int i = 0; i < rows.size(); i++) {
					if (i != row) {
						try {
							stageNumber.setNumber((String) getValueAt(i, 1));
						} catch (Exception e) {
						}
						if (stageNumber.getNumber() == number.getNumber()) {
							JOptionPane.showMessageDialog(Params.frame, "Stage number " + number.getText() + " has already been used", "Error", JOptionPane.ERROR_MESSAGE);
							editCell(row, column);
							return;
						}
					}
				}
			}
			Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Keys are not shown in the table, so no change event is fired.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}
}
