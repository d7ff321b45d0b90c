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

/**
 * Dialog controller for adding or viewing one personal protective equipment matrix item. It
 * reports back to the parent only by reflection, so the parent must declare public
 * protectiveEquipmentMatrixSaved, protectiveEquipmentMatrixAdded, previousRecord and nextRecord
 * methods with the exact boxed parameter types used below.
 */
public class ProtectiveEquipmentMatrixDetails
{
	/**
	 * Mode decides which parent callback follows a save: add reports through
	 * protectiveEquipmentMatrixAdded, view through protectiveEquipmentMatrixSaved.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;
	
	/** The parent object (calling object) */
	private Object parent;

	/** The parent JFrame */
	private JFrame parentFrame;

	/** The dialog window */
	private JFrame dialog;

	/** The button to save the changes and close the dialog */
	private JButton okay = new JButton("Ok");

	/** The button to close the dialog, offering to save any changes */
	private JButton cancel = new JButton("Cancel");

	/**
	 * The panel within a dialog that is used to show personal protective
	 * equipment matrix details.
	 */
	private ProtectiveEquipmentMatrix protectiveEquipmentMatrixDetails;

	/**
	 * Zero while adding; save() replaces it with the id returned by the matrix panel.
	 */
	private long protectiveEquipmentMatrixID = 0;

	/**
	 * The row id for the selected personal protective equipment matrix item.
	 */
	private int rowID = 0;

	/** The mode of operation for the class, add or view. */
	private byte mode;

	/**
	 * Guards the close handlers from asking twice. It is cleared before dispose() so the
	 * windowClosed event that follows does not prompt again.
	 */
	private boolean checkModified = true;

	/**
	 * Create the personal protective equipment matrix details object.
	 * 
	 * @param parent
	 *            the parent.
	 * @param parentFrame
	 *            the parent frame.
	 */
	public ProtectiveEquipmentMatrixDetails(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
	}

	/**
	 * Create and display the personal protective equipment matrix details
	 * dialog.
	 */
	public void add()
	{
		// Add always builds a fresh dialog, unlike find, which reuses an existing one.
		rowID = 0;
		protectiveEquipmentMatrixID = 0;
		mode = mode_ADD;
		createDialog();
		protectiveEquipmentMatrixDetails.clear();
		protectiveEquipmentMatrixDetails.add();
		dialog.setVisible(true);
	}

	/**
	 * Create and display the personal protective equipment matrix details
	 * dialog.
	 * 
	 * @param rowID
	 *            the row id within the list of personal protective equipment
	 *            matrix items.
	 * @param protectiveEquipmentMatrixID
	 *            the personal protective equipment matrix id.
	 * @param enablePrevious
	 *            whether moving to the previous record is enabled.
	 * @param enableNext
	 *            whether moving to the next record is enabled.
	 * @exception Exception
	 *                when error displaying the personal protective equipment
	 *                matrix details.
	 */
	public void find(int rowID, long protectiveEquipmentMatrixID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		// Find reuses the dialog when one exists, so the previous and next record calls only
		// reload the panel in place.
		this.rowID = rowID;
		this.protectiveEquipmentMatrixID = protectiveEquipmentMatrixID;
		mode = mode_VIEW;
		if (dialog == null)
		{
			createDialog();
		}
		protectiveEquipmentMatrixDetails.find(this.protectiveEquipmentMatrixID, enablePrevious, enableNext);
		dialog.setVisible(true);
	}

	/**
	 * Create the dialog containing the personal protective equipment matrix
	 * details.
	 */
	private void createDialog()
	{
		dialog = new JFrame("Personal Protective Equipment Matrix Details");

		dialog.setIconImage(Images.iconImage);
		// Closing is handled in windowClosing so unsaved changes can be offered for saving first.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		protectiveEquipmentMatrixDetails = new ProtectiveEquipmentMatrix(this, dialog);
		init();

		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				protectiveEquipmentMatrixDetails.requestFocus();
			}
			
			// When the user chooses Yes, okayAction disposes the dialog only if the save succeeds.
			// If it fails, the error is shown and the window stays open.
			public void windowClosing(WindowEvent e)
			{
				if (checkModified)
				{
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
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

			// This runs after dispose(). It normally finds checkModified already false. The
			// exception is okayAction, which disposes without clearing it, so it can check for
			// changes a second time.
			public void windowClosed(WindowEvent e)
			{
				if (checkModified)
				{
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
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

		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okayAction();
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (modified())
				{
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION)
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

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cancelPanel.add(cancel);

		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);

		JPanel buttonPanel = new JPanel();

		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, "North");

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, "North");
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(protectiveEquipmentMatrixDetails, "Center");
		dialog.getContentPane().add(controlPanel, "East");
		dialog.pack();

		Point point = parentFrame.getLocation();
		// Move frame to center of parent frame
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog on the parent. For example, a 800x600 parent and a 300x200 dialog
		// give an offset of (250, 200) from the parent's top-left corner.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	private void init()
	{
		protectiveEquipmentMatrixDetails.init();
	}

	private boolean modified()
	{
		boolean modifiedFlag = false;

		if (protectiveEquipmentMatrixDetails.modified())
		{
			modifiedFlag = true;
		}
		return modifiedFlag;
	}

	
	
	/**
	 * A save failure leaves the dialog open, shows the message, and skips the parent callback.
	 */
	private void okayAction()
	{
		try
		{
			save();
			if (mode == mode_VIEW)
			{
				protectiveEquipmentMatrixSaved();
			}
			if (mode == mode_ADD)
			{
				protectiveEquipmentMatrixAdded();
			}

			dialog.dispose();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Unlike okayAction, this keeps the dialog open and passes exceptions to the caller. After a
	 * first save in add mode it switches to view, so later saves update the row instead of adding
	 * it again.
	 */
	public void actionSave() throws Exception
	{
		try
		{
			save();
			if (mode == mode_VIEW)
			{
				protectiveEquipmentMatrixSaved();
			}
			if (mode == mode_ADD)
			{
				rowID = protectiveEquipmentMatrixAdded();
				mode = mode_VIEW;
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Commits on success. On any failure it rolls back, ignoring rollback errors, so the
	 * connection is not left with a partial change. SQL errors are rewrapped with the SQL state
	 * and vendor error code.
	 */
	private void save() throws Exception
	{
		try
		{
			protectiveEquipmentMatrixID = protectiveEquipmentMatrixDetails.save();
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try { Params.db.rollback(); } catch (SQLException ignore) { }
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try { Params.db.rollback(); } catch (SQLException ignore) { }
			throw ex;
		}
	}

	/**
	 * Inform the parent that a protective equipment matrix has been saved.
	 * 
	 * @exception Exception
	 *                when error performing on the protectiveEquipmentMatrixSaved
	 *                method of the parent.
	 */
	public void protectiveEquipmentMatrixSaved() throws Exception
	{
		String workplace = protectiveEquipmentMatrixDetails.getWorkplace();
		String routeOfExposure = protectiveEquipmentMatrixDetails.getRouteOfExposure();

		try
		{
			// Parameter types must match the parent's declared signature exactly. getMethod does
			// not convert between int and Integer.
			Class[] parameterTypes = new Class[] { Integer.class, Long.class, String.class, String.class };
			Object[] arguments = new Object[] { new Integer(rowID), new Long(protectiveEquipmentMatrixID), workplace, routeOfExposure };
			Method protectiveEquipmentMatrixSavedMethod = parent.getClass().getMethod("protectiveEquipmentMatrixSaved", parameterTypes);
			protectiveEquipmentMatrixSavedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No protectiveEquipmentMatrixSaved method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The protectiveEquipmentMatrixSaved method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the exception thrown inside the parent. The cast assumes it is an Exception
			// and not an Error.
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Inform the parent that a new protective equipment matrix has been added.
	 * 
	 * @return the row id for the new protective equipment matrix.
	 * @exception Exception
	 *                when error performing on the protectiveEquipmentMatrixAdded
	 *                method of the parent.
	 */
	public int protectiveEquipmentMatrixAdded() throws Exception
	{
		String workplace = protectiveEquipmentMatrixDetails.getWorkplace();
		String routeOfExposure = protectiveEquipmentMatrixDetails.getRouteOfExposure();

		try
		{
			Class[] parameterTypes = new Class[] { Long.class, String.class, String.class };
			Object[] arguments = new Object[] { new Long(protectiveEquipmentMatrixID), workplace, routeOfExposure };
			Method protectiveEquipmentMatrixAddedMethod = parent.getClass().getMethod("protectiveEquipmentMatrixAdded", parameterTypes);
			// The parent must return an Integer row id. A null return would fail at intValue().
			Integer rowId = (Integer)protectiveEquipmentMatrixAddedMethod.invoke(parent, arguments);
			return rowId.intValue();
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No protectiveEquipmentMatrixAdded method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The protectiveEquipmentMatrixAdded method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	private void dialogClosed()
	{
		try
		{
			// Null parameter types and arguments look up and call a no-argument dialogClosed on
			// the parent.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	public void previousRecord() throws Exception
	{
		try
		{
			// The parent receives this controller so it can call find() again with the
			// neighbouring row.
			Class[] parameterTypes = new Class[] { ProtectiveEquipmentMatrixDetails.class, Integer.class };
			Object[] arguments = new Object[] { this, new Integer(rowID) };
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	public void nextRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = new Class[] { ProtectiveEquipmentMatrixDetails.class, Integer.class };
			Object[] arguments = new Object[] { this, new Integer(rowID) };
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}
}
