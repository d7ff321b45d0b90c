package com.welrira.coshh;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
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

class ProtectiveEquipmentMatrices extends JPanel
{
    private PPEMatricesModel ppeMatricesModel = new PPEMatricesModel();
    private JTable ppeMatricesTable = new JTable(ppeMatricesModel);
    private JScrollPane ppeMatricesTableScrollPane = new JScrollPane(ppeMatricesTable);

    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();

    private ProtectiveEquipmentSearchDetails protectiveEquipmentSearchDetails;
    private String whereClause = null;
    private int sortColumn = 0;
    private String sortDirection = "asc";

    private KeyEvent lastKeyEvent;
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    ProtectiveEquipmentMatrices()
    {
        resultsTable();                             // Setup the table
        JPanel navigationPanel = setupNavigationPanel();  // Setup the navigation panel

        setLayout(new BorderLayout(0,10));
        add(ppeMatricesTableScrollPane,BorderLayout.CENTER);
        add(navigationPanel,BorderLayout.SOUTH);

        setBorder(new EmptyBorder(10,150,5,150));
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Setup the results table.
    */
    private void resultsTable()
    //----------------------------------------------------------------------------------------------
    {
        ppeMatricesTable.setPreferredScrollableViewportSize(new Dimension(300, 450));   // Set the size
        setColumnSizes();                                               // Set column widths and cells
        setColumnCells();
        ppeMatricesTable.setShowHorizontalLines(false);                 // Turn off horizontal grid lines

        //  *****************************************  SORTING  ***************************************
        JTableHeader th = ppeMatricesTable.getTableHeader();    // Get the table header
        th.addMouseListener(new MouseAdapter()                  // On a mouse click ...
        {
            //------------------------------------------------------------------------------------------
            public void mouseClicked(MouseEvent e)
            //------------------------------------------------------------------------------------------
            {
                TableColumnModel colModel = ppeMatricesTable.getColumnModel();
                int viewColumn = colModel.getColumnIndexAtX(e.getX());
                int column = ppeMatricesTable.convertColumnIndexToModel(viewColumn);
                // A click past the last column gives -1 and is ignored. Clicking the current sort
                // column flips the direction; another column starts ascending. The search then
                // re-runs from page 1.
                if(e.getClickCount() == 1 && column != -1)      // ... on a single click
                {
                    if(column == sortColumn)                    // already sorted on this column
                        if(sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                    else
                        sortDirection = "asc";                  // reset default sort direction

                    sortColumn = column;                        // set new sort column to current column

                    protectiveEquipmentSearch();                    // Do the search
                }
            }
        });

        //  *****************************************  SELECTION  *************************************
        ppeMatricesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            //------------------------------------------------------------------------------------------
            public void valueChanged(ListSelectionEvent e)
            //------------------------------------------------------------------------------------------
            {
                // Keeps the row selected before the latest change for the Enter handler.
                // getMinSelectionIndex gives -1 when the selection is empty, and ppeMatrixDetails
                // treats that as row 0.
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });


        //  *****************************************  MOUSE  *****************************************
        ppeMatricesTable.addMouseListener(new MouseAdapter()        // On a mouse click ...
        {
            //------------------------------------------------------------------------------------------
            public void mouseClicked(MouseEvent e)
            //------------------------------------------------------------------------------------------
            {
                // The press of the click has already selected the row under the pointer, so
                // selectedRow is the clicked row.
                if(e.getClickCount() == 2)                          // ... double-click
                    try { ppeMatrixDetails(selectedRow); }          // ... pop up corresponding details
                    catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
            }
        });

        //  *****************************************  KEYBOARD  **************************************
        ppeMatricesTable.addKeyListener(new KeyAdapter()    		// On a key press ...
        {
            //------------------------------------------------------------------------------------------
            public void keyTyped(KeyEvent ke)
            //------------------------------------------------------------------------------------------
            {
                // JTable's own Enter binding moves the selection down one row before keyTyped is
                // delivered, so previousSelectedRow is the row that was selected when Enter was
                // pressed.
                if(ke.getKeyChar() == KeyEvent.VK_ENTER)            // .. enter pressed
                    try { ppeMatrixDetails(previousSelectedRow); }      // .. pop up corresponding details
                    catch (Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Setup the navigation panel.
    *   @return The navigation panel
    */
    private JPanel setupNavigationPanel()
    //----------------------------------------------------------------------------------------------
    {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));

        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener()
        {
            //------------------------------------------------------------------------------------------
            public void actionPerformed(ActionEvent ae)
            //----------------------------------------=-------------------------------------------------
            {
                try
                {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    ppeMatricesModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    ppeMatricesTable.addRowSelectionInterval(0,0);
                    ppeMatricesTable.requestFocus();

                    // Only page 1 has firstRecordSetRow 1, because previousRecordSet skips nothing
                    // when returning to it. If saving pending changes fails, the counters are
                    // unchanged and the buttons keep their state.
                    if(ppeMatricesModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);

                    if(ppeMatricesModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener()
        {
            //------------------------------------------------------------------------------------------
            public void actionPerformed(ActionEvent ae)
            //------------------------------------------------------------------------------------------
            {
                try
                {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    ppeMatricesModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    // End of records is detected before an empty page can be reached, so the new
                    // page has a row 0 to select.
                    ppeMatricesTable.addRowSelectionInterval(0,0);
                    ppeMatricesTable.requestFocus();

                    if(ppeMatricesModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);

                    if(ppeMatricesModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Set default column sizes.
    */
    private void setColumnSizes()
    //----------------------------------------------------------------------------------------------
    {
        TableColumn column = null;

        column = ppeMatricesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);
        column = ppeMatricesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(100);
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Set the column cell formats.
    */
    private void setColumnCells()
    //----------------------------------------------------------------------------------------------
    {
        MyDefaultCellRenderer renderer;
        TableCellRenderer headerRenderer = ppeMatricesTable.getTableHeader().getDefaultRenderer();
        if(headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Personal Protective Equipment Matrices");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Workplace");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        ppeMatricesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Route of exposure");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        ppeMatricesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Scroll the table to make a selected row visible.
    *   @param row  Row number to make visible
    */
    private void scrollRowToVisible(int row)
    //----------------------------------------------------------------------------------------------
    {
        // Move the viewport to view at the top edge of the selected row
        JViewport viewport = ppeMatricesTableScrollPane.getViewport();
        // The rect of column 0 gives the row's top edge. Moving the view there puts the row at the
        // top of the viewport rather than merely bringing it into view.
        Rectangle rect = ppeMatricesTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Display Protective Equipment Matrix Details form.
    *   @param  rowID   Row identifier of the selected Protective Equipment Matrix
    */
    private void ppeMatrixDetails(int rowID) throws Exception
    //----------------------------------------------------------------------------------------------
    {
        // Negative means nothing is selected. On an empty page the key lookup below throws, and
        // the caller shows the message.
        if(rowID < 0)                                       // If no row selected ...
            rowID = 0;                                      // ... select the first row

        // The key is unboxed, so a row whose key is still null throws here.
        long ppeMatrixID = (Long)ppeMatricesModel.getKeyValueAt(rowID,0);  // Get Protective Equipment Matrix ID
        boolean enablePrevious = true, enableNext = true;
        // The previous and next flags only consider rows on the current page, so the details form
        // cannot step across pages.
        if(rowID == 0)
            enablePrevious = false;
        if(rowID == ppeMatricesModel.getRowCount()-1)
            enableNext = false;

        try
        {
            ProtectiveEquipmentMatrixDetails ppeMatrixDetails = new ProtectiveEquipmentMatrixDetails(this, Params.frame);
            ppeMatrixDetails.find(rowID, ppeMatrixID, enablePrevious, enableNext);
        }
        catch (Exception e) { throw e; }
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Display row for added Protective Equipment Matrix.
    *   @param  ppeMatrixID Protective Equipment Matrix table ID
    *   @param  workplace   Workplace text
    *   @param  routeOfExposure Route of exposure text
    */
    public Integer protectiveEquipmentMatrixAdded(Long ppeMatrixID, String workplace, String routeOfExposure) throws Exception
    //----------------------------------------------------------------------------------------------
    {
        // The new row goes after the first selected row, or at the top when nothing is selected.
        int rowId = 0;
        if(ppeMatricesTable.getSelectedRowCount() > 0)      // If a row is selected ...
        {
            rowId = ppeMatricesTable.getSelectedRow();      // ... get the selected row number
            rowId++;                                        // ... add after selected row
        }
        ppeMatricesModel.addRow(rowId);

        // addRow fired a structure change that reset the columns and the selection. Sizes and
        // renderers are reapplied, and only the new row ends up selected.
        setColumnSizes();
        setColumnCells();
        // Keys are not displayed, so setKeyValueAt fires no update; setValueAt does.
        ppeMatricesModel.setKeyValueAt(ppeMatrixID,rowId,0);
        ppeMatricesModel.setValueAt(workplace,rowId,0);
        ppeMatricesModel.setValueAt(routeOfExposure,rowId,1);

        ppeMatricesTable.addRowSelectionInterval(rowId,rowId);
        scrollRowToVisible(rowId);
        save();
        // The details form passes this index back to protectiveEquipmentMatrixSaved, so it stays
        // valid only while no rows are inserted or removed above it.
        return new Integer(rowId);
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Update saved Protective Equipment Matrix details table entry.
    *   @param  rowId   Row number of the details table model row
    *   @param  ppeMatrixID Protective Equipment Matrix table ID
    *   @param  workplace   Workplace text
    *   @param  routeOfExposure Route of exposure text
    */
    public void protectiveEquipmentMatrixSaved(Integer rowId, Long ppeMatrixID, String workplace, String routeOfExposure) throws Exception
    //----------------------------------------------------------------------------------------------
    {
        // rowId must still point at the same entry; the ID is not compared with the stored key.
        ppeMatricesModel.setValueAt(workplace,rowId,0);
        ppeMatricesModel.setValueAt(routeOfExposure,rowId,1);
        save();
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Display previous Protective Equipment Matrix on message from details form.
    *   @param  details Reference to the Protective Equipment Matrix details form
    *   @param  rowIdParam  Current row number
    */
    public void previousRecord(ProtectiveEquipmentMatrixDetails details, Integer rowIdParam) throws Exception
    //----------------------------------------------------------------------------------------------
    {
        int rowId = rowIdParam.intValue();
        // Expects rowIdParam above 0, which the enablePrevious flag given to find ensures; row -1
        // would make the selection call throw.
        rowId--;

        ppeMatricesTable.clearSelection();
        // The selection follows the record shown in the details form.
        ppeMatricesTable.addRowSelectionInterval(rowId,rowId);
        long ppeMatrixID = (Long)ppeMatricesModel.getKeyValueAt(rowId,0);  // Get Protective Equipment Matrix ID
        boolean enablePrevious = true;
        if(rowId == 0)
            enablePrevious = false;
        // After stepping back there is always a following row, so next stays enabled.
        details.find(rowId, ppeMatrixID, enablePrevious, true);
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Display next Protective Equipment Matrix on message from details form.
    *   @param  details Reference to the Protective Equipment Matrix details form
    *   @param  rowIdParam  Current row number
    */
    public void nextRecord(ProtectiveEquipmentMatrixDetails details, Integer rowIdParam) throws Exception
    //----------------------------------------------------------------------------------------------
    {
        int rowId = rowIdParam.intValue();
        // Expects rowIdParam below the last row, which the enableNext flag given to find ensures.
        rowId++;

        ppeMatricesTable.clearSelection();
        ppeMatricesTable.addRowSelectionInterval(rowId,rowId);
        long ppeMatrixID = (Long)ppeMatricesModel.getKeyValueAt(rowId,0);  // Get Protective Equipment Matrix ID
        boolean enableNext = true;
        if(rowId == ppeMatricesModel.getRowCount()-1)
            enableNext = false;
        // After stepping forward there is always an earlier row, so previous stays enabled.
        details.find(rowId, ppeMatrixID, true, enableNext);
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Implement interface to Protective Equipment Matrices table.
    */

    public void init() { protectiveEquipmentSearch(); }
    /**
     * Only forgets the filter; the table keeps the old results until the next search.
     */
    public void clearFilter() { whereClause = null; }

    public void clear()
    {
        whereClause = null;
        ppeMatricesModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    public void find()
    {
        // The search window is created once and reused, so it keeps its field values between
        // searches.
        if(protectiveEquipmentSearchDetails == null)                                  // Create the search window
            protectiveEquipmentSearchDetails = new ProtectiveEquipmentSearchDetails(this);
        protectiveEquipmentSearchDetails.show();
    }

    public void protectiveEquipmentSearch(String whereClause)
    {
        this.whereClause = whereClause;
        protectiveEquipmentSearch();
    }

    private void protectiveEquipmentSearch()
    {
        // Wait cursor on the frame, the panel and the header. executeQuery errors are caught, so
        // the resets at the end are reached.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ppeMatricesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try { ppeMatricesModel.executeQuery(); }
        catch(Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

        setColumnSizes();
        setColumnCells();
        // An empty result hides the paging controls and reports in the status bar.
        if(ppeMatricesModel.getRowCount() < 1)      // Nothing found
        {
            ppeMatricesModel.clear();
            ppeMatricesModel.clear();
            setColumnSizes();                               // ... and reset the table
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            ppeMatricesTable.addRowSelectionInterval(0,0);         // ... or select the first row
            ppeMatricesTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // A fresh search always starts on page 1, so back starts disabled.
            navigateBack.setEnabled(false);
            if(!ppeMatricesModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        ppeMatricesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add()
    {
        if (ppeMatricesTable.isEditing())
            ((DefaultCellEditor)ppeMatricesTable.getCellEditor()).stopCellEditing();

        ProtectiveEquipmentMatrixDetails ppeMatrixDetails = new ProtectiveEquipmentMatrixDetails(this, Params.frame);
        ppeMatrixDetails.add();
    }

    //----------------------------------------------------------------------------------------------
    /**
    *   Edit the selected cell.
    *   @param  row Row number of cell to edit
    *   @param  column  Column number of cell to edit
    */
    private void editCell(final int row, final int column)
    //----------------------------------------------------------------------------------------------
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                ppeMatricesTable.clearSelection();
                ppeMatricesTable.addRowSelectionInterval(row, row);
                ppeMatricesTable.editCellAt(row, column);
                ppeMatricesTable.requestFocus();
                ((DefaultCellEditor)ppeMatricesTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    public void save() throws Exception { }

    public void delete() throws Exception
    {
        if(ppeMatricesTable.isEditing() && ppeMatricesTable.getCellEditor() instanceof DefaultCellEditor)
            ((DefaultCellEditor)ppeMatricesTable.getCellEditor()).stopCellEditing();

        int rowId = 0;
        if(ppeMatricesTable.getSelectedRowCount() > 0)
        {
            rowId = ppeMatricesTable.getSelectedRow();
            int [] selectRows = ppeMatricesTable.getSelectedRows();
            // Rows are deleted from the highest index down, so each removal leaves the indices of
            // the rows still to delete unchanged.
            for(int i = ppeMatricesTable.getSelectedRowCount()-1; i >= 0; i--)
            {
                rowId = selectRows[i];

                // A failure stops the loop and rethrows; rows already deleted stay deleted.
                try { ppeMatricesModel.deleteRow(rowId); }
                catch (Exception e) { throw e; }

                // After each removal the row above is selected, or row 0 when the top row went.
                if(ppeMatricesModel.getRowCount() > 0)  // If have rows ...
                {
                    ppeMatricesTable.clearSelection();
                    if(rowId == 0)
                        ppeMatricesTable.addRowSelectionInterval(0,0);
                    else
                        ppeMatricesTable.addRowSelectionInterval(rowId-1,rowId-1);
                }
            }
        }
        else
            throw new Exception("No Row Selected");
    }

    public boolean modified() { return false; }

    public void dialogClosed()
    {
        requestFocus();
    }


    //----------------------------------------------------------------------------------------------
    /**
    *   Custom Protective Equipment Matrix Table Model class.
    */
    class PPEMatricesModel extends AbstractTableModel
    //----------------------------------------------------------------------------------------------
    {
        String query;
        String countQuery;
        ResultSet resultSet;
        String [] columnNames = {"Workplace","Route of Exposure"};
        /**
         * rows and keys are parallel, so the same index holds a record's displayed values and its
         * key. Key column 0 holds the tblPPE ID as a Long, or null for a row added here and not
         * yet stored.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        boolean endOfRecords = false;
        /**
         * Both bounds are 1-based positions in the full query result; lastRecordSetRow 0 means
         * nothing has been loaded yet.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size, which both the skip loops and the navigation label depend on.
         */
        int numRecordSetRows = 50;

        //------------------------------------------------------------------------------------------
        public PPEMatricesModel()
        //------------------------------------------------------------------------------------------
        {
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Do the database query to retrieve the current subset of records.
        */
        public void executeQuery() throws Exception
        //------------------------------------------------------------------------------------------
        {
            // Setup the query
            query =
                " select tblPPE.ID," +
                "        tblWorkplace.Name," +
                "        tblPPE.RouteOfExposure" +
                " from   tblPPE" +
                " left join tblWorkplace on" +
                "     tblWorkplace.ID = tblPPE.WorkplaceID";

            // Uses the same join as the main query, so a filter naming tblWorkplace columns works
            // in both.
            countQuery =
                " select count(*)" +
                " from   tblPPE" +
                " left join tblWorkplace on" +
                "     tblWorkplace.ID = tblPPE.WorkplaceID";

            // Add any search filter
            if(whereClause != null)
            {
                // The filter is appended verbatim to both queries so the total matches the rows
                // paged through. It must start with a space, and since it comes before the order
                // by it must not carry its own ordering.
                query += whereClause;
                countQuery += whereClause;
            }
            // Add the ordering
            if(sortColumn == 0)
                query += " order by tblWorkplace.Name "+sortDirection;
            if(sortColumn == 1)
                query += " order by tblPPE.RouteOfExposure "+sortDirection;
            // A failed count is reported but does not stop the page load; numRecords then keeps
            // its previous value.
            try { getNumRecords(); } catch (Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

            // Paging restarts from row 1 for every new query. endOfRecords must be cleared here,
            // or nextRecordSet would return without loading anything.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;                              // (False if not on last row, then true later)
            try { nextRecordSet(); }
            catch(Exception e) { throw e; }
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Run the query to get the number of records.
        */
        public void getNumRecords() throws Exception
        //------------------------------------------------------------------------------------------
        {
            try
            {
                // If the count returns no row, numRecords keeps its previous value.
                resultSet = Params.db_statement.executeQuery(countQuery);
                if(resultSet.next())                            // Get the number of rows retrieved
                    numRecords = resultSet.getInt(1);
                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+"Database error code:"+ex.getErrorCode());
            }
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Run the query to retrieve the next set of records.
        */
        public void nextRecordSet() throws Exception
        //------------------------------------------------------------------------------------------
        {
            if(endOfRecords)                                        // If at end of current records
                return;                                             // ... just return

            // If pending changes cannot be saved, this returns before the vectors are replaced, so
            // the current page and its counters stay as they were.
            if(!Params.navigation.saveModifications())
                return;          // If record cannot be saved, then cannot continue

            rows = new Vector<Vector<Object>>();                           // Clear the vectors
            keys = new Vector<Vector<Object>>();

            // Params.db_statement is shared. Under JDBC, executing another query on the same
            // Statement closes this ResultSet, so nothing else may query through it until the page
            // has been loaded.
            try { resultSet = Params.db_statement.executeQuery(query); }   // Execute the query

            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+"Database error code:"+ex.getErrorCode());
            }

            // Each page re-executes the whole query and steps the cursor past the rows already
            // shown, so firstRecordSetRow ends at lastRecordSetRow + 1. Example: after rows 1 to
            // 50, 50 rows are skipped and the new page starts at 51.
            if(lastRecordSetRow > 0)                                // If not first page of records ...
            {
                firstRecordSetRow = 1;                              // ... then for first row to page ...
                while (firstRecordSetRow <= lastRecordSetRow)       // ... skip to last row retrieved
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            try { loadRecordSet(); } catch(Exception e) { throw e; }
            resultSet.close();
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Run the query to retrieve the previous set of records.
        */
        public void previousRecordSet() throws Exception
        //------------------------------------------------------------------------------------------
        {
            if(firstRecordSetRow == 1)                              // If at first set of records ...
                return;                                             // ... just return

            if(!Params.navigation.saveModifications())
                return;          // If record cannot be saved, then cannot continue

            rows = new Vector<Vector<Object>>();                           // Clear the vectors
            keys = new Vector<Vector<Object>>();

            try { resultSet = Params.db_statement.executeQuery(query); }       // Execute the query

            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+"Database error code:"+ex.getErrorCode());
            }

            if(firstRecordSetRow > 1)                               // If not first page of records ...
            {
                // Any move backwards leaves at least one page after the new one, so forward paging
                // must be possible again.
                endOfRecords = false;                               // ... then since not returning to last page ...
                // Skips lastRecordSetRow minus the current page's rows minus one full page, which
                // lands on the start of the previous page. Example with 50-row pages: showing 101
                // to 120 (last 120, current 20) skips 120 - 70 = 50 rows, so rows 51 to 100 load.
                // Showing 51 to 100 skips 0 rows, so rows 1 to 50 load and firstRecordSetRow stays
                // 1. Subtracting numCurrentSetRows rather than a full page is what lets a short
                // final page step back correctly.
                firstRecordSetRow = 1;                              // ... then for first row to page ...

                                                                    // ... back to last row of second last page ...
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                                                                    // ... ie move back previous record set
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }
            try { loadRecordSet(); } catch(Exception e) { throw e; }
            resultSet.close();
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Get rows and keys vector of vectors and save them in class variable.
        */
        private void loadRecordSet() throws Exception
        //------------------------------------------------------------------------------------------
        {
            numCurrentSetRows = 0;
            for(int row = 0; row < numRecordSetRows; row++)
            {
                boolean resultExists = resultSet.next();                    // Move to next record
                if(resultExists)
                {
                    long ID = resultSet.getLong(1);                         // Get the next row details
                    String workplace = resultSet.getString(2);
                    // JDBC reads a SQL NULL route as 0.
                    int routeOfExposure = resultSet.getInt(3);
                    // The left join yields a null name for an entry with no matching workplace.
                    if(workplace != null)
                        workplace = workplace.trim();                   // Trim any extra space from the name
                    Vector<Object> newRow = new Vector<Object>();                      // Setup the row values
                    newRow.addElement(workplace);
                    // The route value is used directly as an index into routesOfExposure, so a
                    // value outside that array throws and stops the page load.
                    newRow.addElement(ProtectiveEquipmentMatrix.routesOfExposure[routeOfExposure]);
                    rows.addElement(newRow);                                // Add the row

                    Vector<Object> newKey = new Vector<Object>();                      // Setup the keys table
                    newKey.addElement(new Long(ID));
                    keys.addElement(newKey);                                // Add the key row too

                    numCurrentSetRows++;
                    // lastRecordSetRow counts every row consumed so far, so after loading it is
                    // the 1-based position of the last row shown. The skip loops in nextRecordSet
                    // and previousRecordSet both rely on this.
                    lastRecordSetRow += 1;
                }
                else
                {
                    endOfRecords = true;                                    // No more records
                    break;
                }
            }
            // A page that fills exactly numRecordSetRows rows would otherwise leave endOfRecords
            // false, and the forward button would open an empty page. The extra row read here is
            // thrown away. That does no harm, because every page re-runs the query and closes the
            // result set afterwards.
            if(!endOfRecords && !resultSet.next())                          // A full page may still be the last one
                endOfRecords = true;
            // A null event makes JTable treat the change as a structure change: it rebuilds its
            // columns from the model and clears the selection. That is why callers reapply
            // setColumnSizes and setColumnCells and then select a row after every reload.
            try { fireTableChanged(null); } catch(Exception e) { }          // Update the rows in the table

            // The total after "of" comes from the count query, e.g. "Records 51 to 100 [of 120]".
            navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Clear all existing rows.
        */
        public void clear()
        //------------------------------------------------------------------------------------------
        {
            rows = new Vector<Vector<Object>>();                       // Clear the vectors
            keys = new Vector<Vector<Object>>();
            try { fireTableChanged(null); } catch(Exception e) { }
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Add a row to the table for editing.
        *   @param  rowId   Row number to insert the row at
        */
        public void addRow(int rowId)
        //------------------------------------------------------------------------------------------
        {
            Vector<Object> newRow = new Vector<Object>();                  // Setup the row values
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();                  // Setup the key row too
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            try { fireTableChanged(null); } catch(Exception e) { }  // Update the rows in the table
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Delete row from table.
        *   @param  rowId   Row number
        */
        public void deleteRow(int rowId) throws Exception
        //------------------------------------------------------------------------------------------
        {
            try
            {
                // Only rows found in tblPPE are deleted from the database and taken off the paging
                // counters. A row with a null key, or one already gone, is only removed from the
                // table.
                if(checkDBRow(rowId))   // Check if row exists in database table
                {
                    long ppeMatrixID = (Long)getKeyValueAt(rowId,0);  // Get Protective Equipment Matrix ID
                    try { ProtectiveEquipmentMatrix.deleteProtectiveEquipmentMatrix(ppeMatrixID); }
                    catch(Exception ex) { throw ex; }
                    // Keeps the counters in step with the rows shown, so the next
                    // previousRecordSet steps back by the right amount.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                }
            }
            catch(Exception e) { throw e; }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId,rowId);
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Check if row exists in database table.
        *   @return True if row exists in database
        */
        private boolean checkDBRow(int rowId) throws Exception
        //------------------------------------------------------------------------------------------
        {
            boolean DBrecord = false;
            // A null key marks a row added here and not yet stored, which counts as not in the
            // database.
            if(getKeyValueAt(rowId,0) != null)
            {
                long ppeMatrixID = (Long)getKeyValueAt(rowId,0);
                try
                {
                    String query =
                        " select 0 from   tblPPE" +
                        " where  ID = "+ppeMatrixID;

                    resultSet = Params.db_statement.executeQuery(query);            // Get the row
                    if(resultSet.next())                                            // If record exists
                        DBrecord = true;
                    resultSet.close();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+"Database error code:"+ex.getErrorCode());
                }
            }
            return DBrecord;
        }

        //------------------------------------------------------------------------------------------
        /**
        *   Return the row number of first row displayed in the record set.
        *   @return Row number of first row in the record set
        */
        public int getFirstRecordSetRow() { return firstRecordSetRow; }

        //------------------------------------------------------------------------------------------
        /**
        *   Return the row number of last row displayed in the record set.
        *   @return Row number of last row in the record set
        */
        public int getLastRecordSetRow() { return lastRecordSetRow; }

        //------------------------------------------------------------------------------------------
        /**
        *   Return the number of rows in the current record set.
        *   @return Number of rows in the current record set
        */
        public int getNumCurrentSetRows() { return numCurrentSetRows; }

        //------------------------------------------------------------------------------------------
        /**
        *   Return the total number of records matching the query.
        *   @return Total number of records matching the query
        */
        public int getNumRecordSetRows() { return numRecords; }

        //------------------------------------------------------------------------------------------
        /**
        *   Return the end-of-records flag.
        *   @return False if not on last row of records, then true later
        */
        public boolean getEndOfRecords() { return endOfRecords; }

        //------------------------------------------------------------------------------------------
        /**
        *   Custom Protective Equipment Matrix Table Model methods.
        */
        public int getColumnCount() { return columnNames.length; }
        public int getRowCount() { return rows.size(); }
        public String getColumnName(int column) { if(columnNames[column] != null) return columnNames[column]; return ""; }
        @SuppressWarnings ("rawtypes")
        public Class getColumnClass(int column)
        {
            if(column == 0) return String.class;
            if(column == 1) return String.class;
            return Object.class;
        }
        /**
         * Cells are never edited in place; changes go through the details form.
         */
        public boolean isCellEditable(int row, int column) { return false; }

        public Object getKeyValueAt(int aRow,int aColumn)
        {
            Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow,int aColumn)
        {
            Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
            keyRow.setElementAt(value,column);
        }

        public void setValueAt(Object value, int row, int column)
        {
            Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    }   // End of PPEMatricesModel class definition
}
