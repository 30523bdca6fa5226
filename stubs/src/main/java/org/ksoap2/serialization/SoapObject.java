package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for ksoap2's SoapObject (outside code): an element with named properties,
 * each a String (a text element) or a nested SoapObject. An empty element has none and
 * reads as "anyType{}".
 */
public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public boolean hasProperty(String name) {
		return names.contains(name);
	}

	public String getPropertyAsString(String name) {
		int index = names.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return String.valueOf(values.get(index));
	}

	public String getPropertySafelyAsString(String name) {
		return hasProperty(name) ? getPropertyAsString(name) : "";
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("anyType{");
		for (int i = 0; i < values.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
