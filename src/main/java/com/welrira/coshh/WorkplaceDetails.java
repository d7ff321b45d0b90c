package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

//--------------------------------------------------------------------------------
//WorkplaceDetails: displays a dialog that allows the user to view and edit
//the details of a workplace, or to add a new workplace.
//----------------------------------------------------------------------------------------------------

public class WorkplaceDetails 
{
	/**
	 * Mode decides whether okayAction reports a new workplace or an updated one to the caller.
	 */
	private final static byte	mode_ADD  	 	= 0;
	private final static byte	mode_VIEW  		= 1;
	
	// Reference to object calling this 
	private Object				parent;

	// Parent window and this dialog
	private JFrame				parentFrame;
	/**
	 * A JFrame stands in for a dialog window; it is created by createDialog() and is null until
	 * then.
	 */
	private JFrame				dialog;

	private JButton 	okay   		= new JButton("Ok");
	private JButton 	cancel 		= new JButton("Cancel");

	// Components for Main Workplace Tabbed panel
	private Workplace	workplaceDetails;

	// Object to keep track of new workplace ID
	private long				workplaceID = 0;
	/**
	 * Row position in the caller's list, used for record navigation; zero while adding.
	 */
	private int					rowID = 0;
	private byte				mode;
	/**
	 * Set false once the user has already answered, so the window close handlers do not ask a
	 * second time.
	 */
	private boolean				checkModified = true;


	//--------------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------------
	public WorkplaceDetails(Object p, JFrame f) 
	{
		// The parent is reached only by reflection; it must declare public workplaceSaved(Integer,
		// Long, String), workplaceAdded(Long, String) returning Integer, and previousRecord and
		// nextRecord taking (WorkplaceDetails, Integer).
		parent 		= p;
		parentFrame = f;
	}


	//--------------------------------------------------------------------------------
	//    Add a new workplace
	//--------------------------------------------------------------------------------
	public void add() {
		
		rowID		= 0;
		workplaceID = 0;
		mode 		= mode_ADD;

		// A new window is built on every add, unlike find(), which reuses one that already exists.
		createDialog();				// create dialog
		workplaceDetails.clear();	// initialise new workplace
		workplaceDetails.add();
		dialog.setVisible(true);
	}

	//--------------------------------------------------------------------------------
	// Find a workplace with id given
	//--------------------------------------------------------------------------------
	public void find(int pRowID, long pWorkplaceID, boolean previousEnabled, boolean nextEnabled) throws Exception
	{
		rowID = pRowID;
		workplaceID = pWorkplaceID;
		mode 		= mode_VIEW;

		// if dialog doesn't already exist then create it
		if (dialog == null) {
			// Navigation calls find() again on the same object, so the existing window and panel
			// are reused rather than rebuilt.
			createDialog();							// create dialog
		}
		workplaceDetails.find(workplaceID, previousEnabled, nextEnabled);	// find workplace
		dialog.setVisible(true);
	}


	//--------------------------------------------------------------------------------
	// create dialog for workplace details
	//--------------------------------------------------------------------------------
	private void createDialog() 
	{
		// reference to dialog it self
		dialog = new JFrame("Workplace Details");
		dialog.setIconImage(Images.iconImage);
		// Closing is handled by the listener below, so unsaved changes can be offered for saving
		// first.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// create workplace panel
		workplaceDetails = new Workplace(this,dialog);
		init();

		// asks to save any changes before the dialog is closed
		dialog.addWindowListener(
		    new WindowAdapter() {
		        public void windowOpened(WindowEvent e) {
		            workplaceDetails.requestFocus();

		        }
		        public void windowClosing(WindowEvent e) {
					// The same prompt appears in windowClosed; with checkModified false after
					// dispose, it does not run twice.
					if (checkModified) {
						if (modified()) {
			        		int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			        		if (option == JOptionPane.YES_OPTION) {
			        			// checkModified is left true here; a failed save keeps the window
			        			// open with an error and the user can try again.
			        			okayAction();			// save changes
			        		} else {
								checkModified = false;
			        			dialog.dispose();
			        		}
						} else {
							checkModified = false;
							dialog.dispose();
						}
					}
		        }
		        public void windowClosed(WindowEvent e) {
					if (checkModified) {
						if (modified()) {
			        		int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			        		if (option == JOptionPane.YES_OPTION) {
			        			okayAction();			// save changes
			        		} else {
								checkModified = false;
			        			dialog.dispose();
			        		}
						} else {
							checkModified = false;
							dialog.dispose();
						}
					}
		        }
		 });

		// okay button at top of dialog
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				okayAction();

			}
		});

        // cancel button at top of dialog
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				// Cancel still offers to save when there are changes; answering No discards them.
				if (modified()) {
	        		int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	        		if (option == JOptionPane.YES_OPTION) {
	        			okayAction();			// save changes
	        		} else {
						checkModified = false;
	        			dialog.dispose();
	        		}
				} else {
					checkModified = false;
        			dialog.dispose();
				}

				
			}
		});

        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        okayPanel.add(okay);

        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        cancelPanel.add(cancel);
        
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		
		// place buttons on panel which is placed in dialog
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox,BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// place workplacePanel and buttons within a dialog
		dialog.getContentPane().add(workplaceDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// The window is packed before it is measured, because its size is only known after pack().
		// Example: a 800x600 frame and a 400x300 window give an offset of (200,150) from the frame
		// corner.
		dialog.pack();											// pack and position dialog in middle of parent frame
		Point point = parentFrame.getLocation();
		int frameHeight		= parentFrame.getHeight();
		int frameWidth		= parentFrame.getWidth();
		int dialogHeight	= dialog.getHeight();
		int dialogWidth		= dialog.getWidth();
		
		int translateX		= frameWidth/2 - dialogWidth/2;
		int translateY		= frameHeight/2 - dialogHeight/2;
		
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}


	//--------------------------------------------------------------------------------
	// init()
	//--------------------------------------------------------------------------------
	private void init() 
	{
		workplaceDetails.init();
	}


	//--------------------------------------------------------------------------------
	// modified()
	//--------------------------------------------------------------------------------
	private boolean modified() 
	{
		boolean	modifiedFlag = false;
		
		if (workplaceDetails.modified()) {													// check details
			modifiedFlag = true;																	
		}
		
		return modifiedFlag;
	}


	//--------------------------------------------------------------------------------
	// okayAction 
	//--------------------------------------------------------------------------------
	private void okayAction() 
	{
		try {
			// Saving happens first, so the caller is told only about data that has been committed.
			save();									// save details first, then notify the calling window
			
			if (mode == mode_VIEW)	{
				workplaceSaved();
			}
			// The row ID that workplaceAdded returns is discarded here because the window closes
			// right afterwards.
			if (mode == mode_ADD)  	{workplaceAdded();}
			dialog.dispose();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE );
		}
	}


	//--------------------------------------------------------------------------------
	// actionSave 
	//--------------------------------------------------------------------------------
	public void actionSave() throws Exception 
	{
		try {
			save();									// save details first, then notify the calling window
			
			if (mode == mode_VIEW)	{workplaceSaved();}
			// After the first save of a new record, the mode switches to view and the row ID
			// returned by the caller is kept, so later saves during navigation update the record
			// rather than add it.
			if (mode == mode_ADD)  	{rowID = workplaceAdded(); mode = mode_VIEW;}
		}
		catch (Exception ex) {
			throw ex;
		}
	}


	//--------------------------------------------------------------------------------
	// saves workplace details and activities
	//--------------------------------------------------------------------------------
	private void save() throws Exception 
	{
		try {
			// The commit below repeats the one already done by the panel's save; a rollback after
			// that first commit changes nothing.
			workplaceID	= workplaceDetails.save();								// call save method in workplace tab.
																				// This will save this panel and any
																				// activities.
			Params.db.commit();
		}
		catch(SQLException ex) {
			// Reset everything so that it represents the database
			try{Params.db.rollback();} catch(SQLException s) {}
			throw (new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode()));
		} catch(Exception ex) {
			// Reset everything so that it represents the database
			try{Params.db.rollback();} catch(SQLException s) {}
			throw ex;
		}

	}


	//--------------------------------------------------------------------------------
	// Notify the calling window that the workplace was saved, passing the row ID,
	// workplace ID and name so it can update its display
	//--------------------------------------------------------------------------------
	public void workplaceSaved() throws Exception 
	{

		String name = workplaceDetails.getName();
		try {
			// Wrapper types are used because getMethod matches declared parameter types exactly; a
			// parent declaring int or long parameters would not be found.
			Class[] 	parameterTypes		= new Class[3];
			parameterTypes[0] = Integer.class; parameterTypes[1] = Long.class; parameterTypes[2] = String.class;
			
			Object[]	arguments			= new Object[3];
			arguments[0] = new Integer(rowID); arguments[1] = new Long(workplaceID); arguments[2] = name;
			
			Method workplaceSavedMethod = parent.getClass().getMethod("workplaceSaved",parameterTypes);
			workplaceSavedMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			throw (new Exception("No workplaceSaved method found"));
		}
		catch(IllegalAccessException e) {
			throw (new Exception("The workplaceSaved method could not be accessed"));
		}
		catch(InvocationTargetException e) {
			throw ((Exception)e.getCause());
		}
	}


	//--------------------------------------------------------------------------------
	// Notify the calling window that a workplace was added, passing the workplace ID
	// and name; returns the row ID given by the calling window
	//--------------------------------------------------------------------------------
	public int workplaceAdded() throws Exception 
	{

		String name = workplaceDetails.getName();
		try {
			Class[] 	parameterTypes		= new Class[2];
			parameterTypes[0] = Long.class; parameterTypes[1] = String.class;
			
			Object[]	arguments			= new Object[2];
			arguments[0] = new Long(workplaceID); arguments[1] = name;
			
			Method workplaceAddedMethod = parent.getClass().getMethod("workplaceAdded",parameterTypes);
			// The caller's return value must be an Integer; a null would throw when unboxed for
			// the int return.
			Integer rowID = (Integer)workplaceAddedMethod.invoke(parent, arguments);
			return rowID;
		}
		catch(NoSuchMethodException e) {
			throw (new Exception("No workplaceAdded method found"));
		}
		catch(IllegalAccessException e) {
			throw (new Exception("The workplaceAdded method could not be accessed"));
		}
		catch(InvocationTargetException e) {
			throw ((Exception)e.getCause());
		}
	}


	//--------------------------------------------------------------------------------
	// This is called on the calling object to notify it that this dialog has closed
	//--------------------------------------------------------------------------------
	private void dialogClosed() {
		// Reflection failures are printed rather than thrown, so closing never fails for lack of a
		// callback.
		try {
			Class[] 	parameterTypes		= null;
			Object[]	arguments			= null;
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch(IllegalAccessException e) {
			e.printStackTrace();
		}
		catch(InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	
	//--------------------------------------------------------------------------------
	// previousRecord
	//--------------------------------------------------------------------------------
	public void previousRecord() throws Exception 
	{
		try {
			Class[] 	parameterTypes		= new Class[2];
			// The caller receives this object so it can call find() again with the new row and the
			// correct button states.
			parameterTypes[0] = WorkplaceDetails.class; parameterTypes[1] = Integer.class; 
			
			Object[]	arguments			= new Object[2];
			arguments[0] = this; arguments[1] = new Integer(rowID); 
			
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
	public void nextRecord() throws Exception 
	{
		try {
			Class[] 	parameterTypes		= new Class[2];
			parameterTypes[0] = WorkplaceDetails.class; parameterTypes[1] = Integer.class; 
			
			Object[]	arguments			= new Object[2];
			arguments[0] = this; arguments[1] = new Integer(rowID); 
			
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



}
