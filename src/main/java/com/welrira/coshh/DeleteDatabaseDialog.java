package com.welrira.coshh;

import com.welrira.coshh.dataxfer.DataTable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Clears down the database after a confirmation: the records of every data table are deleted,
 * while the system tables stay so that the program still starts and users can still log on.
 */
class DeleteDatabaseDialog {

	private static final String title = "COSHH - Clear Down Database";

	/**
	 * The tables of Params.getDataTables() that are kept: database version, system and security
	 * parameters, parameters, ID counters, users, user types, user activity, menu access and
	 * shortcuts.
	 */
	private static final String[] systemTables = {
		"tblDatabaseVersion",
		"tblSystemParameters",
		"tblSecurityParameters",
		"tblNextID",
		"tblUserType",
		"tblUser",
		"tblUserActivity",
		"tblMenuShortcuts",
		"tblMenuAccess",
		"tblParameters"};

	/**
	 * The report selection tables, which getDataTables leaves out but which are cleared as well.
	 */
	private static final String[] reportTables = {
		"tblAssessmentReport",
		"tblTaskRiskAssessmentReport"};

	DeleteDatabaseDialog(){

		int option = JOptionPane.showConfirmDialog(Params.frame,
			"All substances, phrases, workplaces, activities, stages, workgroups, protective equipment,\n" +
			"OEL substances, assessments and task risk assessments will be deleted.\n" +
			"Users, security and system parameters are kept.\n\n" +
			"Do you want to clear down the database?",
			title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any answer other than Yes cancels, including closing the confirmation window.
		if(option != JOptionPane.YES_OPTION){
			return;
		}

		try{
			deleteDatabase();
			JOptionPane.showMessageDialog(Params.frame, "The database has been cleared down", title, JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception ex){
			// On failure deleteDatabase has already rolled back, so no table has been cleared.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Deletes the records of the report tables and of every data table that is not a system table,
	 * child tables before the tables they refer to, in one transaction on Params.db. The process
	 * workplace and final stage of the kept parameters are set back to 0 (not set), as their rows
	 * are gone.
	 */
	static void deleteDatabase() throws Exception {

		// The report tables come first in the delete order, ahead of every data table.
		Vector<String> tables = new Vector<String>();
		for(int table = 0; table < reportTables.length; table++){
			tables.addElement(reportTables[table]);
		}
		// getDataTables lists parents before their children, so it is walked backwards.
		Vector<DataTable> dataTables = Params.getDataTables();
		for(int table = dataTables.size() - 1; table >= 0; table--){
			String tableName = dataTables.elementAt(table).getTableName();
			boolean systemTable = false;
			for(int system = 0; system < systemTables.length; system++){
				// Names are compared ignoring case, so a table still counts as a system table
				// whatever case getDataTables gives its name.
				if(systemTables[system].equalsIgnoreCase(tableName)){
					systemTable = true;
				}
			}
			if(!systemTable){
				tables.addElement(tableName);
			}
		}

		Statement statement = null;
		PreparedStatement parameters = null;
		try{
			statement = Params.db.createStatement();
			for(int table = 0; table < tables.size(); table++){
				statement.executeUpdate("delete from " + tables.elementAt(table));
			}
			// This update has no where clause, so every row of tblParameters is reset.
			parameters = Params.db.prepareStatement("update tblParameters set ProcessWorkplaceID = ?, FinalStageID = ?");
			parameters.setInt(1, 0);
			parameters.setInt(2, 0);
			parameters.executeUpdate();
			// The deletes and the parameter reset are committed together, so either the whole
			// clear-down is kept or none of it is.
			Params.db.commit();
		}
		catch(SQLException ex){
			// A failure during rollback is ignored so that the original error is the one reported.
			try{Params.db.rollback();} catch(SQLException s) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		finally{
			if(statement != null){
				try{statement.close();} catch(SQLException e) {}
			}
			if(parameters != null){
				try{parameters.close();} catch(SQLException e) {}
			}
		}
	}

}
