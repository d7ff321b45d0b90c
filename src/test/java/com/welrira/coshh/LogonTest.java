/*
 * Tests Logon against the test database that setUp opens, with a user type and a user made fresh
 * for each test. That user's password "secret" is stored as typed, so logon goes through
 * passwordMatches' plain comparison until changePassword stores a hash. The sessions helper counts
 * the user's tblUserActivity rows, to show that logon adds a session and logoutUser removes it.
 * tearDown puts back the Params user fields that other test classes rely on.
 */
package com.welrira.coshh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Logon against tblUser, the session row in tblUserActivity, and the password change.
 */
public class LogonTest
{
   private String userID;
   private int userTypeID;

   @Before
   public void setUp() throws Exception
   {
      TestDatabase.open();
      // Set before each test so that a refused logon can be shown to leave Params.userID
      // unchanged.
      Params.userID = "SYSTEM";
      // Keeps IDs apart between runs: a remainder of 67890123 gives user ID "LT67890123", ten
      // characters, and type ID 890123 + 1000000 = 1890123.
      long unique = System.nanoTime() % 100000000L;
      userID = "LT" + unique;
      userTypeID = (int)(unique % 1000000) + 1000000;
      PreparedStatement type = Params.db.prepareStatement("insert into tblUserType (ID, Name) values (?, ?)");
      type.setInt(1, userTypeID);
      type.setString(2, "Logon test " + unique);
      type.executeUpdate();
      type.close();
      PreparedStatement user = Params.db.prepareStatement("insert into tblUser (UserID, UserName, Password, UserTypeID) values (?, ?, ?, ?)");
      user.setString(1, userID);
      user.setString(2, "Logon Tester");
      // Plain text, not hashPassword's "salt:hash" form, so it is compared as it stands.
      user.setString(3, "secret");
      user.setInt(4, userTypeID);
      user.executeUpdate();
      user.close();
      Params.db.commit();
   }

   @After
   public void tearDown()
   {
      // Other test classes share the JVM and run as SYSTEM
      Params.userID = "SYSTEM";
      Params.userTypeID = 0;
   }

   private int sessions() throws Exception
   {
      PreparedStatement query = Params.db.prepareStatement("select count(*) from tblUserActivity where UserID = ?");
      query.setString(1, userID);
      ResultSet resultSet = query.executeQuery();
      // count(*) returns one row even when there are no sessions.
      resultSet.next();
      int count = resultSet.getInt(1);
      query.close();
      return count;
   }

   @Test
   public void logonWithTheRightPasswordRecordsTheSessionAndLogoutRemovesIt() throws Exception
   {
      Logon logon = new Logon(Params.frame);
      assertTrue(logon.logon(userID, "secret"));
      assertEquals(userID, Params.userID);
      assertEquals(userID, logon.getUserID());
      assertEquals(userTypeID, Params.userTypeID);
      assertEquals("Logon Tester", Params.userName);
      assertEquals(1, sessions());

      logon.logoutUser(userID);
      assertEquals(0, sessions());
   }

   @Test
   public void logonRefusesAWrongPasswordAndAnEmptyUserID() throws Exception
   {
      Logon logon = new Logon(Params.frame);
      assertFalse(logon.logon(userID, "wrong"));
      assertFalse(logon.logon("", "secret"));
      assertEquals("SYSTEM", Params.userID);
      assertEquals(0, sessions());
   }

   @Test
   public void changePasswordRefusesAWrongOldPassword() throws Exception
   {
      Logon logon = new Logon(Params.frame);
      // Refused on the old password alone; the logon that follows shows "secret" is still stored.
      assertFalse(logon.changePassword(userID, "wrong", "newer", "newer"));
      assertTrue(logon.logon(userID, "secret"));
      logon.logoutUser(userID);

      assertTrue(logon.changePassword(userID, "secret", "newer", "newer"));
      PreparedStatement query = Params.db.prepareStatement("select Password from tblUser where UserID = ?");
      query.setString(1, userID);
      ResultSet resultSet = query.executeQuery();
      resultSet.next();
      // The stored value is now a hash, which only "newer" matches.
      assertFalse(resultSet.getString(1).equals("newer"));
      query.close();
      assertFalse(logon.logon(userID, "secret"));
      assertTrue(logon.logon(userID, "newer"));
      logon.logoutUser(userID);
   }
}
