package com.welrira.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and .zip files.
 */
public class ZipFileFilter extends FileFilter {

	public boolean accept(File file) {
		// Folders stay listed so the user can browse into them. The match ignores case, so .ZIP
		// passes too.
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".zip");
	}

	public String getDescription() {
		return "Zip files (*.zip)";
	}
}
