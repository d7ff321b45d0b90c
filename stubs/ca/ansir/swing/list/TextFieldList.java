/*
 * Stand-in for the ansir auto-complete list: a small working replacement. It owns a JTextField
 * that completes what is typed to the first element of a Vector starting with it (ignoring case):
 * the field takes the element's text with the part not typed selected, so typing on replaces it.
 * The Vector is kept by reference, so elements the caller adds or removes later are offered at
 * once.
 */
package ca.ansir.swing.list;

import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

public class TextFieldList<E>
{
    private final Vector<E> items;
    private final JTextField field = new JTextField();

    /**
     * @param items the elements offered; read live, never copied
     */
    public TextFieldList(Vector<E> items)
    {
        this.items = items;
        PlainDocument document = new PlainDocument();
        document.setDocumentFilter(new CompletionFilter());
        field.setDocument(document);
    }

    /**
     * The auto-completing text field.
     */
    public JTextField getAutoCompleteField()
    {
        return field;
    }

    /**
     * The program's one listener does nothing with the events, so none are sent.
     */
    public void addItemListener(ItemListener l)
    {
    }

    /**
     * The first element whose text starts with the prefix, ignoring case, or null.
     */
    private E find(String prefix)
    {
        synchronized (items)
        {
            for (E item : items)
            {
                String text = item == null ? "" : item.toString();
                if (text.length() >= prefix.length() && text.regionMatches(true, 0, prefix, 0, prefix.length()))
                {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Completes a character typed at the end of the field. Text set or pasted is taken as it is.
     */
    private class CompletionFilter extends DocumentFilter
    {
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
        {
            replace(fb, offset, 0, text, attr);
        }

        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException
        {
            super.replace(fb, offset, length, text, attr);
            if (text == null || text.length() != 1 || offset + 1 != fb.getDocument().getLength())
            {
                return;
            }
            int typedEnd = offset + 1;
            E item = find(fb.getDocument().getText(0, typedEnd));
            if (item == null) return;
            // the element's own text, with the part not typed selected so that typing on replaces it
            String completion = item.toString();
            super.replace(fb, 0, typedEnd, completion, null);
            field.setCaretPosition(completion.length());
            field.moveCaretPosition(typedEnd);
        }
    }
}
