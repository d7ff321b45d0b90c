/*
 * Hosts the SafetyPhrase form in its own window beside Ok and Cancel buttons, and links it to an
 * owning object that is reached only by reflection. add opens a fresh window for a new record;
 * find loads an existing one. Ok and the form's navigation buttons both go through save, which has
 * the form write its row and then commits on Params.db or rolls back on failure. After a save the
 * owner is told through safetyPhraseAdded or safetyPhraseSaved depending on mode, and closing or
 * cancelling with unsaved changes asks whether to save first.
 */
package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class SafetyPhraseDetails 
{
  /**
   * MODE_ADD lasts until the first successful save, then MODE_VIEW; the mode picks which owner
   * callback follows a save.
   */
  private final static byte MODE_ADD      = 0;
  private final static byte MODE_VIEW     = 1;
  
  private Object					parent;
  
  private JFrame                dialog;
  
  private JButton					okay			   = new JButton("Ok");
  private JButton					cancel			= new JButton("Cancel");
  
  private SafetyPhrase			safetyPhraseDetails;
  
  private long						safetyPhraseID	= 0;
  /**
   * Position the owner gave this record; it is passed to the owner's callbacks and navigation
   * methods, and set from safetyPhraseAdded's return value in actionSave.
   */
  private int						rowID				   = 0;
  
  private byte						mode;
  
  /**
   * Cleared just before each disposal made by the prompts, so the windowClosed event that dispose
   * raises does not ask a second time.
   */
  private boolean					checkModified	= true;
  
  public SafetyPhraseDetails(Object parent)
  {
    this.parent    = parent;
  }
  
  /**
   * Always builds a new window and starts from ID 0 and rowID 0, so the first save inserts.
   */
  public void add()
  {
    rowID = 0;

    safetyPhraseID = 0;
                   
    mode    = MODE_ADD;

    createDialog();

    safetyPhraseDetails.clear();
    safetyPhraseDetails.add();

    dialog.setVisible(true);
   }  
  
  /**
   * Reuses the window if one exists; the form is cleared and reloaded before the window is shown,
   * so a load failure propagates before anything appears.
   */
  public void find(int rowID, 
  						 long safetyPhraseID, 
                   boolean enablePrevious, 
                   boolean enableNext)                   throws Exception   
  {
    this.rowID    = rowID;
    this.safetyPhraseID = safetyPhraseID;
                           
    mode = MODE_VIEW;

    if (dialog == null)
    {
      createDialog();
    }

    safetyPhraseDetails.find(this.safetyPhraseID, enablePrevious, enableNext);
    
    dialog.setVisible(true);
  }
  
  private void createDialog()
  {
    dialog = new JFrame("Precautionary Statement Details");
    
    dialog.setIconImage(Images.iconImage);
    // The title-bar close does nothing by itself; the windowClosing handler below decides whether
    // to dispose.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    
    safetyPhraseDetails = new SafetyPhrase(this, dialog);

    init(); 
    
    dialog.addWindowListener
    (
      new WindowAdapter()	 
      {
        public void windowOpened(WindowEvent e)
        {            
          safetyPhraseDetails.requestFocus();
        }
        
        public void windowClosing(WindowEvent e)
        {
          if (checkModified)
          {
            if (modified())
            { 
              int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
              
              if (option == JOptionPane.YES_OPTION)
              {
                // If the save fails, okayAction shows the error and does not dispose, so the
                // window stays open with the edits.
                okayAction();
              }
              else
              {
                checkModified = false;
                dialog.dispose();
              }
            }
            else
            {
              checkModified = false;                
              dialog.dispose();
            }
          }
        }

        // dispose raises this event; after okayAction has saved and disposed, the stored row now
        // matches the form, so modified is false and no prompt appears.
        public void windowClosed(WindowEvent e)
        {          
          if (checkModified)
          {
            if (modified())
            { 
              int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
              
              if (option == JOptionPane.YES_OPTION)
              {
                okayAction();
              }
              else
              {
                checkModified = false;
                dialog.dispose();
              }
            }
            else
            {
              checkModified = false;                
              dialog.dispose();
            }
          }
        }          
      }
    );
     
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          okayAction();
        }
      }
    );
     
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));
    cancel.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // Cancel prompts only when the form differs from the stored row; choosing No discards
          // the edits.
          if (modified())
          { 
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            
            if (option == JOptionPane.YES_OPTION)
            {
              okayAction();
            }
            else
            {
              checkModified = false;            
              dialog.dispose();
            }
          }
          else
          {
            checkModified = false;                
            dialog.dispose();
          }
        }
      }
    );
    
    // assemble control panel
    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);
    
    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);

    Box buttonBox = Box.createVerticalBox();       
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));       
    buttonBox.add(cancelPanel);
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox, BorderLayout.NORTH);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    dialog.getContentPane().add(safetyPhraseDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    // Centring runs after pack so the window's size is known: an 800 by 600 main frame at (100,
    // 50) and a 400 by 300 window give an offset of (200, 150) and a location of (300, 200).
    dialog.pack();
                
    Point point = Params.frame.getLocation();    
    
    int frameHeight = (int)Params.frame.getHeight();
    int frameWidth  = (int)Params.frame.getWidth();
    
    int dialogHeight = (int)dialog.getHeight();
    int dialogWidth  = (int)dialog.getWidth();

    int translateX = frameWidth/2  - dialogWidth/2;
    int translateY = frameHeight/2 - dialogHeight/2;
    
    point.translate(translateX, translateY);
    
    dialog.setLocation(point);
  }
   
  private void init()
  {
    safetyPhraseDetails.init();
  }

  private boolean modified()
  {
    boolean modifiedFlag = false;
    
    if (safetyPhraseDetails.modified())
    {
      modifiedFlag = true;
    }
    
    return modifiedFlag;
  }  

  /**
   * Saves, notifies the owner for the current mode, then closes; any failure, including one from
   * the owner's callback after the commit, is shown in an error dialog and the window stays open.
   */
  private void okayAction()
  {
    try
    {
      save();

      if (mode == MODE_VIEW)
      {
        safetyPhraseSaved();
      }
      
      if (mode == MODE_ADD)
      {
        safetyPhraseAdded();
      }
      
      dialog.dispose();
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }        
  }  
  
  /**
   * This will save the record.
   * 
   * @throws Exception
   */
  public void actionSave() throws Exception
  {
    // Called reflectively by the form before it navigates. Unlike okayAction the window stays
    // open; in add mode the owner's returned position becomes rowID and the mode switches to view,
    // so later saves of the same record call safetyPhraseSaved.
    try
    {
      save();

      if (mode == MODE_VIEW)
      {
        safetyPhraseSaved();
      }      
      
      if (mode == MODE_ADD)
      {
        rowID = safetyPhraseAdded();
                
        mode = MODE_VIEW;
      }
    }
    catch(Exception ex)
    {
      throw ex;
    }
  }
  
   //-----------------------------
   private void save() throws Exception
   {      
      // The form's save returns the key written, which replaces safetyPhraseID so the callbacks
      // report it. Commit follows only a successful save; any failure rolls back, ignoring
      // rollback errors, and rethrows, with SQL errors reworded to include state and error code.
      try
      {     
         safetyPhraseID = safetyPhraseDetails.save();                               
         Params.db.commit();           
      }   
      catch (SQLException ex)                      
      {
         try 
         {
            Params.db.rollback();
         }
         catch (SQLException e) {}
         
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }   
      catch(Exception ex)
      {
         try 
         {
            Params.db.rollback();
         }
         catch (SQLException e) {}         
         
         throw ex;
      }         
   }     

   //------------------------------------------------
   public void safetyPhraseSaved() throws Exception
   {
     String safetyCode = safetyPhraseDetails.getSafetyCode();
      
     String safetyPhrase = safetyPhraseDetails.getSafetyPhrase();
     
     try 
     {
       // getMethod matches parameter types exactly, so the owner must declare public
       // safetyPhraseSaved(Integer, Long, String, String) with boxed types; a signature using
       // primitive int or long is not found.
       Class<?>[]    parameterTypes    = {Integer.class, Long.class, String.class, String.class};
       Object[]      arguments         = {new Integer(rowID), new Long(safetyPhraseID), safetyCode, safetyPhrase};
       
       Method safetyPhraseSavedMethod =  
            parent.getClass().getMethod("safetyPhraseSaved", parameterTypes);

       safetyPhraseSavedMethod.invoke(parent, arguments); 
       
     } 
     catch (NoSuchMethodException
               e) 
     {
       // Lookup failures are replaced by fixed messages, while exceptions thrown by the owner are
       // unwrapped below so their own message reaches the user.
       throw new Exception("No safetyPhraseSaved method found");
     } 
     catch (IllegalAccessException
               e) 
     {
       throw new Exception("The safetyPhraseSaved method could not be accessed");
     } 
     catch (InvocationTargetException
               e) 
     {
       throw (Exception)e.getCause();
     } 
    }
    
    //------------------------------------------------
    public int safetyPhraseAdded() throws Exception
    {
      String safetyCode = safetyPhraseDetails.getSafetyCode();
      
      String safetyPhrase = safetyPhraseDetails.getSafetyPhrase();
    
      try 
      {
        // The owner must declare public safetyPhraseAdded(Long, String, String) returning an
        // Integer; the result is unboxed into int on return, so it must not be null.
        Class<?>[]    parameterTypes    = {Long.class, String.class, String.class};
        Object[]      arguments         = {new Long(safetyPhraseID), safetyCode, safetyPhrase};
            
        Method safetyPhraseAddedMethod =  
             parent.getClass().getMethod("safetyPhraseAdded", parameterTypes);

        Integer rowId = (Integer)safetyPhraseAddedMethod.invoke(parent, arguments); 
        
        return rowId;				  
        
      } 
      catch (NoSuchMethodException
                e) 
      {
         throw new Exception("No safetyPhraseAdded method found");
      } 
      catch (IllegalAccessException
                e) 
      {
        throw new Exception("The safetyPhraseAdded method could not be accessed");
      } 
      catch (InvocationTargetException
                e) 
     {
       throw (Exception)e.getCause();
     } 
    }  
    
    private void dialogClosed()
    {
      try 
      {
        Class<?>[]    parameterTypes    = null;
        Object[]      arguments         = null;
            
        Method dialogClosedMethod =  
             parent.getClass().getMethod("dialogClosed", parameterTypes);

        dialogClosedMethod.invoke(parent, arguments); 
        
      } 
      catch (NoSuchMethodException e) 
      {
        e.printStackTrace();
      } 
      catch (IllegalAccessException e) 
      {
        e.printStackTrace();
      } 
      catch (InvocationTargetException e) 
      {
        e.printStackTrace();
      }     
    }
  
    public void previousRecord() throws Exception
    {
      try 
      {
        // Hands the owner this object and the current rowID; the owner needs public
        // previousRecord(SafetyPhraseDetails, Integer). Failures propagate to the form's button
        // handler, which shows them.
        Class<?>[]    parameterTypes    = {SafetyPhraseDetails.class, Integer.class};
        Object[]      arguments         = {this, new Integer(rowID)};
            
        Method previousMethod =  
             parent.getClass().getMethod("previousRecord", parameterTypes);

        previousMethod.invoke(parent, arguments); 
        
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
    
    public void nextRecord() throws Exception
    {
      try 
      {
        // Mirror of previousRecord, calling the owner's nextRecord(SafetyPhraseDetails, Integer)
        // with the same arguments.
        Class<?>[]    parameterTypes    = {SafetyPhraseDetails.class, Integer.class};
        Object[]      arguments         = {this, new Integer(rowID)};
            
        Method nextMethod =  
             parent.getClass().getMethod("nextRecord", parameterTypes);

        nextMethod.invoke(parent, arguments); 
        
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
    * Only the form's fields change; the Ok and Cancel buttons stay enabled.
    */
   public void setUpdateable(boolean updateable)
   {
     safetyPhraseDetails.setUpdateable(updateable);
   }
}
