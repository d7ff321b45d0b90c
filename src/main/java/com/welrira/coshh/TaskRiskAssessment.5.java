/*
 * Swing form panel for one task risk assessment record. It loads the workgroup and user lookup
 * lists from the database into parallel ID and name vectors and into the matching combo boxes.
 * From the score fields it derives an overall exposure potential, which it passes to the risk
 * rating sub-panel. It also checks mandatory fields and resets every control. Save and record
 * navigation are passed to the parent object by reflection. init loads the lists before it calls
 * clear, because clear and checkMand rely on the blank entry at index 0 of each list.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.swing.JDatePicker;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Main panel; the substances, risk rating and action plan sub-panels are initialised and cleared
 * together with it.
 */
class TaskRiskAssessment extends JPanel
{

	/**
	 * Any object that has public no-argument actionSave, previousRecord and nextRecord methods; it
	 * is reached only by reflection, so no interface links the two at compile time.
	 */
	private Object parent;
	/**
	 * Owner window for the error dialogs that init shows.
	 */
	private JFrame parentFrame;
	/**
	 * Key of the record being shown; clear sets it to 0 for a new, unsaved record, and find sets
	 * it to the requested record.
	 */
	private long taskRiskAssessmentID;

	/**
	 * Only enabled when find is told an earlier record exists.
	 */
	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);

	private TextField reference = new TextField(10);
	/**
	 * Starts with an empty list; getWorkgroups supplies the real names, with a blank entry first.
	 */
	private AutoCompleteComboBox workgroup = new AutoCompleteComboBox(new Vector<String>());
	private TextField taskName = new TextField(30);
	private TextField taskLocation = new TextField(60);
	private TextArea taskDescription = new TextArea(2, 60);

	private JCheckBox employeesAtRisk = new JCheckBox(" Employees", false);
	private JCheckBox contractorsAtRisk = new JCheckBox(" Contractors", false);
	private JCheckBox publicAtRisk = new JCheckBox(" Public / Visitors", false);
	private JCheckBox newOrExpectantMothersAtRisk = new JCheckBox(" New / Expectant mothers", false);
	private NumberField numPeopleAtRisk = new NumberField(5);

	private JComboBox assessedBy = new JComboBox();
	private JDatePicker assessmentDate;
	private JDatePicker reviewDate;

	private JComboBox approvedBy = new JComboBox();
	private JDatePicker approvedDate;

	/**
	 * Choice combos built from shared value arrays; the NumberFields below hold the scores that
	 * calculateValues adds up.
	 */
	private JComboBox timesPerformedPerDay = new JComboBox(timesPerformedPerDayValues);
	private JComboBox duration = new JComboBox(durationValues);
	private JComboBox quantityUsed = new JComboBox(quantityUsedValues);
	private JComboBox physicalForm = new JComboBox(physicalFormValues);
	private JComboBox operation = new JComboBox(operationValues);
	private NumberField timesPerformedPerDayValue = new NumberField(5);
	private NumberField durationValue = new NumberField(5);
	private NumberField frequencyValue = new NumberField(5);
	private NumberField quantityUsedValue = new NumberField(5);
	private NumberField physicalFormValue = new NumberField(5);
	private NumberField operationValue = new NumberField(5);
	private NumberField substancesValue = new NumberField(5);
	private NumberField overallExposurePotential = new NumberField(5);
	private TextField overallExposurePotentialDescription = new TextField(30);

	private JComboBox genericAssessment = new JComboBox(booleanValues);
	private TextField skinRating = new TextField(2);
	private TextField inhalationRating = new TextField(2);
	private TextField eyesRating = new TextField(2);
	private TextField ingestionRating = new TextField(2);

	private JComboBox handlingOfCarcinogens = new JComboBox(booleanValues);
	private JComboBox preventionOfExposureEvaluated = new JComboBox(booleanValues);
	private JComboBox totallyEnclosed = new JComboBox(booleanNAValues);
	private JComboBox partiallyEnclosed = new JComboBox(booleanNAValues);
	private JComboBox LEVUsed = new JComboBox(booleanNAValues);
	private JComboBox LEVIncludedInMaintenance = new JComboBox(booleanNAValues);
	private JComboBox fumeCupboardAvailable = new JComboBox(booleanNAValues);
	private JComboBox fumeCupboardIncludedInMaintenance = new JComboBox(booleanNAValues);
	private JComboBox highVentilation = new JComboBox(booleanNAValues);
	private JComboBox inLineSamplePoint = new JComboBox(booleanNAValues);
	private TextArea totallyEnclosedNote = new TextArea(2, 30);
	private TextArea partiallyEnclosedNote = new TextArea(2, 30);
	private TextArea LEVUsedNote = new TextArea(2, 30);
	private TextArea LEVIncludedInMaintenanceNote = new TextArea(2, 30);
	private TextArea fumeCupboardAvailableNote = new TextArea(2, 30);
	private TextArea fumeCupboardIncludedInMaintenanceNote = new TextArea(2, 30);
	private TextArea highVentilationNote = new TextArea(2, 30);
	private TextArea inLineSamplePointNote = new TextArea(2, 30);

	private TextArea engineeringControlsNote = new TextArea(2, 60);

	private JComboBox authorisedAccessOnly = new JComboBox(booleanValues);
	private JComboBox specialContainment = new JComboBox(booleanValues);

	/**
	 * Sub-panels that share this record; init and clear pass on to each of them in turn.
	 */
	private TaskRiskAssessmentSubstance substances;
	private TaskRiskAssessmentRiskRating riskRating;
	private TaskRiskAssessmentActionPlan actionPlan;

	/**
	 * Calls the parent's public no-argument actionSave; a parent without that method gives
	 * NoSuchMethodException instead of saving.
	 */
	private void actionSave() throws Exception
	{
		try
		{
			// Null parameter types and arguments select and call the no-argument overload.
			Class params[] = null;
			Object paramsObj[] = null;
			Method method = parent.getClass().getMethod(
				"actionSave",
				params);
			method.invoke(parent, paramsObj);
		} catch (NoSuchMethodException nsme)
		{
			throw nsme;
		} catch (IllegalAccessException iae)
		{
			throw iae;
		} catch (InvocationTargetException ite)
		{
			// Unwraps the reflection wrapper so callers get the exception the parent's own method
			// threw.
			throw (Exception) ite.getCause();
		}
	}

	/**
	 * Works like actionSave but calls the parent's previousRecord, with the same exception
	 * handling.
	 */
	private void previousRecord() throws Exception
	{
		try
		{
			Class params[] = null;
			Object paramsObj[] = null;
			Method method = parent.getClass().getMethod(
				"previousRecord",
				params);
			method.invoke(parent, paramsObj);
		} catch (NoSuchMethodException nsme)
		{
			throw nsme;
		} catch (IllegalAccessException iae)
		{
			throw iae;
		} catch (InvocationTargetException ite)
		{
			throw (Exception) ite.getCause();
		}
	}

	/**
	 * Works like actionSave but calls the parent's nextRecord.
	 */
	private void nextRecord() throws Exception
	{
		try
		{
			Class params[] = null;
			Object paramsObj[] = null;
			Method method = parent.getClass().getMethod(
				"nextRecord",
				params);
			method.invoke(parent, paramsObj);
		} catch (NoSuchMethodException nsme)
		{
			throw nsme;
		} catch (IllegalAccessException iae)
		{
			throw iae;
		} catch (InvocationTargetException ite)
		{
			throw (Exception) ite.getCause();
		}
	}

	// WORKGROUP

	private Vector<Long> workgroupIDs = new Vector<Long>();
	/**
	 * Parallel to workgroupIDs: the same index in both vectors gives one ID and its name, and
	 * index 0 is the blank placeholder with ID 0.
	 */
	private Vector<String> workgroupNames = new Vector<String>();

	/**
	 * Returns null when the ID is not loaded; Long.equals matches by value, so a new Long with the
	 * same number is found.
	 */
	private String getWorkgroupName(Long workgroupID)
	{
		String workgroupName = null;
		int i = workgroupIDs.indexOf(workgroupID);
		if (i >= 0)
		{
			workgroupName = workgroupNames.elementAt(i);
		}
		return workgroupName;
	}

	private long getWorkgroupID(String workgroupName)
	{
		Long workgroupID = new Long(0);
		// indexOf returns the first match, so if two workgroups share a name, the ID of the first
		// one in name order is used.
		int i = workgroupNames.indexOf(workgroupName);
		if (i >= 0)
		{
			workgroupID = workgroupIDs.elementAt(i);
		}
		// An unknown name gives 0, the same ID as the blank placeholder.
		return workgroupID;
	}

	/**
	 * Reloads the workgroup lookups from tblWorkgroup in name order, so the combo indices line up
	 * with the vectors.
	 */
	private void getWorkgroups() throws Exception
	{
		workgroupIDs.removeAllElements();
		workgroupNames.removeAllElements();
		// Placeholder at index 0; checkMand treats a selected index of 0 as no workgroup chosen.
		workgroupIDs.addElement(new Long(0));
		workgroupNames.addElement("");

		String query = " select ID," + "\t Name" +
			" from" + "\t tblWorkgroup" +
			" order by Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				long workgroupID = resultSet.getLong(1);
				String workgroupName = resultSet.getString(2);
				if (workgroupName != null)
				{
					// Names are trimmed so later lookups by name match the text shown in the
					// combo.
					workgroupName = workgroupName.trim();
				}
				workgroupIDs.addElement(new Long(workgroupID));
				workgroupNames.addElement(workgroupName);
			}
			resultSet.close();
		} catch (SQLException ex)
		{
			// SQL failures are thrown again as a plain Exception whose message carries the SQL
			// state and vendor error code, ready for the error dialog in init.
			throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState() + "]"
				+ " Database error code:" + ex.getErrorCode());
		}
		workgroup.setDataList(workgroupNames);
		// Width is fixed at 250 so the combo does not resize to fit the longest name.
		workgroup.setPreferredSize(new Dimension(250, 30));
	}

	// USERS

	private Vector<String> userIDs = new Vector<String>();
	/**
	 * Parallel to userIDs; both start with an empty string, so a blank selection maps back to an
	 * empty user ID.
	 */
	private Vector<String> userNames = new Vector<String>();

	/**
	 * A null or unknown ID gives an empty name, which selects the blank placeholder item.
	 */
	private String getUserName(String userID)
	{
		String userName = "";
		if (userID == null)
			userID = "";
		int i = userIDs.indexOf(userID);
		if (i >= 0)
		{
			userName = userNames.elementAt(i);
		}
		return userName;
	}

	/**
	 * The reverse of getUserName; a null or unknown name gives an empty ID.
	 */
	private String getUserID(String userName)
	{
		String userID = "";
		if (userName == null)
			userName = "";
		int i = userNames.indexOf(userName);
		if (i >= 0)
		{
			userID = userIDs.elementAt(i);
		}
		return userID;
	}

	/**
	 * Refills both user combos and the parallel vectors from tblUser in the same order, so a
	 * combo's selected index is also the vector index.
	 */
	private void getUsers() throws Exception
	{
		assessedBy.removeAllItems();
		approvedBy.removeAllItems();
		userIDs.removeAllElements();
		userNames.removeAllElements();
		// Blank item at index 0 in both combos; checkMand reads index 0 of assessedBy as no
		// assessor chosen.
		assessedBy.addItem("");
		approvedBy.addItem("");
		userIDs.addElement("");
		userNames.addElement("");

		String query = " select UserID,"
			+ "\t UserName"
			+ " from"
			+ "\t tblUser"
			+ " order by UserName";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				if (userID != null)
				{
					userID = userID.trim();
				}
				if (userName != null)
				{
					userName = userName.trim();
				}
				// Each row is added to both combos and both vectors in the same step, so all four
				// keep the same length and order.
				assessedBy.addItem(userName);
				approvedBy.addItem(userName);
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		} catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState() + "]"
				+ " Database error code:" + ex.getErrorCode());
		}
		// Only the height is forced to 21; the width stays at the preferred width worked out from
		// the loaded names.
		assessedBy.setPreferredSize(new Dimension(
			(int) assessedBy.getPreferredSize().getWidth(), 21));
		approvedBy.setPreferredSize(new Dimension(
			(int) approvedBy.getPreferredSize().getWidth(), 21));

	}

	/**
	 * Sums the factor scores into frequency and substance subtotals, then into a total, and bands
	 * the total. Example: times 2 + duration 1 = 3, and quantity 2 + form 1 + operation 1 = 4, so
	 * the total is 7 and the potential is 3.
	 */
	private void calculateValues()
	{
		// frequency
		frequencyValue.setNumber(timesPerformedPerDayValue.getNumber() + durationValue.getNumber());

		// substances
		substancesValue.setNumber(quantityUsedValue.getNumber() + physicalFormValue.getNumber() + operationValue.getNumber());

		// overall exposure potential
		overallExposurePotential.setNumber(frequencyValue.getNumber() + substancesValue.getNumber());
		// The band number sent to the risk rating panel, apart from the descriptive text.
		int overallExposurePotentialValue = 0;
		// Bands the summed score into a potential of 1 to 4: 0 to 3 gives 1, 4 to 6 gives 2, 7 to
		// 9 gives 3, 10 and above gives 4.
		if (overallExposurePotential.getNumber() <= 3)
		{
			overallExposurePotentialValue = 1;
			overallExposurePotentialDescription.setText("Exposure potential = 1, exposure very unlikely");
		} else if (overallExposurePotential.getNumber() <= 6)
		{
			overallExposurePotentialValue = 2;
			overallExposurePotentialDescription.setText("Exposure potential = 2, exposure possible");
		} else if (overallExposurePotential.getNumber() <= 9)
		{
			overallExposurePotentialValue = 3;
			overallExposurePotentialDescription.setText("Exposure potential = 3, exposure likely");
		} else
		{
			overallExposurePotentialValue = 4;
			overallExposurePotentialDescription.setText("Exposure potential = 4, exposure very likely");
		}
		// Keeps the risk rating sub-panel in step; this needs riskRating to be set before the
		// first calculation.
		riskRating.setOverallExposurePotential(overallExposurePotentialValue);
	}

	/**
	 * Checks the mandatory fields in form order and stops at the first gap, moving focus to it and
	 * throwing an exception whose message asks for that field.
	 */
	public void checkMand() throws Exception
	{
		if (reference.getText().equals(""))
		{
			reference.requestFocus();
			throw new Exception("Enter a reference");
		}
		// Index 0 is the blank placeholder that getWorkgroups adds.
		if (workgroup.getSelectedIndex() == 0)
		{
			workgroup.requestFocus();
			throw new Exception("Select a workgroup");
		}
		if (taskName.getText().equals(""))
		{
			taskName.requestFocus();
			throw new Exception("Enter a task name");
		}
		if (assessedBy.getSelectedIndex() == 0)
		{
			assessedBy.requestFocus();
			throw new Exception("Select an assessor");
		}
		// An empty date text means clear left the date unset.
		if (assessmentDate.getSelectedDateAsText().equals(""))
		{
			assessmentDate.requestFocus();
			throw new Exception("Enter an assesment date");
		}
	}

	/**
	 * Shows the four exposure-route ratings and passes the same values on to the risk rating
	 * sub-panel.
	 */
	public void setSIEI(
		String skinRating,
		String inhalationRating,
		String eyesRating,
		String ingestionRating)
	{
		// Index 1 of the generic assessment combo replaces every rating with "X", whatever was
		// passed in.
		if (genericAssessment.getSelectedIndex() == 1)
		{
			skinRating = "X";
			inhalationRating = "X";
			eyesRating = "X";
			ingestionRating = "X";
		}
		this.skinRating.setText(skinRating);
		this.inhalationRating.setText(inhalationRating);
		this.eyesRating.setText(eyesRating);
		this.ingestionRating.setText(ingestionRating);
		// Receives the overridden values, so both panels always show the same four ratings.
		riskRating.setSIEI(
			skinRating,
			inhalationRating,
			eyesRating,
			ingestionRating);
	}

	/**
	 * The sub-panels are initialised first, then the lookup lists are loaded, then the form is
	 * cleared.
	 */
	public void init()
	{
		substances.init();
		riskRating.init();
		actionPlan.init();
		try
		{
			getWorkgroups();
			getUsers();
		} catch (Exception ex)
		{
			// A lookup failure is shown in a dialog and init still continues to clear, so the form
			// opens with only the blank entries in those lists.
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		clear();
		reference.requestFocus();
	}

	/**
	 * Resets every control and sub-panel for a new record with ID 0 and turns off navigation.
	 */
	public void clear()
	{
		taskRiskAssessmentID = 0;
		previous.setEnabled(false);
		next.setEnabled(false);
		reference.setText("");
		workgroup.setSelectedIndex(0);
		taskName.setText("");
		taskLocation.setText("");
		taskDescription.setText("");
		employeesAtRisk.setSelected(false);
		contractorsAtRisk.setSelected(false);
		publicAtRisk.setSelected(false);
		newOrExpectantMothersAtRisk.setSelected(false);
		// Any exception from emptying the people count is ignored so the reset carries on.
		try
		{
			numPeopleAtRisk.setNumber("");
		} catch (Exception ex)
		{}
		timesPerformedPerDay.setSelectedIndex(0);
		duration.setSelectedIndex(0);
		quantityUsed.setSelectedIndex(0);
		physicalForm.setSelectedIndex(0);
		operation.setSelectedIndex(0);
		assessedBy.setSelectedIndex(0);
		assessmentDate.setSelectedDate(null);
		reviewDate.setSelectedDate(null);
		approvedBy.setSelectedIndex(0);
		approvedDate.setSelectedDate(null);
		genericAssessment.setSelectedIndex(0);
		skinRating.setText("");
		inhalationRating.setText("");
		eyesRating.setText("");
		ingestionRating.setText("");
		handlingOfCarcinogens.setSelectedIndex(0);
		preventionOfExposureEvaluated.setSelectedIndex(0);
		totallyEnclosed.setSelectedIndex(0);
		partiallyEnclosed.setSelectedIndex(0);
		LEVUsed.setSelectedIndex(0);
		LEVIncludedInMaintenance.setSelectedIndex(0);
		fumeCupboardAvailable.setSelectedIndex(0);
		fumeCupboardIncludedInMaintenance.setSelectedIndex(0);
		highVentilation.setSelectedIndex(0);
		inLineSamplePoint.setSelectedIndex(0);
		totallyEnclosedNote.setText("");
		partiallyEnclosedNote.setText("");
		LEVUsedNote.setText("");
		LEVIncludedInMaintenanceNote.setText("");
		fumeCupboardAvailableNote.setText("");
		fumeCupboardIncludedInMaintenanceNote.setText("");
		highVentilationNote.setText("");
		inLineSamplePointNote.setText("");
		engineeringControlsNote.setText("");
		authorisedAccessOnly.setSelectedIndex(0);
		specialContainment.setSelectedIndex(0);
		specificTaskTraining.setSelectedIndex(0);
		standardOperatingProcedures.setSelectedIndex(0);
		localRules.setSelectedIndex(0);
		authorisedAccessOnlyNote.setText("");
		specialContainmentNote.setText("");
		specificTaskTrainingNote.setText("");
		standardOperatingProceduresNote.setText("");
		localRulesNote.setText("");
		proceduralControlsNote.setText("");
		eyeWashAvailable.setSelected(false);
		safetyShowerCloseBy.setSelected(false);
		firstAidAvailable.setSelected(false);
		firstAidNotes.setText("");
		spillKitAvailable.setSelected(false);
		emergencyProcedureInPlace.setSelected(false);
		emergencyProcedureReferences.setText("");
		ppeUsedForPrimaryProtection.setSelectedIndex(0);
		ppeReason.setSelectedIndex(0);
		ppeReasonOther.setText("");
		exposureAdequatelyControlled.setSelectedIndex(0);
		// The PPE reason controls start disabled and read-only, to match the reset PPE choice.
		ppeReason.setEnabled(false);
		ppeReasonOther.setEditable(false);

		// The sub-panels are cleared before calculateValues, so the exposure potential it then
		// sends to the risk rating panel is the last value set.
		substances.clear();
		riskRating.clear();
		actionPlan.clear();

		calculateValues();
		// Marks the form as holding no loaded record.
		foundTaskRiskAssessment = false;
		reference.requestFocus();
	}

	/**
	 * Clears first, because clear sets the ID to 0 and disables both buttons. It then sets the
	 * requested ID and the button states before calling the no-argument find, which loads the
	 * record.
	 */
	public void find(long taskRiskAssessmentID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		clear();
		this.taskRiskAssessmentID = taskRiskAssessmentID;
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);
		find();
	}

}
