/*
 * Builds a tabbed-form panel for a task risk assessment from three sections: procedural controls,
 * additional information (first aid, spillage and disposal), and risk rating. The entry components
 * are fields, so the values the user enters stay reachable after layout. The three private builder
 * methods style those fields, wrap them in layout panels and return the finished section. Running
 * a builder a second time would add another listener and, because a Swing component has only one
 * parent, move the shared fields out of the first panel built. Two action listeners in the risk
 * rating section tie the enabled and editable state of the PPE reason controls to the selections.
 */
package com.welrira.coshh;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * <p>Task risk assessment UI component.</p>
 */
class TaskRiskAssessment extends JPanel {

    // task risk assessment components...
    // procedural controls...
    private JComboBox authorisedAccessOnly = new JComboBox(booleanValues);
    /**
     * Each combo gets its own model built from the booleanValues array, so selecting a value in
     * one combo never changes another.
     */
    private JComboBox specialContainment = new JComboBox(booleanValues);
    private JComboBox specificTaskTraining = new JComboBox(booleanValues);
    private JComboBox standardOperatingProcedures = new JComboBox(booleanValues);
    private JComboBox localRules = new JComboBox(booleanValues);
    /**
     * Free-text notes paired one-to-one with the five combos above; each is placed to the right of
     * its combo in the same row.
     */
    private TextArea authorisedAccessOnlyNote = new TextArea(2, 30);
    private TextArea specialContainmentNote = new TextArea(2, 30);
    private TextArea specificTaskTrainingNote = new TextArea(2, 30);
    private TextArea standardOperatingProceduresNote = new TextArea(2, 30);
    private TextArea localRulesNote = new TextArea(2, 30);
    /**
     * Section-wide note, shown under the "Other (specify)" border below the five rows and given
     * the space left over in the section.
     */
    private TextArea proceduralControlsNote = new TextArea(2, 60);
    // additional information...
    private JCheckBox eyeWashAvailable = new JCheckBox(" Eye wash available", false);
    private JCheckBox safetyShowerCloseBy = new JCheckBox(" Safety shower close by", false);
    private JCheckBox firstAidAvailable = new JCheckBox(" First aid available", false);
    /**
     * Text for the "Specific actions in the event of exposure" box, shown under the three
     * first-aid check boxes.
     */
    private TextArea firstAidNotes = new TextArea(2, 60);
    private JCheckBox spillKitAvailable = new JCheckBox(" Spill kit available", false);
    private JCheckBox emergencyProcedureInPlace = new JCheckBox(" Emergency procedure in place", false);
    /**
     * Text for the "Emergency procedure references" box in the spillage section.
     */
    private TextArea emergencyProcedureReferences = new TextArea(2, 60);
    // risk rating...
    private JComboBox ppeUsedForPrimaryProtection = new JComboBox(booleanValues);
    /**
     * Enabled only while the PPE/RPE combo has index 1 selected, and only after that combo has
     * fired an action event.
     */
    private JComboBox ppeReason = new JComboBox(ppeReasons);
    /**
     * Editable only while the reason combo has index 6 selected; its text is cleared whenever the
     * reason combo fires with any other index.
     */
    private TextField ppeReasonOther = new TextField(20);
    private JComboBox exposureAdequatelyControlled = new JComboBox(booleanValues);
    /**
     * Placed at the top of the risk rating section, above the image tabs and the PPE questions.
     */
    private TaskRiskAssessmentRiskRating riskRating;

    /**
     * Builds the procedural controls section as five label, combo and note rows stacked at the
     * top, with the section-wide note below. Each row nests three panel levels: the combo alone,
     * combo plus note, then label plus that pair.
     */
    private JPanel proceduralControlsPanel() {

        authorisedAccessOnly.setEditable(false);
        authorisedAccessOnly.setBackground(Color.white);
        authorisedAccessOnly.setFont(authorisedAccessOnly.getFont().deriveFont(Font.PLAIN));
        // Keeps the width the combo computes for its entries and fixes only the height, so all
        // combos in the form share a 20-pixel height.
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

        // Word wrapping keeps note text inside the width of its scroll pane, so only vertical
        // scrolling is ever needed.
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
        // The zero-gap left-aligned FlowLayout keeps the combo at its preferred size. Added
        // straight into a BorderLayout WEST slot, it would be stretched to the full row height.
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
        // Each label panel sits in its own row's WEST slot, so the right inset pads the label
        // column. A short label gets more padding, and "Local Rules?" gets 250 pixels, so the
        // combos start at roughly the same horizontal position in every row.
        authorisedAccessOnlyLabelPanel.setBorder(new EmptyBorder(0, 0, 0, 189));
        JPanel specialContainmentLabelPanel = new JPanel();
        specialContainmentLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // No padding here, since this label is the longest of the five and sets the column width
        // the others are padded towards.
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
        // Combo at WEST keeps its width; the note's scroll pane at CENTER takes all remaining
        // width, with a 5-pixel gap between them.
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
        // Label at WEST and the combo-plus-note pair at CENTER, so any extra row width goes to the
        // note area.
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
        // Rows are fixed and columns set to zero, so every row panel gets the same height with 4
        // pixels between rows.
        detailsPanel.setLayout(new GridLayout(8, 0, 0, 4));
        detailsPanel.add(authorisedAccessOnlyRowPanel);
        detailsPanel.add(specialContainmentRowPanel);
        detailsPanel.add(specificTaskTrainingRowPanel);
        detailsPanel.add(standardOperatingProceduresRowPanel);
        detailsPanel.add(localRulesRowPanel);
        // 10 pixels on the top and left, 5 on the bottom and right, separating the rows from the
        // tab edge.
        detailsPanel.setBorder(new EmptyBorder(10, 10, 5, 5));

        JPanel proceduralControlsNotePanel = new JPanel();
        proceduralControlsNotePanel.setLayout(new BorderLayout(0, 0));
        proceduralControlsNotePanel.add(new JScrollPane(proceduralControlsNote), BorderLayout.CENTER);
        TitledBorder proceduralControlsNoteTitledBorder = new TitledBorder(" Other (specify) ");
        proceduralControlsNoteTitledBorder.setTitleColor(Params.titleColour);
        // The titled border sits outside and the 5-pixel empty border inside, padding the scroll
        // pane away from the title line.
        proceduralControlsNotePanel.setBorder(new CompoundBorder(proceduralControlsNoteTitledBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout(0, 0));
        bottomPanel.add(proceduralControlsNotePanel, BorderLayout.CENTER);
        bottomPanel.setBorder(new EmptyBorder(0, 5, 5, 5));

        // add components together...
        JPanel proceduralControlsPanel = new JPanel();
        proceduralControlsPanel.setLayout(new BorderLayout());
        // NORTH keeps the rows at their preferred height; CENTER gives all leftover vertical space
        // to the "Other (specify)" note.
        proceduralControlsPanel.add(detailsPanel, BorderLayout.NORTH);
        proceduralControlsPanel.add(bottomPanel, BorderLayout.CENTER);

        return proceduralControlsPanel;
    }

    /**
     * Builds the additional information section as two titled boxes of equal height. Each box has
     * a centred row of check boxes at the top and a titled, scrolling note below.
     */
    private JPanel additionalInfoPanel() {

        firstAidNotes.setWrapStyleWord(true);
        firstAidNotes.setLineWrap(true);
        emergencyProcedureReferences.setWrapStyleWord(true);
        emergencyProcedureReferences.setLineWrap(true);

        JPanel firstAidCheckBoxPanel = new JPanel();
        // Centred with 30-pixel horizontal gaps between the three check boxes and no vertical gap.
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
        // A 10-pixel vertical gap separates the check box row from the notes box; the notes take
        // all remaining height.
        firstAidPanel.setLayout(new BorderLayout(0, 10));
        firstAidPanel.add(firstAidCheckBoxPanel, BorderLayout.NORTH);
        firstAidPanel.add(firstAidNotesPanel, BorderLayout.CENTER);
        TitledBorder firstAidTitledBorder = new TitledBorder(" First Aid Measures ");
        firstAidTitledBorder.setTitleColor(Params.titleColour);
        firstAidPanel.setBorder(new CompoundBorder(firstAidTitledBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel spillageCheckBoxPanel = new JPanel();
        // Uses the same centred 30-pixel spacing as the first-aid check boxes so both boxes look
        // alike.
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
        // Two rows with columns set to zero, so first aid sits above spillage and each gets half
        // the section height.
        additionalInfoPanel.setLayout(new GridLayout(2, 0, 0, 0));
        additionalInfoPanel.add(firstAidPanel);
        additionalInfoPanel.add(spillagePanel);

        additionalInfoPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return additionalInfoPanel;
    }

    /**
     * Builds the risk rating section: the riskRating component at the top, tabs showing the risk
     * matrix and acceptance criteria images in the middle, and the PPE and exposure questions at
     * the bottom. It also installs the listeners that link the PPE combos.
     */
    private JPanel riskRatingPanel() {

        ppeUsedForPrimaryProtection.setEditable(false);
        ppeUsedForPrimaryProtection.setBackground(Color.white);
        ppeUsedForPrimaryProtection.setFont(ppeUsedForPrimaryProtection.getFont().deriveFont(Font.PLAIN));
        ppeUsedForPrimaryProtection.setPreferredSize(new Dimension((int) ppeUsedForPrimaryProtection.getPreferredSize().getWidth(), 20));
        // Because JComboBox fires action events for programmatic selection changes as well as user
        // picks, setting this combo's value in code also updates the reason controls.
        ppeUsedForPrimaryProtection.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Index 1 of the PPE/RPE combo unlocks the reason combo; any other index,
                // including no selection, locks both reason controls.
                if (ppeUsedForPrimaryProtection.getSelectedIndex() == 1) {
                    ppeReason.setEnabled(true);
                    // Re-applies the free-text rule for the reason combo's current selection, so
                    // re-enabling it restores editability if index 6 was already chosen.
                    if (ppeReason.getSelectedIndex() == 6) {
                        ppeReasonOther.setEditable(true);
                    } else {
                        ppeReasonOther.setEditable(false);
                    }
                } else {
                    ppeReason.setEnabled(false);
                    // This branch only makes the free-text field read-only; any text already in it
                    // stays until the reason combo fires with an index other than 6.
                    ppeReasonOther.setEditable(false);
                }
            }
        });
        // Explicitly non-editable, so the user can pick only from the ppeReasons entries and
        // cannot type a value.
        ppeReason.setEditable(false);
        ppeReason.setBackground(Color.white);
        ppeReason.setFont(ppeReason.getFont().deriveFont(Font.PLAIN));
        ppeReason.setPreferredSize(new Dimension((int) ppeReason.getPreferredSize().getWidth(), 20));
        ppeReason.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Index 6 is the only reason entry that opens the free-text field. Switching away
                // clears it first, so stale text never stays beside another reason.
                if (ppeReason.getSelectedIndex() == 6) {
                    ppeReasonOther.setEditable(true);
                } else {
                    ppeReasonOther.setText("");
                    ppeReasonOther.setEditable(false);
                }
            }
        });
        // Styled like the other yes/no combos; it has no listener, so its value affects no other
        // control.
        exposureAdequatelyControlled.setEditable(false);
        exposureAdequatelyControlled.setBackground(Color.white);
        exposureAdequatelyControlled.setFont(exposureAdequatelyControlled.getFont().deriveFont(Font.PLAIN));
        exposureAdequatelyControlled.setPreferredSize(new Dimension((int) exposureAdequatelyControlled.getPreferredSize().getWidth(), 20));

        JPanel ppeUsedForPrimaryProtectionPanel = new JPanel();
        ppeUsedForPrimaryProtectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The question label and its combo share one left-aligned line; the trailing space in the
        // label separates them.
        ppeUsedForPrimaryProtectionPanel.add(new JLabel("Is PPE/RPE being used for primary protection? If YES why were engineering controls NOT reasonably practicable? "));
        ppeUsedForPrimaryProtectionPanel.add(ppeUsedForPrimaryProtection);

        JPanel ppeReasonPanel = new JPanel();
        ppeReasonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        ppeReasonPanel.add(ppeReason);
        // A single-space label acts as a spacer between the reason combo and the free-text field.
        ppeReasonPanel.add(new JLabel(" "));
        ppeReasonPanel.add(ppeReasonOther);

        JPanel exposureAdequatelyControlledPanel = new JPanel();
        exposureAdequatelyControlledPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        exposureAdequatelyControlledPanel.add(new JLabel("Is exposure when ALL control measures are applied adequately controlled? "));
        exposureAdequatelyControlledPanel.add(exposureAdequatelyControlled);
        // A 5-pixel top inset separates the exposure question from the PPE reason line above.
        exposureAdequatelyControlledPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

        JPanel exposureAdequatelyControlledNotePanel = new JPanel();
        exposureAdequatelyControlledNotePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        exposureAdequatelyControlledNotePanel.add(new JLabel("If NO document actions required in order to gain control of exposure in Action plan section"));

        JPanel bottomPanel = new JPanel();
        // Four rows with columns set to zero give each question line the same height, in the order
        // they are added.
        bottomPanel.setLayout(new GridLayout(4, 0, 0, 0));
        bottomPanel.add(ppeUsedForPrimaryProtectionPanel);
        bottomPanel.add(ppeReasonPanel);
        bottomPanel.add(exposureAdequatelyControlledPanel);
        bottomPanel.add(exposureAdequatelyControlledNotePanel);

        bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel riskMatrixPanel = new JPanel();
        riskMatrixPanel.setLayout(new BorderLayout(0, 0));
        // White background fills any area of the panel the image does not cover.
        riskMatrixPanel.setBackground(Color.white);
        riskMatrixPanel.add(new JLabel(Images.riskMatrixIcon), BorderLayout.CENTER);
        JPanel riskAcceptanceCriteriaPanel = new JPanel();
        riskAcceptanceCriteriaPanel.setLayout(new BorderLayout(0, 0));
        riskAcceptanceCriteriaPanel.setBackground(Color.white);
        riskAcceptanceCriteriaPanel.add(new JLabel(Images.riskAcceptanceCriteriaIcon), BorderLayout.CENTER);
        JTabbedPane riskPane = new JTabbedPane();
        // Each image panel goes into its own scroll pane, so an image larger than the tab area can
        // be scrolled instead of cut off.
        riskPane.add("Risk Matrix", new JScrollPane(riskMatrixPanel));
        riskPane.add("Risk Acceptance Criteria", new JScrollPane(riskAcceptanceCriteriaPanel));

        // The 300-pixel preferred height sets how much room the tabs ask for. As the CENTER child
        // it still grows or shrinks with the section.
        riskPane.setPreferredSize(new Dimension(200, 300));

        JPanel riskPanel = new JPanel();
        riskPanel.setLayout(new BorderLayout());
        riskPanel.add(riskPane, BorderLayout.CENTER);

        riskPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel riskRatingPanel = new JPanel();
        riskRatingPanel.setLayout(new BorderLayout());
        // NORTH and SOUTH keep their preferred heights, so the image tabs in CENTER take any extra
        // vertical space.
        riskRatingPanel.add(riskRating, BorderLayout.NORTH);
        riskRatingPanel.add(riskPanel, BorderLayout.CENTER);
        riskRatingPanel.add(bottomPanel, BorderLayout.SOUTH);

        return riskRatingPanel;
    }

}
