/*
 * Shows one workplace record in a Swing panel: its name in an editable field, previous/next
 * buttons, and an Activities tab that WorkplaceActivity fills. find loads the Name column from
 * tblWorkplace for workplaceID and then loads activities only if the row was found. save either
 * inserts a new row under an ID from IDGenerator or updates the existing row, saves activities
 * under the same ID, and commits, rolling back on any failure. The navigation buttons call the
 * parent object by reflection: first its actionSave, then its previousRecord or nextRecord.
 * workplaceID and foundWorkplace link find, save and modified.
 */
package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

//--------------------------------------------------------------------------------
// Workplace
//--------------------------------------------------------------------------------
class Workplace extends JPanel 
{
	// References to objects in other windows
	private Object			parent;
	/**
	 * Owner window for error dialogs; it is also handed to WorkplaceActivity.
	 */
	private JFrame			parentFrame;

	// Components for Main Workplace panel
	private long						workplaceID;

	private JButton						previous	= new JButton(Images.upIcon);
	private JButton						next		= new JButton(Images.downIcon);

	/**
	 * Holds the workplace name; it is both the display and the only edited column of tblWorkplace.
	 */
	private TextField					name;

	// Tab panels
	private WorkplaceActivity			activities;

	// Set once the workplace exists in the database
	private boolean		foundWorkplace = false;


	//--------------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------------
	Workplace(Object p, JFrame f) 
	{
		// The parent must expose public no-argument actionSave, previousRecord and nextRecord
		// methods, because they are looked up by name at run time.
		parent 		= p;
		parentFrame	= f;

		name		= new TextField(25);
		
		// Created before setupPanel runs, because setupPanel places it in the tab pane.
		activities	= new WorkplaceActivity(this,parentFrame);

		setupPanel();
	}


	//--------------------------------------------------------------------------------
	// setup the labels and data fields for the main Workplace panel and the activities tab
	//--------------------------------------------------------------------------------
	private void setupPanel() 
	{
		// setup navigation button panel ------------------------------------------------
		previous.setPreferredSize(new Dimension(22,22));
		previous.setMaximumSize(new Dimension(22,22));
		previous.setToolTipText("Previous record");
		// Saving comes before moving, so if the save throws, the move is skipped and only the
		// error message is shown.
		previous.addActionListener( new ActionListener() {
		    public void actionPerformed( ActionEvent ae ) {
				try {
					actionSave();
					previousRecord();
				}       catch (Exception ex) {
					// The message is the one from the parent's own exception, because actionSave
					// unwraps InvocationTargetException.
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE );
				}
		    }
		});
		next.setPreferredSize(new Dimension(22,22));
		next.setMaximumSize(new Dimension(22,22));
		next.setToolTipText("Next record");
		next.addActionListener( new ActionListener() {
		    public void actionPerformed( ActionEvent ae ) {
				try {
					actionSave();
					nextRecord();
				}       catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE );
				}
    		}
		});
		name.setFont(name.getFont().deriveFont(Font.PLAIN,20.0f));
		name.setForeground(Params.titleColour);
		
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));	
		navigationPanel.add(previous);
		navigationPanel.add(next);
		// A 10-pixel left gap keeps the arrow buttons apart from the name field.
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));	
		row0Panel.add(new JLabel("Name:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));	
		row1Panel.add(name);
		row1Panel.add(navigationPanel);
		
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		
		JPanel titlePanel	= new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));	
		titlePanel.add(titleBox1);
		
		// setup main name panel
		JPanel detailsPanel	= new JPanel();										
		detailsPanel.setLayout(new BorderLayout());								
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// setup layout of main panel tabs pane
		JTabbedPane workplacePane = new JTabbedPane();
		workplacePane.add("Activities", activities);
			// Main workplace panel
		setLayout(new BorderLayout(0,10));
		add(detailsPanel,BorderLayout.NORTH);
		add(workplacePane,BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}


	//--------------------------------------------------------------------------------
	// actionSave
	//--------------------------------------------------------------------------------
	private void actionSave() throws Exception 
	{
		try {
			// Null parameter types and arguments select and call the no-argument form; getMethod
			// finds only public methods.
			Class[] 	parameterTypes		= null;
			Object[]	arguments			= null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			throw(e);
		}
		catch(IllegalAccessException e) {
			throw(e);
		}
		catch(InvocationTargetException e) {
			// Rethrows the exception thrown inside the parent's method, so callers see its real
			// message rather than the reflection wrapper.
			throw((Exception)e.getCause());
		}
	}


	//--------------------------------------------------------------------------------
	// previousRecord
	//--------------------------------------------------------------------------------
	private void previousRecord() throws Exception 
	{
		try {
			Class[] 	parameterTypes		= null;
			Object[]	arguments			= null;
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			throw(e);
		}
		catch(IllegalAccessException e) {
			throw(e);
		}
		catch(InvocationTargetException e) {
			throw((Exception)e.getCause());
		}
	}


	//--------------------------------------------------------------------------------
	// nextRecord
	//--------------------------------------------------------------------------------
	private void nextRecord() throws Exception 
	{
		try {
			Class[] 	parameterTypes		= null;
			Object[]	arguments			= null;
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			throw(e);
		}
		catch(IllegalAccessException e) {
			throw(e);
		}
		catch(InvocationTargetException e) {
			throw((Exception)e.getCause());
		}
	}


	//--------------------------------------------------------------------------------
	// check mandatory fields
	//--------------------------------------------------------------------------------
	public void checkMand() throws Exception 
	{
		// Only an exactly empty name fails; a name of only spaces passes, because the text is not
		// trimmed here.
		if (name.getText().equals("")) { name.requestFocus(); throw (new Exception("Enter a workplace name")); }
	}


	//--------------------------------------------------------------------------------
	// init - clears the main panel and the activities tab
	//--------------------------------------------------------------------------------
	public void init() 
	{
		// Activities are reset by their own init, and then clear resets the ID, the buttons and
		// the name.
		activities.init();
		clear();
		name.requestFocus();
	}


	//--------------------------------------------------------------------------------
	// clear main panel and the activities tab
	//--------------------------------------------------------------------------------
	public void clear() 
	{
		// An ID of 0 marks an unsaved record; save then inserts unless a row with ID 0 already
		// exists.
		workplaceID = 0;
	
		// Both buttons stay disabled until find enables them from the caller's flags.
		previous.setEnabled(false);
		next.setEnabled(false);
		
		name.setText("");

		activities.clear();
		
		// With this false, modified compares the field against an empty name, so any typed name
		// counts as a change.
		foundWorkplace = false;
		name.requestFocus();
	}


	//--------------------------------------------------------------------------------
	// find workplace
	//--------------------------------------------------------------------------------
	public void find(long pID, boolean previousEnabled, boolean nextEnabled) throws Exception 
	{
		// clear must come first, because it zeroes workplaceID and disables the buttons that the
		// next lines set.
		clear();
		workplaceID = pID;
		previous.setEnabled(previousEnabled);
		next.setEnabled(nextEnabled);

		find();
	}


	//--------------------------------------------------------------------------------
	// find workplace
	//--------------------------------------------------------------------------------
	public void find() throws Exception 	
	{
		// Reset first, so that if no row is found the flag stays false and activities are not
		// loaded.
		foundWorkplace = false;
		
		// get details from tblWorkplace ------------------------------------------------
		String query = " select Name from\t tblWorkplace where\t ID = "+workplaceID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {							// only expecting one record from tblWorkplace
				name.setText(resultSet.getString(1));
				// Surrounding spaces are stripped from the stored name before display.
				if (!name.getText().equals("")) {name.setText(name.getText().trim());}
				foundWorkplace = true;
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			// The SQLException becomes a plain Exception whose message carries the SQL state and
			// the vendor error code, for display in a dialog.
			throw (new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode()));
		}

		// Activities are loaded only for a workplace whose row exists.
		if (foundWorkplace) {
			
			// find activities
			try {activities.find(workplaceID);} catch (Exception ex) {throw ex;}
		}
		name.requestFocus();
	}
	
	
	//--------------------------------------------------------------------------------
	// add
	//--------------------------------------------------------------------------------
	public void add() 
	{}


	//--------------------------------------------------------------------------------
	// save
	//--------------------------------------------------------------------------------
	public long save() throws Exception 
	{
		// The default is to insert; the existence check below switches this to an update.
		boolean insert = true;
		// Validation happens before any database work, so an empty name leaves the database
		// untouched and puts focus on the field.
		try {checkMand();} catch(Exception me) {throw me;}	

		// The existence check decides between insert and update, so a record that find has loaded
		// is updated in place.
		String select = "select 0 from tblWorkplace where ID = "+workplaceID;
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(select);
			if (resultSet.next()) {			// record already exists, so update it
				insert = false;
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw (new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode()));
		}

		String name = null;
		// After checkMand passes the text is never empty, so the name is always quoted and escaped
		// by SQLStringFormat here.
		if (!this.name.getText().equals("")) 	{name = "'"+StringManager.SQLStringFormat(this.name.getText())+"'";}
		
		String saveStatement = "";
		if (insert) {
			// The new ID is stored in the field before the insert, so the insert, activities.save
			// and the returned value all use it.
			try {workplaceID = IDGenerator.getID("tblWorkplace","ID");} catch(Exception ex) {throw ex;}	// get new workPlaceID

			saveStatement = " insert into tblWorkplace\t(ID,\t Name)" +
							" values ("+
							workplaceID + "," +
							name +
							")" ;
		} else {
			saveStatement = " update tblWorkplace set" +
							"    Name = "+name+
							" where"  +
							"  ID = "+workplaceID;
		}

		try {
			// The workplace row is written before the activities, which are stored under the same
			// workplaceID; a single commit follows both.
			Params.db_statement.executeUpdate(saveStatement);

			// save activities
			activities.save(workplaceID);							// pass in workplaceID

			Params.db.commit();
		}
		catch(SQLException ex) {
			// Reset everything so that it represents the database
			try{Params.db.rollback();} catch(SQLException s) {}
			// The rollback runs before the wrapped error is rethrown, so no part of this save
			// stays pending.
			throw (new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode()));
		} catch(Exception ex) {
			// Reset everything so that it represents the database
			try{Params.db.rollback();} catch(SQLException s) {}
			throw ex;
		}

		// From now on modified compares the field against the stored row rather than against an
		// empty name.
		foundWorkplace = true;
		
		// Returns the ID the record was saved under; after an insert this is the newly generated
		// one.
		return (workplaceID);
	}


	//--------------------------------------------------------------------------------
	// check if record is modified in this panel or in the activities tab
	// returns true or false on whether it is modified
	//--------------------------------------------------------------------------------
	public boolean modified() 
	{
		boolean	modifiedFlag = false;

		String name = "";
		
		// Without a loaded record the stored name stays "", so any field text that is not blank
		// counts as modified.
		if (foundWorkplace) {
			String query = " select Name from   tblWorkplace where  ID = "+workplaceID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {							// only expecting one record from tblWorkplace
					// A null name from the database is treated as "", and the value is trimmed to
					// match the trimmed field text compared below.
					name	= resultSet.getString(1); 	if (name != null) {name=name.trim();} else {name="";}
				}
				resultSet.close();
			}
			catch (Exception ex) {
				// A database error reports the record as changed, so the save prompt is shown.
				return true;
			}
		}

		// Both sides are trimmed, so a stored "Lab" and a field holding "Lab " compare equal and
		// do not count as a change.
		if (!name.equals(this.name.getText().trim())) {modifiedFlag = true;}

		// Activities are checked even when the name already differs, so their own modified check
		// always runs.
		if (activities.modified()) {
			modifiedFlag = true;																	
		}
		
		return modifiedFlag;
	}


	//--------------------------------------------------------------------------------
	// key listener used for checking of modification
	//--------------------------------------------------------------------------------
	public void addKeyListener(KeyListener l) 
	{
		// This overrides Component.addKeyListener, so a listener added to this panel is attached
		// to the name field and the activities tab instead of the panel.
		name.addKeyListener(l);
		activities.addKeyListener(l);
	}


	//--------------------------------------------------------------------------------
	// deleteWorkplace
	//--------------------------------------------------------------------------------
	public static void deleteWorkplace(long workplaceID) throws Exception
	{
		String query 				= "";
		String delete				= "";
		String name					= "";
		
		try {
			
			query = " select Name from   tblWorkplace where  ID = "+workplaceID;
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {							// only expecting one record from tblWorkplace
				name = resultSet.getString(1);
				if (name != null) {name = name.trim();}
			}
			resultSet.close();
	
			// Activity rows are deleted before their workplace row, and one commit covers both
			// deletes; any failure rolls both back.
			delete = " delete from tblWorkplaceActivity where  WorkplaceID = "+workplaceID;
			Params.db_statement.executeUpdate(delete);
			
			delete = " delete from tblWorkplace where  ID = "+workplaceID;
			Params.db_statement.executeUpdate(delete);
	
			Params.db.commit();
		}
		catch(SQLException ex) {
			// Reset everything so that it represents the database
			try{Params.db.rollback();} catch(SQLException s) {}
			// Same wrapping of database errors as in find and save.
			throw (new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode()));
		} catch(Exception ex) {
			// Reset everything so that it represents the database
			try{Params.db.rollback();} catch(SQLException s) {}
			throw ex;
		}
	}


	//--------------------------------------------------------------------------------
	// dialogClosed
	//--------------------------------------------------------------------------------
	public void dialogClosed() 
	{
		// Returns keyboard focus to this panel.
		requestFocus();
	}


	//--------------------------------------------------------------------------------
	//getName(): returns name of workplace
	//--------------------------------------------------------------------------------
	public String getName() 
	{
		// This overrides Component.getName, so callers get the workplace name text rather than the
		// Swing component name.
		return(name.getText());
	}


}
