package com.welrira.coshh;

import com.welrira.coshh.dataxfer.DataTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Worker thread that reads a zip written by ExportDatabaseDialog and replaces the rows of each
 * table it holds, one transaction per table on Params.db. It reports to its ImportDatabaseDialog;
 * importDatabase() does the work without a dialog as well.
 */
class ImportDatabase extends Thread {

	private static final String title = "COSHH - Import Database";

	private ImportDatabaseDialog importDialog;
	private File importFile;
	/**
	 * Set by cancel(); checked between tables and between rows. Setting it after the import has
	 * ended changes nothing.
	 */
	private volatile boolean cancelled = false;

	ImportDatabase(ImportDatabaseDialog importDialog, File importFile){
		this.importDialog = importDialog;
		this.importFile = importFile;
	}

	public void cancel(){
		cancelled = true;
	}

	@Override
	public void run(){
		try{
			if(importDatabase()){
				importDialog.processCompleted();
			}
			else{
				importDialog.processAborted();
			}
		}
		catch(Exception ex){
			// Some exceptions carry no message, so the exception's own text is shown instead of
			// "null".
			importDialog.importDatabaseException(ex.getMessage() != null ? ex.getMessage() : ex.toString(), title);
		}
	}

	/**
	 * Checks that the file is an export, reads every data table it holds, then imports them in the
	 * order of Params.getDataTables(). Tables imported before a database error or a cancel stay
	 * imported; the table being imported is rolled back.
	 *
	 * @return true when every table was imported, false when cancelled
	 */
	boolean importDatabase() throws Exception {

		// Checked first so a missing file gets its own message rather than the not-an-export one.
		if(!importFile.isFile()){
			throw new Exception("The import file " + importFile.getPath() + " does not exist");
		}

		ZipFile zip;
		try{
			zip = new ZipFile(importFile);
		}
		catch(IOException ex){
			// Any file that does not open as a zip is reported as not an export.
			throw new Exception(notAnExport());
		}

		try{
			Vector<DataTable> tables = new Vector<DataTable>();
			Hashtable<String, DataTable> knownEntries = new Hashtable<String, DataTable>();
			Vector<DataTable> dataTables = Params.getDataTables();
			for(int table = 0; table < dataTables.size(); table++){
				DataTable dataTable = dataTables.elementAt(table);
				// Every table of the database is registered, whether or not the file holds it, so
				// only entries that match no table count as unknown.
				knownEntries.put(dataTable.getTableName() + ".xml", dataTable);
				if(zip.getEntry(dataTable.getTableName() + ".xml") != null){
					// tables keeps the order of Params.getDataTables(), not the order of the zip
					// entries.
					tables.addElement(dataTable);
				}
			}
			// A zip that holds none of the table entries is taken as not an export.
			if(tables.size() == 0){
				throw new Exception(notAnExport());
			}

			String unknownEntries = "";
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while(entries.hasMoreElements()){
				String name = entries.nextElement().getName();
				if(knownEntries.get(name) == null){
					unknownEntries += "\n" + name;
				}
			}
			// Unknown entries are only reported and the import goes on. Without a dialog they are
			// not reported at all.
			if(!unknownEntries.equals("") && importDialog != null){
				importDialog.importDatabaseMessage("These entries of the import file are not tables of this database and are not imported:" + unknownEntries, title);
			}

			// Every table is read before any is changed, so a file that is not an export, or a
			// damaged one, leaves the database as it was. Reading and importing each count as one
			// step of the progress.
			long steps = 2 * tables.size();
			// tableObjects.elementAt(i) belongs to tables.elementAt(i), and the import loop relies
			// on that pairing.
			Vector<GenericObject> tableObjects = new Vector<GenericObject>();
			for(int table = 0; table < tables.size(); table++){
				if(cancelled){
					return false;
				}
				DataTable dataTable = tables.elementAt(table);
				if(importDialog != null){
					importDialog.setProgressLabel("Reading " + dataTable.getDescription());
				}
				tableObjects.addElement(readTable(zip, dataTable));
				if(importDialog != null){
					// With 3 tables, reading the second reports 2 of 6.
					importDialog.setProgress(Long.valueOf(table + 1), Long.valueOf(steps));
				}
			}

			for(int table = 0; table < tables.size(); table++){
				if(cancelled){
					return false;
				}
				DataTable dataTable = tables.elementAt(table);
				if(importDialog != null){
					importDialog.setProgressLabel("Importing " + dataTable.getDescription());
				}
				// False here is a cancel inside importTable, which has already rolled that table
				// back. Tables imported earlier stay imported.
				if(!importTable(dataTable, tableObjects.elementAt(table))){
					return false;
				}
				if(importDialog != null){
					// Importing continues the count after the reads: with 3 tables, importing the
					// first reports 4 of 6.
					importDialog.setProgress(Long.valueOf(tables.size() + table + 1), Long.valueOf(steps));
				}
			}
		}
		finally{
			// A close error is ignored so it cannot replace the outcome of the import.
			try{zip.close();} catch(IOException e) {}
		}

		return true;
	}

	private String notAnExport(){
		return "The file " + importFile.getPath() + " is not a database export file";
	}

	/**
	 * Parses one table entry into a GenericObject holding a "row" GenericObject for each row
	 * (addDuplicateObject), each holding a "column" GenericObject for each column with its "name",
	 * "type" and typed "value" (no value for null). The values are converted here, so a bad value
	 * stops the import before the table is touched.
	 */
	private GenericObject readTable(ZipFile zip, final DataTable dataTable) throws Exception {

		final GenericObject tableObject = new GenericObject(dataTable.getTableName());

		DefaultHandler handler = new DefaultHandler(){
			private GenericObject row = null;
			private GenericObject column = null;
			private StringBuilder text = new StringBuilder();
			private boolean rootFound = false;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				if(!rootFound){
					// The root must be <table> carrying the name of this entry's table, so a
					// renamed entry is refused.
					if(!qName.equals("table") || !dataTable.getTableName().equals(attributes.getValue("name"))){
						throw new SAXException("it does not hold the table " + dataTable.getTableName());
					}
					rootFound = true;
				}
				else if(qName.equals("row") && row == null){
					row = new GenericObject("row");
				}
				else if(qName.equals("column") && row != null && column == null){
					String name = attributes.getValue("name");
					String type = attributes.getValue("type");
					if(name == null || !isDataType(type)){
						throw new SAXException("a column has no name or data type");
					}
					column = new GenericObject(name);
					column.setParameter("name", name);
					column.setParameter("type", type);
					// Only null="true" marks a null. When the attribute is missing or has any
					// other value, the text is the value, so an empty string column stays empty
					// rather than null.
					column.setParameter("null", Boolean.valueOf("true".equals(attributes.getValue("null"))));
					// Text is collected only inside a column, so whitespace between elements is
					// dropped.
					text.setLength(0);
				}
				else{
					throw new SAXException("unexpected element " + qName);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length){
				if(column != null){
					text.append(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(qName.equals("column")){
					// The text of a null column is ignored, even if it has some.
					if(!((Boolean)column.getObject("null")).booleanValue()){
						try{
							column.setParameter("value", parseValue(column.getString("type"), text.toString()));
						}
						catch(IllegalArgumentException ex){
							throw new SAXException("the value '" + text + "' of " + column.getString("name") + " is not of type " + column.getString("type"));
						}
					}
					// Columns keep their file order, which sets the column order of the insert.
					row.addDuplicateObject("column", column);
					column = null;
				}
				else if(qName.equals("row")){
					tableObject.addDuplicateObject("row", row);
					row = null;
				}
			}
		};

		InputStream in = zip.getInputStream(zip.getEntry(dataTable.getTableName() + ".xml"));
		try{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities and the external DTD are not loaded, so parsing an entry reads
			// nothing outside the entry.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(in, handler);
		}
		catch(SAXException ex){
			// Every table is read before any is imported, so this error leaves the database
			// unchanged.
			throw new Exception(notAnExport() + ": " + dataTable.getTableName() + ".xml cannot be read (" + ex.getMessage() + ")");
		}
		catch(IOException ex){
			throw new Exception(notAnExport() + ": " + dataTable.getTableName() + ".xml cannot be read (" + ex.getMessage() + ")");
		}
		finally{
			try{in.close();} catch(IOException e) {}
		}
		return tableObject;
	}

	private static boolean isDataType(String type){
		return Params.DataType_INTEGER.equals(type) || Params.DataType_LONG.equals(type) ||
			Params.DataType_STRING.equals(type) || Params.DataType_DOUBLE.equals(type) ||
			Params.DataType_DATE.equals(type) || Params.DataType_DATETIME.equals(type);
	}

	/**
	 * Converts the text of a value to the Java type for its Params.DataType_* code.
	 */
	private static Object parseValue(String type, String text){
		// Text is not trimmed, so " 5" fails as an integer or long. The dates follow the java.sql
		// formats yyyy-[m]m-[d]d and yyyy-[m]m-[d]d hh:mm:ss[.f...].
		if(type.equals(Params.DataType_INTEGER)){
			return Integer.valueOf(text);
		}
		if(type.equals(Params.DataType_LONG)){
			return Long.valueOf(text);
		}
		if(type.equals(Params.DataType_STRING)){
			return text;
		}
		if(type.equals(Params.DataType_DOUBLE)){
			return Double.valueOf(text);
		}
		if(type.equals(Params.DataType_DATE)){
			return java.sql.Date.valueOf(text);
		}
		// DataType_DATETIME, the only code left after isDataType
		return Timestamp.valueOf(text);
	}

	/**
	 * Deletes the rows of the table and inserts the parsed ones, committing only when all went in;
	 * an error or a cancel rolls the table back.
	 *
	 * @return false when cancelled
	 */
	private boolean importTable(DataTable dataTable, GenericObject tableObject) throws Exception {

		// Null when the entry held no rows. The table is still emptied and the change is
		// committed.
		Vector rows = (Vector)tableObject.getObject("row");
		Statement statement = null;
		PreparedStatement insert = null;
		String insertSQL = "";
		boolean committed = false;

		try{
			statement = Params.db.createStatement();
			// The delete and the inserts are committed together. The rollback below restores the
			// old rows only while Params.db is not in auto-commit mode.
			statement.executeUpdate("delete from " + dataTable.getTableName());

			for(int row = 0; rows != null && row < rows.size(); row++){
				if(cancelled){
					return false;
				}
				Vector columns = (Vector)((GenericObject)rows.elementAt(row)).getObject("column");
				// A row without columns inserts nothing.
				if(columns == null){
					continue;
				}

				// Rows normally share one column list, so the statement is prepared again only when
				// the list changes.
				String columnList = "";
				String valueList = "";
				for(int column = 0; column < columns.size(); column++){
					columnList += (column == 0 ? "" : ", ") + ((GenericObject)columns.elementAt(column)).getString("name");
					valueList += (column == 0 ? "?" : ", ?");
				}
				String sql = "insert into " + dataTable.getTableName() + " (" + columnList + ") values (" + valueList + ")";
				// Rows that have the same column names in the same order reuse the prepared
				// statement.
				if(!sql.equals(insertSQL)){
					if(insert != null){
						insert.close();
					}
					insert = Params.db.prepareStatement(sql);
					insertSQL = sql;
				}

				for(int column = 0; column < columns.size(); column++){
					GenericObject columnObject = (GenericObject)columns.elementAt(column);
					// JDBC parameter indexes start at 1.
					setValue(insert, column + 1, columnObject.getString("type"), columnObject.getObject("value"));
				}
				insert.executeUpdate();
			}

			Params.db.commit();
			committed = true;
		}
		catch(SQLException ex){
			// The message names the table that failed. Tables committed before it keep their new
			// rows.
			throw new Exception(dataTable.getDescription() + ": " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		finally{
			// Covers a database error, a cancel and any other exception thrown while importing.
			if(!committed){
				try{Params.db.rollback();} catch(SQLException e) {}
			}
			if(insert != null){
				try{insert.close();} catch(SQLException e) {}
			}
			if(statement != null){
				try{statement.close();} catch(SQLException e) {}
			}
		}
		return true;
	}

	/**
	 * The type code chooses both the setter and the SQL type used for a null. The value must be of
	 * the class parseValue gives for that code, and an unrecognised code is set as a string.
	 */
	private static void setValue(PreparedStatement insert, int index, String type, Object value) throws SQLException {
		if(type.equals(Params.DataType_INTEGER)){
			if(value == null) insert.setNull(index, Types.INTEGER);
			else insert.setInt(index, ((Integer)value).intValue());
		}
		else if(type.equals(Params.DataType_LONG)){
			if(value == null) insert.setNull(index, Types.BIGINT);
			else insert.setLong(index, ((Long)value).longValue());
		}
		else if(type.equals(Params.DataType_DOUBLE)){
			if(value == null) insert.setNull(index, Types.DOUBLE);
			else insert.setDouble(index, ((Double)value).doubleValue());
		}
		else if(type.equals(Params.DataType_DATE)){
			if(value == null) insert.setNull(index, Types.DATE);
			else insert.setDate(index, (java.sql.Date)value);
		}
		else if(type.equals(Params.DataType_DATETIME)){
			if(value == null) insert.setNull(index, Types.TIMESTAMP);
			else insert.setTimestamp(index, (Timestamp)value);
		}
		else{
			if(value == null) insert.setNull(index, Types.VARCHAR);
			else insert.setString(index, (String)value);
		}
	}

}
