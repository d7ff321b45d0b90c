package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action "Cut": moves the selected text of the focused field to the clipboard.
 * The text component is the event's source if it is one, otherwise the text component that
 * last had the focus.
 */
public class CutAction extends TextAction {

	public CutAction(ImageIcon icon) {
		super("Cut");
		putValue(SMALL_ICON, icon);
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent textComponent = getTextComponent(e);
		// JTextComponent.cut does nothing in a read-only or disabled field, so that text is never
		// removed.
		if (textComponent != null) textComponent.cut();
	}
}
