package com.welrira.textfields;

import java.math.BigDecimal;

/**
 * An amount held without any component, used to read and write table cells and SQL values.
 * The text form is the plain number with no grouping, no currency symbol and no trailing zeros
 * (for example "0.05", "1000", "-2.5"), so getText() read back by setAmount(String) gives the
 * same amount. Typed text may use ',' as a grouping separator and '.' as the decimal point.
 * Blank text means no amount: the text "" and the amount 0.
 */
public class LightAmountField
{
	private float amount = 0;
	private String text = "";

	public LightAmountField()
	{
	}

	public void setAmount(float amount)
	{
		this.amount = amount;
		// Float.toString gives the shortest text that reads back as the same float, so 0.05f gives
		// "0.05". toPlainString turns the stripped "1E+3" of 1000f into "1000".
		text = new BigDecimal(Float.toString(amount)).stripTrailingZeros().toPlainString();
		if (text.equals("-0"))
			text = "0";
	}

	/**
	 * Reads an amount from text. Text that is not a number throws an Exception with a message for
	 * the user and leaves the field unchanged.
	 */
	public void setAmount(String amount) throws Exception
	{
		if (amount == null || amount.trim().equals(""))
		{
			this.amount = 0;
			text = "";
			return;
		}
		// Commas are dropped wherever they stand, so "1,000" and "10,00" both read as 1000.
		String plain = amount.trim().replace(",", "");
		// An optional minus, then digits with an optional point and fraction, or a point and
		// digits. "5." and ".5" pass; "-" and "." alone do not.
		if (!plain.matches("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)"))
			throw new Exception("\"" + amount.trim() + "\" is not a valid amount");
		float value = new BigDecimal(plain).floatValue();
		if (Float.isInfinite(value))
			throw new Exception("\"" + amount.trim() + "\" is too large an amount");
		// Going through setAmount(float) gives the normal text, e.g. "1,000.50" becomes "1000.5".
		setAmount(value);
	}

	/**
	 * Returns the amount as a number, fit to be written into SQL as it stands.
	 */
	public float getAmount()
	{
		return amount;
	}

	public String getText()
	{
		return text;
	}
}
