package com.welrira.utils;

/**
 * String helpers used when building SQL and mail text.
 */
public class StringManager {

	/**
	 * Formats text for use inside a single-quoted SQL literal: every single quote is doubled, so
	 * the text stays one literal whatever it holds. The caller adds the surrounding quotes.
	 */
	public static String SQLStringFormat(String text) {
		// For example, O'Brien becomes O''Brien, which reads back as O'Brien inside the quotes.
		return text.replace("'", "''");
	}

	/**
	 * Returns the text with every space removed.
	 */
	public static String removeSpaces(String text) {
		return text.replace(" ", "");
	}

	/**
	 * Replaces every occurrence of a character with the given string.
	 */
	public static String replaceChar(String text, char oldChar, String newString) {
		return text.replace(String.valueOf(oldChar), newString);
	}

	/**
	 * Replaces every occurrence of oldString with newString, matched as plain text.
	 */
	public static String replaceString(String text, String oldString, String newString) {
		// This is a plain-text replace, not a regex, so characters such as . or $ in oldString
		// match only themselves.
		return text.replace(oldString, newString);
	}
}
