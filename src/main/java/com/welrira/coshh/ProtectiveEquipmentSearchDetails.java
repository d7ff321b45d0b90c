package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This class is used to display a personal protective equipment search dialog.
 * From this dialog, personal protective equipment may be searched for by
 * workplace and route of exposure.
 */
public class ProtectiveEquipmentSearchDetails
{
	/** The parent object (calling object) */
	private Object parent;

	/** The dialog window */
	private JFrame dialog;

	/** The button to perform the search and close the dialog */
	private JButton okay = new JButton("Ok");

	/** The button to close the dialog without searching */
	private JButton cancel = new JButton("Cancel");

	/** The button to clear the entry fields for the personal protective equipment search. */
	private JButton clear = new JButton("Clear");

	/**
	 * The panel within a dialog that is used to enter the personal protective
	 * equipment search criteria.
	 */
	private ProtectiveEquipmentSearch protectiveEquipmentSearchDetails;

	/**
	 * Create the personal protective equipment search object.
	 * 
	 * @param parent
	 *            the parent.
	 */
	public ProtectiveEquipmentSearchDetails(Object parent)
	{
		// The search panel is built while dialog is still null, so it receives a null parent
		// frame. Error messages shown during init() are therefore centred on the screen rather
		// than on a window.
		this.parent = parent;
		protectiveEquipmentSearchDetails = new ProtectiveEquipmentSearch(this, dialog);

		protectiveEquipmentSearchDetails.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				// Pressing Enter in either combo box runs the search. The event is consumed so the
				// key press is not also passed on to the combo box.
				if (ke.getKeyChar() == '\n')
				{
					ke.consume();
					okayAction();
				}
			}
		});
		// Workplaces must load before clear() selects index 0. The blank first entry is what makes
		// that selection valid.
		init();
		createDialog();
		protectiveEquipmentSearchDetails.clear();
	}

	/**
	 * Show the dialog.
	 */
	public void show()
	{
		dialog.setVisible(true);
	}

	/**
	 * Create the dialog containing the personal protective equipment search.
	 */
	private void createDialog()
	{
		dialog = new JFrame("Find Personal Protective Equipment");
		dialog.setIconImage(Images.iconImage);

		// The close handlers are empty on purpose. Closing this dialog only hides it, because the
		// default close operation is left unchanged.
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				protectiveEquipmentSearchDetails.requestFocus();
			}
			
			public void windowClosing(WindowEvent e)
			{
			}

			public void windowClosed(WindowEvent e)
			{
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
				dialog.dispose();
			}
		});

		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				protectiveEquipmentSearchDetails.clear();
			}
		});

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cancelPanel.add(cancel);

		JPanel clearPanel = new JPanel();
		clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		clearPanel.add(clear);

		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);

		JPanel buttonPanel = new JPanel();

		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(protectiveEquipmentSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();

		// Centred on the application's main frame, using the same half-difference offset as the
		// details dialog.
		Point point = Params.frame.getLocation();
		// Move frame to center of parent frame
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	private void init()
	{
		protectiveEquipmentSearchDetails.init();
	}

	private void okayAction()
	{
		try
		{
			protectiveEquipmentSearch();
			// Disposed only after the parent accepts the search. A failure keeps the criteria on
			// screen and shows the error.
			dialog.dispose();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Inform parent that a search is to be performed.
	 * 
	 * @exception Exception
	 *                when error performing the search.
	 */
	public void protectiveEquipmentSearch() throws Exception
	{
		try
		{
			Class[] parameterTypes = new Class[] { String.class };
			// The where clause may be null, and the parent's protectiveEquipmentSearch(String) has
			// to handle that as "no filter".
			Object[] arguments = new Object[] { protectiveEquipmentSearchDetails.getWhereClause() };
			Method protectiveEquipmentSearchMethod = parent.getClass().getMethod("protectiveEquipmentSearch", parameterTypes);
			protectiveEquipmentSearchMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No protectiveEquipmentSearch method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The protectiveEquipmentSearch method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}
}
