package com.welrira.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public class FileManager {

	/**
	 * Copies the file from to the file to, replacing to if it exists.
	 */
	public static void copyFile(File from, File to) throws IOException {
		// Without REPLACE_EXISTING an existing target would throw FileAlreadyExistsException
		// instead of being overwritten.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
