package com.lorsalix.android.queeryme;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;

/**
 * String helpers for the HTML templates.
 */
public class StringUtil {

	/**
	 * Reads a raw resource as UTF-8 text.
	 */
	public static String loadRawResourceString(Resources res, int rawId) throws IOException {
		InputStream in = res.openRawResource(rawId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Replaces every match of the pattern with the text as it is; a null text counts as empty.
	 */
	public static String replaceAll(String src, String pattern, String replacement) {
		if (src == null) {
			return null;
		}
		return src.replaceAll(pattern, Matcher.quoteReplacement(replacement == null ? "" : replacement));
	}
}
