/*
 * Search window for hazard statements. It wraps a RiskPhraseSearch panel with Ok, Cancel and Clear
 * buttons; on Ok or Enter, it passes the panel's where clause to a public riskPhraseSearch(String)
 * method on the parent, found through reflection. The frame is built once in the constructor and
 * show() displays it again; Ok closes it only when the search call succeeds.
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

public class RiskPhraseSearchDetails 
{

    private Object 
	parent;

    private JFrame 
	dialog;
    private JButton
	okay = new JButton("Ok"),
	cancel = new JButton("Cancel"),
	clear = new JButton("Clear");

    private RiskPhraseSearch
        riskPhraseSearchDetails;

    public RiskPhraseSearchDetails(Object parent)
    {
	this.parent = parent;

        riskPhraseSearchDetails = new RiskPhraseSearch(this,dialog);

        // Enter typed in either search field runs the search like Ok; consuming the event keeps
        // the field from handling the key itself.
        riskPhraseSearchDetails.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent ke)
            {
                if((int)ke.getKeyChar() == KeyEvent.VK_ENTER)
                {
                    ke.consume();
                    okayAction();
                }
            }
        });

	init();
	createDialog();
	riskPhraseSearchDetails.clear();
    }

    /**
     * A disposed frame can be made visible again, so the same window comes back with the last
     * entries still in its fields.
     */
    public void show()
    {
	dialog.setVisible(true);
    }

    private void createDialog()
    {

	// *** create the dialog

	dialog = new JFrame("Find Risk Phrase(s) / Hazard Statement(s)");
	// No default close operation is set, so the JFrame default hides the frame on close; the empty
	// closing handlers below add nothing to that.
	dialog.setIconImage(Images.iconImage);

	// *** add listener to the jframe

        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
		riskPhraseSearchDetails.requestFocus();
            }
            public void windowClosing(WindowEvent e)
            {
            }
            public void windowClosed(WindowEvent e)
            {
            }
	});

	// *** okay button

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80,25));
        okay.addActionListener(new ActionListener()
        {
	    public void actionPerformed(ActionEvent ae)
	    {
		okayAction();
	    }
	});

	// *** cancel button

        cancel.setMnemonic('C');
	cancel.setPreferredSize(new Dimension(80,25));
        cancel.addActionListener(new ActionListener()
        {
	    public void actionPerformed(ActionEvent ae)
	    {
		// Cancel closes without searching and keeps the typed text for the next show().
		dialog.dispose();
	    }
	});

	// *** clear button

        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80,25));
        clear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
		riskPhraseSearchDetails.clear();
            }
        });

	// *** control panel

	JPanel
	    okayPanel = new JPanel();
	okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	okayPanel.add(okay);

	JPanel
	    cancelPanel = new JPanel();
	cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	cancelPanel.add(cancel);

	JPanel
	    clearPanel = new JPanel();
	clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	clearPanel.add(clear);

	// Ok and Cancel sit close together, with a larger gap before Clear.
	Box
            buttonBox = Box.createVerticalBox();
	buttonBox.add(okayPanel);
	buttonBox.add(Box.createVerticalStrut(2));
	buttonBox.add(cancelPanel);
	buttonBox.add(Box.createVerticalStrut(5));
	buttonBox.add(clearPanel);

	JPanel
	    buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox,BorderLayout.NORTH);

        JPanel
            controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5,5));
	controlPanel.add(buttonPanel,BorderLayout.NORTH);
	controlPanel.setBorder(new EmptyBorder(5,5,5,5));

	// *** add to the content pane

	dialog.getContentPane().add(riskPhraseSearchDetails,BorderLayout.CENTER);
	dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
	dialog.pack();
        
        // Centres the frame over Params.frame: each offset is half the main frame's size minus
        // half this frame's size, so an 800x600 main frame and a 300x150 dialog give offsets of
        // 250 and 225.
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = (frameWidth / 2) - (dialogWidth / 2) ;
        int translateY = (frameHeight / 2) - (dialogHeight / 2) ;
        point.translate(translateX,translateY);
        dialog.setLocation(point);

    }

    private void init()
    {
	riskPhraseSearchDetails.init();
    }

    private void okayAction()
    {
	try
	{
	    // On failure the error message is shown, and the frame stays open with the entries intact.
	    riskPhraseSearch();
	    dialog.dispose();
	}
	catch(Exception ex)
	{
	    JOptionPane.showMessageDialog(
		dialog,
		ex.getMessage(),
		"Error",
		JOptionPane.ERROR_MESSAGE
		);
	}
    }

    public void riskPhraseSearch()
	throws Exception
    {
	try
	{
	    Class[]
		parameterTypes =
		{
		    java.lang.String.class
		};
	    // The where clause is null when both fields are empty; invoke passes it on as a null
	    // String argument.
	    Object[]
		arguments =
		{
		    riskPhraseSearchDetails.getWhereClause()
		};
	    // getMethod finds only public methods, and the parent's parameter must be declared as
	    // String for the match to succeed.
	    Method
		riskPhraseSearchMethod = 
		parent.getClass().getMethod(
		    "riskPhraseSearch",
		    parameterTypes
		    );
	    riskPhraseSearchMethod.invoke(
		parent,
		arguments
		);
	}
	catch(NoSuchMethodException ex)
	{
	    throw new Exception("No riskPhraseSearch method found");
	}
	catch(IllegalAccessException ex)
	{
	    throw new Exception("The riskPhraseSearch method could not be accessed");
	}
	catch(InvocationTargetException ex)
	{
	    // Unwraps the reflection wrapper so the caller sees the exception thrown by the parent's
	    // search method.
	    throw (Exception)ex.getCause();
	}
    }
}
