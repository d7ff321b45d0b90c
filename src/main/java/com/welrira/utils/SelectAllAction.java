package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action "Select All": selects all the text of the focused field.
 * The text component is the event's source if it is one, otherwise the text component that
 * last had the focus.
 */
public class SelectAllAction extends TextAction {

	public SelectAllAction() {
		super("Select All");
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent textComponent = getTextComponent(e);
		// This is null when no text component is the source or has had the focus; then nothing
		// happens.
		if (textComponent != null) textComponent.selectAll();
	}
}
