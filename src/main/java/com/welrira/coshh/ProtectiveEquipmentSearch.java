package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This class is used to display the protective equipment search panel.
 */
class ProtectiveEquipmentSearch extends JPanel
{
	/** The parent object (calling object) */
	private Object parent;

	/** The parent JFrame */
	private JFrame parentFrame;

	/**
	 * Entries stay index-aligned with workplaceIDs and workplaceNames. Index 0 is always the blank
	 * "any workplace" entry, whose id is 0.
	 */
	private JComboBox workplace = new JComboBox();
	/**
	 * The selected index of this list is written into the where clause, so the order of
	 * routesOfExposure must match the stored RouteOfExposure codes.
	 */
	private JComboBox routeOfExposure = new JComboBox(ProtectiveEquipmentMatrix.routesOfExposure);

	private Vector workplaceIDs = new Vector();
	private Vector workplaceNames = new Vector();

	/**
	 * Create the personal protective equipment search panel.
	 * 
	 * @param parent
	 *            the parent.
	 * @param parentFrame
	 *            the parent frame.
	 */
	ProtectiveEquipmentSearch(Object parent, JFrame parentFrame)
	{
		super();
		this.parent = parent;
		this.parentFrame = parentFrame;
		setupPanel();
	}

	/**
	 * Lay out the personal protective equipment search panel. This panel can
	 * be used as part of the personal protective equipment search dialog.
	 */
	private void setupPanel()
	{
		setLayout(new BorderLayout(0, 3));
		add(titlePanel(), BorderLayout.NORTH);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Create the title panel.
	 * 
	 * @return JPanel the title panel.
	 */
	private JPanel titlePanel()
	{
		workplace.setEditable(false);
		workplace.setBackground(Color.white);
		workplace.setForeground(Params.titleColour);
		workplace.setFont(workplace.getFont().deriveFont(Font.PLAIN, 20F));

		routeOfExposure.setEditable(false);
		routeOfExposure.setBackground(Color.white);
		routeOfExposure.setForeground(Params.titleColour);
		routeOfExposure.setFont(routeOfExposure.getFont().deriveFont(Font.PLAIN, 20F));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Workplace:"));
		row0Panel.add(new JLabel("                                                                       Route of exposure:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(workplace);
		row1Panel.add(new JLabel("     "));
		row1Panel.add(routeOfExposure);

		Box titleBox = Box.createVerticalBox();
		titleBox.add(row0Panel);
		titleBox.add(Box.createVerticalStrut(5));
		titleBox.add(row1Panel);

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox);
		return titlePanel;
	}

	/**
	 * Expects a known id. An unknown id gives index -1, and elementAt then throws.
	 */
	private String getWorkplaceName(Long workplaceID)
	{
		String workplaceName = null;

		int i = workplaceIDs.indexOf(workplaceID);
		workplaceName = (String)workplaceNames.elementAt(i);
		return (workplaceName);
	}

	/**
	 * Returns 0 when the name is not listed. If names repeat, the first match wins.
	 */
	private long getWorkplaceID(String workplaceName)
	{
		Long workplaceID = new Long(0);

		int i = workplaceNames.indexOf(workplaceName);
		if (i >= 0)
		{
			workplaceID = (Long)workplaceIDs.elementAt(i);
		}
		return (workplaceID.longValue());
	}

	/**
	 * Get the workplace info from the database.
	 * 
	 * @exception Exception
	 *                when error retrieving the workplace info.
	 */
	private void getWorkplaces() throws Exception
	{
		String workplaceName;
		long workplaceID;

		// Rebuilds the combo box and both lookup vectors together, so their indexes stay aligned.
		workplace.removeAllItems();
		workplaceIDs.removeAllElements();
		workplaceNames.removeAllElements();
		workplace.addItem("");
		workplaceIDs.addElement(new Long(0));
		workplaceNames.addElement("");

		String query = " select ID,"
		             + "\t Name"
		             + " from"
		             + "\t tblWorkplace"
		             + " order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				workplaceID = resultSet.getLong(1);
				workplaceName = resultSet.getString(2);
				// Null names are kept as they are, not trimmed, so each row still takes up one
				// aligned slot.
				if (workplaceName != null)
				{
					workplaceName = workplaceName.trim();
				}
				workplace.addItem(workplaceName);
				workplaceIDs.addElement(new Long(workplaceID));
				workplaceNames.addElement(workplaceName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		workplace.setPreferredSize(new Dimension(250, 30));
	}

	/**
	 * Initialise the panel.
	 */
	public void init()
	{
		try
		{
			getWorkplaces();
		}
		catch (Exception ex)
		{
			// On a load error only the message is shown. The panel still clears to the blank
			// entry, which always exists.
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		clear();
		workplace.requestFocus();
	}

	/**
	 * Set all of the fields to an empty value.
	 */
	public void clear()
	{
		workplace.setSelectedIndex(0);
		routeOfExposure.setSelectedIndex(0);
		workplace.requestFocus();
	}

	/**
	 * Add a key listener to the search components of the panel.
	 * 
	 * @param l
	 *            the key listener.
	 */
	public void addKeyListener(KeyListener l)
	{
		workplace.addKeyListener(l);
		routeOfExposure.addKeyListener(l);
	}

	/**
	 * Cause the panel to gain the Keyboard focus.
	 */
	public void requestFocus()
	{
		workplace.requestFocus();
	}

	/**
	 * Returns null when nothing is selected, meaning no filter. Otherwise it joins the selected
	 * conditions with "and". For example, workplace id 7 with route index 2 gives " where
	 * WorkplaceID = 7 and RouteOfExposure = 2".
	 */
	public String getWhereClause()
	{
		String whereClause = null;

		if (workplace.getSelectedIndex() > 0)
		{
			if (whereClause == null)
			{
				whereClause = " where WorkplaceID = " + getWorkplaceID(((String)workplace.getSelectedItem()));
			}
			else
			{
				whereClause = whereClause + " and WorkplaceID = " + getWorkplaceID(((String)workplace.getSelectedItem()));
			}
		}
		if (routeOfExposure.getSelectedIndex() > 0)
		{
			if (whereClause == null)
			{
				whereClause = " where RouteOfExposure = " + routeOfExposure.getSelectedIndex();
			}
			else
			{
				whereClause = whereClause + " and RouteOfExposure = " + routeOfExposure.getSelectedIndex();
			}
		}
		return whereClause;
	}
}
