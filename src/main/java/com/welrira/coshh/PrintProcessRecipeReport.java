/*
 * Opens a non-modal dialog where the user picks a substance by name and prints a process recipe
 * report for it. The constructor loads the substance list before it builds the dialog, so the
 * combo box has its data when it is shown; if loading fails, the error is reported and the dialog
 * still opens. Names from the substance table and its alias table are merged into one sorted list,
 * whose index 0 is a blank entry meaning no choice. Pressing Print maps the chosen name back to an
 * ID, reads the process workplace and final stage parameters, and passes them to the report
 * runner.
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

public class PrintProcessRecipeReport {
	private AutoCompleteComboBox 		substance 		= new AutoCompleteComboBox(new Vector<String>());
	private EscapeDialog 				dialog;
	private JButton 					print 	   		= new JButton("Print");
	/**
	 * substanceIDs and substanceNames are parallel: the ID at each index belongs to the name at
	 * the same index, and index 0 pairs ID 0 with the blank name.
	 */
	private Vector<Long> substanceIDs = new Vector<Long>();
	private Vector<String> substanceNames = new Vector<String>();

	public PrintProcessRecipeReport() {
		super();
		createDialog();
	}
	private void createDialog() {
		try {
			getSubstances();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		dialog = new EscapeDialog(Params.frame, "Process Recipe Report", false);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {}
			public void windowClosing(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
		});
		print.setMnemonic('P');
		// The wait cursor is reset on both the normal path and the error path. Any failure,
		// including the missing-selection check, is shown as an error message owned by the dialog.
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
		// The size checks only change the local copy used to centre the dialog; the dialog keeps
		// the size that pack gave it.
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
			
			// Alias rows carry the ID of the substance they name, so each alias becomes its own
			// list entry pointing at that substance.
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

		// Each sorted name gets the ID recorded at its first occurrence in the unsorted list. For
		// substances (3, Xylene) and (7, Acetone) plus alias (3, Dimethylbenzene), the lists end
		// as names [blank, Acetone, Dimethylbenzene, Xylene] and IDs [0, 7, 3, 3]. If a name
		// appears twice, every copy gets the ID of the first one read.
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
	 * Looks up the first matching name; a name that is not in the list yields 0.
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
		int activitySubstanceID = 0;
		int processWorkplaceID = 0;
		int finalStageID = 0;
		
		// Index 0 is the blank entry added in getSubstances, so it means no substance has been
		// chosen.
		if (substance.getSelectedIndex() == 0) {
			substance.requestFocus();
			throw new Exception("Select a substance");
		}

		// The long ID is narrowed to int for the report call.
		substanceID = (int)getSubstanceID((String)substance.getSelectedItem());
		
	    String query = " select ProcessWorkplaceID," +
	    			   "        FinalStageID" + 
	    			   " from   tblParameters" +
	    			   " where  ID = 1";
	
	    try {
	    	ResultSet resultSet = Params.db_statement.executeQuery(query);
	    	if (resultSet.next()) {
	    		processWorkplaceID = resultSet.getInt(1);
	    		finalStageID = resultSet.getInt(2);
	    	}
	    	resultSet.close();
	    } catch (SQLException ex) {
	    	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
		
		// Zero here means either that there is no parameters row with ID 1 or that the stored
		// value is 0; either case stops the report.
		if (processWorkplaceID == 0) {
			throw new Exception("No process workplace parameter found");
		}
		if (finalStageID == 0) {
			throw new Exception("No final stage parameter found");
		}

		// The query only tests whether the substance is linked to any activity of the process
		// workplace. If a row comes back, activitySubstanceID takes the substance ID; otherwise it
		// stays 0.
		query = " select 0" +
				" from   tblSubstanceWorkplaceActivity" +
				" where  SubstanceID = " + substanceID +
				" and    WorkplaceActivityID in (" +
				"   select ID" +
				"   from   tblWorkplaceActivity" +
				"   where  WorkplaceID = " + processWorkplaceID + 
				")";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				activitySubstanceID = substanceID;
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		Params.crystalReport.runProcessRecipeReport(substanceID, activitySubstanceID, processWorkplaceID, finalStageID, 1, "");			
	}
}
