/*
 * Shows a non-modal dialog that lists hazard statements read from tblRiskPhrase, filtered by a
 * code fragment and sorted by a clickable header, and hands the user's choice back to whichever
 * object opened it. The outer class builds and shows the dialog in its constructor, runs the first
 * query through init, and keeps the sort state and the current row that the inner table model
 * reads when it builds its SQL. Results reach the parent only by reflection: showRiskPhrase for
 * one row on a double-click or Enter in an editor, showRiskPhrases with the ticked rows on Ok or
 * Enter, and chooseRiskPhraseClosed when the window is closed from its frame. Each query replaces
 * the model's rows, so the table's column widths, renderers and editors are set up again after
 * every reload.
 */
package com.welrira.coshh;

import com.welrira.textfields.FormattedTextField;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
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
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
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
 * Serves as the key listener for the buttons, the filter field and the table, so the Ctrl
 * shortcuts, Enter and Escape behave the same wherever the focus is.
 */
class  ChooseRiskPhrase implements KeyListener {

    private  Object                 parent;         // can be any window that calls, then must have:
                                                    // showRiskPhrase(Long id, String  code, String phrase, String sieiCode)
                                                    // showRiskPhrases(Vector rows)
                                                    // chooseRiskPhraseClosed()
    private  JFrame                 parentFrame;    // owner of the dialog, used for positioning and the busy cursor
    private  EscapeDialog           dialog;
    /**
     * Backs the table; its executeQuery reads the filter field and the sort fields below when it
     * builds the query.
     */
    private  ChooseRiskPhraseModel  chooseRiskPhraseModel = new ChooseRiskPhraseModel();
    private  JTable                 chooseRiskPhraseTable = new JTable(chooseRiskPhraseModel);
    /**
     * Sort key: 0 orders by RiskCode, 1 by RiskPhrase and 2 by the four codes that make up the
     * SIEI column; any other value adds no order by clause.
     */
    private  int                    sortColumn = 0;
    /**
     * Always either "asc" or "desc", because the header handler sets only these two values; it is
     * pasted straight into the order by clause.
     */
    private  String                 sortDirection = "asc";
    private  FormattedTextField     riskCodeParam = new FormattedTextField (10);
    private  JButton                okay = new JButton("Ok");
    /**
     * These four hold the single row that showRiskPhrase passes to the parent; each handler fills
     * them from selectedRow right before the call.
     */
    private  long                   riskPhraseID;
    private  String                 riskCode;
    private  String                 riskPhrase;
    private  String                 sieiCode;
    /**
     * Model index of the row selected most recently; it never goes below 0, so the handlers can
     * always index the model with it while rows exist.
     */
    private  int                    selectedRow = 0;
    private  int                    previousSelectedRow = 0;


    /**
     * Uses the shared Params.frame as the owner. Because the dialog is non-modal, the constructor
     * returns as soon as the dialog has been built, filled and shown.
     */
    ChooseRiskPhrase(Object parent){
        super();
        this.parent = parent;
        this.parentFrame = Params.frame;
        createDialog();
    }

    /**
     * Same as the one-argument constructor, but the caller picks the frame that owns and centres
     * the dialog.
     */
    ChooseRiskPhrase(Object parent, JFrame parentFrame){
        super();
        this.parent = parent;
        this.parentFrame = parentFrame;
        createDialog();
    }


    /**
     * Creates the dialog first, because the query run by init sets the busy cursor on it and
     * repacks it. Only then are the toolbar, filter and table built and the content laid out.
     */
    private void createDialog(){

        dialog = new EscapeDialog(parentFrame, "Hazard Statements", false);
        dialog.addWindowListener(
                new WindowAdapter(){
                    // The dialog takes the focus first and then hands it to the code field, so
                    // typing goes straight into the filter.
                    public void windowOpened(WindowEvent e) {
                       dialog.requestFocus();
                       riskCodeParam.requestFocus();
                    }
                    // Only a close from the window frame reaches this handler; the paths that call
                    // dialog.dispose themselves do not tell the parent the dialog closed.
                    public void windowClosing(WindowEvent e) {
                        chooseRiskPhraseClosed();
                    }
                }
        );

        JToolBar toolBar  = createToolBar();
        JPanel   filterPanel = setupFilterPanel();
        JScrollPane resultsPane   = resultsTable();

        // Runs the first query before the content is laid out, so the table already holds rows
        // when the dialog is packed and shown.
        init();

        // create panels to take containers
        Box   workBox    = Box.createVerticalBox();
        Box   filterBox  = Box.createHorizontalBox();
        Box   resultsBox = Box.createHorizontalBox();

        // add to boxes
        filterBox.add(filterPanel);
        resultsBox.add(resultsPane);

        workBox.add(filterBox);
        workBox.add(Box.createVerticalStrut(10));
        workBox.add(resultsBox);

        JPanel workPanel = new JPanel();
        workPanel.add(workBox);
        workPanel.setBorder(new EmptyBorder(0,10,5,10));

        // add okay button
        okay.setMnemonic(KeyEvent.VK_O);
        okay.setToolTipText("Accept the currently selected risk phrases / hazard statements");
        okay.setPreferredSize(new Dimension(65, 25));
        okay.addKeyListener(this);
        okay.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // When rows exist, the ticked rows go to the parent, and that may be an empty
                    // list if nothing was ticked; the dialog closes either way.
                    if (chooseRiskPhraseModel.getRowCount() > 0){
                        showRiskPhrases();
                    }
                    dialog.dispose();
                }
            }
         );

        riskCodeParam.addKeyListener(this);

        JPanel okayButtonPanel = new JPanel();
        okayButtonPanel.setLayout(new BorderLayout(0, 0));
        okayButtonPanel.add(okay, BorderLayout.NORTH);
        okayButtonPanel.setBorder(new EmptyBorder(10,10,0,10));

        dialog.getContentPane().add(toolBar,           BorderLayout.NORTH);
        dialog.getContentPane().add(workPanel,         BorderLayout.CENTER);
        dialog.getContentPane().add(okayButtonPanel,   BorderLayout.EAST);

        dialog.pack();              // must be packed first to get x, y parameters correct

        // center the dialog on the parent frame
        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth  = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth  = dialog.getWidth();
        // Example: a frame at (100, 100) of size 800 x 600 and a packed dialog of 700 x 500 give
        // offsets (50, 50), so the dialog sits at (150, 150).
        int translateX = (frameWidth  / 2) - (dialogWidth  / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX,translateY);
        dialog.setLocation(point);
        dialog.setVisible(true);
    }

    private JToolBar createToolBar(){

        // add clear button
        JButton clearButton = new JButton(Images.clearIcon);
        clearButton.setPreferredSize(new Dimension(22, 22));
        clearButton.setToolTipText("Clear");
        clearButton.addKeyListener(this);
        clearButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    clear();
                }
            }
         );

        // add clear filter button
        JButton clearFilterButton = new JButton(Images.clearFilterIcon);
        clearFilterButton.setPreferredSize(new Dimension(22, 22));
        clearFilterButton.setToolTipText("Clear filter");
        clearFilterButton.addKeyListener(this);
        clearFilterButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    clearFilter();
                }
            }
         );

        // add search button
        JButton findButton = new JButton(Images.findIcon);
        findButton.setPreferredSize(new Dimension(22, 22));
        findButton.setToolTipText("Find");
        findButton.addKeyListener(this);
        findButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    find();
                }
            }
         );

        // create tool bar
        JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBar.add(clearButton);
        toolBar.add(findButton);
        toolBar.addSeparator(new Dimension(10, 0));
        toolBar.add(clearFilterButton);
        toolBar.setFloatable(false);
        toolBar.setBorder(new BevelBorder(0));

        return toolBar;
    }

    /**
     * Puts a single "Code:" label beside the code field; the text typed there becomes the RiskCode
     * filter in executeQuery.
     */
    private JPanel setupFilterPanel(){

        // risk code  panel
        JPanel riskCodePanel = new JPanel();       // the risk code
        riskCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        riskCodePanel.add(riskCodeParam);

        // labels panel
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(1, 0, 0, 7) );
        labelsPanel.add(new JLabel("Code: "));
        // fields panel
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3) );
        fieldsPanel.add(riskCodePanel);
        // label field panel
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(labelsPanel);
        filterPanel.add(fieldsPanel);

        return filterPanel;
    }

    private JScrollPane resultsTable(){

        JScrollPane scrollpane = new JScrollPane(chooseRiskPhraseTable);

        chooseRiskPhraseTable.setPreferredScrollableViewportSize(new Dimension(650, 450));
        setColumnSizes();
        setColumnCells();

        chooseRiskPhraseTable.setShowHorizontalLines(false);

        // allow for embedded carriage control
        chooseRiskPhraseTable.setRowHeight(chooseRiskPhraseTable.getRowHeight() * 2);


        // add mouse listener to header to allow for column sorting
        JTableHeader th = chooseRiskPhraseTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                 TableColumnModel colModel = chooseRiskPhraseTable.getColumnModel();
                 // getColumnIndexAtX returns -1 when the click is beyond the last column, and the
                 // check below ignores that case and the check box column. Model column 0 is the
                 // check box, so sort index 0 (Code) is model column 1.
                 int viewColumn = colModel.getColumnIndexAtX(e.getX());
                 int column = chooseRiskPhraseTable.convertColumnIndexToModel(viewColumn) - 1;
                 if (e.getClickCount() == 1 && column >= 0) {
                     // Clicking the same header again flips the direction, while a new header
                     // starts ascending. Example: clicking "Hazard Statement" (model column 2,
                     // sort index 1) sorts by RiskPhrase ascending, and a second click sorts it
                     // descending.
                     if (column == sortColumn)
                     {
                          // same column
                         if (sortDirection.equals("asc")){
                             sortDirection = "desc";
                         }
                         else{
                             sortDirection = "asc";
                         }
                     }
                     else
                     {
                         // new column
                         sortDirection = "asc";
                     }
                     sortColumn = column;
                     // The table does no sorting of its own; the new order comes from the
                     // database, so every header click runs the query again and drops any ticks.
                     find();    // redo the query to get the data sorted
                 }
             }
         }
        );

        // add listener to track if the user alters the row selection
        chooseRiskPhraseTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent e){
                    // note that the selectedRow variable must be set to something that can be used
                    // by showRiskPhrase(), so it cannot be set to -1 or another absurd value
                    if (selectedRow < 0){
                        previousSelectedRow = 0;
                    }
                    else{
                        previousSelectedRow = selectedRow;
                    }
                    // The minimum index is -1 while the selection is empty, for example after a
                    // reload clears it, and selectedRow then keeps its last value.
                    int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                    if (row >= 0){
                        selectedRow = row;
                    }
                }
            }
        );

        // add listener
        chooseRiskPhraseTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              if (e.getClickCount() == 2) {
                  // user has clicked 2x on one of the existing cells.
                  riskPhraseID            = ((Long)chooseRiskPhraseModel.getKeyValueAt(selectedRow)).longValue();
                  riskCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 1);
                  riskPhrase              = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 2);
                  sieiCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 3);
                  showRiskPhrase();
                  dialog.dispose();
              }
            }
         }
        );

        chooseRiskPhraseTable.addKeyListener(this);

        return scrollpane;
    }

    /**
     * Widths go by view column index, so they match the model columns only while no column has
     * been dragged to a new place.
     */
    private void setColumnSizes(){

        TableColumn column = null;

        column = chooseRiskPhraseTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(50);
        column = chooseRiskPhraseTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(120);
        column = chooseRiskPhraseTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(400);
        column = chooseRiskPhraseTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);
    }

    /**
     * Has to run again after every model reload, because the table rebuilds its columns and drops
     * custom renderers and editors.
     */
    private void setColumnCells(){

        // set the tooltips for the header.
        TableCellRenderer headerRenderer = chooseRiskPhraseTable.getTableHeader().getDefaultRenderer();
        // The tooltip and centring are applied only when the look and feel's header renderer is a
        // DefaultTableCellRenderer; otherwise the header keeps its default look.
        if (headerRenderer instanceof DefaultTableCellRenderer){
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Hazard Statements");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        // select column

        // Set up the checkbox renderer for drawing a checkbox in the column.
        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
        checkBoxRenderer.setToolTipText("Select hazard statement");
        chooseRiskPhraseTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);

        // Set up the checkbox editor for editing a checkbox selection in the column.
        JCheckBox selectRow = new JCheckBox();
        selectRow.setHorizontalAlignment(SwingConstants.CENTER);

        // Create and set the cell editor.  This tells the table to use a checkbox
        // editor to edit values selected by this column.
        CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(selectRow);
        chooseRiskPhraseTable.getColumnModel().getColumn(0).setCellEditor(checkBoxEditor);

        // risk code column

        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Hazard code");
        chooseRiskPhraseTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

        MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Hazard Code", false, false);

        // Columns 1 and 2 are editable, so the editor can take the clicks; the same single-row
        // return as the table's double-click handler is wired into the editor.
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              if (e.getClickCount() == 2) {
                  // user has clicked 2x on one of the existing cells.
                  riskPhraseID            = ((Long)chooseRiskPhraseModel.getKeyValueAt(selectedRow)).longValue();
                  riskCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 1);
                  riskPhrase              = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 2);
                  sieiCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 3);
                  showRiskPhrase();
                  dialog.dispose();
              }
            }
         }
        );

        // Enter typed inside the code editor returns only the current row, unlike Enter on the
        // table or buttons, which returns the ticked rows.
        editor.addKeyListener(
             new KeyAdapter(){
               public void keyTyped (KeyEvent ke){
                   if (ke.getKeyChar() == '\n'){
                       riskPhraseID            = ((Long)chooseRiskPhraseModel.getKeyValueAt(selectedRow)).longValue();
                       riskCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 1);
                       riskPhrase              = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 2);
                       sieiCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 3);
                       showRiskPhrase();
                       dialog.dispose();
                   }
                }
            });

        chooseRiskPhraseTable.getColumnModel().getColumn(1).setCellEditor(editor);

        // risk phrase column

        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Hazard statement");
        chooseRiskPhraseTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

        editor = new MultiLineCellEditor(parentFrame, "Hazard Statement", false, false);

        // Same single-row return for double-clicks that reach the statement editor.
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              if (e.getClickCount() == 2) {
                  // user has clicked 2x on one of the existing cells.
                  riskPhraseID            = ((Long)chooseRiskPhraseModel.getKeyValueAt(selectedRow)).longValue();
                  riskCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 1);
                  riskPhrase              = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 2);
                  sieiCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 3);
                  showRiskPhrase();
                  dialog.dispose();
              }
            }
         }
        );

        // Same single-row return for Enter typed in the statement editor.
        editor.addKeyListener(
             new KeyAdapter(){
               public void keyTyped (KeyEvent ke){
                   if (ke.getKeyChar() == '\n'){
                       riskPhraseID            = ((Long)chooseRiskPhraseModel.getKeyValueAt(selectedRow)).longValue();
                       riskCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 1);
                       riskPhrase              = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 2);
                       sieiCode                = (String)chooseRiskPhraseModel.getValueAt(selectedRow, 3);
                       showRiskPhrase();
                       dialog.dispose();
                   }
                }
            });

        chooseRiskPhraseTable.getColumnModel().getColumn(2).setCellEditor(editor);

        // sieicode column

         MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
         renderer.setToolTipText("SIEI code");
         renderer.setHorizontalAlignment(SwingConstants.CENTER);
         chooseRiskPhraseTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

    }

    /**
     * getMethod finds only a public method with exactly the parameter types (Long, String, String,
     * String). If the parent lacks it, or the parent's method throws, the trace is printed and the
     * dialog carries on.
     */
    private void showRiskPhrase(){

        try {
            Class[] parameterTypes = {Long.class, String.class, String.class, String.class};
            // The primitive id is boxed because the reflected signature takes a Long.
            Object[] arguments     = {new Long(riskPhraseID), riskCode, riskPhrase, sieiCode};
            Method  showRiskPhraseMethod = parent.getClass().getMethod("showRiskPhrase", parameterTypes);
            showRiskPhraseMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element passed is a four-item vector [Long id, code, statement, SIEI code], in the
     * table's current sort order. It is empty when nothing was ticked.
     */
    private void showRiskPhrases(){

        Vector<Vector<Object>> selectedRows = chooseRiskPhraseModel.getSelectedRows();

        try {
            Class[] parameterTypes = {Vector.class};
            Object[] arguments     = {selectedRows};
            // Matches only a public showRiskPhrases whose single parameter is declared as Vector.
            Method  showRiskPhrasesMethod = parent.getClass().getMethod("showRiskPhrases", parameterTypes);
            showRiskPhrasesMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
   }

    /**
     * Null parameter types and null arguments make getMethod and invoke look up and call a public
     * method with no parameters.
     */
    private void chooseRiskPhraseClosed(){
        try {
            Class[] parameterTypes = null;
            Object[] arguments     = null;
            Method  chooseRiskPhraseClosedMethod = parent.getClass().getMethod("chooseRiskPhraseClosed", parameterTypes);
            chooseRiskPhraseClosedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void keyPressed(KeyEvent ke){

        // KeyStroke equality compares the key code and the whole modifier set, so only plain Ctrl
        // with the letter matches; Ctrl+Shift+F, for example, does nothing.
        KeyStroke key            = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
        KeyStroke ctrlF          = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
        KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
        KeyStroke ctrlG    = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK);

        if (key.equals(ctrlF)){
            find();
        }
        if (key.equals(ctrlL)){
            clear();
        }
        if (key.equals(ctrlG)){
            clearFilter();
        }
    }

    public void keyReleased(KeyEvent ke){
    }

    /**
     * Enter sends the ticked rows and closes, but only while the table has rows; Escape (character
     * 27) closes with or without rows.
     */
    public void keyTyped (KeyEvent ke){
        if (chooseRiskPhraseModel.getRowCount() > 0){
             int rowID = selectedRow;
             if (ke.getSource() instanceof JTable){
                 rowID = previousSelectedRow;
             }
             if (rowID < 0) rowID = 0;
             if (ke.getKeyChar() == '\n'){
                 showRiskPhrases();
                 dialog.dispose();
             }
        }
        if (ke.getKeyChar() == 27){         // escape
            dialog.dispose();
        }
    }

    /**
     * Called once from createDialog; the first find uses the default sort (code, ascending) and an
     * empty filter, so every row is loaded.
     */
    public void init(){
       riskCodeParam.setFormatStyle((byte)0);
       find();                                  // initial retrieve
       riskCodeParam.requestFocus();
    }

    /**
     * Only empties the field; the table keeps its rows until the next find.
     */
    public void clearFilter (){
         riskCodeParam.setText("");
    }

    /**
     * Leaves an empty table and a disabled Ok button until a find returns rows again; emptying the
     * model drops the table columns' setup, so it is rebuilt here.
     */
    public void clear(){

        // set widgets
        okay.setEnabled(false);

        // clear query params
        clearFilter();

        // clear result set
        chooseRiskPhraseModel.clear();

        // reset columns
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Shows the wait cursor on the frame, the dialog and the header while the query runs, and
     * always restores the defaults afterwards, because any query error is caught and shown in a
     * message box.
     */
    public void find (){

        // set busy
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        chooseRiskPhraseTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            chooseRiskPhraseModel.executeQuery();
        }
        catch (Exception e){
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }

        // make sure columns are properly show
        setColumnSizes();
        setColumnCells();

        // Nothing matched, or the query failed and left the model empty, so Ok is disabled.
        if (chooseRiskPhraseModel.getRowCount() < 1){       // check if there are any matching rows

            // to make sure that the column properties are not lost,
            // they must be reset as soon as the model is cleared
            chooseRiskPhraseModel.clear();
            chooseRiskPhraseModel.clear();
            setColumnSizes();
            setColumnCells();

            // set widgets
            okay.setEnabled(false);

        }
        else{        // we have selected rows
            // Selecting row 0 fires the selection listener, which sets selectedRow to 0, so Enter
            // and double-click have a valid row right after a search.
            chooseRiskPhraseTable.addRowSelectionInterval(0,0); // select first row
            chooseRiskPhraseTable.requestFocus();
            okay.setEnabled(true);
        }
        // unset busy
        parentFrame.setCursor(Cursor.getDefaultCursor());
        dialog.setCursor(Cursor.getDefaultCursor());
        chooseRiskPhraseTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

        // Resizes the dialog to the new content each time.
        dialog.pack();

    }

    public void close (){

        // Guards against a dialog that was never created; disposing again is harmless.
        if (dialog != null){
            dialog.dispose();
        }
    }

    /**
     * Holds the rows of the current query and the database IDs in two parallel vectors: keys at
     * index i is the ID of the row at index i. The table shows only the rows; the IDs are read
     * through getKeyValueAt.
     */
    class ChooseRiskPhraseModel extends AbstractTableModel
    {
        String    columnNames[] = { "", "Code", "Hazard Statement","SIEI Code"};   // there must be a column definition
        // for each string
        Vector<Vector<Object>>    rows          = new Vector<>();
        Vector<Long>              keys          = new Vector<>();

        public ChooseRiskPhraseModel(){
        }

        /**
         * Builds a select on tblRiskPhrase from the outer filter and sort fields, replaces both
         * vectors with the results, then notifies the table. A database error is rethrown as a
         * plain Exception, which find shows to the user.
         */
        public void executeQuery() throws Exception{

            String query   =  " select ID," +
                              "\t     RiskCode," +
                              "\t     RiskPhrase," +
                              "\t     SkinCode," +
                              "\t     InhalationCode," +
                              "        EyesCode," +
                              "\t     IngestionCode" +
                              " from   tblRiskPhrase";

            // Create where clause and add master record key
            String whereClause = null;

            if (!riskCodeParam.getText().equals("")){
                // double single quotes so the filter text stays a literal
                String riskCodeFilter = riskCodeParam.getText().replace("'", "''");
                if (whereClause == null){
                   whereClause = " where RiskCode like '%" + riskCodeFilter + "%'";
                }
                else
                {
                   whereClause = whereClause + " and RiskCode like '%" + riskCodeFilter + "%'";
                }
            }

            if (whereClause != null){
                query = query + whereClause;
            }

            if (sortColumn == 0){
                query = query + " order by RiskCode " + sortDirection;
            }
            if (sortColumn == 1){
                query = query + " order by RiskPhrase " + sortDirection;
            }
            // Sort index 2 orders by all four codes in the same direction, for example "order by
            // SkinCode desc, InhalationCode desc, EyesCode desc, IngestionCode desc".
            if (sortColumn == 2){
                query = query + " order by SkinCode " + sortDirection +
                                ", InhalationCode "  + sortDirection +
                                ", EyesCode "        + sortDirection +
                                ", IngestionCode "   + sortDirection;
            }

            // replace any previously retrieved rows
            rows = new Vector<>();
            keys = new Vector<>();

            try {
                ResultSet resultset = Params.db_statement.executeQuery(query);
                while (resultset.next()){
                    long   ID               = resultset.getLong(1);
                    String riskCode         = resultset.getString(2);
                    String riskPhrase       = resultset.getString(3);
                    String skinCode         = resultset.getString(4);
                    String inhalationCode   = resultset.getString(5);
                    String eyesCode         = resultset.getString(6);
                    String ingestionCode    = resultset.getString(7);

                    // trim strings
                    if (riskCode != null) riskCode = riskCode.trim();
                    if (riskPhrase != null) riskPhrase = riskPhrase.trim();
                    if (skinCode != null) skinCode = skinCode.trim();
                    if (inhalationCode != null) inhalationCode = inhalationCode.trim();
                    if (eyesCode != null) eyesCode = eyesCode.trim();
                    if (ingestionCode != null) ingestionCode = ingestionCode.trim();

                    // The four trimmed codes are joined with no separator; a null part adds nothing.
                    String sieiCode         = (skinCode == null ? "" : skinCode) + (inhalationCode == null ? "" : inhalationCode)
                                            + (eyesCode == null ? "" : eyesCode) + (ingestionCode == null ? "" : ingestionCode);

                    Vector<Object> newRow = new Vector<>();
                    // Every row starts unticked, so ticks do not survive a new search or re-sort.
                    newRow.addElement(new Boolean(false));
                    newRow.addElement(riskCode);
                    newRow.addElement(riskPhrase);
                    newRow.addElement(sieiCode);
                    rows.addElement(newRow);
                    keys.addElement(new Long(ID));
                }
                resultset.close();
            } catch (SQLException ex) {
                // Keeps the driver's message, SQL state and vendor error code in one text for the
                // error dialog.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // refresh view
            try { fireTableChanged(null); }
            catch (Exception e){
                //Do nothing
            }
        }

        /**
         * Empties both vectors together so they stay parallel; the null event again makes the
         * table rebuild its columns.
         */
        public void  clear(){
         rows = new Vector<>();
         keys = new Vector<>();
         try { fireTableChanged(null); }
         catch (Exception e){
             //Do nothing
         }
        }

        public int getColumnCount(){
            return columnNames.length;
        }

        public int getRowCount(){
            return rows.size();
        }

        public String getColumnName(int column){
            if (columnNames[column] != null){
                return columnNames[column];
            }
            else
            {
                return "";
            }
        }

        /**
         * Boolean for column 0 gives the check box; columns 1 to 3 are text, and any other index
         * falls back to Object.
         */
        public Class getColumnClass(int column){

            if (column == 0){
                return Boolean.class;
            }
            if (column == 1){
                return String.class;
            }
            if (column == 2){
                return String.class;
            }
            if (column == 3){
                return String.class;
            }
            return Object.class;
        }

        /**
         * Code and statement cells are editable so their multi-line editors can open; setValueAt
         * changes only the in-memory row, and nothing here writes it back to the database.
         */
        public boolean isCellEditable(int row, int column){
              if ((column == 0) || (column == 1) || (column == 2)){
                  return true;
              }
              else{
                  return false;
              }
        }

        public Long getKeyValueAt(int aRow){
            return keys.elementAt(aRow);
        }

        public void setKeyValueAt(Long value, int row){
            keys.setElementAt(value, row);
        }

        public Object getValueAt(int aRow, int aColumn){
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Notifying a single cell does not rebuild the columns, unlike the full reloads above.
         */
        public void setValueAt(Object value, int row, int column){
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Walks the rows in table order and builds a new vector for each ticked row, with the
         * database ID in place of the tick. Example: if rows 0 and 2 are ticked, the result holds
         * two four-item vectors in that order; with no ticks it is empty.
         */
        public Vector<Vector<Object>> getSelectedRows(){

            // this routine returns a vector with all the risk phrases that have
            // been selected by the user

            boolean         selected        = false;
            Long            riskPhraseID    = null;
            String          riskCode        = null;
            String          riskPhrase      = null;
            String          sieiCode        = null;
            Vector<Object>  selectedRow     = null;
            Vector<Vector<Object>> selectedRows = new Vector<>();

            for (int row = 0; row < rows.size(); row++){

                // Column 0 always holds a Boolean, because executeQuery stores one and the check
                // box editor writes the tick back, so this cast holds.
                selected = ((Boolean)getValueAt(row, 0)).booleanValue();
                if (selected){
                    riskPhraseID    = getKeyValueAt(row);
                    riskCode        = (String)getValueAt(row, 1);
                    riskPhrase      = (String)getValueAt(row, 2);
                    sieiCode        = (String)getValueAt(row, 3);
                    selectedRow = new Vector<>();
                    selectedRow.addElement(riskPhraseID);
                    selectedRow.addElement(riskCode);
                    selectedRow.addElement(riskPhrase);
                    selectedRow.addElement(sieiCode);
                    selectedRows.addElement(selectedRow);
                }
            }
            return selectedRows;
        }
    }
}
