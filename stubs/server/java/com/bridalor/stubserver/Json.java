package com.bridalor.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StubServer): reads and writes JSON text as LinkedHashMap (objects,
 * keys in order), ArrayList (arrays), String, Long, Double, Boolean and null, with the JDK alone, so
 * the server runs without the app's class path.
 */
final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.skipSpace();
		if (json.pos != text.length())
			throw json.error();
		return value;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> object(Object value) {
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	static List<Object> array(Object value) {
		return (List<Object>) value;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Bad JSON at " + pos);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean take(char c) {
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private Object value() {
		skipSpace();
		if (pos >= text.length())
			throw error();
		char c = text.charAt(pos);
		if (c == '{') {
			pos++;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			if (take('}'))
				return map;
			do {
				skipSpace();
				String key = string();
				if (!take(':'))
					throw error();
				map.put(key, value());
			} while (take(','));
			if (!take('}'))
				throw error();
			return map;
		}
		if (c == '[') {
			pos++;
			List<Object> list = new ArrayList<Object>();
			if (take(']'))
				return list;
			do {
				list.add(value());
			} while (take(','));
			if (!take(']'))
				throw error();
			return list;
		}
		if (c == '"')
			return string();
		for (String word : new String[] { "true", "false", "null" }) {
			if (text.startsWith(word, pos)) {
				pos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		// Numbers are read more loosely than the JSON standard, which forbids a leading plus,
		// leading zeros and a dot without digits on both sides: "01" gives Long 1, "+1" Double
		// 1.0, ".5" Double 0.5.
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
			pos++;
		String number = text.substring(start, pos);
		if (number.isEmpty())
			throw error();
		return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
	}

	private String string() {
		if (text.charAt(pos++) != '"')
			throw error();
		StringBuilder out = new StringBuilder();
		char c;
		while ((c = text.charAt(pos++)) != '"') {
			if (c == '\\') {
				c = text.charAt(pos++);
				switch (c) {
				case 'n': c = '\n'; break;
				case 't': c = '\t'; break;
				case 'r': c = '\r'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'u': c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16); pos += 4; break;
				// An escape letter JSON does not define is kept as itself, so \q gives q, where
				// the standard rejects it.
				default: break;
				}
			}
			out.append(c);
		}
		return out.toString();
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			out.append('{');
			String comma = "";
			for (Map.Entry<String, Object> entry : object(value).entrySet()) {
				out.append(comma);
				write(entry.getKey(), out);
				out.append(':');
				write(entry.getValue(), out);
				comma = ",";
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			String comma = "";
			for (Object item : array(value)) {
				out.append(comma);
				write(item, out);
				comma = ",";
			}
			out.append(']');
		} else if (value instanceof String) {
			out.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c == '\n')
					out.append("\\n");
				else if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		} else {
			out.append(String.valueOf(value));
		}
	}
}
