/*
 * Each test runs against the shared test database opened in setUp, with names and the hazard code
 * built from a nanosecond tag so its rows differ from those of earlier runs. setUp commits its
 * fixture rows (a substance, stage number 7, an assessor and a hazard statement with skin M,
 * inhalation H, eyes L and ingestion L), so tearDown's rollback does not remove them. tearDown
 * closes every frame but the main one and rolls back what is still uncommitted. The first test
 * calls tearDown itself between its phases, so each window is looked up by title only after the
 * previous phase's windows are gone.
 */
package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Chemical hazard assessments: an assessment is added through AssessmentDetails with a
 * hazard statement and a date, listed by Assessments, found through the Find window and deleted,
 * as Navigation and the details windows drive these classes (Navigation's commit is done here).
 * The form's fields are private, so they are reached by name.
 */
public class AssessmentsTest
{
   /** An error dialog would block; the timeout turns that into a failure. */
   @Rule
   public Timeout timeout = Timeout.seconds(120);

   /**
    * System.nanoTime as text; the substance name, hazard code, stage name, assessor and hazard
    * phrase are all built from it.
    */
   private String tag;
   private String substanceName;
   private String riskCode;
   /**
    * Kept so the tests can hand this hazard statement's key to showRiskPhrase and checkSIEICode.
    */
   private long riskPhraseID;

   @Before
   public void setUp() throws Exception
   {
      TestDatabase.open();
      tag = Long.toString(System.nanoTime());
      substanceName = "!Assessed " + tag;
      riskCode = "H" + tag;
      TestDatabase.insert("insert into tblSubstance (ID, Name) values (?, ?)",
         IDGenerator.getID("tblSubstance", "ID"), substanceName);
      TestDatabase.insert("insert into tblStage (ID, StageNumber, Name) values (?, ?, ?)",
         IDGenerator.getID("tblStage", "ID"), 7, "Stage " + tag);
      // UserID takes only the tag's last ten characters: a tag "123456789012345" gives
      // "6789012345".
      TestDatabase.insert("insert into tblUser (UserID, UserName) values (?, ?)",
         tag.substring(tag.length() - 10), "Assessor " + tag);
      riskPhraseID = IDGenerator.getID("tblRiskPhrase", "ID");
      // The four SIEI codes are the values hazardStatementOnlyRaisesTheSIEICodes checks the form
      // against.
      TestDatabase.insert("insert into tblRiskPhrase (ID, RiskCode, RiskPhrase, SkinCode, InhalationCode, EyesCode, IngestionCode)"
         + " values (?, ?, ?, 'M', 'H', 'L', 'L')", riskPhraseID, riskCode, "Harmful " + tag);
      Params.db.commit();
   }

   @After
   public void tearDown() throws Exception
   {
      // Params.frame is kept because it is shared by every test; any other frame, open or already
      // disposed, is disposed.
      for (Frame frame : Frame.getFrames())
         if (frame != Params.frame)
            frame.dispose();
      // Lets the windows' close handlers, which read the database, finish first.
      SwingUtilities.invokeAndWait(() -> {});
      // Undoes whatever the test left uncommitted; committed rows stay.
      Params.db.rollback();
   }

   /** Fills the mandatory fields of the form in the showing Assessment Details window. */
   private Assessment fillForm(Calendar date) throws Exception
   {
      // The Assessment Details window must already be showing, so add() has to be called before
      // this.
      Assessment form = TestDatabase.find(TestDatabase.window("Assessment Details"), Assessment.class);
      TestDatabase.<JComboBox<?>>field(form, "substance").setSelectedItem(substanceName);
      // Stage is chosen by its number as text, matching the StageNumber 7 inserted in setUp.
      TestDatabase.<JComboBox<?>>field(form, "stageNumber").setSelectedItem("7");
      TestDatabase.<JComboBox<?>>field(form, "assessedBy").setSelectedItem("Assessor " + tag);
      TestDatabase.<JDatePicker>field(form, "assessmentDate").setSelectedDate(date.getTime());
      return form;
   }

   @Test
   public void assessmentAddedWithHazardStatementIsListedFoundAndDeleted() throws Exception
   {
      Assessments screen = new Assessments();
      screen.init();
      AssessmentDetails details = new AssessmentDetails(screen);
      details.add();
      Calendar date = Calendar.getInstance();
      date.set(2021, Calendar.MARCH, 9);
      Assessment form = fillForm(date);
      // As the hazard statement picker reports a double-clicked row.
      TestDatabase.find(TestDatabase.window("Assessment Details"), AssessmentRiskPhrase.class)
         .showRiskPhrase(riskPhraseID, riskCode, "Harmful " + tag, "MHLL");
      // After saving, exactly one link row to the chosen hazard statement is expected.
      details.actionSave();
      // The key the save gave; assessmentWithoutAssessorIsRefused expects 0 when no save happened.
      long assessmentID = form.getAssessmentID();
      assertEquals(1, TestDatabase.count("select count(*) from tblAssessmentRiskPhrase where AssessmentID = ?", assessmentID));
      JTable table = TestDatabase.find(screen, JTable.class);
      // Every row is scanned, since the list may hold other assessments too; column 0 holds the
      // substance name.
      boolean listed = false;
      for (int row = 0; row < table.getRowCount(); row++)
         listed |= substanceName.equals(table.getValueAt(row, 0));
      assertTrue(substanceName + " not listed", listed);
      // Closes this details window so that window("Assessment Details") below finds the one the
      // search opens.
      tearDown();

      // Find by hazard code and the date typed as the screens show it; the one match opens.
      screen.find();
      AssessmentSearch search = TestDatabase.find(TestDatabase.window("Find Assessment(s)"), AssessmentSearch.class);
      TestDatabase.<JComboBox<?>>field(search, "riskCode").setSelectedItem(riskCode);
      // The date is typed as text in the day, short month, year form the screens show, not set as
      // a Date.
      TestDatabase.<TextField>field(search, "assessmentDate").setText("09-Mar-2021");
      TestDatabase.button(TestDatabase.window("Find Assessment(s)"), "Ok").doClick();
      // The hazard code plus date must narrow the list to this one assessment, and that single
      // match's details window is expected to open.
      assertEquals(1, table.getRowCount());
      assertEquals(substanceName, table.getValueAt(0, 0));
      // assertEquals(Object, Object) boxes 7 as an Integer, so the cell must hold an Integer, not
      // a Long or a String.
      assertEquals(7, table.getValueAt(0, 1));
      assertEquals(assessmentID, TestDatabase.find(TestDatabase.window("Assessment Details"), Assessment.class).getAssessmentID());
      tearDown();

      // delete acts on the selected row, so row 0 is selected first; the commit that follows does
      // Navigation's part.
      table.setRowSelectionInterval(0, 0);
      screen.delete();
      Params.db.commit();
      assertEquals(0, TestDatabase.count("select count(*) from tblAssessment where ID = ?", assessmentID));
      // The delete must take the assessment's hazard statement links with it.
      assertEquals(0, TestDatabase.count("select count(*) from tblAssessmentRiskPhrase where AssessmentID = ?", assessmentID));
   }

   @Test
   public void hazardStatementOnlyRaisesTheSIEICodes() throws Exception
   {
      new AssessmentDetails(new Assessments()).add();
      Assessment form = fillForm(Calendar.getInstance());
      // The skin code is set to X first; the test expects X to stay while the other three take the
      // statement's H, L and L.
      TestDatabase.<JComboBox<?>>field(form, "skinCode").setSelectedItem("X");
      form.checkSIEICode(riskPhraseID);
      assertEquals("X", form.getSkinCode());
      assertEquals("H", form.getInhalationCode());
      assertEquals("L", form.getEyesCode());
      assertEquals("L", form.getIngestionCode());
   }

   @Test
   public void assessmentWithoutAssessorIsRefused() throws Exception
   {
      AssessmentDetails details = new AssessmentDetails(new Assessments());
      details.add();
      Assessment form = fillForm(Calendar.getInstance());
      // Index 0 is taken as the empty assessor entry; saving must then throw with this exact
      // message.
      TestDatabase.<JComboBox<?>>field(form, "assessedBy").setSelectedIndex(0);
      try
      {
         details.actionSave();
         fail("saved an assessment without an assessor");
      }
      catch (Exception e)
      {
         assertEquals("Select an assessor", e.getMessage());
      }
      // A refused save leaves the form's ID at 0.
      assertEquals(0, form.getAssessmentID());
   }

   @Test
   public void dateFieldIsWideEnoughForItsDate() throws Exception
   {
      // A text font wider than the default, as a desktop may have.
      Object font = UIManager.get("TextField.font");
      // Swing components read UIManager defaults as they are built, so the wider font applies to
      // the window built in add(), and the old value is put back in finally so later tests get the
      // default.
      UIManager.put("TextField.font", new FontUIResource("Dialog", Font.PLAIN, 16));
      try
      {
         new AssessmentDetails(new Assessments()).add();
      }
      finally
      {
         UIManager.put("TextField.font", font);
      }
      Calendar date = Calendar.getInstance();
      date.set(2026, Calendar.DECEMBER, 12);
      Assessment form = fillForm(date);
      // validate lays the window out so the text field has its real width before it is measured.
      TestDatabase.window("Assessment Details").validate();
      JTextField text = TestDatabase.find(TestDatabase.<JDatePicker>field(form, "assessmentDate"), JTextField.class);
      Insets insets = text.getInsets();
      assertEquals("12-Dec-2026", text.getText());
      // Usable width is the field width less left and right insets; e.g. 100 wide with insets of 2
      // and 2 leaves 96, which must exceed the rendered width of the date text in the field's own
      // font.
      assertTrue(text.getWidth() - insets.left - insets.right > text.getFontMetrics(text.getFont()).stringWidth(text.getText()));
   }
}
