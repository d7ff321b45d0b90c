/*
 * Tests that drive the user-type, user, menu-access, shortcut and system-parameter screens through
 * init, add, cell edits and save, then check the database, the logon or the rebuilt menu bar. Each
 * test starts on the opened test database as SYSTEM. All tests share the static Params state, so
 * tearDown rolls back uncommitted work and restores the user, user type, parameters and menu bar.
 * A test commits explicitly where a later screen or logon must see saved rows.
 */
package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The security screens, menu shortcuts and system configuration, driven through
 * the screens' public methods as Navigation calls them; Navigation's commit is done here.
 */
public class SecurityScreensTest
{
   @Before
   public void setUp() throws Exception
   {
      TestDatabase.open();
      Params.userID = "SYSTEM";
   }

   @After
   public void tearDown() throws Exception
   {
      // Only uncommitted work is undone; rows a test committed stay in the database.
      Params.db.rollback();
      Params.userID = "SYSTEM";
      Params.userTypeID = 0;
      // Rereading parameters undoes a changed date delimiter, and the menu bar is rebuilt for the
      // restored user type 0.
      Params.readParameterDetails();
      Params.navigation.createMenuBar();
   }

   /** Sets a cell as the user would, after the edit that add() starts later on the event thread. */
   private static void set(JPanel screen, Object value, int row, int column) throws Exception
   {
      JTable table = TestDatabase.find(screen, JTable.class);
      // invokeAndWait blocks until the event thread has run this. Cancelling, not stopping, the
      // pending editor discards its value so it cannot overwrite the one written here.
      SwingUtilities.invokeAndWait(() -> {
         if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
         table.setValueAt(value, row, column);
      });
   }

   private static int rowOf(JPanel screen, String path)
   {
      JTable table = TestDatabase.find(screen, JTable.class);
      // Each row is checked in column 1, then column 0, and the first match wins; a missing path
      // fails the test with the path named.
      for (int row = 0; row < table.getRowCount(); row++)
         if (path.equals(table.getValueAt(row, 1)) || path.equals(table.getValueAt(row, 0)))
            return row;
      throw new AssertionError(path + " not listed");
   }

   @Test
   public void menuAccessOfTheUsersTypeEnablesOnlyTheGrantedItemsAfterLogon() throws Exception
   {
      // The remainder keeps up to eight digits, for example user ID "S12345678", so committed rows
      // from earlier runs do not clash.
      String unique = Long.toString(System.nanoTime() % 100000000L);
      String typeName = "Clerk " + unique;
      String userID = "S" + unique;

      UserType userTypes = new UserType();
      userTypes.init();
      userTypes.add();
      set(userTypes, typeName, TestDatabase.find(userTypes, JTable.class).getSelectedRow(), 0);
      userTypes.save();
      // Committed so the users screen and the later logon can see the new type.
      Params.db.commit();

      UserDetails users = new UserDetails();
      users.init();
      users.add();
      int row = TestDatabase.find(users, JTable.class).getSelectedRow();
      set(users, userID, row, 0);
      set(users, "Menu Tester", row, 1);
      set(users, "pw", row, 2);
      set(users, typeName, row, 3);
      users.save();
      Params.db.commit();

      // The password is stored hashed and not shown again; a save that leaves it blank keeps it
      PreparedStatement query = Params.db.prepareStatement("select Password from tblUser where UserID = ?");
      query.setString(1, userID);
      ResultSet resultSet = query.executeQuery();
      resultSet.next();
      // Only the stored value's length is checked; it is not the plain "pw".
      assertEquals(45, resultSet.getString(1).length());
      query.close();
      UserDetails again = new UserDetails();
      again.init();
      int savedRow = rowOf(again, userID);
      // The reloaded screen shows a blank password, so this save, which changes only the name,
      // exercises the keep-blank path.
      assertEquals("", TestDatabase.find(again, JTable.class).getValueAt(savedRow, 2));
      set(again, "Menu Tester 2", savedRow, 1);
      again.save();
      Params.db.commit();

      MenuAccess menuAccess = new MenuAccess();
      menuAccess.init();
      // The type is chosen before the tick is set, so the save applies to that type.
      TestDatabase.find(menuAccess, JComboBox.class).setSelectedItem(typeName);
      set(menuAccess, Boolean.TRUE, rowOf(menuAccess, "Reports|Process recipe"), 0);
      menuAccess.save();
      Params.db.commit();

      Logon logon = new Logon(Params.frame);
      assertTrue(logon.logon(userID, "pw"));
      try
      {
         // Rebuilt after logon so that the items are enabled by the new user's type.
         Params.navigation.createMenuBar();
         assertTrue(TestDatabase.menuItem("Reports", "Process recipe").isEnabled());
         // This item was not granted, so it stays disabled.
         assertFalse(TestDatabase.menuItem("Reports", "Substance hazard").isEnabled());
      }
      finally
      {
         // In finally so a failed assertion still logs the user out.
         logon.logoutUser(userID);
      }
   }

   @Test
   public void aUserWithoutAUserIDIsRefused() throws Exception
   {
      UserDetails users = new UserDetails();
      users.init();
      // Only the name is set; the user ID column stays empty.
      users.add();
      set(users, "No ID", TestDatabase.find(users, JTable.class).getSelectedRow(), 1);
      try
      {
         users.save();
         fail("saved a user without a user ID");
      }
      catch (Exception e)
      {
         assertEquals("Please enter a user ID", e.getMessage());
      }
   }

   @Test
   public void savedShortcutIsOnTheRebuiltMenu() throws Exception
   {
      MenuAccelerators shortcuts = new MenuAccelerators();
      shortcuts.init();
      set(shortcuts, "Ctrl+Shift+Q", rowOf(shortcuts, "Reports|Process recipe"), 1);
      shortcuts.save();
      // "Ctrl+Shift+Q" must become Q with both the Ctrl and Shift masks.
      assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
         TestDatabase.menuItem("Reports", "Process recipe").getAccelerator());
      // The rebuilt bar must also be the one installed on the frame.
      assertEquals(Params.navigation.getMenuBar(), Params.frame.getJMenuBar());
   }

   @Test
   public void systemParametersSavedAreReadBackAndAnEmptyDelimiterIsRefused() throws Exception
   {
      ParameterDetails parameters = new ParameterDetails();
      parameters.init();
      // The new delimiter always differs from the current one: '/' becomes '.', and anything else
      // becomes '/', so modified() turns true.
      char delimiter = Params.dateDelimiter == '/' ? '.' : '/';
      parameters.dateDelimiter.setText("" + delimiter);
      assertTrue(parameters.modified());
      parameters.save();
      assertEquals(delimiter, Params.dateDelimiter);
      assertFalse(parameters.modified());

      // An empty field gives zero characters, which save refuses with this message.
      parameters.dateDelimiter.setText("");
      try
      {
         parameters.save();
         fail("saved an empty date delimiter");
      }
      catch (Exception e)
      {
         assertEquals("Please enter one character for the date delimiter", e.getMessage());
      }
   }
}
