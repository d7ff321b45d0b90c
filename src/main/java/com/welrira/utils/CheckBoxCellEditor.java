package com.welrira.utils;

import javax.swing.JCheckBox;

/**
 * Table cell editor on a check box. The edited value is a Boolean.
 */
public class CheckBoxCellEditor extends CellEditor {

	public CheckBoxCellEditor(JCheckBox checkBox) {
		// DefaultCellEditor on a check box returns a Boolean when the edit stops.
		super(checkBox);
	}
}
