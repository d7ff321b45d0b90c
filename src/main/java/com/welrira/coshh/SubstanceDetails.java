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
//SubstanceDetails: displays a window that allows the user to view and edit
//the details of a substance, or to add a new substance.
//----------------------------------------------------------------------------------------------------

public class SubstanceDetails 
{
	/**
	 * Mode decides whether okayAction reports a new substance or an updated one to the caller.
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

	// Substance panel with its alias, ingredient and workplace activity tabs
	private Substance	substanceDetails;

	// Object to keep track of new substance ID
	private long				substanceID = 0;
	/**
	 * Row position in the caller's list, used for record navigation; zero while adding.
	 */
	private int					rowID = 0;
	/**
	 * Set by add() and find(). actionSave() switches it from add to view after the first save.
	 */
	private byte				mode;
	/**
	 * Set false once the user has already answered, so the window close handlers do not ask a
	 * second time.
	 */
	private boolean				checkModified = true;


	//--------------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------------
	public SubstanceDetails(Object p, JFrame f) 
	{
		// The parent is reached only by reflection; it must declare public substanceSaved(Integer,
		// Long, String), substanceAdded(Long, String) returning Integer, and previousRecord and
		// nextRecord taking (SubstanceDetails, Integer).
		parent 		= p;
		parentFrame = f;
	}


	//--------------------------------------------------------------------------------
	//    Add a new substance
	//--------------------------------------------------------------------------------
	public void add() {
		
		// Both IDs go back to zero so a new record does not carry the IDs of the record last
		// viewed.
		rowID		= 0;
		substanceID = 0;
		mode 		= mode_ADD;

		// A new window is built on every add, unlike find(), which reuses one that already exists.
		createDialog();				// create dialog
		substanceDetails.clear();	// initialise new substance
		substanceDetails.add();
		dialog.setVisible(true);
	}

	//--------------------------------------------------------------------------------
	// Find a substance with id given
	//--------------------------------------------------------------------------------
	public void find(int pRowID, long pSubstanceID, boolean previousEnabled, boolean nextEnabled) throws Exception
	{
		rowID = pRowID;
		substanceID = pSubstanceID;
		mode 		= mode_VIEW;

		// if dialog doesn't already exist then create it
		if (dialog == null) {
			// Previous/next call find() again on the same object, so the existing window and panel
			// are reused rather than rebuilt.
			createDialog();							// create dialog
		}
		// The two flags tell the panel whether there is a previous or next record to move to.
		substanceDetails.find(substanceID, previousEnabled, nextEnabled);	// find substance
		dialog.setVisible(true);
	}


	//--------------------------------------------------------------------------------
	// create dialog for substance details
	//--------------------------------------------------------------------------------
	private void createDialog() 
	{
		// reference to dialog it self
		dialog = new JFrame("Substance Details");
		dialog.setIconImage(Images.iconImage);
		// Closing is handled by the listener below, so unsaved changes can be offered for saving
		// first.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// create substance panel
		substanceDetails = new Substance(this,dialog);
		// The panel is initialised before the listeners and layout are set up around it.
		init();

		// asks to save any changes before the dialog is closed
		dialog.addWindowListener(
		    new WindowAdapter() {
		        public void windowOpened(WindowEvent e) {
		            // The panel takes the focus once the window is on screen.
		            substanceDetails.requestFocus();

		        }
		        public void windowClosing(WindowEvent e) {
					// The same prompt appears in windowClosed; with checkModified false after
					// dispose, it does not run twice.
					if (checkModified) {
						if (modified()) {
			        		// Any answer but Yes discards the changes, including closing the
			        		// prompt.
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
					// Reached after dispose(). Paths that answered the prompt have set
					// checkModified false, so only dialogClosed() runs then.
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
					// The list gets the focus back once the window has gone.
					dialogClosed();
		        }
		 });

		// okay button at top of dialog
		okay.setMnemonic('O');
		// Both buttons have the same fixed size, so they line up in the column.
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
        // Each button sits in its own zero-gap FlowLayout panel, so it keeps its preferred size
        // and is centred in the column.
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
		// NORTH keeps the buttons at the top instead of spreading them over the full height.
		buttonPanel.add(buttonBox,BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// place substance panel and buttons within a dialog
		dialog.getContentPane().add(substanceDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// The window is packed before it is measured, because its size is only known after pack().
		dialog.pack();											// pack and position dialog in middle of parent frame
		// getLocation returns a new Point, so translating it does not move the parent frame.
		Point point = parentFrame.getLocation();
		int frameHeight		= parentFrame.getHeight();
		int frameWidth		= parentFrame.getWidth();
		int dialogHeight	= dialog.getHeight();
		int dialogWidth		= dialog.getWidth();
		
		// The offset is measured from the frame's top-left corner. For an 800x600 frame and a
		// 400x300 dialog it is (200, 150). A dialog larger than the frame gets a negative offset.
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
		substanceDetails.init();
	}


	//--------------------------------------------------------------------------------
	// modified()
	//--------------------------------------------------------------------------------
	private boolean modified() 
	{
		return substanceDetails.modified();
	}


	//--------------------------------------------------------------------------------
	// okayAction 
	//--------------------------------------------------------------------------------
	private void okayAction() 
	{
		try {
			// Saving happens first, so the caller is told only about data that has been committed.
			save();									// save details first, then notify the calling window
			
			// Only one branch runs, since mode is either view or add at this point.
			if (mode == mode_VIEW)	{
				substanceSaved();
			}
			if (mode == mode_ADD)  	{substanceAdded();}
			// The window is disposed only after the save and the notice both succeed.
			dialog.dispose();
		}
		catch (Exception ex) {
			// The window stays open after an error, so the user can correct the data and press Ok
			// again.
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE );
		}
	}


	//--------------------------------------------------------------------------------
	// actionSave (called by the Substance panel before it moves to another record)
	//--------------------------------------------------------------------------------
	public void actionSave() throws Exception 
	{
		// Unlike okayAction(), errors go back to the panel and the window is not disposed.
		save();									// save details first, then notify the calling window
		
		if (mode == mode_VIEW)	{substanceSaved();}
		// After the first save of a new record, the mode switches to view and the row ID returned
		// by the caller is kept, so later saves update the record rather than add it.
		if (mode == mode_ADD)  	{rowID = substanceAdded(); mode = mode_VIEW;}
	}


	//--------------------------------------------------------------------------------
	// saves substance details, aliases, ingredients and workplace activities
	//--------------------------------------------------------------------------------
	private void save() throws Exception 
	{
		try {
			// Substance.save() leaves the transaction open; it is committed here as one unit.
			substanceID	= substanceDetails.save();
			Params.db.commit();
		}
		catch(SQLException ex) {
			// Reset everything so that it represents the database
			try{Params.db.rollback();} catch(SQLException s) {}
			// The SQL state and vendor code are added to the message, in the form "message [state]
			// Database error code:n".
			throw (new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode()));
		} catch(Exception ex) {
			// Reset everything so that it represents the database
			try{Params.db.rollback();} catch(SQLException s) {}
			// Other exceptions are rethrown unchanged once the transaction has been rolled back.
			throw ex;
		}

	}


	//--------------------------------------------------------------------------------
	// Notify the calling window that the substance was saved, passing the row ID,
	// substance ID and name so it can update its display
	//--------------------------------------------------------------------------------
	public void substanceSaved() throws Exception 
	{

		String name = substanceDetails.getName();
		try {
			// Wrapper types are used because getMethod matches declared parameter types exactly.
			Class[] 	parameterTypes		= new Class[3];
			parameterTypes[0] = Integer.class; parameterTypes[1] = Long.class; parameterTypes[2] = String.class;
			
			Object[]	arguments			= new Object[3];
			arguments[0] = Integer.valueOf(rowID); arguments[1] = Long.valueOf(substanceID); arguments[2] = name;
			
			// getMethod finds only public methods, including inherited ones, so the parent's
			// method must be public.
			Method substanceSavedMethod = parent.getClass().getMethod("substanceSaved",parameterTypes);
			substanceSavedMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			throw (new Exception("No substanceSaved method found"));
		}
		catch(IllegalAccessException e) {
			throw (new Exception("The substanceSaved method could not be accessed"));
		}
		catch(InvocationTargetException e) {
			// The parent's own exception is unwrapped, so its message is the one shown to the
			// user.
			throw ((Exception)e.getCause());
		}
	}


	//--------------------------------------------------------------------------------
	// Notify the calling window that a substance was added, passing the substance ID
	// and name; returns the row ID given by the calling window
	//--------------------------------------------------------------------------------
	public int substanceAdded() throws Exception 
	{

		String name = substanceDetails.getName();
		try {
			Class[] 	parameterTypes		= new Class[2];
			parameterTypes[0] = Long.class; parameterTypes[1] = String.class;
			
			Object[]	arguments			= new Object[2];
			arguments[0] = Long.valueOf(substanceID); arguments[1] = name;
			
			Method substanceAddedMethod = parent.getClass().getMethod("substanceAdded",parameterTypes);
			// The parent must return a non-null Integer; the value is unboxed on return.
			Integer rowID = (Integer)substanceAddedMethod.invoke(parent, arguments);
			return rowID;
		}
		catch(NoSuchMethodException e) {
			throw (new Exception("No substanceAdded method found"));
		}
		catch(IllegalAccessException e) {
			throw (new Exception("The substanceAdded method could not be accessed"));
		}
		catch(InvocationTargetException e) {
			throw ((Exception)e.getCause());
		}
	}


	//--------------------------------------------------------------------------------
	// This is called on the calling object to notify it that this dialog has closed
	//--------------------------------------------------------------------------------
	private void dialogClosed() {
		try {
			// Null parameter types and arguments select a public dialogClosed() that takes no
			// arguments.
			Class[] 	parameterTypes		= null;
			Object[]	arguments			= null;
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			// Failures here are only printed, so closing the window never fails because of the
			// parent.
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
	// previousRecord (called by the Substance panel)
	//--------------------------------------------------------------------------------
	public void previousRecord() throws Exception 
	{
		try {
			// The caller receives this object so it can call find() again with the new row and the
			// correct button states.
			Class[] 	parameterTypes		= new Class[2];
			// The parameter types must match the parent's declaration exactly; SubstanceDetails is
			// not matched by a wider type.
			parameterTypes[0] = SubstanceDetails.class; parameterTypes[1] = Integer.class; 
			
			Object[]	arguments			= new Object[2];
			arguments[0] = this; arguments[1] = Integer.valueOf(rowID); 
			
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}
		catch(InvocationTargetException e) {
			throw((Exception)e.getCause());
		}
	}


	//--------------------------------------------------------------------------------
	// nextRecord (called by the Substance panel)
	//--------------------------------------------------------------------------------
	public void nextRecord() throws Exception 
	{
		try {
			Class[] 	parameterTypes		= new Class[2];
			// Same contract as previousRecord(), with the current row ID passed so the parent can
			// step forward from it.
			parameterTypes[0] = SubstanceDetails.class; parameterTypes[1] = Integer.class; 
			
			Object[]	arguments			= new Object[2];
			arguments[0] = this; arguments[1] = Integer.valueOf(rowID); 
			
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}
		catch(InvocationTargetException e) {
			throw((Exception)e.getCause());
		}
	}



}
