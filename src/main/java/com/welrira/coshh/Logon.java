package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * Logs a user on against tblUser (UserID, UserName, Password, UserTypeID), or as the built-in
 * system administrator, and records the session in tblUserActivity (UserID, Logon) until
 * logoutUser removes it. Also changes the logged-on user's password. tblUser keeps a salted hash
 * of each password (hashPassword), not the password itself.
 */
public class Logon
{
  private JFrame parentFrame;
  private EscapeDialog dialog;
  private int result = 0;                 // 1 once a logon has succeeded
  private String userID = "";             // The user logged on by this object
  private Timestamp logonTime = null;     // tblUserActivity.Logon of that session
  private String message = "";            // Why the last logon or password change was refused

  //----------------------------------------------------------------------------
  public Logon(JFrame parentFrame)
  {
    this.parentFrame = parentFrame;
  }

  //----------------------------------------------------------------------------
  // Shows the modal logon dialog and blocks until it closes. Returns 1 when a user has logged on,
  // 0 when the dialog was cancelled or closed.
  public int logonUser()
  {
    final TextField userIDField = new TextField(10);
    final JPasswordField passwordField = new JPasswordField(10);
    JButton okay = new JButton("OK");
    JButton cancel = new JButton("Cancel");

    result = 0;
    dialog = new EscapeDialog(parentFrame, Params.applicationTitle + " - Logon", true);
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        userIDField.requestFocus();
      }
    });

    okay.setPreferredSize(new Dimension(85, 25));
    okay.setMnemonic('O');
    okay.setToolTipText("Logon");
    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(logon(userIDField.getText(), new String(passwordField.getPassword())))
        {
          result = 1;
          dialog.dispose();
        }
        else
        {
          // The dialog stays open for another try
          JOptionPane.showMessageDialog(dialog, message, Params.applicationTitle + " - Logon", JOptionPane.ERROR_MESSAGE);
          passwordField.setText("");
          if(userIDField.getText().trim().equals(""))
            userIDField.requestFocus();
          else
            passwordField.requestFocus();
        }
      }
    });
    cancel.setPreferredSize(new Dimension(85, 25));
    cancel.setMnemonic('C');
    cancel.setToolTipText("Cancel the logon");
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dialog.dispose();
      }
    });

    JPanel fieldPanel = new JPanel(new GridLayout(2, 2, 5, 5));
    fieldPanel.add(new JLabel("User ID:"));
    fieldPanel.add(userIDField);
    fieldPanel.add(new JLabel("Password:"));
    fieldPanel.add(passwordField);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);

    JPanel logonPanel = new JPanel(new BorderLayout(0, 15));
    logonPanel.setBorder(new EmptyBorder(15, 15, 10, 15));
    logonPanel.add(fieldPanel, BorderLayout.CENTER);
    logonPanel.add(buttonPanel, BorderLayout.SOUTH);

    dialog.getContentPane().add(logonPanel);
    // Enter in either field is OK
    dialog.getRootPane().setDefaultButton(okay);
    showCentred(dialog);

    return result;
  } // end logonUser

  //----------------------------------------------------------------------------
  // Checks the user ID and password; on success sets the Params user fields and the status bar,
  // records the session in tblUserActivity and returns true. A refusal returns false with the
  // reason in message. The dialog's OK calls this.
  boolean logon(String userID, String password)
  {
    String userName;
    String userType = "";
    int userTypeID;

    userID = userID.trim();
    if(userID.equals(""))
    {
      message = "Please enter a user ID";
      return false;
    }

    try
    {
      if(userID.equals(Params.systemAdminUserID))
      {
        // The built-in administrator, who gets every menu item
        if(!password.equals(Params.systemAdminPassword))
        {
          message = "The password is incorrect";
          return false;
        }
        userName = "System Administrator";
        userType = "System";
        userTypeID = 0;
      }
      else
      {
        PreparedStatement userQuery = Params.db.prepareStatement("select UserName, Password, UserTypeID from tblUser where UserID = ?");
        userQuery.setString(1, userID);
        ResultSet resultSet = userQuery.executeQuery();
        if(!resultSet.next())
        {
          resultSet.close();
          userQuery.close();
          message = "Unknown user ID " + userID;
          return false;
        }
        userName = resultSet.getString(1);
        String storedPassword = resultSet.getString(2);
        userTypeID = resultSet.getInt(3);
        resultSet.close();
        userQuery.close();
        if(userName == null)
          userName = "";
        if(storedPassword == null)
          storedPassword = "";
        if(!passwordMatches(password, storedPassword))
        {
          message = "The password is incorrect";
          return false;
        }

        PreparedStatement typeQuery = Params.db.prepareStatement("select Name from tblUserType where ID = ?");
        typeQuery.setInt(1, userTypeID);
        resultSet = typeQuery.executeQuery();
        if(resultSet.next() && resultSet.getString(1) != null)
          userType = resultSet.getString(1).trim();
        resultSet.close();
        typeQuery.close();
      }

      // Record the session; whole seconds, so the row is found again on any database
      Timestamp logon = new Timestamp(Params.getCurrentTime().getTimeInMillis() / 1000 * 1000);
      PreparedStatement insert = Params.db.prepareStatement("insert into tblUserActivity (UserID, Logon) values (?, ?)");
      insert.setString(1, userID);
      insert.setTimestamp(2, logon);
      insert.executeUpdate();
      insert.close();
      Params.db.commit();
      logonTime = logon;
    }
    catch(SQLException ex)
    {
      try { Params.db.rollback(); } catch(SQLException e) { }
      message = ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode();
      return false;
    }
    catch(Exception ex)
    {
      try { Params.db.rollback(); } catch(SQLException e) { }
      message = ex.getMessage();
      return false;
    }

    this.userID = userID;
    Params.userID = userID;
    Params.userName = userName.trim();
    Params.userType = userType;
    Params.userTypeID = userTypeID;
    Params.navigation.userId.setText(" " + userID);
    Params.navigation.userType.setText(" " + userType);
    return true;
  } // end logon

  //----------------------------------------------------------------------------
  public String getUserID()
  {
    return userID;
  }

  //----------------------------------------------------------------------------
  // Removes the tblUserActivity row of the session this object logged on. Does nothing when no
  // one has logged on (for example after a cancelled logon).
  public void logoutUser(String userID) throws Exception
  {
    if(logonTime == null)
      return;
    try
    {
      PreparedStatement delete = Params.db.prepareStatement("delete from tblUserActivity where UserID = ? and Logon = ?");
      delete.setString(1, userID);
      delete.setTimestamp(2, logonTime);
      delete.executeUpdate();
      delete.close();
      Params.db.commit();
      logonTime = null;
    }
    catch(SQLException ex)
    {
      try { Params.db.rollback(); } catch(SQLException e) { }
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  } // end logoutUser

  //----------------------------------------------------------------------------
  // Shows the modal change password dialog for the user.
  public void changePassword(final String userID)
  {
    final JPasswordField oldPassword = new JPasswordField(15);
    final JPasswordField newPassword = new JPasswordField(15);
    final JPasswordField confirmPassword = new JPasswordField(15);
    JButton okay = new JButton("OK");
    JButton cancel = new JButton("Cancel");

    final EscapeDialog passwordDialog = new EscapeDialog(Params.frame, Params.applicationTitle + " - Change Password", true);
    passwordDialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        oldPassword.requestFocus();
      }
    });

    okay.setPreferredSize(new Dimension(85, 25));
    okay.setMnemonic('O');
    okay.setToolTipText("Change the password");
    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(changePassword(userID, new String(oldPassword.getPassword()), new String(newPassword.getPassword()), new String(confirmPassword.getPassword())))
        {
          JOptionPane.showMessageDialog(passwordDialog, "The password has been changed", Params.applicationTitle + " - Change Password", JOptionPane.INFORMATION_MESSAGE);
          passwordDialog.dispose();
        }
        else
        {
          JOptionPane.showMessageDialog(passwordDialog, message, Params.applicationTitle + " - Change Password", JOptionPane.ERROR_MESSAGE);
          oldPassword.requestFocus();
        }
      }
    });
    cancel.setPreferredSize(new Dimension(85, 25));
    cancel.setMnemonic('C');
    cancel.setToolTipText("Keep the old password");
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        passwordDialog.dispose();
      }
    });

    JPanel fieldPanel = new JPanel(new GridLayout(3, 2, 5, 5));
    fieldPanel.add(new JLabel("Old password:"));
    fieldPanel.add(oldPassword);
    fieldPanel.add(new JLabel("New password:"));
    fieldPanel.add(newPassword);
    fieldPanel.add(new JLabel("Confirm new password:"));
    fieldPanel.add(confirmPassword);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);

    JPanel passwordPanel = new JPanel(new BorderLayout(0, 15));
    passwordPanel.setBorder(new EmptyBorder(15, 15, 10, 15));
    passwordPanel.add(fieldPanel, BorderLayout.CENTER);
    passwordPanel.add(buttonPanel, BorderLayout.SOUTH);

    passwordDialog.getContentPane().add(passwordPanel);
    passwordDialog.getRootPane().setDefaultButton(okay);
    showCentred(passwordDialog);
  } // end changePassword

  //----------------------------------------------------------------------------
  // Checks the old password and that the new one was typed the same twice, then updates
  // tblUser.Password with its hash. A refusal returns false with the reason in message. The
  // dialog's OK calls this.
  boolean changePassword(String userID, String oldPassword, String newPassword, String confirmPassword)
  {
    try
    {
      PreparedStatement query = Params.db.prepareStatement("select Password from tblUser where UserID = ?");
      query.setString(1, userID);
      ResultSet resultSet = query.executeQuery();
      if(!resultSet.next())
      {
        resultSet.close();
        query.close();
        message = "Unknown user ID " + userID;
        return false;
      }
      String storedPassword = resultSet.getString(1);
      resultSet.close();
      query.close();
      if(storedPassword == null)
        storedPassword = "";
      if(!passwordMatches(oldPassword, storedPassword))
      {
        message = "The old password is incorrect";
        return false;
      }
      if(!newPassword.equals(confirmPassword))
      {
        message = "The new password and its confirmation are different";
        return false;
      }

      PreparedStatement update = Params.db.prepareStatement("update tblUser set Password = ? where UserID = ?");
      update.setString(1, hashPassword(newPassword));
      update.setString(2, userID);
      update.executeUpdate();
      update.close();
      Params.db.commit();
    }
    catch(SQLException ex)
    {
      try { Params.db.rollback(); } catch(SQLException e) { }
      message = ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode();
      return false;
    }
    catch(GeneralSecurityException ex)
    {
      message = ex.getMessage();
      return false;
    }
    return true;
  } // end changePassword

  //----------------------------------------------------------------------------
  // The value tblUser.Password keeps for a password: "salt:hash", a random salt and the PBKDF2
  // (HMAC SHA-256) hash, each in Base64 without padding, 45 characters in all.
  static String hashPassword(String password) throws GeneralSecurityException
  {
    byte[] salt = new byte[16];
    new SecureRandom().nextBytes(salt);
    Base64.Encoder encoder = Base64.getEncoder().withoutPadding();
    return encoder.encodeToString(salt) + ":" + encoder.encodeToString(pbkdf2(password, salt));
  }

  //----------------------------------------------------------------------------
  // True when the password is the one stored. A stored value not of hashPassword's form was
  // saved as typed, before passwords were hashed, and is compared as it stands.
  static boolean passwordMatches(String password, String storedPassword) throws GeneralSecurityException
  {
    if(!storedPassword.matches("[A-Za-z0-9+/]{22}:[A-Za-z0-9+/]{22}"))
      return password.equals(storedPassword);
    Base64.Decoder decoder = Base64.getDecoder();
    return MessageDigest.isEqual(pbkdf2(password, decoder.decode(storedPassword.substring(0, 22))),
                                 decoder.decode(storedPassword.substring(23)));
  }

  //----------------------------------------------------------------------------
  private static byte[] pbkdf2(String password, byte[] salt) throws GeneralSecurityException
  {
    PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 128);
    return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
  }

  //----------------------------------------------------------------------------
  // Packs the dialog, centres it over its frame and shows it (blocking, as it is modal)
  private void showCentred(EscapeDialog modalDialog)
  {
    modalDialog.pack();
    Window owner = modalDialog.getOwner();
    Point point = owner.getLocation();
    point.translate(owner.getWidth()/2 - modalDialog.getWidth()/2, owner.getHeight()/2 - modalDialog.getHeight()/2);
    modalDialog.setLocation(point);
    modalDialog.setVisible(true);
  }
} // end class Logon
