package com.welrira.textfields;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for whole numbers. Typing is limited to digits, with a minus sign allowed only
 * as the first character. A blank field holds no number and getNumber() returns 0 for it.
 */
public class NumberField extends TextField
{
	private static final long serialVersionUID = 1L;

	public NumberField()
	{
		super();
		((AbstractDocument)getDocument()).setDocumentFilter(new WholeNumberFilter());
	}

	public NumberField(int columns)
	{
		super(columns);
		((AbstractDocument)getDocument()).setDocumentFilter(new WholeNumberFilter());
	}

	/**
	 * Returns the number shown, or 0 when the field is blank or holds only a minus sign.
	 */
	public int getNumber()
	{
		String text = getText().trim();
		try
		{
			// "-" alone, which typing can leave, gives 0 as blank text does.
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void setNumber(int number)
	{
		setText(Integer.toString(number));
	}

	/**
	 * Shows the given text as a number. Blank text blanks the field. Text that is not a whole
	 * number throws an Exception with a message for the user, and the field is left unchanged.
	 */
	public void setNumber(String number) throws Exception
	{
		if (number == null || number.trim().equals(""))
		{
			setText("");
			return;
		}
		// Written back in normal form, e.g. "+007" shows as "7", which the filter accepts.
		setText(Integer.toString(LightNumberField.parseNumber(number)));
	}

	/**
	 * Rejects any edit that would leave text other than an optional leading minus and digits.
	 */
	private static class WholeNumberFilter extends DocumentFilter
	{
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
			throws BadLocationException
		{
			// Inserts go through replace so both check the whole resulting text.
			replace(fb, offset, 0, text, attr);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException
		{
			String current = fb.getDocument().getText(0, fb.getDocument().getLength());
			// The text is checked as it would be after the edit, so a minus anywhere but first is
			// refused, including a digit typed before an existing minus.
			String result = current.substring(0, offset) + (text == null ? "" : text) +
				current.substring(offset + length);
			// An empty result passes, so the field can be cleared.
			if (result.matches("-?[0-9]*"))
				fb.replace(offset, length, text, attrs);
		}
	}
}
