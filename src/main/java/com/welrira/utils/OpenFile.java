package com.welrira.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Opens a file with the program the desktop associates with it.
 */
public class OpenFile {

	/**
	 * Opens the file through java.awt.Desktop where the platform supports it. Otherwise the
	 * platform's own opener (start, open or xdg-open) is run and waited for; an opener that ends
	 * with an error gives an IOException.
	 */
	public static void open(File file) throws IOException, InterruptedException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			Desktop.getDesktop().open(file);
			return;
		}

		// Desktop.open makes its own existence check. On this path a missing file gives an
		// IOException before any opener runs.
		if (!file.exists())
			throw new IOException("The file " + file.getPath() + " does not exist");

		String os = System.getProperty("os.name", "").toLowerCase();
		ProcessBuilder opener;
		if (os.startsWith("windows"))
			opener = new ProcessBuilder("cmd", "/c", "start", "\"\"", file.getAbsolutePath());
		else if (os.startsWith("mac"))
			opener = new ProcessBuilder("open", file.getAbsolutePath());
		else
			opener = new ProcessBuilder("xdg-open", file.getAbsolutePath());

		// waitFor blocks the calling thread until the opener exits.
		int exitCode = opener.start().waitFor();
		if (exitCode != 0)
			throw new IOException("No program could open " + file.getPath() + " (exit code " + exitCode + ")");
	}
}
