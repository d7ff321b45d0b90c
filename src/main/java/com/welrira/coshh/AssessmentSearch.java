/*
 * Builds a Swing search form for chemical assessments and turns whatever the user has filled in
 * into an SQL WHERE clause over tblAssessment. The constructor only lays out a header of title
 * fields and four tabs. init then loads six lookup lists from the database through the shared
 * Params.db_statement into pairs of parallel vectors (IDs and display text) and the matching combo
 * boxes, and resets every field. Each lookup list and each Yes/No list begins with a blank entry,
 * so index 0 of a combo means "no filter". getWhereClause reads the fields, maps selected text
 * back to IDs through the vectors, and joins one condition per filled field with "and", returning
 * null when nothing is set.
 */
package com.welrira.coshh;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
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
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Search panel whose lookup combos are empty until init runs, so init must be called after
 * construction before getWhereClause can map selected text back to database IDs.
 */
class AssessmentSearch extends JPanel
{
// Static fields

	public final static String[] booleanValues = new String[] { "", "Yes", "No" };
	/**
	 * Positions of Yes and No inside booleanValues; getWhereClause compares selected indexes
	 * against these numbers, so the array order and these constants must change together.
	 */
	public final static int booleanValue_YES = 1;
	public final static int booleanValue_NO = 2;

	/**
	 * Display text of the same two entries, equal to booleanValues[1] and booleanValues[2].
	 */
	public final static String booleanValue_YES_VAL = "Yes";
	public final static String booleanValue_NO_VAL = "No";

// Private fields

	private Object parent;
	/**
	 * Owner window for the error dialog that init shows when a lookup load fails.
	 */
	private JFrame parentFrame;

	/**
	 * Substance filter; it starts with an empty list and receives substanceNames from
	 * getSubstances.
	 */
	private AutoCompleteComboBox substance = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox stageNumber = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Read-only display of the name belonging to the chosen stage number, kept up to date by the
	 * two listeners set in titlePanel; getWhereClause never reads it.
	 */
	private TextField stageName = new TextField(12);
	/**
	 * Free-text date criterion. getWhereClause accepts a comparison prefix (<=, >=, <, >), a range
	 * written as two dates separated by " - ", or a single date for an exact match.
	 */
	private TextField assessmentDate = new TextField(20);
	/**
	 * Plain combo, filled item by item in getUsers in step with userIDs and userNames rather than
	 * through a data list.
	 */
	private JComboBox assessedBy = new JComboBox<String>();
	private JComboBox provisional = new JComboBox<String>(booleanValues);
	private JComboBox approvedForUse = new JComboBox<String>(booleanValues);

	private TextField assessmentSource = new TextField(40);
	private TextField sdsDate = new TextField(20);
	/**
	 * Filtered by its selected index rather than its text, so the position of an entry in
	 * Assessment.substanceForms is the number compared with the SubstanceForm column.
	 */
	private JComboBox substanceForm = new JComboBox<String>(Assessment.substanceForms);
	private TextField recommendedMaterialForPPE = new TextField(40);
	private JComboBox standardPPE = new JComboBox<String>(booleanValues);
	private JComboBox carcinogen = new JComboBox<String>(booleanValues);
	private JComboBox skinSensitiser = new JComboBox<String>(booleanValues);
	private JComboBox respiratorySensitiser = new JComboBox<String>(booleanValues);
	private JComboBox riskToNewOrExpectantMothers = new JComboBox<String>(booleanValues);

	/**
	 * The four SIEI combos share the Params.sieiCodes list; getWhereClause filters on the selected
	 * text and ignores index 0.
	 */
	private JComboBox skinCode = new JComboBox<String>(Params.sieiCodes);
	private JComboBox inhalationCode = new JComboBox<String>(Params.sieiCodes);
	private JComboBox eyesCode = new JComboBox<String>(Params.sieiCodes);
	private JComboBox ingestionCode = new JComboBox<String>(Params.sieiCodes);

	private AutoCompleteComboBox riskCode = new AutoCompleteComboBox(new Vector<String>());

	private AutoCompleteComboBox safetyCode = new AutoCompleteComboBox(new Vector<String>());

	private AutoCompleteComboBox oelSubstance = new AutoCompleteComboBox(new Vector<String>());

	/**
	 * Parallel vectors: position i of substanceIDs and substanceNames describe the same row, with
	 * the placeholder pair (0, "") at position 0 to line up with the blank combo entry. The stage,
	 * user, risk, safety and OEL vectors below follow the same pairing.
	 */
	private Vector<Long> substanceIDs = new Vector<Long>();
	private Vector<String> substanceNames = new Vector<String>();

	/**
	 * Three parallel vectors for stages; stage numbers are kept as text so they can be matched
	 * against the string the combo returns.
	 */
	private Vector<Long> stageIDs = new Vector<Long>();
	private Vector<String> stageNumbers = new Vector<String>();
	private Vector<String> stageNames = new Vector<String>();

	/**
	 * User IDs are strings, so the user filter is quoted in the SQL, unlike the numeric ID
	 * filters.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();

	/**
	 * Risk phrase IDs and codes, filled by getRiskPhrases and read back by getRiskPhraseID.
	 */
	private Vector<Long> riskPhraseIDs = new Vector<Long>();
	private Vector<String> riskCodes = new Vector<String>();

	/**
	 * Safety phrase IDs and codes, filled by getSafetyPhrases and read back by getSafetyPhraseID.
	 */
	private Vector<Long> safetyPhraseIDs = new Vector<Long>();
	private Vector<String> safetyCodes = new Vector<String>();

	/**
	 * OEL substance IDs and names, filled by getOELSubstances and read back by the two OEL lookup
	 * methods.
	 */
	private Vector<Long> oelSubstanceIDs = new Vector<Long>();
	private Vector<String> oelSubstanceNames = new Vector<String>();


	/**
	 * Builds the layout only; no database access happens here, and the lookup lists stay empty
	 * until init is called.
	 */
	AssessmentSearch(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		setupPanel();
	}


// Private methods

	private void setupPanel()
	{
		// The local named detailsPanel holds the title header, not the Details tab, which comes
		// from the detailsPanel() method below. Placing the header at WEST keeps it at its
		// preferred width instead of stretching across the panel.
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(10, 0));
		detailsPanel.add(titlePanel(), BorderLayout.WEST);

		// Each tab builder also sets the editable state, font and strict mode of its own combo, so
		// those settings depend on these calls being made.
		JTabbedPane assessmentPane = new JTabbedPane();
		assessmentPane.add("Details", detailsPanel());
		assessmentPane.add("Hazard Statement(s)", riskPhrasesPanel());
		assessmentPane.add("Precautionary Statement(s)", safetyPhrasesPanel());
		assessmentPane.add("OEL Substance", concentrationsPanel());

		// Header at NORTH keeps its preferred height while the tabs take the remaining space in
		// CENTER; the vertical gap of 10 separates the two.
		setLayout(new BorderLayout(0, 10));

		add(detailsPanel, BorderLayout.NORTH);
		add(assessmentPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(10, 10, 10, 10));
	}


	/**
	 * Builds the header as a vertical box of four left-aligned rows, each caption row above its
	 * field row, covering substance, stage, date, assessor and the two approval flags. It also
	 * wires the stage number combo so the read-only stage name follows the selection.
	 */
	private JPanel titlePanel()
	{
		substance.setEditable(true);
		substance.setBackground(Color.white);
		substance.getAutoTextFieldEditor().setForeground(Params.titleColour);
		substance.setFont(substance.getFont().deriveFont(Font.PLAIN, 20.0f));
		substance.setStrict(true);

		stageNumber.setEditable(true);
		stageNumber.setBackground(Color.white);
		stageNumber.getAutoTextFieldEditor().setForeground(Params.titleColour);
		stageNumber.setFont(stageNumber.getFont().deriveFont(Font.PLAIN, 20.0f));
		stageNumber.setStrict(true);
		// Refreshes the stage name whenever a selection is made; any index not above 0 (the blank
		// entry, or no matching entry) clears it. Example: choosing stage number "3" finds that
		// row's ID through getStageID, and getStageName returns the name stored at the same
		// position.
		stageNumber.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					if (stageNumber.getSelectedIndex() > 0)
					{
						// getStageID gives 0 for text it cannot find, and getStageName(0) then
						// returns the blank placeholder at position 0, so the name field shows
						// empty text.
						long stageID = getStageID((String)stageNumber.getSelectedItem());
						stageName.setText(getStageName(stageID));
					}
					else
					{
						stageName.setText("");
					}
				}
			}
		);
		// The same refresh runs on focus loss so that text typed into the editor and then left by
		// tabbing away also updates the name; the listener sits on the editor component because
		// that component, not the combo itself, holds keyboard focus.
		stageNumber.getEditor().getEditorComponent().addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent fe)
				{
					if (stageNumber.getSelectedIndex() > 0)
					{
						long stageID = getStageID((String)stageNumber.getSelectedItem());
						stageName.setText(getStageName(stageID));
					}
					else
					{
						stageName.setText("");
					}
				}
			}
		);

		// Display only; it uses the same white background, title colour and 20 point font as the
		// substance and stage number fields beside it.
		stageName.setEditable(false);
		stageName.setBackground(Color.white);
		stageName.setForeground(Params.titleColour);
		stageName.setFont(stageName.getFont().deriveFont(Font.PLAIN, 20.0f));


		// Selection-only, so the chosen text is always one of the names loaded by getUsers and can
		// be mapped back through getUserID.
		assessedBy.setEditable(false);
		assessedBy.setBackground(Color.white);
		assessedBy.setFont(assessedBy.getFont().deriveFont(Font.PLAIN));

		provisional.setEditable(false);
		provisional.setBackground(Color.white);
		provisional.setFont(provisional.getFont().deriveFont(Font.PLAIN));


		// Panel for labels
		JPanel row0Panel = new JPanel();
		// Blank spacer labels push each caption over its field in the row below; changing a
		// field's preferred width means retuning these runs of spaces.
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		row0Panel.add(new JLabel("Substance:"));
		row0Panel.add(new JLabel("                                                                                                                      "));
		row0Panel.add(new JLabel("Stage no.:"));
		row0Panel.add(new JLabel("             "));
		row0Panel.add(new JLabel("Stage name:"));


		// Panel for 1st row
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		row1Panel.add(substance);
		row1Panel.add(new JLabel("     "));
		row1Panel.add(stageNumber);
		row1Panel.add(new JLabel("     "));
		row1Panel.add(stageName);


		// Panel for labels
		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		row2Panel.add(new JLabel("Date:"));
		// Leading spaces inside these captions do the same alignment job for the second pair of
		// rows.
		row2Panel.add(new JLabel("                                                                      Assessor:"));
		row2Panel.add(new JLabel("                   Provisional:"));
		row2Panel.add(new JLabel("     Approved for use:"));


		// Panel for 2nd row
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		row3Panel.add(assessmentDate);
		row3Panel.add(new JLabel("     "));
		row3Panel.add(assessedBy);
		row3Panel.add(new JLabel("     "));
		row3Panel.add(provisional);
		row3Panel.add(new JLabel("          "));
		row3Panel.add(approvedForUse);


		// Panel for all rows
		Box titleBox = Box.createVerticalBox();
		titleBox.add(row0Panel);
		titleBox.add(Box.createVerticalStrut(5));
		titleBox.add(row1Panel);
		titleBox.add(Box.createVerticalStrut(10));
		titleBox.add(row2Panel);
		titleBox.add(Box.createVerticalStrut(2));
		titleBox.add(row3Panel);


		// Panel for box
		JPanel titlePanel = new JPanel();
		// Wrapping the box in a left-aligned FlowLayout keeps it at its preferred size instead of
		// letting the parent stretch it.
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		titlePanel.add(titleBox);

		return titlePanel;
	}


	/**
	 * Builds the Details tab: a caption column beside a field column for source, SDS date, form
	 * and PPE material, then a row holding the five Yes/No filters and the SIEI code group.
	 */
	private JPanel detailsPanel()
	{
		substanceForm.setEditable(false);
		substanceForm.setBackground(Color.white);
		substanceForm.setFont(substanceForm.getFont().deriveFont(Font.PLAIN));


		// SIEI combos are selection-only, so their filters can only carry values from
		// Params.sieiCodes.
		skinCode.setEditable(false);
		skinCode.setBackground(Color.white);

		inhalationCode.setEditable(false);
		inhalationCode.setBackground(Color.white);

		eyesCode.setEditable(false);
		eyesCode.setBackground(Color.white);

		ingestionCode.setEditable(false);
		ingestionCode.setBackground(Color.white);


		// Each field sits in its own left-aligned FlowLayout panel so the GridLayout cell does not
		// stretch it to the column width.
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

		// Panel for labels in source panel
		JPanel labelsPanel = new JPanel();
		// Captions and fields are separate four-row grids with different vertical gaps (7 against
		// 2) so each caption lines up with its taller field row; a new row has to be added to both
		// grids in the same position.
		labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));

		labelsPanel.add(new JLabel("Source: "));
		labelsPanel.add(new JLabel("SDS date: "));
		labelsPanel.add(new JLabel("Form: "));
		labelsPanel.add(new JLabel("Recommended material for PPE: "));


		// Panel for fields in source panel
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(4, 0, 0, 2));

		fieldsPanel.add(assessmentSourcePanel);
		fieldsPanel.add(sdsDatePanel);
		fieldsPanel.add(substanceFormPanel);
		fieldsPanel.add(recommendedMaterialForPPEPanel);


		// Panel for source panel
		JPanel sourcePanel = new JPanel();
		sourcePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		sourcePanel.add(labelsPanel);
		sourcePanel.add(fieldsPanel);


		// Panel for Yes/No selections
		JPanel standardPPEPanel = new JPanel();
		standardPPEPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		standardPPEPanel.add(standardPPE);
		standardPPEPanel.add(new JLabel(" Standard PPE"));

		JPanel carcinogenPanel = new JPanel();
		carcinogenPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		carcinogenPanel.add(carcinogen);
		carcinogenPanel.add(new JLabel(" Carcinogen"));

		JPanel skinSensitiserPanel = new JPanel();
		skinSensitiserPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		skinSensitiserPanel.add(skinSensitiser);
		skinSensitiserPanel.add(new JLabel(" Skin sensitiser"));

		JPanel respiratorySensitiserPanel = new JPanel();
		respiratorySensitiserPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		respiratorySensitiserPanel.add(respiratorySensitiser);
		respiratorySensitiserPanel.add(new JLabel(" Respiratory sensitiser"));

		JPanel riskToNewOrExpectantMothersPanel = new JPanel();
		riskToNewOrExpectantMothersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		riskToNewOrExpectantMothersPanel.add(riskToNewOrExpectantMothers);
		riskToNewOrExpectantMothersPanel.add(new JLabel(" Risk to new/expectant mothers"));

		JPanel checkBoxPanel = new JPanel();
		// One grid row per Yes/No filter; the row count of 5 matches the five panels added below.
		checkBoxPanel.setLayout(new GridLayout(5, 0, 0, 1));

		checkBoxPanel.add(standardPPEPanel);
		checkBoxPanel.add(carcinogenPanel);
		checkBoxPanel.add(skinSensitiserPanel);
		checkBoxPanel.add(respiratorySensitiserPanel);
		checkBoxPanel.add(riskToNewOrExpectantMothersPanel);
		// Top padding of 10 separates the Yes/No rows from the source fields above.
		checkBoxPanel.setBorder(new EmptyBorder(10, 0, 0, 0));


		// Panel for SIEI code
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

		// Titled group border in the title colour, padded inside by an EmptyBorder through
		// CompoundBorder.
		TitledBorder sieiCodeTitledBorder = new TitledBorder(" SIEI Code ");
		sieiCodeTitledBorder.setTitleColor(Params.titleColour);

		sieiCodePanel.setBorder(
			new CompoundBorder(
				sieiCodeTitledBorder,
				new EmptyBorder(5,5,5,5)
			)
		);


		// Panel for SIEI code
		JPanel sieiCodeDetailsPanel = new JPanel();
		sieiCodeDetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		sieiCodeDetailsPanel.add(sieiCodePanel);
		// Padding of 30 at the top and 20 at the left moves the SIEI group down and away from the
		// Yes/No column.
		sieiCodeDetailsPanel.setBorder(new EmptyBorder(30, 20, 0, 0));


		// Panel for Yes/No selections and SIEI code details
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		centerPanel.add(checkBoxPanel);
		centerPanel.add(sieiCodeDetailsPanel);


		// Panel for all sections
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());

		// Source fields go on top and the Yes/No and SIEI row below, both at their preferred
		// heights.
		topPanel.add(sourcePanel, BorderLayout.NORTH);
		topPanel.add(centerPanel, BorderLayout.SOUTH);


		// Panel for details
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(0, 10));

		// Placing the content at NORTH keeps it at the top of the tab when the tab is taller than
		// the content.
		detailsPanel.add(topPanel, BorderLayout.NORTH);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));


		return detailsPanel;
	}


	/**
	 * Builds the hazard statement tab around one code combo, using one-row caption and field grids
	 * laid out like those on the Details tab.
	 */
	private JPanel riskPhrasesPanel()
	{
		riskCode.setEditable(true);
		riskCode.setBackground(Color.white);
		riskCode.setFont(riskCode.getFont().deriveFont(Font.PLAIN));
		riskCode.setStrict(true);

		JPanel riskCodePanel = new JPanel();
		riskCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		riskCodePanel.add(riskCode);

		// Panel for labels in risk phrase panel
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));

		labelsPanel.add(new JLabel("Hazard code: "));


		// Panel for fields in risk phrase panel
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(1, 0, 0, 2));

		fieldsPanel.add(riskCodePanel);


		// Panel for risk phrase panel
		JPanel riskPhrasesPanel = new JPanel();
		riskPhrasesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		riskPhrasesPanel.add(labelsPanel);
		riskPhrasesPanel.add(fieldsPanel);
		riskPhrasesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		return riskPhrasesPanel;
	}


	/**
	 * Same layout as the hazard tab, for the precautionary code combo.
	 */
	private JPanel safetyPhrasesPanel()
	{
		safetyCode.setEditable(true);
		safetyCode.setBackground(Color.white);
		safetyCode.setFont(safetyCode.getFont().deriveFont(Font.PLAIN));
		safetyCode.setStrict(true);

		JPanel safetyCodePanel = new JPanel();
		safetyCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		safetyCodePanel.add(safetyCode);

		// Panel for labels in safety phrase panel
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));

		labelsPanel.add(new JLabel("Precautionary code: "));


		// Panel for fields in safety phrase panel
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(1, 0, 0, 2));

		fieldsPanel.add(safetyCodePanel);


		// Panel for safety phrase panel
		JPanel safetyPhrasesPanel = new JPanel();
		safetyPhrasesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		safetyPhrasesPanel.add(labelsPanel);
		safetyPhrasesPanel.add(fieldsPanel);
		safetyPhrasesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));


		return safetyPhrasesPanel;
	}


	/**
	 * Same layout again, for the OEL substance combo shown on the OEL Substance tab.
	 */
	private JPanel concentrationsPanel()
	{
		oelSubstance.setEditable(true);
		oelSubstance.setBackground(Color.white);
		oelSubstance.setFont(oelSubstance.getFont().deriveFont(Font.PLAIN));
		oelSubstance.setStrict(true);

		JPanel oelSubstancePanel = new JPanel();
		oelSubstancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		oelSubstancePanel.add(oelSubstance);

		// Panel for labels in OEL substance panel
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));

		labelsPanel.add(new JLabel("OEL substance: "));


		// Panel for fields in OEL substance panel
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(1, 0, 0, 2));

		fieldsPanel.add(oelSubstancePanel);


		// Panel for OEL substance panel
		JPanel concentrationsPanel = new JPanel();
		concentrationsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		concentrationsPanel.add(labelsPanel);
		concentrationsPanel.add(fieldsPanel);
		concentrationsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));


		return concentrationsPanel;
	}


	/**
	 * Reverse lookup from ID to name by position. The ID must be present in substanceIDs: indexOf
	 * returns -1 otherwise, and elementAt(-1) throws ArrayIndexOutOfBoundsException. The Long
	 * argument is compared by value through equals, so a boxed primitive matches.
	 */
	private String getSubstanceName(Long substanceID)
	{
		String substanceName = null;
		int i = substanceIDs.indexOf(substanceID);
		substanceName = (String)substanceNames.elementAt(i);
		return substanceName;
	}


	/**
	 * Maps a displayed name to its ID by position; text not in the list gives 0, the same ID as
	 * the blank placeholder. When two rows share a name, indexOf finds the first one, which is the
	 * first of them in the query's name order.
	 */
	private long getSubstanceID(String substanceName)
	{
		Long substanceID = new Long(0);
		int i = substanceNames.indexOf(substanceName);
		if (i >= 0)
		{
			substanceID = (Long)substanceIDs.elementAt(i);
		}
		return substanceID.longValue();
	}


	/**
	 * Reloads the substance list: it clears both vectors, reinserts the (0, "") placeholder,
	 * appends each row in name order, then hands the names to the combo. Clearing first means
	 * repeated init calls do not pile up duplicate entries.
	 */
	private void getSubstances() throws Exception
	{
		substanceIDs.removeAllElements();
		substanceNames.removeAllElements();
		
		substanceIDs.addElement(new Long(0));
		substanceNames.addElement("");

		String query =
			" select ID," +
			"\t Name from" +
			"\t tblSubstance order by Name";

		try
		{
			// Params.db_statement is one shared Statement, so the loaders run one after another;
			// under JDBC, executing it again closes the ResultSet it returned before.
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				long substanceID = resultSet.getLong(1);
				String substanceName = resultSet.getString(2);
				// Names are trimmed so they equal the text compared later through indexOf; an SQL
				// NULL name stays null in the list.
				if (substanceName != null) substanceName = substanceName.trim();

				substanceIDs.addElement(new Long(substanceID));
				substanceNames.addElement(substanceName);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			// Rewraps the SQLException with its SQL state and vendor error code in the message,
			// which init shows in its dialog; the combo's data list is not updated when this
			// happens.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Set only after the whole list is built; later lookups back to IDs go by the selected
		// text, not by the combo index.
		substance.setDataList(substanceNames);
		substance.setPreferredSize(new Dimension(400, 30));
	}


	/**
	 * Same precondition as getSubstanceName: the ID must be present in stageIDs, or elementAt
	 * receives -1.
	 */
	private String getStageNumber(Long stageID)
	{
		String stageNumber = null;
		int i = stageIDs.indexOf(stageID);
		stageNumber = (String)stageNumbers.elementAt(i);
		return stageNumber;
	}


	/**
	 * Called from the stageNumber listeners; an ID of 0 resolves to the blank placeholder name.
	 */
	private String getStageName(Long stageID)
	{
		String stageName = null;
		int i = stageIDs.indexOf(stageID);
		stageName = (String)stageNames.elementAt(i);
		return stageName;
	}


	/**
	 * Text not found among the stage numbers gives 0; the first match wins if two stages share a
	 * number.
	 */
	private long getStageID(String stageNumber)
	{
		Long stageID = new Long(0);
		int i = stageNumbers.indexOf(stageNumber);
		if (i >= 0)
		{
			stageID = (Long)stageIDs.elementAt(i);
		}
		return stageID.longValue();
	}


	/**
	 * Loads stages ordered numerically by StageNumber, with one entry per row in each of the three
	 * vectors after the placeholder.
	 */
	private void getStages() throws Exception
	{
		stageIDs.removeAllElements();
		stageNumbers.removeAllElements();
		stageNames.removeAllElements();

		stageIDs.addElement(new Long(0));
		stageNumbers.addElement("");
		stageNames.addElement("");

		String query =
			" select ID," +
			"        StageNumber," +
			"\t Name from" +
			"\t tblStage order by StageNumber";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				long stageID = resultSet.getLong(1);
				// StageNumber is read as an int and stored as its decimal text, so 12 becomes "12"
				// and typed text such as "012" will not match it. An SQL NULL comes back from
				// getInt as 0 and is stored as "0".
				int stageNumber = resultSet.getInt(2);
				String stageName = resultSet.getString(3);
				if (stageName != null) stageName = stageName.trim();

				stageIDs.addElement(new Long(stageID));
				stageNumbers.addElement("" + stageNumber);
				stageNames.addElement(stageName);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		stageNumber.setDataList(stageNumbers);
		stageNumber.setPreferredSize(new Dimension(80, 30));
	}


	/**
	 * A null ID is treated as "", which matches the placeholder and returns ""; an unknown ID also
	 * returns "".
	 */
	private String getUserName(String userID)
	{
		String userName = "";
		if (userID == null) userID = "";

		int i = userIDs.indexOf(userID);
		if (i >= 0)
		{
			userName = (String)userNames.elementAt(i);
		}
		return userName;
	}


	/**
	 * A null name is treated as "", which matches the placeholder and returns ""; an unknown name
	 * also returns "".
	 */
	private String getUserID(String userName)
	{
		String userID = "";
		if (userName == null) userName = "";

		int i = userNames.indexOf(userName);
		if (i >= 0)
		{
			userID = (String)userIDs.elementAt(i);
		}
		return userID;
	}


	/**
	 * Unlike the auto-complete combos, assessedBy is filled item by item, so removeAllItems runs
	 * first and the blank item is added in step with the placeholder vectors; combo index i then
	 * lines up with vector index i.
	 */
	private void getUsers() throws Exception
	{
		assessedBy.removeAllItems();
		userIDs.removeAllElements();
		userNames.removeAllElements();
		
		assessedBy.addItem("");
		userIDs.addElement("");
		userNames.addElement("");

		String query =
			" select UserID," +
			"\t UserName from" +
			"\t tblUser order by UserName";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);

				// Both values are trimmed so getUserID and getUserName match by equals.
				if (userID != null) userID = userID.trim();
				if (userName != null) userName = userName.trim();

				assessedBy.addItem(userName);
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The preferred size is set only after loading, so the combo keeps its default size if the
		// query fails.
		assessedBy.setPreferredSize(new Dimension(100, 21));
	}


	/**
	 * Text not found gives 0; getWhereClause only calls this when a non-blank code is selected.
	 */
	private long getRiskPhraseID(String riskCode)
	{
		Long riskPhraseID = new Long(0);
		int i = riskCodes.indexOf(riskCode);
		if (i >= 0)
		{
			riskPhraseID = (Long)riskPhraseIDs.elementAt(i);
		}
		return riskPhraseID.longValue();
	}


	/**
	 * Reloads risk codes in code order after the (0, "") placeholder, following the same steps as
	 * getSubstances.
	 */
	private void getRiskPhrases() throws Exception
	{
		riskPhraseIDs.removeAllElements();
		riskCodes.removeAllElements();

		riskPhraseIDs.addElement(new Long(0));
		riskCodes.addElement("");

		String query =
			" select ID," +
			"        RiskCode from" +
			"\t tblRiskPhrase order by RiskCode";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				long riskPhraseID = resultSet.getLong(1);
				String riskCode = resultSet.getString(2);
				// Trimmed so the selected combo text matches the stored code exactly.
				if (riskCode != null) riskCode = riskCode.trim();

				riskPhraseIDs.addElement(new Long(riskPhraseID));
				riskCodes.addElement(riskCode);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		riskCode.setDataList(riskCodes);
		riskCode.setPreferredSize(new Dimension(250, 21));
	}


	/**
	 * Text not found gives 0; the first match wins for duplicate codes.
	 */
	private long getSafetyPhraseID(String safetyCode)
	{
		Long safetyPhraseID = new Long(0);
		int i = safetyCodes.indexOf(safetyCode);
		if (i >= 0)
		{
			safetyPhraseID = (Long)safetyPhraseIDs.elementAt(i);
		}
		return safetyPhraseID.longValue();
	}


	/**
	 * Reloads safety codes in code order after the (0, "") placeholder, following the same steps
	 * as getSubstances.
	 */
	private void getSafetyPhrases() throws Exception
	{
		safetyPhraseIDs.removeAllElements();
		safetyCodes.removeAllElements();

		safetyPhraseIDs.addElement(new Long(0));
		safetyCodes.addElement("");

		String query =
			" select ID," +
			"        SafetyCode from" +
			"\t tblSafetyPhrase order by SafetyCode";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				long safetyPhraseID = resultSet.getLong(1);
				String safetyCode = resultSet.getString(2);
				if (safetyCode != null) safetyCode = safetyCode.trim();

				safetyPhraseIDs.addElement(new Long(safetyPhraseID));
				safetyCodes.addElement(safetyCode);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		safetyCode.setDataList(safetyCodes);
		safetyCode.setPreferredSize(new Dimension(200, 21));
	}


	/**
	 * Same precondition as getSubstanceName: the ID must be present in oelSubstanceIDs, or
	 * elementAt receives -1.
	 */
	private String getOELSubstanceName(Long oelSubstanceID)
	{
		String oelSubstanceName = null;
		int i = oelSubstanceIDs.indexOf(oelSubstanceID);
		oelSubstanceName = (String)oelSubstanceNames.elementAt(i);
		return oelSubstanceName;
	}


	/**
	 * Text not found gives 0, the placeholder's ID; the first match wins for duplicate names.
	 */
	private long getOELSubstanceID(String oelSubstanceName)
	{
		Long oelSubstanceID = new Long(0);
		int i = oelSubstanceNames.indexOf(oelSubstanceName);
		if (i >= 0)
		{
			oelSubstanceID = (Long)oelSubstanceIDs.elementAt(i);
		}
		return oelSubstanceID.longValue();
	}


	/**
	 * Reloads OEL substance names in name order after the (0, "") placeholder, following the same
	 * steps as getSubstances.
	 */
	private void getOELSubstances() throws Exception
	{
		oelSubstanceIDs.removeAllElements();
		oelSubstanceNames.removeAllElements();
		
		oelSubstanceIDs.addElement(new Long(0));
		oelSubstanceNames.addElement("");

		String query =
			" select ID," +
			"\t Name from" +
			"\t tblOELSubstance order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				long oelSubstanceID = resultSet.getLong(1);
				String oelSubstanceName = resultSet.getString(2);
				if (oelSubstanceName != null) oelSubstanceName = oelSubstanceName.trim();

				oelSubstanceIDs.addElement(new Long(oelSubstanceID));
				oelSubstanceNames.addElement(oelSubstanceName);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		oelSubstance.setDataList(oelSubstanceNames);
		oelSubstance.setPreferredSize(new Dimension(450, 21));
	}


	/**
	 * Loads the six lookup lists in a fixed order. The first load that throws skips all later
	 * ones, and its wrapped message is shown in a dialog over parentFrame. clear then runs either
	 * way, resetting every field and putting focus on the substance combo.
	 */
	public void init()
	{
		try
		{
			getSubstances();
			getStages();
			getUsers();
			getRiskPhrases();
			getSafetyPhrases();
			getOELSubstances();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		clear();
		substance.requestFocus();
	}


	/**
	 * Resets every search field to blank text or index 0, which for each combo is the blank entry
	 * meaning no filter. The lookup combos get that entry from their loaders, so this relies on
	 * init's loads having populated them.
	 */
	public void clear()
	{
		substance.setSelectedIndex(0);
		stageNumber.setSelectedIndex(0);
		stageName.setText("");
		assessmentDate.setText("");
		assessedBy.setSelectedIndex(0);
		provisional.setSelectedIndex(0);
		approvedForUse.setSelectedIndex(0);
		assessmentSource.setText("");
		sdsDate.setText("");
		substanceForm.setSelectedIndex(0);
		recommendedMaterialForPPE.setText("");
		standardPPE.setSelectedIndex(0);
		carcinogen.setSelectedIndex(0);
		skinSensitiser.setSelectedIndex(0);
		respiratorySensitiser.setSelectedIndex(0);
		riskToNewOrExpectantMothers.setSelectedIndex(0);
		skinCode.setSelectedIndex(0);
		inhalationCode.setSelectedIndex(0);
		eyesCode.setSelectedIndex(0);
		ingestionCode.setSelectedIndex(0);
		riskCode.setSelectedIndex(0);
		safetyCode.setSelectedIndex(0);
		oelSubstance.setSelectedIndex(0);

		substance.requestFocus();
	}


	/**
	 * Overrides the panel's method to attach the listener to every field instead, because key
	 * events go to the focused child component; the panel itself is not registered. A field added
	 * to the form needs a line here as well.
	 */
	public void addKeyListener(KeyListener l)
	{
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

		riskCode.addKeyListener(l);
		safetyCode.addKeyListener(l);
		oelSubstance.addKeyListener(l);
	}


	/**
	 * Sends focus to the substance combo rather than to the panel itself.
	 */
	public void requestFocus()
	{
		substance.requestFocus();
	}


	/**
	 * Builds the clause from the filled fields: the first condition gets " where ", each later one
	 * " and ", and the result starts with a space so it can follow a FROM directly. Example: a
	 * substance with ID 7 and carcinogen Yes give " where tblAssessment.SubstanceID = 7 and
	 * tblAssessment.Carcinogen = 'T'".
	 */
	public String getWhereClause() throws Exception
	{
		// The SQL WHERE clause to search the database
		String whereClause = null;

		// Index 0 is the blank entry; the ID is found from the selected text rather than from the
		// index.
		if (substance.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.SubstanceID = " + getSubstanceID((String)substance.getSelectedItem());
			else
				whereClause = whereClause + " and tblAssessment.SubstanceID = " + getSubstanceID((String)substance.getSelectedItem());
		}

		if (stageNumber.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.StageID = " + getStageID((String)stageNumber.getSelectedItem());
			else
				whereClause = whereClause + " and tblAssessment.StageID = " + getStageID((String)stageNumber.getSelectedItem());
		}

		// Empty text means no date filter. The two-character operators are tested before the
		// one-character ones, because testing "<" first would pass "=" at the start of the text
		// handed to setDate.
		if (!assessmentDate.getText().equals(""))
		{
			String assessmentDateSearch = null;

			if (assessmentDate.getText().startsWith("<="))
			{
				// Each branch builds a LightDateField with the application's display format,
				// delimiter and database format, gives it the text after the operator, and uses
				// getDBQueryDate as the SQL date literal.
				LightDateField assessmentDt = new LightDateField();
				assessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				assessmentDt.setDate(assessmentDate.getText().substring(2));
				assessmentDateSearch = "tblAssessment.AssessmentDate <= " + assessmentDt.getDBQueryDate();
			}
			else if (assessmentDate.getText().startsWith(">="))
			{
				LightDateField assessmentDt = new LightDateField();
				assessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				assessmentDt.setDate(assessmentDate.getText().substring(2));
				assessmentDateSearch = "tblAssessment.AssessmentDate >= " + assessmentDt.getDBQueryDate();
			}
			else if (assessmentDate.getText().startsWith("<"))
			{
				LightDateField assessmentDt = new LightDateField();
				assessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				assessmentDt.setDate(assessmentDate.getText().substring(1));
				assessmentDateSearch = "tblAssessment.AssessmentDate < " + assessmentDt.getDBQueryDate();
			}
			else if (assessmentDate.getText().startsWith(">"))
			{
				LightDateField assessmentDt = new LightDateField();
				assessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				assessmentDt.setDate(assessmentDate.getText().substring(1));
				assessmentDateSearch = "tblAssessment.AssessmentDate > " + assessmentDt.getDBQueryDate();
			}
			else if (assessmentDate.getText().indexOf(" - ") > 0)
			{
				int i = assessmentDate.getText().indexOf(" - ");
				String assessmentDateFrom = assessmentDate.getText().substring(0, i).trim();
				String assessmentDateTo = assessmentDate.getText().substring(i + 3).trim();

				LightDateField assessmentDtFrom = new LightDateField();
				assessmentDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				assessmentDtFrom.setDate(assessmentDateFrom);

				LightDateField assessmentDtTo = new LightDateField();
				assessmentDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				assessmentDtTo.setDate(assessmentDateTo);

				assessmentDateSearch = "tblAssessment.AssessmentDate between " + assessmentDtFrom.getDBQueryDate() + " and " +
					assessmentDtTo.getDBQueryDate();
			}
			else
			{
				LightDateField assessmentDt = new LightDateField();
				assessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				assessmentDt.setDate(assessmentDate.getText());
				assessmentDateSearch = "tblAssessment.AssessmentDate = " + assessmentDt.getDBQueryDate();
			}

			if (assessmentDateSearch != null)
			{
				if (whereClause == null)
					whereClause = " where " + assessmentDateSearch;
				else
					whereClause = whereClause + " and " + assessmentDateSearch;
			}
		}

		// User IDs are text, so the value is quoted; getUserID gives "" for a name it cannot find.
		if (assessedBy.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.UserID = '" + getUserID((String)assessedBy.getSelectedItem()) + "'";
			else
				whereClause = whereClause + " and tblAssessment.UserID = '" + getUserID((String)assessedBy.getSelectedItem()) + "'";
		}

		// Yes maps to 'T' and No to 'F'; the same pattern repeats for every Yes/No field below.
		if (provisional.getSelectedIndex() > 0)
		{
			if (provisional.getSelectedIndex() == booleanValue_YES)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.Provisional = 'T'";
				else
					whereClause = whereClause + " and tblAssessment.Provisional = 'T'";
			}
			else if (provisional.getSelectedIndex() == booleanValue_NO)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.Provisional = 'F'";
				else
					whereClause = whereClause + " and tblAssessment.Provisional = 'F'";
			}
		}

		if (approvedForUse.getSelectedIndex() > 0)
		{
			if (approvedForUse.getSelectedIndex() == booleanValue_YES)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.ApprovedForUse = 'T'";
				else
					whereClause = whereClause + " and tblAssessment.ApprovedForUse = 'T'";
			}
			else if (approvedForUse.getSelectedIndex() == booleanValue_NO)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.ApprovedForUse = 'F'";
				else
					whereClause = whereClause + " and tblAssessment.ApprovedForUse = 'F'";
			}
		}

		// Whole-text equality after StringManager.SQLStringFormat; no wildcards are added, so
		// partial text will not match.
		if (!assessmentSource.getText().equals(""))
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.AssessmentSource = '" + StringManager.SQLStringFormat(assessmentSource.getText()) + "'";
			else
				whereClause = whereClause + " and tblAssessment.AssessmentSource = '" + StringManager.SQLStringFormat(assessmentSource.getText()) + "'";
		}

		// Same date syntax and branch order as the assessment date, applied to SDSDate.
		if (!sdsDate.getText().equals(""))
		{
			String sdsDateSearch = null;

			if (sdsDate.getText().startsWith("<="))
			{
				LightDateField sdsDt = new LightDateField();
				sdsDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				sdsDt.setDate(sdsDate.getText().substring(2));
				sdsDateSearch = "tblAssessment.SDSDate <= " + sdsDt.getDBQueryDate();
			}
			else if (sdsDate.getText().startsWith(">="))
			{
				LightDateField sdsDt = new LightDateField();
				sdsDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				sdsDt.setDate(sdsDate.getText().substring(2));
				sdsDateSearch = "tblAssessment.SDSDate >= " + sdsDt.getDBQueryDate();
			}
			else if (sdsDate.getText().startsWith("<"))
			{
				LightDateField sdsDt = new LightDateField();
				sdsDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				sdsDt.setDate(sdsDate.getText().substring(1));
				sdsDateSearch = "tblAssessment.SDSDate < " + sdsDt.getDBQueryDate();
			}
			else if (sdsDate.getText().startsWith(">"))
			{
				LightDateField sdsDt = new LightDateField();
				sdsDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				sdsDt.setDate(sdsDate.getText().substring(1));
				sdsDateSearch = "tblAssessment.SDSDate > " + sdsDt.getDBQueryDate();
			}
			else if (sdsDate.getText().indexOf(" - ") > 0)
			{
				int i = sdsDate.getText().indexOf(" - ");
				String sdsDateFrom = sdsDate.getText().substring(0, i).trim();
				String sdsDateTo = sdsDate.getText().substring(i + 3).trim();

				LightDateField sdsDtFrom = new LightDateField();
				sdsDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				sdsDtFrom.setDate(sdsDateFrom);

				LightDateField sdsDtTo = new LightDateField();
				sdsDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				sdsDtTo.setDate(sdsDateTo);

				sdsDateSearch = "tblAssessment.SDSDate between " + sdsDtFrom.getDBQueryDate() + " and " +
					sdsDtTo.getDBQueryDate();
			}
			else
			{
				LightDateField sdsDt = new LightDateField();
				sdsDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				sdsDt.setDate(sdsDate.getText());
				sdsDateSearch = "tblAssessment.SDSDate = " + sdsDt.getDBQueryDate();
			}

			if (sdsDateSearch != null)
			{
				if (whereClause == null)
					whereClause = " where " + sdsDateSearch;
				else
					whereClause = whereClause + " and " + sdsDateSearch;
			}
		}

		// The stored form is compared with the combo index, so the third entry of
		// Assessment.substanceForms gives SubstanceForm = 2.
		if (substanceForm.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.SubstanceForm = " + substanceForm.getSelectedIndex();
			else
				whereClause = whereClause + " and tblAssessment.SubstanceForm = " + substanceForm.getSelectedIndex();
		}

		// Whole-text equality, as for the assessment source.
		if (!recommendedMaterialForPPE.getText().equals(""))
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.RecommendedMaterialForPPE = '" + StringManager.SQLStringFormat(recommendedMaterialForPPE.getText()) + "'";
			else
				whereClause = whereClause + " and tblAssessment.RecommendedMaterialForPPE = '" + StringManager.SQLStringFormat(recommendedMaterialForPPE.getText()) + "'";
		}

		// Standard PPE flag, with Yes as 'T' and No as 'F'.
		if (standardPPE.getSelectedIndex() > 0)
		{
			if (standardPPE.getSelectedIndex() == booleanValue_YES)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.StandardPPE = 'T'";
				else
					whereClause = whereClause + " and tblAssessment.StandardPPE = 'T'";
			}
			else if (standardPPE.getSelectedIndex() == booleanValue_NO)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.StandardPPE = 'F'";
				else
					whereClause = whereClause + " and tblAssessment.StandardPPE = 'F'";
			}
		}

		// Carcinogen flag, with Yes as 'T' and No as 'F'.
		if (carcinogen.getSelectedIndex() > 0)
		{
			if (carcinogen.getSelectedIndex() == booleanValue_YES)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.Carcinogen = 'T'";
				else
					whereClause = whereClause + " and tblAssessment.Carcinogen = 'T'";
			}
			else if (carcinogen.getSelectedIndex() == booleanValue_NO)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.Carcinogen = 'F'";
				else
					whereClause = whereClause + " and tblAssessment.Carcinogen = 'F'";
			}
		}

		// Skin sensitiser flag, with Yes as 'T' and No as 'F'.
		if (skinSensitiser.getSelectedIndex() > 0)
		{
			if (skinSensitiser.getSelectedIndex() == booleanValue_YES)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.SkinSensitiser = 'T'";
				else
					whereClause = whereClause + " and tblAssessment.SkinSensitiser = 'T'";
			}
			else if (skinSensitiser.getSelectedIndex() == booleanValue_NO)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.SkinSensitiser = 'F'";
				else
					whereClause = whereClause + " and tblAssessment.SkinSensitiser = 'F'";
			}
		}

		// Respiratory sensitiser flag, with Yes as 'T' and No as 'F'.
		if (respiratorySensitiser.getSelectedIndex() > 0)
		{
			if (respiratorySensitiser.getSelectedIndex() == booleanValue_YES)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.RespiratorySensitiser = 'T'";
				else
					whereClause = whereClause + " and tblAssessment.RespiratorySensitiser = 'T'";
			}
			else if (respiratorySensitiser.getSelectedIndex() == booleanValue_NO)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.RespiratorySensitiser = 'F'";
				else
					whereClause = whereClause + " and tblAssessment.RespiratorySensitiser = 'F'";
			}
		}

		// New or expectant mothers flag, with Yes as 'T' and No as 'F'.
		if (riskToNewOrExpectantMothers.getSelectedIndex() > 0)
		{
			if (riskToNewOrExpectantMothers.getSelectedIndex() == booleanValue_YES)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.RiskToNewOrExpectantMothers = 'T'";
				else
					whereClause = whereClause + " and tblAssessment.RiskToNewOrExpectantMothers = 'T'";
			}
			else if (riskToNewOrExpectantMothers.getSelectedIndex() == booleanValue_NO)
			{
				if (whereClause == null)
					whereClause = " where tblAssessment.RiskToNewOrExpectantMothers = 'F'";
				else
					whereClause = whereClause + " and tblAssessment.RiskToNewOrExpectantMothers = 'F'";
			}
		}

		// SIEI filters compare the selected code text directly, quoted; the other three codes
		// below follow the same pattern.
		if (skinCode.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.SkinCode = '" + (String)skinCode.getSelectedItem() + "'";
			else
				whereClause = whereClause + " and tblAssessment.SkinCode = '" + (String)skinCode.getSelectedItem() + "'";
		}

		if (inhalationCode.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.InhalationCode = '" + (String)inhalationCode.getSelectedItem() + "'";
			else
				whereClause = whereClause + " and tblAssessment.InhalationCode = '" + (String)inhalationCode.getSelectedItem() + "'";
		}

		if (eyesCode.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.EyesCode = '" + (String)eyesCode.getSelectedItem() + "'";
			else
				whereClause = whereClause + " and tblAssessment.EyesCode = '" + (String)eyesCode.getSelectedItem() + "'";
		}

		if (ingestionCode.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.IngestionCode = '" + (String)ingestionCode.getSelectedItem() + "'";
			else
				whereClause = whereClause + " and tblAssessment.IngestionCode = '" + (String)ingestionCode.getSelectedItem() + "'";
		}

		// Hazard, precautionary and OEL filters use a subquery on a link table, so an assessment
		// matches when the chosen code is among any of those linked to it.
		if (riskCode.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.ID in " +
					"(select AssessmentID from tblAssessmentRiskPhrase " +
					"where RiskPhraseID = " + getRiskPhraseID((String)riskCode.getSelectedItem()) + ")";
			else
				whereClause = whereClause + " and tblAssessment.ID in " +
					"(select AssessmentID from tblAssessmentRiskPhrase " +
					"where RiskPhraseID = " + getRiskPhraseID((String)riskCode.getSelectedItem()) + ")";
		}

		// Precautionary code filter through tblAssessmentSafetyPhrase, keyed by the ID from
		// getSafetyPhraseID.
		if (safetyCode.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.ID in " +
					"(select AssessmentID from tblAssessmentSafetyPhrase " +
					"where SafetyPhraseID = " + getSafetyPhraseID((String)safetyCode.getSelectedItem()) + ")";
			else
				whereClause = whereClause + " and tblAssessment.ID in " +
					"(select AssessmentID from tblAssessmentSafetyPhrase " +
					"where SafetyPhraseID = " + getSafetyPhraseID((String)safetyCode.getSelectedItem()) + ")";
		}

		// OEL substance filter through tblAssessmentOELSubstance, keyed by the ID from
		// getOELSubstanceID.
		if (oelSubstance.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where tblAssessment.ID in " +
					"(select AssessmentID from tblAssessmentOELSubstance " +
					"where OELSubstanceID = " + getOELSubstanceID((String)oelSubstance.getSelectedItem()) + ")";
			else
				whereClause = whereClause + " and tblAssessment.ID in " +
					"(select AssessmentID from tblAssessmentOELSubstance " +
					"where OELSubstanceID = " + getOELSubstanceID((String)oelSubstance.getSelectedItem()) + ")";
		}

		// Null when no criterion was set; string concatenation would turn null into the text
		// "null", so callers have to test for it before appending.
		return whereClause;
	}
}
