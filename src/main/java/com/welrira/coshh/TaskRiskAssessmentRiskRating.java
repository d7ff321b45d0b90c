/*
 * Shows and edits a fixed four-row chemical risk table, one row each for skin, inhalation, eyes
 * and ingestion, in which an SIEI rating value is multiplied by exposure potentials to give risk
 * scores. The outer panel builds and styles the JTable and passes every public setter and getter
 * straight through to the inner table model, which keeps the rows as vectors, derives the
 * current-risk and residual-risk columns whenever an exposure-potential column is written, and
 * records which rows the user changed. A custom renderer colours the residual-risk cell by its
 * score band. Call init or clear before any setter, because the constructor leaves the model with
 * no rows, and call setSIEI before the exposure setters, because a product is only recomputed when
 * an exposure column is written. The programmatic setters empty the modified-row list, so only
 * edits made in the table make modified() report true.
 */
package com.welrira.coshh;

import com.welrira.textfields.LightNumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Editing panel for the risk ratings; the only editable cells are the two exposure-potential
 * columns, and each is edited through a dropdown of the scores below.
 */
class TaskRiskAssessmentRiskRating extends JPanel {
	
	/**
	 * Choices offered by both exposure-potential dropdown editors: a blank entry followed by the
	 * scores 1 to 4.
	 */
	private static final String[] exposurePotential = { "", "1", "2", "3", "4" };
		
	private Object parent;
	private JFrame parentFrame;
	
	/**
	 * The three fields depend on each other in declaration order: the table wraps the model and
	 * the scroll pane wraps the table, so reordering them would pass null to a constructor.
	 */
	private TaskRiskAssessmentRiskRatingModel 	taskRiskAssessmentRiskRatingModel		= new TaskRiskAssessmentRiskRatingModel();
	private JTable 								taskRiskAssessmentRiskRatingTable		= new JTable(taskRiskAssessmentRiskRatingModel);
	private JScrollPane 						taskRiskAssessmentRiskRatingTableScrollPane	= new JScrollPane(taskRiskAssessmentRiskRatingTable);
		
	// column ids for the table model
	private static final int routeOfExposureColumn								= 0;
	/**
	 * Column indexes into the model; each must match the position of its title in columnNames and
	 * of its cell in every row vector.
	 */
	private static final int highestChemicalSIEIRatingColumn					= 1;
	private static final int highestChemicalSIEIRatingValueColumn				= 2;
	private static final int exposurePotentialBeforeControlsColumn				= 3;
	private static final int exposurePotentialAfterControlsColumn				= 4;
	private static final int currentRiskBeforePPEColumn							= 5; 
	private static final int exposurePotentialAfterControlsAndPPEColumn			= 6;
	private static final int residualRiskWithPPEColumn							= 7;
   		
	/**
	 * The model still holds zero rows after construction, so no row can be selected, read or set
	 * until init or clear has filled it.
	 */
	TaskRiskAssessmentRiskRating(Object parent, JFrame mainFrame) {

		super();
		
		this.parent = parent;
		this.parentFrame = mainFrame;
		
		// The columns already exist here even with zero rows, because the table builds its column
		// model from getColumnCount, which counts columnNames.
		resultsTable();

		setLayout(new BorderLayout(0, 5));

		add(taskRiskAssessmentRiskRatingTableScrollPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private void resultsTable() {
		
		// set the table size
		// this does not translate to minimum size when the table size is changed
		// it is more of a conceptual size.
		taskRiskAssessmentRiskRatingTable.setPreferredScrollableViewportSize(new Dimension(510, 80));
		
		// Widths and renderers are applied here and again in clear, since the table model event
		// fired on clear makes the table rebuild its columns.
		setColumnSizes();
		setColumnCells();
		
		// remove table cell lines
		taskRiskAssessmentRiskRatingTable.setShowHorizontalLines(false);

	}
	 
	/**
	 * Sets preferred widths only; the table still resizes its columns to the viewport. The two
	 * widest columns, 100 and 120, hold the after-PPE exposure potential and the residual-risk
	 * text.
	 */
	private void setColumnSizes() {
		
		TableColumn column = null;
		
		column = taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(routeOfExposureColumn);		
		column.setPreferredWidth(40);		
		column = taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(highestChemicalSIEIRatingColumn);
		column.setPreferredWidth(50);
		column = taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(highestChemicalSIEIRatingValueColumn);
		column.setPreferredWidth(50);
		column = taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(exposurePotentialBeforeControlsColumn);
		column.setPreferredWidth(50);
		column = taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(exposurePotentialAfterControlsColumn);
		column.setPreferredWidth(50);
		column = taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(currentRiskBeforePPEColumn);
		column.setPreferredWidth(50);
		column = taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(exposurePotentialAfterControlsAndPPEColumn);
		column.setPreferredWidth(100);
		column = taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(residualRiskWithPPEColumn);
		column.setPreferredWidth(120);

		JTableHeader header = taskRiskAssessmentRiskRatingTable.getTableHeader();
		// The header keeps whatever width it has at this moment, and the height of 32 leaves room
		// for the two-line HTML titles.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
		
	}
		
	/**
	 * Installs a centred renderer with a tooltip on each column, the dropdown editors on the two
	 * editable columns, and the colour-band renderer on the residual-risk column.
	 */
	private void setColumnCells() {
		
		// The shared header renderer is configured only when it is a DefaultTableCellRenderer; any
		// other look-and-feel renderer keeps its own tooltip and alignment.
		TableCellRenderer headerRenderer = taskRiskAssessmentRiskRatingTable.getTableHeader().getDefaultRenderer();

		if (headerRenderer instanceof DefaultTableCellRenderer) {

			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Risk Ratings (Score 1 - 4)");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);

		}
		
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		
		// Route of Exposure column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Route of exposure");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(routeOfExposureColumn).setCellRenderer(renderer);
		
		// Highest Chemical SIEI Rating column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Highest Chemical SIEI rating");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(highestChemicalSIEIRatingColumn).setCellRenderer(renderer);
		
		// Highest Chemical SIEI Rating Value column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Highest Chemical SIEI rating value");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(highestChemicalSIEIRatingValueColumn).setCellRenderer(renderer);
		
		// Exposure Potential Before Controls column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Exposure Potential BEFORE controls");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(exposurePotentialBeforeControlsColumn).setCellRenderer(renderer);
		
		// Exposure Potential After Controls column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Exposure Potential AFTER controls");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(exposurePotentialAfterControlsColumn).setCellRenderer(renderer);
		
		// The editor font is set to 11 points so the dropdown fits the compact row height.
		DropdownCellEditor exposurePotentialAfterControlsCellEditor = new DropdownCellEditor(exposurePotential);
		exposurePotentialAfterControlsCellEditor.getComponent().setFont(
		exposurePotentialAfterControlsCellEditor.getComponent().getFont().deriveFont(11.0f));

		// Editing stops as soon as a choice is picked, so the value reaches setValueAt and the
		// derived risk column updates without the user having to leave the cell.
		exposurePotentialAfterControlsCellEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				stopEditing();
			}
		});
		
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(exposurePotentialAfterControlsColumn).setCellEditor(exposurePotentialAfterControlsCellEditor);

		// Current Risk (Before PPE) column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Current Risk (Before PPE)");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(currentRiskBeforePPEColumn).setCellRenderer(renderer);

		// Exposure Potential Considering All Controls and PPE column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Exposure Potential Considering All Controls and PPE");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(exposurePotentialAfterControlsAndPPEColumn).setCellRenderer(renderer);

		// Second dropdown, for the after-controls-and-PPE column; a pick commits at once and
		// recomputes the residual risk.
		DropdownCellEditor exposurePotentialAfterControlsAndPPECellEditor = new DropdownCellEditor(exposurePotential);
		exposurePotentialAfterControlsAndPPECellEditor.getComponent().setFont(
		exposurePotentialAfterControlsAndPPECellEditor.getComponent().getFont().deriveFont(11.0f));

		exposurePotentialAfterControlsAndPPECellEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				stopEditing();
			}
		});
		
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(exposurePotentialAfterControlsAndPPEColumn).setCellEditor(exposurePotentialAfterControlsAndPPECellEditor);

		// Residual Risk column
		ResidualRiskTableCellRenderer residualRiskRenderer = new ResidualRiskTableCellRenderer();
		// This column gets the subclass that colours the background by the score parsed from the
		// cell text.
		residualRiskRenderer.setToolTipText("Residual Risk (With PPE)");
		residualRiskRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		taskRiskAssessmentRiskRatingTable.getColumnModel().getColumn(residualRiskWithPPEColumn).setCellRenderer(residualRiskRenderer);

	}
	
	/**
	 * Scrolls so that the top-left corner of the row's first cell sits at the top of the viewport,
	 * then repaints through Params.frame.
	 */
	private void scrollRowToVisible(final int row) {

		JViewport viewport = taskRiskAssessmentRiskRatingTableScrollPane.getViewport();
		Rectangle rect = taskRiskAssessmentRiskRatingTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	 
	/**
	 * Deferred with invokeLater so the selection and editor start after the current event has
	 * finished; the row must already exist in the model.
	 */
	private void editCell(final int row, final int column) {

		EventQueue.invokeLater(new Runnable() {
			public void run() {

				taskRiskAssessmentRiskRatingTable.clearSelection();
				taskRiskAssessmentRiskRatingTable.addRowSelectionInterval(row, row);
				taskRiskAssessmentRiskRatingTable.editCellAt(row, column);

				// The table takes focus first and the editor component second, so that keystrokes
				// reach the editor rather than the table.
				taskRiskAssessmentRiskRatingTable.requestFocus();

				// Columns 4 and 6 carry dropdown editors; every other column falls back to the
				// table's default editor for the String class, which is a DefaultCellEditor, so
				// the cast holds.
				if (column == exposurePotentialAfterControlsColumn || 
					column == exposurePotentialAfterControlsAndPPEColumn) 
					((DropdownCellEditor)taskRiskAssessmentRiskRatingTable.getCellEditor(row, column)).getComponent().requestFocus();
				else 
					((DefaultCellEditor)taskRiskAssessmentRiskRatingTable.getCellEditor(row, column)).getComponent().requestFocus();

			}
		});
		
	}
	
	/**
	 * Start-up entry point; it just resets the table to four blank rows through clear.
	 */
	public void init() {

		clear();
		
	}
	
	/**
	 * Rebuilds the four blank rows, reapplies widths and renderers lost when the table recreated
	 * its columns, and selects the first row.
	 */
	public void clear() {

		taskRiskAssessmentRiskRatingModel.clear();
		 
		setColumnSizes();
		setColumnCells();
		 
		// Needed because the table model event cleared the selection; this works only because
		// clear has just created row 0.
		taskRiskAssessmentRiskRatingTable.addRowSelectionInterval(0, 0);
		 
	}
	 
	public void find() {
	}
	 
	public void add() {
	}
	 
	/**
	 * Delegates to the model, which empties the modified-row list, so modified() returns false
	 * until the next table edit.
	 */
	public void save() throws Exception {
		 
		taskRiskAssessmentRiskRatingModel.save();
		 
	}
	 
	public void delete() throws Exception {
	}
	

	/**
	 * True while at least one row has had an exposure-potential column changed since the last
	 * save, clear or programmatic set.
	 */
	public boolean modified() {
		return taskRiskAssessmentRiskRatingModel.modified();
	}
	
	/**
	 * Commits an open edit in either editor type so the model holds the edited value, for example
	 * before saving; nothing happens when no cell is being edited.
	 */
	public void stopEditing() {
		
		if (taskRiskAssessmentRiskRatingTable.isEditing()) {
			
			if (taskRiskAssessmentRiskRatingTable.getCellEditor() instanceof DropdownCellEditor) 
				((DropdownCellEditor)taskRiskAssessmentRiskRatingTable.getCellEditor()).stopCellEditing();
			
			if (taskRiskAssessmentRiskRatingTable.getCellEditor() instanceof CellEditor) 
				((CellEditor)taskRiskAssessmentRiskRatingTable.getCellEditor()).stopCellEditing();
			
		}
		
	}
	
	/**
	 * Writes the same value to the before-controls column of every row; that column drives no
	 * derived value.
	 */
	public void setOverallExposurePotential(int overallExposurePotential) {
		
		taskRiskAssessmentRiskRatingModel.setOverallExposurePotential(overallExposurePotential);
		
	}
	
	/**
	 * Must run before the exposure setters, since they compute the risk products from the rating
	 * values this stores.
	 */
	public void setSIEI(String skinRating, String inhalationRating, String eyesRating, String ingestionRating) {
		
		taskRiskAssessmentRiskRatingModel.setSIEI(skinRating, inhalationRating, eyesRating, ingestionRating);
		
	}
	
	/**
	 * The four route setters each write one fixed row (0 skin, 1 inhalation, 2 eyes, 3 ingestion)
	 * and recompute that row's current risk.
	 */
	public void setSkinExposurePotential(int exposurePotentialVal) {
		
		taskRiskAssessmentRiskRatingModel.setSkinExposurePotential(exposurePotentialVal);
		
	}
	
	public void setInhalationExposurePotential(int exposurePotentialVal) {
		
		taskRiskAssessmentRiskRatingModel.setInhalationExposurePotential(exposurePotentialVal);
		
	}
	
	public void setEyesExposurePotential(int exposurePotentialVal) {
		
		taskRiskAssessmentRiskRatingModel.setEyesExposurePotential(exposurePotentialVal);
		
	}
	
	public void setIngestionExposurePotential(int exposurePotentialVal) {
		
		taskRiskAssessmentRiskRatingModel.setIngestionExposurePotential(exposurePotentialVal);
		
	}
	
	/**
	 * Each getter parses its row's after-controls cell back into a number through the model.
	 */
	public int getSkinExposurePotential() {
		
		return taskRiskAssessmentRiskRatingModel.getSkinExposurePotential();
		
	}
	
	public int getInhalationExposurePotential() {
		
		return taskRiskAssessmentRiskRatingModel.getInhalationExposurePotential();
		
	}
	
	public int getEyesExposurePotential() {
		
		return taskRiskAssessmentRiskRatingModel.getEyesExposurePotential();
		
	}
	
	public int getIngestionExposurePotential() {
		
		return taskRiskAssessmentRiskRatingModel.getIngestionExposurePotential();
		
	}
	
	/**
	 * These setters write the after-controls-and-PPE column, which recomputes and colours the
	 * residual-risk cell of their row.
	 */
	public void setSkinExposurePotentialAfterPPE(int exposurePotentialAfterPPEVal) {
		
		taskRiskAssessmentRiskRatingModel.setSkinExposurePotentialAfterPPE(exposurePotentialAfterPPEVal);
		
	}
	
	public void setInhalationExposurePotentialAfterPPE(int exposurePotentialAfterPPEVal) {
		
		taskRiskAssessmentRiskRatingModel.setInhalationExposurePotentialAfterPPE(exposurePotentialAfterPPEVal);
		
	}
	
	public void setEyesExposurePotentialAfterPPE(int exposurePotentialAfterPPEVal) {
		
		taskRiskAssessmentRiskRatingModel.setEyesExposurePotentialAfterPPE(exposurePotentialAfterPPEVal);
		
	}
	
	public void setIngestionExposurePotentialAfterPPE(int exposurePotentialAfterPPEVal) {
		
		taskRiskAssessmentRiskRatingModel.setIngestionExposurePotentialAfterPPE(exposurePotentialAfterPPEVal);
		
	}
	
	/**
	 * Read back the after-PPE exposure of one route, parsed from the stored cell text.
	 */
	public int getSkinExposurePotentialAfterPPE() {
		
		return taskRiskAssessmentRiskRatingModel.getSkinExposurePotentialAfterPPE();
		
	}
	
	public int getInhalationExposurePotentialAfterPPE() {
		
		return taskRiskAssessmentRiskRatingModel.getInhalationExposurePotentialAfterPPE();
		
	}

	public int getEyesExposurePotentialAfterPPE() {
		
		return taskRiskAssessmentRiskRatingModel.getEyesExposurePotentialAfterPPE();
		
	}

	public int getIngestionExposurePotentialAfterPPE() {
		
		return taskRiskAssessmentRiskRatingModel.getIngestionExposurePotentialAfterPPE();
		
	}

	
	 
	/**
	 * Table model holding four row vectors of eight cells each; cells are stored as text, and
	 * derived cells are rewritten whenever an exposure column is set.
	 */
	class TaskRiskAssessmentRiskRatingModel extends AbstractTableModel {
		 
		/**
		 * Titles are HTML so each header cell breaks onto two centred lines; their count gives the
		 * column count.
		 */
		String[] columnNames = {"<html><div align=center><small>Route Of<br>Exposure</small></div></html>", 
								"<html><div align=center><small>Highest Chemical<br>SIEI rating</small></div></html>", 
								"<html><div align=center><small>Highest Chemical<br>SIEI rating value</small></div></html>", 
								"<html><div align=center><small>Exposure Potential<br>BEFORE controls</small></div></html>", 
								"<html><div align=center><small>Exposure Potential<br>AFTER controls</small></div></html>", 
								"<html><div align=center><small>Current Risk<br>(Before PPE)</small></div></html>", 
								"<html><div align=center><small>Exposure Potential Considering<br>All Controls and PPE</small></div></html>", 
								"<html><div align=center><small>Residual Risk<br>(With PPE)</small></div></html>", 
							   };
		 
		// the primary vector
		// contains the row data structures
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		 
		// row id's of modified fields
		// this vector gets cleared on save
		Vector<Integer> modifiedRows = new Vector<Integer>();
		 
		// the vector's index is column index
		 
		public TaskRiskAssessmentRiskRatingModel() {
			// Leaves rows empty; the rows are created only by clear or executeQuery.
			super();
		}
		
		/**
		 * Builds the same four blank route rows as clear without reading from any source, then
		 * notifies the table.
		 */
		public void executeQuery() throws Exception {

			// New vectors replace the old ones rather than being emptied, so a caller holding the
			// previous rows keeps its own copy.
			rows = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement("Skin");
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.addElement(newRow);
			newRow = new Vector<Object>();
			newRow.addElement("Inhalation");
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.addElement(newRow);
			newRow = new Vector<Object>();
			newRow.addElement("Eyes");
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.addElement(newRow);
			newRow = new Vector<Object>();
			newRow.addElement("Ingestion");
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.addElement(newRow);

			// A null event makes the JTable treat the whole structure as changed, so it clears its
			// selection and recreates its columns; any exception a listener throws is swallowed.
			try { fireTableChanged(null); } catch (Exception e) { }
			
			// Reset again after the event so that nothing a listener wrote while handling it
			// counts as a user edit.
			modifiedRows = new Vector<Integer>();
			
		}
		 
		/**
		 * Resets to four rows whose first cell names the route and whose other seven cells are
		 * null.
		 */
		public void clear() {
			
			rows = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement("Skin");
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.addElement(newRow);
			newRow = new Vector<Object>();
			newRow.addElement("Inhalation");
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.addElement(newRow);
			newRow = new Vector<Object>();
			newRow.addElement("Eyes");
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.addElement(newRow);
			newRow = new Vector<Object>();
			newRow.addElement("Ingestion");
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.addElement(newRow);

			// The table rebuilds its columns on this null event, which is why the panel's clear
			// reapplies sizes and renderers afterwards.
			try { fireTableChanged(null); } catch (Exception e) { }
			
			modifiedRows = new Vector<Integer>();
		}
		 
		public void addRow(int rowId) {
		}
		 
		public void deleteRow(int rowId) throws Exception {
		}
		 
		/**
		 * Marks everything as saved by dropping the modified-row list.
		 */
		public void save() throws Exception {
			
			// clear after updating
			modifiedRows = new Vector<Integer>();
			
		}
		 
		public int getColumnCount() {
			return columnNames.length;
		}
		 
		public int getRowCount() {
			return rows.size();
		}
		 
		/**
		 * Falls back to an empty title for a null entry; an index outside 0 to 7 throws.
		 */
		public String getColumnName(int column) {
			
			if (columnNames[column] != null) {
				
				return columnNames[column];
				
			} else {
				
				return "";
				
			}
		}
		 
		/**
		 * All eight columns report String, so the table uses its String renderer and editor
		 * wherever none is set per column; any other index gets Object.
		 */
		public Class getColumnClass(int column) {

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
		 * Only the two exposure-potential columns accept edits, and the same index is editable on
		 * all four rows.
		 */
		public boolean isCellEditable(int row, int column) {

			if (column == exposurePotentialAfterControlsColumn ||
				column == exposurePotentialAfterControlsAndPPEColumn) 
				return true;
			
			return false;
			
		}
		 
		/**
		 * Row and column index straight into the vectors; an index past either bound throws, which
		 * includes any row before clear has run.
		 */
		public Object getValueAt(int aRow, int aColumn) {
			
			// get the row vector
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
			
		}
		 
		/**
		 * Stores the value, fires a cell update, and for columns 4 and 6 also rewrites the
		 * dependent risk column through a nested call.
		 */
		public void setValueAt(Object value, int row, int column) {
			
			if (column == exposurePotentialAfterControlsColumn || 
				column == exposurePotentialAfterControlsAndPPEColumn) {
				// Each row is recorded at most once, however many times it is edited.
				if (modifiedRows.indexOf(new Integer(row)) < 0) {
	
					modifiedRows.addElement(new Integer(row));

				}
			}
			
			// get the row vector
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			// The derived cell below is computed after this write so that it reads the new
			// exposure value.
			dataRow.setElementAt(value, column);
			 
			// update the specific cell
			fireTableCellUpdated(row, column);
			
			// additionally also update the Current Risk (Before PPE) column
			if (column == exposurePotentialAfterControlsColumn) {
					
				// Current risk before PPE equals after-controls exposure multiplied by the SIEI
				// rating value; for example, exposure "3" with rating value "2" stores the text
				// for 6.
				LightNumberField exposurePotential = new LightNumberField();
				LightNumberField sieiRating = new LightNumberField();
				LightNumberField residualRisk = new LightNumberField();

				// Any exception from casting or parsing a cell is swallowed, so a blank or
				// unparsable cell leaves the field at the number a new LightNumberField starts
				// with.
				try {exposurePotential.setNumber((String)getValueAt(row, exposurePotentialAfterControlsColumn));} catch (Exception e) { }
				try {sieiRating.setNumber((String)getValueAt(row, highestChemicalSIEIRatingValueColumn));} catch (Exception e) { }
				residualRisk.setNumber(exposurePotential.getNumber() * sieiRating.getNumber());

				// The nested call writes column 5, which is neither tracked nor derived from, so
				// the recursion stops after one level.
				setValueAt(residualRisk.getText(), row, currentRiskBeforePPEColumn);
				 
			}
			
			// additionally also update the Residual Risk (With PPE) column
			if (column == exposurePotentialAfterControlsAndPPEColumn) {
					
				// Residual risk with PPE uses the same product, but with the
				// after-controls-and-PPE exposure, and is stored as "score, band label".
				LightNumberField exposurePotential = new LightNumberField();
				LightNumberField sieiRating = new LightNumberField();
				int residualRisk = 0;
				String residualRiskDescription = "";

				try {exposurePotential.setNumber((String)getValueAt(row, exposurePotentialAfterControlsAndPPEColumn));} catch (Exception e) { }
				try {sieiRating.setNumber((String)getValueAt(row, highestChemicalSIEIRatingValueColumn));} catch (Exception e) { }
				residualRisk = exposurePotential.getNumber() * sieiRating.getNumber();

				// Bands: 1-2 Low, 3-4 Medium Low, 5-9 Medium High, 10-16 High; for example, 4
				// times 3 gives "12, High - Unacceptable". The renderer colours by the same
				// thresholds, so change both together.
				if (residualRisk > 0) {
					
					if (residualRisk <= 2) 			residualRiskDescription = residualRisk + ", Low - Broadly Acceptable";
					else if (residualRisk <= 4) 	residualRiskDescription = residualRisk + ", Medium Low - Tolerable";
					else if (residualRisk <= 9) 	residualRiskDescription = residualRisk + ", Medium High - Undesirable";
					else if (residualRisk <= 16) 	residualRiskDescription = residualRisk + ", High - Unacceptable";

				}

				// A product of 0 or less, or above 16, leaves the cell empty, and the renderer
				// then shows the table background.
				setValueAt(residualRiskDescription, row, residualRiskWithPPEColumn);
				 
			}
			
		}

		/**
		 * Any tracked row counts; the list never holds row numbers for columns other than 4 and 6.
		 */
		public boolean modified() {
			
			if (modifiedRows.isEmpty()) {
				
				return false;
				
			} else {
				
				return true;
				
			}
			
		}
		
		/**
		 * The number is converted to text once and the same text goes into every row.
		 */
		public void setOverallExposurePotential(int overallExposurePotential) {
			
			LightNumberField num = new LightNumberField();
			num.setNumber(overallExposurePotential);
			
			for (int rowId = 0; rowId < rows.size(); rowId++) {
			
				setValueAt(num.getText(), rowId, exposurePotentialBeforeControlsColumn);
				
			}
			
		}
		
		/**
		 * Converts each route's SIEI code into a numeric rating value, namely its position in
		 * Params.sieiCodes, and stores both code and value.
		 */
		public void setSIEI(String skinRating, String inhalationRating, String eyesRating, String ingestionRating) {
			
			LightNumberField skinRatingValue = new LightNumberField();
			// Linear search that stops at the first match; a code at index 3 gives the value 3.
			// With no match setNumber is never called, and the field keeps its starting number.
			for (int i = 0; i < Params.sieiCodes.length; i++) {

				if (Params.sieiCodes[i].equals(skinRating)) {

					skinRatingValue.setNumber(i);
					break;

				}
			} 
			
			LightNumberField inhalationRatingValue = new LightNumberField();
			for (int i = 0; i < Params.sieiCodes.length; i++) {

				if (Params.sieiCodes[i].equals(inhalationRating)) {

					inhalationRatingValue.setNumber(i);
					break;

				}
			} 
			
			LightNumberField eyesRatingValue = new LightNumberField();
			for (int i = 0; i < Params.sieiCodes.length; i++) {

				if (Params.sieiCodes[i].equals(eyesRating)) {

					eyesRatingValue.setNumber(i);
					break;

				}
			} 
			
			LightNumberField ingestionRatingValue = new LightNumberField();
			for (int i = 0; i < Params.sieiCodes.length; i++) {

				if (Params.sieiCodes[i].equals(ingestionRating)) {

					ingestionRatingValue.setNumber(i);
					break;

				}
			} 
		
			// Rows 0 to 3 are fixed as skin, inhalation, eyes, ingestion, so the arguments map to
			// rows by position.
			setValueAt(skinRating, 0, highestChemicalSIEIRatingColumn);
			setValueAt(inhalationRating, 1, highestChemicalSIEIRatingColumn);
			setValueAt(eyesRating, 2, highestChemicalSIEIRatingColumn);
			setValueAt(ingestionRating, 3, highestChemicalSIEIRatingColumn);
			
			// Writing the value column does not recompute columns 5 or 7; those update only when
			// an exposure column is next written.
			setValueAt(skinRatingValue.getText(), 0, highestChemicalSIEIRatingValueColumn);
			setValueAt(inhalationRatingValue.getText(), 1, highestChemicalSIEIRatingValueColumn);
			setValueAt(eyesRatingValue.getText(), 2, highestChemicalSIEIRatingValueColumn);
			setValueAt(ingestionRatingValue.getText(), 3, highestChemicalSIEIRatingValueColumn);
			
			// clear out the modified rows vector
			modifiedRows = new Vector<Integer>();

		}
		
		/**
		 * Writes row 0's after-controls cell, which also recomputes its current risk, then drops
		 * the modified mark because this is a programmatic load.
		 */
		public void setSkinExposurePotential(int exposurePotentialVal) {
		
			LightNumberField exposurePotential = new LightNumberField();
			exposurePotential.setNumber(exposurePotentialVal);
			
			// Goes through setValueAt, not the row vector, so the current-risk cell is derived and
			// the table repainted.
			setValueAt(exposurePotential.getText(), 0, exposurePotentialAfterControlsColumn);

			// clear out the modified rows vector
			modifiedRows = new Vector<Integer>();

		}
		
		public void setInhalationExposurePotential(int exposurePotentialVal) {
			
			LightNumberField exposurePotential = new LightNumberField();
			exposurePotential.setNumber(exposurePotentialVal);
			
			setValueAt(exposurePotential.getText(), 1, exposurePotentialAfterControlsColumn);

			// clear out the modified rows vector
			modifiedRows = new Vector<Integer>();

		}
		
		public void setEyesExposurePotential(int exposurePotentialVal) {
			
			LightNumberField exposurePotential = new LightNumberField();
			exposurePotential.setNumber(exposurePotentialVal);
			
			setValueAt(exposurePotential.getText(), 2, exposurePotentialAfterControlsColumn);

			// clear out the modified rows vector
			modifiedRows = new Vector<Integer>();

		}
		
		public void setIngestionExposurePotential(int exposurePotentialVal) {
			
			LightNumberField exposurePotential = new LightNumberField();
			exposurePotential.setNumber(exposurePotentialVal);
			
			setValueAt(exposurePotential.getText(), 3, exposurePotentialAfterControlsColumn);

			// clear out the modified rows vector
			modifiedRows = new Vector<Integer>();

		}
		
		/**
		 * Reads row 0's after-controls cell; a blank or unparsable cell yields the number a new
		 * LightNumberField starts with.
		 */
		public int getSkinExposurePotential() {
			
			LightNumberField exposurePotential = new LightNumberField();
			try {exposurePotential.setNumber((String)getValueAt(0, exposurePotentialAfterControlsColumn));} catch (Exception e) { }

			return exposurePotential.getNumber();
			
		}
		
		public int getInhalationExposurePotential() {
			
			LightNumberField exposurePotential = new LightNumberField();
			try {exposurePotential.setNumber((String)getValueAt(1, exposurePotentialAfterControlsColumn));} catch (Exception e) { }

			return exposurePotential.getNumber();
			
		}
		
		public int getEyesExposurePotential() {
			
			LightNumberField exposurePotential = new LightNumberField();
			try {exposurePotential.setNumber((String)getValueAt(2, exposurePotentialAfterControlsColumn));} catch (Exception e) { }

			return exposurePotential.getNumber();
			
		}
		
		public int getIngestionExposurePotential() {
			
			LightNumberField exposurePotential = new LightNumberField();
			try {exposurePotential.setNumber((String)getValueAt(3, exposurePotentialAfterControlsColumn));} catch (Exception e) { }

			return exposurePotential.getNumber();
			
		}
		
		/**
		 * Writes row 0's after-PPE exposure and so recomputes its residual risk; the modified list
		 * is then emptied.
		 */
		public void setSkinExposurePotentialAfterPPE(int exposurePotentialAfterPPEVal) {
			
			LightNumberField exposurePotentialAfterPPE = new LightNumberField();
			exposurePotentialAfterPPE.setNumber(exposurePotentialAfterPPEVal);
			
			setValueAt(exposurePotentialAfterPPE.getText(), 0, exposurePotentialAfterControlsAndPPEColumn);

			// clear out the modified rows vector
			modifiedRows = new Vector<Integer>();

		}
		
		public void setInhalationExposurePotentialAfterPPE(int exposurePotentialAfterPPEVal) {
			
			LightNumberField exposurePotentialAfterPPE = new LightNumberField();
			exposurePotentialAfterPPE.setNumber(exposurePotentialAfterPPEVal);
			
			setValueAt(exposurePotentialAfterPPE.getText(), 1, exposurePotentialAfterControlsAndPPEColumn);

			// clear out the modified rows vector
			modifiedRows = new Vector<Integer>();

		}
		
		public void setEyesExposurePotentialAfterPPE(int exposurePotentialAfterPPEVal) {
			
			LightNumberField exposurePotentialAfterPPE = new LightNumberField();
			exposurePotentialAfterPPE.setNumber(exposurePotentialAfterPPEVal);
			
			setValueAt(exposurePotentialAfterPPE.getText(), 2, exposurePotentialAfterControlsAndPPEColumn);

			// clear out the modified rows vector
			modifiedRows = new Vector<Integer>();

		}
		
		public void setIngestionExposurePotentialAfterPPE(int exposurePotentialAfterPPEVal) {
			
			LightNumberField exposurePotentialAfterPPE = new LightNumberField();
			exposurePotentialAfterPPE.setNumber(exposurePotentialAfterPPEVal);
			
			setValueAt(exposurePotentialAfterPPE.getText(), 3, exposurePotentialAfterControlsAndPPEColumn);

			// clear out the modified rows vector
			modifiedRows = new Vector<Integer>();

		}
		
		/**
		 * Parsing errors are swallowed in the same way as in the before-PPE getters.
		 */
		public int getSkinExposurePotentialAfterPPE() {
			
			LightNumberField exposurePotentialAfterPPE = new LightNumberField();
			try {exposurePotentialAfterPPE.setNumber((String)getValueAt(0, exposurePotentialAfterControlsAndPPEColumn));} catch (Exception e) { }

			return exposurePotentialAfterPPE.getNumber();
			
		}
		
		public int getInhalationExposurePotentialAfterPPE() {
			
			LightNumberField exposurePotentialAfterPPE = new LightNumberField();
			try {exposurePotentialAfterPPE.setNumber((String)getValueAt(1, exposurePotentialAfterControlsAndPPEColumn));} catch (Exception e) { }

			return exposurePotentialAfterPPE.getNumber();
			
		}
		
		public int getEyesExposurePotentialAfterPPE() {
			
			LightNumberField exposurePotentialAfterPPE = new LightNumberField();
			try {exposurePotentialAfterPPE.setNumber((String)getValueAt(2, exposurePotentialAfterControlsAndPPEColumn));} catch (Exception e) { }

			return exposurePotentialAfterPPE.getNumber();
			
		}
		
		public int getIngestionExposurePotentialAfterPPE() {
			
			LightNumberField exposurePotentialAfterPPE = new LightNumberField();
			try {exposurePotentialAfterPPE.setNumber((String)getValueAt(3, exposurePotentialAfterControlsAndPPEColumn));} catch (Exception e) { }

			return exposurePotentialAfterPPE.getNumber();
			
		}
		
	}
	 
	/**
	 * Colours the residual-risk cell by the score before the first comma in its text, using the
	 * inherited label and labelPanel.
	 */
	class ResidualRiskTableCellRenderer extends MyDefaultCellRenderer {

		public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
						
			// The model stores text in this column, so the value is cast to String.
			String s = (String)value;

			int residualRiskValue = 0;
			
			if (s != null && !s.equals("")) {
				
				// The comma must have at least one character before it; for example, "6, Medium
				// High - Undesirable" yields 6, while text without a comma yields 0.
				int idx = s.indexOf(",");
				if (idx > 0) {
					
					residualRiskValue = Integer.parseInt(s.substring(0, idx));

				}
			
			}
			
			// The unselected branch uses the table's normal foreground colour.
			if (!isSelected && !hasFocus) {
				
				label.setForeground(table
						.getForeground());
				labelPanel.setForeground(table
						.getForeground());
				
				// 0 or less shows no band; 1-2 green, 3-4 yellow, 5-9 orange, 10-16 red; anything
				// above 16 falls back to the table background.
				if (residualRiskValue <= 0) {
									
					label.setBackground(table
							.getBackground());
					labelPanel.setBackground(table
							.getBackground());
					
				} else if (residualRiskValue <= 2) { 
					
					// broadly acceptable
					label.setBackground(new Color(0, 176, 80)); // green
					labelPanel.setBackground(new Color(0, 176, 80));
					
				} else if (residualRiskValue <= 4) {
					
					// tolerable
					label.setBackground(new Color(255, 255, 0)); // yellow
					labelPanel.setBackground(new Color(255, 255, 0));
					
				} else if (residualRiskValue <= 9) {
					
					// undesirable
					label.setBackground(new Color(255, 192, 0)); // orange
					labelPanel.setBackground(new Color(255, 192, 0));
					
				} else if (residualRiskValue <= 16) {
					
					// unacceptable
					label.setBackground(new Color(255, 0, 0)); // red
					labelPanel.setBackground(new Color(255, 0, 0));
					
				} else {

					label.setBackground(table
							.getBackground());
					labelPanel.setBackground(table
							.getBackground());
					
				}

			} else {

				// When the cell is selected or focused, only the foreground changes; the band
				// colours are the same, so the risk colour stays visible under selection.
				label.setForeground(table
						.getSelectionForeground());
				labelPanel.setForeground(table
						.getSelectionForeground());
				
				if (residualRiskValue <= 0) {
									
					label.setBackground(table
							.getBackground());
					labelPanel.setBackground(table
							.getBackground());
					
				} else if (residualRiskValue <= 2) { 
					
					// broadly acceptable
					label.setBackground(new Color(0, 176, 80)); // green
					labelPanel.setBackground(new Color(0, 176, 80));
					
				} else if (residualRiskValue <= 4) {
					
					// tolerable
					label.setBackground(new Color(255, 255, 0)); // yellow
					labelPanel.setBackground(new Color(255, 255, 0));
					
				} else if (residualRiskValue <= 9) {
					
					// undesirable
					label.setBackground(new Color(255, 192, 0)); // orange
					labelPanel.setBackground(new Color(255, 192, 0));
					
				} else if (residualRiskValue <= 16) {
					
					// unacceptable
					label.setBackground(new Color(255, 0, 0)); // red
					labelPanel.setBackground(new Color(255, 0, 0));
					
				} else {

					label.setBackground(table
							.getBackground());
					labelPanel.setBackground(table
							.getBackground());
					
				}
				
			}

			// The full text, score and label, is shown; null is shown as empty.
			label.setText(value == null ? "" : value.toString());
			
			// The panel is returned rather than the label, so the background set on both fills the
			// whole cell.
			return labelPanel;
			
		}
		
	} 
	
}
