package com.welrira.textfields;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A date and time held without any component. A new field holds nothing and getDateTime()
 * returns null.
 */
public class LightDateTimeField
{
	private Calendar dateTime = null;

	public LightDateTimeField()
	{
	}

	/**
	 * Holds the given moment in a new Calendar. Null is ignored.
	 */
	public void setDateTime(Timestamp dateTime)
	{
		if (dateTime == null)
			return;
		Calendar calendar = Calendar.getInstance();
		// Calendar keeps milliseconds, so the Timestamp's finer nanoseconds are dropped.
		calendar.setTime(dateTime);
		this.dateTime = calendar;
	}

	/**
	 * Holds a copy of the given calendar. Null is ignored.
	 */
	public void setDateTime(Calendar dateTime)
	{
		if (dateTime == null)
			return;
		// Cloned, so later changes the caller makes to its calendar do not reach this field.
		this.dateTime = (Calendar)dateTime.clone();
	}

	/**
	 * Returns the Calendar held, or null when nothing was set.
	 */
	public Calendar getDateTime()
	{
		return dateTime;
	}
}
