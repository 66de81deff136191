/*
 * Builds the drawer's two-level tree. A top-level node wraps a menu item. A sub-item node points
 * to its parent and borrows the parent's menu item, so its name and first variable come from the
 * sub-item while its icon and menu item come from the top level.
 */
package com.lorsalix.android.queeryme.drawer;

import com.lorsalix.android.queeryme.data.SmartMenuItem;
import com.lorsalix.android.queeryme.data.SmartMenuSubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One drawer row: a menu item, or one of its sub-items, which keeps its parent's screen type and
 * gives its own name and first variable.
 */
public class DrawerItem {
	private final SmartMenuItem mItem;
	private final SmartMenuSubItem mSubItem;
	private final DrawerItem mParent;
	private final List<DrawerItem> mChildren = new ArrayList<DrawerItem>();
	public boolean expanded = false;

	public DrawerItem(SmartMenuItem item) {
		mItem = item;
		mSubItem = null;
		mParent = null;
	}

	public DrawerItem(DrawerItem parent, SmartMenuSubItem subItem) {
		mItem = parent.getMenuItem();
		mSubItem = subItem;
		mParent = parent;
		// Registering in the parent here is the only way mChildren grows, so this is what lets
		// hasChildren and getChildren see the sub-item.
		parent.mChildren.add(this);
	}

	public SmartMenuItem getMenuItem() { return mItem; }
	public DrawerItem getParent() { return mParent; }
	public List<DrawerItem> getChildren() { return mChildren; }
	public boolean hasChildren() { return !mChildren.isEmpty(); }
	public String getIconName() { return mParent == null ? mItem.getIcon() : null; }

	public String getItemName() {
		return mSubItem == null ? mItem.getName() : mSubItem.getName();
	}

	public String getVar1() {
		return mSubItem == null ? mItem.getVar1() : mSubItem.getVar1();
	}
}
