/*
 * Tests Navigation's add, save, close and edit actions and the Help menu, and runs the setup
 * screens through their public methods and windows. Most rows a test needs are inserted directly:
 * named and workplaceActivity take IDs from IDGenerator, and the test then commits so the screens
 * read those rows when they load. What a screen saves is checked on screen and also read back from
 * its table with string. Steps that the screens queue on the event thread, such as starting an
 * edit or opening a modal or chooser window, run through SwingUtilities.invokeAndWait or
 * invokeLater. tearDown closes every window except the main frame, waits for the event thread and
 * rolls back, and tests also call it partway through to close windows.
 */
package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextArea;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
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
 * The common commands through Navigation's actions,
 * the Help menu, parameters, hazard statements, activities, stages, PPE matrices, OEL substances and the advice
 * lookup, driven through the screens, their details, search and chooser windows; then the refusal
 * to delete records in use. Names start with "!" so that new rows sort onto the first page.
 */
public class SetupScreensTest
{
   /** An error dialog would block; the timeout turns that into a failure. */
   @Rule
   public Timeout timeout = Timeout.seconds(120);

   @Before
   public void setUp() throws Exception
   {
      // Opens the test database before each test.
      TestDatabase.open();
   }

   @After
   public void tearDown() throws Exception
   {
      // Window.getWindows includes dialogs as well as frames, so every details, search and chooser
      // window is closed except the main frame.
      for (Window window : Window.getWindows())
         if (window != Params.frame)
            window.dispose();
      // Waits until events already queued, including window close handling, have run, so the
      // rollback comes after them.
      SwingUtilities.invokeAndWait(() -> {});
      Params.db.rollback();
   }

   /** Picks the image with this label in a chooser window and presses Ok. */
   private static void choose(String title, String label) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> {
         // Images are matched by tooltip text. A click with count 1 is sent to each matching
         // image; if none matches, only Ok is pressed.
         for (JLabel image : TestDatabase.all(TestDatabase.window(title), JLabel.class, null))
            if (label.equals(image.getToolTipText()))
               image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
         TestDatabase.button(TestDatabase.window(title), "Ok").doClick();
      });
   }

   /** Ends the edit that add() starts later on the event thread, then sets the cells of the row. */
   private static void setRow(JPanel screen, Object... values) throws Exception
   {
      // Runs on the event thread after the edit that add() queued, so the cancel below ends that
      // edit rather than running before it starts.
      SwingUtilities.invokeAndWait(() -> {
         JTable table = TestDatabase.find(screen, JTable.class);
         if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
         // The position of each value is its column number. A null value leaves that cell as it
         // is, which lets a caller skip a column.
         for (int column = 0; column < values.length; column++)
            if (values[column] != null)
               table.setValueAt(values[column], table.getSelectedRow(), column);
      });
   }

   /**
    * Returns the first column of the first row as text, or null when no row matches. The key is
    * bound to the query's single parameter.
    */
   private static String string(String sql, Object key) throws Exception
   {
      PreparedStatement statement = Params.db.prepareStatement(sql);
      statement.setObject(1, key);
      ResultSet resultSet = statement.executeQuery();
      String value = resultSet.next() ? resultSet.getString(1) : null;
      statement.close();
      return value;
   }

   /** Inserts a row of (ID, Name) into the table and returns its ID. */
   private static long named(String table, String name) throws Exception
   {
      // The row is not committed here; each caller commits once all its rows are in place.
      long id = IDGenerator.getID(table, "ID");
      TestDatabase.insert("insert into " + table + " (ID, Name) values (?, ?)", id, name);
      return id;
   }

   private static long workplaceActivity(long workplaceID, long activityID, int skinRating) throws Exception
   {
      long id = IDGenerator.getID("tblWorkplaceActivity", "ID");
      // Only the skin rating varies; the inhalation, eyes and ingestion ratings are always 0. The
      // advice test uses a skin rating of 3 to pick the third column of the PPE matrix.
      TestDatabase.insert("insert into tblWorkplaceActivity (ID, WorkplaceID, ActivityID, SkinRating, InhalationRating, EyesRating, IngestionRating) values (?, ?, ?, ?, 0, 0, 0)",
         id, workplaceID, activityID, skinRating);
      return id;
   }

   /** Opens the screen as a menu item does: the screen left is cleared, the new one initialised. */
   private static Object open(String key)
   {
      Params.navigation.actionClear(false);
      Params.navigation.showScreen(key, true);
      Params.navigation.actionInit();
      // Callers cast the returned screen object to the screen class they opened.
      return Params.navigation.getCurrentApplicationScreen().getScreenObject();
   }

   @Test
   public void stageSavedThroughNavigationIsListedAndCloseGoesBack() throws Exception
   {
      Navigation navigation = Params.navigation;
      // The title of the screen showing before Stages is kept, so that close can be checked to
      // return to it.
      String before = navigation.getCurrentApplicationScreen().getScreenTitle();
      Stage screen = (Stage)open("Stages");
      String name = "!Stage " + System.nanoTime();
      navigation.actionAdd();
      // The stage number is taken from the clock so that it varies from run to run.
      setRow(screen, name, Long.toString(100000 + System.nanoTime() % 800000));
      assertTrue(screen.modified());
      assertTrue(navigation.actionSave());
      assertFalse(screen.modified());
      // The status text begins with a space.
      assertEquals(" Details saved", navigation.statusMessage.getText());

      navigation.actionClose();
      assertEquals(before, navigation.getCurrentApplicationScreen().getScreenTitle());
      open("Stages");
      // rowOf is asked of the earlier screen object, so reopening Stages is expected to reuse that
      // same Stage and reload its list.
      assertTrue(TestDatabase.rowOf(screen, name) >= 0);
      navigation.actionClose();
   }

   @Test
   public void editCommandsWorkOnTheGivenField() throws Exception
   {
      Navigation navigation = Params.navigation;
      JTextField from = new JTextField("acetone");
      JTextField to = new JTextField();
      // Each action works on the field given as the event source, not on the focused component.
      navigation.selectAllAction.actionPerformed(new ActionEvent(from, ActionEvent.ACTION_PERFORMED, null));
      navigation.cutAction.actionPerformed(new ActionEvent(from, ActionEvent.ACTION_PERFORMED, null));
      assertEquals("", from.getText());
      // Cut emptied the first field, and paste fills a different field with the same text, so the
      // two actions share a clipboard.
      navigation.pasteAction.actionPerformed(new ActionEvent(to, ActionEvent.ACTION_PERFORMED, null));
      assertEquals("acetone", to.getText());
      navigation.clearAllAction.actionPerformed(new ActionEvent(to, ActionEvent.ACTION_PERFORMED, null));
      assertEquals("", to.getText());
   }

   /** The path of the page the help window shows, once it has loaded on its own thread. */
   private static String helpPage() throws Exception
   {
      JEditorPane page = TestDatabase.find(TestDatabase.window("COSHH Help"), JEditorPane.class);
      // The page loads on another thread, so this polls every 20 ms; if the page never loads, the
      // Timeout rule ends the test.
      while (page.getPage() == null)
         Thread.sleep(20);
      return page.getPage().getPath();
   }

   @Test
   public void helpMenuShowsTheTopicsTheScreensPageAndAbout() throws Exception
   {
      SwingUtilities.invokeAndWait(() -> TestDatabase.menuItem("Help", "Help topics").doClick());
      JList<?> topics = TestDatabase.find(TestDatabase.window("COSHH Help"), JList.class);
      // The window opened by Help topics is expected to show the first topic's page.
      String first = ((MenuItemHelpTopic)topics.getModel().getElementAt(0)).getHelpURL();
      assertTrue(helpPage().endsWith("/" + first));
      tearDown();

      open("Stages");
      // With Stages open, the screen help is expected to show Stage.html.
      SwingUtilities.invokeAndWait(() -> TestDatabase.menuItem("Help", "Help using this screen").doClick());
      assertTrue(helpPage().endsWith("/Stage.html"));
      tearDown();

      // About is modal, so it is opened later on the event thread and closed from here.
      SwingUtilities.invokeLater(() -> TestDatabase.menuItem("Help", "About COSHH...").doClick());
      Container about = null;
      // window() throws AssertionError until the About dialog exists, so the lookup is retried
      // every 50 ms.
      while (about == null)
      {
         try
         {
            about = TestDatabase.window("About COSHH");
         }
         catch (AssertionError notYet)
         {
            Thread.sleep(50);
         }
      }
      List<String> lines = new ArrayList<String>();
      for (JLabel label : TestDatabase.all(about, JLabel.class, null))
         lines.add(label.getText());
      assertTrue(lines.toString(), lines.contains("Database version 13"));
      JButton ok = TestDatabase.button(about, "OK");
      // OK is pressed on the event thread, which closes the modal dialog and lets the event thread
      // move on.
      SwingUtilities.invokeAndWait(ok::doClick);
   }

   @Test
   public void parametersSavedAreReadBack() throws Exception
   {
      String tag = " " + System.nanoTime();
      long workplaceID = named("tblWorkplace", "!Parameters workplace" + tag);
      long activityID = named("tblActivity", "!Parameters activity" + tag);
      long workplaceActivityID = workplaceActivity(workplaceID, activityID, 0);
      // The workplace and activity are committed before the Parameters screen opens, so its
      // workplace list includes them.
      Params.db.commit();

      Navigation navigation = Params.navigation;
      Parameters screen = (Parameters)open("Parameters");
      TestDatabase.find(screen, JComboBox.class).setSelectedItem("!Parameters workplace" + tag);
      List<JTextField> fields = TestDatabase.all(screen, JTextField.class, null);
      // The first two text fields are set to values that carry this run's tag, so the read-back
      // below cannot match values from another run.
      fields.get(0).setText("ppe" + tag + ".png");
      fields.get(1).setText("safety" + tag.trim() + "@example.com");
      // The default activities are those of the chosen workplace.
      TestDatabase.find(screen, JTable.class).setValueAt(Boolean.TRUE, 0, 0);
      assertTrue(navigation.actionSave());

      navigation.actionClose();
      // The field list found before closing is still used after reopening, so Parameters is
      // expected to reuse its components and reload their values.
      open("Parameters");
      assertEquals("!Parameters workplace" + tag, TestDatabase.find(screen, JComboBox.class).getSelectedItem());
      assertEquals("ppe" + tag + ".png", fields.get(0).getText());
      assertEquals("safety" + tag.trim() + "@example.com", fields.get(1).getText());
      assertEquals(Boolean.TRUE, TestDatabase.find(screen, JTable.class).getValueAt(0, 0));
      // Ticking the default activity is expected to store a link from that workplace activity to
      // substance ID 0, read back as the text "0".
      assertEquals("0", string("select SubstanceID from tblSubstanceWorkplaceActivity where WorkplaceActivityID = ?", workplaceActivityID));
      navigation.actionClose();
   }

   @Test
   public void hazardStatementWithSymbolRoundTrips() throws Exception
   {
      RiskPhrases screen = new RiskPhrases();
      screen.init();
      String code = "H" + System.nanoTime();
      RiskPhraseDetails details = new RiskPhraseDetails(screen);
      details.add();
      Container content = TestDatabase.window("Hazard Statement Details");
      TestDatabase.find(content, JTextField.class).setText(code);
      TestDatabase.find(content, JTextArea.class).setText("Causes tests " + code);
      // Every combo box in the details window is set to "H"; the list is expected to show them
      // joined as "HHHH".
      for (JComboBox<?> siei : TestDatabase.all(content, JComboBox.class, null))
         siei.setSelectedItem("H");
      // The button opens the Hazard Symbols chooser. It is pressed on the event thread so that the
      // chooser exists before choose looks for it.
      SwingUtilities.invokeAndWait(() -> TestDatabase.button(content, "Add/change hazard symbol").doClick());
      choose("Hazard Symbols", "Corrosive");
      details.actionSave();
      tearDown();

      // A search that finds exactly one statement opens it.
      screen.find();
      TestDatabase.find(TestDatabase.window("Find Risk Phrase(s) / Hazard Statement(s)"), JTextField.class).setText(code);
      TestDatabase.button(TestDatabase.window("Find Risk Phrase(s) / Hazard Statement(s)"), "Ok").doClick();
      assertEquals(1, TestDatabase.find(screen, JTable.class).getRowCount());
      assertEquals("HHHH", TestDatabase.find(screen, JTable.class).getValueAt(0, 2));
      assertEquals("Causes tests " + code, TestDatabase.find(TestDatabase.window("Hazard Statement Details"), JTextArea.class).getText());
      // Choosing the image labelled Corrosive is expected to store corrosive.jpg in
      // HazardSymbolFile.
      assertEquals("corrosive.jpg", string("select HazardSymbolFile from tblRiskPhrase where RiskCode = ?", code));

      // Ok in the chooser without a click keeps the symbol the statement has.
      Container found = TestDatabase.window("Hazard Statement Details");
      SwingUtilities.invokeAndWait(() -> TestDatabase.button(found, "Add/change hazard symbol").doClick());
      SwingUtilities.invokeAndWait(() -> TestDatabase.button(TestDatabase.window("Hazard Symbols"), "Ok").doClick());
      // Ok on the details window saves the statement again, and the stored symbol file must be
      // unchanged.
      SwingUtilities.invokeAndWait(() -> TestDatabase.button(found, "Ok").doClick());
      assertEquals("corrosive.jpg", string("select HazardSymbolFile from tblRiskPhrase where RiskCode = ?", code));
   }

   @Test
   public void activityAddedThroughDetailsIsListed() throws Exception
   {
      Activities screen = new Activities();
      screen.init();
      String name = "!Activity " + System.nanoTime();
      ActivityDetails details = new ActivityDetails(screen, Params.frame);
      details.add();
      TestDatabase.find(TestDatabase.window("Activity Details"), JTextField.class).setText(name);
      TestDatabase.find(TestDatabase.window("Activity Details"), JTextArea.class).setText("Pouring from drums");
      details.actionSave();
      // The screen list shows the new activity right after the save, and again after init reloads
      // it from the database.
      assertTrue(TestDatabase.rowOf(screen, name) >= 0);
      screen.init();
      assertTrue(TestDatabase.rowOf(screen, name) >= 0);
      assertEquals("Pouring from drums", string("select Notes from tblActivity where Name = ?", name));
   }

   @Test
   public void activitiesEndOnAFullLastPageAndADeleteSkipsNoRecordOfTheNextPage() throws Exception
   {
      // The row with ID 0 is not counted. The rows added are named from the count, so the first
      // one added gets the name in firstAdded.
      long count = TestDatabase.count("select count(*) from tblActivity where ID <> ?", 0);
      String firstAdded = "!Paging " + (1000 + count);
      // Adds rows until there are at least 100 and the total is a multiple of 50. For example, 137
      // rows become 150, with names "!Paging 1137" to "!Paging 1149".
      for (; count < 100 || count % 50 != 0; count++)
         named("tblActivity", "!Paging " + (1000 + count));
      try
      {
         Activities screen = new Activities();
         screen.init();
         // The forward button is read from the screen's field named navigateForward.
         JButton forward = TestDatabase.field(screen, "navigateForward");
         // With 150 rows there are three pages of 50, so forward must be enabled for two clicks
         // and disabled on the third page.
         for (long page = 1; page < count / 50; page++)
         {
            assertTrue(forward.isEnabled());
            forward.doClick();
         }
         assertFalse("forward is enabled on the last full page", forward.isEnabled());

         screen.init();
         forward.doClick();
         // Records which row opens page two before a row on page one is deleted.
         Object firstOfPageTwo = TestDatabase.find(screen, JTable.class).getValueAt(0, 0);
         screen.init();
         TestDatabase.select(screen, firstAdded);
         screen.delete();
         forward.doClick();
         // After the delete, forward is expected to start page two at the same record as before,
         // with no record passed over.
         assertEquals(firstOfPageTwo, TestDatabase.find(screen, JTable.class).getValueAt(0, 0));
      }
      finally
      {
         // The delete commits, and the added rows with it.
         TestDatabase.insert("delete from tblActivity where Name like ?", "!Paging %");
         Params.db.commit();
      }
   }

   @Test
   public void ppeMatrixSavedForAWorkplaceIsFoundByItsSearch() throws Exception
   {
      String workplace = "!PPE workplace " + System.nanoTime();
      long workplaceID = named("tblWorkplace", workplace);
      // The workplace is committed first so that the matrix details window can offer it in its
      // first combo box.
      Params.db.commit();

      ProtectiveEquipmentMatrices screen = new ProtectiveEquipmentMatrices();
      screen.init();
      ProtectiveEquipmentMatrixDetails details = new ProtectiveEquipmentMatrixDetails(screen, Params.frame);
      details.add();
      Container content = TestDatabase.window("Personal Protective Equipment Matrix Details");
      List<JComboBox> combos = TestDatabase.all(content, JComboBox.class, null);
      // The first combo box holds the workplace and the second the route of exposure.
      combos.get(0).setSelectedItem(workplace);
      combos.get(1).setSelectedItem("Skin");
      // The sixteen cells run L1..L4, M1..M4, H1..H4, X1..X4; H3 is the eleventh.
      TestDatabase.all(content, TextArea.class, null).get(10).setText("Nitrile gloves");
      // Takes the first pictogram button of the eleventh cell, H3. Clicking it on the event thread
      // opens the PPE Pictograms chooser.
      JButton pictogram = TestDatabase.all(content, PictogramPanel.class, null).get(10).getPictograms()[0].getButton();
      SwingUtilities.invokeAndWait(() -> pictogram.doClick());
      // Choosing Gloves is expected to store gloves.jpg against element H3 of this workplace's
      // matrix.
      choose("PPE Pictograms", "Gloves");
      details.actionSave();
      tearDown();

      screen.find();
      // The search is by workplace, and this run's new workplace has only the one matrix.
      TestDatabase.find(TestDatabase.window("Find Personal Protective Equipment"), JComboBox.class).setSelectedItem(workplace);
      TestDatabase.button(TestDatabase.window("Find Personal Protective Equipment"), "Ok").doClick();
      JTable table = TestDatabase.find(screen, JTable.class);
      assertEquals(1, table.getRowCount());
      assertEquals("Skin", table.getValueAt(0, 1));
      assertEquals("Nitrile gloves", string("select H3 from tblPPE where WorkplaceID = ?", workplaceID));
      assertEquals("gloves.jpg", string("select PictogramFile from tblPPEPictogram where ElementName = 'H3' and PPEID = (select ID from tblPPE where WorkplaceID = ?)", workplaceID));
   }

   @Test
   public void oelSubstanceSavedIsListedWithItsLimits() throws Exception
   {
      OELSubstance screen = new OELSubstance();
      screen.init();
      String name = "!OEL " + System.nanoTime();
      screen.add();
      // The last column is given as null, so setRow leaves it as add() set it.
      setRow(screen, name, "500", "ppm", "1500", "ppm", "HSE OEL", "No", null);
      // The stored value is read from the cell after setRow. The comparison after the reload then
      // does not depend on how the model converts "500".
      Object twa = TestDatabase.find(screen, JTable.class).getValueAt(TestDatabase.find(screen, JTable.class).getSelectedRow(), 1);
      screen.save();
      Params.db.commit();

      screen.init();
      JTable table = TestDatabase.find(screen, JTable.class);
      int row = TestDatabase.rowOf(screen, name);
      assertTrue(row >= 0);
      assertEquals(twa, table.getValueAt(row, 1));
      assertEquals("ppm", table.getValueAt(row, 2));
      assertEquals("HSE OEL", table.getValueAt(row, 5));
      assertEquals("No", table.getValueAt(row, 6));
   }

   @Test
   public void adviceShowsThePPEOfTheMatrixCellForTheCodeAndRating() throws Exception
   {
      String tag = " " + System.nanoTime();
      long substanceID = named("tblSubstance", "!Advice substance" + tag);
      long stageID = IDGenerator.getID("tblStage", "ID");
      // The stage number comes from the clock so that it is unlikely to match an existing stage.
      TestDatabase.insert("insert into tblStage (ID, Name, StageNumber) values (?, ?, ?)", stageID, "Advice stage" + tag, (int)(System.nanoTime() % 100000));
      // The substance's one approved assessment has skin code H. With the activity's skin rating
      // of 3 the matrix cell is H3, so Gauntlets should show. L3 has the wrong code and H2 has the
      // wrong rating, so neither should show.
      TestDatabase.insert("insert into tblAssessment (ID, SubstanceID, StageID, UserID, ApprovedForUse, SkinCode) values (?, ?, ?, 'SYSTEM', 'T', 'H')",
         IDGenerator.getID("tblAssessment", "ID"), substanceID, stageID);
      long workplaceID = named("tblWorkplace", "!Advice workplace" + tag);
      long activityID = named("tblActivity", "!Advice activity" + tag);
      TestDatabase.insert("insert into tblSubstanceWorkplaceActivity (SubstanceID, WorkplaceActivityID) values (?, ?)",
         substanceID, workplaceActivity(workplaceID, activityID, 3));
      TestDatabase.insert("insert into tblPPE (ID, WorkplaceID, RouteOfExposure, H3, L3, H2) values (?, ?, 1, 'Gauntlets', 'Not this', 'Nor this')",
         IDGenerator.getID("tblPPE", "ID"), workplaceID);
      // A second workplace whose activity stands at the same place in its own list.
      long otherWorkplaceID = named("tblWorkplace", "!Advice workplace 2" + tag);
      long otherActivity = workplaceActivity(otherWorkplaceID, named("tblActivity", "!Advice activity 2" + tag), 3);
      TestDatabase.insert("insert into tblSubstanceWorkplaceActivity (SubstanceID, WorkplaceActivityID) values (?, ?)",
         substanceID, otherActivity);
      // In the second workplace, H3 holds Face shield and M3 holds Visor. The second substance's
      // skin code M with rating 3 should pick Visor.
      TestDatabase.insert("insert into tblPPE (ID, WorkplaceID, RouteOfExposure, H3, M3) values (?, ?, 1, 'Face shield', 'Visor')",
         IDGenerator.getID("tblPPE", "ID"), otherWorkplaceID);
      // A second substance, assessed at the same stage, with two activities in the second workplace.
      long otherSubstanceID = named("tblSubstance", "!Advice substance 2" + tag);
      TestDatabase.insert("insert into tblAssessment (ID, SubstanceID, StageID, UserID, ApprovedForUse, SkinCode) values (?, ?, ?, 'SYSTEM', 'T', 'M')",
         IDGenerator.getID("tblAssessment", "ID"), otherSubstanceID, stageID);
      TestDatabase.insert("insert into tblSubstanceWorkplaceActivity (SubstanceID, WorkplaceActivityID) values (?, ?)",
         otherSubstanceID, otherActivity);
      // A third activity in the second workplace, linked only to the second substance.
      TestDatabase.insert("insert into tblSubstanceWorkplaceActivity (SubstanceID, WorkplaceActivityID) values (?, ?)",
         otherSubstanceID, workplaceActivity(otherWorkplaceID, named("tblActivity", "!Advice activity 3" + tag), 3));
      Params.db.commit();

      // The window is built on the event thread, and the boxes are looked up once that call has
      // returned.
      SwingUtilities.invokeAndWait(() -> new AdviceDetails());
      // The substance, stage, workplace and activity boxes, outside the assessment's own tab.
      List<AutoCompleteComboBox> boxes = TestDatabase.all(TestDatabase.window("Advice Details"), AutoCompleteComboBox.class, Assessment.class);
      SwingUtilities.invokeAndWait(() -> {
         // The substance, workplace and activity are set on the event thread, and the stage box at
         // index 1 is left for the screen to fill.
         boxes.get(0).setSelectedItem("!Advice substance" + tag);
         boxes.get(2).setSelectedItem("!Advice workplace" + tag);
         boxes.get(3).setSelectedItem("!Advice activity" + tag);
      });
      // The only stage assessed for the substance is chosen by itself.
      assertEquals("Advice stage" + tag, TestDatabase.find(TestDatabase.window("Advice Details"), Advice.class).getStageName());
      List<String> shown = shownPPE();
      assertTrue(shown.toString(), shown.contains("Gauntlets"));
      // The decoy cells L3 and H2 must not be shown.
      assertFalse(shown.contains("Not this") || shown.contains("Nor this"));

      // After a change of workplace the activity chosen gives that workplace's PPE.
      SwingUtilities.invokeAndWait(() -> {
         boxes.get(2).setSelectedItem("!Advice workplace 2" + tag);
         boxes.get(3).setSelectedItem("!Advice activity 2" + tag);
      });
      // With the same substance and skin code H, the second workplace's H3 cell gives Face shield.
      assertTrue(shownPPE().toString(), shownPPE().contains("Face shield"));

      // Another substance keeps the workplace and activity chosen and shows its own PPE there.
      SwingUtilities.invokeAndWait(() -> boxes.get(0).setSelectedItem("!Advice substance 2" + tag));
      assertEquals("!Advice workplace 2" + tag, boxes.get(2).getSelectedItem());
      assertEquals("!Advice activity 2" + tag, boxes.get(3).getSelectedItem());
      // Skin code M with rating 3 picks cell M3, which holds Visor in the second workplace.
      assertTrue(shownPPE().toString(), shownPPE().contains("Visor"));
   }

   /**
    * Gathers the text of every text area in the Advice Details window, leaving out those inside
    * Assessment, the same exclusion used for the boxes.
    */
   private static List<String> shownPPE()
   {
      List<String> shown = new ArrayList<String>();
      for (TextArea area : TestDatabase.all(TestDatabase.window("Advice Details"), TextArea.class, Assessment.class))
         shown.add(area.getText());
      return shown;
   }

   @Test
   public void stageUsedByAnAssessmentIsNotDeleted() throws Exception
   {
      String name = "!Used stage " + System.nanoTime();
      long stageID = IDGenerator.getID("tblStage", "ID");
      // The assessment refers to the stage and is committed, so Stage sees the stage as in use
      // when asked to delete it.
      TestDatabase.insert("insert into tblStage (ID, Name, StageNumber) values (?, ?, ?)", stageID, name, 1);
      TestDatabase.insert("insert into tblAssessment (ID, SubstanceID, StageID, UserID) values (?, 0, ?, 'SYSTEM')",
         IDGenerator.getID("tblAssessment", "ID"), stageID);
      Params.db.commit();

      Stage screen = new Stage();
      screen.init();
      TestDatabase.select(screen, name);
      try
      {
         screen.delete();
         fail("deleted a stage in use");
      }
      catch (Exception e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("assigned to one or more assessment"));
      }
      // Discards whatever the refused delete began; the stage row must still hold its name.
      Params.db.rollback();
      assertEquals(name, string("select Name from tblStage where ID = ?", stageID));
   }

   @Test
   public void activityOfAWorkplaceAndHazardStatementOfAnAssessmentAreNotDeleted() throws Exception
   {
      String name = "!Used activity " + System.nanoTime();
      long activityID = named("tblActivity", name);
      // Workplace 0 is linked to the activity, and assessment 0 to the risk phrase, so each record
      // is in use.
      workplaceActivity(0, activityID, 0);
      long riskPhraseID = IDGenerator.getID("tblRiskPhrase", "ID");
      TestDatabase.insert("insert into tblRiskPhrase (ID, RiskCode, RiskPhrase) values (?, ?, 'In use')", riskPhraseID, name);
      TestDatabase.insert("insert into tblAssessmentRiskPhrase (AssessmentID, RiskPhraseID) values (0, ?)", riskPhraseID);
      Params.db.commit();

      Activities activities = new Activities();
      activities.init();
      TestDatabase.select(activities, name);
      RiskPhrases riskPhrases = new RiskPhrases();
      // Lists only this run's risk phrase; tearDown then closes any window the search opened.
      riskPhrases.riskPhraseSearch(" where RiskCode = '" + name + "'");
      tearDown();
      for (JPanel screen : new JPanel[] {activities, riskPhrases})
         try
         {
            // delete is called through reflection so that one loop can drive both screens, which
            // are held here as JPanel. The exception a refused delete throws arrives wrapped in
            // InvocationTargetException, and its message is read from the cause.
            screen.getClass().getMethod("delete").invoke(screen);
            fail("deleted a record in use");
         }
         catch (java.lang.reflect.InvocationTargetException e)
         {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("has been assigned to one or more"));
         }
      // Rolls back anything the refused deletes began, then checks that both records still exist.
      Params.db.rollback();
      assertEquals(name, string("select Name from tblActivity where ID = ?", activityID));
      assertEquals(name, string("select RiskCode from tblRiskPhrase where ID = ?", riskPhraseID));
   }
}
