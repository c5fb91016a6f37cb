/*
 * Holds a titled, subtitled group of label entries as plain fields.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

public final class EntryGroup {
	public String subtitle;
	public ArrayList<LabelEntry> entries;
	public String title;
}
