/*
 * Checks two library rules. SQLStringFormat must double every single quote, so a name with quotes
 * and SQL-like text stays one literal; an in-memory Derby database confirms this by returning the
 * name unchanged. SaveOutput must send System.out and System.err into the given file between start
 * and stop, and stop must put back the streams that were in place before.
 */
package com.welrira.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library rules that the screens rest on: quoting in SQL text and the /log= output file.
 */
public class UtilsTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @Test
   public void sqlStringFormatKeepsANameWithQuotesOneLiteral() throws Exception
   {
      String name = "O'Brien's x' or '1'='1";
      assertEquals("O''Brien''s x'' or ''1''=''1", StringManager.SQLStringFormat(name));

      // Derby in-memory database, created on first use. "values" returns a one-row result without
      // any table.
      Connection connection = DriverManager.getConnection("jdbc:derby:memory:utilsTest;create=true");
      ResultSet result = connection.createStatement().executeQuery(
            "values '" + StringManager.SQLStringFormat(name) + "'");
      assertTrue(result.next());
      // The whole text comes back as the name, so no quote ended the literal early.
      assertEquals(name, result.getString(1));
      connection.close();
   }

   @Test
   public void saveOutputSendsOutAndErrToTheFileUntilStopped() throws Exception
   {
      PrintStream out = System.out;
      PrintStream err = System.err;
      File log = new File(folder.getRoot(), "COSHHLog.txt");

      SaveOutput.start(log.getPath());
      System.out.println("to the log");
      System.err.println("error to the log");
      SaveOutput.stop();

      // assertSame: stop restores the very stream objects held before start.
      assertSame(out, System.out);
      assertSame(err, System.err);
      // Lines from both streams are in the file once stop has returned.
      String text = new String(Files.readAllBytes(log.toPath()));
      assertTrue(text.contains("to the log"));
      assertTrue(text.contains("error to the log"));
   }
}
