/*
 * Stand-in for the jscape FTP library: one entry of a remote folder listing made by Ftp
 * (its name and whether it is a folder).
 */
package com.jscape.inet.ftp;

public class FtpFile
{
    private final String filename;
    private final boolean directory;

    FtpFile(String filename, boolean directory)
    {
        this.filename = filename;
        this.directory = directory;
    }

    /**
     * The entry's name, without its folder.
     */
    public String getFilename()
    {
        return filename;
    }

    public boolean isDirectory()
    {
        return directory;
    }
}
