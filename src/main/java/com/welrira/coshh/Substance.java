/*
 * Provides the Swing panel for editing one substance record in tblSubstance: its main name plus
 * tabs for aliases, ingredients and workplace activities, each handled by a child panel sharing
 * the same substance ID. Loading goes through find(), which reads the name and then asks each
 * child to load for that ID. Saving goes through save(), which validates with checkMand(), inserts
 * or updates the main row, and then has every child save against the resulting ID. The owning
 * object, passed in as parent, is reached only by reflection: the previous and next buttons call
 * its public no-argument actionSave(), previousRecord() and nextRecord(). Every database call goes
 * through the shared Params.db_statement, apart from one loop in deleteSubstance() that uses
 * Params.db_statement2.
 */
package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Substances panel for COSHH database
 */

///////////////////////////////////////////////////////////////////////////////

class Substance
    extends JPanel
{

    /////////////////////////////////////////////////////////////////////////////
    // Objects / variable
    /////////////////////////////////////////////////////////////////////////////

    private   Object        parent;
    /**
     * Frame used to own error dialogs and handed to each child panel.
     */
    private   JFrame        parentFrame;
    /**
     * Key of the loaded record; clear() resets it to 0, and save() replaces it with a newly
     * generated ID when it inserts.
     */
    private   long          substanceID;
    /**
     * Both navigation buttons start disabled after clear(), and only find(long, boolean, boolean)
     * enables them, using whatever the caller passes in.
     */
    private   JButton       previous      = new JButton(Images.upIcon);
    private   JButton       next          = new JButton(Images.downIcon);
    private   TextField     name          = new TextField(30);
    private   SubstanceAlias substanceAlias;
    private   SubstanceIngredient substanceIngredient;
    private   SubstanceWorkplaceActivity substanceWorkplaceActivity;
    /**
     * True once a row has been loaded by find() or written by save(); modified() compares against
     * the database only when this is set.
     */
    private   boolean       foundSubstance = false;

    /////////////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////////////////////////

    Substance(Object parent, JFrame parentFrame)
    {
        this.parent                         = parent;
        this.parentFrame                    = parentFrame;
        // The child panels must exist before setupPanel() runs, because it adds them to the tabbed
        // pane.
        this.substanceAlias                 = new SubstanceAlias(this,this.parentFrame);
        this.substanceIngredient            = new SubstanceIngredient(this,this.parentFrame);
        this.substanceWorkplaceActivity     = new SubstanceWorkplaceActivity(this,this.parentFrame);

        setupPanel();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Private methods
    /////////////////////////////////////////////////////////////////////////////

    private void setupPanel()
    {
        //////////////////////////////////////////////////////
        // Details
        //////////////////////////////////////////////////////

        // Buttons

        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        // Saves before moving, so a failed save or validation throws before previousRecord() is
        // reached and the user stays on the current record.
        previous.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    actionSave();
                    previousRecord();
                }
                catch (Exception ex)
                {
                    // The message type 0 is JOptionPane.ERROR_MESSAGE.
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", 0);
                }
            }

        });

        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        next.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Same save-then-move order as the previous button, so the user never leaves
                    // the record while an edit is unsaved.
                    actionSave();
                    nextRecord();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", 0);
                }
            }

        });

        // Shows the main name in a larger plain font in the title colour, so that it reads as the
        // record's heading.
        name.setFont(name.getFont().deriveFont(Font.PLAIN,20.0f));
        name.setForeground(Params.titleColour);

        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        // The 10-pixel left inset separates the arrow buttons from the name field on the same row.
        navigationPanel.setBorder(new EmptyBorder(0,10,0,0));

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row0Panel.add(new JLabel("Main name:"));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        row1Panel.add(name);
        row1Panel.add(navigationPanel);

        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row1Panel);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        titlePanel.add(titleBox1);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(10,0));
        // Pinned WEST, so the title block keeps its preferred width instead of stretching across
        // the panel.
        detailsPanel.add(titlePanel,BorderLayout.WEST);

        //////////////////////////////////////////////////////
        // Tabbed panels
        //////////////////////////////////////////////////////

        JTabbedPane substancePane = new JTabbedPane();
        // Tab order follows the insertion order here: Alias, Ingredients, then Workplace
        // Activities.
        substancePane.add("Alias",substanceAlias);
        substancePane.add("Ingredients",substanceIngredient);
        substancePane.add("Workplace Activities",substanceWorkplaceActivity);

        //////////////////////////////////////////////////////
        // Setup panel
        //////////////////////////////////////////////////////

        setLayout(new BorderLayout(0,10));

        // The details header takes NORTH and the tabs fill the CENTER, so only the tabs grow when
        // the panel is resized.
        add(detailsPanel,BorderLayout.NORTH);
        add(substancePane,BorderLayout.CENTER);

        setBorder(new EmptyBorder(10,10,10,10));
    }

    /////////////////////////////////////////////////////////////////////////////
    // Action: Save
    /////////////////////////////////////////////////////////////////////////////

    private void actionSave()
        throws Exception
    {
        try
        {
            // A null parameter-type array makes getMethod look for a no-argument method. getMethod
            // only finds public methods, including inherited ones, so parent must expose
            // actionSave() publicly.
            Class [] parameterTypes = null;
            Object[] arguments      = null;
            Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
            // Passing a null argument array is accepted for a no-argument call.
            actionSaveMethod.invoke(parent,arguments);
        }
        catch (NoSuchMethodException nme)
        {
            throw nme;
        }
        catch (IllegalAccessException iae)
        {
            throw iae;
        }
        catch (InvocationTargetException ite)
        {
            // Unwraps the exception thrown inside parent.actionSave(), so the caller's dialog
            // shows that message rather than the reflective wrapper.
            throw (Exception) ite.getCause();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Action: previousRecord()
    /////////////////////////////////////////////////////////////////////////////

    private void previousRecord()
        throws Exception
    {
        try
        {
            Class [] parameterTypes      = null;
            Object[] arguments           = null;
            // Resolved by name on the parent's runtime class on every click; a missing method
            // surfaces as NoSuchMethodException in the error dialog.
            Method previousRecordMethod  = parent.getClass().getMethod("previousRecord",parameterTypes);
            previousRecordMethod.invoke(parent,arguments);
        }
        catch (NoSuchMethodException nme)
        {
            throw nme;
        }
        catch (IllegalAccessException iae)
        {
            throw iae;
        }
        catch (InvocationTargetException ite)
        {
            // Rethrows the underlying cause, so a failure inside the parent's navigation is
            // reported with its own message.
            throw (Exception) ite.getCause();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Action: nextRecord()
    /////////////////////////////////////////////////////////////////////////////

    private void nextRecord()
        throws Exception
    {
        try
        {
            Class [] parameterTypes      = null;
            Object[] arguments           = null;
            // Same reflective pattern as previousRecord(), but targeting the parent's public
            // nextRecord().
            Method nextRecordMethod      = parent.getClass().getMethod("nextRecord",parameterTypes);
            nextRecordMethod.invoke(parent,arguments);
        }
        catch (NoSuchMethodException nme)
        {
            throw nme;
        }
        catch (IllegalAccessException iae)
        {
            throw iae;
        }
        catch (InvocationTargetException ite)
        {
            throw (Exception) ite.getCause();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Check mandatory fields
    /////////////////////////////////////////////////////////////////////////////

    public void checkMand()
        throws Exception
    {
        /////////////////////////////////////////////////////////////////////////
        // All mandatory data present checks
        /////////////////////////////////////////////////////////////////////////

        if (name.getText().equals(""))
        {
            // Moves focus to the empty field so the user can type the name right after the error
            // dialog closes.
            name.requestFocus();
            throw new Exception("Enter a main name");
        }

        /////////////////////////////////////////////////////////////////////////
        // Duplicate name check
        /////////////////////////////////////////////////////////////////////////

        boolean  exists = false;
        // Looks for another row with the same name while excluding this record's own ID. For
        // example, while editing ID 5 named Acetone, row 5 is skipped, but a row 9 also named
        // Acetone sets exists. For an unsaved record substanceID is 0, so every row with that name
        // is checked.
        String query    =
            " select 0"                                                     + " from   " +
            " tblSubstance"                                                 + " where  " +
            " Name             = '" + StringManager.SQLStringFormat(name.getText()) + "'" + " and    " +
            " ID              <> " + substanceID;

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // Any returned row means a duplicate; the selected constant 0 itself is never read.
            if (resultSet.next())
            {
                exists = true;
            }
            resultSet.close();
        }
        catch (SQLException se)
        {
            // SQL failures are rewrapped with their SQL state and vendor error code appended to
            // the message.
            throw new Exception(se.getMessage() + " [" + se.getSQLState() + "] Database error code:" + se.getErrorCode());
        }

        if (exists)
        {
            throw new Exception("Substance name:" + name.getText() + " already exists");
        }

    }

    /////////////////////////////////////////////////////////////////////////////
    // Init
    /////////////////////////////////////////////////////////////////////////////

    public void init()
    {
        // The children are initialised first, and then clear() resets this panel and every child
        // to an empty record.
        substanceAlias.init();
        substanceIngredient.init();
        substanceWorkplaceActivity.init();
        clear();
        name.requestFocus();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Clear
    /////////////////////////////////////////////////////////////////////////////

    public void clear()
    {
        // An ID of 0 marks a record that has not been saved, so the next save() inserts a new row.
        this.substanceID = 0;
        previous.setEnabled(false);
        next.setEnabled(false);
        name.setText("");
        substanceAlias.clear();
        substanceIngredient.clear();
        substanceWorkplaceActivity.clear();
        foundSubstance = false;
        name.requestFocus();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Find substance
    /////////////////////////////////////////////////////////////////////////////

    public void find(long         substanceID,
                     boolean      enablePrevious,
                     boolean      enableNext)
        throws Exception
    {
        // Starts from a cleared state, so any field the lookup does not fill in stays empty, and
        // then sets the ID that find() reads.
        clear();
        this.substanceID = substanceID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Find substance
    /////////////////////////////////////////////////////////////////////////////

    public void find()
        throws Exception
    {
        // Reset before the lookup, so a missing row leaves the record marked as not found and the
        // child panels are not loaded.
        foundSubstance  = false;
        String query    =
            " select Name"           + " from\t " +
            " tblSubstance"           + " where\t " +
            " ID = " + substanceID;

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                name.setText(resultSet.getString(1));
                // Trims stored padding, so the field shows the name without the surrounding spaces
                // that modified() ignores anyway.
                if (!name.getText().equals(""))
                {
                    name.setText(name.getText().trim());
                }
                foundSubstance = true;
            }
            resultSet.close();
        }
        catch (SQLException se)
        {
            throw new Exception(se.getMessage() + " [" + se.getSQLState() + "] Database error code:" + se.getErrorCode());
        }

        if (foundSubstance)
        {
            // Children load only when the main row exists, and each takes the same substanceID as
            // its key.
            substanceAlias.find(substanceID);
            substanceIngredient.find(substanceID);
            substanceWorkplaceActivity.find(substanceID);
        }

        name.requestFocus();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Add substance
    /////////////////////////////////////////////////////////////////////////////

    public void add()
    {
    }

    /////////////////////////////////////////////////////////////////////////////
    // Save substance
    //
    // NOTE: Caller must handle exception
    /////////////////////////////////////////////////////////////////////////////

    public long save()
        throws Exception
    {
        // Defaults to insert, and switches to update only if a row with substanceID is already in
        // tblSubstance.
        boolean     insert          = true;
        String      select          = "select 0 from tblSubstance where ID = " + substanceID;

        ////////////////////////////////////////////////////////////////////////
        // Check all mandatory fields are there
        ////////////////////////////////////////////////////////////////////////

        try
        {
            // Validation runs before any write, so a blank or duplicate name throws and leaves the
            // database untouched.
            checkMand();
        }
        catch (Exception me)
        {
            throw me;
        }

        ////////////////////////////////////////////////////////////////////////
        // Insert or update?
        ////////////////////////////////////////////////////////////////////////

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(select);
            // With substanceID 0 after clear(), this normally finds no row, so the record is
            // inserted.
            if (resultSet.next())
            {
                insert = false;
            }
            resultSet.close();
        }
        catch (SQLException se)
        {
            throw new Exception(se.getMessage() + " [" + se.getSQLState() + "] Database error code:" + se.getErrorCode());
        }

        ////////////////////////////////////////////////////////////////////////
        // Insert into / update tblSubstance
        ////////////////////////////////////////////////////////////////////////

        String name = null;

        // Because checkMand() has already rejected an empty field, name is always set to the
        // quoted text by this point.
        if (!this.name.getText().equals(""))
        {
            name = "'" + StringManager.SQLStringFormat(this.name.getText()) + "'";
        }

        String saveStatement = "";

        if (insert)
        {
            try
            {
                // The new ID is stored in the field, so later saves of the same record take the
                // update path and the children are keyed to it.
                substanceID = IDGenerator.getID("tblSubstance", "ID");
            }
            catch(Exception ex)
            {
                throw ex;
            }

            saveStatement =
                " insert into tblSubstance"        +
                "\t(ID,"         +
                "\t Name)"       +
                " values ("       +
                substanceID    + "," + name + ")";
        }
        else
        {
            saveStatement =
                " update tblSubstance set"      +
                "    Name          = " + name      + " where "  +
                "  ID     = " + substanceID;
        }

        try
        {
            // The main row is written first; then each child saves against the same substanceID. A
            // failure part-way leaves the earlier writes in place.
            Params.db_statement.executeUpdate(saveStatement);

            substanceAlias.save(substanceID);
            substanceIngredient.save(substanceID);
            substanceWorkplaceActivity.save(substanceID);
        }
        catch (SQLException se)
        {
            throw new Exception(se.getMessage() + " [" + se.getSQLState() + "] Database error code:" + se.getErrorCode());
        }
        catch (Exception ex)
        {
            throw ex;
        }

        // After a save, modified() compares the fields against the row just written.
        foundSubstance = true;
        return substanceID;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Modified
    /////////////////////////////////////////////////////////////////////////////

    public boolean modified()
    {
        boolean modifiedFlag  = false;
        String  name = "";

        // Only a loaded or saved record is read back. Otherwise the stored name stays "", so any
        // non-blank text counts as a change: a new record with "Acetone" typed in reports
        // modified.
        if (foundSubstance)
        {
            String query    =
                " select Name"                              + " from   " +
                " tblSubstance"                              + " where  " +
                " ID                     = " + substanceID;

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next())
                {
                    name = resultSet.getString(1);
                    // A NULL Name column is treated as "", so it matches a blank field.
                    if (name != null)
                    {
                        name = name.trim();
                    }
                    else
                    {
                        name = "";
                    }
                }
                resultSet.close();
            }
            catch (Exception ex)
            {
                // A failed lookup reports the record as modified, and the child panels are then
                // not consulted.
                return true;
            }
        }

        // Both sides are trimmed, so edits that only add or remove surrounding spaces do not count
        // as changes.
        if (!name.equals(this.name.getText().trim()))
        {
            modifiedFlag = true;
        }

        // Each child's modified() is called even after a change has already been found, since the
        // checks are separate ifs rather than a short-circuit.
        if (substanceAlias.modified())
        {
            modifiedFlag = true;
        }

        if (substanceIngredient.modified())
        {
            modifiedFlag = true;
        }

        if (substanceWorkplaceActivity.modified())
        {
            modifiedFlag = true;
        }

        return modifiedFlag;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Add key listener
    /////////////////////////////////////////////////////////////////////////////

    /**
     * addKeyListener - Overrides default method to ensure all components
     * call this method
     */

    public void addKeyListener(KeyListener l)
    {
      // The listener is attached to the name field and to each child panel but not to the panel
      // itself, because super.addKeyListener is not called.
      name.addKeyListener(l);
      substanceAlias.addKeyListener(l);
      substanceIngredient.addKeyListener(l);
      substanceWorkplaceActivity.addKeyListener(l);
    }

    /////////////////////////////////////////////////////////////////////////////
    // Delete substance
    /////////////////////////////////////////////////////////////////////////////

    public static void deleteSubstance(long substanceID)
        throws Exception
    {
        // Static, so a substance can be deleted by ID without a loaded panel. It throws to stop
        // the whole delete when the substance is still in use as an ingredient.
        String query    = "";
        String delete   = "";

        try
        {
            ////////////////////////////////////////////////////////////////////
            // Check that this substance has not been used by other
            // substances as an ingredient
            ////////////////////////////////////////////////////////////////////

            String name = "";
            query       =
                " select Name"             + " from   " +
                " tblSubstance"             + " where  " +
                " ID                   = " + substanceID;

            // The name is read only to make the error message below readable.
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                name = resultSet.getString(1);
                if (name != null)
                {
                    name = name.trim();
                }
            }
            resultSet.close();

            boolean assigned = false;
            query      =
                " select 0"                                      + " from   " +
                " tblSubstanceIngredient"                         + " where  " +
                " IngredientSubstanceID       = " + substanceID;

            // Matches on IngredientSubstanceID, meaning other substances that list this one as an
            // ingredient, not this substance's own ingredient rows.
            resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                assigned = true;
            }
            resultSet.close();

            if (assigned)
            {
                throw new Exception(name + " has been assigned to one or more substance ingredient(s)");
            }

            ////////////////////////////////////////////////////////////////////
            // To ensure we cascade the delete of the substance to assessments,
            // we actually call deleteAssessment() for each assessment
            ////////////////////////////////////////////////////////////////////

            query      =
                " select ID"                       + " from   " +
                " tblAssessment"                    + " where  " +
                " SubstanceID        = " + substanceID;

            // The loop reads from db_statement2, so any query run on db_statement inside
            // deleteAssessment cannot close this result set; a JDBC Statement closes its open
            // ResultSet when it is executed again.
            resultSet = Params.db_statement2.executeQuery(query);
            while (resultSet.next())
            {
                long assessmentID = resultSet.getLong(1);
                // Each assessment is deleted one at a time through Assessment.deleteAssessment, so
                // its own cleanup runs before the substance rows go.
                Assessment.deleteAssessment(assessmentID);
            }
            resultSet.close();

            ////////////////////////////////////////////////////////////////////
            // Delete substance and related tables
            ////////////////////////////////////////////////////////////////////

            delete =
                " delete from tblSubstanceAlias"    + " where  " +
                " SubstanceID        = " + substanceID;
            // Child rows keyed by SubstanceID are removed before the tblSubstance row itself,
            // which is deleted last.
            Params.db_statement.executeUpdate(delete);

            delete =
                " delete from tblSubstanceIngredient"    + " where  " +
                " SubstanceID        = " + substanceID;
            Params.db_statement.executeUpdate(delete);

            delete =
                " delete from tblSubstanceWorkplaceActivity"    + " where  " +
                " SubstanceID        = " + substanceID;
            Params.db_statement.executeUpdate(delete);

            delete =
                " delete from tblSubstance"      + " where  " +
                " ID                 = " + substanceID;
            Params.db_statement.executeUpdate(delete);
        }
        catch (SQLException se)
        {
            throw new Exception(se.getMessage() + " [" + se.getSQLState() + "] Database error code:" + se.getErrorCode());
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Dialog closed (for focus)
    //
    // Called when a child dialog closes so that focus returns to this panel.
    /////////////////////////////////////////////////////////////////////////////

    public void dialogClosed()
    {
        // Returns focus to the panel itself, not to the name field.
        requestFocus();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Accessors
    /////////////////////////////////////////////////////////////////////////////

    public String getName()
    {
        // Overrides Component.getName(), so callers get the current text of the main name field
        // instead of the component's name.
        return name.getText();
    }
}
