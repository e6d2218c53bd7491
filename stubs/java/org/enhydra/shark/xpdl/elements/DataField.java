/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.xpdl.elements;

import java.util.List;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.w3c.dom.Element;

/**
 * A process variable: its basic type (STRING, INTEGER, FLOAT, BOOLEAN, DATETIME) and initial value.
 */
public class DataField extends XMLCollectionElement {

	public DataField(Element element) {
		super(element);
	}

	public String getBasicType() {
		List<Element> types = children(element, "DataType", "BasicType");
		return types.isEmpty() ? "STRING" : types.get(0).getAttribute("Type");
	}

	public String getInitialValue() {
		return childText("InitialValue");
	}
}
