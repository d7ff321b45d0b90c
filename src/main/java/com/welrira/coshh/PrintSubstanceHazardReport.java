/*
 * Shows a non-modal dialog for choosing a substance and printing its hazard report. Substance
 * names and alias names are loaded before the dialog is built, then merged, sorted and kept
 * alongside their IDs, with a blank first entry for no selection; if loading fails, an error is
 * shown and the dialog opens anyway. Print turns the chosen name into an ID, reads the final stage
 * parameter, and hands both to the report runner.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintSubstanceHazardReport {
	private AutoCompleteComboBox 		substance 		= new AutoCompleteComboBox(new Vector<String>());
	private EscapeDialog 				dialog;
	private JButton 					print 	   		= new JButton("Print");
	/**
	 * The two vectors line up by index, so substanceNames.elementAt(i) names the substance whose
	 * ID is substanceIDs.elementAt(i). Index 0 pairs the blank name with ID 0.
	 */
	private Vector<Long> substanceIDs = new Vector<Long>();
	private Vector<String> substanceNames = new Vector<String>();

	public PrintSubstanceHazardReport() {
		super();
		createDialog();
	}
	private void createDialog() {
		try {
			getSubstances();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		dialog = new EscapeDialog(Params.frame, "Substance Hazard Report", false);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {}
			public void windowClosing(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
		});
		print.setMnemonic('P');
		// Whether previewReport returns or throws, the button cursor goes back to normal. Thrown
		// messages, such as the prompt to select a substance, appear in an error box owned by the
		// dialog.
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					print.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					previewReport();
					print.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					print.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);		
				}
			}
		});
		
		substance.setEditable(true);
		substance.setBackground(Color.white);
		substance.setStrict(true);
		JPanel substancePanel = new JPanel();
		substancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		substancePanel.add(substance);
				
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
		labelsPanel.add(new JLabel("Substance: "));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
		fieldsPanel.add(substancePanel);
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);
		detailPanel.setBorder(new EmptyBorder(10,10,10,10));
				
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(print, BorderLayout.NORTH);
		buttonPanel.setBorder(new EmptyBorder(10,10,10,10));
		
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(buttonPanel, BorderLayout.EAST);
		dialog.pack();
		// Only the size used for centring is capped; the packed dialog keeps its own size.
		Dimension    screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension    dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height/2;
		}
		if (dialogSize.width  > screenSize.width) {  
			dialogSize.width  = screenSize.width;
		}
		dialog.setLocation((screenSize.width  - dialogSize.width)/2, 
			               (screenSize.height - dialogSize.height)/2);
		dialog.setVisible(true);
	}
	private void getSubstances() throws Exception {
		substanceIDs.removeAllElements();		
		substanceNames.removeAllElements();
		substanceIDs.addElement(new Long(0));
		substanceNames.addElement("");
		
		Vector<Long> IDs = new Vector<Long>();
		Vector<String> names = new Vector<String>();
		Vector<String> sortedNames = new Vector<String>();
		
		String query = " select ID," +
		               "\t Name" +
		               " from\t tblSubstance" +
		               " order by Name";
	
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				long substanceID = resultSet.getLong(1);
				String substanceName = resultSet.getString(2);
				if (substanceName != null) substanceName = substanceName.trim();
				IDs.addElement(new Long(substanceID));
				names.addElement(substanceName);
				sortedNames.addElement(substanceName);
			}
			resultSet.close();	
			
			// Alias names are added with the substance ID they refer to, so picking an alias
			// prints the report for that substance.
			query = " select SubstanceID," +
						               "\t Name" +
						               " from\t tblSubstanceAlias" +
						               " order by Name";			
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				long substanceID = resultSet.getLong(1);
				String substanceName = resultSet.getString(2);
				if (substanceName != null) substanceName = substanceName.trim();
				IDs.addElement(new Long(substanceID));
				names.addElement(substanceName);
				sortedNames.addElement(substanceName);
			}
			resultSet.close();	
			
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// IDs are matched by the first index of each name in the unsorted list. Substance rows (4,
		// Toluene) and (2, Ethanol) with alias (4, Methylbenzene) give names [blank, Ethanol,
		// Methylbenzene, Toluene] and IDs [0, 2, 4, 4]. Duplicate names all take the ID of the
		// first one read.
		Collections.sort(sortedNames);
		
		for (int i=0; i<sortedNames.size(); i++) {
			String name = sortedNames.elementAt(i);
			int idx = names.indexOf(name);
			long ID = IDs.elementAt((int)idx).longValue();
			substanceIDs.addElement(new Long(ID));
			substanceNames.addElement(name);
		}

		substance.setDataList(substanceNames);
		substance.setPreferredSize(new Dimension(320, 21));
	}

	/**
	 * Returns 0 when the name is not in the list.
	 */
	private long getSubstanceID(String substanceName) {
		Long substanceID = new Long(0);
		int i = substanceNames.indexOf(substanceName);
		if (i>=0) {
			substanceID = substanceIDs.elementAt(i);
		}
		return substanceID.longValue();
	}

	private void previewReport() throws Exception {
		
		int substanceID = 0;
		int finalStageID = 0;
		
		// The blank entry at index 0 means nothing is selected.
		if (substance.getSelectedIndex() == 0) {
			substance.requestFocus();
			throw new Exception("Select a substance");
		}

		// The ID is narrowed from long to int to match the report call.
		substanceID = (int)getSubstanceID((String)substance.getSelectedItem());
		
	    String query = " select FinalStageID" + 
	    			   " from   tblParameters" +
	    			   " where  ID = 1";
	
	    try {
	    	ResultSet resultSet = Params.db_statement.executeQuery(query);
	    	if (resultSet.next()) {
	    		finalStageID = resultSet.getInt(1);
	    	}
	    	resultSet.close();
	    } catch (SQLException ex) {
	    	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
		
		// A zero final stage, whether from a missing parameters row 1 or a stored 0, stops the
		// report before it runs.
		if (finalStageID == 0) {
			throw new Exception("No final stage parameter found");
		}

		Params.crystalReport.runSubstanceHazardReport(substanceID, finalStageID, 1, "");			
	}
}
