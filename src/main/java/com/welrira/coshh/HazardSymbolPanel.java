/*
 * Shows five HazardSymbol slots in a CardLayout with two cards: a "Buttons" card for editing and a
 * "Labels" card for display, chosen by setUpdateable. add puts a file name into the first empty
 * slot, clear empties all slots, and modified reports whether any slot was changed. save replaces
 * every stored symbol row for an assessment, then inserts one row per filled slot and resets each
 * slot's modified flag.
 */
package com.welrira.coshh;

import com.welrira.utils.StringManager;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JPanel;

class HazardSymbolPanel extends JPanel
{
  private JFrame parentFrame;
  private boolean updateable;
  /**
   * Fixed at five slots; add ignores a name when all five are filled.
   */
  private HazardSymbol[] hazardSymbols = new HazardSymbol[5];
  private CardLayout navigationLayout = new CardLayout();
  
  HazardSymbolPanel(JFrame parentFrame)
  {
    this.parentFrame = parentFrame;
    
    JPanel buttonPanel = new JPanel(); 
    buttonPanel.setBackground(Color.WHITE);
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    
    JPanel labelPanel = new JPanel(); 
    labelPanel.setBackground(Color.WHITE);
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    
    // Each slot contributes its button to one card and its label to the other, so the two cards
    // always mirror the same five images.
    for (int i=0; i < hazardSymbols.length; i++)
    {
      hazardSymbols[i] = new HazardSymbol(this.parentFrame);
      buttonPanel.add(hazardSymbols[i].getButton());
      labelPanel.add(hazardSymbols[i].getLabel());
    }
    
    // CardLayout shows the first card added, so "Buttons" is visible until setUpdateable is
    // called.
    setLayout(navigationLayout);
    add(buttonPanel, "Buttons");
    add(labelPanel, "Labels");
  }
  
  public void setUpdateable(boolean updateable)
  {
    this.updateable = updateable;
    if (this.updateable)
    {
      navigationLayout.show(this, "Buttons");
    }
    else
    {
      navigationLayout.show(this, "Labels");
    }
  }
  
  public HazardSymbol[] getHazardSymbols()
  {
    return hazardSymbols;
  }
  
  public void add(String filename)
  {
    for (int i=0; i<hazardSymbols.length; i++)
    {
      // A slot counts as empty when its name is null or "".
      if (hazardSymbols[i].getFilename() == null || hazardSymbols[i].getFilename().equals(""))
      {
        hazardSymbols[i].setFilename(filename);
        break;
      }
    }
  }

  public void clear()
  {
     for (int i=0; i < hazardSymbols.length; i++)
     {
       // Uses setFilename, so clearing does not mark the slots as modified.
       hazardSymbols[i].setFilename(null);
     }
  }
  
  public void save(long assessmentID) throws Exception
  {
    String saveStatement = null;      
    int ID = 0;
   
    // Every existing row for the assessment is deleted first, so the inserts below replace rather
    // than add to what was stored.
    saveStatement = " delete from tblAssessmentHazardSymbol " +
                    " where  AssessmentID = " + assessmentID;

    try
    {
      Params.db_statement.executeUpdate(saveStatement);      
    }
    catch (SQLException ex)
    {
      // The database message, SQL state and error code are carried in the new Exception's text.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    
    for (int i=0; i < hazardSymbols.length; i++)
   {
      // Only filled slots are stored, and ID counts them from 1. Slots holding a, empty and b
      // store a with ID 1 and b with ID 2.
      if ((hazardSymbols[i].getFilename() != null && !hazardSymbols[i].getFilename().equals("")))
      {
        ID++;
        String hazardSymbolFile = "'" + StringManager.SQLStringFormat(hazardSymbols[i].getFilename()) + "'";
        saveStatement = " insert into tblAssessmentHazardSymbol " +
                        "   (AssessmentID, " + 
                        "    ID, " + 
                        "    HazardSymbolFile) " +
                        " values " +
                        " (" + assessmentID + "," +
                        "  " + ID + "," + 
                        "  " + hazardSymbolFile + ")";
        try
        {
          Params.db_statement.executeUpdate(saveStatement);         
        }
        catch (SQLException ex)
        {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }
      // Runs for filled and empty slots alike; if an insert throws, the slots after it keep their
      // modified flags.
      hazardSymbols[i].setModified(false);
    } 
  }
  
  public boolean modified()
  {
    boolean modified = false;
    // The loop checks every slot; one modified slot is enough to return true.
    for (int i=0; i < hazardSymbols.length; i++)
    {
      if (hazardSymbols[i].modified())
      {
    	modified = true;
      }
    }
    return modified;          
  }
}
