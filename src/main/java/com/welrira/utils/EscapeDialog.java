package com.welrira.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * A dialog that the Escape key closes. Escape calls dispose, so window listeners see
 * windowClosed but never windowClosing.
 */
public class EscapeDialog extends JDialog {

	public EscapeDialog(JFrame owner, String title, boolean modal) {
		super(owner, title, modal);
		// WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog whichever component inside it has
		// the focus, not only the root pane.
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
}
