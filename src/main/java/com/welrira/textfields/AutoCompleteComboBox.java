package com.welrira.textfields;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * An editable combo box that completes typed text from its data list. Each typed character
 * looks for the first item (in list order, ignoring case) that starts with the text up to the
 * caret; the field then shows that item with the completed part selected, so typing on replaces
 * it. The selection itself changes as in any editable combo box: on Enter, on leaving the field,
 * or on a choice from the list.
 * <p>
 * In strict mode a character that would match no item is refused, and the text handed back on
 * Enter or on leaving the field is the first item it starts, so only listed values are chosen.
 * Otherwise unmatched text is kept and selects no item (getSelectedIndex() -1).
 * <p>
 * Key listeners added to the combo box go to its text field, which receives the key events.
 */
public class AutoCompleteComboBox extends JComboBox<String>
{
	private static final long serialVersionUID = 1L;

	private JTextField editorField;
	private boolean strict = false;
	/**
	 * True while setItem writes the field, so the filter lets the combo box's own text through
	 * without completing or refusing it.
	 */
	private boolean settingText = false;
	/**
	 * True only inside updateUI, so the look and feel's key listener stays on the combo box.
	 */
	private boolean installingUI;

	public AutoCompleteComboBox(Vector<String> dataList)
	{
		super(dataList);
		// Made before setEditor, so the editor returns this field from the start.
		editorField = new JTextField();
		((AbstractDocument)editorField.getDocument()).setDocumentFilter(new CompletionFilter());
		setEditor(new AutoTextFieldEditor());
		setEditable(true);
	}

	/**
	 * Replaces the items by the given list, in its order. The first item is then selected.
	 */
	public void setDataList(Vector<String> dataList)
	{
		// The model is backed by the given Vector itself.
		setModel(new DefaultComboBoxModel<String>(dataList));
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	/**
	 * Returns the text field the user types into.
	 */
	public JTextField getAutoTextFieldEditor()
	{
		return editorField;
	}

	/**
	 * Key events go to the focused text field, so listeners are added there. The look and feel's
	 * own listener, added while the UI is installed, stays on the combo box.
	 */
	public void addKeyListener(KeyListener l)
	{
		// editorField is still null while the JComboBox constructor runs updateUI, so listeners
		// added then stay on the combo box.
		if (installingUI || editorField == null)
			super.addKeyListener(l);
		else
			editorField.addKeyListener(l);
	}

	public void updateUI()
	{
		installingUI = true;
		try
		{
			super.updateUI();
		}
		finally
		{
			installingUI = false;
		}
	}

	/**
	 * Returns the first item starting with the given text, ignoring case, or null.
	 */
	private String findMatch(String text)
	{
		for (int i = 0; i < getModel().getSize(); i++)
		{
			String item = getModel().getElementAt(i);
			if (item != null && item.length() >= text.length() &&
				item.regionMatches(true, 0, text, 0, text.length()))
				return item;
		}
		return null;
	}

	private class AutoTextFieldEditor implements ComboBoxEditor
	{
		public Component getEditorComponent()
		{
			return editorField;
		}

		public void setItem(Object item)
		{
			String text = item == null ? "" : item.toString();
			// Equal text is left alone. Rewriting it would replace the content and lose the
			// selection made by completion.
			if (text.equals(editorField.getText()))
				return;
			// Set around setText so the filter passes text the combo box puts in, even in strict
			// mode.
			settingText = true;
			try
			{
				editorField.setText(text);
			}
			finally
			{
				settingText = false;
			}
		}

		public Object getItem()
		{
			String text = editorField.getText();
			// An empty field stays empty rather than becoming the first item, since every item
			// starts with "".
			if (strict && !text.equals(""))
			{
				String match = findMatch(text);
				if (match != null)
					return match;
			}
			return text;
		}

		public void selectAll()
		{
			editorField.selectAll();
			editorField.requestFocus();
		}

		public void addActionListener(ActionListener l)
		{
			editorField.addActionListener(l);
		}

		public void removeActionListener(ActionListener l)
		{
			editorField.removeActionListener(l);
		}
	}

	/**
	 * Completes typed text from the list. Text set by the combo box itself passes unchanged.
	 */
	private class CompletionFilter extends DocumentFilter
	{
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
			throws BadLocationException
		{
			// Typing arrives here, and sending it through replace applies one completion rule.
			replace(fb, offset, 0, text, attr);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException
		{
			// Deletions pass unchanged, so Backspace removes the selected completion instead of
			// completing again.
			if (settingText || text == null || text.equals(""))
			{
				fb.replace(offset, length, text, attrs);
				return;
			}
			// Text after the insertion point, usually the selected completion, is left out.
			// Example: with "Ac" typed and "etone" selected, typing "e" gives the prefix "Ace".
			String prefix = fb.getDocument().getText(0, offset) + text;
			String match = findMatch(prefix);
			if (match == null)
			{
				if (strict)
					UIManager.getLookAndFeel().provideErrorFeedback(editorField);
				else
					fb.replace(offset, length, text, attrs);
				return;
			}
			// The whole text becomes the item, so the item's case replaces the typed case.
			fb.replace(0, fb.getDocument().getLength(), match, attrs);
			editorField.setCaretPosition(match.length());
			// The caret goes to the end and the selection back to the prefix end. For prefix "Ace"
			// in "Acetone" that selects characters 3 to 7, so the next key replaces them.
			editorField.moveCaretPosition(prefix.length());
		}
	}
}
