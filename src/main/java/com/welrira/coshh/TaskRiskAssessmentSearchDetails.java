/*
 * Shows a search-criteria panel in its own frame and, on Ok or Enter, passes the panel's where
 * clause to the parent's public taskRiskAssessmentSearch(String) method through reflection, then
 * closes. The constructor builds everything once: panel, Enter key handler, panel init, frame,
 * then clears the criteria, so show() only needs to make the frame visible. Clear resets the
 * criteria and Cancel disposes the frame without searching. A failed search leaves the frame open
 * with an error message.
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

public class TaskRiskAssessmentSearchDetails {

  //the parent window
  private Object parent;
  //the dialog window
  private JFrame dialog;

  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  private JButton clear = new JButton("Clear");
  private TaskRiskAssessmentSearch taskRiskAssessmentSearchDetails;

  public TaskRiskAssessmentSearchDetails(Object parent) {
    this.parent = parent;
    // The frame has not been created yet at this point, so the panel receives null as its frame
    // reference.
    taskRiskAssessmentSearchDetails = new TaskRiskAssessmentSearch(this, dialog);
    taskRiskAssessmentSearchDetails.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        // Only Enter starts a search; the key event is consumed so no other handling of that Enter
        // takes place.
        if (ke.getKeyChar() != '\n') return;
        ke.consume();
         okayAction();
      }
    });
    // init runs before the frame is built, and clear runs after the panel has been placed in the
    // frame.
    init();
    createDialog();
    taskRiskAssessmentSearchDetails.clear();
  }

  public void show() {
    dialog.setVisible(true);
  }

  /**
   * Create the class resources
   */
  private void createDialog() {
    //create the dialog and set the icon image
    dialog = new JFrame("Find Task Risk Assessment(s)");
    dialog.setIconImage(Images.iconImage);

    // No default close operation is set, so the JFrame default of hiding applies on close; both
    // close handlers are empty, so closing never starts a search.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened( WindowEvent e ){
        taskRiskAssessmentSearchDetails.requestFocus();   
      }
      public void windowClosing(WindowEvent e) {}             //windowClosing()
      public void windowClosed(WindowEvent e) {}              //windowClosed()
    } //WindowAdapter
    );      //WindowListener

    //create the okay button
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        okayAction(); 
      }
    });

    //create the cancel button
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        dialog.dispose();
      }           //actionPerformed
    });             //ActionListener

    //create the clear button
    clear.setMnemonic('L');
    clear.setPreferredSize(new Dimension(80, 25));
    clear.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent ae) {
        taskRiskAssessmentSearchDetails.clear();
      }
    });             //ActionListener

    //create the okay button panel
    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);

    //create the cancel button panel
    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);

    //create the clear button panel
    JPanel clearPanel = new JPanel();
    clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    clearPanel.add(clear);

    //create the button box
    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);
    buttonBox.add(Box.createVerticalStrut(5));
    buttonBox.add(clearPanel);

    //create the button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox, BorderLayout.NORTH);

    //create the control panel containing the display/operation buttons
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5,5,5,5));

    //add the taskRiskAssessmentSearchDetails and control panel to the dialog's content pane
    dialog.getContentPane().add(taskRiskAssessmentSearchDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    //pack the dialog and adjust the dialog position to the centre of top level frame
    dialog.pack();
    // Centres the frame on Params.frame, e.g. an 800x600 frame at (0,0) with a 300x200 dialog puts
    // it at (250,200).
    Point point = Params.frame.getLocation();
    int frameHeight=Params.frame.getHeight();
    int frameWidth=Params.frame.getWidth();
    int dialogHeight=dialog.getHeight();
    int dialogWidth=dialog.getWidth();
    int translateX=(frameWidth/2)-(dialogWidth/2);
    int translateY=(frameHeight/2)-(dialogHeight/2);
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }     //createDialog()

  private void init() {
    taskRiskAssessmentSearchDetails.init();
  }

  /**
   * The frame is disposed only after the parent's search returns without error; otherwise the
   * message is shown and the criteria stay in place for correction.
   */
  private void okayAction() {
    try {
      taskRiskAssessmentSearch();
      dialog.dispose();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * getMethod needs a public method on the parent's class taking exactly one String. An
   * InvocationTargetException is unwrapped so the parent's own error message reaches okayAction.
   */
  public void taskRiskAssessmentSearch() throws Exception {
    try {
      Class[] parameterTypes = {String.class};
      Object[] arguments = {taskRiskAssessmentSearchDetails.getWhereClause()};
      Method taskRiskAssessmentSearchMethod = parent.getClass().getMethod("taskRiskAssessmentSearch",parameterTypes);
      taskRiskAssessmentSearchMethod.invoke(parent, arguments); //invoke taskRiskAssessmentSearch in the parent
    } catch (NoSuchMethodException e) {
      throw new Exception("No taskRiskAssessmentSearch method found");
    } catch (IllegalAccessException e) {
      throw new Exception("The taskRiskAssessmentSearch method could not be accessed");
    } catch (InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }
}
