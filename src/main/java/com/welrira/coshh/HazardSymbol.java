/*
 * Manages one hazard symbol slot that shows the same image on a 100x100 button for editing and on
 * a 100x100 label for read-only display. The image is the file named by filename, loaded as a
 * class resource under Params.hazardSymbolDirectory and scaled to fit. A left click passes the
 * current filename to a ChooseHazardSymbol that is built once and reused; a right click offers a
 * popup to delete the symbol. The modified flag records user changes: showHazardSymbol and the
 * delete item set it, setFilename leaves it alone, and setModified lets the owner reset it after
 * saving.
 */
package com.welrira.coshh;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class HazardSymbol
{
  private JFrame parentFrame;
  private String filename;  
  private JButton button;
  private JLabel label;
  private boolean modified = false;  
  /**
   * Built on first use with this slot and the parent frame, then kept for later clicks.
   */
  private ChooseHazardSymbol chooseHazardSymbol;
  
  //--- Constructor
  HazardSymbol(JFrame parentFrame)
  {
    this.parentFrame = parentFrame;
    
    button = new JButton();
    button.setPreferredSize(new Dimension(100, 100));
    button.setToolTipText("Click to add/change a hazard symbol. Right click to delete hazard symbol");
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        getHazardSymbolFile();
      }
    });
    button.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // BUTTON3_MASK means the right mouse button; the popup opens at the click point within the
        // button.
        if ((e.getModifiers() & e.BUTTON3_MASK) != 0)
        {
          showPopup(e.getX(), e.getY());
        }
      }
    });    
    
    label = new JLabel();
    label.setPreferredSize(new Dimension(100, 100));    
  }

  private void showPopup(int XPos, int YPos)
  {
    JPopupMenu popupMenu = new JPopupMenu();
    JMenuItem menuItem = null;
    menuItem = popupMenu.add("Delete hazard symbol");
    menuItem.setMnemonic('D');
    menuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
    	// Deleting from an empty slot is not counted as a change.
    	if ((filename != null && !filename.equals("")))
        {
          modified = true;
    	}
    	setFilename(null);
      }
    });    
    popupMenu.show(button, XPos, YPos);
  }
  
  private void getHazardSymbolFile()
  {
	if (chooseHazardSymbol == null)
	{
	  chooseHazardSymbol = new ChooseHazardSymbol(this, parentFrame);
    }
	chooseHazardSymbol.selectHazardSymbol(filename);	  
  }
  
  public void showHazardSymbol(String filename)
  {
    // Null and "" count as the same empty name. Going from null to "" does not mark a change, but
    // going from one file name to another does.
    String currentName = (this.filename == null)?"":this.filename;
    String newName = (filename == null)?"":filename;
    if (!currentName.equals(newName))
    {
      modified = true;
    }
    this.filename = filename;
    displayHazardSymbol();
  }  
  
  /**
   * Called when the chooser closes; this slot has nothing to do then.
   */
  public void chooseHazardSymbolClosed()
  {    
  }  

  private void displayHazardSymbol()
  {
    Image image = null;
    if ((filename != null && !filename.equals("")))
    {
      // Class.getResource resolves the path relative to HazardSymbolPanel's package unless the
      // directory begins with a slash.
      URL imageURL = HazardSymbolPanel.class.getResource(Params.hazardSymbolDirectory + "/" + filename);      
      image = Toolkit.getDefaultToolkit().getImage(imageURL);
      // Scaled to exactly 100x100 to match the preferred sizes, so the aspect ratio is not kept.
      image = image.getScaledInstance(100,100,Image.SCALE_SMOOTH);    
      button.setIcon(new ImageIcon(image));
      label.setIcon(new ImageIcon(image));
    }
    else
    {
      // An empty or null name clears both icons, so the button and the label always show the same
      // state.
      button.setIcon(null);
      label.setIcon(null);
    }
  }  
  
  /**
   * Changes the image without touching modified, so loading or clearing slots does not count as a
   * user edit.
   */
  public void setFilename(String filename)
  {
    this.filename = filename;
    displayHazardSymbol();
  }
  
  public String getFilename()
  {
    return filename;
  }
  
  public JButton getButton()
  {
    return button;
  }  
  
  public JLabel getLabel()
  {
    return label;
  }
  
  public void setModified(boolean modified)
  {
	this.modified = modified;  
  }
  
  public boolean modified()
  {
    return modified;
  }  
}
