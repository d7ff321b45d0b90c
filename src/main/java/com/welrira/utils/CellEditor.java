package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Table cell editor on a text field or a check box, whose key listeners go to the editing
 * component.
 */
public class CellEditor extends DefaultCellEditor {

	public CellEditor(JTextField textField) {
		super(textField);
	}

	public CellEditor(JCheckBox checkBox) {
		super(checkBox);
	}

	/**
	 * Adds the listener to the editing component, so it sees the keys typed while a cell is
	 * edited, Tab and Shift+Tab included.
	 */
	public void addKeyListener(KeyListener listener) {
		// editorComponent is the component given to the constructor, so the listener hears keys
		// only while that component has the focus.
		editorComponent.addKeyListener(listener);
	}
}
