/*
 * Swing form panel for a task risk assessment, built from text fields, check boxes, date pickers
 * and combo boxes, most of the combos filled from static value arrays on this class.
 * addKeyListener passes one listener to the panel's input components so a caller can react to
 * keystrokes anywhere in the form. The getters read the current on-screen values. print saves the
 * form before running the report for the same ID. The static delete removes an assessment's rows
 * from its child tables and then from tblTaskRiskAssessment through the shared
 * Params.db_statement.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.swing.JDatePicker;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Extends JPanel so the form can be placed directly into a window, with all its state held in the
 * component fields below.
 */
class TaskRiskAssessment extends JPanel
{

	/**
	 * Identity of the task: the reference, the workgroup, the name, the location and a two-row
	 * description.
	 */
	private TextField reference = new TextField(10);
	/**
	 * Starts with an empty Vector, so the list has no choices until items are added later;
	 * getWorkgroup reads the selection from here.
	 */
	private AutoCompleteComboBox workgroup = new AutoCompleteComboBox(new Vector());
	private TextField taskName = new TextField(30);
	private TextField taskLocation = new TextField(60);
	private TextArea taskDescription = new TextArea(2, 60);


	/**
	 * Groups that may be at risk are independent check boxes, all unticked at first, so any mix
	 * can be chosen.
	 */
	private JCheckBox employeesAtRisk = new JCheckBox(" Employees", false);
	private JCheckBox contractorsAtRisk = new JCheckBox(" Contractors", false);
	private JCheckBox publicAtRisk = new JCheckBox(" Public / Visitors", false);
	private JCheckBox newOrExpectantMothersAtRisk = new JCheckBox(" New / Expectant mothers", false);
	private NumberField numPeopleAtRisk = new NumberField(5);

	/**
	 * Both people combos start with no items, and the three date pickers have no initializer, so
	 * they must be assigned before addKeyListener runs or it will hit a null.
	 */
	private JComboBox assessedBy = new JComboBox();
	private JDatePicker assessmentDate;
	private JDatePicker reviewDate;
	private JComboBox approvedBy = new JComboBox();
	private JDatePicker approvedDate;


	/**
	 * Exposure factors use fixed choice arrays, and booleanValues is shared by several combos.
	 */
	private JComboBox timesPerformedPerDay = new JComboBox(TaskRiskAssessment.timesPerformedPerDayValues);
	private JComboBox duration = new JComboBox(TaskRiskAssessment.durationValues);
	private JComboBox quantityUsed = new JComboBox(TaskRiskAssessment.quantityUsedValues);
	private JComboBox physicalForm = new JComboBox(TaskRiskAssessment.physicalFormValues);
	private JComboBox operation = new JComboBox(TaskRiskAssessment.operationValues);
	private JComboBox genericAssessment = new JComboBox(TaskRiskAssessment.booleanValues);
	/**
	 * The four route ratings are two-column free-text fields, so nothing here limits them to
	 * numbers.
	 */
	private TextField skinRating = new TextField(2);
	private TextField inhalationRating = new TextField(2);
	private TextField eyesRating = new TextField(2);
	private TextField ingestionRating = new TextField(2);
	private JComboBox handlingOfCarcinogens = new JComboBox(TaskRiskAssessment.booleanValues);
	private JComboBox preventionOfExposureEvaluated = new JComboBox(TaskRiskAssessment.booleanValues);
	
	/**
	 * Engineering controls use booleanNAValues so an answer can be marked not applicable, and each
	 * has a matching note area below.
	 */
	private JComboBox totallyEnclosed = new JComboBox(TaskRiskAssessment.booleanNAValues);
	private JComboBox partiallyEnclosed = new JComboBox(TaskRiskAssessment.booleanNAValues);
	private JComboBox LEVUsed = new JComboBox(TaskRiskAssessment.booleanNAValues);
	private JComboBox LEVIncludedInMaintenance = new JComboBox(TaskRiskAssessment.booleanNAValues);
	private JComboBox fumeCupboardAvailable = new JComboBox(TaskRiskAssessment.booleanNAValues);    
	private JComboBox fumeCupboardIncludedInMaintenance = new JComboBox(TaskRiskAssessment.booleanNAValues);
	private JComboBox highVentilation = new JComboBox(TaskRiskAssessment.booleanNAValues);
	private JComboBox inLineSamplePoint = new JComboBox(TaskRiskAssessment.booleanNAValues);

	private TextArea totallyEnclosedNote = new TextArea(2, 30);
	private TextArea partiallyEnclosedNote = new TextArea(2, 30);
	private TextArea LEVUsedNote = new TextArea(2, 30);
	private TextArea LEVIncludedInMaintenanceNote = new TextArea(2, 30);
	private TextArea fumeCupboardAvailableNote = new TextArea(2, 30);
	private TextArea fumeCupboardIncludedInMaintenanceNote = new TextArea(2, 30);
	private TextArea highVentilationNote = new TextArea(2, 30);
	private TextArea inLineSamplePointNote = new TextArea(2, 30);
	private TextArea engineeringControlsNote = new TextArea(2, 60);
	
	/**
	 * Procedural controls use booleanValues, with no not-applicable choice.
	 */
	private JComboBox authorisedAccessOnly = new JComboBox(TaskRiskAssessment.booleanValues);
	private JComboBox specialContainment = new JComboBox(TaskRiskAssessment.booleanValues);
	private JComboBox specificTaskTraining = new JComboBox(TaskRiskAssessment.booleanValues);
	private JComboBox standardOperatingProcedures = new JComboBox(TaskRiskAssessment.booleanValues);
	private JComboBox localRules = new JComboBox(TaskRiskAssessment.booleanValues);

	private TextArea authorisedAccessOnlyNote = new TextArea(2, 30);
	private TextArea specialContainmentNote = new TextArea(2, 30);
	private TextArea specificTaskTrainingNote = new TextArea(2, 30);
	private TextArea standardOperatingProceduresNote = new TextArea(2, 30);
	private TextArea localRulesNote = new TextArea(2, 30);
	private TextArea proceduralControlsNote = new TextArea(2, 60);


	/**
	 * Emergency provisions are plain check boxes with one shared notes area.
	 */
	private JCheckBox eyeWashAvailable = new JCheckBox(" Eye wash available", false);
	private JCheckBox safetyShowerCloseBy = new JCheckBox(" Safety shower close by", false);
	private JCheckBox firstAidAvailable = new JCheckBox(" First aid available", false);
	private TextArea firstAidNotes = new TextArea(2, 60);
	
	/**
	 * Database key of the assessment shown; print narrows it to int, so a key of 2147483648 would
	 * reach the report as -2147483648.
	 */
	private long taskRiskAssessmentID;

	/**
	 * Overrides JPanel's version without calling super, so the listener is attached to the child
	 * components and not to the panel itself; calling this twice registers the same listener twice
	 * on each component.
	 */
	public void addKeyListener(KeyListener l)
	{
		reference.addKeyListener(l);
		workgroup.addKeyListener(l);
		taskName.addKeyListener(l);
		taskLocation.addKeyListener(l);
		taskDescription.addKeyListener(l);
		
		employeesAtRisk.addKeyListener(l);
		contractorsAtRisk.addKeyListener(l);
		publicAtRisk.addKeyListener(l);
		newOrExpectantMothersAtRisk.addKeyListener(l);
		numPeopleAtRisk.addKeyListener(l);
				
		assessedBy.addKeyListener(l);
		assessmentDate.addKeyListener(l);
		reviewDate.addKeyListener(l);
		approvedBy.addKeyListener(l);
		approvedDate.addKeyListener(l);


		timesPerformedPerDay.addKeyListener(l);
		duration.addKeyListener(l);
		quantityUsed.addKeyListener(l);
		physicalForm.addKeyListener(l);
		operation.addKeyListener(l);
		genericAssessment.addKeyListener(l);
		skinRating.addKeyListener(l);
		inhalationRating.addKeyListener(l);
		eyesRating.addKeyListener(l);
		ingestionRating.addKeyListener(l);
		handlingOfCarcinogens.addKeyListener(l);
		preventionOfExposureEvaluated.addKeyListener(l);
		
		totallyEnclosed.addKeyListener(l);
		partiallyEnclosed.addKeyListener(l);
		LEVUsed.addKeyListener(l);
		LEVIncludedInMaintenance.addKeyListener(l);
		fumeCupboardAvailable.addKeyListener(l);    
		fumeCupboardIncludedInMaintenance.addKeyListener(l);
		highVentilation.addKeyListener(l);
		inLineSamplePoint.addKeyListener(l);
	
		totallyEnclosedNote.addKeyListener(l);
		partiallyEnclosedNote.addKeyListener(l);
		LEVUsedNote.addKeyListener(l);
		LEVIncludedInMaintenanceNote.addKeyListener(l);
		fumeCupboardAvailableNote.addKeyListener(l);
		fumeCupboardIncludedInMaintenanceNote.addKeyListener(l);
		highVentilationNote.addKeyListener(l);
		inLineSamplePointNote.addKeyListener(l);
		engineeringControlsNote.addKeyListener(l);
		
				
		authorisedAccessOnly.addKeyListener(l);
		specialContainment.addKeyListener(l);
		specificTaskTraining.addKeyListener(l);
		standardOperatingProcedures.addKeyListener(l);
		localRules.addKeyListener(l);
	
		authorisedAccessOnlyNote.addKeyListener(l);
		specialContainmentNote.addKeyListener(l);
		specificTaskTrainingNote.addKeyListener(l);
		standardOperatingProceduresNote.addKeyListener(l);
		localRulesNote.addKeyListener(l);
		proceduralControlsNote.addKeyListener(l);
		
		
		eyeWashAvailable.addKeyListener(l);
		safetyShowerCloseBy.addKeyListener(l);
		firstAidAvailable.addKeyListener(l);
		firstAidNotes.addKeyListener(l);
		spillKitAvailable.addKeyListener(l);
		emergencyProcedureInPlace.addKeyListener(l);
		emergencyProcedureReferences.addKeyListener(l);
		ppeUsedForPrimaryProtection.addKeyListener(l);
		ppeReason.addKeyListener(l);
		ppeReasonOther.addKeyListener(l);
		exposureAdequatelyControlled.addKeyListener(l);

		substances.addKeyListener(l);
		riskRating.addKeyListener(l);
		actionPlan.addKeyListener(l);



	}
	
	/**
	 * Rows in tblTaskRiskAssessmentSubstance and tblTaskRiskAssessmentActionPlan are removed
	 * before the parent row, so no child rows are left pointing at a deleted ID. Each step runs on
	 * its own, so a failure partway leaves the earlier deletes done.
	 */
	public static void deleteTaskRiskAssessment(long taskRiskAssessmentID) throws Exception
	{
		String query = "";
		String delete = "";

		try
		{
			delete = " delete from tblTaskRiskAssessmentSubstance where " + " AssessmentID = " + taskRiskAssessmentID;
			Params.db_statement.executeUpdate(delete);
			delete = " delete from tblTaskRiskAssessmentActionPlan where " + " AssessmentID = " + taskRiskAssessmentID;
			Params.db_statement.executeUpdate(delete);
			delete = " delete from tblTaskRiskAssessment where " + " ID = " + taskRiskAssessmentID;
			Params.db_statement.executeUpdate(delete);
		}
		catch (SQLException ex)
		{
			// An SQLException is rethrown as a plain Exception whose text carries the message, the
			// SQL state in brackets and the vendor error code, for example "msg [42000] Database
			// error code:1064".
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			                    + ex.getErrorCode());
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Returns keyboard focus to the form once a child dialog has closed.
	 */
	public void dialogClosed()
	{
		requestFocus();
	}

	public long getTaskRiskAssessmentID()
	{
		return taskRiskAssessmentID;
	}

	public String getReference()
	{
		return reference.getText();
	}

	public String getWorkgroup()
	{
		// Returns null when nothing is selected, and throws ClassCastException if the selected
		// item is not a String.
		return ((String)workgroup.getSelectedItem());
	}

	public String getTaskName()
	{
		return taskName.getText();
	}

	public void print() throws Exception
	{
		// Saving first means the report is built from the values on screen and not from stale
		// stored data; if the save throws, no report is run.
		actionSave();
		Params.crystalReport.runTaskRiskAssessmentReport((int)taskRiskAssessmentID, 1, "");
	}

}
