// Small replacement of the Jstacs class XMLParser, written from this project's calls.
package de.jstacs.io;

import de.jstacs.Storable;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

/**
 * Writes values between tags, as in &lt;tag class="java.lang.Double"&gt;0.5&lt;/tag&gt;, and reads
 * them back: numbers, strings, booleans, enums, arrays (one "item" element each) and Storable
 * objects, which are rebuilt through their StringBuffer constructor.
 */
public class XMLParser {

	public static void addTags(StringBuffer xml, String tag) {
		xml.insert(0, "<" + tag + ">").append("</").append(tag).append('>');
	}

	public static void appendObjectWithTags(StringBuffer xml, Object o, String tag) {
		xml.append('<').append(tag).append(" class=\"").append(o == null ? "null" : o.getClass().getName()).append("\">");
		if (o != null && o.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(o); i++) {
				appendObjectWithTags(xml, Array.get(o, i), "item");
			}
		} else if (o instanceof Storable) {
			xml.append(((Storable) o).toXML());
		} else if (o != null) {
			xml.append(o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		xml.append("</").append(tag).append('>');
	}

	/**
	 * The content of the first element with that tag at the top level of xml.
	 */
	public static StringBuffer extractForTag(StringBuffer xml, String tag) throws NonParsableException {
		int[] p = find(xml, tag);
		return new StringBuffer(xml.substring(p[1], p[2]));
	}

	public static Object extractObjectForTags(StringBuffer xml, String tag) throws NonParsableException {
		int[] p = find(xml, tag);
		String open = xml.substring(p[0], p[1]);
		int c = open.indexOf("class=\"") + 7;
		return parse(open.substring(c, open.indexOf('"', c)), new StringBuffer(xml.substring(p[1], p[2])));
	}

	private static int[] find(StringBuffer xml, String tag) throws NonParsableException {
		int[] p = find(xml, tag, 0);
		if (p == null) {
			throw new NonParsableException("no element " + tag);
		}
		return p;
	}

	/**
	 * Start of the open tag, start and end of the content and end of the close tag of the first
	 * top-level element named tag from index from on; null if there is none.
	 */
	private static int[] find(StringBuffer xml, String tag, int from) {
		int depth = 0, open = -1, content = -1;
		for (int i = xml.indexOf("<", from); i >= 0; i = xml.indexOf("<", i + 1)) {
			int end = xml.indexOf(">", i);
			if (xml.charAt(i + 1) == '/') {
				if (--depth == 0 && open >= 0) {
					return new int[] { open, content, i, end + 1 };
				}
			} else {
				if (depth++ == 0 && xml.substring(i + 1, end).split(" ", 2)[0].equals(tag)) {
					open = i;
					content = end + 1;
				}
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object parse(String className, StringBuffer content) throws NonParsableException {
		try {
			if (className.equals("null")) {
				return null;
			}
			Class<?> c = Class.forName(className);
			if (c.isArray()) {
				java.util.ArrayList<Object> items = new java.util.ArrayList<>();
				for (int[] p = find(content, "item", 0); p != null; p = find(content, "item", p[3])) {
					items.add(extractObjectForTags(new StringBuffer(content.substring(p[0], p[3])), "item"));
				}
				Object array = Array.newInstance(c.getComponentType(), items.size());
				for (int i = 0; i < items.size(); i++) {
					Array.set(array, i, items.get(i));
				}
				return array;
			} else if (Storable.class.isAssignableFrom(c)) {
				return c.getConstructor(StringBuffer.class).newInstance(content);
			}
			String text = content.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
			if (c == String.class) {
				return text;
			} else if (c.isEnum()) {
				return Enum.valueOf((Class) c, text);
			}
			return c.getMethod("valueOf", String.class).invoke(null, text);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof NonParsableException) {
				throw (NonParsableException) e.getCause();
			}
			throw new NonParsableException(className + ": " + e.getCause());
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw new NonParsableException(className + ": " + e);
		}
	}
}
