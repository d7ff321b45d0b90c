/*
 * Shows a dialog listing precautionary statements (ID, code and phrase) read from tblSafetyPhrase,
 * filtered by a code substring and sorted by clicking a column header. Choices go back to the
 * parent object by reflection. A double-click, or Enter in a cell editor, sends the single row at
 * selectedRow to the parent's showSafetyPhrase(Long, String, String). Ok, or Enter in other
 * components when rows exist, sends every checked row to showSafetyPhrases(Vector). The inner
 * model reads the outer sortColumn, sortDirection and safetyCodeParam fields when it queries, so
 * find must run after the header listener has updated them.
 */
package com.welrira.coshh;

import com.welrira.textfields.FormattedTextField;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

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
import java.sql.PreparedStatement;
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
 *
 *ChooseSafetyPhrase is a dialog to choose safety phrases.
 *
 **/

class ChooseSafetyPhrase implements KeyListener {

	/**
	 * Receives the reflective callbacks and must declare public showSafetyPhrase(Long, String,
	 * String), showSafetyPhrases(Vector) and chooseSafetyPhraseClosed(); if one is missing, the
	 * NoSuchMethodException is only printed.
	 */
	private Object parent = null;

	/**
	 * Owns the dialog, centres it, shows the wait cursor and error messages; it must be non-null
	 * because createDialog reads its location and size.
	 */
	private JFrame parentFrame = null;

	/**
	 * Built once by createDialog; every path that completes a choice disposes it.
	 */
	private EscapeDialog dialog = null;

	/** Actual component model. */
	private ChooseSafetyPhraseModel chooseSafetyPhraseModel = new ChooseSafetyPhraseModel();

	/** Component table model. */
	private JTable chooseSafetyPhraseTable = new JTable(
			chooseSafetyPhraseModel);

	/** Results table sort column index. */
	private int sortColumn = 0;

	/** Results table sort direction. */
	private String sortDirection = "asc";

	/** User input parameters. */
	private FormattedTextField safetyCodeParam = new FormattedTextField(10);


	/** Button to accept the safety phrases. */
	private JButton okay = new JButton("Ok");

	/**
	 * This field and the next two hold the single-row choice, copied from the model at selectedRow
	 * just before showSafetyPhrase passes them on.
	 */
	private long safetyPhraseID;

	private String safetyCode;

	private String safetyPhrase;

	/** Index of the currently selected row. */
	private int selectedRow = 0;

	/** Index of the previously selected row. */
	private int previousSelectedRow = 0;

	/**
	 *Creates a new Safety Phrase choose dialog.
	 *
	 **/
	ChooseSafetyPhrase(Object parent) {

		// Stored before createDialog because the listeners it installs call back into parent.
		this.parent = parent;
		// Uses the application-wide frame from Params as the owner.
		this.parentFrame = Params.frame;

		// Builds the components, runs the first query and makes the dialog visible before the
		// constructor returns.
		createDialog();
	}

	/**
	 *Creates a new Safety Phrase choose dialog.
	 *
	 **/
	ChooseSafetyPhrase(Object parent, JFrame parentFrame) {

		this.parent = parent;
		// Lets a caller place the dialog over a frame other than Params.frame.
		this.parentFrame = parentFrame;

		// Create dialog.
		createDialog();
	}

	/**
	 *Creates a new ChooseSafetyPhrase dialog.
	 *
	 **/
	private void createDialog() {

		// Create dialog.
		dialog = new EscapeDialog(parentFrame, "Precautionary Statements",
				false);

		// On opening, focus goes to the code field so typing starts a filter; a close from the
		// window frame notifies the parent.
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {

					public void windowOpened(WindowEvent e) {

						dialog.requestFocus();
						safetyCodeParam.requestFocus();

					}

					public void windowClosing(WindowEvent e) {

						// Disposing through Ok, Enter or a double-click does not pass through
						// windowClosing, so the parent hears of those only through the selection
						// callbacks.
						chooseSafetyPhraseClosed();
					}

				});

		// Create toolbar.
		JToolBar toolBar = createToolBar();

		// Create component to input the parameters of a filter
		// for a search.
		JPanel filterPanel = setupFilterPanel();

		// Set up the panel that will present the results of a
		// component.
		JScrollPane resultsPane = resultsTable();

		// Initialise model.
		init();

		// Lay out the dialog.
		Box workBox = Box.createVerticalBox();

		Box filterBox = Box.createHorizontalBox();
		Box resultsBox = Box.createHorizontalBox();

		filterBox.add(filterPanel);
		resultsBox.add(resultsPane);

		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(resultsBox);

		JPanel workPanel = new JPanel();
		workPanel.add(workBox);
		// Border insets are top 0, left 10, bottom 5, right 10.
		workPanel.setBorder(new EmptyBorder(0, 10, 5, 10));

		// Render okay button.
		okay.setMnemonic('O');
		okay
				.setToolTipText("Accept the currently selected precautionary statements");
		okay.setPreferredSize(new Dimension(65, 25));

		// Lets Ctrl+F, Ctrl+L, Ctrl+G, Enter and Escape work while the button has focus.
		okay.addKeyListener(this);
		okay.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {

						// With rows present, only the checked rows are sent, which may be an empty
						// Vector; with no rows, the dialog closes without notifying the parent.
						if (chooseSafetyPhraseModel.getRowCount() > 0) {
							showSafetyPhrases();
						}

						dialog.dispose();
					}

				});

		// In the filter field Ctrl+F runs the search, and Enter submits the checked rows when
		// results exist.
		safetyCodeParam.addKeyListener(this);

		// Render button panel.
		JPanel okayButtonPanel = new JPanel();
		okayButtonPanel.setLayout(new BorderLayout(0, 0));
		// Placed at North so the button keeps its preferred height at the top of the east side.
		okayButtonPanel.add(okay, "North");
		okayButtonPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

		// Render dialog.
		dialog.getContentPane().add(toolBar, "North");
		dialog.getContentPane().add(workPanel, "Center");
		dialog.getContentPane().add(okayButtonPanel, "East");

		// Packing must come before centring, because the dialog's size is not known until then.
		dialog.pack();

		// Centre dialog on parent.
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Example: a 1000x800 frame at (100,50) and a 700x560 dialog give a translation of
		// (150,120), so the dialog goes to (250,170).
		int translateX = (int) (frameWidth / 2) - (int) (dialogWidth / 2);
		int translateY = (int) (frameHeight / 2) - (int) (dialogHeight / 2);
		point.translate(translateX, translateY);

		dialog.setLocation(point);
		dialog.setVisible(true);
	}

	/**
	 *Create the component toolbar.
	 *
	 **/
	private JToolBar createToolBar() {

		// Render the tool bar;
		JButton clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22, 22));
		clearButton.setToolTipText("Clear");
		// Every toolbar button shares the dialog's key handler, so the shortcuts still work after
		// a button is clicked.
		clearButton.addKeyListener(this);

		clearButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {

						clear();
					}

				});

		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22, 22));
		clearFilterButton.setToolTipText("Clear filter");
		clearFilterButton.addKeyListener(this);

		clearFilterButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {

						clearFilter();
					}

				});

		JButton findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22, 22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);

		findButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {

						find();
					}

				});

		JToolBar toolBar = new JToolBar();

		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		// The order is clear, find, a 10-pixel gap, then clear filter.
		toolBar.add(clearButton);
		toolBar.add(findButton);
		toolBar.addSeparator(new Dimension(10, 0));
		toolBar.add(clearFilterButton);

		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(0));
		return toolBar;
	}

	/**
	 *Renders the panel used to setup filter parameters.
	 *
	 **/
	private JPanel setupFilterPanel() {

		JPanel safetyCodePanel = new JPanel();
		safetyCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		safetyCodePanel.add(safetyCodeParam);

		// Render labels.
		JPanel labelsPanel = new JPanel();
		// Each grid has one row, so its vertical gap has no effect while it holds a single
		// component.
		labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));

		labelsPanel.add(new JLabel("Code: "));

		// Add text fields.
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));

		fieldsPanel.add(safetyCodePanel);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(labelsPanel);
		filterPanel.add(fieldsPanel);

		return filterPanel;
	}

	/**
	 *Render the table used to display the results of a search.
	 *
	 **/
	private JScrollPane resultsTable() {

		// Render results table.
		JScrollPane scrollpane = new JScrollPane(chooseSafetyPhraseTable);
		// The 650-pixel width matches the sum of the column widths set in setColumnSizes.
		chooseSafetyPhraseTable.setPreferredScrollableViewportSize(new Dimension(
				650, 450));

		// Set column widths.
		setColumnSizes();

		// Set column cell renderers and editors.
		setColumnCells();

		chooseSafetyPhraseTable.setShowHorizontalLines(false);
		// Doubling the default height gives each row room for two lines of text.
		chooseSafetyPhraseTable.setRowHeight(chooseSafetyPhraseTable
				.getRowHeight() * 2);

		// Add sort capability to each column.
		JTableHeader th = chooseSafetyPhraseTable.getTableHeader();

		th.addMouseListener(new java.awt.event.MouseAdapter() {

					public void mouseClicked(MouseEvent e) {

						TableColumnModel columnModel = chooseSafetyPhraseTable
								.getColumnModel();

						// A click outside any header gives -1, which stays -1 in model terms and
						// becomes -2, so the check below ignores it.
						int viewColumn = columnModel.getColumnIndexAtX(e.getX());

						// Model column 0 is the check box, so sort index 0 (Code) is model column 1.
						int column = chooseSafetyPhraseTable
								.convertColumnIndexToModel(viewColumn) - 1;

						// Clicking the check box header gives model column 0, which becomes -1 and
						// is ignored; clicking Precautionary Statement gives model column 2, which
						// becomes sort index 1.
						if (e.getClickCount() == 1 && column >= 0) {

							// A repeat click on the same header flips the direction, e.g. Code asc
							// becomes Code desc; a click on another header restarts at asc.
							if (column == sortColumn) {
								if (sortDirection.equals("asc")) {
									sortDirection = "desc";
								} else {
									sortDirection = "asc";
								}
							} else {
								// A new column has be selected,
								// default to ascending sort.
								sortDirection = "asc";
							}

							sortColumn = column;
							// Sorting is done by the SQL query, so the whole result set is fetched
							// again.
							find();
						}

					}
				});

		chooseSafetyPhraseTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					// When the selection is cleared the row is -1, and selectedRow keeps its last
					// valid value; previousSelectedRow holds the value from before this change.
					public void valueChanged(ListSelectionEvent e) {

						if (selectedRow < 0) {
							previousSelectedRow = 0;
						} else {
							previousSelectedRow = selectedRow;
						}

						// With several rows selected, the topmost index is used.
						int row = ((ListSelectionModel) e.getSource())
								.getMinSelectionIndex();

						if (row >= 0) {
							selectedRow = row;
						}
					}

				});

		chooseSafetyPhraseTable.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				// The first click of the double-click has already moved selectedRow through the
				// selection listener, so the clicked row is sent as a single choice, ignoring the
				// check boxes.
				if (e.getClickCount() == 2) {

					// Keys sit at the same index as their rows in the model, so selectedRow
					// addresses both.
					safetyPhraseID = ((Long) chooseSafetyPhraseModel
							.getKeyValueAt(selectedRow)).longValue();
					safetyCode = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 1);
					safetyPhrase = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 2);

					showSafetyPhrase();
					dialog.dispose();
				}
			}
		});

		chooseSafetyPhraseTable.addKeyListener(this);

		return scrollpane;
	}

	/**
	 *Sets the size of each column on the table.
	 *
	 **/
	private void setColumnSizes() {

		TableColumn column = null;

		column = chooseSafetyPhraseTable.getColumnModel().getColumn(0);
		// The widths are 50, 150 and 450 pixels; they must be set again after each model refresh
		// because the columns are rebuilt.
		column.setPreferredWidth(50);

		column = chooseSafetyPhraseTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(150);

		column = chooseSafetyPhraseTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(450);
	}

	/**
	 *Sets the cell renderer and editor for each column on the table.
	 *
	 **/
	private void setColumnCells() {

		// Set header renderer tool tip & alignment.
		TableCellRenderer headerRenderer = chooseSafetyPhraseTable
				.getTableHeader().getDefaultRenderer();

		// The header renderer depends on the look and feel, so the tooltip and centring apply only
		// when it is a DefaultTableCellRenderer, and then to every header.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer)
					.setToolTipText("Precautionary Statements");
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Set a check box renderer and editor.
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Select precautionary statement");

		// The check box renderer and editor let column 0 toggle; the edits reach the row vector
		// through setValueAt, where getSelectedRows reads them.
		chooseSafetyPhraseTable.getColumnModel().getColumn(0).setCellRenderer(
				checkBoxRenderer);

		JCheckBox selectRow = new JCheckBox();
		selectRow.setHorizontalAlignment(SwingConstants.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(selectRow);
		chooseSafetyPhraseTable.getColumnModel().getColumn(0).setCellEditor(
				checkBoxEditor);

		// Set safety code cell renderer & editor.
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(
				false, false);
		multiLineRenderer.setToolTipText("Precautionary code");

		chooseSafetyPhraseTable.getColumnModel().getColumn(1).setCellRenderer(
				multiLineRenderer);

		// Columns 1 and 2 are editable, so a double-click may land on the editor instead of the
		// table, and the editor gets the same single-row handler.
		MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame,
				"Safety/Precautionary Code", false, false);

		editor.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {

					safetyPhraseID = ((Long) chooseSafetyPhraseModel
							.getKeyValueAt(selectedRow)).longValue();
					safetyCode = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 1);
					safetyPhrase = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 2);

					showSafetyPhrase();
					dialog.dispose();
				}
			}
		});

		editor.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent ke) {

				// Enter typed in the editor submits the single row at selectedRow, not the checked
				// rows.
				if (ke.getKeyChar() == '\n') {
					safetyPhraseID = ((Long) chooseSafetyPhraseModel
							.getKeyValueAt(selectedRow)).longValue();
					safetyCode = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 1);
					safetyPhrase = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 2);

					showSafetyPhrase();
					dialog.dispose();
				}
			}
		});

		chooseSafetyPhraseTable.getColumnModel().getColumn(1).setCellEditor(
				editor);

		// Set safety phrase renderer & editor.
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Precautionary statement");

		chooseSafetyPhraseTable.getColumnModel().getColumn(2).setCellRenderer(
				multiLineRenderer);

		editor = new MultiLineCellEditor(parentFrame,
				"Precautionary Statement", false, false);

		editor.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {

					safetyPhraseID = ((Long) chooseSafetyPhraseModel
							.getKeyValueAt(selectedRow)).longValue();
					safetyCode = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 1);
					safetyPhrase = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 2);

					showSafetyPhrase();
					dialog.dispose();
				}
			}
		});

		editor.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent ke) {

				if (ke.getKeyChar() == '\n') {
					safetyPhraseID = ((Long) chooseSafetyPhraseModel
							.getKeyValueAt(selectedRow)).longValue();
					safetyCode = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 1);
					safetyPhrase = (String) chooseSafetyPhraseModel.getValueAt(
							selectedRow, 2);

					showSafetyPhrase();
					dialog.dispose();
				}
			}
		});

		chooseSafetyPhraseTable.getColumnModel().getColumn(2).setCellEditor(
				editor);
	}

	private void showSafetyPhrase() {

		try {

			// getMethod matches exact declared types, so the parent's method must take Long rather
			// than the primitive long.
			Class[] parameterTypes = { Long.class, String.class, String.class };
			Object[] arguments = { new Long(safetyPhraseID), safetyCode,
					safetyPhrase };

			Method showSafetyPhraseMethod = parent.getClass().getMethod(
					"showSafetyPhrase", parameterTypes);
			showSafetyPhraseMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			// Failures are only printed; the caller disposes the dialog either way.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void showSafetyPhrases() {
		
		// Each element is [Long ID, String code, String phrase] in table order, and the Vector is
		// empty if nothing is checked.
		Vector<Vector<Object>> selectedRows = chooseSafetyPhraseModel
				.getSelectedRows();

		try {

			Class[] parameterTypes = { Vector.class };
			Object[] arguments = { selectedRows };

			Method showSafetyPhrasesMethod = parent.getClass().getMethod(
					"showSafetyPhrases", parameterTypes);
			showSafetyPhrasesMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void chooseSafetyPhraseClosed() {

		try {

			// Null types and arguments are treated as empty, so a no-argument method is looked up
			// and called.
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method chooseSafetyPhraseClosedMethod = parent.getClass().getMethod(
					"chooseSafetyPhraseClosed", parameterTypes);
			chooseSafetyPhraseClosedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public void keyPressed(KeyEvent ke) {

		// Comparing whole KeyStrokes requires exactly Ctrl as the modifier, so Ctrl+Shift+F does
		// not match Ctrl+F.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke
				.getModifiers());

		KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F,
				InputEvent.CTRL_MASK);

		KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L,
				InputEvent.CTRL_MASK);

		KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G,
				InputEvent.CTRL_MASK);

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

	/**
	 * Required by KeyListener; key releases need no handling.
	 */
	public void keyReleased(KeyEvent ke) {

	}

	public void keyTyped(KeyEvent ke) {

		// Enter submits the checked rows and closes the dialog only when the table has rows; with
		// no rows, Enter does nothing.
		if (chooseSafetyPhraseModel.getRowCount() > 0) {
			
			int rowID = selectedRow;

			if (ke.getSource() instanceof JTable) {
				rowID = previousSelectedRow;
			}

			if (rowID < 0) {
				rowID = 0;
			}

			if (ke.getKeyChar() == '\n') {
				showSafetyPhrases();
				dialog.dispose();
			}
		}

		// The typed character for the Escape key equals VK_ESCAPE, so Escape closes the dialog
		// whether or not there are rows.
		if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
			dialog.dispose();
		}
	}

	/**
	 *Initialisation method. Default state set to all.
	 *
	 **/
	public void init() {

		safetyCodeParam.setFormatStyle((byte) 0);

		// The filter is still empty and the sort defaults are index 0 ascending, so the first load
		// lists every statement ordered by SafetyCode.
		find();

		safetyCodeParam.requestFocus();
	}

	/**
	 *Clears all filter parameters.
	 *
	 **/
	public void clearFilter() {

		// The results are left as they are until the next find.
		safetyCodeParam.setText("");

	}

	/**
	 *Clears all selection related information.
	 *
	 **/
	public void clear() {

		// Ok stays disabled until a find returns at least one row.
		okay.setEnabled(false);

		clearFilter();
		// The model refresh rebuilds the table columns, so the widths, renderers and editors are
		// applied again.
		chooseSafetyPhraseModel.clear();

		setColumnSizes();
		setColumnCells();
	}

	/**
	 *Performs a search for Safety Phrases based on the current filter
	 *settings.
	 *
	 **/
	public void find() {

		// The wait cursor is shown on the frame, the dialog and the header; a query failure is
		// caught below, so the cursors are always reset.
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		chooseSafetyPhraseTable.getTableHeader().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			chooseSafetyPhraseModel.executeQuery();
		} catch (Exception e) {

			// The message carries the SQL state and the database error code added by executeQuery.
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}

		// The query's table-changed event rebuilds the columns, so the sizes and cells are applied
		// again here.
		setColumnSizes();
		setColumnCells();

		if (chooseSafetyPhraseModel.getRowCount() < 1) {

			chooseSafetyPhraseModel.clear();

			chooseSafetyPhraseModel.clear();

			setColumnSizes();
			setColumnCells();

			okay.setEnabled(false);
		} else {

			// The refresh has already cleared the selection, so this selects only row 0, which
			// also sets selectedRow to 0 through the listener.
			chooseSafetyPhraseTable.addRowSelectionInterval(0, 0);
			// Focus moves to the table so that Enter submits the checked rows at once.
			chooseSafetyPhraseTable.requestFocus();
			okay.setEnabled(true);
		}

		parentFrame.setCursor(Cursor.getDefaultCursor());

		dialog.setCursor(Cursor.getDefaultCursor());

		chooseSafetyPhraseTable.getTableHeader().setCursor(
				Cursor.getDefaultCursor());

		// Repacking fits the dialog to the new contents.
		dialog.pack();

	}

	/**
	 *Closes the dialog.
	 *
	 **/
	public void close() {
		
		// Guards the case where the dialog has not yet been built.
		if (dialog != null) {
			dialog.dispose();
		}

	}

	/**
	 *An encapsulation of the table data.
	 *
	 **/
	class ChooseSafetyPhraseModel extends AbstractTableModel {

		/** The name of each column. */
		String[] columnNames = { "", "Code", "Precautionary Statement" };

		/** Vector of rows. */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		/** Vector of keys. */
		Vector<Long> keys = new Vector<Long>();

		/**
		 *Create a phrase data model.
		 *
		 **/
		public ChooseSafetyPhraseModel() {

			super();
		}

		/**
		 *Executes a database query.
		 *
		 **/
		public void executeQuery() throws Exception {

			// Replace any previous results.
			rows = new Vector<Vector<Object>>();
			// Rows and keys are rebuilt together, so index i in each always refers to the same
			// record.
			keys = new Vector<Long>();

			String query = " select ID,"
					+ "	     SafetyCode,"
					+ "	     SafetyPhrase"
					+ " from   tblSafetyPhrase";

			String whereClause = null;

			// Reads the outer dialog's filter field, so the filter in effect is whatever is typed
			// when find runs.
			String codeFilter = safetyCodeParam.getText();

			// Empty text adds no where clause, and every row is returned.
			if (!codeFilter.equals("")) {
				if (whereClause == null) {
					// Example: typing P2 gives "where SafetyCode like ?" bound to "%P2%", which
					// matches any code containing P2.
					whereClause = " where SafetyCode like ?";
				} else {
					whereClause += " and SafetyCode like ?";
				}
			}

			if (whereClause != null) {
				query += whereClause;
			}

			if (sortColumn == 0) {
				// Sort index 0 (the Code column) orders by SafetyCode and 1 by SafetyPhrase; any
				// other index appends no order by clause, so rows come back in database order.
				// sortDirection only ever holds "asc" or "desc", which is what makes concatenating
				// it into the SQL workable.
				query += " order by SafetyCode " + sortDirection;
			}

			if (sortColumn == 1) {
				query += " order by SafetyPhrase " + sortDirection;
			}

			try {

				// Uses the connection behind the shared Params statement.
				PreparedStatement statement = Params.db_statement
						.getConnection().prepareStatement(query);

				// The parameter is bound only when its placeholder was added, keeping the
				// placeholder count and the bindings in step.
				if (!codeFilter.equals("")) {
					statement.setString(1, "%" + codeFilter + "%");
				}

				ResultSet resultSet = statement.executeQuery();

				while (resultSet.next()) {

					long ID = resultSet.getLong(1);
					String safetyCode = resultSet.getString(2);
					String safetyPhrase = resultSet.getString(3);

					// A null column stays null; only non-null text is trimmed.
					if (safetyCode != null) {
						safetyCode = safetyCode.trim();
					}

					if (safetyPhrase != null) {
						safetyPhrase = safetyPhrase.trim();
					}

					Vector<Object> newRow = new Vector<Object>();

					// Every row starts unchecked in column 0, ahead of the code and the phrase.
					newRow.addElement(new Boolean(false));
					newRow.addElement(safetyCode);
					newRow.addElement(safetyPhrase);

					rows.addElement(newRow);
					keys.addElement(new Long(ID));
				}

				resultSet.close();
				statement.close();

			} catch (SQLException ex) {
				// The SQLException is rewrapped as a plain Exception whose message reads "message
				// [state] Database error code:n", which find shows to the user.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}

			try {
				// JTable treats a null event as a structure change: it clears the selection and
				// recreates the columns from the model, discarding the custom widths, renderers
				// and editors.
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 *Clears the model.
		 *
		 **/
		public void clear() {

			// Emptying both vectors leaves getRowCount at zero, and the Ok logic in find and
			// keyTyped relies on that count.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 *Returns the number of columns in the model.
		 *
		 **/
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 *Returns the number of rows in the model.
		 *
		 **/
		public int getRowCount() {
			return rows.size();
		}

		/**
		 *Returns the name of a column.
		 *
		 **/
		public String getColumnName(int column) {

			if (columnNames[column] != null) {
				return columnNames[column];
			}

			return "";
		}

		/**
		 *Returns the name of a class instance that can be assigned to this
		 *column.
		 *
		 **/
		public Class getColumnClass(int column) {

			// Column 0 reports Boolean for the check boxes; any index past 2 falls back to Object.
			if (column == 0) {
				return Boolean.class;
			}
			if (column == 1) {
				return String.class;
			}
			if (column == 2) {
				return String.class;
			}
			return Object.class;
		}

		/**
		 *Returns true if the cell at aRow and column is editable.
		 *
		 **/
		public boolean isCellEditable(int row, int column) {

			// Edits to the code or phrase change only the in-memory row, which the selection
			// callbacks then pass on; nothing here writes them back, and the next find discards
			// them.
			if (column == 0 || column == 1 || column == 2) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 *Gets the key of the row.
		 *
		 **/
		public Long getKeyValueAt(int aRow) {
			// Indexes match rows; an index past the end throws ArrayIndexOutOfBoundsException.
			return keys.elementAt(aRow);
		}

		/**
		 *Sets the key of the row.
		 *
		 **/
		public void setKeyValueAt(Long value, int row) {
			keys.setElementAt(value, row);
		}

		/**
		 *Gets the value of a cell.
		 *
		 **/
		public Object getValueAt(int aRow, int aColumn) {

			Vector<Object> row = rows.elementAt(aRow);
			// Column 0 holds the Boolean flag, column 1 the code and column 2 the phrase.
			return row.elementAt(aColumn);
		}

		/**
		 *Sets the value for a cell.
		 *
		 **/
		public void setValueAt(Object value, int row, int column) {

			Vector<Object> dataRow = rows.elementAt(row);

			dataRow.setElementAt(value, column);
			// A single-cell event repaints only that cell and, unlike the null event, keeps the
			// columns.
			fireTableCellUpdated(row, column);
		}

		/**
		 *Gets a vector of selected rows
		 *
		 **/
		public Vector<Vector<Object>> getSelectedRows() {

			// Example: flags [true, false, true] give two vectors, rows 0 and 2; in each one the
			// ID replaces the Boolean in the first slot.
			Vector<Vector<Object>> selectedRows = new Vector<Vector<Object>>();

			for (int row = 0; row < rows.size(); row++) {

				boolean selected = ((Boolean) getValueAt(row, 0))
						.booleanValue();

				if (selected) {

					Long safetyPhraseID = (Long) getKeyValueAt(row);
					String safetyCode = (String) getValueAt(row, 1);
					String safetyPhrase = (String) getValueAt(row, 2);

					Vector<Object> selectedRow = new Vector<Object>();
					selectedRow.addElement(safetyPhraseID);
					selectedRow.addElement(safetyCode);
					selectedRow.addElement(safetyPhrase);

					selectedRows.addElement(selectedRow);
				}
			}

			return selectedRows;
		}
	}
}
