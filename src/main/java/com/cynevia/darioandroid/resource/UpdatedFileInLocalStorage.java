/*
 * Holds the name of a remote file together with the local File it was copied to.
 */
package com.cynevia.darioandroid.resource;

import java.io.File;

public class UpdatedFileInLocalStorage {
	private final String fileName;
	private final File updatedFile;

	public UpdatedFileInLocalStorage(String fileName, File updatedFile) {
		this.fileName = fileName;
		this.updatedFile = updatedFile;
	}

	public String getFileName() {
		return fileName;
	}

	public File getUpdatedFile() {
		return updatedFile;
	}
}
