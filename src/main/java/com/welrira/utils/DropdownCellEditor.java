package com.welrira.utils;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor choosing from a fixed drop-down list.
 */
public class DropdownCellEditor extends DefaultCellEditor {

	public DropdownCellEditor(String[] items) {
		// The array's items are copied into the combo box's model, so later changes to the array
		// are not offered.
		super(new JComboBox<String>(items));
	}

	/**
	 * The list is the given Vector itself (as JComboBox(Vector)), so items later put into the same
	 * Vector are offered too.
	 */
	public DropdownCellEditor(Vector<String> items) {
		super(new JComboBox<String>(items));
	}

	/**
	 * Adds the listener to the combo box, so it sees the keys pressed while a cell is edited.
	 */
	public void addKeyListener(KeyListener listener) {
		// The combo box is not editable, so it has the focus and the key events.
		editorComponent.addKeyListener(listener);
	}

	/**
	 * Adds the listener to the combo box; it is told when an item is chosen.
	 */
	public void addActionListener(ActionListener listener) {
		((JComboBox<?>) editorComponent).addActionListener(listener);
	}
}
