/*
 * Checks XMLActionParser's path matching. One callback is registered per path, each logs its start
 * and end events, and a small document is fed through the JDK's SAX parser. The expected list
 * shows four things: "*" matches any single child but nothing deeper, and callbacks on the same
 * element fire in registration order. End text keeps its spaces, and tr's end text is empty even
 * though its child has text.
 */
package com.lorsalix.android.queeryme.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class XMLActionParserTest {

	/**
	 * Every callback writes to one list, so the list's order is the order the events fired.
	 */
	private static List<String> run(String xml, String... paths) throws Exception {
		final List<String> seen = new ArrayList<String>();
		XMLActionParser parser = new XMLActionParser();
		for (final String path : paths) {
			parser.registerCallback(new XMLActionCallback(path) {
				@Override
				public void onElementStart(String tag, Attributes attributes) {
					seen.add(path + " <" + tag);
				}

				@Override
				public void onElementEnd(String innerText) {
					seen.add(path + " >" + innerText);
				}
			});
		}
		org.xml.sax.XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(parser);
		reader.parse(new InputSource(new StringReader(xml)));
		return seen;
	}

	@Test
	public void starMatchesOneElementAndEveryMatchFires() throws Exception {
		List<String> seen = run("<rss><total>2</total><item><title> A </title><tr><title>B</title></tr></item></rss>",
				"rss/item/*", "rss/item/title", "rss/total");
		assertEquals(List.of("rss/total <total", "rss/total >2",
				"rss/item/* <title", "rss/item/title <title", "rss/item/* > A ", "rss/item/title > A ",
				"rss/item/* <tr", "rss/item/* >"), seen);
	}
}
