package com.welrira.textfields;

import javax.swing.JTextArea;

/**
 * The program's multi-line text area. It behaves exactly as a JTextArea.
 */
public class TextArea extends JTextArea
{
	private static final long serialVersionUID = 1L;

	public TextArea(int rows, int columns)
	{
		// Rows and columns set only the preferred size; text may run beyond them.
		super(rows, columns);
	}
}
