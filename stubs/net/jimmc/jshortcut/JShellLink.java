/*
 * Stand-in for JShortcut's JShellLink (Windows shell links; the program reaches it on Windows
 * only). It keeps the link's values; save() writes them as a small text description
 * "<name>.lnk.txt" into the link's folder when that folder exists, and writes nothing otherwise.
 * getDirectory names folders under the user's home folder.
 */
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class JShellLink
{
    private String folder;
    private String name;
    private String path;
    private String arguments;
    private String workingDirectory;
    private String iconLocation;

    public JShellLink()
    {
    }

    /**
     * The folder for a Windows special folder name: "common_desktopdirectory" gives the Desktop
     * and "common_programs" the Start Menu's Programs folder, both under user.home; any other
     * name gives user.home itself.
     */
    public static String getDirectory(String name)
    {
        File home = new File(System.getProperty("user.home"));
        if ("common_desktopdirectory".equals(name))
        {
            return new File(home, "Desktop").getPath();
        }
        if ("common_programs".equals(name))
        {
            return new File(home, "AppData" + File.separator + "Roaming" + File.separator + "Microsoft" + File.separator
                + "Windows" + File.separator + "Start Menu" + File.separator + "Programs").getPath();
        }
        return home.getPath();
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setArguments(String arguments)
    {
        this.arguments = arguments;
    }

    public void setWorkingDirectory(String workingDirectory)
    {
        this.workingDirectory = workingDirectory;
    }

    public void setIconLocation(String iconLocation)
    {
        this.iconLocation = iconLocation;
    }

    /**
     * Writes "<name>.lnk.txt" with the link's values into the folder, replacing an older one, if
     * the folder exists; nothing is written otherwise.
     */
    public void save() throws IOException
    {
        if (folder == null || name == null || !new File(folder).isDirectory())
        {
            return;
        }
        try (PrintWriter out = new PrintWriter(new File(folder, name + ".lnk.txt"), "UTF-8"))
        {
            out.println("Shortcut: " + name);
            out.println("Target: " + path);
            out.println("Arguments: " + arguments);
            out.println("Start in: " + workingDirectory);
            out.println("Icon: " + iconLocation);
        }
    }
}
