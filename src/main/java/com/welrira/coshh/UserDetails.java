package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Security screen "System Users" (tblUser: UserID, UserName, Password, UserTypeID), edited in
 * place like Stage. The filter fields above the table narrow Find, as RiskPhrases' search does.
 * A user ID is the key other tables store, so it can be typed only on a row not yet saved.
 * A password is saved as its hash (Logon.hashPassword) and never shown: a stored user's password
 * cell starts blank, and left blank keeps the stored password.
 */
class UserDetails extends JPanel {
	private UserDetailsModel userDetailsModel = new UserDetailsModel();
	private JTable userDetailsTable = new JTable(userDetailsModel);
	private TextField filterUserID = new TextField(10);
	private TextField filterUserName = new TextField(25);

	/**
	 * Index-aligned: the dropdown shows userTypeNames, index 0 is the blank "no type" entry with
	 * ID 0. The vector is refilled in place so the dropdown editor keeps seeing it.
	 */
	private Vector<String> userTypeNames = new Vector<String>();
	private Vector<Integer> userTypeIDs = new Vector<Integer>();

	UserDetails() {
		userDetailsTable.setPreferredScrollableViewportSize(new Dimension(650, 420));
		userDetailsTable.setShowHorizontalLines(false);
		setColumnCells();

		JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("User ID:"));
		filterPanel.add(filterUserID);
		filterPanel.add(new JLabel("  User name:"));
		filterPanel.add(filterUserName);

		setLayout(new BorderLayout(0, 10));
		add(filterPanel, BorderLayout.NORTH);
		add(new JScrollPane(userDetailsTable), BorderLayout.CENTER);
		setBorder(new EmptyBorder(10, 100, 5, 100));
	}

	private void setColumnCells() {
		String[] tips = { "User ID", "User name", "Password", "User type" };
		for (int column = 0; column < 4; column++) {
			MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
			renderer.setToolTipText(tips[column]);
			renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
			userDetailsTable.getColumnModel().getColumn(column).setCellRenderer(renderer);
		}
		// The password shows as one star per character
		userDetailsTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				super.setValue(value == null ? "" : value.toString().replaceAll(".", "*"));
			}
		});
		CellEditor editor = new CellEditor(new TextField());
		editor.setClickCountToStart(Params.editTableCellClickCount);
		userDetailsTable.getColumnModel().getColumn(0).setCellEditor(editor);
		editor = new CellEditor(new TextField());
		editor.setClickCountToStart(Params.editTableCellClickCount);
		userDetailsTable.getColumnModel().getColumn(1).setCellEditor(editor);
		editor = new CellEditor(new JPasswordField());
		editor.setClickCountToStart(Params.editTableCellClickCount);
		userDetailsTable.getColumnModel().getColumn(2).setCellEditor(editor);
		DropdownCellEditor userTypeEditor = new DropdownCellEditor(userTypeNames);
		userTypeEditor.getComponent().setFont(userTypeEditor.getComponent().getFont().deriveFont(11.0f));
		userDetailsTable.getColumnModel().getColumn(3).setCellEditor(userTypeEditor);
	}

	private void stopEditing() {
		if (userDetailsTable.isEditing()) {
			userDetailsTable.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Loads the user type choices, then the users.
	 */
	public void init() {
		userTypeNames.removeAllElements();
		userTypeIDs.removeAllElements();
		userTypeNames.addElement("");
		userTypeIDs.addElement(new Integer(0));
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(" select ID, Name from tblUserType order by Name");
			while (resultSet.next()) {
				userTypeIDs.addElement(new Integer(resultSet.getInt(1)));
				String name = resultSet.getString(2);
				userTypeNames.addElement(name == null ? "" : name.trim());
			}
			resultSet.close();
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(Params.frame, UserType.dbError(ex).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		find();
	}

	public void clearFilter() {
		filterUserID.setText("");
		filterUserName.setText("");
	}

	public void clear() {
		userDetailsModel.clear();
		setColumnCells();
	}

	public void find() {
		try {
			userDetailsModel.executeQuery(filterUserID.getText().trim(), filterUserName.getText().trim());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnCells();
		if (userDetailsModel.getRowCount() < 1) {
			Params.navigation.setStatus("No matching entries found");
		} else {
			userDetailsTable.addRowSelectionInterval(0, 0);
		}
	}

	/**
	 * The new row goes just below the selected row, or at the top when nothing is selected.
	 */
	public void add() {
		stopEditing();
		int rowId = 0;
		if (userDetailsTable.getSelectedRowCount() > 0) {
			rowId = userDetailsTable.getSelectedRow() + 1;
		}
		userDetailsModel.addRow(rowId);
		setColumnCells();
		userDetailsTable.addRowSelectionInterval(rowId, rowId);
		final int row = rowId;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				userDetailsTable.editCellAt(row, 0);
				userDetailsTable.requestFocus();
			}
		});
	}

	public void save() throws Exception {
		stopEditing();
		userDetailsModel.save();
	}

	public void delete() throws Exception {
		stopEditing();
		if (userDetailsTable.getSelectedRowCount() == 0) {
			throw new Exception("No Row Selected");
		}
		int[] selectRows = userDetailsTable.getSelectedRows();
		for (int i = selectRows.length - 1; i >= 0; i--) {
			userDetailsModel.deleteRow(selectRows[i]);
		}
		userDetailsTable.clearSelection();
		if (userDetailsModel.getRowCount() > 0) {
			int rowId = Math.max(0, Math.min(selectRows[0] - 1, userDetailsModel.getRowCount() - 1));
			userDetailsTable.addRowSelectionInterval(rowId, rowId);
		}
	}

	public boolean modified() {
		return userDetailsModel.modified();
	}

	// Inner class for the data: each row is {UserID, UserName, Password, user type name}, and a
	// row read from tblUser holds its stored password after them; keys hold the saved UserID, or
	// null for a row not yet saved.
	class UserDetailsModel extends AbstractTableModel {
		String[] columnNames = { "User ID", "User Name", "Password", "User Type" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<String> keys = new Vector<String>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * Empty filter values are left out; the others match any part of the column.
		 */
		public void executeQuery(String userID, String userName) throws Exception {
			clear();
			String whereClause = "";
			Vector<String> whereValues = new Vector<String>();
			if (!userID.equals("")) {
				whereClause = " where UserID like ?";
				whereValues.addElement("%" + userID + "%");
			}
			if (!userName.equals("")) {
				whereClause += (whereClause.equals("") ? " where" : " and") + " UserName like ?";
				whereValues.addElement("%" + userName + "%");
			}
			try {
				PreparedStatement ps = Params.db.prepareStatement(" select UserID, UserName, Password, UserTypeID from tblUser" + whereClause + " order by UserID");
				for (int i = 0; i < whereValues.size(); i++) {
					ps.setString(i + 1, whereValues.elementAt(i));
				}
				ResultSet resultSet = ps.executeQuery();
				while (resultSet.next()) {
					Vector<Object> newRow = new Vector<Object>();
					for (int column = 1; column <= 2; column++) {
						String value = resultSet.getString(column);
						newRow.addElement(value == null ? "" : value.trim());
					}
					newRow.addElement("");
					int index = userTypeIDs.indexOf(new Integer(resultSet.getInt(4)));
					newRow.addElement(index > 0 ? userTypeNames.elementAt(index) : "");
					newRow.addElement(resultSet.getString(3));
					rows.addElement(newRow);
					keys.addElement((String) newRow.elementAt(0));
				}
				resultSet.close();
				ps.close();
			} catch (SQLException ex) {
				throw UserType.dbError(ex);
			}
			fireTableChanged(null);
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<String>();
			modifiedRows = new Vector<Integer>();
			fireTableChanged(null);
		}

		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				if (modifiedRows.elementAt(i).intValue() >= rowId) {
					modifiedRows.setElementAt(new Integer(modifiedRows.elementAt(i).intValue() + 1), i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			for (int column = 0; column < 4; column++) {
				newRow.addElement("");
			}
			rows.insertElementAt(newRow, rowId);
			keys.insertElementAt(null, rowId);
			modifiedRows.addElement(new Integer(rowId));
			fireTableChanged(null);
		}

		public void deleteRow(int rowId) throws Exception {
			if (keys.elementAt(rowId) != null) {
				try {
					PreparedStatement ps = Params.db.prepareStatement(" delete from tblUser where UserID = ?");
					ps.setString(1, keys.elementAt(rowId));
					ps.executeUpdate();
					ps.close();
				} catch (SQLException ex) {
					throw UserType.dbError(ex);
				}
			}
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
		 * Writes every modified row; the first invalid row aborts the save. A new row's user ID
		 * must not be in tblUser yet; once inserted, the ID becomes the row's key. A row whose
		 * update finds nothing (its insert was rolled back) is inserted again.
		 */
		public void save() throws Exception {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int rowId = modifiedRows.elementAt(i).intValue();
				String userID = ((String) getValueAt(rowId, 0)).trim();
				String userName = ((String) getValueAt(rowId, 1)).trim();
				String password = (String) getValueAt(rowId, 2);
				int index = userTypeNames.indexOf(getValueAt(rowId, 3));
				if (userID.equals("")) {
					throw new Exception("Please enter a user ID");
				}
				if (userID.length() > 10) {
					throw new Exception("User ID '" + userID + "' is longer than 10 characters");
				}
				if (userName.equals("")) {
					throw new Exception("Please enter a user name for user ID '" + userID + "'");
				}
				if (keys.elementAt(rowId) == null
						&& UserType.exists(" select 0 from tblUser where UserID = ?", userID)) {
					throw new Exception("User ID '" + userID + "' already exists");
				}
				password = password.equals("") && rows.elementAt(rowId).size() > 4
						? (String) rows.elementAt(rowId).elementAt(4) : Logon.hashPassword(password);
				try {
					PreparedStatement ps = Params.db.prepareStatement(" update tblUser set UserName = ?, Password = ?, UserTypeID = ? where UserID = ?");
					if (keys.elementAt(rowId) == null || setUser(ps, userName, password, index, userID) == 0) {
						ps.close();
						ps = Params.db.prepareStatement(" insert into tblUser (UserName, Password, UserTypeID, UserID) values (?, ?, ?, ?)");
						setUser(ps, userName, password, index, userID);
						keys.setElementAt(userID, rowId);
					}
					ps.close();
				} catch (SQLException ex) {
					throw UserType.dbError(ex);
				}
			}
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Binds the four values in the order both statements take them and runs the statement.
		 * No user type is written as NULL.
		 */
		private int setUser(PreparedStatement ps, String userName, String password, int index, String userID) throws SQLException {
			ps.setString(1, userName);
			ps.setString(2, password);
			if (index > 0) {
				ps.setInt(3, userTypeIDs.elementAt(index).intValue());
			} else {
				ps.setNull(3, Types.INTEGER);
			}
			ps.setString(4, userID);
			return ps.executeUpdate();
		}

		public boolean modified() {
			return !modifiedRows.isEmpty();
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

		public boolean isCellEditable(int row, int column) {
			return column != 0 || keys.elementAt(row) == null;
		}

		public Object getValueAt(int row, int column) {
			return rows.elementAt(row).elementAt(column);
		}

		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			rows.elementAt(row).setElementAt(value == null ? "" : value.toString(), column);
			fireTableCellUpdated(row, column);
		}
	}
}
