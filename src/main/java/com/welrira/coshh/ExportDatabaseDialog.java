package com.welrira.coshh;

import com.welrira.coshh.dataxfer.DataTable;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ZipFileFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Modal dialog that picks a zip file and writes every table of Params.getDataTables() into it,
 * one XML entry per table, showing the progress; the written file is then listed in
 * ExportedFileList.
 *
 * Each entry is named after its table (for example tblActivity.xml) and reads:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;table name="tblActivity" description="Activities"&gt;
 *   &lt;row&gt;
 *     &lt;column name="ID" type="0"&gt;12&lt;/column&gt;
 *     &lt;column name="NOTES" type="2" null="true"/&gt;
 *   &lt;/row&gt;
 * &lt;/table&gt;
 * </pre>
 * The type is one of the Params.DataType_* codes. Dates are written as yyyy-mm-dd, date-times as
 * yyyy-mm-dd hh:mm:ss.f, numbers as Java writes them. ImportDatabase reads this format back.
 */
class ExportDatabaseDialog {

	private static final String title = "COSHH - Export Database";

	private EscapeDialog exportDialog;
	private TextField exportFilename = new TextField(30);
	private JButton getFilename = new JButton(Images.moreIcon);
	private JButton startExport;
	private JButton cancelExport;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Set by Stop or by closing the window; the export checks it between rows.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Blocks until the dialog closes, since it is modal and made visible last.
	 */
	ExportDatabaseDialog(){

		createDialog();
		init();
		exportDialog.setVisible(true);

	}

	private void createDialog(){
		exportDialog = new EscapeDialog(Params.frame, title, true);
		exportDialog.addWindowListener(new WindowAdapter(){
			@Override
			public void windowOpened(WindowEvent e){
				exportFilename.requestFocus();
			}
			@Override
			public void windowClosing(WindowEvent e){
				// The flag is set on both closing and closed, so the export stops both when the
				// close box is used and when the dialog is disposed in code.
				cancelled = true;
			}
			@Override
			public void windowClosed(WindowEvent e){
				cancelled = true;
			}
		});
		exportDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		exportDialog.getContentPane().add(setupPanel());
		exportDialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = exportDialog.getSize();
		if (dialogSize.height > screenSize.height) {
			// Only the position uses the clamped size; the dialog keeps its packed size. For
			// example, a 900-high dialog on a 768-high screen is placed as if it were 384 high, at
			// y = 192.
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		exportDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

	}

	private JPanel setupPanel(){

		getFilename.setPreferredSize(new Dimension(25, 22));
		getFilename.setToolTipText("Select an export file");
		getFilename.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){

				chooseFilename();

			}
		});

		startExport = new JButton("Start");
		startExport.setPreferredSize(new Dimension(75, 25));
		startExport.setToolTipText("Export the database");
		startExport.setMnemonic('A');
		startExport.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				startProcess();
			}
		});

		cancelExport = new JButton("Stop");
		cancelExport.setPreferredSize(new Dimension(75, 25));
		cancelExport.setToolTipText("Cancel the database export");
		cancelExport.setMnemonic('O');
		cancelExport.setEnabled(false);
		cancelExport.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				cancelled = true;
			}
		});

		// The arguments are the orientation (horizontal), minimum 0 and maximum 100, so the bar's
		// value is a percentage.
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(420, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		JPanel filePanel = new JPanel();
		filePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filePanel.add(new JLabel("Filename:"));
		filePanel.add(exportFilename);
		filePanel.add(getFilename);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box panelBox = Box.createHorizontalBox();
		Box buttonBox = Box.createVerticalBox();
		Box detailBox = Box.createVerticalBox();

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(filePanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelPanel);

		buttonBox.add(Box.createVerticalStrut(3));
		buttonBox.add(startExport);
		buttonBox.add(Box.createVerticalStrut(12));
		buttonBox.add(cancelExport);
		buttonBox.add(Box.createVerticalStrut(20));

		panelBox.add(detailBox);
		panelBox.add(Box.createHorizontalStrut(10));
		panelBox.add(buttonBox);

		JPanel detailPanel = new JPanel();
		detailPanel.add(panelBox);

		return detailPanel;

	}

	private void chooseFilename(){

		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Enter An Export File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		fc.addChoosableFileFilter(new ZipFileFilter());

		if(fc.showDialog(exportDialog, "Ok") == JFileChooser.APPROVE_OPTION){
			exportFilename.setText(fc.getSelectedFile().getPath());
		}
	}

	private void init(){
		progressBar.setValue(0);
	}

	/**
	 * Checks the filename, adding .zip when it has no such extension, and asks before an existing
	 * file is replaced; the export then runs on its own thread so the progress bar can move.
	 */
	private void startProcess(){

		String filename = exportFilename.getText().trim();
		if(filename.equals("")){
			JOptionPane.showMessageDialog(exportDialog, "Please enter an export filename", title, JOptionPane.ERROR_MESSAGE);
			exportFilename.requestFocus();
			return;
		}
		// The check is made on the lower-case name, so a name ending in .ZIP is kept as it is.
		if(!filename.toLowerCase().endsWith(".zip")){
			filename = filename + ".zip";
			exportFilename.setText(filename);
		}

		final File exportFile = new File(filename);
		if(exportFile.exists()){
			int option = JOptionPane.showConfirmDialog(exportDialog, "The file " + exportFile.getPath() + " already exists. Do you want to replace it?", title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if(option != JOptionPane.YES_OPTION){
				exportFilename.requestFocus();
				return;
			}
		}

		// The inputs stay locked while the export runs, and only Stop is enabled. The dialog is
		// disposed afterwards, so they are never unlocked again.
		startExport.setEnabled(false);
		getFilename.setEnabled(false);
		exportFilename.setEditable(false);
		cancelExport.setEnabled(true);

		// The export runs off the event thread so that the progress bar can repaint. Every change
		// to the UI from this thread goes through EventQueue.invokeLater.
		new Thread(){
			@Override
			public void run(){
				try{
					// The dialog is passed in so that the export shows progress and can be
					// stopped.
					final boolean completed = exportDatabase(exportFile, ExportDatabaseDialog.this);
					EventQueue.invokeLater(new Runnable(){
						@Override
						public void run(){
							// The dialog is disposed before the file list or the abort message is
							// shown.
							exportDialog.dispose();
							if(completed){
								new ExportedFileList(exportFile);
							}
							else{
								JOptionPane.showMessageDialog(Params.frame, "Process aborted", title, JOptionPane.INFORMATION_MESSAGE);
							}
						}
					});
				}
				catch(final Exception ex){
					EventQueue.invokeLater(new Runnable(){
						@Override
						public void run(){
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
							exportDialog.dispose();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Shows the table being written and the share of tables done, on the event thread.
	 */
	private void showProgress(final String text, final int tablesDone, final int numberOfTables){
		EventQueue.invokeLater(new Runnable(){
			@Override
			public void run(){
				// The value is the share of tables finished, rounded. For example, 3 of 12 tables
				// done gives 25%.
				int progress = Math.round((float)tablesDone / (float)numberOfTables * 100f);
				progressLabel.setText(text);
				progressBar.setValue(progress);
				progressBar.setString(progress + "%");
			}
		});
	}

	/**
	 * Writes every table of Params.getDataTables() from Params.db into zipFile, one XML entry per
	 * table with its rows in key order. The dialog, when given, shows the progress and can cancel
	 * the export. A cancelled or failed export deletes the partly written file.
	 *
	 * @return true when all tables were written, false when cancelled
	 */
	static boolean exportDatabase(File zipFile, ExportDatabaseDialog dialog) throws Exception {

		Vector<DataTable> tables = Params.getDataTables();
		boolean completed = false;
		ZipOutputStream zip = null;

		try{
			zip = new ZipOutputStream(new FileOutputStream(zipFile));
			// One writer is shared by every entry, with each entry's text written in UTF-8, as the
			// XML header declares.
			Writer out = new OutputStreamWriter(zip, "UTF-8");

			for(int table = 0; table < tables.size(); table++){
				DataTable dataTable = tables.elementAt(table);
				if(dialog != null){
					if(dialog.cancelled){
						// Returning here still runs the finally block, which closes the zip and
						// deletes the partly written file.
						return false;
					}
					// The count passed is the number of tables finished before this one, so the
					// first table shows 0%.
					dialog.showProgress("Exporting " + dataTable.getDescription(), table, tables.size());
				}

				zip.putNextEntry(new ZipEntry(dataTable.getTableName() + ".xml"));
				if(!exportTable(dataTable, out, dialog)){
					return false;
				}
				// Without this flush, text still buffered in the writer would end up in the next
				// entry instead of this one.
				out.flush();
				zip.closeEntry();
			}
			if(dialog != null){
				dialog.showProgress("Export complete", tables.size(), tables.size());
			}
			// Closing the writer finishes the zip as well.
			out.close();
			// Setting zip to null stops the finally block from closing it a second time.
			zip = null;
			// This is set only after the close has succeeded, so a failure while finishing the zip
			// still deletes the file.
			completed = true;
		}
		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		finally{
			if(zip != null){
				try{zip.close();} catch(Exception e) {}
			}
			if(!completed){
				// The file is deleted on cancel, on a database error and on an I/O error alike.
				zipFile.delete();
			}
			// Ends the read-only transaction that the selects opened.
			try{Params.db.commit();} catch(SQLException e) {}
		}

		return true;
	}

	/**
	 * Writes one table as an XML document: every row with every column, its data type code and
	 * value; a null value has the attribute null="true" and no text.
	 *
	 * @return false when the dialog cancelled the export part way
	 */
	private static boolean exportTable(DataTable dataTable, Writer out, ExportDatabaseDialog dialog) throws Exception {

		String query = "select * from " + dataTable.getTableName();
		String[] keyColumns = dataTable.getKeyColumns();
		for(int key = 0; key < keyColumns.length; key++){
			// With key columns {"ID"} the query becomes "select * from tblActivity order by ID". A
			// table with no key columns is read in the order the database returns it.
			query += (key == 0 ? " order by " : ", ") + keyColumns[key];
		}

		Statement statement = Params.db.createStatement();
		try{
			ResultSet resultSet = statement.executeQuery(query);
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			// The array has one extra slot so that it is indexed by JDBC's 1-based column numbers.
			String[] dataTypes = new String[columnCount + 1];
			for(int column = 1; column <= columnCount; column++){
				dataTypes[column] = getDataType(metaData.getColumnType(column));
			}

			out.write(Params.xmlFileHeader + "\n");
			out.write("<table name=\"" + xmlText(dataTable.getTableName()) + "\" description=\"" + xmlText(dataTable.getDescription()) + "\">\n");
			while(resultSet.next()){
				if(dialog != null && dialog.cancelled){
					// The result set is closed here; the statement is closed by the finally block.
					resultSet.close();
					return false;
				}
				out.write("  <row>\n");
				for(int column = 1; column <= columnCount; column++){
					String value = getValue(resultSet, column, dataTypes[column]);
					// The type attribute is not escaped because it is always one of the
					// Params.DataType_* codes.
					out.write("    <column name=\"" + xmlText(metaData.getColumnName(column)) + "\" type=\"" + dataTypes[column] + "\"");
					if(value == null){
						out.write(" null=\"true\"/>\n");
					}
					else{
						out.write(">" + xmlText(value) + "</column>\n");
					}
				}
				out.write("  </row>\n");
			}
			out.write("</table>\n");
			resultSet.close();
		}
		finally{
			try{statement.close();} catch(SQLException e) {}
		}
		return true;
	}

	/**
	 * Maps a java.sql.Types code to a Params.DataType_* code; text and anything not listed is
	 * written as a string.
	 */
	private static String getDataType(int sqlType){
		// Any other SQL type, including BIT, BOOLEAN and binary types, is written as text through
		// getString.
		switch(sqlType){
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return Params.DataType_INTEGER;
			case Types.BIGINT:
				return Params.DataType_LONG;
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.DECIMAL:
			case Types.NUMERIC:
				return Params.DataType_DOUBLE;
			case Types.DATE:
				return Params.DataType_DATE;
			case Types.TIMESTAMP:
				return Params.DataType_DATETIME;
			default:
				return Params.DataType_STRING;
		}
	}

	/**
	 * Reads a column as text in the form ImportDatabase parses for its data type, or null.
	 */
	private static String getValue(ResultSet resultSet, int column, String dataType) throws SQLException {
		String value;
		if(dataType.equals(Params.DataType_INTEGER)){
			// getInt returns 0 for SQL NULL; the wasNull check below turns that back into null.
			value = Integer.toString(resultSet.getInt(column));
		}
		else if(dataType.equals(Params.DataType_LONG)){
			value = Long.toString(resultSet.getLong(column));
		}
		else if(dataType.equals(Params.DataType_DOUBLE)){
			// DECIMAL and NUMERIC values are read as double. Java may write them in exponent form,
			// for example 1.0E7 for ten million.
			value = Double.toString(resultSet.getDouble(column));
		}
		else if(dataType.equals(Params.DataType_DATE)){
			java.sql.Date date = resultSet.getDate(column);
			value = (date == null ? null : date.toString());
		}
		else if(dataType.equals(Params.DataType_DATETIME)){
			java.sql.Timestamp timestamp = resultSet.getTimestamp(column);
			// A whole-second timestamp is written with a trailing fraction, as yyyy-mm-dd
			// hh:mm:ss.0.
			value = (timestamp == null ? null : timestamp.toString());
		}
		else{
			value = resultSet.getString(column);
		}
		// wasNull refers to the value read last, so it must stay directly after the get above.
		if(resultSet.wasNull()){
			value = null;
		}
		return value;
	}

	/**
	 * Escapes text for an XML element or attribute. A carriage return is written as a character
	 * reference, because a parser would otherwise turn a CR LF line end into LF.
	 */
	private static String xmlText(String text){
		// text must not be null, because null values are written as null="true" before this method
		// is reached. Apostrophes are left as they are, since every attribute is enclosed in
		// double quotes.
		StringBuilder escaped = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\r': escaped.append("&#13;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
