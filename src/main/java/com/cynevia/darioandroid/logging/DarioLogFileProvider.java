/*
 * Serves files from the app's internal files directory to other apps through content URIs,
 * read-only, by their single path segment; DarioLogUtils.sendLogs builds such a URI for the log
 * zip. The remaining provider operations do nothing and return 0 or null.
 */
package com.cynevia.darioandroid.logging;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.cynevia.darioandroid.Dario;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Class-helper to share logs between apps
 */

public class DarioLogFileProvider extends ContentProvider {

	/**
	 * Computed once at class load; sendLogs builds its URI from this same constant, so that URI
	 * carries the authority registered in the matcher.
	 */
	public static final String AUTHORITY = Dario.ENVIRONMENT.getLogFileAuthority();

	private UriMatcher uriMatcher;

	@Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "*", 1);
        return true;
    }

	@Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

		if (uriMatcher.match(uri) != 1)
            throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        String segment = uri.getLastPathSegment();
        // The decoded segment must not leave the files directory
        if (segment != null && segment.contains(File.separator))
            throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        // For example, the segment logs.txt opens getFilesDir()/logs.txt; the descriptor is
        // read-only whatever mode the caller asks for.
        String path = getContext().getFilesDir() + File.separator + segment;
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}

}
