/*
 * Describes one remote file: its name, an optional folder, its storage path and a time. The
 * SerializedName keys match the JSON fields, and Serializable lets
 * FailedStorageFilesDownloadHandler write it to disk. equals and hashCode use all four fields and
 * call methods on fileName and pathToStorage, so those two must not be null.
 */
package com.cynevia.darioandroid.resource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdatedFileInRemoteStorage implements Serializable {

	@SerializedName("fileName")
	public String fileName;

	@SerializedName("folderName")
	public String folderName;

	@SerializedName("pathToStorage")
	public String pathToStorage;

	@SerializedName("time")
	public long time;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof UpdatedFileInRemoteStorage)) return false;

		UpdatedFileInRemoteStorage that = (UpdatedFileInRemoteStorage) o;

		if (time != that.time) return false;
		if (!fileName.equals(that.fileName)) return false;
		// folderName may be null; two nulls count as equal.
		if (folderName != null ? !folderName.equals(that.folderName) : that.folderName != null)
			return false;
		return pathToStorage.equals(that.pathToStorage);

	}

	@Override
	public int hashCode() {
		int result = fileName.hashCode();
		result = 31 * result + (folderName != null ? folderName.hashCode() : 0);
		result = 31 * result + pathToStorage.hashCode();
		// Folds the 64-bit time into an int by XOR-ing its high and low halves.
		result = 31 * result + (int) (time ^ (time >>> 32));
		return result;
	}
}
