package com.welrira.textfields;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for amounts. Typing is limited to the characters an amount can hold: digits, the
 * decimal point '.', the grouping separator ',' and the minus sign '-'. The text is read back as
 * a number by LightAmountField, which reports a badly placed character.
 */
public class AmountField extends TextField
{
	private static final long serialVersionUID = 1L;

	public AmountField()
	{
		super();
		((AbstractDocument)getDocument()).setDocumentFilter(new DocumentFilter()
		{
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
				throws BadLocationException
			{
				// Null passes on. Text holding any other character is refused whole, so a paste
				// with one letter in it inserts nothing.
				if (text == null || text.matches("[0-9.,\\-]*"))
					fb.insertString(offset, text, attr);
			}

			public void replace(FilterBypass fb, int offset, int length, String text,
				AttributeSet attrs) throws BadLocationException
			{
				// The same rule applies to replacing a selection. A deletion (empty text) always
				// passes.
				if (text == null || text.matches("[0-9.,\\-]*"))
					fb.replace(offset, length, text, attrs);
			}
		});
	}
}
