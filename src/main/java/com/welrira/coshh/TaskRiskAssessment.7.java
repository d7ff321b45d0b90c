/*
 * Collects one task risk assessment through Swing controls grouped as general details, engineering
 * controls, procedural controls and emergency provisions, and stores it as one row of
 * tblTaskRiskAssessment. add() prepares a blank entry with today's date and, when security is on,
 * the current user. save() first runs the mandatory-field check. It then probes for a row with the
 * current ID to choose between insert and update, and turns every control into an SQL literal or
 * null. It runs one statement through the shared Params.db_statement, then saves substances, risk
 * rating and action plan in turn. The taskRiskAssessmentID field links these steps: an insert
 * assigns it a fresh ID, and save() returns it.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A panel whose fields are the form controls themselves. The controls hold all of the form's state
 * until save() reads them.
 */
class TaskRiskAssessment extends JPanel
{
	/**
	 * Row key for this assessment. As a long it starts at 0 until assigned. save() probes the
	 * table with it, replaces it with a generated ID on insert, uses it in the update's where
	 * clause, and passes it to the dependent saves.
	 */
	private long taskRiskAssessmentID;

	// general
	private TextField reference = new TextField(10);
	/**
	 * Starts with an empty item list. save() passes its selected text to getWorkgroupID, and the
	 * result goes into the statement unquoted.
	 */
	private AutoCompleteComboBox workgroup = new AutoCompleteComboBox(new Vector());
	/**
	 * Widths given to these text controls are display columns only. save() escapes and quotes
	 * whatever text they hold, and writes SQL null when they are empty.
	 */
	private TextField taskName = new TextField(30);
	private TextField taskLocation = new TextField(60);
	private TextArea taskDescription = new TextArea(2, 60);
	/**
	 * Every at-risk checkbox starts unticked. save() always writes it as 'T' or 'F', never null.
	 */
	private JCheckBox employeesAtRisk = new JCheckBox(" Employees", false);
	private JCheckBox contractorsAtRisk = new JCheckBox(" Contractors", false);
	private JCheckBox publicAtRisk = new JCheckBox(" Public / Visitors", false);
	private JCheckBox newOrExpectantMothersAtRisk = new JCheckBox(" New / Expectant mothers", false);
	/**
	 * Read through getNumber() and concatenated unquoted into both statements.
	 */
	private NumberField numPeopleAtRisk = new NumberField(5);
	/**
	 * Position 0 of this list is treated as "no one chosen". Any later entry is converted with
	 * getUserID before it is stored.
	 */
	private JComboBox assessedBy = new JComboBox();
	/**
	 * These pickers have no initializer here. They must be assigned before add() or save() touch
	 * them; add() swallows any exception from its call.
	 */
	private JDatePicker assessmentDate;
	private JDatePicker reviewDate;
	/**
	 * Handled the same way as assessedBy: index 0 stores null, any other index stores the user ID
	 * for the chosen name.
	 */
	private JComboBox approvedBy = new JComboBox();
	private JDatePicker approvedDate;
	/**
	 * These five lists are stored by selected index, not by text. Reordering or inserting entries
	 * in their value arrays changes the meaning of rows already saved; for example, a stored 2
	 * would then point at a different choice.
	 */
	private JComboBox timesPerformedPerDay = new JComboBox(timesPerformedPerDayValues);
	private JComboBox duration = new JComboBox(durationValues);
	private JComboBox quantityUsed = new JComboBox(quantityUsedValues);
	private JComboBox physicalForm = new JComboBox(physicalFormValues);
	private JComboBox operation = new JComboBox(operationValues);
	/**
	 * Yes/no style lists built from booleanValues. Index 0 saves as null, and any other choice
	 * saves as its item text in quotes.
	 */
	private JComboBox genericAssessment = new JComboBox(booleanValues);
	/**
	 * Rating boxes two columns wide. Their text is escaped and quoted as is, and an empty box
	 * saves as null.
	 */
	private TextField skinRating = new TextField(2);
	private TextField inhalationRating = new TextField(2);
	private TextField eyesRating = new TextField(2);
	private TextField ingestionRating = new TextField(2);
	/**
	 * Follows the same index-0-means-unset rule as genericAssessment.
	 */
	private JComboBox handlingOfCarcinogens = new JComboBox(booleanValues);

	// engineering controls
	private JComboBox preventionOfExposureEvaluated = new JComboBox(booleanValues);
	/**
	 * Lists built from booleanNAValues. They follow the same rule as the yes/no lists: the first
	 * entry stores null, and any other entry stores its quoted text.
	 */
	private JComboBox totallyEnclosed = new JComboBox(booleanNAValues);
	private JComboBox partiallyEnclosed = new JComboBox(booleanNAValues);
	private JComboBox LEVUsed = new JComboBox(booleanNAValues);
	private JComboBox LEVIncludedInMaintenance = new JComboBox(booleanNAValues);
	private JComboBox fumeCupboardAvailable = new JComboBox(booleanNAValues);
	private JComboBox fumeCupboardIncludedInMaintenance = new JComboBox(booleanNAValues);
	private JComboBox highVentilation = new JComboBox(booleanNAValues);
	private JComboBox inLineSamplePoint = new JComboBox(booleanNAValues);
	/**
	 * Free-text note areas, one beside each engineering question. Each one is saved as an escaped
	 * quoted string, or null when empty.
	 */
	private TextArea totallyEnclosedNote = new TextArea(2, 30);
	private TextArea partiallyEnclosedNote = new TextArea(2, 30);
	private TextArea LEVUsedNote = new TextArea(2, 30);
	private TextArea LEVIncludedInMaintenanceNote = new TextArea(2, 30);
	private TextArea fumeCupboardAvailableNote = new TextArea(2, 30);
	private TextArea fumeCupboardIncludedInMaintenanceNote = new TextArea(2, 30);
	private TextArea highVentilationNote = new TextArea(2, 30);
	private TextArea inLineSamplePointNote = new TextArea(2, 30);
	/**
	 * Wider summary note for the whole engineering section. It is stored the same way as the
	 * per-question notes.
	 */
	private TextArea engineeringControlsNote = new TextArea(2, 60);

	// procedural controls
	private JComboBox authorisedAccessOnly = new JComboBox(booleanValues);
	private JComboBox specialContainment = new JComboBox(booleanValues);
	private JComboBox specificTaskTraining = new JComboBox(booleanValues);
	private JComboBox standardOperatingProcedures = new JComboBox(booleanValues);
	private JComboBox localRules = new JComboBox(booleanValues);
	/**
	 * Notes paired one-to-one with the procedural lists above. Each is stored in its own column.
	 */
	private TextArea authorisedAccessOnlyNote = new TextArea(2, 30);
	private TextArea specialContainmentNote = new TextArea(2, 30);
	private TextArea specificTaskTrainingNote = new TextArea(2, 30);
	private TextArea standardOperatingProceduresNote = new TextArea(2, 30);
	private TextArea localRulesNote = new TextArea(2, 30);
	private TextArea proceduralControlsNote = new TextArea(2, 60);
	
	// emergency procedures
	private JCheckBox eyeWashAvailable = new JCheckBox(" Eye wash available", false);
	private JCheckBox safetyShowerCloseBy = new JCheckBox(" Safety shower close by", false);
	private JCheckBox firstAidAvailable = new JCheckBox(" First aid available", false);
	/**
	 * Free text stored as FirstAidNotes. An empty area gives null.
	 */
	private TextArea firstAidNotes = new TextArea(2, 60);

	/**
	 * Readies the form for a new assessment by filling in the assessment date and, where possible,
	 * the assessor. Nothing is written to the database here.
	 */
	public void add()
	{
		try
		{
			// Any failure, including an unassigned picker, is caught and ignored, which leaves the
			// date unset instead of stopping add().
			assessmentDate.setSelectedDate(Params.getCurrentDate().getTime());
		}
		catch(Exception e){}
		// With security enabled, this pre-selects the logged-in user's name. If that name is not
		// among the items of this non-editable JComboBox, Swing leaves the selection unchanged.
		if(Params.securityEnabled)
			assessedBy.setSelectedItem(Params.userName);
	}

	/**
	 * Validates, writes the main row, then the dependent data, and returns the row's ID. Any
	 * failure surfaces as an Exception, and the remaining steps are skipped.
	 */
	public long save() throws Exception
	{
		ResultSet rs;
		// Starts as insert. Only a found row switches this to an update.
		boolean insert = true;

		try
		{
			// Runs before any database access, so a failed mandatory check leaves the table
			// untouched. The caught exception is rethrown unchanged.
			checkMand();
		}
		catch(Exception me)
		{
			throw me;
		}

		// an existing record with this ID is updated, otherwise a new one is inserted
		String select = "select 0 from tblTaskRiskAssessment where ID = " + taskRiskAssessmentID;
		try
		{
			// "select 0" only tests whether a row exists. One result is enough to choose update. A
			// panel whose ID was never set probes for ID 0.
			rs = Params.db_statement.executeQuery(select);
			if(rs.next())
				insert = false;
			rs.close();
		}
		catch(SQLException ex)
		{
			// The SQLException is rewrapped as a plain Exception whose message carries the SQL
			// state and vendor error code after the original text.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Each local below shadows the field of the same name, so the field is reached through
		// "this.". A local holds either a ready SQL literal or Java null. Null concatenates as the
		// text null, which the statement reads as SQL NULL. For example, "Lab 3" becomes 'Lab 3',
		// while an empty field leaves null.
		String reference = null;
		if(!this.reference.getText().equals(""))
			reference = "'" + StringManager.SQLStringFormat(this.reference.getText()) + "'";
		String taskName = null;
		if(!this.taskName.getText().equals(""))
			taskName = "'" + StringManager.SQLStringFormat(this.taskName.getText()) + "'";
		String taskLocation = null;
		if(!this.taskLocation.getText().equals(""))
			taskLocation = "'" + StringManager.SQLStringFormat(this.taskLocation.getText()) + "'";
		String taskDescription = null;
		if(!this.taskDescription.getText().equals(""))
			taskDescription = "'" + StringManager.SQLStringFormat(this.taskDescription.getText()) + "'";
		// Checkbox values default to 'F' and switch to 'T' only when ticked, so these columns
		// never get null.
		String employeesAtRisk = "'F'";
		if(this.employeesAtRisk.isSelected())
			employeesAtRisk = "'T'";
		String contractorsAtRisk = "'F'";
		if(this.contractorsAtRisk.isSelected())
			contractorsAtRisk = "'T'";
		String publicAtRisk = "'F'";
		if(this.publicAtRisk.isSelected())
			publicAtRisk = "'T'";
		String newOrExpectantMothersAtRisk = "'F'";
		if(this.newOrExpectantMothersAtRisk.isSelected())
			newOrExpectantMothersAtRisk = "'T'";
		String assessedByUserID = null;
		// getSelectedIndex() > 0 rules out both index 0 and -1, meaning nothing selected. For
		// example, index 2 maps its name through getUserID to a quoted ID. Indexes 0 and -1 store
		// null.
		if(assessedBy.getSelectedIndex() > 0)
			assessedByUserID = "'" + StringManager.SQLStringFormat(getUserID((String)assessedBy.getSelectedItem())) + "'";
		String approvedByUserID = null;
		if(approvedBy.getSelectedIndex() > 0)
			approvedByUserID = "'" + StringManager.SQLStringFormat(getUserID((String)approvedBy.getSelectedItem())) + "'";

		// Each LightDateField acts only as a converter. It takes the picker's date, applies the
		// display and database formats from Params, and supplies the text that getDBDate() inserts
		// into the statement.
		LightDateField assessmentDate = new LightDateField();
		assessmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		assessmentDate.setDate(this.assessmentDate.getSelectedDate());
		LightDateField reviewDate = new LightDateField();
		reviewDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		reviewDate.setDate(this.reviewDate.getSelectedDate());
		LightDateField approvedDate = new LightDateField();
		approvedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		approvedDate.setDate(this.approvedDate.getSelectedDate());

		// Ratings follow the text-field rule: escaped and quoted when non-empty, null otherwise.
		String skinRating = null;
		if(!this.skinRating.getText().equals(""))
			skinRating = "'" + StringManager.SQLStringFormat(this.skinRating.getText()) + "'";
		String inhalationRating = null;
		if(!this.inhalationRating.getText().equals(""))
			inhalationRating = "'" + StringManager.SQLStringFormat(this.inhalationRating.getText()) + "'";
		String eyesRating = null;
		if(!this.eyesRating.getText().equals(""))
			eyesRating = "'" + StringManager.SQLStringFormat(this.eyesRating.getText()) + "'";
		String ingestionRating = null;
		if(!this.ingestionRating.getText().equals(""))
			ingestionRating = "'" + StringManager.SQLStringFormat(this.ingestionRating.getText()) + "'";
		// For list controls, the selected item's text is quoted directly, without SQLStringFormat,
		// so the stored value is the list entry as shown.
		String genericAssessment = null;
		if(this.genericAssessment.getSelectedIndex() > 0)
			genericAssessment = "'" + this.genericAssessment.getSelectedItem() + "'";
		String handlingOfCarcinogens = null;
		if(this.handlingOfCarcinogens.getSelectedIndex() > 0)
			handlingOfCarcinogens = "'" + this.handlingOfCarcinogens.getSelectedItem() + "'";

		// Engineering-control answers are converted one by one with the same index > 0 rule. Each
		// produces one quoted value for its own column.
		String preventionOfExposureEvaluated = null;
		if(this.preventionOfExposureEvaluated.getSelectedIndex() > 0)
			preventionOfExposureEvaluated = "'" + this.preventionOfExposureEvaluated.getSelectedItem() + "'";
		String totallyEnclosed = null;
		if(this.totallyEnclosed.getSelectedIndex() > 0)
			totallyEnclosed = "'" + this.totallyEnclosed.getSelectedItem() + "'";
		String partiallyEnclosed = null;
		if(this.partiallyEnclosed.getSelectedIndex() > 0)
			partiallyEnclosed = "'" + this.partiallyEnclosed.getSelectedItem() + "'";
		String LEVUsed = null;
		if(this.LEVUsed.getSelectedIndex() > 0)
			LEVUsed = "'" + this.LEVUsed.getSelectedItem() + "'";
		String LEVIncludedInMaintenance = null;
		if(this.LEVIncludedInMaintenance.getSelectedIndex() > 0)
			LEVIncludedInMaintenance = "'" + this.LEVIncludedInMaintenance.getSelectedItem() + "'";
		String fumeCupboardAvailable = null;
		if(this.fumeCupboardAvailable.getSelectedIndex() > 0)
			fumeCupboardAvailable = "'" + this.fumeCupboardAvailable.getSelectedItem() + "'";
		String fumeCupboardIncludedInMaintenance = null;
		if(this.fumeCupboardIncludedInMaintenance.getSelectedIndex() > 0)
			fumeCupboardIncludedInMaintenance = "'" + this.fumeCupboardIncludedInMaintenance.getSelectedItem() + "'";
		String highVentilation = null;
		if(this.highVentilation.getSelectedIndex() > 0)
			highVentilation = "'" + this.highVentilation.getSelectedItem() + "'";
		String inLineSamplePoint = null;
		if(this.inLineSamplePoint.getSelectedIndex() > 0)
			inLineSamplePoint = "'" + this.inLineSamplePoint.getSelectedItem() + "'";
		// Engineering notes use the text-field rule. A blank note clears the column on update,
		// because null is written.
		String totallyEnclosedNote = null;
		if(!this.totallyEnclosedNote.getText().equals(""))
			totallyEnclosedNote = "'" + StringManager.SQLStringFormat(this.totallyEnclosedNote.getText()) + "'";
		String partiallyEnclosedNote = null;
		if(!this.partiallyEnclosedNote.getText().equals(""))
			partiallyEnclosedNote = "'" + StringManager.SQLStringFormat(this.partiallyEnclosedNote.getText()) + "'";
		String LEVUsedNote = null;
		if(!this.LEVUsedNote.getText().equals(""))
			LEVUsedNote = "'" + StringManager.SQLStringFormat(this.LEVUsedNote.getText()) + "'";
		String LEVIncludedInMaintenanceNote = null;
		if(!this.LEVIncludedInMaintenanceNote.getText().equals(""))
			LEVIncludedInMaintenanceNote = "'" + StringManager.SQLStringFormat(this.LEVIncludedInMaintenanceNote.getText()) + "'";
		String fumeCupboardAvailableNote = null;
		if(!this.fumeCupboardAvailableNote.getText().equals(""))
			fumeCupboardAvailableNote = "'" + StringManager.SQLStringFormat(this.fumeCupboardAvailableNote.getText()) + "'";
		String fumeCupboardIncludedInMaintenanceNote = null;
		if(!this.fumeCupboardIncludedInMaintenanceNote.getText().equals(""))
			fumeCupboardIncludedInMaintenanceNote = "'" + StringManager.SQLStringFormat(this.fumeCupboardIncludedInMaintenanceNote.getText()) + "'";
		String highVentilationNote = null;
		if(!this.highVentilationNote.getText().equals(""))
			highVentilationNote = "'" + StringManager.SQLStringFormat(this.highVentilationNote.getText()) + "'";
		String inLineSamplePointNote = null;
		if(!this.inLineSamplePointNote.getText().equals(""))
			inLineSamplePointNote = "'" + StringManager.SQLStringFormat(this.inLineSamplePointNote.getText()) + "'";
		String engineeringControlsNote = null;
		if(!this.engineeringControlsNote.getText().equals(""))
			engineeringControlsNote = "'" + StringManager.SQLStringFormat(this.engineeringControlsNote.getText()) + "'";

		// Procedural answers are converted the same way as the engineering ones.
		String authorisedAccessOnly = null;
		if(this.authorisedAccessOnly.getSelectedIndex() > 0)
			authorisedAccessOnly = "'" + this.authorisedAccessOnly.getSelectedItem() + "'";
		String specialContainment = null;
		if(this.specialContainment.getSelectedIndex() > 0)
			specialContainment = "'" + this.specialContainment.getSelectedItem() + "'";
		String specificTaskTraining = null;
		if(this.specificTaskTraining.getSelectedIndex() > 0)
			specificTaskTraining = "'" + this.specificTaskTraining.getSelectedItem() + "'";
		String standardOperatingProcedures = null;
		if(this.standardOperatingProcedures.getSelectedIndex() > 0)
			standardOperatingProcedures = "'" + this.standardOperatingProcedures.getSelectedItem() + "'";
		String localRules = null;
		if(this.localRules.getSelectedIndex() > 0)
			localRules = "'" + this.localRules.getSelectedItem() + "'";
		// Procedural notes are escaped, quoted, or left null.
		String authorisedAccessOnlyNote = null;
		if(!this.authorisedAccessOnlyNote.getText().equals(""))
			authorisedAccessOnlyNote = "'" + StringManager.SQLStringFormat(this.authorisedAccessOnlyNote.getText()) + "'";
		String specialContainmentNote = null;
		if(!this.specialContainmentNote.getText().equals(""))
			specialContainmentNote = "'" + StringManager.SQLStringFormat(this.specialContainmentNote.getText()) + "'";
		String specificTaskTrainingNote = null;
		if(!this.specificTaskTrainingNote.getText().equals(""))
			specificTaskTrainingNote = "'" + StringManager.SQLStringFormat(this.specificTaskTrainingNote.getText()) + "'";
		String standardOperatingProceduresNote = null;
		if(!this.standardOperatingProceduresNote.getText().equals(""))
			standardOperatingProceduresNote = "'" + StringManager.SQLStringFormat(this.standardOperatingProceduresNote.getText()) + "'";
		String localRulesNote = null;
		if(!this.localRulesNote.getText().equals(""))
			localRulesNote = "'" + StringManager.SQLStringFormat(this.localRulesNote.getText()) + "'";
		String proceduralControlsNote = null;
		if(!this.proceduralControlsNote.getText().equals(""))
			proceduralControlsNote = "'" + StringManager.SQLStringFormat(this.proceduralControlsNote.getText()) + "'";

		// Emergency checkboxes, again 'F' unless ticked.
		String eyeWashAvailable = "'F'";
		if(this.eyeWashAvailable.isSelected())
			eyeWashAvailable = "'T'";
		String safetyShowerCloseBy = "'F'";
		if(this.safetyShowerCloseBy.isSelected())
			safetyShowerCloseBy = "'T'";
		String firstAidAvailable = "'F'";
		if(this.firstAidAvailable.isSelected())
			firstAidAvailable = "'T'";
		String spillKitAvailable = "'F'";
		if(this.spillKitAvailable.isSelected())
			spillKitAvailable = "'T'";
		String emergencyProcedureInPlace = "'F'";
		if(this.emergencyProcedureInPlace.isSelected())
			emergencyProcedureInPlace = "'T'";
		// First aid notes and procedure references follow the empty-means-null text rule.
		String firstAidNotes = null;
		if(!this.firstAidNotes.getText().equals(""))
			firstAidNotes = "'" + StringManager.SQLStringFormat(this.firstAidNotes.getText()) + "'";
		String emergencyProcedureReferences = null;
		if(!this.emergencyProcedureReferences.getText().equals(""))
			emergencyProcedureReferences = "'" + StringManager.SQLStringFormat(this.emergencyProcedureReferences.getText()) + "'";
		// Saved with the same list rule as the other yes/no answers.
		String ppeUsedForPrimaryProtection = null;
		if(this.ppeUsedForPrimaryProtection.getSelectedIndex() > 0)
			ppeUsedForPrimaryProtection = "'" + this.ppeUsedForPrimaryProtection.getSelectedItem() + "'";
		String ppeReasonOther = null;
		if(!this.ppeReasonOther.getText().equals(""))
			ppeReasonOther = "'" + StringManager.SQLStringFormat(this.ppeReasonOther.getText()) + "'";
		// The closing judgement on exposure control uses the same index > 0 rule, so leaving the
		// first entry selected stores null.
		String exposureAdequatelyControlled = null;
		if(this.exposureAdequatelyControlled.getSelectedIndex() > 0)
			exposureAdequatelyControlled = "'" + this.exposureAdequatelyControlled.getSelectedItem() + "'";

		// This string gets exactly one statement, either the insert or the update text.
		String statement = "";
		if(insert)
		{
			try
			{
				// A new ID is obtained only for inserts. It is written into the field before the
				// insert runs, so the insert and the dependent saves share it. If a later step
				// throws, the field still holds the new ID, and the next save() probes for that
				// ID.
				taskRiskAssessmentID = IDGenerator.getID("tblTaskRiskAssessment", "ID");
			}
			catch(Exception ex)
			{
				throw ex;
			}

			// Column names and the values list must stay in the same order, one for one. A column
			// added to one side alone shifts every later value into the wrong column. List
			// controls contribute their index, the risk rating supplies eight exposure values, and
			// ppeReason contributes its selected index.
			statement =	" insert into tblTaskRiskAssessment" +
						"\t(" +
						"ID, " +
						"   Reference, " +
						"   WorkgroupID, " +
						"   TaskName, " +
						"   TaskLocation, " +
						"   TaskDescription, " +
						"   EmployeesAtRisk, " +
						"   ContractorsAtRisk, " +
						"   PublicAtRisk, " +
						"   NewOrExpectantMothersAtRisk, " +
						"   NumPeopleAtRisk, " +
						"   AssessedByUserID, " +
						"   AssessmentDate, " +
						"   ReviewDate, " +
						"   ApprovedByUserID, " +
						"   ApprovedDate, " +
						"   TimesPerformedPerDay, " +
						"   Duration, " +
						"   QuantityUsed, " +
						"   PhysicalForm, " +
						"   Operation, " +
						"   GenericAssessment, " +
						"   SkinRating, " +
						"   InhalationRating, " +
						"   EyesRating, " +
						"   IngestionRating, " +
						"   HandlingOfCarcinogens, " +
						"   PreventionOfExposureEvaluated, " +
						"   TotallyEnclosed, " +
						"   PartiallyEnclosed, " +
						"   LEVUsed, " +
						"   LEVIncludedInMaintenance, " +
						"   FumeCupboardAvailable, " +
						"   FumeCupboardIncludedInMaintenance, " +
						"   HighVentilation, " +
						"   InLineSamplePoint, " +
						"   TotallyEnclosedNote, " +
						"   PartiallyEnclosedNote, " +
						"   LEVUsedNote, " +
						"   LEVIncludedInMaintenanceNote, " +
						"   FumeCupboardAvailableNote, " +
						"   FumeCupboardIncludedInMaintenanceNote, " +
						"   HighVentilationNote, " +
						"   InLineSamplePointNote, " +
						"   EngineeringControlsNote, " +
						"   AuthorisedAccessOnly, " +
						"   SpecialContainment, " +
						"   SpecificTaskTraining, " +
						"   StandardOperatingProcedures, " +
						"   LocalRules, " +
						"   AuthorisedAccessOnlyNote, " +
						"   SpecialContainmentNote, " +
						"   SpecificTaskTrainingNote, " +
						"   StandardOperatingProceduresNote, " +
						"   LocalRulesNote, " +
						"   ProceduralControlsNote, " +
						"   EyeWashAvailable, " +
						"   SafetyShowerCloseBy, " +
						"   FirstAidAvailable, " +
						"   FirstAidNotes, " +
						"   SpillKitAvailable, " +
						"   EmergencyProcedureInPlace, " +
						"   EmergencyProcedureReferences, " +
						"   SkinExposurePotential, " +
						"   InhalationExposurePotential, " +
						"   EyesExposurePotential, " +
						"   IngestionExposurePotential, " +
						"   SkinExposurePotentialAfterPPE, " +
						"   InhalationExposurePotentialAfterPPE, " +
						"   EyesExposurePotentialAfterPPE, " +
						"   IngestionExposurePotentialAfterPPE, " +
						"   PPEUsedForPrimaryProtection, " +
						"   PPEReasonID, " +
						"   PPEReasonOther, " +
						"   ExposureAdequatelyControlled" +
						") values (" +
						taskRiskAssessmentID + "," +
						reference + "," +
						getWorkgroupID((String)workgroup.getSelectedItem()) + "," +
						taskName + "," +
						taskLocation + "," +
						taskDescription + "," +
						employeesAtRisk + "," +
						contractorsAtRisk + "," +
						publicAtRisk + "," +
						newOrExpectantMothersAtRisk + "," +
						numPeopleAtRisk.getNumber() + "," +
						assessedByUserID + "," +
						assessmentDate.getDBDate() + "," +
						reviewDate.getDBDate() + "," +
						approvedByUserID + "," +
						approvedDate.getDBDate() + "," +
						timesPerformedPerDay.getSelectedIndex() + "," +
						duration.getSelectedIndex() + "," +
						quantityUsed.getSelectedIndex() + "," +
						physicalForm.getSelectedIndex() + "," +
						operation.getSelectedIndex() + "," +
						genericAssessment + "," +
						skinRating + "," +
						inhalationRating + "," +
						eyesRating + "," +
						ingestionRating + "," +
						handlingOfCarcinogens + "," +
						preventionOfExposureEvaluated + "," +
						totallyEnclosed + "," +
						partiallyEnclosed + "," +
						LEVUsed + "," +
						LEVIncludedInMaintenance + "," +
						fumeCupboardAvailable + "," +
						fumeCupboardIncludedInMaintenance + "," +
						highVentilation + "," +
						inLineSamplePoint + "," +
						totallyEnclosedNote + "," +
						partiallyEnclosedNote + "," +
						LEVUsedNote + "," +
						LEVIncludedInMaintenanceNote + "," +
						fumeCupboardAvailableNote + "," +
						fumeCupboardIncludedInMaintenanceNote + "," +
						highVentilationNote + "," +
						inLineSamplePointNote + "," +
						engineeringControlsNote + "," +
						authorisedAccessOnly + "," +
						specialContainment + "," +
						specificTaskTraining + "," +
						standardOperatingProcedures + "," +
						localRules + "," +
						authorisedAccessOnlyNote + "," +
						specialContainmentNote + "," +
						specificTaskTrainingNote + "," +
						standardOperatingProceduresNote + "," +
						localRulesNote + "," +
						proceduralControlsNote + "," +
						eyeWashAvailable + "," +
						safetyShowerCloseBy + "," +
						firstAidAvailable + "," +
						firstAidNotes + "," +
						spillKitAvailable + "," +
						emergencyProcedureInPlace + "," +
						emergencyProcedureReferences + "," +
						riskRating.getSkinExposurePotential() + "," +
						riskRating.getInhalationExposurePotential() + "," +
						riskRating.getEyesExposurePotential() + "," +
						riskRating.getIngestionExposurePotential() + "," +
						riskRating.getSkinExposurePotentialAfterPPE() + "," +
						riskRating.getInhalationExposurePotentialAfterPPE() + "," +
						riskRating.getEyesExposurePotentialAfterPPE() + "," +
						riskRating.getIngestionExposurePotentialAfterPPE() + "," +
						ppeUsedForPrimaryProtection + "," +
						ppeReason.getSelectedIndex() + "," +
						ppeReasonOther + "," +
						exposureAdequatelyControlled +
						")";
		}
		else
		{
			// Rewrites every column of the existing row, including ones set to null from empty
			// controls. The where clause on ID limits it to this assessment. Its columns must
			// match the insert's so both paths store the same data.
			statement = " update tblTaskRiskAssessment set " +
						"   Reference = " + reference + ", " +
						"       WorkgroupID = " + getWorkgroupID((String)workgroup.getSelectedItem()) + ", " +
						"       TaskName = " + taskName + ", " +
						"       TaskLocation = " + taskLocation + ", " +
						"       TaskDescription = " + taskDescription + ", " +
						"       EmployeesAtRisk = " + employeesAtRisk + ", " +
						"       ContractorsAtRisk = " + contractorsAtRisk + ", " +
						"       PublicAtRisk = " + publicAtRisk + ", " +
						"       NewOrExpectantMothersAtRisk = " + newOrExpectantMothersAtRisk + ", " +
						"       NumPeopleAtRisk = " + numPeopleAtRisk.getNumber() + ", " +
						"       AssessedByUserID = " + assessedByUserID + ", " +
						"       AssessmentDate = " + assessmentDate.getDBDate() + ", " +
						"       ReviewDate = " + reviewDate.getDBDate() + ", " +
						"       ApprovedByUserID = " + approvedByUserID + ", " +
						"       ApprovedDate = " + approvedDate.getDBDate() + ", " +
						"       TimesPerformedPerDay = " + timesPerformedPerDay.getSelectedIndex() + ", " +
						"       Duration = " + duration.getSelectedIndex() + ", " +
						"       QuantityUsed = " + quantityUsed.getSelectedIndex() + ", " +
						"       PhysicalForm = " + physicalForm.getSelectedIndex() + ", " +
						"       Operation = " + operation.getSelectedIndex() + ", " +
						"       GenericAssessment = " + genericAssessment + ", " +
						"       SkinRating = " + skinRating + ", " +
						"       InhalationRating = " + inhalationRating + ", " +
						"       EyesRating = " + eyesRating + ", " +
						"       IngestionRating = " + ingestionRating + ", " +
						"       HandlingOfCarcinogens = " + handlingOfCarcinogens + ", " +
						"       PreventionOfExposureEvaluated = " + preventionOfExposureEvaluated + ", " +
						"       TotallyEnclosed = " + totallyEnclosed + ", " +
						"       PartiallyEnclosed = " + partiallyEnclosed + ", " +
						"       LEVUsed = " + LEVUsed + ", " +
						"       LEVIncludedInMaintenance = " + LEVIncludedInMaintenance + ", " +
						"       FumeCupboardAvailable = " + fumeCupboardAvailable + ", " +
						"       FumeCupboardIncludedInMaintenance = " + fumeCupboardIncludedInMaintenance + ", " +
						"       HighVentilation = " + highVentilation + ", " +
						"       InLineSamplePoint = " + inLineSamplePoint + ", " +
						"       TotallyEnclosedNote = " + totallyEnclosedNote + ", " +
						"       PartiallyEnclosedNote = " + partiallyEnclosedNote + ", " +
						"       LEVUsedNote = " + LEVUsedNote + ", " +
						"       LEVIncludedInMaintenanceNote = " + LEVIncludedInMaintenanceNote + ", " +
						"       FumeCupboardAvailableNote = " + fumeCupboardAvailableNote + ", " +
						"       FumeCupboardIncludedInMaintenanceNote = " + fumeCupboardIncludedInMaintenanceNote + ", " +
						"       HighVentilationNote = " + highVentilationNote + ", " +
						"       InLineSamplePointNote = " + inLineSamplePointNote + ", " +
						"       EngineeringControlsNote = " + engineeringControlsNote + ", " +
						"       AuthorisedAccessOnly = " + authorisedAccessOnly + ", " +
						"       SpecialContainment = " + specialContainment + ", " +
						"       SpecificTaskTraining = " + specificTaskTraining + ", " +
						"       StandardOperatingProcedures = " + standardOperatingProcedures + ", " +
						"       LocalRules = " + localRules + ", " +
						"       AuthorisedAccessOnlyNote = " + authorisedAccessOnlyNote + ", " +
						"       SpecialContainmentNote = " + specialContainmentNote + ", " +
						"       SpecificTaskTrainingNote = " + specificTaskTrainingNote + ", " +
						"       StandardOperatingProceduresNote = " + standardOperatingProceduresNote + ", " +
						"       LocalRulesNote = " + localRulesNote + ", " +
						"       ProceduralControlsNote = " + proceduralControlsNote + ", " +
						"       EyeWashAvailable = " + eyeWashAvailable + ", " +
						"       SafetyShowerCloseBy = " + safetyShowerCloseBy + ", " +
						"       FirstAidAvailable = " + firstAidAvailable + ", " +
						"       FirstAidNotes = " + firstAidNotes + ", " +
						"       SpillKitAvailable = " + spillKitAvailable + ", " +
						"       EmergencyProcedureInPlace = " + emergencyProcedureInPlace + ", " +
						"       EmergencyProcedureReferences = " + emergencyProcedureReferences + ", " +
						"       SkinExposurePotential = " + riskRating.getSkinExposurePotential() + ", " +
						"       InhalationExposurePotential = " + riskRating.getInhalationExposurePotential() + ", " +
						"       EyesExposurePotential = " + riskRating.getEyesExposurePotential() + ", " +
						"       IngestionExposurePotential = " + riskRating.getIngestionExposurePotential() + ", " +
						"       SkinExposurePotentialAfterPPE = " + riskRating.getSkinExposurePotentialAfterPPE() + ", " +
						"       InhalationExposurePotentialAfterPPE = " + riskRating.getInhalationExposurePotentialAfterPPE() + ", " +
						"       EyesExposurePotentialAfterPPE = " + riskRating.getEyesExposurePotentialAfterPPE() + ", " +
						"       IngestionExposurePotentialAfterPPE = " + riskRating.getIngestionExposurePotentialAfterPPE() + ", " +
						"       PPEUsedForPrimaryProtection = " + ppeUsedForPrimaryProtection + ", " +
						"       PPEReasonID = " + ppeReason.getSelectedIndex() + ", " +
						"       PPEReasonOther = " + ppeReasonOther + ", " +
						"       ExposureAdequatelyControlled = " + exposureAdequatelyControlled +
						" where  ID = " + taskRiskAssessmentID;
		}

		try
		{
			// The main row is written first, then substances, risk rating and action plan in that
			// order. Substances and the action plan receive the ID directly. An exception at any
			// step skips the steps after it.
			Params.db_statement.executeUpdate(statement);
			substances.save(taskRiskAssessmentID);
			riskRating.save();
			actionPlan.save(taskRiskAssessmentID);
		}
		catch(SQLException ex)
		{
			// Database errors from any of the four steps get the same message wrapping as the
			// existence probe. Other exceptions pass through unchanged.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}
		// Set only after every write has returned without an exception.
		foundTaskRiskAssessment = true;

		// On insert, this is the newly generated ID; on update, it is the unchanged one. Either
		// way, callers can use it to refer to the saved row.
		return(taskRiskAssessmentID);
	}
}
