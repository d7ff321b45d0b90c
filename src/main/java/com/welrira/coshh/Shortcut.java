/*
 * Creates Windows shortcut files with the JShellLink library. One shortcut starts the program's
 * jar with the bundled javaw, and two run the batch scripts that start and stop the database
 * server. Each public method fills the shared static fields (location, target, arguments, working
 * directory and icon), lets getPath resolve the folder from the location constant, and then has
 * createWindowsShortcut save the link. Because all of this state is static, concurrent calls would
 * overwrite each other's values.
 */
package com.welrira.coshh;

import java.io.File;

import net.jimmc.jshortcut.JShellLink;

/**
 * Class Shortcut<p>
 * <p>
 * Class that wraps the JShortcut class.
 **/
class Shortcut
{
   /**
    * Location codes passed to the create methods; getPath recognises only these five values.
    */
   public static final byte LOCATION_WORKING_DIR = 0;
   public static final byte LOCATION_DESKTOP = 1;
   public static final byte LOCATION_STARTMENU = 2;
   public static final byte LOCATION_STARTMENU_PROGRAMS = 3;
   public static final byte LOCATION_STARTMENU_GROUP = 4;

   private static byte shortcutLocation;

   private static String target = null;
   private static String path = null;
   private static String desc = null;
   private static String args = null;
   private static String cwd = null;
   private static String iconfile = null;
   private static int iconnr = 0; // icon file index
   private static String osName = null;
   private static String osUserName = null;

// ------------------------------------------------------------------------------

   public static void createShortcut(byte location)
   throws Exception
   {
      // Paths are built with backslashes, matching the Windows-only creation step below.
      shortcutLocation = location;
      osName = System.getProperty("os.name");
      osUserName = System.getProperty("user.name");
      cwd = System.getProperty("user.dir");           // working dir
      iconfile = cwd + "\\" + Params.iconFile;
      target = cwd + "\\jre\\bin\\javaw.exe"; // use javaw for no-console
      // Runs javaw with a 400 MB heap on the configured jar and passes the log file through a
      // /log= argument.
      args = "-Xmx400m -jar " + Params.jarFile + " /log=" + Params.applicationShortcutLog;

      getPath(); // set up path where to put shortcut

      // Returns without error when no folder has been resolved, for example on the first call on a
      // system that is not Windows.
      if (path == null)
      return;

      // A shortcut is created only when os.name starts with Windows; on other systems the call
      // returns without doing anything.
      if (osName.startsWith("Windows"))
      {
         try
         {
            createWindowsShortcut("COSHH");
         }
         catch (Exception ex)
         {
            throw ex;
         }
      }
   }

// ------------------------------------------------------------------------------

   public static void createStartDerbyServerShortcut(byte location)
   throws Exception
   {
      shortcutLocation = location;
      osName = System.getProperty("os.name");
      osUserName = System.getProperty("user.name");
      cwd = System.getProperty("user.dir");           // working dir
      iconfile = cwd + "\\" + Params.iconFile;
      target = cwd + "\\startNetworkServer.bat";
      // The batch script receives Params.db_server and Params.db_port as its two arguments.
      args = Params.db_server + " " + Params.db_port;

      getPath(); // set up path where to put shortcut

      if (path == null)
      return;

      if (osName.startsWith("Windows"))
      {
         try
         {
            createWindowsShortcut("Start database server");
         }
         catch (Exception ex)
         {
            throw ex;
         }
      }
   }

// ------------------------------------------------------------------------------

   public static void createStopDerbyServerShortcut(byte location)
   throws Exception
   {
      shortcutLocation = location;
      osName = System.getProperty("os.name");
      osUserName = System.getProperty("user.name");
      cwd = System.getProperty("user.dir");           // working dir
      iconfile = cwd + "\\" + Params.iconFile;
      target = cwd + "\\stopNetworkServer.bat";
      args = Params.db_server + " " + Params.db_port;

      getPath(); // set up path where to put shortcut

      if (path == null)
      return;

      if (osName.startsWith("Windows"))
      {
         try
         {
            createWindowsShortcut("Stop database server");
         }
         catch (Exception ex)
         {
            throw ex;
         }
      }
   }

// ------------------------------------------------------------------------------

   private static void getPath()
   {
      // The folders come from JShellLink's named special directories; the common_ ones are the
      // all-users desktop and programs folders.
      if (osName.startsWith("Windows"))
      {
         // Determine path//

         if (shortcutLocation == LOCATION_WORKING_DIR)
         {
            path = cwd;
         }
         else if (shortcutLocation == LOCATION_DESKTOP)
         {
            path = JShellLink.getDirectory("common_desktopdirectory");
         }
         else if (shortcutLocation == LOCATION_STARTMENU)
         {
            // Get the path of the parent of the common programs shortcut directory
            path = new File(JShellLink.getDirectory("common_programs")).getParent();
         }
         else if (shortcutLocation == LOCATION_STARTMENU_PROGRAMS)
         {
            // Get the path of the common programs shortcut directory
            path = JShellLink.getDirectory("common_programs");
         }
         else if (shortcutLocation == LOCATION_STARTMENU_GROUP)
         {
            // Get the path of the common programs shortcut directory, and append the programs group folder
            path = JShellLink.getDirectory("common_programs") + "\\" + "COSHH" + "\\";
         }
      }
   }

// ------------------------------------------------------------------------------

   private static void createWindowsShortcut(String name)
   throws Exception
   {
      // On any library failure the target folder is printed to standard output and a plain
      // Exception is thrown whose message starts with Failed to create shortcut: followed by the
      // original message.
      try
      {
         JShellLink link = new JShellLink();
         link.setFolder(path);
         link.setName(name);
         link.setPath(target);
         link.setArguments(args);
         link.setWorkingDirectory(cwd);
         link.setIconLocation(iconfile);
         link.save();
      }
      catch (Exception ex)
      {
         System.out.println("Path:"+path);
         throw new Exception("Failed to create shortcut:"+ex.getMessage());
      }
   }
}
