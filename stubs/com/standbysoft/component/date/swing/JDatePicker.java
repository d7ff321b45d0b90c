/*
 * Stand-in for the standbysoft date picker: a small working Swing date field. It is a panel
 * holding one text field; the date is typed in the format given by setDateFormat and is taken
 * when the field loses focus or Enter is pressed. The fields the user typed (a partial entry such
 * as "14" or "14-Jun" is allowed) are put into dateModel, then commitEdit() is called, which
 * subclasses override to complete dateModel before or after calling super.commitEdit(); the
 * selected date is then what dateModel holds, with a field nobody set taking Calendar's cleared
 * value. createTableCellEditor turns a picker into a JTable cell editor for java.util.Date values.
 */
package com.standbysoft.component.date.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

public class JDatePicker extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static final Pattern FIELD = Pattern.compile("d+|M+|L+|y+");
    private static final Pattern TOKEN = Pattern.compile("\\p{L}+|\\d+");

    /**
     * The date being committed: a cleared Calendar with only the fields the user typed set (day,
     * month, year). A subclass's commitEdit() may set the fields the user left out; the selected
     * date is taken from it after commitEdit() has run.
     */
    protected Calendar dateModel = Calendar.getInstance();

    private final DateTextField field = new DateTextField();
    private SimpleDateFormat format = toSimpleFormat(DateFormat.getDateInstance(DateFormat.MEDIUM));
    private Date selectedDate;
    /** The field text that dateModel holds; commitEdit() parses again only when the text differs. */
    private String modelText = "";

    public JDatePicker()
    {
        super(new BorderLayout());
        dateModel.clear();
        add(field, BorderLayout.CENTER);
        field.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                commitText();
            }
        });
        field.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                if (!e.isTemporary()) commitText();
            }
        });
    }

    /**
     * Makes dateModel the selected date and shows it. The picker calls this after reading the
     * typed text into dateModel; called directly, it first reads text typed since then.
     */
    public void commitEdit()
    {
        String text = field.getText();
        if (!text.equals(modelText))
        {
            if (text.trim().isEmpty())
            {
                setSelectedDate(null);
                return;
            }
            if (!parseText(text)) return;
        }
        takeModel(true);
    }

    /**
     * The selected date, or null when the field is empty.
     */
    public Date getSelectedDate()
    {
        return selectedDate == null ? null : new Date(selectedDate.getTime());
    }

    /**
     * Shows a date (any java.util.Date, java.sql.Date included), or clears the field for null.
     */
    public void setSelectedDate(Date date)
    {
        dateModel = Calendar.getInstance();
        dateModel.clear();
        if (date == null)
        {
            selectedDate = null;
        }
        else
        {
            selectedDate = new Date(date.getTime());
            Calendar c = Calendar.getInstance();
            c.setTime(selectedDate);
            dateModel.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        showSelectedDate();
    }

    /**
     * The selected date in the picker's format, or "" when the field is empty.
     */
    public String getSelectedDateAsText()
    {
        return selectedDate == null ? "" : format.format(selectedDate);
    }

    /**
     * A SimpleDateFormat pattern (for example "dd-MMM-yyyy") used to show and to read dates.
     */
    public void setDateFormat(String pattern)
    {
        format = new SimpleDateFormat(pattern);
        showSelectedDate();
    }

    /**
     * A java.text.DateFormat style (DateFormat.SHORT, MEDIUM, LONG or FULL) of the default locale.
     */
    public void setDateFormat(int style)
    {
        format = toSimpleFormat(DateFormat.getDateInstance(style));
        showSelectedDate();
    }

    /**
     * At least as wide as the longest date of the format needs, whatever size was set.
     */
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        FontMetrics metrics = field.getFontMetrics(field.getFont());
        Calendar c = Calendar.getInstance();
        int text = 0;
        for (int month = 0; month < 12; month++)
        {
            c.set(2000, month, 28);
            text = Math.max(text, metrics.stringWidth(format.format(c.getTime())));
        }
        Insets insets = field.getInsets();
        size.width = Math.max(size.width, text + insets.left + insets.right + 2);
        return size;
    }

    public void setEditable(boolean editable)
    {
        field.setEditable(editable);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }

    /**
     * Keys typed into the text field go to the listener, which may consume them.
     */
    public void addKeyListener(KeyListener l)
    {
        if (field == null) super.addKeyListener(l); // while JPanel is being built
        else field.addKeyListener(l);
    }

    public void requestFocus()
    {
        field.requestFocus();
    }

    /**
     * A JTable key that starts editing in a cell reaches the text field.
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        return field.keyBinding(ks, e, condition, pressed);
    }

    /**
     * A cell editor that edits java.util.Date cell values (null for none) with the picker, which
     * is the editor component. Mouse edits start on a double click; Enter ends the edit.
     */
    public static TableCellEditor createTableCellEditor(final JDatePicker picker)
    {
        return new DateCellEditor(picker);
    }

    //---------------------------------------------------------------------------------------

    /**
     * Commits the text after Enter or focus loss: an empty field clears the date, a date that
     * cannot be read beeps and shows the previous date again.
     */
    private void commitText()
    {
        String text = field.getText();
        if (text.equals(getSelectedDateAsText())) return;
        if (text.trim().isEmpty())
        {
            setSelectedDate(null);
            return;
        }
        if (!parseText(text)) return;
        commitEdit();
        // Changes made to dateModel after super.commitEdit() count as well.
        takeModel(false);
    }

    /**
     * Reads the text into a fresh dateModel. One number or word is the day, two are the day and
     * the month (in the pattern's order), three are day, month and year; a text month may be a
     * short or full month name or any start of one of at least three letters.
     */
    private boolean parseText(String text)
    {
        Calendar model = Calendar.getInstance();
        model.clear();

        List<String> fields = new ArrayList<String>();
        Matcher m = FIELD.matcher(format.toPattern().replaceAll("'[^']*'", ""));
        while (m.find()) fields.add(m.group());
        List<String> tokens = new ArrayList<String>();
        m = TOKEN.matcher(text);
        while (m.find()) tokens.add(m.group());

        boolean read = false;
        if (!tokens.isEmpty() && tokens.size() <= fields.size() && fields.size() == 3)
        {
            List<String> used = new ArrayList<String>();
            for (String f : fields)
            {
                boolean day = f.charAt(0) == 'd';
                boolean month = f.charAt(0) == 'M' || f.charAt(0) == 'L';
                if (tokens.size() == 3 || day || (tokens.size() == 2 && month)) used.add(f);
            }
            read = true;
            for (int i = 0; i < used.size() && read; i++)
            {
                read = setField(model, used.get(i), tokens.get(i));
            }
        }
        if (!read)
        {
            // Anything else must be a whole date in the picker's format.
            SimpleDateFormat strict = (SimpleDateFormat) format.clone();
            strict.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = strict.parse(text.trim(), position);
            if (date == null || position.getIndex() != text.trim().length())
            {
                Toolkit.getDefaultToolkit().beep();
                showSelectedDate();
                return false;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            model.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        dateModel = model;
        modelText = text;
        return true;
    }

    private boolean setField(Calendar model, String f, String token)
    {
        boolean number = Character.isDigit(token.charAt(0));
        int value = 0;
        if (number)
        {
            if (token.length() > 4) return false;
            value = Integer.parseInt(token);
        }
        switch (f.charAt(0))
        {
            case 'd':
                if (!number || value < 1 || value > 31) return false;
                model.set(Calendar.DAY_OF_MONTH, value);
                return true;
            case 'y':
                if (!number || token.length() == 3) return false;
                if (token.length() <= 2)
                {
                    // two digits: the year within 80 years before and 20 after today
                    int start = Calendar.getInstance().get(Calendar.YEAR) - 80;
                    value += start / 100 * 100;
                    if (value < start) value += 100;
                }
                model.set(Calendar.YEAR, value);
                return true;
            default:
                if (number)
                {
                    if (value < 1 || value > 12) return false;
                    model.set(Calendar.MONTH, value - 1);
                    return true;
                }
                if (token.length() < 3) return false;
                DateFormatSymbols symbols = format.getDateFormatSymbols();
                String[][] names = { symbols.getShortMonths(), symbols.getMonths() };
                for (String[] list : names)
                {
                    for (int i = 0; i < 12 && i < list.length; i++)
                    {
                        String name = list[i].replace(".", "");
                        if (name.length() >= token.length() && name.substring(0, token.length()).equalsIgnoreCase(token))
                        {
                            model.set(Calendar.MONTH, i);
                            return true;
                        }
                    }
                }
                return false;
        }
    }

    /**
     * Makes the selected date what dateModel holds. A model that is no date (31 February) keeps
     * the previous date, with a beep when warn is set.
     */
    private void takeModel(boolean warn)
    {
        Calendar c = (Calendar) dateModel.clone(); // never computes the fields of dateModel itself
        c.setLenient(false);
        try
        {
            selectedDate = c.getTime();
        }
        catch (IllegalArgumentException ex)
        {
            if (warn) Toolkit.getDefaultToolkit().beep();
        }
        showSelectedDate();
    }

    private void showSelectedDate()
    {
        field.setText(getSelectedDateAsText());
        modelText = field.getText();
    }

    private static SimpleDateFormat toSimpleFormat(DateFormat f)
    {
        if (f instanceof SimpleDateFormat) return new SimpleDateFormat(((SimpleDateFormat) f).toPattern());
        return new SimpleDateFormat("dd-MMM-yyyy");
    }

    /**
     * The inner text field; it lets the picker hand a table's key binding on to it.
     */
    private static class DateTextField extends JTextField
    {
        private static final long serialVersionUID = 1L;

        boolean keyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
        {
            return processKeyBinding(ks, e, condition, pressed);
        }
    }

    // A DefaultCellEditor, because the program casts the active editor of its tables to one.
    private static class DateCellEditor extends DefaultCellEditor
    {
        private static final long serialVersionUID = 1L;
        private final JDatePicker picker;

        DateCellEditor(JDatePicker picker)
        {
            super(new JTextField());
            this.picker = picker;
            picker.field.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    stopCellEditing();
                }
            });
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            picker.setSelectedDate(value instanceof Date ? (Date) value : null);
            return picker;
        }

        public Object getCellEditorValue()
        {
            return picker.getSelectedDate();
        }

        public boolean isCellEditable(EventObject e)
        {
            return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
        }

        public boolean stopCellEditing()
        {
            picker.commitText();
            return super.stopCellEditing();
        }
    }
}
