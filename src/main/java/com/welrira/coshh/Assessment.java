/*
 * Shows and edits one COSHH assessment row from tblAssessment, with its hazard statements,
 * precautionary statements, OEL concentrations and hazard symbols on separate tabs. init() loads
 * the substance, stage and user lookup lists into parallel vectors, then clear() empties the form.
 * find() reads one row by ID into the fields and passes the same ID to the four sub-panels. save()
 * validates with checkMand(), chooses insert or update by probing for the ID, writes the row and
 * then has each sub-panel save under that ID. modified() re-reads the stored row and compares it
 * field by field with the screen. The approvedForUse box locks or unlocks every field through
 * setUpdateable(), and navigation and printing call back into the owning object by reflection,
 * saving before they move.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 *  Displays details of a single COSHH assessment
 *
 */
class Assessment extends JPanel {

    /**
     * Positions matter here. save() stores the selected index rather than the text, and find()
     * restores it with setSelectedIndex, so "Liquid" is saved as 2 and index 0 is the blank
     * choice. Reordering or inserting entries would change the meaning of rows already stored.
     */
    public static final String[] substanceForms = new String[]{
        "",
        "Solid",
        "Liquid",
        "Gas"};
    /**
     * The owner is reached only by reflection. It must declare public no-argument methods
     * actionSave, previousRecord and nextRecord, because Class.getMethod finds public methods
     * only. Without them the navigation and print actions fail with NoSuchMethodException.
     */
    private Object parent;
    /**
     * Owner of the error dialogs shown here, and passed to each sub-panel when it is built.
     */
    private JFrame parentFrame;
    /**
     * When false, the substance and stage rows are left out of the header. The fields still exist,
     * and checkMand() still tests their selection.
     */
    private boolean showSubstanceAndStage;
    /**
     * ID of the assessment on screen. It is 0 after clear() or cloneAssessment(), and save()
     * replaces it with a generated ID when it inserts.
     */
    private long assessmentID;
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    /**
     * Filled by getSubstances() from substanceNames, whose first entry is blank, so a selected
     * index of 0 means no substance has been chosen.
     */
    private AutoCompleteComboBox substance = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Filled by getStages() from stageNumbers, which holds decimal text with a blank first entry.
     * Index 0 therefore means no stage has been chosen.
     */
    private AutoCompleteComboBox stageNumber = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Read-only display that is refilled from stageNames whenever the stage number fires an action
     * or its editor loses focus.
     */
    private TextField stageName = new TextField(12);
    private JDatePicker assessmentDate;
    private JComboBox assessedBy = new JComboBox();
    private JCheckBox provisional = new JCheckBox(" Provisional", false);
    /**
     * Ticking this box locks the whole form through setUpdateable(false), which disables this box
     * as well.
     */
    private JCheckBox approvedForUse = new JCheckBox(" Approved for use", false);
    private TextField assessmentSource = new TextField(40);
    private JDatePicker sdsDate;
    /**
     * Built from substanceForms, so its indexes are the integers stored in the SubstanceForm
     * column.
     */
    private JComboBox substanceForm = new JComboBox(substanceForms);
    private TextField recommendedMaterialForPPE = new TextField(40);
    private JCheckBox standardPPE = new JCheckBox(" Standard PPE", false);
    private JCheckBox carcinogen = new JCheckBox(" Carcinogen", false);
    private JCheckBox skinSensitiser = new JCheckBox(" Skin sensitiser", false);
    private JCheckBox respiratorySensitiser = new JCheckBox(" Respiratory sensitiser", false);
    private JCheckBox riskToNewOrExpectantMothers = new JCheckBox(" Risk to new/expectant mothers", false);
    private JCheckBox healthSurveillanceReqd = new JCheckBox(" Is health surveillance and/or exposure monitoring required?", false);
    private TextField healthSurveillanceDetails = new TextField(65);
    private JCheckBox exposurePrevention = new JCheckBox(" Can exposure be prevented by substitution with a less hazardous material (including alternative forms) OR be eliminated from use?", false);
    private TextField exposurePreventionDetails = new TextField(65);
    /**
     * The four SIEI code boxes share Params.sieiCodes. checkSIEICode() only ever raises them, and
     * save() writes NULL for a box left at index 0.
     */
    private JComboBox skinCode = new JComboBox(Params.sieiCodes);
    private JComboBox inhalationCode = new JComboBox(Params.sieiCodes);
    private JComboBox eyesCode = new JComboBox(Params.sieiCodes);
    private JComboBox ingestionCode = new JComboBox(Params.sieiCodes);
    private TextArea notes = new TextArea(5, 5);
    private HazardSymbolPanel hazardSymbols;
    private AssessmentRiskPhrase riskPhrases;
    private AssessmentSafetyPhrase safetyPhrases;
    private AssessmentOELSubstance concentrations;
    /**
     * True when the current assessmentID matches a row that find() loaded or save() wrote.
     * modified() reads the stored row only while this is set.
     */
    private boolean foundAssessment = false;
    /**
     * Parallel list to substanceNames, so entry i of one belongs to entry i of the other.
     * getSubstances() rebuilds both with a 0 and blank pair at position 0, which keeps the lists
     * in line with the combo indexes.
     */
    private Vector<Long> substanceIDs = new Vector<Long>();
    private Vector<String> substanceNames = new Vector<String>();
    /**
     * stageIDs, stageNumbers and stageNames are three parallel lists, index-aligned and rebuilt
     * together by getStages(), with the 0, blank and blank entries at position 0.
     */
    private Vector<Long> stageIDs = new Vector<Long>();
    private Vector<String> stageNumbers = new Vector<String>();
    private Vector<String> stageNames = new Vector<String>();
    /**
     * userIDs and userNames are parallel lists, and getUsers() also mirrors userNames one for one
     * into the assessedBy items. The ID for the blank name is "".
     */
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();

    /**
     * Assessment constructor
     * @param parent the parent
     * @param parentFrame the parent frame
     * @param showSubstanceAndStage whether the substance and stage rows are shown
     */
    Assessment(Object parent, JFrame parentFrame, boolean showSubstanceAndStage) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showSubstanceAndStage = showSubstanceAndStage;

        // The four sub-panels must exist before setupPanel() runs, because it places them on tabs.
        // The statement and concentration panels receive this panel as their first argument.
        hazardSymbols = new HazardSymbolPanel(this.parentFrame);
        riskPhrases = new AssessmentRiskPhrase(this, this.parentFrame);
        safetyPhrases = new AssessmentSafetyPhrase(this, this.parentFrame);
        concentrations = new AssessmentOELSubstance(this, this.parentFrame);

        setupPanel();
    }

    /**
     * Builds a header of substance and stage rows plus date and assessor rows above a tabbed pane,
     * and wires up the listeners. The header is held in a local variable named detailsPanel, while
     * the Details tab comes from the detailsPanel() method, which also creates sdsDate.
     */
    private void setupPanel() {
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        // Saves through the owner before moving. If actionSave throws, previousRecord is never
        // reached and the message is shown instead, so unsaved edits stay on screen.
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    previousRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        // Same save-then-move order as the previous button, calling the owner's nextRecord once
        // the save has succeeded.
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    nextRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        substance.setEditable(true);
        substance.setBackground(Color.white);
        substance.getAutoTextFieldEditor().setForeground(Params.titleColour);
        substance.setFont(substance.getFont().deriveFont(Font.PLAIN, 20.0F));
        substance.setStrict(true);

        stageNumber.setEditable(true);
        stageNumber.setBackground(Color.white);
        stageNumber.getAutoTextFieldEditor().setForeground(Params.titleColour);
        stageNumber.setFont(stageNumber.getFont().deriveFont(Font.PLAIN, 20.0F));
        stageNumber.setStrict(true);
        // Keeps the stage name in step with the chosen number. Any index above 0 maps number to ID
        // and then ID to name. For example, choosing "12" finds the ID stored beside "12" and
        // shows the name stored beside that ID, while the blank entry clears the name.
        stageNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (stageNumber.getSelectedIndex() > 0) {
                    long stageID = getStageID((String) stageNumber.getSelectedItem());
                    stageName.setText(getStageName(new Long(stageID)));
                } else {
                    stageName.setText("");
                }
            }
        });
        // Repeats the same lookup when the editor component loses focus, so the name is also
        // refreshed after the user types into the editable box and tabs away.
        stageNumber.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent fe) {
                if (stageNumber.getSelectedIndex() > 0) {
                    long stageID = getStageID((String) stageNumber.getSelectedItem());
                    stageName.setText(getStageName(new Long(stageID)));
                } else {
                    stageName.setText("");
                }
            }
        });

        stageName.setEditable(false);
        stageName.setBackground(Color.white);
        stageName.setForeground(Params.titleColour);
        stageName.setFont(stageName.getFont().deriveFont(Font.PLAIN, 20.0F));

        // Picker for the assessment date, with commitEdit overridden so that a partial entry is
        // completed before the normal commit runs.
        assessmentDate = new JDatePicker() {

            public void commitEdit() {
                // Unset month or year fields in dateModel are taken from Params.getCurrentDate().
                // For example, if the entry leaves the year unset, the current year is used. Any
                // exception during this fill-in is dropped, so super.commitEdit() still runs.
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        assessmentDate.setPreferredSize(new Dimension(100, 20));
        assessmentDate.setEditable(true);
        // Params.dateInputFormat of 0 selects day-first entry such as dd-MMM-yyyy, and any other
        // value gives month-first entry.
        if (Params.dateInputFormat == 0) {
            assessmentDate.setDateFormat("dd-MMM-yyyy");
        } else {
            assessmentDate.setDateFormat("MMM-dd-yyyy");
        }

        assessedBy.setEditable(false);
        assessedBy.setBackground(Color.white);
        assessedBy.setFont(assessedBy.getFont().deriveFont(Font.PLAIN));
        // Ticking approval locks every field through setUpdateable(false), including this
        // checkbox, so it cannot then be unticked from the screen. archive() and cloneAssessment()
        // untick it and unlock the form.
        approvedForUse.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (approvedForUse.isSelected()) {
                    setUpdateable(false);
                } else {
                    setUpdateable(true);
                }
            }
        });

        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Substance:"));
        // These blank labels act as spacers that place the captions over the fields in row1Panel.
        // Their widths depend on the font, so resizing the fields below needs these adjusted as
        // well.
        row0Panel.add(new javax.swing.JLabel("                                                                                                                      "));
        row0Panel.add(new JLabel("Stage no.:"));
        row0Panel.add(new javax.swing.JLabel("             "));
        row0Panel.add(new JLabel("Stage name:"));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row1Panel.add(substance);
        row1Panel.add(new javax.swing.JLabel("     "));
        row1Panel.add(stageNumber);
        row1Panel.add(new javax.swing.JLabel("     "));
        row1Panel.add(stageName);
        row1Panel.add(navigationPanel);

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Date:"));
        row2Panel.add(new JLabel("                             Assessor:"));

        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row3Panel.add(assessmentDate);
        row3Panel.add(new javax.swing.JLabel("     "));
        row3Panel.add(assessedBy);
        row3Panel.add(new javax.swing.JLabel("     "));
        row3Panel.add(provisional);
        row3Panel.add(new javax.swing.JLabel("     "));
        row3Panel.add(approvedForUse);

        Box titleBox1 = Box.createVerticalBox();
        // With the flag off, the header starts directly at the date and assessor rows.
        if (showSubstanceAndStage) {
            titleBox1.add(row0Panel);
            titleBox1.add(Box.createVerticalStrut(5));
            titleBox1.add(row1Panel);
            titleBox1.add(Box.createVerticalStrut(10));
        }
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row3Panel);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(10, 0));
        detailsPanel.add(titlePanel, BorderLayout.WEST);

        hazardSymbols.setBackground(Color.WHITE);
        hazardSymbols.setBorder(new EmptyBorder(20, 40, 0, 0));

        // Tab order is Details, then the three sub-panels, then Labelling. The Details tab is
        // built here by detailsPanel(), which has to run before sdsDate is first used.
        JTabbedPane assessmentPane = new JTabbedPane();
        assessmentPane.add("Details", detailsPanel());
        assessmentPane.add("Hazard Statement(s)", riskPhrases);
        assessmentPane.add("Precautionary Statement(s)", safetyPhrases);
        assessmentPane.add("OEL Substance Concentration(s)", concentrations);
        assessmentPane.add("Labelling", hazardSymbols);

        // The header sits at the top, and the tabbed pane takes the remaining space in the centre.
        setLayout(new BorderLayout(0, 10));
        add(detailsPanel, BorderLayout.NORTH);
        add(assessmentPane, BorderLayout.CENTER);

        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    /**
     * Builds the Details tab and creates sdsDate. It has to run before anything touches sdsDate,
     * such as setUpdateable(), clear() or addKeyListener(). setupPanel() calls it from the
     * constructor.
     */
    private JPanel detailsPanel() {
        // Uses the same month and year fill-in on commit as assessmentDate.
        sdsDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        sdsDate.setPreferredSize(new Dimension(100, 20));
        sdsDate.setEditable(true);
        // Uses the same day-first or month-first choice as the assessment date, so both pickers
        // accept entries the same way.
        if (Params.dateInputFormat == 0) {
            sdsDate.setDateFormat("dd-MMM-yyyy");
        } else {
            sdsDate.setDateFormat("MMM-dd-yyyy");
        }

        substanceForm.setEditable(false);
        substanceForm.setBackground(Color.white);
        substanceForm.setFont(substanceForm.getFont().deriveFont(Font.PLAIN));

        skinCode.setEditable(false);
        skinCode.setBackground(Color.white);
        inhalationCode.setEditable(false);
        inhalationCode.setBackground(Color.white);
        eyesCode.setEditable(false);
        eyesCode.setBackground(Color.white);
        ingestionCode.setEditable(false);
        ingestionCode.setBackground(Color.white);
        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);

        JPanel assessmentSourcePanel = new JPanel();
        assessmentSourcePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        assessmentSourcePanel.add(assessmentSource);

        JPanel sdsDatePanel = new JPanel();
        sdsDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sdsDatePanel.add(sdsDate);

        JPanel substanceFormPanel = new JPanel();
        substanceFormPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        substanceFormPanel.add(substanceForm);

        JPanel recommendedMaterialForPPEPanel = new JPanel();
        recommendedMaterialForPPEPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        recommendedMaterialForPPEPanel.add(recommendedMaterialForPPE);

        JPanel labelsPanel = new JPanel();
        // The labels grid and the fields grid both have four rows in the same order, so each
        // caption lines up with its field. Adding a field means adding a row to both grids.
        labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
        labelsPanel.add(new JLabel("Source: "));
        labelsPanel.add(new JLabel("SDS date: "));
        labelsPanel.add(new JLabel("Form: "));
        labelsPanel.add(new JLabel("SDS recommended material for PPE: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(4, 0, 0, 2));
        fieldsPanel.add(assessmentSourcePanel);
        fieldsPanel.add(sdsDatePanel);
        fieldsPanel.add(substanceFormPanel);
        fieldsPanel.add(recommendedMaterialForPPEPanel);

        JPanel sourcePanel = new JPanel();
        sourcePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sourcePanel.add(labelsPanel);
        sourcePanel.add(fieldsPanel);

        JPanel checkBoxPanel = new JPanel();
        // Five rows, one for each hazard flag checkbox added below.
        checkBoxPanel.setLayout(new GridLayout(5, 0, 0, 1));
        checkBoxPanel.add(standardPPE);
        checkBoxPanel.add(carcinogen);
        checkBoxPanel.add(skinSensitiser);
        checkBoxPanel.add(respiratorySensitiser);
        checkBoxPanel.add(riskToNewOrExpectantMothers);
        checkBoxPanel.setBorder(new EmptyBorder(10, 0, 0, 0));

        JPanel sieiCodePanel = new JPanel();
        sieiCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        sieiCodePanel.add(new JLabel("Skin:"));
        sieiCodePanel.add(skinCode);
        sieiCodePanel.add(new JLabel("      Inhalation:"));
        sieiCodePanel.add(inhalationCode);
        sieiCodePanel.add(new JLabel("      Eyes:"));
        sieiCodePanel.add(eyesCode);
        sieiCodePanel.add(new JLabel("      Ingestion:"));
        sieiCodePanel.add(ingestionCode);

        // The four route code boxes are grouped under a titled border drawn in Params.titleColour.
        TitledBorder sieiCodeTitledBorder = new TitledBorder(" SIEI Code ");
        sieiCodeTitledBorder.setTitleColor(Params.titleColour);
        sieiCodePanel.setBorder(new CompoundBorder(sieiCodeTitledBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel sieiCodeDetailsPanel = new JPanel();
        sieiCodeDetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        sieiCodeDetailsPanel.add(sieiCodePanel);
        sieiCodeDetailsPanel.setBorder(new EmptyBorder(30, 20, 0, 0));

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        centerPanel.add(checkBoxPanel);
        centerPanel.add(sieiCodeDetailsPanel);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(sourcePanel, BorderLayout.NORTH);
        topPanel.add(centerPanel, BorderLayout.SOUTH);

        JPanel healthSurveillanceDetailsPanel = new JPanel();
        healthSurveillanceDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        healthSurveillanceDetailsPanel.add(new javax.swing.JLabel("  Details: "));
        healthSurveillanceDetailsPanel.add(healthSurveillanceDetails);

        JPanel exposurePreventionDetailsPanel = new JPanel();
        exposurePreventionDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        exposurePreventionDetailsPanel.add(new javax.swing.JLabel("  Details: "));
        exposurePreventionDetailsPanel.add(exposurePreventionDetails);

        JPanel healthSurveillancePanel = new JPanel();
        // Two rows: the question checkbox above its details line.
        healthSurveillancePanel.setLayout(new GridLayout(2, 0, 0, 0));
        healthSurveillancePanel.add(healthSurveillanceReqd);
        healthSurveillancePanel.add(healthSurveillanceDetailsPanel);

        JPanel exposurePreventionPanel = new JPanel();
        exposurePreventionPanel.setLayout(new GridLayout(2, 0, 0, 0));
        exposurePreventionPanel.add(exposurePrevention);
        exposurePreventionPanel.add(exposurePreventionDetailsPanel);

        JPanel middlePanel = new JPanel();
        middlePanel.setLayout(new BorderLayout(0, 5));
        middlePanel.add(healthSurveillancePanel, BorderLayout.NORTH);
        middlePanel.add(exposurePreventionPanel, BorderLayout.SOUTH);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JLabel("Special assessment notes:"), BorderLayout.NORTH);
        // The scroll pane lets long notes scroll, while word wrapping keeps lines within the
        // width.
        notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
        notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(middlePanel, BorderLayout.NORTH);
        bottomPanel.add(notesPanel, BorderLayout.CENTER);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(0, 10));
        detailsPanel.add(topPanel, BorderLayout.NORTH);
        detailsPanel.add(bottomPanel, BorderLayout.CENTER);
        detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return detailsPanel;
    }

    // calls the parent's actionSave method by reflection
    private void actionSave() throws Exception {
        // With null parameter types and arguments, getMethod and invoke treat them as empty, so
        // this calls the owner's public no-argument actionSave. A failure inside that method
        // arrives as InvocationTargetException, and its cause is rethrown so callers see the
        // owner's own exception and message.
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method actionSaveMethod = parent.getClass().getMethod("actionSave",
                    parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    // calls the parent's previousRecord method by reflection
    private void previousRecord() throws Exception {
        // Same reflective pattern as actionSave(). An exception thrown by the owner's method is
        // unwrapped from InvocationTargetException and rethrown.
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord",
                    parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    // calls the parent's nextRecord method by reflection
    private void nextRecord() throws Exception {
        // Same reflective pattern as actionSave(), applied to the owner's nextRecord.
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord",
                    parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private String getSubstanceName(Long substanceID) {
        // Reverse lookup by position: the ID's index in substanceIDs picks the name. The ID must
        // be in the loaded list, because an unknown ID gives index -1 and elementAt then throws
        // ArrayIndexOutOfBoundsException.
        String substanceName = null;
        int i = substanceIDs.indexOf(substanceID);
        substanceName = substanceNames.elementAt(i);
        return substanceName;
    }

    private long getSubstanceID(String substanceName) {
        // Returns 0, the ID paired with the blank entry, when the name is not in the list. A blank
        // or unknown selection therefore yields 0.
        Long substanceID = new Long(0);
        int i = substanceNames.indexOf(substanceName);
        if (i >= 0) {
            substanceID = (Long) substanceIDs.elementAt(i);
        }
        return substanceID.longValue();
    }

    private void getSubstances() throws Exception {
        // Rebuilds both lists from tblSubstance sorted by name, after a 0 and blank pair that
        // stays at index 0. Names are trimmed, so lookups compare trimmed text, and a null name
        // stays null. An SQLException is wrapped in a plain Exception whose message carries the
        // SQL state and the database error code.
        substanceIDs.removeAllElements();
        substanceNames.removeAllElements();
        substanceIDs.addElement(new Long(0));
        substanceNames.addElement("");

        String query = " select ID," +
                "\t Name " +
                "from\t tblSubstance " +
                "order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                long substanceID = resultSet.getLong(1);
                String substanceName = resultSet.getString(2);
                if (substanceName != null) {
                    substanceName = substanceName.trim();
                }

                substanceIDs.addElement(new Long(substanceID));
                substanceNames.addElement(substanceName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }

        // The combo shows this same vector, so combo index i corresponds to substanceIDs index i.
        substance.setDataList(substanceNames);
        substance.setPreferredSize(new Dimension(400, 30));
    }

    private String getStageNumber(Long stageID) {
        String stageNumber = null;
        // Same positional rule as getSubstanceName(): the ID must be present in stageIDs, or
        // elementAt(-1) throws.
        int i = stageIDs.indexOf(stageID);
        stageNumber = (String) stageNumbers.elementAt(i);
        return stageNumber;
    }

    private String getStageName(Long stageID) {
        String stageName = null;
        // Uses the same index as getStageNumber(), so it returns the name loaded in the same row
        // of tblStage.
        int i = stageIDs.indexOf(stageID);
        stageName = (String) stageNames.elementAt(i);
        return stageName;
    }

    private long getStageID(String stageNumber) {
        // Returns 0 for the blank entry or for text not in stageNumbers. The match is exact on the
        // decimal string.
        Long stageID = new Long(0);
        int i = stageNumbers.indexOf(stageNumber);
        if (i >= 0) {
            stageID = (Long) stageIDs.elementAt(i);
        }
        return stageID.longValue();
    }

    private void getStages() throws Exception {
        // Fills three parallel lists from tblStage ordered by StageNumber, with the blank entry
        // first. Stage numbers are read as int and stored as text, so 7 becomes "7", and
        // getStageID must be given the decimal string shown in the combo.
        stageIDs.removeAllElements();
        stageNumbers.removeAllElements();
        stageNames.removeAllElements();
        stageIDs.addElement(new Long(0));
        stageNumbers.addElement("");
        stageNames.addElement("");

        String query = " select ID, " +
                "       StageNumber," +
                "\t Name " +
                "from\t tblStage " +
                "order by StageNumber";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                long stageID = resultSet.getLong(1);
                int stageNumber = resultSet.getInt(2);
                String stageName = resultSet.getString(3);
                if (stageName != null) {
                    stageName = stageName.trim();
                }

                stageIDs.addElement(new Long(stageID));
                stageNumbers.addElement(stageNumber + "");
                stageNames.addElement(stageName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }

        // The combo shows stageNumbers itself, so its indexes match stageIDs and stageNames.
        stageNumber.setDataList(stageNumbers);
        stageNumber.setPreferredSize(new Dimension(80, 30));
    }

    private String getUserName(String userID) {
        // A null ID is treated as the blank ID, which maps to the blank name at index 0. An ID not
        // in the list also gives "".
        String userName = "";
        if (userID == null) {
            userID = "";
        }
        int i = userIDs.indexOf(userID);
        if (i >= 0) {
            userName = userNames.elementAt(i);
        }
        return userName;
    }

    private String getUserID(String userName) {
        // Mirror of getUserName(). A null or unknown name yields "", the ID of the blank entry.
        String userID = "";
        if (userName == null) {
            userName = "";
        }
        int i = userNames.indexOf(userName);
        if (i >= 0) {
            userID = userIDs.elementAt(i);
        }
        return userID;
    }

    private void getUsers() throws Exception {
        // The assessedBy items are added one for one with userIDs and userNames, so the combo
        // index matches the list index. IDs and names are trimmed, and the leading blank entry
        // makes index 0 mean no assessor.
        assessedBy.removeAllItems();
        userIDs.removeAllElements();
        userNames.removeAllElements();
        assessedBy.addItem("");
        userIDs.addElement("");
        userNames.addElement("");

        String query = " select UserID," +
                "\t UserName " +
                "from\t tblUser " +
                "order by UserName";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);
                if (userID != null) {
                    userID = userID.trim();
                }
                if (userName != null) {
                    userName = userName.trim();
                }


                assessedBy.addItem(userName);
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }

        // Keeps the width the combo computed from its items but fixes the height at 21 pixels.
        assessedBy.setPreferredSize(new Dimension((int) assessedBy.getPreferredSize().getWidth(), 21));
    }

    /**
     * Raise the SIEI codes to at least the levels of a risk phrase
     * @param riskPhraseID the risk phrase ID
     * @throws Exception
     */
    public void checkSIEICode(Long riskPhraseID) throws Exception {
        // Reads the four route codes of one tblRiskPhrase row. For each route, the selection is
        // replaced only when the phrase's code ranks higher by Params.getSIEICodeLevel. For
        // example, if the phrase's skin code ranks 3 and the current skin selection ranks 1, the
        // skin box switches to the phrase's code, but at 1 against 3 nothing changes. Adding
        // phrases therefore never lowers a code, and a missing row changes nothing.
        String query = " select SkinCode," +
                "\t InhalationCode," +
                "\t EyesCode," +
                "\t IngestionCode " +
                "from   tblRiskPhrase " +
                "where  ID = " + riskPhraseID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                String skinCode = resultSet.getString(1);
                String inhalationCode = resultSet.getString(2);
                String eyesCode = resultSet.getString(3);
                String ingestionCode = resultSet.getString(4);

                // The locals shadow the combo fields of the same names, which is why the boxes are
                // reached through this.
                if (Params.getSIEICodeLevel(skinCode) > Params.getSIEICodeLevel((String) this.skinCode.getSelectedItem())) {
                    this.skinCode.setSelectedItem(skinCode);
                }

                if (Params.getSIEICodeLevel(inhalationCode) > Params.getSIEICodeLevel((String) this.inhalationCode.getSelectedItem())) {
                    this.inhalationCode.setSelectedItem(inhalationCode);
                }

                if (Params.getSIEICodeLevel(eyesCode) > Params.getSIEICodeLevel((String) this.eyesCode.getSelectedItem())) {
                    this.eyesCode.setSelectedItem(eyesCode);
                }

                if (Params.getSIEICodeLevel(ingestionCode) > Params.getSIEICodeLevel((String) this.ingestionCode.getSelectedItem())) {
                    this.ingestionCode.setSelectedItem(ingestionCode);
                }
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Archive a COSHH assessment
     */
    public void archive(){
       // Only unticks approval and unlocks the form. Nothing is written until save() runs, which
       // then stores ApprovedForUse as 'F'.
       approvedForUse.setSelected(false);
       setUpdateable(true);
    }
    
    /**
     * Clone a COSHH assessment
     */
    public void cloneAssessment() {
        // A zero ID means the next save() finds no row and inserts one under a fresh ID.
        assessmentID = 0;

        // The sub-panels are asked to clone their rows while the form still holds the source
        // assessment's values.
        riskPhrases.clonePhrases();
        safetyPhrases.clonePhrases();
        concentrations.cloneConcentrations();

        // The stage is reset to blank, so checkMand() makes the user pick a stage before the copy
        // can be saved.
        stageNumber.setSelectedIndex(0);

        approvedForUse.setSelected(false);
        setUpdateable(true);

        // With foundAssessment false, modified() compares against empty defaults, so the copied
        // values count as changes.
        foundAssessment = false;
    }

    /**
     * Set fields as updateable or not
     * @param updateable boolean
     */
    public void setUpdateable(boolean updateable) {
        // Text fields use setEditable, while combos, checkboxes and date pickers use setEnabled.
        // stageName is not touched because it is always read-only, and the previous and next
        // arrows are left alone, so navigation still works on a locked record. The four sub-panels
        // follow the same flag.
        substance.setEnabled(updateable);
        stageNumber.setEnabled(updateable);

        assessmentDate.setEnabled(updateable);
        assessedBy.setEnabled(updateable);
        provisional.setEnabled(updateable);
        approvedForUse.setEnabled(updateable);
        assessmentSource.setEditable(updateable);
        sdsDate.setEnabled(updateable);
        substanceForm.setEnabled(updateable);
        recommendedMaterialForPPE.setEditable(updateable);
        standardPPE.setEnabled(updateable);
        carcinogen.setEnabled(updateable);
        skinSensitiser.setEnabled(updateable);
        respiratorySensitiser.setEnabled(updateable);
        riskToNewOrExpectantMothers.setEnabled(updateable);
        skinCode.setEnabled(updateable);
        inhalationCode.setEnabled(updateable);
        eyesCode.setEnabled(updateable);
        ingestionCode.setEnabled(updateable);
        healthSurveillanceReqd.setEnabled(updateable);
        healthSurveillanceDetails.setEditable(updateable);
        exposurePrevention.setEnabled(updateable);
        exposurePreventionDetails.setEditable(updateable);
        notes.setEditable(updateable);

        hazardSymbols.setUpdateable(updateable);
        riskPhrases.setUpdateable(updateable);
        safetyPhrases.setUpdateable(updateable);
        concentrations.setUpdateable(updateable);
    }

    /**
     * Checks mandatory COSHH assessment fields
     * @throws Exception
     */
    public void checkMand() throws Exception {
        // The checks run in this order and stop at the first failure, which takes focus and throws
        // with its message. Index 0 is the blank entry in each list, so it means nothing was
        // chosen, and the date must give non-empty picker text.
        if (substance.getSelectedIndex() == 0) {
            substance.requestFocus();
            throw new Exception("Select a substance");
        }

        if (stageNumber.getSelectedIndex() == 0) {
            stageNumber.requestFocus();
            throw new Exception("Select a stage number");
        }

        if (assessmentDate.getSelectedDateAsText().equals("")) {
            assessmentDate.requestFocus();
            throw new Exception("Enter an assesment date");
        }

        if (assessedBy.getSelectedIndex() == 0) {
            assessedBy.requestFocus();
            throw new Exception("Select an assessor");
        }
    }

    /**
     * Initiate the COSHH assessment
     */
    public void init() {
        // The sub-panels initialise first, then the three lookup lists load. A load error is shown
        // but does not stop clear(), which selects index 0 in each combo and so relies on the
        // leading blank entry.
        riskPhrases.init();
        safetyPhrases.init();
        concentrations.init();
        try {
            getSubstances();
            getStages();
            getUsers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }

        clear();
        substance.requestFocus();
    }

    /**
     * Clear fields for a new COSHH assessment
     */
    public void clear() {
        // Resets everything to a new, unsaved assessment: ID 0, both arrows off, every combo at
        // index 0, both dates unset and all text empty.
        assessmentID = 0;
        previous.setEnabled(false);
        next.setEnabled(false);

        substance.setSelectedIndex(0);
        stageNumber.setSelectedIndex(0);
        stageName.setText("");
        assessmentDate.setSelectedDate(null);
        assessedBy.setSelectedIndex(0);
        provisional.setSelected(false);
        approvedForUse.setSelected(false);
        assessmentSource.setText("");
        sdsDate.setSelectedDate(null);
        substanceForm.setSelectedIndex(0);
        recommendedMaterialForPPE.setText("");
        standardPPE.setSelected(false);
        carcinogen.setSelected(false);
        skinSensitiser.setSelected(false);
        respiratorySensitiser.setSelected(false);
        riskToNewOrExpectantMothers.setSelected(false);
        skinCode.setSelectedIndex(0);
        inhalationCode.setSelectedIndex(0);
        eyesCode.setSelectedIndex(0);
        ingestionCode.setSelectedIndex(0);
        healthSurveillanceReqd.setSelected(false);
        healthSurveillanceDetails.setText("");
        exposurePrevention.setSelected(false);
        exposurePreventionDetails.setText("");
        notes.setText("");

        // The sub-panels are cleared as well, so none of them keeps rows from the previous
        // assessment.
        hazardSymbols.clear();
        riskPhrases.clear();
        safetyPhrases.clear();
        concentrations.clear();

        // With the flag off, modified() compares the screen against empty defaults until a find()
        // or save() succeeds.
        foundAssessment = false;
        substance.requestFocus();
    }

    /**
     * Find a COSHH assessment
     * @param assessmentID long
     * @throws Exception
     */
    public void find(long assessmentID,
            boolean enablePrevious,
            boolean enableNext) throws Exception {
        // clear() runs first because it zeroes assessmentID and disables both arrows. The ID and
        // arrow states are set after it, and only then does find() load the row.
        clear();
        this.assessmentID = assessmentID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }

    /**
     * Find a COSHH assessment
     * @throws Exception
     */
    public void find() throws Exception {
        // Starts as not found, so a missing row leaves modified() comparing against defaults and
        // leaves the sub-panels unloaded.
        foundAssessment = false;

        // Columns are read by position, 1 to 24, so this order must match the get calls below. The
        // same column list appears again in modified().
        String query = " select SubstanceID," +
                "        StageID," +
                "        AssessmentDate," +
                "        UserID," +
                "        Provisional," +
                "        ApprovedForUse," +
                "        AssessmentSource," +
                "        SDSDate," +
                "        SubstanceForm," +
                "        RecommendedMaterialForPPE," +
                "        StandardPPE," +
                "        Carcinogen," +
                "        SkinSensitiser," +
                "        RespiratorySensitiser," +
                "        RiskToNewOrExpectantMothers," +
                "\t SkinCode," +
                "\t InhalationCode," +
                "\t EyesCode," +
                "\t IngestionCode," +
                "\t HealthSurveillanceReqd," +
                "\t HealthSurveillanceDetails," +
                "\t ExposurePrevention," +
                "\t ExposurePreventionDetails," +
                "\t Notes " +
                "from\t tblAssessment " +
                "where\t ID = " + assessmentID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                long substanceID = resultSet.getLong(1);
                long stageID = resultSet.getLong(2);
                assessmentDate.setSelectedDate(resultSet.getDate(3));
                String assessedByUserID = resultSet.getString(4);
                // Locals such as provisional and substanceForm shadow the fields of the same
                // names, so the fields are reached through this further down.
                String provisional = resultSet.getString(5);
                String approvedForUse = resultSet.getString(6);
                assessmentSource.setText(resultSet.getString(7));
                sdsDate.setSelectedDate(resultSet.getDate(8));
                int substanceForm = resultSet.getInt(9);
                recommendedMaterialForPPE.setText(resultSet.getString(10));
                String standardPPE = resultSet.getString(11);
                String carcinogen = resultSet.getString(12);
                String skinSensitiser = resultSet.getString(13);
                String respiratorySensitiser = resultSet.getString(14);
                String riskToNewOrExpectantMothers = resultSet.getString(15);
                String skinCode = resultSet.getString(16);
                String inhalationCode = resultSet.getString(17);
                String eyesCode = resultSet.getString(18);
                String ingestionCode = resultSet.getString(19);
                String healthSurveillanceReqd = resultSet.getString(20);
                healthSurveillanceDetails.setText(resultSet.getString(21));
                String exposurePrevention = resultSet.getString(22);
                exposurePreventionDetails.setText(resultSet.getString(23));
                notes.setText(resultSet.getString(24));

                // Stored IDs are turned back into display text through the lookup lists. An ID
                // missing from the lists makes getSubstanceName or getStageNumber throw. An
                // unknown user ID becomes "", which selects the blank assessor.
                substance.setSelectedItem(getSubstanceName(new Long(substanceID)));
                stageNumber.setSelectedItem(getStageNumber(new Long(stageID)));
                stageName.setText(getStageName(new Long(stageID)));
                assessedBy.setSelectedItem(getUserName(assessedByUserID));

                // Text is trimmed after it is displayed, so an untouched record compares equal in
                // modified(), which trims the stored values the same way. For example, a stored
                // "Data sheet  " is shown as "Data sheet".
                if (!assessmentSource.getText().equals("")) {
                    assessmentSource.setText(assessmentSource.getText().trim());
                }
                if (!recommendedMaterialForPPE.getText().equals("")) {
                    recommendedMaterialForPPE.setText(recommendedMaterialForPPE.getText().trim());
                }
                if (!healthSurveillanceDetails.getText().equals("")) {
                    healthSurveillanceDetails.setText(healthSurveillanceDetails.getText().trim());
                }
                if (!exposurePreventionDetails.getText().equals("")) {
                    exposurePreventionDetails.setText(exposurePreventionDetails.getText().trim());
                }
                if (!notes.getText().equals("")) {
                    notes.setText(notes.getText().trim());
                }

                // The stored integer is used directly as an index into substanceForms, so 0 to 3
                // are the values these entries cover.
                this.substanceForm.setSelectedIndex(substanceForm);
                
                // Only the exact text "T" ticks a box. NULL, "F" or any other value leaves it
                // unticked.
                if (provisional != null && provisional.equals("T")) {
                    this.provisional.setSelected(true);
                }else{
                    this.provisional.setSelected(false);
                }

                if (approvedForUse != null && approvedForUse.equals("T")) {
                    this.approvedForUse.setSelected(true);
                }else{
                    this.approvedForUse.setSelected(false);
                }

                if (standardPPE != null && standardPPE.equals("T")) {
                    this.standardPPE.setSelected(true);
                }else{
                    this.standardPPE.setSelected(false);
                }

                if (carcinogen != null && carcinogen.equals("T")) {
                    this.carcinogen.setSelected(true);
                }else{
                    this.carcinogen.setSelected(false);
                }

                if (skinSensitiser != null && skinSensitiser.equals("T")) {
                    this.skinSensitiser.setSelected(true);
                }else{
                    this.skinSensitiser.setSelected(false);
                }

                if (respiratorySensitiser != null && respiratorySensitiser.equals("T")) {
                    this.respiratorySensitiser.setSelected(true);
                }else{
                    this.respiratorySensitiser.setSelected(false);
                }

                if (riskToNewOrExpectantMothers != null && riskToNewOrExpectantMothers.equals("T")) {
                    this.riskToNewOrExpectantMothers.setSelected(true);
                }else{
                    this.riskToNewOrExpectantMothers.setSelected(false);
                }

                if (healthSurveillanceReqd != null && healthSurveillanceReqd.equals("T")) {
                    this.healthSurveillanceReqd.setSelected(true);
                }else{
                    this.healthSurveillanceReqd.setSelected(false);
                }

                if (exposurePrevention != null && exposurePrevention.equals("T")) {
                    this.exposurePrevention.setSelected(true);
                }else{
                    this.exposurePrevention.setSelected(false);
                }

                // A NULL code leaves the box as it was, which is index 0 after clear() in the
                // three-argument path.
                if (skinCode != null) {
                    this.skinCode.setSelectedItem(skinCode);
                }
                
                if (inhalationCode != null) {
                    this.inhalationCode.setSelectedItem(inhalationCode);
                }
              
                if (eyesCode != null) {
                    this.eyesCode.setSelectedItem(eyesCode);
                }

                if (ingestionCode != null) {
                    this.ingestionCode.setSelectedItem(ingestionCode);
                }

                // Set only when the row exists. The child loads and the comparison in modified()
                // both depend on this flag.
                foundAssessment = true;
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }

        if (foundAssessment) {
            // Child data is loaded only for an existing row, using the same ID for the three
            // sub-panels and for the hazard symbol table.
            riskPhrases.find(assessmentID);
            safetyPhrases.find(assessmentID);
            concentrations.find(assessmentID);

            // Symbols are added in ascending ID order, so they reappear in the order they were
            // saved.
            query = " select HazardSymbolFile " +
                    "from   tblAssessmentHazardSymbol " +
                    "where  AssessmentID = " + assessmentID + " " +
                    "order by ID";
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()) {
                    String hazardSymbolFile = resultSet.getString(1);
                    if (hazardSymbolFile != null) {
                        hazardSymbolFile = hazardSymbolFile.trim();
                    }

                    hazardSymbols.add(hazardSymbolFile);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
            }
        }

        // The lock state follows the loaded approval flag, so an approved assessment opens
        // read-only.
        if (approvedForUse.isSelected()) {
            setUpdateable(false);
        } else {
            setUpdateable(true);
        }
        substance.requestFocus();
    }

    /**
     * New COSHH assessment
     */
    public void add() {
        try {
            // Prefills a new assessment with today's date. Any failure from
            // Params.getCurrentDate() is ignored and leaves the date unset.
            assessmentDate.setSelectedDate(Params.getCurrentDate().getTime());
        } catch (Exception e) {
            // do nothing
        }

        if (Params.securityEnabled) {
            // When security is on, the logged-in user's name is selected as assessor. A
            // non-editable JComboBox ignores a value that is not in its list, so an unknown name
            // leaves the selection unchanged.
            assessedBy.setSelectedItem(Params.userName);
        }
    }

    /**
     * Save a COSHH assessment
     * @return long the assessment ID
     * @throws Exception
     */
    public long save() throws Exception {
        // insert starts true and becomes false only when a row with the current ID exists. The ID
        // of 0 left by clear() or cloneAssessment() therefore leads to an insert unless a row with
        // ID 0 exists.
        boolean insert = true;
        try {
            // Validation runs before any database access, so an incomplete form throws without
            // touching the tables.
            checkMand();
        } catch (Exception me) {
            throw me;
        }

        String select = "select 0 from tblAssessment where ID = " + assessmentID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(select);
            if (resultSet.next()) {
                insert = false;
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }

        // This local LightDateField shadows the picker field. It takes the picker's date and
        // converts it into the database form returned by getDBDate(), using the Params date
        // settings.
        LightDateField assessmentDate = new LightDateField();
        assessmentDate.setDisplayFormat(Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
        assessmentDate.setDate(this.assessmentDate.getSelectedDate());

        // Optional values start as Java null, and string concatenation turns null into the SQL
        // keyword null. For example, with no assessor the statement contains ",null," for UserID,
        // while a chosen assessor gives a quoted ID passed through SQLStringFormat.
        String userID = null;
        if (assessedBy.getSelectedIndex() > 0) {
            userID = "'" + StringManager.SQLStringFormat(getUserID((String) assessedBy.getSelectedItem())) + "'";
        }

        String assessmentSource = null;
        if (!this.assessmentSource.getText().equals("")) {
            assessmentSource = "'" + StringManager.SQLStringFormat(this.assessmentSource.getText()) + "'";
        }

        String recommendedMaterialForPPE = null;
        if (!this.recommendedMaterialForPPE.getText().equals("")) {
            recommendedMaterialForPPE = "'" + StringManager.SQLStringFormat(this.recommendedMaterialForPPE.getText()) + "'";
        }

        String notes = null;
        if (!this.notes.getText().equals("")) {
            notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
        }

        LightDateField sdsDate = new LightDateField();
        sdsDate.setDisplayFormat(Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
        sdsDate.setDate(this.sdsDate.getSelectedDate());

        // Flags default to 'F' and switch to 'T' when ticked, matching the "T" test used by find()
        // and modified().
        String provisional = "'F'";
        String approvedForUse = "'F'";
        String standardPPE = "'F'";
        String carcinogen = "'F'";
        String skinSensitiser = "'F'";
        String respiratorySensitiser = "'F'";
        String riskToNewOrExpectantMothers = "'F'";
        String skinCode = null;
        String inhalationCode = null;
        String eyesCode = null;
        String ingestionCode = null;
        String healthSurveillanceReqd = "'F'";
        if (this.healthSurveillanceReqd.isSelected()) {
            healthSurveillanceReqd = "'T'";
        }

        String healthSurveillanceDetails = null;
        if (!this.healthSurveillanceDetails.getText().equals("")) {
            healthSurveillanceDetails = "'" + StringManager.SQLStringFormat(this.healthSurveillanceDetails.getText()) + "'";
        }

        String exposurePrevention = "'F'";
        if (this.exposurePrevention.isSelected()) {
            exposurePrevention = "'T'";
        }

        String exposurePreventionDetails = null;
        if (!this.exposurePreventionDetails.getText().equals("")) {
            exposurePreventionDetails = "'" + StringManager.SQLStringFormat(this.exposurePreventionDetails.getText()) + "'";
        }

        if (this.provisional.isSelected()) {
            provisional = "'T'";
        }

        if (this.approvedForUse.isSelected()) {
            approvedForUse = "'T'";
        }

        if (this.standardPPE.isSelected()) {
            standardPPE = "'T'";
        }

        if (this.carcinogen.isSelected()) {
            carcinogen = "'T'";
        }

        if (this.skinSensitiser.isSelected()) {
            skinSensitiser = "'T'";
        }

        if (this.respiratorySensitiser.isSelected()) {
            respiratorySensitiser = "'T'";
        }

        if (this.riskToNewOrExpectantMothers.isSelected()) {
            riskToNewOrExpectantMothers = "'T'";
        }

        // Index 0 of a code box saves as NULL, and any other selection is quoted exactly as shown.
        if (this.skinCode.getSelectedIndex() > 0) {
            skinCode = "'" + (String) this.skinCode.getSelectedItem() + "'";
        }

        if (this.inhalationCode.getSelectedIndex() > 0) {
            inhalationCode = "'" + (String) this.inhalationCode.getSelectedItem() + "'";
        }

        if (this.eyesCode.getSelectedIndex() > 0) {
            eyesCode = "'" + (String) this.eyesCode.getSelectedItem() + "'";
        }

        if (this.ingestionCode.getSelectedIndex() > 0) {
            ingestionCode = "'" + (String) this.ingestionCode.getSelectedItem() + "'";
        }

        String saveStatement = "";
        if (insert) {
            try {
                // A new ID is taken only on insert and stored in assessmentID before the statement
                // is built, so the row and the sub-panel saves below share it.
                assessmentID = IDGenerator.getID("tblAssessment", "ID");
            } catch (Exception ex) {
                throw ex;
            }

            // The column list and the values list must stay in the same order. SubstanceForm takes
            // the combo index, and substance and stage go through the reverse lookups, which give
            // 0 for a blank choice.
            saveStatement = " insert into tblAssessment" +
                    "\t(ID," +
                    "\t SubstanceID," +
                    "    StageID," +
                    "    AssessmentDate," +
                    "    UserID," +
                    "    Provisional," +
                    "    ApprovedForUse," +
                    "    AssessmentSource," +
                    "    SDSDate," +
                    "    SubstanceForm," +
                    "    RecommendedMaterialForPPE," +
                    "    StandardPPE," +
                    "    Carcinogen," +
                    "    SkinSensitiser," +
                    "    RespiratorySensitiser," +
                    "    RiskToNewOrExpectantMothers," +
                    "\t SkinCode," +
                    "\t InhalationCode," +
                    "\t EyesCode," +
                    "\t IngestionCode," +
                    "\t HealthSurveillanceReqd," +
                    "\t HealthSurveillanceDetails," +
                    "\t ExposurePrevention," +
                    "\t ExposurePreventionDetails," +
                    "    Notes) " +
                    "values (" +
                    assessmentID + "," +
                    getSubstanceID((String) substance.getSelectedItem()) + "," +
                    getStageID((String) stageNumber.getSelectedItem()) + "," +
                    assessmentDate.getDBDate() + "," +
                    userID + "," +
                    provisional + "," +
                    approvedForUse + "," +
                    assessmentSource + "," +
                    sdsDate.getDBDate() + "," +
                    substanceForm.getSelectedIndex() + "," +
                    recommendedMaterialForPPE + "," +
                    standardPPE + "," +
                    carcinogen + "," +
                    skinSensitiser + "," +
                    respiratorySensitiser + "," +
                    riskToNewOrExpectantMothers + "," +
                    skinCode + "," +
                    inhalationCode + "," +
                    eyesCode + "," +
                    ingestionCode + "," +
                    healthSurveillanceReqd + "," +
                    healthSurveillanceDetails + "," +
                    exposurePrevention + "," +
                    exposurePreventionDetails + "," +
                    notes + ")";
        } else {
            // Rewrites every column of the existing row with the current screen values. The ID
            // itself is never changed.
            saveStatement = " update tblAssessment set" +
                    "    SubstanceID = " + getSubstanceID((String) substance.getSelectedItem()) + "," +
                    "        StageID = " + getStageID((String) stageNumber.getSelectedItem()) + "," +
                    "        AssessmentDate = " + assessmentDate.getDBDate() + "," +
                    "        UserID = " + userID + "," +
                    "        Provisional = " + provisional + "," +
                    "        ApprovedForUse = " + approvedForUse + "," +
                    "        AssessmentSource = " + assessmentSource + "," +
                    "        SDSDate = " + sdsDate.getDBDate() + "," +
                    "        SubstanceForm = " + substanceForm.getSelectedIndex() + "," +
                    "        RecommendedMaterialForPPE = " + recommendedMaterialForPPE + "," +
                    "        StandardPPE = " + standardPPE + "," +
                    "        Carcinogen = " + carcinogen + "," +
                    "        SkinSensitiser = " + skinSensitiser + "," +
                    "        RespiratorySensitiser = " + respiratorySensitiser + "," +
                    "        RiskToNewOrExpectantMothers = " + riskToNewOrExpectantMothers + "," +
                    "\t     SkinCode = " + skinCode + "," +
                    "\t     InhalationCode = " + inhalationCode + "," +
                    "\t     EyesCode = " + eyesCode + "," +
                    "\t     IngestionCode = " + ingestionCode + "," +
                    "\t     HealthSurveillanceReqd = " + healthSurveillanceReqd + "," +
                    "\t     HealthSurveillanceDetails = " + healthSurveillanceDetails + "," +
                    "\t     ExposurePrevention = " + exposurePrevention + "," +
                    "\t     ExposurePreventionDetails = " + exposurePreventionDetails + "," +
                    "        Notes = " + notes + " " +
                    "where  ID = " + assessmentID;
        }

        try {
            // The main row is written before the symbol, phrase and concentration saves, each of
            // which receives the same ID. An SQLException at any step is wrapped with its state
            // and code, and the later steps are skipped.
            Params.db_statement.executeUpdate(saveStatement);
            hazardSymbols.save(assessmentID);
            riskPhrases.save(assessmentID);
            safetyPhrases.save(assessmentID);
            concentrations.save(assessmentID);
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            throw ex;
        }

        // After a successful save the form counts as loaded, so modified() compares it with the
        // row just written.
        foundAssessment = true;
        return assessmentID;
    }

    /**
     * Check if the COSHH assessment is modified
     * @return boolean
     */
    public boolean modified() {
        // Starts from defaults that match a cleared form: zero IDs, empty text, unticked flags and
        // form index 0. When foundAssessment is true these are overwritten from the stored row.
        // Otherwise the screen is compared with the defaults, so any entry on a new form counts as
        // a change.
        boolean modifiedFlag = false;
        long substanceID = 0;
        long stageID = 0;
        // Stored dates and on-screen dates both go through LightDateField with the same Params
        // settings, so they are compared as formatted text rather than as Date objects.
        LightDateField assessmentDate = new LightDateField();
        String assessedByUserID = "";
        boolean provisional = false;
        boolean approvedForUse = false;
        String assessmentSource = "";
        LightDateField sdsDate = new LightDateField();
        int substanceForm = 0;
        String recommendedMaterialForPPE = "";
        boolean standardPPE = false;
        boolean carcinogen = false;
        boolean skinSensitiser = false;
        boolean respiratorySensitiser = false;
        boolean riskToNewOrExpectantMothers = false;
        String skinCode = "";
        String inhalationCode = "";
        String eyesCode = "";
        String ingestionCode = "";
        boolean healthSurveillanceReqd = false;
        String healthSurveillanceDetails = "";
        boolean exposurePrevention = false;
        String exposurePreventionDetails = "";
        String notes = "";

        assessmentDate.setDisplayFormat(Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
        sdsDate.setDisplayFormat(Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);

        LightDateField assessmentDt = new LightDateField();
        assessmentDt.setDisplayFormat(Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
        assessmentDt.setDate(this.assessmentDate.getSelectedDate());

        LightDateField sdsDt = new LightDateField();
        sdsDt.setDisplayFormat(Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
        sdsDt.setDate(this.sdsDate.getSelectedDate());

        if (foundAssessment) {
            // Same 24 columns in the same order as find(), read by position.
            String query = " select SubstanceID," +
                    "        StageID," +
                    "        AssessmentDate," +
                    "        UserID," +
                    "        Provisional," +
                    "        ApprovedForUse," +
                    "        AssessmentSource," +
                    "        SDSDate," +
                    "        SubstanceForm," +
                    "        RecommendedMaterialForPPE," +
                    "        StandardPPE," +
                    "        Carcinogen," +
                    "        SkinSensitiser," +
                    "        RespiratorySensitiser," +
                    "        RiskToNewOrExpectantMothers," +
                    "        SkinCode," +
                    "        InhalationCode," +
                    "        EyesCode," +
                    "        IngestionCode," +
                    "        HealthSurveillanceReqd," +
                    "        HealthSurveillanceDetails," +
                    "        ExposurePrevention," +
                    "        ExposurePreventionDetails," +
                    "        Notes " +
                    "from   tblAssessment " +
                    "where  ID = " + assessmentID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    substanceID = resultSet.getLong(1);
                    stageID = resultSet.getLong(2);
                    assessmentDate.setDate(resultSet.getDate(3));
                    assessedByUserID = resultSet.getString(4);
                    String provisionalStr = resultSet.getString(5);
                    String approvedForUseStr = resultSet.getString(6);
                    assessmentSource = resultSet.getString(7);
                    sdsDate.setDate(resultSet.getDate(8));
                    substanceForm = resultSet.getInt(9);
                    recommendedMaterialForPPE = resultSet.getString(10);
                    String standardPPEStr = resultSet.getString(11);
                    String carcinogenStr = resultSet.getString(12);
                    String skinSensitiserStr = resultSet.getString(13);
                    String respiratorySensitiserStr = resultSet.getString(14);
                    String riskToNewOrExpectantMothersStr = resultSet.getString(15);
                    skinCode = resultSet.getString(16);
                    inhalationCode = resultSet.getString(17);
                    eyesCode = resultSet.getString(18);
                    ingestionCode = resultSet.getString(19);
                    String healthSurveillanceReqdStr = resultSet.getString(20);
                    healthSurveillanceDetails = resultSet.getString(21);
                    String exposurePreventionStr = resultSet.getString(22);
                    exposurePreventionDetails = resultSet.getString(23);
                    notes = resultSet.getString(24);

                    // NULL columns become "" and text is trimmed, matching how find() displays
                    // them, so an untouched record compares equal.
                    if (assessedByUserID != null) {
                        assessedByUserID = assessedByUserID.trim();
                    } else {
                        assessedByUserID = "";
                    }

                    if (assessmentSource != null) {
                        assessmentSource = assessmentSource.trim();
                    } else {
                        assessmentSource = "";
                    }

                    if (recommendedMaterialForPPE != null) {
                        recommendedMaterialForPPE = recommendedMaterialForPPE.trim();
                    } else {
                        recommendedMaterialForPPE = "";
                    }

                    if (skinCode != null) {
                        skinCode = skinCode.trim();
                    } else {
                        skinCode = "";
                    }

                    if (inhalationCode != null) {
                        inhalationCode = inhalationCode.trim();
                    } else {
                        inhalationCode = "";
                    }

                    if (eyesCode != null) {
                        eyesCode = eyesCode.trim();
                    } else {
                        eyesCode = "";
                    }

                    if (ingestionCode != null) {
                        ingestionCode = ingestionCode.trim();
                    } else {
                        ingestionCode = "";
                    }

                    if (healthSurveillanceDetails != null) {
                        healthSurveillanceDetails = healthSurveillanceDetails.trim();
                    } else {
                        healthSurveillanceDetails = "";
                    }

                    if (exposurePreventionDetails != null) {
                        exposurePreventionDetails = exposurePreventionDetails.trim();
                    } else {
                        exposurePreventionDetails = "";
                    }

                    if (notes != null) {
                        notes = notes.trim();
                    } else {
                        notes = "";
                    }

                    if (provisionalStr != null && provisionalStr.equals("T")) {
                        provisional = true;
                    }

                    if (approvedForUseStr != null && approvedForUseStr.equals("T")) {
                        approvedForUse = true;
                    }

                    if (standardPPEStr != null && standardPPEStr.equals("T")) {
                        standardPPE = true;
                    }

                    if (carcinogenStr != null && carcinogenStr.equals("T")) {
                        carcinogen = true;
                    }

                    if (skinSensitiserStr != null && skinSensitiserStr.equals("T")) {
                        skinSensitiser = true;
                    }

                    if (respiratorySensitiserStr != null && respiratorySensitiserStr.equals("T")) {
                        respiratorySensitiser = true;
                    }

                    if (riskToNewOrExpectantMothersStr != null && riskToNewOrExpectantMothersStr.equals("T")) {
                        riskToNewOrExpectantMothers = true;
                    }

                    if (healthSurveillanceReqdStr != null && healthSurveillanceReqdStr.equals("T")) {
                        healthSurveillanceReqd = true;
                    }

                    if (exposurePreventionStr != null && exposurePreventionStr.equals("T")) {
                        exposurePrevention = true;
                    }
                }
                resultSet.close();
            } catch (Exception ex) {
                // Any failure while reading the stored row, including a database error, makes this
                // method report "modified". Callers that prompt before discarding changes will
                // then ask before the edits go.
                return true;
            }
        }

        // Every field is compared even after a difference has been found. The result is the OR of
        // all the checks, including each sub-panel's own modified().
        if (substanceID != getSubstanceID((String) substance.getSelectedItem())) {
            modifiedFlag = true;
        }

        if (stageID != getStageID((String) stageNumber.getSelectedItem())) {
            modifiedFlag = true;
        }

        if (!assessmentDate.getText().equals(assessmentDt.getText())) {
            modifiedFlag = true;
        }
        // The selected name is mapped back to an ID. The blank assessor maps to "", which equals a
        // NULL UserID after the normalising above.
        if (!assessedByUserID.equals((String) getUserID((String) assessedBy.getSelectedItem()))) {
            modifiedFlag = true;
        }
        if (provisional != this.provisional.isSelected()) {
            modifiedFlag = true;
        }
        if (approvedForUse != this.approvedForUse.isSelected()) {
            modifiedFlag = true;
        }
        if (!assessmentSource.equals(this.assessmentSource.getText())) {
            modifiedFlag = true;
        }
        if (!sdsDate.getText().equals(sdsDt.getText())) {
            modifiedFlag = true;
        }
        if (substanceForm != this.substanceForm.getSelectedIndex()) {
            modifiedFlag = true;
        }
        if (!recommendedMaterialForPPE.equals(this.recommendedMaterialForPPE.getText())) {
            modifiedFlag = true;
        }
        if (standardPPE != this.standardPPE.isSelected()) {
            modifiedFlag = true;
        }
        if (carcinogen != this.carcinogen.isSelected()) {
            modifiedFlag = true;
        }
        if (skinSensitiser != this.skinSensitiser.isSelected()) {
            modifiedFlag = true;
        }
        if (respiratorySensitiser != this.respiratorySensitiser.isSelected()) {
            modifiedFlag = true;
        }
        if (riskToNewOrExpectantMothers != this.riskToNewOrExpectantMothers.isSelected()) {
            modifiedFlag = true;
        }
        // Codes are compared as text with the selected item, and a NULL stored code was already
        // turned into "" above.
        if (!skinCode.equals((String) this.skinCode.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (!inhalationCode.equals((String) this.inhalationCode.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (!eyesCode.equals((String) this.eyesCode.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (!ingestionCode.equals((String) this.ingestionCode.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (healthSurveillanceReqd != this.healthSurveillanceReqd.isSelected()) {
            modifiedFlag = true;
        }
        if (!healthSurveillanceDetails.equals(this.healthSurveillanceDetails.getText())) {
            modifiedFlag = true;
        }
        if (exposurePrevention != this.exposurePrevention.isSelected()) {
            modifiedFlag = true;
        }
        if (!exposurePreventionDetails.equals(this.exposurePreventionDetails.getText())) {
            modifiedFlag = true;
        }
        if (!notes.equals(this.notes.getText())) {
            modifiedFlag = true;
        }
        // The four sub-panels report their own changes, so an edit made only on another tab also
        // marks the assessment as modified.
        if (hazardSymbols.modified()) {
            modifiedFlag = true;
        }
        if (riskPhrases.modified()) {
            modifiedFlag = true;
        }
        if (safetyPhrases.modified()) {
            modifiedFlag = true;
        }
        if (concentrations.modified()) {
            modifiedFlag = true;
        }

        return modifiedFlag;
    }

    /**
     * Add a key listener for the assessment frame
     * @param l the key listener
     */
    public void addKeyListener(KeyListener l) {
        // Overrides JPanel's version to attach the listener to each input field and to the three
        // statement and concentration sub-panels, rather than to this panel, so keys typed in
        // those fields reach it.
        substance.addKeyListener(l);
        stageNumber.addKeyListener(l);
        stageName.addKeyListener(l);
        assessmentDate.addKeyListener(l);
        assessedBy.addKeyListener(l);
        provisional.addKeyListener(l);
        approvedForUse.addKeyListener(l);
        assessmentSource.addKeyListener(l);
        sdsDate.addKeyListener(l);
        substanceForm.addKeyListener(l);
        recommendedMaterialForPPE.addKeyListener(l);
        standardPPE.addKeyListener(l);
        carcinogen.addKeyListener(l);
        skinSensitiser.addKeyListener(l);
        respiratorySensitiser.addKeyListener(l);
        riskToNewOrExpectantMothers.addKeyListener(l);
        skinCode.addKeyListener(l);
        inhalationCode.addKeyListener(l);
        eyesCode.addKeyListener(l);
        ingestionCode.addKeyListener(l);
        healthSurveillanceReqd.addKeyListener(l);
        healthSurveillanceDetails.addKeyListener(l);
        exposurePrevention.addKeyListener(l);
        exposurePreventionDetails.addKeyListener(l);
        notes.addKeyListener(l);
        riskPhrases.addKeyListener(l);
        safetyPhrases.addKeyListener(l);
        concentrations.addKeyListener(l);
    }

    /**
     * Delete an assessment
     * @param assessmentID long
     * @throws Exception
     */
    public static void deleteAssessment(long assessmentID) throws Exception {
        String query = "";
        String delete = "";

        try {
            // Child rows in the four link tables are deleted first, then the tblAssessment row.
            // Each statement runs in turn, and an SQLException stops the sequence and is rethrown
            // with its state and code.
            delete = " delete from tblAssessmentRiskPhrase " +
                    "where  AssessmentID = " + assessmentID;
            Params.db_statement.executeUpdate(delete);

            delete = " delete from tblAssessmentSafetyPhrase " +
                    "where  AssessmentID = " + assessmentID;
            Params.db_statement.executeUpdate(delete);

            delete = " delete from tblAssessmentOELSubstance " +
                    "where  AssessmentID = " + assessmentID;
            Params.db_statement.executeUpdate(delete);

            delete = " delete from tblAssessmentHazardSymbol " +
                    "where  AssessmentID = " + assessmentID;
            Params.db_statement.executeUpdate(delete);

            delete = " delete from tblAssessment " +
                    "where  ID = " + assessmentID;
            Params.db_statement.executeUpdate(delete);

        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Take the focus back after a dialog has closed
     */
    public void dialogClosed() {
        // Returns focus to this panel once a dialog opened from it has closed.
        requestFocus();
    }

    public long getAssessmentID() {
        return assessmentID;
    }

    public String getSubstanceName() {
        return (String) substance.getSelectedItem();
    }

    public Integer getStageNumber() {
        // Parses the selected stage text. The blank entry makes parseInt throw
        // NumberFormatException, so call this only after a stage has been chosen.
        return Integer.parseInt((String) stageNumber.getSelectedItem());
    }

    public String getStageName() {
        return stageName.getText();
    }

    public boolean getApprovedForUse() {
        return approvedForUse.isSelected();
    }

    public String getSkinCode() {
        // Returns the selected code text as shown, which may be the index-0 entry that save()
        // stores as NULL.
        return (String) skinCode.getSelectedItem();
    }

    public String getInhalationCode() {
        return (String) inhalationCode.getSelectedItem();
    }

    public String getEyesCode() {
        return (String) eyesCode.getSelectedItem();
    }

    public String getIngestionCode() {
        return (String) ingestionCode.getSelectedItem();
    }

    public String getNotes() {
        return notes.getText();
    }

    public String getRecommendedMaterialForPPE() {
        return recommendedMaterialForPPE.getText();
    }

    public boolean getStandardPPE() {
        return standardPPE.isSelected();
    }

    public boolean getCarcinogen() {
        return carcinogen.isSelected();
    }

    public boolean getSkinSensitiser() {
        return skinSensitiser.isSelected();
    }

    public boolean getRespiratorySensitiser() {
        return respiratorySensitiser.isSelected();
    }

    public boolean getRiskToNewOrExpectantMothers() {
        return riskToNewOrExpectantMothers.isSelected();
    }

    public void print() throws Exception {
        // Saves through the owner first, so the report reads the stored row, and a failed save
        // stops before the report runs. assessmentID is narrowed to int for the report call.
        actionSave();
        Params.crystalReport.runAssessmentReport((int) assessmentID, 1, "");
    }
}
