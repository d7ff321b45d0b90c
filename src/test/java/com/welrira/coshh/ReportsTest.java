package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Jobs 3, 23, 24 and 26: the listed assessments' report, the advice report's images and the
 * update check's FTP listing. Reports run through CrystalReport into the report stand-in and show
 * in ReportViewerFrame; the update check's host is fixed, so ReleaseNumber is never called here
 * and ReleaseFTP is pointed at a loopback server of the test's own.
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
      for (Frame frame : Frame.getFrames())
         if (frame != Params.frame)
            frame.dispose();
      // The report images are temporary files of the program (deleted at its exit).
      for (File file : Params.tempFiles)
         file.delete();
      Params.tempFiles.clear();
      Params.db.rollback();
   }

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
      long id = IDGenerator.getID("tblAssessment", "ID");
      TestDatabase.insert("insert into tblAssessment (ID, SubstanceID, StageID, UserID, ApprovedForUse, SkinCode) values (?, ?, ?, 'SYSTEM', 'T', 'H')",
         id, substanceID, stageID);
      return id;
   }

   /** The text of the showing report preview window. */
   private static String preview()
   {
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
      assessment(substanceID + 1000000, stageID);
      Params.db.commit();

      // The filter the Find window gives for one substance.
      Assessments screen = new Assessments();
      screen.init();
      screen.assessmentSearch(" where tblAssessment.SubstanceID = " + substanceID);
      screen.printPreview();

      Matcher reportID = Pattern.compile("ReportID = (\\d+)").matcher(preview());
      assertTrue(reportID.find());
      List<String> listed = strings("select AssessmentID from tblAssessmentReport where ReportID = ? order by AssessmentID",
         Long.parseLong(reportID.group(1)));
      assertEquals(List.of(Long.toString(first), Long.toString(second)), listed);
   }

   @Test
   public void adviceReportWritesItsImagesAndStoresTheirPaths() throws Exception
   {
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
      assertTrue(symbol.length() > 0 && pictogram.length() > 0);
      assertEquals(List.of(symbol.getPath()), strings("select HazardSymbolReportFile from tblAssessmentHazardSymbol where AssessmentID = ?", assessmentID));
      assertEquals(List.of(pictogram.getPath()), strings("select PictogramReportFile from tblPPEPictogram where PPEID = ?", ppeID));
      assertTrue(preview().contains("AssessmenID = " + assessmentID));
   }

   @Test
   public void releaseFtpListsTheReleaseFolders() throws Exception
   {
      // ReleaseFTP connects on the FTP port itself, so the server takes port 21 on a loopback
      // address of its own.
      File root = Files.createTempDirectory("coshh-test-ftp").toFile();
      new File(root, "COSHH/3").mkdirs();
      new File(root, "COSHH/5").mkdirs();
      new File(root, "COSHH/notes.txt").createNewFile();
      FtpServerFactory serverFactory = new FtpServerFactory();
      ListenerFactory listenerFactory = new ListenerFactory();
      listenerFactory.setServerAddress("127.0.0.21");
      listenerFactory.setPort(21);
      serverFactory.addListener("default", listenerFactory.createListener());
      BaseUser user = new BaseUser();
      user.setName("release");
      user.setPassword("secret");
      user.setHomeDirectory(root.getPath());
      serverFactory.getUserManager().save(user);
      FtpServer server = serverFactory.createServer();
      server.start();
      try
      {
         ReleaseFTP ftp = new ReleaseFTP("127.0.0.21", "release", "secret");
         ftp.setDir("COSHH");
         List<String> folders = new ArrayList<String>();
         for (Enumeration<?> e = ftp.listFiles(); e.hasMoreElements(); )
         {
            FtpFile file = (FtpFile)e.nextElement();
            if (file.isDirectory())
               folders.add(file.getFilename());
         }
         ftp.disconnect();
         folders.sort(null);
         assertEquals(List.of("3", "5"), folders);
      }
      finally
      {
         server.stop();
         for (String name : new String[] {"COSHH/3", "COSHH/5", "COSHH/notes.txt", "COSHH", ""})
            new File(root, name).delete();
      }

      // No server: the FtpException on which ReleaseNumber skips the check quietly.
      try
      {
         new ReleaseFTP("127.0.0.21", "release", "secret");
         fail("connected without a server");
      }
      catch (FtpException expected)
      {
      }
   }
}
