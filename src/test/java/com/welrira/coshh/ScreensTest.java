/*
 * Drives the workplace, precautionary statement, substance and workgroup screens against the test
 * database: records are added through details windows or table rows, then listed, found by search
 * and deleted. Every name or code carries System.nanoTime(), so each run works on rows no earlier
 * run made. tearDown is also called partway through tests to close the details and search windows
 * a step left open; the steps after it expect rows saved by actionSave to outlast its rollback.
 * The workgroup tests expect an exception both from deleting a row that an assessment refers to
 * and from saving a row with no name.
 */
package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Precautionary statements, workplaces, workgroups and substances, driven
 * through the screens' public methods as Navigation calls them, and through their details and
 * search windows; Navigation's commit or rollback is done here. Names start with "!" so that new
 * rows sort onto the first page.
 */
public class ScreensTest
{
   /** An error dialog would block; the timeout turns that into a failure. */
   @Rule
   public Timeout timeout = Timeout.seconds(120);

   @Before
   public void setUp() throws Exception
   {
      // Runs before each test, so every test starts with the database open.
      TestDatabase.open();
   }

   @After
   public void tearDown() throws Exception
   {
      // Frame.getFrames covers only frames, so this closes frame windows the screens opened and
      // keeps the main application frame.
      for (Frame frame : Frame.getFrames())
         if (frame != Params.frame)
            frame.dispose();
      // Lets the windows' close handlers, which read the database, finish first.
      SwingUtilities.invokeAndWait(() -> {});
      // Discards any uncommitted change a test left, such as a failed delete, so the next test
      // sees the last committed data.
      Params.db.rollback();
   }

   /** Enters the text in the first field of a search window and presses Ok. */
   private static void search(String title, String text)
   {
      // The first text field of the search window is taken to be the search term.
      TestDatabase.find(TestDatabase.window(title), JTextField.class).setText(text);
      TestDatabase.button(TestDatabase.window(title), "Ok").doClick();
   }

   /** The ID of the row with this name, or 0. */
   private static long id(String table, String name) throws Exception
   {
      // The table name is joined into the SQL and the name is bound as a parameter. If several
      // rows share the name, the first row returned is used.
      PreparedStatement statement = Params.db.prepareStatement("select ID from " + table + " where Name = ?");
      statement.setString(1, name);
      ResultSet resultSet = statement.executeQuery();
      // A result of 0 is what the delete tests compare against to show that the row is gone.
      long id = resultSet.next() ? resultSet.getLong(1) : 0;
      // Closing the statement also closes its result set, so the ID is read first.
      statement.close();
      return id;
   }

   @Test
   public void workplaceAddedThroughDetailsIsListedAndDeleted() throws Exception
   {
      Workplaces screen = new Workplaces();
      screen.init();
      String name = "!Workplace " + System.nanoTime();
      WorkplaceDetails details = new WorkplaceDetails(screen, Params.frame);
      // add() opens an empty Workplace Details window, and the name is typed into its first text
      // field.
      details.add();
      TestDatabase.find(TestDatabase.window("Workplace Details"), JTextField.class).setText(name);
      details.actionSave();
      // rowOf gives -1 when the name is not listed, so a value of 0 or more means the screen list
      // already shows the new row.
      assertTrue(TestDatabase.rowOf(screen, name) >= 0);
      tearDown();

      // The windows closed by tearDown include the details window, so the list is reloaded before
      // the row is selected.
      screen.init();
      TestDatabase.select(screen, name);
      screen.delete();
      // The commit makes the delete lasting before both the screen and the table are checked.
      Params.db.commit();
      assertEquals(-1, TestDatabase.rowOf(screen, name));
      assertEquals(0, id("tblWorkplace", name));
   }

   @Test
   public void precautionaryStatementRoundTrips() throws Exception
   {
      SafetyPhrases screen = new SafetyPhrases();
      screen.init();
      String code = "P" + System.nanoTime();
      String phrase = "Keep away from tests " + code;
      SafetyPhraseDetails details = new SafetyPhraseDetails(screen);
      details.add();
      // The code goes into the first text field and the phrase into the text area of the same
      // details window.
      TestDatabase.find(TestDatabase.window("Precautionary Statement Details"), JTextField.class).setText(code);
      TestDatabase.find(TestDatabase.window("Precautionary Statement Details"), JTextArea.class).setText(phrase);
      details.actionSave();
      tearDown();

      // A search that finds exactly one statement opens it.
      screen.find();
      search("Find Safety Phrase(s) / Precautionary Statement(s)", code);
      JTable table = TestDatabase.find(screen, JTable.class);
      // The code is unique to this run, so the search matches only this statement.
      assertEquals(1, table.getRowCount());
      assertEquals(phrase, table.getValueAt(0, 1));
      assertEquals(phrase, TestDatabase.find(TestDatabase.window("Precautionary Statement Details"), JTextArea.class).getText());
      tearDown();

      // Removes the statement the search left as the only listed row; the commit after it makes
      // the delete lasting.
      screen.delete();
      Params.db.commit();
      screen.find();
      search("Find Safety Phrase(s) / Precautionary Statement(s)", code);
      // The same JTable object is checked, so the search is expected to refill the table in place,
      // now with no rows.
      assertEquals(0, table.getRowCount());
   }

   @Test
   public void substanceSearchNarrowsTheList() throws Exception
   {
      Substances screen = new Substances();
      screen.init();
      // The tag starts with a space, so trimming it gives a search term both names contain. For
      // example, a tag of " 123" gives "!Alpha 123" and "!Beta 123", and a search for "123" lists
      // both.
      String tag = " " + System.nanoTime();
      for (String name : new String[] {"!Alpha" + tag, "!Beta" + tag})
      {
         // A new details window is used for each substance; tearDown closes it before the next one
         // is opened.
         SubstanceDetails details = new SubstanceDetails(screen, Params.frame);
         details.add();
         TestDatabase.find(TestDatabase.window("Substance Details"), JTextField.class).setText(name);
         details.actionSave();
         tearDown();
      }

      // A search that finds exactly one substance opens it.
      screen.find();
      search("Find Substance(s)", "!Alpha" + tag);
      JTable table = TestDatabase.find(screen, JTable.class);
      assertEquals(1, table.getRowCount());
      assertEquals("!Alpha" + tag, TestDatabase.find(TestDatabase.window("Substance Details"), JTextField.class).getText());
      tearDown();

      screen.find();
      search("Find Substance(s)", tag.trim());
      assertEquals(2, table.getRowCount());

      // Selecting both rows lets a single delete call remove both substances.
      table.selectAll();
      screen.delete();
      Params.db.commit();
      assertEquals(0, id("tblSubstance", "!Alpha" + tag));
      assertEquals(0, id("tblSubstance", "!Beta" + tag));
   }

   @Test
   public void workgroupInUseIsNotDeleted() throws Exception
   {
      Workgroup screen = new Workgroup();
      screen.init();
      String name = "!Workgroup " + System.nanoTime();
      // add() appends a row and starts an edit on it later on the event thread.
      screen.add();
      SwingUtilities.invokeAndWait(() -> {
         JTable table = TestDatabase.find(screen, JTable.class);
         // The edit is cancelled first so that the open editor cannot write over the name set
         // next.
         if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
         table.setValueAt(name, table.getSelectedRow(), 0);
      });
      screen.save();
      Params.db.commit();

      // The assessment row refers to the workgroup and is committed, so the delete below sees the
      // workgroup as in use.
      long assessmentID = IDGenerator.getID("tblTaskRiskAssessment", "ID");
      PreparedStatement insert = Params.db.prepareStatement(
         "insert into tblTaskRiskAssessment (ID, WorkgroupID) values (?, ?)");
      insert.setLong(1, assessmentID);
      insert.setLong(2, id("tblWorkgroup", name));
      insert.executeUpdate();
      insert.close();
      Params.db.commit();

      screen.init();
      TestDatabase.select(screen, name);
      try
      {
         screen.delete();
         fail("deleted a workgroup in use");
      }
      catch (Exception e)
      {
         // The refusal message must name the workgroup; the rollback after it discards whatever
         // the refused delete began.
         assertTrue(e.getMessage(), e.getMessage().contains(name));
      }
      Params.db.rollback();
      assertTrue(id("tblWorkgroup", name) > 0);

      // Once the reference is removed and committed, the same delete is expected to succeed.
      Params.db_statement.executeUpdate("delete from tblTaskRiskAssessment where ID = " + assessmentID);
      Params.db.commit();
      screen.init();
      TestDatabase.select(screen, name);
      screen.delete();
      Params.db.commit();
      assertEquals(0, id("tblWorkgroup", name));
   }

   @Test
   public void emptyWorkgroupNameIsRefused() throws Exception
   {
      Workgroup screen = new Workgroup();
      screen.init();
      screen.add();
      // Lets the edit that add() starts on the event thread begin; save() ends it empty.
      SwingUtilities.invokeAndWait(() -> {});
      try
      {
         screen.save();
         fail("saved a workgroup without a name");
      }
      catch (Exception e)
      {
         assertEquals("Please enter a workgroup name", e.getMessage());
      }
      // After the refused save the screen still reports unsaved changes, so the empty row is not
      // treated as saved.
      assertTrue(screen.modified());
   }
}
