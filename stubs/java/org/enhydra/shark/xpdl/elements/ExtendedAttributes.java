/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ExtendedAttributes {

	private final List<ExtendedAttribute> attributes = new ArrayList<ExtendedAttribute>();

	public ExtendedAttributes(List<Element> elements) {
		for (Element e : elements) {
			attributes.add(new ExtendedAttribute(e));
		}
	}

	public int size() {
		return attributes.size();
	}

	public ExtendedAttribute get(int i) {
		return attributes.get(i);
	}
}
