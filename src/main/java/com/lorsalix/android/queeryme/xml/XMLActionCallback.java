package com.lorsalix.android.queeryme.xml;

import org.xml.sax.Attributes;

/**
 * Told when an element at its path opens and closes. A "*" step of the path stands for any one
 * element, so "rss/item/*" means each direct child of rss/item.
 */
public class XMLActionCallback {
	private final String[] mPath;

	public XMLActionCallback(String path) {
		mPath = path.split("/");
	}

	/**
	 * Whether the stack of open elements, root first, is this callback's path.
	 */
	public boolean matches(java.util.List<String> elements) {
		if (elements.size() != mPath.length) {
			return false;
		}
		for (int i = 0; i < mPath.length; i++) {
			if (!mPath[i].equals("*") && !mPath[i].equals(elements.get(i))) {
				return false;
			}
		}
		return true;
	}

	public void onElementStart(String tag, Attributes attributes) {
	}

	public void onElementEnd(String innerText) {
	}
}
