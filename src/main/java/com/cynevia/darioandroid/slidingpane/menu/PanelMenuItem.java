/*
 * Models one entry of a sliding-pane menu: an icon resource id, a title that also serves as a
 * resource key, a tag returned by toString, and an optional list of sub-items. An entry is
 * expandable only when a sub-item list was given, and it carries an open flag that starts false.
 * Titles are looked up through DarioResources and fall back to the raw title string when the
 * lookup returns null.
 */
package com.cynevia.darioandroid.slidingpane.menu;

import android.graphics.Bitmap;

import com.cynevia.darioandroid.resource.DarioResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PanelMenuItem {

	/**
	 * Sub-items start unselected with icons null, and their title lookup uses the same fallback as
	 * the parent entry.
	 */
	public static class PanelMenuSubItem {

		public String title;
		public String tag;
		public boolean selected;
		public ArrayList<Integer> icons;

		public PanelMenuSubItem(String title, String tag) {
			this.title = title;
			this.tag = tag;
			selected = false;
			this.icons = null;
		}

		public String getTitle(DarioResources res) {
			String resTitle = res.getString(title);
			return (resTitle == null) ? title : resTitle;
		}

		@Override
		public String toString() {
			return tag;
		}
	}

	public int iconResource;
	public String title;
	public String tag;
	public List<PanelMenuSubItem> subItems;
	private boolean mIsOpen;

	public PanelMenuItem(int icon, String title, String tag) {
		iconResource = icon;
		this.tag = tag;
		this.title = title;
		subItems = null;
		mIsOpen = false;
	}
	
	public PanelMenuItem(int iconResource, String title, String tag,
			List<PanelMenuSubItem> subItems) {
		this.iconResource = iconResource;
		this.title = title;
		this.tag = tag;
		this.subItems = subItems;
		mIsOpen = false;
	}

	public PanelMenuItem(int iconResource, String title, String tag,
			PanelMenuSubItem[] subItemsArray) {
		// Arrays.asList returns a fixed-size list backed by the array, so adding or removing
		// sub-items later throws UnsupportedOperationException.
		this(iconResource, title, tag, Arrays.asList(subItemsArray));
	}
	
	/**
	 * Base entries return null here; PanelMenuItemProfile overrides this to return its picture.
	 */
	protected Bitmap getProfileBitmap() {
      return null;
  }

	@Override
	public String toString() {
		return tag;
	}

	/**
	 * An empty but non-null list still counts as expandable.
	 */
	public boolean isExpandable() {
		return subItems != null;
	}

	public String getTitle(DarioResources res) {
		String resTitle = res.getString(title);
		return (resTitle == null) ? title : resTitle;
	}
	
	public void setIsOpen(boolean isOpen) {
		mIsOpen = isOpen;
	}
	
	public boolean isOpen() {
		return mIsOpen;
	}

	/**
	 * Equality compares only the icon id and the title, so tag, sub-items and open state are
	 * ignored; title must be non-null here.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		
		if (!(o instanceof PanelMenuItem)) {
			return false;
		}
		
		PanelMenuItem item = (PanelMenuItem)o;
		if (item.iconResource != iconResource) {
			return false;
		}
		if(!title.equals(item.title)) {
			return false;
		}
		return true;
	}
	
	@Override
	 public int hashCode() {
	     // Uses the same two fields as equals; for example, icon 2 with a title hash of 5 gives
	     // 2*31+5 = 67.
	     return iconResource * 31 + title.hashCode();
	 }

}
