/*
 * Plain holder for one entry's icon, label text and URL.
 */
package com.lorvivel.sync;

public final class LabelEntry {
	public String icon;
	public String label;
	public String url;
}
