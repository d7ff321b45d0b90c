/*
 * Shows and edits one row of tblRiskPhrase: a hazard code, its statement text, four SIEI code
 * combos and an optional hazard symbol image. find() loads the row keyed by riskPhraseID into the
 * widgets, save() validates through checkMand() and then inserts or updates that row, and
 * modified() re-reads the stored row to tell whether the widgets now differ from it. The previous
 * and next buttons call the owner's actionSave and then previousRecord or nextRecord by
 * reflection, so a failed save stops the move. The static deleteRiskPhrase refuses to remove a row
 * that tblAssessmentRiskPhrase still references, and the inner HazardSymbol panel scales and
 * paints the chosen symbol image.
 */
package com.welrira.coshh;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Package-private panel whose database work all goes through the shared Params.db_statement; SQL
 * failures reach callers rewrapped as plain Exceptions in the form "<message> [<SQL state>]
 * Database error code:<code>".
 */
class RiskPhrase
    extends JPanel
{

     /**
      * Typed as Object so any class with public no-argument actionSave, previousRecord and
      * nextRecord methods can own the panel; those methods are looked up by name only when a
      * button is pressed, so a missing one shows up as a NoSuchMethodException in an error dialog.
      */
     private Object               parent;

     /**
      * Owner of the error dialogs, also handed to ChooseHazardSymbol when it is created.
      */
     private JFrame               parentFrame;



     /**
      * Key of the row on screen. clear() sets it to 0, find(long, boolean, boolean) sets it from
      * the caller, and save() replaces it with a fresh IDGenerator value whenever it inserts.
      */
     private long                 riskPhraseID;

     private JButton              previous                 = new JButton(
                                                                Images.upIcon );
     private JButton              next                     = new JButton(
                                                                Images.downIcon );


     /**
      * Hazard code field; checkMand() requires it to be non-empty and find() trims what it loads
      * into it.
      */
     private FormattedTextField   riskCode                 = new FormattedTextField(
                                                                15 );

     private TextArea             riskPhrase               = new TextArea( 5,
                                                                40 );



     /**
      * All four combos share the Params.sieiCodes entries. Index 0 counts as no choice:
      * checkMand() rejects it, clear() selects it and save() would write SQL null for it.
      */
     private JComboBox            skinCode                 = new JComboBox(
                                                                Params.sieiCodes );
     private JComboBox            inhalationCode           = new JComboBox(
                                                                Params.sieiCodes );
     private JComboBox            eyesCode                 = new JComboBox(
                                                                Params.sieiCodes );
     private JComboBox            ingestionCode            = new JComboBox(
                                                                Params.sieiCodes );



     private JButton              addHazardSymbolButton    = new JButton(
                                                                Images.addIcon );

     private JButton              deleteHazardSymbolButton = new JButton(
                                                                Images.deleteIcon );

     /**
      * Symbol file name under Params.hazardSymbolDirectory, or null when there is no symbol; it is
      * what save() stores and what modified() compares with the stored column.
      */
     private String               hazardSymbolFile;

     private HazardSymbol         hazardSymbol             = new HazardSymbol();

     /**
      * Bounds in pixels of the symbol drawing area; HazardSymbol lowers its scale factor so larger
      * images fit inside them.
      */
     private static final int     hazardSymbolHeight       = 150;

     private static final int     hazardSymbolWidth        = 150;


     /**
      * Created on first use by getHazardSymbolFile() and reused after that.
      */
     private ChooseHazardSymbol   chooseHazardSymbol;


     /**
      * True once find() has read a row or save() has written one. find() displays the symbol only
      * when it is set, and modified() reads the database only when it is set, comparing with empty
      * strings otherwise.
      */
     private boolean              foundRiskPhrase          = false;

    /*
     * constructor
     */

    RiskPhrase( Object parent, JFrame parentFrame )
    {

        this.parent = parent;

        this.parentFrame = parentFrame;

        // Every widget already exists from the field initialisers; setupPanel() only configures,
        // wires and lays them out.
        setupPanel();

    } // constructor


    /*
     * setupPanel
     */

    private void setupPanel()
    {


        // Both navigation buttons are fixed at 22 by 22 pixels, the same size as the symbol
        // buttons.
        previous.setPreferredSize( new Dimension( 22, 22 ) );
        previous.setMaximumSize( new Dimension( 22, 22 ) );
        previous.setToolTipText( "Previous record" );
        previous.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent ae )
                {
                    try
                    {
                        // Saving runs first through the owner; if it throws, for example because
                        // checkMand() failed, the move is skipped and only the error dialog
                        // appears.
                        actionSave();
                        previousRecord();
                    }
                    catch ( Exception ex )
                    {
                        // The dialog shows the exception's own message, so rewrapped SQL errors
                        // show their state and vendor code.
                        JOptionPane.showMessageDialog(
                                parentFrame,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE );
                    }
                }
            } );


        next.setPreferredSize( new Dimension( 22, 22 ) );
        next.setMaximumSize( new Dimension( 22, 22 ) );
        next.setToolTipText( "Next record" );
        next.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent ae )
                {
                    try
                    {
                        actionSave();
                        nextRecord();
                    }
                    catch ( Exception ex )
                    {
                        JOptionPane.showMessageDialog(
                                parentFrame,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE );
                    }
                }
            } );



        // A plain 20-point font makes the code stand out as the form's heading, in the title
        // colour.
        riskCode.setFont( riskCode.getFont().deriveFont( Font.PLAIN, 20 ) );

        riskCode.setForeground( Params.titleColour );



        // Wrap at word boundaries rather than mid-word; the area sits inside a scroll pane built
        // below.
        riskPhrase.setWrapStyleWord( true );
        riskPhrase.setLineWrap( true );



        // Non-editable combos allow only the entries from Params.sieiCodes, which is what save()
        // writes without escaping.
        skinCode.setEditable( false );
        skinCode.setBackground( Color.white );

        inhalationCode.setEditable( false );
        inhalationCode.setBackground( Color.white );

        eyesCode.setEditable( false );
        eyesCode.setBackground( Color.white );

        ingestionCode.setEditable( false );
        ingestionCode.setBackground( Color.white );


        // navigation panel


        JPanel navigationPanel = new JPanel();
        // Right-aligned with a 10-pixel left gap so the arrows sit just after the code field on
        // the same row.
        navigationPanel.setLayout( new FlowLayout( FlowLayout.RIGHT, 5, 0 ) );
        navigationPanel.add( previous );
        navigationPanel.add( next );
        navigationPanel.setBorder( new EmptyBorder( 0, 10, 0, 0 ) );


        // riskPhrase panel to include scroll bars


        JPanel riskPhrasePanel = new JPanel();
        riskPhrasePanel.setLayout( new BorderLayout( 0, 0 ) );
        // The scroll pane lets long statements scroll instead of growing the form.
        riskPhrasePanel.add(
                new JScrollPane( riskPhrase ),
                BorderLayout.CENTER );


        // SIEI codes panel

        JPanel sieiCodePanel = new JPanel();
        sieiCodePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
        sieiCodePanel.add( new JLabel( "Skin:" ) );
        sieiCodePanel.add( skinCode );
        // The leading spaces in these labels act as gaps between the four label and combo pairs.
        sieiCodePanel.add( new JLabel( "      Inhalation:" ) );
        sieiCodePanel.add( inhalationCode );
        sieiCodePanel.add( new JLabel( "      Eyes:" ) );
        sieiCodePanel.add( eyesCode );
        sieiCodePanel.add( new JLabel( "      Ingestion:" ) );
        sieiCodePanel.add( ingestionCode );

        TitledBorder sieiCodeTitledBorder =
            new TitledBorder( " SIEI Code " );

        sieiCodeTitledBorder.setTitleColor( Params.titleColour );

        sieiCodePanel.setBorder( new CompoundBorder(
                sieiCodeTitledBorder,
                new EmptyBorder( 5, 5, 5, 5 ) ) );






        // Each row is its own left-aligned FlowLayout panel so the vertical Box below stacks
        // label, field, label and text area flush left, with fixed struts between them.
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        row0Panel.add( new JLabel( "Hazard code:" ) );


        JPanel row1Panel = new JPanel();
        row1Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        row1Panel.add( riskCode );
        row1Panel.add( navigationPanel );

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        row2Panel.add( new JLabel( "Hazard statement:" ) );

        JPanel row3Panel = new JPanel();
        row3Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        row3Panel.add( riskPhrasePanel );
        row3Panel.setBorder( new EmptyBorder( 0, 0, 0, 5 ) );



        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add( row0Panel );
        titleBox1.add( Box.createVerticalStrut( 5 ) );
        titleBox1.add( row1Panel );
        titleBox1.add( Box.createVerticalStrut( 5 ) );
        titleBox1.add( row2Panel );
        titleBox1.add( Box.createVerticalStrut( 5 ) );
        titleBox1.add( row3Panel );
        titleBox1.add( Box.createVerticalStrut( 15 ) );

        titleBox1.add( sieiCodePanel );



        JPanel titlePanel = new JPanel();
        titlePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        titlePanel.add( titleBox1 );



        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout( new BorderLayout( 10, 0 ) );
        detailsPanel.add( titlePanel, BorderLayout.WEST );
        // Form fields take the west side and the hazard symbol box the centre, 10 pixels apart.
        detailsPanel.add( setupHazardSymbolPanel(), BorderLayout.CENTER );



        setLayout( new BorderLayout( 0, 10 ) );
        // Placing the details at NORTH keeps them at their preferred height when the panel is
        // taller.
        add( detailsPanel, BorderLayout.NORTH );
        setBorder( new EmptyBorder( 10, 10, 10, 10 ) );



    } // setupPanel


    /*
     * setupHazardSymbolPanel
     */
    private JPanel setupHazardSymbolPanel()
    {

        // Matches the 150 by 150 area that HazardSymbol.paintComponent fills.
        hazardSymbol.setPreferredSize( new Dimension( hazardSymbolWidth,
                hazardSymbolHeight ) );

        addHazardSymbolButton.setMaximumSize( new Dimension( 22, 22 ) );
        addHazardSymbolButton.setPreferredSize( new Dimension( 22, 22 ) );
        addHazardSymbolButton.setToolTipText( "Add/change hazard symbol" );
        addHazardSymbolButton.addActionListener( new ActionListener()
            {

                public void actionPerformed( ActionEvent e )
                {
                    // Opens the chooser, creating it the first time, starting from the current
                    // file name.
                    getHazardSymbolFile();
                }


            } );

        deleteHazardSymbolButton.setMaximumSize( new Dimension( 22, 22 ) );
        deleteHazardSymbolButton.setPreferredSize( new Dimension( 22, 22 ) );
        deleteHazardSymbolButton.setToolTipText( "Delete hazard symbol" );
        deleteHazardSymbolButton.addActionListener( new ActionListener()
            {

                public void actionPerformed( ActionEvent e )
                {
                    // Only the in-memory name and the picture are cleared; the stored row changes
                    // when save() later writes HazardSymbolFile as null.
                    hazardSymbolFile = null;
                    displayHazardSymbol( hazardSymbolFile );
                }


            } );

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 3, 0 ) );
        buttonPanel.add( addHazardSymbolButton );
        buttonPanel.add( deleteHazardSymbolButton );
        buttonPanel.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );


        JPanel hazardSymbolPanel = new JPanel();
        hazardSymbolPanel.setLayout( new BorderLayout( 0, 0 ) );
        hazardSymbolPanel.add( buttonPanel, BorderLayout.NORTH );
        hazardSymbolPanel.add( hazardSymbol, BorderLayout.SOUTH );

        TitledBorder titledBorder = new TitledBorder( " Hazard Symbol " );
        titledBorder.setTitleColor( Params.titleColour );
        hazardSymbolPanel.setBorder( new CompoundBorder(
                titledBorder,
                new EmptyBorder( 5, 5, 5, 5 ) ) );
        // Fixed size leaves room for the 150-pixel square plus the button row, the 5-pixel insets
        // and the titled border.
        hazardSymbolPanel.setPreferredSize( new Dimension( 218, 215 ) );


        return hazardSymbolPanel;


    } // setupHazardSymbolPanel


    private void getHazardSymbolFile()
    {


        // One chooser per panel, kept across uses.
        if ( chooseHazardSymbol == null )
        {
            chooseHazardSymbol = new ChooseHazardSymbol(
                    this,
                    parentFrame );
        }

        // The current name may be null when no symbol is set.
        chooseHazardSymbol.selectHazardSymbol( hazardSymbolFile );

    } // getHazardSymbolFile


    /**
     * Public setter that records the file and redraws it; it does not touch foundRiskPhrase, so
     * modified() reports the new name as a change until save() runs.
     */
    public void showHazardSymbol( String filename )
    {

        hazardSymbolFile = filename;
        displayHazardSymbol( hazardSymbolFile );

    } // showHazardSymbol


    /**
     * Does nothing; the panel keeps whatever showHazardSymbol last set.
     */
    public void chooseHazardSymbolClosed()
    {

    } // chooseHazardSymbolClosed


    /*
     * displayHazardSymbol
     * 
     * Display hazard symbol
     */

    private void displayHazardSymbol( String hazardSymbolFile )
    {
        // Stays null for a null or empty name, which makes HazardSymbol collapse to 1 by 1.
        Image image = null;

        if ( hazardSymbolFile != null && !hazardSymbolFile.equals( "" ) )
        {

            // The file is looked up as a class-path resource relative to PictogramPanel, under
            // Params.hazardSymbolDirectory.
            URL imageURL = PictogramPanel.class.getResource(
                    Params.hazardSymbolDirectory + "/" + hazardSymbolFile );

            image = Toolkit.getDefaultToolkit().getImage( imageURL );

            // Toolkit.getImage loads asynchronously; waiting on the tracker makes width and height
            // known before paintComponent reads them, since getWidth returns -1 while an image is
            // still loading.
            MediaTracker mediaTracker = new MediaTracker( this );

            mediaTracker.addImage( image, 0 );

            try
            {
                // An interrupt ends the wait early and the image is passed on as far as it got.
                mediaTracker.waitForID( 0 );
            }
            catch ( InterruptedException ie )
            {

            }

        }

        hazardSymbol.setImage( image );

    } // displayHazardSymbol


    /*
     * actionSave
     */
    private void actionSave()
        throws Exception
    {

        try
        {

            // Null parameter types and arguments select a no-argument method; getMethod finds only
            // public methods, inherited ones included.
            java.lang.Class[] parameterTypes = null;
            Object[] arguments = null;
            Method actionSaveMethod = parent.getClass().getMethod( "actionSave",
                    parameterTypes );
            actionSaveMethod.invoke( parent, arguments );

        }
        catch ( NoSuchMethodException e )
        {
            throw e;
        }
        catch ( IllegalAccessException e )
        {
            throw e;
        }
        catch ( InvocationTargetException e )
        {
            // Unwraps the owner's own exception so the dialog shows its message instead of the
            // reflective wrapper's.
            throw ( Exception ) e.getCause();
        }

    } // actionSave


    /*
     * previousRecord
     */
    private void previousRecord()
        throws Exception
    {

        try
        {

            java.lang.Class[] parameterTypes = null;
            Object[] arguments = null;
            // Same reflective pattern as actionSave(), called only after the save succeeded.
            Method previousRecordMethod = parent.getClass().getMethod(
                    "previousRecord",
                    parameterTypes );
            previousRecordMethod.invoke( parent, arguments );

        }
        catch ( NoSuchMethodException e )
        {
            throw e;
        }
        catch ( IllegalAccessException e )
        {
            throw e;
        }
        catch ( InvocationTargetException e )
        {
            throw ( Exception ) e.getCause();
        }

    } // previousRecord


    /*
     * nextRecord
     */
    private void nextRecord()
        throws Exception
    {

        try
        {

            java.lang.Class[] parameterTypes = null;
            Object[] arguments = null;
            // Same reflective pattern as actionSave(), called only after the save succeeded.
            Method nextRecordMethod = parent.getClass().getMethod( "nextRecord",
                    parameterTypes );
            nextRecordMethod.invoke( parent, arguments );

        }
        catch ( NoSuchMethodException e )
        {
            throw e;
        }
        catch ( IllegalAccessException e )
        {
            throw e;
        }
        catch ( InvocationTargetException e )
        {
            throw ( Exception ) e.getCause();
        }

    } // nextRecord


    /*
     * setUpdateable
     */
    public void setUpdateable( boolean updateable )
    {

        // Text fields become read-only but stay enabled, while combos and symbol buttons are
        // disabled outright; the navigation buttons are left as find() or clear() set them.
        riskCode.setEditable( updateable );

        riskPhrase.setEditable( updateable );

        skinCode.setEnabled( updateable );
        inhalationCode.setEnabled( updateable );
        eyesCode.setEnabled( updateable );
        ingestionCode.setEnabled( updateable );

        addHazardSymbolButton.setEnabled( updateable );
        deleteHazardSymbolButton.setEnabled( updateable );

    } // setUpdateable


    /*
     * checkMand
     */
    public void checkMand()
        throws Exception
    {

        // Checks run in screen order and stop at the first failure, which gets focus and supplies
        // the message; e.g. a filled code with an empty statement throws "Enter a hazard
        // statement". Only an exactly empty string fails, so text of spaces passes.
        if ( riskCode.getText().equals( "" ) )
        {
            riskCode.requestFocus();
            throw new Exception( "Enter a hazard code" );
        }

        if ( riskPhrase.getText().equals( "" ) )
        {
            riskPhrase.requestFocus();
            throw new Exception( "Enter a hazard statement" );
        }

        // Index 0 of Params.sieiCodes counts as no selection.
        if ( skinCode.getSelectedIndex() == 0 )
        {
            skinCode.requestFocus();
            throw new Exception( "Select a skin code" );
        }

        if ( inhalationCode.getSelectedIndex() == 0 )
        {
            inhalationCode.requestFocus();
            throw new Exception( "Select an inhalation code" );
        }

        if ( eyesCode.getSelectedIndex() == 0 )
        {
            eyesCode.requestFocus();
            throw new Exception( "Select an eyes code" );
        }

        if ( ingestionCode.getSelectedIndex() == 0 )
        {
            ingestionCode.requestFocus();
            throw new Exception( "Select an ingestion code" );
        }

    } // checkMand


    /*
     * init
     */
    public void init()
    {

        riskCode.setFormatStyle( (byte)0 );

        // init() differs from clear() only by setting the code field's format style first.
        clear();

        riskCode.requestFocus();

    } // init


    /*
     * clear
     */
    public void clear()
    {

        // 0 marks no row; with it, save() inserts unless a row with ID 0 already exists.
        riskPhraseID = 0;

        // Navigation stays off until find(long, boolean, boolean) enables it from the caller's
        // flags.
        previous.setEnabled( false );
        next.setEnabled( false );


        riskCode.setText( "" );

        riskPhrase.setText( "" );

        // Index 0 is the no-choice entry that checkMand() rejects.
        skinCode.setSelectedIndex( 0 );
        inhalationCode.setSelectedIndex( 0 );
        eyesCode.setSelectedIndex( 0 );
        ingestionCode.setSelectedIndex( 0 );

        hazardSymbolFile = null;
        // A null name makes displayHazardSymbol pass a null image, collapsing the symbol panel.
        displayHazardSymbol( hazardSymbolFile );

        // With the flag false, modified() compares the widgets with empty strings rather than with
        // the database.
        foundRiskPhrase = false;

        riskCode.requestFocus();


    } // clear


    /*
     * find
     */
    public void find( long riskPhraseID,
                      boolean enablePrevious,
                      boolean enableNext )
        throws Exception
    {

        // clear() must run first because it resets riskPhraseID to 0 and disables both buttons;
        // the new ID and flags are set only after it.
        clear();

        this.riskPhraseID = riskPhraseID;

        previous.setEnabled( enablePrevious );
        next.setEnabled( enableNext );

        // If no row matches, the form stays cleared with the new ID kept, so a later save() finds
        // no row and inserts under a fresh ID.
        find();

    } // find


    /*
     * find
     */
    public void find()
        throws Exception
    {

        // Reset first so an empty result or an exception leaves the flag false.
        foundRiskPhrase = false;

        String query =

        " select RiskCode," +

        "\t RiskPhrase," +

        "\t SkinCode," +
        "\t InhalationCode," +
        "\t EyesCode," +
        "\t IngestionCode," +

        "\t HazardSymbolFile " +

        "from" +

        "\t tblRiskPhrase " +

        "where" +

        "\t ID = " + riskPhraseID;


        try
        {

            // The shared Statement allows one open ResultSet at a time, so r is read in full and
            // closed before the statement is used again.
            ResultSet r = Params.db_statement.executeQuery( query );

            if ( r.next() )
            {

                riskCode.setText( r.getString( 1 ) );

                riskPhrase.setText( r.getString( 2 ) );

                String skinCode = r.getString( 3 );
                String inhalationCode = r.getString( 4 );
                String eyesCode = r.getString( 5 );
                String ingestionCode = r.getString( 6 );


                hazardSymbolFile = r.getString( 7 );



                // Values are trimmed so that modified(), which trims both sides, finds no
                // difference right after loading.
                if ( !riskCode.getText().equals( "" ) )
                {
                    riskCode.setText( riskCode.getText().trim() );
                }

                if ( !riskPhrase.getText().equals( "" ) )
                {
                    riskPhrase.setText( riskPhrase.getText().trim() );
                }

                if ( hazardSymbolFile != null )
                {
                    hazardSymbolFile = hazardSymbolFile.trim();
                }


                // setSelectedItem looks the stored code up among the combo entries; a null column
                // leaves that combo unchanged, at index 0 after clear().
                if ( skinCode != null )
                {
                    this.skinCode.setSelectedItem( skinCode );
                }

                if ( inhalationCode != null )
                {
                    this.inhalationCode.setSelectedItem( inhalationCode );
                }

                if ( eyesCode != null )
                {
                    this.eyesCode.setSelectedItem( eyesCode );
                }

                if ( ingestionCode != null )
                {
                    this.ingestionCode.setSelectedItem( ingestionCode );
                }



                // Set only after every widget has been filled from the row.
                foundRiskPhrase = true;

            }

            r.close();

        }
        catch ( SQLException e )
        {
            // Rewraps with SQL state and vendor error code appended, the format shared by save()
            // and deleteRiskPhrase.
            throw new Exception( e.getMessage() + " [" + e.getSQLState() +
                                 "] " + "Database error code:" +
                                 e.getErrorCode() );

        }


        // The symbol is shown only for a found row. When nothing is found, the display is left
        // as clear() set it.
        if ( foundRiskPhrase )
        {
            try
            {
                displayHazardSymbol( hazardSymbolFile );
            }
            catch ( Exception e )
            {
                throw e;
            }
        } // if found

        // Focus returns to the code field whether or not a row was found.
        riskCode.requestFocus();

    } // find


    /*
     * add
     */
    public void add()
    {

    } // add


    /*
     * save
     */
    public long save()
        throws Exception
    {

        // Starts true and is cleared only if a row with the current ID exists.
        boolean insert = true;


        // check mandatory fields

        try
        {
            // Validation comes before any database work, so a failing check leaves the table
            // untouched.
            checkMand();
        }
        catch ( Exception me )
        {
            throw me;
        }


        // find if record exists

        String select = "select 0 from tblRiskPhrase where ID = " + riskPhraseID;

        try
        {

            // "select 0" only tests for existence; the value itself is never read.
            ResultSet r = Params.db_statement.executeQuery( select );

            if ( r.next() )
            {
                insert = false;
            }

            r.close();

        }
        catch ( SQLException e )
        {

            throw new Exception( e.getMessage() + " [" + e.getSQLState() +
                                 "] " + "Database error code:" +
                                 e.getErrorCode() );

        }


        // get formatted values

        String riskCode = null;
        // Each value becomes a quoted SQL literal or stays null; concatenating a null String
        // writes the word null, so e.g. no symbol file puts a bare null, SQL NULL, in the
        // statement.
        String riskPhrase = null;

        String skinCode = null;
        String inhalationCode = null;
        String eyesCode = null;
        String ingestionCode = null;

        String hazardSymbolFile = null;


        if ( !this.riskCode.getText().equals( "" ) )
        {
            // SQLStringFormat is applied to the free text and the file name but not to the combo
            // entries, which come only from Params.sieiCodes.
            riskCode = "'" +
                       StringManager.SQLStringFormat( this.riskCode.getText() ) +
                       "'";
        }

        if ( !this.riskPhrase.getText().equals( "" ) )
        {
            riskPhrase = "'" +
                         StringManager.SQLStringFormat( this.riskPhrase.getText() ) +
                         "'";
        }

        if ( this.hazardSymbolFile != null )
        {
            hazardSymbolFile = "'" +
                               StringManager.SQLStringFormat( this.hazardSymbolFile ) +
                               "'";
        }


        // Index 0 would stay null, but checkMand() has already rejected it, so all four codes are
        // quoted here.
        if ( this.skinCode.getSelectedIndex() > 0 )
        {
            skinCode = "'" +
                       (String)this.skinCode.getSelectedItem() +
                       "'";
        }

        if ( this.inhalationCode.getSelectedIndex() > 0 )
        {
            inhalationCode = "'" +
                             (String)this.inhalationCode.getSelectedItem() +
                             "'";
        }

        if ( this.eyesCode.getSelectedIndex() > 0 )
        {
            eyesCode = "'" +
                       (String)this.eyesCode.getSelectedItem() +
                       "'";
        }

        if ( this.ingestionCode.getSelectedIndex() > 0 )
        {
            ingestionCode = "'" +
                            (String)this.ingestionCode.getSelectedItem() +
                            "'";
        }


        String saveStatement = "";


        if ( insert )
        {

            // get unique id for insert

            try
            {
                // Insert replaces riskPhraseID with a new key before the statement is built, so
                // the value returned below is the row's real key.
                riskPhraseID = IDGenerator.getID( "tblRiskPhrase", "ID" );
            }
            catch ( Exception e )
            {


                throw e;

            }


            // E.g. new ID 12, code H1, text T, codes a, b, c, d and no symbol give "values
            // (12,'H1','T','a','b','c','d',null)".
            saveStatement = " insert into tblRiskPhrase" +

                            "\t(ID," +

                            "\t RiskCode," +
                            "\t RiskPhrase," +

                            "\t SkinCode," +
                            "\t InhalationCode," +
                            "\t EyesCode," +
                            "\t IngestionCode," +

                            "\t HazardSymbolFile)" +


                            " values (" +

                            riskPhraseID + "," +

                            riskCode + "," +
                            riskPhrase + "," +

                            skinCode + "," +
                            inhalationCode + "," +
                            eyesCode + "," +
                            ingestionCode + "," +

                            hazardSymbolFile +

                            ")";

        }
        else
        {

            // Update rewrites every column, HazardSymbolFile included, for the row keyed by
            // riskPhraseID.
            saveStatement = " update tblRiskPhrase " +

                            "set" +

                            "    RiskCode = " + riskCode + "," +

                            "\t     RiskPhrase = " + riskPhrase + "," +

                            "\t     SkinCode = " + skinCode + "," +
                            "\t     InhalationCode = " + inhalationCode + "," +
                            "\t     EyesCode = " + eyesCode + "," +
                            "\t     IngestionCode = " + ingestionCode + "," +

                            "\t     HazardSymbolFile = " +
                            hazardSymbolFile +

                            " where " +
                            " ID = " + riskPhraseID;

        }

        // update tables

        try
        {
            Params.db_statement.executeUpdate( saveStatement );

        }
        catch ( SQLException e )
        {

            throw new Exception( e.getMessage() + " [" + e.getSQLState() +
                                 "] " + "Database error code:" +
                                 e.getErrorCode() );

        }
        catch ( Exception e )
        {

            throw e;

        }

        // A saved row counts as found, so modified() now compares with it and reports false until
        // a widget changes.
        foundRiskPhrase = true;

        // New key after an insert, unchanged key after an update.
        return riskPhraseID;

    } // save


    /*
     * modified
     * 
     * Check to see if any fields have been modified
     * 
     */
    public boolean modified()
    {

        // Stored values default to empty strings, so with no loaded row any non-empty widget
        // counts as a change.
        boolean modifiedFlag = false;

        String riskCode = "";
        String riskPhrase = "";

        String skinCode = "";
        String inhalationCode = "";
        String eyesCode = "";
        String ingestionCode = "";

        String hazardSymbolFile = "";
        String hazardSymbol = "";


        // Trimmed copy of the in-memory symbol name, empty when there is none.
        if ( this.hazardSymbolFile != null )
        {
            hazardSymbolFile = this.hazardSymbolFile.trim();
        }


        // The database is read only for a row that find() loaded or save() wrote.
        if ( foundRiskPhrase )
        {

            String query =

            " select RiskCode," +

            "\t     RiskPhrase," +

            "\t     SkinCode," +
            "\t     InhalationCode," +
            "\t     EyesCode," +
            "\t     IngestionCode," +

            "        HazardSymbolFile " +

            "from " +

            "  tblRiskPhrase " +

            "where " +

            " ID = " + riskPhraseID;

            try
            {

                ResultSet r = Params.db_statement.executeQuery( query );

                // If the row has vanished, the stored values stay empty and the widgets are
                // compared with those.
                if ( r.next() )
                {

                    riskCode = r.getString( 1 );

                    riskPhrase = r.getString( 2 );

                    skinCode = r.getString( 3 );
                    inhalationCode = r.getString( 4 );
                    eyesCode = r.getString( 5 );
                    ingestionCode = r.getString( 6 );

                    hazardSymbol = r.getString( 7 );

                    // Null columns become empty strings so equals() below is never called on null
                    // and matches an empty widget.
                    if ( riskCode != null )
                    {
                        riskCode = riskCode.trim();
                    }
                    else
                    {
                        riskCode = "";
                    }

                    if ( riskPhrase != null )
                    {
                        riskPhrase = riskPhrase.trim();
                    }
                    else
                    {
                        riskPhrase = "";
                    }


                    if ( skinCode != null )
                    {
                        skinCode = skinCode.trim();
                    }
                    else
                    {
                        skinCode = "";
                    }

                    if ( inhalationCode != null )
                    {
                        inhalationCode = inhalationCode.trim();
                    }
                    else
                    {
                        inhalationCode = "";
                    }

                    if ( eyesCode != null )
                    {
                        eyesCode = eyesCode.trim();
                    }
                    else
                    {
                        eyesCode = "";
                    }

                    if ( ingestionCode != null )
                    {
                        ingestionCode = ingestionCode.trim();
                    }
                    else
                    {
                        ingestionCode = "";
                    }

                    if ( hazardSymbol != null )
                    {
                        hazardSymbol = hazardSymbol.trim();
                    }
                    else
                    {
                        hazardSymbol = "";
                    }

                } // if found

                r.close();

            }
            catch ( Exception e )
            {

                // A database failure while checking reports "modified", so a caller asking
                // whether to save before leaving prompts on that path.
                return true;

            }

        } // if found


        // Widget text is trimmed to match the trimmed stored value; e.g. a stored "H1" against a
        // field showing "H1 " is not a change.
        if ( !riskCode.equals( this.riskCode.getText().trim() ) )
        {
            modifiedFlag = true;
        }

        if ( !riskPhrase.equals( this.riskPhrase.getText().trim() ) )
        {
            modifiedFlag = true;
        }

        // The selected combo entry is compared untrimmed with the trimmed stored code.
        if ( !skinCode.equals( (String)this.skinCode.getSelectedItem() ) )
        {
            modifiedFlag = true;
        }

        if ( !inhalationCode.equals( (String)this.inhalationCode.getSelectedItem() ) )
        {
            modifiedFlag = true;
        }

        if ( !eyesCode.equals( (String)this.eyesCode.getSelectedItem() ) )
        {
            modifiedFlag = true;
        }

        if ( !ingestionCode.equals( (String)this.ingestionCode.getSelectedItem() ) )
        {
            modifiedFlag = true;
        }


        // Stored symbol name against the trimmed in-memory one; null and empty both count as no
        // symbol.
        if ( !hazardSymbol.equals( hazardSymbolFile ) )
        {
            modifiedFlag = true;
        }

        // Every field is compared even after a difference is found; the result is true if any one
        // differed.
        return modifiedFlag;

    } // modified


    /*
     * addKeyListener
     */
    public void addKeyListener( KeyListener l )
    {

        // Overrides JPanel's method: the listener goes to each input widget instead of the panel,
        // and the navigation and symbol buttons get none.
        riskCode.addKeyListener( l );
        riskPhrase.addKeyListener( l );

        skinCode.addKeyListener( l );
        inhalationCode.addKeyListener( l );
        eyesCode.addKeyListener( l );
        ingestionCode.addKeyListener( l );

    } // addKeyListener


    /*
     * deleteRiskPhrase
     * 
     * Attempt to delete risk phrase.
     */

    public static void deleteRiskPhrase( long riskPhraseID )
        throws Exception
    {

        // Static, so a row can be deleted by ID without a form instance; each query reuses the
        // shared statement in turn.
        String query = "";
        String delete = "";

        try
        {

            // note risk code


            String riskCode = "";

            // The code is read only to name the row in the refusal message; a missing row leaves
            // it empty.
            query = " select RiskCode " +
                    "from   tblRiskPhrase " +
                    "where  ID = " + riskPhraseID;


            ResultSet r = Params.db_statement.executeQuery( query );

            if ( r.next() )
            {
                riskCode = r.getString( 1 );

                if ( riskCode != null )
                {
                    riskCode = riskCode.trim();
                }

            }

            r.close();


            // has hazard been assigned to an assessment ?

            boolean assigned = false;

            // Any row in tblAssessmentRiskPhrase with this RiskPhraseID blocks the delete.
            query = " select 0 " +
                    "from   tblAssessmentRiskPhrase " +
                    "where  RiskPhraseID = " + riskPhraseID;

            r = Params.db_statement.executeQuery( query );

            if ( r.next() )
            {
                assigned = true;
            }

            r.close();

            if ( assigned )
            {
                // E.g. "Hazard code 'H1' has been assigned to one or more assessment(s)".
                throw new Exception(
                        "Hazard code '" +
                                riskCode +
                                "' has been assigned to one or more assessment(s)" );
            }


            // remove risk phrase

            delete = " delete from tblRiskPhrase " +
                     "where  ID = " + riskPhraseID;

            // Reached only when no assessment uses the row; deleting an ID with no row affects
            // nothing and raises no error.
            Params.db_statement.executeUpdate( delete );


        }
        catch ( SQLException e )
        {
            throw new Exception( e.getMessage() + " [" + e.getSQLState() +
                                 "] " + "Database error code:" +
                                 e.getErrorCode() );
        }
        catch ( Exception e )
        {
            // Non-SQL exceptions, the refusal above included, pass through unchanged.
            throw e;
        }


    } // deleteRiskPhrase


    /*
     * dialogClosed
     */
    public void dialogClosed()
    {

        // Returns keyboard focus to this panel after a dialog closes.
        requestFocus();

    } // dialogClosed


    /*
     * getRiskCode
     */

    public String getRiskCode()
    {

        return riskCode.getText();

    } // getRiskCode


    /*
     * getRiskPhrase
     */

    public String getRiskPhrase()
    {

        return riskPhrase.getText();

    } // getRiskPhrase


    /*
     * getSkinCode
     */

    public String getSkinCode()
    {

        // The selected entry, which is the index 0 entry when nothing was chosen.
        return (String)skinCode.getSelectedItem();

    } // getSkinCode


    /*
     * getInhalationCode
     */

    public String getInhalationCode()
    {

        return (String)inhalationCode.getSelectedItem();

    } // getInhalationCode


    /*
     * getEyesCode
     */

    public String getEyesCode()
    {

        return (String)eyesCode.getSelectedItem();

    } // getEyesCode


    /*
     * getIngestionCode
     */

    public String getIngestionCode()
    {

        return (String)ingestionCode.getSelectedItem();

    } // getIngestionCode


    /*
     * getSIEICode
     */

    public String getSIEICode()
    {

        // Concatenates the four selections in skin, inhalation, eyes, ingestion order with no
        // separator; entries a, b, c and d give "abcd".
        return (String)skinCode.getSelectedItem() +
               (String)inhalationCode.getSelectedItem() +
               (String)eyesCode.getSelectedItem() +
               (String)ingestionCode.getSelectedItem();

    } // getSIEICode


    /*

            HazardSymbol class

    */


    class HazardSymbol
        extends JPanel
    {

         /**
          * Source image as set; bufferedImage holds the scaled copy made by the latest paint.
          */
         private Image         image;
         private BufferedImage bufferedImage;
         /**
          * Starts at 0.5; reScale() sets it and paintComponent lowers it when the image is larger
          * than the drawing area.
          */
         private double        scaleFactor = 0.5;

        /*
         * constructor
         */
        HazardSymbol()
        {

            // White, to match the fill painted behind the symbol.
            setBackground( Color.white );

        } // constructor


        /*
         * setImage
         */
        public void setImage( Image image )
        {

            this.image = image;
            repaint();

        } // setImage


        /*
         * getImage
         */
        public Image getImage()
        {

            return image;

        } // getImage


        /*
         * getBufferedImage
         */
        public BufferedImage getBufferedImage()
        {

            return bufferedImage;

        } // getBufferedImage


        /*
         * reScale
         */
        public void reScale( double scaleFactor )
        {

            // Changes the scale and repaints; paintComponent may still lower the value to fit the
            // area.
            this.scaleFactor = scaleFactor;
            repaint();

        } // reScale


        /*
         * paintComponent
         */
        public void paintComponent( Graphics g )
        {

            super.paintComponent( g );

            Graphics2D g2 = (Graphics2D)g;


            if ( image != null )
            {

                // A null observer is enough because displayHazardSymbol already waited for
                // loading.
                int imageWidth = image.getWidth( null );
                int imageHeight = image.getHeight( null );


                // E.g. a 300 by 200 image: the width gives 150/300 = 0.5; the height also exceeds
                // 150, but 0.5 is not above 150/200 = 0.75, so 0.5 stays and the copy is 150 by
                // 100.
                if ( imageWidth > hazardSymbolWidth )
                {
                    scaleFactor = (float)hazardSymbolWidth / (float)imageWidth;
                }

                // The height limit only ever lowers the factor, so the tighter limit wins; a 100
                // by 400 image at 0.5 drops to 150/400 = 0.375, giving 37 by 150.
                if ( imageHeight > hazardSymbolHeight )
                {
                    if ( scaleFactor > (float)hazardSymbolHeight /
                                       (float)imageHeight )
                    {
                        scaleFactor = (float)hazardSymbolHeight /
                                      (float)imageHeight;
                    }
                }

                // A shown image restores the 150 by 150 preferred size that the empty case shrinks
                // to 1 by 1.
                setPreferredSize( new Dimension(
                        hazardSymbolWidth,
                        hazardSymbolHeight ) );



                // create a buffered image


                bufferedImage = new BufferedImage(
                        (int)( (double)imageWidth * scaleFactor ),
                        (int)( (double)imageHeight * scaleFactor ),
                        BufferedImage.TYPE_INT_RGB );

                // The scaled copy is drawn once into an RGB buffer of exactly the scaled size, so
                // g2 can paint it unscaled.
                Graphics2D bg2 = bufferedImage.createGraphics();
                bg2.drawImage( image,
                        0,
                        0,
                        (int)( (double)imageWidth * scaleFactor ),
                        (int)( (double)imageHeight * scaleFactor ),
                        null );



                // paint buffered image

                int x = 5;
                int y = 0;

                g2.setPaint( Params.panelColour );
                g2.setPaint( Color.WHITE );

                // The whole 150 by 150 area is filled before drawing, covering an earlier, larger
                // symbol.
                g2.fillRect( 0, 0, hazardSymbolWidth, hazardSymbolHeight );

                // Drawn 5 pixels in from the left, flush with the top.
                g2.drawImage( bufferedImage, null, x, y );

            } // image
            else
            {
                // With no image the panel asks for 1 by 1 so the symbol box collapses.
                setPreferredSize( new Dimension( 1, 1 ) );
            }


            // revalidate() makes the layout pick up the preferred size just set.
            revalidate();



        } // paintComponent


    } // class HazardSymbol


} // class RiskPhrase
