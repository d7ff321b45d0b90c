/*
 * Checks a remote FTP folder for a release newer than the installed one and, if the user agrees,
 * starts an external release manager and exits the application. checkNumber takes the highest
 * numeric subfolder name from getCurrentReleaseNumber, stops on -1, and offers the update only
 * above 4. The admin or normal start script is chosen by Params.adminMode, and the library, help
 * and report directories come from Params.
 */
package com.welrira.coshh;

import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;

import java.util.Enumeration;

import javax.swing.JOptionPane;

@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public class ReleaseNumber {

	private static final String ftpHostname = "ftp.updates.example";
	private static final String ftpUsername = "release";
	private static final String ftpPassword = "YOUR_FTP_PASSWORD";

	// Remote folder whose numeric subfolder names are read as release numbers.
	private static final String releaseFolder = "COSHH";

	private static int releaseNumber = 0;
	private static ReleaseFTP ftp;

	public static void checkNumber() throws Exception {

		// Get the latest release number stored in ftp
		releaseNumber = getCurrentReleaseNumber();
		// -1 means the FTP lookup failed, and the check then ends without showing any dialog.
		if (releaseNumber < 0) return;

		// If the latest release is newer than the installed release 4 then
		// open the release manager to get the latest files
		if (releaseNumber > 4){

			// Ask whether to update now
			int option = JOptionPane.showConfirmDialog(Params.frame, "A new version of COSHH is available.\nDo you want to download it now?","Check For Updates",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			if (option == JOptionPane.YES_OPTION) {

				if (Params.adminMode) {
					// start hands the batch file to a separate minimised process, and exec does
					// not wait for it, so the application exits straight after launching it.
					Runtime.getRuntime().exec("cmd /c start /min releasemanager.bat /log:releaseLog.txt /product:\"COSHH\" /release:4 /lib:\"" + Params.libDirectory + "\"" + " /help:\"" + Params.helpDirectory + "\"" + " /reports:\"" + Params.reportDirectory + "\"" + " /start:runcoshhadmin.bat");
					Params.navigation.AppExit();
				} else {
					Runtime.getRuntime().exec("cmd /c start /min releasemanager.bat /log:releaseLog.txt /product:\"COSHH\" /release:4 /lib:\"" + Params.libDirectory + "\"" + " /help:\"" + Params.helpDirectory + "\"" + " /reports:\"" + Params.reportDirectory + "\"" + " /start:runcoshh.bat");
					Params.navigation.AppExit();
				}

			}

		}

	}

	private static int getCurrentReleaseNumber() throws Exception {
		// Starting at 1 means that with no numeric folders, or only folders numbered 1 or lower,
		// the result is 1, which never exceeds 4.
		int currentReleaseNumber = 1;
		try {
		    ftp = new ReleaseFTP(ftpHostname, ftpUsername, ftpPassword);
		    ftp.setDir(releaseFolder);

		    Enumeration e = ftp.listFiles();
	        while(e.hasMoreElements()){
	        	FtpFile f = (FtpFile) e.nextElement();
	        	if(f.isDirectory()) {
		        	int releaseNumber;
		        	try {
		        		releaseNumber = Integer.parseInt(f.getFilename());
		        	} catch (NumberFormatException nfe) {
		        		// Folder names that are not plain integers, e.g. "old", are skipped.
		        		continue;
		        	}
		        	// Keeps the largest value seen: folders 3, 7 and 5 give 7.
		        	if (releaseNumber > currentReleaseNumber)
		        		currentReleaseNumber = releaseNumber;
	        	}
	        }

		    ftp.disconnect();
		} catch (com.jscape.inet.ftp.FtpException ex) {
			// Any FTP error, including a failed connect, becomes -1, so checkNumber skips the
			// update quietly.
			return -1;
		} catch (Exception ex) {
			throw ex;
		}
		return currentReleaseNumber;
	}

}
