/*
 * Starts the application: it reads slash-prefixed command-line switches into static fields and
 * shared Params settings, optionally starts output logging, classifies the operating system,
 * installs a Swing look and feel, then opens either the Setup window or the main Application
 * window. The steps in main run in a fixed order. Logging starts before anything else prints. The
 * OS code is stored in Params before it picks the default look and feel. The look and feel is
 * installed before any window is built, so new components use it.
 */
package com.welrira.coshh;

import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.welrira.utils.SaveOutput;

import java.awt.Font;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

class ApplicationMain {
    private static String definitionFile = null;
    private static String logFile = null;
    private static boolean lookAndFeelSpecified = false;
    /**
     * Holds 0 or 1, taken from /lf= or from the OS code, and passed on to the Setup or Application
     * constructor.
     */
    private static byte applicationLF = 0;
    private static boolean setup = false;
    /**
     * While true, the Aero theme is installed and setFonts is skipped.
     */
    private static boolean useJTattooLF = true;

    /**
     * Registers one plain 12-point Dialog font under each listed component font key and turns on
     * button mnemonics. UIManager.put stores developer defaults, which take priority over the look
     * and feel's own, so components built afterwards use them.
     */
    private static void setFonts() {
        try {
            FontUIResource systemFont = new FontUIResource("Dialog", Font.PLAIN, 12);

            UIManager.put("Label.font", systemFont);
            UIManager.put("RadioButton.font", systemFont);
            UIManager.put("ToggleButton.font", systemFont);
            UIManager.put("TitledBorder.font", systemFont);
            UIManager.put("ComboBox.font", systemFont);
            UIManager.put("CheckBox.font", systemFont);
            UIManager.put("List.font", systemFont);
            UIManager.put("ToolBar.font", systemFont);
            UIManager.put("TabbedPane.font", systemFont);
            UIManager.put("Button.font", systemFont);
            UIManager.put("TextField.font", systemFont);
            UIManager.put("TextArea.font", systemFont);
            UIManager.put("EditorPane.font", systemFont);
            UIManager.put("MenuBar.font", systemFont);
            UIManager.put("Menu.font", systemFont);
            UIManager.put("MenuItem.font", systemFont);
            UIManager.put("RadioButtonMenuItem.font", systemFont);
            UIManager.put("CheckBoxMenuItem.font", systemFont);

            UIManager.put("Button.showMnemonics", Boolean.TRUE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps os.name to a code that is stored in Params.opSystem, where -1 means unrecognised. On
     * "Mac OS" (an exact match, so "Mac OS X" gives -1) the first three characters of mrj.version
     * decide: "2.1.4" parses to 2.1 and gives 1, "2.0" gives 0, and a lower or unparsable value
     * stays -1.
     */
    private static byte getOpSystem() {
        byte opSystem = -1;

        String osName = System.getProperty("os.name");
        if ("Mac OS".equals(osName)) {
            String mrjVersion = System.getProperty("mrj.version");
            String majorMRJVersion = mrjVersion.substring(0, 3);

            try {
                double version = Double.valueOf(majorMRJVersion).doubleValue();

                if (version == 2.0) {
                    opSystem = 0;
                }
                else if (version >= 2.1) {
                    opSystem = 1;
                }
            }
            catch (NumberFormatException nfe) {
                opSystem = -1;
            }
        }
        else if (osName.startsWith("Windows")) {
            if (osName.indexOf("9") != -1) {
                opSystem = 3;
            }
            else if (osName.indexOf("Me") != -1) {
                opSystem = 4;
            }
            else if (osName.indexOf("XP") != -1) {
                opSystem = 5;
            }
            else if (osName.indexOf("Vista") != -1) {
                opSystem = 6;
            }
            else if (osName.indexOf("7") != -1) {
                opSystem = 7;
            }
            else {
                opSystem = 2;
            }
        }
        else {
            opSystem = -1;
        }

        return opSystem;
    }

    /**
     * The Aero theme takes precedence over applicationLF. Without it, only value 1 installs the
     * Windows look and feel, and 0 leaves the current one in place. A failure is shown in a dialog
     * and startup continues.
     */
    private static void setLookAndFeel() {
        if (useJTattooLF) {
            try {
                AeroLookAndFeel.setTheme("Default", "", "");

                UIManager.setLookAndFeel("com.jtattoo.plaf.aero.AeroLookAndFeel");
            }
            catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Could Not Set Look & Feel\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (applicationLF == 1) {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
            catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Could Not Set Look & Feel\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public static void main(String[] args) {
        // Each switch is matched by prefix, ignoring case, and a later duplicate overrides an
        // earlier one. A switch with an empty value such as "/def=", or an /lf= value other than
        // Java or Windows, is ignored silently. Only arguments that match no switch are reported.
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if ((args[i].length() >= 4) && (args[i].substring(0, 4).equalsIgnoreCase("/lf="))) {
                    if (args[i].length() > 4) {
                        String lf = args[i].substring(4);
                        if (lf.equalsIgnoreCase("Java")) {
                            applicationLF = 0;
                            lookAndFeelSpecified = true;
                        }
                        else if (lf.equalsIgnoreCase("Windows")) {
                            applicationLF = 1;
                            lookAndFeelSpecified = true;
                        }
                    }
                }
                else if ((args[i].length() >= 5) && (args[i].substring(0, 5).equalsIgnoreCase("/def="))) {
                    if (args[i].length() > 5) {
                        definitionFile = args[i].substring(5);
                    }
                }
                else if ((args[i].length() >= 5) && (args[i].substring(0, 5).equalsIgnoreCase("/log="))) {
                    if (args[i].length() > 5) {
                        logFile = args[i].substring(5);
                    }
                }
                else if ((args[i].length() >= 7) && (args[i].substring(0, 7).equalsIgnoreCase("/group="))) {
                    if (args[i].length() > 7) {
                        Params.applicationShortcutGroupName = args[i].substring(7);
                    }
                }
                else if (args[i].equalsIgnoreCase("/setup")) {
                    setup = true;
                }
                else if (args[i].equalsIgnoreCase("/admin")) {
                    Params.adminMode = true;
                }
                else {
                    System.out.println("Invalid argument: " + args[i]);
                }
            }
        }

        // Params.logFile is set only if starting the log succeeds; on failure the stack trace is
        // printed and startup goes on.
        if (logFile != null) {
            try {
                SaveOutput.start(logFile);
                Params.logFile = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        Params.opSystem = getOpSystem();

        if (!useJTattooLF) {
            setFonts();
        }

        // With no valid /lf= switch, OS code 5 (assigned when os.name contains "XP") selects 1 and
        // every other code selects 0.
        if (!lookAndFeelSpecified) {
            if (Params.opSystem == 5) {
                applicationLF = 1;
            }
            else {
                applicationLF = 0;
            }
        }

        setLookAndFeel();

        // Both windows receive the same look-and-feel value and definition file, which may be
        // null.
        if (setup) {
            new Setup(applicationLF, definitionFile);
        }
        else {
            new Application(applicationLF, definitionFile);
        }
    }
}
