package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrira.coshh.dataxfer.DataTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Setup's database (schema file, first rows), the start of Application on it, and IDGenerator.
 */
public class SetupTest
{
   /**
    * Every test class calls open(); only the first call in the JVM builds the database.
    */
   @BeforeClass
   public static void openDatabase() throws Exception
   {
      TestDatabase.open();
   }

   /**
    * The schema file gives a database that the start path accepts: version 13 stays 13, the
    * system parameters row is read, and every data-transfer table exists.
    */
   @Test
   public void setupCreatesWorkingDatabase() throws Exception
   {
      DatabaseVersion.checkVersion();
      ResultSet resultSet = Params.db_statement.executeQuery("select Version from tblDatabaseVersion where ID = 1");
      assertTrue(resultSet.next());
      assertEquals(13, resultSet.getInt(1));
      resultSet.close();

      // Sentinel values, so the asserts below prove readParameterDetails wrote these fields rather
      // than leaving earlier ones.
      Params.dateDelimiter = '?';
      Params.timeDelimiter = '?';
      Params.securityEnabled = true;
      Params.readParameterDetails();
      assertEquals('-', Params.dateDelimiter);
      assertEquals(':', Params.timeDelimiter);
      assertEquals(2, Params.amountDecimalPlaces);
      assertFalse(Params.securityEnabled);

      // The count's result is thrown away; the query only has to run, and it throws if a table is
      // missing.
      for (DataTable table : Params.getDataTables())
         Params.db_statement.executeQuery("select count(*) from " + table.getTableName()).close();
      // Ends the transaction these reads opened on Params.db, so nothing carries into later tests.
      Params.db.rollback();
   }

   /**
    * Application reads the definition file, finds the Derby server running, opens its
    * connections and shows the main window with its menus and the title screen.
    */
   @Test
   public void applicationStartsFromTheDefinitionFileToTheTitleScreen() throws Exception
   {
      // Restored in finally, because starting Application may replace the shared frame that later
      // tests rely on.
      JFrame testFrame = Params.frame;
      Params.adminMode = true;
      // A one-slot array, because the lambda can only capture effectively final locals.
      Application[] started = new Application[1];
      Application application = null;
      try
      {
         // invokeAndWait builds the window on the event thread and returns only when the
         // constructor has finished, so started[0] is set below.
         SwingUtilities.invokeAndWait(() -> started[0] = new Application((byte)0, Params.definitionFile));
         application = started[0];
         assertTrue(application.isShowing());
         assertEquals(Params.licensedApplicationTitle, application.getTitle());
         assertEquals("COSHH", Params.navigation.getCurrentApplicationScreen().getScreenTitle());
         JMenuBar menuBar = application.getJMenuBar();
         List<String> menus = new ArrayList<String>();
         for (int i = 0; i < menuBar.getMenuCount(); i++)
            menus.add(menuBar.getMenu(i).getText());
         assertEquals(List.of("File", "Edit", "View", "Setup", "COSHH", "Reports", "Help"), menus);
      }
      finally
      {
         // Reset even when an assert fails, so later tests do not run in admin mode.
         Params.adminMode = false;
         if (application != null)
            application.dispose();
         Params.frame = testFrame;
      }
   }

   /**
    * Each table and field pair has its own rising sequence.
    */
   @Test
   public void idsRisePerTableAndField() throws Exception
   {
      long stage = IDGenerator.getID("tblStage", "ID");
      long report = IDGenerator.getID("tblAssessmentReport", "ReportID");
      long nextStage = IDGenerator.getID("tblStage", "ID");
      long nextReport = IDGenerator.getID("tblAssessmentReport", "ReportID");

      // Drawing from two pairs in turn must not make either sequence skip.
      assertTrue(stage > 0 && report > 0);
      assertEquals(stage + 1, nextStage);
      assertEquals(report + 1, nextReport);
   }

   /**
    * An ID drawn before the caller rolls back its insert on Params.db is spent, not handed out again.
    */
   @Test
   public void idDrawnBeforeRollbackIsNotReused() throws Exception
   {
      long id = IDGenerator.getID("tblStage", "ID");
      PreparedStatement insert = Params.db.prepareStatement("insert into tblStage (ID, Name, StageNumber) values (?, ?, ?)");
      insert.setLong(1, id);
      insert.setString(2, "SetupTest rollback " + id);
      insert.setInt(3, 1);
      insert.executeUpdate();
      insert.close();
      Params.db.rollback();

      // Strictly greater: the rolled-back insert does not give its ID back.
      assertTrue(IDGenerator.getID("tblStage", "ID") > id);
   }

   /**
    * A new counter starts above the IDs already in the table, including the caller's uncommitted
    * rows (DatabaseVersion update 4 draws IDs for a table it has just created), without waiting.
    */
   @Test
   public void newCounterStartsAboveExistingIds() throws Exception
   {
      // This relies on no earlier draw for this table and field in the JVM; otherwise a counter
      // already exists and the result is not 501.
      PreparedStatement insert = Params.db.prepareStatement("insert into tblSubstanceAlias (SubstanceID, ID, Name) values (?, ?, ?)");
      insert.setLong(1, 1);
      insert.setInt(2, 500);
      insert.setString(3, "SetupTest alias");
      insert.executeUpdate();
      insert.close();
      try
      {
         // Highest existing ID 500 gives 501, so getID has to see the uncommitted row on
         // Params.db.
         assertEquals(501, IDGenerator.getID("tblSubstanceAlias", "ID"));
      }
      finally
      {
         Params.db.rollback();
      }
   }
}
