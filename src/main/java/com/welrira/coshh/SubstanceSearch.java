/*
 * Builds a Swing panel with two text fields, a substance name and an ingredient substance name,
 * and turns what the user typed into an SQL where clause. The owning dialog embeds the panel,
 * registers one key listener on both fields through addKeyListener, and calls getWhereClause when
 * the user confirms. Text is escaped for single quotes and wrapped in LIKE '%...%' patterns, so
 * each field matches as a substring; an empty field adds no condition.
 */
package com.welrira.coshh;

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

class SubstanceSearch extends JPanel {

    private Object parent;
    private JFrame parentFrame;
    
    /**
     * Matched both against a substance's own Name and against its names in tblSubstanceAlias.
     */
    private TextField substanceName = new TextField(20);
    /**
     * Matched against ingredient names, selecting the substances that contain such an ingredient.
     */
    private TextField ingredientSubstanceName = new TextField(20);
    
    SubstanceSearch(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        
        setupPanel();
    }

    private void setupPanel() {
        setLayout(new BorderLayout(0, 3));
        add(titlePanel(), BorderLayout.NORTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }
    
    private JPanel titlePanel() {

        // Enlarged to 20 points and drawn in Params.titleColour; the ingredient field keeps the
        // default font.
        substanceName.setFont(substanceName.getFont().deriveFont(Font.PLAIN, 20f));
        substanceName.setForeground(Params.titleColour);
        
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Substance name:"));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row1Panel.add(substanceName);

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Ingredient substance name:"));

        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row3Panel.add(ingredientSubstanceName);
        
        // Stacks label, field, label, field with 5-pixel gaps; the FlowLayout wrapper keeps the
        // box at its preferred width in the BorderLayout north slot.
        Box titleBox = Box.createVerticalBox();
        titleBox.add(row0Panel);
        titleBox.add(Box.createVerticalStrut(5));
        titleBox.add(row1Panel);
        titleBox.add(Box.createVerticalStrut(5));
        titleBox.add(row2Panel);
        titleBox.add(Box.createVerticalStrut(5));
        titleBox.add(row3Panel);
        
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox);
        
        return titlePanel;
    }

    public void init() {
        clear();
        substanceName.requestFocus();
    }
    
    public void clear() {
        substanceName.setText("");
        ingredientSubstanceName.setText("");
        substanceName.requestFocus();
    }

    /**
     * Overrides JPanel's method so the listener goes on both text fields rather than the panel,
     * because key events reach whichever field has focus.
     */
    public void addKeyListener(KeyListener l) {
        substanceName.addKeyListener(l);
        ingredientSubstanceName.addKeyListener(l);
    }

    public void requestFocus() {
        substanceName.requestFocus(); 
    }

    // Doubles single quotes so user text stays inside the SQL string literal
    private static String escape(String text) {
        return text.replace("'", "''");
    }
    
    /**
     * Returns null when both fields are empty, so callers must treat null as no filter. Otherwise
     * the text starts with a space and "where", ready to append to a query over a table with ID
     * and Name columns; with both fields filled the ingredient condition is joined by "and".
     * Example: O'Brien in the name field gives " where (Name like '%O''Brien%' or ID in (select
     * SubstanceID from tblSubstanceAlias where Name like '%O''Brien%'))".
     */
    public String getWhereClause() {
        String whereClause = null;
        
        if (!substanceName.getText().equals("")) {
            String name = escape(substanceName.getText());
            if (whereClause == null) {
                whereClause = " where (Name like '%"+name+"%' "+
                                       "or ID in (select SubstanceID from tblSubstanceAlias where Name like '%"+name+"%'))";

            } else {
                whereClause += " and (Name like '%"+name+"%' "+
                                    "or ID in (select SubstanceID from tblSubstanceAlias where Name like '%"+name+"%'))";
                
            }
        }

        // Joins tblSubstanceIngredient to tblSubstance on IngredientSubstanceID, keeping the
        // SubstanceID of every substance that lists an ingredient whose name contains the text.
        if (!ingredientSubstanceName.getText().equals("")) {
            String ingredientName = escape(ingredientSubstanceName.getText());
            if (whereClause == null) {
                whereClause = " where ID in (select tblSubstanceIngredient.SubstanceID from tblSubstanceIngredient, tblSubstance "+
                        "where tblSubstance.ID = tblSubstanceIngredient.IngredientSubstanceID and tblSubstance.Name like '%"+ingredientName+"%')";
            } else {
                whereClause += " and ID in (select tblSubstanceIngredient.SubstanceID from tblSubstanceIngredient, tblSubstance "+
                        "where tblSubstance.ID = tblSubstanceIngredient.IngredientSubstanceID and tblSubstance.Name like '%"+ingredientName+"%')";
            }
        }
        return whereClause;
    }
}
