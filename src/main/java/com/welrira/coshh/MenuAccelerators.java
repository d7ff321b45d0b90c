package com.welrira.coshh;

import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Edit > Menu shortcuts: the current user's own accelerators (tblMenuShortcuts) for the menu
 * items Navigation lets be configured. Saving rebuilds the menu bar so they apply at once.
 * The stored code is (modifiers << 16) | keyCode, as MenuItemAccelerator reads it.
 */
class MenuAccelerators extends JPanel {
	/**
	 * Index-aligned: the dropdown shows keyNames, keyStrokes holds the matching stroke. Index 0 is
	 * "no shortcut". The keys the menus fix (Ctrl+L/T/F/S/P/W/D/E, Shift+Esc, Alt+F4, F1, Alt+F1)
	 * are not offered, nor F10, which opens the menu bar.
	 */
	private static Vector<String> keyNames = new Vector<String>();
	private static Vector<KeyStroke> keyStrokes = new Vector<KeyStroke>();
	static {
		// The empty entry at index 0 lets a row clear its key; both executeQuery and save skip
		// index 0, so it is never written.
		keyNames.addElement("");
		keyStrokes.addElement(null);
		for (int i = 1; i <= 9; i++) {
			keyNames.addElement("Ctrl+" + i);
			// VK_1 to VK_9 follow VK_0 in order, so VK_0 + 3 is the 3 key.
			keyStrokes.addElement(KeyStroke.getKeyStroke(KeyEvent.VK_0 + i, InputEvent.CTRL_DOWN_MASK));
		}
		for (int keyCode = KeyEvent.VK_A; keyCode <= KeyEvent.VK_Z; keyCode++) {
			// VK_A to VK_Z equal the characters 'A' to 'Z', so the cast gives the letter shown.
			keyNames.addElement("Ctrl+Shift+" + (char) keyCode);
			keyStrokes.addElement(KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		}
		// F2 to F12 without F10; VK_F1 to VK_F12 are consecutive, so i = 5 gives VK_F5.
		for (int i = 2; i <= 12; i++) {
			if (i != 10) {
				keyNames.addElement("F" + i);
				keyStrokes.addElement(KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i - 1, 0));
			}
		}
	}

	private MenuAcceleratorsModel menuAcceleratorsModel = new MenuAcceleratorsModel();
	private JTable menuAcceleratorsTable = new JTable(menuAcceleratorsModel);

	MenuAccelerators() {
		menuAcceleratorsTable.setPreferredScrollableViewportSize(new Dimension(550, 450));
		menuAcceleratorsTable.setShowHorizontalLines(false);
		setColumnCells();
		setLayout(new BorderLayout(0, 10));
		add(new JScrollPane(menuAcceleratorsTable), BorderLayout.CENTER);
		setBorder(new EmptyBorder(10, 100, 5, 100));
	}

	private void setColumnCells() {
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Menu item");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		menuAcceleratorsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		menuAcceleratorsTable.getColumnModel().getColumn(0).setPreferredWidth(400);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Shortcut key");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		menuAcceleratorsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		menuAcceleratorsTable.getColumnModel().getColumn(1).setPreferredWidth(150);
		DropdownCellEditor keyEditor = new DropdownCellEditor(keyNames);
		keyEditor.getComponent().setFont(keyEditor.getComponent().getFont().deriveFont(11.0f));
		menuAcceleratorsTable.getColumnModel().getColumn(1).setCellEditor(keyEditor);
	}

	/**
	 * Lists the configurable items of the menus as last built, with the user's stored keys.
	 */
	public void init() {
		menuAcceleratorsModel.executeQuery();
		// fireTableChanged(null) makes the JTable rebuild its columns, which drops the renderers
		// and the editor, so they are set again.
		setColumnCells();
	}

	/**
	 * Replaces the user's rows, then rebuilds the menu bar (createMenuBar reads the rows again on
	 * this uncommitted connection; Navigation commits). A key chosen for two items breaks the
	 * table's key (UserID, AcceleratorKey); the error is shown and Navigation rolls back.
	 */
	public void save() throws Exception {
		// The value still in the editor reaches the model before the rows are written.
		if (menuAcceleratorsTable.isEditing()) {
			menuAcceleratorsTable.getCellEditor().stopCellEditing();
		}
		menuAcceleratorsModel.save();
		// The new menu bar must be built and installed for the keys to take effect without
		// restarting.
		Params.navigation.createMenuBar();
		Params.frame.setJMenuBar(Params.navigation.getMenuBar());
		Params.frame.validate();
	}

	public boolean modified() {
		return menuAcceleratorsModel.modified();
	}

	// Inner class for the data: rows hold {menu item path, key name}; items hold the matching
	// Navigation vector {path, menu name, menu item name} at the same index.
	class MenuAcceleratorsModel extends AbstractTableModel {
		String[] columnNames = { "Menu Item", "Shortcut" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector> items = new Vector<Vector>();
		boolean modified = false;

		/**
		 * The stored keys are those the last createMenuBar read for this user
		 * (Params.menuItemAccelerators); they match the items on menu and item name only, as
		 * Navigation matches them.
		 */
		public void executeQuery() {
			rows = new Vector<Vector<Object>>();
			items = new Vector<Vector>();
			modified = false;
			Vector<Object> menuItems = Params.navigation.configurableAcceleratorMenuItems;
			for (int i = 0; i < menuItems.size(); i++) {
				Vector item = (Vector) menuItems.elementAt(i);
				String keyName = "";
				for (int a = 0; a < Params.menuItemAccelerators.size(); a++) {
					MenuItemAccelerator accelerator = Params.menuItemAccelerators.elementAt(a);
					if (accelerator.getMenuName().equals(item.elementAt(1)) && accelerator.getMenuItemName().equals(item.elementAt(2))) {
						// A stored key that is not offered gives -1, and a code of 0 gives a null
						// stroke at index 0; both show as no shortcut.
						int key = keyStrokes.indexOf(accelerator.getKeyStroke());
						if (key > 0) {
							keyName = keyNames.elementAt(key);
						}
						// Only the first stored row matching an item is used.
						break;
					}
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(item.elementAt(0));
				newRow.addElement(keyName);
				rows.addElement(newRow);
				items.addElement(item);
			}
			fireTableChanged(null);
		}

		public void save() throws Exception {
			try {
				// All of the user's rows are deleted first, so items left without a key lose their
				// row.
				PreparedStatement ps = Params.db.prepareStatement(" delete from tblMenuShortcuts where UserID = ?");
				ps.setString(1, Params.userID);
				ps.executeUpdate();
				ps.close();
				ps = Params.db.prepareStatement(" insert into tblMenuShortcuts (UserID, AcceleratorKey, MenuItemPath, MenuName, MenuItemName) values (?, ?, ?, ?, ?)");
				for (int row = 0; row < rows.size(); row++) {
					// "" is index 0 and is skipped, so an item without a key gets no row.
					int key = keyNames.indexOf(getValueAt(row, 1));
					if (key > 0) {
						KeyStroke keyStroke = keyStrokes.elementAt(key);
						Vector item = items.elementAt(row);
						ps.setString(1, Params.userID);
						// Modifiers go in the high 16 bits and the key code in the low 16; F5 with
						// no modifiers is stored as 116.
						ps.setInt(2, (keyStroke.getModifiers() << 16) | keyStroke.getKeyCode());
						ps.setString(3, (String) item.elementAt(0));
						ps.setString(4, (String) item.elementAt(1));
						ps.setString(5, (String) item.elementAt(2));
						ps.executeUpdate();
					}
				}
				ps.close();
			} catch (SQLException ex) {
				throw UserType.dbError(ex);
			}
			// Cleared only once every insert has run; a failure leaves the screen marked as
			// modified.
			modified = false;
		}

		public boolean modified() {
			return modified;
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
			return column == 1;
		}

		public Object getValueAt(int row, int column) {
			return rows.elementAt(row).elementAt(column);
		}

		public void setValueAt(Object value, int row, int column) {
			modified = true;
			// A null from the editor is stored as "", which save treats as no shortcut.
			rows.elementAt(row).setElementAt(value == null ? "" : value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
