/*
 * Main frame of the program. Its constructor runs the whole start-up sequence in a fixed order and
 * leaves the frame on screen. It records itself and the look-and-feel value in Params, opens the
 * definition file and shows a splash window. When the database is Derby and its network server
 * does not answer, it starts the server. It then opens the database connections, checks the
 * database version, reads parameters and builds the Navigation object whose menu bar, tool bar,
 * panel and status bar fill the frame. Failures in the definition file, Derby start, connection or
 * version steps show an error and end the process; a failed release check only warns. After the
 * frame appears, the user logs on or is set to "SYSTEM", the menu bar is rebuilt, the title screen
 * is shown and, outside admin mode, an AdviceDetails window opens.
 */
package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.derby.drda.NetworkServerControl;

//---------------------------------------------------------------------------------------------
//
// Application frame class
//
//---------------------------------------------------------------------------------------------

class Application extends JFrame 
{
  /**
   * Assigned later in this constructor but before the frame is first shown, so the windowOpened
   * handler finds it set when it disposes the splash.
   */
  private SplashWindow   splashscreen = null;
  /**
   * Replaces Params.definitionFile only when non-null. A null value keeps whatever Params already
   * holds.
   */
  private String         definitionFile = null;
  private byte          applicationLF = 0;
  
  Application(byte LF, String definitionFile) 
  {
    //-----------------------------------------------------------------------------------------
    //
    // Store the look and feel type
    //
    //-----------------------------------------------------------------------------------------
    
    this.applicationLF = LF;
    this.definitionFile = definitionFile;
    
    //---------------------------------------------------------------------------------------
    //
    // Add a Window listener
    //
    //---------------------------------------------------------------------------------------

    addWindowListener(new WindowAdapter() 
    { public void windowOpened(WindowEvent e)
      { splashscreen.dispose(); }

      // Closing the window always goes through Navigation.AppExit. Params.navigation is assigned
      // further down, before the frame is first made visible.
      public void windowClosing(WindowEvent e)
      { Params.navigation.AppExit(); } } );
    
    //-----------------------------------------------------------------------------------------
    //
    // Store references for the static class
    //
    //-----------------------------------------------------------------------------------------
    
    Params.frame = this;
    // Params.frame is set early because other windows, such as AdviceDetails, centre themselves on
    // it.
    Params.applicationLF = LF;
    
    //-----------------------------------------------------------------------------------------
    //
    // Open the definition file
    //
    //-----------------------------------------------------------------------------------------

    if(this.definitionFile != null)
      Params.definitionFile = this.definitionFile;
    
    // The brand, database type, server host and port that the following steps read from Params are
    // read only after this call succeeds. On failure the process exits.
    try
    {
      Params.OpenDefinitionFile();
    }
    
    catch(Exception e)
    { 
      JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }
    
    //---------------------------------------------------------------------------------------
    //
    // Show the splash screen
    //
    //---------------------------------------------------------------------------------------
    
    if(Params.companyBrand.equalsIgnoreCase("Nalco"))
      splashscreen = new SplashWindow(this, "Images/splashNalco.jpg");
    else if(Params.companyBrand.equalsIgnoreCase("Ecolab"))
      splashscreen = new SplashWindow(this, "Images/splashEcolab.jpg");
    else
      splashscreen = new SplashWindow(this, "Images/splash.jpg");
    
    //-----------------------------------------------------------------------------------------
    //
    // Start the Derby network server if connection to the database will be via Derby network
    //
    //-----------------------------------------------------------------------------------------
    
    if(Params.database.equalsIgnoreCase("DERBY"))
    {
      // serverControl stays null if the host lookup or the port parse fails, and serverRunning
      // stays false unless the ping returns normally.
      NetworkServerControl serverControl = null;
      boolean              serverRunning = false;

      //---------------------------------------------------------------------------------------
      //
      // Ping the server to see if it is running
      //
      //---------------------------------------------------------------------------------------

      try
      {
        // Params.db_port is parsed as an integer here, so a non-numeric port falls into the empty
        // catch below and counts as the server not running.
        serverControl = new NetworkServerControl(InetAddress.getByName(Params.db_server), Integer.parseInt(Params.db_port));
        serverControl.ping();
        serverRunning = true;
      }
      catch(Exception e) 
      {
      }
      
      //---------------------------------------------------------------------------------------
      //
      // Start the server if it is not already running
      //
      //---------------------------------------------------------------------------------------

      if(!serverRunning)
      {
        // Reached when the ping failed for any reason, including a server that is simply not
        // started yet.
        System.out.println("Starting Derby network server");
        
        try
        {
          // start() returns before the server listens, so it is pinged until it answers. Any
          // failure shows the error and exits.
          serverControl.start(null);
          SetupWizard.waitForDerbyServer(serverControl);
        }
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          System.exit(0);
        }
      }
    }

    //---------------------------------------------------------------------------------------
    //
    // Open the database connections
    //
    //---------------------------------------------------------------------------------------
    
    try
    {
      // Runs only after any needed Derby server has been found or started. A failure shows the
      // connection error and exits.
      Params.OpenDBConnections(false);
    }

    catch(Exception e) 
    { 
      JOptionPane.showMessageDialog(this, "Could Not Connect To The Database\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }
    
    //---------------------------------------------------------------------------------------
    //
    // Check the database version
    //
    //---------------------------------------------------------------------------------------

    try
    {
      // Runs once the connections are open. A failure exits just as a failed connection does.
      DatabaseVersion.checkVersion();
    }
    
    catch(Exception e)
    { 
      JOptionPane.showMessageDialog(this, "Could Not Verify The Database Version\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }
    
    //---------------------------------------------------------------------------------------
    //
    // Read parameters
    //
    //---------------------------------------------------------------------------------------
    
    Params.readParameterDetails();
    
    //---------------------------------------------------------------------------------------
    //
    // Create the navigation buttons, menu bar, tool bar and status bar
    //
    //---------------------------------------------------------------------------------------
    
    // Initialise the navigation object
    
    Params.navigation = new Navigation();

    //---------------------------------------------------------------------------------------
    //
    // Check for the version number
    //
    //---------------------------------------------------------------------------------------
    
    try
    {
      // Unlike the earlier checks, a failure here only shows a warning, and start-up continues.
      ReleaseNumber.checkNumber();
    }
    catch(Exception e)
    { 
      JOptionPane.showMessageDialog(this, "Could Not Verify The Release Version\n" + e.getMessage(), "Check For Updates", JOptionPane.WARNING_MESSAGE);
    }
    
    //---------------------------------------------------------------------------------------
    //
    // Start the crystal report thread to initialise crystal reports
    //
    //---------------------------------------------------------------------------------------

    InitCrystalReports initCrystalReports = new InitCrystalReports();
    // Runs on its own thread, so the frame is built without waiting for that initialisation to
    // finish.
    initCrystalReports.start();
    
    //---------------------------------------------------------------------------------------
    //
    // Create the frame
    //
    //---------------------------------------------------------------------------------------
    
    if(Params.companyBrand.equalsIgnoreCase("Nalco"))
      Images.iconImage = Images.iconImageNalco;
    else if(Params.companyBrand.equalsIgnoreCase("Ecolab"))
      Images.iconImage = Images.iconImageEcolab;
    
    this.setBackground(Color.white);
    this.setTitle(Params.licensedApplicationTitle);
    // Uses Images.iconImage after the brand override above. This is the same image AdviceDetails
    // puts on its frame.
    this.setIconImage(Images.iconImage);
    this.setJMenuBar(Params.navigation.getMenuBar());
    this.getContentPane().add(Params.navigation.getToolBar()          , BorderLayout.NORTH);
    this.getContentPane().add(Params.navigation.getNavigationPanel()  , BorderLayout.CENTER);
    this.getContentPane().add(Params.navigation.getStatusBar()        , BorderLayout.SOUTH);
    // pack() sizes the frame to its preferred size, which the centring below reads.
    this.pack();
    
    //--------------------------------------------------------------------------------------------
    //
    // Display the screen in the middle of the screen
    //
    //--------------------------------------------------------------------------------------------
    
    Dimension   screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // A frame taller than the screen is positioned as if it were half the screen height, and a
    // wider one as if it were full width. Only the location changes. Example: on a 1920x1080
    // screen, a 1200x1300 frame is treated as 1200x540 and placed at (360, 270).
    Dimension   frameSize  = getPreferredSize();
    
    if(frameSize.height > screenSize.height)
      frameSize.height = screenSize.height / 2;
 
    if(frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    
    setLocation((screenSize.width  - frameSize.width)  / 2, 
                (screenSize.height - frameSize.height) / 2);
    
    //--------------------------------------------------------------------------------------------
    //
    // Display the environment in the status bar
    //
    //--------------------------------------------------------------------------------------------
    
    Params.navigation.environment.setText(" " + Params.environment);
    
    //--------------------------------------------------------------------------------------------
    //
    // Display the frame
    //
    //--------------------------------------------------------------------------------------------
       
    setVisible(true);

    //--------------------------------------------------------------------------------------------
    //
    // Now logon the user
    //
    //--------------------------------------------------------------------------------------------
    
    if(Params.adminMode && Params.securityEnabled)
    {
      Params.userLogon = new Logon(this);

      // A logon result of 0 calls AppExit; any other result takes the user ID from the logon.
      // Without admin-mode security the ID is always "SYSTEM".
      if(Params.userLogon.logonUser() == 0)
        Params.navigation.AppExit();
      else
        Params.userID = Params.userLogon.getUserID();
    }
    else
      Params.userID = "SYSTEM";
    
    //-------------------------------------------------------------------------------------------
    //
    // Update the navigation menu bar
    //
    //-------------------------------------------------------------------------------------------

    Params.navigation.createMenuBar();
    // The menu bar is rebuilt once userID is known and then installed on the frame again,
    // replacing the one set before logon.
    this.setJMenuBar(Params.navigation.getMenuBar());

    //-------------------------------------------------------------------------------------------
    //
    // Display the title panel
    //
    //-------------------------------------------------------------------------------------------

    setVisible(true);                                   // Make sure the Frame is visible
    Params.navigation.showScreen("Title", false);       // Show the title screen

    //-----------------------------------------------------------------------------------------
    //
    // Show COSHH advice screen
    //
    //-----------------------------------------------------------------------------------------
    
    if(!Params.adminMode)
      new AdviceDetails();
  }
}
