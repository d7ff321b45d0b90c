package com.welrira.utils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell's text over several lines: line breaks are kept and long lines wrap at word
 * boundaries to the column width. As many lines show as the row height allows.
 */
public class MultiLineCellRenderer extends JTextArea implements TableCellRenderer {

	/**
	 * The flags are those of MultiLineCellEditor (editable, popup). A renderer only draws:
	 * editable sets the text area's editable state and popup has no effect here.
	 */
	public MultiLineCellRenderer(boolean editable, boolean popup) {
		setEditable(editable);
		setLineWrap(true);
		setWrapStyleWord(true);
		// The text area must be opaque, or the selection and table backgrounds set below are not
		// painted.
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
	}

	/**
	 * One instance draws every cell, so the colours, font and text are all set on each call; a
	 * skipped setter would keep the previous cell's value.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setFont(table.getFont());
		setText(value == null ? "" : value.toString());
		return this;
	}
}
