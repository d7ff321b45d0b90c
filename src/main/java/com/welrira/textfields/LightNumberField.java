package com.welrira.textfields;

/**
 * A whole number held without any component, used to read and write table cells. The cell text
 * is getText(), and setNumber(String) reads it back, so the two round-trip. A field that was never
 * given a number has the text "" and the number 0.
 */
public class LightNumberField
{
	private int number = 0;
	private String text = "";

	public LightNumberField()
	{
	}

	public void setNumber(int number)
	{
		this.number = number;
		// Integer.toString gives a form that parseNumber reads back, e.g. -42 gives "-42".
		text = Integer.toString(number);
	}

	/**
	 * Reads a whole number from text, ignoring surrounding spaces. Blank or non-numeric text
	 * throws an Exception with a message for the user and leaves the field unchanged.
	 */
	public void setNumber(String number) throws Exception
	{
		setNumber(parseNumber(number));
	}

	public int getNumber()
	{
		return number;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Parses a whole number, as NumberField and LightNumberField read typed text.
	 */
	static int parseNumber(String number) throws Exception
	{
		if (number == null || number.trim().equals(""))
			throw new Exception("Please enter a number");
		try
		{
			// Accepts a leading + or -, but no grouping, decimals or values beyond the int range;
			// all of these get the message below.
			return Integer.parseInt(number.trim());
		}
		catch (NumberFormatException e)
		{
			throw new Exception("\"" + number.trim() + "\" is not a valid whole number");
		}
	}
}
