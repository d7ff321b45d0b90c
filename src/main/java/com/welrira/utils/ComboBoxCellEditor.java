package com.welrira.utils;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor on a combo box given by the caller, which may be editable with its own
 * ComboBoxEditor. Stopping the edit takes the editor's text when the combo box is editable.
 */
public class ComboBoxCellEditor extends DefaultCellEditor {

	public ComboBoxCellEditor(JComboBox comboBox) {
		// DefaultCellEditor adds its own action listener, so choosing an item ends the edit.
		super(comboBox);
	}
}
