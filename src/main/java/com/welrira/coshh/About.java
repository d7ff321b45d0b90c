/*
 * Builds a modal dialog from the values in Params: a vertical box of product details sits beside
 * the help-about icon, with a right-aligned row of buttons underneath. The version history and
 * known bugs buttons pass a help URL, together with this dialog as the parent, to
 * Params.navigation.showHelpPage. OK disposes the dialog, which ends the constructor's blocking
 * call. The layout is packed before the dialog is positioned, because centring depends on its
 * final size.
 */
package com.welrira.coshh;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal Help > About dialog: product, company, code version, release number and database
 * version, with links to the version history and bug list help pages.
 */
class About
{
  /**
   * Kept as a field so the anonymous listeners below can reach the dialog after the constructor
   * has assigned it.
   */
  private EscapeDialog dialog;

  //----------------------------------------------------------------------------
  // Blocks until the dialog closes, since it is modal and made visible last
  About(JFrame parentFrame)
  {
    dialog = new EscapeDialog(parentFrame, "About " + Params.productName, true);

    JLabel productLabel = new JLabel(Params.licensedApplicationTitle, Images.applicationLogoIcon, JLabel.LEFT);
    productLabel.setFont(productLabel.getFont().deriveFont(Font.BOLD, 16.0f));

    Box detailBox = Box.createVerticalBox();
    detailBox.add(productLabel);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(new JLabel("Version " + Params.codeVersion));
    detailBox.add(new JLabel("Release " + Params.releaseNumber));
    detailBox.add(new JLabel("Database version " + Params.databaseVersion));
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(new JLabel("\u00A9 " + Params.companyName));

    JButton versionHistory = new JButton("Version history");
    versionHistory.setMnemonic('V');
    versionHistory.setToolTipText("Show the version history");
    versionHistory.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The dialog, not the frame, is passed as the parent, so the help is owned by the open
        // modal dialog.
        Params.navigation.showHelpPage(dialog, Params.versionHistoryURL);
      }
    });
    JButton bugList = new JButton("Known bugs");
    bugList.setMnemonic('B');
    bugList.setToolTipText("Show the list of known bugs");
    bugList.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Params.navigation.showHelpPage(dialog, Params.bugListURL);
      }
    });
    JButton okay = new JButton("OK");
    okay.setPreferredSize(new Dimension(75, 25));
    okay.setMnemonic('O');
    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dialog.dispose();
      }
    });

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
    buttonPanel.add(versionHistory);
    buttonPanel.add(bugList);
    buttonPanel.add(okay);

    JPanel aboutPanel = new JPanel(new BorderLayout(15, 15));
    aboutPanel.setBorder(new EmptyBorder(15, 15, 10, 15));
    aboutPanel.add(new JLabel(Images.helpAboutIcon), BorderLayout.WEST);
    aboutPanel.add(detailBox, BorderLayout.CENTER);
    aboutPanel.add(buttonPanel, BorderLayout.SOUTH);

    dialog.getContentPane().add(aboutPanel);
    // Makes Enter close the dialog through OK, whichever button has focus.
    dialog.getRootPane().setDefaultButton(okay);
    // Must come before the centring, because getWidth and getHeight give the packed size only
    // after pack.
    dialog.pack();
    // Centred over the frame
    Point point = parentFrame.getLocation();
    // Frame at (100, 50) sized 800x600 with a 400x200 dialog: the offset is (400-200, 300-100), so
    // the dialog goes to (300, 250); a dialog larger than the frame gets negative offsets and
    // overhangs it evenly.
    point.translate(parentFrame.getWidth()/2 - dialog.getWidth()/2, parentFrame.getHeight()/2 - dialog.getHeight()/2);
    dialog.setLocation(point);
    // Kept last because a modal dialog blocks here until it closes; code placed after this line
    // would run only once the user has dismissed it.
    dialog.setVisible(true);
  }
} // end class About
