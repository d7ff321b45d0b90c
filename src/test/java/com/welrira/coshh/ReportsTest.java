/*
 * Each test gets a new CrystalReport in Params and reads the report's parameters from the text of
 * the showing ReportViewerFrame, through preview. tearDown closes every window but the main one,
 * deletes the report images listed in Params.tempFiles and rolls back. The first two tests commit
 * their rows, so those remain after the rollback; the menu report tests do not commit, so their
 * rows and their change to parameter row 1 are undone. Each report test looks for lines such as
 * "SubstanceID = n" in the preview text.
 */
package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The listed assessments' report, the advice report's images, the
 * process recipe and substance hazard reports from the Reports menu, and the update check with no
 * server to reach. Reports run through CrystalReport into the report stand-in and show in
 * ReportViewerFrame.
 */
public class ReportsTest
{
   /** An error dialog would block; the timeout turns that into a failure. */
   @Rule
   public Timeout timeout = Timeout.seconds(120);

   @Before
   public void setUp() throws Exception
   {
      TestDatabase.open();
      Params.crystalReport = new CrystalReport();
   }

   @After
   public void tearDown() throws Exception
   {
      // Window.getWindows also returns dialogs, so report dialogs close as well as frames.
      for (Window window : Window.getWindows())
         if (window != Params.frame)
            window.dispose();
      // The report images are temporary files of the program (deleted at its exit).
      for (File file : Params.tempFiles)
         file.delete();
      // Cleared after the deletes so no later test tries to delete the same files.
      Params.tempFiles.clear();
      Params.db.rollback();
   }

   /**
    * All rows of the first column as text, in the query's order; unlike the reads in
    * DatabaseMenuTest, it does not commit.
    */
   private static List<String> strings(String sql, long key) throws Exception
   {
      PreparedStatement statement = Params.db.prepareStatement(sql);
      statement.setLong(1, key);
      ResultSet resultSet = statement.executeQuery();
      List<String> values = new ArrayList<String>();
      while (resultSet.next())
         values.add(resultSet.getString(1));
      statement.close();
      return values;
   }

   private static long assessment(long substanceID, long stageID) throws Exception
   {
      // Each assessment is made approved, by user SYSTEM, with skin code H, on the given substance
      // and stage.
      long id = IDGenerator.getID("tblAssessment", "ID");
      TestDatabase.insert("insert into tblAssessment (ID, SubstanceID, StageID, UserID, ApprovedForUse, SkinCode) values (?, ?, ?, 'SYSTEM', 'T', 'H')",
         id, substanceID, stageID);
      return id;
   }

   /** The text of the showing report preview window. */
   private static String preview()
   {
      // Only a showing viewer counts; its content pane's first component is a scroll pane whose
      // view is the report text area.
      for (Frame frame : Frame.getFrames())
         if (frame instanceof ReportViewerFrame && frame.isShowing())
            return ((JTextArea)((JScrollPane)((ReportViewerFrame)frame).getContentPane().getComponent(0)).getViewport().getView()).getText();
      throw new AssertionError("No report preview showing");
   }

   @Test
   public void previewOfListedAssessmentsStoresTheirIDsUnderTheReportID() throws Exception
   {
      long substanceID = IDGenerator.getID("tblSubstance", "ID");
      TestDatabase.insert("insert into tblSubstance (ID, Name) values (?, ?)", substanceID, "!Report substance " + System.nanoTime());
      long stageID = IDGenerator.getID("tblStage", "ID");
      TestDatabase.insert("insert into tblStage (ID, Name, StageNumber) values (?, 'Report stage', 1)", stageID);
      long first = assessment(substanceID, stageID);
      long second = assessment(substanceID, stageID);
      // A third assessment on another substance key (42 gives 1000042), which must not be stored
      // under the report.
      assessment(substanceID + 1000000, stageID);
      Params.db.commit();

      // The filter the Find window gives for one substance.
      Assessments screen = new Assessments();
      screen.init();
      // The where clause is raw SQL text with the substance key joined in.
      screen.assessmentSearch(" where tblAssessment.SubstanceID = " + substanceID);
      screen.printPreview();

      // find takes the first "ReportID = digits" in the preview; group(1) is the digits alone.
      Matcher reportID = Pattern.compile("ReportID = (\\d+)").matcher(preview());
      assertTrue(reportID.find());
      List<String> listed = strings("select AssessmentID from tblAssessmentReport where ReportID = ? order by AssessmentID",
         Long.parseLong(reportID.group(1)));
      // Ordered by AssessmentID so the comparison does not rest on row order; values are strings
      // because strings() uses getString.
      assertEquals(List.of(Long.toString(first), Long.toString(second)), listed);
   }

   @Test
   public void adviceReportWritesItsImagesAndStoresTheirPaths() throws Exception
   {
      // Substance and stage 0, as the report call below passes 0 for both.
      long assessmentID = assessment(0, 0);
      TestDatabase.insert("insert into tblAssessmentHazardSymbol (AssessmentID, ID, HazardSymbolFile) values (?, 1, 'corrosive.jpg')", assessmentID);
      long ppeID = IDGenerator.getID("tblPPE", "ID");
      TestDatabase.insert("insert into tblPPEPictogram (PPEID, ElementName, ID, PictogramFile) values (?, 'H2', 1, 'gloves.jpg')", ppeID);
      Params.db.commit();

      Params.crystalReport.runAdviceReport(0, "Substance", 0, "1", "Stage", (int)assessmentID, "H", "", "", "", "",
         "Workplace", "Activity", "Gloves", "", "", "", "Nitrile", (int)ppeID, "H2", 0, "", 0, "", 0, "",
         true, false, false, false, false, CrystalReport.PREVIEW_REPORT, "");

      File symbol = new File(System.getProperty("user.dir") + File.separator + Params.reportDirectory, "corrosive.jpg");
      File pictogram = new File(System.getProperty("user.dir") + File.separator + Params.reportDirectory, "gloves.jpg");
      // File.length is 0 for a missing file, so this checks both images were written and are not
      // empty.
      assertTrue(symbol.length() > 0 && pictogram.length() > 0);
      // The stored path is the same report-directory path the files were written to.
      assertEquals(List.of(symbol.getPath()), strings("select HazardSymbolReportFile from tblAssessmentHazardSymbol where AssessmentID = ?", assessmentID));
      assertEquals(List.of(pictogram.getPath()), strings("select PictogramReportFile from tblPPEPictogram where PPEID = ?", ppeID));
      // The preview carries the assessment key under the parameter name exactly as written here.
      assertTrue(preview().contains("AssessmenID = " + assessmentID));
   }

   /** Opens the report's dialog from the Reports menu, picks the substance and presses Print. */
   private static String reportFromMenu(String item, String title, String substance) throws Exception
   {
      // The three steps run as one task on the event dispatch thread, and invokeAndWait returns
      // only after it ends, so preview() then finds the viewer.
      SwingUtilities.invokeAndWait(() -> {
         TestDatabase.menuItem("Reports", item).doClick();
         // The first JComboBox found in the dialog is taken to be the substance picker.
         TestDatabase.find(TestDatabase.window(title), JComboBox.class).setSelectedItem(substance);
         TestDatabase.button(TestDatabase.window(title), "Print").doClick();
      });
      return preview();
   }

   @Test
   public void processRecipeReportGetsTheSubstanceAndTheProcessParameters() throws Exception
   {
      String name = "!Recipe substance " + System.nanoTime();
      long substanceID = IDGenerator.getID("tblSubstance", "ID");
      TestDatabase.insert("insert into tblSubstance (ID, Name) values (?, ?)", substanceID, name);
      long workplaceID = IDGenerator.getID("tblWorkplace", "ID");
      TestDatabase.insert("insert into tblWorkplace (ID, Name) values (?, 'Process')", workplaceID);
      long workplaceActivityID = IDGenerator.getID("tblWorkplaceActivity", "ID");
      TestDatabase.insert("insert into tblWorkplaceActivity (ID, WorkplaceID, ActivityID) values (?, ?, 0)", workplaceActivityID, workplaceID);
      TestDatabase.insert("insert into tblSubstanceWorkplaceActivity (SubstanceID, WorkplaceActivityID) values (?, ?)", substanceID, workplaceActivityID);
      // 77 is a value checked literally below; the update is not committed, so tearDown's rollback
      // restores the parameters.
      TestDatabase.insert("update tblParameters set ProcessWorkplaceID = ?, FinalStageID = 77 where ID = 1", workplaceID);

      String report = reportFromMenu("Process recipe", "Process Recipe Report", name);
      // The trailing "\n" keeps, for example, key 12 from matching a line holding 123.
      assertTrue(report, report.contains("SubstanceID = " + substanceID + "\n"));
      assertTrue(report, report.contains("ActivitySubstanceID = " + substanceID + "\n"));
      assertTrue(report, report.contains("ProcessWorkplaceID = " + workplaceID + "\n"));
      assertTrue(report, report.contains("FinalStageID = 77\n"));
   }

   @Test
   public void substanceHazardReportGetsTheSubstanceAndTheFinalStage() throws Exception
   {
      String name = "!Hazard substance " + System.nanoTime();
      long substanceID = IDGenerator.getID("tblSubstance", "ID");
      TestDatabase.insert("insert into tblSubstance (ID, Name) values (?, ?)", substanceID, name);
      // 78, unlike the 77 of the recipe test, so a value left from that test would not pass here.
      TestDatabase.insert("update tblParameters set FinalStageID = 78 where ID = 1");

      String report = reportFromMenu("Substance hazard", "Substance Hazard Report", name);
      assertTrue(report, report.contains("SubstanceID = " + substanceID + "\n"));
      assertTrue(report, report.contains("FinalStageID = 78\n"));
   }

   @Test
   public void updateCheckWithoutAServerReturnsQuietly() throws Exception
   {
      // A dialog would block the check; the timeout turns that into a failure.
      ReleaseNumber.checkNumber();
      // The window's class name is the failure message, so a failure names the dialog that showed.
      for (Window window : Window.getWindows())
         assertFalse(window.getClass().getName(), window instanceof JDialog && window.isShowing());
   }
}
