/*
 * Builds a search form with a code field and a statement field under their labels, and turns what
 * the user types into an SQL where clause. The owning window calls init or clear to empty the
 * fields, uses addKeyListener to reach both inputs, and reads getWhereClause when the search is
 * confirmed.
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

/*
*
* SafetyPhrase search
*
*/

class SafetyPhraseSearch extends JPanel
{
   private Object parent;
   private JFrame parentFrame;

   /**
    * Code input, shown in a larger plain font in Params.titleColour; init, clear and requestFocus
    * all move focus here.
    */
   private FormattedTextField safetyCode = new FormattedTextField(15); 
   private TextField safetyPhrase = new TextField(40); 

   SafetyPhraseSearch(Object parent, JFrame parentFrame)
   {
      this.parent = parent;
      this.parentFrame = parentFrame;
      setupPanel();
   }

   /**
    * Only the title panel is added, in the NORTH slot, so the form keeps its preferred height
    * instead of stretching to fill the panel.
    */
   private void setupPanel()
   {
      setLayout(new BorderLayout(0, 3));

      add(titlePanel(), BorderLayout.NORTH);

      setBorder(new EmptyBorder(5, 5, 5, 5));
   }

   /**
    * Each label and field sits in its own left-aligned FlowLayout row so it keeps its natural
    * width inside the vertical Box, with 5-pixel struts between rows.
    */
   private JPanel titlePanel()
   {
      safetyCode.setFont(safetyCode.getFont().deriveFont(Font.PLAIN, 20.0f));
      safetyCode.setForeground(Params.titleColour);

      JPanel row0Panel = new JPanel();
      row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row0Panel.add(new JLabel("Precautionary code:"));

      JPanel row1Panel = new JPanel();
      row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row1Panel.add(safetyCode);

      JPanel row2Panel = new JPanel();
      row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row2Panel.add(new JLabel("Precautionary statement:"));

      JPanel row3Panel = new JPanel();
      row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row3Panel.add(safetyPhrase);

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

   public void init()
   {
      clear();
      safetyCode.requestFocus();
   }

   public void clear()
   {
      safetyCode.setText("");
      safetyPhrase.setText("");
      safetyCode.requestFocus();
   }

   /**
    * Overrides the panel's own addKeyListener so the listener goes onto the two text fields, which
    * receive the key events while typing; the panel itself is not registered.
    */
   public void addKeyListener(KeyListener l)
   {
      safetyCode.addKeyListener(l);
      safetyPhrase.addKeyListener(l);
   }

   public void requestFocus()
   {
      safetyCode.requestFocus();
   }

   /**
    * Returns null when both fields are empty; otherwise returns a clause with a leading space and
    * one LIKE test per non-empty field, joined by and and wrapped in %. For example, code P2 and
    * statement it's give: where SafetyCode like '%P2%' and SafetyPhrase like '%it''s%'.
    */
   public String getWhereClause()
   {
      String whereClause = null;

      // Single quotes are doubled so the entered text stays inside the SQL string literal
      if (!safetyCode.getText().equals(""))
      {
         if (whereClause == null)
         {
            whereClause = " where SafetyCode like '%"+safetyCode.getText().replace("'", "''")+"%'";
         }
         else
         {
            whereClause += " and SafetyCode like '%"+safetyCode.getText().replace("'", "''")+"%'";
         }
      }

      if (!safetyPhrase.getText().equals(""))
      {
         if (whereClause == null)
         {
            whereClause = " where SafetyPhrase like '%"+safetyPhrase.getText().replace("'", "''")+"%'";
         }
         else
         {
            whereClause += " and SafetyPhrase like '%"+safetyPhrase.getText().replace("'", "''")+"%'";
         }
      }

      return whereClause;
   }
}
