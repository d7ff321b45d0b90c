/*
 * Shows and edits one precautionary code and statement held in a tblSafetyPhrase row, reading and
 * writing that row through the shared Params.db_statement. find loads a row by the held ID, save
 * inserts or updates depending on whether that ID already exists, and modified compares the fields
 * against a fresh read of the row. The owning object passed as parent is reached only by
 * reflection: each navigation button calls its public no-argument actionSave and then
 * previousRecord or nextRecord, so the record is saved before moving. No method here commits; a
 * static helper deletes a row only when no assessment references it.
 */
package com.welrira.coshh;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

class SafetyPhrase extends JPanel 
{
  /**
   * Owner reached by reflection; its class must declare public no-argument actionSave,
   * previousRecord and nextRecord methods, or navigation fails with NoSuchMethodException.
   */
  private Object					parent;
  /**
   * Used only as the owner window of the error dialogs raised by the navigation buttons.
   */
  private JFrame					parentFrame;
  /**
   * Key of the shown row; 0 after clear, and replaced by a newly obtained key when save inserts.
   */
  private long						safetyPhraseID;
  
  private JButton					previous		= new JButton(Images.upIcon);
  private JButton					next				= new JButton(Images.downIcon);

  private FormattedTextField	safetyCode			= new FormattedTextField(15); 

  private TextArea					safetyPhrase	= new TextArea(5, 40);							

  
  /**
   * True once the fields correspond to a stored row, after a successful find or save; modified
   * uses it to choose between comparing against the database and comparing against empty strings.
   */
  private boolean						foundSafetyPhrase	= false;
  
    
  SafetyPhrase(Object parent, JFrame parentFrame)
  {
    super();
    
    this.parent 		= parent;
    this.parentFrame = parentFrame;

    setupPanel();    
  }
  
  private void setupPanel()
  {
    
    //-----------------------------
    previous.setPreferredSize(new Dimension(22, 22));
    previous.setMaximumSize(new Dimension(22, 22));
    previous.setToolTipText("Previous record");
    previous.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            // Saving through the owner comes first; if it throws, the move is skipped and the
            // message is shown, so unsaved edits are not left behind by switching records.
            actionSave();
            
            previousRecord();
          }
          catch(Exception ex)
          {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
          }
        }
      }
    );
    
    //-----------------------------
    next.setPreferredSize(new Dimension(22, 22));
    next.setMaximumSize(new Dimension(22, 22));
    next.setToolTipText("Next record");
    next.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            actionSave();
            
            nextRecord();
          }
          catch(Exception ex)
          {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
          }
        }
      }
    );    

    //-----------------------------
    safetyCode.setFont(safetyCode.getFont().deriveFont(Font.PLAIN, 20F));
    safetyCode.setForeground(Params.titleColour);

    safetyPhrase.setWrapStyleWord(true);
    safetyPhrase.setLineWrap(true);    
    
    //-----------------------------
    JPanel navigationPanel = new JPanel();
    navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    navigationPanel.add(previous);
    navigationPanel.add(next);
    navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
    
    //-----------------------------
    JPanel safetyPhrasePanel = new JPanel();
    safetyPhrasePanel.setLayout(new BorderLayout(0, 0));
    safetyPhrasePanel.add(new JScrollPane(safetyPhrase), BorderLayout.CENTER);
    
    //-----------------------------
    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row0Panel.add(new JLabel("Precautionary code:"));

    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row1Panel.add(safetyCode);
    row1Panel.add(navigationPanel);

    JPanel row2Panel = new JPanel();
    row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row2Panel.add(new JLabel("Precautionary statement:"));

    JPanel row3Panel = new JPanel();
    row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row3Panel.add(safetyPhrasePanel);
    row3Panel.setBorder(new EmptyBorder(0, 0, 0, 5));

    // The four rows are stacked with 5-pixel gaps; wrapping the box in a left-aligned FlowLayout
    // and placing it WEST and then NORTH keeps it at its preferred size in the top-left corner
    // instead of stretched across the window.
    Box titleBox1 = Box.createVerticalBox();
    titleBox1.add(row0Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row1Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row2Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row3Panel);

    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    titlePanel.add(titleBox1);
    
    //-----------------------------------------------
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout(10, 0));
    detailsPanel.add(titlePanel, BorderLayout.WEST);
    
    setLayout(new BorderLayout(0, 10));
    add(detailsPanel, BorderLayout.NORTH);
    
    setBorder(new EmptyBorder(10, 10, 10, 10));
  }

  /**
   * Looks up the owner's public no-argument actionSave (null parameter types and arguments mean
   * none) and calls it. Lookup and access failures are rethrown unchanged; an exception thrown
   * inside the owner arrives wrapped in InvocationTargetException, so its cause is rethrown and
   * the caller sees the owner's own message.
   */
  private void actionSave() throws Exception
  {
    try 
    {
      Class<?>[]    parameterTypes    = null;
      Object[]      arguments         = null;
            
      Method actionSaveMethod =  
           parent.getClass().getMethod("actionSave", parameterTypes);

      actionSaveMethod.invoke(parent, arguments); 
      
    } 
    catch (NoSuchMethodException e) 
    {
      throw e;
    } 
    catch (IllegalAccessException e) 
    {
      throw e;
    } 
    catch (InvocationTargetException e) 
    {
      throw (Exception)e.getCause();
    }     
  }
  
  /**
   * Same reflective pattern as actionSave, calling the owner's no-argument previousRecord.
   */
  private void previousRecord() throws Exception
  {
    try 
    {
      Class<?>[]    parameterTypes    = null;
      Object[]      arguments         = null;
            
      Method previousRecordMethod =  
           parent.getClass().getMethod("previousRecord", parameterTypes);

      previousRecordMethod.invoke(parent, arguments); 
      
    } 
    catch (NoSuchMethodException e) 
    {
      throw e;
    } 
    catch (IllegalAccessException e) 
    {
      throw e;
    } 
    catch (InvocationTargetException e) 
    {
      throw (Exception)e.getCause();
    }     
  }
  
  /**
   * Same reflective pattern as actionSave, calling the owner's no-argument nextRecord.
   */
  private void nextRecord() throws Exception
  {
    try 
    {
      Class<?>[]    parameterTypes    = null;
      Object[]      arguments         = null;
            
      Method nextRecordMethod =  
           parent.getClass().getMethod("nextRecord", parameterTypes);

      nextRecordMethod.invoke(parent, arguments); 
      
    } 
    catch (NoSuchMethodException e) 
    {
      throw e;
    } 
    catch (IllegalAccessException e) 
    {
      throw e;
    } 
    catch (InvocationTargetException e) 
    {
      throw (Exception)e.getCause();
    }     
  } 
  
  /**
   * Toggles editing of both text fields only; the navigation buttons keep their enabled state.
   */
  public void setUpdateable(boolean updateable)
  {
    safetyCode.setEditable(updateable);
    safetyPhrase.setEditable(updateable);
  }
    
  /**
   * The code is checked before the statement, so with both empty the message names the code. Focus
   * moves to the empty field before throwing so the user lands on it; text made only of spaces is
   * not empty here and passes.
   */
  public void checkMand() throws Exception
  {
    if (safetyCode.getText().equals(""))
    {
      safetyCode.requestFocus();
      throw new Exception("Enter a precautionary code");
    }

    if (safetyPhrase.getText().equals(""))
    {
      safetyPhrase.requestFocus();
      throw new Exception("Enter a precautionary statement");
    }
  }
  
  public void init()
  {
    safetyCode.setFormatStyle((byte) 0);
   
    clear();
    
    safetyCode.requestFocus();
  }
  
  /**
   * Returns to the blank state of a new record: ID 0 makes the next save take the insert path
   * unless a row with ID 0 exists, and navigation is disabled because there is no current row to
   * move from.
   */
  public void clear()
  {
    safetyPhraseID = 0;
    previous.setEnabled(false);
    next.setEnabled(false);
    safetyCode.setText("");
    safetyPhrase.setText("");
    
    foundSafetyPhrase = false;
    
    safetyCode.requestFocus();        
  }
  
  /**
   * Clears first so that, if no row has this ID, the form is left blank rather than showing the
   * previous record's text; the caller decides whether previous and next are available.
   */
  public void find(long safetyPhraseID, boolean enablePrevious, boolean enableNext) throws Exception
  {
    clear();
    
    this.safetyPhraseID = safetyPhraseID;
    
    previous.setEnabled(enablePrevious);
    next.setEnabled(enableNext);
    
    find();
  }
  
  /**
   * Loads the row for the held ID into the fields and trims surrounding whitespace; if no row
   * matches, the fields keep their current text and foundSafetyPhrase stays false.
   */
  public void find() throws Exception
  {
    foundSafetyPhrase = false;
    
    String query = " select SafetyCode,"    + 
                          "\t SafetyPhrase" + 
                   " from"                  +
                   "\t tblSafetyPhrase"      +
                   " where"                 +
                   "\t ID = "                +
                   safetyPhraseID;

    try 
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query); 
      if(resultSet.next())
      {
        safetyCode.setText(resultSet.getString(1));
        safetyPhrase.setText(resultSet.getString(2));

        if (!safetyCode.getText().equals(""))
        {
          safetyCode.setText(safetyCode.getText().trim());
        }

        if (!safetyPhrase.getText().equals(""))
        {
          safetyPhrase.setText(safetyPhrase.getText().trim());
        }
        
        foundSafetyPhrase = true;
      }
      
      resultSet.close();
    } 
    catch (SQLException ex)
    { 
      // Database errors are rethrown as a plain Exception whose message carries the SQL state and
      // error code, in the form "message [state] Database error code:N".
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());   
    }
    
    if (foundSafetyPhrase)
    {
    }

    safetyCode.requestFocus();    
  }
  
  public void add()
  {
  }

  /**
   * Validates, then chooses between insert and update by probing for a row with the held ID: a hit
   * means update, none means insert under a freshly obtained key. Returns the key written, which
   * is also kept, so a second save of the same form updates instead of inserting again.
   */
  public long save() throws Exception
  {
    boolean                insert         = true;
    ResultSet              resultSet; 

    try
    {
      checkMand();
    }
    catch(Exception me)
    {
      throw me;
    }    
    
    String select = "select 0 from tblSafetyPhrase where ID = " + safetyPhraseID;

    try 
    {
      resultSet = Params.db_statement.executeQuery(select); 
      
      if(resultSet.next())
      {
        insert = false;
      }
      
      resultSet.close();
    } 
    catch (SQLException ex)
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());   
    } 

    // checkMand has already rejected empty text, so both locals end up holding the field text and
    // are never null when bound.
    String safetyCode    = null; 
    String safetyPhrase = null; 

    if (!this.safetyCode.getText().equals(""))
    {
      safetyCode = this.safetyCode.getText();
    }

    if (!this.safetyPhrase.getText().equals(""))
    {
      safetyPhrase = this.safetyPhrase.getText();
    }
    
    String saveStatement = "";    
    
    if (insert)
    {
      try
      {
        // The new key comes from IDGenerator for column ID of tblSafetyPhrase and replaces the
        // held ID before it is bound.
        safetyPhraseID = IDGenerator.getID("tblSafetyPhrase", "ID");
      }
      catch(Exception ex)
      {
        throw ex;
      }       

      saveStatement = " insert into tblSafetyPhrase"          + 
                      "\t(ID,"                                +
                      "\t SafetyCode,"                        + 
                      "\t SafetyPhrase)"                         +
                      " values"                               + 
                      " (?, ?, ?)";
    }
    else
    {
      saveStatement = " update tblSafetyPhrase set "        +
                      "   SafetyCode = ?"                     + 
                      ",\t     SafetyPhrase = ?"                  + 
                      " where "                               +
                      " ID = ?";
    }

    PreparedStatement preparedStatement = null;

    try 
    {
      preparedStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);

      // Placeholder order differs between the two statements: the insert binds the ID first, the
      // update binds it last in its where clause.
      if (insert)
      {
        preparedStatement.setLong(1, safetyPhraseID);
        preparedStatement.setString(2, safetyCode);
        preparedStatement.setString(3, safetyPhrase);
      }
      else
      {
        preparedStatement.setString(1, safetyCode);
        preparedStatement.setString(2, safetyPhrase);
        preparedStatement.setLong(3, safetyPhraseID);
      }

      preparedStatement.executeUpdate(); 
    } 
    catch (SQLException ex)
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());   
    } 
    catch(Exception ex)
    {
      throw ex;
    } 
    finally
    {
      // Closed in finally so a failed executeUpdate still releases the statement; an error while
      // closing is ignored so it cannot replace the original exception.
      if (preparedStatement != null)
      {
        try
        {
          preparedStatement.close();
        }
        catch (SQLException e) {}
      }
    }
    
    // After a write the fields match a stored row, so later modified calls compare against the
    // database.
    foundSafetyPhrase = true;
    
    return safetyPhraseID;
  }  

  /**
   * For a loaded or saved record this rereads the row and compares trimmed values, with database
   * nulls read as empty; otherwise it compares against empty strings, so any non-blank text on a
   * new form counts as a change. Example: stored "P280 " and field text "P280" both trim to
   * "P280", so the result is false.
   */
  public boolean modified()
  {
    boolean                modifiedFlag   = false;
    ResultSet              resultSet; 
    
    String safetyCode        = "";
    String safetyPhrase  = "";

    if (foundSafetyPhrase)
    {
      String query = " select SafetyCode,"  +
                     "\t     SafetyPhrase" +
                     " from"                +
                     "   tblSafetyPhrase"    + 
                     " where"               +
                     "  ID = "              + 
                     safetyPhraseID;
      try 
      {
        resultSet = Params.db_statement.executeQuery(query); 

        if(resultSet.next())
        {
          safetyCode = resultSet.getString(1);
          safetyPhrase   = resultSet.getString(2);
              
          if (safetyCode != null)
          {
            safetyCode = safetyCode.trim();
          }
          else
          {
            safetyCode = "";
          }
              
          if (safetyPhrase != null)
          {
            safetyPhrase = safetyPhrase.trim();
          }
          else
          {
            safetyPhrase = "";
          }
        }
        
        resultSet.close();
      } 
      catch (Exception ex)
      { 
        // Any failed read counts as a change, which errs toward prompting to save.
        return true;   
      }       
    }
    
    if (!safetyCode.equals(this.safetyCode.getText().trim()))
    {
      modifiedFlag = true;
    }

    if (!safetyPhrase.equals(this.safetyPhrase.getText().trim()))
    {
      modifiedFlag = true;
    }

    return modifiedFlag;
  }
  
  /**
   * Overrides the panel's own registration: the listener goes to the two text fields instead, so
   * it receives keys typed into them, and the panel itself gets none.
   */
  public void addKeyListener(KeyListener l)
  {
    safetyCode.addKeyListener(l);
    safetyPhrase.addKeyListener(l);
  }  
  
  /**
   * Deletes the row only if no tblAssessmentSafetyPhrase row references it; otherwise throws with
   * the stored code in the message. The code is read first only for that message and stays empty
   * if the row is missing. Runs on the shared statement and does not commit.
   */
  public static void deleteSafetyPhrase(long safetyPhraseID) throws Exception
  {
    String query  = "";
    String delete = "";
    
    try
    {
      String safetyCode = "";
      
      query = " select SafetyCode"    +
              " from"                 +
              "   tblSafetyPhrase"     +
              " where"                +
              "  ID = "               +
              safetyPhraseID;

      ResultSet resultSet = Params.db_statement.executeQuery(query); 
      if(resultSet.next())
      {
        safetyCode = resultSet.getString(1);
      
        if (safetyCode != null)
        {
          safetyCode = safetyCode.trim();
        }
      }    
      
      resultSet.close();
      
      boolean assigned = false;
      
      query = " select 0"                        + 
              " from"                            + 
              "   tblAssessmentSafetyPhrase"      +
              " where"                           +
              "  SafetyPhraseID = "               + 
              safetyPhraseID;

      resultSet = Params.db_statement.executeQuery(query); 
      if(resultSet.next())
      {
        assigned = true;
      }    
      
      resultSet.close();
          
      if (assigned)
      {
        throw new Exception("Precautionary code '" + safetyCode + "' has been assigned to one or more assessment(s)");
      }
      
      delete = " delete from"                 +
               " tblSafetyPhrase"             +
               " where"                       + 
               "  ID = "                      +
               safetyPhraseID;

      Params.db_statement.executeUpdate(delete); 
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());   
    } 
    catch (Exception e)
    {
      throw e;
    }     
  }  
  
  public void dialogClosed()
  {
    requestFocus();
  }
  
  public String getSafetyCode()
  {
    return safetyCode.getText();
  }

  public String getSafetyPhrase()
  {
    return safetyPhrase.getText();
  }
}
