package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Security screen for the user types (tblUserType: ID, Name), edited in place like Stage. A
 * user's type chooses the tblMenuAccess rows that apply to the user.
 */
class UserType extends JPanel {
	private UserTypeModel userTypeModel = new UserTypeModel();
	private JTable userTypeTable = new JTable(userTypeModel);

	UserType() {
		userTypeTable.setPreferredScrollableViewportSize(new Dimension(400, 450));
		userTypeTable.setShowHorizontalLines(false);
		setColumnCells();
		setLayout(new BorderLayout(0, 10));
		add(new JScrollPane(userTypeTable), BorderLayout.CENTER);
		setBorder(new EmptyBorder(10, 150, 5, 150));
	}

	/**
	 * Needed again after every model reload, because the rebuilt columns lose their renderers.
	 */
	private void setColumnCells() {
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User type name");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		userTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		CellEditor editor = new CellEditor(new TextField());
		editor.setClickCountToStart(Params.editTableCellClickCount);
		userTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	private void stopEditing() {
		if (userTypeTable.isEditing()) {
			((DefaultCellEditor) userTypeTable.getCellEditor()).stopCellEditing();
		}
	}

	public void init() {
		find();
	}

	public void clear() {
		userTypeModel.clear();
		setColumnCells();
	}

	public void find() {
		try {
			userTypeModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnCells();
		if (userTypeModel.getRowCount() < 1) {
			Params.navigation.setStatus("No matching entries found");
		} else {
			userTypeTable.addRowSelectionInterval(0, 0);
		}
	}

	/**
	 * The new row goes just below the selected row, or at the top when nothing is selected.
	 */
	public void add() {
		stopEditing();
		int rowId = 0;
		if (userTypeTable.getSelectedRowCount() > 0) {
			rowId = userTypeTable.getSelectedRow() + 1;
		}
		userTypeModel.addRow(rowId);
		setColumnCells();
		userTypeTable.addRowSelectionInterval(rowId, rowId);
		final int row = rowId;
		// The edit is deferred so it starts after the current event is finished.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				userTypeTable.editCellAt(row, 0);
				userTypeTable.requestFocus();
			}
		});
	}

	public void save() throws Exception {
		stopEditing();
		userTypeModel.save();
	}

	/**
	 * Deletes from the highest selected row down, so the indices still to be deleted do not
	 * shift. A type still given to a user or to menu access rows is refused.
	 */
	public void delete() throws Exception {
		stopEditing();
		if (userTypeTable.getSelectedRowCount() == 0) {
			throw new Exception("No Row Selected");
		}
		int[] selectRows = userTypeTable.getSelectedRows();
		for (int i = selectRows.length - 1; i >= 0; i--) {
			userTypeModel.deleteRow(selectRows[i]);
		}
		userTypeTable.clearSelection();
		if (userTypeModel.getRowCount() > 0) {
			// Selects the row above the first selected one, clamped to the table: deleting rows 0
			// and 1 selects row 0.
			int rowId = Math.max(0, Math.min(selectRows[0] - 1, userTypeModel.getRowCount() - 1));
			userTypeTable.addRowSelectionInterval(rowId, rowId);
		}
	}

	public boolean modified() {
		return userTypeModel.modified();
	}

	/**
	 * Shared with UserDetails. The message reads as the driver's message, then the SQL state in
	 * brackets, then the vendor error code.
	 */
	static Exception dbError(SQLException ex) {
		return new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}

	/**
	 * True when the query, run with the one ID parameter, returns a row.
	 */
	static boolean exists(String query, Object value) throws Exception {
		try {
			PreparedStatement ps = Params.db.prepareStatement(query);
			// setObject lets the same method take both the String user IDs and the Long type IDs.
			ps.setObject(1, value);
			ResultSet resultSet = ps.executeQuery();
			boolean found = resultSet.next();
			resultSet.close();
			ps.close();
			return found;
		} catch (SQLException ex) {
			throw dbError(ex);
		}
	}

	// Inner class for the data: rows hold the names, keys the Long IDs (null until saved).
	class UserTypeModel extends AbstractTableModel {
		Vector<String> rows = new Vector<String>();
		Vector<Long> keys = new Vector<Long>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public void executeQuery() throws Exception {
			clear();
			try {
				// Ordered by name, as in the UserDetails dropdown. UserDetails reads this table
				// itself in its init, so changes made here reach its dropdown only then.
				ResultSet resultSet = Params.db_statement.executeQuery(" select ID, Name from tblUserType order by Name");
				while (resultSet.next()) {
					keys.addElement(new Long(resultSet.getLong(1)));
					String name = resultSet.getString(2);
					rows.addElement(name == null ? "" : name.trim());
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw dbError(ex);
			}
			fireTableChanged(null);
		}

		public void clear() {
			rows = new Vector<String>();
			keys = new Vector<Long>();
			modifiedRows = new Vector<Integer>();
			fireTableChanged(null);
		}

		/**
		 * Inserts a blank row at rowId and marks it modified; stored indices at or after rowId are
		 * shifted up first so they still point at the same rows.
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				if (modifiedRows.elementAt(i).intValue() >= rowId) {
					modifiedRows.setElementAt(new Integer(modifiedRows.elementAt(i).intValue() + 1), i);
				}
			}
			rows.insertElementAt("", rowId);
			keys.insertElementAt(null, rowId);
			modifiedRows.addElement(new Integer(rowId));
			fireTableChanged(null);
		}

		public void deleteRow(int rowId) throws Exception {
			// A null ID is a row never saved, which is removed from memory only.
			Long ID = keys.elementAt(rowId);
			if (ID != null) {
				// Both checks run before the delete, so a type still referenced stays both in
				// tblUserType and on screen.
				if (exists(" select 0 from tblUser where UserTypeID = ?", ID)) {
					throw new Exception("User type '" + rows.elementAt(rowId) + "' has been assigned to one or more user(s)");
				}
				if (exists(" select 0 from tblMenuAccess where UserType = ?", ID)) {
					throw new Exception("User type '" + rows.elementAt(rowId) + "' has menu access entries; remove them in Menu Access first");
				}
				try {
					PreparedStatement ps = Params.db.prepareStatement(" delete from tblUserType where ID = ?");
					ps.setLong(1, ID.longValue());
					ps.executeUpdate();
					ps.close();
				} catch (SQLException ex) {
					throw dbError(ex);
				}
			}
			// Keeps modifiedRows aligned after the removal: {1, 3, 5} less row 3 becomes {1, 4}.
			modifiedRows.remove(new Integer(rowId));
			for (int i = 0; i < modifiedRows.size(); i++) {
				if (modifiedRows.elementAt(i).intValue() > rowId) {
					modifiedRows.setElementAt(new Integer(modifiedRows.elementAt(i).intValue() - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes every modified row. A row without an ID gets one from IDGenerator, kept in keys;
		 * a row whose update finds nothing (its insert was rolled back) is inserted again under
		 * its ID. The list of modified rows is cleared only when all are written.
		 */
		public void save() throws Exception {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int rowId = modifiedRows.elementAt(i).intValue();
				// The name is stored trimmed.
				String name = rows.elementAt(rowId).trim();
				if (name.equals("")) {
					throw new Exception("Please enter a user type name");
				}
				if (keys.elementAt(rowId) == null) {
					// The new ID goes into keys before the write, so a failed save that is retried
					// reuses it instead of drawing another.
					keys.setElementAt(new Long(IDGenerator.getID("tblUserType", "ID")), rowId);
				}
				long ID = keys.elementAt(rowId).longValue();
				try {
					PreparedStatement ps = Params.db.prepareStatement(" update tblUserType set Name = ? where ID = ?");
					ps.setString(1, name);
					ps.setLong(2, ID);
					// Zero rows updated means the ID is not in the table yet, which holds for
					// every new row.
					if (ps.executeUpdate() == 0) {
						ps.close();
						ps = Params.db.prepareStatement(" insert into tblUserType (ID, Name) values (?, ?)");
						ps.setLong(1, ID);
						ps.setString(2, name);
						ps.executeUpdate();
					}
					ps.close();
				} catch (SQLException ex) {
					throw dbError(ex);
				}
			}
			modifiedRows = new Vector<Integer>();
		}

		public boolean modified() {
			return !modifiedRows.isEmpty();
		}

		public int getColumnCount() {
			return 1;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			return "User Type";
		}

		public Class getColumnClass(int column) {
			return String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public Object getValueAt(int row, int column) {
			return rows.elementAt(row);
		}

		public void setValueAt(Object value, int row, int column) {
			// Each row is recorded once. A null value is stored as "".
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			rows.setElementAt(value == null ? "" : value.toString(), row);
			fireTableCellUpdated(row, column);
		}
	}
}
