package com.welrira.textfields;

/**
 * How amounts are shown: a DecimalFormat pattern (for example "###,##0.00", or "#####0" for no
 * grouping and no decimals), the decimal and grouping separators, the minus sign, whether a
 * negative amount shows the minus sign and/or is shown in red, and an optional currency symbol.
 * The program sets these from its system parameters; none of its screens formats an amount, so
 * nothing is kept.
 */
public class AmountFieldFormat
{
	/**
	 * Nothing is stored, so these settings have no effect on any field.
	 */
	public AmountFieldFormat(String formatPattern, char decimalSeparator, char groupingSeparator,
		char minusSign, boolean showMinusSign, String currencySymbol, boolean showCurrencySymbol,
		boolean showNegativeInRed)
	{
	}

	/**
	 * Like every setter here, this leaves the object unchanged.
	 */
	public void setFormatPattern(String formatPattern)
	{
	}

	public void setDecimalSeparator(char decimalSeparator)
	{
	}

	public void setGroupingSeparator(char groupingSeparator)
	{
	}

	public void setShowMinusSign(boolean showMinusSign)
	{
	}

	public void setCurrencySymbol(String currencySymbol)
	{
	}

	public void setShowCurrencySymbol(boolean showCurrencySymbol)
	{
	}

	public void setShowNegativeInRed(boolean showNegativeInRed)
	{
	}
}
