/*
 * Builds one section of a risk-assessment form as a Swing panel: one yes/no question with a red
 * hint, eight control questions each answered by a drop-down plus a short note, and a free-text
 * "Other" area. The form's drop-downs and note areas are instance fields, and
 * engineeringControlsPanel is the only code that styles and places them. It builds that section in
 * one pass: style every field, wrap each drop-down so it keeps its own size, join it to its note
 * and then to its question label, stack the eight rows in a grid, and return the assembled panel.
 * Because the fields are shared, each instance should have this layout built only once.
 */
package com.welrira.coshh;
import com.welrira.textfields.TextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/*
    Class to simulate a COSHH task risk assessment form.
*/

@SuppressWarnings("serial")
class TaskRiskAssessment extends JPanel {

	/**
	 * The items are fixed when each field is created. The first box lists booleanValues and the
	 * other eight list booleanNAValues, so the widths measured later come from these lists.
	 */
	private JComboBox
		preventionOfExposureEvaluated = new JComboBox<String>(booleanValues),
		totallyEnclosed = new JComboBox<String>(booleanNAValues),
		partiallyEnclosed = new JComboBox<String>(booleanNAValues),
		LEVUsed = new JComboBox<String>(booleanNAValues),
		LEVIncludedInMaintenance = new JComboBox<String>(booleanNAValues),
		fumeCupboardAvailable = new JComboBox<String>(booleanNAValues),
		fumeCupboardIncludedInMaintenance = new JComboBox<String>(booleanNAValues),
		highVentilation = new JComboBox<String>(booleanNAValues),
		inLineSamplePoint = new JComboBox<String>(booleanNAValues);

	/**
	 * One note per control question, each paired by name with a drop-down above, plus one wider
	 * general note. The general note gets 60 as its second argument where the others get 30.
	 */
	private TextArea
		totallyEnclosedNote = new TextArea(2, 30),
		partiallyEnclosedNote = new TextArea(2, 30),
		LEVUsedNote = new TextArea(2, 30),
		LEVIncludedInMaintenanceNote = new TextArea(2, 30),
		fumeCupboardAvailableNote = new TextArea(2, 30),
		fumeCupboardIncludedInMaintenanceNote = new TextArea(2, 30),
		highVentilationNote = new TextArea(2, 30),
		inLineSamplePointNote = new TextArea(2, 30),
		engineeringControlsNote = new TextArea(2, 60);


	/**
	 * Swing lets a component have only one parent. The drop-downs and notes are fields that get
	 * added to panels created here, so a second call would move them out of the panel returned by
	 * the first call. Call this once per instance.
	 */
	private JPanel engineeringControlsPanel(){

		// Every drop-down gets the same four settings. Each is closed to typed input so only
		// listed items can be chosen, given a white background, and its current font is derived to
		// plain style.
		preventionOfExposureEvaluated.setEditable(false);
		preventionOfExposureEvaluated.setBackground(Color.white);
		preventionOfExposureEvaluated.setFont(preventionOfExposureEvaluated.getFont().deriveFont(Font.PLAIN));
		// Only the height is pinned, at 20 pixels. The width is the preferred width Swing computes
		// from the items already in the list. This line must run after the items are set. If the
		// list changes later, the width will not adjust, because an explicit preferred size
		// replaces the computed one.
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

		// All nine notes are configured the same way, with wrapping at word boundaries. Each note
		// sits in a scroll pane set up further down, so with wrapping on, longer text grows
		// downward instead of widening the row.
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

		// The hint is shown in red next to the first drop-down to send the user to another
		// assessment for this answer.
		JLabel preventionOfExposureEvaluatedLabel = new JLabel("The \"Chemical Hazard Assessment\" should detail this requirement for each substance/product.");
		preventionOfExposureEvaluatedLabel.setForeground(Color.red);

		JPanel preventionOfExposureEvaluatedPanel = new JPanel();
		// Left-aligned flow with a 10-pixel gap puts the drop-down and its hint side by side at
		// their preferred sizes.
		preventionOfExposureEvaluatedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		preventionOfExposureEvaluatedPanel.add(preventionOfExposureEvaluated);
		preventionOfExposureEvaluatedPanel.add(preventionOfExposureEvaluatedLabel);

		// The question text sits on its own line in NORTH, and the drop-down with its hint sits
		// below it in SOUTH. The leading spaces in the text indent the question slightly.
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout(10, 2));
		headerPanel.add(new JLabel("  Has prevention of exposure to substances hazardous to health been evaluated?"), BorderLayout.NORTH);
		headerPanel.add(preventionOfExposureEvaluatedPanel, BorderLayout.SOUTH);
		headerPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
		

		// Each drop-down gets its own zero-gap flow panel before it goes into a BorderLayout side
		// region. BorderLayout stretches a WEST child to the full row height. The wrapper takes
		// that stretch, so the drop-down keeps its fixed 20-pixel height.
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

		// Each question label gets its own flow panel. The right padding on that panel sets how
		// wide the label column is in its row.
		JPanel totallyEnclosedLabelPanel = new JPanel();
		totallyEnclosedLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totallyEnclosedLabelPanel.add(new JLabel("Is process totally enclosed?"));
		// The right padding amounts (220, 209, 165, 65, 227, 100, 258) are fixed pixel counts
		// matched to each label's text length. Together they push every drop-down to roughly the
		// same x position. If you change a label's text or the font, retune its number, or that
		// row's drop-down will no longer line up.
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

		// This label has no right padding. It has the longest text, so the padding on the other
		// seven labels is measured against it.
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

		// In each details panel the drop-down wrapper sits in WEST at its preferred width. The
		// note's scroll pane in CENTER takes whatever width is left, with a 5-pixel gap between
		// them.
		JPanel totallyEnclosedDetailsPanel = new JPanel();
		totallyEnclosedDetailsPanel.setLayout(new BorderLayout(5, 0));
		totallyEnclosedDetailsPanel.add(totallyEnclosedPanel, BorderLayout.WEST);
		// The note is added through a new scroll pane, so the scroll pane, not the note, is the
		// child of this panel.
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

		// Each row puts the padded label in WEST and the drop-down-plus-note panel in CENTER. Only
		// the note column grows when the form gets wider.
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
		// The grid has 8 rows and 0 columns, so Swing works out the column count from the number
		// of components. With the eight rows added below, that gives one column, and every row
		// gets the same height, the tallest row's preferred height, with 4 pixels between rows. If
		// you add a ninth row without raising the 8, the grid switches to two columns, because 9
		// components over 8 rows rounds up to 2.
		detailsPanel.setLayout(new GridLayout(8, 0, 0, 4));
		detailsPanel.add(totallyEnclosedRowPanel);
		detailsPanel.add(partiallyEnclosedRowPanel);
		detailsPanel.add(LEVUsedRowPanel);
		detailsPanel.add(LEVIncludedInMaintenanceRowPanel);
		detailsPanel.add(fumeCupboardAvailableRowPanel);
		detailsPanel.add(fumeCupboardIncludedInMaintenanceRowPanel);
		detailsPanel.add(highVentilationRowPanel);
		detailsPanel.add(inLineSamplePointRowPanel);
		// The 10-pixel left inset indents the rows past the header, which has only 5.
		detailsPanel.setBorder(new EmptyBorder(5, 10, 5, 5));


		// The general note fills its panel through a scroll pane. A border is then wrapped around
		// that panel.
		JPanel engineeringControlsNotePanel = new JPanel();
		engineeringControlsNotePanel.setLayout(new BorderLayout(0, 0));
		engineeringControlsNotePanel.add(new JScrollPane(engineeringControlsNote), BorderLayout.CENTER);
		// The title's colour comes from the shared Params.titleColour. The compound border adds 5
		// pixels of padding inside the titled frame.
		TitledBorder engineeringControlsNoteTitledBorder = new TitledBorder(" Other (specify) ");
		engineeringControlsNoteTitledBorder.setTitleColor(Params.titleColour);
		engineeringControlsNotePanel.setBorder(new CompoundBorder(engineeringControlsNoteTitledBorder, new EmptyBorder(5, 5, 5, 5)));


		// The header and the grid of rows are grouped here so they can be placed together as one
		// block at the top of the returned panel.
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(10, 2));
		topPanel.add(headerPanel, BorderLayout.NORTH);
		topPanel.add(detailsPanel, BorderLayout.CENTER);


		// The 5-pixel insets line the titled area up with the header's outer margin.
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout(0, 0));
		bottomPanel.add(engineeringControlsNotePanel, BorderLayout.CENTER);
		bottomPanel.setBorder(new EmptyBorder(0, 5, 5, 5));


		JPanel engineeringControlsPanel = new JPanel();
		engineeringControlsPanel.setLayout(new BorderLayout());
		// A NORTH child keeps its preferred height, and CENTER gets any extra vertical space. When
		// the panel is taller than it needs to be, the header and rows stay compact, and the
		// general note area stretches.
		engineeringControlsPanel.add(topPanel, BorderLayout.NORTH);
		engineeringControlsPanel.add(bottomPanel, BorderLayout.CENTER);

		// The returned panel has no border of its own. Whatever code uses it decides where it goes
		// and how it is framed.
		return engineeringControlsPanel;
	}

}
