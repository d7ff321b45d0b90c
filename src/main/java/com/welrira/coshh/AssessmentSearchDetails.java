/*
 * Shows a frame for finding assessments, with an AssessmentSearch panel for the criteria and a
 * column of Ok, Cancel and Clear buttons to its right. Ok, or Enter typed in the panel, takes the
 * panel's where clause and passes it by reflection to the parent's public assessmentSearch(String)
 * method. The frame closes only when that call returns normally. The constructor runs init, then
 * createDialog, then clears the panel, and show() makes the frame visible centred over
 * Params.frame.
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

public class AssessmentSearchDetails
{
    /**
     * Any object can serve as parent, but it must have a public assessmentSearch(String) method,
     * or every search fails with an error message.
     */
    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");

    /**
     * The panel that holds the search criteria and builds the where clause handed to the parent.
     */
    private AssessmentSearch assessmentSearchDetails;

    public AssessmentSearchDetails(Object parent)
    {
        this.parent = parent;
        assessmentSearchDetails = new AssessmentSearch(this, dialog);
        assessmentSearchDetails.addKeyListener(new KeyAdapter()
                {
                     public void keyTyped(KeyEvent ke)
                     {
                         // Enter in the panel acts like Ok. Consuming the event stops the panel
                         // from also treating the newline as typed input.
                         if(ke.getKeyChar() == '\n')
                         {
                             ke.consume();
                             okayAction();
                         }
                     }

                });
        init();
        createDialog();
        // Clearing runs last so the fields start empty once the panel is built and placed in the
        // frame.
        assessmentSearchDetails.clear();
    }

    public void show()
    {
        dialog.setVisible(true);
    }

    private void createDialog()
    {
        dialog = new JFrame("Find Assessment(s)");
        dialog.setIconImage(Images.iconImage);

        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                // Focus goes to the search panel when the frame opens, so its key listener
                // receives Enter straight away.
                assessmentSearchDetails.requestFocus();
            }
            public void windowClosing(WindowEvent e)
            {}
            public void windowClosed(WindowEvent e)
            {}
        });

        // Initialise the button panel
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener()
                 {
                     public void actionPerformed(ActionEvent ae)
                     {
                         okayAction();
                     }
                 });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener()
                 {
                     public void actionPerformed(ActionEvent ae)
                     {
                         // Cancel closes the frame without calling the parent.
                         dialog.dispose();
                     }
                 });
        // Add a button to clear all fields
        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80, 25));
        clear.addActionListener(new ActionListener()
                 {
                     public void actionPerformed(ActionEvent ae)
                     {
                         assessmentSearchDetails.clear();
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
        controlPanel.setLayout(new BorderLayout(5,5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        // Add a border around the button panel
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // Add the components to the content pane
        dialog.getContentPane().add(assessmentSearchDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        // Make the dialog the right size and position it over the main frame
        dialog.pack();
        // Centring over the main frame, for example a frame at (100, 50) sized 800x600 and a
        // dialog sized 300x200 give offsets 250 and 200, so the dialog sits at (350, 250).
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth =  Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = (frameWidth/2) - (dialogWidth/2);
        int translateY = (frameHeight/2) - (dialogHeight/2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);

    }

    private void init()
    {
        assessmentSearchDetails.init();
    }

    /**
     * Shared by the Ok button and the Enter key. If the search throws, its message appears in an
     * error box and the frame stays open so the criteria can be corrected.
     */
    private void okayAction()
    {
        try
        {
            assessmentSearch();
            // Runs only after the search returns without an exception.
            dialog.dispose();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reports lookup and access failures as plain Exceptions. Failures inside the parent's method
     * come out as the original exception, so its own message is what the user sees.
     */
    public void assessmentSearch() throws Exception
    {
        try
        {
            /**
             * Call the assessmentSearch method on the parent.
             */
            Class[] parameterTypes = { String.class };
            Object[] arguments = { assessmentSearchDetails.getWhereClause() };
            // getMethod finds only public methods, including inherited ones, on the parent's
            // runtime class.
            Method assessmentSearchMethod = parent.getClass().getMethod("assessmentSearch", parameterTypes);
            assessmentSearchMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            // no assessmentSearch method found
            throw new Exception("No assessmentSearch method found");
        }
        catch(IllegalAccessException e)
        {
            // assessmentSearch method could not be accessed
            throw new Exception("The assessmentSearch method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            // Unwraps the reflection wrapper so the caller gets the exception thrown by the
            // parent's method.
            throw (Exception)e.getCause();
        }
    }
}
