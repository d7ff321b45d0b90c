package com.welrira.textfields;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date held without any component, formatted for display and for SQL. The date has no time
 * of day. A new field holds no date: getDate() returns null, getText() "" and getDBDate() null,
 * which concatenated into SQL gives the word null.
 * <p>
 * Display (setDisplayFormat), shown here with the delimiter '-' for 31 January 2020:
 * <ul>
 * <li>0: dd-mm-yyyy, 31-01-2020</li>
 * <li>1: mm-dd-yyyy, 01-31-2020</li>
 * <li>2: yyyy-mm-dd, 2020-01-31</li>
 * <li>3: dd-Mon-yyyy, 31-Jan-2020 (the default, as the date pickers show day-first dates)</li>
 * <li>4: Mon-dd-yyyy, Jan-31-2020</li>
 * </ul>
 * Any other code shows as 3. Month names are English.
 * <p>
 * SQL literals by database date format code (Params.dateDBFormat): 1 (MS Access) gives
 * #mm/dd/yyyy#; every other code, among them 5 (Derby), 6 (PostgreSQL), 3 (SQL Server) and
 * 4 (MySQL), gives the quoted ISO date 'yyyy-mm-dd'.
 * <p>
 * Typed dates (setDate(String)) are three parts separated by the delimiter or by any of
 * - / . , space. The order is day, month, year for input format 0 (the default) and month, day,
 * year for any other input format. A part that is a month name (Jan, Sept, january...) is the month
 * wherever it stands. Four digits first mean year, month, day. A year of one or two digits is
 * placed in the century that puts it within 80 years before and 20 years after today.
 * So the text of display codes 2, 3 and 4 always reads back; codes 0 and 1 read back when the
 * input format has the same day/month order.
 */
public class LightDateField
{
	private static final String[] MONTHS =
		{"January", "February", "March", "April", "May", "June", "July", "August", "September",
		"October", "November", "December"};

	private Calendar date = null;
	private byte dateFormat = 3;
	private char delimiter = '-';
	private byte dbFormat = 5;
	private byte dateInputFormat = 0;

	public LightDateField()
	{
	}

	public void setDisplayFormat(byte dateFormat, char delimiter, byte dbFormat)
	{
		// Codes are not checked here. An unknown display code shows as 3.
		this.dateFormat = dateFormat;
		this.delimiter = delimiter;
		this.dbFormat = dbFormat;
	}

	/**
	 * 0 reads typed numeric dates day first; any other value reads them month first.
	 */
	public void setDateInputFormat(byte dateInputFormat)
	{
		this.dateInputFormat = dateInputFormat;
	}

	/**
	 * Holds the date part of the given date in a new Calendar. Null is ignored, so the field keeps
	 * its previous date.
	 */
	public void setDate(Date date)
	{
		if (date == null)
			return;
		// The day is taken in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		setDate(calendar);
	}

	/**
	 * Holds the date part of the given calendar in a new Calendar. Null is ignored.
	 */
	public void setDate(Calendar date)
	{
		if (date == null)
			return;
		// Only year, month and day are copied, so the time of day is dropped and the caller's
		// calendar is not shared.
		this.date = newDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
			date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Reads a typed date as the class comment describes. Text that is not a valid date throws an
	 * Exception with a message for the user and leaves the field unchanged.
	 */
	public void setDate(String date) throws Exception
	{
		String text = date == null ? "" : date.trim();
		if (text.equals(""))
			throw new Exception("Please enter a date");

		String separators = "\\s\\-/.,";
		// A letter or digit is not added, as it would split numbers and month names. Any other
		// delimiter is escaped for the character class.
		if (!Character.isLetterOrDigit(delimiter))
			separators += "\\" + delimiter;
		// Runs of separators count as one, so "31 - Jan - 2020" gives three parts.
		String[] parts = text.split("[" + separators + "]+");
		if (parts.length != 3)
			throw new Exception(invalidDateMessage(text));

		String dayPart, monthPart, yearPart;
		// Four digits first always mean year, month, day, whatever the input format.
		if (parts[0].matches("[0-9]{4}"))
		{
			yearPart = parts[0];
			monthPart = parts[1];
			dayPart = parts[2];
		}
		else if (monthNumber(parts[1]) > 0 || (dateInputFormat == 0 && monthNumber(parts[0]) <= 0))
		{
			dayPart = parts[0];
			monthPart = parts[1];
			yearPart = parts[2];
		}
		else
		{
			monthPart = parts[0];
			dayPart = parts[1];
			yearPart = parts[2];
		}

		int month = monthNumber(monthPart);
		// A month name wins. Otherwise one or two digits give the month number.
		if (month <= 0 && monthPart.matches("[0-9]{1,2}"))
			month = Integer.parseInt(monthPart);
		if (month < 1 || month > 12 || !dayPart.matches("[0-9]{1,2}") ||
			!yearPart.matches("[0-9]{1,2}|[0-9]{4}"))
			throw new Exception(invalidDateMessage(text));

		int year = Integer.parseInt(yearPart);
		// The four-digit year 0000 is refused. "0" or "00" is instead placed in the century window
		// below.
		if (year == 0 && yearPart.length() == 4)
			throw new Exception(invalidDateMessage(text));
		if (yearPart.length() <= 2)
		{
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			// The year is first put in this century, then moved so it lies above this year minus
			// 80 and at most this year plus 20. When this year is 2050, "71" gives 2071, which is
			// more than 2070, so 1971. "30" gives 2030.
			year += thisYear - thisYear % 100;
			if (year > thisYear + 20)
				year -= 100;
			else if (year <= thisYear - 80)
				year += 100;
		}

		// Day 1 lets the month's length be read before the typed day is checked, so a bad day gets
		// the user message.
		Calendar calendar = newDate(year, month - 1, 1);
		int day = Integer.parseInt(dayPart);
		// Covers month lengths and leap years. Day 29 of month 2 passes only in a leap year.
		if (day < 1 || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
			throw new Exception(invalidDateMessage(text));
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// The field changes only here, after every check, so rejected text leaves the old date.
		this.date = calendar;
	}

	/**
	 * Returns the Calendar held, not a copy, or null when there is no date. Changing it changes
	 * the field.
	 */
	public Calendar getDate()
	{
		return date;
	}

	/**
	 * Returns the date in the display format, or "" when there is no date.
	 */
	public String getText()
	{
		if (date == null)
			return "";
		String day = twoDigits(date.get(Calendar.DAY_OF_MONTH));
		String month = twoDigits(date.get(Calendar.MONTH) + 1);
		// English abbreviation whatever the default locale, e.g. "Jan".
		String monthName = MONTHS[date.get(Calendar.MONTH)].substring(0, 3);
		String year = Integer.toString(date.get(Calendar.YEAR));
		switch (dateFormat)
		{
			case 0: return day + delimiter + month + delimiter + year;
			case 1: return month + delimiter + day + delimiter + year;
			case 2: return year + delimiter + month + delimiter + day;
			case 4: return monthName + delimiter + day + delimiter + year;
			// Code 3 and every unknown code.
			default: return day + delimiter + monthName + delimiter + year;
		}
	}

	/**
	 * Returns the date as a complete SQL literal for the database format, or null when there is
	 * no date.
	 */
	public String getDBDate()
	{
		if (date == null)
			return null;
		String day = twoDigits(date.get(Calendar.DAY_OF_MONTH));
		String month = twoDigits(date.get(Calendar.MONTH) + 1);
		String year = Integer.toString(date.get(Calendar.YEAR));
		if (dbFormat == 1)
			return "#" + month + "/" + day + "/" + year + "#";
		return "'" + year + "-" + month + "-" + day + "'";
	}

	/**
	 * Returns the date as an SQL literal for a where clause, the same as getDBDate().
	 */
	public String getDBQueryDate()
	{
		return getDBDate();
	}

	private static Calendar newDate(int year, int month, int day)
	{
		Calendar calendar = new GregorianCalendar(year, month, day);
		// Non-lenient, so an impossible day set later fails instead of rolling into the next
		// month.
		calendar.setLenient(false);
		return calendar;
	}

	/**
	 * Returns 1-12 for an English month name shortened to three letters or more, or 0.
	 */
	private static int monthNumber(String part)
	{
		// Fewer than three letters is no month name, so "Ma" picks neither March nor May.
		if (part.length() < 3)
			return 0;
		for (int i = 0; i < MONTHS.length; i++)
			if (MONTHS[i].length() >= part.length() &&
				MONTHS[i].regionMatches(true, 0, part, 0, part.length()))
				return i + 1;
		return 0;
	}

	private String invalidDateMessage(String text)
	{
		String example = dateInputFormat == 0 ?
			"dd" + delimiter + "mm" + delimiter + "yyyy" : "mm" + delimiter + "dd" + delimiter + "yyyy";
		return "\"" + text + "\" is not a valid date. Enter a date as " + example + ".";
	}

	private static String twoDigits(int value)
	{
		// Pads to two digits, e.g. 7 gives "07".
		return value < 10 ? "0" + value : Integer.toString(value);
	}
}
