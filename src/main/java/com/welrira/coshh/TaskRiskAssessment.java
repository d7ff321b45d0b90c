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

/**
	Task risk assessment class for COSHH.
*/

class TaskRiskAssessment extends JPanel
{
	// exposure potential values	
	public static final String[] timesPerformedPerDayValues = { "", "Once", "Few", "Many" };
	/**
	 * Each option list keeps an empty string at index 0, so a combo box at index 0 means no choice
	 * made. The other entries are the choices in the order the lists show them.
	 */
	public static final String[] durationValues             = { "", "< 15 minutes", "15 minutes - 1 hour", "> 1 hour" };
	public static final String[] quantityUsedValues         = { "", "Very small (< 10 ltrs)", "Small (< 200 ltrs)", "Medium (200 ltrs - 1000 ltrs)", "Large (> 1000 ltrs)" };
	public static final String[] physicalFormValues         = { "", "Low dust or volatility", "Medium dust or volatility", "High dust or volatility" };
	public static final String[] operationValues            = { "", "Closed", "Partially open", "Open vessel" };
	
	// generic boolean values	
	public static final String[] booleanValues            = { "", "Yes", "No" };
	/**
	 * These indexes must match the positions of "Yes" and "No" in booleanValues. Reordering that
	 * array without changing them breaks the mapping between index and text.
	 */
	public static final int      booleanValue_YES         = 1;
	public static final int      booleanValue_NO          = 2;
	public static final String   booleanValue_YES_VAL     = "Yes";
	public static final String   booleanValue_NO_VAL      = "No";
	
	// generic boolean NA values	
	public static final String[] booleanNAValues = { "", "Yes", "No", "N/A" };
	/**
	 * These indexes must match the positions in booleanNAValues. Index 0 stays the blank entry,
	 * and N/A is 3 because it is the last element.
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
	 * This is the index of "Other (Specify details)" in ppeReasons. It must move with that entry
	 * if reasons are added or reordered.
	 */
	public static final int      ppeReasonOtherVal = 6;
	
	/**
	 * The parent is kept as a plain Object, and parentFrame is the window that error dialogs are
	 * shown over.
	 */
	private Object    parent;      // parent
	private JFrame    parentFrame; // parent frame
	private long      taskRiskAssessmentID; // task risk assessment ID
	
	// navigation buttons	
	private JButton     previous = new JButton (Images.upIcon);
	private JButton     next     = new JButton (Images.downIcon);
	
	// title fields	
	private TextField         reference     = new TextField (10);
	private AutoCompleteComboBox workgroup  = new AutoCompleteComboBox (new Vector ());
	private TextField         taskName      = new TextField (30);
	private TextField         taskLocation  = new TextField (60);
	
	// task description	
	private TextArea taskDescription = new TextArea (2, 60);
	
	// checkboxes	
	private JCheckBox employeesAtRisk           = new JCheckBox (" Employees", false);
	private JCheckBox contractorsAtRisk         = new JCheckBox (" Contractors", false);
	private JCheckBox publicAtRisk              = new JCheckBox (" Public / Visitors", false);
	private JCheckBox newOrExpectantMothersAtRisk = new JCheckBox (" New / Expectant mothers", false);
	
	// fields	
	private NumberField numPeopleAtRisk    = new NumberField (5);
	private JComboBox          assessedBy  = new JComboBox ();
	/**
	 * The three date pickers are created in detailsPanel () rather than here, because each one is
	 * an anonymous subclass. They stay null until setupPanel () has run.
	 */
	private JDatePicker        assessmentDate;
	private JDatePicker        reviewDate;
	private JComboBox          approvedBy  = new JComboBox ();
	private JDatePicker        approvedDate;
	
	// exposure potential	
	private JComboBox timesPerformedPerDay = new JComboBox (timesPerformedPerDayValues);
	private JComboBox duration             = new JComboBox (durationValues);
	private JComboBox quantityUsed         = new JComboBox (quantityUsedValues);
	private JComboBox physicalForm         = new JComboBox (physicalFormValues);
	private JComboBox operation            = new JComboBox (operationValues);
	private NumberField timesPerformedPerDayValue = new NumberField (5);
	private NumberField durationValue             = new NumberField (5);
	private NumberField frequencyValue            = new NumberField (5);
	private NumberField quantityUsedValue         = new NumberField (5);
	private NumberField physicalFormValue         = new NumberField (5);
	private NumberField operationValue            = new NumberField (5);
	private NumberField substancesValue           = new NumberField (5);
	private NumberField overallExposurePotential  = new NumberField (5);
	private TextField overallExposurePotentialDescription = new TextField (30);
	private JComboBox  genericAssessment       = new JComboBox (booleanValues);
	
	// exposure route ratings	
	private TextField skinRating      = new TextField (2);
	private TextField inhalationRating  = new TextField (2);
	private TextField eyesRating       = new TextField (2);
	private TextField ingestionRating  = new TextField (2);
	
	// other fields	
	private JComboBox handlingOfCarcinogens        = new JComboBox (booleanValues);
	private JComboBox preventionOfExposureEvaluated = new JComboBox (booleanValues);
	
	// engineering controls	
	private JComboBox totallyEnclosed            = new JComboBox (booleanNAValues);
	private JComboBox partiallyEnclosed          = new JComboBox (booleanNAValues);
	private JComboBox LEVUsed                    = new JComboBox (booleanNAValues);
	private JComboBox LEVIncludedInMaintenance   = new JComboBox (booleanNAValues);
	private JComboBox fumeCupboardAvailable      = new JComboBox (booleanNAValues);
	private JComboBox fumeCupboardIncludedInMaintenance = new JComboBox (booleanNAValues);
	private JComboBox highVentilation            = new JComboBox (booleanNAValues);
	private JComboBox inLineSamplePoint          = new JComboBox (booleanNAValues);
	private TextArea totallyEnclosedNote        = new TextArea (2, 30);
	private TextArea partiallyEnclosedNote      = new TextArea (2, 30);
	private TextArea LEVUsedNote                = new TextArea (2, 30);
	private TextArea LEVIncludedInMaintenanceNote = new TextArea (2, 30);
	private TextArea fumeCupboardAvailableNote  = new TextArea (2, 30);
	private TextArea fumeCupboardIncludedInMaintenanceNote = new TextArea (2, 30);
	private TextArea highVentilationNote        = new TextArea (2, 30);
	private TextArea inLineSamplePointNote      = new TextArea (2, 30);
	private TextArea engineeringControlsNote    = new TextArea (2, 60);
	
	// procedural controls	
	private JComboBox authorisedAccessOnly   = new JComboBox (booleanValues);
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
	private JCheckBox safetyShowerCloseBy = new JCheckBox (" Safety shower close by", false);
	private JCheckBox firstAidAvailable = new JCheckBox (" First aid available", false);
	private TextArea firstAidNotes = new TextArea (2, 60);
	private JCheckBox spillKitAvailable = new JCheckBox (" Spill kit available", false);
	private JCheckBox emergencyProcedureInPlace = new JCheckBox (" Emergency procedure in place", false);
	private TextArea emergencyProcedureReferences = new TextArea (2, 60);
	private JComboBox ppeUsedForPrimaryProtection = new JComboBox (booleanValues);
	private JComboBox ppeReason = new JComboBox (ppeReasons);
	private TextField ppeReasonOther = new TextField (20);
	private JComboBox exposureAdequatelyControlled = new JComboBox (booleanValues);
	
	// other panels	
	private TaskRiskAssessmentSubstance substances;
	private TaskRiskAssessmentRiskRating riskRating;
	private TaskRiskAssessmentActionPlan actionPlan;
	
	// other fields	
	private boolean foundTaskRiskAssessment = false;
	/**
	 * These lists start empty and are filled elsewhere. The workgroup combo box is also built from
	 * an empty Vector.
	 */
	private Vector<Long>   workgroupIDs        = new Vector<Long> ();
	private Vector<String> workgroupNames      = new Vector<String> ();
	private Vector<String> userIDs             = new Vector<String> ();
	private Vector<String> userNames           = new Vector<String> ();
	
	/**
		Constructor.
	*/
	TaskRiskAssessment (Object parent, JFrame parentFrame)
	{
		this.parent              = parent;
		this.parentFrame         = parentFrame;
		// The sub-panels are built before setupPanel (). setupPanel adds actionPlan straight into
		// a tab, so it must not be null by then. Each sub-panel gets this assessment as its owner.
		substances         = new TaskRiskAssessmentSubstance (this, this.parentFrame);
		riskRating         = new TaskRiskAssessmentRiskRating (this, this.parentFrame);
		actionPlan         = new TaskRiskAssessmentActionPlan (this, this.parentFrame);
		
		// Layout runs once, from the constructor, after all fields and sub-panels exist.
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
		// Moving to another record saves the current one first.
		previous.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					// If the save throws, the move is skipped and the exception message is shown
					// instead. The user stays on the record that failed to save.
					actionSave ();
					previousRecord ();
				}
				
				catch (Exception ex)
				{
					// The dialog shows only ex.getMessage (), so an exception with no message
					// gives an empty error box.
					JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		next.setPreferredSize (new Dimension (22, 22));
		next.setMaximumSize (new Dimension (22, 22));
		next.setToolTipText ("Next record");
		next.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					// Same rule as for the previous button: save first, and move only if the save
					// succeeds.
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
		reference.setForeground (Params.titleColour);
		// The title fields use a larger 20-point plain font to stand out from the tab contents.
		// The location field uses 18 points.
		reference.setFont (reference.getFont ().deriveFont (Font.PLAIN, 20));
		workgroup.setEditable (true);
		workgroup.setBackground (Color.white);
		workgroup.getAutoTextFieldEditor ().setForeground (Params.titleColour);
		workgroup.setFont (workgroup.getFont ().deriveFont (Font.PLAIN, 20));
		// The workgroup is editable so it can be typed into and autocompleted, and it is set
		// strict.
		workgroup.setStrict (true);
		taskName.setBackground  (Color.white);
		taskName.setForeground  (Params.titleColour);
		taskName.setFont (taskName.getFont ().deriveFont (Font.PLAIN, 20));
		taskLocation.setBackground  (Color.white);
		taskLocation.setForeground  (Params.titleColour);
		taskLocation.setFont (taskLocation.getFont ().deriveFont (Font.PLAIN, 18));
		
		// navigation panel		
		JPanel navigationPanel = new JPanel ();
		navigationPanel.setLayout (new FlowLayout (FlowLayout.RIGHT, 5, 0));
		navigationPanel.add (previous);
		navigationPanel.add (next);
		navigationPanel.setBorder (new EmptyBorder (0, 10, 0, 0));
		
		// title panels		
		JPanel row0Panel = new JPanel ();
		row0Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		row0Panel.add (new JLabel ("Reference:"));
		// These blank labels are spacers. They push the "Workgroup:" and "Task name:" captions
		// over the fields in row1Panel. Changing field widths or fonts means retuning the spaces.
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
		// The navigation buttons sit at the end of the title row, to the right of the task name.
		row1Panel.add (navigationPanel);
		
		JPanel row2Panel = new JPanel ();
		row2Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		row2Panel.add (new JLabel ("Location:"));
		
		JPanel row3Panel = new JPanel ();
		row3Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		row3Panel.add (taskLocation);
		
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
		// The title block is placed West, so it keeps its preferred width instead of stretching.
		detailsPanel.add (titlePanel, "West");
		
		// task risk assessment tabbed panel		
		JTabbedPane taskRiskAssessmentPane = new JTabbedPane ();
		// Tabs appear in the order they are added here, and their titles use HTML to render in a
		// smaller font. The Action Plan tab is the sub-panel itself, not a wrapper.
		taskRiskAssessmentPane.add ("<html><small>Details</small></html>", detailsPanel ());
		taskRiskAssessmentPane.add ("<html><small>Exposure Potential</small></html>", exposurePotentialPanel ());
		taskRiskAssessmentPane.add ("<html><small>Substances</small></html>", substancesPanel ());
		taskRiskAssessmentPane.add ("<html><small>Engineering Controls</small></html>", engineeringControlsPanel ());
		taskRiskAssessmentPane.add ("<html><small>Procedural Controls</small></html>", proceduralControlsPanel ());
		taskRiskAssessmentPane.add ("<html><small>Additional Info</small></html>", additionalInfoPanel ());
		taskRiskAssessmentPane.add ("<html><small>Overall Risk Rating</small></html>", riskRatingPanel ());
		taskRiskAssessmentPane.add ("<html><small>Action Plan</small></html>", actionPlan);
		
		// panel containing all sections		
		setLayout (new BorderLayout (0, 10));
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
		// Wrapping is at word boundaries, so long descriptions scroll vertically rather than
		// horizontally.
		taskDescription.setLineWrap (true);
		
		// fields		
		assessedBy.setEditable (false);
		assessedBy.setBackground (Color.white);
		assessedBy.setFont (assessedBy.getFont ().deriveFont (Font.PLAIN));
		approvedBy.setEditable (false);
		approvedBy.setBackground (Color.white);
		approvedBy.setFont (approvedBy.getFont ().deriveFont (Font.PLAIN));
		// date pickers default a missing month and year to the current date
		assessmentDate = new JDatePicker () 
		{
			// If the typed date has no month or year, the current month and year fill them in
			// before the edit is committed. A day-only entry such as "5" then becomes the 5th of
			// this month. Fields the user did enter are left unchanged.
			public void commitEdit () 
			{
				if (!dateModel.isSet (Calendar.MONTH))
				{
					try 
					{
						// If the current date cannot be read, the exception is dropped and the
						// month stays unset. super.commitEdit () still runs.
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
				// The defaults must be set before the super call, or the commit would see an
				// incomplete date.
				super.commitEdit ();
			}
		};
		
		assessmentDate.setPreferredSize (new Dimension (100, 20));
		assessmentDate.setEditable (true);
		// A dateInputFormat of 0 selects day-first input. Any other value selects month-first.
		if (Params.dateInputFormat == 0)
			assessmentDate.setDateFormat ("dd-MMM-yyyy");
		else
			assessmentDate.setDateFormat ("MMM-dd-yyyy");
			
		reviewDate = new JDatePicker () 
		{
			// This applies the same month and year defaulting as assessmentDate.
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
			
		approvedDate = new JDatePicker () 
		{
			// This applies the same month and year defaulting as assessmentDate.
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
		taskDescriptionPanel.setLayout (new BorderLayout (0, 0));
		taskDescriptionPanel.add (new JScrollPane (taskDescription), "Center");
		TitledBorder taskDescriptionTitledBorder = new TitledBorder (" Description ");
		taskDescriptionTitledBorder.setTitleColor (Params.titleColour);
		taskDescriptionPanel.setBorder (new CompoundBorder (taskDescriptionTitledBorder, new EmptyBorder (5, 5, 5, 5)));
		
		// persons at risk panel
		JPanel checkBoxPanel = new JPanel ();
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
		// With 2 rows and 0 columns, the checkboxes go on the first row and the head count on the
		// second.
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
		// The labels and field rows are separate two-row grids placed side by side. Their vertical
		// gaps (7 and 2) differ so that each caption lines up with its field row, and they need
		// retuning together.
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
		// The persons at risk block goes North and the approval block South, so the description
		// panel in Center takes any extra height.
		bottomPanel.add (personsAtRiskPanel, "North");
		bottomPanel.add (approvalPanel, "South");
		
		// details panel
		JPanel detailsPanel = new JPanel ();
		detailsPanel.setLayout (new BorderLayout (0, 10));
		detailsPanel.add (taskDescriptionPanel, "Center");
		detailsPanel.add (bottomPanel, "South");
		detailsPanel.setBorder (new EmptyBorder (5, 5, 5, 5));
		
		return (detailsPanel);
	}
	
}
