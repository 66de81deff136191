package com.lorsalix.android.queeryme;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;

/**
 * Test helpers: a fresh database for each test and the sample feeds of stubs/ by file URL.
 */
public class Feeds {

	public static Database freshDatabase() throws Exception {
		Field f = Database.class.getDeclaredField("mDatabase");
		f.setAccessible(true);
		f.set(null, null);
		Common.APPLICATION_ID = 42;
		Common.XML_VERSION = "2.0";
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		DataVault.init(RuntimeEnvironment.getApplication());
		return db;
	}

	public static String url(String name) {
		return new File("stubs/apps/2.0/xml/" + name).toURI().toString();
	}
}
