package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action "Clear All": empties the focused field if it is editable.
 * The text component is the event's source if it is one, otherwise the text component that
 * last had the focus.
 */
public class ClearAllAction extends TextAction {

	public ClearAllAction() {
		super("Clear All");
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent textComponent = getTextComponent(e);
		// Does nothing when no text component is found, or when it is read-only or disabled.
		if (textComponent != null && textComponent.isEditable() && textComponent.isEnabled())
			textComponent.setText("");
	}
}
