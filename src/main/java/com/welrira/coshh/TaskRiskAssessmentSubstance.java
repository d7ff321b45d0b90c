/*
 * Shows and edits the substances of one task risk assessment in a five-column table: a substance
 * name plus skin, inhalation, eyes and ingestion ratings. The inner table model loads the rows for
 * assessmentID from the database and records which row indices were changed. On save it writes
 * each changed row back as an update or an insert. After every load, rating edit, clear or delete,
 * the model works out the highest rating in each column and passes the four results to the parent
 * object's setSIEI method by reflection. init() must run before editing, because choosing a
 * substance looks up its ID and ratings through the lists and final stage ID that init() loads.
 */
package com.welrira.coshh;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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

class TaskRiskAssessmentSubstance extends JPanel {

	/**
	 * Position in this array is the severity order that checkSIEI relies on: "" is 0 and "X" is 4.
	 * For example, rows rated "M" and "H" in one column give a maximum index of 3, so that column
	 * is reported as "H".
	 */
	private static final String[] ratings = { "", "L", "M", "H", "X" };

	/**
	 * Its class must declare a public setSIEI(String, String, String, String). setSIEI below looks
	 * this method up by reflection on every rating recalculation.
	 */
	private Object parent;
	/**
	 * Owner window for the confirmation and error dialogs raised by the buttons, sorting and
	 * deletion.
	 */
	private JFrame parentFrame;

	/**
	 * Concatenated into every select, delete and MAX(ID) query the model builds. find(long) and
	 * save(long) set it; find() reuses the last value.
	 */
	private long assessmentID;

	private TaskRiskAssessmentSubstanceModel taskRiskAssessmentSubstanceModel = new TaskRiskAssessmentSubstanceModel();

	private JTable taskRiskAssessmentSubstanceTable = new JTable(taskRiskAssessmentSubstanceModel);
	private JScrollPane taskRiskAssessmentSubstanceTableScrollPane = new JScrollPane(taskRiskAssessmentSubstanceTable);
	/**
	 * Model column index from 0 to 4. executeQuery maps it to an "order by" column, and
	 * sortDirection, which only ever holds "asc" or "desc", is appended after it.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	/**
	 * Kept by the selection listener: selectedRow holds the last non-negative lead of the
	 * selection, and previousSelectedRow holds its value before the latest change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	/**
	 * The latest key event seen by any cell editor. The Tab handlers read its Shift state and set
	 * it back to null once the move is done.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Parallel lists in which index i of one matches index i of the other. getSubstances puts a
	 * blank name with ID 0 at index 0, and the substance combo box and auto-complete list are
	 * built over substanceNames.
	 */
	private Vector<Integer> substanceIDs = new Vector<Integer>();
	private Vector<String> substanceNames = new Vector<String>();

	/**
	 * Stored by setUpdateable together with the enabling of the two buttons.
	 */
	private boolean updateable = true;

	private JButton addButton = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);

	/**
	 * Stays 0 until init() reads it. setValueAt prefers a substance's assessment at this stage
	 * when it copies ratings into a row.
	 */
	private int finalStageID = 0;

	TaskRiskAssessmentSubstance(Object parent, JFrame parentFrame) {

		this.parent = parent;
		this.parentFrame = parentFrame;

		// The table's columns, editors and header and selection listeners are set up before the
		// table's scroll pane is added to the panel.
		resultsTable();

		// Layout the panel

		setLayout(new BorderLayout(0, 5));

		add(setupControlPanel(), BorderLayout.NORTH);
		add(taskRiskAssessmentSubstanceTableScrollPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));

	}

	/**
	 * Builds the left-aligned strip with the 22×22 add and delete icon buttons, separated by a
	 * blank label.
	 */
	private JPanel setupControlPanel() {

		// Setup add and delete buttons

		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		// Any exception from add() or delete() is shown as an error dialog with its message, for
		// example "No Row Selected" from delete().
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					add();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Layout the panel

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonPanel.add(addButton);
		buttonPanel.add(new JLabel("  "));
		buttonPanel.add(deleteButton);

		return buttonPanel;

	}

	/**
	 * Sets the viewport size, the column widths and editors, the header-click sort and the
	 * selection tracking.
	 */
	private void resultsTable() {

		taskRiskAssessmentSubstanceTable.setPreferredScrollableViewportSize(new Dimension(400, 250));

		setColumnSizes();
		setColumnCells();

		taskRiskAssessmentSubstanceTable.setShowHorizontalLines(false);

		// Sort the results table

		JTableHeader th = taskRiskAssessmentSubstanceTable.getTableHeader();
		// A single click on a header sorts by that column. A click on the current sort column
		// toggles between asc and desc, and a click on a different column starts at asc. For
		// example, clicking Skin twice gives SkinRating asc and then SkinRating desc.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				TableColumnModel columnModel = taskRiskAssessmentSubstanceTable.getColumnModel();
				// getColumnIndexAtX returns -1 for a click to the right of the last column, and
				// that -1 passes through convertColumnIndexToModel unchanged. The conversion keeps
				// sorting on the right field after the user drags columns into a new order.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = taskRiskAssessmentSubstanceTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1) {
					// Commits any open editor first, so its value reaches the model and is counted
					// by modified() before the check.
					stopEditing();
					// find() reloads from the database and resets the modified rows, so without a
					// "Yes" the sort is abandoned.
					if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;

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

					find();

				}
			}
		});

		// Set selected row

		taskRiskAssessmentSubstanceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			// getMinSelectionIndex is -1 when the selection is cleared, and in that case
			// selectedRow keeps its last valid row.
			public void valueChanged(ListSelectionEvent e) {
				if (selectedRow < 0) {
					previousSelectedRow = 0;
				} else {
					previousSelectedRow = selectedRow;
				}
				int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
				if (row >= 0) {
					selectedRow = row;
				}
			}
		});

	}

	/**
	 * Uses widths of 200 for Substance and 50 for each rating. JTable rebuilds its columns
	 * whenever the model fires fireTableChanged(null), which drops these widths, so the method is
	 * called again after every such call.
	 */
	private void setColumnSizes() {

		TableColumn column = null;

		column = taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(200);

		column = taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(50);

		column = taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(50);

		column = taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(50);

		column = taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(50);

	}

	/**
	 * Sets a renderer and editor for each column and a Tab chain that moves 0→1→2→3→4→0 along the
	 * same row, with Shift+Tab moving backwards. Like the widths, these are lost and reapplied
	 * after every full model refresh.
	 */
	private void setColumnCells() {

		// The header's default renderer draws every header cell, so its tooltip and centring apply
		// to all five columns.
		TableCellRenderer headerRenderer = taskRiskAssessmentSubstanceTable.getTableHeader().getDefaultRenderer();

		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Assessment Substances");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// Substance

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Substance");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// The auto-complete list and the combo box are both built over substanceNames. The editor
		// below makes the list's text field the combo box's editing component.
		final TextFieldList<String> substanceList = new TextFieldList(substanceNames);
		JComboBox substanceComboBox = new JComboBox(substanceNames);
		AutoCompleteComboBoxEditor substanceAutoCompleteEditor = new AutoCompleteComboBoxEditor(substanceList, substanceComboBox);
		substanceAutoCompleteEditor.setFont(substanceAutoCompleteEditor.getFont().deriveFont(11f));
		substanceComboBox.setEditor(substanceAutoCompleteEditor);
		substanceComboBox.setEditable(true);
		substanceComboBox.setFont(substanceComboBox.getFont().deriveFont(11f));
		ComboBoxCellEditor substanceCellEditor = new ComboBoxCellEditor(substanceComboBox);

		// Handles Tab on the substance editor. The key is consumed so focus traversal does not
		// take it, the edit is stopped, and then the next cell is edited.
		substanceAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if ((ke.getKeyChar() == '\t')) {
						ke.consume();
						stopEditing();
						// Writes the field's current text into column 0 of the selected row.
						// setValueAt refills the ratings only when the text maps to a substance ID
						// different from the row's previous one.
						taskRiskAssessmentSubstanceModel.setValueAt(substanceList.getAutoCompleteField().getText(), taskRiskAssessmentSubstanceTable.getSelectedRow(), 0);
						// Shift+Tab wraps back to Ingestion (4), and Tab goes forward to Skin (1).
						if (lastKeyEvent.isShiftDown()) {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 4);
						} else {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 1);
						}
						lastKeyEvent = null;
					}
				}
			}
		});

		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(0).setCellEditor(substanceCellEditor);

		// Skin

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Skin hazard rating");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		DropdownCellEditor skinRatingCellEditor = new DropdownCellEditor(ratings);
		skinRatingCellEditor.getComponent().setFont(skinRatingCellEditor.getComponent().getFont().deriveFont(11f));

		// When the dropdown fires an action, the edit stops at once. The chosen rating then goes
		// through setValueAt, which reruns checkSIEI.
		skinRatingCellEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				stopEditing();
			}
		});
		// Tab moves from Skin to Inhalation (2), and Shift+Tab moves back to Substance (0).
		skinRatingCellEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if ((ke.getKeyChar() == '\t')) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 0);
						} else {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 2);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(1).setCellEditor(skinRatingCellEditor);

		// Inhalation

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Inhalation hazard rating");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		DropdownCellEditor inhalationRatingCellEditor = new DropdownCellEditor(ratings);
		inhalationRatingCellEditor.getComponent().setFont(inhalationRatingCellEditor.getComponent().getFont().deriveFont(11f));

		inhalationRatingCellEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				stopEditing();
			}
		});
		// Tab moves from Inhalation to Eyes (3), and Shift+Tab moves back to Skin (1).
		inhalationRatingCellEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if ((ke.getKeyChar() == '\t')) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 1);
						} else {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 3);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(2).setCellEditor(inhalationRatingCellEditor);

		// Eyes

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Eyes hazard rating");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		DropdownCellEditor eyesRatingCellEditor = new DropdownCellEditor(ratings);
		eyesRatingCellEditor.getComponent().setFont(eyesRatingCellEditor.getComponent().getFont().deriveFont(11f));

		eyesRatingCellEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				stopEditing();
			}
		});
		// Tab moves from Eyes to Ingestion (4), and Shift+Tab moves back to Inhalation (2).
		eyesRatingCellEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if ((ke.getKeyChar() == '\t')) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 2);
						} else {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 4);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(3).setCellEditor(eyesRatingCellEditor);

		// Ingestion

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Ingestion hazard rating");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		DropdownCellEditor ingestionRatingCellEditor = new DropdownCellEditor(ratings);
		ingestionRatingCellEditor.getComponent().setFont(ingestionRatingCellEditor.getComponent().getFont().deriveFont(11f));

		ingestionRatingCellEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				stopEditing();
			}
		});
		// Tab from Ingestion wraps to Substance (0) on the same row, and Shift+Tab moves back to
		// Eyes (3).
		ingestionRatingCellEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if ((ke.getKeyChar() == '\t')) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 3);
						} else {
							editCell(taskRiskAssessmentSubstanceTable.getSelectedRow(), 0);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		taskRiskAssessmentSubstanceTable.getColumnModel().getColumn(4).setCellEditor(ingestionRatingCellEditor);

	}

	/**
	 * Moves the viewport so the top-left of the row's first cell sits at the top of the visible
	 * area, then repaints the application frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = taskRiskAssessmentSubstanceTableScrollPane.getViewport();
		Rectangle rect = taskRiskAssessmentSubstanceTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * The work is queued with invokeLater so it runs after the event being handled has finished,
	 * such as the key press that stopped an editor or the column rebuild in add(). Only the given
	 * row is then selected, that cell is edited, and focus goes to the editor's component.
	 */
	private void editCell(int row, int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				taskRiskAssessmentSubstanceTable.clearSelection();
				taskRiskAssessmentSubstanceTable.addRowSelectionInterval(row, row);
				taskRiskAssessmentSubstanceTable.editCellAt(row, column);
				taskRiskAssessmentSubstanceTable.requestFocus();
				if (column == 0) {
					((ComboBoxCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
				if (column == 1 || column == 2 || column == 3 || column == 4) {
					((DropdownCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else {
					((DefaultCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		});
	}

	/**
	 * Rebuilds both lookup lists from tblSubstance in name order. The blank first entry gives the
	 * combo box an empty choice.
	 */
	private void getSubstances() throws Exception {

		substanceIDs.removeAllElements();
		substanceNames.removeAllElements();

		substanceIDs.addElement(new Integer(0));
		substanceNames.addElement("");

		String query = " select ID,	 Name from	 tblSubstance order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int substanceID = resultSet.getInt(1);
				String substanceName = resultSet.getString(2);
				// Names are trimmed here and in executeQuery, so the exact equals() match in
				// getSubstanceID compares like with like.
				if (substanceName != null) {
					substanceName = substanceName.trim();
				}
				substanceIDs.addElement(new Integer(substanceID));
				substanceNames.addElement(substanceName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			// Recasts an SQLException as a plain Exception whose message carries the SQLState and
			// vendor error code. The model repeats this wrapping for its queries.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

	}

	/**
	 * Linear search that returns the ID of the first name equal to the argument. It returns 0 for
	 * the blank entry or for any name not in the list. The argument must not be null, and the
	 * callers check for that before calling.
	 */
	private int getSubstanceID(String substanceName) {
		int substanceID = 0;
		for (int i = 0; i < substanceNames.size(); i++) {
			if (substanceName.equals(substanceNames.elementAt(i))) {
				substanceID = substanceIDs.elementAt(i).intValue();
				break;
			}
		}
		return substanceID;
	}

	/**
	 * Calls the parent's setSIEI by reflection, so the parent can be any class with that public
	 * four-String method. If the method is missing, a NoSuchMethodException propagates.
	 */
	private void setSIEI(String skinRating, String inhalationRating, String eyesRating, String ingestionRating) throws Exception {
		try {
			Class[] parameterTypes = new Class[] { String.class, String.class, String.class, String.class };
			Object arguments[] = new Object[] { skinRating, inhalationRating, eyesRating, ingestionRating };
			Method setSIEIMethod = parent.getClass().getMethod("setSIEI", parameterTypes);
			setSIEIMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			// Unwraps the exception thrown inside the parent's setSIEI and rethrows it, so callers
			// see the original error rather than the reflection wrapper.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Only the add and delete buttons change here. The model's isCellEditable still returns true
	 * for every cell.
	 */
	public void setUpdateable(boolean updateable) {
		this.updateable = updateable;
		addButton.setEnabled(updateable);
		deleteButton.setEnabled(updateable);
	}

	/**
	 * Errors are shown in a dialog rather than thrown, so the panel carries on with whatever was
	 * loaded. finalStageID stays 0 if tblParameters has no row with ID 1.
	 */
	public void init() {

		// Get all substances

		try {
			getSubstances();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// Get final stage id for substances

		String query = " select FinalStageID from   tblParameters where  ID = 1";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				finalStageID = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * With no rows left, the model's checkSIEI sends four "" ratings to the parent. Columns are
	 * reapplied because clear() fires a full refresh.
	 */
	public void clear() {

		taskRiskAssessmentSubstanceModel.clear();

		setColumnSizes();
		setColumnCells();

	}

	public void find(long assessmentID) {
		this.assessmentID = assessmentID;
		find();
	}

	/**
	 * If the query fails, the error is shown and the rest of the method still runs. Row 0 is
	 * selected after the reload because the full refresh clears the table's selection.
	 */
	public void find() {

		try {
			taskRiskAssessmentSubstanceModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		if (taskRiskAssessmentSubstanceModel.getRowCount() > 0) {
			taskRiskAssessmentSubstanceTable.addRowSelectionInterval(0, 0);
		}

	}

	/**
	 * Inserts a blank row just below the selected row, or at the top when nothing is selected. For
	 * example, with row 2 selected the new row becomes row 3. The new row is then selected,
	 * scrolled into view and opened for editing at the Substance cell.
	 */
	public void add() {

		if (taskRiskAssessmentSubstanceTable.isEditing()) {
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof CellEditor) {
				((CellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
		}

		// Row 0 is used when nothing is selected. Otherwise the new row goes one below the
		// selection.
		int rowId = 0;
		if (taskRiskAssessmentSubstanceTable.getSelectedRowCount() > 0) {
			rowId = taskRiskAssessmentSubstanceTable.getSelectedRow();
			rowId++;
		}

		taskRiskAssessmentSubstanceModel.addRow(rowId);

		// addRow fires a full refresh, which drops the column setup and the selection, so both are
		// restored here.
		setColumnSizes();
		setColumnCells();

		taskRiskAssessmentSubstanceTable.addRowSelectionInterval(rowId, rowId);

		scrollRowToVisible(rowId);

		// Start editing the new row

		editCell(rowId, 0);

	}

	/**
	 * Sets the assessment first, because inserts write assessmentID into every new row.
	 */
	public void save(long assessmentID) throws Exception {
		this.assessmentID = assessmentID;
		save();
	}

	/**
	 * An open editor is committed first so its pending value is in the model before rows are
	 * written.
	 */
	private void save() throws Exception {

		// Stop edit

		if (taskRiskAssessmentSubstanceTable.isEditing()) {
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof CellEditor) {
				((CellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
		}

		// Save the modified rows

		try {
			// The exception is passed on to the caller unchanged, and the column setup below is
			// skipped.
			taskRiskAssessmentSubstanceModel.save();
		} catch (Exception e) {
			throw e;
		}

		setColumnSizes();
		setColumnCells();

	}

	/**
	 * Deletion happens in the database immediately, row by row, and does not wait for save. The
	 * user is asked to confirm before the selection is checked, so "No Row Selected" appears only
	 * after a "Yes".
	 */
	public void delete() throws Exception {

		// Stop edit

		if (taskRiskAssessmentSubstanceTable.isEditing()) {
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof CellEditor) {
				((CellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
		}

		// Get confirmation of delete

		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}

		int rowId = 0;

		if (taskRiskAssessmentSubstanceTable.getSelectedRowCount() > 0) {

			rowId = taskRiskAssessmentSubstanceTable.getSelectedRow();

			// Delete all selected rows in reverse order

			int[] selectRows = taskRiskAssessmentSubstanceTable.getSelectedRows();

			// Works from the highest selected index down so the lower indices still point at the
			// same rows. For example, with rows 1 and 3 selected, row 3 is deleted before row 1.
			// The loop bound is read once, before any row is removed.
			for (int i = taskRiskAssessmentSubstanceTable.getSelectedRowCount() - 1; i >= 0; i--) {

				rowId = selectRows[i];

				try {
					taskRiskAssessmentSubstanceModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}

				// After each removal the selection moves to the row above the deleted one, or to
				// row 0 when the top row was deleted.
				if (taskRiskAssessmentSubstanceModel.getRowCount() > 0) {

					taskRiskAssessmentSubstanceTable.clearSelection();

					if (rowId == 0) {
						taskRiskAssessmentSubstanceTable.addRowSelectionInterval(0, 0);
					} else {
						taskRiskAssessmentSubstanceTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}

				}

			}

		} else {

			throw new Exception("No Row Selected");

		}

	}

	public boolean modified() {
		return taskRiskAssessmentSubstanceModel.modified();
	}

	/**
	 * Stops whichever editor type is active. After a successful stop, getCellEditor() returns
	 * null, so the later instanceof checks fail and the editor is stopped at most once.
	 */
	public void stopEditing() {
		if (taskRiskAssessmentSubstanceTable.isEditing()) {
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
			if (taskRiskAssessmentSubstanceTable.getCellEditor() instanceof CellEditor) {
				((CellEditor) taskRiskAssessmentSubstanceTable.getCellEditor()).stopCellEditing();
			}
		}
	}

	/**
	 * Recomputes the four maximum ratings from the current rows and sends them to the parent.
	 */
	public void checkSIEI() throws Exception {
		taskRiskAssessmentSubstanceModel.checkSIEI();
	}

	// -----------------------------------------------------------
	// Define TaskRiskAssessmentSubstanceModel class
	// -----------------------------------------------------------

	class TaskRiskAssessmentSubstanceModel extends AbstractTableModel {

		/**
		 * query and resultSet are instance fields. executeQuery and checkDBRow both assign
		 * resultSet.
		 */
		String query, countQuery;
		ResultSet resultSet;

		String[] columnNames = { "Substance", "Skin", "Inhalation", "Eyes", "Ingestion" };

		/**
		 * rows holds the five cell values of each row in column order. keys holds, at the same
		 * index, a one-element list with the row's database ID, or null for a row not yet
		 * inserted.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Model row indices changed since the last load or save. addRow and deleteRow shift these
		 * indices so they keep pointing at the same rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public TaskRiskAssessmentSubstanceModel() {
		}

		// Gets data from database

		public void executeQuery() throws Exception {

			// Initialise vectors

			rows = new Vector<Vector<Object>>();
			// Fresh vectors discard any unsaved edits and the old modified list.
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Set up query string

			query = " select tblTaskRiskAssessmentSubstance.ID,	 tblSubstance.Name,	 tblTaskRiskAssessmentSubstance.SkinRating,	 tblTaskRiskAssessmentSubstance.InhalationRating,	 tblTaskRiskAssessmentSubstance.EyesRating,	 tblTaskRiskAssessmentSubstance.IngestionRating from   tblTaskRiskAssessmentSubstance left join tblSubstance on     tblSubstance.ID = tblTaskRiskAssessmentSubstance.SubstanceID where  tblTaskRiskAssessmentSubstance.AssessmentID = " + assessmentID;

			// The left join keeps assessment rows whose substance is missing from tblSubstance,
			// with a null name. Exactly one "order by" clause is added, chosen by sortColumn.
			if (sortColumn == 0) {
				query = query + " order by tblSubstance.Name " + sortDirection;
			}

			if (sortColumn == 1) {
				query = query + " order by tblTaskRiskAssessmentSubstance.SkinRating " + sortDirection;
			}

			if (sortColumn == 2) {
				query = query + " order by tblTaskRiskAssessmentSubstance.InhalationRating " + sortDirection;
			}

			if (sortColumn == 3) {
				query = query + " order by tblTaskRiskAssessmentSubstance.EyesRating " + sortDirection;
			}

			if (sortColumn == 4) {
				query = query + " order by tblTaskRiskAssessmentSubstance.IngestionRating " + sortDirection;
			}

			// Open the records

			try {

				resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next()) {

					int ID = resultSet.getInt(1);
					String substance = resultSet.getString(2);
					String skinRating = resultSet.getString(3);
					String inhalationRating = resultSet.getString(4);
					String eyesRating = resultSet.getString(5);
					String ingestionRating = resultSet.getString(6);

					// A null name stays null. The blank-substance check in save catches such rows
					// if they are later edited.
					if (substance != null) {
						substance = substance.trim();
					}

					// Add data values

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(substance);
					newRow.addElement(skinRating);
					newRow.addElement(inhalationRating);
					newRow.addElement(eyesRating);
					newRow.addElement(ingestionRating);
					rows.addElement(newRow);

					// Add primary key values

					Vector<Object> newKey = new Vector<Object>();
					// The ID is kept apart from the visible cells so updates and deletes can
					// target the row.
					newKey.addElement(new Integer(ID));
					keys.addElement(newKey);

				}

				resultSet.close();

			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Update the model

			try {
				// Passing null makes the JTable treat the change as a structure change, rebuilding
				// its columns and clearing its selection.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// Exceptions from the parent's setSIEI propagate to find(), which shows them in a
			// dialog.
			checkSIEI();

		}

		// Clear data from model

		public void clear() {

			// Clear vectors

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				// The full refresh rebuilds the table's columns, and any setSIEI failure below is
				// ignored.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			try {
				checkSIEI();
			} catch (Exception e) {
			}

		}

		// Add a row

		public void addRow(int rowId) {

			// Increment the modified rows

			for (int i = 0; i < modifiedRows.size(); i++) {

				// Indices at or after the insertion point move up by one. For example, modified
				// rows [2, 5] with an insert at 3 become [2, 6], and then 3 itself is added.
				int row = modifiedRows.elementAt(i);

				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}

			}

			// Add row data

			Vector<Object> newRow = new Vector<Object>();
			// Five null cells and a null key mark the row as new, so checkDBRow returns false and
			// save inserts it.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			// Add primary key values

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// Update the modified rows

			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				// The new row counts as modified, so an empty added row makes save fail with
				// "Select a substance" until a substance is chosen or the row is deleted.
				modifiedRows.addElement(new Integer(rowId));
			}

			// Update the model

			try {
				// A full refresh, so add() must restore the column setup and the selection
				// afterwards.
				fireTableChanged(null);
			} catch (Exception e) {
			}

		}

		// Delete a row

		public void deleteRow(int rowId) throws Exception {

			// Delete record from DB

			try {
				// A new row that was never saved has a null key and is removed only from memory.
				if (checkDBRow(rowId) == true) {
					int ID = ((Integer) (getKeyValueAt(rowId, 0))).intValue();
					String delete = " delete from tblTaskRiskAssessmentSubstance where  AssessmentID = " + assessmentID + " and    ID = " + ID;
					Params.db_statement.executeUpdate(delete);
				}

			} catch (SQLException ex) {

				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

			} catch (Exception e) {

				throw e;

			}

			// Remove modified row

			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// Passing an Integer calls remove(Object), which removes the value, not the
				// element at that index.
				modifiedRows.remove(new Integer(rowId));
			}

			// Decrement modified rows after deleted row

			for (int i = 0; i < modifiedRows.size(); i++) {

				// Indices above the deleted row move down by one. For example, modified rows [1,
				// 4, 6] with row 4 deleted become [1, 5].
				int row = modifiedRows.elementAt(i);

				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}

			}

			// Remove deleted row

			rows.removeElementAt(rowId);
			// This event removes a single row, so it does not trigger a column rebuild.
			keys.removeElementAt(rowId);

			// Update the model

			fireTableRowsDeleted(rowId, rowId);

			// Exceptions from setSIEI propagate through delete() to the button's error dialog.
			checkSIEI();

		}

		// Save data to database

		public void save() throws Exception {

			// Rows are written in the order they appear in modifiedRows. An exception stops the
			// loop; rows already written stay written and the list is not reset.
			String saveStatement = "";

			// Main loop to process data

			for (int row = 0; row < modifiedRows.size(); row++) {

				int rowId = modifiedRows.elementAt(row);

				// Create save statement for row

				if (((String) getValueAt(rowId, 0)) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					// A blank substance stops the whole save with this message before any
					// statement is run for the row.
					throw new Exception("Select a substance");
				}

				String substance = (String) getValueAt(rowId, 0);
				String skinRating = (String) getValueAt(rowId, 1);
				String inhalationRating = (String) getValueAt(rowId, 2);
				String eyesRating = (String) getValueAt(rowId, 3);
				String ingestionRating = (String) getValueAt(rowId, 4);

				// A name that is not in the lookup list is saved with SubstanceID 0.
				int substanceID = 0;
				if (substance != null) {
					substanceID = getSubstanceID(substance);
				}

				// Check for existing record on database

				int ID = 0;

				try {

					// The decision between update and insert is made against the database, not
					// from the key alone, so a row with a key but no matching database record is
					// re-inserted under a fresh ID.
					if (checkDBRow(rowId) == true) {

						// Update record on DB

						ID = ((Integer) (getKeyValueAt(rowId, 0))).intValue();

						// Values are bound as parameters, and the statement is closed in finally
						// even when executeUpdate fails.
						saveStatement = " update tblTaskRiskAssessmentSubstance set    SubstanceID = ?," + "        SkinRating = ?," + "        InhalationRating = ?," + "        EyesRating = ?," + "	 IngestionRating = ? where  AssessmentID = ? and    ID = ?";

						try {
							PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(saveStatement);
							try {
								ps.setInt(1, substanceID);
								ps.setString(2, skinRating);
								ps.setString(3, inhalationRating);
								ps.setString(4, eyesRating);
								ps.setString(5, ingestionRating);
								ps.setLong(6, assessmentID);
								ps.setInt(7, ID);
								ps.executeUpdate();
							} finally {
								ps.close();
							}
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

					} else {

						// Get new primary key value

						try {
							// The new key is stored in the model before the insert, so a later
							// save of the same row takes the update path.
							ID = getID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}

						// Create record on DB

						saveStatement = " insert into tblTaskRiskAssessmentSubstance   " + "(AssessmentID,   " + " ID,   " + " SubstanceID,   " + " SkinRating,   " + " InhalationRating,   " + " EyesRating,   " + " IngestionRating) " + "values (?,?,?,?,?,?,?)";

						// assessmentID and the new ID are written together, so getID's MAX(ID) is
						// only valid within this assessment.
						try {
							PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(saveStatement);
							try {
								ps.setLong(1, assessmentID);
								ps.setInt(2, ID);
								ps.setInt(3, substanceID);
								ps.setString(4, skinRating);
								ps.setString(5, inhalationRating);
								ps.setString(6, eyesRating);
								ps.setString(7, ingestionRating);
								ps.executeUpdate();
							} finally {
								ps.close();
							}
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

					}

				} catch (Exception e) {
					throw e;
				}

			} // Main loop

			// Reset modified rows

			modifiedRows = new Vector<Integer>();

		}

		// Checks if the row exists in the database

		private boolean checkDBRow(int rowId) throws Exception {

			// Returns false without a query when the key is null.
			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null) {

				int ID = ((Integer) (getKeyValueAt(rowId, 0))).intValue();

				try {

					// Checks only that a row exists, for this assessment and ID.
					String query = " select 0 from   tblTaskRiskAssessmentSubstance where  AssessmentID = " + assessmentID + " and    ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next()) {
						DBrecord = true;
					}

					resultSet.close();

				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			}

			return DBrecord;

		}

		// Returns new primary key value

		private int getID() throws Exception {

			int ID = 0;

			// The numbering is per assessment. With IDs 1, 2 and 5 present, the next ID is 6. With
			// no rows, MAX gives SQL NULL, getInt reads it as 0, and the result is 1.
			String query = " select MAX(ID) from   tblTaskRiskAssessmentSubstance where  AssessmentID = " + assessmentID;

			try {

				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					ID = resultSet.getInt(1);
				}
				resultSet.close();

			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			ID = ID + 1;

			return ID;

		}

		// Returns the number of columns

		public int getColumnCount() {
			return columnNames.length;
		}

		// Returns the number of rows

		public int getRowCount() {
			return rows.size();
		}

		// Returns a column name

		public String getColumnName(int column) {
			// Reading a column index outside 0 to 4 throws before the null check.
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		// Returns column class

		public Class getColumnClass(int column) {
			// Every visible column holds Strings, which the casts in save, setValueAt and
			// checkSIEI rely on.
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return String.class;
			}
			if (column == 2) {
				return String.class;
			}
			if (column == 3) {
				return String.class;
			}
			if (column == 4) {
				return String.class;
			}
			return Object.class;
		}

		// Defines editable cells

		public boolean isCellEditable(int row, int column) {
			// Every cell is editable, whatever setUpdateable was given.
			return true;
		}

		// Gets key value

		public Object getKeyValueAt(int aRow, int aColumn) {
			// Index errors surface as ArrayIndexOutOfBoundsException from Vector.elementAt.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		// Gets cell value

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		// Sets key value

		public void setKeyValueAt(Object value, int row, int column) {
			// Replaces the ID in place, so the key vector shared by keys keeps its slot.
			Vector<Object> keyRow = (Vector<Object>) (keys.elementAt(row));
			keyRow.setElementAt(value, column);
		}

		// Sets cell value

		public void setValueAt(Object value, int row, int column) {

			// Remember previous substance

			String substance = (String) getValueAt(row, 0);

			// The old substance ID is taken before the overwrite. Re-entering the same name, as
			// the Tab handler does, then leaves the ratings unchanged.
			int currSubstanceID = 0;
			if (substance != null) {
				currSubstanceID = getSubstanceID(substance);
			}

			// Update the modified rows

			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				// Any edit marks the row, even when the value is the same as before.
				modifiedRows.addElement(new Integer(row));
			}

			// Update the values

			Vector<Object> dataRow = (Vector<Object>) (rows.elementAt(row));
			// The row vector is changed in place, so the new value is visible to getValueAt at
			// once.
			dataRow.setElementAt(value, column);

			// Update the model
			fireTableCellUpdated(row, column);

			// If substance changed get CoSHH codes

			if (column == 0) {

				// For example, changing a row from blank (ID 0) to a listed substance gives a
				// different ID and triggers the rating lookup below.
				int substanceID = 0;
				if (value != null) {
					substanceID = getSubstanceID((String) value);
				}

				// The four ratings are filled by calling setValueAt again on columns 1 to 4. Those
				// calls do not enter this branch, so the recursion is one level deep, and each
				// call reruns checkSIEI.
				if (substanceID != currSubstanceID) {

					boolean assessmentFound = false;

					// Get assessment at final stage

					String query = " select SkinCode,        InhalationCode,        EyesCode,        IngestionCode from   tblAssessment where  SubstanceID = " + substanceID + " and    StageID = " + finalStageID;

					// Query errors are shown and not thrown, so the edit itself is kept either
					// way.
					try {

						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {

							String skinCode = resultSet.getString(1);
							String inhalationCode = resultSet.getString(2);
							String eyesCode = resultSet.getString(3);
							String ingestionCode = resultSet.getString(4);

							setValueAt(skinCode, row, 1);
							setValueAt(inhalationCode, row, 2);
							setValueAt(eyesCode, row, 3);
							setValueAt(ingestionCode, row, 4);

							assessmentFound = true;

						}
						resultSet.close();

					} catch (SQLException ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// Get lastest assessment

					if (!assessmentFound) {

						// Falls back to the substance's assessment with the highest StageNumber.
						// If none exists, the row keeps its current ratings.
						query = " select tblAssessment.SkinCode,        tblAssessment.InhalationCode,        tblAssessment.EyesCode,        tblAssessment.IngestionCode from   tblAssessment left join tblStage on     tblStage.ID = tblAssessment.StageID where  SubstanceID = " + substanceID + " order by tblStage.StageNumber desc";

						try {

							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next()) {

								String skinCode = resultSet.getString(1);
								String inhalationCode = resultSet.getString(2);
								String eyesCode = resultSet.getString(3);
								String ingestionCode = resultSet.getString(4);

								setValueAt(skinCode, row, 1);
								setValueAt(inhalationCode, row, 2);
								setValueAt(eyesCode, row, 3);
								setValueAt(ingestionCode, row, 4);

							}
							resultSet.close();

						} catch (SQLException ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
						}

					}

				}

			}

			// Checks SIEI if ratings changed

			if (column == 1 || column == 2 || column == 3 || column == 4) {
				// Failures from the parent's setSIEI are ignored here, so a cell edit is never
				// rejected.
				try {
					checkSIEI();
				} catch (Exception e) {
				}
			}

		}

		/**
		 * True as long as any row index is recorded, including rows added but left empty.
		 */
		public boolean modified() {

			if (modifiedRows.isEmpty() == true) {
				return false;
			} else {
				return true;
			}

		}

		/**
		 * Exceptions from the parent's setSIEI propagate to the caller.
		 */
		private void checkSIEI() throws Exception {

			int maxSkinRatingId = 0;
			int maxInhalationRatingId = 0;
			int maxEyesRatingId = 0;
			int maxIngestionRatingId = 0;

			// For each column, a rating is turned into its position in ratings. Null, empty or
			// unknown values count as 0, and the largest position over all rows is kept.
			for (int rowId = 0; rowId < rows.size(); rowId++) {

				String skinRatingVal = (String) getValueAt(rowId, 1);
				String inhalationRatingVal = (String) getValueAt(rowId, 2);
				String eyesRatingVal = (String) getValueAt(rowId, 3);
				String ingestionRatingVal = (String) getValueAt(rowId, 4);

				int skinRatingId = 0;
				int inhalationRatingId = 0;
				int eyesRatingId = 0;
				int ingestionRatingId = 0;

				if (skinRatingVal != null && !skinRatingVal.equals("")) {
					for (int i = 0; i < ratings.length; i++) {
						if (ratings[i].equals(skinRatingVal)) {
							skinRatingId = i;
							break;
						}
					}
				}

				if (inhalationRatingVal != null && !inhalationRatingVal.equals("")) {
					for (int i = 0; i < ratings.length; i++) {
						if (ratings[i].equals(inhalationRatingVal)) {
							inhalationRatingId = i;
							break;
						}
					}
				}

				if (eyesRatingVal != null && !eyesRatingVal.equals("")) {
					for (int i = 0; i < ratings.length; i++) {
						if (ratings[i].equals(eyesRatingVal)) {
							eyesRatingId = i;
							break;
						}
					}
				}

				if (ingestionRatingVal != null && !ingestionRatingVal.equals("")) {
					for (int i = 0; i < ratings.length; i++) {
						if (ratings[i].equals(ingestionRatingVal)) {
							ingestionRatingId = i;
							break;
						}
					}
				}

				if (skinRatingId > maxSkinRatingId) {
					maxSkinRatingId = skinRatingId;
				}

				if (inhalationRatingId > maxInhalationRatingId) {
					maxInhalationRatingId = inhalationRatingId;
				}

				if (eyesRatingId > maxEyesRatingId) {
					maxEyesRatingId = eyesRatingId;
				}

				if (ingestionRatingId > maxIngestionRatingId) {
					maxIngestionRatingId = ingestionRatingId;
				}

			}

			// Converts each maximum back to its letter. With no rows, all four are "".
			String skinRating = ratings[maxSkinRatingId];
			String inhalationRating = ratings[maxInhalationRatingId];
			String eyesRating = ratings[maxEyesRatingId];
			String ingestionRating = ratings[maxIngestionRatingId];

			setSIEI(skinRating, inhalationRating, eyesRating, ingestionRating);

		}

	}

	/**
	 * Adapts the auto-complete text field of a TextFieldList to the ComboBoxEditor interface, so
	 * the substance combo box edits through that field.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor {

		private TextFieldList list;
		private JComboBox cb;

		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
			list = lst;
			cb = chkbox;
			list.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
				}
			});
		}

		/**
		 * The auto-complete field is what the combo box shows and focuses while editing.
		 */
		public Component getEditorComponent() {
			return list.getAutoCompleteField();
		}

		public void addActionListener(ActionListener l) {
			list.getAutoCompleteField().addActionListener(l);
		}

		/**
		 * Not part of ComboBoxEditor. setColumnCells uses it to attach the Tab handler to the text
		 * field.
		 */
		public void addKeyListener(KeyListener l) {
			list.getAutoCompleteField().addKeyListener(l);
		}

		/**
		 * removeActionListener and selectAll do nothing, so listeners added through
		 * addActionListener remain on the field.
		 */
		public void removeActionListener(ActionListener l) {
		}

		public void selectAll() {
		}

		/**
		 * The item is cast to String. The combo box items come from substanceNames, which holds
		 * Strings or nulls.
		 */
		public void setItem(Object item) {
			list.getAutoCompleteField().setText((String) item);
		}

		/**
		 * Returns whatever text is in the field, which need not match any name in the list.
		 */
		public Object getItem() {
			return list.getAutoCompleteField().getText();
		}

		public Font getFont() {
			return (list.getAutoCompleteField().getFont());
		}

		public void setFont(Font f) {
			list.getAutoCompleteField().setFont(f);
		}

	}

}
