/*
 * Loads Crystal Reports files, binds them to the configured database and shows, prints or exports
 * them. Each public run method maps the configured brand name to a numeric ID. Some run methods
 * first write hazard symbol or PPE pictogram images out as JPEG files beside the reports and store
 * those file paths in the database. initReport then opens the .rpt file and points every table of
 * the report and its subreports at the connection built from Params. Finally runReport closes,
 * previews, prints or exports the document according to the mode. The database connection and its
 * two statements, the directories, the brand name and the temporary file list are all shared
 * through Params.
 */
package com.welrira.coshh;

import com.crystaldecisions.reports.common.engine.ConfigurationManager;
import com.crystaldecisions.reports.common.engine.Engine;
import com.crystaldecisions.reports.sdk.DatabaseController;
import com.crystaldecisions.reports.sdk.ISubreportClientDocument;
import com.crystaldecisions.reports.sdk.ParameterFieldController;
import com.crystaldecisions.reports.sdk.PrintOutputController;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfoKind;
import com.crystaldecisions.sdk.occa.report.data.IConnectionInfo;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.welrira.utils.StringManager;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.imageio.ImageIO;
import javax.print.PrintService;

/**
 * Holds no report state between calls; each run method opens, uses and hands off its own
 * ReportClientDocument.
 */
public class CrystalReport
{
  /**
   * Mode for loading and rebinding a report only; runReport closes it at once and the run methods
   * skip setting parameters.
   */
  public static final int INIT =                   0;
  /**
   * Opens the report in a ReportViewerFrame and leaves the document open.
   */
  public static final int PREVIEW_REPORT =         1;
  /**
   * Prints to the default print service and then closes the document.
   */
  public static final int PRINT_REPORT =           2;
  /**
   * Exports to a Word file at the given path. Any mode value other than these five matches no
   * branch in runReport, so nothing is output and the document is not closed.
   */
  public static final int EXPORT_REPORT_TO_WORD =  3;
  public static final int EXPORT_REPORT_TO_PDF =   4;

  /**
   * The connection settings are copied from Params when the object is constructed, so later
   * changes to Params do not reach an existing instance.
   */
  private String server = Params.db_server;
  private String port = Params.db_port;
  private String dbName = Params.db_name;
  private String userName = Params.db_username;
  private String password = Params.db_password;

  public CrystalReport() throws Exception
  {
  }

  /**
   * Rebinds every table in one report or subreport to the configured database. It first builds a
   * connection string and a URI for the kind named in Params.database, matched case-insensitively.
   * It then rewrites each table's name, alias, qualified name and connection properties. If the
   * kind is not one of the five handled, both strings stay empty and the tables get empty
   * connection details.
   */
  private void switchTables(DatabaseController databaseController) throws ReportSDKException
  {
    // Prefixed to each table name to form its qualified name; being empty, the qualified name
    // equals the plain table name.
    String TABLE_NAME_QUALIFIER = "";
    String DBUSERNAME = userName;
    String DBPASSWORD = password;
    String SERVERNAME = server;
    String PORTNO = port;
    String DATABASE_NAME = dbName;
    String DATABASE_DLL = "crdb_jdbc.dll";
    String CONNECTION_STRING = "";
    String URI = "";

    // Derby is embedded, so its URL names only the database and uses no server, port or
    // credentials.
    if (Params.database.equalsIgnoreCase("DERBY"))
    {
      // derby
      URI = "!org.apache.derby.jdbc.EmbeddedDriver!jdbc:derby:{database}!";
      // In these strings s(...) wraps a string value and b(...) a boolean. The URI is nested as
      // the JDBC Connection String entry.
      CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:derby:" + DATABASE_NAME +
        ");Database Class Name=s(org.apache.derby.jdbc.EmbeddedDriver);Database=s(" + DATABASE_NAME +
        ");JDBC Connection String=s(" + URI + ")";
    }
    else if (Params.database.equalsIgnoreCase("SQLSERVER"))
    {
      // SQL Server
      URI = "!com.microsoft.sqlserver.jdbc.SQLServerDriver!jdbc:sqlserver://" + SERVERNAME + ";DatabaseName={database};user={userid};password={password}!";
      // SQL Server is addressed by server name alone; the port field is not used for this kind.
      CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:sqlserver://" + SERVERNAME +
        ");Database Class Name=s(com.microsoft.sqlserver.jdbc.SQLServerDriver);Server=s(" + SERVERNAME +
        ");User ID=s(" + DBUSERNAME +
        ");Password=;Database=s(" + DATABASE_NAME +
        ");Trusted_Connection=b(false);JDBC Connection String=s(" + URI + ")";
    }
    else if (Params.database.equalsIgnoreCase("MSACCESS"))
    {
      // MS Access
      URI = "!sun.jdbc.odbc.JdbcOdbcDriver!jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ={database};user={userid};password={password}!";
      // For Access the database name is the DBQ value, in practice a file path, and no server is
      // involved.
      CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + DATABASE_NAME +
        ");Database Class Name=s(sun.jdbc.odbc.JdbcOdbcDriver);User ID=s(" + DBUSERNAME +
        ");Password=;Database=s(" + DATABASE_NAME +
        ");JDBC Connection String=s(" + URI + ")";
    }
    else if (Params.database.equalsIgnoreCase("POSTGRESQL"))
    {
      // PostgreSQL
      URI = "!org.postgresql.Driver!jdbc:postgresql://" + SERVERNAME + ":" + PORTNO + "/" + DATABASE_NAME + "?" + DBUSERNAME + "&" + DBPASSWORD + "!";
      // PostgreSQL is the only kind whose URL includes the port, as server:port/database.
      CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:postgresql://" + SERVERNAME + ":" + PORTNO + "/" + DATABASE_NAME +
        ");Database Class Name=s(org.postgresql.Driver);Server=s(" + SERVERNAME +
        ");User ID=s(" + DBUSERNAME +
        ");Password=;Database=s(" + DATABASE_NAME +
        ");JDBC Connection String=s(" + URI + ")";
    }
    else if (Params.database.equalsIgnoreCase("MYSQL"))
    {
      // MySQL
      URI = "!com.mysql.jdbc.Driver!jdbc:mysql://" + SERVERNAME + "/" + DATABASE_NAME + "?" + DBUSERNAME + "&" + DBPASSWORD + "!";
      CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:mysql://" + SERVERNAME + "/" + DATABASE_NAME +
        ");Database Class Name=s(com.mysql.jdbc.Driver);Server=s(" + SERVERNAME +
        ");User ID=s(" + DBUSERNAME +
        ");Password=;Database=s(" + DATABASE_NAME +
        ");JDBC Connection String=s(" + URI + ")";
    }

    Tables tables = databaseController.getDatabase().getTables();
    {
      for (int i = 0; i < tables.size(); i++)
      {
        ITable table = tables.getTable(i);
        // The case of each name is changed to suit the target: upper case for Derby, lower case
        // for PostgreSQL. Any other kind keeps the name as stored in the report, by setting the
        // same value back. For example, a table named Substance becomes SUBSTANCE on Derby and
        // substance on PostgreSQL.
        if (Params.database.equalsIgnoreCase("DERBY"))
        {
          table.setName(table.getName().toUpperCase());
          table.setAlias(table.getAlias().toUpperCase());
        }
        else if (Params.database.equalsIgnoreCase("POSTGRESQL"))
        {
          table.setName(table.getName().toLowerCase());
          table.setAlias(table.getAlias().toLowerCase());
        }
        else
        {
          table.setName(table.getName());
          table.setAlias(table.getAlias());
        }
        // Because the qualifier is empty, the report refers to tables without a schema or catalog
        // prefix.
        table.setQualifiedName(TABLE_NAME_QUALIFIER + table.getName());

        IConnectionInfo connectionInfo = table.getConnectionInfo();
        // A new property bag replaces the table's previous connection attributes entirely rather
        // than merging with them.
        PropertyBag propertyBag = new PropertyBag();
        propertyBag.put("Trusted_Connection", "false");
        propertyBag.put("Server Name", SERVERNAME);
        propertyBag.put("Connection String", CONNECTION_STRING);
        propertyBag.put("Database Name", DATABASE_NAME);
        propertyBag.put("Server Type", "JDBC (JNDI)");
        propertyBag.put("URI", URI);
        propertyBag.put("Use JDBC", "true");
        propertyBag.put("Database DLL", DATABASE_DLL);

        // The user name and password are set on the connection info separately from the attribute
        // bag.
        connectionInfo.setAttributes(propertyBag);
        connectionInfo.setUserName(DBUSERNAME);
        connectionInfo.setPassword(DBPASSWORD);
        connectionInfo.setKind(ConnectionInfoKind.SQL);
        table.setConnectionInfo(connectionInfo);
        // Applies the edited table through the controller so that the document records the new
        // location.
        databaseController.setTableLocation(table, tables.getTable(i));
      }
    }
  }

  /**
   * Opens a report file and rebinds its main report and each subreport to the configured database.
   * Subreport tables are not reached through the main report's database controller, so each
   * subreport's own controller has to be switched as well. The caller owns the returned open
   * document and passes it to runReport, which is the step that closes it.
   */
  private ReportClientDocument initReport(File reportFile) throws Exception
  {
    // Set the product key.
    ConfigurationManager conf = Engine.getDefault().getConfigurationManager();
    // The key code is set on the default engine's configuration before any document is opened.
    conf.setProperty("keycode", "YOUR_KEYCODE_HERE");

    ReportClientDocument reportClientDoc = new ReportClientDocument();
    reportClientDoc.open(reportFile.getPath(), 0);

    switchTables(reportClientDoc.getDatabaseController());

    // Get all the report's subreports.  Must switch tables for subreports
    // in this manner
    IStrings subReportNames = reportClientDoc.getSubreportController().getSubreportNames();
    // With no subreports the list is empty and only the main report's tables are switched.
    for (int i = 0; i < subReportNames.size(); i++)
    {
      ISubreportClientDocument subReportClientDoc = reportClientDoc.getSubreportController().getSubreport(subReportNames.getString(i));
      subReportNames.getString(i);
      switchTables(subReportClientDoc.getDatabaseController());
    }

    return(reportClientDoc);
  }

  /**
   * Acts on the open document according to mode; the five branches test exclusive values, so at
   * most one runs. Setting the parameter to null only clears this method's local reference. Print
   * and the two exports close the document before returning, while preview hands it to the viewer
   * frame still open.
   */
  private void runReport(ReportClientDocument reportClientDoc, int mode, String exportFilename) throws Exception
  {
    // INIT only checks that the report loads and rebinds, so the document is closed straight away.
    if (mode == INIT)
    {
      reportClientDoc.close();
      reportClientDoc = null;
    }

    if (mode == PREVIEW_REPORT)
    {
      // visualize
      new ReportViewerFrame(reportClientDoc);
    }

    if (mode == PRINT_REPORT)
    {
      // print
      PrintOutputController pr = reportClientDoc.getPrintOutputController();
      PrintReportOptions op = new PrintReportOptions();
      // The printer is taken from the Java print system's default service, and its name is passed
      // to the report engine.
      PrinterJob pj = PrinterJob.getPrinterJob();
      PrintService service = pj.getPrintService();
      // With no default printer, an exception is thrown before printing, and the document is left
      // open.
      if (service == null)
      {
        throw new Exception("No default printer installed");
      }
      op.setPrinterName(service.getName());

      pr.printReport(op);
      pr = null;
      pj = null;
      reportClientDoc.close();
      reportClientDoc = null;
    }

    if (mode == EXPORT_REPORT_TO_WORD)
    {
      // The cast requires the SDK to return an in-memory stream. The document is closed right
      // after the export, and the stream's bytes are still read afterwards.
      ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream)reportClientDoc.getPrintOutputController().export(ReportExportFormat.MSWord);
      reportClientDoc.close();

      // For a ByteArrayInputStream, available() is the number of bytes not yet read. The whole
      // export fits in one array of that size, for example 48,000 bytes for a 48,000-byte file.
      byte[] byteArray = new byte[byteArrayInputStream.available()];

      File exportFile = new File(exportFilename);
      FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArrayInputStream.available());

      // A single read is enough here because the stream holds all of its data in memory; x is the
      // byte count actually copied.
      int x = byteArrayInputStream.read(byteArray, 0, byteArrayInputStream.available());
      byteArrayOutputStream.write(byteArray, 0, x);
      // Writes the buffered bytes to the file, creating it or overwriting an existing file at
      // exportFilename.
      byteArrayOutputStream.writeTo(fileOutputStream);
      byteArrayInputStream.close();
      byteArrayOutputStream.close();
      fileOutputStream.close();

      byteArrayInputStream = null;
      byteArrayOutputStream = null;
      fileOutputStream = null;
      reportClientDoc = null;
    }

    if (mode == EXPORT_REPORT_TO_PDF)
    {
      // Same steps as the Word export, with only the export format changed to PDF.
      ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream)reportClientDoc.getPrintOutputController().export(ReportExportFormat.PDF);
      reportClientDoc.close();

      byte[] byteArray = new byte[byteArrayInputStream.available()];

      File exportFile = new File(exportFilename);
      FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArrayInputStream.available());

      // Reads the entire in-memory export in one call; x bytes are then written to the file.
      int x = byteArrayInputStream.read(byteArray, 0, byteArrayInputStream.available());
      byteArrayOutputStream.write(byteArray, 0, x);
      byteArrayOutputStream.writeTo(fileOutputStream);
      byteArrayInputStream.close();
      byteArrayOutputStream.close();
      fileOutputStream.close();

      byteArrayInputStream = null;
      byteArrayOutputStream = null;
      fileOutputStream = null;
      reportClientDoc = null;
    }
  }

  /**
   * Runs the report file Init.rpt, which takes no parameters, in any mode. Its path is resolved
   * against Params.reportDirectory.
   */
  public void runInitReport(int mode, String exportFilename) throws Exception
  {
    // Init.rpt

    // report filename
    String reportName = "Init.rpt";

    // load the report
    File reportFile = new File(Params.reportDirectory, reportName);
    // A missing file is reported with its full path before any SDK work starts.
    if (!reportFile.exists())
    {
      throw(new Exception("Cannot find report file: " + reportFile.getPath()));
    }

    ReportClientDocument reportClientDoc = initReport(reportFile);

    runReport(reportClientDoc, mode, exportFilename);

    reportFile = null;
  }

  /**
   * Produces the advice report for one assessment. It first writes the assessment's hazard symbols
   * and the selected PPE pictograms to JPEG files and records their paths in the database. It then
   * fills in the report's parameters from the arguments. Each database step commits on its own, so
   * a later failure does not undo an earlier step.
   */
  public void runAdviceReport(int substanceID,
                              String substanceName,
                              int stageID,
                              String stageNumber,
                              String stageName,
                              int assessmentID,
                              String skinCode,
                              String inhalationCode,
                              String eyesCode,
                              String ingestionCode,
                              String notes,
                              String workplaceName,
                              String activityName,
                              String skinPPE,
                              String inhalationPPE,
                              String eyesPPE,
                              String ingestionPPE,
                              String recommendedMaterialForPPE,
                              int skinPPEID,
                              String skinPPEElementName,
                              int inhalationPPEID,
                              String inhalationPPEElementName,
                              int eyesPPEID,
                              String eyesPPEElementName,
                              int ingestionPPEID,
                              String ingestionPPEElementName,
                              boolean standardPPE,
                              boolean carcinogen,
                              boolean skinSensitiser,
                              boolean respiratorySensitiser,
                              boolean riskToNewOrExpectantMothers,
                              int mode,
                              String exportFilename) throws Exception
  {
    // Advice Report

    // report filename
    String reportName = "Advice.rpt";

    // The brand name is compared ignoring case; each of the three recognised names maps to 1, 2 or
    // 3, and any other name leaves 0. The value is passed to the report as CompanyBrandID.
    int companyBrandID = 0;

    if (Params.companyBrand.equalsIgnoreCase("Nalco"))
    {
      companyBrandID = 1;
    }
    else if (Params.companyBrand.equalsIgnoreCase("Ecolab"))
    {
      companyBrandID = 2;
    }
    else if (Params.companyBrand.equalsIgnoreCase("ChampionX"))
    {
      companyBrandID = 3;
    }

    ////////////////////////////////////////////////////////////////////////////

    String query =
      " select ID," +
      "        HazardSymbolFile" +
      " from   tblAssessmentHazardSymbol" +
      " where  AssessmentID = " + assessmentID;

    // Queries run on db_statement2 while updates run on db_statement. Under JDBC, executing a new
    // statement on the same Statement object closes its open ResultSet, which would end this loop
    // early.
    try
    {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);

      while (resultSet.next())
      {
        int ID = resultSet.getInt(1);
        String hazardSymbolFile = resultSet.getString(2);

        // A row with a null or empty file name gets no image and keeps its stored report file
        // path.
        if ((hazardSymbolFile!=null) && (!hazardSymbolFile.equals("")))
        {
          // The JPEG is written under user.dir plus the report directory, using the symbol's own
          // file name. It is added to Params.tempFiles so that it can be tracked as a temporary
          // file.
          File tempFile = new File(System.getProperty("user.dir") + File.separator + Params.reportDirectory, hazardSymbolFile);
          Params.tempFiles.addElement(tempFile);
          // The source image is loaded as a class-path resource. A missing resource yields a null
          // URL, which ImageIO.read rejects with an exception that is not a SQLException, so no
          // rollback runs in that case.
          URL imageURL = CrystalReport.class.getResource(Params.hazardSymbolDirectory + "/" + hazardSymbolFile);
          BufferedImage image = ImageIO.read(imageURL);
          ImageIO.write(image, "jpg", tempFile);

          // update file location
          String saveStatement =
            " update tblAssessmentHazardSymbol set" +
            "    HazardSymbolReportFile = '" + StringManager.SQLStringFormat(tempFile.getPath()) + "'" +
            " where  AssessmentID = " + assessmentID +
            " and    ID = " + ID;
          // Stores the absolute location of the written JPEG in HazardSymbolReportFile, next to
          // the original file name.
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      resultSet.close();

      // A single commit covers all of the path updates for this assessment.
      Params.db.commit();
    }
    catch(SQLException ex)
    {
      // A failure during rollback is ignored, so the original SQL error is the one reported.
      try
      {
        Params.db.rollback();
      }
      catch(SQLException e)
      {
      }

      // The wrapped message takes the form "message [SQLState] Database error code:N", for example
      // "... [42S02] Database error code:208".
      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }

    ////////////////////////////////////////////////////////////////////////////

    query =
      " select PPEID," +
      "        ElementName," +
      "        ID," +
      "        PictogramFile" +
      " from   tblPPEPictogram" +
      " where  (PPEID = " + skinPPEID + " and    ElementName = '" + StringManager.SQLStringFormat(skinPPEElementName) + "')" +
      " or    (PPEID = " + inhalationPPEID + " and    ElementName = '" + StringManager.SQLStringFormat(inhalationPPEElementName) + "')" +
      " or    (PPEID = " + eyesPPEID + " and    ElementName = '" + StringManager.SQLStringFormat(eyesPPEElementName) + "')" +
      " or    (PPEID = " + ingestionPPEID + " and    ElementName = '" + StringManager.SQLStringFormat(ingestionPPEElementName) + "')";

    // Finds pictograms for up to four (PPE ID, element name) pairs, one for each exposure route.
    // The element names pass through StringManager.SQLStringFormat before they are quoted.
    try
    {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);

      while (resultSet.next())
      {
        long ppeID = resultSet.getLong(1);
        String elementName = resultSet.getString(2);
        int ID = resultSet.getInt(3);
        String ppePictogramFile = resultSet.getString(4);

        // Follows the same extraction and path update as the hazard symbols, but reads images from
        // the pictogram directory.
        if ((ppePictogramFile!=null) && (!ppePictogramFile.equals("")))
        {
          File tempFile = new File(System.getProperty("user.dir") + File.separator + Params.reportDirectory, ppePictogramFile);
          Params.tempFiles.addElement(tempFile);

          URL imageURL = CrystalReport.class.getResource(Params.ppePictogramDirectory + "/" + ppePictogramFile);
          BufferedImage image = ImageIO.read(imageURL);
          ImageIO.write(image, "jpg", tempFile);

          // update file location
          String saveStatement =
            " update tblPPEPictogram set" +
            "    PictogramReportFile = '" + StringManager.SQLStringFormat(tempFile.getPath()) + "'" +
            " where  PPEID = " + ppeID +
            " and    ElementName = '" + StringManager.SQLStringFormat(elementName) + "'" +
            " and    ID = " + ID;
          // The update matches on PPEID, ElementName and ID together, the same key the select
          // returned.
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      resultSet.close();

      // Committed separately from the hazard symbol updates, so if this step fails and rolls back,
      // those earlier path updates remain.
      Params.db.commit();
    }
    catch(SQLException ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch(SQLException e)
      {
      }

      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }

    ////////////////////////////////////////////////////////////////////////////

    if (skinPPE == null || skinPPE.equals(""))
    {
      skinPPE = " ";
    }

    if (inhalationPPE == null || inhalationPPE.equals(""))
    {
      inhalationPPE = " ";
    }

    if (eyesPPE == null || eyesPPE.equals(""))
    {
      eyesPPE = " ";
    }

    if (ingestionPPE == null || ingestionPPE.equals(""))
    {
      ingestionPPE = " ";
    }

    // load the report
    File reportFile = new File(Params.reportDirectory, reportName);
    // This check comes after the database updates, so a missing report file still leaves the image
    // files and stored paths in place.
    if (!reportFile.exists())
    {
      throw(new Exception("Cannot find report file: " + reportFile.getPath()));
    }

    ReportClientDocument reportClientDoc = initReport(reportFile);

    // In INIT mode runReport closes the document at once, so no parameters are set.
    if (mode != INIT)
    {
      // The empty first argument of setCurrentValue selects the main report rather than a named
      // subreport. Each field name has to match a parameter defined in Advice.rpt exactly.
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

      // Set the value of the parameter fields.

      paramFieldController.setCurrentValue("", "SubstanceID", new Integer(substanceID));
      // String parameters are passed as given; only the four PPE descriptions have had their
      // blanks replaced above.
      paramFieldController.setCurrentValue("", "SubstanceName", substanceName);

      paramFieldController.setCurrentValue("", "StageID", new Integer(stageID));
      paramFieldController.setCurrentValue("", "StageNumber", stageNumber);
      paramFieldController.setCurrentValue("", "StageName", stageName);

      paramFieldController.setCurrentValue("", "AssessmenID", new Integer(assessmentID));

      paramFieldController.setCurrentValue("", "SkinCode", skinCode);
      paramFieldController.setCurrentValue("", "InhalationCode", inhalationCode);
      paramFieldController.setCurrentValue("", "EyesCode", eyesCode);
      paramFieldController.setCurrentValue("", "IngestionCode", ingestionCode);

      paramFieldController.setCurrentValue("", "Notes", notes);

      paramFieldController.setCurrentValue("", "WorkplaceName", workplaceName);
      paramFieldController.setCurrentValue("", "ActivityName", activityName);

      paramFieldController.setCurrentValue("", "SkinPPE", skinPPE);
      paramFieldController.setCurrentValue("", "InhalationPPE", inhalationPPE);
      paramFieldController.setCurrentValue("", "EyesPPE", eyesPPE);
      paramFieldController.setCurrentValue("", "IngestionPPE", ingestionPPE);

      paramFieldController.setCurrentValue("", "RecommendedMaterialForPPE", recommendedMaterialForPPE);

      paramFieldController.setCurrentValue("", "SkinPPEID", new Integer(skinPPEID));
      paramFieldController.setCurrentValue("", "SkinPPEElementName", skinPPEElementName);

      paramFieldController.setCurrentValue("", "InhalationPPEID", new Integer(inhalationPPEID));
      paramFieldController.setCurrentValue("", "InhalationPPEElementName", inhalationPPEElementName);

      paramFieldController.setCurrentValue("", "EyesPPEID", new Integer(eyesPPEID));
      paramFieldController.setCurrentValue("", "EyesPPEElementName", eyesPPEElementName);

      paramFieldController.setCurrentValue("", "IngestionPPEID", new Integer(ingestionPPEID));
      paramFieldController.setCurrentValue("", "IngestionPPEElementName", ingestionPPEElementName);

      // Boolean and integer parameters are passed as wrapper objects, as setCurrentValue expects.
      paramFieldController.setCurrentValue("", "StandardPPE", new Boolean(standardPPE));

      paramFieldController.setCurrentValue("", "Carcinogen", new Boolean(carcinogen));
      paramFieldController.setCurrentValue("", "SkinSensitiser", new Boolean(skinSensitiser));
      paramFieldController.setCurrentValue("", "RespiratorySensitiser", new Boolean(respiratorySensitiser));
      paramFieldController.setCurrentValue("", "RiskToNewOrExpectantMothers", new Boolean(riskToNewOrExpectantMothers));

      paramFieldController.setCurrentValue("", "CompanyBrandID", new Integer(companyBrandID));
    }

    // Hands the prepared document to runReport, which previews, prints or exports it according to
    // mode.
    runReport(reportClientDoc, mode, exportFilename);

    reportFile = null;
  }

  /**
   * Produces the assessment report. It refreshes the assessment's hazard symbol image files and
   * stored paths first, then passes the assessment ID and brand ID as parameters.
   */
  public void runAssessmentReport(int assessmentID, int mode, String exportFilename) throws Exception
  {
    // Assessment.rpt

    // report filename
    String reportName = "Assessment.rpt";

    // Unrecognised brand names leave 0; the three names known here map to 1, 2 and 3.
    int companyBrandID = 0;

    if (Params.companyBrand.equalsIgnoreCase("Nalco"))
    {
      companyBrandID = 1;
    }
    else if (Params.companyBrand.equalsIgnoreCase("Ecolab"))
    {
      companyBrandID = 2;
    }
    else if (Params.companyBrand.equalsIgnoreCase("ChampionX"))
    {
      companyBrandID = 3;
    }

    ////////////////////////////////////////////////////////////////////////////

    String query =
      " select ID," +
      "        HazardSymbolFile" +
      " from   tblAssessmentHazardSymbol" +
      " where  AssessmentID = " + assessmentID;

    // Uses the same two-statement pattern and single commit as the advice report's hazard symbol
    // step.
    try
    {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);

      while (resultSet.next())
      {
        int ID = resultSet.getInt(1);
        String hazardSymbolFile = resultSet.getString(2);
        // A null or empty file name means no image is written for that row.
        if ((hazardSymbolFile!=null) && (!hazardSymbolFile.equals("")))
        {
          File tempFile = new File(System.getProperty("user.dir") + File.separator + Params.reportDirectory, hazardSymbolFile);
          Params.tempFiles.addElement(tempFile);
          URL imageURL = CrystalReport.class.getResource(Params.hazardSymbolDirectory + "/" + hazardSymbolFile);
          BufferedImage image = ImageIO.read(imageURL);
          ImageIO.write(image, "jpg", tempFile);

          // update file location
          String saveStatement =
            " update tblAssessmentHazardSymbol set" +
            "    HazardSymbolReportFile = '" + StringManager.SQLStringFormat(tempFile.getPath()) + "'" +
            " where  AssessmentID = " + assessmentID +
            " and    ID = " + ID;
          // The update is keyed by assessment and symbol ID, so each row receives its own file
          // path.
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      resultSet.close();

      Params.db.commit();
    }
    catch(SQLException ex)
    {
      try
      {
        // Errors during rollback are swallowed so that the original SQL failure is the one passed
        // on.
        Params.db.rollback();
      }
      catch(SQLException e)
      {
      }

      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }

    ////////////////////////////////////////////////////////////////////////////

    // load the report
    File reportFile = new File(Params.reportDirectory, reportName);
    // A missing report file is detected only after the image step, so any images and path updates
    // already written stay in place.
    if (!reportFile.exists())
    {
      throw(new Exception("Cannot find report file: " + reportFile.getPath()));
    }

    ReportClientDocument reportClientDoc = initReport(reportFile);

    // In INIT mode the parameters are skipped, since runReport only closes the document.
    if (mode != INIT)
    {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

      // Set the value of the parameter fields.
      paramFieldController.setCurrentValue("", "AssessmentID", new Integer(assessmentID));
      paramFieldController.setCurrentValue("", "CompanyBrandID", new Integer(companyBrandID));
    }

    runReport(reportClientDoc, mode, exportFilename);

    reportFile = null;
  }

  /**
   * Produces the process recipe report. It reads the PPE table file name from the parameters row,
   * refreshes hazard symbol images for every assessment of the substance at its final stage, and
   * then passes six values to the report.
   */
  public void runProcessRecipeReport(int substanceID,
                                     int activitySubstanceID,
                                     int processWorkplaceID,
                                     int finalStageID,
                                     int mode,
                                     String exportFilename) throws Exception
  {
    // ProcessRecipe.rpt

    // report filename

    String reportName = "ProcessRecipe.rpt";

    // Each of the three recognised brand names maps to 1, 2 or 3, and any other name to 0.
    int companyBrandID = 0;

    if (Params.companyBrand.equalsIgnoreCase("Nalco"))
    {
      companyBrandID = 1;
    }
    else if (Params.companyBrand.equalsIgnoreCase("Ecolab"))
    {
      companyBrandID = 2;
    }
    else if (Params.companyBrand.equalsIgnoreCase("ChampionX"))
    {
      companyBrandID = 3;
    }

    // Stays empty if the parameters row is missing or its value is null; otherwise it holds the
    // stored value with surrounding spaces trimmed.
    String PPETableFilename = "";

    // Reads only the single parameters row whose ID is 1.
    String query = " select PPETableFilename from   tblParameters where  ID = 1";

    try
    {
      // This read runs on db_statement because no other result set is open at this point. Nothing
      // is written, so there is no commit or rollback.
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        PPETableFilename = resultSet.getString(1);
        if (PPETableFilename != null)
        {
          PPETableFilename = PPETableFilename.trim();
        }
        else
        {
          PPETableFilename = "";
        }
      }

      resultSet.close();
    }
    catch(SQLException ex)
    {
      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }

    ////////////////////////////////////////////////////////////////////////////

    query =
      " select tblAssessmentHazardSymbol.AssessmentID," +
      "        tblAssessmentHazardSymbol.ID," +
      "        tblAssessmentHazardSymbol.HazardSymbolFile" +
      " from   tblAssessment" +
      " left join tblAssessmentHazardSymbol on" +
      "     tblAssessmentHazardSymbol.AssessmentID = tblAssessment.ID" +
      " where  tblAssessment.SubstanceID = " + substanceID +
      " and    tblAssessment.StageID = " + finalStageID;

    try
    {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);

      while (resultSet.next())
      {
        // The assessment ID is read from each row because this query can span several assessments.
        long assessmentID = resultSet.getLong(1);
        int ID = resultSet.getInt(2);
        String hazardSymbolFile = resultSet.getString(3);

        // Skips rows that the left join filled with nulls, as well as rows with an empty file
        // name.
        if ((hazardSymbolFile!=null) && (!hazardSymbolFile.equals("")))
        {
          File tempFile = new File(System.getProperty("user.dir") + File.separator + Params.reportDirectory, hazardSymbolFile);
          Params.tempFiles.addElement(tempFile);
          URL imageURL = CrystalReport.class.getResource(Params.hazardSymbolDirectory + "/" + hazardSymbolFile);
          BufferedImage image = ImageIO.read(imageURL);
          ImageIO.write(image, "jpg", tempFile);

          // update file location
          String saveStatement =
            " update tblAssessmentHazardSymbol set" +
            "    HazardSymbolReportFile = '" + StringManager.SQLStringFormat(tempFile.getPath()) + "'" +
            " where  AssessmentID = " + assessmentID +
            " and    ID = " + ID;
          // Updates only the symbol row identified by its assessment ID and symbol ID.
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      resultSet.close();

      // One commit covers the path updates for every assessment found.
      Params.db.commit();
    }
    catch(SQLException ex)
    {
      try
      {
        // A rollback failure is ignored so that the original SQL error is reported.
        Params.db.rollback();
      }
      catch(SQLException e)
      {
      }

      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }

    ////////////////////////////////////////////////////////////////////////////

    // load the report
    File reportFile = new File(Params.reportDirectory, reportName);
    // Checked after the image updates have been committed.
    if (!reportFile.exists())
    {
      throw(new Exception("Cannot find report file: " + reportFile.getPath()));
    }

    ReportClientDocument reportClientDoc = initReport(reportFile);

    // In INIT mode no parameters are set, because runReport closes the document straight away.
    if (mode != INIT)
    {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

      // Set the value of the parameter fields.

      paramFieldController.setCurrentValue("", "SubstanceID", new Integer(substanceID));
      paramFieldController.setCurrentValue("", "ActivitySubstanceID", new Integer(activitySubstanceID));
      paramFieldController.setCurrentValue("", "ProcessWorkplaceID", new Integer(processWorkplaceID));
      paramFieldController.setCurrentValue("", "FinalStageID", new Integer(finalStageID));
      // An empty string is passed when the parameters row gave no file name.
      paramFieldController.setCurrentValue("", "PPETableFilename", PPETableFilename);
      paramFieldController.setCurrentValue("", "CompanyBrandID", new Integer(companyBrandID));
    }

    runReport(reportClientDoc, mode, exportFilename);

    reportFile = null;
  }

  /**
   * Produces the substance hazard report for a substance at its final stage. It performs no image
   * or database preparation before loading the file.
   */
  public void runSubstanceHazardReport(int substanceID,
                                       int finalStageID,
                                       int mode,
                                       String exportFilename) throws Exception
  {
    // SubstanceHazard.rpt

    // report filename

    String reportName = "SubstanceHazard.rpt";

    // The brand name is compared ignoring case; unknown names give 0, and the three recognised
    // names give 1 to 3.
    int companyBrandID = 0;

    if (Params.companyBrand.equalsIgnoreCase("Nalco"))
    {
      companyBrandID = 1;
    }
    else if (Params.companyBrand.equalsIgnoreCase("Ecolab"))
    {
      companyBrandID = 2;
    }
    else if (Params.companyBrand.equalsIgnoreCase("ChampionX"))
    {
      companyBrandID = 3;
    }

    // load the report
    File reportFile = new File(Params.reportDirectory, reportName);
    // Without the report file an exception carrying its path is thrown, and no document is opened.
    if (!reportFile.exists())
    {
      throw(new Exception("Cannot find report file: " + reportFile.getPath()));
    }

    ReportClientDocument reportClientDoc = initReport(reportFile);

    // Parameters are set only for preview, print and export modes.
    if (mode != INIT)
    {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

      // Set the value of the parameter fields.

      paramFieldController.setCurrentValue("", "SubstanceID", new Integer(substanceID));
      paramFieldController.setCurrentValue("", "FinalStageID", new Integer(finalStageID));
      paramFieldController.setCurrentValue("", "CompanyBrandID", new Integer(companyBrandID));
    }

    runReport(reportClientDoc, mode, exportFilename);

    reportFile = null;
  }

  /**
   * Produces the multi-assessment report selected by reportID, passing only that ID and the brand
   * ID.
   */
  public void runAssessmentsReport(int reportID, int mode, String exportFilename) throws Exception
  {
    // Assessments.rpt

    // report filename
    String reportName = "Assessments.rpt";

    // Same brand mapping as the other run methods: 1 to 3 for the recognised names and 0
    // otherwise.
    int companyBrandID = 0;

    if (Params.companyBrand.equalsIgnoreCase("Nalco"))
    {
      companyBrandID = 1;
    }
    else if (Params.companyBrand.equalsIgnoreCase("Ecolab"))
    {
      companyBrandID = 2;
    }
    else if (Params.companyBrand.equalsIgnoreCase("ChampionX"))
    {
      companyBrandID = 3;
    }

    // load the report
    File reportFile = new File(Params.reportDirectory, reportName);
    // The report path is relative to Params.reportDirectory.
    if (!reportFile.exists())
    {
      throw(new Exception("Cannot find report file: " + reportFile.getPath()));
    }

    ReportClientDocument reportClientDoc = initReport(reportFile);

    // Skipped in INIT mode, where the document is closed without output.
    if (mode != INIT)
    {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

      // Set the value of the parameter fields.

      paramFieldController.setCurrentValue("", "ReportID", new Integer(reportID));
      paramFieldController.setCurrentValue("", "CompanyBrandID", new Integer(companyBrandID));
    }

    runReport(reportClientDoc, mode, exportFilename);

    reportFile = null;
  }

  /**
   * Produces the task risk assessment report for one assessment, with no image preparation first.
   */
  public void runTaskRiskAssessmentReport(int assessmentID, int mode, String exportFilename) throws Exception
  {
    // TaskRiskAssessment.rpt

    // report filename
    String reportName = "TaskRiskAssessment.rpt";

    // Unknown brand names leave 0; the three recognised names map to 1, 2 and 3.
    int companyBrandID = 0;

    if (Params.companyBrand.equalsIgnoreCase("Nalco"))
    {
      companyBrandID = 1;
    }
    else if (Params.companyBrand.equalsIgnoreCase("Ecolab"))
    {
      companyBrandID = 2;
    }
    else if (Params.companyBrand.equalsIgnoreCase("ChampionX"))
    {
      companyBrandID = 3;
    }

    // load the report
    File reportFile = new File(Params.reportDirectory, reportName);
    // The file check happens before the SDK opens the document.
    if (!reportFile.exists())
    {
      throw(new Exception("Cannot find report file: " + reportFile.getPath()));
    }

    ReportClientDocument reportClientDoc = initReport(reportFile);

    // Only preview, print and export modes receive parameter values.
    if (mode != INIT)
    {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

      // Set the value of the parameter fields.

      paramFieldController.setCurrentValue("", "AssessmentID", new Integer(assessmentID));
      paramFieldController.setCurrentValue("", "CompanyBrandID", new Integer(companyBrandID));
    }

    runReport(reportClientDoc, mode, exportFilename);

    reportFile = null;
  }

  /**
   * Produces the task risk assessments report selected by reportID, following the same load,
   * parameter and output steps as the other run methods.
   */
  public void runTaskRiskAssessmentsReport(int reportID, int mode, String exportFilename) throws Exception
  {
    // TaskRiskAssessments.rpt

    // report filename
    String reportName = "TaskRiskAssessments.rpt";

    // The brand name is matched ignoring case to 1, 2 or 3, with 0 for any other name.
    int companyBrandID = 0;

    if (Params.companyBrand.equalsIgnoreCase("Nalco"))
    {
      companyBrandID = 1;
    }
    else if (Params.companyBrand.equalsIgnoreCase("Ecolab"))
    {
      companyBrandID = 2;
    }
    else if (Params.companyBrand.equalsIgnoreCase("ChampionX"))
    {
      companyBrandID = 3;
    }

    // load the report
    File reportFile = new File(Params.reportDirectory, reportName);
    // An exception naming the missing path is thrown before any document is opened.
    if (!reportFile.exists())
    {
      throw(new Exception("Cannot find report file: " + reportFile.getPath()));
    }

    ReportClientDocument reportClientDoc = initReport(reportFile);

    // In INIT mode runReport closes the document without output, so no parameters are needed.
    if (mode != INIT)
    {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

      // Set the value of the parameter fields.

      paramFieldController.setCurrentValue("", "ReportID", new Integer(reportID));
      paramFieldController.setCurrentValue("", "CompanyBrandID", new Integer(companyBrandID));
    }

    // Output and closing follow runReport's rules for the chosen mode.
    runReport(reportClientDoc, mode, exportFilename);

    reportFile = null;
  }
}
