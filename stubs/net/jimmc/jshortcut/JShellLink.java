/*
 * Stand-in for JShortcut's JShellLink (Windows shell links; the program reaches it on Windows
 * only), a plain stand-in for the Windows shell: it keeps the link's values and save() makes no
 * link. getDirectory names folders under the user's home folder.
 */
package net.jimmc.jshortcut;

import java.io.File;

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
        // JShortcut asks the Windows shell, where the common folders are shared by all users; here
        // they are under user.home.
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
     * Makes no link: there is no Windows shell here.
     */
    public void save()
    {
    }
}
