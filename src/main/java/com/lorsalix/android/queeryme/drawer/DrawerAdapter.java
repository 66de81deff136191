/*
 * Renders navigation drawer entries from a DrawerItem list. Items with a parent use the sub-item
 * layout and all others use the top-level layout. Each row gets its text, an icon looked up by
 * name among the drawables, and a fixed disclosure arrow. The tint color for these icons is read
 * once from the menuIcon style when the adapter is built. A fresh view is inflated on every call,
 * and the context must be an Activity because it is cast to get the layout inflater.
 */
package com.lorsalix.android.queeryme.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
	private final static String TAG = "DrawerAdapter";
	Context context;
	int layoutResID;
	List<DrawerItem> drawerItemList;
	int iconColor;

	public DrawerAdapter(Context context, int layoutResourceID,
			List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;
		
		// Read once here so getView does not query the style for every row; the color defaults to
		// black.
		TypedArray ta = context.obtainStyledAttributes(R.style.menuIcon,new int[]{android.R.attr.color});
		iconColor = ta.getColor(0, Color.BLACK);
		ta.recycle();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DrawerItem di = drawerItemList.get(position);

		View view;

		if (di.getParent() != null) {
			// The subitems
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.drawer_list_subitem, parent, false);
		} else {
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.drawer_list_item, parent, false);
		}

		// First load the name -----------------------------------
		TextView text = (TextView) view.findViewById(R.id.nav_item_text);
		text.setText(di.getItemName());

		// Next load the icon------------------------------------
		ImageView iv = (ImageView) view.findViewById(R.id.nav_item_icon);
		String icon_name = di.getIconName();
		if (icon_name != null) {
			// Look up the icon drawable by name; leave the view as is
			// if there is no such resource
			icon_name = ("icon_" + icon_name.toLowerCase()).replace('-', '_')
					.replace(' ', '_');
			if (icon_name.endsWith(".png")) {
				// Strip the .png
				icon_name = icon_name.substring(0, icon_name.length() - 4);
			}

			// getIdentifier returns 0 when no drawable has this name, and that case leaves the
			// icon view as inflated.
			int resid = getResourceId(icon_name, "drawable",
					context.getPackageName());
			
			if (resid != 0) {
			    PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
                Drawable icon = context.getResources().getDrawable(resid);
                icon.setColorFilter(iconColor, mode);
                    
				iv.setImageDrawable(context.getResources().getDrawable(resid));
			}
		} else {
			ImageView iv2 = (ImageView) view.findViewById(R.id.nav_item_icon);
			// Items without an icon name get a transparent image.
			iv2.setImageResource(android.R.color.transparent);
		}
		
		// Do disclosures
		ImageView iv3 = (ImageView) view.findViewById(R.id.nav_disclosure);
		// The disclosure arrow uses the same drawable name for every row.
		icon_name = "ic_action_next_item";
		int resid = getResourceId(icon_name, "drawable",
				context.getPackageName());
		
		if (resid != 0) {
		    PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            Drawable icon = context.getResources().getDrawable(resid);
            icon.setColorFilter(iconColor, mode);
            
			iv3.setImageDrawable(context.getResources().getDrawable(resid));
		}

		// Runs after the arrow has been set, so items with children end up with a transparent
		// disclosure instead.
		if (di.hasChildren()) {
			ImageView iv4 = (ImageView) view.findViewById(R.id.nav_disclosure);
			iv4.setImageResource(android.R.color.transparent);
		}
		return view;
	}

	/**
	 * Resolves a resource id by name, type and package; it returns -1 if the lookup throws.
	 */
	public int getResourceId(String pVariableName, String pResourcename,
			String pPackageName) {
		try {
			return context.getResources().getIdentifier(pVariableName,
					pResourcename, pPackageName);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
