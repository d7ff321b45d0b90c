/*
 * Lists the sessions recorded in tblUserActivity in a four-column table and deletes the selected
 * ones. find() reloads the model, applies the renderers again and selects the first row. delete()
 * passes each selected index to the model, which deletes the database row by the key at that index
 * and then removes both the row and the key, so the two vectors must stay the same length and
 * order.
 */
package com.welrira.coshh;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Read-only list of the sessions in tblUserActivity (one row per logon, removed at logout), like
 * Activities. Delete removes the selected sessions, for example ones left by a program that
 * ended without logging out.
 */
class LoggedOnUsers extends JPanel {
	private LoggedOnUsersModel loggedOnUsersModel = new LoggedOnUsersModel();
	private JTable loggedOnUsersTable = new JTable(loggedOnUsersModel);

	LoggedOnUsers() {
		loggedOnUsersTable.setPreferredScrollableViewportSize(new Dimension(600, 450));
		loggedOnUsersTable.setShowHorizontalLines(false);
		setColumnCells();
		setLayout(new BorderLayout(0, 10));
		add(new JScrollPane(loggedOnUsersTable), BorderLayout.CENTER);
		setBorder(new EmptyBorder(10, 100, 5, 100));
	}

	private void setColumnCells() {
		String[] tips = { "User ID", "User name", "Logon time", "Time logged on" };
		for (int column = 0; column < tips.length; column++) {
			MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
			renderer.setToolTipText(tips[column]);
			// User ID and name are left-aligned; logon and duration are centred.
			renderer.setHorizontalAlignment(column < 2 ? MyDefaultCellRenderer.LEFT : MyDefaultCellRenderer.CENTER);
			loggedOnUsersTable.getColumnModel().getColumn(column).setCellRenderer(renderer);
		}
	}

	public void init() {
		find();
	}

	public void clear() {
		loggedOnUsersModel.clear();
		setColumnCells();
	}

	public void find() {
		try {
			loggedOnUsersModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// JTable rebuilds its columns when the model fires a null event, which drops the
		// renderers, so they must be set again after every reload.
		setColumnCells();
		// A failed query has already cleared the model, so it also ends with this status.
		if (loggedOnUsersModel.getRowCount() < 1) {
			Params.navigation.setStatus("No matching entries found");
		} else {
			loggedOnUsersTable.addRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Deletes the selected sessions from the highest row down; Navigation commits.
	 */
	public void delete() throws Exception {
		if (loggedOnUsersTable.getSelectedRowCount() == 0) {
			throw new Exception("No Row Selected");
		}
		int[] selectRows = loggedOnUsersTable.getSelectedRows();
		// Deleting from the highest index keeps the lower indices valid, e.g. with rows 2 and 5
		// selected, removing 5 first leaves row 2 where it was.
		for (int i = selectRows.length - 1; i >= 0; i--) {
			loggedOnUsersModel.deleteRow(selectRows[i]);
		}
		loggedOnUsersTable.clearSelection();
		if (loggedOnUsersModel.getRowCount() > 0) {
			// Selects the row above the first deleted one, clamped to the list, e.g. deleting rows
			// 3 and 4 of 6 leaves 4 rows and selects row 2; deleting from row 0 selects row 0.
			int rowId = Math.max(0, Math.min(selectRows[0] - 1, loggedOnUsersModel.getRowCount() - 1));
			loggedOnUsersTable.addRowSelectionInterval(rowId, rowId);
		}
	}

	/**
	 * The panel has no editable fields, so there is never anything to save.
	 */
	public boolean modified() {
		return false;
	}

	// Inner class for the data: rows hold the four shown values; keys hold {UserID, Logon} of
	// the session at the same index.
	class LoggedOnUsersModel extends AbstractTableModel {
		String[] columnNames = { "User ID", "User Name", "Logon", "Duration" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		/**
		 * The logon shows in the system date format with the time; the duration runs to the
		 * database's current time.
		 */
		public void executeQuery() throws Exception {
			clear();
			// Taken once, so every duration is measured to the same instant.
			long now = Params.getCurrentTime().getTimeInMillis();
			LightDateField logonDate = new LightDateField();
			logonDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			try {
				// The left join keeps sessions whose user is no longer in tblUser; their name
				// shows as empty.
				ResultSet resultSet = Params.db_statement.executeQuery(
						" select tblUserActivity.UserID, tblUser.UserName, tblUserActivity.Logon"
						+ " from tblUserActivity left join tblUser on tblUser.UserID = tblUserActivity.UserID"
						+ " order by tblUserActivity.Logon");
				while (resultSet.next()) {
					String userID = resultSet.getString(1);
					String userName = resultSet.getString(2);
					Timestamp logon = resultSet.getTimestamp(3);
					Calendar logonTime = Calendar.getInstance();
					logonTime.setTime(logon);
					logonDate.setDate(logonTime);
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(userID == null ? "" : userID.trim());
					newRow.addElement(userName == null ? "" : userName.trim());
					// Hours, minutes and seconds are zero-padded, e.g. 9:05:03 with ':' as the
					// delimiter shows "09:05:03".
					newRow.addElement(logonDate.getText() + " " + String.format("%02d%c%02d%c%02d",
							logonTime.get(Calendar.HOUR_OF_DAY), Params.timeDelimiter, logonTime.get(Calendar.MINUTE),
							Params.timeDelimiter, logonTime.get(Calendar.SECOND)));
					// Elapsed whole seconds, e.g. a logon 90 s before now gives formatTime(90); a
					// logon later than now shows 0.
					newRow.addElement(Params.formatTime(Math.max(0, (now - logon.getTime()) / 1000)));
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					// The key keeps the untrimmed ID and the exact Timestamp so deleteRow matches
					// the stored row, while the shown values are trimmed.
					newKey.addElement(userID);
					newKey.addElement(logon);
					keys.addElement(newKey);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw UserType.dbError(ex);
			}
			// A null event tells JTable the whole table changed.
			fireTableChanged(null);
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			fireTableChanged(null);
		}

		public void deleteRow(int rowId) throws Exception {
			try {
				PreparedStatement ps = Params.db.prepareStatement(" delete from tblUserActivity where UserID = ? and Logon = ?");
				ps.setString(1, (String) keys.elementAt(rowId).elementAt(0));
				ps.setTimestamp(2, (Timestamp) keys.elementAt(rowId).elementAt(1));
				ps.executeUpdate();
				ps.close();
			} catch (SQLException ex) {
				throw UserType.dbError(ex);
			}
			// Row and key are removed only after the database delete succeeded, so a failure
			// leaves the list matching the table.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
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
			// Every shown value, duration included, is a String.
			return String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public Object getValueAt(int row, int column) {
			return rows.elementAt(row).elementAt(column);
		}
	}
}
