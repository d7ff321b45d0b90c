/*
 * Builds two sections of a Swing task risk assessment form as returned panels: an exposure
 * potential calculator and a substances section. In the calculator, five combo boxes each write a
 * score taken from their selected index into a read-only number field and then call
 * calculateValues(). Frequency, substances and overall score fields sit beside them, with labels
 * stating A = T+D, B = Q+F+O and C = A+B. The substances section wraps the substances panel, four
 * read-only SIEI rating fields and two combo boxes filled from booleanValues. Selecting in the
 * generic assessment combo runs substances.checkSIEI() and reports any exception in an error
 * dialog. The component fields are shared by both builders and their listeners, so each builder is
 * meant to run once per instance: a second call would add another listener to the same combo and
 * move the same components into new panels.
 */
package com.welrira.coshh;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds the form's components as fields created with each instance; the two builder methods
 * arrange them into new panels for the caller to place.
 */
class TaskRiskAssessment extends JPanel {

    /**
     * Owner window for the error dialog raised by the generic assessment listener; when it is
     * null, JOptionPane uses its default frame instead.
     */
    private JFrame parentFrame;

    // Calculation definitions
    private JComboBox timesPerformedPerDay = new JComboBox(timesPerformedPerDayValues);
    /**
     * As with the times-per-day box above, the selected index of each of these combo boxes, not
     * the item text, is what becomes the factor's score.
     */
    private JComboBox duration = new JComboBox(durationValues);
    private JComboBox quantityUsed = new JComboBox(quantityUsedValues);
    private JComboBox physicalForm = new JComboBox(physicalFormValues);
    private JComboBox operation = new JComboBox(operationValues);
    /**
     * Five columns wide each; exposurePotentialPanel() right-aligns these and makes them
     * read-only, so they show numbers produced by the listeners and calculateValues() rather than
     * typed input.
     */
    private NumberField timesPerformedPerDayValue = new NumberField(5);
    private NumberField durationValue = new NumberField(5);
    private NumberField frequencyValue = new NumberField(5);
    private NumberField quantityUsedValue = new NumberField(5);
    private NumberField physicalFormValue = new NumberField(5);
    private NumberField operationValue = new NumberField(5);
    private NumberField substancesValue = new NumberField(5);
    private NumberField overallExposurePotential = new NumberField(5);
    /**
     * Read-only text shown next to the overall score inside the titled overall exposure box.
     */
    private TextField overallExposurePotentialDescription = new TextField(30);

    // Substance definitions
    private JComboBox genericAssessment = new JComboBox(booleanValues);
    /**
     * Two-column fields for the skin, inhalation, eyes and ingestion ratings, made read-only and
     * centred in substancesPanel().
     */
    private TextField skinRating = new TextField(2);
    private TextField inhalationRating = new TextField(2);
    private TextField eyesRating = new TextField(2);
    private TextField ingestionRating = new TextField(2);
    /**
     * Filled from the same booleanValues array as genericAssessment.
     */
    private JComboBox handlingOfCarcinogens = new JComboBox(booleanValues);
    /**
     * Must be assigned before substancesPanel() runs, because that method sets its border and adds
     * it to the layout; a null value throws a NullPointerException there.
     */
    private TaskRiskAssessmentSubstance substances;

    /* Initialises the exposure potential panel. */
    private JPanel exposurePotentialPanel() {
        // Right alignment lines up the digits of every score and total in the value column.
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
        // Each combo keeps its natural preferred width, but its preferred height is set to 20
        // pixels.
        timesPerformedPerDay.setPreferredSize(new Dimension((int) timesPerformedPerDay.getPreferredSize().getWidth(), 20));
        duration.setPreferredSize(new Dimension((int) duration.getPreferredSize().getWidth(), 20));
        quantityUsed.setPreferredSize(new Dimension((int) quantityUsed.getPreferredSize().getWidth(), 20));
        physicalForm.setPreferredSize(new Dimension((int) physicalForm.getPreferredSize().getWidth(), 20));
        operation.setPreferredSize(new Dimension((int) operation.getPreferredSize().getWidth(), 20));
        /*                                       Begin adding action listeners                                                               */
        /* Someone has chosen to change '# of times per day' field. */
        timesPerformedPerDay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Index 0 means no choice and clears the field; any other index is the score
                // itself, so index 3 gives T = 3.
                if (timesPerformedPerDay.getSelectedIndex() > 0) {
                    timesPerformedPerDayValue.setNumber(timesPerformedPerDay.getSelectedIndex());
                } else {
                    try {
                        // Clearing goes through setNumber(String). Any exception it throws is
                        // ignored so that calculateValues() below still runs.
                        timesPerformedPerDayValue.setNumber("");
                    } catch (Exception e) {
                    }
                }
                // Recalculation follows every change, including a clear.
                calculateValues();
            }
        });
        /* Someone has chosen to change duration field. */
        duration.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Same mapping as times per day: the index is the score, and 0 clears.
                if (duration.getSelectedIndex() > 0) {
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
                // Unlike T and D, these three factors are offset by one. Index 1 gives 0, and
                // index 3 gives 2. Index 0 still clears the field rather than scoring.
                if (quantityUsed.getSelectedIndex() > 0) {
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
                // Same offset-by-one mapping as quantity used.
                if (physicalForm.getSelectedIndex() > 0) {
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
                // Same offset-by-one mapping as quantity used.
                if (operation.getSelectedIndex() > 0) {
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
        // Each combo or value field is wrapped in a zero-gap FlowLayout panel. The enclosing
        // GridLayout then stretches the wrapper instead of the component, which keeps its
        // preferred size.
        timesPerformedPerDayPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        timesPerformedPerDayPanel.add(timesPerformedPerDay);
        JPanel durationPanel = new JPanel();
        durationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        durationPanel.add(duration);
        JPanel frequencyPanel = new JPanel();
        // A has no input of its own, so its row in the combo column holds only an empty label.
        frequencyPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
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
        // B is likewise computed, so its row in the combo column is also just an empty label.
        substancesPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        substancesPanel.add(new JLabel(""));
        JPanel timesPerformedPerDayValuePanel = new JPanel();
        timesPerformedPerDayValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        timesPerformedPerDayValuePanel.add(timesPerformedPerDayValue);
        JPanel durationValuePanel = new JPanel();
        durationValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        durationValuePanel.add(durationValue);
        JPanel frequencyValuePanel = new JPanel();
        // The frequency total is right-aligned in its cell, while the per-factor values are
        // left-aligned.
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
        // The substances total is right-aligned, like the frequency total.
        substancesValuePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        substancesValuePanel.add(substancesValue);
        JPanel labelsPanel = new JPanel();
        // Eight rows: T, D, A, a blank spacer, then Q, F, O and B. The label column uses a 7-pixel
        // vertical gap, while the two field columns use 2 pixels.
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
        // This spacer matches the blank fourth label. Adding or removing a row in one of the three
        // columns needs the same change in the other two to keep them aligned.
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
        // Left to right: labels, combos, a blank label as a spacer, then the score fields.
        calculationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        calculationPanel.add(labelsPanel);
        calculationPanel.add(fieldsPanel1);
        calculationPanel.add(new JLabel("     "));
        calculationPanel.add(fieldsPanel2);
        calculationPanel.setBorder(new EmptyBorder(20, 20, 0, 0));
        JPanel volatilityChartPanel = new JPanel();
        volatilityChartPanel.setLayout(new BorderLayout(0, 0));
        // The volatility chart image sits to the east of the calculation grid.
        volatilityChartPanel.add(new JLabel(Images.volatilityChartIcon), BorderLayout.CENTER);
        volatilityChartPanel.setBorder(new EmptyBorder(20, 0, 0, 10));
        JPanel overallExposurePotentialPanel = new JPanel();
        overallExposurePotentialPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        overallExposurePotentialPanel.add(overallExposurePotential);
        overallExposurePotentialPanel.add(new JLabel("    "));
        overallExposurePotentialPanel.add(overallExposurePotentialDescription);
        // The title states that C = A + B and that the score applies before controls.
        TitledBorder overallExposurePotentialTitledBorder = new TitledBorder(" Overall Exposure Potential (C) BEFORE controls (C = A + B) ");
        overallExposurePotentialTitledBorder.setTitleColor(Params.titleColour);
        overallExposurePotentialPanel.setBorder(new CompoundBorder(overallExposurePotentialTitledBorder, new EmptyBorder(5, 5, 5, 5)));
        JPanel exposurePotentialDetailsPanel = new JPanel();
        exposurePotentialDetailsPanel.setLayout(new BorderLayout(0, 10));
        exposurePotentialDetailsPanel.add(calculationPanel, BorderLayout.WEST);
        exposurePotentialDetailsPanel.add(volatilityChartPanel, BorderLayout.EAST);
        exposurePotentialDetailsPanel.add(overallExposurePotentialPanel, BorderLayout.SOUTH);
        // The details panel goes in NORTH, so it keeps its preferred height and any extra height
        // is left empty below it.
        JPanel exposurePotentialPanel = new JPanel();
        exposurePotentialPanel.setLayout(new BorderLayout(0, 0));
        exposurePotentialPanel.add(exposurePotentialDetailsPanel, BorderLayout.NORTH);
        exposurePotentialPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        return exposurePotentialPanel;
    }

    /* Initialises the substances panel. */
    private JPanel substancesPanel() {
        // setup assessment details panel
        substances.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Not editable, so only listed items can be chosen. It gets a white background, a plain
        // font and a 20-pixel preferred height, like the calculator combos.
        genericAssessment.setEditable(false);
        genericAssessment.setBackground(Color.white);
        genericAssessment.setFont(genericAssessment.getFont().deriveFont(Font.PLAIN));
        genericAssessment.setPreferredSize(new Dimension((int) genericAssessment.getPreferredSize().getWidth(), 20));
        // add action listeners
        genericAssessment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Each selection change asks substances to check the SIEI. Any exception's
                    // message is shown in an error dialog, and the new selection stays as chosen.
                    substances.checkSIEI();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // assemble details
        JLabel genericAssessmentLabel = new JLabel("<html>Is this task assessment generic?<br>(i.e. intended to cover multiple substances of all SIEI combinations up to and including XXXX where standard PPE as per the plant PPE matrix is acceptable to be worn?)</html>");
        // Red text draws attention to the question beside the combo.
        genericAssessmentLabel.setForeground(Color.red);
        // setup SIEI ratings and handling of carcinogens
        skinRating.setEditable(false);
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
        // Zero rows with four columns lets the grid compute the rows, so the four ratings form one
        // row in skin, inhalation, eyes and ingestion order.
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
        // The empty CENTER panel takes up spare height, so the SIEI box stays at its preferred
        // height at the top.
        sieiPanel.add(new JPanel(), BorderLayout.CENTER);
        // A 25-pixel top inset and a 50-pixel right inset keep the SIEI box clear of the question
        // above and the panel edge.
        sieiPanel.setBorder(new EmptyBorder(25, 20, 0, 50));
        JLabel handlingOfCarcinogensLabel = new JLabel("<html>If YES exposure should be <b>prevented</b> or <b>adequately controlled</b>. <b>Detail prevention and control measures in next section.</b></html>");
        // Red guidance beside the carcinogens combo, matching the style of the generic question.
        handlingOfCarcinogensLabel.setForeground(Color.red);
        JPanel handlingOfCarcinogensPanel = new JPanel();
        handlingOfCarcinogensPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        handlingOfCarcinogensPanel.add(handlingOfCarcinogens);
        handlingOfCarcinogensPanel.add(handlingOfCarcinogensLabel);
        // assemble panels
        JPanel topPanel = new JPanel();
        // The generic question runs across the top, the substances panel fills the centre, and the
        // SIEI box sits to the east.
        topPanel.setLayout(new BorderLayout(0, 0));
        topPanel.add(genericAssessmentPanel, BorderLayout.NORTH);
        topPanel.add(substances, BorderLayout.CENTER);
        topPanel.add(sieiPanel, BorderLayout.EAST);
        JPanel bottomPanel = new JPanel();
        // The carcinogens question sits on top, with its combo and guidance below; both sit under
        // the top section.
        bottomPanel.setLayout(new BorderLayout(10, 2));
        bottomPanel.add(new JLabel("  Does the task involve handling any Carcinogens or Mutagens, or chemicals which cause Occupational Asthma?"), BorderLayout.NORTH);
        bottomPanel.add(handlingOfCarcinogensPanel, BorderLayout.SOUTH);
        bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        // The returned panel stacks the top section over the carcinogens question and lets the top
        // section take any extra space.
        JPanel substancesPanel = new JPanel();
        substancesPanel.setLayout(new BorderLayout());
        substancesPanel.add(topPanel, BorderLayout.CENTER);
        substancesPanel.add(bottomPanel, BorderLayout.SOUTH);
        return substancesPanel;
    }
}
