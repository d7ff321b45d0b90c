/*
 * Shows, read-only, a substance's approved assessment for a chosen stage and the protective
 * equipment advice for a chosen workplace and activity, all read from the database through
 * Params.db_statement. init loads four lookup lists (substances with their aliases, stages,
 * workplaces and activities), each backed by parallel ID and name vectors whose slot 0 is a blank
 * entry meaning nothing selected, and then clears the form. Each combo box listener compares the
 * selected index with a stored current index and, on a change, runs substanceChanged,
 * stageChanged, workplaceChanged or activityChanged. Those handlers rebuild dependent lists, try
 * to keep earlier choices, and then refresh the assessment and the PPE display. findPPE reads the
 * SIEI code fields that findAssessment fills, so the assessment is always refreshed before the PPE
 * lookup. print hands the displayed state to the report object held in Params.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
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
 * Swing panel laid out as a header (substance, stage number, stage name and aliases) above a tab
 * pane. The Details tab holds the SIEI assessment and the workplace/activity advice. The second
 * tab holds an embedded Assessment panel.
 */
@SuppressWarnings("serial")
class Advice extends JPanel {

    private Object parent;
    /**
     * Owner window for every error dialog, and passed to each child panel built in the
     * constructor.
     */
    private JFrame parentFrame;

    /**
     * Strict, editable combo whose data list is substanceNames, so it offers substance names and
     * alias names alike; index 0 is the blank entry.
     */
    private AutoCompleteComboBox substance = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Lists stage numbers as strings from stageNumbers; the list is narrowed to stages assessed
     * for the selected substance whenever getStages runs.
     */
    private AutoCompleteComboBox stageNumber = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Read-only; stageChanged fills it from stageNames, and substanceChanged restores it when the
     * earlier stage stays valid.
     */
    private TextField stageName = new TextField(12);
    /**
     * Read-only; substanceChanged fills it with the selected substance's aliases joined by ", ".
     */
    private TextArea substanceAlias = new TextArea(2,62);

    /**
     * Read-only SIEI code fields copied from the loaded assessment; findPPE also reads them back
     * to decide which routes have advice and to build the element names.
     */
    private TextField skinCode = new TextField(2);
    private TextField inhalationCode = new TextField(2);
    private TextField eyesCode = new TextField(2);
    private TextField ingestionCode = new TextField(2);
    /**
     * Built in the constructor rather than here because it needs parentFrame; findAssessment
     * refills it from tblAssessmentHazardSymbol.
     */
    private HazardSymbolPanel hazardSymbols;
    private TextArea notes = new TextArea(3,3);

    /**
     * Workplace and activity choices drive the PPE lookup; the activity list depends on the
     * selected workplace and is rebuilt by workplaceChanged.
     */
    private AutoCompleteComboBox workplace = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox activity = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Read-only advice text for each route of exposure; findPPE fills each one from the
     * element-name column of the matching tblPPE row.
     */
    private TextArea skinPPE = new TextArea(2,35);
    private TextArea inhalationPPE = new TextArea(2,35);
    private TextArea eyesPPE = new TextArea(2,35);
    private TextArea ingestionPPE = new TextArea(2,35);

    /**
     * ID of the tblPPE row found for each route, used to select pictograms and passed to the
     * report; 0 means no row was found or the route was cleared.
     */
    private long skinPPEID = 0;
    private long inhalationPPEID = 0;
    private long eyesPPEID = 0;
    private long ingestionPPEID = 0;

    /**
     * Per-route element name, built as the SIEI code text followed by the rating, for example code
     * "X" with rating 2 gives "X2". It names the tblPPE column to read and the ElementName of the
     * pictograms. clearPPE and clear reset it to null, and print turns null into "".
     */
    private String skinPPEElementName = null;
    private String inhalationPPEElementName = null;
    private String eyesPPEElementName = null;
    private String ingestionPPEElementName = null;

    /**
     * Pictogram panels, created in the constructor with parentFrame, shown to the right of each
     * PPE text area; findPPE refills them per route.
     */
    private PictogramPanel skinPictograms;
    private PictogramPanel inhalationPictograms;
    private PictogramPanel eyesPictograms;
    private PictogramPanel ingestionPictograms;

    /**
     * Read-only; findAssessment copies the assessment's recommended PPE material into it.
     */
    private TextField recommendedMaterialForPPE = new TextField(40);

    /**
     * Embedded Assessment panel made non-updateable in the constructor. findAssessment loads an
     * assessment into it and reads the codes, notes and material back out; print also reads its ID
     * and flag getters.
     */
    private Assessment assessmentDetails;

    /**
     * Parallel lists: substanceIDs[i] is the substance ID for substanceNames[i], and an alias
     * entry carries the ID of its substance. Slot 0 is 0 and "" to match the blank combo entry.
     */
    private Vector<Long> substanceIDs = new Vector<Long>();
    private Vector<String> substanceNames = new Vector<String>();
    /**
     * Three parallel stage lists indexed alike, with slot 0 holding 0, "" and "".
     */
    private Vector<Long> stageIDs = new Vector<Long>();
    private Vector<String> stageNumbers = new Vector<String>();
    private Vector<String> stageNames = new Vector<String>();
    /**
     * Parallel workplace and activity ID/name lists, each with the blank slot 0 pairing ID 0 with
     * "".
     */
    private Vector<Long> workplaceIDs = new Vector<Long>();
    private Vector<String> workplaceNames = new Vector<String>();
    private Vector<Long> activityIDs = new Vector<Long>();
    private Vector<String> activityNames = new Vector<String>();

    /**
     * Index each listener last acted on. A handler runs only when the combo's index differs from
     * it, so an action event and a focus-lost event for the same choice do not both run the
     * handler. substanceChanged sets these before it selects items itself, so those selections do
     * not retrigger the handlers.
     */
    private int currentSubstanceIndex = 0;
    private int currentStageNumberIndex = 0;
    private int currentWorkplaceIndex = 0;
    private int currentActivityIndex = 0;
    
    /**
     * When true and a substance is chosen, getWorkplaces and getActivities list only workplaces
     * and activities linked to that substance in tblSubstanceWorkplaceActivity; otherwise they
     * list all of them, or activities by workplace alone.
     */
    private boolean filterWorkplaceActivity = false;

    /**
     * Child panels that need parentFrame are created before setupPanel, because setupPanel places
     * them in the layout. No data is loaded here; init must be called to fill the lists.
     */
    Advice (Object parent,JFrame parentFrame) {

        this.parent = parent;
        this.parentFrame = parentFrame;
        hazardSymbols = new HazardSymbolPanel(this.parentFrame);
        // The Assessment gets this panel as its parent and is then made non-updateable, so the
        // second tab only displays data.
        assessmentDetails = new Assessment(this,this.parentFrame,false);
        assessmentDetails.setUpdateable(false);
        skinPictograms = new PictogramPanel(this.parentFrame,false);
        inhalationPictograms = new PictogramPanel(this.parentFrame,false);
        eyesPictograms = new PictogramPanel(this.parentFrame,false);
        ingestionPictograms = new PictogramPanel(this.parentFrame,false);
        setupPanel();
    }

    /**
     * Builds the header rows and the tab pane; the Details tab content comes from detailsPanel().
     */
    @SuppressWarnings("unchecked")
	private void setupPanel(){

        substance.setEditable(true);
        substance.setBackground(Color.white);
        substance.getAutoTextFieldEditor().setForeground(Params.titleColour);
        substance.setFont(substance.getFont().deriveFont(Font.PLAIN,20));
        substance.setStrict(true);
        // Action events from the substance combo run substanceChanged only when the index moved.
        // Any exception becomes an error dialog, so a database failure leaves the rest of the form
        // as it was when the error struck.
        substance.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                if (substance.getSelectedIndex() != currentSubstanceIndex){
                    currentSubstanceIndex = substance.getSelectedIndex();
                    try {
                        substanceChanged();
                    }
                    catch (Exception ex){
                    	JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } );
        // Covers text typed into the editor and committed by leaving the field. The same index
        // check keeps this and the action listener from both running substanceChanged for one
        // choice.
        substance.getEditor().getEditorComponent().addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent fe){
                if (substance.getSelectedIndex() != currentSubstanceIndex){
                    currentSubstanceIndex = substance.getSelectedIndex();
                    try {
                        substanceChanged();
                    }
                    catch (Exception ex){
                    	JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // Stage number combo gets the same styling, strict matching and paired action/focus
        // listeners as the substance combo, calling stageChanged.
        stageNumber.setEditable(true);
        stageNumber.setBackground(Color.white);
        stageNumber.getAutoTextFieldEditor().setForeground(Params.titleColour);
        stageNumber.setFont(stageNumber.getFont().deriveFont(Font.PLAIN,20));
        stageNumber.setStrict(true);
        stageNumber.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                if (stageNumber.getSelectedIndex() != currentStageNumberIndex){
                    currentStageNumberIndex = stageNumber.getSelectedIndex();
                    try {
                        stageChanged();
                    }
                    catch (Exception ex){
                    	JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } );
        stageNumber.getEditor().getEditorComponent().addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent fe){
                if (stageNumber.getSelectedIndex() != currentStageNumberIndex){
                    currentStageNumberIndex = stageNumber.getSelectedIndex();
                    try {
                        stageChanged();
                    }
                    catch (Exception ex){
                    	JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // Display only; the name comes from the stage lists, not from typing.
        stageName.setEditable(false);
        stageName.setBackground(Color.white);
        stageName.setForeground(Params.titleColour);
        stageName.setFont(stageName.getFont().deriveFont(Font.PLAIN,20));

        // Aliases wrap at word boundaries inside a scroll pane, so a long alias list grows
        // vertically.
        substanceAlias.setEditable(false);
        substanceAlias.setBackground(Color.white);
        substanceAlias.setForeground(Params.titleColour);
        substanceAlias.setFont(substanceAlias.getFont().deriveFont(Font.PLAIN,16));
        substanceAlias.setWrapStyleWord(true);
        substanceAlias.setLineWrap(true);

        // Heading row; the labels made of spaces pad the headings so they sit above the combos in
        // the next row. Changing a combo's preferred width means changing these spacers too.
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row0Panel.add(new JLabel("Substance:"));
        row0Panel.add(new JLabel("                                                                                                                                                       "));
        row0Panel.add(new JLabel("Stage no.:"));
        row0Panel.add(new JLabel("              "));
        row0Panel.add(new JLabel("Stage name:"));

        // Substance combo, stage number combo and stage name field in one left-aligned row,
        // separated by space-only labels.
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row1Panel.add(substance);
        row1Panel.add(new JLabel("     "));
        row1Panel.add(stageNumber);
        row1Panel.add(new JLabel("     "));
        row1Panel.add(stageName);

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row2Panel.add(new JLabel("Alias:"));

        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row3Panel.add(new JScrollPane(substanceAlias));

        // Stacks heading, controls, alias label and alias area vertically, with struts of 5 and 10
        // pixels between them.
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(10));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row3Panel);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        titlePanel.add(titleBox1);

        // This local panel shadows the method detailsPanel(); the call in the tab pane below runs
        // the method, which builds a separate panel for the Details tab.
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(10,0));
        detailsPanel.add(titlePanel,BorderLayout.WEST);

        // The Details tab holds the SIEI and advice panels; the second tab shows the embedded
        // Assessment panel.
        JTabbedPane advicePane = new JTabbedPane();
        advicePane.add("Details",detailsPanel());
        advicePane.add("Assessment Details",assessmentDetails);

        // Header at the top, tabs filling the rest, with a 10-pixel margin around the whole panel.
        setLayout(new BorderLayout(0,10));
        add(detailsPanel,BorderLayout.NORTH);
        add(advicePane,BorderLayout.CENTER);
        setBorder(new EmptyBorder(10,10,10,10));
    }

    /**
     * SIEI assessment panel above the workplace/activity advice panel, with wide side margins;
     * builds new panels on every call.
     */
    private JPanel detailsPanel(){

        // create the details panel

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(0,10));
        detailsPanel.add(sieiAssessmentPanel(),BorderLayout.NORTH);
        detailsPanel.add(workplaceActivityPanel(),BorderLayout.SOUTH);
        detailsPanel.setBorder(new EmptyBorder(5,55,5,55));
        return detailsPanel;
    }

    /**
     * Configures the read-only code fields, hazard symbols and notes, and wraps them in titled
     * borders. Must run before the fields are shown, since it sets their editability.
     */
    private JPanel sieiAssessmentPanel(){

        skinCode.setEditable(false);
        skinCode.setBackground(Color.white);
        inhalationCode.setEditable(false);
        inhalationCode.setBackground(Color.white);
        eyesCode.setEditable(false);
        eyesCode.setBackground(Color.white);
        ingestionCode.setEditable(false);
        ingestionCode.setBackground(Color.white);

        // Hazard symbols are display-only here; the background is copied from a fresh JPanel so
        // the symbol panel matches the default panel colour.
        hazardSymbols.setUpdateable(false);
        hazardSymbols.setBackground(new JPanel().getBackground());
        hazardSymbols.setBorder(new EmptyBorder(0,40,0,40));

        notes.setEditable(false);
        notes.setBackground(Color.white);
        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);

        // The four SIEI code fields in one row in skin, inhalation, eyes, ingestion order; the
        // same order is used for ratings and routes in findPPE.
        JPanel sieiCodePanel = new JPanel();
        sieiCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
        sieiCodePanel.add(new JLabel("Skin:"));
        sieiCodePanel.add(skinCode);
        sieiCodePanel.add(new JLabel("      Inhalation:"));
        sieiCodePanel.add(inhalationCode);
        sieiCodePanel.add(new JLabel("      Eyes:"));
        sieiCodePanel.add(eyesCode);
        sieiCodePanel.add(new JLabel("      Ingestion:"));
        sieiCodePanel.add(ingestionCode);
        TitledBorder sieiCodeTitledBorder = new TitledBorder(" SIEI Code ");
        sieiCodeTitledBorder.setTitleColor(Params.titleColour);
        sieiCodePanel.setBorder(new CompoundBorder(sieiCodeTitledBorder,new EmptyBorder(5,5,5,5)));

        JPanel sieiCodeDetailsPanel = new JPanel();
        sieiCodeDetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        sieiCodeDetailsPanel.add(sieiCodePanel);

        // Codes centred above the hazard symbols, with the notes area placed below both.
        JPanel sieiDetailsPanel = new JPanel();
        sieiDetailsPanel.setLayout(new BorderLayout(0,10));
        sieiDetailsPanel.add(sieiCodeDetailsPanel,BorderLayout.NORTH);
        sieiDetailsPanel.add(hazardSymbols,BorderLayout.CENTER);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0,0));
        notesPanel.add(new JLabel("Special assessment notes:"),BorderLayout.NORTH);
        notesPanel.add(new JScrollPane(notes),BorderLayout.CENTER);
        notesPanel.setBorder(new EmptyBorder(5,5,5,5));

        JPanel sieiAssessmentPanel = new JPanel();
        sieiAssessmentPanel.setLayout(new BorderLayout(0,10));
        sieiAssessmentPanel.add(sieiDetailsPanel,BorderLayout.NORTH);
        sieiAssessmentPanel.add(notesPanel,BorderLayout.CENTER);
        TitledBorder sieiAssessmentPanelTitledBorder = new TitledBorder(" SIEI Assessment ");
        sieiAssessmentPanelTitledBorder.setTitleColor(Params.titleColour);
        sieiAssessmentPanel.setBorder(new CompoundBorder(sieiAssessmentPanelTitledBorder,new EmptyBorder(5,5,5,5)));
        return sieiAssessmentPanel;
    }

    /**
     * Builds the workplace and activity combos with the same listener pattern as the header
     * combos, plus the per-route PPE text areas with their pictogram panels and the recommended
     * material field.
     */
    private JPanel workplaceActivityPanel(){

        workplace.setEditable(true);
        workplace.setBackground(Color.white);
        workplace.setFont(workplace.getFont().deriveFont(Font.PLAIN));
        workplace.setStrict(true);
        // Workplace action events run workplaceChanged only when the index differs from
        // currentWorkplaceIndex; errors become dialogs.
        workplace.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                if (workplace.getSelectedIndex() != currentWorkplaceIndex){
                    currentWorkplaceIndex = workplace.getSelectedIndex();
                    try {
                        workplaceChanged();
                    }
                    catch (Exception ex){
                    	JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } );
        // Focus-lost counterpart of the workplace action listener, guarded by the same index
        // check.
        workplace.getEditor().getEditorComponent().addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent fe){
                if (workplace.getSelectedIndex() != currentWorkplaceIndex){
                    currentWorkplaceIndex = workplace.getSelectedIndex();
                    try {
                        workplaceChanged();
                    }
                    catch (Exception ex){
                    	JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        activity.setEditable(true);
        activity.setBackground(Color.white);
        activity.setFont(activity.getFont().deriveFont(Font.PLAIN));
        activity.setStrict(true);
        // Activity action events run activityChanged only when the index differs from
        // currentActivityIndex; errors become dialogs.
        activity.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                if (activity.getSelectedIndex() != currentActivityIndex){
                    currentActivityIndex = activity.getSelectedIndex();
                    try {
                        activityChanged();
                    }
                    catch (Exception ex){
                    	JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } );
        // Focus-lost counterpart of the activity action listener, guarded by the same index check.
        activity.getEditor().getEditorComponent().addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent fe){
                if (activity.getSelectedIndex() != currentActivityIndex){
                    currentActivityIndex = activity.getSelectedIndex();
                    try {
                        activityChanged();
                    }
                    catch (Exception ex){
                    	JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // PPE text areas are read-only and word-wrapped; findPPE and the clear methods are the
        // only code that sets their text.
        skinPPE.setEditable(false);
        skinPPE.setBackground(Color.white);
        skinPPE.setWrapStyleWord(true);
        skinPPE.setLineWrap(true);

        inhalationPPE.setEditable(false);
        inhalationPPE.setBackground(Color.white);
        inhalationPPE.setWrapStyleWord(true);
        inhalationPPE.setLineWrap(true);

        eyesPPE.setEditable(false);
        eyesPPE.setBackground(Color.white);
        eyesPPE.setWrapStyleWord(true);
        eyesPPE.setLineWrap(true);

        ingestionPPE.setEditable(false);
        ingestionPPE.setBackground(Color.white);
        ingestionPPE.setWrapStyleWord(true);
        ingestionPPE.setLineWrap(true);

        recommendedMaterialForPPE.setEditable(false);
        recommendedMaterialForPPE.setBackground(Color.white);

        JPanel workplacePanel = new JPanel();
        workplacePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        workplacePanel.add(workplace);

        JPanel activityPanel = new JPanel();
        activityPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        activityPanel.add(activity);

        // Labels and combos sit in two separate grids side by side. Their rows line up only
        // through the gaps (7 here, 3 for the fields) and the row heights, so adjust both grids
        // together.
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(2,0,0,7));
        labelsPanel.add(new JLabel("Workplace: "));
        labelsPanel.add(new JLabel("Activity: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2,0,0,3));
        fieldsPanel.add(workplacePanel);
        fieldsPanel.add(activityPanel);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        topPanel.add(labelsPanel);
        topPanel.add(fieldsPanel);
        topPanel.setBorder(new EmptyBorder(0,10,0,0));

        // Each route's PPE text scrolls in the centre, with its pictograms fixed to the east.
        JPanel skinPPEPanel = new JPanel();
        skinPPEPanel.setLayout(new BorderLayout(5,0));
        skinPPEPanel.add(new JScrollPane(skinPPE),BorderLayout.CENTER);
        skinPPEPanel.add(skinPictograms,BorderLayout.EAST);

        JPanel inhalationPPEPanel = new JPanel();
        inhalationPPEPanel.setLayout(new BorderLayout(5,0));
        inhalationPPEPanel.add(new JScrollPane(inhalationPPE),BorderLayout.CENTER);
        inhalationPPEPanel.add(inhalationPictograms,BorderLayout.EAST);

        JPanel eyesPPEPanel = new JPanel();
        eyesPPEPanel.setLayout(new BorderLayout(5,0));
        eyesPPEPanel.add(new JScrollPane(eyesPPE),BorderLayout.CENTER);
        eyesPPEPanel.add(eyesPictograms,BorderLayout.EAST);

        JPanel ingestionPPEPanel = new JPanel();
        ingestionPPEPanel.setLayout(new BorderLayout(5,0));
        ingestionPPEPanel.add(new JScrollPane(ingestionPPE),BorderLayout.CENTER);
        ingestionPPEPanel.add(ingestionPictograms,BorderLayout.EAST);

        // The label grid uses a 25-pixel gap to keep the four labels level with the taller PPE
        // rows in ppeFieldsPanel; change both grids together.
        JPanel ppeLabelsPanel = new JPanel();
        ppeLabelsPanel.setLayout(new GridLayout(4,0,0,25));
        ppeLabelsPanel.add(new JLabel("Skin: "));
        ppeLabelsPanel.add(new JLabel("Inhalation: "));
        ppeLabelsPanel.add(new JLabel("Eyes: "));
        ppeLabelsPanel.add(new JLabel("Ingestion: "));

        JPanel ppeFieldsPanel = new JPanel();
        ppeFieldsPanel.setLayout(new GridLayout(4,0,0,3));
        ppeFieldsPanel.add(skinPPEPanel);
        ppeFieldsPanel.add(inhalationPPEPanel);
        ppeFieldsPanel.add(eyesPPEPanel);
        ppeFieldsPanel.add(ingestionPPEPanel);

        JPanel adviceDetailsPanel = new JPanel();
        adviceDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        adviceDetailsPanel.add(ppeLabelsPanel);
        adviceDetailsPanel.add(ppeFieldsPanel);

        JPanel recommendedMaterialForPPEPanel = new JPanel();
        recommendedMaterialForPPEPanel.setLayout(new BorderLayout(0,0));
        recommendedMaterialForPPEPanel.add(new JLabel("SDS recommended material for PPE: "),BorderLayout.NORTH);
        recommendedMaterialForPPEPanel.add(recommendedMaterialForPPE,BorderLayout.CENTER);

        // Per-route advice at the top and the SDS recommended material at the bottom, inside the
        // titled Advice border.
        JPanel advicePanel = new JPanel();
        advicePanel.setLayout(new BorderLayout(0,5));
        advicePanel.add(adviceDetailsPanel,BorderLayout.NORTH);
        advicePanel.add(recommendedMaterialForPPEPanel,BorderLayout.SOUTH);
        TitledBorder advicePanelTitledBorder = new TitledBorder(" Advice ");
        advicePanelTitledBorder.setTitleColor(Params.titleColour);
        advicePanel.setBorder(new CompoundBorder(advicePanelTitledBorder,new EmptyBorder(5,5,5,5)));

        JPanel workplaceActivityPanel = new JPanel();
        workplaceActivityPanel.setLayout(new BorderLayout(0,5));
        workplaceActivityPanel.add(topPanel,BorderLayout.NORTH);
        workplaceActivityPanel.add(advicePanel,BorderLayout.SOUTH);

        return workplaceActivityPanel;
    }

    /**
     * Linear indexOf over substanceNames, returning the matching ID as a long. An unknown name
     * gives 0, and so does the blank entry, because slot 0 holds ID 0. An alias name returns the
     * ID of the substance it belongs to.
     */
    private long getSubstanceID(String substanceName){

        // return the substance ID for the given substance name

        Long substanceID = new Long(0);
        int i = substanceNames.indexOf(substanceName);
        if (i >= 0){
            substanceID = (Long)substanceIDs.elementAt(i);
        }
        return substanceID;
    }

    /**
     * Rebuilds the substance list from substance names plus alias names. Both sets are merged,
     * sorted alphabetically, and each name is mapped back to its substance ID. For example,
     * substance 7 named "Acetone" with alias "Propanone" gives two entries, both with ID 7.
     */
    @SuppressWarnings("unchecked")
	private void getSubstances() throws Exception {

        // read all substances into the substance combo box

        substanceIDs.removeAllElements();
        substanceNames.removeAllElements();
        // Blank first entry so index 0 means no substance is selected.
        substanceIDs.addElement(new Long(0));
        substanceNames.addElement("");

        // IDs and names stay parallel in query order; sortedNames is a copy that is sorted and
        // then mapped back through names.
        Vector<Long> IDs = new Vector<Long>();
        Vector<String> names = new Vector<String>();
        Vector<String> sortedNames = new Vector<String>();

        String query = " select ID,\t Name "
                     + "from\t tblSubstance "
                     + "order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()){
                long substanceID = resultSet.getLong(1);
                String substanceName = resultSet.getString(2);
                if (substanceName != null) substanceName = substanceName.trim();
                IDs.addElement(new Long(substanceID));
                names.addElement(substanceName);
                sortedNames.addElement(substanceName);
            }
            resultSet.close();

            // The alias query is prepared inside the first try, and the second try runs it. If the
            // substance query fails, the exception leaves the method before the alias query runs.
            query = " select SubstanceID,\t Name "
                  + "from\t tblSubstanceAlias "
                  + "order by Name";
        }
        catch (SQLException ex){
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }


        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()){
                long substanceID = resultSet.getLong(1);
                String substanceName = resultSet.getString(2);
                if (substanceName != null) substanceName = substanceName.trim();
                IDs.addElement(new Long(substanceID));
                names.addElement(substanceName);
                sortedNames.addElement(substanceName);
            }
            resultSet.close();
        }
        catch (SQLException ex){
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Collections.sort uses String natural order, which is case-sensitive, so "Zinc" sorts
        // before "acid". The final order can therefore differ from the database's "order by Name".
        Collections.sort(sortedNames);
        for (int i=0;i<sortedNames.size();i++){
            String name = (String)sortedNames.elementAt(i);
            // indexOf returns the first match. If a name appears twice, for example an alias equal
            // to another substance's name, both sorted entries get the ID of the first occurrence.
            int idx = names.indexOf(name);
            long ID = ((Long)IDs.elementAt(idx)).longValue();
            substanceIDs.addElement(new Long(ID));
            substanceNames.addElement(name);
        }
        // The combo now shows substanceNames in order, so its selected index lines up with the
        // substance vectors.
        substance.setDataList(substanceNames);
        substance.setPreferredSize(new Dimension(500,30));
    }

    /**
     * Looks up the stage number by position in stageIDs. The ID must be present: for an unknown ID
     * indexOf gives -1 and elementAt throws ArrayIndexOutOfBoundsException.
     */
    private String getStageNumber(Long stageID){

        // return the stage number for the given stage ID

       String stageNumber = null;
       int i = stageIDs.indexOf(stageID);
       stageNumber = (String)stageNumbers.elementAt(i);
       return stageNumber;
    }

    /**
     * Same position lookup as getStageNumber(Long), returning the name. Vector.indexOf compares
     * with equals, so a Long boxed from a long matches by value. The same precondition applies:
     * the ID must be in stageIDs.
     */
    private String getStageName(Long stageID){

        // return the stage name for the given stage ID

        String stageName = null;
        int i = stageIDs.indexOf(stageID);
        stageName = (String)stageNames.elementAt(i);
        return stageName;
     }

    /**
     * Returns 0 for an unknown stage number or the blank entry, which keeps findAssessment's query
     * valid but matching no real stage.
     */
    private long getStageID(String stageNumber){

        // return the stage ID for the given stage number

        Long stageID = new Long(0);
        int i = stageNumbers.indexOf(stageNumber);
        if (i >= 0){
            stageID = (Long)stageIDs.elementAt(i);
        }
        return stageID;
    }

    /**
     * Rebuilds the stage lists. When a substance is chosen, only stages that have an assessment
     * row for that substance are listed; otherwise every stage is listed. It reads the substance
     * selection, so call it after the substance choice is final.
     */
    @SuppressWarnings("unchecked")
	private void getStages() throws Exception {

        // read all stage numbers and names into the respective combo boxes

        stageIDs.removeAllElements();
        stageNumbers.removeAllElements();
        stageNames.removeAllElements();
        stageIDs.addElement(new Long(0));
        stageNumbers.addElement("");
        stageNames.addElement("");

        String query = " select ID,        StageNumber,\t Name "
                     + "from\t tblStage";

        // getSubstanceID resolves alias names to their substance, so choosing an alias filters
        // stages the same way as choosing the substance itself.
        if (substance.getSelectedIndex() > 0){
            query += " where  ID in (select StageID from tblAssessment where SubstanceID = " + getSubstanceID((String)substance.getSelectedItem()) + ")";
        }
        query += " order by StageNumber";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()){
                long stageID = resultSet.getLong(1);
                // StageNumber is read as an int and stored as a string, for example 3 becomes "3".
                // Rows stay in numeric database order, so "10" follows "9". A null number reads as
                // 0 and becomes "0".
                int stageNumber = resultSet.getInt(2);
                String stageName = resultSet.getString(3);
                if (stageName != null) stageName = stageName.trim();
                stageIDs.addElement(new Long(stageID));
                stageNumbers.addElement(stageNumber+"");
                stageNames.addElement(stageName);
            }
            resultSet.close();
        }
        catch (SQLException ex){
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Combo index i now corresponds to stageIDs[i] and stageNames[i].
        stageNumber.setDataList(stageNumbers);
        stageNumber.setPreferredSize(new Dimension(80,30));
    }

    /**
     * Position lookup in the workplace lists; an unknown name or the blank entry gives 0.
     */
    private long getWorkplaceID(String workplaceName){

        // return the workplace ID for the given workplace name

        Long workplaceID = new Long(0);
        int i = workplaceNames.indexOf(workplaceName);
        if (i >= 0){
            workplaceID = (Long)workplaceIDs.elementAt(i);
        }
        return workplaceID;
    }

    private void getWorkplaces() throws Exception {

        // read either all workplaces or, if a substance is selected and filterWorkplaceActivity is
        // set, only workplaces which contain activities for which the selected substance is used into the workplace combo box

        workplaceIDs.removeAllElements();
        workplaceNames.removeAllElements();
        workplaceIDs.addElement(new Long(0));
        workplaceNames.addElement("");

        String query = "";

        // Filtered case: left joins from the substance link table through tblWorkplaceActivity to
        // tblWorkplace. DISTINCT keeps one row per workplace when it has several activities. A
        // link row with no matching workplace returns a null name, which the loop skips.
        if (substance.getSelectedIndex() > 0 && filterWorkplaceActivity){
            query = " select DISTINCT tblWorkplace.ID,        tblWorkplace.Name "
                    + "from   (tblSubstanceWorkplaceActivity left join tblWorkplaceActivity on tblWorkplaceActivity.ID = tblSubstanceWorkplaceActivity.WorkplaceActivityID) left join tblWorkplace on tblWorkplace.ID = tblWorkplaceActivity.WorkplaceID "
                    + "where  tblSubstanceWorkplaceActivity.SubstanceID = " + getSubstanceID((String)substance.getSelectedItem()) + " order by tblWorkplace.Name";
        }
        else {
            query = " select ID,        Name "
                  + "from   tblWorkplace "
                  + "order by Name";
        }

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()){
                long workplaceID = resultSet.getLong(1);
                String workplaceName = resultSet.getString(2);
                // Null names are skipped for the ID and the name together, so the two vectors stay
                // aligned.
                if (workplaceName != null){
                    workplaceIDs.addElement(new Long(workplaceID));
                    workplaceNames.addElement(workplaceName.trim());     
                }
            }
            resultSet.close();
        }
        catch (SQLException ex){
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The combo's entries now match workplaceNames by index.
        workplace.setDataList(workplaceNames);
        workplace.setPreferredSize(new Dimension(200,20));
    }

    /**
     * Scans activityNames with equals and returns the first matching ID, or 0 for no match or the
     * blank entry. activityName must be non-null, since equals is called on it.
     */
    private long getActivityID(String activityName){

        // return the activity ID for the given activity name

        long activityID = 0;
        for (int i=0;i<activityNames.size();i++){
            if (activityName.equals((String)activityNames.elementAt(i))){
                activityID = ((Long)activityIDs.elementAt(i)).longValue();
                break;
            }
        }
        return activityID;
    }

    /**
     * Rebuilds the activity list. The filtered form follows the substance (and the workplace, if
     * one is chosen); otherwise activities are limited only by the selected workplace, or all are
     * listed. It reads the workplace selection, so reselect the workplace before calling it.
     */
    private void getActivities() throws Exception {

        // read the activities into the activity combo box

        activityIDs.removeAllElements();
        activityNames.removeAllElements();
        activityIDs.addElement(new Long(0));
        activityNames.addElement("");

        String query = "";

        if (substance.getSelectedIndex() > 0 && filterWorkplaceActivity){
              query = " select DISTINCT tblActivity.ID,        tblActivity.Name "
                      + "from   (tblSubstanceWorkplaceActivity left join tblWorkplaceActivity on tblWorkplaceActivity.ID = tblSubstanceWorkplaceActivity.WorkplaceActivityID) left join tblActivity on tblActivity.ID = tblWorkplaceActivity.ActivityID "
                      + "where  tblSubstanceWorkplaceActivity.SubstanceID = " + getSubstanceID((String)substance.getSelectedItem());
              // With a workplace chosen, only that workplace's activities linked to the substance
              // remain.
              if (workplace.getSelectedIndex() > 0){
                  query += " and    tblWorkplaceActivity.WorkplaceID = " + getWorkplaceID((String)workplace.getSelectedItem());
              }
              query += " order by tblActivity.Name";
          }
          else {
              // Unfiltered form: activities linked to the selected workplace through
              // tblWorkplaceActivity, or every activity when no workplace is chosen.
              query = " select ID,        Name "
                    + "from   tblActivity";
              if (workplace.getSelectedIndex() > 0){
                  query += " where  ID in (select ActivityID from tblWorkplaceActivity where WorkplaceID = " + getWorkplaceID((String)workplace.getSelectedItem()) + ")";
              }
              query += " order by Name";
          }

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()){
                // The ID is read as an int and widened to Long, so IDs beyond int range would not
                // come back intact here.
                int activityID = resultSet.getInt(1);
                String activityName = resultSet.getString(2);
                if (activityName != null){
                    activityIDs.addElement(new Long(activityID));
                    activityNames.addElement(activityName.trim());
                }
            }
            resultSet.close();
        }
        catch (SQLException ex){
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Index i of the activity combo now maps to activityIDs[i].
        activity.setDataList(activityNames);
        activity.setPreferredSize(new Dimension(500,20));
    }

    /**
     * Runs after a new substance selection. It shows the aliases, then rebuilds stages, workplaces
     * and activities in that order, keeping each earlier choice if it is still listed or
     * auto-selecting the only real entry. Finally it refreshes the assessment and the PPE.
     */
    private void substanceChanged() throws Exception {

        // substance has changed

        // display substance aliases

        substanceAlias.setText("");

        String query = " select Name "
                     + "from   tblSubstanceAlias "
                     + "where  SubstanceID = " + getSubstanceID((String)substance.getSelectedItem());

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()){
                String aliasName = resultSet.getString(1);
                // Empty and null aliases are skipped, and ", " is added only when text already
                // exists. For example, aliases "A", "" and "B" show as "A, B".
                if (aliasName == null || aliasName.equals("")) continue;
                if (!substanceAlias.getText().equals("")) {
                    substanceAlias.append(", ");
                }
                substanceAlias.append(aliasName);
            }
            resultSet.close();
        }
        catch (SQLException ex){
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // get stages for new substance

        String currStageNumber = (String)stageNumber.getSelectedItem();
        String currStageName = stageName.getText();
        stageName.setText("");
        getStages();

        boolean stageChanged = false;
        // Reset first, so a stage that is no longer valid leaves the index at the blank entry.
        currentStageNumberIndex = 0;

        // indexOf greater than 0 excludes both not found (-1) and the blank slot 0.
        if (stageNumbers.indexOf(currStageNumber) > 0){

            // re-select previous stage number if it is valid for new substance

            currentStageNumberIndex = stageNumbers.indexOf(currStageNumber);
            stageNumber.setSelectedItem(currStageNumber);
            stageName.setText(currStageName);
        }
        else if (stageNumbers.size() == 2){

            // if no previously selected stage valid for new substance, select the stage if there is only one for the new substance
            
            stageNumber.setSelectedIndex(1);
            stageChanged = true;
        }

        // get new set of workplaces for new substance

        String currWorkplace = (String)workplace.getSelectedItem();
        getWorkplaces();

        boolean workplaceChanged = false;
        currentWorkplaceIndex = 0;

        if (workplaceNames.indexOf(currWorkplace) > 0){

            // re-select previous workplace if it is valid for the selected substance

            currentWorkplaceIndex = workplaceNames.indexOf(currWorkplace);
            workplace.setSelectedItem(currWorkplace);
        }
        else if (workplaceNames.size() == 2){

            // if no previously selected workplace valid for new substance, select the workplace if there is only one for the new substance

            workplace.setSelectedIndex(1);
            workplaceChanged = true;
        }

        // get new set of activities for new substance / workplace selection

        String currActivity = (String)activity.getSelectedItem();
        getActivities();

        boolean activityChanged = false;
        currentActivityIndex = 0;

        // Same keep-or-auto-select rule for activities; 0 and -1 from indexOf both mean the
        // earlier activity is no longer offered.
        if (activityNames.indexOf(currActivity) > 0){

            // re-select previous activity if it is valid for the selected substance / workplace

            currentActivityIndex = activityNames.indexOf(currActivity);
            activity.setSelectedItem(currActivity);
        }
        else if (activityNames.size() == 2){

            // if no previously selected activity valid for new substance / workplace, select the activity if there is only one for the new substance / workplace

            activity.setSelectedIndex(1);
            activityChanged = true;
        }

        // find the assessment for the substance / stage selection

        if (! stageChanged){
            if (substance.getSelectedIndex() > 0 && stageNumber.getSelectedIndex() > 0){
                findAssessment();
            }
            else {
                clearAssessment();
            }
        }

        // find the PPE for the workplace / activity selection

        if (workplace.getSelectedIndex() > 0 && activity.getSelectedIndex() > 0){
            findPPE();
        }
        else {
            clearPPE();
        }
    }

    /**
     * Runs after a new stage selection: shows the stage name, then refreshes the assessment and,
     * since the codes may have changed, the PPE.
     */
    private void stageChanged() throws Exception {

        // stage has changed

        // display stage name

        if (stageNumber.getSelectedIndex() > 0){
            // Number to ID to name through the parallel stage vectors; the blank entry instead
            // clears the name.
            long stageID = getStageID((String)stageNumber.getSelectedItem());
            stageName.setText(getStageName(stageID));
        }
        else {
            stageName.setText("");
        }

        // find the assessment for the substance / stage selection

        if (substance.getSelectedIndex() > 0 && stageNumber.getSelectedIndex() > 0){
            findAssessment();
        }
        else {
            clearAssessment();
        }

        // get the PPE for the workplace / activity selection

        if (workplace.getSelectedIndex() > 0 && activity.getSelectedIndex() > 0){
            findPPE();
        }
        else {
            clearPPE();
        }
    }

    /**
     * Runs after a new workplace selection. It rebuilds the activity list for that workplace and
     * resets currentActivityIndex to the blank entry, then refreshes the PPE for whatever activity
     * is now selected.
     */
    private void workplaceChanged() throws Exception {

        // workplace has changed

        // get new set of activities for new workplace selection

        getActivities();
        currentActivityIndex = 0;

        // find the PPE for the workplace / activity selection

        if (workplace.getSelectedIndex() > 0 && activity.getSelectedIndex() > 0){
            findPPE();
        }
        else {
            clearPPE();
        }
    }

    /**
     * Only the PPE depends on the activity, so only the PPE display is refreshed.
     */
    private void activityChanged() throws Exception {

        // activity has changed

        // find the PPE for the workplace / activity selection

        if (workplace.getSelectedIndex() > 0 && activity.getSelectedIndex() > 0){
            findPPE();
        }
        else {
            clearPPE();
        }
    }

    /**
     * Empties the code fields, hazard symbols, notes, recommended material and PPE text areas, and
     * clears the embedded assessment. PPE IDs, element names and pictograms are left to clearPPE,
     * which every caller here runs or replaces with findPPE afterwards.
     */
    private void clearAssessment(){

        // clear the assessment details

        skinCode.setText("");
        inhalationCode.setText("");
        eyesCode.setText("");
        ingestionCode.setText("");
        hazardSymbols.clear();
        notes.setText("");
        recommendedMaterialForPPE.setText("");
        
        skinPPE.setText("");
        inhalationPPE.setText("");
        eyesPPE.setText("");
        ingestionPPE.setText("");
        
        assessmentDetails.clear();
    }

    /**
     * Finds the approved ('T') assessment for the chosen substance and stage, loads it into the
     * embedded panel and copies its advice fields and hazard symbols into this panel. If several
     * rows match, only the first one returned is used; with none, the display is cleared.
     */
    private void findAssessment() throws Exception {

        // display assessment details for the substance / stage selection

        long assessmentID = 0;

        String query = " select ID "
                     + "from   tblAssessment "
                     + "where  SubstanceID = " + getSubstanceID((String)substance.getSelectedItem())
                     + " and    StageID = " + getStageID((String)stageNumber.getSelectedItem())
                     + " and    ApprovedForUse = 'T'";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()){
                assessmentID = resultSet.getLong(1);
            }
            resultSet.close();
        }
        catch (SQLException ex){
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // display details

        if (assessmentID > 0){

            // display the 'advice' part of the assessment

            assessmentDetails.find(assessmentID,false,false);
            skinCode.setText(assessmentDetails.getSkinCode());
            inhalationCode.setText(assessmentDetails.getInhalationCode());
            eyesCode.setText(assessmentDetails.getEyesCode());
            ingestionCode.setText(assessmentDetails.getIngestionCode());
            notes.setText(assessmentDetails.getNotes());
            recommendedMaterialForPPE.setText(assessmentDetails.getRecommendedMaterialForPPE());
            // Clearing first keeps symbols from the earlier assessment from piling up with the new
            // ones.
            hazardSymbols.clear();

            // Ordering by ID shows the hazard symbols in the order their rows were stored.
            query = " select HazardSymbolFile "
                    + "from   tblAssessmentHazardSymbol "
                    + "where  AssessmentID = " + assessmentID +
                    " order by ID";

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()){

                    // add each hazard symbol file to the hazard symbol panel

                    String hazardSymbolFile = resultSet.getString(1);
                    if (hazardSymbolFile != null) hazardSymbolFile = hazardSymbolFile.trim();
                    hazardSymbols.add(hazardSymbolFile);
                }
                resultSet.close();
            }
            catch (SQLException ex){
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        else {
            clearAssessment();
        }
    }

    /**
     * Empties the four PPE areas and pictogram panels and resets every PPE ID to 0 and every
     * element name to null, so print then sends blanks.
     */
    private void clearPPE(){

        // clear the PPE display

        skinPPE.setText("");
        inhalationPPE.setText("");
        eyesPPE.setText("");
        ingestionPPE.setText("");
        skinPPEID = 0;
        inhalationPPEID = 0;
        eyesPPEID = 0;
        ingestionPPEID = 0;
        skinPPEElementName = null;
        inhalationPPEElementName = null;
        eyesPPEElementName = null;
        ingestionPPEElementName = null;
        skinPictograms.clear();
        inhalationPictograms.clear();
        eyesPictograms.clear();
        ingestionPictograms.clear();
    }

    /**
     * Reads the four SIEI ratings for the workplace/activity pair. Then, for each route in turn,
     * it pairs the displayed SIEI code with that route's rating. For example, skin code "X" and
     * skin rating 2 select column X2 of the workplace's skin row in tblPPE, and the pictograms
     * stored for that PPE ID and element name.
     */
    private void findPPE() throws Exception {

        // find the PPE for the workplace / activity selection

        // get SIEI ratings for workplace / activity selection

        int skinRating = 0;
        int inhalationRating = 0;
        int eyesRating = 0;
        int ingestionRating = 0;

        String query = " select SkinRating,        InhalationRating,        EyesRating,        IngestionRating "
                     + "from   tblWorkplaceActivity "
                     + "where  WorkplaceID = " + getWorkplaceID((String)workplace.getSelectedItem())
                     + " and    ActivityID = " + getActivityID((String)activity.getSelectedItem());

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // Only the first matching row is used. With no row, every rating stays 0 and every
            // route falls into its clearing branch.
            if (resultSet.next()){
                skinRating = resultSet.getInt(1);
                inhalationRating = resultSet.getInt(2);
                eyesRating = resultSet.getInt(3);
                ingestionRating = resultSet.getInt(4);
            }
            resultSet.close();
        }
        catch (SQLException ex){
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // get custom PPE records for skin

        if (! skinCode.getText().equals("") && skinRating > 0){

            // custom PPE exists if there is an SIEI skin code and a skin rating > 0

            skinPPEID = 0;
            // The element name doubles as the tblPPE column name in the next query, so its text
            // must be a valid column of that table.
            skinPPEElementName = skinCode.getText() + skinRating;

            // route of exposure 1 = skin
            query = " select ID," + skinPPEElementName
                  + " from   tblPPE "
                  + "where  WorkplaceID = " + getWorkplaceID((String)workplace.getSelectedItem())
                  + " and    RouteOfExposure = " + 1;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {

                    // if the record exists, get its details

                    skinPPEID = resultSet.getLong(1);
                    skinPPE.setText(resultSet.getString(2));
                }
                resultSet.close();
            }
            catch (SQLException ex){
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Skin clears its pictograms after the text query, while the other routes clear theirs
            // before it; either way the panel is empty before the new pictograms are added.
            skinPictograms.clear();

            // Pictograms are matched by both the PPE row ID and the element name, which is passed
            // through StringManager.SQLStringFormat before being placed inside the quotes.
            query = " select PictogramFile "
                    + "from   tblPPEPictogram "
                    + "where  PPEID = " + skinPPEID
                    + " and    ElementName = '" + StringManager.SQLStringFormat(skinCode.getText() + skinRating) + "'"
                    + " order by ID";

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next() ){

                    // add each pictogram file to the skin pictograms panel

                    String pictogramFile = resultSet.getString(1);
                    if (pictogramFile != null) pictogramFile = pictogramFile.trim();
                    skinPictograms.add(pictogramFile);
                }
                resultSet.close();
            }
            catch (SQLException ex){
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        else {

            // SIEI skin code and skin rating not available - clear the skin PPE display

            skinPPEID = 0;
            skinPPE.setText("");
            skinPictograms.clear();
        }

        // get custom PPE records for inhalation

        if (! inhalationCode.getText().equals("") && inhalationRating > 0){

            // custom PPE exists if there is an SIEI inhalation code and a inhalation rating > 0

            inhalationPPEID = 0;
            // For example, inhalation code "X" with rating 3 gives element name "X3", the column
            // read from the workplace's route 2 PPE row.
            inhalationPPEElementName = inhalationCode.getText() + inhalationRating;
            inhalationPictograms.clear();

            // route of exposure 2 = inhalation
            query = " select ID," + inhalationPPEElementName
                  + " from   tblPPE "
                  + "where  WorkplaceID = " + getWorkplaceID((String)workplace.getSelectedItem())
                  + " and    RouteOfExposure = " + 2;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {

                    // if the record exists, get its details

                    inhalationPPEID = resultSet.getLong(1);
                    inhalationPPE.setText(resultSet.getString(2));
                }
                resultSet.close();
            }
            catch (SQLException ex){
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Inhalation pictograms for the found PPE row and element name, in stored ID order.
            query = " select PictogramFile "
                    + "from   tblPPEPictogram "
                    + "where  PPEID = " + inhalationPPEID
                    + " and    ElementName = '" + StringManager.SQLStringFormat(inhalationCode.getText() + inhalationRating) + "'"
                    + " order by ID";

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next() ){

                    // add each pictogram file to the inhalation pictograms panel

                    String pictogramFile = resultSet.getString(1);
                    if (pictogramFile != null) pictogramFile = pictogramFile.trim();
                    inhalationPictograms.add(pictogramFile);
                }
                resultSet.close();
            }
            catch (SQLException ex){
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        else {

            // SIEI inhalation code and inhalation rating not available - clear the inhalation PPE display

            inhalationPPEID = 0;
            inhalationPPE.setText("");
            inhalationPictograms.clear();
        }

        // get custom PPE records for eyes

        if (! eyesCode.getText().equals("") && eyesRating > 0){

            // custom PPE exists if there is an SIEI eyes code and an eyes rating > 0

            eyesPPEID = 0;
            eyesPPEElementName = eyesCode.getText() + eyesRating;
            eyesPictograms.clear();

            // route of exposure 3 = eyes
            query = " select ID," + eyesPPEElementName
                  + " from   tblPPE "
                  + "where  WorkplaceID = " + getWorkplaceID((String)workplace.getSelectedItem())
                  + " and    RouteOfExposure = " + 3;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {

                    // if the record exists, get its details

                    eyesPPEID = resultSet.getLong(1);
                    eyesPPE.setText(resultSet.getString(2));
                }
                resultSet.close();
            }
            catch (SQLException ex){
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Eyes pictograms for the found PPE row and element name, in stored ID order.
            query = " select PictogramFile "
                    + "from   tblPPEPictogram "
                    + "where  PPEID = " + eyesPPEID
                    + " and    ElementName = '" + StringManager.SQLStringFormat(eyesCode.getText() + eyesRating) + "'"
                    + " order by ID";

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next() ){

                    // add each pictogram file to the eyes pictograms panel

                    String pictogramFile = resultSet.getString(1);
                    if (pictogramFile != null) pictogramFile = pictogramFile.trim();
                    eyesPictograms.add(pictogramFile);
                }
                resultSet.close();
            }
            catch (SQLException ex){
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        else {

            // SIEI eyes code and eyes rating not available - clear the eyes PPE display

            eyesPPEID = 0;
            eyesPPE.setText("");
            eyesPictograms.clear();
        }

        // get custom PPE records for ingestion

        if (! ingestionCode.getText().equals("") && ingestionRating > 0){

            // custom PPE exists if there is an SIEI ingestion code and an ingestion rating > 0

            ingestionPPEID = 0;
            ingestionPPEElementName = ingestionCode.getText() + ingestionRating;
            ingestionPictograms.clear();

            // route of exposure 4 = ingestion
            query = " select ID," + ingestionPPEElementName
                  + " from   tblPPE "
                  + "where  WorkplaceID = " + getWorkplaceID((String)workplace.getSelectedItem())
                  + " and    RouteOfExposure = " + 4;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {

                    // if the record exists, get its details

                    ingestionPPEID = resultSet.getLong(1);
                    ingestionPPE.setText(resultSet.getString(2));
                }
                resultSet.close();
            }
            catch (SQLException ex){
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Ingestion pictograms for the found PPE row and element name, in stored ID order.
            query = " select PictogramFile "
                    + "from   tblPPEPictogram "
                    + "where  PPEID = " + ingestionPPEID
                    + " and    ElementName = '" + StringManager.SQLStringFormat(ingestionCode.getText() + ingestionRating) + "'"
                    + " order by ID";

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next() ){

                    // add each pictogram file to the ingestion pictograms panel

                    String pictogramFile = resultSet.getString(1);
                    if (pictogramFile != null) pictogramFile = pictogramFile.trim();
                    ingestionPictograms.add(pictogramFile);
                }
                resultSet.close();
            }
            catch (SQLException ex){
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        else {

            // SIEI ingestion code and ingestion rating not available - clear the ingestion PPE display

            ingestionPPEID = 0;
            ingestionPPE.setText("");
            ingestionPictograms.clear();
        }
    }

    /**
     * Prepares the embedded assessment, then loads the lists in dependency order: substances, then
     * stages, workplaces and activities, which read the current selections. A database error stops
     * the remaining loads and shows a dialog, but clear still runs afterwards.
     */
    public void init(){

        assessmentDetails.init();

        try {
            getSubstances();
            getStages();
            getWorkplaces();
            getActivities();
        }
        catch (Exception ex){
        	JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        // Clearing after loading resets every combo to the blank entry and empties the displays,
        // whether or not all the loads succeeded.
        clear();
        substance.requestFocus();
    }

    /**
     * Resets every combo to its blank entry and empties all assessment and PPE displays and state.
     * It does not rebuild any list, so a stage list filtered for an earlier substance stays until
     * substanceChanged or init runs again.
     */
    public void clear(){

        substance.setSelectedIndex(0);
        stageNumber.setSelectedIndex(0);
        stageName.setText("");
        skinCode.setText("");
        inhalationCode.setText("");
        eyesCode.setText("");
        ingestionCode.setText("");
        hazardSymbols.clear();
        notes.setText("");
        workplace.setSelectedIndex(0);
        activity.setSelectedIndex(0);
        skinPPEID = 0;
        inhalationPPEID = 0;
        eyesPPEID = 0;
        ingestionPPEID = 0;
        skinPPE.setText("");
        inhalationPPE.setText("");
        eyesPPE.setText("");
        ingestionPPE.setText("");
        skinPPEElementName = null;
        inhalationPPEElementName = null;
        eyesPPEElementName = null;
        ingestionPPEElementName = null;
        skinPictograms.clear();
        inhalationPictograms.clear();
        eyesPictograms.clear();
        ingestionPictograms.clear();
        assessmentDetails.clear();
        substance.requestFocus();
    }

    /**
     * Copies the element names into locals with null turned into "", then passes the selections,
     * displayed texts, PPE IDs and assessment flags to the report object in Params. The long IDs
     * are narrowed to int for the call.
     */
    public void print() throws Exception {

        String skinPPEElementName = "";
        if (this.skinPPEElementName != null) skinPPEElementName = this.skinPPEElementName;

        String inhalationPPEElementName = "";
        if (this.inhalationPPEElementName != null) inhalationPPEElementName = this.inhalationPPEElementName;

        String eyesPPEElementName = "";
        if (this.eyesPPEElementName != null) eyesPPEElementName = this.eyesPPEElementName;

        String ingestionPPEElementName = "";
        if (this.ingestionPPEElementName != null) ingestionPPEElementName = this.ingestionPPEElementName;

        // A selected alias resolves to its substance ID, while the substance text passed alongside
        // is the alias as displayed.
        Params.crystalReport.runAdviceReport((int)getSubstanceID((String)substance.getSelectedItem()),(String)substance.getSelectedItem(),
                                             (int)getStageID((String)stageNumber.getSelectedItem()),(String)stageNumber.getSelectedItem(),stageName.getText(),(int)assessmentDetails.getAssessmentID(),
                                             skinCode.getText(),inhalationCode.getText(),eyesCode.getText(),ingestionCode.getText(),notes.getText(),
                                             (String)workplace.getSelectedItem(),(String)activity.getSelectedItem(),
                                             skinPPE.getText(),inhalationPPE.getText(),eyesPPE.getText(),ingestionPPE.getText(),
                                             recommendedMaterialForPPE.getText(),(int)skinPPEID,skinPPEElementName,(int)inhalationPPEID,inhalationPPEElementName,(int)eyesPPEID,eyesPPEElementName,(int)ingestionPPEID,ingestionPPEElementName,
                                             assessmentDetails.getStandardPPE(),assessmentDetails.getCarcinogen(),assessmentDetails.getSkinSensitiser(),assessmentDetails.getRespiratorySensitiser(),assessmentDetails.getRiskToNewOrExpectantMothers(),1,"");
    }

    /**
     * Returns the combo's current item, which can be an alias name as well as a substance name.
     */
    public String getSubstance(){
        return (String)substance.getSelectedItem();
    }

    /**
     * Public no-argument form returning the selected stage number text; the private
     * getStageNumber(Long) overload instead looks one up by ID.
     */
    public String getStageNumber(){
        return (String)stageNumber.getSelectedItem();
    }

    /**
     * Returns the displayed stage name, which stageChanged and substanceChanged keep in step with
     * the selected stage.
     */
    public String getStageName(){
        return stageName.getText();
    }

    public String getWorkplace(){
        return (String)workplace.getSelectedItem();
    }

    public String getActivity(){
        return (String)activity.getSelectedItem();
    }
    
}
