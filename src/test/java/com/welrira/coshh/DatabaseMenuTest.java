/*
 * Runs the export, clear-down and import code behind the Database menu on the shared test
 * database, with no rollback between tests. The first test commits fresh rows in several tables
 * and points parameter row 1 at the new workplace and stage, exports to a temporary zip, clears
 * the database and checks the rows are gone while the version row stays, then imports the zip and
 * expects each value back exactly. The second test gives the import a text file with a .zip name
 * and expects it refused with a message naming the path. Each read through select ends with a
 * commit.
 */
package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The Database menu: export, clear down and import through the code the dialogs run.
 * The import puts back everything the export took, so the shared database ends as it began.
 */
public class DatabaseMenuTest
{
   @Before
   public void setUp() throws Exception
   {
      TestDatabase.open();
   }

   /** The first column of the first row, or null when there is no row. */
   private static Object select(String sql, Object key) throws Exception
   {
      // Closing the statement also closes its ResultSet, so the value is read out first.
      PreparedStatement statement = Params.db.prepareStatement(sql);
      statement.setObject(1, key);
      ResultSet resultSet = statement.executeQuery();
      Object value = resultSet.next() ? resultSet.getObject(1) : null;
      statement.close();
      // Ends the read's transaction, so the dialogs' code that runs next starts a new one.
      Params.db.commit();
      return value;
   }

   @Test
   public void exportClearDownAndImportGiveTheRecordsBack() throws Exception
   {
      long activityID = IDGenerator.getID("tblActivity", "ID");
      long workplaceID = IDGenerator.getID("tblWorkplace", "ID");
      long substanceID = IDGenerator.getID("tblSubstance", "ID");
      long stageID = IDGenerator.getID("tblStage", "ID");
      // CR LF, ampersand, angle brackets, double quotes and a non-ASCII letter, all of which must
      // come back unchanged after the export and import.
      String notes = "Line 1\r\nLine 2 & <3> \"quoted\" \u00e9";
      TestDatabase.insert("insert into tblActivity (ID, Name, Notes) values (?, ?, ?)", activityID, "DBMenu activity", notes);
      TestDatabase.insert("insert into tblWorkplace (ID, Name) values (?, ?)", workplaceID, "DBMenu workplace");
      TestDatabase.insert("insert into tblSubstance (ID, Name) values (?, ?)", substanceID, "DBMenu substance");
      TestDatabase.insert("insert into tblSubstanceAlias (SubstanceID, ID, Name) values (?, ?, ?)", substanceID, 1, "DBMenu alias");
      TestDatabase.insert("insert into tblStage (ID, StageNumber, Name) values (?, ?, ?)", stageID, 99, "DBMenu stage");
      // Points the kept parameters at the new workplace and stage, so the clear-down's handling of
      // them is checked below.
      TestDatabase.insert("update tblParameters set ProcessWorkplaceID = ?, FinalStageID = ? where ID = 1", workplaceID, stageID);
      // Committed so the export sees these rows.
      Params.db.commit();

      File zip = File.createTempFile("coshh-export", ".zip");
      zip.deleteOnExit();
      assertTrue(ExportDatabaseDialog.exportDatabase(zip, null));

      DeleteDatabaseDialog.deleteDatabase();
      assertEquals(null, select("select Name from tblSubstance where ID = ?", substanceID));
      assertEquals(null, select("select Name from tblActivity where ID = ?", activityID));
      // assertEquals boxes 13 as an Integer, so the Version column must come back as an Integer;
      // the version row must survive the clear-down.
      assertEquals(13, select("select Version from tblDatabaseVersion where ID = ?", 1));
      // The kept parameters no longer point at the deleted workplace and stage.
      assertEquals(0, select("select ProcessWorkplaceID from tblParameters where ID = ?", 1));
      assertEquals(0, select("select FinalStageID from tblParameters where ID = ?", 1));

      // Imports the same zip the export wrote.
      assertTrue(new ImportDatabase(null, zip).importDatabase());
      assertEquals(notes, select("select Notes from tblActivity where ID = ?", activityID));
      assertEquals("DBMenu workplace", select("select Name from tblWorkplace where ID = ?", workplaceID));
      assertEquals("DBMenu substance", select("select Name from tblSubstance where ID = ?", substanceID));
      assertEquals("DBMenu alias", select("select Name from tblSubstanceAlias where SubstanceID = ?", substanceID));
      assertEquals(13, select("select Version from tblDatabaseVersion where ID = ?", 1));
   }

   @Test
   public void importRefusesAFileThatIsNotAnExport() throws Exception
   {
      // A .zip name on plain text, so only the content can tell the import it is not an export.
      File text = File.createTempFile("coshh-not-export", ".zip");
      text.deleteOnExit();
      FileWriter writer = new FileWriter(text);
      writer.write("not a zip");
      writer.close();
      try
      {
         new ImportDatabase(null, text).importDatabase();
         fail("a text file was imported");
      }
      catch (Exception e)
      {
         // The message must name the file's path as given.
         assertEquals("The file " + text.getPath() + " is not a database export file", e.getMessage());
      }
   }
}
