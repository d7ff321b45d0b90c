/*
 * Holds a row of four Pictogram slots, shown as buttons when the panel is editable and as labels
 * otherwise, and stores their filenames for one PPEID and element name. add fills the first empty
 * slot and clear empties all of them. modified reports whether any slot has changed, and save
 * rewrites the database rows from the current slots.
 */
package com.welrira.coshh;

import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.FlowLayout;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JPanel;

class PictogramPanel extends JPanel {
	private JFrame parentFrame;
	private boolean editable;
	private Pictogram[] pictograms = new Pictogram[4];

	PictogramPanel(JFrame parentFrame, boolean editable) {
		this.parentFrame = parentFrame;
		this.editable = editable;
		setBackground(Color.WHITE);
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		for (int i = 0; i < pictograms.length; i++) {
			pictograms[i] = new Pictogram(this.parentFrame, this.editable);
			if (this.editable) {
				add(pictograms[i].getButton());
			} else {
				add(pictograms[i].getLabel());
			}
		}
	}

	public Pictogram[] getPictograms() {
		return pictograms;
	}
	
	/**
	 * Slots with a null or empty filename count as empty. If all four are filled, the filename is
	 * dropped without an error.
	 */
	public void add(String filename) {
		// Set the next clear pictogram
		for (int i = 0; i < pictograms.length; i++) {
			if (pictograms[i].getFilename() == null ||
				pictograms[i].getFilename().equals("")) {
				pictograms[i].setFilename(filename);
				break;
			}
		}
	}

	public void clear() {
		for (int i = 0; i < pictograms.length; i++) {
			pictograms[i].setFilename(null);
		}
	}

	public void save(long PPEID, String elementName) throws Exception {
		// A read-only panel never writes to the database.
		if (!editable ) {
			return;
		}
		// Existing rows for this PPEID and element are deleted first, so the inserts below replace
		// the whole set instead of adding to it.
		String saveStatement = " delete from tblPPEPictogram" +
		                       " where  PPEID = " + PPEID + 
		                       " and    ElementName = '" + StringManager.SQLStringFormat(elementName) + "'";

		int ID = 0;
		try {
			Params.db_statement.executeUpdate(saveStatement);
			for (int i = 0; i < pictograms.length; i++) {
				if (pictograms[i].getFilename() != null && !pictograms[i].getFilename().equals("")) {
					// ID counts only filled slots, so gaps are closed up: slots [a, empty, b,
					// null] are saved as a with ID 1 and b with ID 2.
					ID++;

					String pictogramFile = "'" + StringManager.SQLStringFormat(pictograms[i].getFilename()) + "'";
					saveStatement = " insert into tblPPEPictogram" +
									"   (PPEID," +
									"    ElementName," +
					                "    ID," +
					                "    PictogramFile)" +
					                " values (" + PPEID +
					                ",'" + StringManager.SQLStringFormat(elementName) + "'" +
					                "," + ID +
					                "," + pictogramFile + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}
				// The modified flag is cleared for every slot the loop reaches, empty ones
				// included.
				pictograms[i].setModified(false);
			}
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Every slot is checked without stopping early, and the result is true if any one of them
	 * reports a change.
	 */
	public boolean modified() {
		boolean modified = false;
		for (int i = 0; i < pictograms.length; i++) {
			if (pictograms[i].modified()) {
				modified = true;
			}
		}
		return modified;
	}
}
