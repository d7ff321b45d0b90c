package com.welrira.coshh;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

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
 * <p>
 * Below open() are the small database and component helpers the test classes share.
 */
final class TestDatabase
{
   /**
    * Read and set only inside the synchronized open().
    */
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

      // Derby reads derby.system.home when it boots, so the property must be set before the server
      // starts; the database files then land in the temporary folder.
      final File home = Files.createTempDirectory("coshh-test-db").toFile();
      System.setProperty("derby.system.home", home.getAbsolutePath());

      int port;
      // Port 0 lets the OS pick a free port. The socket closes at once so Derby can bind the same
      // port.
      try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("localhost")))
      {
         port = socket.getLocalPort();
      }

      // Start the network server as Application does, waiting until it answers a ping.
      final NetworkServerControl serverControl =
         new NetworkServerControl(InetAddress.getByName("localhost"), port);
      serverControl.start(null);
      SetupWizard.waitForDerbyServer(serverControl);

      // Order matters: connections close before the server stops, and the files are deleted only
      // after Derby has let them go. Each step swallows its exception so the later steps still
      // run.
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
      // OpenDefinitionFile reads the file named here, so it must be set first.
      Params.definitionFile = definition.getPath();
      Params.OpenDefinitionFile();

      Params.OpenDBConnections(true);
      // The schema is created over the connection just opened; checkVersion and
      // readParameterDetails need the tables and first rows it writes.
      SetupWizard.createDatabase(Params.db);
      DatabaseVersion.checkVersion();
      Params.readParameterDetails();

      Params.frame = new JFrame();
      Params.userID = "SYSTEM";
      Params.navigation = new Navigation();

      // Set last: if any step above throws, the next call runs the whole setup again.
      opened = true;
   }

//------------------------------------------------------------------------------

   /** Runs the insert with these values as its parameters. */
   static void insert(String sql, Object... values) throws Exception
   {
      PreparedStatement statement = Params.db.prepareStatement(sql);
      // JDBC parameters are numbered from 1.
      for (int i = 0; i < values.length; i++)
         statement.setObject(i + 1, values[i]);
      statement.executeUpdate();
      statement.close();
   }

   /** The count that the query gives for this ID. */
   static long count(String sql, long id) throws Exception
   {
      PreparedStatement statement = Params.db.prepareStatement(sql);
      statement.setLong(1, id);
      ResultSet resultSet = statement.executeQuery();
      // A count query always gives exactly one row.
      resultSet.next();
      long count = resultSet.getLong(1);
      // Closing the statement also closes its result set.
      statement.close();
      return count;
   }

//------------------------------------------------------------------------------

   /** The components of this type below the container, in layout order, not inside a skip. */
   static <T> List<T> all(Container container, Class<T> type, Class<?> skip)
   {
      List<T> found = new ArrayList<T>();
      for (Component component : container.getComponents())
      {
         // A matching component's children are not searched, and a skip container's contents are
         // left out.
         if (type.isInstance(component))
            found.add(type.cast(component));
         else if (component instanceof Container && (skip == null || !skip.isInstance(component)))
            found.addAll(all((Container)component, type, skip));
      }
      return found;
   }

   /** The first component of this type below the container, in layout order, or null. */
   static <T> T find(Container container, Class<T> type)
   {
      for (Component component : container.getComponents())
      {
         if (type.isInstance(component))
            return type.cast(component);
         if (component instanceof Container && find((Container)component, type) != null)
            return find((Container)component, type);
      }
      return null;
   }

   /** The content of the showing window (frame or dialog) with this title. */
   static Container window(String title)
   {
      // Only JFrame and JDialog windows are matched; the first showing one with the title wins.
      for (Window window : Window.getWindows())
         if (window.isShowing() && window instanceof JFrame && title.equals(((JFrame)window).getTitle()))
            return ((JFrame)window).getContentPane();
         else if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog)window).getTitle()))
            return ((JDialog)window).getContentPane();
      throw new AssertionError(title + " not showing");
   }

   /** The first button below the container with this text or tool tip. */
   static JButton button(Container container, String text)
   {
      for (JButton button : all(container, JButton.class, null))
         if (text.equals(button.getText()) || text.equals(button.getToolTipText()))
            return button;
      throw new AssertionError(text + " not found");
   }

   /** The item of the main menu bar's menu with these names. */
   static JMenuItem menuItem(String menuName, String itemName)
   {
      for (int i = 0; i < Params.navigation.getMenuBar().getMenuCount(); i++)
      {
         JMenu menu = Params.navigation.getMenuBar().getMenu(i);
         // The name test in the loop condition skips the items of every other menu.
         for (int j = 0; menu.getText().equals(menuName) && j < menu.getItemCount(); j++)
            if (menu.getItem(j) != null && menu.getItem(j).getText().equals(itemName))
               return menu.getItem(j);
      }
      throw new AssertionError(menuName + "|" + itemName + " not in the menus");
   }

   /** The value of the (private) field of this name in the owner. */
   @SuppressWarnings("unchecked")
   static <T> T field(Object owner, String name) throws Exception
   {
      // getDeclaredField looks only at the owner's own class; a field declared in a superclass
      // throws NoSuchFieldException.
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller.
      return (T)field.get(owner);
   }

   /** The row of the screen's table whose first column holds the value, or -1. */
   static int rowOf(JPanel screen, String value)
   {
      JTable table = find(screen, JTable.class);
      for (int row = 0; row < table.getRowCount(); row++)
         if (value.equals(table.getValueAt(row, 0)))
            return row;
      return -1;
   }

   /** Selects the row of the screen's table whose first column holds the value. */
   static void select(JPanel screen, String value)
   {
      int row = rowOf(screen, value);
      assertTrue(value + " not listed", row >= 0);
      find(screen, JTable.class).setRowSelectionInterval(row, row);
   }

//------------------------------------------------------------------------------

   private static void deleteTree(File file)
   {
      // listFiles returns null for a plain file. Children go first because a directory must be
      // empty before it can be deleted.
      File[] children = file.listFiles();
      if (children != null)
         for (File child : children)
            deleteTree(child);
      file.delete();
   }
}
