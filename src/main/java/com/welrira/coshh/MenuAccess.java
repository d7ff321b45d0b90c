package com.welrira.coshh;

import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Security screen for tblMenuAccess: which configurable menu items a user type may use. A row in
 * tblMenuAccess grants access; Params.setupMenuItemAccess and Navigation.setMenuItemAccess
 * disable every configurable item that has no row for the user's type (SYSTEM gets them all).
 * Add ticks the selected items, Delete removes their access at once, Save writes the ticks.
 */
class MenuAccess extends JPanel {
	private MenuAccessModel menuAccessModel = new MenuAccessModel();
	private JTable menuAccessTable = new JTable(menuAccessModel);
	private JComboBox userType = new JComboBox();
	/**
	 * Index-aligned with the combo items: entry i is the ID of the type shown at index i.
	 */
	private Vector<Integer> userTypeIDs = new Vector<Integer>();
	// Index of the user type whose ticks are shown, so reselecting it does not reload
	private int currentUserTypeIndex = -1;
	// Set while init fills the combo, whose selection events must not reload the table
	private boolean loading = false;

	MenuAccess() {
		menuAccessTable.setPreferredScrollableViewportSize(new Dimension(550, 420));
		menuAccessTable.setShowHorizontalLines(false);
		setColumnCells();

		userType.setEditable(false);
		userType.setBackground(Color.white);
		userType.setFont(userType.getFont().deriveFont(Font.PLAIN));
		userType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Selecting the type already shown does nothing.
				if (!loading && userType.getSelectedIndex() != currentUserTypeIndex) {
					// Unsaved ticks of the type being left are offered for saving first
					if (!Params.navigation.saveModifications()) {
						// Restoring the old index fires this listener again, but it then equals
						// currentUserTypeIndex, so nothing reloads.
						userType.setSelectedIndex(currentUserTypeIndex);
						return;
					}
					find();
				}
			}
		});
		JPanel userTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		userTypePanel.add(new JLabel("User type:"));
		userTypePanel.add(userType);

		setLayout(new BorderLayout(0, 10));
		add(userTypePanel, BorderLayout.NORTH);
		add(new JScrollPane(menuAccessTable), BorderLayout.CENTER);
		setBorder(new EmptyBorder(10, 100, 5, 100));
	}

	private void setColumnCells() {
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Access");
		menuAccessTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);
		JCheckBox selected = new JCheckBox();
		selected.setHorizontalAlignment(JLabel.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(selected);
		checkBoxEditor.setClickCountToStart(1);
		menuAccessTable.getColumnModel().getColumn(0).setCellEditor(checkBoxEditor);
		menuAccessTable.getColumnModel().getColumn(0).setPreferredWidth(60);
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Menu item");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		menuAccessTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		menuAccessTable.getColumnModel().getColumn(1).setPreferredWidth(490);
	}

	private void stopEditing() {
		if (menuAccessTable.isEditing()) {
			((CellEditor) menuAccessTable.getCellEditor()).stopCellEditing();
		}
	}

	/**
	 * Loads the user types and the menu items Navigation built, then the first type's ticks.
	 */
	public void init() {
		// Clearing and filling the combo fires selection events; with loading set they are ignored
		// and find runs once at the end.
		loading = true;
		userType.removeAllItems();
		userTypeIDs.removeAllElements();
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(" select ID, Name from tblUserType order by Name");
			while (resultSet.next()) {
				userTypeIDs.addElement(new Integer(resultSet.getInt(1)));
				String name = resultSet.getString(2);
				userType.addItem(name == null ? "" : name.trim());
			}
			resultSet.close();
		} catch (SQLException ex) {
			// On an error the combo keeps the types read before it.
			JOptionPane.showMessageDialog(Params.frame, UserType.dbError(ex).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		loading = false;
		if (userType.getItemCount() == 0) {
			Params.navigation.setStatus("No user types have been set up");
		}
		// With no types the index is -1, so the table is left empty.
		find();
	}

	public void clear() {
		menuAccessModel.clear();
		// fireTableChanged(null) rebuilds the columns, so their renderers and editor are set
		// again.
		setColumnCells();
	}

	/**
	 * Shows every configurable menu item, ticked when the selected type has a row for it.
	 * Rows match on menu and item name only, as Navigation matches them.
	 */
	public void find() {
		// executeQuery and writeRow read this index, so it is set before the query runs.
		currentUserTypeIndex = userType.getSelectedIndex();
		try {
			menuAccessModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnCells();
	}

	public void save() throws Exception {
		// A tick still being edited reaches modifiedRows before they are written.
		stopEditing();
		menuAccessModel.save();
	}

	/**
	 * Ticks the selected items; Save writes them.
	 */
	public void add() throws Exception {
		stopEditing();
		int[] selectRows = menuAccessTable.getSelectedRows();
		if (selectRows.length == 0) {
			throw new Exception("No Row Selected");
		}
		for (int i = 0; i < selectRows.length; i++) {
			// Only marks the rows as changed; nothing is written until Save.
			menuAccessModel.setValueAt(Boolean.TRUE, selectRows[i], 0);
		}
	}

	/**
	 * Removes the selected type's access to the selected items; Navigation commits.
	 */
	public void delete() throws Exception {
		stopEditing();
		int[] selectRows = menuAccessTable.getSelectedRows();
		if (selectRows.length == 0) {
			throw new Exception("No Row Selected");
		}
		for (int i = 0; i < selectRows.length; i++) {
			// Each row is written as it goes, so an error part way leaves the earlier rows already
			// deleted on the uncommitted connection.
			menuAccessModel.deleteRow(selectRows[i]);
		}
	}

	public boolean modified() {
		return menuAccessModel.modified();
	}

	// Inner class for the data: rows hold {Boolean access, menu item path}; items hold the
	// matching Navigation vector {path, menu name, menu item name} at the same index.
	class MenuAccessModel extends AbstractTableModel {
		String[] columnNames = { "Access", "Menu Item" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector> items = new Vector<Vector>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public void executeQuery() throws Exception {
			// Clearing also drops unsaved ticks; the combo listener offers to save them before
			// calling find.
			clear();
			if (currentUserTypeIndex < 0) {
				return;
			}
			Vector<String> granted = new Vector<String>();
			try {
				PreparedStatement ps = Params.db.prepareStatement(" select MenuName, MenuItemName from tblMenuAccess where UserType = ?");
				ps.setInt(1, userTypeIDs.elementAt(currentUserTypeIndex).intValue());
				ResultSet resultSet = ps.executeQuery();
				while (resultSet.next()) {
					// Both names are trimmed and joined with "|", so "File " and "Open" give
					// "File|Open"; the table's names are compared untrimmed.
					granted.addElement(trim(resultSet.getString(1)) + "|" + trim(resultSet.getString(2)));
				}
				resultSet.close();
				ps.close();
			} catch (SQLException ex) {
				throw UserType.dbError(ex);
			}
			Vector<Vector> menuItems = Params.navigation.configurableAccessMenuItems;
			for (int i = 0; i < menuItems.size(); i++) {
				Vector item = menuItems.elementAt(i);
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(new Boolean(granted.contains(item.elementAt(1) + "|" + item.elementAt(2))));
				newRow.addElement(item.elementAt(0));
				rows.addElement(newRow);
				items.addElement(item);
			}
			fireTableChanged(null);
		}

		private String trim(String value) {
			return value == null ? "" : value.trim();
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			items = new Vector<Vector>();
			modifiedRows = new Vector<Integer>();
			fireTableChanged(null);
		}

		/**
		 * Writes the ticks of the changed items.
		 */
		public void save() throws Exception {
			for (int i = 0; i < modifiedRows.size(); i++) {
				writeRow(modifiedRows.elementAt(i).intValue());
			}
			// Cleared only when every write has succeeded.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Takes the item's access away, at once.
		 */
		public void deleteRow(int rowId) throws Exception {
			// Unticked first, so writeRow only deletes.
			rows.elementAt(rowId).setElementAt(Boolean.FALSE, 0);
			writeRow(rowId);
			// Passing an Integer selects Vector.remove(Object), which removes the row number, not
			// the element at that index.
			modifiedRows.remove(new Integer(rowId));
			fireTableCellUpdated(rowId, 0);
		}

		/**
		 * Deletes the type's rows for the item and inserts one row if it is ticked, so writing
		 * twice changes nothing the second time.
		 */
		private void writeRow(int rowId) throws Exception {
			if (currentUserTypeIndex < 0) {
				throw new Exception("Please choose a user type");
			}
			int userTypeID = userTypeIDs.elementAt(currentUserTypeIndex).intValue();
			Vector item = items.elementAt(rowId);
			try {
				PreparedStatement ps = Params.db.prepareStatement(" delete from tblMenuAccess where UserType = ? and MenuName = ? and MenuItemName = ?");
				ps.setInt(1, userTypeID);
				ps.setString(2, (String) item.elementAt(1));
				ps.setString(3, (String) item.elementAt(2));
				ps.executeUpdate();
				ps.close();
				// Rows are deleted first so an item never has two rows for a type; the insert runs
				// only for a ticked item.
				if (((Boolean) getValueAt(rowId, 0)).booleanValue()) {
					ps = Params.db.prepareStatement(" insert into tblMenuAccess (UserType, MenuName, MenuItemName, MenuItemPath) values (?, ?, ?, ?)");
					ps.setInt(1, userTypeID);
					ps.setString(2, (String) item.elementAt(1));
					ps.setString(3, (String) item.elementAt(2));
					// The path is stored too, but matching uses only the menu and item names.
					ps.setString(4, (String) item.elementAt(0));
					ps.executeUpdate();
					ps.close();
				}
			} catch (SQLException ex) {
				throw UserType.dbError(ex);
			}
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
			return column == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}

		public Object getValueAt(int row, int column) {
			return rows.elementAt(row).elementAt(column);
		}

		public void setValueAt(Object value, int row, int column) {
			// Each row number is listed once, so save writes it once.
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			rows.elementAt(row).setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
