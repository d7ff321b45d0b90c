/*
 * Stand-in for the jscape FTP library: a small working FTP client that hands on to commons-net's
 * FTPClient. It connects and logs in (passive mode, binary transfers), changes the remote folder,
 * lists it, and uploads and downloads files. Every failure, a refused reply as well as an
 * IOException, comes out as the checked FtpException.
 */
package com.jscape.inet.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class Ftp
{
    private final String hostname;
    private final String username;
    private final String password;
    private final FTPClient client = new FTPClient();
    /** Downloads go here; the working directory until setLocalDir is called. */
    private File localDir = new File(System.getProperty("user.dir"));

    /**
     * Keeps the server (default FTP port) and the account; nothing is sent before connect().
     */
    public Ftp(String hostname, String username, String password)
    {
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    /**
     * Connects, logs in, and sets passive mode and binary transfers. On any failure the connection
     * is dropped again and FtpException is thrown.
     */
    public void connect() throws FtpException
    {
        try
        {
            client.connect(hostname);
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
            {
                throw new FtpException("FTP server " + hostname + " refused the connection: " + reply());
            }
            if (!client.login(username, password))
            {
                throw new FtpException("FTP login to " + hostname + " failed: " + reply());
            }
            client.enterLocalPassiveMode();
            if (!client.setFileType(FTP.BINARY_FILE_TYPE))
            {
                throw new FtpException("FTP binary mode refused: " + reply());
            }
        }
        catch (FtpException ex)
        {
            closeQuietly();
            throw ex;
        }
        catch (IOException ex)
        {
            closeQuietly();
            throw new FtpException("Cannot connect to FTP server " + hostname + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Logs out and closes the connection. The connection is closed even when the logout fails.
     */
    public void disconnect() throws FtpException
    {
        try
        {
            if (client.isConnected())
            {
                client.logout();
            }
        }
        catch (IOException ex)
        {
            throw new FtpException("FTP logout failed: " + ex.getMessage(), ex);
        }
        finally
        {
            closeQuietly();
        }
    }

    /**
     * The current remote folder.
     */
    public String getDir() throws FtpException
    {
        try
        {
            String dir = client.printWorkingDirectory();
            if (dir == null)
            {
                throw new FtpException("Cannot read the remote folder: " + reply());
            }
            return dir;
        }
        catch (IOException ex)
        {
            throw new FtpException("Cannot read the remote folder: " + ex.getMessage(), ex);
        }
    }

    /**
     * Changes the remote folder, relative to the current one or absolute.
     */
    public void setDir(String remoteDirectory) throws FtpException
    {
        try
        {
            if (!client.changeWorkingDirectory(remoteDirectory))
            {
                throw new FtpException("Cannot change to remote folder " + remoteDirectory + ": " + reply());
            }
        }
        catch (IOException ex)
        {
            throw new FtpException("Cannot change to remote folder " + remoteDirectory + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Changes to the parent of the current remote folder.
     */
    public void setDirUp() throws FtpException
    {
        try
        {
            if (!client.changeToParentDirectory())
            {
                throw new FtpException("Cannot change to the parent remote folder: " + reply());
            }
        }
        catch (IOException ex)
        {
            throw new FtpException("Cannot change to the parent remote folder: " + ex.getMessage(), ex);
        }
    }

    /**
     * The local folder that download() writes into.
     */
    public void setLocalDir(File localDirectory)
    {
        localDir = localDirectory;
    }

    /**
     * Uploads a local file into the current remote folder under its own name.
     */
    public void upload(File file) throws FtpException
    {
        upload(file, file.getName());
    }

    /**
     * Uploads a local file into the current remote folder under the given name, replacing a file
     * of that name.
     */
    public void upload(File file, String remoteFilename) throws FtpException
    {
        try (InputStream in = new FileInputStream(file))
        {
            if (!client.storeFile(remoteFilename, in))
            {
                throw new FtpException("Upload of " + file.getPath() + " failed: " + reply());
            }
        }
        catch (IOException ex)
        {
            throw new FtpException("Upload of " + file.getPath() + " failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * The entries of the current remote folder (files and folders, without "." and "..").
     */
    public Enumeration<FtpFile> getDirListing() throws FtpException
    {
        return listing(null);
    }

    /**
     * The entries of the current remote folder whose names match a filter, where '*' stands for
     * any characters and '?' for one character (for example "*.jar").
     */
    public Enumeration<FtpFile> getDirListing(String filter) throws FtpException
    {
        StringBuilder regex = new StringBuilder();
        for (String part : filter.split("(?=[*?])|(?<=[*?])"))
        {
            if (part.equals("*")) regex.append(".*");
            else if (part.equals("?")) regex.append('.');
            else if (!part.isEmpty()) regex.append(Pattern.quote(part));
        }
        return listing(Pattern.compile(regex.toString()));
    }

    /**
     * Downloads a file of the current remote folder into the local folder under the same name. A
     * partly written local file is removed when the transfer fails.
     */
    public void download(String filename) throws FtpException
    {
        File target = new File(localDir, new File(filename).getName());
        boolean done = false;
        try (OutputStream out = new FileOutputStream(target))
        {
            done = client.retrieveFile(filename, out);
        }
        catch (IOException ex)
        {
            target.delete();
            throw new FtpException("Download of " + filename + " failed: " + ex.getMessage(), ex);
        }
        if (!done)
        {
            target.delete();
            throw new FtpException("Download of " + filename + " failed: " + reply());
        }
    }

    private Enumeration<FtpFile> listing(Pattern filter) throws FtpException
    {
        try
        {
            FTPFile[] files = client.listFiles();
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
            {
                throw new FtpException("Cannot list the remote folder: " + reply());
            }
            Vector<FtpFile> entries = new Vector<FtpFile>();
            for (FTPFile f : files)
            {
                if (f == null) continue;
                String name = f.getName();
                if (name.equals(".") || name.equals("..")) continue;
                if (filter != null && !filter.matcher(name).matches()) continue;
                entries.addElement(new FtpFile(name, f.isDirectory()));
            }
            return entries.elements();
        }
        catch (IOException ex)
        {
            throw new FtpException("Cannot list the remote folder: " + ex.getMessage(), ex);
        }
    }

    private String reply()
    {
        String reply = client.getReplyString();
        return reply == null ? "no reply" : reply.trim();
    }

    private void closeQuietly()
    {
        try
        {
            if (client.isConnected()) client.disconnect();
        }
        catch (IOException ex)
        {
            // the connection is gone either way
        }
    }
}
