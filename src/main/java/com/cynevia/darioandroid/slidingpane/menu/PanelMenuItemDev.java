/*
 * Menu entry whose title is shown exactly as given, with no resource lookup.
 */
package com.cynevia.darioandroid.slidingpane.menu;

import com.cynevia.darioandroid.resource.DarioResources;

import java.util.List;

public class PanelMenuItemDev extends PanelMenuItem {

	public PanelMenuItemDev(int iconResource, String title, String tag,
			List<PanelMenuSubItem> subItems) {
		super(iconResource, title, tag, subItems);
	}

	@Override
	public String getTitle(DarioResources res) {
		return title;
	}
}
