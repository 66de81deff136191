/*
 * Routes SAX events to callbacks that are registered by path. Three parallel stacks, one entry per
 * open element, hold the element names, the callbacks matched at its start and the text gathered
 * so far. Callbacks should be registered before parsing starts, because matching happens only when
 * an element opens.
 */
package com.lorsalix.android.queeryme.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A SAX handler that hands each element to the callbacks registered for its path, with the text
 * the element held when it closes.
 */
public class XMLActionParser extends DefaultHandler {
	/**
	 * Registration order is the order in which callbacks are matched and told.
	 */
	private final List<XMLActionCallback> mCallbacks = new ArrayList<XMLActionCallback>();
	private final List<String> mElements = new ArrayList<String>();
	private final List<List<XMLActionCallback>> mMatches = new ArrayList<List<XMLActionCallback>>();
	private final List<StringBuilder> mTexts = new ArrayList<StringBuilder>();

	public void registerCallback(XMLActionCallback callback) {
		mCallbacks.add(callback);
	}

	@Override
	public void startDocument() throws SAXException {
		// Clearing the stacks lets one handler parse several documents in turn.
		mElements.clear();
		mMatches.clear();
		mTexts.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// A parser that is not namespace-aware may pass an empty localName, so the qName is used
		// instead.
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		mElements.add(name);
		mTexts.add(new StringBuilder());
		// The callbacks matched here are kept so that the same ones are told at the element's end
		// without matching again.
		List<XMLActionCallback> matched = new ArrayList<XMLActionCallback>();
		for (XMLActionCallback callback : mCallbacks) {
			if (callback.matches(mElements)) {
				matched.add(callback);
				callback.onElementStart(name, attributes);
			}
		}
		mMatches.add(matched);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (!mTexts.isEmpty()) {
			// Text goes only to the innermost open element, so a parent's text leaves out its
			// children's: <a>x<b>y</b>z</a> gives a "xz" and b "y".
			mTexts.get(mTexts.size() - 1).append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The top entry is popped from all three stacks before any callback runs, so the stacks
		// are already back at the parent's depth.
		int last = mElements.size() - 1;
		String text = mTexts.remove(last).toString();
		List<XMLActionCallback> matched = mMatches.remove(last);
		mElements.remove(last);
		for (XMLActionCallback callback : matched) {
			callback.onElementEnd(text);
		}
	}
}
