/*
 * Panel with two search fields, hazard code and hazard statement text, that turns whatever was
 * typed into an SQL where clause for the search dialog. Key listeners and focus requests are
 * routed to the text fields rather than to the panel itself.
 */
package com.welrira.coshh;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class RiskPhraseSearch extends JPanel
{

    private Object
	parent;
    private JFrame
	parentFrame;

    private FormattedTextField
        riskCode = new FormattedTextField(15);
    private TextField
        riskPhrase = new TextField(40);

    RiskPhraseSearch(
	Object parent,
	JFrame parentFrame
	)
    {
	this.parent = parent;
	this.parentFrame = parentFrame;
	setupPanel();
    }

    private void setupPanel()
    {
	setLayout(new BorderLayout(0,3));
	add(titlePanel(),BorderLayout.NORTH);
	setBorder(new EmptyBorder(5,5,5,5));
    }

    private JPanel titlePanel()
    {
	// The code field uses a larger plain font in the title colour.
	riskCode.setFont(riskCode.getFont().deriveFont(Font.PLAIN,20));
        riskCode.setForeground(Params.titleColour);

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row0Panel.add(new JLabel("Hazard code:"));
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row1Panel.add(riskCode);
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row2Panel.add(new JLabel("Hazard statement:"));
        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row3Panel.add(riskPhrase);

        Box titleBox = Box.createVerticalBox();
        titleBox.add(row0Panel);
        titleBox.add(Box.createVerticalStrut(5));
        titleBox.add(row1Panel);
        titleBox.add(Box.createVerticalStrut(5));
        titleBox.add(row2Panel);
        titleBox.add(Box.createVerticalStrut(5));
        titleBox.add(row3Panel);

	JPanel
            titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        titlePanel.add(titleBox);

	return titlePanel;
    }

    public void init()
    {
	clear();

        riskCode.requestFocus();
    }

    public void clear()
    {
        riskCode.setText("");
	riskPhrase.setText("");

        riskCode.requestFocus();
    }

    /**
     * Overrides the panel's own listener registration without calling super, so key events come
     * only from the two fields where typing happens.
     */
    public void addKeyListener(KeyListener kl)
    {
        riskCode.addKeyListener(kl);
        riskPhrase.addKeyListener(kl);
    }

    public void requestFocus()
    {
        riskCode.requestFocus();
    }

    // single quotes are doubled so the entered text stays a SQL literal
    public String getWhereClause()
    {
	// The clause stays null when both fields are empty, so the caller receives null rather than an
	// empty string. Each filled field adds a substring match, with a leading space: code "H3" and
	// statement "skin" give " where RiskCode like '%H3%' and RiskPhrase like '%skin%'".
	String whereClause = null;
	if(!riskCode.getText().equals(""))
	{
	    if(whereClause == null)
	    {
		whereClause =  " where RiskCode"
		    + " like '%" + riskCode.getText().replace("'", "''") + "%'";
	    }
	    else
	    {
		whereClause += " and RiskCode"
		    + " like '%" + riskCode.getText().replace("'", "''") + "%'";
	    }
	}
	if(!riskPhrase.getText().equals(""))
	{
	    if(whereClause == null)
	    {
		whereClause =  " where RiskPhrase"
		    + " like '%" + riskPhrase.getText().replace("'", "''") + "%'";
	    }
	    else
	    {
		whereClause += " and RiskPhrase"
		    + " like '%" + riskPhrase.getText().replace("'", "''") + "%'";
	    }
	}
	return whereClause;
    }
}
