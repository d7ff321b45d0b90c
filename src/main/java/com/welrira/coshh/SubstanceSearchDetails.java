/*
 * Shows a "Find Substance(s)" frame around a SubstanceSearch panel with Ok, Cancel and Clear
 * buttons, centred over Params.frame. Ok, or Enter in either field, takes the panel's where clause
 * and passes it by reflection to the parent object's public substanceSearch(String) method, so the
 * parent needs no shared interface. The frame is disposed only after that call returns normally;
 * an exception is shown in an error box and the frame stays open. The constructor builds
 * everything, and show must be called afterwards to display it.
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

public class SubstanceSearchDetails {
    
    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");
    
    private SubstanceSearch substanceSearchDetails;
    
    /**
     * parent may be any object with a public substanceSearch(String) method; that method is looked
     * up only when Ok is pressed, not here.
     */
    public SubstanceSearchDetails(Object parent) {
        this.parent = parent;
        substanceSearchDetails = new SubstanceSearch(this, dialog);
        // Enter typed in either text field is consumed and handled as if Ok were pressed.
        substanceSearchDetails.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    ke.consume();
                    okayAction();
                }
            }
        });
        init();
        // Must come after the SubstanceSearch panel exists, since the panel is added to the
        // frame's content pane; show relies on dialog being set here.
        createDialog();
        substanceSearchDetails.clear();
    }
    
    public void show() {
        dialog.setVisible(true);
    }
    
    private void createDialog() {
        dialog = new JFrame("Find Substance(s)");
        dialog.setIconImage(Images.iconImage);
        
        dialog.addWindowListener(new WindowAdapter() {
            // Moves focus to the substance name field once the frame is first shown, because Swing
            // focus requests made before a window is visible may not take effect.
            public void windowOpened(WindowEvent e) {
                substanceSearchDetails.requestFocus();
            }
            public void windowClosing(WindowEvent e) {
            }
            public void windowClosed(WindowEvent e) {
            }
        });
        
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
        });
        
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });
        
        // Alt+L, because C is already Cancel's mnemonic.
        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80, 25));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                substanceSearchDetails.clear();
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
        
        // Panel that contains the window buttons
        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));      // separator
        buttonBox.add(cancelPanel);
        buttonBox.add(Box.createVerticalStrut(5));      // separator
        buttonBox.add(clearPanel);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox, BorderLayout.NORTH);
        
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5,5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        dialog.getContentPane().add(substanceSearchDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        
        dialog.pack();
        
        // Calculate the location & translations so that the window is positioned correctly
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        // Shifts the packed frame so its centre sits on Params.frame's centre: for an 800x600
        // parent at (100, 50) and a 300x200 frame, the shift is (250, 200) and the frame lands at
        // (350, 250). The shift is negative when the frame is larger than the parent.
        int translateX = frameWidth/2 - dialogWidth/2;
        int translateY = frameHeight/2 - dialogHeight/2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);

    }
    
    private void init() {
        substanceSearchDetails.init();
    }

    /**
     * Disposes the frame only when the search succeeds; on failure the exception message appears
     * in an error box over the frame, and the entered text stays for editing.
     */
    private void okayAction() {
        try {
            substanceSearch();
            dialog.dispose();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included, on the parent's runtime class;
     * the argument is null when both fields are empty. Reflection failures become exceptions with
     * readable messages for okayAction's error box.
     */
    public void substanceSearch() throws Exception {
        try {
            Class[] parameterTypes = new Class[] {String.class};
            Object[] arguments = new Object[] { substanceSearchDetails.getWhereClause() };
            Method substanceSearchMethod = parent.getClass().getMethod("substanceSearch", parameterTypes);
            substanceSearchMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e) {
            throw new Exception("No substanceSearch method found");
        }
        catch(IllegalAccessException e) {
            throw new Exception("The substanceSearch method could not be accessed");
        }
        catch(InvocationTargetException e) {
            // Unwraps the exception thrown inside the parent's substanceSearch so the user sees
            // its own message rather than the reflection wrapper.
            throw (Exception)e.getCause();
        }
    }
}
