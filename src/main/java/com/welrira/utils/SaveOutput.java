package com.welrira.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Sends System.out and System.err to a log file until stop is called.
 */
public class SaveOutput {
	private static PrintStream oldOut;
	private static PrintStream oldErr;
	private static PrintStream logStream;

	/**
	 * Opens (and empties) the file and redirects System.out and System.err to it. If the file
	 * cannot be opened the exception is thrown and the streams are left as they were.
	 */
	public static void start(String fileName) throws IOException {
		// The log is opened before stop, so a failure to open it leaves any current redirection in
		// place. Autoflush writes each println at once.
		PrintStream log = new PrintStream(new FileOutputStream(fileName), true);
		// A second start restores and closes the earlier log first, so oldOut and oldErr never
		// hold a log stream.
		stop();
		oldOut = System.out;
		oldErr = System.err;
		logStream = log;
		System.setOut(logStream);
		System.setErr(logStream);
	}

	/**
	 * Restores the streams in use before start and closes the log file. Does nothing if output
	 * is not redirected.
	 */
	public static void stop() {
		if (logStream == null) return;
		System.setOut(oldOut);
		System.setErr(oldErr);
		logStream.close();
		logStream = null;
	}
}
