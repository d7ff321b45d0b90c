package com.welrira.textfields;

import javax.swing.JTextField;

/**
 * The program's single-line text field. It behaves exactly as a JTextField.
 */
public class TextField extends JTextField
{
	private static final long serialVersionUID = 1L;

	public TextField()
	{
		super();
	}

	public TextField(int columns)
	{
		// Columns set only the preferred width; they do not limit the text length.
		super(columns);
	}
}
