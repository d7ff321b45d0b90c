/*
 * Edits one task risk assessment record in a Swing panel: it builds an eight-tab form, loads a row
 * of tblTaskRiskAssessment through Params.db_statement and writes it back as one insert or update.
 * Three child panels for substances, risk rating and action plan are initialised, cleared, loaded,
 * saved and change-checked in step with the main fields. calculateValues turns five exposure combo
 * selections into a banded exposure potential for the risk rating panel. Parallel vectors map
 * workgroup and user IDs to combo names, so init must fill them before clear, find or save.
 * Navigation and print call the owner's actionSave, previousRecord and nextRecord by reflection.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.StringManager;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JTextField;

/**
	Task risk assessment class for COSHH.
*/

class TaskRiskAssessment extends JPanel
{
	// exposure potential values	
	public static final String[] timesPerformedPerDayValues = { "", "Once", "Few", "Many" };
	/**
	 * Duration is scored by its combo index as it stands: the blank entry clears the score, '< 15
	 * minutes' scores 1, '15 minutes - 1 hour' scores 2 and '> 1 hour' scores 3. The times-per-day
	 * list above is scored the same way, so Once, Few and Many score 1, 2 and 3. save stores the
	 * index itself in the TimesPerformedPerDay and Duration columns, so reordering these arrays
	 * changes the meaning of rows already stored.
	 */
	public static final String[] durationValues             = { "", "< 15 minutes", "15 minutes - 1 hour", "> 1 hour" };
	/**
	 * Quantity is scored as combo index minus one, so 'Very small' scores 0 and 'Large (> 1000
	 * ltrs)' scores 3, while the blank entry clears the score. The QuantityUsed column holds the
	 * raw index, not the score, and find reselects by that index.
	 */
	public static final String[] quantityUsedValues         = { "", "Very small (< 10 ltrs)", "Small (< 200 ltrs)", "Medium (200 ltrs - 1000 ltrs)", "Large (> 1000 ltrs)" };
	/**
	 * Physical form is also scored as index minus one: low scores 0, medium 1, high 2. With
	 * quantity topping out at 3, the largest possible substances score B is 3 + 2 + 2 = 7.
	 */
	public static final String[] physicalFormValues         = { "", "Low dust or volatility", "Medium dust or volatility", "High dust or volatility" };
	/**
	 * Operation scores index minus one as well, from 0 for Closed to 2 for 'Open vessel'. With
	 * times and duration topping out at 3 each, the largest overall sum C is 6 + 7 = 13.
	 */
	public static final String[] operationValues            = { "", "Closed", "Partially open", "Open vessel" };
	
	// generic boolean values	
	public static final String[] booleanValues            = { "", "Yes", "No" };
	/**
	 * These indexes match the positions of "Yes" and "No" in booleanValues. setSIEI and the PPE
	 * handlers test position 1 with the literal number 1, so both depend on the array keeping this
	 * order.
	 */
	public static final int      booleanValue_YES         = 1;
	public static final int      booleanValue_NO          = 2;
	/**
	 * These strings equal the combo item texts; save writes the selected item text into the column
	 * and find reselects by the same text, so the stored value is the word itself, not an index.
	 */
	public static final String   booleanValue_YES_VAL     = "Yes";
	public static final String   booleanValue_NO_VAL      = "No";
	
	// generic boolean NA values	
	public static final String[] booleanNAValues = { "", "Yes", "No", "N/A" };
	/**
	 * Same layout as the plain yes/no list with an extra "N/A" at index 3; the engineering control
	 * combos use this list, so their columns can hold "N/A" as well as "Yes" or "No".
	 */
	public static final int      booleanNAValue_YES     = 1;
	public static final int      booleanNAValue_NO      = 2;
	public static final int      booleanNAValue_NA      = 3;
	public static final String   booleanNAValue_YES_VAL = "Yes";
	public static final String   booleanNAValue_NO_VAL  = "No";
	public static final String   booleanNAValue_NA_VAL  = "N/A";
	
	// PPE reasons	
	public static final String[] ppeReasons     = { "", "Adequate control cannot be achieved by engineering controls alone", "Urgent action is necessary e.g. plant failure", "Routine task carried out infrequently and involving few personnel", "PPE/RPE used as a temporary measure", "Engineering control solutions are not considered cost effective", "Other (Specify details)" };
	/**
	 * Index of "Other (Specify details)" in ppeReasons. The PPE listeners and find test the
	 * literal 6 for the same position; only then is ppeReasonOther editable, and moving the reason
	 * combo off that entry empties the text. The PPEReasonID column stores the selected index.
	 */
	public static final int      ppeReasonOtherVal = 6;
	
	/**
	 * Owner looked up at run time: actionSave, previousRecord and nextRecord are found on its
	 * runtime class with getMethod, which sees public methods only, so the owner needs public
	 * no-argument methods with exactly those names or NoSuchMethodException is thrown.
	 */
	private Object    parent;      // parent
	/**
	 * Owner of every error dialog shown here, and handed to the three child panels when they are
	 * created.
	 */
	private JFrame    parentFrame; // parent frame
	/**
	 * Key of the row being edited, used in the WHERE clause of find, save and modified. clear sets
	 * it to 0, find(long, ...) sets it from the caller, and save replaces it with a newly
	 * generated ID when its existence check finds no row.
	 */
	private long      taskRiskAssessmentID; // task risk assessment ID
	
	// navigation buttons	
	private JButton     previous = new JButton (Images.upIcon);
	/**
	 * Both navigation buttons save before moving; clear disables them and find(long, boolean,
	 * boolean) enables them from its flags.
	 */
	private JButton     next     = new JButton (Images.downIcon);
	
	// title fields	
	private TextField         reference     = new TextField (10);
	/**
	 * Holds the workgroup names loaded by getWorkgroups, whose first entry is the blank
	 * placeholder; checkMand treats index 0 as no workgroup, and save turns the chosen name back
	 * into an ID through getWorkgroupID.
	 */
	private AutoCompleteComboBox workgroup  = new AutoCompleteComboBox (new Vector ());
	/**
	 * Reference and task name are mandatory in checkMand; save writes SQL NULL for any text field
	 * left empty.
	 */
	private TextField         taskName      = new TextField (30);
	private TextField         taskLocation  = new TextField (60);
	
	// task description	
	private TextArea taskDescription = new TextArea (2, 60);
	
	// checkboxes	
	private JCheckBox employeesAtRisk           = new JCheckBox (" Employees", false);
	/**
	 * Each person-at-risk box is stored as 'T' or 'F'; on load only an exact "T" ticks a box, so
	 * NULL or any other value leaves it clear.
	 */
	private JCheckBox contractorsAtRisk         = new JCheckBox (" Contractors", false);
	private JCheckBox publicAtRisk              = new JCheckBox (" Public / Visitors", false);
	private JCheckBox newOrExpectantMothersAtRisk = new JCheckBox (" New / Expectant mothers", false);
	
	// fields	
	private NumberField numPeopleAtRisk    = new NumberField (5);
	/**
	 * Non-editable list of user names filled by getUsers in the same order as userIDs, with a
	 * blank first item meaning nobody; checkMand requires an assessor, while the approver may stay
	 * blank.
	 */
	private JComboBox          assessedBy  = new JComboBox ();
	/**
	 * The three date pickers are created inside detailsPanel(), so they stay null until the
	 * constructor's call to setupPanel has run.
	 */
	private JDatePicker        assessmentDate;
	private JDatePicker        reviewDate;
	private JComboBox          approvedBy  = new JComboBox ();
	private JDatePicker        approvedDate;
	
	// exposure potential	
	private JComboBox timesPerformedPerDay = new JComboBox (timesPerformedPerDayValues);
	/**
	 * The five exposure combos drive the read-only score fields below through listeners added in
	 * exposurePotentialPanel; their selected indexes, not their texts, are what save stores.
	 */
	private JComboBox duration             = new JComboBox (durationValues);
	private JComboBox quantityUsed         = new JComboBox (quantityUsedValues);
	private JComboBox physicalForm         = new JComboBox (physicalFormValues);
	private JComboBox operation            = new JComboBox (operationValues);
	/**
	 * Score fields filled only by the combo listeners; calculateValues reads them back with
	 * getNumber to build the totals, so these fields are the working state of the calculation.
	 */
	private NumberField timesPerformedPerDayValue = new NumberField (5);
	private NumberField durationValue             = new NumberField (5);
	/**
	 * Frequency A, set by calculateValues to T + D; it has no combo of its own.
	 */
	private NumberField frequencyValue            = new NumberField (5);
	private NumberField quantityUsedValue         = new NumberField (5);
	private NumberField physicalFormValue         = new NumberField (5);
	private NumberField operationValue            = new NumberField (5);
	/**
	 * Substances score B, set by calculateValues to Q + F + O.
	 */
	private NumberField substancesValue           = new NumberField (5);
	/**
	 * Overall sum C = A + B, shown as a number beside the banded text in
	 * overallExposurePotentialDescription.
	 */
	private NumberField overallExposurePotential  = new NumberField (5);
	private TextField overallExposurePotentialDescription = new TextField (30);
	/**
	 * A "Yes" here (index 1) makes setSIEI replace all four route ratings with "X"; every
	 * selection change also asks the substances panel to run checkSIEI.
	 */
	private JComboBox  genericAssessment       = new JComboBox (booleanValues);
	
	// exposure route ratings	
	private TextField skinRating      = new TextField (2);
	/**
	 * Display-only route ratings for skin, inhalation, eyes and ingestion; they change through
	 * setSIEI, find and clear, and save writes each as quoted text or NULL when empty.
	 */
	private TextField inhalationRating  = new TextField (2);
	private TextField eyesRating       = new TextField (2);
	private TextField ingestionRating  = new TextField (2);
	
	// other fields	
	private JComboBox handlingOfCarcinogens        = new JComboBox (booleanValues);
	/**
	 * Stored as its item text like the other yes/no combos; index 0 is written as NULL.
	 */
	private JComboBox preventionOfExposureEvaluated = new JComboBox (booleanValues);
	
	// engineering controls	
	private JComboBox totallyEnclosed            = new JComboBox (booleanNAValues);
	/**
	 * Engineering control answers use the yes/no/N/A list; each pairs with the note area of the
	 * same name below, and the rows on the tab follow this order.
	 */
	private JComboBox partiallyEnclosed          = new JComboBox (booleanNAValues);
	private JComboBox LEVUsed                    = new JComboBox (booleanNAValues);
	private JComboBox LEVIncludedInMaintenance   = new JComboBox (booleanNAValues);
	private JComboBox fumeCupboardAvailable      = new JComboBox (booleanNAValues);
	private JComboBox fumeCupboardIncludedInMaintenance = new JComboBox (booleanNAValues);
	private JComboBox highVentilation            = new JComboBox (booleanNAValues);
	private JComboBox inLineSamplePoint          = new JComboBox (booleanNAValues);
	/**
	 * Free-text notes paired with the combos above; find trims loaded notes, and modified compares
	 * the trimmed stored text with the field text as typed.
	 */
	private TextArea totallyEnclosedNote        = new TextArea (2, 30);
	private TextArea partiallyEnclosedNote      = new TextArea (2, 30);
	private TextArea LEVUsedNote                = new TextArea (2, 30);
	private TextArea LEVIncludedInMaintenanceNote = new TextArea (2, 30);
	private TextArea fumeCupboardAvailableNote  = new TextArea (2, 30);
	private TextArea fumeCupboardIncludedInMaintenanceNote = new TextArea (2, 30);
	private TextArea highVentilationNote        = new TextArea (2, 30);
	private TextArea inLineSamplePointNote      = new TextArea (2, 30);
	/**
	 * Catch-all engineering note shown under " Other (specify) " at the bottom of the tab.
	 */
	private TextArea engineeringControlsNote    = new TextArea (2, 60);
	
	// procedural controls	
	private JComboBox authorisedAccessOnly   = new JComboBox (booleanValues);
	/**
	 * Procedural control answers use the plain yes/no list, with no N/A entry, and pair with the
	 * note areas below.
	 */
	private JComboBox specialContainment     = new JComboBox (booleanValues);
	private JComboBox specificTaskTraining   = new JComboBox (booleanValues);
	private JComboBox standardOperatingProcedures = new JComboBox (booleanValues);
	private JComboBox localRules             = new JComboBox (booleanValues);
	private TextArea authorisedAccessOnlyNote  = new TextArea (2, 30);
	private TextArea specialContainmentNote   = new TextArea (2, 30);
	private TextArea specificTaskTrainingNote = new TextArea (2, 30);
	private TextArea standardOperatingProceduresNote = new TextArea (2, 30);
	private TextArea localRulesNote          = new TextArea (2, 30);
	private TextArea proceduralControlsNote  = new TextArea (2, 60);
	
	// additional information	
	private JCheckBox eyeWashAvailable = new JCheckBox (" Eye wash available", false);
	/**
	 * First-aid and spillage boxes are stored as 'T' or 'F' like the persons-at-risk boxes.
	 */
	private JCheckBox safetyShowerCloseBy = new JCheckBox (" Safety shower close by", false);
	private JCheckBox firstAidAvailable = new JCheckBox (" First aid available", false);
	private TextArea firstAidNotes = new TextArea (2, 60);
	private JCheckBox spillKitAvailable = new JCheckBox (" Spill kit available", false);
	private JCheckBox emergencyProcedureInPlace = new JCheckBox (" Emergency procedure in place", false);
	private TextArea emergencyProcedureReferences = new TextArea (2, 60);
	/**
	 * Choosing "Yes" (index 1) enables ppeReason; any other choice disables both the reason combo
	 * and its free-text field.
	 */
	private JComboBox ppeUsedForPrimaryProtection = new JComboBox (booleanValues);
	private JComboBox ppeReason = new JComboBox (ppeReasons);
	/**
	 * Editable only while ppeReason is on "Other"; save still writes whatever text it holds, or
	 * NULL when empty.
	 */
	private TextField ppeReasonOther = new TextField (20);
	private JComboBox exposureAdequatelyControlled = new JComboBox (booleanValues);
	
	// other panels	
	private TaskRiskAssessmentSubstance substances;
	/**
	 * Risk rating child: calculateValues pushes the exposure band into it and setSIEI pushes the
	 * four route ratings; save reads its eight exposure potential getters into the main row before
	 * calling its own save.
	 */
	private TaskRiskAssessmentRiskRating riskRating;
	/**
	 * Action plan child, shown as the last tab as it is, and loaded and saved by this record's ID.
	 */
	private TaskRiskAssessmentActionPlan actionPlan;
	
	// other fields	
	private boolean foundTaskRiskAssessment = false;
	/**
	 * Parallel lists: workgroupIDs at i is the ID of workgroupNames at i. getWorkgroups puts a (0,
	 * "") pair first, so a blank selection and an unknown name both map to ID 0.
	 */
	private Vector<Long>   workgroupIDs        = new Vector<Long> ();
	private Vector<String> workgroupNames      = new Vector<String> ();
	/**
	 * Parallel to userNames and to the items of assessedBy and approvedBy, with "" at index 0 in
	 * all four. indexOf returns the first match, so two users with the same name both resolve to
	 * the first one's ID.
	 */
	private Vector<String> userIDs             = new Vector<String> ();
	private Vector<String> userNames           = new Vector<String> ();
	
	/**
		Constructor.
	*/
	TaskRiskAssessment (Object parent, JFrame parentFrame)
	{
		this.parent              = parent;
		this.parentFrame         = parentFrame;
		// The child panels must exist before setupPanel: substancesPanel() calls
		// substances.setBorder and the tab builders add these objects, so creating them later
		// would hand null to those calls.
		substances         = new TaskRiskAssessmentSubstance (this, this.parentFrame);
		riskRating         = new TaskRiskAssessmentRiskRating (this, this.parentFrame);
		actionPlan         = new TaskRiskAssessmentActionPlan (this, this.parentFrame);
		
		// Builds the whole component tree and wires each listener once; the workgroup and user
		// lists stay empty until init runs.
		setupPanel ();
	}
	
	/**
		Setup panel.
	*/
	private void setupPanel ()
	{
		// navigation buttons		
		previous.setPreferredSize (new Dimension (22, 22));
		previous.setMaximumSize (new Dimension (22, 22));
		previous.setToolTipText ("Previous record");
		// The current record is saved through the owner before moving. Both calls share one try,
		// so if actionSave throws, previousRecord is skipped and the error text is shown instead.
		previous.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					actionSave ();
					previousRecord ();
				}
				
				catch (Exception ex)
				{
					// The reflective helpers unwrap InvocationTargetException, so the message
					// shown here is the owner's own exception text rather than a reflection
					// wrapper's.
					JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		next.setPreferredSize (new Dimension (22, 22));
		next.setMaximumSize (new Dimension (22, 22));
		next.setToolTipText ("Next record");
		// Same save-then-move sequence as the previous button, calling the owner's nextRecord.
		next.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					actionSave ();
					nextRecord ();
				}
				
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// title fields		
		reference.setBackground (Color.white);
		// Title fields share the title colour and large plain fonts; the location uses 18 points
		// against 20 for the others.
		reference.setForeground (Params.titleColour);
		reference.setFont (reference.getFont ().deriveFont (Font.PLAIN, 20));
		// The workgroup combo is made editable, and its text editor, reached through
		// getAutoTextFieldEditor, takes the title colour.
		workgroup.setEditable (true);
		workgroup.setBackground (Color.white);
		workgroup.getAutoTextFieldEditor ().setForeground (Params.titleColour);
		workgroup.setFont (workgroup.getFont ().deriveFont (Font.PLAIN, 20));
		workgroup.setStrict (true);
		taskName.setBackground  (Color.white);
		taskName.setForeground  (Params.titleColour);
		taskName.setFont (taskName.getFont ().deriveFont (Font.PLAIN, 20));
		taskLocation.setBackground  (Color.white);
		taskLocation.setForeground  (Params.titleColour);
		taskLocation.setFont (taskLocation.getFont ().deriveFont (Font.PLAIN, 18));
		
		// navigation panel		
		JPanel navigationPanel = new JPanel ();
		// Right-aligned flow with 5-pixel gaps holds the two 22-by-22 navigation buttons.
		navigationPanel.setLayout (new FlowLayout (FlowLayout.RIGHT, 5, 0));
		navigationPanel.add (previous);
		navigationPanel.add (next);
		navigationPanel.setBorder (new EmptyBorder (0, 10, 0, 0));
		
		// title panels		
		JPanel row0Panel = new JPanel ();
		row0Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		row0Panel.add (new JLabel ("Reference:"));
		// Runs of spaces act as spacers so each caption in this row sits roughly above its field
		// in row1Panel; resizing a title field or changing the font moves the fields but not these
		// captions.
		row0Panel.add (new JLabel ("                                        "));
		row0Panel.add (new JLabel ("Workgroup:"));
		row0Panel.add (new JLabel ("                                                                   "));
		row0Panel.add (new JLabel ("Task name:"));
		
		JPanel row1Panel = new JPanel ();
		row1Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		row1Panel.add (reference);
		row1Panel.add (new JLabel ("     "));
		row1Panel.add (workgroup);
		row1Panel.add (new JLabel ("     "));
		row1Panel.add (taskName);
		// The navigation buttons follow the task name at the end of the second title row.
		row1Panel.add (navigationPanel);
		
		JPanel row2Panel = new JPanel ();
		row2Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		row2Panel.add (new JLabel ("Location:"));
		
		JPanel row3Panel = new JPanel ();
		row3Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		row3Panel.add (taskLocation);
		
		// Stacks caption row, field row, location caption and location field with 5, 10 and 5
		// pixel struts between them.
		Box titleBox1 = Box.createVerticalBox ();
		titleBox1.add (row0Panel);
		titleBox1.add (Box.createVerticalStrut (5));
		titleBox1.add (row1Panel);
		titleBox1.add (Box.createVerticalStrut (10));
		titleBox1.add (row2Panel);
		titleBox1.add (Box.createVerticalStrut (5));
		titleBox1.add (row3Panel);
		
		JPanel titlePanel = new JPanel ();
		titlePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		titlePanel.add (titleBox1);
		
		// panel containing all details		
		JPanel detailsPanel = new JPanel ();
		detailsPanel.setLayout (new BorderLayout (10, 0));
		// This local panel holds only the title block on the west; the Details tab is built
		// separately by the detailsPanel() method.
		detailsPanel.add (titlePanel, "West");
		
		// task risk assessment tabbed panel		
		JTabbedPane taskRiskAssessmentPane = new JTabbedPane ();
		// detailsPanel() here calls the method, not the local variable of the same name above;
		// Java tells them apart by the parentheses. Each builder also styles fields and attaches
		// listeners, so these calls must run once, from the constructor, or listeners would be
		// added twice.
		taskRiskAssessmentPane.add ("<html><small>Details</small></html>", detailsPanel ());
		taskRiskAssessmentPane.add ("<html><small>Exposure Potential</small></html>", exposurePotentialPanel ());
		taskRiskAssessmentPane.add ("<html><small>Substances</small></html>", substancesPanel ());
		taskRiskAssessmentPane.add ("<html><small>Engineering Controls</small></html>", engineeringControlsPanel ());
		taskRiskAssessmentPane.add ("<html><small>Procedural Controls</small></html>", proceduralControlsPanel ());
		taskRiskAssessmentPane.add ("<html><small>Additional Info</small></html>", additionalInfoPanel ());
		taskRiskAssessmentPane.add ("<html><small>Overall Risk Rating</small></html>", riskRatingPanel ());
		// The action plan panel goes into its tab directly, with no wrapping panel or border.
		taskRiskAssessmentPane.add ("<html><small>Action Plan</small></html>", actionPlan);
		
		// panel containing all sections		
		setLayout (new BorderLayout (0, 10));
		// Title block on top at its preferred height, tabs in the centre taking the remaining
		// space.
		add (detailsPanel, "North");
		add (taskRiskAssessmentPane, "Center");
		setBorder (new EmptyBorder (10, 10, 10, 10));
	}
	
	/**
		Details panel for viewing details of a task risk assessment.
		@return detail panel
	*/
	private JPanel detailsPanel ()
	{
		// description		
		taskDescription.setWrapStyleWord (true);
		// Word wrapping is on, so long descriptions wrap at word boundaries inside the scroll pane
		// instead of scrolling sideways.
		taskDescription.setLineWrap (true);
		
		// fields		
		assessedBy.setEditable (false);
		// Assessor and approver can only be picked from the loaded user list, because
		// setEditable(false) just above blocks typed names.
		assessedBy.setBackground (Color.white);
		assessedBy.setFont (assessedBy.getFont ().deriveFont (Font.PLAIN));
		approvedBy.setEditable (false);
		approvedBy.setBackground (Color.white);
		approvedBy.setFont (approvedBy.getFont ().deriveFont (Font.PLAIN));
		// date pickers default a missing month and year to the current date
		assessmentDate = new JDatePicker () 
		{
			// Fills in month, then year, from Params.getCurrentDate() when the typed text left
			// them unset, and only then lets the picker's own commitEdit finish. With just a day
			// entered, the result is that day of the current month and year. If reading the
			// current date throws, the exception is ignored and that part stays unset for the base
			// commit to handle.
			public void commitEdit () 
			{
				// isSet checks the picker's dateModel, so a month the user did type is not
				// overwritten.
				if (!dateModel.isSet (Calendar.MONTH))
				{
					try 
					{
						dateModel.set (Calendar.MONTH, Params.getCurrentDate ().get (Calendar.MONTH));
					} 
					
					catch (Exception e) {}
				}
				
				if (!dateModel.isSet (Calendar.YEAR))
				{
					try 
					{
						dateModel.set (Calendar.YEAR, Params.getCurrentDate ().get (Calendar.YEAR));
					} 
					
					catch (Exception e) {}
				}
				// Called last so the base commit sees the completed month and year.
				super.commitEdit ();
			}
		};
		
		// Fixed 100 by 20 size; the picker is editable so dates can be typed as well as chosen.
		assessmentDate.setPreferredSize (new Dimension (100, 20));
		assessmentDate.setEditable (true);
		// Params.dateInputFormat 0 selects day-first "dd-MMM-yyyy"; any other value selects
		// month-first "MMM-dd-yyyy". The review and approval pickers below follow the same rule.
		if (Params.dateInputFormat == 0)
			assessmentDate.setDateFormat ("dd-MMM-yyyy");
		else
			assessmentDate.setDateFormat ("MMM-dd-yyyy");
			
		// Review date picker with the same month and year defaulting; it is optional, since
		// checkMand only checks the assessment date.
		reviewDate = new JDatePicker () 
		{
			public void commitEdit () 
			{
				if (!dateModel.isSet (Calendar.MONTH))
				{
					try 
					{
						dateModel.set (Calendar.MONTH, Params.getCurrentDate ().get (Calendar.MONTH));
					} 
					
					catch (Exception e) {}
				}
				
				if (!dateModel.isSet (Calendar.YEAR))
				{
					try 
					{
						dateModel.set (Calendar.YEAR, Params.getCurrentDate ().get (Calendar.YEAR));
					} 
					
					catch (Exception e) {}
				}
				super.commitEdit ();
			}
		};
		
		reviewDate.setPreferredSize (new Dimension (100, 20));
		reviewDate.setEditable (true);
		if (Params.dateInputFormat == 0)
			reviewDate.setDateFormat ("dd-MMM-yyyy");
		else
			reviewDate.setDateFormat ("MMM-dd-yyyy");
			
		// Approval date picker, built the same way and also optional.
		approvedDate = new JDatePicker () 
		{
			public void commitEdit () 
			{
				if (!dateModel.isSet (Calendar.MONTH))
				{
					try 
					{
						dateModel.set (Calendar.MONTH, Params.getCurrentDate ().get (Calendar.MONTH));
					} 
					
					catch (Exception e) {}
				}
				
				if (!dateModel.isSet (Calendar.YEAR))
				{
					try 
					{
						dateModel.set (Calendar.YEAR, Params.getCurrentDate ().get (Calendar.YEAR));
					} 
					
					catch (Exception e) {}
				}
				super.commitEdit ();
			}
		};
		
		approvedDate.setPreferredSize (new Dimension (100, 20));
		approvedDate.setEditable (true);
		if (Params.dateInputFormat == 0)
			approvedDate.setDateFormat ("dd-MMM-yyyy");
		else
			approvedDate.setDateFormat ("MMM-dd-yyyy");
		
		// description panel
		JPanel taskDescriptionPanel = new JPanel ();
		// The description scroll pane sits in the centre of the details tab, so it takes any extra
		// height.
		taskDescriptionPanel.setLayout (new BorderLayout (0, 0));
		taskDescriptionPanel.add (new JScrollPane (taskDescription), "Center");
		TitledBorder taskDescriptionTitledBorder = new TitledBorder (" Description ");
		taskDescriptionTitledBorder.setTitleColor (Params.titleColour);
		taskDescriptionPanel.setBorder (new CompoundBorder (taskDescriptionTitledBorder, new EmptyBorder (5, 5, 5, 5)));
		
		// persons at risk panel
		JPanel checkBoxPanel = new JPanel ();
		// Centred flow with 30-pixel gaps spreads the four person-at-risk boxes across one line.
		checkBoxPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 30, 0));
		checkBoxPanel.add (employeesAtRisk);
		checkBoxPanel.add (contractorsAtRisk);
		checkBoxPanel.add (publicAtRisk);
		checkBoxPanel.add (newOrExpectantMothersAtRisk);
		
		JPanel numPeopleAtRiskPanel = new JPanel ();
		numPeopleAtRiskPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
		numPeopleAtRiskPanel.add (new JLabel ("Typical number of people at risk: "));
		numPeopleAtRiskPanel.add (numPeopleAtRisk);
		
		JPanel personsAtRiskPanel = new JPanel ();
		// Two-row grid: boxes on top, the head count below, each row the same height.
		personsAtRiskPanel.setLayout (new GridLayout (2, 0, 0, 10));
		personsAtRiskPanel.add (checkBoxPanel);
		personsAtRiskPanel.add (numPeopleAtRiskPanel);
		TitledBorder personsAtRiskTitledBorder = new TitledBorder (" Persons At Risk ");
		personsAtRiskTitledBorder.setTitleColor (Params.titleColour);
		personsAtRiskPanel.setBorder (new CompoundBorder (personsAtRiskTitledBorder, new EmptyBorder (5, 5, 5, 5)));
		
		JPanel assessedByPanel = new JPanel ();
		assessedByPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		assessedByPanel.add (assessedBy);
		assessedByPanel.add (new JLabel ("     Date: "));
		assessedByPanel.add (assessmentDate);
		assessedByPanel.add (new JLabel ("     Reviewed: "));
		assessedByPanel.add (reviewDate);
		
		JPanel approvedByPanel = new JPanel ();
		approvedByPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		approvedByPanel.add (approvedBy);
		approvedByPanel.add (new JLabel ("     Date: "));
		approvedByPanel.add (approvedDate);
		
		JPanel labelsPanel = new JPanel ();
		// Captions and field rows are separate two-row grids set side by side, so each caption
		// stays level with its row only while both grids end up with the same row heights and
		// gaps.
		labelsPanel.setLayout (new GridLayout (2, 0, 0, 7));
		labelsPanel.add (new JLabel ("Assessed by: "));
		labelsPanel.add (new JLabel ("Approved by: "));
		
		JPanel fieldsPanel = new JPanel ();
		fieldsPanel.setLayout (new GridLayout (2, 0, 0, 2));
		fieldsPanel.add (assessedByPanel);
		fieldsPanel.add (approvedByPanel);
		
		JPanel approvalPanel = new JPanel ();
		approvalPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		approvalPanel.add (labelsPanel);
		approvalPanel.add (fieldsPanel);
		
		JPanel bottomPanel = new JPanel ();
		bottomPanel.setLayout (new BorderLayout (0, 10));
		// Persons at risk above, assessor and approver rows below, with a 10-pixel gap.
		bottomPanel.add (personsAtRiskPanel, "North");
		bottomPanel.add (approvalPanel, "South");
		
		// details panel
		JPanel detailsPanel = new JPanel ();
		detailsPanel.setLayout (new BorderLayout (0, 10));
		// Description in the centre grows with the tab; the bottom block keeps its preferred
		// height.
		detailsPanel.add (taskDescriptionPanel, "Center");
		detailsPanel.add (bottomPanel, "South");
		detailsPanel.setBorder (new EmptyBorder (5, 5, 5, 5));
		
		return (detailsPanel);
	}
	
    /* Initialises the exposure potential panel. */
    private JPanel exposurePotentialPanel() {
        // Computed score fields are right-aligned and read-only, so they change only through the
        // combo listeners and calculateValues.
        timesPerformedPerDayValue.setHorizontalAlignment(JTextField.RIGHT);
        durationValue.setHorizontalAlignment(JTextField.RIGHT);
        frequencyValue.setHorizontalAlignment(JTextField.RIGHT);
        quantityUsedValue.setHorizontalAlignment(JTextField.RIGHT);
        physicalFormValue.setHorizontalAlignment(JTextField.RIGHT);
        operationValue.setHorizontalAlignment(JTextField.RIGHT);
        substancesValue.setHorizontalAlignment(JTextField.RIGHT);
        overallExposurePotential.setHorizontalAlignment(JTextField.RIGHT);
        timesPerformedPerDayValue.setEditable(false);
        durationValue.setEditable(false);
        frequencyValue.setEditable(false);
        quantityUsedValue.setEditable(false);
        physicalFormValue.setEditable(false);
        operationValue.setEditable(false);
        substancesValue.setEditable(false);
        overallExposurePotential.setEditable(false);
        overallExposurePotentialDescription.setEditable(false);
        // Keeps each combo's natural width but fixes its height at 20 pixels so the rows line up
        // in the 8-row grids below.
        timesPerformedPerDay.setPreferredSize(new Dimension((int) timesPerformedPerDay.getPreferredSize().getWidth(), 20));
        duration.setPreferredSize(new Dimension((int) duration.getPreferredSize().getWidth(), 20));
        quantityUsed.setPreferredSize(new Dimension((int) quantityUsed.getPreferredSize().getWidth(), 20));
        physicalForm.setPreferredSize(new Dimension((int) physicalForm.getPreferredSize().getWidth(), 20));
        operation.setPreferredSize(new Dimension((int) operation.getPreferredSize().getWidth(), 20));
        /*                                       Begin adding action listeners                                                               */
        /* Someone has chosen to change '# of times per day' field. */
        timesPerformedPerDay.addActionListener(new ActionListener() {
            // Maps the selection to the T score: indexes 1 to 3 become 1 to 3, and the blank entry
            // empties the score field, ignoring anything setNumber("") throws. JComboBox fires
            // this listener for programmatic setSelectedIndex calls too, so clear and find also
            // refresh the score.
            public void actionPerformed(ActionEvent ae) {
                if (timesPerformedPerDay.getSelectedIndex() > 0) {
                    timesPerformedPerDayValue.setNumber(timesPerformedPerDay.getSelectedIndex());
                } else {
                    try {
                        timesPerformedPerDayValue.setNumber("");
                    } catch (Exception e) {
                    }
                }
                // Recomputes all totals on every change, not just frequency, because C depends on
                // both sums.
                calculateValues();
            }
        });
        /* Someone has chosen to change duration field. */
        duration.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (duration.getSelectedIndex() > 0) {
                    // The D score is the index itself; '15 minutes - 1 hour' at index 2 gives 2.
                    durationValue.setNumber(duration.getSelectedIndex());
                } else {
                    try {
                        durationValue.setNumber("");
                    } catch (Exception e) {
                    }
                }
                calculateValues();
            }
        });
        /* Someone has chosen to change quantity used field. */
        quantityUsed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (quantityUsed.getSelectedIndex() > 0) {
                    // The Q score is index minus one; 'Medium (200 ltrs - 1000 ltrs)' at index 3
                    // gives 2.
                    quantityUsedValue.setNumber(quantityUsed.getSelectedIndex() - 1);
                } else {
                    try {
                        quantityUsedValue.setNumber("");
                    } catch (Exception e) {
                    }
                }
                calculateValues();
            }
        });
        /* Someone has chosen to change physical form field. */
        physicalForm.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (physicalForm.getSelectedIndex() > 0) {
                    // The F score is index minus one; 'High dust or volatility' at index 3 gives
                    // 2.
                    physicalFormValue.setNumber(physicalForm.getSelectedIndex() - 1);
                } else {
                    try {
                        physicalFormValue.setNumber("");
                    } catch (Exception e) {
                    }
                }
                calculateValues();
            }
        });
        /* Someone has chosen to change operation field. */
        operation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (operation.getSelectedIndex() > 0) {
                    // The O score is index minus one; 'Open vessel' at index 3 gives 2 and
                    // 'Closed' at index 1 gives 0.
                    operationValue.setNumber(operation.getSelectedIndex() - 1);
                } else {
                    try {
                        operationValue.setNumber("");
                    } catch (Exception e) {
                    }
                }
                calculateValues();
            }
        });
        /*                                                                                            End adding action listeners                                                  */
        JPanel timesPerformedPerDayPanel = new JPanel();
        timesPerformedPerDayPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        timesPerformedPerDayPanel.add(timesPerformedPerDay);
        JPanel durationPanel = new JPanel();
        durationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        durationPanel.add(duration);
        JPanel frequencyPanel = new JPanel();
        frequencyPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        // Frequency has no input, so its cell in the combo column holds an empty label to keep the
        // rows of the three grids matched.
        frequencyPanel.add(new JLabel(""));
        JPanel quantityUsedPanel = new JPanel();
        quantityUsedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        quantityUsedPanel.add(quantityUsed);
        JPanel physicalFormPanel = new JPanel();
        physicalFormPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        physicalFormPanel.add(physicalForm);
        JPanel operationPanel = new JPanel();
        operationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        operationPanel.add(operation);
        JPanel substancesPanel = new JPanel();
        substancesPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        substancesPanel.add(new JLabel(""));
        JPanel timesPerformedPerDayValuePanel = new JPanel();
        timesPerformedPerDayValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        timesPerformedPerDayValuePanel.add(timesPerformedPerDayValue);
        JPanel durationValuePanel = new JPanel();
        durationValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        durationValuePanel.add(durationValue);
        JPanel frequencyValuePanel = new JPanel();
        frequencyValuePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        frequencyValuePanel.add(frequencyValue);
        JPanel quantityUsedValuePanel = new JPanel();
        quantityUsedValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        quantityUsedValuePanel.add(quantityUsedValue);
        JPanel physicalFormValuePanel = new JPanel();
        physicalFormValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        physicalFormValuePanel.add(physicalFormValue);
        JPanel operationValuePanel = new JPanel();
        operationValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        operationValuePanel.add(operationValue);
        JPanel substancesValuePanel = new JPanel();
        substancesValuePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        substancesValuePanel.add(substancesValue);
        JPanel labelsPanel = new JPanel();
        // Labels, combos and score fields sit in three parallel 8-row grids; row 4 is a blank
        // spacer between the frequency group and the substances group. Adding or removing a row
        // means changing all three grids the same way.
        labelsPanel.setLayout(new GridLayout(8, 0, 0, 7));
        labelsPanel.add(new JLabel("Times performed per day (T): "));
        labelsPanel.add(new JLabel("Duration (D): "));
        labelsPanel.add(new JLabel("Frequency (A) = T+D: "));
        labelsPanel.add(new JLabel(""));
        labelsPanel.add(new JLabel("Quantity used (Q): "));
        labelsPanel.add(new JLabel("Physical Form (F): "));
        labelsPanel.add(new JLabel("Operation (O): "));
        labelsPanel.add(new JLabel("Substances (B) = Q + F + O: "));
        JPanel fieldsPanel1 = new JPanel();
        fieldsPanel1.setLayout(new GridLayout(8, 0, 0, 2));
        fieldsPanel1.add(timesPerformedPerDayPanel);
        fieldsPanel1.add(durationPanel);
        fieldsPanel1.add(frequencyPanel);
        fieldsPanel1.add(new JLabel(""));
        fieldsPanel1.add(quantityUsedPanel);
        fieldsPanel1.add(physicalFormPanel);
        fieldsPanel1.add(operationPanel);
        fieldsPanel1.add(substancesPanel);
        JPanel fieldsPanel2 = new JPanel();
        fieldsPanel2.setLayout(new GridLayout(8, 0, 0, 2));
        fieldsPanel2.add(timesPerformedPerDayValuePanel);
        fieldsPanel2.add(durationValuePanel);
        fieldsPanel2.add(frequencyValuePanel);
        fieldsPanel2.add(new JLabel(""));
        fieldsPanel2.add(quantityUsedValuePanel);
        fieldsPanel2.add(physicalFormValuePanel);
        fieldsPanel2.add(operationValuePanel);
        fieldsPanel2.add(substancesValuePanel);
        JPanel calculationPanel = new JPanel();
        calculationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        calculationPanel.add(labelsPanel);
        calculationPanel.add(fieldsPanel1);
        calculationPanel.add(new JLabel("     "));
        calculationPanel.add(fieldsPanel2);
        // 20 pixels of space above and to the left of the calculation columns.
        calculationPanel.setBorder(new EmptyBorder(20, 20, 0, 0));
        JPanel volatilityChartPanel = new JPanel();
        volatilityChartPanel.setLayout(new BorderLayout(0, 0));
        // Static chart image on the east side, next to the calculation columns.
        volatilityChartPanel.add(new JLabel(Images.volatilityChartIcon), BorderLayout.CENTER);
        volatilityChartPanel.setBorder(new EmptyBorder(20, 0, 0, 10));
        JPanel overallExposurePotentialPanel = new JPanel();
        overallExposurePotentialPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        overallExposurePotentialPanel.add(overallExposurePotential);
        overallExposurePotentialPanel.add(new JLabel("    "));
        overallExposurePotentialPanel.add(overallExposurePotentialDescription);
        // The number and band text shown in this box both come from calculateValues.
        TitledBorder overallExposurePotentialTitledBorder = new TitledBorder(" Overall Exposure Potential (C) BEFORE controls (C = A + B) ");
        overallExposurePotentialTitledBorder.setTitleColor(Params.titleColour);
        overallExposurePotentialPanel.setBorder(new CompoundBorder(overallExposurePotentialTitledBorder, new EmptyBorder(5, 5, 5, 5)));
        JPanel exposurePotentialDetailsPanel = new JPanel();
        exposurePotentialDetailsPanel.setLayout(new BorderLayout(0, 10));
        exposurePotentialDetailsPanel.add(calculationPanel, BorderLayout.WEST);
        exposurePotentialDetailsPanel.add(volatilityChartPanel, BorderLayout.EAST);
        exposurePotentialDetailsPanel.add(overallExposurePotentialPanel, BorderLayout.SOUTH);
        JPanel exposurePotentialPanel = new JPanel();
        exposurePotentialPanel.setLayout(new BorderLayout(0, 0));
        // Details are placed NORTH so the tab content keeps its preferred height at the top.
        exposurePotentialPanel.add(exposurePotentialDetailsPanel, BorderLayout.NORTH);
        exposurePotentialPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        return exposurePotentialPanel;
    }

    /* Initialises the substances panel. */
    private JPanel substancesPanel() {
        // setup assessment details panel
        substances.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Read-only selection; its listener below reacts to every change, including those made by
        // clear and find.
        genericAssessment.setEditable(false);
        genericAssessment.setBackground(Color.white);
        genericAssessment.setFont(genericAssessment.getFont().deriveFont(Font.PLAIN));
        genericAssessment.setPreferredSize(new Dimension((int) genericAssessment.getPreferredSize().getWidth(), 20));
        // add action listeners
        genericAssessment.addActionListener(new ActionListener() {
            // Asks the substances panel to re-check the route ratings when the generic answer
            // changes; any exception from that check becomes an error dialog instead of escaping
            // the event.
            public void actionPerformed(ActionEvent ae) {
                try {
                    substances.checkSIEI();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // assemble details
        JLabel genericAssessmentLabel = new JLabel("<html>Is this task assessment generic?<br>(i.e. intended to cover multiple substances of all SIEI combinations up to and including XXXX where standard PPE as per the plant PPE matrix is acceptable to be worn?)</html>");
        // The label is HTML so its line break splits the question onto separate lines.
        genericAssessmentLabel.setForeground(Color.red);
        // setup SIEI ratings and handling of carcinogens
        skinRating.setEditable(false);
        // Route ratings are display-only; setSIEI, find and clear fill them.
        inhalationRating.setEditable(false);
        eyesRating.setEditable(false);
        ingestionRating.setEditable(false);
        skinRating.setHorizontalAlignment(JTextField.CENTER);
        inhalationRating.setHorizontalAlignment(JTextField.CENTER);
        eyesRating.setHorizontalAlignment(JTextField.CENTER);
        ingestionRating.setHorizontalAlignment(JTextField.CENTER);
        handlingOfCarcinogens.setEditable(false);
        handlingOfCarcinogens.setBackground(Color.white);
        handlingOfCarcinogens.setFont(handlingOfCarcinogens.getFont().deriveFont(Font.PLAIN));
        handlingOfCarcinogens.setPreferredSize(new Dimension((int) handlingOfCarcinogens.getPreferredSize().getWidth(), 20));
        JPanel genericAssessmentPanel = new JPanel();
        genericAssessmentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        genericAssessmentPanel.add(genericAssessment);
        genericAssessmentPanel.add(genericAssessmentLabel);
        genericAssessmentPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        JPanel sieiDetailsPanel = new JPanel();
        // One row of four cells: skin, inhalation, eyes, ingestion, in the same order setSIEI
        // uses.
        sieiDetailsPanel.setLayout(new GridLayout(0, 4, 5, 0));
        sieiDetailsPanel.add(skinRating);
        sieiDetailsPanel.add(inhalationRating);
        sieiDetailsPanel.add(eyesRating);
        sieiDetailsPanel.add(ingestionRating);
        TitledBorder sieiTitledBorder = new TitledBorder(" SIEI ");
        sieiTitledBorder.setTitleColor(Params.titleColour);
        sieiDetailsPanel.setBorder(new CompoundBorder(sieiTitledBorder, new EmptyBorder(5, 5, 5, 5)));
        JPanel sieiPanel = new JPanel();
        sieiPanel.setLayout(new BorderLayout());
        sieiPanel.add(sieiDetailsPanel, BorderLayout.NORTH);
        // The empty centre panel takes the spare height so the SIEI box keeps its preferred size
        // at the top.
        sieiPanel.add(new JPanel(), BorderLayout.CENTER);
        sieiPanel.setBorder(new EmptyBorder(25, 20, 0, 50));
        JLabel handlingOfCarcinogensLabel = new JLabel("<html>If YES exposure should be <b>prevented</b> or <b>adequately controlled</b>. <b>Detail prevention and control measures in next section.</b></html>");
        handlingOfCarcinogensLabel.setForeground(Color.red);
        JPanel handlingOfCarcinogensPanel = new JPanel();
        handlingOfCarcinogensPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        handlingOfCarcinogensPanel.add(handlingOfCarcinogens);
        handlingOfCarcinogensPanel.add(handlingOfCarcinogensLabel);
        // assemble panels
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(0, 0));
        topPanel.add(genericAssessmentPanel, BorderLayout.NORTH);
        // Substances table in the centre, SIEI ratings to its right, generic question above.
        topPanel.add(substances, BorderLayout.CENTER);
        topPanel.add(sieiPanel, BorderLayout.EAST);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout(10, 2));
        // The carcinogen question text sits above its combo and red hint.
        bottomPanel.add(new JLabel("  Does the task involve handling any Carcinogens or Mutagens, or chemicals which cause Occupational Asthma?"), BorderLayout.NORTH);
        bottomPanel.add(handlingOfCarcinogensPanel, BorderLayout.SOUTH);
        bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        JPanel substancesPanel = new JPanel();
        substancesPanel.setLayout(new BorderLayout());
        substancesPanel.add(topPanel, BorderLayout.CENTER);
        substancesPanel.add(bottomPanel, BorderLayout.SOUTH);
        return substancesPanel;
    }
	/**
	 * Builds the Engineering Controls tab: a yes/no header question, eight rows each made of a
	 * caption, a yes/no/N/A combo and a wrapping note, then a free-text Other area. Rows are
	 * assembled in three layers: combo wrapper, combo plus note, then caption plus both.
	 */
	private JPanel engineeringControlsPanel(){

		// Every combo on this tab gets the same treatment: not editable, white background, plain
		// font and a fixed 20-pixel height with natural width.
		preventionOfExposureEvaluated.setEditable(false);
		preventionOfExposureEvaluated.setBackground(Color.white);
		preventionOfExposureEvaluated.setFont(preventionOfExposureEvaluated.getFont().deriveFont(Font.PLAIN));
		preventionOfExposureEvaluated.setPreferredSize(new Dimension((int)preventionOfExposureEvaluated.getPreferredSize().getWidth(), 20));

		totallyEnclosed.setEditable(false);
		totallyEnclosed.setBackground(Color.white);
		totallyEnclosed.setFont(totallyEnclosed.getFont().deriveFont(Font.PLAIN));
		totallyEnclosed.setPreferredSize(new Dimension((int)totallyEnclosed.getPreferredSize().getWidth(), 20));

		partiallyEnclosed.setEditable(false);
		partiallyEnclosed.setBackground(Color.white);
		partiallyEnclosed.setFont(partiallyEnclosed.getFont().deriveFont(Font.PLAIN));
		partiallyEnclosed.setPreferredSize(new Dimension((int)partiallyEnclosed.getPreferredSize().getWidth(), 20));

		LEVUsed.setEditable(false);
		LEVUsed.setBackground(Color.white);
		LEVUsed.setFont(LEVUsed.getFont().deriveFont(Font.PLAIN));
		LEVUsed.setPreferredSize(new Dimension((int)LEVUsed.getPreferredSize().getWidth(), 20));

		LEVIncludedInMaintenance.setEditable(false);
		LEVIncludedInMaintenance.setBackground(Color.white);
		LEVIncludedInMaintenance.setFont(LEVIncludedInMaintenance.getFont().deriveFont(Font.PLAIN));
		LEVIncludedInMaintenance.setPreferredSize(new Dimension((int)LEVIncludedInMaintenance.getPreferredSize().getWidth(), 20));

		fumeCupboardAvailable.setEditable(false);
		fumeCupboardAvailable.setBackground(Color.white);
		fumeCupboardAvailable.setFont(fumeCupboardAvailable.getFont().deriveFont(Font.PLAIN));
		fumeCupboardAvailable.setPreferredSize(new Dimension((int)fumeCupboardAvailable.getPreferredSize().getWidth(), 20));

		fumeCupboardIncludedInMaintenance.setEditable(false);
		fumeCupboardIncludedInMaintenance.setBackground(Color.white);
		fumeCupboardIncludedInMaintenance.setFont(fumeCupboardIncludedInMaintenance.getFont().deriveFont(Font.PLAIN));
		fumeCupboardIncludedInMaintenance.setPreferredSize(new Dimension((int)fumeCupboardIncludedInMaintenance.getPreferredSize().getWidth(), 20));

		highVentilation.setEditable(false);
		highVentilation.setBackground(Color.white);
		highVentilation.setFont(highVentilation.getFont().deriveFont(Font.PLAIN));
		highVentilation.setPreferredSize(new Dimension((int)highVentilation.getPreferredSize().getWidth(), 20));

		inLineSamplePoint.setEditable(false);
		inLineSamplePoint.setBackground(Color.white);
		inLineSamplePoint.setFont(inLineSamplePoint.getFont().deriveFont(Font.PLAIN));
		inLineSamplePoint.setPreferredSize(new Dimension((int)inLineSamplePoint.getPreferredSize().getWidth(), 20));

		// Word and line wrapping for each note so text stays within the two-row areas.
		totallyEnclosedNote.setWrapStyleWord(true);
		totallyEnclosedNote.setLineWrap(true);

		partiallyEnclosedNote.setWrapStyleWord(true);
		partiallyEnclosedNote.setLineWrap(true);

		LEVUsedNote.setWrapStyleWord(true);
		LEVUsedNote.setLineWrap(true);

		LEVIncludedInMaintenanceNote.setWrapStyleWord(true);
		LEVIncludedInMaintenanceNote.setLineWrap(true);

		fumeCupboardAvailableNote.setWrapStyleWord(true);
		fumeCupboardAvailableNote.setLineWrap(true);

		fumeCupboardIncludedInMaintenanceNote.setWrapStyleWord(true);
		fumeCupboardIncludedInMaintenanceNote.setLineWrap(true);

		highVentilationNote.setWrapStyleWord(true);
		highVentilationNote.setLineWrap(true);

		inLineSamplePointNote.setWrapStyleWord(true);
		inLineSamplePointNote.setLineWrap(true);

		engineeringControlsNote.setWrapStyleWord(true);
		engineeringControlsNote.setLineWrap(true);

		// Red hint shown beside the prevention question's combo.
		JLabel preventionOfExposureEvaluatedLabel = new JLabel("The \"Chemical Hazard Assessment\" should detail this requirement for each substance/product.");
		preventionOfExposureEvaluatedLabel.setForeground(Color.red);

		JPanel preventionOfExposureEvaluatedPanel = new JPanel();
		preventionOfExposureEvaluatedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		preventionOfExposureEvaluatedPanel.add(preventionOfExposureEvaluated);
		preventionOfExposureEvaluatedPanel.add(preventionOfExposureEvaluatedLabel);

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout(10, 2));
		// Question text above, combo and hint below.
		headerPanel.add(new JLabel("  Has prevention of exposure to substances hazardous to health been evaluated?"), BorderLayout.NORTH);
		headerPanel.add(preventionOfExposureEvaluatedPanel, BorderLayout.SOUTH);
		headerPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
		

		JPanel totallyEnclosedPanel = new JPanel();
		totallyEnclosedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totallyEnclosedPanel.add(totallyEnclosed);

		JPanel partiallyEnclosedPanel = new JPanel();
		partiallyEnclosedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		partiallyEnclosedPanel.add(partiallyEnclosed);

		JPanel LEVUsedPanel = new JPanel();
		LEVUsedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		LEVUsedPanel.add(LEVUsed);

		JPanel LEVIncludedInMaintenancePanel = new JPanel();
		LEVIncludedInMaintenancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		LEVIncludedInMaintenancePanel.add(LEVIncludedInMaintenance);

		JPanel fumeCupboardAvailablePanel = new JPanel();
		fumeCupboardAvailablePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fumeCupboardAvailablePanel.add(fumeCupboardAvailable);

		JPanel fumeCupboardIncludedInMaintenancePanel = new JPanel();
		fumeCupboardIncludedInMaintenancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fumeCupboardIncludedInMaintenancePanel.add(fumeCupboardIncludedInMaintenance);

		JPanel highVentilationPanel = new JPanel();
		highVentilationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		highVentilationPanel.add(highVentilation);

		JPanel inLineSamplePointPanel = new JPanel();
		inLineSamplePointPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		inLineSamplePointPanel.add(inLineSamplePoint);

		JPanel totallyEnclosedLabelPanel = new JPanel();
		totallyEnclosedLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totallyEnclosedLabelPanel.add(new JLabel("Is process totally enclosed?"));
		// Right padding per caption makes each row's west part come out about the same width, so
		// the combos line up; the longest caption, for fume cupboard maintenance, has no padding.
		// Changing a caption's text or font means retuning its number.
		totallyEnclosedLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 220));

		JPanel partiallyEnclosedLabelPanel = new JPanel();
		partiallyEnclosedLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		partiallyEnclosedLabelPanel.add(new JLabel("Is process partially enclosed?"));
		partiallyEnclosedLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 209));

		JPanel LEVUsedLabelPanel = new JPanel();
		LEVUsedLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		LEVUsedLabelPanel.add(new JLabel("Local Exhaust Ventilation (LEV) used?"));
		LEVUsedLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 165));

		JPanel LEVIncludedInMaintenanceLabelPanel = new JPanel();
		LEVIncludedInMaintenanceLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		LEVIncludedInMaintenanceLabelPanel.add(new JLabel("LEV included in a maintenance/ inspection programme?"));
		LEVIncludedInMaintenanceLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 65));

		JPanel fumeCupboardAvailableLabelPanel = new JPanel();
		fumeCupboardAvailableLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fumeCupboardAvailableLabelPanel.add(new JLabel("Fume cupboard available?"));
		fumeCupboardAvailableLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 227));

		JPanel fumeCupboardIncludedInMaintenanceLabelPanel = new JPanel();
		fumeCupboardIncludedInMaintenanceLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fumeCupboardIncludedInMaintenanceLabelPanel.add(new JLabel("Fume cupboard included in a maintenance/ inspection programme?"));

		JPanel highVentilationLabelPanel = new JPanel();
		highVentilationLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		highVentilationLabelPanel.add(new JLabel("Performed in area of open plant (high ventilation)?"));
		highVentilationLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 100));

		JPanel inLineSamplePointLabelPanel = new JPanel();
		inLineSamplePointLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		inLineSamplePointLabelPanel.add(new JLabel("In line sample point?"));
		inLineSamplePointLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 258));

		// Combo on the west at natural width; the note's scroll pane fills the rest of the row.
		JPanel totallyEnclosedDetailsPanel = new JPanel();
		totallyEnclosedDetailsPanel.setLayout(new BorderLayout(5, 0));
		totallyEnclosedDetailsPanel.add(totallyEnclosedPanel, BorderLayout.WEST);
		totallyEnclosedDetailsPanel.add(new JScrollPane(totallyEnclosedNote), BorderLayout.CENTER);

		JPanel partiallyEnclosedDetailsPanel = new JPanel();
		partiallyEnclosedDetailsPanel.setLayout(new BorderLayout(5, 0));
		partiallyEnclosedDetailsPanel.add(partiallyEnclosedPanel, BorderLayout.WEST);
		partiallyEnclosedDetailsPanel.add(new JScrollPane(partiallyEnclosedNote), BorderLayout.CENTER);

		JPanel LEVUsedDetailsPanel = new JPanel();
		LEVUsedDetailsPanel.setLayout(new BorderLayout(5, 0));
		LEVUsedDetailsPanel.add(LEVUsedPanel, BorderLayout.WEST);
		LEVUsedDetailsPanel.add(new JScrollPane(LEVUsedNote), BorderLayout.CENTER);

		JPanel LEVIncludedInMaintenanceDetailsPanel = new JPanel();
		LEVIncludedInMaintenanceDetailsPanel.setLayout(new BorderLayout(5, 0));
		LEVIncludedInMaintenanceDetailsPanel.add(LEVIncludedInMaintenancePanel, BorderLayout.WEST);
		LEVIncludedInMaintenanceDetailsPanel.add(new JScrollPane(LEVIncludedInMaintenanceNote), BorderLayout.CENTER);

		JPanel fumeCupboardAvailableDetailsPanel = new JPanel();
		fumeCupboardAvailableDetailsPanel.setLayout(new BorderLayout(5, 0));
		fumeCupboardAvailableDetailsPanel.add(fumeCupboardAvailablePanel, BorderLayout.WEST);
		fumeCupboardAvailableDetailsPanel.add(new JScrollPane(fumeCupboardAvailableNote), BorderLayout.CENTER);

		JPanel fumeCupboardIncludedInMaintenanceDetailsPanel = new JPanel();
		fumeCupboardIncludedInMaintenanceDetailsPanel.setLayout(new BorderLayout(5, 0));
		fumeCupboardIncludedInMaintenanceDetailsPanel.add(fumeCupboardIncludedInMaintenancePanel, BorderLayout.WEST);
		fumeCupboardIncludedInMaintenanceDetailsPanel.add(new JScrollPane(fumeCupboardIncludedInMaintenanceNote), BorderLayout.CENTER);

		JPanel highVentilationDetailsPanel = new JPanel();
		highVentilationDetailsPanel.setLayout(new BorderLayout(5, 0));
		highVentilationDetailsPanel.add(highVentilationPanel, BorderLayout.WEST);
		highVentilationDetailsPanel.add(new JScrollPane(highVentilationNote), BorderLayout.CENTER);

		JPanel inLineSamplePointDetailsPanel = new JPanel();
		inLineSamplePointDetailsPanel.setLayout(new BorderLayout(5, 0));
		inLineSamplePointDetailsPanel.add(inLineSamplePointPanel, BorderLayout.WEST);
		inLineSamplePointDetailsPanel.add(new JScrollPane(inLineSamplePointNote), BorderLayout.CENTER);

		// Caption west, combo-and-note centre, 5 pixels apart.
		JPanel totallyEnclosedRowPanel = new JPanel();
		totallyEnclosedRowPanel.setLayout(new BorderLayout(5, 0));
		totallyEnclosedRowPanel.add(totallyEnclosedLabelPanel, BorderLayout.WEST);
		totallyEnclosedRowPanel.add(totallyEnclosedDetailsPanel, BorderLayout.CENTER);

		JPanel partiallyEnclosedRowPanel = new JPanel();
		partiallyEnclosedRowPanel.setLayout(new BorderLayout(5, 0));
		partiallyEnclosedRowPanel.add(partiallyEnclosedLabelPanel, BorderLayout.WEST);
		partiallyEnclosedRowPanel.add(partiallyEnclosedDetailsPanel, BorderLayout.CENTER);

		JPanel LEVUsedRowPanel = new JPanel();
		LEVUsedRowPanel.setLayout(new BorderLayout(5, 0));
		LEVUsedRowPanel.add(LEVUsedLabelPanel, BorderLayout.WEST);
		LEVUsedRowPanel.add(LEVUsedDetailsPanel, BorderLayout.CENTER);

		JPanel LEVIncludedInMaintenanceRowPanel = new JPanel();
		LEVIncludedInMaintenanceRowPanel.setLayout(new BorderLayout(5, 0));
		LEVIncludedInMaintenanceRowPanel.add(LEVIncludedInMaintenanceLabelPanel, BorderLayout.WEST);
		LEVIncludedInMaintenanceRowPanel.add(LEVIncludedInMaintenanceDetailsPanel, BorderLayout.CENTER);

		JPanel fumeCupboardAvailableRowPanel = new JPanel();
		fumeCupboardAvailableRowPanel.setLayout(new BorderLayout(5, 0));
		fumeCupboardAvailableRowPanel.add(fumeCupboardAvailableLabelPanel, BorderLayout.WEST);
		fumeCupboardAvailableRowPanel.add(fumeCupboardAvailableDetailsPanel, BorderLayout.CENTER);

		JPanel fumeCupboardIncludedInMaintenanceRowPanel = new JPanel();
		fumeCupboardIncludedInMaintenanceRowPanel.setLayout(new BorderLayout(5, 0));
		fumeCupboardIncludedInMaintenanceRowPanel.add(fumeCupboardIncludedInMaintenanceLabelPanel, BorderLayout.WEST);
		fumeCupboardIncludedInMaintenanceRowPanel.add(fumeCupboardIncludedInMaintenanceDetailsPanel, BorderLayout.CENTER);

		JPanel highVentilationRowPanel = new JPanel();
		highVentilationRowPanel.setLayout(new BorderLayout(5, 0));
		highVentilationRowPanel.add(highVentilationLabelPanel, BorderLayout.WEST);
		highVentilationRowPanel.add(highVentilationDetailsPanel, BorderLayout.CENTER);

		JPanel inLineSamplePointRowPanel = new JPanel();
		inLineSamplePointRowPanel.setLayout(new BorderLayout(5, 0));
		inLineSamplePointRowPanel.add(inLineSamplePointLabelPanel, BorderLayout.WEST);
		inLineSamplePointRowPanel.add(inLineSamplePointDetailsPanel, BorderLayout.CENTER);


		JPanel detailsPanel = new JPanel();
		// Eight equal-height rows, one per control, with 4 pixels between them.
		detailsPanel.setLayout(new GridLayout(8, 0, 0, 4));
		detailsPanel.add(totallyEnclosedRowPanel);
		detailsPanel.add(partiallyEnclosedRowPanel);
		detailsPanel.add(LEVUsedRowPanel);
		detailsPanel.add(LEVIncludedInMaintenanceRowPanel);
		detailsPanel.add(fumeCupboardAvailableRowPanel);
		detailsPanel.add(fumeCupboardIncludedInMaintenanceRowPanel);
		detailsPanel.add(highVentilationRowPanel);
		detailsPanel.add(inLineSamplePointRowPanel);
		detailsPanel.setBorder(new EmptyBorder(5, 10, 5, 5));


		JPanel engineeringControlsNotePanel = new JPanel();
		engineeringControlsNotePanel.setLayout(new BorderLayout(0, 0));
		// Catch-all note in its own titled box.
		engineeringControlsNotePanel.add(new JScrollPane(engineeringControlsNote), BorderLayout.CENTER);
		TitledBorder engineeringControlsNoteTitledBorder = new TitledBorder(" Other (specify) ");
		engineeringControlsNoteTitledBorder.setTitleColor(Params.titleColour);
		engineeringControlsNotePanel.setBorder(new CompoundBorder(engineeringControlsNoteTitledBorder, new EmptyBorder(5, 5, 5, 5)));


		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(10, 2));
		topPanel.add(headerPanel, BorderLayout.NORTH);
		topPanel.add(detailsPanel, BorderLayout.CENTER);


		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout(0, 0));
		bottomPanel.add(engineeringControlsNotePanel, BorderLayout.CENTER);
		bottomPanel.setBorder(new EmptyBorder(0, 5, 5, 5));


		JPanel engineeringControlsPanel = new JPanel();
		engineeringControlsPanel.setLayout(new BorderLayout());
		// Questions keep their preferred height at the top; the Other note takes the remaining
		// height.
		engineeringControlsPanel.add(topPanel, BorderLayout.NORTH);
		engineeringControlsPanel.add(bottomPanel, BorderLayout.CENTER);

		return engineeringControlsPanel;
	}

    /**
     * Builds the Procedural Controls tab with the same three-layer rows as the engineering tab:
     * five yes/no questions, each with a note, above an Other note area.
     */
    private JPanel proceduralControlsPanel() {

        // Same combo styling as the engineering tab: not editable, white, plain font, 20 pixels
        // high.
        authorisedAccessOnly.setEditable(false);
        authorisedAccessOnly.setBackground(Color.white);
        authorisedAccessOnly.setFont(authorisedAccessOnly.getFont().deriveFont(Font.PLAIN));
        authorisedAccessOnly.setPreferredSize(new Dimension((int) authorisedAccessOnly.getPreferredSize().getWidth(), 20));
        specialContainment.setEditable(false);
        specialContainment.setBackground(Color.white);
        specialContainment.setFont(specialContainment.getFont().deriveFont(Font.PLAIN));
        specialContainment.setPreferredSize(new Dimension((int) specialContainment.getPreferredSize().getWidth(), 20));
        specificTaskTraining.setEditable(false);
        specificTaskTraining.setBackground(Color.white);
        specificTaskTraining.setFont(specificTaskTraining.getFont().deriveFont(Font.PLAIN));
        specificTaskTraining.setPreferredSize(new Dimension((int) specificTaskTraining.getPreferredSize().getWidth(), 20));
        standardOperatingProcedures.setEditable(false);
        standardOperatingProcedures.setBackground(Color.white);
        standardOperatingProcedures.setFont(standardOperatingProcedures.getFont().deriveFont(Font.PLAIN));
        standardOperatingProcedures.setPreferredSize(new Dimension((int) standardOperatingProcedures.getPreferredSize().getWidth(), 20));
        localRules.setEditable(false);
        localRules.setBackground(Color.white);
        localRules.setFont(localRules.getFont().deriveFont(Font.PLAIN));
        localRules.setPreferredSize(new Dimension((int) localRules.getPreferredSize().getWidth(), 20));

        authorisedAccessOnlyNote.setWrapStyleWord(true);
        authorisedAccessOnlyNote.setLineWrap(true);
        specialContainmentNote.setWrapStyleWord(true);
        specialContainmentNote.setLineWrap(true);
        specificTaskTrainingNote.setWrapStyleWord(true);
        specificTaskTrainingNote.setLineWrap(true);
        standardOperatingProceduresNote.setWrapStyleWord(true);
        standardOperatingProceduresNote.setLineWrap(true);
        localRulesNote.setWrapStyleWord(true);
        localRulesNote.setLineWrap(true);

        // first component...
        JPanel authorisedAccessOnlyPanel = new JPanel();
        authorisedAccessOnlyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        authorisedAccessOnlyPanel.add(authorisedAccessOnly);
        JPanel specialContainmentPanel = new JPanel();
        specialContainmentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        specialContainmentPanel.add(specialContainment);
        JPanel specificTaskTrainingPanel = new JPanel();
        specificTaskTrainingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        specificTaskTrainingPanel.add(specificTaskTraining);
        JPanel standardOperatingProceduresPanel = new JPanel();
        standardOperatingProceduresPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        standardOperatingProceduresPanel.add(standardOperatingProcedures);
        JPanel localRulesPanel = new JPanel();
        localRulesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        localRulesPanel.add(localRules);

        JPanel authorisedAccessOnlyLabelPanel = new JPanel();
        authorisedAccessOnlyLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        authorisedAccessOnlyLabelPanel.add(new JLabel("Authorised access only?"));
        // Padding widths line the captions up as on the engineering tab; the special containment
        // caption, the longest, has none.
        authorisedAccessOnlyLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 189));
        JPanel specialContainmentLabelPanel = new JPanel();
        specialContainmentLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        specialContainmentLabelPanel.add(new JLabel("Special containment procedures in place (e.g. barricades)?"));
        JPanel specificTaskTrainingLabelPanel = new JPanel();
        specificTaskTrainingLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        specificTaskTrainingLabelPanel.add(new JLabel("Specific task training / sign-off required?"));
        specificTaskTrainingLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 105));
        JPanel standardOperatingProceduresLabelPanel = new JPanel();
        standardOperatingProceduresLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        standardOperatingProceduresLabelPanel.add(new JLabel("Standard operating procedures in place?"));
        standardOperatingProceduresLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 100));
        JPanel localRulesLabelPanel = new JPanel();
        localRulesLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        localRulesLabelPanel.add(new JLabel("Local Rules?"));
        localRulesLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 250));

        // second component...
        JPanel authorisedAccessOnlyDetailsPanel = new JPanel();
        authorisedAccessOnlyDetailsPanel.setLayout(new BorderLayout(5, 0));
        authorisedAccessOnlyDetailsPanel.add(authorisedAccessOnlyPanel, BorderLayout.WEST);
        authorisedAccessOnlyDetailsPanel.add(new JScrollPane(authorisedAccessOnlyNote), BorderLayout.CENTER);
        JPanel specialContainmentDetailsPanel = new JPanel();
        specialContainmentDetailsPanel.setLayout(new BorderLayout(5, 0));
        specialContainmentDetailsPanel.add(specialContainmentPanel, BorderLayout.WEST);
        specialContainmentDetailsPanel.add(new JScrollPane(specialContainmentNote), BorderLayout.CENTER);
        JPanel specificTaskTrainingDetailsPanel = new JPanel();
        specificTaskTrainingDetailsPanel.setLayout(new BorderLayout(5, 0));
        specificTaskTrainingDetailsPanel.add(specificTaskTrainingPanel, BorderLayout.WEST);
        specificTaskTrainingDetailsPanel.add(new JScrollPane(specificTaskTrainingNote), BorderLayout.CENTER);
        JPanel standardOperatingProceduresDetailsPanel = new JPanel();
        standardOperatingProceduresDetailsPanel.setLayout(new BorderLayout(5, 0));
        standardOperatingProceduresDetailsPanel.add(standardOperatingProceduresPanel, BorderLayout.WEST);
        standardOperatingProceduresDetailsPanel.add(new JScrollPane(standardOperatingProceduresNote), BorderLayout.CENTER);
        JPanel localRulesDetailsPanel = new JPanel();
        localRulesDetailsPanel.setLayout(new BorderLayout(5, 0));
        localRulesDetailsPanel.add(localRulesPanel, BorderLayout.WEST);
        localRulesDetailsPanel.add(new JScrollPane(localRulesNote), BorderLayout.CENTER);

        // third component...
        JPanel authorisedAccessOnlyRowPanel = new JPanel();
        authorisedAccessOnlyRowPanel.setLayout(new BorderLayout(5, 0));
        authorisedAccessOnlyRowPanel.add(authorisedAccessOnlyLabelPanel, BorderLayout.WEST);
        authorisedAccessOnlyRowPanel.add(authorisedAccessOnlyDetailsPanel, BorderLayout.CENTER);
        JPanel specialContainmentRowPanel = new JPanel();
        specialContainmentRowPanel.setLayout(new BorderLayout(5, 0));
        specialContainmentRowPanel.add(specialContainmentLabelPanel, BorderLayout.WEST);
        specialContainmentRowPanel.add(specialContainmentDetailsPanel, BorderLayout.CENTER);
        JPanel specificTaskTrainingRowPanel = new JPanel();
        specificTaskTrainingRowPanel.setLayout(new BorderLayout(5, 0));
        specificTaskTrainingRowPanel.add(specificTaskTrainingLabelPanel, BorderLayout.WEST);
        specificTaskTrainingRowPanel.add(specificTaskTrainingDetailsPanel, BorderLayout.CENTER);
        JPanel standardOperatingProceduresRowPanel = new JPanel();
        standardOperatingProceduresRowPanel.setLayout(new BorderLayout(5, 0));
        standardOperatingProceduresRowPanel.add(standardOperatingProceduresLabelPanel, BorderLayout.WEST);
        standardOperatingProceduresRowPanel.add(standardOperatingProceduresDetailsPanel, BorderLayout.CENTER);
        JPanel localRulesRowPanel = new JPanel();
        localRulesRowPanel.setLayout(new BorderLayout(5, 0));
        localRulesRowPanel.add(localRulesLabelPanel, BorderLayout.WEST);
        localRulesRowPanel.add(localRulesDetailsPanel, BorderLayout.CENTER);

        // lay out the above...
        JPanel detailsPanel = new JPanel();
        // Eight rows are reserved for five entries, so each row gets the same height as on the
        // engineering tab and the last three cells stay empty.
        detailsPanel.setLayout(new GridLayout(8, 0, 0, 4));
        detailsPanel.add(authorisedAccessOnlyRowPanel);
        detailsPanel.add(specialContainmentRowPanel);
        detailsPanel.add(specificTaskTrainingRowPanel);
        detailsPanel.add(standardOperatingProceduresRowPanel);
        detailsPanel.add(localRulesRowPanel);
        detailsPanel.setBorder(new EmptyBorder(10, 10, 5, 5));

        // Catch-all procedural note in its own titled box.
        JPanel proceduralControlsNotePanel = new JPanel();
        proceduralControlsNotePanel.setLayout(new BorderLayout(0, 0));
        proceduralControlsNotePanel.add(new JScrollPane(proceduralControlsNote), BorderLayout.CENTER);
        TitledBorder proceduralControlsNoteTitledBorder = new TitledBorder(" Other (specify) ");
        proceduralControlsNoteTitledBorder.setTitleColor(Params.titleColour);
        proceduralControlsNotePanel.setBorder(new CompoundBorder(proceduralControlsNoteTitledBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout(0, 0));
        bottomPanel.add(proceduralControlsNotePanel, BorderLayout.CENTER);
        bottomPanel.setBorder(new EmptyBorder(0, 5, 5, 5));

        // add components together...
        JPanel proceduralControlsPanel = new JPanel();
        proceduralControlsPanel.setLayout(new BorderLayout());
        // Questions at the top at preferred height, note below taking the rest.
        proceduralControlsPanel.add(detailsPanel, BorderLayout.NORTH);
        proceduralControlsPanel.add(bottomPanel, BorderLayout.CENTER);

        return proceduralControlsPanel;
    }

    /**
     * Builds the Additional Info tab: first-aid boxes and notes, then spillage boxes and emergency
     * procedure references, each group in a titled box.
     */
    private JPanel additionalInfoPanel() {

        firstAidNotes.setWrapStyleWord(true);
        firstAidNotes.setLineWrap(true);
        emergencyProcedureReferences.setWrapStyleWord(true);
        emergencyProcedureReferences.setLineWrap(true);

        JPanel firstAidCheckBoxPanel = new JPanel();
        // Three first-aid boxes on one centred line with 30-pixel gaps.
        firstAidCheckBoxPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 0));
        firstAidCheckBoxPanel.add(eyeWashAvailable);
        firstAidCheckBoxPanel.add(safetyShowerCloseBy);
        firstAidCheckBoxPanel.add(firstAidAvailable);

        JPanel firstAidNotesPanel = new JPanel();
        firstAidNotesPanel.setLayout(new BorderLayout(0, 0));
        firstAidNotesPanel.add(new JScrollPane(firstAidNotes), BorderLayout.CENTER);
        TitledBorder firstAidNotesTitledBorder = new TitledBorder(" Specific actions in the event of exposure ");
        firstAidNotesTitledBorder.setTitleColor(Params.titleColour);
        firstAidNotesPanel.setBorder(new CompoundBorder(firstAidNotesTitledBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel firstAidPanel = new JPanel();
        firstAidPanel.setLayout(new BorderLayout(0, 10));
        firstAidPanel.add(firstAidCheckBoxPanel, BorderLayout.NORTH);
        firstAidPanel.add(firstAidNotesPanel, BorderLayout.CENTER);
        TitledBorder firstAidTitledBorder = new TitledBorder(" First Aid Measures ");
        firstAidTitledBorder.setTitleColor(Params.titleColour);
        firstAidPanel.setBorder(new CompoundBorder(firstAidTitledBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel spillageCheckBoxPanel = new JPanel();
        spillageCheckBoxPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 0));
        spillageCheckBoxPanel.add(spillKitAvailable);
        spillageCheckBoxPanel.add(emergencyProcedureInPlace);
        JPanel emergencyProcedureReferencesPanel = new JPanel();
        emergencyProcedureReferencesPanel.setLayout(new BorderLayout(0, 0));
        emergencyProcedureReferencesPanel.add(new JScrollPane(emergencyProcedureReferences), BorderLayout.CENTER);
        TitledBorder emergencyProcedureReferencesTitledBorder = new TitledBorder(" Emergency procedure references ");
        emergencyProcedureReferencesTitledBorder.setTitleColor(Params.titleColour);
        emergencyProcedureReferencesPanel.setBorder(new CompoundBorder(emergencyProcedureReferencesTitledBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel spillagePanel = new JPanel();
        spillagePanel.setLayout(new BorderLayout(0, 10));
        spillagePanel.add(spillageCheckBoxPanel, BorderLayout.NORTH);
        spillagePanel.add(emergencyProcedureReferencesPanel, BorderLayout.CENTER);
        TitledBorder spillageTitledBorder = new TitledBorder(" Spillage & Disposal ");
        spillageTitledBorder.setTitleColor(Params.titleColour);
        spillagePanel.setBorder(new CompoundBorder(spillageTitledBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel additionalInfoPanel = new JPanel();
        // A two-row grid gives first aid and spillage equal halves of the tab's height.
        additionalInfoPanel.setLayout(new GridLayout(2, 0, 0, 0));
        additionalInfoPanel.add(firstAidPanel);
        additionalInfoPanel.add(spillagePanel);

        additionalInfoPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return additionalInfoPanel;
    }

    /**
     * Builds the Overall Risk Rating tab: the risk rating child on top, risk matrix and acceptance
     * criteria images in their own tabs, and the PPE and adequacy questions at the bottom. It also
     * wires the two listeners that enable the PPE reason fields only when they apply.
     */
    private JPanel riskRatingPanel() {

        ppeUsedForPrimaryProtection.setEditable(false);
        ppeUsedForPrimaryProtection.setBackground(Color.white);
        ppeUsedForPrimaryProtection.setFont(ppeUsedForPrimaryProtection.getFont().deriveFont(Font.PLAIN));
        ppeUsedForPrimaryProtection.setPreferredSize(new Dimension((int) ppeUsedForPrimaryProtection.getPreferredSize().getWidth(), 20));
        // Keeps the reason fields in step with the PPE answer. "Yes" (index 1) enables the reason
        // combo and makes the Other text editable only if reason 6 is chosen; any other answer
        // disables both. Only enablement changes here; the chosen reason and any Other text stay
        // in the fields.
        ppeUsedForPrimaryProtection.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                if (ppeUsedForPrimaryProtection.getSelectedIndex() == 1) {
                    ppeReason.setEnabled(true);
                    if (ppeReason.getSelectedIndex() == 6) {
                        ppeReasonOther.setEditable(true);
                    } else {
                        ppeReasonOther.setEditable(false);
                    }
                } else {
                    ppeReason.setEnabled(false);
                    ppeReasonOther.setEditable(false);
                }
            }
        });
        ppeReason.setEditable(false);
        ppeReason.setBackground(Color.white);
        ppeReason.setFont(ppeReason.getFont().deriveFont(Font.PLAIN));
        ppeReason.setPreferredSize(new Dimension((int) ppeReason.getPreferredSize().getWidth(), 20));
        ppeReason.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Reason 6, "Other", opens the free-text field; any other reason empties and locks
                // it, so free text survives only alongside reason 6.
                if (ppeReason.getSelectedIndex() == 6) {
                    ppeReasonOther.setEditable(true);
                } else {
                    ppeReasonOther.setText("");
                    ppeReasonOther.setEditable(false);
                }
            }
        });
        exposureAdequatelyControlled.setEditable(false);
        exposureAdequatelyControlled.setBackground(Color.white);
        exposureAdequatelyControlled.setFont(exposureAdequatelyControlled.getFont().deriveFont(Font.PLAIN));
        exposureAdequatelyControlled.setPreferredSize(new Dimension((int) exposureAdequatelyControlled.getPreferredSize().getWidth(), 20));

        JPanel ppeUsedForPrimaryProtectionPanel = new JPanel();
        ppeUsedForPrimaryProtectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Question and combo share one left-aligned row.
        ppeUsedForPrimaryProtectionPanel.add(new JLabel("Is PPE/RPE being used for primary protection? If YES why were engineering controls NOT reasonably practicable? "));
        ppeUsedForPrimaryProtectionPanel.add(ppeUsedForPrimaryProtection);

        JPanel ppeReasonPanel = new JPanel();
        ppeReasonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        ppeReasonPanel.add(ppeReason);
        ppeReasonPanel.add(new JLabel(" "));
        ppeReasonPanel.add(ppeReasonOther);

        JPanel exposureAdequatelyControlledPanel = new JPanel();
        exposureAdequatelyControlledPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        exposureAdequatelyControlledPanel.add(new JLabel("Is exposure when ALL control measures are applied adequately controlled? "));
        exposureAdequatelyControlledPanel.add(exposureAdequatelyControlled);
        exposureAdequatelyControlledPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

        JPanel exposureAdequatelyControlledNotePanel = new JPanel();
        exposureAdequatelyControlledNotePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        exposureAdequatelyControlledNotePanel.add(new JLabel("If NO document actions required in order to gain control of exposure in Action plan section"));

        JPanel bottomPanel = new JPanel();
        // Four equal rows: PPE question, reason, adequacy question and the reminder about the
        // action plan.
        bottomPanel.setLayout(new GridLayout(4, 0, 0, 0));
        bottomPanel.add(ppeUsedForPrimaryProtectionPanel);
        bottomPanel.add(ppeReasonPanel);
        bottomPanel.add(exposureAdequatelyControlledPanel);
        bottomPanel.add(exposureAdequatelyControlledNotePanel);

        bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel riskMatrixPanel = new JPanel();
        riskMatrixPanel.setLayout(new BorderLayout(0, 0));
        riskMatrixPanel.setBackground(Color.white);
        // Static matrix image on a white panel inside a scroll pane, so a large image can be
        // scrolled.
        riskMatrixPanel.add(new JLabel(Images.riskMatrixIcon), BorderLayout.CENTER);
        JPanel riskAcceptanceCriteriaPanel = new JPanel();
        riskAcceptanceCriteriaPanel.setLayout(new BorderLayout(0, 0));
        riskAcceptanceCriteriaPanel.setBackground(Color.white);
        riskAcceptanceCriteriaPanel.add(new JLabel(Images.riskAcceptanceCriteriaIcon), BorderLayout.CENTER);
        // Two inner tabs holding the reference images.
        JTabbedPane riskPane = new JTabbedPane();
        riskPane.add("Risk Matrix", new JScrollPane(riskMatrixPanel));
        riskPane.add("Risk Acceptance Criteria", new JScrollPane(riskAcceptanceCriteriaPanel));

        // Preferred 200 by 300; as the centre of riskRatingPanel it can still be stretched.
        riskPane.setPreferredSize(new Dimension(200, 300));

        JPanel riskPanel = new JPanel();
        riskPanel.setLayout(new BorderLayout());
        riskPanel.add(riskPane, BorderLayout.CENTER);

        riskPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel riskRatingPanel = new JPanel();
        riskRatingPanel.setLayout(new BorderLayout());
        // Child risk rating panel on top, images in the middle taking spare space, PPE questions
        // at the bottom.
        riskRatingPanel.add(riskRating, BorderLayout.NORTH);
        riskRatingPanel.add(riskPanel, BorderLayout.CENTER);
        riskRatingPanel.add(bottomPanel, BorderLayout.SOUTH);

        return riskRatingPanel;
    }

	/**
	 * Invokes the owner's public no-argument actionSave by reflection; null parameter types and
	 * null arguments select and call a no-argument method. NoSuchMethodException and
	 * IllegalAccessException pass through unchanged, and when the owner's method itself throws,
	 * the wrapped cause is rethrown so callers see its original message.
	 */
	private void actionSave() throws Exception
	{
		try
		{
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
			// Unwraps the owner's exception; the button handlers and print rely on this to show
			// the owner's message.
			throw (Exception) ite.getCause();
		}
	}

	/**
	 * Same reflective call pattern as actionSave, for the owner's previousRecord.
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
	 * Same reflective call pattern, for the owner's nextRecord.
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


	private String getWorkgroupName(Long workgroupID)
	{
		// Looks the ID up in workgroupIDs and returns the name at the same index. indexOf compares
		// with Long.equals, so the boxed long that find passes matches by value; an ID not in the
		// list returns null, and ID 0 returns the blank placeholder "".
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
		// Inverse of getWorkgroupName: the first name match wins, and a name not in the list gives
		// 0. The blank placeholder also gives 0, which is what save would write with no workgroup
		// chosen, though checkMand blocks that case.
		Long workgroupID = new Long(0);
		int i = workgroupNames.indexOf(workgroupName);
		if (i >= 0)
		{
			workgroupID = workgroupIDs.elementAt(i);
		}
		return workgroupID;
	}

	private void getWorkgroups() throws Exception
	{
		// Rebuilds both workgroup lists from scratch with the (0, "") placeholder first. On
		// SQLException the method throws before setDataList, so the combo keeps whatever list it
		// held before.
		workgroupIDs.removeAllElements();
		workgroupNames.removeAllElements();
		workgroupIDs.addElement(new Long(0));
		workgroupNames.addElement("");

		// Names come back sorted, so after the blank entry the lists run alphabetically.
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
				// Names are trimmed; a NULL name is kept as null in workgroupNames.
				if (workgroupName != null)
				{
					workgroupName = workgroupName.trim();
				}
				workgroupIDs.addElement(new Long(workgroupID));
				workgroupNames.addElement(workgroupName);
			}
			resultSet.close();
		} catch (SQLException ex)
		{
			// Wraps the SQL error with its SQLSTATE and vendor code into a plain Exception; init
			// shows that message in a dialog.
			throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState() + "]"
				+ " Database error code:" + ex.getErrorCode());
		}
		// The vector handed to the combo is the same workgroupNames whose index i pairs with
		// workgroupIDs at i.
		workgroup.setDataList(workgroupNames);
		// Fixed 250 by 30 size, applied after the data is set.
		workgroup.setPreferredSize(new Dimension(250, 30));
	}

	// USERS


	private String getUserName(String userID)
	{
		// Returns the display name for a stored user ID; a null ID is treated as "", which matches
		// the blank placeholder, and an unknown ID also gives "", which selects the blank first
		// item.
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

	private String getUserID(String userName)
	{
		// Inverse lookup for save and modified: null becomes "", an unknown name gives "", and
		// with duplicate names the first user's ID is returned.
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

	private void getUsers() throws Exception
	{
		// Empties both combos and both vectors, then refills all four in the same order, so combo
		// index i matches vector index i. The blank entry goes first in each, giving index 0 the
		// meaning "no user".
		assessedBy.removeAllItems();
		approvedBy.removeAllItems();
		userIDs.removeAllElements();
		userNames.removeAllElements();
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
				// Both values are trimmed before they go into the vectors and combos.
				if (userID != null)
				{
					userID = userID.trim();
				}
				if (userName != null)
				{
					userName = userName.trim();
				}
				// A NULL user name is added as null both to the combos and to userNames.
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
		// Height is set to 21 after filling, when the preferred width reflects the longest name.
		assessedBy.setPreferredSize(new Dimension(
			(int) assessedBy.getPreferredSize().getWidth(), 21));
		approvedBy.setPreferredSize(new Dimension(
			(int) approvedBy.getPreferredSize().getWidth(), 21));

	}

	/**
	 * Derives the three totals from the score fields, bands the overall sum and passes the band to
	 * the risk rating panel. It runs after every exposure combo change, at the end of clear, and
	 * again after find loads a record.
	 */
	private void calculateValues()
	{
		// frequency
		frequencyValue.setNumber(timesPerformedPerDayValue.getNumber() + durationValue.getNumber());

		// substances
		substancesValue.setNumber(quantityUsedValue.getNumber() + physicalFormValue.getNumber() + operationValue.getNumber());

		// overall exposure potential
		overallExposurePotential.setNumber(frequencyValue.getNumber() + substancesValue.getNumber());
		// Worked example: Many (3) and '> 1 hour' (3) give A = 6; Large (3), High dust (2) and
		// Open vessel (2) give B = 7; so C = 13 and the last branch applies.
		int overallExposurePotentialValue = 0;
		// Bands the summed score into a potential of 1 to 4: 0 to 3 gives 1, 4 to 6 gives 2, 7 to
		// 9 gives 3, 10 and above gives 4.
		if (overallExposurePotential.getNumber() <= 3)
		{
			// For example Once (1) and '< 15 minutes' (1) with every substance factor at its
			// lowest (0) gives C = 2, which lands here.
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
			// 13 is the largest sum the lists allow, so this band covers C from 10 to 13.
			overallExposurePotentialValue = 4;
			overallExposurePotentialDescription.setText("Exposure potential = 4, exposure very likely");
		}
		// The risk rating panel receives the band from 1 to 4, not the raw sum C.
		riskRating.setOverallExposurePotential(overallExposurePotentialValue);
	}

	/**
	 * Checks, in order, reference, workgroup, task name, assessor and assessment date; the first
	 * one missing gets focus and its message is thrown for the caller to show. Only an exact empty
	 * string fails the text checks, so a reference of spaces passes.
	 */
	public void checkMand() throws Exception
	{
		if (reference.getText().equals(""))
		{
			reference.requestFocus();
			throw new Exception("Enter a reference");
		}
		// Index 0 is the blank placeholder added by getWorkgroups.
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
		// The picker's text form of the selected date; empty text means no date was chosen.
		if (assessmentDate.getSelectedDateAsText().equals(""))
		{
			assessmentDate.requestFocus();
			throw new Exception("Enter an assesment date");
		}
	}

	/**
	 * Shows the four route ratings and forwards them to the risk rating panel. When the generic
	 * question is "Yes" (index 1), all four are replaced by "X" first, so both this panel and the
	 * risk rating panel receive "X" whatever was passed in.
	 */
	public void setSIEI(
		String skinRating,
		String inhalationRating,
		String eyesRating,
		String ingestionRating)
	{
		if (genericAssessment.getSelectedIndex() == 1)
		{
			skinRating = "X";
			inhalationRating = "X";
			eyesRating = "X";
			ingestionRating = "X";
		}
		// The parameters shadow the fields of the same names, so the fields are reached through
		// this.
		this.skinRating.setText(skinRating);
		this.inhalationRating.setText(inhalationRating);
		this.eyesRating.setText(eyesRating);
		this.ingestionRating.setText(ingestionRating);
		riskRating.setSIEI(
			skinRating,
			inhalationRating,
			eyesRating,
			ingestionRating);
	}

	/**
	 * Prepares the panel for use: the children initialise first, then the workgroup and user lists
	 * load, and clear resets every field. A failure loading the lists is shown in a dialog, and
	 * clear still runs afterwards.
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
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// clear selects index 0 in the workgroup and user combos, which relies on the blank
		// placeholder items added by the loaders.
		clear();
		reference.requestFocus();
	}

	/**
	 * Returns every field to its blank state, resets the children and the record ID, and marks the
	 * form as not loaded. Combo resets go through setSelectedIndex, so their listeners also fire,
	 * blanking the exposure scores and refreshing enablement.
	 */
	public void clear()
	{
		taskRiskAssessmentID = 0;
		// Navigation stays off until find(long, boolean, boolean) enables it from the caller's
		// flags.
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
		try
		{
			numPeopleAtRisk.setNumber("");
		} catch (Exception ex)
		{}
		// Blanking these combos empties their score fields through the listeners set up in
		// exposurePotentialPanel.
		timesPerformedPerDay.setSelectedIndex(0);
		duration.setSelectedIndex(0);
		quantityUsed.setSelectedIndex(0);
		physicalForm.setSelectedIndex(0);
		operation.setSelectedIndex(0);
		assessedBy.setSelectedIndex(0);
		// null clears each picker so no date from the previous record remains.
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
		// The PPE reason fields are disabled explicitly after the PPE combos are reset.
		ppeReason.setEnabled(false);
		ppeReasonOther.setEditable(false);

		// Children are cleared after the main fields, and calculateValues below then pushes a
		// fresh band into the cleared risk rating panel.
		substances.clear();
		riskRating.clear();
		actionPlan.clear();

		calculateValues();
		// With this false, modified compares the fields against blank defaults instead of
		// re-reading a row.
		foundTaskRiskAssessment = false;
		reference.requestFocus();
	}

	/**
	 * Starts from a cleared form so no value from the previous record survives, then records the
	 * ID and navigation flags and loads the row.
	 */
	public void find(long taskRiskAssessmentID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		clear();
		this.taskRiskAssessmentID = taskRiskAssessmentID;
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);
		find();
	}

        /**
         * Loads the row for taskRiskAssessmentID into the fields, then loads the children. Columns
         * are read by a running index c, so the order of the get calls below must match the select
         * list exactly; adding a column means changing both together. Values needing lookup or
         * conversion are held in locals and applied after all columns are read.
         */
        public void find() throws Exception {

		// Reset first so a missing row or a failed query leaves the record marked as not found.
		foundTaskRiskAssessment = false;

		// Defaults for the risk rating panel; they are passed on only when a row is found.
		int skinExposurePotential = 0;
		int inhalationExposurePotential = 0;
		int eyesExposurePotential = 0;
		int ingestionExposurePotential = 0;

		int skinExposurePotentialAfterPPE = 0;
		int inhalationExposurePotentialAfterPPE = 0;
		int eyesExposurePotentialAfterPPE = 0;
		int ingestionExposurePotentialAfterPPE = 0;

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

			// The ResultSet belongs to the shared Params.db_statement; under JDBC, running another
			// query on that statement closes it, so every column is read before anything else
			// queries.
			ResultSet result = Params.db_statement.executeQuery(query);

			// No row leaves the blank form from clear in place and skips the child loads.
			if(result.next()) {

				int c = 1;

				reference.setText(result.getString(c++));

				// The workgroup ID is turned into a name only after all columns are read.
				long workgroupID = result.getLong(c++);

				taskName.setText(result.getString(c++));
				taskLocation.setText(result.getString(c++));
				taskDescription.setText(result.getString(c++));

				String employeesAtRisk = result.getString(c++);
				String contractorsAtRisk = result.getString(c++);
				String publicAtRisk = result.getString(c++);
				String newOrExpectantMothersAtRisk = result.getString(c++);

				// JDBC getInt returns 0 for SQL NULL, so a missing head count loads as 0.
				numPeopleAtRisk.setNumber(result.getInt(c++));

				String assessedByUserID = result.getString(c++);

				// getDate returns null for a NULL column, which clears the picker as clear does.
				assessmentDate.setSelectedDate(result.getDate(c++));
				reviewDate.setSelectedDate(result.getDate(c++));

				String approvedByUserID = result.getString(c++);

				approvedDate.setSelectedDate(result.getDate(c++));

				// Stored values are combo indexes, applied later with setSelectedIndex.
				int timesPerformedPerDay = result.getInt(c++);
				int duration = result.getInt(c++);
				int quantityUsed = result.getInt(c++);
				int physicalForm = result.getInt(c++);
				int operation = result.getInt(c++);

				// Yes/no answers are stored as text and reselected by text after trimming below.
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

				emergencyProcedureReferences.setText(result.getString(c++));

				// Exposure potentials for the risk rating panel; they are applied only after the
				// row is closed and only when it was found.
				skinExposurePotential = result.getInt(c++);
				inhalationExposurePotential = result.getInt(c++);
				eyesExposurePotential = result.getInt(c++);
				ingestionExposurePotential = result.getInt(c++);

				skinExposurePotentialAfterPPE = result.getInt(c++);
				inhalationExposurePotentialAfterPPE = result.getInt(c++);
				eyesExposurePotentialAfterPPE = result.getInt(c++);
				ingestionExposurePotentialAfterPPE = result.getInt(c++);

				String ppeUsedForPrimaryProtection = result.getString(c++);


				int ppeReasonID = result.getInt(c++);

				// The free text is set here, before the reason index; the reason selection further
				// down decides whether it survives.
				ppeReasonOther.setText(result.getString(c++));

				String exposureAdequatelyControlled = result.getString(c++);

				// Loaded texts are trimmed so they match modified(), which trims the stored values
				// before comparing them with these fields.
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

				// Only an exact "T" ticks a box; clear already unticked them all, so NULL or "F"
				// needs no action.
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

				// Reselects by name; an unknown ID yields null from getWorkgroupName.
				workgroup.setSelectedItem(getWorkgroupName(workgroupID));
				// User IDs are looked up as read, without trimming; a NULL ID selects the blank
				// entry.
				assessedBy.setSelectedItem(getUserName(assessedByUserID));
				approvedBy.setSelectedItem(getUserName(approvedByUserID));

				// Setting these indexes fires the score listeners, so the score fields are
				// refilled. An index outside a list's range makes setSelectedIndex throw
				// IllegalArgumentException, which leaves find through its throws clause.
				this.timesPerformedPerDay.setSelectedIndex(timesPerformedPerDay);
				this.duration.setSelectedIndex(duration);
				this.quantityUsed.setSelectedIndex(quantityUsed);
				this.physicalForm.setSelectedIndex(physicalForm);
				this.operation.setSelectedIndex(operation);

				// Setting the reason fires its listener: for any index other than 6 it empties
				// ppeReasonOther, so the free text loaded above is kept only when the stored
				// reason is "Other".
				ppeReason.setSelectedIndex(ppeReasonID);

				// NULL becomes "" so setSelectedItem picks the blank first entry; other values are
				// trimmed so they equal an item text exactly.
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

				// setSelectedItem fires the generic listener, which runs substances.checkSIEI
				// while the substances panel still holds its cleared state; substances.find runs
				// later.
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

				// Both PPE combos fire their listeners here; enablement is computed again
				// explicitly after the children load.
				this.ppeUsedForPrimaryProtection.setSelectedItem(ppeUsedForPrimaryProtection);
				this.exposureAdequatelyControlled.setSelectedItem(exposureAdequatelyControlled);

				// Set only after every field has been filled.
				foundTaskRiskAssessment = true;
			}

			result.close();
		}
		catch(SQLException e) {

			// SQL errors are rethrown as plain exceptions carrying SQLSTATE and vendor code.
			throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
		}

		// Children are loaded only when the main row exists.
		if(foundTaskRiskAssessment) {

			// Recomputes from the loaded scores and pushes the band into the risk rating panel
			// before its stored exposure potentials are set.
			calculateValues();
			substances.find(taskRiskAssessmentID);

			// Stored exposure potentials before and after PPE go into the risk rating panel; save
			// later reads the same eight values back from it.
			riskRating.setSkinExposurePotential(skinExposurePotential);
			riskRating.setInhalationExposurePotential(inhalationExposurePotential);
			riskRating.setEyesExposurePotential(eyesExposurePotential);
			riskRating.setIngestionExposurePotential(ingestionExposurePotential);

			riskRating.setSkinExposurePotentialAfterPPE(skinExposurePotentialAfterPPE);
			riskRating.setInhalationExposurePotentialAfterPPE(inhalationExposurePotentialAfterPPE);
			riskRating.setEyesExposurePotentialAfterPPE(eyesExposurePotentialAfterPPE);
			riskRating.setIngestionExposurePotentialAfterPPE(ingestionExposurePotentialAfterPPE);

			// Action plan rows load last, by the same ID.
			actionPlan.find(taskRiskAssessmentID);
		}

	        // Enablement of the PPE reason fields is recomputed whether or not a row was found,
	        // with the same rule as the PPE listener.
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

		reference.requestFocus();
	}

	/**
	 * Prefills a new record: the assessment date becomes today and, when Params.securityEnabled is
	 * set, the assessor becomes the logged-in user name. It does not clear the form itself.
	 */
	public void add()
	{
		try
		{
			// Any failure reading the current date is ignored and the date stays as it was.
			assessmentDate.setSelectedDate(Params.getCurrentDate().getTime());
		}
		catch(Exception e){}
		// JComboBox leaves the selection unchanged when a non-editable combo is given an item it
		// does not hold, so an unknown user name keeps the current assessor.
		if(Params.securityEnabled)
			assessedBy.setSelectedItem(Params.userName);
	}

	/**
	 * Validates, decides between insert and update by looking for the ID, turns each field into an
	 * SQL literal and runs one statement, then saves the three children with the same ID. Empty
	 * texts and index 0 combos become Java null, which string concatenation writes as the SQL
	 * keyword null. Returns the record ID, new or existing.
	 */
	public long save() throws Exception
	{
		ResultSet rs;
		// Starts true and becomes false only if a row with the current ID exists.
		boolean insert = true;

		try
		{
			// Stops before any database work when a mandatory field is missing.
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
			// A cleared form has ID 0, so it is inserted unless a row with ID 0 already exists.
			rs = Params.db_statement.executeQuery(select);
			if(rs.next())
				insert = false;
			rs.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// These locals shadow the fields of the same names; the fields are reached through this.
		String reference = null;
		// Text is passed through StringManager.SQLStringFormat and wrapped in single quotes; an
		// empty field leaves the local null.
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
		// Check boxes are written as the quoted literals 'T' and 'F'; find and modified read back
		// only "T" as ticked.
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
		// The chosen name is turned back into a user ID; index 0 leaves the local null.
		String assessedByUserID = null;
		if(assessedBy.getSelectedIndex() > 0)
			assessedByUserID = "'" + StringManager.SQLStringFormat(getUserID((String)assessedBy.getSelectedItem())) + "'";
		String approvedByUserID = null;
		if(approvedBy.getSelectedIndex() > 0)
			approvedByUserID = "'" + StringManager.SQLStringFormat(getUserID((String)approvedBy.getSelectedItem())) + "'";

		// Each picker's date passes through a LightDateField set up with the Params date settings,
		// and getDBDate supplies the text placed in the statement. modified uses the same
		// conversion.
		LightDateField assessmentDate = new LightDateField();
		assessmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		assessmentDate.setDate(this.assessmentDate.getSelectedDate());
		LightDateField reviewDate = new LightDateField();
		reviewDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		reviewDate.setDate(this.reviewDate.getSelectedDate());
		LightDateField approvedDate = new LightDateField();
		approvedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		approvedDate.setDate(this.approvedDate.getSelectedDate());

		// Route ratings are stored as quoted text, which is "X" for each route when the assessment
		// is generic.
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
		// Combo answers are stored as their item text in quotes, such as 'Yes' or 'N/A', or null
		// for the blank entry.
		String genericAssessment = null;
		if(this.genericAssessment.getSelectedIndex() > 0)
			genericAssessment = "'" + this.genericAssessment.getSelectedItem() + "'";
		String handlingOfCarcinogens = null;
		if(this.handlingOfCarcinogens.getSelectedIndex() > 0)
			handlingOfCarcinogens = "'" + this.handlingOfCarcinogens.getSelectedItem() + "'";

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
		String firstAidNotes = null;
		if(!this.firstAidNotes.getText().equals(""))
			firstAidNotes = "'" + StringManager.SQLStringFormat(this.firstAidNotes.getText()) + "'";
		String emergencyProcedureReferences = null;
		if(!this.emergencyProcedureReferences.getText().equals(""))
			emergencyProcedureReferences = "'" + StringManager.SQLStringFormat(this.emergencyProcedureReferences.getText()) + "'";
		// The PPE reason text and index are saved whatever the PPE answer is.
		String ppeUsedForPrimaryProtection = null;
		if(this.ppeUsedForPrimaryProtection.getSelectedIndex() > 0)
			ppeUsedForPrimaryProtection = "'" + this.ppeUsedForPrimaryProtection.getSelectedItem() + "'";
		String ppeReasonOther = null;
		if(!this.ppeReasonOther.getText().equals(""))
			ppeReasonOther = "'" + StringManager.SQLStringFormat(this.ppeReasonOther.getText()) + "'";
		String exposureAdequatelyControlled = null;
		if(this.exposureAdequatelyControlled.getSelectedIndex() > 0)
			exposureAdequatelyControlled = "'" + this.exposureAdequatelyControlled.getSelectedItem() + "'";

		String statement = "";
		if(insert)
		{
			try
			{
				// The new ID comes from IDGenerator before the insert and is kept in the field;
				// each save repeats the existence check, so once the insert succeeds later saves
				// update this row.
				taskRiskAssessmentID = IDGenerator.getID("tblTaskRiskAssessment", "ID");
			}
			catch(Exception ex)
			{
				throw ex;
			}

			// The column list and the value list are positional and must keep the same order.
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
			// The update writes every column, so each stored value is replaced by the form's
			// current value.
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

		// The main statement runs first, then the children's saves; each runs on its own, so an
		// exception from a child leaves the statements already run in place.
		try
		{
			Params.db_statement.executeUpdate(statement);
			// Children get the record ID, which for an insert is the new one set above.
			substances.save(taskRiskAssessmentID);
			riskRating.save();
			actionPlan.save(taskRiskAssessmentID);
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}
		// Marks the record as stored so modified re-reads it from now on.
		foundTaskRiskAssessment = true;

		return(taskRiskAssessmentID);
	}
	/**
	 * Reports whether the form differs from the stored record, or from blank defaults when none
	 * has been loaded or saved. It re-reads the row, trims text as find does, maps 'T' flags to
	 * booleans, converts dates through LightDateField and compares each with the current field;
	 * any exception while reading makes it return true. The child panels' own modified results are
	 * combined in at the end.
	 */
	public boolean modified()
	{
		// Set by any single difference and not cleared again, so every comparison runs but one
		// change is enough.
		boolean modifiedFlag = false;
		
		//from database
		String p_reference = "";
	    // Defaults match a blank form: empty strings, zero and false. When no record was found
	    // they are compared directly with the fields.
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
	    
	    // Date holders for the stored values; with no record they hold no date.
	    LightDateField p_assessmentDate = new LightDateField();
	    LightDateField p_reviewDate = new LightDateField();

	    String p_approvedByUserID = "";
	    LightDateField p_approvedDate = new LightDateField();
	    
	    int p_timesPerformedPerDay = 0;
	    int p_duration = 0;
	    int p_quantityUsed = 0;
	    int p_physicalForm = 0;
	    int p_operation = 0;
	    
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

	    boolean p_spillKitAvailable = false;
	    boolean p_emergencyProcedureInPlace = false;
	    String p_emergencyProcedureReferences = "";

	    String p_ppeUsedForPrimaryProtection = "";
	    
	    int p_ppeReason = 0;
	    String p_ppeReasonOther = "";
	    
	    String p_exposureAdequatelyControlled = "";
		
		//set date format
		p_assessmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		p_reviewDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		p_approvedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		// Current picker dates go through the same LightDateField setup, so both sides are
		// compared as text in the same format.
		LightDateField assessmentDate = new LightDateField();
		assessmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		assessmentDate.setDate(this.assessmentDate.getSelectedDate());
		LightDateField reviewDate = new LightDateField();
		reviewDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		reviewDate.setDate(this.reviewDate.getSelectedDate());
		LightDateField approvedDate = new LightDateField();
		approvedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		approvedDate.setDate(this.approvedDate.getSelectedDate());
		
	    // Only a found or saved record is re-read.
	    if (foundTaskRiskAssessment)
	    {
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
	            // Runs on the shared Params.db_statement, like find and save.
	            ResultSet resultSet = Params.db_statement.executeQuery(query);

	            // A row that has vanished since loading keeps the blank defaults, so a filled form
	            // reads as modified.
	            if (resultSet.next())
	            {
	                // Columns are read by fixed position; this select list has no exposure
	                // potential columns, so positions here differ from find's from column 63 on.
	                p_reference = resultSet.getString(1);
	                p_workgroupID = resultSet.getLong(2);
	                p_taskName = resultSet.getString(3);
	                p_taskLocation = resultSet.getString(4);
	                p_taskDescription = resultSet.getString(5);

	                String employeesAtRisk = resultSet.getString(6);
	                String contractorsAtRisk = resultSet.getString(7);
	                String publicAtRisk = resultSet.getString(8);
	                String newOrExpectantMothersAtRisk = resultSet.getString(9);

	                p_numPeopleAtRisk = resultSet.getInt(10);

	                p_assessedByUserID = resultSet.getString(11);
	                
	                //set date from database
	                p_assessmentDate.setDate(resultSet.getDate(12));
	                p_reviewDate.setDate(resultSet.getDate(13));

	                p_approvedByUserID = resultSet.getString(14);
	                p_approvedDate.setDate(resultSet.getDate(15));
	                
	                p_timesPerformedPerDay = resultSet.getInt(16);
	                p_duration = resultSet.getInt(17);
	                p_quantityUsed = resultSet.getInt(18);
	                p_physicalForm = resultSet.getInt(19);
	                p_operation = resultSet.getInt(20);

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
	                p_totallyEnclosedNote = resultSet.getString(36);
	                p_partiallyEnclosedNote = resultSet.getString(37);
	                p_LEVUsedNote = resultSet.getString(38);
	                p_LEVIncludedInMaintenanceNote = resultSet.getString(39);
	                p_fumeCupboardAvailableNote = resultSet.getString(40);
	                p_fumeCupboardIncludedInMaintenanceNote = resultSet.getString(41);
	                p_highVentilationNote = resultSet.getString(42);
	                p_inLineSamplePointNote = resultSet.getString(43);
	                p_engineeringControlsNote = resultSet.getString(44);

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

	                String eyeWashAvailable = resultSet.getString(56);
	                String safetyShowerCloseBy = resultSet.getString(57);
	                String firstAidAvailable = resultSet.getString(58);
	                p_firstAidNotes = resultSet.getString(59);

	                String spillKitAvailable = resultSet.getString(60);
	                String emergencyProcedureInPlace = resultSet.getString(61);
	                p_emergencyProcedureReferences = resultSet.getString(62);

	                p_ppeUsedForPrimaryProtection = resultSet.getString(63);

	                p_ppeReason = resultSet.getInt(64);
	                p_ppeReasonOther = resultSet.getString(65);
	                
	                p_exposureAdequatelyControlled = resultSet.getString(66);
	                
	                // NULL becomes "" and other text is trimmed, mirroring find, so an unchanged
	                // field compares equal.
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
	                
	                // User IDs are trimmed here, then compared with getUserID of the selected
	                // name.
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

	                // Only "T" counts as ticked, matching find.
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

	            resultSet.close();
	        }
	        catch (Exception ex)
	        {
	        	// Any exception, not only an SQL error, makes the form count as modified.
	        	return true;
	        }
	    }

		//check modified data
		if (!p_reference.equals(reference.getText()))
			modifiedFlag = true;

		// Compared by ID: the selected name is mapped back through getWorkgroupID, so a blank
		// selection compares as 0.
		if (p_workgroupID != getWorkgroupID((String) workgroup.getSelectedItem()))
			modifiedFlag = true;
		
		if (!p_taskName.equals(taskName.getText()))
			modifiedFlag = true;
		
		if (!p_taskLocation.equals(taskLocation.getText()))
			modifiedFlag = true;

		if (!p_taskDescription.equals(taskDescription.getText()))
			modifiedFlag = true;
		
		if (p_employeesAtRisk != employeesAtRisk.isSelected())
			modifiedFlag = true;

		if (p_contractorsAtRisk != contractorsAtRisk.isSelected())
			modifiedFlag = true;

		if (p_publicAtRisk != publicAtRisk.isSelected())
			modifiedFlag = true;
		
		if (p_newOrExpectantMothersAtRisk != newOrExpectantMothersAtRisk.isSelected())
			modifiedFlag = true;
		
		// The field's number is compared with the stored integer, which JDBC gives as 0 for NULL.
		if (p_numPeopleAtRisk != numPeopleAtRisk.getNumber())
			modifiedFlag = true;
		
		// The stored ID is compared with the ID of the selected name, with "" on both sides
		// meaning nobody.
		if (!p_assessedByUserID.equals(getUserID((String) assessedBy.getSelectedItem())))
			modifiedFlag = true;
		
		// Both sides are LightDateField texts in the same format.
		if (!p_assessmentDate.getText().equals(assessmentDate.getText()))
			modifiedFlag = true;
		
		if (!p_reviewDate.getText().equals(reviewDate.getText()))
			modifiedFlag = true;
		
		if (!p_approvedByUserID.equals(getUserID((String) approvedBy.getSelectedItem())))
			modifiedFlag = true;
		
		if (!p_approvedDate.getText().equals(approvedDate.getText()))
			modifiedFlag = true;
		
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
		
		// The selected item is a String from the list, so equals compares texts; a NULL column,
		// read as "", matches the blank item.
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
		
		if (p_eyeWashAvailable != eyeWashAvailable.isSelected())
			modifiedFlag = true;
		
		if (p_safetyShowerCloseBy != safetyShowerCloseBy.isSelected())
			modifiedFlag = true;
			
		if (p_firstAidAvailable != firstAidAvailable.isSelected())
			modifiedFlag = true;
		
		if (!p_firstAidNotes.equals(firstAidNotes.getText()))
			modifiedFlag = true;
		
		if (p_spillKitAvailable != spillKitAvailable.isSelected())
			modifiedFlag = true;
		
		if (p_emergencyProcedureInPlace != emergencyProcedureInPlace.isSelected())
			modifiedFlag = true;
		
		if (!p_emergencyProcedureReferences.equals(emergencyProcedureReferences.getText()))
			modifiedFlag = true;
		
		if (!p_ppeUsedForPrimaryProtection.equals(ppeUsedForPrimaryProtection.getSelectedItem()))
			modifiedFlag = true;
		
		// The reason is compared by index, as it is stored.
		if (p_ppeReason != ppeReason.getSelectedIndex())
			modifiedFlag = true;
		
		if (!p_ppeReasonOther.equals(ppeReasonOther.getText()))
			modifiedFlag = true;
		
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
		
		// The result also reflects the substances, risk rating and action plan panels' own
		// modified checks run just above.
		return modifiedFlag;
	}
	
	/**
	 * Overrides Component.addKeyListener: the listener is attached to each input field and passed
	 * on to the three children, and super.addKeyListener is not called, so the panel itself does
	 * not get it.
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
		// The date pickers receive the listener on the picker component itself.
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

		// Children receive it through their own addKeyListener.
		substances.addKeyListener(l);
		riskRating.addKeyListener(l);
		actionPlan.addKeyListener(l);



	}
	
	/**
	 * Static delete of one assessment: substance rows and action plan rows linked by AssessmentID
	 * go first, then the main row. Each statement runs on its own, so a failure part way leaves
	 * the earlier deletions done.
	 */
	public static void deleteTaskRiskAssessment(long taskRiskAssessmentID) throws Exception
	{
		String query = "";
		String delete = "";

		try
		{
			// Child rows are removed first, so when all three statements succeed no substance or
			// action plan row refers to a missing assessment.
			delete = " delete from tblTaskRiskAssessmentSubstance where " + " AssessmentID = " + taskRiskAssessmentID;
			Params.db_statement.executeUpdate(delete);
			delete = " delete from tblTaskRiskAssessmentActionPlan where " + " AssessmentID = " + taskRiskAssessmentID;
			Params.db_statement.executeUpdate(delete);
			delete = " delete from tblTaskRiskAssessment where " + " ID = " + taskRiskAssessmentID;
			Params.db_statement.executeUpdate(delete);
		}
		catch (SQLException ex)
		{
			// Same SQL error wrapping as elsewhere, with SQLSTATE and vendor code.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			                    + ex.getErrorCode());
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Returns keyboard focus to this panel after a dialog closes.
	 */
	public void dialogClosed()
	{
		requestFocus();
	}

	/**
	 * 0 after clear, until find or save sets it.
	 */
	public long getTaskRiskAssessmentID()
	{
		return taskRiskAssessmentID;
	}

	public String getReference()
	{
		return reference.getText();
	}

	/**
	 * The selected workgroup name; "" for the blank entry.
	 */
	public String getWorkgroup()
	{
		return ((String)workgroup.getSelectedItem());
	}

	public String getTaskName()
	{
		return taskName.getText();
	}

	/**
	 * Saves through the owner first, so the report runs against stored data, then runs the task
	 * risk assessment report through the report object held in Params with this record's ID. The
	 * cast to int keeps the value only while the ID fits an int.
	 */
	public void print() throws Exception
	{
		actionSave();
		Params.crystalReport.runTaskRiskAssessmentReport((int)taskRiskAssessmentID, 1, "");
	}


}
