/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.xpdl.elements;

import org.w3c.dom.Element;

public class ExtendedAttribute {

	private final Element element;

	public ExtendedAttribute(Element element) {
		this.element = element;
	}

	public String getName() {
		return element.getAttribute("Name");
	}

	/** The Value attribute, or the element's text when it has none. */
	public String getVValue() {
		return element.hasAttribute("Value") ? element.getAttribute("Value") : element.getTextContent().trim();
	}
}
