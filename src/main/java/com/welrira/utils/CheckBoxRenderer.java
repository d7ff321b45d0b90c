/*
 * Draws Boolean table cells as check boxes; each call returns this same component, so it resets
 * the colours and the tick for every cell before the table paints it.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a Boolean cell as a centred check box, ticked for Boolean.TRUE.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

	public CheckBoxRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		// Makes the background colours set for each cell actually get painted.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		// A null or non-Boolean value shows unticked.
		setSelected(Boolean.TRUE.equals(value));
		return this;
	}
}
