/*
 * A non-modal dialog lists OEL substances read from tblOELSubstance, one row per record with a
 * tick box and the trimmed name, and reports the user's choice back to a parent object by
 * reflection. createDialog builds the table, loads it through init and find, then packs the
 * dialog, centres it on the parent frame and shows it. A double-click sends one substance through
 * showOELSubstance; Ok or Enter sends every ticked row through showOELSubstances; the
 * window-closing event calls chooseOELSubstanceClosed. Header clicks change sortColumn and
 * sortDirection, which the inner model reads when it builds its query, so sorting always means a
 * fresh query.
 */
package com.welrira.coshh;

import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens for keys on both the table and the Ok button, so the shortcuts in keyPressed and
 * keyTyped work from either.
 */
class ChooseOELSubstance implements KeyListener {
    /**
     * Called only by reflection, using public method names: showOELSubstance(Long, String),
     * showOELSubstances(Vector) and chooseOELSubstanceClosed().
     */
    private Object parent;
    private JFrame parentFrame;
    private EscapeDialog dialog;

    /**
     * The model is an inner class, so it reads sortColumn and sortDirection from this object when
     * it queries.
     */
    private ChooseOELSubstanceModel chooseOELSubstanceModel = new ChooseOELSubstanceModel();
    private JTable chooseOELSubstanceTable = new JTable(chooseOELSubstanceModel);
    /**
     * Counts from the Name column, not from model column 0, and only value 0 adds an ORDER BY
     * clause.
     */
    private int sortColumn = 0;
    /**
     * Appended directly to the SQL text; only "asc" and "desc" are ever assigned.
     */
    private String sortDirection = "asc";
    private JButton okay = new JButton("Ok");
    /**
     * Filled by the double-click handler just before showOELSubstance reads it.
     */
    private long oelSubstanceID;
    private String oelSubstanceName;

    /**
     * Last non-negative selection index; it keeps its value when the selection is emptied.
     */
    private int selectedRow = 0;
    /**
     * The selectedRow value from before the latest selection change, or 0 if that value was
     * negative.
     */
    private int previousSelectedRow = 0;

    /**
     * Uses Params.frame both as the dialog owner and as the frame to centre on.
     */
    ChooseOELSubstance(Object parent) {
        this.parent = parent;
        this.parentFrame = Params.frame;
        createDialog();
    }

    ChooseOELSubstance(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        createDialog();
    }

    private void createDialog() {
        // Non-modal, so the constructor returns right after setVisible while the dialog stays
        // open.
        dialog = new EscapeDialog(parentFrame, "OEL Substances", false);

        dialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                dialog.requestFocus();
            }

            public void windowClosing(WindowEvent e) {
                // Only the window-closing event tells the parent; dispose calls from Ok, Enter,
                // Escape or a double-click do not reach it.
                chooseOELSubstanceClosed();
            }
        });


        // The table must exist before init, because find sets its columns, selection and focus.
        JScrollPane resultsPane = resultsTable();
        init();

        Box workBox = Box.createVerticalBox();
        Box resultsBox = Box.createHorizontalBox();

        resultsBox.add(resultsPane);

        workBox.add(Box.createVerticalStrut(10));
        workBox.add(resultsBox);

        JPanel workPanel = new JPanel();
        workPanel.add(workBox);
        workPanel.setBorder(new EmptyBorder(0, 10, 5, 10));

        okay.setMnemonic('O');
        okay.setToolTipText("Accept the currently selected OEL substances");
        okay.setPreferredSize(new java.awt.Dimension(65, 25));
        okay.addKeyListener(this);
        okay.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // With no rows there is nothing to send, but the dialog still closes.
                if (chooseOELSubstanceModel.getRowCount() > 0) {
                    showOELSubstances();
                }

                // Reflection errors are caught and printed in the callers, so the dialog closes
                // even when the parent lacks the method.
                dialog.dispose();
            }
        });

        JPanel okayButtonPanel = new JPanel();
        okayButtonPanel.setLayout(new BorderLayout(0, 0));
        okayButtonPanel.add(okay, "North");
        okayButtonPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

        dialog.getContentPane().add(workPanel, "Center");
        dialog.getContentPane().add(okayButtonPanel, "East");

        dialog.pack();

        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        // Centres the dialog on the frame: a frame at (100,100) sized 800x600 and a dialog sized
        // 560x520 give offsets 120 and 40, so the dialog lands at (220,140).
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX, translateY);

        dialog.setLocation(point);
        dialog.setVisible(true);
    }

    private JScrollPane resultsTable() {
        JScrollPane scrollpane = new JScrollPane(chooseOELSubstanceTable);
        // 500 wide matches the 50 + 450 preferred column widths.
        chooseOELSubstanceTable.setPreferredScrollableViewportSize(new java.awt.Dimension(500, 450));

        setColumnSizes();
        setColumnCells();

        chooseOELSubstanceTable.setShowHorizontalLines(false);

        JTableHeader th = chooseOELSubstanceTable.getTableHeader();

        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = chooseOELSubstanceTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Model column 0 is the check box, so sort index 0 (Name) is model column 1.
                int column = chooseOELSubstanceTable.convertColumnIndexToModel(viewColumn) - 1;

                // The check box column, or a click past the last header column, is ignored.
                if (e.getClickCount() == 1 && column >= 0) {

                    // A second click on the same column flips the direction; a click on another
                    // column starts ascending, e.g. Name asc, then desc, then asc again.
                    if (column == sortColumn) {

                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }

                    sortColumn = column;

                    // Re-runs the query instead of sorting in memory.
                    find();
                }
            }
        });

        chooseOELSubstanceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // previousSelectedRow must be saved before selectedRow is overwritten below.
                if (selectedRow < 0) {
                    previousSelectedRow = 0;
                } else {
                    previousSelectedRow = selectedRow;
                }

                // -1 when the selection is empty, in which case selectedRow keeps pointing at the
                // last row chosen.
                int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();

                if (row >= 0) {
                    selectedRow = row;
                }
            }
        });

        chooseOELSubstanceTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // Sends only the clicked row, whatever the tick boxes hold; column 1 holds the
                    // name.
                    oelSubstanceID = chooseOELSubstanceModel.getKeyValueAt(selectedRow);
                    oelSubstanceName = (String) chooseOELSubstanceModel.getValueAt(selectedRow, 1);

                    showOELSubstance();
                    dialog.dispose();
                }
            }
        });

        chooseOELSubstanceTable.addKeyListener(this);
        return scrollpane;
    }

    /**
     * Must run again after every full model change, because the null table event rebuilds the
     * column objects and drops these settings.
     */
    private void setColumnSizes() {
        TableColumn column = null;

        column = chooseOELSubstanceTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(50);

        column = chooseOELSubstanceTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(450);
    }

    /**
     * Re-applied with setColumnSizes after each model change for the same reason: rebuilt columns
     * lose their renderers and editors.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = chooseOELSubstanceTable.getTableHeader().getDefaultRenderer();

        // The header renderer is shared by every column, so all headers get this tooltip and
        // centring.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("OEL Substances");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
        checkBoxRenderer.setToolTipText("Select OEL substance");
        chooseOELSubstanceTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);

        JCheckBox selectRow = new JCheckBox();
        selectRow.setHorizontalAlignment(JLabel.CENTER);
        CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(selectRow);
        chooseOELSubstanceTable.getColumnModel().getColumn(0).setCellEditor(checkBoxEditor);

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("OEL substance name");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        chooseOELSubstanceTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    }

    private void showOELSubstance() {
        try {
            // The parent method must declare Long and String exactly; getMethod does not match a
            // primitive long parameter.
            Class[] parameterTypes = {Long.class, String.class};
            Object[] arguments = {new Long(oelSubstanceID), oelSubstanceName};

            Method showOELSubstanceMethod = parent.getClass().getMethod("showOELSubstance", parameterTypes);
            showOELSubstanceMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void showOELSubstances() {
        // Each element is a two-item vector of the Long ID and the name, in table order.
        Vector<Vector<Object>> selectedRows = chooseOELSubstanceModel.getSelectedRows();

        try {
            Class[] parameterTypes = {Vector.class};
            Object[] arguments = {selectedRows};

            Method showOELSubstancesMethod = parent.getClass().getMethod("showOELSubstances", parameterTypes);
            showOELSubstancesMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void chooseOELSubstanceClosed() {
        try {
            // Null parameter types and arguments look up and invoke a no-argument method.
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method chooseOELSubstanceClosedMethod = parent.getClass().getMethod("chooseOELSubstanceClosed",
                    parameterTypes);
            chooseOELSubstanceClosedMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ctrl+F re-runs the query, Ctrl+L empties the table and disables Ok, and Ctrl+G calls
     * clearFilter, whose body is empty.
     */
    public void keyPressed(KeyEvent ke) {
        // Rebuilds the stroke from key code and old-style modifiers so it can be compared with the
        // CTRL_MASK strokes below.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());

        KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
        KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
        KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK);

        if (keyStroke.equals(ctrlF)) {
            find();
        }

        if (keyStroke.equals(ctrlL)) {
            clear();
        }

        if (keyStroke.equals(ctrlG)) {
            clearFilter();
        }
    }

    public void keyReleased(KeyEvent ke) {

    }

    /**
     * Enter sends the ticked rows and closes the dialog only while the table has rows; Escape
     * closes it in every case.
     */
    public void keyTyped(KeyEvent ke) {

        if (chooseOELSubstanceModel.getRowCount() > 0) {

            int rowID = selectedRow;

            if (ke.getSource() instanceof JTable) {
                rowID = previousSelectedRow;
            }

            if (rowID < 0) {
                rowID = 0;
            }

            if (ke.getKeyChar() == '\n') {
                showOELSubstances();
                dialog.dispose();
            }
        }

        // VK_ESCAPE has the same value as the Escape character, so the typed char can be compared
        // with it.
        if (ke.getKeyChar() == (char) KeyEvent.VK_ESCAPE) {
            dialog.dispose();
        }
    }

    public void init() {
        find();
    }

    public void clearFilter() {

    }

    /**
     * Leaves an empty table with Ok disabled until the next find.
     */
    public void clear() {
        okay.setEnabled(false);
        clearFilter();
        chooseOELSubstanceModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Runs the query on the calling thread, showing a wait cursor on the frame, dialog and table
     * header until it returns.
     */
    public void find() {
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        chooseOELSubstanceTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            chooseOELSubstanceModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // An empty result leaves Ok disabled, so only Escape or closing the window ends the
        // dialog.
        if (chooseOELSubstanceModel.getRowCount() < 1) {
            chooseOELSubstanceModel.clear();
            chooseOELSubstanceModel.clear();
            setColumnSizes();
            setColumnCells();

            okay.setEnabled(false);
        } else {
            // Selecting the first row and focusing the table lets arrow keys and Enter act at
            // once.
            chooseOELSubstanceTable.addRowSelectionInterval(0, 0);
            chooseOELSubstanceTable.requestFocus();

            okay.setEnabled(true);
        }

        parentFrame.setCursor(Cursor.getDefaultCursor());
        dialog.setCursor(Cursor.getDefaultCursor());
        chooseOELSubstanceTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
        // Repacks so the dialog fits the new contents.
        dialog.pack();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void close() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * rows and keys are parallel: the ID of rows[i] is keys[i]; each row holds a Boolean tick and
     * the name.
     */
    class ChooseOELSubstanceModel extends AbstractTableModel {
        String[] columnNames = {"", "OEL Substance"};

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Long> keys = new Vector<Long>();

        public ChooseOELSubstanceModel() {
        }

        public void executeQuery() throws Exception {
            // Without an ORDER BY, when sortColumn is not 0, row order is left to the database.
            String query = " select ID,\t     Name from   tblOELSubstance";

            if (sortColumn == 0) {
                query += " order by Name " + sortDirection;
            }

            // start from an empty table so that re-running the query does not duplicate rows
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()) {
                    long ID = resultSet.getLong(1);
                    String name = resultSet.getString(2);
                    // A null name stays null in the row.
                    if (name != null) {
                        name = name.trim();
                    }

                    Vector<Object> newRow = new Vector<Object>();
                    // Every row starts unticked, so a new query drops earlier ticks.
                    newRow.addElement(new Boolean(false));
                    newRow.addElement(name);

                    rows.addElement(newRow);
                    keys.addElement(new Long(ID));
                }

                resultSet.close();
            } catch (SQLException ex) {
                // Wraps the SQL error into one message with its SQL state and vendor error code
                // for the dialog box in find.
                throw new Exception(ex.getMessage() + " ["
                        + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            try {
                // A null event makes JTable treat the whole model as changed, clearing its
                // selection and rebuilding its columns.
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rows.size();
        }

        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        public Class getColumnClass(int column) {
            if (column == 0) {
                return Boolean.class;
            } else if (column == 1) {
                return String.class;
            } else {
                return Object.class;
            }
        }

        /**
         * Only the tick box column can be edited; names are read-only.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 0) {
                return true;
            }

            return false;
        }

        public Long getKeyValueAt(int aRow) {
            return (Long) keys.elementAt(aRow);
        }

        public void setKeyValueAt(Long value, int row) {
            keys.setElementAt(value, row);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);

            return row.elementAt(aColumn);
        }

        /**
         * Stores the value from the tick box editor in the row, which is where getSelectedRows
         * later reads it.
         */
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * For example, with rows 0 and 2 ticked this returns two vectors, [ID0, name0] and [ID2,
         * name2]; with nothing ticked it returns an empty vector.
         */
        public Vector<Vector<Object>> getSelectedRows() {
            Vector<Vector<Object>> selectedRows = new Vector<Vector<Object>>();

            for (int row = 0; row < rows.size(); row++) {
                boolean selected = ((Boolean) getValueAt(row, 0)).booleanValue();

                if (selected) {
                    Long oelSubstanceID = getKeyValueAt(row);
                    String oelSubstanceName = (String) getValueAt(row, 1);

                    Vector<Object> selectedRow = new Vector<Object>();
                    selectedRow.addElement(oelSubstanceID);
                    selectedRow.addElement(oelSubstanceName);

                    selectedRows.addElement(selectedRow);
                }
            }
            return selectedRows;
        }
    }
}
