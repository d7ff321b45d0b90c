/*
 * Shows, edits and stores the activities linked to one workplace, each with four exposure ratings
 * (skin, inhalation, eyes, ingestion) of 1 to 4 or blank. An inner table model loads the rows for
 * the current workplaceID through Params.db_statement. It keeps display values and database IDs in
 * parallel vectors and records the indexes of added or edited rows, so that save writes only those
 * rows: an update where a record exists, otherwise an insert with a generated ID. Deletes go to
 * the database at once. Callers use init to load the activity names for the dropdown, find(long)
 * to load a workplace and save(long) to write it. Header clicks re-sort through a fresh query, and
 * Tab or Shift+Tab in any dropdown editor moves editing across the five columns, wrapping at each
 * end.
 */
package com.welrira.coshh;

import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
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
import javax.swing.JFrame;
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

class WorkplaceActivity extends JPanel
{
	/**
	 * Index equals the stored rating number, and index 0 (the blank entry) stands for no rating;
	 * executeQuery indexes this array with the stored value, so stored ratings must lie in 0 to 4.
	 */
	private static final String[] ratings = {"", "1", "2", "3", "4"};

    private Object parent;
    private JFrame parentFrame;
    
    /**
     * The workplace whose rows executeQuery loads and whose ID new rows are inserted under; it is
     * set only by find(long) and save(long), and is 0 until one of them runs.
     */
    private long workplaceID;    

    /**
     * The table is built on this model, so every event the model fires reaches the table.
     */
    private WorkplaceActivityModel workplaceActivityModel = new WorkplaceActivityModel();
    private JTable workplaceActivityTable = new JTable(workplaceActivityModel);
    private JScrollPane workplaceActivityTableScrollPane = new JScrollPane(workplaceActivityTable);

    /**
     * Model column index (0 to 4) and direction that executeQuery appends to its ORDER BY; the
     * first load is ascending by activity name.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";

    /**
     * Updated only by the selection listener in resultsTable, which never stores a negative index
     * here.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    /**
     * Last key pressed in any dropdown editor; the Tab handling reads its shift state and then
     * sets it back to null.
     */
    private KeyEvent lastKeyEvent;

    /**
     * Parallel lists: the name at index i belongs to the ID at index i. Index 0 always holds a
     * blank name with ID 0, which getActivities inserts first.
     */
    private Vector<Integer> activityIDs = new Vector<Integer>();
    private Vector<String> activityNames = new Vector<String>();

    private boolean updateable = true;

    /**
     * Both buttons are enabled or disabled together by setUpdateable.
     */
    private JButton addButton = new JButton(Images.addIcon);
    private JButton deleteButton = new JButton(Images.deleteIcon);

    /**
     * parentFrame is the owner of most dialogs this panel shows. The table is fully configured
     * before it is placed in the layout.
     */
    WorkplaceActivity(Object parent, JFrame parentFrame)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;

        // Sets widths, renderers, editors and listeners on the still-empty model.
        resultsTable();

        setLayout(new BorderLayout(0, 5));

        add(setupControlPanel(), BorderLayout.NORTH);
        add(workplaceActivityTableScrollPane, BorderLayout.CENTER);

        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Builds a left-aligned row of two 22x22 icon buttons. Each handler turns any exception from
     * add or delete into an error dialog, so the failure does not escape the Swing event.
     */
    private JPanel setupControlPanel()
    {        
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // add declares no checked exceptions, so only runtime failures reach this
                        // handler.
                        add();
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        deleteButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Shows the "No Row Selected" message or a wrapped database error from
                        // deleting a row.
                        delete();
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);

        return buttonPanel;
    }

    private void resultsTable()
    {
        workplaceActivityTable.setPreferredScrollableViewportSize(new Dimension(660, 250));

        setColumnSizes();

        setColumnCells();

        workplaceActivityTable.setShowHorizontalLines(false);

        JTableHeader th = workplaceActivityTable.getTableHeader();
        // Maps the click's x position to a view column and then to a model column, so sorting uses
        // the model index even if the user has dragged columns into a new order. getColumnIndexAtX
        // gives -1 for a point outside every column, and the click is then ignored.
        th.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TableColumnModel columnModel = workplaceActivityTable.getColumnModel();
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = workplaceActivityTable.convertColumnIndexToModel(viewColumn);
                    if (e.getClickCount() == 1 && column != -1)
                    {
                        // Commits any cell being edited first, so modified() also sees that
                        // pending value before deciding whether to ask.
                        stopEditing();
                        // Declining leaves both the sort and the rows unchanged. Accepting lets
                        // find() reload, which throws away every unsaved edit and added row.
                        if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                        {
                            return;
                        }
                        // Clicking the same column toggles the direction. For example, two clicks
                        // on Skin give "asc" then "desc", and a later click on Activity starts
                        // again at "asc".
                        if (column == sortColumn)
                        {
                            if (sortDirection.equals("asc"))
                            {
                                sortDirection = "desc";
                            }
                            else
                            {
                                sortDirection = "asc";
                            }                            
                        }
                        else
                        {
                            sortDirection = "asc";
                        }

                        sortColumn = column;                        
                        find();
                    }
                }
            });

        // Keeps the current and previous selection indexes. getMinSelectionIndex returns -1 when
        // the selection is cleared, and selectedRow then keeps its last value.
        workplaceActivityTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    if (selectedRow < 0)
                    {
                        previousSelectedRow = 0;
                    }
                    else
                    {
                        previousSelectedRow = selectedRow;
                    }
                    
                    int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                    if (row >= 0)
                    {
                        selectedRow = row;
                    }
                }
            });
    }

    /**
     * The preferred widths 430+50+65+50+65 add up to 660, the viewport width set in resultsTable.
     * They have to be reapplied after each structure change because the table then recreates its
     * columns.
     */
    private void setColumnSizes()
    {        
        TableColumn column = null;

        column = workplaceActivityTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(430);        
        
        column = workplaceActivityTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(50);        

        column = workplaceActivityTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(65);        

        column = workplaceActivityTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(50);        

        column = workplaceActivityTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(65);
    }

    /**
     * Gives each of the five columns its own renderer with a tooltip and a DropdownCellEditor.
     * Each editor's key listener turns Tab into editing the next column and Shift+Tab into editing
     * the previous one, both on the same row. For example, Tab in Ingestion (4) moves to Activity
     * (0), and Shift+Tab in Activity moves to Ingestion.
     */
    private void setColumnCells()
    {        
        // Align the header text.
        TableCellRenderer headerRenderer = workplaceActivityTable.getTableHeader().getDefaultRenderer();
        // Only a DefaultTableCellRenderer header renderer gets the tooltip and centring; any other
        // look-and-feel renderer is left as it is.
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Workplace Activities");
            
            // Align the header text horizontally in the centre of the table cell.
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Activity");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        workplaceActivityTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // Built from the same vector that getActivities fills in place, so the choices are the
        // blank entry followed by the activity names sorted by Name.
        DropdownCellEditor activityCellEditor = new DropdownCellEditor(activityNames);

        // Sets the dropdown text to an 11-point version of the component's current font.
        activityCellEditor.getComponent().setFont(activityCellEditor.getComponent().getFont().deriveFont(11.0F));
        activityCellEditor.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent ke)
                {
                    // Saved so the Tab branch below can read the shift state from it.
                    lastKeyEvent = ke;
                    
                    // Consume the event if it is the tab key so it cannot be used by any key listeners on the component.
                    if (ke != null && ke.getKeyChar() == '\t')
                    {
                        ke.consume();

                        if (lastKeyEvent.isShiftDown())
                        {
                            // Shift+Tab from the first column wraps round to the last column (4).
                            editCell(workplaceActivityTable.getSelectedRow(), 4);
                        }
                        else
                        {
                            editCell(workplaceActivityTable.getSelectedRow(), 1);
                        }
                        
                        lastKeyEvent = null;
                    }                    
                }
            });
        workplaceActivityTable.getColumnModel().getColumn(0).setCellEditor(activityCellEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Skin rating for exposure potential");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        workplaceActivityTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // Each rating column gets its own editor, all offering the blank entry and "1" to "4" from
        // the shared ratings array.
        DropdownCellEditor skinRatingCellEditor = new DropdownCellEditor(ratings);

        skinRatingCellEditor.getComponent().setFont(skinRatingCellEditor.getComponent().getFont().deriveFont(11.0F));
        skinRatingCellEditor.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent ke)
                {
                    lastKeyEvent = ke;
                    
                    // Consume the event if it is the tab key so it cannot be used by any key listeners on the component.
                    if (ke != null && ke.getKeyChar() == '\t')
                    {
                        ke.consume();

                        if (lastKeyEvent.isShiftDown())
                        {
                            // Shift+Tab moves back to Activity, and Tab moves on to Inhalation.
                            editCell(workplaceActivityTable.getSelectedRow(), 0);
                        }
                        else
                        {
                            editCell(workplaceActivityTable.getSelectedRow(), 2);
                        }

                        lastKeyEvent = null;
                    }
                }
            });
        workplaceActivityTable.getColumnModel().getColumn(1).setCellEditor(skinRatingCellEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Inhalation rating for exposure potential");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        workplaceActivityTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        DropdownCellEditor inhalationRatingCellEditor = new DropdownCellEditor(ratings);

        inhalationRatingCellEditor.getComponent().setFont(inhalationRatingCellEditor.getComponent().getFont().deriveFont(11.0F));
        inhalationRatingCellEditor.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent ke)
                {
                    lastKeyEvent = ke;
                    
                    // Consume the event if it is the tab key so it cannot be used by any key listeners on the component.
                    if (ke != null && ke.getKeyChar() == '\t')
                    {
                        ke.consume();

                        if (lastKeyEvent.isShiftDown())
                        {
                            // Shift+Tab moves back to Skin, and Tab moves on to Eyes.
                            editCell(workplaceActivityTable.getSelectedRow(), 1);
                        }
                        else
                        {
                            editCell(workplaceActivityTable.getSelectedRow(), 3);
                        }

                        lastKeyEvent = null;
                    }
                }
            });
        workplaceActivityTable.getColumnModel().getColumn(2).setCellEditor(inhalationRatingCellEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Eyes rating for exposure potential");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        workplaceActivityTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        DropdownCellEditor eyesRatingCellEditor = new DropdownCellEditor(ratings);

        eyesRatingCellEditor.getComponent().setFont(eyesRatingCellEditor.getComponent().getFont().deriveFont(11.0F));
        eyesRatingCellEditor.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent ke)
                {
                    lastKeyEvent = ke;
                    
                    // Consume the event if it is the tab key so it cannot be used by any key listeners on the component.
                    if (ke != null && ke.getKeyChar() == '\t')
                    {
                        ke.consume();

                        if (lastKeyEvent.isShiftDown())
                        {
                            // Shift+Tab moves back to Inhalation, and Tab moves on to Ingestion.
                            editCell(workplaceActivityTable.getSelectedRow(), 2);
                        }
                        else
                        {
                            editCell(workplaceActivityTable.getSelectedRow(), 4);
                        }

                        lastKeyEvent = null;
                    }
                }
            });
        workplaceActivityTable.getColumnModel().getColumn(3).setCellEditor(eyesRatingCellEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Ingestion rating for exposure potential");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        workplaceActivityTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

        DropdownCellEditor ingestionRatingCellEditor = new DropdownCellEditor(ratings);

        ingestionRatingCellEditor.getComponent().setFont(ingestionRatingCellEditor.getComponent().getFont().deriveFont(11.0F));
        ingestionRatingCellEditor.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent ke)
                {
                    lastKeyEvent = ke;
                    
                    // Consume the event if it is the tab key so it cannot be used by any key listeners on the component.
                    if (ke != null && ke.getKeyChar() == '\t')
                    {
                        ke.consume();

                        if (lastKeyEvent.isShiftDown())
                        {
                            editCell(workplaceActivityTable.getSelectedRow(), 3);
                        }
                        else
                        {
                            // Tab from the last column wraps round to Activity (0) on the same
                            // row.
                            editCell(workplaceActivityTable.getSelectedRow(), 0);
                        }

                        lastKeyEvent = null;
                    }
                }
            });
        workplaceActivityTable.getColumnModel().getColumn(4).setCellEditor(ingestionRatingCellEditor);
    }

    /**
     * Moves the top-left corner of the row's first cell to the viewport origin, so the row shows
     * at the top as far as the content allows.
     */
    private void scrollRowToVisible(int row)
    {
        JViewport viewport = workplaceActivityTableScrollPane.getViewport();

        Rectangle rect = workplaceActivityTable.getCellRect(row, 0, true);

        // Scroll the area into view
        viewport.setViewPosition(rect.getLocation());
        // Repaints the application frame held in Params after the viewport has moved.
        Params.frame.repaint();
    }
    
    /**
     * Copies the arguments into final locals for the Runnable. Deferring the work to a later pass
     * of the event queue lets the current key press or model change finish before the new cell
     * starts editing.
     */
    private void editCell(int row, int column)
    {
        final int editRow = row;
        final int editColumn = column;

        EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Selects the target row alone before editing, so getSelectedRow in the Tab
                    // handlers reports this row.
                    workplaceActivityTable.clearSelection();
                    workplaceActivityTable.addRowSelectionInterval(editRow, editRow);

                    workplaceActivityTable.editCellAt(editRow, editColumn);
                    workplaceActivityTable.requestFocus();

                    // Every caller passes a column from 0 to 4, and all five of those columns
                    // carry a DropdownCellEditor, so this branch is the one taken. It moves focus
                    // into the editor component that editCellAt has just installed.
                    if (editColumn == 0 || editColumn == 1 || editColumn == 2 || editColumn == 3 || editColumn == 4)
                    {
                        ((DropdownCellEditor)workplaceActivityTable.getCellEditor(editRow, editColumn)).getComponent().requestFocus();
                    }
                    else
                    {
                        ((DefaultCellEditor)workplaceActivityTable.getCellEditor(editRow, editColumn)).getComponent().requestFocus();
                    }
                }
            });
    }

    /**
     * Rebuilds both lists from tblActivity ordered by name, with the blank sentinel at index 0. A
     * SQLException is rethrown with its SQL state and vendor error code added to the message, the
     * same pattern used by every query here.
     */
    private void getActivities() throws Exception
    {
        activityIDs.removeAllElements();
        activityNames.removeAllElements();
        activityIDs.addElement(new Integer(0));
        activityNames.addElement("");

        String query = " select ID," +
                       "\t Name" +
                       " from" +
                       "\t tblActivity" +
                       " order by Name";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next())
            {
                int activityID = resultSet.getInt(1);
                String activityName = resultSet.getString(2);

                // Names are trimmed in the same way as in executeQuery, so names shown in the grid
                // match entries in this list exactly. A null name is kept as null.
                if (activityName != null)
                {
                    activityName = activityName.trim();
                }

                activityIDs.addElement(new Integer(activityID));
                activityNames.addElement(activityName);
            }
            resultSet.close();
        }
        catch(SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Linear search that returns the ID of the first name equal to activityName. It returns 0 for
     * the blank sentinel or for a name not in the list, and for duplicate names the first one in
     * Name order wins. activityName must not be null, and save checks this before calling.
     */
    private int getActivityID(String activityName)
    {
        int activityID = 0;
        
        for (int i = 0; i < activityNames.size(); i++)
        {
            if (activityName.equals(activityNames.elementAt(i)) == true)
            {
                activityID = ((Integer)activityIDs.elementAt(i)).intValue();
                break;
            }
        }

        return activityID;
    }

    /**
     * Only enables or disables the add and delete buttons; the model still reports every cell as
     * editable.
     */
    public void setUpdateable(boolean updateable)
    {
        this.updateable = updateable;
        addButton.setEnabled(updateable);
        deleteButton.setEnabled(updateable);
    }

    /**
     * Loads the activity list, and should run before rows are edited so the Activity dropdown has
     * choices. Errors are shown with Params.frame as the dialog owner.
     */
    public void init()
    {
        try
		{
	        getActivities();
		}
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The model's clear fires a whole-table change, which makes the table recreate its columns, so
     * the widths, renderers and editors are applied again.
     */
    public void clear()
    {
        workplaceActivityModel.clear();

        setColumnSizes();
        setColumnCells();
    }

	/**
	 * Remembers which workplace later loads and saves refer to, then reloads.
	 */
	public void find(long workplaceID)
	{
        this.workplaceID = workplaceID;

        find();
	}
	
    /**
     * Reloads using the current workplaceID and sort. Errors are shown as a dialog instead of
     * being thrown. The reload clears the table selection, so the first row is selected again
     * whenever rows exist.
     */
    public void find()
    {        
		try
		{
		    // Uses a null change event, which recreates the columns, so the sizes and cell
		    // settings below must follow it.
		    workplaceActivityModel.executeQuery();

            setColumnSizes();
            setColumnCells();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

        if (workplaceActivityModel.getRowCount() > 0)
        {
            // Select the first row.
            workplaceActivityTable.addRowSelectionInterval(0, 0);
        }
    }

    /**
     * Commits any pending edit, then inserts a blank row just below the selected row, or at the
     * top when nothing is selected. It then selects the row, scrolls it into view and opens its
     * Activity dropdown. For example, with rows 2 and 4 selected, getSelectedRow gives the lowest
     * index, 2, and the new row goes in at 3.
     */
    public void add()
    {
        if (workplaceActivityTable.isEditing())
        {
            // If the current cell is being edited then stop editing it.
            if (workplaceActivityTable.getCellEditor() instanceof DropdownCellEditor)
            {
                ((DropdownCellEditor)workplaceActivityTable.getCellEditor()).stopCellEditing();
            }
            if (workplaceActivityTable.getCellEditor() instanceof CellEditor)
            {
                ((CellEditor)workplaceActivityTable.getCellEditor()).stopCellEditing();
            }
        }
        
        int rowId = 0;
        if (workplaceActivityTable.getSelectedRowCount() > 0)
        {
            rowId = workplaceActivityTable.getSelectedRow();

            rowId ++;
        }

        // The model fires a null change event here, which recreates the columns and clears the
        // selection; the three calls below restore both.
        workplaceActivityModel.addRow(rowId);

        setColumnSizes();
        setColumnCells();

        workplaceActivityTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    /**
     * Sets the workplace that new rows are inserted under, then writes the pending rows.
     */
    public void save(long workplaceID) throws Exception
    {
        this.workplaceID = workplaceID;

        save();
    }
    
    /**
     * Commits any cell still being edited so that its value is in the model before it is written.
     * Errors from the model propagate to the caller.
     */
    private void save() throws Exception
    {
        if (workplaceActivityTable.isEditing())
        {
            // If the current cell is being edited then stop editing it.
            if (workplaceActivityTable.getCellEditor() instanceof DropdownCellEditor)
            {
                ((DropdownCellEditor)workplaceActivityTable.getCellEditor()).stopCellEditing();
            }
            if (workplaceActivityTable.getCellEditor() instanceof CellEditor)
            {
                ((CellEditor)workplaceActivityTable.getCellEditor()).stopCellEditing();
            }
        }

        try
        {
            workplaceActivityModel.save();
        }
        catch (Exception e)
        {
            throw e;
        }

        setColumnSizes();
        setColumnCells();
    }

    /**
     * Commits any pending edit and asks for confirmation. It then deletes each selected row from
     * the highest index to the lowest, so the indexes still to be deleted keep pointing at the
     * same rows. For example, with rows 1 and 3 selected, row 3 is deleted first and then row 1.
     * With nothing selected it throws "No Row Selected", but only after the user has confirmed.
     */
    public void delete() throws Exception
    {
        if (workplaceActivityTable.isEditing())
        {
            // If the current cell is being edited then stop editing it.
            if (workplaceActivityTable.getCellEditor() instanceof DropdownCellEditor)
            {
                ((DropdownCellEditor)workplaceActivityTable.getCellEditor()).stopCellEditing();
            }
            if (workplaceActivityTable.getCellEditor() instanceof CellEditor)
            {
                ((CellEditor)workplaceActivityTable.getCellEditor()).stopCellEditing();
            }
        }
        
        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION)
        {
            return;
        }
        
        int rowId = 0;        
        if (workplaceActivityTable.getSelectedRowCount() > 0)
        {
            rowId = workplaceActivityTable.getSelectedRow();

            // The array is taken once, and the loop's starting count is read once, before the loop
            // changes the selection.
            int[] selectRows = workplaceActivityTable.getSelectedRows();
            for (int i = workplaceActivityTable.getSelectedRowCount() - 1; i >= 0; i--)
            {
                rowId = selectRows[i];

                try
                {
                    // Each row that exists in the database is deleted there at once, without
                    // waiting for save.
                    workplaceActivityModel.deleteRow(rowId);
                }
                catch (Exception e)
                {
                    throw e;
                }

                // Moves the selection to the row above the deleted one, or to the new row 0 when
                // row 0 was deleted. The row-deleted event keeps the columns, so no column setup
                // is needed here.
                if (workplaceActivityModel.getRowCount() > 0)
                {
                    workplaceActivityTable.clearSelection();

                    if (rowId == 0)
                    {
                        workplaceActivityTable.addRowSelectionInterval(0, 0);
                    }
                    else
                    {
                        workplaceActivityTable.addRowSelectionInterval(rowId - 1, rowId - 1);                        
                    }
                }
            }            
        }
        else
        {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True once any row has been added or edited since the last load, clear or successful save.
     */
    public boolean modified()
    {
        return workplaceActivityModel.modified();
    }

    /**
     * Public so that callers can commit a pending cell edit before checking modified() or saving;
     * the header click handler does the same.
     */
    public void stopEditing()
    {
        if (workplaceActivityTable.isEditing())
        {
            // If the current cell is being edited then stop editing it.
            if (workplaceActivityTable.getCellEditor() instanceof DropdownCellEditor)
            {
                ((DropdownCellEditor)workplaceActivityTable.getCellEditor()).stopCellEditing();
            }
            if (workplaceActivityTable.getCellEditor() instanceof CellEditor)
            {
                ((CellEditor)workplaceActivityTable.getCellEditor()).stopCellEditing();
            }
        }
    }
    
    /**
     * Row model with one display vector per row (activity name and four rating strings) and a
     * parallel key vector per row holding the database ID, or null for a row not yet inserted.
     * modifiedRows holds the indexes of added or edited rows. addRow and deleteRow shift these
     * indexes to keep them in step.
     */
    class WorkplaceActivityModel extends AbstractTableModel
    {
        String query;
        String countQuery;

        /**
         * Shared by executeQuery and checkDBRow, each of which closes it after reading.
         */
        ResultSet resultSet;

        String[] columnNames = {"Activity", "Skin", "Inhalation", "Eyes", "Ingestion"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        /**
         * Each index appears at most once; save writes the rows in the order they were recorded.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        public WorkplaceActivityModel()
        {
        }

        /**
         * Replaces all rows, keys and modification records with a fresh load for workplaceID, so
         * any unsaved work is dropped. The left join keeps a workplace row whose ActivityID
         * matches no activity, and that row shows a null name.
         */
        public void executeQuery() throws Exception
        {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            modifiedRows = new Vector<Integer>();

            query = " select tblWorkplaceActivity.ID," +
                    "\t tblActivity.Name," +
                    "\t tblWorkplaceActivity.SkinRating," +
                    "\t tblWorkplaceActivity.InhalationRating," +
                    "\t tblWorkplaceActivity.EyesRating," +
                    "\t tblWorkplaceActivity.IngestionRating" +
                    " from" +
                    "   tblWorkplaceActivity left join" +
                    " tblActivity on" +
                    "     tblActivity.ID = tblWorkplaceActivity.ActivityID" +
                    " where" +
                    "  tblWorkplaceActivity.WorkplaceID = " + workplaceID;

            // The five tests are independent and at most one matches. Any other sortColumn value
            // adds no ORDER BY.
            if (sortColumn == 0)
            {
                query += " order by tblActivity.Name " + sortDirection;            
            }
            if (sortColumn == 1)
            {
                query += " order by tblWorkplaceActivity.SkinRating " + sortDirection;            
            }
            if (sortColumn == 2)
            {
                query += " order by tblWorkplaceActivity.InhalationRating " + sortDirection;            
            }
            if (sortColumn == 3)
            {
                query += " order by tblWorkplaceActivity.EyesRating " + sortDirection;            
            }
            if (sortColumn == 4)
            {
                query += " order by tblWorkplaceActivity.IngestionRating " + sortDirection;            
            }

            try
            {
                resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next())
                {
                    long ID = resultSet.getLong(1);

                    String activity = resultSet.getString(2);
                    // getInt returns 0 for SQL NULL, which maps to the blank rating.
                    int skinRating = resultSet.getInt(3);
                    int inhalationRating = resultSet.getInt(4);
                    int eyesRating = resultSet.getInt(5);
                    int ingestionRating = resultSet.getInt(6);               

                    if (activity != null)
                    {
                        activity = activity.trim();
                    }

                    Vector<Object> newRow = new Vector<Object>();

                    newRow.addElement(activity);
                    newRow.addElement(ratings[skinRating]);
                    newRow.addElement(ratings[inhalationRating]);
                    newRow.addElement(ratings[eyesRating]);
                    newRow.addElement(ratings[ingestionRating]);
                    rows.addElement(newRow);

                    Vector<Object> newKey = new Vector<Object>();
                    // Stored as a Long because checkDBRow, deleteRow and save cast the key back to
                    // Long.
                    newKey.addElement(new Long(ID));
                    keys.addElement(newKey);
                }
                resultSet.close();
            }
            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            try
            {
                // A null event makes JTable treat the whole table, columns included, as changed.
                // Exceptions thrown by listeners during the notification are ignored.
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
        }

        public void clear()
        {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            modifiedRows = new Vector<Integer>();

            try
            {
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
        }
        
        /**
         * Shifts every recorded index at or after rowId up by one before inserting, so each index
         * still refers to the same row. For example, {2, 5} with an insert at 3 becomes {2, 6} and
         * then gains 3. The new row holds five nulls and a null key, and it is recorded as
         * modified, so save always processes it and rejects it with "Select an activity" if no
         * activity is chosen.
         */
        public void addRow(int rowId)
        {
            for (int i = 0; i < modifiedRows.size(); i++)
            {
                int row = ((Integer)modifiedRows.elementAt(i)).intValue();
                if (row >= rowId)
                {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            Vector<Object> newRow = new Vector<Object>();

            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
            {
                // If the row is not in the vector of edited rows then add it
                modifiedRows.addElement(new Integer(rowId));
            }

            try
            {            
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
        }        

        /**
         * Deletes the database record only when the row has a key and that record still exists, so
         * unsaved rows are just dropped. It then forgets the row's index and shifts higher indexes
         * down by one. For example, {1, 4} with row 1 deleted becomes {3}.
         */
        public void deleteRow(int rowId) throws Exception
        {
            String delete;

            try
            {
                if (checkDBRow(rowId) == true)
                {
                    long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                    // Construct a delete statement.
                    delete = " delete from tblWorkplaceActivity" +
                             " where" +
                             "  ID = " + ID;

                    // Execute the delete statement.
                    Params.db_statement.executeUpdate(delete);
                }                   
            }
            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception e)
            {
                throw e;
            }

            if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
            {
                // Passing an Integer object selects remove(Object), which removes by value; an int
                // argument would remove by position instead.
                modifiedRows.remove(new Integer(rowId));
            }            

            for (int i = 0; i < modifiedRows.size(); i++)
            {
                int row = ((Integer)modifiedRows.elementAt(i)).intValue();
                if (row > rowId)
                {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            // A row-deleted event, unlike the null event used elsewhere, leaves the columns and
            // their editors in place.
            fireTableRowsDeleted(rowId,rowId);            
        }

        /**
         * For each recorded row, checks that an activity is chosen, maps the name to its ID and
         * parses the ratings (blank or null becomes 0). It then updates the existing record or
         * inserts a new one. The records are reset only after every row succeeds. If a row fails,
         * rows before it are already written, and the next save writes them again as updates,
         * since their keys are now set.
         */
        public void save() throws Exception
        {
            int rowId;
            
            String saveStatement = "";
            
            for (int row = 0; row < modifiedRows.size(); row++)
            {
                rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

                // The first row without an activity stops the save and throws this message to the
                // caller.
                if (((String)getValueAt(rowId, 0)) == null
                        || ((String)getValueAt(rowId, 0)).equals(""))
                {
                    throw new Exception("Select an activity");
                }

                String activity = (String)getValueAt(rowId, 0);
                String skinRatingVal = (String)getValueAt(rowId, 1);
                String inhalationRatingVal = (String)getValueAt(rowId, 2);
                String eyesRatingVal = (String)getValueAt(rowId, 3);
                String ingestionRatingVal = (String)getValueAt(rowId, 4);

                int activityID = 0;
                if (activity != null)
                {
                    // activity cannot be null here because of the check above. A name missing from
                    // the activity list maps to 0.
                    activityID = getActivityID(activity);
                }

                // An empty rating is stored as 0.
                int skinRating = 0;
                if (skinRatingVal != null && !skinRatingVal.equals(""))
                {
                    // The dropdown offers only "1" to "4" besides the blank entry, so parseInt
                    // receives one of those strings.
                    skinRating = Integer.parseInt(skinRatingVal);
                }

                int inhalationRating = 0;
                if (inhalationRatingVal != null && !inhalationRatingVal.equals(""))
                {
                    inhalationRating = Integer.parseInt(inhalationRatingVal);
                }

                int eyesRating = 0;
                if (eyesRatingVal != null && !eyesRatingVal.equals(""))
                {
                    eyesRating = Integer.parseInt(eyesRatingVal);
                }

                int ingestionRating = 0;
                if (ingestionRatingVal != null && !ingestionRatingVal.equals(""))
                {
                    ingestionRating = Integer.parseInt(ingestionRatingVal);
                }

                long ID = 0;
                try
                {
                    // Check the database for a record matching this one.
                    if (checkDBRow(rowId) == true)
                    {
                        // There is an existing record, therefore update it.
                        ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                        // Construct an update statement.
                        saveStatement = " update tblWorkplaceActivity" +
                                        " set" +
                                        "    ActivityID = " + activityID + "," +
                                        "        SkinRating = " + skinRating + "," +
                                        "        InhalationRating = " + inhalationRating + "," +
                                        "        EyesRating = " + eyesRating + "," +
                                        "\t IngestionRating = " + ingestionRating + "" +
                                        " where" +
                                        "  ID = " + ID;

                        // Execute the update statement.
                        try
                        {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch(SQLException ex)
                        {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                    else
                    {
                        // There is no existing record, therefore insert a new one.

                        // Get a new ID for the new record.
                        try
                        {
                            // The new ID goes into the row's key before the insert runs. If the
                            // insert then fails, the next save finds no record with that ID and
                            // inserts again under another new ID.
                            ID = IDGenerator.getID("tblWorkplaceActivity", "ID");
                            // Store the ID in the keys vector.
                            setKeyValueAt(new Long(ID), rowId, 0);
                        }
                        catch (Exception e)
                        {
                            throw e;
                        }

                        // Construct an insert of the updated values.
                        saveStatement = " insert into tblWorkplaceActivity" +
                                        "   (ID," +
                                        "    WorkplaceID," +
                                        "    ActivityID," +
                                        "    SkinRating," +
                                        "    InhalationRating," +
                                        "    EyesRating," +
                                        "    IngestionRating)" +
                                        " values (" +
                                         ID + "," +
                                         workplaceID + "," +
                                         activityID + "," +
                                         skinRating + "," +
                                         inhalationRating + "," +
                                         eyesRating + "," +
                                         ingestionRating + ")";

                        // Execute the insert statement.
                        try
                        {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch (SQLException ex)
                        {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
            }

            // Reached only when every recorded row has been written.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Returns false straight away for a row with a null key, that is a row not yet inserted.
         * Otherwise it runs a one-row lookup by ID and returns true if the lookup finds any row.
         */
        private boolean checkDBRow(int rowId) throws Exception
        {
            boolean DBrecord = false;

            if (getKeyValueAt(rowId, 0) != null)
            {
                long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                try
                {
                    String query = " select 0" +
                                   " from" +
                                   "   tblWorkplaceActivity" +
                                   " where" +
                                   "  ID = " + ID;            

                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        DBrecord = true;
                    }
                    resultSet.close();                
                }
                catch(SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            return DBrecord;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return rows.size();
        }

        /**
         * Returns an empty header text when the name at that index is null.
         */
        public String getColumnName(int column)
        {
            if (columnNames[column] != null)
            {
                return columnNames[column];
            }
            else
            {
                return "";
            }
        }
 
        /**
         * Every column holds strings: the activity name, and ratings as "" or "1" to "4".
         */
        public Class getColumnClass(int column)
        {
            if (column == 0) return String.class;
            if (column == 1) return String.class;
            if (column == 2) return String.class;
            if (column == 3) return String.class;
            if (column == 4) return String.class;
            return Object.class;
        }

        /**
         * Every cell accepts edits, whatever setUpdateable was given.
         */
        public boolean isCellEditable(int row, int column)
        {
            return true;
        }

        /**
         * Each key vector holds one element, the ID, so only column 0 is used.
         */
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * Called by the table when an editor commits a value. It records the row once, even when
         * the value is unchanged, then stores the value and fires a single-cell update that leaves
         * the columns untouched.
         */
        public void setValueAt(Object value, int row, int column)
        {
            if (modifiedRows.indexOf(new Integer(row)) < 0)
            {
                // If the row is not in the vector of edited rows then add it
                modifiedRows.addElement(new Integer(row));
            }

            Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Same as !modifiedRows.isEmpty().
         */
        public boolean modified()
        {
            if (modifiedRows.isEmpty()) 
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }
}
