/*
 * A Swing panel that lists the OEL substances linked to one assessment and lets the user add or
 * remove them. An inner table model loads rows by joining tblAssessmentOELSubstance to
 * tblOELSubstance for the current assessmentID, ordered by the column the user last clicked.
 * Adding opens a ChooseOELSubstance chooser that is given this panel; showOELSubstance and
 * showOELSubstances then insert each new substance below the selected row and mark it as modified.
 * Modified rows reach the database only when save(long) inserts the missing link rows. Deletes run
 * against the database at once and are then committed. The model reads the outer assessmentID,
 * sortColumn and sortDirection, so find(long) or save(long) must set the ID before the model
 * queries or writes.
 */
package com.welrira.coshh;

import com.welrira.textfields.LightAmountField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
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
 * The inner model builds its SQL from this instance's assessmentID, sortColumn and sortDirection,
 * so those fields act as shared state between the panel and its model.
 */
class AssessmentOELSubstance extends JPanel // Top level panel
{
	private Object parent;
	/**
	 * Used as the owner of every error and confirmation dialog, and passed to the substance
	 * chooser.
	 */
	private JFrame parentFrame;

	/**
	 * Written into every select, insert and delete the model builds. clear resets it to 0.
	 */
	private long assessmentID;

	//***************************************************************************
	// Used to determine whether edited assessment record is updateable.
	//***************************************************************************

	private boolean updateable = true;

	// --------------------------------------------------
	// Table to display results.
	// --------------------------------------------------

	private AssessmentOELSubstanceModel assessmentOELSubstanceModel = new
		AssessmentOELSubstanceModel ();

	/**
	 * The view's selection decides where new rows are inserted and which rows delete removes.
	 */
	private JTable assessmentOELSubstanceTable = new JTable (assessmentOELSubstanceModel);
	private JScrollPane assessmentOELSubstanceTableScrollPane = new
		JScrollPane (assessmentOELSubstanceTable);
	/**
	 * Holds the last non-negative minimum selection index. Only the selection listener updates it,
	 * and emptying the table does not reset it.
	 */
	private int selectedRow = 0;
    private int previousSelectedRow = 0;

	/**
	 * Holds at most one open chooser. add closes the previous one before creating a new one.
	 */
	private ChooseOELSubstance chooseOELSubstance;

	private KeyEvent lastKeyEvent;

	/**
	 * Model column index that picks the ORDER BY field in executeQuery. The default 0 sorts by
	 * substance name.
	 */
	private int	sortColumn = 0;
	/**
	 * Either "asc" or "desc". It is appended verbatim to the ORDER BY clause.
	 */
	private String sortDirection = "asc";

	// ---------------------------------------------------------------------------
	// Control panel buttons.
	// ---------------------------------------------------------------------------

	private JButton addButton = new JButton (Images.addIcon);
	private JButton deleteButton = new JButton (Images.deleteIcon);

	/**
	 * The field initialisers have already created the model, table and scroll pane, so
	 * resultsTable only configures them. The table stays empty until find(long) is called.
	 */
	AssessmentOELSubstance (Object parent, JFrame parentFrame)	// Constructor
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		// -----------------------------------------------------------------------
		// Build the results tables.
		// -----------------------------------------------------------------------

		resultsTable ();

		// Puts a 5-pixel vertical gap between the button row at the top and the table below it.
		setLayout (new BorderLayout (0, 5));
		add (setupControlPanel (), BorderLayout.NORTH);
		add (assessmentOELSubstanceTableScrollPane, BorderLayout.CENTER);

		setBorder (new EmptyBorder (5, 5, 5, 5));
	}

	private JPanel setupControlPanel ()
	{
		// -----------------------------------------------------------------------
		// Control panel buttons.
		// -----------------------------------------------------------------------

		addButton.setMaximumSize (new Dimension (22, 22));
		// Gives the icon-only buttons a fixed 22x22 size so the layout does not stretch them.
		addButton.setPreferredSize (new Dimension (22, 22));
		addButton.setToolTipText ("Add record");
		// Any exception from add is turned into an error dialog, so nothing propagates out of the
		// button handler.
		addButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				try
				{
					add ();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog (parentFrame, ex.getMessage (),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		deleteButton.setMaximumSize (new Dimension (22, 22));
		deleteButton.setPreferredSize (new Dimension (22, 22));
		deleteButton.setToolTipText ("Delete record");
		// delete throws "No Row Selected" when nothing is selected, and this catch shows that
		// message as an error dialog.
		deleteButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				try
				{
					delete ();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog (parentFrame, ex.getMessage (),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// -----------------------------------------------------------------------
		// Control panel.
		// -----------------------------------------------------------------------

		JPanel controlPanel = new JPanel ();
		// A left-aligned FlowLayout with no gaps; the label holding a single space is the only
		// separation between the two buttons.
		controlPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		controlPanel.add (addButton);
		controlPanel.add (new JLabel (" "));
		controlPanel.add (deleteButton);

		return controlPanel;
	}

	private void resultsTable ()
	{
		// 640 pixels matches the sum of the preferred column widths set in setColumnSizes.
		assessmentOELSubstanceTable.setPreferredScrollableViewportSize (new
			Dimension (640, 200));

		// -----------------------------------------------------------------------
		// Set column sizes.
		// -----------------------------------------------------------------------

		setColumnSizes ();
		setColumnCells ();
		assessmentOELSubstanceTable.setShowHorizontalLines (false);

		//***********************************************************************
		// Mouse listener for table header (for sorting on columns).
		//***********************************************************************

		JTableHeader th = assessmentOELSubstanceTable.getTableHeader ();
		// Sorting is done by the database, not in memory. Clicking the current sort column toggles
		// asc and desc, while clicking any other column switches to it in ascending order. For
		// example, when sorted by name ascending (column 0), clicking STEL (model column 3) gives
		// 3/asc, and clicking it again gives 3/desc.
		th.addMouseListener (new MouseAdapter ()
		{
			public void mouseClicked (MouseEvent e)
			{
				TableColumnModel columnModel = assessmentOELSubstanceTable.
					getColumnModel ();
				int viewColumn = columnModel.getColumnIndexAtX (e.getX ());
				// Converting the view index to a model index keeps the ORDER BY field correct even
				// after the user drags columns into a new order.
				int column = assessmentOELSubstanceTable.convertColumnIndexToModel (viewColumn);

				// getColumnIndexAtX returns -1 when the click lands to the right of the last
				// column, so such clicks are ignored.
				if (e.getClickCount () == 1 && column != -1)
				{
					if (column == sortColumn)
					{
						if (sortDirection.equals ("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
					{
						sortDirection = "asc";
					}

					sortColumn = column;
					// Re-querying replaces the model's rows and empties its modified list, so rows
					// added since the last save no longer appear after a sort.
					find ();
				}
			}
		});

		//***********************************************************************
		// Keep track of row that has focus.
		//***********************************************************************

		assessmentOELSubstanceTable.getSelectionModel ().addListSelectionListener
			(new ListSelectionListener ()
		{
			// previousSelectedRow takes the earlier selectedRow, or 0 if that was negative, before
			// selectedRow is updated.
			public void valueChanged (ListSelectionEvent e)
			{
                        if (selectedRow < 0)
					previousSelectedRow = 0;
				else
					previousSelectedRow = selectedRow;

				// getMinSelectionIndex returns -1 for an empty selection. The guard below then
				// leaves selectedRow at its old value.
				int row = ((ListSelectionModel)e.getSource ()).getMinSelectionIndex ();
				
				if (row >= 0)
				{	
					selectedRow = row;
				}
			}
		});
	}

	/**
	 * Widths are set by view position and assume all eight columns exist: 240+80+50+50+50+60+60+50
	 * = 640 pixels. They must be re-applied whenever the JTable rebuilds its columns.
	 */
	private void setColumnSizes ()
	{
		TableColumn column = null;
		// getColumnModel().getColumn takes a view index, so the widths follow the current column
		// positions.
		column = assessmentOELSubstanceTable.getColumnModel ().getColumn (0);
		column.setPreferredWidth (240);

		column = assessmentOELSubstanceTable.getColumnModel ().getColumn (1);
		column.setPreferredWidth (80);

		column = assessmentOELSubstanceTable.getColumnModel ().getColumn (2);
		column.setPreferredWidth (50);

		column = assessmentOELSubstanceTable.getColumnModel ().getColumn (3);
		column.setPreferredWidth (50);

		column = assessmentOELSubstanceTable.getColumnModel ().getColumn (4);
		column.setPreferredWidth (50);

		column = assessmentOELSubstanceTable.getColumnModel ().getColumn (5);
		column.setPreferredWidth (60);

		column = assessmentOELSubstanceTable.getColumnModel ().getColumn (6);
		column.setPreferredWidth (60);

		column = assessmentOELSubstanceTable.getColumnModel ().getColumn (7);
		column.setPreferredWidth (50);
	}

	/**
	 * Re-creates the header styling and one renderer per column. It is called after every model
	 * change that rebuilds the table's columns, because rebuilt columns lose their renderers.
	 */
	private void setColumnCells ()
	{
		// -----------------------------------------------------------------------
		// Get the default header renderer and set it to centre alignment.
		// -----------------------------------------------------------------------

		TableCellRenderer headerRenderer = assessmentOELSubstanceTable.
			getTableHeader ().getDefaultRenderer ();

		// The header renderer is shared by every header cell, so the tooltip and centring apply to
		// all headers. A look and feel that supplies a different renderer class keeps its default
		// header style.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText
				("OEL Substance Concentration Limits");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment (SwingConstants.CENTER);
		}

		// -----------------------------------------------------------------------
		// Create a cell renderer for each column.
		// -----------------------------------------------------------------------

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer ();

		// OEL Substance
		renderer = new MyDefaultCellRenderer ();
		// Each column gets its own renderer instance because the tooltip and alignment are held
		// per renderer; reusing one object would give every column the last settings applied.
		renderer.setToolTipText ("OEL substance name");
		renderer.setHorizontalAlignment (SwingConstants.LEFT);
		assessmentOELSubstanceTable.getColumnModel ().getColumn (0).setCellRenderer
			(renderer);

		// 8Hr TWA
		renderer = new MyDefaultCellRenderer ();
		// Numeric values are right-aligned, units and regulator text are left-aligned, and the two
		// notation flags are centred.
		renderer.setToolTipText ("8Hr TWA value");
		renderer.setHorizontalAlignment (SwingConstants.RIGHT);
		assessmentOELSubstanceTable.getColumnModel ().getColumn (1).setCellRenderer
			(renderer);

		// Unit
		renderer = new MyDefaultCellRenderer ();
		renderer.setToolTipText ("8Hr TWA unit");
		renderer.setHorizontalAlignment (SwingConstants.LEFT);
		assessmentOELSubstanceTable.getColumnModel ().getColumn (2).setCellRenderer
			(renderer);

		// STEL
		renderer = new MyDefaultCellRenderer ();
		renderer.setToolTipText ("STEL value");
		renderer.setHorizontalAlignment (SwingConstants.RIGHT);
		assessmentOELSubstanceTable.getColumnModel ().getColumn (3).setCellRenderer
			(renderer);

		// Unit
		renderer = new MyDefaultCellRenderer ();
		renderer.setToolTipText ("STEL unit");
		renderer.setHorizontalAlignment (SwingConstants.LEFT);
		assessmentOELSubstanceTable.getColumnModel ().getColumn (4).setCellRenderer
			(renderer);

		// Regulator
		renderer = new MyDefaultCellRenderer ();
		renderer.setToolTipText ("Regulator");
		renderer.setHorizontalAlignment (SwingConstants.LEFT);
		assessmentOELSubstanceTable.getColumnModel ().getColumn (5).setCellRenderer
			(renderer);

		// Skin/BMGV
		renderer = new MyDefaultCellRenderer ();
		renderer.setToolTipText ("Skin/BMGV notation");
		renderer.setHorizontalAlignment (SwingConstants.CENTER);
		assessmentOELSubstanceTable.getColumnModel ().getColumn (6).setCellRenderer
			(renderer);

		// Sen
		renderer = new MyDefaultCellRenderer ();
		renderer.setToolTipText ("Sen notation");
		renderer.setHorizontalAlignment (SwingConstants.CENTER);
		assessmentOELSubstanceTable.getColumnModel ().getColumn (7).setCellRenderer
			(renderer);
	}

	/**
	 * Moves the viewport so the top-left corner of the row's first cell sits at the top edge, as
	 * far as the scroll range allows.
	 */
	private void scrollRowToVisible (int row)
	{
		JViewport viewport = assessmentOELSubstanceTableScrollPane.getViewport ();

		// Passing includeSpacing=true includes the intercell spacing in the rectangle.
		Rectangle rect = assessmentOELSubstanceTable.getCellRect (row, 0, true);
		viewport.setViewPosition (rect.getLocation ());

		// Repaints the main frame held in Params rather than only this panel.
		Params.frame.repaint ();
	}

	/**
	 * Only enables or disables the two buttons. Callers invoking add, delete or the show methods
	 * directly are not blocked.
	 */
	public void setUpdateable (boolean updateable)
	{
		//***********************************************************************
		// Used to determine whether edited assessment record is updateable.
		//***********************************************************************

		this.updateable = updateable;

		// Both buttons follow the same flag.
		addButton.setEnabled (updateable);
		deleteButton.setEnabled (updateable);
	}

	public void init ()
	{
	}

	/**
	 * Clearing the model fires a null TableModelEvent. JTable answers that by clearing its
	 * selection and, with auto-created columns, rebuilding its TableColumns, which is why widths
	 * and renderers are applied again below.
	 */
	public void clear ()
	{
		assessmentID = 0;

		assessmentOELSubstanceModel.clear ();
 		
		setColumnSizes ();	// Seem to need to reset column sizes after a change to model.
 		setColumnCells ();	// Seem to need to reset column cells after a change to model.
	}

	/**
	 * Setting the field before the private find matters, because the model's query reads
	 * assessmentID directly.
	 */
	public void find (long assessmentID)
	{
		// New assessment, so set this.assessmentID, then query db.

		this.assessmentID = assessmentID;

		find ();
	}

	/**
	 * Reloads the model for the current assessmentID and sort order. Query errors are shown as a
	 * dialog and the column settings are still re-applied afterwards.
	 */
	private void find ()
	{
		// ---------------------------------------------------------------------------
		// Initial query to database.
		// ---------------------------------------------------------------------------

		try
		{
			// executeQuery ends by firing a null table event, so the columns are rebuilt and the
			// selection is lost.
			assessmentOELSubstanceModel.executeQuery ();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog (parentFrame, e.getMessage (),
				"Error", JOptionPane.ERROR_MESSAGE);
		}

		// ---------------------------------------------------------------------------
		// Seem to need to reset column sizes and cells after a change to data.
		// ---------------------------------------------------------------------------

		setColumnSizes ();
		setColumnCells ();

		// With no rows there is nothing to select. Otherwise the first row is selected so that add
		// inserts after row 0 and delete has a target.
		if (assessmentOELSubstanceModel.getRowCount () < 1)
 		{
			assessmentOELSubstanceModel.clear ();
			assessmentOELSubstanceModel.clear ();
			
			setColumnSizes ();	// Seem to need to reset column sizes after a change to model.
	 		setColumnCells ();	// Seem to need to reset column cells after a change to model.
		}
 		else
 		{
			// The selection was cleared by the null event, so after this only row 0 is selected.
			assessmentOELSubstanceTable.addRowSelectionInterval (0, 0);
			assessmentOELSubstanceTable.requestFocus ();
		}
	}

	//*******************************************************************************
	// Add a new row.
	//*******************************************************************************

	public void add () throws Exception
	{
		// ---------------------------------------------------------------------------
		// Open the OEL substance chooser; chosen substances are added as rows.
		// ---------------------------------------------------------------------------

		if (chooseOELSubstance != null)
		{
			// Closing the earlier chooser keeps only one chooser tied to this panel.
			chooseOELSubstance.close ();
		}
		
		try
		{
			// The chooser is given this panel. Construction errors are shown here as a dialog, so
			// this method does not throw them to the button handler.
			chooseOELSubstance = new ChooseOELSubstance (this, parentFrame);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog (parentFrame, ex.getMessage (),
				"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Adds a single substance unless its ID is already in the table. The substance's limits are
	 * read from tblOELSubstance and written into a newly inserted row. oelSubstanceID must not be
	 * null, because it is unboxed for the comparison below.
	 */
	public void showOELSubstance (Long oelSubstanceID, String oelSubstanceName)
		throws Exception
	{
		// ---------------------------------------------------------------------------
		// Check OEL substance is not already selected.
		// ---------------------------------------------------------------------------

		boolean exists = false;

		// Scans every key in the table linearly to look for the ID.
		for (int i = 0; i < assessmentOELSubstanceModel.getRowCount (); i++)
		{
			long ID = ((Long)assessmentOELSubstanceModel.getKeyValueAt (i, 0)).longValue ();

			// The Long parameter is unboxed, so this compares numeric values rather than object
			// identity.
			if (ID == oelSubstanceID)
			{
				exists = true;
				break;
			}
		}

		// ---------------------------------------------------------------------------
		// If OEL substance has not already been selected then select it.
		// ---------------------------------------------------------------------------

		if (!exists)
		{
			// setAmount stores the float read from the database and getText returns the string
			// shown in the cell.
			LightAmountField eightHourTWAValue = new LightAmountField ();
			LightAmountField stelValue = new LightAmountField ();
			// These defaults remain if no tblOELSubstance row matches. In that case the units and
			// regulators arrays are read at index 0 and both notations stay null.
			int eightHourTWAUnit = 0;
			int stelUnit = 0;
			int regulator = 0;
			String skinBMGVNotation = null;
			String senNotation = null;
			
			// The ID is concatenated into the SQL text and run on the shared statement held in
			// Params.
			String query =
				" select EightHourTWAValue," +
				"        EightHourTWAUnit," +
				"        STELValue," +
				"        STELUnit," +
				"        Regulator," +
				"        SkinBMGVNotation," +
				"        SenNotation" +
				" from   tblOELSubstance" +
				" where  ID = " + oelSubstanceID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery (query);
		
				// Only the first matching row is read.
				if (resultSet.next ())
				{
					eightHourTWAValue.setAmount (resultSet.getFloat (1));
					eightHourTWAUnit = resultSet.getInt (2);
					stelValue.setAmount (resultSet.getFloat (3));
					stelUnit = resultSet.getInt (4);
					regulator = resultSet.getInt (5);
					skinBMGVNotation = resultSet.getString (6);
					senNotation = resultSet.getString (7);

					// Trimming removes any leading or trailing spaces before the notation is
					// displayed or compared.
					if (skinBMGVNotation != null)
						skinBMGVNotation = skinBMGVNotation.trim ();

					if (senNotation != null)
						senNotation = senNotation.trim ();
				}

				resultSet.close ();
			}
			catch (SQLException ex)
			{
				// The SQLException is rethrown as a plain Exception carrying the message, SQL
				// state and vendor code, and the caller shows it.
				throw new Exception (ex.getMessage () + " [" + ex.getSQLState () +
					"] Database error code:" + ex.getErrorCode ());
			}

			// ---------------------------------------------------------------------------
			// If there are rows in the assessmentOELSubstance table, then add the
			// new substance below the selected row.
			// ---------------------------------------------------------------------------

			int rowId = 0;

			// The new row goes directly below the selection. For example, with row 2 of 5
			// selected, the new row is inserted at index 3. getSelectedRow returns -1 when nothing
			// is selected, which makes rowId 0, so the new row is inserted at the top.
			if (assessmentOELSubstanceModel.getRowCount () > 0)
			{
				rowId = assessmentOELSubstanceTable.getSelectedRow ();
				rowId++;
			}

			// addRow shifts the stored modified indices, marks rowId as modified and fires a null
			// event.
			assessmentOELSubstanceModel.addRow (rowId);

			// The null event from addRow rebuilt the columns, so their settings are applied again.
			setColumnSizes ();	// Seem to need to reset column sizes after a change to model.
	 		setColumnCells ();	// Seem to need to reset column cells after a change to model.

			// The null event also cleared the selection, so only the new row ends up selected.
			assessmentOELSubstanceTable.addRowSelectionInterval (rowId, rowId);
			scrollRowToVisible (rowId);

			// ---------------------------------------------------------------------------
			// Update the row
			// ---------------------------------------------------------------------------

			assessmentOELSubstanceModel.setKeyValueAt (oelSubstanceID, rowId, 0);
			assessmentOELSubstanceModel.setValueAt (oelSubstanceName, rowId, 0);
			assessmentOELSubstanceModel.setValueAt (eightHourTWAValue.getText (), rowId, 1);
			// The stored unit code is used as an index into OELSubstance.units, so it must lie
			// within that array's bounds.
			assessmentOELSubstanceModel.setValueAt (OELSubstance.units [eightHourTWAUnit], rowId, 2);
			assessmentOELSubstanceModel.setValueAt (stelValue.getText (), rowId, 3);
			assessmentOELSubstanceModel.setValueAt (OELSubstance.units [stelUnit], rowId, 4);
			assessmentOELSubstanceModel.setValueAt (OELSubstance.regulators [regulator], rowId, 5);
			assessmentOELSubstanceModel.setValueAt (skinBMGVNotation, rowId, 6);
			assessmentOELSubstanceModel.setValueAt (senNotation, rowId, 7);
		}
	}

	/**
	 * Batch form of showOELSubstance. Each inner vector must hold the Long ID at index 0 and the
	 * String name at index 1.
	 */
	public void showOELSubstances (Vector<Vector<Object>> selectedOELSubstances)
		throws Exception
	{
		// These two fields are reused for every substance in the loop, and their text is read
		// before the next lookup.
		LightAmountField eightHourTWAValue = new LightAmountField ();
		LightAmountField stelValue = new LightAmountField ();

		// ---------------------------------------------------------------------------
		// Add non-selected OEL substances to the Assessment OEL substance model.
		// ---------------------------------------------------------------------------

		for (int s = 0; s < selectedOELSubstances.size (); s++)
		{
			// ---------------------------------------------------------------------------
			// Get the selected OEL substance.
			// ---------------------------------------------------------------------------

			Vector<Object> selectedOELSubstance = selectedOELSubstances.elementAt (s);
			Long oelSubstanceID = (Long)selectedOELSubstance.elementAt (0);
			String oelSubstanceName = (String)selectedOELSubstance.elementAt (1);

			// ---------------------------------------------------------------------------
			// Check OEL substance is not already selected.
			// ---------------------------------------------------------------------------

			boolean exists = false;
	
			// Rows inserted earlier in this same loop are checked too, so an ID that appears twice
			// in the batch is added only once.
			for (int i = 0; i < assessmentOELSubstanceModel.getRowCount (); i++)
			{
				long ID = ((Long)assessmentOELSubstanceModel.getKeyValueAt (i, 0)).longValue ();

				if (ID == oelSubstanceID)
				{
					exists = true;
					break;
				}
			}

			// ---------------------------------------------------------------------------
			// If OEL substance has not already been selected then select it.
			// ---------------------------------------------------------------------------

			if (!exists)
			{

				int eightHourTWAUnit = 0;
				int stelUnit = 0;
				int regulator = 0;
				String skinBMGVNotation = null;
				String senNotation = null;
			
				// The same single-row lookup as in showOELSubstance, built from the current ID.
				String query =
					" select EightHourTWAValue," +
					"        EightHourTWAUnit," +
					"        STELValue," +
					"        STELUnit," +
					"        Regulator," +
					"        SkinBMGVNotation," +
					"        SenNotation" +
					" from   tblOELSubstance" +
					" where  ID = " + oelSubstanceID;

				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery (query);
			
					if (resultSet.next ())
					{
						eightHourTWAValue.setAmount (resultSet.getFloat (1));
						eightHourTWAUnit = resultSet.getInt (2);
						stelValue.setAmount (resultSet.getFloat (3));
						stelUnit = resultSet.getInt (4);
						regulator = resultSet.getInt (5);
						skinBMGVNotation = resultSet.getString (6);
						senNotation = resultSet.getString (7);

						if (skinBMGVNotation != null)
							skinBMGVNotation = skinBMGVNotation.trim ();

						if (senNotation != null)
							senNotation = senNotation.trim ();
					}

					resultSet.close ();
				}
				catch (SQLException ex)
				{
					throw new Exception (ex.getMessage () + " [" + ex.getSQLState () +
						"] Database error code:" + ex.getErrorCode ());
				}

				// ---------------------------------------------------------------------------
				// If there are rows in the assessmentOELSubstance table, then add the
				// new substance below the selected row.
				// ---------------------------------------------------------------------------

				int rowId = 0;

				// Each new row is left selected below, so the next substance goes after it and the
				// batch keeps its order. For example, with row 1 selected, substances A then B end
				// up at rows 2 and 3.
				if (assessmentOELSubstanceModel.getRowCount () > 0)
				{
					rowId = assessmentOELSubstanceTable.getSelectedRow ();
					rowId++;
				}

				// Fires a null event, which clears the selection and rebuilds the columns; the two
				// calls and the selection below restore them.
				assessmentOELSubstanceModel.addRow (rowId);

				setColumnSizes ();	// Seem to need to reset column sizes after a change to model.
		 		setColumnCells ();	// Seem to need to reset column cells after a change to model.

				assessmentOELSubstanceTable.addRowSelectionInterval (rowId, rowId);
				scrollRowToVisible (rowId);

				// ---------------------------------------------------------------------------
				// Update the row
				// ---------------------------------------------------------------------------

				assessmentOELSubstanceModel.setKeyValueAt (oelSubstanceID, rowId, 0);
				assessmentOELSubstanceModel.setValueAt (oelSubstanceName, rowId, 0);
				assessmentOELSubstanceModel.setValueAt (eightHourTWAValue.getText (), rowId, 1);
				assessmentOELSubstanceModel.setValueAt (OELSubstance.units [eightHourTWAUnit], rowId, 2);
				assessmentOELSubstanceModel.setValueAt (stelValue.getText (), rowId, 3);
				assessmentOELSubstanceModel.setValueAt (OELSubstance.units [stelUnit], rowId, 4);
				assessmentOELSubstanceModel.setValueAt (OELSubstance.regulators [regulator], rowId, 5);
				assessmentOELSubstanceModel.setValueAt (skinBMGVNotation, rowId, 6);
				assessmentOELSubstanceModel.setValueAt (senNotation, rowId, 7);
			}
		}
	}

	public void chooseOELSubstanceClosed ()
	{
	}

	/**
	 * Removes the selected rows after a yes/no confirmation. Rows already stored in the database
	 * are deleted there at once, not at save.
	 */
	public void delete () throws Exception
	{
		int option = JOptionPane.showConfirmDialog (parentFrame, 
			"Delete the selected record(s)", "Delete",
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Any answer other than Yes, including closing the dialog, leaves the rows untouched.
		if (option != JOptionPane.YES_OPTION)
			return;

		// ---------------------------------------------------------------------------
		// Delete selected rows.
		// ---------------------------------------------------------------------------

		int rowId = 0;

		if (assessmentOELSubstanceTable.getSelectedRowCount () > 0)
		{
			rowId = assessmentOELSubstanceTable.getSelectedRow ();

			// getSelectedRows returns indices in ascending order. Walking them from last to first
			// keeps the indices still waiting to be processed valid. For example, with rows {1,3}
			// selected, row 3 is removed first, then row 1. Removing row 1 first would shift old
			// row 3 to row 2.
			int[] selectRows = assessmentOELSubstanceTable.getSelectedRows ();
				
			// The loop bound is computed once, before the re-selection inside the loop changes the
			// selection.
			for (int i = assessmentOELSubstanceTable.getSelectedRowCount () - 1; i >= 0; i--)
			{
				rowId = selectRows [i];

				try
				{
					// deleteRow runs a database delete only when a link row exists. Rows added but
					// not yet saved are removed only from the model.
					assessmentOELSubstanceModel.deleteRow (rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
	
				// After each removal the selection moves to the row above the deleted one, or to
				// row 0 when the first row was removed. A row stays selected while any rows
				// remain.
				if (assessmentOELSubstanceModel.getRowCount () > 0)
				{
					assessmentOELSubstanceTable.clearSelection ();

					if (rowId == 0)
						assessmentOELSubstanceTable.addRowSelectionInterval (0, 0);
					else
						assessmentOELSubstanceTable.addRowSelectionInterval (rowId - 1, rowId - 1);
				}
			}

			try
			{
				// Commits the deletes issued through the shared statement. On failure it tries a
				// rollback, ignores any rollback error, and reports the commit error in a dialog.
				Params.db.commit ();
			}
			catch (Exception ce)
			{
				try
				{
					Params.db.rollback ();
				}
				catch (SQLException e)
				{
				}

				JOptionPane.showMessageDialog (parentFrame, 
					"Could not commit the transaction\n" + ce.getMessage (), "Error",
					JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			// Reached when no row is selected; the button handler shows this message.
			throw new Exception ("No Row Selected");
		}
	}

	/**
	 * The passed ID must be the assessment's stored key, because every insert uses it as
	 * AssessmentID.
	 */
	public void save (long assessmentID) throws Exception
	{
		// Need to pass in the assessmentID as it will be 0 if a new assessment is
		// being saved.

		this.assessmentID = assessmentID;

		save ();
	}

	/**
	 * Exceptions from the model propagate to the caller. The model keeps its modified list when
	 * saving fails, so the same rows are tried again on the next save.
	 */
	private void save () throws Exception
	{
		// ---------------------------------------------------------------------------
		// Insert the new assessment OEL substance rows for this assessmentID.
		// ---------------------------------------------------------------------------

		try
		{
			// Only inserts missing link rows for rows in the modified list. Deletes were already
			// made by delete.
			assessmentOELSubstanceModel.save ();
		}
		catch (Exception e)
		{
			throw e;
		}

		// ---------------------------------------------------------------------------
		// Re-set column sizes and cells after a change to model.
		// ---------------------------------------------------------------------------

		setColumnSizes ();
		setColumnCells ();
	}

	/**
	 * True once any row has been added, changed or cloned since the last load, clear or successful
	 * save.
	 */
	public boolean modified ()
	{
		return assessmentOELSubstanceModel.modified ();
	}

	/**
	 * Marks every row as modified, so the next save(long) inserts links for every row missing
	 * under the new ID. For example, after loading assessment 5 with three rows and calling this,
	 * save(9) checks rows 0, 1 and 2 against assessment 9 and inserts any that are absent.
	 */
	public void cloneConcentrations ()
	{
		assessmentOELSubstanceModel.cloneConcentrations ();
	}

	// ***************************************************************************
	// The following class is used as the table model for the Assessment OEL
	// substances table. executeQuery () needs to be called to populate the model
	// with results from the db.
	//
	// When executeQuery () is executed, it builds a cached result set by executing the
	// query and retrieving the rows, key values and populating the vectors as it
	// goes.
	//
	// rows and keys are vectors of vectors.
	//
	// modifiedRows is a 1-dimenional vector that tracks rows that have been
	// changed or added in the model. The save () method will scan through this
	// vector, building SQL statements to save the rows, before resetting it.
	// ***************************************************************************

	class AssessmentOELSubstanceModel extends AbstractTableModel
	{
		/**
		 * Eight headers. Their count drives getColumnCount, and every row vector holds exactly
		 * eight cells in this order.
		 */
		String[] columnNames =
		{
			"OEL Substance",
			"8Hr TWA",
			"Unit",
			"STEL",
			"Unit",
			"Regulator",
			"Skin/BMGV",
			"Sen"
		};

		/**
		 * Display values only, as strings or null, one vector per table row.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>> ();
		/**
		 * Parallel to rows at the same indices. Each entry is a one-element vector holding the
		 * Long substance ID, or null until it is set.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>> ();
		/**
		 * Row indices with no duplicates, guarded by the indexOf checks. The indices must be
		 * shifted whenever rows are inserted or removed.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer> ();

		public AssessmentOELSubstanceModel ()
		{
		}

		/**
		 * Fresh vectors replace the old ones rather than being emptied, and the modified list is
		 * dropped along with them.
		 */
		public void executeQuery () throws Exception
		{
			rows = new Vector<Vector<Object>> ();
			keys = new Vector<Vector<Object>> ();
			modifiedRows = new Vector<Integer> ();

			// -----------------------------------------------------------------------
			// Initial query to database.
			// -----------------------------------------------------------------------

			LightAmountField eightHourTWAValue = new LightAmountField ();
			LightAmountField stelValue = new LightAmountField ();

			// With the left join, a link whose substance row is missing yields SQL NULLs. JDBC
			// then returns 0 from getLong, getFloat and getInt and null from getString, so such a
			// row shows index 0 units and regulator text.
			String query =
				" select tblOELSubstance.ID," +
				"        tblOELSubstance.Name," +
				"        tblOELSubstance.EightHourTWAValue," +
				"        tblOELSubstance.EightHourTWAUnit," +
				"        tblOELSubstance.STELValue," +
				"        tblOELSubstance.STELUnit," +
				"        tblOELSubstance.Regulator," +
				"        tblOELSubstance.SkinBMGVNotation," +
				"        tblOELSubstance.SenNotation" +
				" from   tblAssessmentOELSubstance left join tblOELSubstance on" +
				"     tblOELSubstance.ID = tblAssessmentOELSubstance.OELSubstanceID" +
				" where  tblAssessmentOELSubstance.AssessmentID = " +
				assessmentID;

			// A sortColumn outside 0 to 7 adds no ORDER BY clause, leaving the row order to the
			// database.
			if (sortColumn == 0)
				query += " order by tblOELSubstance.Name " + sortDirection;
				
			if (sortColumn == 1)
				query += " order by tblOELSubstance.EightHourTWAValue " + sortDirection;
				
			if (sortColumn == 2)
				query += " order by tblOELSubstance.EightHourTWAUnit " + sortDirection;
				
			if (sortColumn == 3)
				query += " order by tblOELSubstance.STELValue " + sortDirection;
				
			if (sortColumn == 4)
				query += " order by tblOELSubstance.STELUnit " + sortDirection;
				
			if (sortColumn == 5)
				query += " order by tblOELSubstance.Regulator " + sortDirection;
				
			if (sortColumn == 6)
				query += " order by tblOELSubstance.SkinBMGVNotation " + sortDirection;
				
			if (sortColumn == 7)
				query += " order by tblOELSubstance.SenNotation " + sortDirection;
				
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery (query);
		
				while (resultSet.next ())
				{
					long oelSubstanceID = resultSet.getLong (1);
					String oelSubstanceName = resultSet.getString (2);
					// The text is taken from each field before the next row overwrites its amount,
					// so one pair of fields serves the whole loop.
					eightHourTWAValue.setAmount (resultSet.getFloat (3));
					int eightHourTWAUnit = resultSet.getInt (4);
					stelValue.setAmount (resultSet.getFloat (5));
					int stelUnit = resultSet.getInt (6);
					int regulator = resultSet.getInt (7);
					String skinBMGVNotation = resultSet.getString (8);
					String senNotation = resultSet.getString (9);

					if (oelSubstanceName != null)
						oelSubstanceName = oelSubstanceName.trim ();

					if (skinBMGVNotation != null)
						skinBMGVNotation = skinBMGVNotation.trim ();

					if (senNotation != null)
						senNotation = senNotation.trim ();

					Vector <Object> newRow = new Vector <Object> ();
					newRow.addElement (oelSubstanceName);
					newRow.addElement (eightHourTWAValue.getText ());
					// Unit and regulator codes are turned into display text by array index and
					// must lie within the arrays' bounds.
					newRow.addElement (OELSubstance.units [eightHourTWAUnit]);
					newRow.addElement (stelValue.getText ());
					newRow.addElement (OELSubstance.units [stelUnit]);
					newRow.addElement (OELSubstance.regulators [regulator]);
					newRow.addElement (skinBMGVNotation);
					newRow.addElement (senNotation);
					rows.addElement (newRow);

					Vector <Object> newKey = new Vector <Object> ();
 					// Key vector with one element, the substance ID used for duplicate checks,
 					// deletes and inserts.
 					newKey.addElement (new Long (oelSubstanceID));
					keys.addElement (newKey);
				}

				resultSet.close ();
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage () + " [" + ex.getSQLState () +
					"] Database error code:" + ex.getErrorCode ());
			}

			try
			{
				// A null event makes JTable clear its selection and rebuild its columns. Any
				// exception thrown by listeners is swallowed here.
				fireTableChanged (null);
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * Empties the model and its modified list without touching the database.
		 */
		public void clear ()
		{
			rows = new Vector<Vector<Object>> ();
			keys = new Vector<Vector<Object>> ();
			modifiedRows = new Vector<Integer> ();

			try
			{
				fireTableChanged (null);
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * Inserts an empty row at rowId, which must lie between 0 and getRowCount() inclusive.
		 */
		public void addRow (int rowId)
		{
			// ---------------------------------------------------------------------------
			// Add new row, so adjust modifed row details accordingly.
			// ---------------------------------------------------------------------------

			for (int i = 0; i < modifiedRows.size (); i++)
			{
				// Indices at or after the insertion point move down by one. For example, modified
				// {2,4} with an insert at 3 becomes {2,5}, and then 3 is added.
				int row = modifiedRows.elementAt (i).intValue ();
	
				if (row >= rowId)
				{
					modifiedRows.setElementAt (new Integer (row + 1), i);
				}
			}

			// ---------------------------------------------------------------------------
			// Add the new, empty row and empty array of key values.
			// ---------------------------------------------------------------------------

			Vector <Object> newRow = new Vector <Object> ();
			// One null per column. The caller fills them in through setValueAt.
			newRow.addElement (null);
			newRow.addElement (null);
			newRow.addElement (null);
			newRow.addElement (null);
			newRow.addElement (null);
			newRow.addElement (null);
			newRow.addElement (null);
			newRow.addElement (null);
			rows.insertElementAt (newRow, rowId);

			Vector <Object> newKey = new Vector <Object> ();
			newKey.addElement (null);
			// The key stays null until setKeyValueAt runs. checkDBRow treats a null key as a row
			// with no database record.
			keys.insertElementAt (newKey, rowId);

			// ---------------------------------------------------------------------------
			// Add this row index to modified rows list.
			// ---------------------------------------------------------------------------

			if (modifiedRows.indexOf (new Integer (rowId)) < 0)
				modifiedRows.addElement (new Integer (rowId));

			// ---------------------------------------------------------------------------
			// Tell the listeners a new row has been added.
			// ---------------------------------------------------------------------------

			try
			{
				// A null event rather than a rows-inserted event, so callers must re-apply column
				// sizes and renderers.
				fireTableChanged (null);
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * Deletes the database link for the row if one exists, then removes the row from the model
		 * and shifts the modified indices.
		 */
		public void deleteRow (int rowId) throws Exception
		{
			// ---------------------------------------------------------------------------
			// Delete the db row
			// ---------------------------------------------------------------------------
			
			try
			{
				// False for rows with a null key or without a stored link, so no delete is sent
				// for rows that were never saved.
				if (checkDBRow (rowId))
				{
					long oelSubstanceID = ((Long)getKeyValueAt (rowId, 0)).longValue ();

					String delete =
						" delete from tblAssessmentOELSubstance" +
						" where  AssessmentID = " + assessmentID +
						" and    OELSubstanceID = " + oelSubstanceID;

					// Deletes only the link row for this assessment and substance. The change is
					// committed by the outer delete.
					Params.db_statement.executeUpdate (delete);
				}
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage () + " [" + ex.getSQLState () +
					"] Database error code:" + ex.getErrorCode ());
			}
			catch (Exception e)
			{
				throw e;
			}

			// ---------------------------------------------------------------------------
			// Adjust modified rows array
			// ---------------------------------------------------------------------------

			if (modifiedRows.indexOf (new Integer (rowId)) >= 0)
				modifiedRows.remove (new Integer (rowId));

 			// Indices after the removed row move up by one. For example, {1,3,5} with row 3
 			// deleted becomes {1,5}, then {1,4}. The method then fires a rows-deleted event, which
 			// keeps the columns and renderers.
 			for (int i = 0; i < modifiedRows.size (); i++)
 			{
				int row = modifiedRows.elementAt (i).intValue ();

				if (row > rowId)
					modifiedRows.setElementAt (new Integer (row - 1), i);
			}

			// ---------------------------------------------------------------------------
			// Remove row
			// ---------------------------------------------------------------------------

			rows.removeElementAt (rowId);

			// ---------------------------------------------------------------------------
			// Remove key values for the row.
			// ---------------------------------------------------------------------------

			keys.removeElementAt (rowId);

			// ---------------------------------------------------------------------------
			// Tell the listeners a row has been deleted
			// ---------------------------------------------------------------------------

			fireTableRowsDeleted (rowId, rowId);
		}

		/**
		 * Only inserts link rows. The statement writes only AssessmentID and OELSubstanceID, so
		 * changed display values are not stored. The modified list is reset only after every row
		 * succeeds.
		 */
		public void save () throws Exception
		{
			int rowId;
			long oelSubstanceID = 0;
			String saveStatement = "";

			// ---------------------------------------------------------------------------
			// Check if any rows need to be saved. If so save them
			// ---------------------------------------------------------------------------

			for (int row = 0; row < modifiedRows.size (); row++)
			{
				// Each entry is a row index, not a position in the modified list.
				rowId = modifiedRows.elementAt (row).intValue ();

				// -----------------------------------------------------------------------
				// Check row has data.
				// -----------------------------------------------------------------------

				if (((String)getValueAt (rowId, 0)) == null ||
					((String)getValueAt (rowId, 0)).equals (""))
				{
					// This aborts the save with the modified list intact. Inserts already made for
					// earlier rows in this loop are not undone here.
					throw new Exception ("Select an OEL substance");
				}

				// -----------------------------------------------------------------------
				// Set oelSubstanceID.
				// -----------------------------------------------------------------------

				oelSubstanceID = ((Long)getKeyValueAt (rowId, 0)).longValue ();
	
				try
				{
					// ---------------------------------------------------------------------
					// Check if db insert required.
					// ---------------------------------------------------------------------

					if (!checkDBRow (rowId))
					{
						// -----------------------------------------------------------------
						// db row does not exist so insert a (new) db row.
						// -----------------------------------------------------------------

						saveStatement =
							" insert into tblAssessmentOELSubstance" +
							"   (AssessmentID," +
							"    OELSubstanceID)" +
							" values (" + assessmentID + "," +
							oelSubstanceID + ")";

						// An existing link is skipped, so saving the same rows twice does not
						// insert duplicates.
						try
						{
							Params.db_statement.executeUpdate (saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception (ex.getMessage () + " [" + ex.getSQLState () +
								"] Database error code:" + ex.getErrorCode ());
						}
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			// ---------------------------------------------------------------------------
			// Everything's ok, so reset array of modified rows.
			// ---------------------------------------------------------------------------

			modifiedRows = new Vector<Integer> ();
		}

		/**
		 * Returns true only when the row has a key and a matching link row exists for the current
		 * assessmentID.
		 */
		private boolean checkDBRow (int rowId) throws Exception
		{
			boolean DBrecord = false;

			// ---------------------------------------------------------------------------
			// Get key values for the row
			// ---------------------------------------------------------------------------

			if (getKeyValueAt (rowId, 0) != null)
			{
				long oelSubstanceID = ((Long)getKeyValueAt (rowId, 0)).longValue ();
	
				// ---------------------------------------------------------------------------
				// Check whether a database row exists
				// ---------------------------------------------------------------------------

				try
				{
					// Selects a constant only to test whether a link row exists.
					String query =
						" select 0" +
						" from   tblAssessmentOELSubstance" +
						" where  AssessmentID = " + assessmentID +
						" and    OELSubstanceID = " + oelSubstanceID;

					ResultSet resultSet = Params.db_statement.executeQuery (query);

					if (resultSet.next ())
					{
						DBrecord = true;
					}

					resultSet.close ();
				}
				catch (SQLException ex)
				{
					throw new Exception (ex.getMessage () + " [" + ex.getSQLState () +
						"] Database error code:" + ex.getErrorCode ());
				}
			}

			return DBrecord;
		}

		public int getColumnCount ()
		{
			return columnNames.length;
		}

		public int getRowCount ()
		{
			return rows.size ();
		}

		/**
		 * Returns the empty string for a null header name.
		 */
		public String getColumnName (int column)
		{
			if (columnNames [column] != null)
				return columnNames [column];
			else
				return "";
		}

		/**
		 * Every one of the eight columns reports String, matching the text values stored in rows;
		 * any other index gives Object.
		 */
		public Class getColumnClass (int column)
		{
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return String.class;
			if (column == 5) return String.class;
			if (column == 6) return String.class;
			if (column == 7) return String.class;

			return Object.class;
		}

		/**
		 * Read-only table: rows change only through add, delete and the show methods.
		 */
		public boolean isCellEditable (int row, int column)
		{
			return false;
		}

		/**
		 * Only index 0 exists in a key vector; any other column index throws.
		 */
		public Object getKeyValueAt (int aRow, int aColumn)
		{
			Vector key = (Vector)keys.elementAt (aRow);
			return key.elementAt (aColumn);
		}

		public Object getValueAt (int aRow, int aColumn)
		{
			Vector row = (Vector)rows.elementAt (aRow);
			return row.elementAt (aColumn);
		}

		/**
		 * Writes the key without marking the row modified and without firing an event.
		 */
		public void setKeyValueAt (Object value, int row, int column)
		{
			Vector keyRow = (Vector)keys.elementAt (row);
			keyRow.setElementAt (value, column);
		}

		/**
		 * Marks the row modified and fires a single-cell update, which repaints the cell without
		 * rebuilding the columns.
		 */
		public void setValueAt (Object value, int row, int column)
		{
			// ---------------------------------------------------------------------------
			// Adjust cache of modified rows
			// ---------------------------------------------------------------------------

			if (modifiedRows.indexOf (new Integer (row)) < 0)
				modifiedRows.addElement (new Integer (row));

			// ---------------------------------------------------------------------------
			// Update the cell.
			// ---------------------------------------------------------------------------

			Vector dataRow = (Vector)rows.elementAt (row);
			dataRow.setElementAt (value, column);

			fireTableCellUpdated (row, column);
		}

		public boolean modified ()
		{
			if (modifiedRows.isEmpty ())
				return false;
			else
				return true;
		}

		/**
		 * Marks every row, including rows that already have links, so the next save checks each
		 * one against the database.
		 */
		public void cloneConcentrations ()
		{
			for (int row = 0; row < keys.size (); row++)
			{
				if (modifiedRows.indexOf (new Integer (row)) < 0)
					modifiedRows.addElement (new Integer (row));
			}
		}
	}	// class AssessmentOELSubstanceModel extends AbstractTableModel
}
