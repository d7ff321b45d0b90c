/*
 * Defines a Swing panel that holds the input controls for one task risk assessment record, with a
 * modified() check that reports whether the screen differs from the stored record. The check reads
 * the row whose ID is taskRiskAssessmentID from tblTaskRiskAssessment through the shared
 * Params.db_statement and normalises each column into a local copy. It then compares every copy
 * with the matching control: text columns are trimmed with NULL turned into an empty string, flag
 * columns become true only for "T", and numeric codes are compared with combo box indices. The
 * substances, riskRating and actionPlan tables are then asked for their own modified() result, and
 * a difference anywhere makes the whole panel count as changed.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.swing.JDatePicker;
import java.sql.ResultSet;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The fields of this panel are the form's controls themselves. modified() reads their current
 * state each time it runs and keeps no separate copy of what the user entered.
 */
class TaskRiskAssessment extends JPanel
  {

	/**
	 * Primary key of the record that is compared against. modified() concatenates it straight into
	 * the where clause, so it must identify the row the controls are meant to match. If no row has
	 * this ID, every filled-in control shows as changed.
	 */
	private long taskRiskAssessmentID;
	
    /**
     * Free-text task details. Each is compared with equals against the stored column after that
     * column has been trimmed and NULL has been turned into "".
     */
    private TextField reference = new TextField(10);
    /**
     * Created with an empty item list. Its selected text is passed to getWorkgroupID, and the
     * result is compared with the stored WorkgroupID number. The items must be Strings, because
     * modified() casts the selection to String outside its try block.
     */
    private AutoCompleteComboBox workgroup = new AutoCompleteComboBox(new Vector<String>());
    private TextField taskName = new TextField(30);
    private TextField taskLocation = new TextField(60);
    private TextArea taskDescription = new TextArea(2, 60);

    /**
     * At-risk group flags. Each is stored as a text column where only the exact value "T" counts
     * as ticked, so a NULL or any other stored value matches an unticked box.
     */
    private JCheckBox employeesAtRisk      = new JCheckBox(" Employees", false);
    private JCheckBox contractorsAtRisk    = new JCheckBox(" Contractors", false);
    private JCheckBox publicAtRisk         = new JCheckBox(" Public / Visitors", false);
    private JCheckBox newOrExpectantMothersAtRisk = new JCheckBox(" New / Expectant mothers", false);

    /**
     * Compared with the NumPeopleAtRisk column through getNumber. JDBC getInt reads a NULL column
     * as 0, so a NULL stored value matches whenever getNumber returns 0.
     */
    private NumberField numPeopleAtRisk = new NumberField(5);

    /**
     * The selected entry is turned into a user ID string by getUserID and compared with the
     * trimmed AssessedByUserID column. The same pattern applies to approvedBy and
     * ApprovedByUserID.
     */
    private JComboBox assessedBy = new JComboBox();
    
    /**
     * The date pickers have no initialiser here. modified() calls getSelectedDate on all three, so
     * they must be assigned before that method runs.
     */
    private JDatePicker assessmentDate;
    private JDatePicker reviewDate;
    private JComboBox approvedBy = new JComboBox();
    private JDatePicker approvedDate;
    
    /**
     * Each of these combos is compared by selected index with an integer column. The stored number
     * is therefore the position in the backing list; for example, a stored 2 matches the third
     * entry. Reordering a values list changes the meaning of every stored code.
     */
    private JComboBox timesPerformedPerDay = new JComboBox(timesPerformedPerDayValues);
    private JComboBox duration = new JComboBox(durationValues);
    private JComboBox quantityUsed = new JComboBox(quantityUsedValues);
    private JComboBox physicalForm = new JComboBox(physicalFormValues);
    private JComboBox operation = new JComboBox(operationValues);
    /**
     * Compared by selected item, not by index, with the trimmed GenericAssessment text. The
     * entries of booleanValues must spell the stored text exactly, including case.
     */
    private JComboBox genericAssessment = new JComboBox(booleanValues);

    /**
     * Rating fields compared as plain text with the trimmed stored rating. The comparison is not
     * numeric, so "3" and "03" count as different.
     */
    private TextField skinRating = new TextField(2);
    private TextField inhalationRating = new TextField(2);
    private TextField eyesRating = new TextField(2);
    private TextField ingestionRating = new TextField(2);

    /**
     * Compared with the stored text by selected item. If nothing is selected, getSelectedItem
     * returns null and String.equals(null) is false, so the field reads as changed.
     */
    private JComboBox handlingOfCarcinogens = new JComboBox(booleanValues);
    private JComboBox preventionOfExposureEvaluated = new JComboBox(booleanValues);

    /**
     * Engineering control choices built over booleanNAValues, each paired with a note area below.
     * The choice and the note are checked separately, so editing only a note still marks the
     * record changed.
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
    /**
     * Free-text summary for the engineering control group, stored in EngineeringControlsNote and
     * compared like the other notes.
     */
    private TextArea engineeringControlsNote = new TextArea(2, 60);

    /**
     * Procedural control choices over booleanValues, with one note per choice and a group note.
     * They follow the same item-versus-text comparison as the engineering controls.
     */
    private JComboBox authorisedAccessOnly = new JComboBox(booleanValues);
    private JComboBox specialContainment = new JComboBox(booleanValues);
    private JComboBox specificTaskTraining = new JComboBox(booleanValues);
    private JComboBox standardOperatingProcedures  = new JComboBox(booleanValues);
    private JComboBox localRules = new JComboBox(booleanValues);
    private TextArea authorisedAccessOnlyNote = new TextArea(2, 30);
    private TextArea specialContainmentNote = new TextArea(2, 30);
    private TextArea specificTaskTrainingNote = new TextArea(2, 30);
    private TextArea standardOperatingProceduresNote = new TextArea(2, 30);
    private TextArea localRulesNote = new TextArea(2, 30);
    private TextArea proceduralControlsNote = new TextArea(2, 60);
    
    /**
     * First aid and emergency flags written to text columns. As with the at-risk boxes, only "T"
     * reads back as ticked.
     */
    private JCheckBox eyeWashAvailable = new JCheckBox(" Eye wash available", false);
    private JCheckBox safetyShowerCloseBy = new JCheckBox(" Safety shower close by", false);
    private JCheckBox firstAidAvailable = new JCheckBox(" First aid available", false);
    private TextArea firstAidNotes = new TextArea(2, 60);

	/**
	 * Returns true when any control differs from the stored record or when any nested table
	 * reports a change. It queries the database on every call and writes nothing. Each check only
	 * sets the flag and never returns early, so all comparisons and all three nested modified()
	 * calls run even after a difference is found. The one exception is a failed query, which
	 * returns at once.
	 */
	public boolean modified()
	{
		// Starts false and is only ever set to true by the checks below. It is never reset, so one
		// difference is enough.
		boolean modifiedFlag = false;
		
		//from database
		String p_reference = "";
	    // These defaults stand for the stored record whenever nothing is read back: empty text,
	    // zero codes and false flags. On a new record, any filled-in control therefore counts as a
	    // change.
	    long p_workgroupID = 0;
	    String p_taskName = "";
	    String p_taskLocation = "";
	    String p_taskDescription = "";

	    boolean p_employeesAtRisk = false;
	    boolean p_contractorsAtRisk = false;
	    boolean p_publicAtRisk = false;
	    boolean p_newOrExpectantMothersAtRisk = false;

	    int p_numPeopleAtRisk = 0;

	    String p_assessedByUserID = "";
	    
	    // Stored dates are kept in LightDateField objects so they can be rendered in the same
	    // display format as the on-screen dates and then compared as text.
	    LightDateField p_assessmentDate = new LightDateField();
	    LightDateField p_reviewDate = new LightDateField();

	    String p_approvedByUserID = "";
	    LightDateField p_approvedDate = new LightDateField();
	    
	    // Integer codes that are later compared with combo selected indices. 0 is both the default
	    // here and what getInt yields for a NULL column.
	    int p_timesPerformedPerDay = 0;
	    int p_duration = 0;
	    int p_quantityUsed = 0;
	    int p_physicalForm = 0;
	    int p_operation = 0;
	    
	    // Text-valued choices are kept as strings because their combos are compared by item, not
	    // by position.
	    String p_genericAssessment = "";

	    String p_skinRating = "";
	    String p_inhalationRating = "";
	    String p_eyesRating = "";
	    String p_ingestionRating = "";

	    String p_handlingOfCarcinogens = "";
	    String p_preventionOfExposureEvaluated = "";

	    String p_totallyEnclosed = "";
	    String p_partiallyEnclosed = "";
	    String p_LEVUsed = "";
	    String p_LEVIncludedInMaintenance = "";
	    String p_fumeCupboardAvailable = "";
	    String p_fumeCupboardIncludedInMaintenance = "";
	    String p_highVentilation = "";
	    String p_inLineSamplePoint = "";
	    String p_totallyEnclosedNote = "";
	    String p_partiallyEnclosedNote = "";
	    String p_LEVUsedNote = "";
	    String p_LEVIncludedInMaintenanceNote = "";
	    String p_fumeCupboardAvailableNote = "";
	    String p_fumeCupboardIncludedInMaintenanceNote = "";
	    String p_highVentilationNote = "";
	    String p_inLineSamplePointNote = "";
	    String p_engineeringControlsNote = "";

	    String p_authorisedAccessOnly = "";
	    String p_specialContainment = "";
	    String p_specificTaskTraining = "";
	    String p_standardOperatingProcedures  = "";
	    String p_localRules = "";
	    String p_authorisedAccessOnlyNote = "";
	    String p_specialContainmentNote = "";
	    String p_specificTaskTrainingNote = "";
	    String p_standardOperatingProceduresNote = "";
	    String p_localRulesNote = "";
	    String p_proceduralControlsNote = "";
	    
	    boolean p_eyeWashAvailable = false;
	    boolean p_safetyShowerCloseBy = false;
	    boolean p_firstAidAvailable = false;
	    String p_firstAidNotes = "";

	    // Spill kit and emergency procedure values. They are compared later with the
	    // spillKitAvailable, emergencyProcedureInPlace and emergencyProcedureReferences controls.
	    boolean p_spillKitAvailable = false;
	    boolean p_emergencyProcedureInPlace = false;
	    String p_emergencyProcedureReferences = "";

	    String p_ppeUsedForPrimaryProtection = "";
	    
	    // Read from PPEReasonID and compared with the selected index of ppeReason, so the stored
	    // reason ID must equal the list position.
	    int p_ppeReason = 0;
	    String p_ppeReasonOther = "";
	    
	    String p_exposureAdequatelyControlled = "";
		
		//set date format
		p_assessmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		p_reviewDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		p_approvedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		// Local copies of the on-screen dates. These names shadow the picker fields, so "this." is
		// needed to reach the pickers. Passing each picked date through a LightDateField with the
		// same format as the stored copies lets a plain text comparison decide equality.
		LightDateField assessmentDate = new LightDateField();
		assessmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		assessmentDate.setDate(this.assessmentDate.getSelectedDate());
		LightDateField reviewDate = new LightDateField();
		reviewDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		reviewDate.setDate(this.reviewDate.getSelectedDate());
		LightDateField approvedDate = new LightDateField();
		approvedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		approvedDate.setDate(this.approvedDate.getSelectedDate());
		
	    // An existing record is read back only when this flag is set. When it is false, the
	    // defaults above act as the stored values.
	    if (foundTaskRiskAssessment)
	    {
	        // The order of the select list fixes the column numbers used below: Reference is 1 and
	        // ExposureAdequatelyControlled is 66. Adding, removing or moving a column means
	        // renumbering every later getX call to match.
	        String query = " select Reference, " +
		    	"       WorkgroupID, " +
		        "       TaskName, " +
		        "       TaskLocation, " +
		        "       TaskDescription, " +
		        "       EmployeesAtRisk, " +
		        "       ContractorsAtRisk, " +
		        "       PublicAtRisk, " +
		        "       NewOrExpectantMothersAtRisk, " +
		        "       NumPeopleAtRisk, " +
		        "       AssessedByUserID, " +
		        "       AssessmentDate, " +
		        "       ReviewDate, " +
		        "       ApprovedByUserID, " +
		        "       ApprovedDate, " +
		        "       TimesPerformedPerDay, " +
		        "       Duration, " +
		        "       QuantityUsed, " +
		        "       PhysicalForm, " +
		        "       Operation, " +
		        "       GenericAssessment, " +
		        "       SkinRating, " +
		        "       InhalationRating, " +
		        "       EyesRating, " +
		        "       IngestionRating, " +
		        "       HandlingOfCarcinogens, " +
		        "       PreventionOfExposureEvaluated, " +
		        "       TotallyEnclosed, " +
		        "       PartiallyEnclosed, " +
		        "       LEVUsed, " +
		        "       LEVIncludedInMaintenance, " +
		        "       FumeCupboardAvailable, " +
		        "       FumeCupboardIncludedInMaintenance, " +
		        "       HighVentilation, " +
		        "       InLineSamplePoint, " +
		        "       TotallyEnclosedNote, " +
		        "       PartiallyEnclosedNote, " +
		        "       LEVUsedNote, " +
		        "       LEVIncludedInMaintenanceNote, " +
		        "       FumeCupboardAvailableNote, " +
		        "       FumeCupboardIncludedInMaintenanceNote, " +
		        "       HighVentilationNote, " +
		        "       InLineSamplePointNote, " +
		        "       EngineeringControlsNote, " +
		        "       AuthorisedAccessOnly, " +
		        "       SpecialContainment, " +
		        "       SpecificTaskTraining, " +
		        "       StandardOperatingProcedures, " +
		        "       LocalRules, " +
		        "       AuthorisedAccessOnlyNote, " +
		        "       SpecialContainmentNote, " +
		        "       SpecificTaskTrainingNote, " +
		        "       StandardOperatingProceduresNote, " +
		        "       LocalRulesNote, " +
		        "       ProceduralControlsNote, " +
		        "       EyeWashAvailable, " +
		        "       SafetyShowerCloseBy, " +
		        "       FirstAidAvailable, " +
		        "       FirstAidNotes, " +
		        "       SpillKitAvailable, " +
		        "       EmergencyProcedureInPlace, " +
		        "       EmergencyProcedureReferences, " +
		        "       PPEUsedForPrimaryProtection, " +
		        "       PPEReasonID, " +
		        "       PPEReasonOther, " +
		        "       ExposureAdequatelyControlled " +
		        "from   tblTaskRiskAssessment " +
		        "where  ID = " + this.taskRiskAssessmentID;

	        try
	        {
	            // Uses the statement shared through Params. JDBC closes a statement's open result
	            // set when that statement executes again, so this result must be fully read before
	            // any other code reuses Params.db_statement.
	            ResultSet resultSet = Params.db_statement.executeQuery(query);

	            // At most one row is read. If no row has this ID, the defaults above remain and
	            // every non-empty control counts as changed.
	            if (resultSet.next())
	            {
	                // Text columns are read raw here and normalised in one pass after all 66
	                // columns have been fetched.
	                p_reference = resultSet.getString(1);
	                // getLong returns 0 for a NULL WorkgroupID. That 0 matches a selection for
	                // which getWorkgroupID also returns 0.
	                p_workgroupID = resultSet.getLong(2);
	                p_taskName = resultSet.getString(3);
	                p_taskLocation = resultSet.getString(4);
	                p_taskDescription = resultSet.getString(5);

	                // Flag columns are read as text into locals and converted to booleans after
	                // the trimming block.
	                String employeesAtRisk = resultSet.getString(6);
	                String contractorsAtRisk = resultSet.getString(7);
	                String publicAtRisk = resultSet.getString(8);
	                String newOrExpectantMothersAtRisk = resultSet.getString(9);

	                // A NULL count is read as 0 by getInt.
	                p_numPeopleAtRisk = resultSet.getInt(10);

	                p_assessedByUserID = resultSet.getString(11);
	                
	                //set date from database
	                p_assessmentDate.setDate(resultSet.getDate(12));
	                // getDate returns null for a NULL column, and that null is passed on to
	                // setDate unchanged.
	                p_reviewDate.setDate(resultSet.getDate(13));

	                p_approvedByUserID = resultSet.getString(14);
	                p_approvedDate.setDate(resultSet.getDate(15));
	                
	                // Codes for the combo lists. Each must equal the index of the matching entry;
	                // for example, a stored Duration of 1 matches the second item of
	                // durationValues.
	                p_timesPerformedPerDay = resultSet.getInt(16);
	                p_duration = resultSet.getInt(17);
	                p_quantityUsed = resultSet.getInt(18);
	                p_physicalForm = resultSet.getInt(19);
	                p_operation = resultSet.getInt(20);

	                // Text-valued choice columns. After trimming they are compared with the
	                // selected combo item.
	                p_genericAssessment = resultSet.getString(21);

	                p_skinRating = resultSet.getString(22);
	                p_inhalationRating = resultSet.getString(23);
	                p_eyesRating = resultSet.getString(24);
	                p_ingestionRating = resultSet.getString(25);

	                p_handlingOfCarcinogens = resultSet.getString(26);
	                p_preventionOfExposureEvaluated = resultSet.getString(27);

	                p_totallyEnclosed = resultSet.getString(28);
	                p_partiallyEnclosed = resultSet.getString(29);
	                p_LEVUsed = resultSet.getString(30);
	                p_LEVIncludedInMaintenance = resultSet.getString(31);
	                p_fumeCupboardAvailable = resultSet.getString(32);
	                p_fumeCupboardIncludedInMaintenance = resultSet.getString(33);
	                p_highVentilation = resultSet.getString(34);
	                p_inLineSamplePoint = resultSet.getString(35);
	                // Note columns for the engineering controls, in the same order as their choice
	                // columns above.
	                p_totallyEnclosedNote = resultSet.getString(36);
	                p_partiallyEnclosedNote = resultSet.getString(37);
	                p_LEVUsedNote = resultSet.getString(38);
	                p_LEVIncludedInMaintenanceNote = resultSet.getString(39);
	                p_fumeCupboardAvailableNote = resultSet.getString(40);
	                p_fumeCupboardIncludedInMaintenanceNote = resultSet.getString(41);
	                p_highVentilationNote = resultSet.getString(42);
	                p_inLineSamplePointNote = resultSet.getString(43);
	                p_engineeringControlsNote = resultSet.getString(44);

	                // Procedural control choices and notes, which occupy columns 45 to 55.
	                p_authorisedAccessOnly = resultSet.getString(45);
	                p_specialContainment = resultSet.getString(46);
	                p_specificTaskTraining = resultSet.getString(47);
	                p_standardOperatingProcedures = resultSet.getString(48);
	                p_localRules = resultSet.getString(49);
	                p_authorisedAccessOnlyNote = resultSet.getString(50);
	                p_specialContainmentNote = resultSet.getString(51);
	                p_specificTaskTrainingNote = resultSet.getString(52);
	                p_standardOperatingProceduresNote = resultSet.getString(53);
	                p_localRulesNote = resultSet.getString(54);
	                p_proceduralControlsNote = resultSet.getString(55);

	                // The emergency flags are text columns 56, 57, 60 and 61, held as raw strings
	                // until the "T" checks below.
	                String eyeWashAvailable = resultSet.getString(56);
	                String safetyShowerCloseBy = resultSet.getString(57);
	                String firstAidAvailable = resultSet.getString(58);
	                p_firstAidNotes = resultSet.getString(59);

	                String spillKitAvailable = resultSet.getString(60);
	                String emergencyProcedureInPlace = resultSet.getString(61);
	                p_emergencyProcedureReferences = resultSet.getString(62);

	                p_ppeUsedForPrimaryProtection = resultSet.getString(63);

	                // The numeric PPE reason code, matched later against the ppeReason index.
	                p_ppeReason = resultSet.getInt(64);
	                p_ppeReasonOther = resultSet.getString(65);
	                
	                p_exposureAdequatelyControlled = resultSet.getString(66);
	                
	                // Every text column gets the same treatment: NULL becomes "" and any other
	                // value is trimmed. For example, "AB12  " becomes "AB12". This lets the
	                // comparisons below call equals on the stored value without a null check.
	                if (p_reference != null)
	                    p_reference = p_reference.trim();
	                else
	                    p_reference = "";
	                
	                if (p_taskName != null)
	                    p_taskName = p_taskName.trim();
	                else
	                    p_taskName = "";
	                
	                if (p_taskLocation != null)
	                    p_taskLocation = p_taskLocation.trim();
	                else
	                    p_taskLocation = "";

	                if (p_taskDescription != null)
	                    p_taskDescription = p_taskDescription.trim();
	                else
	                    p_taskDescription = "";
	                
	                // User ID columns are normalised the same way, so a NULL stored ID only
	                // matches when getUserID returns "".
	                if (p_assessedByUserID != null)
	                    p_assessedByUserID = p_assessedByUserID.trim();
	                else
	                    p_assessedByUserID = "";

	                if (p_approvedByUserID != null)
	                    p_approvedByUserID = p_approvedByUserID.trim();
	                else
	                    p_approvedByUserID = "";
	                
	                if (p_genericAssessment != null)
	                    p_genericAssessment = p_genericAssessment.trim();
	                else
	                    p_genericAssessment = "";
	                
	                // Ratings and choice columns follow the same null-to-empty and trim rule. A
	                // stored " 2 " compares equal to a field whose text is "2".
	                if (p_skinRating != null)
	                    p_skinRating = p_skinRating.trim();
	                else
	                    p_skinRating = "";
	                
	                if (p_inhalationRating != null)
	                    p_inhalationRating = p_inhalationRating.trim();
	                else
	                    p_inhalationRating = "";

	                if (p_eyesRating != null)
	                    p_eyesRating = p_eyesRating.trim();
	                else
	                    p_eyesRating = "";

	                if (p_ingestionRating != null)
	                    p_ingestionRating = p_ingestionRating.trim();
	                else
	                    p_ingestionRating = "";

	                if (p_handlingOfCarcinogens != null)
	                    p_handlingOfCarcinogens = p_handlingOfCarcinogens.trim();
	                else
	                    p_handlingOfCarcinogens = "";
	                
	                if (p_preventionOfExposureEvaluated != null)
	                    p_preventionOfExposureEvaluated = p_preventionOfExposureEvaluated.trim();
	                else
	                    p_preventionOfExposureEvaluated = "";

	                if (p_totallyEnclosed != null)
	                    p_totallyEnclosed = p_totallyEnclosed.trim();
	                else
	                    p_totallyEnclosed = "";

	                if (p_partiallyEnclosed != null)
	                    p_partiallyEnclosed = p_partiallyEnclosed.trim();
	                else
	                    p_partiallyEnclosed = "";
	                
	                if (p_LEVUsed != null)
	                    p_LEVUsed = p_LEVUsed.trim();
	                else
	                    p_LEVUsed = "";

	                if (p_LEVIncludedInMaintenance != null)
	                    p_LEVIncludedInMaintenance = p_LEVIncludedInMaintenance.trim();
	                else
	                    p_LEVIncludedInMaintenance = "";

	                if (p_fumeCupboardAvailable != null)
	                    p_fumeCupboardAvailable = p_fumeCupboardAvailable.trim();
	                else
	                    p_fumeCupboardAvailable = "";

	                if (p_fumeCupboardIncludedInMaintenance != null)
	                    p_fumeCupboardIncludedInMaintenance = p_fumeCupboardIncludedInMaintenance.trim();
	                else
	                    p_fumeCupboardIncludedInMaintenance = "";
	                
	                if (p_highVentilation != null)
	                    p_highVentilation = p_highVentilation.trim();
	                else
	                    p_highVentilation = "";

	                if (p_inLineSamplePoint != null)
	                    p_inLineSamplePoint = p_inLineSamplePoint.trim();
	                else
	                    p_inLineSamplePoint = "";

	                // Note columns are trimmed as well, so surrounding spaces or line breaks in
	                // the stored note do not take part in the comparison.
	                if (p_totallyEnclosedNote != null)
	                    p_totallyEnclosedNote = p_totallyEnclosedNote.trim();
	                else
	                    p_totallyEnclosedNote = "";

	                if (p_partiallyEnclosedNote != null)
	                    p_partiallyEnclosedNote = p_partiallyEnclosedNote.trim();
	                else
	                    p_partiallyEnclosedNote = "";

	                if (p_LEVUsedNote != null)
	                    p_LEVUsedNote = p_LEVUsedNote.trim();
	                else
	                    p_LEVUsedNote = "";

	                if (p_LEVIncludedInMaintenanceNote != null)
	                    p_LEVIncludedInMaintenanceNote = p_LEVIncludedInMaintenanceNote.trim();
	                else
	                    p_LEVIncludedInMaintenanceNote = "";

	                if (p_fumeCupboardAvailableNote != null)
	                    p_fumeCupboardAvailableNote = p_fumeCupboardAvailableNote.trim();
	                else
	                    p_fumeCupboardAvailableNote = "";

	                if (p_fumeCupboardIncludedInMaintenanceNote != null)
	                    p_fumeCupboardIncludedInMaintenanceNote = p_fumeCupboardIncludedInMaintenanceNote.trim();
	                else
	                    p_fumeCupboardIncludedInMaintenanceNote = "";

	                if (p_highVentilationNote != null)
	                    p_highVentilationNote = p_highVentilationNote.trim();
	                else
	                    p_highVentilationNote = "";

	                if (p_inLineSamplePointNote != null)
	                    p_inLineSamplePointNote = p_inLineSamplePointNote.trim();
	                else
	                    p_inLineSamplePointNote = "";

	                if (p_engineeringControlsNote != null)
	                    p_engineeringControlsNote = p_engineeringControlsNote.trim();
	                else
	                    p_engineeringControlsNote = "";

	                // The procedural control choices and notes get the same normalisation as the
	                // engineering columns.
	                if (p_authorisedAccessOnly != null)
	                    p_authorisedAccessOnly = p_authorisedAccessOnly.trim();
	                else
	                    p_authorisedAccessOnly = "";

	                if (p_specialContainment != null)
	                    p_specialContainment = p_specialContainment.trim();
	                else
	                    p_specialContainment = "";

	                if (p_specificTaskTraining != null)
	                    p_specificTaskTraining = p_specificTaskTraining.trim();
	                else
	                    p_specificTaskTraining = "";

	                if (p_standardOperatingProcedures != null)
	                    p_standardOperatingProcedures = p_standardOperatingProcedures.trim();
	                else
	                    p_standardOperatingProcedures = "";

	                if (p_localRules != null)
	                    p_localRules = p_localRules.trim();
	                else
	                    p_localRules = "";

	                if (p_authorisedAccessOnlyNote != null)
	                    p_authorisedAccessOnlyNote = p_authorisedAccessOnlyNote.trim();
	                else
	                    p_authorisedAccessOnlyNote = "";

	                if (p_specialContainmentNote != null)
	                    p_specialContainmentNote = p_specialContainmentNote.trim();
	                else
	                    p_specialContainmentNote = "";

	                if (p_specificTaskTrainingNote != null)
	                    p_specificTaskTrainingNote = p_specificTaskTrainingNote.trim();
	                else
	                    p_specificTaskTrainingNote = "";

	                if (p_standardOperatingProceduresNote != null)
	                    p_standardOperatingProceduresNote = p_standardOperatingProceduresNote.trim();
	                else
	                    p_standardOperatingProceduresNote = "";

	                if (p_localRulesNote != null)
	                    p_localRulesNote = p_localRulesNote.trim();
	                else
	                    p_localRulesNote = "";
	                
	                if (p_proceduralControlsNote != null)
	                    p_proceduralControlsNote = p_proceduralControlsNote.trim();
	                else
	                    p_proceduralControlsNote = "";

	                // The remaining free-text columns for first aid, emergency references, PPE and
	                // the final exposure answer are normalised the same way.
	                if (p_firstAidNotes != null)
	                    p_firstAidNotes = p_firstAidNotes.trim();
	                else
	                    p_firstAidNotes = "";

	                if (p_emergencyProcedureReferences != null)
	                    p_emergencyProcedureReferences = p_emergencyProcedureReferences.trim();
	                else
	                    p_emergencyProcedureReferences = "";

	                if (p_ppeUsedForPrimaryProtection != null)
	                    p_ppeUsedForPrimaryProtection = p_ppeUsedForPrimaryProtection.trim();
	                else
	                    p_ppeUsedForPrimaryProtection = "";
	                
	                if (p_ppeReasonOther != null)
	                    p_ppeReasonOther = p_ppeReasonOther.trim();
	                else
	                    p_ppeReasonOther = "";
	                
	                if (p_exposureAdequatelyControlled != null)
	                    p_exposureAdequatelyControlled = p_exposureAdequatelyControlled.trim();
	                else
	                    p_exposureAdequatelyControlled = "";

	                // Only the exact text "T" sets a flag. "t", "Y", " T" with its space (these
	                // columns are not trimmed) or NULL all leave it false.
	                if (employeesAtRisk != null && employeesAtRisk.equals("T"))
	                    p_employeesAtRisk = true;

	                if (contractorsAtRisk != null && contractorsAtRisk.equals("T"))
	                    p_contractorsAtRisk = true;

	                if (publicAtRisk != null && publicAtRisk.equals("T"))
	                    p_publicAtRisk = true;
	                
	                if (newOrExpectantMothersAtRisk != null && newOrExpectantMothersAtRisk.equals("T"))
	                    p_newOrExpectantMothersAtRisk = true;
	                
	                if (eyeWashAvailable != null && eyeWashAvailable.equals("T"))
	                    p_eyeWashAvailable = true;
	                
	                if (safetyShowerCloseBy != null && safetyShowerCloseBy.equals("T"))
	                    p_safetyShowerCloseBy = true;
	                
	                if (firstAidAvailable != null && firstAidAvailable.equals("T"))
	                    p_firstAidAvailable = true;
	                
	                if (spillKitAvailable != null && spillKitAvailable.equals("T"))
	                    p_spillKitAvailable = true;
	                
	                if (emergencyProcedureInPlace != null && emergencyProcedureInPlace.equals("T"))
	                    p_emergencyProcedureInPlace = true;
	            }

	            // Closed once all columns have been copied into locals, because nothing below
	            // reads from the result set.
	            resultSet.close();
	        }
	        catch (Exception ex)
	        {
	        	// Any exception from the query or the reads makes the method report the record as
	        	// changed instead of passing the error on. The remaining comparisons and nested
	        	// table checks are skipped in that case.
	        	return true;
	        }
	    }

		//check modified data
		if (!p_reference.equals(reference.getText()))
			modifiedFlag = true;

		// The selected workgroup name is mapped back to an ID for a numeric comparison. The String
		// cast throws ClassCastException if a non-String item is selected, and that exception is
		// not caught here.
		if (p_workgroupID != getWorkgroupID((String) workgroup.getSelectedItem()))
			modifiedFlag = true;
		
		// Text fields are compared exactly, with case and any surrounding spaces in the control's
		// text included.
		if (!p_taskName.equals(taskName.getText()))
			modifiedFlag = true;
		
		if (!p_taskLocation.equals(taskLocation.getText()))
			modifiedFlag = true;

		if (!p_taskDescription.equals(taskDescription.getText()))
			modifiedFlag = true;
		
		// Checkbox states are compared with the booleans derived from the "T" columns.
		if (p_employeesAtRisk != employeesAtRisk.isSelected())
			modifiedFlag = true;

		if (p_contractorsAtRisk != contractorsAtRisk.isSelected())
			modifiedFlag = true;

		if (p_publicAtRisk != publicAtRisk.isSelected())
			modifiedFlag = true;
		
		if (p_newOrExpectantMothersAtRisk != newOrExpectantMothersAtRisk.isSelected())
			modifiedFlag = true;
		
		// The stored count is compared with the number the field reports.
		if (p_numPeopleAtRisk != numPeopleAtRisk.getNumber())
			modifiedFlag = true;
		
		// A null from getUserID makes equals return false, so the record counts as changed.
		if (!p_assessedByUserID.equals(getUserID((String) assessedBy.getSelectedItem())))
			modifiedFlag = true;
		
		// Both sides are LightDateField text in the same format, so two dates are equal here
		// exactly when they render to the same string.
		if (!p_assessmentDate.getText().equals(assessmentDate.getText()))
			modifiedFlag = true;
		
		if (!p_reviewDate.getText().equals(reviewDate.getText()))
			modifiedFlag = true;
		
		if (!p_approvedByUserID.equals(getUserID((String) approvedBy.getSelectedItem())))
			modifiedFlag = true;
		
		if (!p_approvedDate.getText().equals(approvedDate.getText()))
			modifiedFlag = true;
		
		// Index comparison: with nothing selected, getSelectedIndex gives -1, which differs from
		// the 0 that a NULL column reads as.
		if (p_timesPerformedPerDay != timesPerformedPerDay.getSelectedIndex())
			modifiedFlag = true;
		
		if (p_duration != duration.getSelectedIndex())
			modifiedFlag = true;
		
		if (p_quantityUsed != quantityUsed.getSelectedIndex())
			modifiedFlag = true;
		
		if (p_physicalForm != physicalForm.getSelectedIndex())
			modifiedFlag = true;
		
		if (p_operation != operation.getSelectedIndex())
			modifiedFlag = true;
		
		// equals is called with an Object here, so it matches only when the selected item is a
		// String with the same characters as the stored text.
		if (!p_genericAssessment.equals(genericAssessment.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_skinRating.equals(skinRating.getText()))
			modifiedFlag = true;
		
		if (!p_inhalationRating.equals(inhalationRating.getText()))
			modifiedFlag = true;
		
		if (!p_eyesRating.equals(eyesRating.getText()))
			modifiedFlag = true;
		
		if (!p_ingestionRating.equals(ingestionRating.getText()))
			modifiedFlag = true;
		
		// Every yes/no-style combo in this block follows the same rule: the selected item must
		// equal the trimmed stored text.
		if (!p_handlingOfCarcinogens.equals(handlingOfCarcinogens.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_preventionOfExposureEvaluated.equals(preventionOfExposureEvaluated.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_totallyEnclosed.equals(totallyEnclosed.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_partiallyEnclosed.equals(partiallyEnclosed.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_LEVUsed.equals(LEVUsed.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_LEVIncludedInMaintenance.equals(LEVIncludedInMaintenance.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_fumeCupboardAvailable.equals(fumeCupboardAvailable.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_fumeCupboardIncludedInMaintenance.equals(fumeCupboardIncludedInMaintenance.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_highVentilation.equals(highVentilation.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_inLineSamplePoint.equals(inLineSamplePoint.getSelectedItem()))
			modifiedFlag = true;
		
		// Each note area is compared as text with its trimmed stored note.
		if (!p_totallyEnclosedNote.equals(totallyEnclosedNote.getText()))
			modifiedFlag = true;
		
		if (!p_partiallyEnclosedNote.equals(partiallyEnclosedNote.getText()))
			modifiedFlag = true;
		
		if (!p_LEVUsedNote.equals(LEVUsedNote.getText()))
			modifiedFlag = true;
		
		if (!p_LEVIncludedInMaintenanceNote.equals(LEVIncludedInMaintenanceNote.getText()))
			modifiedFlag = true;
		
		if (!p_fumeCupboardAvailableNote.equals(fumeCupboardAvailableNote.getText()))
			modifiedFlag = true;
		
		if (!p_fumeCupboardIncludedInMaintenanceNote.equals(fumeCupboardIncludedInMaintenanceNote.getText()))
			modifiedFlag = true;
		
		if (!p_highVentilationNote.equals(highVentilationNote.getText()))
			modifiedFlag = true;
		
		if (!p_inLineSamplePointNote.equals(inLineSamplePointNote.getText()))
			modifiedFlag = true;
		
		if (!p_engineeringControlsNote.equals(engineeringControlsNote.getText()))
			modifiedFlag = true;
		
		// Procedural control choices are compared by item, and their notes are checked in the
		// lines that follow.
		if (!p_authorisedAccessOnly.equals(authorisedAccessOnly.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_specialContainment.equals(specialContainment.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_specificTaskTraining.equals(specificTaskTraining.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_standardOperatingProcedures.equals(standardOperatingProcedures.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_localRules.equals(localRules.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_authorisedAccessOnlyNote.equals(authorisedAccessOnlyNote.getText()))
			modifiedFlag = true;

		if (!p_specialContainmentNote.equals(specialContainmentNote.getText()))
			modifiedFlag = true;
		
		if (!p_specificTaskTrainingNote.equals(specificTaskTrainingNote.getText()))
			modifiedFlag = true;
		
		if (!p_standardOperatingProceduresNote.equals(standardOperatingProceduresNote.getText()))
			modifiedFlag = true;
		
		if (!p_localRulesNote.equals(localRulesNote.getText()))
			modifiedFlag = true;
		
		if (!p_proceduralControlsNote.equals(proceduralControlsNote.getText()))
			modifiedFlag = true;
		
		// The emergency checkboxes mirror the "T" conversions made after the read.
		if (p_eyeWashAvailable != eyeWashAvailable.isSelected())
			modifiedFlag = true;
		
		if (p_safetyShowerCloseBy != safetyShowerCloseBy.isSelected())
			modifiedFlag = true;
			
		if (p_firstAidAvailable != firstAidAvailable.isSelected())
			modifiedFlag = true;
		
		if (!p_firstAidNotes.equals(firstAidNotes.getText()))
			modifiedFlag = true;
		
		// spillKitAvailable and emergencyProcedureInPlace are compared through isSelected,
		// matching the booleans built from columns 60 and 61.
		if (p_spillKitAvailable != spillKitAvailable.isSelected())
			modifiedFlag = true;
		
		if (p_emergencyProcedureInPlace != emergencyProcedureInPlace.isSelected())
			modifiedFlag = true;
		
		// The references text is compared with the trimmed EmergencyProcedureReferences column.
		if (!p_emergencyProcedureReferences.equals(emergencyProcedureReferences.getText()))
			modifiedFlag = true;
		
		// PPE used for primary protection is compared by selected item, while ppeReason below is
		// compared by index to match the numeric PPEReasonID.
		if (!p_ppeUsedForPrimaryProtection.equals(ppeUsedForPrimaryProtection.getSelectedItem()))
			modifiedFlag = true;
		
		if (p_ppeReason != ppeReason.getSelectedIndex())
			modifiedFlag = true;
		
		// The free-text "other" reason is compared whatever ppeReason shows, so text left in it
		// still counts.
		if (!p_ppeReasonOther.equals(ppeReasonOther.getText()))
			modifiedFlag = true;
		
		// The final answer combo is compared by item with the trimmed ExposureAdequatelyControlled
		// text.
		if (!p_exposureAdequatelyControlled.equals(exposureAdequatelyControlled.getSelectedItem()))
			modifiedFlag = true;
		
		//check substances table
		if (substances.modified())
			modifiedFlag = true;
		
		//check risk rating table
		if (riskRating.modified())
			modifiedFlag = true;
		
		//check action plan table
		if (actionPlan.modified())
			modifiedFlag = true;
		
		// The result covers the record's own fields and the three tables together. A caller cannot
		// tell from it which part changed.
		return modifiedFlag;
	}
	
  }
