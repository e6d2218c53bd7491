/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.w3c.dom.Element;

public class Activity extends XMLCollectionElement {

	public Activity(Element element) {
		super(element);
	}

	public String getName() {
		return element.getAttribute("Name");
	}

	public String getPerformer() {
		return childText("Performer");
	}

	/**
	 * 0 route, 1 no implementation, 2 tool, 3 subflow, 4 block.
	 */
	public int getActivityType() {
		if (!children(element, null, "Route").isEmpty()) {
			return 0;
		}
		if (!children(element, null, "BlockActivity").isEmpty()) {
			return 4;
		}
		if (!children(element, "Implementation", "Tool").isEmpty()) {
			return 2;
		}
		if (!children(element, "Implementation", "SubFlow").isEmpty()) {
			return 3;
		}
		return 1;
	}

	public ExtendedAttributes getExtendedAttributes() {
		return new ExtendedAttributes(children(element, "ExtendedAttributes", "ExtendedAttribute"));
	}
}
