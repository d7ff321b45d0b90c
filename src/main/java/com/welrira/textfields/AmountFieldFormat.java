package com.welrira.textfields;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * How amounts are shown: a DecimalFormat pattern (for example "###,##0.00", or "#####0" for no
 * grouping and no decimals), the decimal and grouping separators, the minus sign, whether a
 * negative amount shows the minus sign and/or is shown in red, and an optional currency symbol.
 * <p>
 * format(-1234.5) with the pattern "###,##0.00", separators '.' and ',', minus '-' shown and the
 * symbol "\u00A3" shown gives "-\u00A31,234.50": the minus sign comes first, then the symbol,
 * then the number. With the minus sign hidden the same amount gives "\u00A31,234.50". Amounts
 * are rounded half up to the pattern's decimal places; an amount that rounds to zero is not
 * negative.
 */
public class AmountFieldFormat
{
	private String formatPattern;
	private char decimalSeparator;
	private char groupingSeparator;
	private char minusSign;
	private boolean showMinusSign;
	private String currencySymbol;
	private boolean showCurrencySymbol;
	private boolean showNegativeInRed;

	public AmountFieldFormat(String formatPattern, char decimalSeparator, char groupingSeparator,
		char minusSign, boolean showMinusSign, String currencySymbol, boolean showCurrencySymbol,
		boolean showNegativeInRed)
	{
		this.formatPattern = formatPattern;
		this.decimalSeparator = decimalSeparator;
		this.groupingSeparator = groupingSeparator;
		this.minusSign = minusSign;
		this.showMinusSign = showMinusSign;
		this.currencySymbol = currencySymbol;
		this.showCurrencySymbol = showCurrencySymbol;
		this.showNegativeInRed = showNegativeInRed;
	}

	public void setFormatPattern(String formatPattern)
	{
		this.formatPattern = formatPattern;
	}

	public void setDecimalSeparator(char decimalSeparator)
	{
		this.decimalSeparator = decimalSeparator;
	}

	public void setGroupingSeparator(char groupingSeparator)
	{
		this.groupingSeparator = groupingSeparator;
	}

	public void setShowMinusSign(boolean showMinusSign)
	{
		this.showMinusSign = showMinusSign;
	}

	public void setCurrencySymbol(String currencySymbol)
	{
		this.currencySymbol = currencySymbol;
	}

	public void setShowCurrencySymbol(boolean showCurrencySymbol)
	{
		this.showCurrencySymbol = showCurrencySymbol;
	}

	public void setShowNegativeInRed(boolean showNegativeInRed)
	{
		this.showNegativeInRed = showNegativeInRed;
	}

	/**
	 * Formats an amount for display as described in the class comment.
	 */
	public String format(double amount)
	{
		DecimalFormat decimalFormat = createDecimalFormat();
		BigDecimal rounded = round(amount, decimalFormat);
		String text = decimalFormat.format(rounded.abs());
		if (showCurrencySymbol && currencySymbol != null)
			text = currencySymbol + text;
		if (rounded.signum() < 0 && showMinusSign)
			text = minusSign + text;
		return text;
	}

	private DecimalFormat createDecimalFormat()
	{
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(decimalSeparator);
		symbols.setGroupingSeparator(groupingSeparator);
		symbols.setMinusSign(minusSign);
		DecimalFormat decimalFormat = new DecimalFormat(formatPattern, symbols);
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		return decimalFormat;
	}

	private static BigDecimal round(double amount, DecimalFormat decimalFormat)
	{
		return new BigDecimal(Double.toString(amount))
			.setScale(decimalFormat.getMaximumFractionDigits(), RoundingMode.HALF_UP);
	}
}
