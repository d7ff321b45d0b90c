/*
 * Stand-in for JDIC's Desktop: opens a file with the application the system associates with it,
 * by handing on to java.awt.Desktop.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;

public class Desktop
{
    private Desktop()
    {
    }

    /**
     * Opens the file with its default application. Throws UnsupportedOperationException where
     * the platform cannot open files, IOException when no application is associated with it.
     */
    public static void open(File file) throws IOException
    {
        // JDIC throws DesktopException; this stub passes on java.awt's exceptions.
        java.awt.Desktop.getDesktop().open(file);
    }
}
