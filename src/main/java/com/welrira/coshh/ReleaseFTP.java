/*
 * Wraps one FTP client session behind directory, listing, upload and download calls. The
 * constructor connects at once, so the other methods work on that live session until disconnect is
 * called. Each method passes straight to the client and lets its FtpException propagate to the
 * caller.
 */
package com.welrira.coshh;

import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftp.FtpException;

import java.io.File;
import java.util.Enumeration;

@SuppressWarnings({"unchecked", "rawtypes"})
class ReleaseFTP {

    private String ftpHostname;
    private String ftpUsername;
    private String ftpPassword;
    // The single client session that every method uses; it is created and connected in the
    // constructor.
    private Ftp ftp;

    ReleaseFTP(String ftpHostname, String ftpUsername, String ftpPassword) throws FtpException {
        this.ftpHostname = ftpHostname;
        this.ftpUsername = ftpUsername;
        this.ftpPassword = ftpPassword;

        ftp = new Ftp(this.ftpHostname, this.ftpUsername, this.ftpPassword);
        ftp.connect();
    }

    public void disconnect() throws FtpException {
        ftp.disconnect();
    }

    public String getDir() throws FtpException {
        return ftp.getDir();
    }

    public void setDir(String remoteDirectory) throws FtpException {
        ftp.setDir(remoteDirectory);
    } 

    public void setDirUp() throws FtpException {
        ftp.setDirUp();
    } 

    public void setLocalDir(File localDirectory) throws FtpException {
        ftp.setLocalDir(localDirectory);
    } 

    public void upload(File file) throws FtpException {
        ftp.upload(file);
    } 

    public void upload(File file, String remoteFilename)  throws FtpException {
        ftp.upload(file, remoteFilename);
    } 

    public Enumeration listFiles() throws FtpException {
        return ftp.getDirListing();
    }

    public Enumeration listFiles(String filter) throws FtpException {
        return ftp.getDirListing(filter);
    }

    // Sets the client's local directory, not just this call's target, so later single-argument
    // downloads and uploads on this instance use it too.
    public void download(String filename, String downloadDirectory) throws FtpException {
        ftp.setLocalDir(new File(downloadDirectory));
        ftp.download(filename);
    } 

    public void download(String filename, File downloadDirectory) throws FtpException {
        ftp.setLocalDir(downloadDirectory);
        ftp.download(filename);
    } 

    // Saves into whatever local directory the client currently has, as set by setLocalDir or an
    // earlier directory-taking download.
    public void download(String filename) throws FtpException {
        ftp.download(filename);
    } 

}
