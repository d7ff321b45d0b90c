/*
 * Holds the application's shared static settings and the plumbing that fills them in at start-up.
 * OpenDefinitionFile reads a key=value file into the database and folder fields and picks date
 * format codes for the chosen database type. OpenDBConnections then builds a JDBC URL from those
 * fields and opens four connections, each with its own statement, which the rest of the program
 * and the later methods here use. readParameterDetails and the two menu setup methods read rows
 * through db_statement into the static format, security and menu fields. The formatting helpers,
 * getSplitLines and getDataTables need no database.
 */
package com.welrira.coshh;

import com.welrira.coshh.dataxfer.DataTable;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringBreaker;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Params
{
	public static final String companyName = "Acme Industrial";

	public static final String productName = "COSHH";

	/**
	 * Not final, unlike the titles below, so other code may reassign it at run time.
	 */
	public static String licensedApplicationTitle = productName;
	// Application name for Licensing - usually product name

	public static final String applicationTitle = "COSHH";
	// Application name for menus etc - usually product name

	public static final String reportApplicationTitle = "COSHH";
	// Application name for reports - usually product name

	public static final String internalDBName = "Database";

	public static final String internalDBEnvironment = "COSHH";

	public static final String applicationShortcut = applicationTitle + ".lnk";
	/**
	 * Derived from the title with spaces removed, so a title containing spaces still yields a
	 * single-word log file name.
	 */
	public static final String applicationShortcutLog =
		StringManager.removeSpaces(applicationTitle + "Log.txt");
	public static String applicationShortcutGroupName = "COSHH";

	public static final String codeVersion = "3.03.000";
    
	public static final int databaseVersion = 13;

	public static final int releaseNumber = 4;	 // code release version

	public static final String versionHistoryURL = "VersionHistory.html";
	public static final String bugListURL = "BugList.html";

	/**
	 * Relative path, so it resolves against the working directory; OpenDefinitionFile opens
	 * whatever this holds when it is called.
	 */
	public static String definitionFile = "default.def";
	public static String libDirectory = "lib";

	public static String helpDirectory = "Help";
	public static String reportDirectory = "Reports";
	public static String ppePictogramDirectory = "PPE Pictograms";
	public static String hazardSymbolDirectory = "Hazard Symbols";
	public static String companyBrand = "Acme Industrial";

	public static String iconFile = "coshh.ico";
	public static String jarFile = "coshh.jar";
	public static String licenseFile = "com/welrira/coshh/files/license.txt";
	public static String databaseSchemaFile = "com/welrira/coshh/files/database.xml";

	public static boolean adminMode = false;

	// log file for system generated errors
	public static boolean logFile = false;

	/**
	 * Number of clicks that start editing a table cell; 1 means a single click.
	 */
	public static final int editTableCellClickCount = 1;

	// operating system types
	public static final byte OS_UNKNOWN = -1;
	public static final byte OS_MRJ_2_0 = 0;
	public static final byte OS_MRJ_2_1 = 1;
	public static final byte OS_WINDOWS_NT = 2;
	public static final byte OS_WINDOWS_9x = 3;
	public static final byte OS_WINDOWS_ME = 4;
	public static final byte OS_WINDOWS_XP = 5;
	public static final byte OS_WINDOWS_VISTA = 6;
	public static final byte OS_WINDOWS_7 = 7;
	/**
	 * Starts as OS_UNKNOWN and holds one of the OS_ codes above once set.
	 */
	public static byte opSystem = OS_UNKNOWN;

	/**
	 * Created when the class loads, so the first touch of any field here builds this frame.
	 */
	public static JFrame frame = new JFrame();
	public static CrystalReport crystalReport;
	public static final String xmlFileHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static boolean encryptFiles = false;
	public static final boolean zipFtpImageFiles = true;		// if true, FTP jpg files as zip files

	/**
	 * Read from freshly made Swing components when the class loads, so they match the look and
	 * feel active at that moment.
	 */
	public static final Color labelColour = new JLabel().getForeground();
	public static final Color panelColour = new JPanel().getBackground();
	public static final Color noEditColour = Color.lightGray;

	public static byte dateInputFormat = 0;
	public static byte dateFormat = 3;
	public static byte dateTimeFormat = 3;
	public static char dateDelimiter = '-';
	public static char timeDelimiter = ':';

	public static String currencyCode = "";
	public static int amountDecimalPlaces = 2;
	/**
	 * Holds only the starting values; readParameterDetails overwrites its separators, pattern,
	 * negative display and currency symbol from the stored system parameters.
	 */
	public static AmountFieldFormat amountFormat = new AmountFieldFormat
		("###,##0.00", '.', ',', '-', true, "", false, false);
	/**
	 * Shows the pound sign and is never changed by readParameterDetails, unlike amountFormat.
	 */
	public static AmountFieldFormat GBPAmountFormat = new AmountFieldFormat
		("###,##0.00", '.', ',', '-', true, "\u00A3", true, false);
	public static AmountFieldFormat rateFormat = new AmountFieldFormat
		("###,##0.00", '.', ',', '-', true, "", false, false);

	public static String[] amountCurrencySymbols = {"", "\u00A3", "$"};

	// application look and feel type
	public static byte applicationLF = 0;
	public static final byte METAL_LF = 0;
	public static final byte WINDOWS_LF = 1;

	// security system
	public static final String systemAdminUserID = "SYSTEM";
	public static final String systemAdminPassword = "ADMIN";
	/**
	 * Starts off and is set by readParameterDetails from the stored security parameters.
	 */
	public static boolean securityEnabled = false;
	/**
	 * An empty userID makes setupMenuItemAccelerators and setupMenuItemAccess return with empty
	 * lists.
	 */
	public static String userID = new String("");
	public static String userName = new String("");
	public static String userType = new String("");
	public static int userTypeID = 0;

	// database environment
	public static String environment = new String();

	// shared title colour for screens
	public static final Color titleColour = new Color(82, 108, 144);

	// temporary files
	public static Vector<File> tempFiles = new Vector<File>();

	// DATATYPES
	public static final String DataType_INTEGER = "0";
	public static final String DataType_LONG = "1";
	public static final String DataType_STRING = "2";
	public static final String DataType_DOUBLE = "3";
	public static final String DataType_DATE = "4";
	public static final String DataType_DATETIME = "5";

	// SUPPORTED DATABASES
	public static final String[] supportedDatabases = {
		"DERBY", "MSACCESS", "SQLSERVER", "MYSQL", "POSTGRESQL"
	};
	/**
	 * Display names given in the same order as supportedDatabases as written.
	 */
	public static final String[] supportedDatabaseNames = {
		"Internal", "Microsoft Access", "Microsoft SQL Server", "MySQL", "PostgreSQL"
	};

	// DATABASE DETAILS
	public static String driver = null;
	public static String database = null;
	public static String db_server = null;
	public static String db_port = null;
	public static String db_name = null;
	public static String db_url = null;
	public static String db_username = "";
	public static String db_password = "";

	// database connections
	public static Connection db = null;
	public static Connection db2 = null;
	public static Connection nextID_db = null;
	/**
	 * Private, and used only by the synchronized methods here, so calls that share its single
	 * statement are serialised.
	 */
	private static Connection synchronizeddb = null;

	// database statements
	public static Statement db_statement = null;
	public static Statement db_statement2 = null;
	public static Statement nextID_db_statement = null;
	private static Statement synchronizeddb_statement = null;

	/**
	 * Milliseconds, sent to SQL Server as its lock wait limit by getDBStatement.
	 */
	public static final int lockTimeoutTime = 10000;

	/**
	 * Set by OpenDefinitionFile from the database type; 0 is used for any type it does not
	 * recognise.
	 */
	public static byte dateDBFormat = (byte)0;
	public static byte dateTimeDBFormat = (byte)0;

	/**
	 * Number of rows other screens load per batch.
	 */
	public static final int tableRecordSetSize = 50;

	public static Vector<MenuItemAccelerator> menuItemAccelerators = null;
	public static Vector<MenuItemAccess> menuItemAccess = null;

	public static Navigation navigation = null; // screen to control navigation currently
	public static Logon userLogon = null;

	// SIEI codes, in ascending level order
	public static final String[] sieiCodes = {"", "L", "M", "H", "X"};

	/**
	 * Returns the index of the code in sieiCodes, e.g. "H" gives 3. An unknown code or null falls
	 * through with 0, the same level as "".
	 */
	public static int getSIEICodeLevel(String sieiCode)
	{
		int sieiCodeLevel = 0;
		for (int i = 0; i < sieiCodes.length; i++)
		{
			if (sieiCodes[i].equals(sieiCode))
			{
				sieiCodeLevel = i;
				break;
			}
		}
		return sieiCodeLevel;
	}

	/**
	 * Must run before OpenDBConnections, which relies on the fields set here. Each line is split
	 * at its first '=', so a value may itself contain '='; keys match case-insensitively, unknown
	 * keys are ignored, and a key given twice keeps the later value. Keys missing from the file
	 * leave their fields unchanged. For example "DBServer = host1 " sets db_server to "host1"
	 * after trimming.
	 */
	public static void OpenDefinitionFile() throws Exception
	{
		String definitionFileLine = null;
		int pos;
		String definitionType;
		String definitionValue;

		// Open the definition file
		try
		{
			FileReader fr = new FileReader(definitionFile);
			BufferedReader br = new BufferedReader(fr);

			do
			{
				try
				{
					definitionFileLine = br.readLine();
					if (definitionFileLine != null)
					{
						// A line with no '=' or one starting with '=' gives pos of -1 or 0 and is
						// skipped as a comment or blank.
						pos = definitionFileLine.indexOf('=');
						// < 0 = no equals found
						// = 0 = line starts with equals sign
						if (pos > 0)
						{
							definitionType = definitionFileLine.substring(0, pos).trim();
							definitionValue = definitionFileLine.substring(pos + 1).trim();

							if (definitionType.equalsIgnoreCase("Database"))
								database = definitionValue;
							if (definitionType.equalsIgnoreCase("DBServer"))
								db_server = definitionValue;
							if (definitionType.equalsIgnoreCase("DBPort"))
								db_port = definitionValue;
							if (definitionType.equalsIgnoreCase("DBName"))
								db_name = definitionValue;
							if (definitionType.equalsIgnoreCase("DBUsername"))
								db_username = definitionValue;
							if (definitionType.equalsIgnoreCase("DBPassword"))
								db_password = definitionValue;
							if (definitionType.equalsIgnoreCase("Environment"))
								environment = definitionValue;
							if (definitionType.equalsIgnoreCase("Help"))
								helpDirectory = definitionValue;
							if (definitionType.equalsIgnoreCase("Reports"))
								reportDirectory = definitionValue;
							if (definitionType.equalsIgnoreCase("PPE Pictograms"))
								ppePictogramDirectory = definitionValue;
							if (definitionType.equalsIgnoreCase("Hazard Symbols"))
								hazardSymbolDirectory = definitionValue;
							if (definitionType.equalsIgnoreCase("Company Brand"))
								companyBrand = definitionValue;
						}
					}
				}
				catch(IOException e)
				{
					throw new Exception("Error reading from definition file " + definitionFile + "\n" +
						e.getMessage());
				}
			} while (definitionFileLine != null);

			// Any failure here, or in opening or reading, is rethrown as a plain Exception naming
			// the file.
			try { fr.close(); } catch(Exception e)
			{
				throw new Exception("Error closing definition file " + definitionFile + "\n" +
					e.getMessage());
			}
		}
		catch(FileNotFoundException e)
		{
			throw new Exception("Error opening definition file " + definitionFile + "\n" +
				e.getMessage());
		}

		// Chooses a format code for each database type; the comparison is null-safe, so a file
		// without a Database key falls to the final else and gets 0.
		if ("DERBY".equalsIgnoreCase(database))
		{
			dateDBFormat = (byte)5;
			dateTimeDBFormat = (byte)5;
		}
		else if ("SQLSERVER".equalsIgnoreCase(database))
		{
			dateDBFormat = (byte)3;
			dateTimeDBFormat = (byte)3;
		}
		else if ("MSACCESS".equalsIgnoreCase(database))
		{
			dateDBFormat = (byte)1;
			dateTimeDBFormat = (byte)1;
		}
		else if ("MYSQL".equalsIgnoreCase(database))
		{
			dateDBFormat = (byte)4;
			dateTimeDBFormat = (byte)4;
		}
		else if ("POSTGRESQL".equalsIgnoreCase(database))
		{
			dateDBFormat = (byte)6;
			dateTimeDBFormat = (byte)6;
		}
		else
		{
			dateDBFormat = (byte)0;
			dateTimeDBFormat = (byte)0;
		}
	}

	/**
	 * The checks run in order and stop at the first missing value: type, then server for SQL
	 * Server and PostgreSQL, port for PostgreSQL, then database name, then a supported type.
	 * createDB only affects Derby, where it adds create=true to the URL.
	 */
	public static void OpenDBConnections(boolean createDB) throws Exception
	{
		if (database == null)
			throw new Exception("No database type found in the definition file");

		if ((database.equalsIgnoreCase("SQLSERVER") ||
			database.equalsIgnoreCase("POSTGRESQL")) && db_server == null)
			throw new Exception("No server name found in the definition file");

		if (database.equalsIgnoreCase("POSTGRESQL") && db_port == null)
			throw new Exception("No port number found in the definition file");

		if (db_name == null)
			throw new Exception("No database name found in the definition file");

		// Sorted in place first because binarySearch needs a sorted array; the search uses the
		// upper-cased type so the check ignores case.
		Arrays.sort(supportedDatabases);
		if (Arrays.binarySearch(supportedDatabases, database.toUpperCase()) < 0)
			throw new Exception("Un-supported database type: " + database +
				" found in the definition file");

		// setup database connection string
		if (database.equalsIgnoreCase("DERBY"))
		{
			driver = "org.apache.derby.jdbc.ClientDriver";

			// Derby is reached over the network, so the server and port from the definition file
			// go into the URL along with fixed login values.
			db_url = "jdbc:derby://" + db_server + ":" + db_port + "/" + db_name +
				";user=APP;password=APP";

			// Only adds the option to the URL; whether Derby then creates the database is up to
			// the driver.
			if (createDB)
				db_url += ";create=true";
		}
		else if (database.equalsIgnoreCase("SQLSERVER"))
		{
			driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

			db_url = "jdbc:sqlserver://" + db_server + ";databaseName=" + db_name;
		}
		else if (database.equalsIgnoreCase("MSACCESS"))
		{
			driver = "sun.jdbc.odbc.JdbcOdbcDriver";

			// For Access the DBName value is used as the path of the database file.
			db_url = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + db_name;
		}
		else if (database.equalsIgnoreCase("MYSQL"))
		{
			driver = "com.mysql.jdbc.Driver";

			// No credentials go into the URL here; getDBConnection appends them for MySQL.
			db_url = "jdbc:mysql://" + db_server + "/" + db_name;
		}
		else if (database.equalsIgnoreCase("POSTGRESQL"))
		{     
			driver = "org.postgresql.Driver";

			db_url = "jdbc:postgresql://" + db_server + ":" + db_port + "/" + db_name;
		}

		try
		{
			// Loads the driver class so DriverManager can find it for the URL built above.
			Class.forName(driver);

			// get database connections
			db = getDBConnection();
			db2 = getDBConnection();
			nextID_db = getDBConnection();
			synchronizeddb = getDBConnection();

			// get database statements
			db_statement = getDBStatement(db);
			db_statement2 = getDBStatement(db2);
			nextID_db_statement = getDBStatement(nextID_db);
			synchronizeddb_statement = getDBStatement(synchronizeddb);
		}
		catch(ClassNotFoundException e)
		{
			// Rethrown unchanged, so a missing driver keeps its own exception type while SQL
			// errors are wrapped with state and code.
			throw e;
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Statements close first, then each connection is rolled back, dropping any uncommitted work,
	 * and closed. A SQLException at any step is swallowed and the steps after it do not run.
	 */
	public static void CloseDBConnections()
	{
		try
		{
			if (db_statement != null)
				db_statement.close();
			if (db_statement2 != null)
				db_statement2.close();
			if (nextID_db_statement != null)
				nextID_db_statement.close();
			if (synchronizeddb_statement != null)
				synchronizeddb_statement.close();

			if (db != null)
			{
				db.rollback();
				db.close();
			}
			if (db2 != null)
			{
				db2.rollback();
				db2.close();
			}
			if (nextID_db != null)
			{
				nextID_db.rollback();
				nextID_db.close();
			}
			if (synchronizeddb != null)
			{
				synchronizeddb.rollback();
				synchronizeddb.close();
			}
		}
		catch(SQLException e) { }
	}

	/**
	 * Reads database, db_url and the credentials, so OpenDBConnections must have set db_url first.
	 * Auto-commit is switched off, so nothing is saved until the caller commits.
	 */
	public static Connection getDBConnection() throws Exception
	{
		Connection con = null;

		try
		{
			// MySQL gets the user name and password as URL query parameters; every other type
			// passes them as separate arguments.
			if (database.equalsIgnoreCase("MYSQL"))
				con = DriverManager.getConnection(db_url + "?user=" + db_username +
					"&password=" + db_password);
			else
				con = DriverManager.getConnection(db_url, db_username, db_password);
			con.setAutoCommit(false);
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		return con;
	}

	/**
	 * Creates a statement and runs session commands on it for the current database type; these
	 * commands are what let queries read rows that other sessions have not yet committed. Access
	 * and MySQL get no extra commands.
	 */
	public static Statement getDBStatement(Connection con) throws Exception
	{
		// set default database parameters
		Statement statement = null;

		try
		{
			statement = con.createStatement();

			if (database.equalsIgnoreCase("SQLSERVER"))
			{
				// number of milliseconds to wait for locked records before failing
				statement.execute("SET LOCK_TIMEOUT " + lockTimeoutTime);

				// allow dirty reads so that certain database queries will execute
				statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
			}

			// allow dirty reads so that certain database queries will execute
			if (database.equalsIgnoreCase("INFORMIX"))
				statement.execute("set isolation to dirty read");

			if (database.equalsIgnoreCase("DERBY"))
				// allow dirty reads so that certain database queries will execute
				statement.execute("set current isolation dirty read");

			if (database.equalsIgnoreCase("POSTGRESQL"))
				// allow dirty reads so that certain database queries will execute
				statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		return statement;
	}

	/**
	 * Two independent reads of row ID 1: one for number and date formats, one for the security
	 * flag. If a row is missing or a query fails, the related fields keep their current values,
	 * because SQLException is swallowed.
	 */
	public static void readParameterDetails()
	{
		String query;
		ResultSet resultSet;
		String amountGroupDelim;
		String amountDecimalDelim;
		String showGroupDelim;
		String showNegInRed;
		String amountCurrencySymbol;
		String dateDelim;
		String timeDelim;
		byte dateInputFmt;
		byte dateFmt;
		byte dateTimeFmt;
		boolean showGroupDelimiter;
		boolean showNegativeInRed;
		String formatPattern;

		query = 
			" select GroupDelimiter,\t DecimalDelimiter," +
			"\t ShowGroupDelimiter,\t ShowNegativeInRed," +
			"\t CurrencySymbol,\t CurrencyCode,\t DecimalPlaces," +
			"\t DateInputFormat," +
			"\t DateDelimiter,\t TimeDelimiter," +
			"\t DateFormat,\t DateTimeFormat " +
			"from   tblSystemParameters " +
			"where  ID = 1";
		try
		{
			resultSet = db_statement.executeQuery(query);
			if (resultSet.next())
			{
				// Flags count as set only when the column holds exactly "T"; null or any other
				// value means false.
				showGroupDelimiter = false;
				showNegativeInRed = false;
				amountGroupDelim = resultSet.getString(1);
				amountDecimalDelim = resultSet.getString(2);
				showGroupDelim = resultSet.getString(3);
				showNegInRed = resultSet.getString(4);
				amountCurrencySymbol = resultSet.getString(5);
				currencyCode = resultSet.getString(6);
				amountDecimalPlaces = resultSet.getInt(7);
				dateInputFmt = resultSet.getByte(8);
				dateDelim = resultSet.getString(9);
				timeDelim = resultSet.getString(10);
				dateFmt = resultSet.getByte(11);
				dateTimeFmt = resultSet.getByte(12);

				if (showGroupDelim != null && showGroupDelim.equals("T"))
					showGroupDelimiter = true;
				if (showNegInRed != null && showNegInRed.equals("T"))
					showNegativeInRed = true;

				// Only the first character of each stored delimiter is used, so the columns must
				// be non-null and non-empty.
				amountFormat.setGroupingSeparator(amountGroupDelim.charAt(0));
				amountFormat.setDecimalSeparator(amountDecimalDelim.charAt(0));

				// Built from the group flag and decimal places, e.g. grouping on with 3 places
				// gives "###,##0.000", while grouping off with 0 places gives "#####0" with no
				// decimal point.
				formatPattern = "";
				if (showGroupDelimiter)
					formatPattern = "###,##0";
				else
					formatPattern = "#####0";

				if (amountDecimalPlaces > 0)
				{
					formatPattern += ".";
					for (int i = 0; i < amountDecimalPlaces; i++)
						formatPattern += "0";
				}

				amountFormat.setFormatPattern(formatPattern);

				// The two settings are kept opposite, so negatives show either in red or with a
				// minus sign, never both.
				if (showNegativeInRed)
				{
					amountFormat.setShowNegativeInRed(true);
					amountFormat.setShowMinusSign(false);
				}
				else
				{
					amountFormat.setShowNegativeInRed(false);
					amountFormat.setShowMinusSign(true);
				}

				// A null or empty symbol turns the symbol off rather than showing an empty one.
				if (amountCurrencySymbol != null && !amountCurrencySymbol.equals(""))
				{
					amountFormat.setCurrencySymbol(amountCurrencySymbol);
					amountFormat.setShowCurrencySymbol(true);
				}
				else
					amountFormat.setShowCurrencySymbol(false);
				
				dateInputFormat = dateInputFmt;
				// Like the amount delimiters, only the first character is used.
				dateDelimiter = dateDelim.charAt(0);
				timeDelimiter = timeDelim.charAt(0);
				dateFormat = dateFmt;
				dateTimeFormat = dateTimeFmt;
			}
			resultSet.close();
		}
		catch(SQLException e) { }

		query =
			" select EnableSecurity " +
			"from   tblSecurityParameters " +
			"where  ID = 1";
		try
		{
			resultSet = db_statement.executeQuery(query);
			if (resultSet.next())
			{
				// A null column switches security off, but when there is no row the field is left
				// as it was.
				String enableSecurity = resultSet.getString(1);
				if (enableSecurity != null)
				{
					if (enableSecurity.equals("T"))
						securityEnabled = true;
					else
						securityEnabled = false;
				}
				else
					securityEnabled = false;
			}
			resultSet.close();
		}
		catch(SQLException e) { }
	}

	/**
	 * Synchronized because it uses the single private statement and connection. It writes the flag
	 * to row ID 1, updating the row if it exists and inserting it otherwise, then commits. The
	 * securityEnabled field itself is not changed here.
	 */
	public synchronized static void setSecurityEnabled(boolean enabled) throws Exception
	{
		String enableSecurity = "'F'";
		String saveStatement = "";
		boolean update = false;
		ResultSet resultSet;
		String query;

		if (enabled)
			enableSecurity = "'T'";

		// update the existing parameters row if there is one, otherwise insert it
		query =
			" select 0 " +
			"from   tblSecurityParameters " +
			"where  ID = 1";
		try
		{
			// Finds out whether row ID 1 exists, which decides below between update and insert.
			resultSet = synchronizeddb_statement.executeQuery(query);
			if (resultSet.next())
				update = true;
			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		if (update)
			saveStatement =
				" update tblSecurityParameters set" +
				"\t EnableSecurity = " + enableSecurity +
				" where" +
				"\t ID = 1";
		else
			saveStatement =
				" insert into tblSecurityParameters" +
				"\t(ID," +
				"\t EnableSecurity)" +
				" values (1," + enableSecurity + ")";

		try
		{
			// Rolled back on failure so the private connection has no pending change for the next
			// synchronized caller.
			synchronizeddb_statement.executeUpdate(saveStatement);
			synchronizeddb.commit();
		}
		catch(SQLException ex)
		{
			try { synchronizeddb.rollback(); } catch(SQLException e) { }
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Rebuilds the list from scratch on every call, so entries from an earlier user do not carry
	 * over. With no logged-on user the list stays empty.
	 */
	public static void setupMenuItemAccelerators()
	{
		menuItemAccelerators = new Vector<MenuItemAccelerator>();

		if (userID.equals(""))
			return;

		String query =
			" select AcceleratorKey,\t MenuItemPath," +
			"\t MenuName,\t MenuItemName from" +
			"\t tblMenuShortcuts where" +
			"\t UserID = '" + userID.replace("'", "''") + "'";
		try
		{
			int acceleratorKey;
			String menuItemPath;
			String menuName;
			String menuItemName;

			ResultSet resultSet = db_statement.executeQuery(query);

			while (resultSet.next())
			{
				acceleratorKey = resultSet.getInt(1);
				menuItemPath = resultSet.getString(2);
				menuName = resultSet.getString(3);
				menuItemName = resultSet.getString(4);

				// Text columns are trimmed when present and kept null otherwise, so padded values
				// from fixed-width columns still match menu names.
				if (menuItemPath != null)
					menuItemPath = menuItemPath.trim();
				if (menuName != null)
					menuName = menuName.trim();
				if (menuItemName != null)
					menuItemName = menuItemName.trim();

				menuItemAccelerators.addElement(new MenuItemAccelerator
					(menuItemPath, menuName, menuItemName, acceleratorKey));
			}

			resultSet.close();
		}
		catch(SQLException e) { }
	}

	/**
	 * Like setupMenuItemAccelerators, but rows are chosen by the numeric userTypeID, so every user
	 * of a type gets the same access list.
	 */
	public static void setupMenuItemAccess()
	{
		menuItemAccess = new Vector<MenuItemAccess>();

		if (userID.equals(""))
			return;

		String query = " select MenuItemPath,\t MenuName,\t MenuItemName" +
			" from\t tblMenuAccess where\t UserType = " + userTypeID;
		try
		{
			String menuItemPath;
			String menuName;
			String menuItemName;
			ResultSet resultSet = db_statement.executeQuery(query);

			while (resultSet.next())
			{
				menuItemPath = resultSet.getString(1);
				menuName = resultSet.getString(2);
				menuItemName = resultSet.getString(3);

				if (menuItemPath != null)
					menuItemPath = menuItemPath.trim();
				if (menuName != null)
					menuName = menuName.trim();
				if (menuItemName != null)
					menuItemName = menuItemName.trim();

				menuItemAccess.addElement(new MenuItemAccess
					(menuItemPath, menuName, menuItemName));
			}

			resultSet.close();
		}
		catch(SQLException e) { }
	}

	/**
	 * Splits a count of seconds into hours, minutes and seconds and shows only the units from the
	 * largest non-zero one down, zero-padding minutes and seconds to two digits. For example 3725
	 * gives hours 1, then 125 left gives minutes 2 and seconds 5, so "1h 02m 05s"; 65 gives "01m
	 * 05s" and 7 gives "07s".
	 */
	public static String formatTime(long timeInSeconds)
	{
		String formattedTime = "";
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		String hr = "";
		String min = "";
		String sec = "";

		if (timeInSeconds >= 3600)	// hours
		{
			// Long division already truncates, so floor leaves the quotient unchanged.
			hours = (int)Math.floor(timeInSeconds / 3600);
			timeInSeconds -= hours * 3600;
		}
		if (timeInSeconds >= 60)	// minutes
		{
			minutes = (int)Math.floor(timeInSeconds / 60);
			timeInSeconds -= minutes * 60;
		}

		seconds = (int)timeInSeconds;

		if (hours != 0)
		{
			if (minutes < 10)
				min = "0" + minutes;
			else
				min = "" + minutes;
			if (seconds < 10)
				sec = "0" + seconds;
			else
				sec = "" + seconds;

			formattedTime = hours + "h " + min + "m " + sec + "s";
		}
		else if (minutes != 0)
		{
			if (minutes < 10)
				min = "0" + minutes;
			else
				min = "" + minutes;
			if (seconds < 10)
				sec = "0" + seconds;
			else
				sec = "" + seconds;

			formattedTime = min + "m " + sec + "s";
		}
		else
		{
			if (seconds < 10)
				sec = "0" + seconds;
			else
				sec = "" + seconds;

			formattedTime = sec + "s";
		}

		return formattedTime;
	}

	/**
	 * Joins the non-null, non-empty parts with single spaces, in salutation, forenames, surname
	 * order, so a missing part leaves no double space; all empty gives "".
	 */
	public static String formatName(String salutation, String forenames, String surname)
	{
		String name = "";

		if (salutation != null && !salutation.equals(""))
		{
			if (!name.equals(""))
				name += " ";
			name += salutation;
		}
		if (forenames != null && !forenames.equals(""))
		{
			if (!name.equals(""))
				name += " ";
			name += forenames;
		}
		if (surname != null && !surname.equals(""))
		{
			if (!name.equals(""))
				name += " ";
			name += surname;
		}

		return name;
	}

	/**
	 * Joins the non-empty parts in order, using ", " before the street lines, town and county but
	 * ". " before postcode and country; e.g. line1 "A", town "T" and postcode "P" give "A, T. P".
	 * The separator is added only once something precedes it.
	 */
	public static String formatAddress(String line1, String line2, String line3, String town,
		String county, String postcode, String country)
	{
		String address = "";

		if (line1 != null && !line1.equals(""))
		{
			if (!address.equals(""))
				address += ", ";
			address += line1;
		}
		if (line2 != null && !line2.equals(""))
		{
			if (!address.equals(""))
				address += ", ";
			address += line2;
		}
		if (line3 != null && !line3.equals(""))
		{
			if (!address.equals(""))
				address += ", ";
			address += line3;
		}
		if (town != null && !town.equals(""))
		{
			if (!address.equals(""))
				address += ", ";
			address += town;
		}
		if (county != null && !county.equals(""))
		{
			if (!address.equals(""))
				address += ", ";
			address += county;
		}
		if (postcode != null && !postcode.equals(""))
		{
			if (!address.equals(""))
				address += ". ";
			address += postcode;
		}
		if (country != null && !country.equals(""))
		{
			if (!address.equals(""))
				address += ". ";
			address += country;
		}

		return address;
	}

	/**
	 * Rounds half away from zero by working on the absolute value, since Math.round alone rounds
	 * halves upward. For example -2.5 with 0 places becomes 2.5, rounds to 3 and returns -3, where
	 * Math.round(-2.5) gives -2. With 2 places, -2.346 becomes 234.6, rounds to 235 and returns
	 * -2.35. Zero or negative places round to a whole number.
	 */
	public static double round(double amount, int decimalPlaces)
	{
		// round the value
		double multiplier = 1.00d;			// set positive multiplier
		if (amount < 0.00d)
		{
			amount *= -1.00d;				// reverse negative numbers
			multiplier = -1.00d;			// set negative multiplier
		}

		if (decimalPlaces > 0)
			for (int i = 0; i < decimalPlaces; i++)
				amount *= 10.00d;			// move decimal point right so round works

		amount = (double)Math.round(amount);	// obtain value without decimal places

		amount *= multiplier;					// return negative value if required

		if (decimalPlaces > 0)
			for (int i = 0; i < decimalPlaces; i++)
				amount /= 10.00d;				// put decimal back in original place
														
		return amount;
	}

	// returns the current time, taken from the database on SQL Server
	public synchronized static Calendar getCurrentTime() throws Exception
	{
		LightDateTimeField currentTime = new LightDateTimeField();
		String query;

		if (database.equalsIgnoreCase("SQLSERVER"))
		{
			// returns current date and time in the datetime type
			query = " select GETDATE()";
			try
			{
				ResultSet resultSet = synchronizeddb_statement.executeQuery(query);

				if (resultSet.next())
					currentTime.setDateTime(resultSet.getTimestamp(1));

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception("Error getting system time: " + ex.getMessage() +
				" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception e)
			{
				throw new Exception("Error getting system time: " + e.getMessage());
			}
		}
		else
			currentTime.setDateTime(Calendar.getInstance());

		return currentTime.getDateTime();
	}

	// returns the current date, taken from the database on SQL Server
	public synchronized static Calendar getCurrentDate() throws Exception
	{
		LightDateField currentDate = new LightDateField();
		String query;

		if (database.equalsIgnoreCase("SQLSERVER"))
		{
			// returns current date and time in the datetime type
			query = " select GETDATE()";
			try
			{
				ResultSet resultSet = synchronizeddb_statement.executeQuery(query);

				if (resultSet.next())
					currentDate.setDate(resultSet.getDate(1));

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception("Error getting system date: " + ex.getMessage() +
					" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception e)
			{
				throw new Exception("Error getting system date: " + e.getMessage());
			}
		}
		else
			currentDate.setDate(Calendar.getInstance());

		return currentDate.getDate();
	}

	/**
	 * Splits the text at newlines, then has StringBreaker break each piece into layouts no wider
	 * than lineLength in the given font, appending them in order. StringTokenizer skips empty
	 * tokens, so blank lines and leading or trailing newlines produce no layouts.
	 */
	public static Vector<TextLayout> getSplitLines(String stringValue, Font font, float lineLength)
	{
		Vector<TextLayout> stringValueLines = new Vector<TextLayout>();
		Vector<TextLayout> splitLines;
		StringTokenizer stringValueTokenizer;
		String stringValueLine;

		stringValueTokenizer = new StringTokenizer(stringValue, "\n");
		while (stringValueTokenizer.hasMoreTokens())
		{
			stringValueLine = stringValueTokenizer.nextToken();
			splitLines = StringBreaker.breakString(stringValueLine, font, lineLength);

			for (int i = 0; i < splitLines.size(); i++)
				stringValueLines.addElement(splitLines.elementAt(i));
		}

		return stringValueLines;
	}

	/**
	 * Builds a new list on each call describing every table: its name, a readable label and the
	 * columns forming its key. Entries appear in the order added, grouped as system, substances,
	 * workplaces, PPE and assessments.
	 */
	public static Vector<DataTable> getDataTables()
	{
		Vector<DataTable> tables;

		tables = new Vector<DataTable>();

		// System
		tables.addElement(new DataTable("tblDatabaseVersion",
			"Database version",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblSystemParameters",
			"System parameters",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblSecurityParameters",
			"Security parameters",
			new String[] {"ID"}));

		// Keyed by table and field name together, so one row exists for each ID column rather than
		// for each table.
		tables.addElement(new DataTable("tblNextID",
			"System IDs",
			new String[] {"TableName", "FieldName"}));

		tables.addElement(new DataTable("tblUserType",
			"User types",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblUser",
			"Users",
			new String[] {"UserID"}));

		tables.addElement(new DataTable("tblUserActivity",
			"User activity",
			new String[] {"UserID", "Logon"}));

		tables.addElement(new DataTable("tblMenuShortcuts",
			"Menu shortcuts",
			new String[] {"UserID", "AcceleratorKey"}));

		tables.addElement(new DataTable("tblMenuAccess",
			"Menu access",
			new String[] {"UserType", "MenuName", "MenuItemName"}));

		tables.addElement(new DataTable("tblParameters",
			"Parameters",
			new String[] {"ID"}));

		// Substances
		tables.addElement(new DataTable("tblRiskPhrase",
			"Risk phrases",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblSafetyPhrase",
			"Safety phrases",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblSubstance",
			"Substances",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblSubstanceAlias",
			"Substance alias",
			new String[] {"SubstanceID", "ID"}));

		tables.addElement(new DataTable("tblSubstanceIngredient",
			"Substance ingredients",
			new String[] {"SubstanceID", "ID"}));

		tables.addElement(new DataTable("tblSubstanceWorkplaceActivity",
			"Substance workplace activities",
			new String[] {"SubstanceID", "WorkplaceActivityID"}));

		tables.addElement(new DataTable("tblOELSubstance",
			"OEL substances",
			new String[] {"ID"}));

		// Workplaces
		tables.addElement(new DataTable("tblWorkplace",
			"Workplaces",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblActivity",
			"Activities",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblWorkplaceActivity",
			"Workplace activities",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblStage",
			"Stages",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblWorkgroup",
			"Workgroups",
			new String[] {"ID"}));

		// PPE
		tables.addElement(new DataTable("tblPPE",
			"Personal protective equipment",
			new String[] {"ID"}));

		// Three-column key, so one piece of equipment can have several pictograms for each
		// element.
		tables.addElement(new DataTable("tblPPEPictogram",
			"Personal protective equipment pictograms",
			new String[] {"PPEID", "ElementName", "ID"}));

		// Assessments
		tables.addElement(new DataTable("tblAssessment",
			"Assessments",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblAssessmentRiskPhrase",
			"Assessment risk phrases",
			new String[] {"AssessmentID", "RiskPhraseID"}));

		tables.addElement(new DataTable("tblAssessmentSafetyPhrase",
			"Assessment safety phrases",
			new String[] {"AssessmentID", "SafetyPhraseID"}));

		tables.addElement(new DataTable("tblAssessmentHazardSymbol",
			"Assessment hazard symbols",
			new String[] {"AssessmentID", "ID"}));

		tables.addElement(new DataTable("tblAssessmentOELSubstance",
			"Assessment OEL substances",
			new String[] {"AssessmentID", "OELSubstanceID"}));

		tables.addElement(new DataTable("tblTaskRiskAssessment",
			"Task risk assessments",
			new String[] {"ID"}));

		tables.addElement(new DataTable("tblTaskRiskAssessmentSubstance",
			"Task risk assessment substances",
			new String[] {"AssessmentID", "ID"}));

		tables.addElement(new DataTable("tblTaskRiskAssessmentActionPlan",
			"Task risk assessment action plans",
			new String[] {"AssessmentID", "ID"}));

		return tables;
	}
}
