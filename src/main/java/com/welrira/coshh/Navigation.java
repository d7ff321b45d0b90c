/*
 * Builds and runs the main window's frame: a menu bar, a tool bar and a status bar around a
 * CardLayout panel that holds one card per application screen, and moves between those cards. The
 * AbstractActions created here drive both the menu items and the tool bar buttons. Each one calls
 * an action* method, which uses reflection to find a public method with the same name (save, find,
 * delete and so on) on the current screen object, so a screen takes part just by declaring that
 * method. Navigation keeps the current screen key, the current screen object and a stack of
 * earlier keys, and turns on only the actions each screen lists. Save and delete commit or roll
 * back Params.db after the screen's method has run. While the menu items are built, they are also
 * recorded in Params-driven accelerator, access and help-topic lists.
 */
package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SaveOutput;
import com.welrira.utils.SelectAllAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

//----------------------------------------------------------------------------
public class Navigation
{
  // Components
  private JPanel navigationPanel = new JPanel();
  /**
   * Null until createMenuBar runs; each call to that public method builds a new bar and replaces
   * this one.
   */
  private JMenuBar menuBar = null;
  /**
   * Built once by createToolBar. Its buttons are bound to the shared actions, so they enable and
   * disable as those actions do.
   */
  private JToolBar toolBar = null;
  /**
   * Built once by createStatusBar from the four public text fields declared below.
   */
  private JToolBar statusBar = null;
  // Navigation
  private CardLayout navigationLayout = new CardLayout();
  /**
   * The object behind the visible card, typed as Object so any screen class can be used. The
   * action* methods look up their reflective target on this object's class, and most of them
   * return early while it is null, which is the case before the constructor's first navigation.
   */
  private Object currentScreen;
  /**
   * The ApplicationScreen wrapper of the visible card. showScreen sets it together with
   * currentScreen, and getCurrentApplicationScreen returns it.
   */
  private ApplicationScreen currentApplicationScreen;
  /**
   * Holds the applicationScreens key and card name, not the frame title. screenHelpAction and
   * refreshEnabledActions read it when they run. It is null until the first showScreen, which is
   * why that first call does not push it.
   */
  private String thisScreen;                      // Current screen
  /**
   * Keys of screens to go back to; actionClose pops the last one. After any navigation with
   * addToStack true it holds only "Title", so Close on a screen opened from a menu goes back to
   * the title card.
   */
  private Vector<String> screenStack = new Vector<String>(); // Stack of screens for navigation
  /**
   * Its keys serve as the names navigateTo uses, the CardLayout card names and the help lookup
   * keys. They can differ from the title shown in the frame: the key "User Details" has the title
   * "System Users".
   */
  private Hashtable<String, ApplicationScreen> applicationScreens = new Hashtable<String, ApplicationScreen>(); // Application screens
  // Common actions
  public AbstractAction closeAction;
  /**
   * These actions are shared by the menu items and tool bar buttons made from them, so setEnabled
   * on one action changes every control bound to it. setEnabledActions switches them for each
   * screen.
   */
  public AbstractAction clearAction;
  public AbstractAction clearFilterAction;
  public AbstractAction findAction;
  public AbstractAction saveAction;
  public AbstractAction printAction;
  public AbstractAction printPreviewAction;
  public AbstractAction addAction;
  public AbstractAction deleteAction;
  /**
   * setEnabledActions turns this one on for every screen; all the other screen actions depend on
   * the screen's own list.
   */
  public AbstractAction helpContentsAction;
  /**
   * Its handler passes thisScreen at click time, so the help shown follows the visible card.
   */
  public AbstractAction screenHelpAction;
  public AbstractAction exportToExcelAction;
  public AbstractAction chartAction;
  public AbstractAction emailAction;
  /**
   * The edit actions are built by their own classes and added only to the Edit menu.
   * setEnabledActions never changes their enabled state.
   */
  public ClearAllAction clearAllAction;
  public SelectAllAction selectAllAction;
  public CutAction cutAction;
  public CopyAction copyAction;
  public PasteAction pasteAction;
  // Status bar text fields
  public TextField statusMessage = new TextField();
  /**
   * The four status fields are public. createStatusBar styles them and makes them read-only, but
   * only statusMessage gets text in this class, through setStatus.
   */
  public TextField userId = new TextField();
  public TextField userType = new TextField();
  public TextField environment = new TextField();
  // Menu bar security
  public JCheckBoxMenuItem securityEnabledMenuOption = new JCheckBoxMenuItem("Enable security", false);
  // Screen menu items
  public Vector<Object> configurableAcceleratorMenuItems = null;  // For setting up menu accelerators
  /**
   * Each element is a three-item Vector holding the "|" path, the menu name and the item name,
   * appended by setMenuItemAccess. The accelerator list above has the same shape and is filled by
   * setMenuItemAccelerator.
   */
  public Vector<Vector> configurableAccessMenuItems = null;       // For setting up menu access
  /**
   * Filled by setMenuItemHelp with one MenuItemHelpTopic per registered item. Like the other two
   * lists, createMenuBar replaces it at the start of each build.
   */
  public Vector<MenuItemHelpTopic> menuItemHelpTopics = null;     // For setting up menu help topics

  //----------------------------------------------------------------------------
  // Constructor
  public Navigation()
  {
    // The order of these calls matters. Images are loaded first because the actions, menus, tool
    // bar and title screen read its icon fields. Actions come before screens, because each
    // screen's enabled-action array stores the action references current at that moment and would
    // otherwise hold nulls. Screens come before the menu bar, because getScreenHelpURL looks
    // screens up while the menus are built. The panel and bars come before the first navigation,
    // which shows the Title card and sets the enabled actions.
    Images.loadImages();
    // Actions
    createActions();
    // Setup application screens
    applicationScreens();
    // Menu bar
    createMenuBar();
    // Tool bar
    createToolBar();
    // Status bar
    createStatusBar();
    // Navigation panel
    createNavigationPanel();
    // Set up title screen
    navigateTo("Title", false);
  }

  //----------------------------------------------------------------------------
  // Setup navigation panel
  private void createNavigationPanel()
  {
    // Adds each registered screen object as a card named by its key, so that
    // navigationLayout.show(panel, key) in showScreen can find it. Hashtable enumeration order is
    // unspecified, but cards are shown by name, so the order cards are added in has no effect.
    navigationPanel.setLayout(navigationLayout);
    // Add application screens to panel
    Enumeration screens = applicationScreens.keys();
    while(screens.hasMoreElements())
    {
      String screenName = (String)screens.nextElement();
      ApplicationScreen screen = (ApplicationScreen)applicationScreens.get(screenName);
      // Every screen object handed to ApplicationScreen must be a Component, or this cast fails
      // while the panel is built.
      Component screenObject = (Component)screen.getScreenObject();
      navigationPanel.add(screenObject, screenName);
    }
  }

  //----------------------------------------------------------------------------
  // Setup title screen
  private JPanel setupTitleScreen()
  {
    // Builds the card for the Title key: one image label centred on a white background.
    // Params.companyBrand is compared case-insensitively with two brand values, each with its own
    // image; any other value falls back to Images.titleIcon.
    JPanel titlePanel = new JPanel();

    titlePanel.setLayout(new BorderLayout(0, 0));
    titlePanel.setBackground(Color.white);
    if(Params.companyBrand.equalsIgnoreCase("Nalco"))
      titlePanel.add(new JLabel(Images.titleIconNalco), "Center");
    else if(Params.companyBrand.equalsIgnoreCase("Ecolab"))
      titlePanel.add(new JLabel(Images.titleIconEcolab), "Center");
    else
      titlePanel.add(new JLabel(Images.titleIcon), "Center");

    return titlePanel;
  } // end setupTitleScreen

  //----------------------------------------------------------------------------
  // Setup application screens
  private void applicationScreens()
  {
    // Registers each screen under the key used for navigation. Every ApplicationScreen receives
    // its screen object, constructed here at start-up, plus the title for the frame, the name of
    // its help page and the actions to enable while it is visible. Actions left out of the array
    // stay disabled on that screen; Reminders, for example, enables only Close, Find and screen
    // help.
    ApplicationScreen titleScreen;
    ApplicationScreen userTypeScreen;
    ApplicationScreen userDetailsScreen;
    ApplicationScreen menuAccessScreen;
    ApplicationScreen loggedOnUsersScreen;
    ApplicationScreen parameterDetailsScreen;
    ApplicationScreen parametersScreen;
    ApplicationScreen assessmentsScreen;
    ApplicationScreen activitiesScreen;
    ApplicationScreen riskPhrasesScreen;
    ApplicationScreen safetyPhrasesScreen;
    ApplicationScreen remindersScreen;
    ApplicationScreen taskRiskAssessmentsScreen;
    ApplicationScreen workplacesScreen;
    ApplicationScreen workgroupsScreen;
    ApplicationScreen stagesScreen;
    ApplicationScreen protectiveEquipmentMatricesScreen;
    ApplicationScreen substancesScreen;
    ApplicationScreen oelSubstancesScreen;
    ApplicationScreen menuAcceleratorsScreen;

    JPanel titlePanel = setupTitleScreen();
    // Title
    titleScreen = new ApplicationScreen(titlePanel, "COSHH", null, new AbstractAction[0]);
    // Title has no help page and an empty action array, so on the title card setEnabledActions
    // leaves only Help topics enabled. Close and screen help are therefore unavailable there.
    applicationScreens.put("Title", titleScreen);
    // Menu Accelerators
    menuAcceleratorsScreen = new ApplicationScreen(new MenuAccelerators(), "Menu Accelerators", "MenuAccelerators.html", new AbstractAction[] {closeAction, saveAction, screenHelpAction});
    // The Edit menu's Menu shortcuts item navigates and looks up help with this same key, so the
    // two strings must stay in step.
    applicationScreens.put("Menu Accelerators", menuAcceleratorsScreen);
    // User Types
    userTypeScreen = new ApplicationScreen(new UserType(), "User Types", "UserType.html", new AbstractAction[] {closeAction, clearAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
    applicationScreens.put("User Types", userTypeScreen);
    // User Details
    userDetailsScreen = new ApplicationScreen(new UserDetails(), "System Users", "UserDetails.html", new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
    // The key "User Details" differs from its title "System Users"; menus navigate with the key,
    // and the frame shows the title.
    applicationScreens.put("User Details", userDetailsScreen);
    // Menu Access
    menuAccessScreen = new ApplicationScreen(new MenuAccess(), "Menu Access", "MenuAccess.html", new AbstractAction[] {closeAction, clearAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
    applicationScreens.put("Menu Access", menuAccessScreen);
    // Logged On Users
    loggedOnUsersScreen = new ApplicationScreen(new LoggedOnUsers(), "Logged On Users", "LoggedOnUsers.html", new AbstractAction[] {closeAction, clearAction, findAction, deleteAction, screenHelpAction});
    applicationScreens.put("Logged On Users", loggedOnUsersScreen);
    // Parameter Details
    parameterDetailsScreen = new ApplicationScreen(new ParameterDetails(), "System Parameters", "SystemParameters.html", new AbstractAction[] {closeAction, saveAction, screenHelpAction});
    applicationScreens.put("Parameter Details", parameterDetailsScreen);
    // Parameters
    parametersScreen = new ApplicationScreen(new Parameters(), "Parameters", "Parameters.html", new AbstractAction[] {closeAction, saveAction, screenHelpAction});
    applicationScreens.put("Parameters", parametersScreen);
    // Risk Phrases
    riskPhrasesScreen = new ApplicationScreen(new RiskPhrases(), "Hazard Statements", "RiskPhrase.html", new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
    // The key "Risk Phrases" is shown with the title "Hazard Statements"; the Setup menu item
    // labelled "Hazard statements" navigates with this key.
    applicationScreens.put("Risk Phrases", riskPhrasesScreen);
    // Safety Phrases
    safetyPhrasesScreen = new ApplicationScreen(new SafetyPhrases(), "Precautionary Statements", "SafetyPhrase.html", new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
    applicationScreens.put("Safety Phrases", safetyPhrasesScreen);
    // Activities
    activitiesScreen = new ApplicationScreen(new Activities(), "Activities", "Activity.html", new AbstractAction[] {closeAction, addAction, deleteAction, screenHelpAction});
    applicationScreens.put("Activities", activitiesScreen);
    // Workplaces
    workplacesScreen = new ApplicationScreen(new Workplaces(), "Workplaces", "Workplace.html", new AbstractAction[] {closeAction, addAction, deleteAction, screenHelpAction});
    applicationScreens.put("Workplaces", workplacesScreen);
    // Stages
    stagesScreen = new ApplicationScreen(new Stage(), "Stages", "Stage.html", new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
    applicationScreens.put("Stages", stagesScreen);
    // Workgroups
    workgroupsScreen = new ApplicationScreen(new Workgroup(), "Workgroups", "Workgroup.html", new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
    applicationScreens.put("Workgroups", workgroupsScreen);
    // Personal Protective Equipment Matrices
    protectiveEquipmentMatricesScreen = new ApplicationScreen(new ProtectiveEquipmentMatrices(), "Personal Protective Equipment", "PersonalProtectiveEquipment.html", new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
    // Here the key repeats the full title, and the Setup menu uses that same string to navigate.
    applicationScreens.put("Personal Protective Equipment", protectiveEquipmentMatricesScreen);
    // Substances
    substancesScreen = new ApplicationScreen(new Substances(), "Substances", "Substance.html", new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
    applicationScreens.put("Substances", substancesScreen);
    // OEL Substances
    oelSubstancesScreen = new ApplicationScreen(new OELSubstance(), "OEL Substances", "OELSubstance.html", new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
    applicationScreens.put("OEL Substances", oelSubstancesScreen);
    // Assessments
    assessmentsScreen = new ApplicationScreen(new Assessments(), "Assessments", "Assessment.html", new AbstractAction[] {closeAction, findAction, addAction, deleteAction, printAction, printPreviewAction, screenHelpAction});
    applicationScreens.put("Assessments", assessmentsScreen);
    // Task Risk Assessments
    taskRiskAssessmentsScreen = new ApplicationScreen(new TaskRiskAssessments(), "Task Risk Assessments", "Task Risk Assessment.html", new AbstractAction[] {closeAction, findAction, addAction, deleteAction, printAction, printPreviewAction, screenHelpAction});
    applicationScreens.put("Task Risk Assessments", taskRiskAssessmentsScreen);
    // Reminders
    remindersScreen = new ApplicationScreen(new Reminders(), "Reminders", "Reminders.html", new AbstractAction[] {closeAction, findAction, screenHelpAction});
    applicationScreens.put("Reminders", remindersScreen);
  } // end applicationScreens

  //----------------------------------------------------------------------------
  private void createActions()
  {
    // Common actions for screens
    closeAction = new AbstractAction("Close", Images.closeIcon)
    {
      // Each AbstractAction made here carries a label and an icon and hands off to an action*
      // method. That method resolves its target against currentScreen when the action fires, so
      // one set of actions serves every screen.
      public void actionPerformed(ActionEvent e)
      {
        actionClose();
      }
    };
    clearAction = new AbstractAction("Clear", Images.clearIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        // Clear passes true, so unsaved changes are offered for saving before the screen's clear
        // method runs. Internal navigation can pass false instead.
        actionClear(true);
      }
    };
    clearFilterAction = new AbstractAction("Clear filter", Images.clearFilterIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionClearFilter();
      }
    };
    findAction = new AbstractAction("Find", Images.findIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionFind();
      }
    };
    saveAction = new AbstractAction("Save", Images.saveIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionSave();
      }
    };
    printAction = new AbstractAction("Print", Images.printIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionPrint();
      }
    };
    printPreviewAction = new AbstractAction("Print preview", Images.previewIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionPrintPreview();
      }
    };
    addAction = new AbstractAction("Add record", Images.addIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionAdd();
      }
    };
    deleteAction = new AbstractAction("Delete record", Images.deleteIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionDelete();
      }
    };
    helpContentsAction = new AbstractAction("Help topics", Images.helpContentsIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        // The literal "Contents" makes actionHelp skip the screen lookup and open Help with a null
        // URL.
        actionHelp("Contents");
      }
    };
    screenHelpAction = new AbstractAction("Help using this screen", Images.screenHelpIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        // thisScreen is read when the action fires, not when it is created, so help follows
        // whichever screen is visible at that moment.
        actionHelp(thisScreen);
      }
    };
    exportToExcelAction = new AbstractAction("Export to Excel", Images.excelIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionExportToExcel();
      }
    };
    chartAction = new AbstractAction("Chart", Images.chartIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionChart();
      }
    };
    emailAction = new AbstractAction("Email", Images.emailIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        actionEmail();
      }
    };
    // Common edit actions
    cutAction = new CutAction(Images.cutIcon);
    // These edit actions do not go through any action* method in this class, so currentScreen does
    // not affect them.
    copyAction = new CopyAction(Images.copyIcon);
    pasteAction = new PasteAction(Images.pasteIcon);
    clearAllAction = new ClearAllAction();
    selectAllAction = new SelectAllAction();
  }

  //----------------------------------------------------------------------------
  // Setup application menus
  public void createMenuBar()
  {
    // Rebuilds the whole menu bar. The three configurable-item lists are replaced before any menu
    // is built, so a rebuild does not duplicate their entries. The two Params setup calls run
    // before the menus because setMenuItemAccelerator and setMenuItemAccess read
    // Params.menuItemAccelerators and Params.menuItemAccess while items are created.
    JMenuItem menuItem = null;

    // Menu facilities
    configurableAcceleratorMenuItems = new Vector<Object>(); // For setting up menu accelerators
    Params.setupMenuItemAccelerators();

    configurableAccessMenuItems = new Vector<Vector>(); // For setting up menu access
    Params.setupMenuItemAccess();

    menuItemHelpTopics = new Vector<MenuItemHelpTopic>(); // For setting up menu help topics

    // Main menu bar
    menuBar = new JMenuBar();
    // Menus
    JMenu fileMenu = createFileMenu();
    JMenu editMenu = createEditMenu();
    JMenu viewMenu = createViewMenu();
    // Outside admin mode an empty placeholder JMenu stays here, so the colouring block below can
    // call setBackground on it without a null check; the placeholder is added to the bar only in
    // admin mode.
    JMenu setupMenu = new JMenu();
    if(Params.adminMode)
    {
      setupMenu = createSetupMenu();
    }
    JMenu coshhMenu = createCOSHHMenu();
    JMenu reportsMenu = createReportsMenu();
    JMenu helpMenu = createHelpMenu();
    
    // Set menu colours for this operating system and look and feel
    if(Params.opSystem == 5 && Params.applicationLF == 1)
    {
      // Only for one combination of the Params.opSystem and Params.applicationLF codes, the bar
      // and each menu take the background of a fresh JPanel under the current look and feel.
      Color menuColour = new JPanel().getBackground();
      menuBar.setBackground(menuColour);
      fileMenu.setBackground(menuColour);
      editMenu.setBackground(menuColour);
      viewMenu.setBackground(menuColour);
      setupMenu.setBackground(menuColour);
      coshhMenu.setBackground(menuColour);
      reportsMenu.setBackground(menuColour);
      helpMenu.setBackground(menuColour);
    }
    
    // Add menus to menu bar
    menuBar.add(fileMenu);
    menuBar.add(editMenu);
    menuBar.add(viewMenu);
    // The resulting order on the bar is File, Edit, View, Setup (admin mode only), COSHH, Reports,
    // Help.
    if(Params.adminMode)
    {
      menuBar.add(setupMenu);
    }
    menuBar.add(coshhMenu);
    menuBar.add(reportsMenu);
    menuBar.add(helpMenu);
  } // end createMenuBar

  //----------------------------------------------------------------------------
  // Setup file menu on menu bar
  // Called by createMenuBar
  private JMenu createFileMenu()
  {
    // Items bound to shared actions get fixed accelerators here instead of configurable ones. They
    // are not passed to the set* helpers, so they are absent from all three configurable lists,
    // and their enabled state comes from setEnabledActions.
    JMenuItem menuItem = null;

    // File menu
    JMenu fileMenu = new JMenu("File");
    fileMenu.setMnemonic('F');
    fileMenu.setIcon(Images.fileMenuIcon);
    // Clear
    menuItem = fileMenu.add(clearAction); // Execute Clear action
    menuItem.setMnemonic('L');
    // An accelerator fires only while its item is enabled, so Ctrl+S does nothing on a screen
    // whose array leaves out saveAction.
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
    // Clear filter
    menuItem = fileMenu.add(clearFilterAction); // Execute Clear filter action
    menuItem.setMnemonic('T');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
    // Find
    menuItem = fileMenu.add(findAction); // Execute Find action
    menuItem.setMnemonic('F');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
    // Close
    menuItem = fileMenu.add(closeAction); // Execute Close action
    menuItem.setMnemonic('C');
    // Close is bound to Shift+Escape; plain Escape is not bound here.
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.SHIFT_MASK));
    
    fileMenu.add(new JSeparator());
    // Save
    menuItem = fileMenu.add(saveAction); // Execute Save action
    menuItem.setMnemonic('S');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
    // Print
    menuItem = fileMenu.add(printAction); // Execute Print action
    menuItem.setMnemonic('P');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
    // Print preview
    menuItem = fileMenu.add(printPreviewAction); // Execute Print preview action
    menuItem.setMnemonic('W');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
    
    // The Database submenu exists only in admin mode. The name "File" is passed down as its
    // parent, so its items are recorded under paths such as "File|Database|Export database".
    if(Params.adminMode)
    {
      fileMenu.add(new JSeparator());
      // Database
      menuItem = fileMenu.add(createDatabaseMenu(fileMenu.getText()));
      menuItem.setIcon(Images.databaseIcon);
    }
    
    fileMenu.add(new JSeparator());
    // Exit
    menuItem = fileMenu.add("Exit");
    menuItem.setMnemonic('X');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
    // Exit calls AppExit directly, and no unsaved-changes prompt is made on this path.
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          AppExit();
        }
      }
    );

    return fileMenu;
  } // end createFileMenu
  
  //-----------------------------------------------------------------------------------------------
  private JMenu createDatabaseMenu(String parentMenu)
  {
    // Each item is passed to all three helpers under the path parentMenu|Database|item, so it gets
    // a configurable accelerator, an access check for the current user and a help topic. These
    // listeners construct dialogs and do not navigate, so thisScreen and screenStack stay as they
    // were.
    JMenuItem menuItem = null;
    
    // Database menu
    JMenu databaseMenu = new JMenu("Database");
    databaseMenu.setMnemonic('D');
    // Export database
    menuItem = databaseMenu.add("Export database");
    menuItem.setMnemonic('E');
    // menuItem.getText() is the matching key, so renaming an item's text changes which Params
    // accelerator and access entries apply to it.
    setMenuItemAccelerator(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp("ExportDatabase.html", databaseMenu.getText(), menuItem.getText(), parentMenu);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          new ExportDatabaseDialog();
        }
      }
    );
    // Import database
    menuItem = databaseMenu.add("Import database");
    menuItem.setMnemonic('I');
    setMenuItemAccelerator(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp("ImportDatabase.html", databaseMenu.getText(), menuItem.getText(), parentMenu);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          new ImportDatabaseDialog();
        }
      }
    );
    
    databaseMenu.add(new JSeparator());
    
    // Clear down database
    menuItem = databaseMenu.add("Clear down database");
    menuItem.setMnemonic('C');
    setMenuItemAccelerator(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp("DeleteDatabase.html", databaseMenu.getText(), menuItem.getText(), parentMenu);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          new DeleteDatabaseDialog();
        }
      }
    );
    
    return databaseMenu;
  } // end createDatabaseMenu

  //----------------------------------------------------------------------------
  // Setup edit menu on menu bar
  // Called by createMenuBar
  private JMenu createEditMenu()
  {
    // Add and Delete use Ctrl+D and Ctrl+E. The clipboard and selection items get mnemonics but no
    // accelerators and are not registered with the helpers.
    JMenuItem menuItem = null;

    // Edit menu
    JMenu editMenu = new JMenu("Edit");
    editMenu.setMnemonic('E');
    editMenu.setIcon(Images.editMenuIcon);
    // Add
    menuItem = editMenu.add(addAction); // Execute Add action
    menuItem.setMnemonic('D');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
    // Delete
    menuItem = editMenu.add(deleteAction); // Execute Delete action
    menuItem.setMnemonic('E');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
    
    editMenu.add(new JSeparator());
    // Clear all
    menuItem = editMenu.add(clearAllAction); // Execute Clear all action
    menuItem.setMnemonic('L');
    // Select all
    menuItem = editMenu.add(selectAllAction); // Execute Select all action
    menuItem.setMnemonic('A');

    editMenu.add(new JSeparator());
    // Cut
    menuItem = editMenu.add(cutAction); // Execute Cut action
    menuItem.setMnemonic('T');
    // Copy
    menuItem = editMenu.add(copyAction); // Execute Copy action
    menuItem.setMnemonic('C');
    // Paste
    menuItem = editMenu.add(pasteAction); // Execute Paste action
    menuItem.setMnemonic('P');

    // Menu shortcuts exists only in admin mode and gets no setMenuItemAccess call, so it stays
    // enabled for any user.
    if(Params.adminMode)
    {
      editMenu.add(new JSeparator());
      // Menu accelerators
      menuItem = editMenu.add("Menu shortcuts");
      menuItem.setMnemonic('M');
      setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
      // The help topic reuses the target screen's help file through its key, which is why
      // applicationScreens must have registered "Menu Accelerators" before the menus are built.
      setMenuItemHelp(getScreenHelpURL("Menu Accelerators"), editMenu.getText(), menuItem.getText(), null);
      // Action
      menuItem.addActionListener
      (
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // addToStack true resets the stack to "Title", so Close on the shortcuts screen goes
            // back to the title card.
            navigateTo("Menu Accelerators", true);
          }
        }
      );
    }

    // Change password is added only when security is on and the user is not SYSTEM. The condition
    // is read while the menu is built, and the item has no access check.
    if(Params.securityEnabled && !Params.userID.equals("SYSTEM"))
    {
      // Change password
      menuItem = editMenu.add("Change password");
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("ChangePassword.html", editMenu.getText(), menuItem.getText(), null);
      // Action
      menuItem.addActionListener
      (
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            changePassword();
          }
        }
      );
    }
    
    return editMenu;
  } // end createEditMenu

  //----------------------------------------------------------------------------
  // Setup view menu on menu bar
  // Called by createMenuBar
  private JMenu createViewMenu()
  {
    // Refresh only repaints Params.frame. It is not registered for configurable accelerators,
    // access or help topics.
    JMenuItem menuItem = null;

    // View menu
    JMenu viewMenu = new JMenu("View");
    viewMenu.setMnemonic('V');
    viewMenu.setIcon(Images.viewMenuIcon);
    menuItem = viewMenu.add("Refresh");
    menuItem.setMnemonic('F');
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          Params.frame.repaint();
        }
      }
    );

    return viewMenu;
  } // end createViewMenu

  //----------------------------------------------------------------------------
  // Setup setup menu on menu bar
  // Called by createMenuBar (if adminMode)
  private JMenu createSetupMenu()
  {
    // Items added directly to this menu pass a null parent, which gives paths such as
    // "Setup|Parameters", and each one navigates with addToStack true. Help topics reuse each
    // target screen's help file through getScreenHelpURL. Item text and screen key can differ:
    // "Precautionary statements" opens the "Safety Phrases" screen.
    JMenuItem menuItem = null;

    // Setup menu
    JMenu setupMenu = new JMenu("Setup");
    setupMenu.setMnemonic('S');
    setupMenu.setIcon(Images.setupMenuIcon);
    // Security menu
    menuItem = setupMenu.add(createSecurityMenu(setupMenu.getText()));

    setupMenu.add(new JSeparator());
    // System configuration
    menuItem = setupMenu.add("System configuration");
    menuItem.setMnemonic('C');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Parameter Details"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Parameter Details", true);
        }
      }
    );
    // Parameters
    menuItem = setupMenu.add("Parameters");
    menuItem.setMnemonic('P');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Parameters"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Parameters", true);
        }
      }
    );

    setupMenu.add(new JSeparator());
    // Risk phrases
    menuItem = setupMenu.add("Hazard statements");
    menuItem.setMnemonic('R');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Risk Phrases"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Risk Phrases", true);
        }
      }
    );
    // Safety phrases
    menuItem = setupMenu.add("Precautionary statements");
    menuItem.setMnemonic('F');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Safety Phrases"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Safety Phrases", true);
        }
      }
    );

    // Activities
    menuItem = setupMenu.add("Activities");
    menuItem.setMnemonic('A');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Activities"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Activities", true);
        }
      }
    );
    // Workplaces
    menuItem = setupMenu.add("Workplaces");
    menuItem.setMnemonic('W');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Workplaces"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Workplaces", true);
        }
      }
    );
    // Workgroups
    menuItem = setupMenu.add("Workgroups");
    menuItem.setMnemonic('G');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Workgroups"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Workgroups", true);
        }
      }
    );
    // Stages
    menuItem = setupMenu.add("Stages");
    menuItem.setMnemonic('T');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Stages"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Stages", true);
        }
      }
    );
    // Personal protective equipment
    menuItem = setupMenu.add("Personal protective equipment");
    menuItem.setMnemonic('P');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Personal Protective Equipment"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Personal Protective Equipment", true);
        }
      }
    );
    // Substances
    menuItem = setupMenu.add("Substances");
    menuItem.setMnemonic('B');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Substances"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Substances", true);
        }
      }
    );
    // OEL Substances
    menuItem = setupMenu.add("OEL substances");
    menuItem.setMnemonic('O');
    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("OEL Substances"), setupMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("OEL Substances", true);
        }
      }
    );

    return setupMenu;
  } // end createSetupMenu

  //----------------------------------------------------------------------------
  // Setup security menu on setup menu
  // Called by createSetupMenu
  private JMenu createSecurityMenu(String parentMenu)
  {
    // Builds the Security submenu. The Enable security check box changes the Params setting and
    // does not navigate; the other four items open security screens with addToStack true. All five
    // are registered with the helpers under the given parent.
    JMenuItem menuItem = null;

    // COSHH security menu
    JMenu securityMenu = new JMenu("Security");
    securityMenu.setMnemonic('S');
    // Enable security (a new item each time the menus are built, so it carries one listener)
    securityEnabledMenuOption = new JCheckBoxMenuItem("Enable security", false);
    // The check box starts from Params.securityEnabled, so its tick matches the current setting
    // whenever the menus are rebuilt.
    securityEnabledMenuOption.setState(Params.securityEnabled);
    securityMenu.add(securityEnabledMenuOption);
    setMenuItemAccelerator(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);
    setMenuItemAccess(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);
    setMenuItemHelp("EnableSecurity.html", securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);
    // Action
    securityEnabledMenuOption.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Only switching security on is checked. Unticking goes straight to
          // Params.setSecurityEnabled(false).
          if(securityEnabledMenuOption.getState())
          {
            // Check at least 1 user exists
            boolean usersExist = false;
            // A single row in tblUser is enough. The selected literal 0 is never read; only
            // resultSet.next() matters.
            String users = " select 0 from\t tblUser";
            try
            {
              // The query uses the shared Params.db_statement, and the result set is closed as
              // soon as the existence check is done.
              ResultSet resultSet = Params.db_statement.executeQuery(users);
              if (resultSet.next())
              {
                // 1 record exists therefore users exist
                usersExist = true;
              }
              resultSet.close();
            }
            catch(SQLException ex)
            {
              // On a query error the handler returns before setSecurityEnabled, so this click does
              // not change Params.
              JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
              return;
            }
            if(!usersExist)
            {
              JOptionPane.showMessageDialog(Params.frame, "No users have been setup", "Error", JOptionPane.ERROR_MESSAGE);
              // Removes the tick so the box again matches the unchanged setting when no user rows
              // exist.
              securityEnabledMenuOption.setState(false);
              return;
            }
          }
          try
          {
            // Hands the box's current state to Params. If this throws, the message is shown and
            // the tick is left as the user set it.
            Params.setSecurityEnabled(securityEnabledMenuOption.getState());
          }
          catch(Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );

    // User types
    menuItem = securityMenu.add("User types");
    menuItem.setMnemonic('T');
    setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp(getScreenHelpURL("User Types"), securityMenu.getText(), menuItem.getText(), parentMenu);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("User Types", true);
        }
      }
    );
    // System users
    menuItem = securityMenu.add("System users");
    menuItem.setMnemonic('U');
    setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp(getScreenHelpURL("User Details"), securityMenu.getText(), menuItem.getText(), parentMenu);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("User Details", true);
        }
      }
    );
    // Menu access
    menuItem = securityMenu.add("Menu access");
    menuItem.setMnemonic('A');
    setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp(getScreenHelpURL("Menu Access"), securityMenu.getText(), menuItem.getText(), parentMenu);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Menu Access", true);
        }
      }
    );
    
    securityMenu.add(new JSeparator());
    // Logged on users
    menuItem = securityMenu.add("Logged on users");
    menuItem.setMnemonic('L');
    setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp(getScreenHelpURL("Logged On Users"), securityMenu.getText(), menuItem.getText(), parentMenu);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigateTo("Logged On Users", true);
        }
      }
    );

    return securityMenu;
  } // end createSecurityMenu

  //----------------------------------------------------------------------------
  // Setup COSHH menu on menu bar
  // Called by createMenuBar
  private JMenu createCOSHHMenu()
  {
    // The three assessment-related items are built only in admin mode and navigate with addToStack
    // true. Advice lookup is added in every mode and constructs AdviceDetails instead of switching
    // card.
    JMenuItem menuItem = null;

    // COSHH menu
    JMenu coshhMenu = new JMenu("COSHH");
    coshhMenu.setMnemonic('C');
    coshhMenu.setIcon(Images.coshhMenuIcon);
    if(Params.adminMode)
    {
      // Assessments
      menuItem = coshhMenu.add("Chemical hazard assessments");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, coshhMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, coshhMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Assessments"), coshhMenu.getText(), menuItem.getText(), null);
      // Action
      menuItem.addActionListener
      (
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            navigateTo("Assessments", true);
          }
        }
      );
      // Task risk assessments
      menuItem = coshhMenu.add("Task risk assessments");
      menuItem.setMnemonic('T');
      setMenuItemAccelerator(menuItem, coshhMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, coshhMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Task Risk Assessments"), coshhMenu.getText(), menuItem.getText(), null);
      // Action
      menuItem.addActionListener
      (
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
    	    navigateTo("Task Risk Assessments", true);
          }
        }
      );

      // Reminders
      menuItem = coshhMenu.add("Reminders");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, coshhMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, coshhMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Reminders"), coshhMenu.getText(), menuItem.getText(), null);
      // Action
      menuItem.addActionListener
      (
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            navigateTo("Reminders", true);
          }
        }
      );
    }

    // Advice lookup
    menuItem = coshhMenu.add("Advice lookup");
    menuItem.setMnemonic('A');
    setMenuItemAccelerator(menuItem, coshhMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, coshhMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp("AdviceLookup.html", coshhMenu.getText(), menuItem.getText(), null);
    // Action
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // A new AdviceDetails is constructed on each click, and this class keeps no reference to
          // it.
          new AdviceDetails();
        }
      }
    );

    return coshhMenu;
  } // end createCOSHHMenu

  //----------------------------------------------------------------------------
  // Setup reports menu on menu bar
  // Called by createMenuBar
  private JMenu createReportsMenu()
  {
    // Both reports are constructed directly in their listeners and do not navigate. Each is
    // registered for accelerator, access and help with the parent menu "Reports", giving paths
    // such as "Reports|Process recipe".
    JMenuItem menuItem = null;

    // Reports menu
    JMenu reportsMenu = new JMenu("Reports");
    reportsMenu.setMnemonic('R');
    reportsMenu.setIcon(Images.reportsMenuIcon);
    // Process recipe
    menuItem = reportsMenu.add("Process recipe");
    menuItem.setMnemonic('R');
    setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp("PrintProcessRecipeReport.html", reportsMenu.getText(), menuItem.getText(), null);
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          new PrintProcessRecipeReport();
        }
      }
    );
    // Substance hazard
    menuItem = reportsMenu.add("Substance hazard");
    menuItem.setMnemonic('H');
    setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp("PrintSubstanceHazardReport.html", reportsMenu.getText(), menuItem.getText(), null);
    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          new PrintSubstanceHazardReport();
        }
      }
    );

    return reportsMenu;
  } // end createReportsMenu

  //----------------------------------------------------------------------------
  // Setup Help menu on menu bar
  // Called by createMenuBar
  private JMenu createHelpMenu()
  {
    // F1 opens the help contents and Alt+F1 opens help for the visible screen. About has no
    // configurable registration and is constructed with Params.frame.
    JMenuItem menuItem = null;

    // Help menu
    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic('H');
    helpMenu.setIcon(Images.helpMenuIcon);
    // Help contents
    menuItem = helpMenu.add(helpContentsAction); // Execute Help contents action
    menuItem.setMnemonic('T');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    // Help using this screen
    menuItem = helpMenu.add(screenHelpAction); // Execute Screen help action
    menuItem.setMnemonic('S');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK));

    helpMenu.add(new JSeparator());
    // About
    menuItem = helpMenu.add("About COSHH...");
    menuItem.setMnemonic('A');
    menuItem.setIcon(Images.smallAboutIcon);

    menuItem.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // A new About is built on each click.
          new About(Params.frame);
        }
      }
    );

    return helpMenu;
  } // createHelpMenu

  //----------------------------------------------------------------------------
  // Setup application toolbar
  private void createToolBar()
  {
    // The buttons are bound to the shared actions, so they follow setEnabledActions. Each gets an
    // explicit label, a fixed 50x42 preferred and maximum size (65 wide for Clear Filter, whose
    // label is longer) and an 11pt font derived from its default. Separators 5, 10, 10, 10, 20 and
    // 50 pixels wide split them into groups, and the logo panel comes last.
    JButton button = null;

    // Tool bar
    toolBar = new JToolBar();
    toolBar.addSeparator(new Dimension(5, 0));
    button = toolBar.add(clearAction); // Execute Clear action
    button.setText("Clear");
    // Setting the maximum size as well as the preferred size stops the tool bar's box-style layout
    // from stretching the button.
    button.setPreferredSize(new Dimension(50, 42));
    button.setMaximumSize(new Dimension(50, 42));
    button.setToolTipText("Clear");
    button.setFont(button.getFont().deriveFont(11.0f));
    button = toolBar.add(findAction); // Execute Find action
    button.setText("Find");
    button.setPreferredSize(new Dimension(50, 42));
    button.setMaximumSize(new Dimension(50, 42));
    button.setToolTipText("Find");
    button.setFont(button.getFont().deriveFont(11.0f));
    button = toolBar.add(closeAction); // Execute Close action
    button.setText("Close");
    button.setPreferredSize(new Dimension(50, 42));
    button.setMaximumSize(new Dimension(50, 42));
    button.setToolTipText("Close");
    button.setFont(button.getFont().deriveFont(11.0f));

    toolBar.addSeparator(new Dimension(10, 0));
    button = toolBar.add(saveAction); // Execute Save action
    button.setText("Save");
    button.setPreferredSize(new Dimension(50, 42));
    button.setMaximumSize(new Dimension(50, 42));
    button.setToolTipText("Save");
    button.setFont(button.getFont().deriveFont(11.0f));
    button = toolBar.add(printAction); // Execute Print action
    button.setText("Print");
    button.setPreferredSize(new Dimension(50, 42));
    button.setMaximumSize(new Dimension(50, 42));
    button.setToolTipText("Print");
    button.setFont(button.getFont().deriveFont(11.0f));
    button = toolBar.add(printPreviewAction); // Execute Print preview action
    // Where space is tight the label is shorter than the tool tip and the action name: Preview,
    // Add, Delete.
    button.setText("Preview");
    button.setPreferredSize(new Dimension(50, 42));
    button.setMaximumSize(new Dimension(50, 42));
    button.setToolTipText("Print preview");
    button.setFont(button.getFont().deriveFont(11.0f));

    toolBar.addSeparator(new Dimension(10, 0));
    button = toolBar.add(addAction); // Execute Add action
    button.setText("Add");
    button.setPreferredSize(new Dimension(50, 42));
    button.setMaximumSize(new Dimension(50, 42));
    button.setToolTipText("Add record");
    button.setFont(button.getFont().deriveFont(11.0f));
    button = toolBar.add(deleteAction); // Execute Delete action
    button.setText("Delete");
    button.setPreferredSize(new Dimension(50, 42));
    button.setMaximumSize(new Dimension(50, 42));
    button.setToolTipText("Delete record");
    button.setFont(button.getFont().deriveFont(11.0f));
    
    toolBar.addSeparator(new Dimension(10, 0));
    button = toolBar.add(clearFilterAction); // Execute Clear filter action
    button.setText("Clear Filter");
    button.setPreferredSize(new Dimension(65, 42));
    button.setMaximumSize(new Dimension(65, 42));
    button.setToolTipText("Clear filter");
    button.setFont(button.getFont().deriveFont(11.0f));	

    toolBar.addSeparator(new Dimension(20, 0));
    button = toolBar.add(screenHelpAction); // Execute Help using this screen action
    button.setText("Help");
    button.setPreferredSize(new Dimension(50, 42));
    button.setMaximumSize(new Dimension(50, 42));
    button.setToolTipText("Help using this screen");
    button.setFont(button.getFont().deriveFont(11.0f));
    
    toolBar.addSeparator(new Dimension(50, 0));
    JPanel logoPanel = new JPanel();
    logoPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 3));
    // The logo sits in a right-aligned FlowLayout panel with 10-pixel horizontal and 3-pixel
    // vertical gaps.
    logoPanel.add(new JLabel(Images.companyLogoIcon));
    toolBar.add(logoPanel);
    
    // setFloatable(false) keeps the bar docked so it cannot be dragged off the frame.
    toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
    toolBar.setFloatable(false);
  } // end createToolBar

  //----------------------------------------------------------------------------
  // Setup application status bar
  private void createStatusBar()
  {
    // A non-floatable JToolBar serves as the status strip. The message field sits in a
    // BorderLayout panel so it takes the width left over. User ID, user type and environment are
    // pinned at 80, 75 and 90 pixels wide by giving each equal minimum, maximum and preferred
    // sizes.
    statusBar = new JToolBar();
    statusBar.addSeparator(new Dimension(5, 0));

    statusMessage.setFont(new Font("CourierNew", Font.PLAIN, 11));
    userId.setFont(new Font("CourierNew", Font.PLAIN, 11));
    userType.setFont(new Font("CourierNew", Font.PLAIN, 11));
    environment.setFont(new Font("CourierNew", Font.PLAIN, 11));
    // Only the environment field is drawn in red, so it stands out from the other status fields.
    environment.setForeground(Color.red);
    userId.setMinimumSize(new Dimension(80, 20));
    userId.setMaximumSize(new Dimension(80, 20));
    userId.setPreferredSize(new Dimension(80, 20));
    userType.setMinimumSize(new Dimension(75, 20));
    userType.setMaximumSize(new Dimension(75, 20));
    userType.setPreferredSize(new Dimension(75, 20));
    environment.setMinimumSize(new Dimension(90, 20));
    environment.setMaximumSize(new Dimension(90, 20));
    environment.setPreferredSize(new Dimension(90, 20));

    // All four fields are display-only; the user cannot type into them.
    statusMessage.setEditable(false);
    userId.setEditable(false);
    userType.setEditable(false);
    environment.setEditable(false);

    statusMessage.setBorder(new BevelBorder(BevelBorder.LOWERED));
    userId.setBorder(new BevelBorder(BevelBorder.LOWERED));
    userType.setBorder(new BevelBorder(BevelBorder.LOWERED));
    environment.setBorder(new BevelBorder(BevelBorder.LOWERED));

    statusMessage.setToolTipText("Status message");
    userId.setToolTipText("User ID");
    userType.setToolTipText("User type");
    environment.setToolTipText("Environment");

    JPanel statusMessagePanel = new JPanel();
    statusMessagePanel.setLayout(new BorderLayout());
    statusMessagePanel.add(statusMessage, BorderLayout.CENTER);
    statusBar.add(statusMessagePanel);
    statusBar.addSeparator(new Dimension(4, 0));
    statusBar.add(userId);
    statusBar.addSeparator(new Dimension(2, 0));
    statusBar.add(userType);
    statusBar.addSeparator(new Dimension(2, 0));
    statusBar.add(environment);
    statusBar.addSeparator(new Dimension(2, 0));

    statusBar.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
    statusBar.setFloatable(false);
  } // end createStatusBar

  //----------------------------------------------------------------------------------------------------
  // Update specified menu item with the corresponding menu accelerator from Params.menuItemAccelerators
  private void setMenuItemAccelerator(JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName)
  {
    // Scans Params.menuItemAccelerators in order and applies the first entry whose menu name and
    // item name both match. Later entries with the same names are ignored, and an item with no
    // match keeps whatever accelerator it already had. Matching ignores the parent menu.
    MenuItemAccelerator menuItemAccelerator = null;
    // Check Params.menuItemAccelerators for menu item accelerator
    for(int i = 0; i < Params.menuItemAccelerators.size(); i ++)
    {
      menuItemAccelerator = (MenuItemAccelerator) Params.menuItemAccelerators.elementAt(i);
      if (menuItemAccelerator.getMenuName().equals(menuName) && menuItemAccelerator.getMenuItemName().equals(menuItemName))
      {
        // Update specified menu item with the corresponding menu accelerator
        menuItem.setAccelerator(menuItemAccelerator.getKeyStroke());
        // Stops at the first match, so list order decides between entries that share the same
        // names.
        break;
      }
    }
    // Path example: parent "Setup", menu "Security" and item "User types" give
    // "Setup|Security|User types"; with a null parent, menu "Reports" and item "Substance hazard"
    // give "Reports|Substance hazard".
    String menuItemPath = "";
    if (parentMenuName != null)
    {
      menuItemPath = menuItemPath + parentMenuName + "|";
    }
    menuItemPath = menuItemPath + menuName + "|" + menuItemName;
    // Add menu accelerator to configurable menu items
    Vector<Object> configurableAcceleratorMenuItem = new Vector<Object>();
    configurableAcceleratorMenuItem.addElement(menuItemPath);
    configurableAcceleratorMenuItem.addElement(menuName);
    configurableAcceleratorMenuItem.addElement(menuItemName);
    // Appended on every call, whether or not a match was found, as [path, menu name, item name].
    // createMenuBar must have created the list first.
    configurableAcceleratorMenuItems.addElement(configurableAcceleratorMenuItem);
  } // end setMenuItemAccelerator

  //----------------------------------------------------------------------------------------------------
  // Update specified menu item with the corresponding menu access entry from Params.menuItemAccess
  private void setMenuItemAccess(JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName)
  {
    // For any user other than SYSTEM, the item starts disabled and is enabled only when
    // Params.menuItemAccess holds an entry with the same menu and item names, so an empty list
    // leaves every such item disabled. SYSTEM gets every item passed here enabled. The check runs
    // while the menu is built.
    MenuItemAccess menuItemAccess = null;

    // If user is not SYSTEM then update access to menu item for the current user type
    if(!Params.userID.equals("SYSTEM"))
    {
      // Assume access to menu item is disabled
      menuItem.setEnabled(false);
      // Check Params.menuItemAccess for access to menu item
      for(int i = 0; i < Params.menuItemAccess.size(); i ++)
      {
        menuItemAccess = (MenuItemAccess) Params.menuItemAccess.elementAt(i);
        if (menuItemAccess.getMenuName().equals(menuName) && menuItemAccess.getMenuItemName().equals(menuItemName))
        {
          // Enable access to the menu item
          menuItem.setEnabled(true);
          break;
        }
      }
    }
    else
    {
      // Else user is SYSTEM therefore enable access to menu item
      menuItem.setEnabled(true);
    }
    String menuItemPath = "";
    if (parentMenuName != null)
    {
      menuItemPath = menuItemPath + parentMenuName + "|";
    }
    menuItemPath = menuItemPath + menuName + "|" + menuItemName;
    // Add menu item to configurable menu items
    Vector<Object> configurableAccessMenuItem = new Vector<Object>();
    configurableAccessMenuItem.addElement(menuItemPath);
    configurableAccessMenuItem.addElement(menuName);
    configurableAccessMenuItem.addElement(menuItemName);
    // Recorded for every item whatever the access outcome, in the same three-element form as the
    // accelerator list.
    configurableAccessMenuItems.addElement(configurableAccessMenuItem);
  } // end setMenuItemAccess

  //----------------------------------------------------------------------------------------------------
  // Add help topic to the MenuItemHelpTopics vector
  private void setMenuItemHelp(String helpURL, String menuName, String menuItemName, String parentMenuName)
  {
    // Builds the same "|" path as the other two helpers and stores it, with the help file and both
    // names, as a new MenuItemHelpTopic.
    MenuItemHelpTopic menuItemHelpTopic = null;
    String menuItemPath = "";
    if (parentMenuName != null)
    {
      menuItemPath = menuItemPath + parentMenuName + "|";
    }
    menuItemPath = menuItemPath + menuName + "|" + menuItemName;

    // Add help topic to the MenuItemHelpTopics vector
    menuItemHelpTopic = new MenuItemHelpTopic(helpURL, menuName, menuItemName, menuItemPath);
    menuItemHelpTopics.addElement(menuItemHelpTopic);
  }

  //----------------------------------------------------------------------------
  private boolean checkModifications()
  {
    // Yes saves through actionSave and returns its success. Cancel returns false to stop the
    // caller. No, or any other result such as closing the dialog, returns true, so the caller goes
    // on without saving.
    int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    if(option == JOptionPane.CANCEL_OPTION)
      return false;
    if(option == JOptionPane.YES_OPTION)
      return actionSave();
    return true;
  } // end checkModifications

  //----------------------------------------------------------------------------
  // Check if there are unsaved changes
  public boolean saveModifications()
  {
    // Returns true when the current screen may be left or reset. It calls the screen's public
    // no-argument modified method through reflection, whose result must be a Boolean because of
    // the cast. A screen with no modified method, or one reporting no changes, gives true without
    // a prompt. Access or invocation errors show a message and return false so the caller stops.
    if(currentScreen == null)
      return true;
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      // getMethod with a null parameter-type array finds a public method with no arguments,
      // including an inherited one.
      Method modifiedMethod = currentScreen.getClass().getMethod("modified", parameterTypes);
      boolean returnValue = ((Boolean)modifiedMethod.invoke(currentScreen, arguments)).booleanValue();
      if(!returnValue)
        return true;
      return checkModifications();
    }
    catch(NoSuchMethodException e)
    {
    }
    catch(IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the modified method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch(InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Reached only when the screen has no modified method, which counts as having nothing to save.
    return true;
  } // end saveModifications

  //----------------------------------------------------------------------------
  public void actionClose()
  {
    // Asks about unsaved changes first, then pops the last key off screenStack and shows that
    // screen. It uses the three-argument navigateTo with false, so there is no push and no second
    // prompt. Example: after Stages is opened from the menu the stack is ["Title"], so Close pops
    // "Title", runs the Stages clear method and shows the title card.
    if(!saveModifications())
      return;
    int lastScreenId = screenStack.size() - 1;
    // The stack must hold at least one key. Title enables no actions, so Close is disabled there,
    // and a screen reached with addToStack true always has "Title" below it.
    String lastScreenName = (String)screenStack.elementAt(lastScreenId);
    screenStack.removeElementAt(lastScreenId);
    navigateTo(lastScreenName, false, false);
  } // end actionClose

  //----------------------------------------------------------------------------
  // Call init method of current screen
  public void actionInit()
  {
    // navigateTo calls this after the new card is shown. It blanks the status text, then runs the
    // screen's public no-argument init if there is one. A missing init is silent; other errors are
    // shown, and nothing is returned.
    setStatus("");
    if(currentScreen == null)
      return;
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method initMethod = currentScreen.getClass().getMethod("init", parameterTypes);
      initMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      return;
    }
    catch(IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the init method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch(InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  } // end actionInit

  //----------------------------------------------------------------------------
  // Call menuInit method of current screen
  public void actionMenuInit()
  {
    // Follows the same reflective pattern as actionInit but looks for menuInit. It also blanks the
    // status first and reports errors without returning a result.
    setStatus("");
    if(currentScreen == null)
      return;
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method menuInitMethod = currentScreen.getClass().getMethod("menuInit", parameterTypes);
      menuInitMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      return;
    }
    catch(IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the menuInit method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch(InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  } // end actionMenuInit

  //----------------------------------------------------------------------------
  public boolean actionClear(boolean saveMods)
  {
    // Returns false only when the caller should stop: the user cancelled the save prompt, saving
    // failed, or clear could not be called or threw. Unsaved changes are checked only when
    // saveMods is true; actionClose passes false through navigateTo after it has already asked. A
    // screen with no clear method counts as cleared.
    setStatus("");
    if(currentScreen == null)
      return true;
    if(saveMods)
    {
      if(!saveModifications())
        return false;
    }
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method clearMethod = currentScreen.getClass().getMethod("clear", parameterTypes);
      clearMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      return true;
    }
    catch(IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the clear method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch(InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  } // end actionClear

  //----------------------------------------------------------------------------
  public void actionClearFilter()
  {
    // Unlike Clear, this makes no save prompt and leaves the status text alone. Failures are
    // shown, and nothing is returned.
    if(currentScreen == null)
      return;
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method clearFilterMethod = currentScreen.getClass().getMethod("clearFilter", parameterTypes);
      clearFilterMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      return;
    }
    catch(IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the clearFilter method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch(InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  } // end actionClearFilter

  //----------------------------------------------------------------------------
  public boolean actionFind()
  {
    // Offers to save before searching, and a Cancel returns false before find runs. The wait
    // cursor is set just before the reflective call and reset on each exit path.
    setStatus("");
    if(currentScreen == null)
      return true;
    if(!saveModifications())
      return false;
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);
      findMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch(IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch(InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    return true;
  } // end actionFind

  //----------------------------------------------------------------------------
  public boolean actionFind(String paramValue) throws Exception
  {
    // Takes a search value and looks up find(String). It makes no save prompt and does not blank
    // the status. Unlike the other two overloads, it rethrows the InvocationTargetException, so
    // callers get the screen's exception wrapped and must use getTargetException to reach it.
    if(currentScreen == null)
      return true;
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] parameterTypes = {String.class};
      Object[] arguments = {paramValue};
      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);
      findMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch(IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch(InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      // The cursor is reset before rethrowing, so the caller's error handling starts with the
      // normal cursor.
      throw e;
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    return true;
  } // end actionFind

  //----------------------------------------------------------------------------
  public boolean actionFind(String param1, String param2)
  {
    // Works like the single-value form but looks up find(String, String). An exception from the
    // screen is shown here and reported as false instead of being thrown.
    if(currentScreen == null)
      return true;
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] parameterTypes = {String.class, String.class};
      Object[] arguments = {param1, param2};
      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);
      findMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch(IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch(InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    return true;
  } // end actionFind

  //----------------------------------------------------------------------------
  public boolean actionSave()
  {
    // The transaction boundary for a save is here: the screen's save runs first, then Params.db is
    // committed if it returned or rolled back if it threw. A screen's save should therefore leave
    // its database work uncommitted. A screen with no save method returns true with no commit. A
    // failed save or a failed commit returns false.
    if(currentScreen == null)
      return true;
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method saveMethod = currentScreen.getClass().getMethod("save", parameterTypes);
      saveMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch(IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the save method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch(InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      try
      {
        // The rollback comes after the error dialog, so the screen's own message is shown before
        // any rollback message.
        Params.db.rollback();
      }
      catch(Exception re)
      {
        JOptionPane.showMessageDialog(Params.frame, "Could not rollback the transaction\n" + re.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      return false;
    }
    try
    {
      Params.db.commit();
    }
    catch(Exception ce)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    // Reached only after a successful commit, so the status reads " Details saved" only when the
    // data has been committed.
    setStatus("Details saved");
    return true;
  } // end actionSave

  //----------------------------------------------------------------------------
  public boolean actionDelete()
  {
    // Asks for confirmation first; any answer but Yes leaves the data alone and returns true.
    // After that it works like actionSave: the screen's delete runs, then Params.db is committed
    // or rolled back. A screen can throw with the exact message "DELETE ABORTED" to cancel
    // quietly: no dialog is shown, but the rollback still happens and false is returned.
    if(currentScreen == null)
      return true;
    int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if(option != JOptionPane.YES_OPTION)
      return true;
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method deleteMethod = currentScreen.getClass().getMethod("delete", parameterTypes);
      deleteMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch(IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the delete method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch(InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      // Calling equals on the literal copes with an exception whose message is null; such a
      // message is treated as a real error and shown.
      if(!"DELETE ABORTED".equals(e.getTargetException().getMessage()))
      {
        JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      try
      {
        Params.db.rollback();
      }
      catch(Exception re)
      {
        JOptionPane.showMessageDialog(Params.frame, "Could not rollback the transaction\n" + re.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      return false;
    }
    try
    {
      Params.db.commit();
    }
    catch(Exception ce)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setStatus("Details deleted");
    return true;
  } // end actionDelete

  //----------------------------------------------------------------------------
  public void actionAdd()
  {
    // Runs the screen's add method under the wait cursor and shows any error. There is no save
    // prompt, no commit and no status change, and nothing is returned.
    if(currentScreen == null)
      return;
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method addMethod = currentScreen.getClass().getMethod("add", parameterTypes);
      addMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch(IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the add method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    catch(InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  } // end actionAdd

  //----------------------------------------------------------------------------
  public void actionPrint()
  {
    // Follows the same wait-cursor pattern as actionAdd, calling the screen's print method, with
    // no commit.
    if(currentScreen == null)
      return;
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method printMethod = currentScreen.getClass().getMethod("print", parameterTypes);
      printMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch(IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the print method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    catch(InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  } // end actionPrint

  //----------------------------------------------------------------------------
  public void actionPrintPreview()
  {
    // Follows the same pattern for printPreview; a screen without that method ignores the request
    // silently.
    if(currentScreen == null)
      return;
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method printPreviewMethod = currentScreen.getClass().getMethod("printPreview", parameterTypes);
      printPreviewMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch(IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the printPreview method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    catch(InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  } // end actionPrintPreview

  //----------------------------------------------------------------------------
  public void actionExportToExcel()
  {
    // Unlike print and chart, this sets no wait cursor while exportToExcel runs.
    if(currentScreen == null)
      return;
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method exportToExcelMethod = currentScreen.getClass().getMethod("exportToExcel", parameterTypes);
      exportToExcelMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      return;
    }
    catch(IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the exportToExcel method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch(InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  } // end actionExportToExcel

  //----------------------------------------------------------------------------
  public void actionChart()
  {
    // In the two error paths the dialog is shown before the cursor is reset, so the wait cursor
    // stays while the message is open.
    if(currentScreen == null)
      return;
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method chartMethod = currentScreen.getClass().getMethod("chart", parameterTypes);
      chartMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch(IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the chart method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch(InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  } // end actionChart

  //----------------------------------------------------------------------------
  public void actionEmail()
  {
    // Follows the same no-cursor pattern as actionExportToExcel, calling the screen's email
    // method.
    if(currentScreen == null)
      return;
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method emailMethod = currentScreen.getClass().getMethod("email", parameterTypes);
      emailMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      return;
    }
    catch(IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the email method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch(InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  } // end actionEmail

  //----------------------------------------------------------------------------
  public void actionGoTo()
  {
    // Follows the same pattern for a goTo method; a screen without one is left as it was.
    if(currentScreen == null)
      return;
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method goToMethod = currentScreen.getClass().getMethod("goTo", parameterTypes);
      goToMethod.invoke(currentScreen, arguments);
    }
    catch(NoSuchMethodException e)
    {
      return;
    }
    catch(IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the goTo method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch(InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  } // end actionGoTo

  //----------------------------------------------------------------------------
  public void actionHelp(String screen)
  {
    // For "Contents", opens Help with a null URL. For a screen key, it fetches that screen's help
    // file and calls the screen's own public help(String) with it when the screen has one;
    // otherwise it opens Help on Params.frame with that file. The key must be registered in
    // applicationScreens.
    String helpURL = null;
    if(!screen.equals("Contents"))
    {
      ApplicationScreen appScreen = (ApplicationScreen)applicationScreens.get(screen);
      helpURL = appScreen.getHelpURL();
      try
      {
        Class[] parameterTypes = {String.class};
        Object[] arguments = {helpURL};
        Method helpMethod = currentScreen.getClass().getMethod("help", parameterTypes);
        helpMethod.invoke(currentScreen, arguments);
      }
      catch(NoSuchMethodException e)
      {
        new Help(Params.frame, helpURL);
      }
      catch(IllegalAccessException e)
      {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the help method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      catch(InvocationTargetException e)
      {
        JOptionPane.showMessageDialog(Params.frame, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    else
    {
      new Help(Params.frame, helpURL);
    }
  } // end actionHelp

  //----------------------------------------------------------------------------
  public void showHelpPage(EscapeDialog dialog, String helpURL)
  {
    // The dialog is passed to Help, while the wait cursor is set on the main frame for as long as
    // Help takes to construct.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    new Help(dialog, helpURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  } // end showHelpPage

  //----------------------------------------------------------------------------
  public void showHelpPageLink(EscapeDialog dialog, String helpURL, String linkURL)
  {
    // Opens Help on helpURL, then passes linkURL to setHelpURL on the same Help object, again
    // under the main frame's wait cursor.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Help help = new Help(dialog, helpURL);
    help.setHelpURL(linkURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  } // end showHelpPageLink

  //----------------------------------------------------------------------------
  public void showHelpPage(JFrame frame, String helpURL)
  {
    // Works like the dialog overload but passes a JFrame to Help instead of an EscapeDialog.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    new Help(frame, helpURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  } // end showHelpPage

  //----------------------------------------------------------------------------
  public void showHelpPageLink(JFrame frame, String helpURL, String linkURL)
  {
    // Works like the dialog link overload, with a JFrame passed to Help.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Help help = new Help(frame, helpURL);
    help.setHelpURL(linkURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  } // end showHelpPageLink

  //----------------------------------------------------------------------------
  // Re-apply the enabled actions for the current screen
  public void refreshEnabledActions()
  {
    // Resets the shared actions to the visible screen's list, overriding any setEnabled calls made
    // on them since that screen was shown.
    setEnabledActions(thisScreen);
  } // end refreshEnabledActions

  //----------------------------------------------------------------------------
  private void setEnabledActions(String screen)
  {
    // Works in two passes. First every screen action is disabled and Help topics is enabled; then
    // the actions in the screen's array are enabled. An action missing from the array is therefore
    // off on that screen even if the previous screen had it on. The screen key must be registered.
    closeAction.setEnabled(false);
    clearAction.setEnabled(false);
    clearFilterAction.setEnabled(false);
    findAction.setEnabled(false);
    saveAction.setEnabled(false);
    addAction.setEnabled(false);
    deleteAction.setEnabled(false);
    printAction.setEnabled(false);
    printPreviewAction.setEnabled(false);
    helpContentsAction.setEnabled(true);
    screenHelpAction.setEnabled(false);
    exportToExcelAction.setEnabled(false);
    emailAction.setEnabled(false);
    chartAction.setEnabled(false);

    ApplicationScreen appScreen = (ApplicationScreen)applicationScreens.get(screen);
    AbstractAction[] enabledActions = appScreen.getEnabledActions();

    // Enable the actions defined for the screen
    for(int i = 0; i < enabledActions.length; i ++)
    {
      enabledActions[i].setEnabled(true);
    }
  } // end setEnabledActions

  //----------------------------------------------------------------------------
  private String getScreenHelpURL(String screen)
  {
    // Used while the menus are built, so applicationScreens must already hold the key; the
    // constructor calls applicationScreens before createMenuBar for this reason.
    String helpURL = null;
    ApplicationScreen appScreen = applicationScreens.get(screen);
    helpURL = appScreen.getHelpURL();
    return helpURL;
  }

  //----------------------------------------------------------------------------
  private void navigateTo(String screen, boolean addToStack)
  {
    // Used by menu items, closeAll and the constructor; it always offers to save changes on the
    // screen being left.
    navigateTo(screen, addToStack, true);
  }

  //----------------------------------------------------------------------------
  private void navigateTo(String screen, boolean addToStack, boolean saveModifications)
  {
    // The steps run in this order: clear the screen being left (and maybe save it), stopping if
    // that fails or is cancelled; show the new card; reset the stack when addToStack is true; then
    // init the new screen. Example: with Assessments open from the menu, choosing Substances
    // clears Assessments, showScreen pushes "Assessments", then the stack is reset to ["Title"],
    // so Close on Substances goes to Title.
    if(!actionClear(saveModifications))
      return;
    showScreen(screen, addToStack);
    if(addToStack)
    {
      // Screen has been activated from say the menu therefore remove screens from
      // the screen stack and allow close back to the title screen
      screenStack.removeAllElements();
      screenStack.addElement("Title");
    }
    // init runs after the card switch, so it acts on the new currentScreen.
    actionInit();
  }

  //----------------------------------------------------------------------------
  public void showScreen(String screen, boolean addToStack)
  {
    // Public, and it does no clear or init: it only switches the enabled actions, the frame title,
    // the current-screen fields and the visible card. The previous key is pushed before thisScreen
    // changes, which is how actionClose finds its way back. The key must be both an
    // applicationScreens key and a card name.
    setEnabledActions(screen);

    ApplicationScreen appScreen = (ApplicationScreen)applicationScreens.get(screen);

    // Title bar: application title, plus screen title for screens other than the title screen
    if(screen.equals("Title"))
    {
      Params.frame.setTitle(Params.licensedApplicationTitle);
    }
    else
    {
      // For example, the key "Risk Phrases" gives the licensed application title followed by " -
      // Hazard Statements".
      Params.frame.setTitle(Params.licensedApplicationTitle + " - " + appScreen.getScreenTitle());
    }

    currentApplicationScreen = appScreen;
    currentScreen = appScreen.getScreenObject();
    if(addToStack)
      screenStack.addElement(thisScreen);
    thisScreen = screen;
    navigationLayout.show(navigationPanel, screen);
  } // end showScreen

  //----------------------------------------------------------------------------
  public JPanel getNavigationPanel()
  {
    return navigationPanel;
  }

  //----------------------------------------------------------------------------
  public JMenuBar getMenuBar()
  {
    return menuBar;
  }

  //----------------------------------------------------------------------------
  public JToolBar getToolBar()
  {
    return toolBar;
  }

  //----------------------------------------------------------------------------
  public JToolBar getStatusBar()
  {
    return statusBar;
  }

  //----------------------------------------------------------------------------
  public ApplicationScreen getCurrentApplicationScreen()
  {
    return currentApplicationScreen;
  }

  //----------------------------------------------------------------------------
  public void setStatus(String statusMessage)
  {
    // The parameter shadows the field, hence this.statusMessage. A leading space is added, so
    // setStatus("Details saved") shows " Details saved" and setStatus("") leaves a single space.
    this.statusMessage.setText(" " + statusMessage);
  }

  //----------------------------------------------------------------------------
  public void changePassword()
  {
    // Hands off to Params.userLogon for the logged-in user. The Edit menu item that calls it
    // exists only when security is on and the user is not SYSTEM.
    Params.userLogon.changePassword(Params.userID);
  } // end changePassword

//----------------------------------------------------------------------------
  public void AppExit()
  {
    // Shuts down in this order: log the user out, ignoring any exception so exit goes on; close
    // the database connections; stop output capture when Params.logFile is set; delete each file
    // in Params.tempFiles; then end the JVM with status 0.
    try
    {
      // Logout user
      Params.userLogon.logoutUser(Params.userID);
    }
    catch(Exception e)
    {
    }
    Params.CloseDBConnections();
    if(Params.logFile)
      SaveOutput.stop();

    // Cleanup all temporary files
    for(int file = 0; file < Params.tempFiles.size(); file++)
    {
      File tempFile = (File) Params.tempFiles.elementAt(file);
      // File.delete returns false instead of throwing, so a file that cannot be removed does not
      // stop the loop.
      tempFile.delete();
    }

    System.exit(0);
  } // end AppExit

//----------------------------------------------------------------------------
  public void closeAll()
  {
    // Goes back to the title card without pushing onto the stack, after the usual save prompt on
    // the screen being left; if the user cancels, the current screen stays.
    navigateTo("Title", false);
  }
  
} // end class Navigation
