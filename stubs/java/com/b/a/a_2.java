// Stands in for the parser of a feed-parsing library that no registry serves: own code with only
// the members this app calls, over Android's XmlPullParser.
package com.b.a;

import android.util.Xml;

import com.b.a.a.b;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/** Reads a document with namespaces and calls each rule that takes the path of an element. */
public class a_2<T> {
	/** Debug switch; read by callers, nothing here logs. */
	public static Boolean a = Boolean.FALSE;

	private final b<T>[] rules;
	private volatile boolean stopped;

	@SafeVarargs
	public a_2(b<T>... rules) {
		if (rules == null || rules.length == 0) {
			throw new IllegalArgumentException("at least one rule is needed");
		}
		this.rules = rules;
	}

	/** Parses the whole stream, unless stopped, handing user to the rules. */
	public void a(InputStream source, T user) {
		stopped = false;
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(source, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String ns = parser.getNamespace();
					String name = ns == null || ns.length() == 0 ? parser.getName() : "[" + ns + "]" + parser.getName();
					String path = (paths.isEmpty() ? "" : paths.get(paths.size() - 1)) + "/" + name;
					paths.add(path);
					texts.add(new StringBuilder());
					for (b<T> rule : rules) {
						if (rule.takes(path)) {
							rule.start(path, parser, user);
						}
					}
				} else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
					texts.get(texts.size() - 1).append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					String path = paths.remove(paths.size() - 1);
					String text = texts.remove(texts.size() - 1).toString().trim();
					for (b<T> rule : rules) {
						if (rule.takes(path)) {
							rule.end(path, text, user);
						}
					}
				}
			}
			if (!stopped && !paths.isEmpty()) {
				throw new d("Unexpected end of document in " + paths.get(paths.size() - 1), null);
			}
		} catch (org.xmlpull.v1.XmlPullParserException | java.io.IOException e) {
			throw new d(e.getMessage(), e);
		}
	}

	/** Ends a running parse after the current element. */
	public void a() {
		stopped = true;
	}
}
