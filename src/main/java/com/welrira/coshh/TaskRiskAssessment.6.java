/*
 * Loads one task risk assessment record from the database into a Swing form panel and sets every
 * control it reads to match that row. find() runs a single select keyed on taskRiskAssessmentID
 * and reads the columns in select-list order with a running index. Each value goes to a text
 * field, checkbox, date picker or combo box, with text trimmed and flags and codes mapped onto
 * selections. When a row is found it then calls calculateValues(), loads the substances and action
 * plan for the same ID and hands the eight exposure potentials to the risk rating. Whether or not
 * a row is found, it finally sets which PPE reason controls can be used and focuses the reference
 * field.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.swing.JDatePicker;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Form panel holding the assessment's input controls, grouped as task details, people at risk,
 * sign-off, exposure factors, engineering controls, procedural controls and first aid; find()
 * fills them from one table row.
 */
class TaskRiskAssessment extends JPanel {

	/**
	 * Key of the row find() loads; being a long, it is concatenated into the where clause as a
	 * plain number, and an ID with no matching row leaves the controls as they were and skips the
	 * dependent loads.
	 */
	private long taskRiskAssessmentID;

	private TextField reference = new TextField(10);
	/**
	 * Starts with an empty item list; find() selects an entry by the workgroup name looked up from
	 * the stored workgroup ID.
	 */
	private AutoCompleteComboBox workgroup = new AutoCompleteComboBox(new Vector());
	private TextField taskName = new TextField(30);
	private TextField taskLocation = new TextField(60);
	private TextArea taskDescription = new TextArea(2, 60);

	/**
	 * These boxes start unticked and find() only ever ticks them, from a stored value of exactly
	 * "T".
	 */
	private JCheckBox employeesAtRisk = new JCheckBox(" Employees", false);
	private JCheckBox contractorsAtRisk = new JCheckBox(" Contractors", false);
	private JCheckBox publicAtRisk = new JCheckBox(" Public / Visitors", false);
	private JCheckBox newOrExpectantMothersAtRisk = new JCheckBox(" New / Expectant mothers", false);

	/**
	 * Filled with getInt, so a SQL NULL in NumPeopleAtRisk shows as 0.
	 */
	private NumberField numPeopleAtRisk = new NumberField(5);
	/**
	 * Created with no items; find() selects an entry by the user name looked up from the stored
	 * user ID, so that name must already be among the items for the selection to change.
	 */
	private JComboBox assessedBy = new JComboBox();
	private JDatePicker assessmentDate;
	private JDatePicker reviewDate;
	private JComboBox approvedBy = new JComboBox();
	private JDatePicker approvedDate;

	/**
	 * These five combos are stored as the integer position of the chosen item, so the order of
	 * entries in each values array is part of the saved data; reordering an array changes what
	 * existing records display.
	 */
	private JComboBox timesPerformedPerDay = new JComboBox(timesPerformedPerDayValues);
	private JComboBox duration = new JComboBox(durationValues);
	private JComboBox quantityUsed = new JComboBox(quantityUsedValues);
	private JComboBox physicalForm = new JComboBox(physicalFormValues);
	private JComboBox operation = new JComboBox(operationValues);
	/**
	 * Yes/no style combos are matched by item text in find(), unlike the position-coded combos
	 * above.
	 */
	private JComboBox genericAssessment = new JComboBox(booleanValues);

	/**
	 * Ratings are held as free text and loaded as stored.
	 */
	private TextField skinRating = new TextField(2);
	private TextField inhalationRating = new TextField(2);
	private TextField eyesRating = new TextField(2);
	private TextField ingestionRating = new TextField(2);

	private JComboBox handlingOfCarcinogens = new JComboBox(booleanValues);
	private JComboBox preventionOfExposureEvaluated = new JComboBox(booleanValues);
	/**
	 * Each of these combos has a matching note area below; both the choice and the note are loaded
	 * from separate columns.
	 */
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
	private JComboBox specificTaskTraining = new JComboBox(booleanValues);
	private JComboBox standardOperatingProcedures = new JComboBox(booleanValues);
	private JComboBox localRules = new JComboBox(booleanValues);

        private TextArea authorisedAccessOnlyNote = new TextArea(2, 30);
	private TextArea specialContainmentNote = new TextArea(2, 30);
	private TextArea specificTaskTrainingNote = new TextArea(2, 30);
	private TextArea standardOperatingProceduresNote = new TextArea(2, 30);
	private TextArea localRulesNote = new TextArea(2, 30);
	private TextArea proceduralControlsNote = new TextArea(2, 60);

	private JCheckBox eyeWashAvailable = new JCheckBox(" Eye wash available", false);
	private JCheckBox safetyShowerCloseBy = new JCheckBox(" Safety shower close by", false);
	private JCheckBox firstAidAvailable = new JCheckBox(" First aid available", false);
	private TextArea firstAidNotes = new TextArea(2, 60);

        /**
         * Reads the row for taskRiskAssessmentID into the controls, then loads the dependent
         * sections; a SQLException is rethrown as a plain Exception carrying the SQL state and
         * vendor error code.
         */
        public void find() throws Exception {

		// Cleared first so a success from an earlier call cannot trigger the dependent loads for a
		// missing row.
		foundTaskRiskAssessment = false;

		// Locals default to 0 and are only pushed to riskRating when a row was found, so an empty
		// result never overwrites the rating's current values.
		int skinExposurePotential = 0;
		int inhalationExposurePotential = 0;
		int eyesExposurePotential = 0;
		int ingestionExposurePotential = 0;

		int skinExposurePotentialAfterPPE = 0;
		int inhalationExposurePotentialAfterPPE = 0;
		int eyesExposurePotentialAfterPPE = 0;
		int ingestionExposurePotentialAfterPPE = 0;

		// The select list order is the contract for the reads below: each column is fetched by its
		// position, so a column added or removed here must be added or removed at the same place
		// in the read sequence.
		String query = " select "

			         + " Reference, "
			         + " WorkgroupID, "
			         + " TaskName, "
			         + " TaskLocation, "
			         + " TaskDescription, "
			         + " EmployeesAtRisk, "
			         + " ContractorsAtRisk, "
			         + " PublicAtRisk, "
			         + " NewOrExpectantMothersAtRisk, "
			         + " NumPeopleAtRisk, "
			         + " AssessedByUserID, "
			         + " AssessmentDate, "
			         + " ReviewDate, "
			         + " ApprovedByUserID, "
			         + " ApprovedDate, "
			         + " TimesPerformedPerDay, "
			         + " Duration, "
			         + " QuantityUsed, "
			         + " PhysicalForm, "
			         + " Operation, "
			         + " GenericAssessment, "
			         + " SkinRating, "
			         + " InhalationRating, "
			         + " EyesRating, "
			         + " IngestionRating, "
			         + " HandlingOfCarcinogens, "
			         + " PreventionOfExposureEvaluated, "
			         + " TotallyEnclosed, "
			         + " PartiallyEnclosed, "
			         + " LEVUsed, "
			         + " LEVIncludedInMaintenance, "
			         + " FumeCupboardAvailable, "
			         + " FumeCupboardIncludedInMaintenance, "
			         + " HighVentilation, "
			         + " InLineSamplePoint, "
			         + " TotallyEnclosedNote, "
			         + " PartiallyEnclosedNote, "
			         + " LEVUsedNote, "
			         + " LEVIncludedInMaintenanceNote, "
			         + " FumeCupboardAvailableNote, "
			         + " FumeCupboardIncludedInMaintenanceNote, "
			         + " HighVentilationNote, "
			         + " InLineSamplePointNote, "
			         + " EngineeringControlsNote, "
			         + " AuthorisedAccessOnly, "
			         + " SpecialContainment, "
			         + " SpecificTaskTraining, "
			         + " StandardOperatingProcedures, "
			         + " LocalRules, "
			         + " AuthorisedAccessOnlyNote, "
			         + " SpecialContainmentNote, "
			         + " SpecificTaskTrainingNote, "
			         + " StandardOperatingProceduresNote, "
			         + " LocalRulesNote, "
			         + " ProceduralControlsNote, "
			         + " EyeWashAvailable, "
			         + " SafetyShowerCloseBy, "
			         + " FirstAidAvailable, "
			         + " FirstAidNotes, "
			         + " SpillKitAvailable, "
			         + " EmergencyProcedureInPlace, "
			         + " EmergencyProcedureReferences, "
				 + " SkinExposurePotential, "
				 + " InhalationExposurePotential, "
				 + " EyesExposurePotential, "
				 + " IngestionExposurePotential, "
				 + " SkinExposurePotentialAfterPPE, "
				 + " InhalationExposurePotentialAfterPPE, "
				 + " EyesExposurePotentialAfterPPE, "
				 + " IngestionExposurePotentialAfterPPE, "
				 + " PPEUsedForPrimaryProtection, "
				 + " PPEReasonID, "
				 + " PPEReasonOther, "
				 + " ExposureAdequatelyControlled "

			   + "from"

			   + "\t tblTaskRiskAssessment "

			   + "where"

			   + "\t ID = " + taskRiskAssessmentID;

		try {

			// Runs on the shared statement in Params; the result set is closed at the end of the
			// try block once all values have been read.
			ResultSet result = Params.db_statement.executeQuery(query);

			// Only the first row is used; with no row, nothing in the form changes and the flag
			// stays false.
			if(result.next()) {

				// JDBC columns are numbered from 1, and every get call advances c, so Reference is
				// read at 1, WorkgroupID at 2 and TaskName at 3, continuing in select-list order.
				int c = 1;

				reference.setText(result.getString(c++));

				// Kept as a local to resolve to a name once all columns are read; getLong returns
				// 0 for a SQL NULL.
				long workgroupID = result.getLong(c++);

				taskName.setText(result.getString(c++));
				taskLocation.setText(result.getString(c++));
				taskDescription.setText(result.getString(c++));

				// Flag columns are held as strings and applied to the checkboxes after the whole
				// row has been read.
				String employeesAtRisk = result.getString(c++);
				String contractorsAtRisk = result.getString(c++);
				String publicAtRisk = result.getString(c++);
				String newOrExpectantMothersAtRisk = result.getString(c++);

				numPeopleAtRisk.setNumber(result.getInt(c++));

				// Read as a string and later turned into a display name by getUserName.
				String assessedByUserID = result.getString(c++);

				assessmentDate.setSelectedDate(result.getDate(c++));
				reviewDate.setSelectedDate(result.getDate(c++));

				String approvedByUserID = result.getString(c++);

				approvedDate.setSelectedDate(result.getDate(c++));

				// These codes become combo positions; getInt returns 0 for a SQL NULL, so an empty
				// column selects the first item.
				int timesPerformedPerDay = result.getInt(c++);
				int duration = result.getInt(c++);
				int quantityUsed = result.getInt(c++);
				int physicalForm = result.getInt(c++);
				int operation = result.getInt(c++);

				String genericAssessment = result.getString(c++);

				skinRating.setText(result.getString(c++));
				inhalationRating.setText(result.getString(c++));
				eyesRating.setText(result.getString(c++));
				ingestionRating.setText(result.getString(c++));

				String handlingOfCarcinogens = result.getString(c++);
				String preventionOfExposureEvaluated = result.getString(c++);

				String totallyEnclosed = result.getString(c++);
				String partiallyEnclosed = result.getString(c++);
				String LEVUsed = result.getString(c++);
				String LEVIncludedInMaintenance = result.getString(c++);
				String fumeCupboardAvailable = result.getString(c++);
				String fumeCupboardIncludedInMaintenance = result.getString(c++);
				String highVentilation = result.getString(c++);
				String inLineSamplePoint = result.getString(c++);

				totallyEnclosedNote.setText(result.getString(c++));
				partiallyEnclosedNote.setText(result.getString(c++));
				LEVUsedNote.setText(result.getString(c++));
				LEVIncludedInMaintenanceNote.setText(result.getString(c++));
				fumeCupboardAvailableNote.setText(result.getString(c++));
				fumeCupboardIncludedInMaintenanceNote.setText(result.getString(c++));
				highVentilationNote.setText(result.getString(c++));
				inLineSamplePointNote.setText(result.getString(c++));
				engineeringControlsNote.setText(result.getString(c++));

				String authorisedAccessOnly = result.getString(c++);
				String specialContainment = result.getString(c++);
				String specificTaskTraining = result.getString(c++);
				String standardOperatingProcedures = result.getString(c++);
				String localRules = result.getString(c++);

                                authorisedAccessOnlyNote.setText(result.getString(c++));
				specialContainmentNote.setText(result.getString(c++));
				specificTaskTrainingNote.setText(result.getString(c++));
				standardOperatingProceduresNote.setText(result.getString(c++));
				localRulesNote.setText(result.getString(c++));
				proceduralControlsNote.setText(result.getString(c++));

				String eyeWashAvailable = result.getString(c++);
				String safetyShowerCloseBy = result.getString(c++);
				String firstAidAvailable = result.getString(c++);

				firstAidNotes.setText(result.getString(c++));

				String spillKitAvailable = result.getString(c++);
				String emergencyProcedureInPlace = result.getString(c++);

				// The reference text is set here directly, while its companion flag is applied
				// with the other checkboxes further down.
				emergencyProcedureReferences.setText(result.getString(c++));

				// Exposure potentials before and after PPE are held in locals and passed to
				// riskRating only when the row was found.
				skinExposurePotential = result.getInt(c++);
				inhalationExposurePotential = result.getInt(c++);
				eyesExposurePotential = result.getInt(c++);
				ingestionExposurePotential = result.getInt(c++);

				skinExposurePotentialAfterPPE = result.getInt(c++);
				inhalationExposurePotentialAfterPPE = result.getInt(c++);
				eyesExposurePotentialAfterPPE = result.getInt(c++);
				ingestionExposurePotentialAfterPPE = result.getInt(c++);

				// Held as a string and matched to a combo item by text once it has been trimmed.
				String ppeUsedForPrimaryProtection = result.getString(c++);


				// Used below as a direct index into the PPE reason combo.
				int ppeReasonID = result.getInt(c++);

				ppeReasonOther.setText(result.getString(c++));

				String exposureAdequatelyControlled = result.getString(c++);

				// Strips surrounding whitespace from each loaded text value, so "  Lab 3 " is
				// shown as "Lab 3"; the equals("") test skips fields that are already empty.
				if(!reference.getText().equals("")) {

					reference.setText(reference.getText().trim());
				}

				if(!taskName.getText().equals("")) {

					taskName.setText(taskName.getText().trim());
				}

				if(!taskLocation.getText().equals("")) {

					taskLocation.setText(taskLocation.getText().trim());
				}

				if(!taskDescription.getText().equals("")) {

					taskDescription.setText(taskDescription.getText().trim());
				}

				if(!totallyEnclosedNote.getText().equals("")) {

					totallyEnclosedNote.setText(totallyEnclosedNote.getText().trim());
				}

				if(!partiallyEnclosedNote.getText().equals("")) {

					partiallyEnclosedNote.setText(partiallyEnclosedNote.getText().trim());
				}

				if(!LEVUsedNote.getText().equals("")) {

					LEVUsedNote.setText(LEVUsedNote.getText().trim());
				}

				if(!LEVIncludedInMaintenanceNote.getText().equals("")) {

					LEVIncludedInMaintenanceNote.setText(LEVIncludedInMaintenanceNote.getText().trim());
				}

				if(!fumeCupboardAvailableNote.getText().equals("")) {

					fumeCupboardAvailableNote.setText(fumeCupboardAvailableNote.getText().trim());
				}

				if(!fumeCupboardIncludedInMaintenanceNote.getText().equals("")) {

					fumeCupboardIncludedInMaintenanceNote.setText(fumeCupboardIncludedInMaintenanceNote.getText().trim());
				}

				if(!highVentilationNote.getText().equals("")) {

					highVentilationNote.setText(highVentilationNote.getText().trim());
				}

				if(!inLineSamplePointNote.getText().equals("")) {

					inLineSamplePointNote.setText(inLineSamplePointNote.getText().trim());
				}

				if(!engineeringControlsNote.getText().equals("")) {

					engineeringControlsNote.setText(engineeringControlsNote.getText().trim());
				}

				if(!authorisedAccessOnlyNote.getText().equals("")) {

					authorisedAccessOnlyNote.setText(authorisedAccessOnlyNote.getText().trim());
				}

				if(!specialContainmentNote.getText().equals("")) {

					specialContainmentNote.setText(specialContainmentNote.getText().trim());
				}

				if(!specificTaskTrainingNote.getText().equals("")) {

					specificTaskTrainingNote.setText(specificTaskTrainingNote.getText().trim());
				}

				if(!standardOperatingProceduresNote.getText().equals("")) {

					standardOperatingProceduresNote.setText(standardOperatingProceduresNote.getText().trim());
				}

				if(!localRulesNote.getText().equals("")) {

					localRulesNote.setText(localRulesNote.getText().trim());
				}

				if(!proceduralControlsNote.getText().equals("")) {

					proceduralControlsNote.setText(proceduralControlsNote.getText().trim());
				}

				if(!firstAidNotes.getText().equals("")) {

					firstAidNotes.setText(firstAidNotes.getText().trim());
				}

				if(!emergencyProcedureReferences.getText().equals("")) {

					emergencyProcedureReferences.setText(emergencyProcedureReferences.getText().trim());
				}

				if(!ppeReasonOther.getText().equals("")) {

					ppeReasonOther.setText(ppeReasonOther.getText().trim());
				}

				// A flag ticks its box only when the stored value equals "T" exactly,
				// case-sensitive; null is tested first so equals is never called on it, and "F",
				// "t" or null leave the box in its current state.
				if((employeesAtRisk != null)) {

					if(employeesAtRisk.equals("T")) {

						this.employeesAtRisk.setSelected(true);
					}
				}

				if((contractorsAtRisk != null)) {

					if(contractorsAtRisk.equals("T")) {

						this.contractorsAtRisk.setSelected(true);
					}
				}

				if((publicAtRisk != null)) {

					if(publicAtRisk.equals("T")) {

						this.publicAtRisk.setSelected(true);
					}
				}

				if((newOrExpectantMothersAtRisk != null)) {

					if(newOrExpectantMothersAtRisk.equals("T")) {

						this.newOrExpectantMothersAtRisk.setSelected(true);
					}
				}

				if((eyeWashAvailable != null)) {

					if(eyeWashAvailable.equals("T")) {

						this.eyeWashAvailable.setSelected(true);
					}
				}

				if((safetyShowerCloseBy != null)) {

					if(safetyShowerCloseBy.equals("T")) {

						this.safetyShowerCloseBy.setSelected(true);
					}
				}

				if((firstAidAvailable != null)) {

					if(firstAidAvailable.equals("T")) {

						this.firstAidAvailable.setSelected(true);
					}
				}

				if((spillKitAvailable != null)) {

					if(spillKitAvailable.equals("T")) {

						this.spillKitAvailable.setSelected(true);
					}
				}

				if((emergencyProcedureInPlace != null)) {

					if(emergencyProcedureInPlace.equals("T")) {

						this.emergencyProcedureInPlace.setSelected(true);
					}
				}

				// A plain JComboBox that is not editable keeps its current selection when the
				// given item is not in its list, so a name with no matching entry leaves these
				// selections unchanged.
				workgroup.setSelectedItem(getWorkgroupName(workgroupID));
				assessedBy.setSelectedItem(getUserName(assessedByUserID));
				approvedBy.setSelectedItem(getUserName(approvedByUserID));

				// JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1
				// or at least the item count. For example, a stored 7 on a five-item combo throws,
				// and only SQLException is caught here, so that exception leaves find() as it is.
				this.timesPerformedPerDay.setSelectedIndex(timesPerformedPerDay);
				this.duration.setSelectedIndex(duration);
				this.quantityUsed.setSelectedIndex(quantityUsed);
				this.physicalForm.setSelectedIndex(physicalForm);
				this.operation.setSelectedIndex(operation);

				// Set before the PPE enablement step at the end, which reads this selection to
				// decide whether the free-text reason is editable.
				ppeReason.setSelectedIndex(ppeReasonID);

				// Null becomes an empty string and other values are trimmed, so surrounding spaces
				// in a stored value do not stop it matching a combo item by equals.
				if(genericAssessment != null) {

					genericAssessment = genericAssessment.trim();
				}
				else {

					genericAssessment = "";
				}

				if(handlingOfCarcinogens != null) {

					handlingOfCarcinogens = handlingOfCarcinogens.trim();
				}
				else {

					handlingOfCarcinogens = "";
				}

				if(preventionOfExposureEvaluated != null) {

					preventionOfExposureEvaluated = preventionOfExposureEvaluated.trim();
				}
				else {

					preventionOfExposureEvaluated = "";
				}

				if(totallyEnclosed != null) {

					totallyEnclosed = totallyEnclosed.trim();
				}
				else {

					totallyEnclosed = "";
				}

				if(partiallyEnclosed != null) {

					partiallyEnclosed = partiallyEnclosed.trim();
				}
				else {

					partiallyEnclosed = "";
				}

				if(LEVUsed != null) {

					LEVUsed = LEVUsed.trim();
				}
				else {

					LEVUsed = "";
				}

				if(LEVIncludedInMaintenance != null) {

					LEVIncludedInMaintenance = LEVIncludedInMaintenance.trim();
				}
				else {

					LEVIncludedInMaintenance = "";
				}

				if(fumeCupboardAvailable != null) {

					fumeCupboardAvailable = fumeCupboardAvailable.trim();
				}
				else {

					fumeCupboardAvailable = "";
				}

				if(fumeCupboardIncludedInMaintenance != null) {

					fumeCupboardIncludedInMaintenance = fumeCupboardIncludedInMaintenance.trim();
				}
				else {

					fumeCupboardIncludedInMaintenance = "";
				}

				if(highVentilation != null) {

					highVentilation = highVentilation.trim();
				}
				else {

					highVentilation = "";
				}

				if(inLineSamplePoint != null) {

					inLineSamplePoint = inLineSamplePoint.trim();
				}
				else {

					inLineSamplePoint = "";
				}

				if(authorisedAccessOnly != null) {

					authorisedAccessOnly = authorisedAccessOnly.trim();
				}
				else {

					authorisedAccessOnly = "";
				}

				if(specialContainment != null) {

					specialContainment = specialContainment.trim();
				}
				else {

					specialContainment = "";
				}

				if(specificTaskTraining != null) {

					specificTaskTraining = specificTaskTraining.trim();
				}
				else {

					specificTaskTraining = "";
				}

				if(standardOperatingProcedures != null) {

					standardOperatingProcedures = standardOperatingProcedures.trim();
				}
				else {

					standardOperatingProcedures = "";
				}

				if(localRules != null) {

					localRules = localRules.trim();
				}
				else {

					localRules = "";
				}

                                if(ppeUsedForPrimaryProtection != null) {

					ppeUsedForPrimaryProtection = ppeUsedForPrimaryProtection.trim();
				}
				else {

					ppeUsedForPrimaryProtection = "";
				}

                                if(exposureAdequatelyControlled != null) {

					exposureAdequatelyControlled = exposureAdequatelyControlled.trim();
				}
				else {

					exposureAdequatelyControlled = "";
				}

				// Selection by item text: a value equal to one of the combo's items selects it,
				// and any other value leaves the current selection in place.
				this.genericAssessment.setSelectedItem(genericAssessment);

				this.handlingOfCarcinogens.setSelectedItem(handlingOfCarcinogens);
				this.preventionOfExposureEvaluated.setSelectedItem(preventionOfExposureEvaluated);

				this.totallyEnclosed.setSelectedItem(totallyEnclosed);
				this.partiallyEnclosed.setSelectedItem(partiallyEnclosed);
				this.LEVUsed.setSelectedItem(LEVUsed);
				this.LEVIncludedInMaintenance.setSelectedItem(LEVIncludedInMaintenance);
				this.fumeCupboardAvailable.setSelectedItem(fumeCupboardAvailable);
				this.fumeCupboardIncludedInMaintenance.setSelectedItem(fumeCupboardIncludedInMaintenance);
				this.highVentilation.setSelectedItem(highVentilation);
				this.inLineSamplePoint.setSelectedItem(inLineSamplePoint);

				this.authorisedAccessOnly.setSelectedItem(authorisedAccessOnly);
				this.specialContainment.setSelectedItem(specialContainment);
				this.specificTaskTraining.setSelectedItem(specificTaskTraining);
				this.standardOperatingProcedures.setSelectedItem(standardOperatingProcedures);
				this.localRules.setSelectedItem(localRules);

				this.ppeUsedForPrimaryProtection.setSelectedItem(ppeUsedForPrimaryProtection);
				this.exposureAdequatelyControlled.setSelectedItem(exposureAdequatelyControlled);

				// Set only after every control has been filled, so an exception part way through
				// leaves the flag false.
				foundTaskRiskAssessment = true;
			}

			result.close();
		}
		catch(SQLException e) {

			// Keeps the driver message together with the SQL state and vendor code, producing text
			// of the form "message [state] Database error code:N".
			throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
		}

		// Dependent sections load only for a found row, all keyed on the same ID.
		if(foundTaskRiskAssessment) {

			// Runs after the form controls are populated, since it works from the values just
			// loaded.
			calculateValues();
			substances.find(taskRiskAssessmentID);

			// Passes on the stored exposure potentials that were read into locals earlier.
			riskRating.setSkinExposurePotential(skinExposurePotential);
			riskRating.setInhalationExposurePotential(inhalationExposurePotential);
			riskRating.setEyesExposurePotential(eyesExposurePotential);
			riskRating.setIngestionExposurePotential(ingestionExposurePotential);

			riskRating.setSkinExposurePotentialAfterPPE(skinExposurePotentialAfterPPE);
			riskRating.setInhalationExposurePotentialAfterPPE(inhalationExposurePotentialAfterPPE);
			riskRating.setEyesExposurePotentialAfterPPE(eyesExposurePotentialAfterPPE);
			riskRating.setIngestionExposurePotentialAfterPPE(ingestionExposurePotentialAfterPPE);

			actionPlan.find(taskRiskAssessmentID);
		}

	        // Runs whether or not a row was found, so the PPE controls always reflect the current
	        // selections. Index 1 enables the reason combo, and reason index 6 (marked Other) also
	        // makes the free-text box editable. For example, 1 with reason 6 leaves both usable, 1
	        // with reason 2 enables only the combo, and any other index locks both.
	        if(ppeUsedForPrimaryProtection.getSelectedIndex() == 1) {

			ppeReason.setEnabled(true);

			if(ppeReason.getSelectedIndex() == 6) { // Other

				ppeReasonOther.setEditable(true);
			}
			else {

				ppeReasonOther.setEditable(false);
			}
		}
		else {

			ppeReason.setEnabled(false);

			ppeReasonOther.setEditable(false);
		}

		// Leaves keyboard focus on the first field once loading is done.
		reference.requestFocus();
	}

}
