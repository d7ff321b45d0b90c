package com.welrira.coshh;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.GregorianCalendar;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Setup > System configuration ("System Parameters"): the number and date formats of the
 * single tblSystemParameters row with ID 1, like Parameters. Saving reloads them into Params.
 */
class ParameterDetails extends JPanel {
	/**
	 * The date format codes LightDateField shows (0 to 4); the combo index is the code.
	 */
	private static final int dateFormats = 5;

	private TextField groupDelimiter = new TextField(2);
	private TextField decimalDelimiter = new TextField(2);
	private JCheckBox showGroupDelimiter = new JCheckBox();
	private JComboBox decimalPlaces = new JComboBox(new String[] { "0", "1", "2", "3", "4", "5", "6" });
	private JComboBox currencySymbol = new JComboBox(Params.amountCurrencySymbols);
	private TextField currencyCode = new TextField(10);
	private JCheckBox showNegativeInRed = new JCheckBox();
	private JComboBox dateInputFormat = new JComboBox(new String[] { "Day first", "Month first" });
	TextField dateDelimiter = new TextField(2);  // package-private for the tests
	private TextField timeDelimiter = new TextField(2);
	private JComboBox dateFormat = new JComboBox();
	private JComboBox dateTimeFormat = new JComboBox();

	/**
	 * The field values as last read or saved, which modified() compares against.
	 */
	private String savedValues = "";

	ParameterDetails() {
		// Each format is offered as 31 January 2020 (at 14:30) shown in it
		LightDateField sample = new LightDateField();
		// GregorianCalendar months start at 0, so 0 is January.
		sample.setDate(new GregorianCalendar(2020, 0, 31));
		for (int i = 0; i < dateFormats; i++) {
			// The '-' delimiter is used for these samples only; the list index is the stored
			// format code.
			sample.setDisplayFormat((byte) i, '-', Params.dateDBFormat);
			dateFormat.addItem(sample.getText());
			dateTimeFormat.addItem(sample.getText() + " 14:30");
		}

		String[] labels = { "Group delimiter: ", "Decimal delimiter: ", "Show group delimiter: ",
				"Decimal places: ", "Currency symbol: ", "Currency code: ", "Show negative amounts in red: ",
				"Date input format: ", "Date delimiter: ", "Time delimiter: ", "Date format: ", "Date and time format: " };
		JComponent[] fields = { groupDelimiter, decimalDelimiter, showGroupDelimiter, decimalPlaces,
				currencySymbol, currencyCode, showNegativeInRed, dateInputFormat, dateDelimiter,
				timeDelimiter, dateFormat, dateTimeFormat };
		// Fixes the combo's width, whatever the lengths of the symbols.
		currencySymbol.setPrototypeDisplayValue("XXXX");
		// One row per label and field, so the two line up whatever the field heights
		JPanel parameterPanel = new JPanel(new GridLayout(labels.length, 2, 5, 3));
		for (int i = 0; i < labels.length; i++) {
			parameterPanel.add(new JLabel(labels[i]));
			if (fields[i] instanceof JComboBox) {
				fields[i].setBackground(Color.white);
				fields[i].setFont(fields[i].getFont().deriveFont(Font.PLAIN));
			}
			JPanel fieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			fieldPanel.add(fields[i]);
			parameterPanel.add(fieldPanel);
		}
		parameterPanel.setBorder(new EmptyBorder(10, 5, 5, 5));

		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		add(parameterPanel);
	}

	public void init() {
		find();
		groupDelimiter.requestFocus();
	}

	/**
	 * Shows row 1, or when it is missing the formats Params starts with, so a save inserts them.
	 */
	public void find() {
		// Defaults in column order: group and decimal delimiter, show group delimiter "T", show
		// negative in red "F", currency symbol "", currency code.
		String[] text = { ",", ".", "T", "F", "", Params.currencyCode };
		int[] number = { Params.amountDecimalPlaces, Params.dateInputFormat, Params.dateFormat, Params.dateTimeFormat };
		char[] delimiter = { Params.dateDelimiter, Params.timeDelimiter };
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(
					" select GroupDelimiter, DecimalDelimiter, ShowGroupDelimiter, ShowNegativeInRed,"
					+ " CurrencySymbol, CurrencyCode, DecimalPlaces, DateInputFormat, DateFormat,"
					+ " DateTimeFormat, DateDelimiter, TimeDelimiter from tblSystemParameters where ID = 1");
			if (resultSet.next()) {
				for (int i = 0; i < text.length; i++) {
					// Columns 1 to 6 map onto text in that order; a null column reads as "".
					text[i] = resultSet.getString(i + 1) == null ? "" : resultSet.getString(i + 1);
				}
				for (int i = 0; i < number.length; i++) {
					// Columns 7 to 10; getInt gives 0 for a null column.
					number[i] = resultSet.getInt(i + 7);
				}
				for (int i = 0; i < delimiter.length; i++) {
					String value = resultSet.getString(i + 11);
					// Columns 11 and 12; a null or empty delimiter is shown as a space.
					delimiter[i] = value == null || value.equals("") ? ' ' : value.charAt(0);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(Params.frame, "Could not read the system parameters\n"
					+ UserType.dbError(ex).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// A delimiter may be a space, so only the currency texts are trimmed
		groupDelimiter.setText(text[0].equals("") ? "" : text[0].substring(0, 1));
		decimalDelimiter.setText(text[1].equals("") ? "" : text[1].substring(0, 1));
		showGroupDelimiter.setSelected(text[2].equals("T"));
		showNegativeInRed.setSelected(text[3].equals("T"));
		// A symbol not among the choices leaves the previous selection in place.
		currencySymbol.setSelectedItem(text[4].trim());
		currencyCode.setText(text[5].trim());
		select(decimalPlaces, number[0]);
		// Any nonzero stored code shows "Month first".
		select(dateInputFormat, number[1] == 0 ? 0 : 1);
		select(dateFormat, number[2]);
		select(dateTimeFormat, number[3]);
		dateDelimiter.setText("" + delimiter[0]);
		timeDelimiter.setText("" + delimiter[1]);
		// Taken after every field is filled, so a fresh read is not counted as modified.
		savedValues = values();
	}

	/**
	 * A stored number outside the combo's choices shows the first choice.
	 */
	private void select(JComboBox comboBox, int index) {
		comboBox.setSelectedIndex(index >= 0 && index < comboBox.getItemCount() ? index : 0);
	}

	/**
	 * Updates row 1, or inserts it when missing, then has Params read the formats again (on
	 * this connection, before Navigation commits). Params takes the first character of each
	 * delimiter, so each must be exactly one character.
	 */
	public void save() throws Exception {
		String[] names = { "group", "decimal", "date", "time" };
		TextField[] delimiters = { groupDelimiter, decimalDelimiter, dateDelimiter, timeDelimiter };
		for (int i = 0; i < delimiters.length; i++) {
			// A space counts as one character, so a space delimiter is accepted.
			if (delimiters[i].getText().length() != 1) {
				throw new Exception("Please enter one character for the " + names[i] + " delimiter");
			}
		}
		try {
			PreparedStatement ps = Params.db.prepareStatement(" update tblSystemParameters set GroupDelimiter = ?,"
					+ " DecimalDelimiter = ?, ShowGroupDelimiter = ?, ShowNegativeInRed = ?, CurrencySymbol = ?,"
					+ " CurrencyCode = ?, DecimalPlaces = ?, DateInputFormat = ?, DateFormat = ?, DateTimeFormat = ?,"
					+ " DateDelimiter = ?, TimeDelimiter = ? where ID = ?");
			// The update changes 0 rows when row 1 is missing; the insert then takes the same
			// values in the same order.
			if (bind(ps) == 0) {
				ps.close();
				ps = Params.db.prepareStatement(" insert into tblSystemParameters (GroupDelimiter, DecimalDelimiter,"
						+ " ShowGroupDelimiter, ShowNegativeInRed, CurrencySymbol, CurrencyCode, DecimalPlaces,"
						+ " DateInputFormat, DateFormat, DateTimeFormat, DateDelimiter, TimeDelimiter, ID)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				bind(ps);
			}
			ps.close();
		} catch (SQLException ex) {
			throw UserType.dbError(ex);
		}
		// Params takes up the new formats at once, before Navigation commits.
		Params.readParameterDetails();
		savedValues = values();
	}

	/**
	 * Binds the values in the order both statements take them, ID 1 last, and runs the statement.
	 */
	private int bind(PreparedStatement ps) throws SQLException {
		ps.setString(1, groupDelimiter.getText());
		ps.setString(2, decimalDelimiter.getText());
		ps.setString(3, showGroupDelimiter.isSelected() ? "T" : "F");
		ps.setString(4, showNegativeInRed.isSelected() ? "T" : "F");
		ps.setString(5, (String) currencySymbol.getSelectedItem());
		ps.setString(6, currencyCode.getText().trim());
		// The choices are "0" to "6", so the index is the number of places: index 3 means 3
		// places.
		ps.setInt(7, decimalPlaces.getSelectedIndex());
		ps.setInt(8, dateInputFormat.getSelectedIndex());
		ps.setInt(9, dateFormat.getSelectedIndex());
		ps.setInt(10, dateTimeFormat.getSelectedIndex());
		ps.setString(11, dateDelimiter.getText());
		ps.setString(12, timeDelimiter.getText());
		// ID is last in both statements: the update's where clause and the insert's last column.
		ps.setInt(13, 1);
		return ps.executeUpdate();
	}

	private String values() {
		// The currency code is trimmed here as it is when saved, so added spaces alone do not
		// count as a change.
		return groupDelimiter.getText() + "|" + decimalDelimiter.getText() + "|" + showGroupDelimiter.isSelected()
				+ "|" + showNegativeInRed.isSelected() + "|" + currencySymbol.getSelectedItem() + "|"
				+ currencyCode.getText().trim() + "|" + decimalPlaces.getSelectedIndex() + "|"
				+ dateInputFormat.getSelectedIndex() + "|" + dateFormat.getSelectedIndex() + "|"
				+ dateTimeFormat.getSelectedIndex() + "|" + dateDelimiter.getText() + "|" + timeDelimiter.getText();
	}

	public boolean modified() {
		return !values().equals(savedValues);
	}
}
