/*
 * Drives task risk assessments and the reminders screen through their screens, details and search
 * windows, reading and setting the forms' private fields by name. Each test gets fresh reference
 * data from setUp: a workgroup, substance, stage, user and a three-year-old chemical hazard
 * assessment, all named with a unique tag and committed. Tests call tearDown partway through to
 * close the windows opened so far before the next step, and JUnit calls it again at the end. Saved
 * rows are checked with SQL counts against the shared database.
 */
package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Task risk assessments and reminders, driven through the screens' public methods
 * as Navigation calls them and through their details and search windows (Navigation's commit is
 * done here). The forms' fields are private, so they are reached by name.
 */
public class TaskRiskAssessmentsTest
{
   /** An error dialog would block; the timeout turns that into a failure. */
   @Rule
   public Timeout timeout = Timeout.seconds(120);

   /**
    * Names built from the tag, so rows from earlier tests or runs in the shared, never-emptied
    * database cannot match by accident.
    */
   private String tag;
   private String workgroupName;
   private String substanceName;
   private String userName;

   @Before
   public void setUp() throws Exception
   {
      TestDatabase.open();
      tag = Long.toString(System.nanoTime());
      workgroupName = "Workgroup " + tag;
      substanceName = "Solvent " + tag;
      userName = "Assessor " + tag;
      TestDatabase.insert("insert into tblWorkgroup (ID, Name) values (?, ?)",
         IDGenerator.getID("tblWorkgroup", "ID"), workgroupName);
      long substanceID = IDGenerator.getID("tblSubstance", "ID");
      TestDatabase.insert("insert into tblSubstance (ID, Name) values (?, ?)", substanceID, substanceName);
      long stageID = IDGenerator.getID("tblStage", "ID");
      TestDatabase.insert("insert into tblStage (ID, StageNumber, Name) values (?, ?, ?)", stageID, 3, "Stage " + tag);
      // UserID takes the tag's last ten characters, so it changes with the tag; for example,
      // "123456789012345" gives "6789012345".
      TestDatabase.insert("insert into tblUser (UserID, UserName) values (?, ?)", tag.substring(tag.length() - 10), userName);
      // The substance's chemical hazard assessment, dated three years ago.
      Calendar date = Calendar.getInstance();
      // Three years back, so the reminder test finds this assessment with the spinner at its
      // starting value but not at 4 years.
      date.add(Calendar.YEAR, -3);
      // The four codes are skin, inhalation, eyes and ingestion, in that order; the substance
      // tests read them back as M, H, L, L.
      TestDatabase.insert("insert into tblAssessment (ID, SubstanceID, StageID, AssessmentDate, SkinCode, InhalationCode, EyesCode, IngestionCode)"
         + " values (?, ?, ?, ?, 'M', 'H', 'L', 'L')", IDGenerator.getID("tblAssessment", "ID"), substanceID, stageID,
         new java.sql.Date(date.getTimeInMillis()));
      // Committed so that tearDown's rollback, which undoes each test's uncommitted work, keeps
      // this reference data.
      Params.db.commit();
   }

   @After
   public void tearDown() throws Exception
   {
      // Params.frame stays open because it is the shared main frame from TestDatabase.open().
      for (Frame frame : Frame.getFrames())
         if (frame != Params.frame)
            frame.dispose();
      // Lets the windows' close handlers, which read the database, finish first.
      SwingUtilities.invokeAndWait(() -> {});
      // Undoes anything the test or the closing windows left uncommitted on Params.db.
      Params.db.rollback();
   }

   /** Adds a row with the panel's add button action and ends the cell edit it starts. */
   private static JTable addRow(Container panel, Runnable add) throws Exception
   {
      // The add action starts an edit on the new row. The empty invokeAndWait runs the events it
      // queued. Cancelling that edit keeps the values the test then sets through setValueAt.
      add.run();
      SwingUtilities.invokeAndWait(() -> {});
      JTable table = TestDatabase.find(panel, JTable.class);
      if (table.isEditing())
         table.getCellEditor().cancelCellEditing();
      return table;
   }

   private TaskRiskAssessment fillForm(String reference) throws Exception
   {
      // The combo boxes are selected by their shown text, so the workgroup and user names from
      // setUp must be among their items.
      TaskRiskAssessment form = TestDatabase.find(TestDatabase.window("Task Risk Assessment Details"), TaskRiskAssessment.class);
      TestDatabase.<TextField>field(form, "reference").setText(reference);
      TestDatabase.<JComboBox<?>>field(form, "workgroup").setSelectedItem(workgroupName);
      TestDatabase.<TextField>field(form, "taskName").setText("Degreasing " + tag);
      TestDatabase.<JComboBox<?>>field(form, "assessedBy").setSelectedItem(userName);
      return form;
   }

   @Test
   public void taskRiskAssessmentWithSubstanceAndActionPlanIsListedFoundAndDeleted() throws Exception
   {
      TaskRiskAssessments screen = new TaskRiskAssessments();
      // init() is called before the details window opens, so the screen's list is ready for the
      // check at 281.
      screen.init();
      TaskRiskAssessmentDetails details = new TaskRiskAssessmentDetails(screen);
      details.add();
      String reference = "R" + tag;
      TaskRiskAssessment form = fillForm(reference);
      TestDatabase.<TextField>field(form, "taskLocation").setText("Bay " + tag);

      // The substance's ratings come from its assessment.
      TaskRiskAssessmentSubstance substances = TestDatabase.find(form, TaskRiskAssessmentSubstance.class);
      // Choosing the substance in column 0 copies in the ratings from its assessment, so
      // inhalation becomes H.
      addRow(substances, substances::add).setValueAt(substanceName, 0, 0);
      assertEquals("H", TestDatabase.<TextField>field(form, "inhalationRating").getText());

      // Two action plan rows: one with a target date, one without any date.
      TaskRiskAssessmentActionPlan actionPlan = TestDatabase.find(form, TaskRiskAssessmentActionPlan.class);
      JTable plan = addRow(actionPlan, actionPlan::add);
      Calendar target = Calendar.getInstance();
      // 31 March 2027 goes into column 2 of row 0. The second row has no date, which the null
      // TargetDate count below checks.
      target.set(2027, Calendar.MARCH, 31);
      plan.setValueAt("Fit LEV " + tag, 0, 0);
      plan.setValueAt(target.getTime(), 0, 2);
      addRow(actionPlan, actionPlan::add);
      plan.setValueAt("Order gloves " + tag, 1, 0);

      // The ID checked below is the one actionSave gave the form.
      details.actionSave();
      long id = form.getTaskRiskAssessmentID();
      assertEquals(1, TestDatabase.count("select count(*) from tblTaskRiskAssessmentSubstance where AssessmentID = ? and InhalationRating = 'H'", id));
      assertEquals(1, TestDatabase.count("select count(*) from tblTaskRiskAssessmentActionPlan where AssessmentID = ? and TargetDate = '2027-03-31'", id));
      assertEquals(1, TestDatabase.count("select count(*) from tblTaskRiskAssessmentActionPlan where AssessmentID = ? and TargetDate is null", id));
      JTable list = TestDatabase.find(screen, JTable.class);
      boolean listed = false;
      for (int row = 0; row < list.getRowCount(); row++)
         listed |= reference.equals(list.getValueAt(row, 0));
      assertTrue(reference + " not listed", listed);
      // Closes the details window so the search dialog is the only one showing. The search below
      // still finds the saved assessment.
      tearDown();

      // A location the assessment does not have finds nothing.
      screen.find();
      TaskRiskAssessmentSearch search = TestDatabase.find(TestDatabase.window("Find Task Risk Assessment(s)"), TaskRiskAssessmentSearch.class);
      TestDatabase.<TextField>field(search, "reference").setText(reference);
      // "Yard" is not in "Bay <tag>", so nothing matches. The screen's list is refreshed in place,
      // and the same list is checked.
      TestDatabase.<TextField>field(search, "taskLocation").setText("Yard");
      TestDatabase.button(TestDatabase.window("Find Task Risk Assessment(s)"), "Ok").doClick();
      assertEquals(0, list.getRowCount());
      tearDown();

      // Find by reference, location and a range of dates as the screens show them; the one match
      // opens with its action plan, the undated row still undated.
      screen.find();
      search = TestDatabase.find(TestDatabase.window("Find Task Risk Assessment(s)"), TaskRiskAssessmentSearch.class);
      TestDatabase.<TextField>field(search, "reference").setText(reference);
      TestDatabase.<TextField>field(search, "taskLocation").setText("Bay");
      // Both dates are in the screens' dd-MMM-yyyy form, joined by " - ". The range covers any
      // assessment date the form gave.
      TestDatabase.<TextField>field(search, "assessmentDate").setText("01-Jan-2020 - 31-Dec-2099");
      TestDatabase.button(TestDatabase.window("Find Task Risk Assessment(s)"), "Ok").doClick();
      // A search with exactly one match opens it straight into the details window, which is read
      // at 305.
      assertEquals(1, list.getRowCount());
      assertEquals(workgroupName, list.getValueAt(0, 1));
      TaskRiskAssessment found = TestDatabase.find(TestDatabase.window("Task Risk Assessment Details"), TaskRiskAssessment.class);
      assertEquals(id, found.getTaskRiskAssessmentID());
      JTable foundPlan = TestDatabase.find(TestDatabase.find(found, TaskRiskAssessmentActionPlan.class), JTable.class);
      assertEquals(2, foundPlan.getRowCount());
      // The order of the action plan rows is not fixed, so the dated row is found by its text.
      int dated = ("Fit LEV " + tag).equals(foundPlan.getValueAt(0, 0)) ? 0 : 1;
      Calendar shown = Calendar.getInstance();
      shown.setTime((Date)foundPlan.getValueAt(dated, 2));
      assertEquals(31, shown.get(Calendar.DAY_OF_MONTH));
      assertNull(foundPlan.getValueAt(1 - dated, 2));
      // The dated row has no date in column 3, because only the target date was set.
      assertNull(foundPlan.getValueAt(dated, 3));
      tearDown();

      list.setRowSelectionInterval(0, 0);
      // The delete works on the selected list row. The counts show that the assessment's substance
      // and action plan rows go with it.
      screen.delete();
      Params.db.commit();
      assertEquals(0, TestDatabase.count("select count(*) from tblTaskRiskAssessment where ID = ?", id));
      assertEquals(0, TestDatabase.count("select count(*) from tblTaskRiskAssessmentSubstance where AssessmentID = ?", id));
      assertEquals(0, TestDatabase.count("select count(*) from tblTaskRiskAssessmentActionPlan where AssessmentID = ?", id));
   }

   @Test
   public void reminderListsItemsOlderThanTheChosenYearsAndOpensThem() throws Exception
   {
      TaskRiskAssessmentDetails details = new TaskRiskAssessmentDetails(new TaskRiskAssessments());
      details.add();
      String reference = "Old" + tag;
      TaskRiskAssessment form = fillForm(reference);
      Calendar date = Calendar.getInstance();
      // Thirty months back is older than the spinner's starting value and younger than 4 years,
      // like the three-year-old assessment from setUp.
      date.add(Calendar.MONTH, -30);
      TestDatabase.<JDatePicker>field(form, "assessmentDate").setSelectedDate(date.getTime());
      details.actionSave();
      tearDown();

      Reminders screen = new Reminders();
      screen.init();
      JTable table = TestDatabase.find(screen, JTable.class);
      int row = -1;
      boolean assessmentListed = false;
      for (int i = 0; i < table.getRowCount(); i++)
      {
         // Column 1 holds the description, which contains the substance name for the assessment
         // and the reference for the task risk assessment.
         String description = (String)table.getValueAt(i, 1);
         assessmentListed |= description.contains(substanceName);
         if (description.contains(reference))
            row = i;
      }
      assertTrue("the 3-year-old assessment is not listed", assessmentListed);
      assertTrue("the 30-month-old task risk assessment is not listed", row >= 0);

      // Enter opens the selected item.
      table.setRowSelectionInterval(row, row);
      // The "Enter" action is run straight from the table's action map, with a null event, and it
      // opens the selected row.
      table.getActionMap().get("Enter").actionPerformed(null);
      assertEquals(reference, TestDatabase.find(TestDatabase.window("Task Risk Assessment Details"), TaskRiskAssessment.class).getReference());
      tearDown();

      // Older than 4 years: neither is due.
      TestDatabase.find(screen, JSpinner.class).setValue(4);
      // Setting the spinner to 4 refills the table; both items are younger than 4 years, so
      // neither may be listed.
      for (int i = 0; i < table.getRowCount(); i++)
      {
         String description = (String)table.getValueAt(i, 1);
         assertTrue(description, !description.contains(substanceName) && !description.contains(reference));
      }
      // The saved assessment was committed, so it is deleted and committed here to keep it out of
      // the shared database.
      TaskRiskAssessment.deleteTaskRiskAssessment(form.getTaskRiskAssessmentID());
      Params.db.commit();
   }

   @Test
   public void exposureFactorsGiveTheOverallExposurePotential() throws Exception
   {
      new TaskRiskAssessmentDetails(new TaskRiskAssessments()).add();
      TaskRiskAssessment form = TestDatabase.find(TestDatabase.window("Task Risk Assessment Details"), TaskRiskAssessment.class);
      JTable rating = TestDatabase.find(TestDatabase.find(form, TaskRiskAssessmentRiskRating.class), JTable.class);
      // T = Few (2), D = 15 minutes - 1 hour (2), Q = Small (1), F = Medium (1), O = Partially open (1).
      for (String name : new String[] {"timesPerformedPerDay", "duration", "quantityUsed", "physicalForm", "operation"})
         TestDatabase.<JComboBox<?>>field(form, name).setSelectedIndex(2);
      // 2 + 2 + 1 + 1 + 1 = 7, which falls in band 3. Rating row 0, column 3 shows the band
      // number.
      assertEquals("7", TestDatabase.<TextField>field(form, "overallExposurePotential").getText());
      assertEquals("Exposure potential = 3, exposure likely", TestDatabase.<TextField>field(form, "overallExposurePotentialDescription").getText());
      assertEquals("3", rating.getValueAt(0, 3));
      // A total of 3 is still band 1.
      TestDatabase.<JComboBox<?>>field(form, "quantityUsed").setSelectedIndex(1);
      TestDatabase.<JComboBox<?>>field(form, "physicalForm").setSelectedIndex(1);
      TestDatabase.<JComboBox<?>>field(form, "operation").setSelectedIndex(1);
      TestDatabase.<JComboBox<?>>field(form, "duration").setSelectedIndex(1);
      // Moving Q, F, O and D to index 1 takes the total from 7 down to 3. A total of 3 gives band
      // 1 in rating row 3.
      assertEquals("3", TestDatabase.<TextField>field(form, "overallExposurePotential").getText());
      assertEquals("1", rating.getValueAt(3, 3));
      // The highest option of every factor totals 13, still band 4.
      for (String name : new String[] {"timesPerformedPerDay", "duration", "quantityUsed", "physicalForm", "operation"})
      {
         JComboBox<?> factor = TestDatabase.field(form, name);
         factor.setSelectedIndex(factor.getItemCount() - 1);
      }
      // With every factor at its last option the total is 13, which still maps to band 4.
      assertEquals("13", TestDatabase.<TextField>field(form, "overallExposurePotential").getText());
      assertEquals("Exposure potential = 4, exposure very likely", TestDatabase.<TextField>field(form, "overallExposurePotentialDescription").getText());
      assertEquals("4", rating.getValueAt(0, 3));
   }

   @Test
   public void substanceRatingsGiveTheHighestSIEIAndTheRisks() throws Exception
   {
      new TaskRiskAssessmentDetails(new TaskRiskAssessments()).add();
      TaskRiskAssessment form = TestDatabase.find(TestDatabase.window("Task Risk Assessment Details"), TaskRiskAssessment.class);
      TaskRiskAssessmentSubstance substances = TestDatabase.find(form, TaskRiskAssessmentSubstance.class);
      JTable table = addRow(substances, substances::add);
      table.setValueAt(substanceName, 0, 0);          // M H L L from its assessment
      addRow(substances, substances::add);
      // Each route takes the highest code over all rows, so eyes X on row 2 beats L from the
      // assessment.
      table.setValueAt("X", 1, 3);                    // eyes X on a second row
      // Skin L on the second row is lower than M from the first, so skin stays M.
      table.setValueAt("L", 1, 1);                    // skin L stays below M
      assertEquals("M", TestDatabase.<TextField>field(form, "skinRating").getText());
      assertEquals("X", TestDatabase.<TextField>field(form, "eyesRating").getText());

      TaskRiskAssessmentRiskRating riskRating = TestDatabase.find(form, TaskRiskAssessmentRiskRating.class);
      JTable rating = TestDatabase.find(riskRating, JTable.class);
      // Column 2 turns each route's code into a number: M gives 2 for skin and X gives 4 for eyes.
      assertEquals("2", rating.getValueAt(0, 2));       // M
      assertEquals("4", rating.getValueAt(2, 2));       // X
      riskRating.setSkinExposurePotential(3);
      // Column 5 is exposure potential times that number: 3 × 2 = 6.
      assertEquals("6", rating.getValueAt(0, 5));       // current risk = 3 x 2
      riskRating.setEyesExposurePotentialAfterPPE(3);
      // Column 7 gives the risk after PPE with its band: eyes 3 × 4 = 12, which is High -
      // Unacceptable.
      assertEquals("12, High - Unacceptable", rating.getValueAt(2, 7));
      riskRating.setInhalationExposurePotentialAfterPPE(1);
      // Inhalation is H, which counts 3, so 1 × 3 = 3, which is Medium Low - Tolerable.
      assertEquals("3, Medium Low - Tolerable", rating.getValueAt(1, 7));

      // A generic assessment rates every route X.
      TestDatabase.<JComboBox<?>>field(form, "genericAssessment").setSelectedIndex(1);
      // Picking the second genericAssessment option sets every route to X, so ingestion now gives
      // 4 in rating row 3.
      assertEquals("X", TestDatabase.<TextField>field(form, "ingestionRating").getText());
      assertEquals("4", rating.getValueAt(3, 2));
   }
}
