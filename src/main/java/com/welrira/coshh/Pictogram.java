/*
 * Holds one PPE pictogram shown at 40x40, either as a clickable button when editable or as a plain
 * label otherwise, and tracks whether its filename has changed. In editable mode a left click
 * opens a ChoosePPEPictogram chooser, which is handed the current filename and reports a choice
 * back through showPPEPictogram, while a right click offers deletion; both routes end in
 * displayPictogram, which loads the image from the pictogram resource directory. Callers read the
 * filename, get whichever component was created, and reset the flag with setModified.
 */
package com.welrira.coshh;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class Pictogram
{
  private JFrame parentFrame;
  private boolean editable;
  private String filename;
  private JButton button;
  private JLabel label;
  private boolean modified = false;

  /**
   * Created on the first click and reused afterwards, with this object passed to it.
   */
  private ChoosePPEPictogram choosePPEPictogram;

  // Editable pictograms use a button, others a label
  Pictogram(JFrame parentFrame, boolean editable)
  {
    this.parentFrame = parentFrame;
    this.editable = editable;

    if (this.editable)
    {
      button = new JButton();
      button.setPreferredSize(new Dimension(40,40));
      button.setToolTipText("Click to add/change a pictogram. Right click to delete pictogram");
      button.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          getPictogramFile();
        }
      });
      // Mouse listener for the buttons. Check for right mouse button
      button.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // BUTTON3_MASK marks the right mouse button, which opens the delete menu.
          if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
          {
            // Right mouse button - show the menu
            showPopup(e.getX(),e.getY());
          }
        }
      });
    }
    else
    {
      label = new JLabel();
      label.setPreferredSize(new Dimension(40,40));
    }
  }

  private void showPopup(int XPos,int YPos)
  {
    JPopupMenu popupMenu = new JPopupMenu();
    JMenuItem menuItem = null;

    menuItem = popupMenu.add("Delete pictogram");
    menuItem.setMnemonic('D');
    menuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Only a pictogram that actually had a file counts as a change when deleted.
        if ((filename != null) && (!filename.equals("")))
          modified = true;
        setFilename(null);
      }
    });

    popupMenu.show(button,XPos,YPos);
  }

  private void getPictogramFile()
  {
    if (choosePPEPictogram == null)
      choosePPEPictogram = new ChoosePPEPictogram(this,parentFrame);
    choosePPEPictogram.selectPPEPictogram(filename);
  }

  public void showPPEPictogram(String filename)
  {
    // Set the modified flag according to the old and new filenames. Note that if one filename is null and the other is
    // an empty string, they will be treated as equal
    String currentFilename = this.filename;
    String newFilename = filename;

    if (currentFilename == null)
      currentFilename = "";
    if (newFilename == null)
      newFilename = "";

    if (!currentFilename.equals(newFilename))
      modified = true;
    this.filename = filename;
    displayPictogram();
  }

  public void choosePPEPictogramClosed()
  {
    // Not used by this class
  }

  private void displayPictogram()
  {
    Image image = null;

    if ((filename != null) && (!filename.equals("")))
    {
      // The file is resolved as a classpath resource relative to PictogramPanel, under the
      // configured pictogram directory.
      URL imageURL = PictogramPanel.class.getResource(Params.ppePictogramDirectory + "/" + filename);
      image = Toolkit.getDefaultToolkit().getImage(imageURL);
      // Scales the image to match the 40x40 preferred size of the button or label.
      image = image.getScaledInstance(40,40,Image.SCALE_SMOOTH);
      if (editable)
        button.setIcon(new ImageIcon(image));
      else
        label.setIcon(new ImageIcon(image));
    }
    else
    {
      if (editable)
        button.setIcon(null);
      else
        label.setIcon(null);
    }
  }

  /**
   * Unlike showPPEPictogram, this leaves the modified flag alone, so it suits loading stored
   * values.
   */
  public void setFilename(String filename)
  {
    this.filename = filename;
    displayPictogram();
  }

  public String getFilename()
  {
    return (filename);
  }

  /**
   * Returns null when the pictogram is not editable, since only the label is created then.
   */
  public JButton getButton()
  {
    return (button);
  }

  /**
   * Returns null when the pictogram is editable, since only the button is created then.
   */
  public JLabel getLabel()
  {
    return (label);
  }

  public void setModified(boolean modified)
  {
    this.modified = modified;
  }

  public boolean modified()
  {
    return (modified);
  }
}
