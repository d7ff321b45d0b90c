/*
 * Hosts the search form in its own window with Ok, Cancel and Clear buttons, and passes the
 * resulting where clause back to the owner object by reflection. The constructor builds the form,
 * wires Enter to the same okay action as the Ok button, builds and centres the window, and clears
 * the fields; show then makes the window visible. On Ok, the owner's public
 * safetyPhraseSearch(String) method is called with the clause, which is null when no field was
 * filled. The window is disposed only when that call succeeds; otherwise the error message is
 * shown and the window stays open for another try.
 */
package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/*
*
* SafetyPhrase search
*
*/

public class SafetyPhraseSearchDetails
{
   /**
    * Receives the search; its class must have a public safetyPhraseSearch method that takes one
    * String.
    */
   private Object parent;
   private JFrame dialog;

   private JButton okay = new JButton("Ok");
   private JButton cancel = new JButton("Cancel");
   private JButton clear = new JButton("Clear");

   private SafetyPhraseSearch safetyPhraseSearchDetails;

   public SafetyPhraseSearchDetails(Object parent)
   {
      this.parent = parent;

      safetyPhraseSearchDetails = new SafetyPhraseSearch(this, dialog);
      safetyPhraseSearchDetails.addKeyListener(
      new KeyAdapter()
      {
         public void keyTyped(KeyEvent ke)
         {
            // keyTyped reports Enter as a character; consuming the event keeps the field from
            // processing the key further before the search runs.
            if (ke.getKeyChar() == KeyEvent.VK_ENTER)
            {
               ke.consume();
               okayAction();
            }
         }
      });

      init();
      createDialog();
      safetyPhraseSearchDetails.clear();
   }

   public void show()
   {
      dialog.setVisible(true);
   }

   private void createDialog()
   {
      dialog = new JFrame("Find Safety Phrase(s) / Precautionary Statement(s)");
      dialog.setIconImage(Images.iconImage);
      dialog.addWindowListener(
      new WindowAdapter()
      {
         // Focus is requested once the window has opened, because a focus request on a component
         // that is not yet displayed has no effect.
         public void windowOpened(WindowEvent e)
         {
            safetyPhraseSearchDetails.requestFocus();
         }
         public void windowClosing(WindowEvent e)
         {
         }
         public void windowClosed(WindowEvent e)
         {
         }
      });

      okay.setMnemonic('O');
      okay.setPreferredSize(new Dimension(80, 25));
      okay.addActionListener(
      new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            okayAction();
         }
      });
      cancel.setMnemonic('C');
      cancel.setPreferredSize(new Dimension(80, 25));
      cancel.addActionListener(
      new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Cancel discards the window without calling the owner.
            dialog.dispose();
         }
      });
      clear.setMnemonic('L');
      clear.setPreferredSize(new Dimension(80, 25));
      clear.addActionListener(
      new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            safetyPhraseSearchDetails.clear();
         }
      });

      JPanel okayPanel = new JPanel();
      okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      okayPanel.add(okay);
      JPanel cancelPanel = new JPanel();
      cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      cancelPanel.add(cancel);
      JPanel clearPanel = new JPanel();
      clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      clearPanel.add(clear);

      // The buttons are stacked with a 2-pixel gap after Ok and a 5-pixel gap before Clear. They
      // sit in the NORTH of nested BorderLayouts, so they keep their 80x25 size at the top of the
      // east column.
      Box buttonBox = Box.createVerticalBox();
      buttonBox.add(okayPanel);
      buttonBox.add(Box.createVerticalStrut(2));
      buttonBox.add(cancelPanel);
      buttonBox.add(Box.createVerticalStrut(5));
      buttonBox.add(clearPanel);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.add(buttonBox, BorderLayout.NORTH);

      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new BorderLayout(5, 5));
      controlPanel.add(buttonPanel, BorderLayout.NORTH);
      controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      dialog.getContentPane().add(safetyPhraseSearchDetails, BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
      dialog.pack();

      // Position the dialog centrally on the main window
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      // Each offset is half the size difference between the main frame and this window, added to
      // the frame's origin. For example, an 800x600 frame at (100,50) and a 400x200 window give
      // (300,250). A window larger than the frame gets negative offsets.
      int translateX = (frameWidth / 2) - (dialogWidth / 2);
      int translateY = (frameHeight / 2) - (dialogHeight / 2);
      point.translate(translateX, translateY);
      dialog.setLocation(point);
   }

   private void init()
   {
      safetyPhraseSearchDetails.init();
   }

   /**
    * Any failure, including an exception thrown by the owner's own method, is shown in an error
    * box and leaves the window open.
    */
   private void okayAction()
   {
      try
      {
         safetyPhraseSearch();

         dialog.dispose();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * getMethod matches only a public method, declared or inherited, with exactly one String
    * parameter. Lookup and access errors become plain Exceptions with a readable message. An
    * InvocationTargetException is unwrapped so the owner's own exception reaches okayAction.
    */
   public void safetyPhraseSearch() throws Exception
   {
      try
      {
         Class[] parameterTypes = { String.class };
         Object[] arguments = { safetyPhraseSearchDetails.getWhereClause() };

         Method safetyPhraseSearchMethod = parent.getClass().getMethod("safetyPhraseSearch", parameterTypes);
         safetyPhraseSearchMethod.invoke(parent, arguments);
      }
      catch (NoSuchMethodException e)
      {
         throw new Exception("No safetyPhraseSearch method found");
      }
      catch (IllegalAccessException e)
      {
         throw new Exception("The safetyPhraseSearch method could not be accessed");
      }
      catch (InvocationTargetException e)
      {
         throw (Exception)e.getCause();
      }
   }
}
