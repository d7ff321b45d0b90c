package com.welrira.utils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell as text in a label held by a panel. The tooltip and alignment are set on the
 * label and the panel as soon as they are given, so a subclass that fills label itself and
 * returns labelPanel keeps them.
 */
public class MyDefaultCellRenderer implements TableCellRenderer, SwingConstants {
	/**
	 * Cells without the focus get this empty border in place of the look and feel's focus border.
	 */
	private static final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 2, 1, 2);

	protected JLabel label = new JLabel();
	protected JPanel labelPanel = new JPanel(new BorderLayout());

	public MyDefaultCellRenderer() {
		label.setOpaque(true);
		labelPanel.setOpaque(true);
		labelPanel.setBorder(noFocusBorder);
		labelPanel.add(label, BorderLayout.CENTER);
	}

	public void setToolTipText(String text) {
		label.setToolTipText(text);
		labelPanel.setToolTipText(text);
	}

	/**
	 * Takes LEFT, CENTER or RIGHT (SwingConstants).
	 */
	public void setHorizontalAlignment(int alignment) {
		label.setHorizontalAlignment(alignment);
	}

	/**
	 * One renderer serves every cell, so each call resets colours, border, font and text; nothing
	 * carries over from the cell drawn before.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (isSelected) {
			label.setForeground(table.getSelectionForeground());
			label.setBackground(table.getSelectionBackground());
		} else {
			label.setForeground(table.getForeground());
			label.setBackground(table.getBackground());
		}
		// The panel takes the label's colours so its border area matches the rest of the cell.
		labelPanel.setForeground(label.getForeground());
		labelPanel.setBackground(label.getBackground());

		// A look and feel may define no focus border. A focused cell then keeps the empty border.
		Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
		labelPanel.setBorder(hasFocus && focusBorder != null ? focusBorder : noFocusBorder);

		label.setFont(table.getFont());
		label.setText(value == null ? "" : value.toString());
		return labelPanel;
	}
}
