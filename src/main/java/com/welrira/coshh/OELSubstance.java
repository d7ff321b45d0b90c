/*
 * Shows and edits the records of the tblOELSubstance table in a Swing JTable, reading them through
 * the shared Params.db_statement in pages of up to 50 rows. The panel owns the table, the sort
 * column and direction set by header clicks, and the back and forward buttons; the inner table
 * model owns the loaded rows, their database IDs and the indexes of rows changed since the last
 * load, clear or save. Model calls that fire a null table event make the JTable rebuild its
 * columns, so the panel reapplies column widths, renderers and editors after each of them. Callers
 * run init() to load the first page, and add(), save() and delete() then act on the selected rows.
 * save() writes each changed row as an update or an insert, and delete() refuses any record that
 * tblAssessmentOELSubstance still references.
 */
package com.welrira.coshh;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Editing panel for the substance list. After construction it stays empty until init() runs the
 * first query, and modified() tells the caller whether unsaved edits exist.
 */
class OELSubstance extends JPanel
{
	/**
	 * A unit's position in this array is the integer code stored in EightHourTWAUnit and STELUnit.
	 * Loading indexes it by that code and saving searches it for the shown name, so reordering or
	 * removing entries changes what stored codes mean. Code 0 is the empty entry.
	 */
	public static final String[]	units					=	{	"",
																"n/a",
																"ppm",
																"mg/m3"					};
																
	/**
	 * Position is the integer stored in the Regulator column, mapped the same way as units. Entry
	 * 0 is blank and is also what save() writes when no name matches.
	 */
	public static final String[]	regulators				=	{	"",
																"HSE OEL",
																"ACGIH",
																"NIOSH",
																"OSHA",
																"Supplier",
																"Other",					};
																
	/**
	 * Unlike units and regulators, these choices are stored as the text itself in SkinBMGVNotation
	 * and SenNotation, not as an index.
	 */
	public static final String[]	notations				=	{	"",
																"Yes",
																"No",						};
	
	private OELSubstanceModel		oelSubstanceModel		=	new OELSubstanceModel();
	private JTable					oelSubstanceTable		=	new JTable(oelSubstanceModel);
	private JScrollPane				oelSubstanceTableScrollPane
															=	new JScrollPane(oelSubstanceTable);
	/**
	 * The buttons start disabled. find() and their own handlers set whether they are visible and
	 * enabled from the model's paging state.
	 */
	private JButton					navigateBack,
									navigateForward;
	private JLabel					navigateLabel			=	new JLabel();
	/**
	 * Shared by every editor's key listener. Each listener sets it for the key being handled and
	 * sets it back to null once Tab has been handled.
	 */
	private KeyEvent				lastKeyEvent;
	/**
	 * Model column index whose field goes into the ORDER BY clause. It starts at 0, which sorts by
	 * Name.
	 */
	private int						sortColumn				=	0;
	/**
	 * Only the literals "asc" and "desc" are ever assigned here. The value is pasted directly into
	 * the SQL ORDER BY.
	 */
	private String					sortDirection			=	"asc";

	OELSubstance()
	{
		resultsTable();
		
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0,10));
		add(oelSubstanceTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 20, 5, 20));
	}

	private void resultsTable()
	{
		// Width 950 equals the sum of the preferred column widths in setColumnSizes
		// (460+80+60+80+60+80+80+50).
		oelSubstanceTable.setPreferredScrollableViewportSize(new Dimension(950, 450));
		setColumnSizes();
		setColumnCells();

		oelSubstanceTable.setShowHorizontalLines(false);
		
		JTableHeader th = oelSubstanceTable.getTableHeader();
		// Clicking a header sorts the whole table on that column and reloads it from the first
		// page.
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel tcm = oelSubstanceTable.getColumnModel();
				int viewColumn = tcm.getColumnIndexAtX(e.getX());
				// Converting to the model index keeps the sort on the right field even if the user
				// has dragged columns into a new order. Clicks outside any column give -1 and are
				// ignored.
				int column = oelSubstanceTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1)
				{
					// A second click on the current sort column flips the direction, and a click
					// on a different column always starts ascending. For example, clicking Name
					// twice gives "desc"; clicking STEL next gives "asc".
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";
						
					sortColumn = column;
					// find() rebuilds the query from sortColumn and sortDirection and resets
					// paging. The user is therefore returned to the first page of the new order.
					find();
				}
			}
		});
	}
	
	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// If the model throws, control jumps to the dialog and the remaining steps
					// (cursor reset, layout, button state) are skipped. If the save prompt is
					// cancelled, the model returns without reloading, and the button state is
					// still recomputed below.
					oelSubstanceModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model's reload fires a null table event. The JTable responds by
					// recreating its columns and clearing the selection, so widths, renderers,
					// editors and the first-row selection must be set again.
					setColumnSizes();
					setColumnCells();
					oelSubstanceTable.addRowSelectionInterval(0, 0);

					oelSubstanceTable.requestFocus();
					// Back is available unless the first row shown is record 1. Forward is
					// available until the last page has marked the end.
					if (oelSubstanceModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (oelSubstanceModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Same sequence as the back button. nextRecordSet returns without change once
					// endOfRecords is set, so Forward is disabled below in that case.
					oelSubstanceModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					oelSubstanceTable.addRowSelectionInterval(0, 0);

					oelSubstanceTable.requestFocus();
					if (oelSubstanceModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (oelSubstanceModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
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
		// Two equal grid cells: the record-count label on the left and the buttons right-aligned
		// on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}
	
	/**
	 * Looks columns up by view position, so it must run after every column rebuild. The model's
	 * null table events trigger such rebuilds and discard earlier widths.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = oelSubstanceTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(460);

		column = oelSubstanceTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = oelSubstanceTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(60);

		column = oelSubstanceTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);

		column = oelSubstanceTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(60);

		column = oelSubstanceTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(80);
		
		column = oelSubstanceTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(80);
		
		column = oelSubstanceTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(50);
	}

	/**
	 * Installs a renderer, tooltip and editor on each of the eight columns. Column 0 and the
	 * amount columns 1 and 3 use CellEditor around a text field. The unit, regulator and notation
	 * columns 2, 4, 5, 6 and 7 use DropdownCellEditor. editCell relies on that split of column
	 * indexes.
	 */
	private void setColumnCells()
	{
		// The header's default renderer is shared by all header cells. Its tooltip and centring
		// therefore apply to every column title.
		TableCellRenderer headerRenderer = oelSubstanceTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("OEL Substances");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}
		
		CellEditor editor;
		
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("OEL substance name");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		oelSubstanceTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField name = new TextField();
		editor = new CellEditor(name);
		editor.setClickCountToStart(1);
		// Every editor gets a listener like this one. Tab is consumed so the table does not handle
		// it, and the editor in the next column of the same row is opened. Shift+Tab opens the
		// previous column, and both directions wrap between columns 7 and 0.
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// From the name column, Shift+Tab wraps to the last column, 7, on the same
					// row.
					if (lastKeyEvent.isShiftDown())
						editCell(oelSubstanceTable.getSelectedRow(), 7);
					else
						editCell(oelSubstanceTable.getSelectedRow(), 1);

					lastKeyEvent = null;
				}
			}
		});
		oelSubstanceTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("8Hr TWA value");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		oelSubstanceTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		AmountField eightHourTWAValue = new AmountField();
		editor = new CellEditor(eightHourTWAValue);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
						editCell(oelSubstanceTable.getSelectedRow(), 0);
					else
						editCell(oelSubstanceTable.getSelectedRow(), 2);
						
					lastKeyEvent = null;
				}
			}
		});
		oelSubstanceTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("8Hr TWA unit");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		oelSubstanceTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		
		DropdownCellEditor eightHourTWAUnitCellEditor = new DropdownCellEditor(units);
		// Each dropdown's font is shrunk to 11 points, presumably so it fits the row height; the
		// same step is repeated for every dropdown below.
		eightHourTWAUnitCellEditor.getComponent().setFont(eightHourTWAUnitCellEditor.getComponent().getFont().deriveFont(11.0f));
		eightHourTWAUnitCellEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
						editCell(oelSubstanceTable.getSelectedRow(), 1);
					else
						editCell(oelSubstanceTable.getSelectedRow(), 3);
						
					lastKeyEvent = null;
				}
			}
		});
		oelSubstanceTable.getColumnModel().getColumn(2).setCellEditor(eightHourTWAUnitCellEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("STEL value");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		oelSubstanceTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		AmountField stelValue = new AmountField();
		editor = new CellEditor(stelValue);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
						editCell(oelSubstanceTable.getSelectedRow(), 2);
					else
						editCell(oelSubstanceTable.getSelectedRow(), 4);
						
					lastKeyEvent = null;
				}
			}
		});
		oelSubstanceTable.getColumnModel().getColumn(3).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("STEL unit");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		oelSubstanceTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		
		DropdownCellEditor stelUnitCellEditor = new DropdownCellEditor(units);
		stelUnitCellEditor.getComponent().setFont(stelUnitCellEditor.getComponent().getFont().deriveFont(11.0f));
		stelUnitCellEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
						editCell(oelSubstanceTable.getSelectedRow(), 3);
					else
						editCell(oelSubstanceTable.getSelectedRow(), 5);
						
					lastKeyEvent = null;
				}
			}
		});
		oelSubstanceTable.getColumnModel().getColumn(4).setCellEditor(stelUnitCellEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Regulator");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		oelSubstanceTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		
		DropdownCellEditor regulatorCellEditor = new DropdownCellEditor(regulators);
		regulatorCellEditor.getComponent().setFont(regulatorCellEditor.getComponent().getFont().deriveFont(11.0f));
		regulatorCellEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
						editCell(oelSubstanceTable.getSelectedRow(), 4);
					else
						editCell(oelSubstanceTable.getSelectedRow(), 6);
						
					lastKeyEvent = null;
				}
			}
		});
		oelSubstanceTable.getColumnModel().getColumn(5).setCellEditor(regulatorCellEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Skin/BMGV notation");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		oelSubstanceTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		DropdownCellEditor skinNotationCellEditor = new DropdownCellEditor(notations);
		skinNotationCellEditor.getComponent().setFont(skinNotationCellEditor.getComponent().getFont().deriveFont(11.0f));
		skinNotationCellEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
						editCell(oelSubstanceTable.getSelectedRow(), 5);
					else
						editCell(oelSubstanceTable.getSelectedRow(), 7);
						
					lastKeyEvent = null;
				}
			}
		});
		oelSubstanceTable.getColumnModel().getColumn(6).setCellEditor(skinNotationCellEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Sen notation");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		oelSubstanceTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

		DropdownCellEditor senNotationCellEditor = new DropdownCellEditor(notations);
		senNotationCellEditor.getComponent().setFont(senNotationCellEditor.getComponent().getFont().deriveFont(11.0f));
		senNotationCellEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// From the last column, plain Tab wraps back to the name column, 0, without
					// moving to the next row.
					if (lastKeyEvent.isShiftDown())
						editCell(oelSubstanceTable.getSelectedRow(), 6);
					else
						editCell(oelSubstanceTable.getSelectedRow(), 0);
						
					lastKeyEvent = null;
				}
			}
		});
		oelSubstanceTable.getColumnModel().getColumn(7).setCellEditor(senNotationCellEditor);
	}
	
	/**
	 * Places the row's top-left corner at the viewport origin, so the row ends up at the top of
	 * the visible area rather than just inside it.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = oelSubstanceTableScrollPane.getViewport();
		Rectangle rect = oelSubstanceTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	/**
	 * Opens the editor for the cell and gives keyboard focus to the editor's component so typing
	 * goes straight into it.
	 */
	private void editCell(int row, int column)
	{
		// Deferred to the event queue so it runs after the current key or edit event has finished.
		// Otherwise the table could still be ending the previous edit, or could handle the Tab
		// itself.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				oelSubstanceTable.editCellAt(row, column);
				oelSubstanceTable.requestFocus();
				
				// These indexes must match the columns that setColumnCells gives a
				// DropdownCellEditor. Columns 0, 1 and 3 are cast to DefaultCellEditor instead,
				// and a mismatch would throw ClassCastException.
				if (column == 2 || column == 4 || column == 5 || column == 6 || column == 7)
					((DropdownCellEditor)oelSubstanceTable.getCellEditor(row, column)).getComponent().requestFocus();
				else
					((DefaultCellEditor)oelSubstanceTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}
	
	/**
	 * Loads the first page with the current sort.
	 */
	public void init()
	{
		find();
	}
	
	/**
	 * Empties the model and hides the navigation controls. Column setup is reapplied because the
	 * model's clear fires a null table event.
	 */
	public void clear()
	{
		oelSubstanceModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Re-runs the query from the first page. Database errors from the model are shown in a dialog
	 * instead of being thrown, so the wait cursors set here are always restored at the end.
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		oelSubstanceTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			oelSubstanceModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// An empty result (or a failed query that left no rows) hides paging and reports the
		// outcome in the navigation status instead of the table.
		if (oelSubstanceModel.getRowCount() < 1)
		{
			oelSubstanceModel.clear();

			oelSubstanceModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// The model's reload cleared the selection, so row 0 is selected again. This gives
			// add() and delete() a row to work from.
			oelSubstanceTable.addRowSelectionInterval(0, 0);

			oelSubstanceTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// Back is disabled on the first page.
			navigateBack.setEnabled(oelSubstanceModel.getFirstRecordSetRow() != 1);
			// Forward is only enabled here when more records exist. When the first page is also
			// the last, it keeps the enabled state it already had.
			if (!oelSubstanceModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		oelSubstanceTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Inserts a blank row just below the selected row, or at the top when nothing is selected. The
	 * new row is then selected and scrolled into view, and its name cell opens for editing.
	 */
	public void add()
	{
		// An open editor is stopped first so that its value reaches the model through setValueAt.
		// Otherwise the text being typed would be lost, and the row indexes below could shift
		// under it.
		if (oelSubstanceTable.isEditing())
		{
			if (oelSubstanceTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)oelSubstanceTable.getCellEditor()).stopCellEditing();

			if (oelSubstanceTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)oelSubstanceTable.getCellEditor()).stopCellEditing();
		}

		// For example, with row 4 selected the new row goes in at index 5; with no selection it
		// goes in at index 0.
		int rowId = 0;
		if (oelSubstanceTable.getSelectedRowCount() > 0)
		{
			rowId = oelSubstanceTable.getSelectedRow();
			rowId++;
		}

		oelSubstanceModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		oelSubstanceTable.addRowSelectionInterval(rowId, rowId);

		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Writes every row marked as changed. Errors from the model are passed on to the caller
	 * unchanged, and the column setup is only reapplied when the save succeeds.
	 */
	public void save()
		throws Exception
	{
		// Commits a value still being typed into the model before saving. Without this the current
		// cell's edit would be missing from the saved row.
		if (oelSubstanceTable.isEditing())
		{
			if (oelSubstanceTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)oelSubstanceTable.getCellEditor()).stopCellEditing();

			if (oelSubstanceTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)oelSubstanceTable.getCellEditor()).stopCellEditing();
		}

		try
		{
			oelSubstanceModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes all selected rows, removing stored records from the database. Throws if nothing is
	 * selected, or on the first row that cannot be deleted.
	 */
	public void delete()
		throws Exception
	{
		if (oelSubstanceTable.isEditing())
		{
			if (oelSubstanceTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)oelSubstanceTable.getCellEditor()).stopCellEditing();

			if (oelSubstanceTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)oelSubstanceTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		if (oelSubstanceTable.getSelectedRowCount() > 0)
		{
			rowId = oelSubstanceTable.getSelectedRow();
			int[] selectRows = oelSubstanceTable.getSelectedRows();
	
			// Walks the selected indexes from highest to lowest. Removing a row shifts only the
			// rows after it, so the lower indexes still in selectRows stay valid. If one deletion
			// throws, rows already removed stay deleted and the rest are left.
			for (int i=oelSubstanceTable.getSelectedRowCount()-1; i>=0; i--)
			{
				rowId = selectRows[i];

				try
				{
					oelSubstanceModel.deleteRow(rowId);
				}
				catch(Exception e)
				{
					throw e;
				}
				
				// After each deletion the row above is selected, or row 0 if the first row went.
				// For example, deleting row 3 leaves row 2 selected. The captured selectRows array
				// is unaffected by this reselection.
				if (oelSubstanceModel.getRowCount() > 0)
				{
					oelSubstanceTable.clearSelection();
					if (rowId == 0)
						oelSubstanceTable.addRowSelectionInterval(0, 0);
					else
						oelSubstanceTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}
	
	public boolean modified()
	{
		return oelSubstanceModel.modified();
	}
	
	/**
	 * Holds one page of tblOELSubstance rows for the table. rows and keys are parallel: index i in
	 * keys holds the one-element ID vector for the row at index i in rows, and that ID is null for
	 * a row not yet inserted.
	 */
	class OELSubstanceModel extends AbstractTableModel
	{
		String							query,
										countQuery;
		ResultSet						resultSet;
		String							columnNames[]			=	{	"Name",
																		"8Hr TWA",
																		"Unit",
																		"STEL",
																		"Unit",
																		"Regulator",
																		"Skin/BMGV",
																		"Sen"					};
		Vector<Vector<Object>>			rows					=	new Vector<Vector<Object>>();
		Vector<Vector<Object>>			keys					=	new Vector<Vector<Object>>();
		/**
		 * Row indexes into rows and keys for rows added or edited since the last load, clear or
		 * save. addRow and deleteRow shift these indexes so they keep pointing at the same rows.
		 */
		Vector<Integer>					modifiedRows			=	new Vector<Integer>();
		boolean							endOfRecords			=	false;
		/**
		 * numRecordSetRows is the page size. firstRecordSetRow and lastRecordSetRow are 1-based
		 * positions of the page's first and last records in the sorted result, and
		 * lastRecordSetRow is 0 before anything is loaded. numRecords is the total from the count
		 * query.
		 */
		int								firstRecordSetRow		=	1,
										lastRecordSetRow		=	0,
										numRecords				=	0,
										numCurrentSetRows		=	0,
										numRecordSetRows		=	50;

		public OELSubstanceModel()
		{
		}

		public void executeQuery()
			throws Exception
		{
			// Cancel on the save prompt keeps the shown page and its paging as they are; after
			// any other answer the pending changes are saved or dropped.
			if (!Params.navigation.saveModifications())
				return;
			// Discards the change list, so edits the save prompt did not save are dropped with the
			// reload.
			modifiedRows = new Vector<Integer>();
			String whereClause = null;
			query = " select ID, "
				+ "       Name, "
				+ "       EightHourTWAValue, "
				+ "       EightHourTWAUnit, "
				+ "       STELValue, "
				+ "       STELUnit, "
				+ "       Regulator, "
				+ "       SkinBMGVNotation, "
				+ "       SenNotation"
				+ " from   tblOELSubstance";

			countQuery = " select count(*)"
				+ " from   tblOELSubstance";

			// Exactly one ORDER BY is appended, chosen by the model column index 0 to 7 from a
			// header click.
			if (sortColumn == 0) query += " order by Name " + sortDirection;
			if (sortColumn == 1) query += " order by EightHourTWAValue " + sortDirection;
			if (sortColumn == 2) query += " order by EightHourTWAUnit " + sortDirection;
			if (sortColumn == 3) query += " order by STELValue " + sortDirection;
			if (sortColumn == 4) query += " order by STELUnit " + sortDirection;
			if (sortColumn == 5) query += " order by Regulator " + sortDirection;
			if (sortColumn == 6) query += " order by SkinBMGVNotation " + sortDirection;
			if (sortColumn == 7) query += " order by SenNotation " + sortDirection;

			try
			{
				// A failed count is shown but does not stop loading. numRecords then keeps its
				// previous value for the label.
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Resetting these makes nextRecordSet start at the first record. The endOfRecords
			// reset is needed because nextRecordSet returns immediately while that flag is set.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try
			{
				nextRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		
		public void getNumRecords()
			throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the page after the current one. The query is run again and its cursor moved
		 * forward past the records already paged through, since the statement gives a forward-only
		 * read.
		 */
		public void nextRecordSet()
			throws Exception
		{
			if (endOfRecords) return;
			if (!Params.navigation.saveModifications()) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them. For example,
			// after a first page with last = 50 the loop calls next() 50 times, first becomes 51,
			// and loading raises last to 100.
			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Loads the page before the current one by re-running the query and skipping to where that
		 * page starts. Leaving a later page also clears endOfRecords, so Forward becomes possible
		 * again.
		 */
		public void previousRecordSet()
			throws Exception
		{
			if (firstRecordSetRow == 1) return;
			if (!Params.navigation.saveModifications()) return;
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Skips to the start of the earlier page. From first = 101, last = 120 with 20
				// rows shown, the bound is 120 - (20 + 50) = 50: 50 rows are skipped, first
				// becomes 51, last becomes 50, and loading brings last to 100. From a full second
				// page (51 to 100) the bound is 0 and nothing is skipped.
				while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
			}
			
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}

			resultSet.close();
		}
		
		/**
		 * Reads up to numRecordSetRows rows from the open resultSet into rows and keys. When the
		 * result runs out before the page is full or right after it, endOfRecords is set. The
		 * caller must have positioned the cursor first and must close it afterwards.
		 */
		private void loadRecordSet()
			throws Exception
		{
			LightAmountField eightHourTWAValue = new LightAmountField();
			LightAmountField stelValue = new LightAmountField();

			numCurrentSetRows = 0;
			
			for (int row=0; row<numRecordSetRows; row++)
			{
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				// JDBC getFloat and getInt return 0 for SQL NULL. A missing amount therefore shows
				// as the field's text for 0, and a missing unit or regulator maps to the blank
				// entry at index 0.
				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				eightHourTWAValue.setAmount(resultSet.getFloat(3));
				int eightHourTWAUnit = resultSet.getInt(4);
				stelValue.setAmount(resultSet.getFloat(5));
				int stelUnit = resultSet.getInt(6);
				int regulator = resultSet.getInt(7);
				String skinBMGVNotation = resultSet.getString(8);
				String senNotation = resultSet.getString(9);

				if (name != null) name = name.trim();
				if (skinBMGVNotation != null) skinBMGVNotation = skinBMGVNotation.trim();
				if (senNotation != null) senNotation = senNotation.trim();

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				newRow.addElement(eightHourTWAValue.getText());
				// Stored unit and regulator codes must lie within the bounds of units and
				// regulators; any other value throws ArrayIndexOutOfBoundsException and aborts the
				// page.
				newRow.addElement(units[eightHourTWAUnit]);
				newRow.addElement(stelValue.getText());
				newRow.addElement(units[stelUnit]);
				newRow.addElement(regulators[regulator]);
				newRow.addElement(skinBMGVNotation);
				newRow.addElement(senNotation);

				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				// The stored ID is kept apart from the displayed values so that save and delete
				// can find the database record for a row.
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				// lastRecordSetRow grows with each row read, so after the loop it is the position
				// of the page's last record.
				lastRecordSetRow++;
			}

			// A full page may still be the last one, so one more row is read to check.
			if (numCurrentSetRows == numRecordSetRows && !resultSet.next())
				endOfRecords = true;

			try
			{
				// A null event makes the JTable treat this as a structure change: it rebuilds
				// columns and clears the selection. This is why callers reapply column setup and
				// select row 0 afterwards.
				fireTableChanged(null);
			}
			catch(Exception e) {}

			// The bracketed figure is the total count from the count query, read through
			// getNumRecordSetRows. For example: "Records 51 to 100 [of 137]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the local page only. The paging counters and the database are left as they are.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

		/**
		 * Inserts an empty row with a null key at rowId and marks it changed, so the next save
		 * inserts it. rowId may equal the row count, which appends.
		 */
		public void addRow(int rowId)
		{
			// Moves marked indexes at or past the insertion point down one row so they keep naming
			// the same rows. For example, marked rows 2 and 5 with an insert at 3 become 2 and 6.
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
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
				modifiedRows.addElement(new Integer(rowId));
			
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

		/**
		 * A row that exists in the database is deleted there, unless tblAssessmentOELSubstance
		 * still references it, in which case an exception naming the substance is thrown and the
		 * row stays. A row without a stored record is only removed locally.
		 */
		public void deleteRow(int rowId)
			throws Exception
		{
			try
			{
				if (checkDBRow(rowId))
				{
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					String name = (String)getValueAt(rowId, 0);
					if (name != null) name = name.trim();

					boolean assigned = false;
					String query = " select 0"
						+ " from   tblAssessmentOELSubstance"
						+ " where  OELSubstanceID = " + ID;
					
					try
					{
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
						{
							assigned = true;
						}
						resultSet.close();
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					if (assigned)
					{
						throw new Exception("OEL substance " + name + " has been assigned to one or more assessment(s)");
					}
					
					String delete = " delete from tblOELSubstance"
						+ " where  ID = " + ID;
					
					try
					{
						Params.db_statement.executeUpdate(delete);
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					// The stored record no longer counts towards the rows read so far.
					lastRecordSetRow--;
					numCurrentSetRows--;
				}
			}
			catch(Exception e)
			{
				throw e;
			}

			// The deleted row's mark is dropped and marks below it move up one. For example, with
			// marks 2 and 6, deleting row 4 leaves 2 and 5.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row-1), i);
			}
			
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Each changed row in modifiedRows order becomes an UPDATE if checkDBRow finds its ID in
		 * the table, and an INSERT with a new ID otherwise. An exception stops the loop; rows
		 * written before it stay written and keep their marks, so the next save writes them again.
		 */
		public void save()
			throws Exception
		{
			String saveStatement = "";
			LightAmountField eightHourTWAValue = new LightAmountField();
			LightAmountField stelValue = new LightAmountField();

			for (int row=0; row<modifiedRows.size(); row++)
			{
				int rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

				// An empty or missing name stops the save with a message. The check runs before
				// trimming, so a name of only spaces passes and is stored as an empty string.
				if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
				{
					throw new Exception("Please enter a substance name");
				}
				
				String name = (String)getValueAt(rowId, 0);

				// Parse failures are ignored here. setValueAt has already normalised these columns
				// through the same field type when they were edited.
				try
				{
					eightHourTWAValue.setAmount((String)getValueAt(rowId, 1));
				}
				catch(Exception e) {}
				String eightHourTWAUnitName = (String)getValueAt(rowId, 2);

				try
				{
					stelValue.setAmount((String)getValueAt(rowId, 3));
				}
				catch(Exception e) {}
				String stelUnitName = (String)getValueAt(rowId, 4);

				String regulatorName = (String)getValueAt(rowId, 5);

				String skinBMGVNotation = (String)getValueAt(rowId, 6);
				String senNotation = (String)getValueAt(rowId, 7);

				if (name != null) name = name.trim();

				// Turns the shown unit name back into its stored code by searching units. An empty
				// or unmatched name gives 0, the blank entry. The STEL unit and regulator below
				// follow the same rule.
				int eightHourTWAUnit = 0;
				if (eightHourTWAUnitName != null && !eightHourTWAUnitName.equals(""))
				{
					for (int i=0; i<units.length; i++)
					{
						if (eightHourTWAUnitName.equals(units[i]))
						{
							eightHourTWAUnit = i;
							break;
						}
					}
				}

				int stelUnit = 0;
				if (stelUnitName != null && !stelUnitName.equals(""))
				{
					for (int i=0; i<units.length; i++)
					{
						if (stelUnitName.equals(units[i]))
						{
							stelUnit = i;
							break;
						}
					}
				}

				int regulator = 0;
				if (regulatorName != null && !regulatorName.equals(""))
				{
					for (int i=0; i<regulators.length; i++)
					{
						if (regulatorName.equals(regulators[i]))
						{
							regulator = i;
							break;
						}
					}
				}

				long ID = 0;

				try
				{
					// A key present but missing from the table (for example deleted elsewhere)
					// also leads to an insert under a newly generated ID.
					if (checkDBRow(rowId))
					{
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

						// Numeric values and codes are written into the SQL text. The name and the
						// two notations travel as parameters 1 to 3 in that order, matching the
						// three ? markers.
						saveStatement = " update tblOELSubstance"
							+ " set    Name = ?,"
							+ "\t EightHourTWAValue = " + eightHourTWAValue.getAmount() + ","
							+ "        EightHourTWAUnit = " + eightHourTWAUnit + ","
							+ "\t STELValue = " + stelValue.getAmount() + ","
							+ "        STELUnit = " + stelUnit + ","
							+ "        Regulator = " + regulator + ","
							+ "        SkinBMGVNotation = ?,"
							+ "        SenNotation = ? where"
							+ "\t ID = " + ID;
						
						try
						{
							executeTextUpdate(saveStatement, name, skinBMGVNotation, senNotation);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else
					{
						try
						{
							ID = IDGenerator.getID("tblOELSubstance", "ID");
							// The new ID is stored in the row's key straight away. Saving this row
							// again then finds it in the table and updates it instead of inserting
							// a second copy.
							setKeyValueAt(new Long(ID), rowId, 0);
						}
						catch(Exception e)
						{
							throw e;
						}
						
						saveStatement = " insert into tblOELSubstance "
							+ "  (ID,"
							+ "    Name,"
							+ "    EightHourTWAValue,"
							+ "    EightHourTWAUnit,"
							+ "    STELValue,"
							+ "    STELUnit,"
							+ "    Regulator,"
							+ "    SkinBMGVNotation,"
							+ "    SenNotation)"
							+ " values ("
							+ ID + ","
							+ "?,"
							+ eightHourTWAValue.getAmount() + ","
							+ eightHourTWAUnit + ","
							+ stelValue.getAmount() + ","
							+ stelUnit + ","
							+ regulator + ","
							+ "?,"
							+ "?)";
						
						try
						{
							executeTextUpdate(saveStatement, name, skinBMGVNotation, senNotation);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}

			// Reached only when every marked row was written, so no row is marked as changed any
			// longer.
			modifiedRows = new Vector<Integer>();	//	reset the array after commit
		}

		/**
		 * Prepares the statement on the connection behind Params.db_statement and binds the three
		 * text values to the ? positions. The prepared statement is closed even when the update
		 * throws.
		 */
		private void executeTextUpdate(String statement, String name, String skinBMGVNotation, String senNotation)
			throws SQLException
		{
			PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(statement);
			try
			{
				bindText(ps, 1, name);
				bindText(ps, 2, skinBMGVNotation);
				bindText(ps, 3, senNotation);
				ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
		}

		/**
		 * A null value is bound as an SQL NULL of type VARCHAR, so an empty notation cell stores
		 * NULL rather than failing.
		 */
		private void bindText(PreparedStatement ps, int index, String value)
			throws SQLException
		{
			if (value == null)
				ps.setNull(index, Types.VARCHAR);
			else
				ps.setString(index, value);
		}

		/**
		 * True only when the row has a non-null key and a record with that ID exists in
		 * tblOELSubstance. New unsaved rows have a null key and return false without a query.
		 */
		private boolean checkDBRow(int rowId)
			throws Exception
		{
			boolean DBrecord = false;
			
			if (getKeyValueAt(rowId, 0) != null)
			{
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try
				{
					String query = " select 0"
						+ " from   tblOELSubstance"
						+ " where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
		}

		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/**
		 * Returns the total record count from the count query, not the page size.
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		public Class getColumnClass(int column)
		{
			if (column == 0)
				return String.class;

			if (column == 1)
				return String.class;

			if (column == 2)
				return String.class;

			if (column == 3)
				return String.class;

			if (column == 4)
				return String.class;
			
			if (column == 5)
				return String.class;

			if (column == 6)
				return String.class;

			if (column == 7)
				return String.class;

			return Object.class;
		}

		/**
		 * Every cell is editable; validation happens in setValueAt and save.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * The row is marked changed before the value is checked. For the two amount columns, the
		 * typed text is passed through LightAmountField and stored in its formatted form.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			// On a value that will not parse, the error is shown and the editor reopens on the
			// same cell. The cell keeps its old value because of the early return.
			if (column == 1 || column == 3)
			{
				LightAmountField val = new LightAmountField();
				try
				{
					val.setAmount((String)value);
					value = val.getText();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}
			
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			dataRow.setElementAt(value, column);

			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		
		/**
		 * True when any row has been added or edited since the last load, clear or save. Deleting
		 * an unsaved added row removes its mark as well.
		 */
		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;

			return true;
		}
	}
}
