/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.xpdl;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XPDL element that has an id, read from its DOM element.
 */
public class XMLCollectionElement {

	protected final Element element;

	public XMLCollectionElement(Element element) {
		this.element = element;
	}

	public String getId() {
		return element.getAttribute("Id");
	}

	/** The child elements with the given name, under the child called container when one is named. */
	protected static List<Element> children(Element parent, String container, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Element holder : container == null ? List.of(parent) : children(parent, null, container)) {
			for (Node n = holder.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && name.equals(n.getLocalName())) {
					found.add((Element) n);
				}
			}
		}
		return found;
	}

	protected String childText(String name) {
		List<Element> found = children(element, null, name);
		return found.isEmpty() ? null : found.get(0).getTextContent().trim();
	}
}
