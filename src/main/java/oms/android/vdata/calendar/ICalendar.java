/*
 * Models an iCalendar tree in memory. Each Component has a name, an optional parent, an ordered
 * list of properties and a list of child components. Each Property has a name, a value and
 * parameters kept in insertion order. toString on a component writes BEGIN, then its properties,
 * then its children recursively, then END, with every line ending in CRLF. Nothing is escaped or
 * folded.
 */
package oms.android.vdata.calendar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A minimal iCalendar tree: components holding properties and child components.
 */
public class ICalendar {

	public static class Component {
		private final String name;
		private final Component parent;
		private final List<Property> properties = new ArrayList<Property>();
		private final List<Component> children = new ArrayList<Component>();

		public Component(String name, Component parent) {
			this.name = name;
			this.parent = parent;
		}

		public String getName() {
			return name;
		}

		public void addProperty(Property prop) {
			properties.add(prop);
		}

		public void addChild(Component child) {
			children.add(child);
		}

		/**
		 * Null when the component has no property of that name.
		 */
		public Property getFirstProperty(String name) {
			// Returns the earliest added match, comparing names case-sensitively.
			for (Property p : properties) {
				if (p.getName().equals(name)) {
					return p;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("BEGIN:").append(name).append("\r\n");
			for (Property p : properties) {
				b.append(p).append("\r\n");
			}
			for (Component c : children) {
				b.append(c);
			}
			b.append("END:").append(name).append("\r\n");
			return b.toString();
		}
	}

	public static class Property {
		private final String name;
		private final String value;
		private final Map<String, String> parameters = new LinkedHashMap<String, String>();

		public Property(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		/**
		 * A repeated parameter name replaces the old value but keeps its first position, because a
		 * LinkedHashMap keeps the original insertion order.
		 */
		public void addParameter(String name, String value) {
			parameters.put(name, value);
		}

		/**
		 * The parameter's value, null when it is absent.
		 */
		public String getFirstParameter(String name) {
			return parameters.get(name);
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder(name);
			// Parameter values are written exactly as given, without quoting.
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				b.append(';').append(e.getKey()).append('=').append(e.getValue());
			}
			return b.append(':').append(value).toString();
		}
	}
}
