/*
 * Edits one hazard statement record in its own frame. It wraps a RiskPhrase panel with Ok and
 * Cancel buttons and reports results back to a parent object by calling the parent's public
 * methods by name through reflection. add() opens a blank record and find() loads an existing one;
 * both set mode, rowID and riskPhraseID, which the later callbacks pass on. Saving goes through
 * save(), which commits or rolls back Params.db, then calls riskPhraseSaved or riskPhraseAdded on
 * the parent depending on mode. Closing the window, Cancel and Ok all check the panel for unsaved
 * edits, and may save, before the frame is disposed.
 */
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

public class RiskPhraseDetails 
{

    /**
     * Mode values: ADD means the record is new, so saving asks the parent to add a row; VIEW means
     * the record already has a row, so saving asks the parent to update it.
     */
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;

    /**
     * Receiver of the reflective callbacks; its class must declare public methods with the exact
     * names and boxed parameter types used below, or the calls fail.
     */
    private Object 
	parent;

    private JFrame 
	dialog;
    private JButton
	okay = new JButton("Ok"),
	cancel = new JButton("Cancel");

    private RiskPhrase 
	riskPhraseDetails;

    /**
     * Database key of the record; zero for a new record until save() stores the key returned by
     * the panel.
     */
    private long 
	riskPhraseID = 0;
    /**
     * Position of the record in the parent's list; zero in add mode, and replaced by the row the
     * parent returns after an add made through actionSave.
     */
    private int
	rowID = 0;

    private byte
	mode;

    /**
     * Cleared just before a dispose, so that windowClosed, which fires after dispose, does not ask
     * about unsaved changes a second time.
     */
    private boolean
	checkModified = true;

    public RiskPhraseDetails(Object parent)
    {
	this.parent = parent;
    }

    public void add()
    {
	// A new frame is built on every call to add, whereas find reuses an existing one.
	rowID = 0;
	riskPhraseID = 0;
	mode = mode_ADD;
	createDialog();
        // The panel is cleared and put into add state before the frame is shown.
        riskPhraseDetails.clear();
        riskPhraseDetails.add();
	dialog.setVisible(true);
    }

    public void find(
	int rowID,
	long riskPhraseID,
	boolean enablePrevious,
	boolean enableNext
	)
	throws Exception
    {
	this.rowID = rowID;
	this.riskPhraseID = riskPhraseID;
	mode = mode_VIEW;
	// The frame is built only on the first call; later calls load the new record into the same
	// frame.
	if(dialog == null)
	{
	    createDialog();
	}
        // The two enable flags are passed to the panel unchanged, together with the record key.
        riskPhraseDetails.find(
	    this.riskPhraseID,
	    enablePrevious,
	    enableNext
	    );
	dialog.setVisible(true);
    }

    private void createDialog()
    {

	// *** create the dialog

	dialog = new JFrame("Hazard Statement Details");
	dialog.setIconImage(Images.iconImage);
	// The title-bar close does nothing by itself; the window listener below decides whether to
	// save, discard or stay open.
	dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        riskPhraseDetails = new RiskPhrase(this,dialog);

	init();

	// *** add listener to the jframe

        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
		riskPhraseDetails.requestFocus();
            }
            public void windowClosing(WindowEvent e)
            {
		if(checkModified)
		{
		    if(modified())
		    {
			// Yes saves through okayAction, which disposes the frame only if the save and the
			// parent callback both succeed; on an error the message is shown and the frame stays
			// open. No discards the edits and closes.
			int option = JOptionPane.showConfirmDialog(
			    dialog,
			    "Do you want to save the changes made",
			    "Save Changes",
			    JOptionPane.YES_NO_OPTION,
			    JOptionPane.QUESTION_MESSAGE
			    );
			if(option == JOptionPane.YES_OPTION)
			{
			    okayAction();
			}
			else
			{
			    checkModified = false;
			    dialog.dispose();
			}
		    }
		    else
		    {
			checkModified = false;
			dialog.dispose();
		    }
		}
            }
            public void windowClosed(WindowEvent e)
            {
		// Runs after dispose; when the path that disposed the frame cleared checkModified first,
		// nothing more happens here.
		if(checkModified)
		{
		    if(modified())
		    {
			int option = JOptionPane.showConfirmDialog(
			    dialog,
			    "Do you want to save the changes made",
			    "Save Changes",
			    JOptionPane.YES_NO_OPTION,
			    JOptionPane.QUESTION_MESSAGE
			    );
			if(option == JOptionPane.YES_OPTION)
			{
			    okayAction();
			}
			else
			{
			    checkModified = false;
			    dialog.dispose();
			}
		    }
		    else
		    {
			checkModified = false;
			dialog.dispose();
		    }
		}
            }
	});

	// *** okay button

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80,25));
        okay.addActionListener(new java.awt.event.ActionListener()
        {
	    public void actionPerformed(ActionEvent ae)
	    {
		okayAction();
	    }
	});

	// *** cancel button

        cancel.setMnemonic('C');
	cancel.setPreferredSize(new Dimension(80,25));
        cancel.addActionListener(new ActionListener()
        {
	    public void actionPerformed(ActionEvent ae)
	    {
		// Cancel uses the same save-or-discard prompt as closing the window, so edits are not
		// dropped without asking.
		if(modified())
		{
		    int option = JOptionPane.showConfirmDialog(
			dialog,
			"Do you want to save the changes made",
			"Save Changes",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE
			);
		    if(option == JOptionPane.YES_OPTION)
		    {
			okayAction();
		    }
		    else
		    {
			checkModified = false;
			dialog.dispose();
		    }
		}
		else
		{
		    checkModified = false;
		    dialog.dispose();
		}
	    }
	});

	// *** control panel

	JPanel
	    okayPanel = new JPanel();
	okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	okayPanel.add(okay);

	JPanel
	    cancelPanel = new JPanel();
	cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	cancelPanel.add(cancel);

	// The buttons are stacked vertically, and the box sits at NORTH so they keep their preferred
	// size at the top of the east column instead of stretching.
	Box
            buttonBox = Box.createVerticalBox();
	buttonBox.add(okayPanel);
	buttonBox.add(Box.createVerticalStrut(2));
	buttonBox.add(cancelPanel);

	JPanel
	    buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox,BorderLayout.NORTH);

        JPanel
            controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5,5));
	controlPanel.add(buttonPanel,BorderLayout.NORTH);
	controlPanel.setBorder(new EmptyBorder(5,5,5,5));

	// *** add to the content pane

	dialog.getContentPane().add(riskPhraseDetails,BorderLayout.CENTER);
	dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
	dialog.pack();
        
        // Centres the frame over the main frame. Example: a main frame of 800x600 at (100,50) and
        // a dialog of 300x200 give offsets 400-150=250 and 300-100=200, so the dialog is placed at
        // (350,250). A dialog larger than the main frame gets negative offsets and starts above or
        // left of it.
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = (frameWidth / 2) - (dialogWidth / 2) ;
        int translateY = (frameHeight / 2) - (dialogHeight / 2) ;
        point.translate(translateX,translateY);
        dialog.setLocation(point);

    }

    private void init()
    {
	riskPhraseDetails.init();
    }

    private boolean modified()
    {
	boolean modifiedFlag = false;
	if(riskPhraseDetails.modified())
	{
	    modifiedFlag = true;
	}
	return modifiedFlag;
    }

    private void okayAction()
    {
	try
	{
            // The record is stored first; the parent callback runs only after the commit
            // succeeded, and the frame is disposed only if both succeed.
            save();
	    if(mode == mode_VIEW)
	    {
		riskPhraseSaved();
	    }
	    if(mode == mode_ADD)
	    {
		riskPhraseAdded();
	    }
	    dialog.dispose();
	}
	catch(Exception ex)
	{
	    JOptionPane.showMessageDialog(
		dialog,
		ex.getMessage(),
		"Error",
		JOptionPane.ERROR_MESSAGE
		);
	}
    }

    /**
     * Saves without closing the frame; errors go to the caller unchanged instead of being shown in
     * a message box.
     */
    public void actionSave()
	throws Exception
    {

	try
	{
            save();
	    if(mode == mode_VIEW)
	    {
		riskPhraseSaved();
	    }
	    if(mode == mode_ADD)
	    {
		// After the first save of a new record, the row returned by the parent and VIEW mode are
		// kept, so saving again updates that row instead of adding another.
		rowID = riskPhraseAdded();
		mode = mode_VIEW;
	    }
	}
	catch(Exception ex)
	{
	    throw ex;
	}
    }

    private void save()
	throws Exception
    {
	try
	{
	    // The panel's save returns the record key, which replaces riskPhraseID; for a new record
	    // this is how the key reaches riskPhraseAdded.
	    riskPhraseID = riskPhraseDetails.save();
	    Params.db.commit();
	}
	catch(SQLException ex)
	{
	    // Any failure rolls back the open transaction; a failure of the rollback itself is
	    // ignored, so the original error is the one reported.
	    try
	    {
		Params.db.rollback();
	    }
	    catch(SQLException ey)
	    {
	    }
	    // The message is built as the driver text, then the SQL state in brackets, then "Database
	    // error code:" followed by the vendor code.
	    throw new Exception(
		ex.getMessage()
		+ " [" + ex.getSQLState() + "]"
		+ " Database error code:"
		+ ex.getErrorCode()
		);
	}
	catch(Exception ex)
	{
	    try
	    {
		Params.db.rollback();
	    }
	    catch(SQLException ey)
	    {
	    }
	    throw ex;
	}
    }

    public void riskPhraseSaved()
	throws Exception
    {
	String code = riskPhraseDetails.getRiskCode();
	String riskPhrase = riskPhraseDetails.getRiskPhrase();
	// The four codes are joined in the order skin, inhalation, eyes, ingestion with no separator,
	// so codes "A", "B", "C" and "D" give "ABCD".
	String sieiCode =
	    riskPhraseDetails.getSkinCode()
	    + riskPhraseDetails.getInhalationCode()
	    + riskPhraseDetails.getEyesCode()
	    + riskPhraseDetails.getIngestionCode();
	try
	{
	    // getMethod matches parameter types exactly, so the parent must declare
	    // riskPhraseSaved(Integer, Long, String, String, String); a version taking int or long
	    // primitives would not be found.
	    Class[]
		parameterTypes = 
		{
		    java.lang.Integer.class,
		    java.lang.Long.class,
		    java.lang.String.class,
		    java.lang.String.class,
		    java.lang.String.class
		};
	    Object[]
		arguments =
		{
		    new Integer(rowID),
		    new Long(riskPhraseID),
		    code,
		    riskPhrase,
		    sieiCode
		};
	    Method
		riskPhraseSavedMethod = 
		parent.getClass().getMethod(
		    "riskPhraseSaved",
		    parameterTypes
		    );
	    riskPhraseSavedMethod.invoke(
		parent,
		arguments
		);
	}
	catch(NoSuchMethodException ex)
	{
	    throw new Exception("No riskPhraseSaved method found");
	}
	catch(IllegalAccessException ex)
	{
	    throw new Exception("The riskPhraseSaved method could not be accessed");
	}
	catch(InvocationTargetException ex)
	{
	    // Unwraps the reflection wrapper so the caller sees the exception that the parent's method
	    // itself threw.
	    throw (Exception)ex.getCause();
	}
    }

    public int riskPhraseAdded()
	throws Exception
    {
	String code = riskPhraseDetails.getRiskCode();
	String riskPhrase = riskPhraseDetails.getRiskPhrase();
	String sieiCode =
	    riskPhraseDetails.getSkinCode()
	    + riskPhraseDetails.getInhalationCode()
	    + riskPhraseDetails.getEyesCode()
	    + riskPhraseDetails.getIngestionCode();
	try
	{
	    // Same lookup rule as riskPhraseSaved, but without a row: the parent must declare
	    // riskPhraseAdded(Long, String, String, String) and return an Integer row.
	    Class[]
		parameterTypes = 
		{
		    java.lang.Long.class,
		    java.lang.String.class,
		    java.lang.String.class,
		    java.lang.String.class,
		};
	    Object[]
		arguments =
		{
		    new Long(riskPhraseID),
		    code,
		    riskPhrase,
		    sieiCode
		};
	    Method
		riskPhraseAddedMethod = 
		parent.getClass().getMethod(
		    "riskPhraseAdded",
		    parameterTypes
		    );
	    // The returned Integer is unboxed into the int return value.
	    Integer rowID = (Integer)riskPhraseAddedMethod.invoke(
		parent,
		arguments
		);
	    return rowID;
	}
	catch(NoSuchMethodException ex)
	{
	    throw new Exception("No riskPhraseAdded method found");
	}
	catch(IllegalAccessException ex)
	{
	    throw new Exception("The riskPhraseAdded method could not be accessed");
	}
	catch(InvocationTargetException ex)
	{
	    throw (Exception)ex.getCause();
	}
    }

    private void dialogClosed()
    {
	try
	{
	    Class[]
		parameterTypes =
		{
		};
	    Object[]
		arguments =
		{
		};
	    Method
		dialogClosedMethod = 
		parent.getClass().getMethod(
		    "dialogClosed",
		    parameterTypes
		    );
	    dialogClosedMethod.invoke(
		parent,
		arguments
		);
	}
	catch(NoSuchMethodException ex)
	{
	    ex.printStackTrace();
	}
	catch(IllegalAccessException ex)
	{
	    ex.printStackTrace();
	}
	catch(InvocationTargetException ex)
	{
	    ex.printStackTrace();
	}
    }

    public void previousRecord()
	throws Exception
    {
	try
	{
	    // Hands this editor and its current row to the parent's previousRecord(RiskPhraseDetails,
	    // Integer); the parent decides which record comes next. Unlike the save callbacks, lookup
	    // and access failures are rethrown as they are.
	    Class[]
		parameterTypes =
		{
		    com.welrira.coshh.RiskPhraseDetails.class,
		    java.lang.Integer.class
		};
	    Object[]
		arguments =
		{
		    this,
		    new Integer(rowID)
		};
	    Method
		previousRecordMethod = 
		parent.getClass().getMethod(
		    "previousRecord",
		    parameterTypes
		    );
	    previousRecordMethod.invoke(
		parent,
		arguments
		);
	}
	catch(NoSuchMethodException ex)
	{
	    throw ex;
	}
	catch(IllegalAccessException ex)
	{
	    throw ex;
	}
	catch(InvocationTargetException ex)
	{
	    throw (Exception)ex.getCause();
	}
    }
    
    public void nextRecord()
	throws Exception
    {
	try
	{
	    // Same contract as previousRecord, but calls the parent's nextRecord method.
	    Class[]
		parameterTypes =
		{
		    com.welrira.coshh.RiskPhraseDetails.class,
		    java.lang.Integer.class
		};
	    Object[]
		arguments =
		{
		    this,
		    new Integer(rowID)
		};
	    Method
		nextRecordMethod = 
		parent.getClass().getMethod(
		    "nextRecord",
		    parameterTypes
		    );
	    nextRecordMethod.invoke(
		parent,
		arguments
		);
	}
	catch(NoSuchMethodException ex)
	{
	    throw ex;
	}
	catch(IllegalAccessException ex)
	{
	    throw ex;
	}
	catch(InvocationTargetException ex)
	{
	    throw (Exception)ex.getCause();
	}
    }

    public void setUpdateable(
	boolean updateable
	)
    {
	// Delegates to the panel, since this class holds no editable fields of its own.
	riskPhraseDetails.setUpdateable(updateable);
    }
}
