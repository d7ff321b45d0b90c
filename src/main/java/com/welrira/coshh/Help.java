/*
 * Shows a non-modal help window with a contents list of menu-item topics on the left and an HTML
 * pane on the right. The helpURL field keeps the two in step: selecting a topic loads its page,
 * and setHelpURL loads a page and selects its matching topic. Both routes go through showPage,
 * which splits off any #anchor, finds the file under Params.helpDirectory, and reports a missing
 * or unreadable page in a message box. Following a link changes only the pane, not helpURL or the
 * selection. Each constructor ends in createDialog, which builds, packs, positions and shows the
 * window.
 */
package com.welrira.coshh;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Non-modal help window: the contents (one entry per menu item with a help topic, from
 * Params.navigation.menuItemHelpTopics) beside the HTML page shown, read from Params.helpDirectory.
 * Links in a page are followed. A null URL opens the first topic of the contents.
 */
public class Help
{
  /**
   * An EscapeDialog when the owner is a frame; a plain JDialog with its own Escape binding when
   * the owner is a dialog.
   */
  private JDialog helpDialog;
  private JList<MenuItemHelpTopic> contentsList;
  private JEditorPane helpPane = new JEditorPane();
  private String helpURL = null;          // Help URL of the page shown, relative to helpDirectory

  //----------------------------------------------------------------------------
  public Help(JFrame parentFrame, String helpURL)
  {
    helpDialog = new EscapeDialog(parentFrame, Params.applicationTitle + " Help", false);
    createDialog(helpURL);
  }

  //----------------------------------------------------------------------------
  public Help(EscapeDialog parentDialog, String helpURL)
  {
    helpDialog = new JDialog(parentDialog, Params.applicationTitle + " Help", false);
    // Escape closes it, as it closes an EscapeDialog
    helpDialog.getRootPane().registerKeyboardAction(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        helpDialog.dispose();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    createDialog(helpURL);
  }

  //----------------------------------------------------------------------------
  private void createDialog(String url)
  {
    Vector<MenuItemHelpTopic> topics = new Vector<MenuItemHelpTopic>();
    // When navigation or its topic list is null, the contents list stays empty. The topics are
    // copied into a new Vector, so later changes to menuItemHelpTopics do not reach the list.
    if(Params.navigation != null && Params.navigation.menuItemHelpTopics != null)
      topics.addAll(Params.navigation.menuItemHelpTopics);

    // Contents
    contentsList = new JList<MenuItemHelpTopic>(topics);
    contentsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    contentsList.setCellRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // "File|Database|Export database" is shown as "File › Database › Export database"
        setText(((MenuItemHelpTopic)value).getMenuItemPath().replace("|", " \u203A "));
        setIcon(Images.helpTopicIcon);
        return this;
      }
    });
    contentsList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        MenuItemHelpTopic topic = contentsList.getSelectedValue();
        // Skips events during a mouse drag, deselection (null topic) and topics with no page.
        if(e.getValueIsAdjusting() || topic == null || topic.getHelpURL() == null)
          return;
        // setHelpURL stores helpURL before it selects the entry, so the selection event it fires
        // finds the same URL here and the page is not loaded twice.
        if(!topic.getHelpURL().equals(helpURL))
        {
          helpURL = topic.getHelpURL();
          showPage(helpURL);
        }
      }
    });
    JLabel contentsLabel = new JLabel("Contents", Images.contentsIcon, JLabel.LEFT);
    contentsLabel.setBorder(new EmptyBorder(3, 3, 3, 3));
    JPanel contentsPanel = new JPanel(new BorderLayout());
    contentsPanel.add(contentsLabel, BorderLayout.NORTH);
    contentsPanel.add(new JScrollPane(contentsList), BorderLayout.CENTER);
    contentsPanel.setPreferredSize(new Dimension(260, 450));

    // Page
    helpPane.setEditable(false);
    helpPane.setContentType("text/html");
    helpPane.addHyperlinkListener(new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent e)
      {
        // Reacts only to clicks, not to hover events; a link that cannot be resolved to a URL is
        // ignored.
        if(e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null)
          return;
        try
        {
          helpPane.setPage(e.getURL());
        }
        catch(IOException ex)
        {
          JOptionPane.showMessageDialog(helpDialog, "Cannot open " + e.getURL() + "\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    JScrollPane pagePane = new JScrollPane(helpPane);
    pagePane.setPreferredSize(new Dimension(560, 450));

    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, contentsPanel, pagePane);
    helpDialog.getContentPane().add(splitPane, BorderLayout.CENTER);
    helpDialog.pack();
    // Centres the window over whichever frame or dialog owns it.
    helpDialog.setLocationRelativeTo(helpDialog.getOwner());

    // With no URL, the first topic is opened; with no topics either, the window opens with a blank
    // page.
    if(url == null && topics.size() > 0)
      url = topics.elementAt(0).getHelpURL();
    if(url != null)
      setHelpURL(url);

    // Returns at once because the window is non-modal, so the caller keeps working while help
    // stays open.
    helpDialog.setVisible(true);
  } // end createDialog

  //----------------------------------------------------------------------------
  // Shows the page of the help URL (a file name in the help directory, optionally with #anchor)
  // and selects its entry in the contents, if it has one.
  public void setHelpURL(String url)
  {
    helpURL = url;
    // Cleared first so that a URL with no exact entry leaves nothing selected; the event this
    // fires has a null topic and is ignored.
    contentsList.clearSelection();
    for(int i = 0; i < contentsList.getModel().getSize(); i ++)
    {
      // Exact string match, so "page.html#part" does not select the entry for "page.html".
      if(url.equals(contentsList.getModel().getElementAt(i).getHelpURL()))
      {
        contentsList.setSelectedIndex(i);
        contentsList.ensureIndexIsVisible(i);
        break;
      }
    }
    showPage(url);
  } // end setHelpURL

  //----------------------------------------------------------------------------
  private void showPage(String url)
  {
    String fileName = url;
    String reference = null;
    // "substances.html#add" gives the file "substances.html" and the reference "add".
    int hash = url.indexOf('#');
    if(hash >= 0)
    {
      fileName = url.substring(0, hash);
      reference = url.substring(hash + 1);
    }
    File helpFile = new File(Params.helpDirectory, fileName);
    // Also false when the path names a directory, which is reported the same way as a missing
    // page.
    if(!helpFile.isFile())
    {
      JOptionPane.showMessageDialog(helpDialog, "The help page " + helpFile.getPath() + " was not found", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    try
    {
      URL pageURL = helpFile.toURI().toURL();
      if(reference != null)
        pageURL = new URL(pageURL, "#" + reference);
      helpPane.setPage(pageURL);
    }
    catch(IOException ex)
    {
      JOptionPane.showMessageDialog(helpDialog, "Cannot open the help page " + helpFile.getPath() + "\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  } // end showPage
} // end class Help
