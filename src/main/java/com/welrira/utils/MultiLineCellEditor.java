package com.welrira.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Table cell editor on a word-wrapping text area. Editing starts on a single click, and the
 * mouse and key listeners go to the text area, so a click or key on an edited cell reaches them.
 *
 * When not editable the text cannot be changed, and Enter stays in the text area (it does not
 * move the table to the next row), so key listeners can act on it. When popup is set, a
 * double-click opens the text in a larger dialog with the given title over parent; Ok there
 * puts the text back in the cell, Escape leaves it unchanged.
 */
public class MultiLineCellEditor extends DefaultCellEditor {
	private final JTextArea textArea = new JTextArea();

	public MultiLineCellEditor(final JFrame parent, final String title, final boolean editable, boolean popup) {
		// The text field only satisfies the superclass constructor.
		super(new JTextField());

		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(editable);
		textArea.setBorder(BorderFactory.createLineBorder(Color.black));
		if (!editable) {
			// This binding in the text area's own input map takes Enter before the table's
			// binding, so the selection stays on the row. The empty action leaves the text
			// unchanged.
			textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ignoreEnter");
			textArea.getActionMap().put("ignoreEnter", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
				}
			});
		}

		// DefaultCellEditor edits through its protected editorComponent and delegate, so replacing
		// both makes the text area the editor.
		editorComponent = textArea;
		delegate = new EditorDelegate() {
			public void setValue(Object value) {
				// A null value shows as empty text.
				textArea.setText(value == null ? "" : value.toString());
				// The caret goes to the start, so a long text shows its first lines rather than
				// its end.
				textArea.setCaretPosition(0);
			}

			public Object getCellEditorValue() {
				return textArea.getText();
			}
		};
		setClickCountToStart(1);

		if (popup) {
			textArea.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Only a count of exactly 2 opens the dialog, so a triple click opens nothing
					// more.
					if (e.getClickCount() == 2) showDialog(parent, title, editable);
				}
			});
		}
	}

	/**
	 * Shows the cell's text in a modal dialog. Ok copies the dialog's text back into the cell
	 * editor.
	 */
	private void showDialog(JFrame parent, String title, boolean editable) {
		// The dialog is modal, so setVisible below returns only once Ok or Escape has disposed it.
		final EscapeDialog dialog = new EscapeDialog(parent, title, true);
		// The dialog edits a copy. The cell changes only when Ok copies it back, so closing with
		// Escape drops the edits.
		final JTextArea dialogText = new JTextArea(textArea.getText());
		dialogText.setLineWrap(true);
		dialogText.setWrapStyleWord(true);
		dialogText.setEditable(editable);
		dialogText.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(dialogText);
		scrollPane.setPreferredSize(new Dimension(450, 250));

		JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textArea.setText(dialogText.getText());
				dialog.dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(ok);

		dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
		dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Pack comes before setLocationRelativeTo, so the dialog is centred at its final size: the
		// 450 by 250 scroll pane plus the button row.
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/**
	 * Adds the listener to the text area.
	 */
	public void addMouseListener(MouseListener listener) {
		textArea.addMouseListener(listener);
	}

	/**
	 * Adds the listener to the text area, so it sees the keys typed while a cell is edited,
	 * Tab and Enter included.
	 */
	public void addKeyListener(KeyListener listener) {
		textArea.addKeyListener(listener);
	}
}
