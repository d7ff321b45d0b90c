package com.welrira.coshh;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Test base: one Internal (Derby) database per JVM, shared by every test class.
 * <p>
 * open() starts the Derby network server the way Application does, on a free port, with a new
 * temporary folder as derby.system.home; writes a definition file for it into that folder through
 * the setup wizard's own code and reads it with Params.OpenDefinitionFile(); opens the connections
 * with OpenDBConnections(true); creates the schema and first rows with SetupWizard.createDatabase;
 * runs DatabaseVersion.checkVersion() and Params.readParameterDetails(); then sets Params.frame,
 * Params.userID = "SYSTEM" and Params.navigation = new Navigation().
 * <p>
 * Tables are never emptied: tests must not assume empty tables and should use unique names. Only
 * the temporary folder is written to (and removed at exit); nothing in the working directory or
 * the user's home is touched.
 */
final class TestDatabase
{
   private static boolean opened = false;

   private TestDatabase()
   {
   }

//------------------------------------------------------------------------------

   /**
    * Opens the shared test database. Idempotent: later calls in the same JVM return at once.
    */
   static synchronized void open() throws Exception
   {
      if (opened)
         return;

      final File home = Files.createTempDirectory("coshh-test-db").toFile();
      System.setProperty("derby.system.home", home.getAbsolutePath());

      int port;
      try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("localhost")))
      {
         port = socket.getLocalPort();
      }

      // Start the network server as Application does, waiting until it answers a ping.
      final NetworkServerControl serverControl =
         new NetworkServerControl(InetAddress.getByName("localhost"), port);
      serverControl.start(null);
      SetupWizard.waitForDerbyServer(serverControl);

      Runtime.getRuntime().addShutdownHook(new Thread()
      {
         public void run()
         {
            try { Params.CloseDBConnections(); } catch (Exception e) { }
            try { serverControl.shutdown(); } catch (Exception e) { }
            deleteTree(home);
         }
      });

      // Set Params as the definition file does.
      File definition = new File(home, "test.def");
      SetupWizard.writeDefinitionFile(definition.getPath(), "DERBY", "localhost",
         Integer.toString(port), "TestDatabase", "APP", "APP", "Test");
      Params.definitionFile = definition.getPath();
      Params.OpenDefinitionFile();

      Params.OpenDBConnections(true);
      SetupWizard.createDatabase(Params.db);
      DatabaseVersion.checkVersion();
      Params.readParameterDetails();

      Params.frame = new JFrame();
      Params.userID = "SYSTEM";
      Params.navigation = new Navigation();

      opened = true;
   }

//------------------------------------------------------------------------------

   private static void deleteTree(File file)
   {
      File[] children = file.listFiles();
      if (children != null)
         for (File child : children)
            deleteTree(child);
      file.delete();
   }
}
