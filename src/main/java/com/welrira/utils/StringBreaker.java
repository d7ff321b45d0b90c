package com.welrira.utils;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.Vector;

/**
 * Wraps one line of text to a width in a given font.
 */
public class StringBreaker {

	/**
	 * Breaks the line into layouts no wider than width (in points) in the given font, breaking at
	 * word boundaries where it can. A word wider than width is split. An empty line gives no
	 * layout.
	 */
	public static Vector<TextLayout> breakString(String line, Font font, float width) {
		Vector<TextLayout> layouts = new Vector<TextLayout>();
		// addAttribute rejects an empty AttributedString, so an empty line must return before it.
		if (line.length() == 0) return layouts;

		AttributedString text = new AttributedString(line);
		text.addAttribute(TextAttribute.FONT, font);
		LineBreakMeasurer measurer = new LineBreakMeasurer(text.getIterator(),
				new FontRenderContext(null, true, true));
		// Each nextLayout moves the position on by at least one character, even where a word is
		// wider than width, so the loop ends.
		while (measurer.getPosition() < line.length())
			layouts.addElement(measurer.nextLayout(width));

		return layouts;
	}
}
