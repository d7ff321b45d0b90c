package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action "Paste": replaces the selection of the focused field with the clipboard text.
 * The text component is the event's source if it is one, otherwise the text component that
 * last had the focus.
 */
public class PasteAction extends TextAction {

	public PasteAction(ImageIcon icon) {
		super("Paste");
		putValue(SMALL_ICON, icon);
	}

	public void actionPerformed(ActionEvent e) {
		// A menu item is the event source here, so getTextComponent falls back to the text
		// component that last had the focus.
		JTextComponent textComponent = getTextComponent(e);
		// When no text component has had the focus, nothing is pasted.
		if (textComponent != null) textComponent.paste();
	}
}
