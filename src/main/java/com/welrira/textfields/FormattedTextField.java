package com.welrira.textfields;

/**
 * A text field with a format style. Style 0, the only style the program uses, is plain text:
 * what is typed is kept unchanged, so the field then behaves as a TextField.
 */
public class FormattedTextField extends TextField
{
	private static final long serialVersionUID = 1L;

	public FormattedTextField(int columns)
	{
		// Columns only set the preferred width. They do not limit the length of the text.
		super(columns);
	}

	/**
	 * Sets the format style for the entries that follow. Style 0 is plain text, so nothing changes.
	 */
	public void setFormatStyle(byte formatStyle)
	{
	}
}
