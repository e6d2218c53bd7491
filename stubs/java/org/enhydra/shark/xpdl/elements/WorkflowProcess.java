/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.xpdl.elements;

import java.util.LinkedHashMap;
import java.util.Map;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.w3c.dom.Element;

public class WorkflowProcess extends XMLCollectionElement {

	private final Map<String, XMLCollectionElement> variables = new LinkedHashMap<String, XMLCollectionElement>();
	private final Activities activities;

	public WorkflowProcess(Element element) {
		super(element);
		for (Element df : children(element, "DataFields", "DataField")) {
			DataField dataField = new DataField(df);
			variables.put(dataField.getId(), dataField);
		}
		activities = new Activities(children(element, "Activities", "Activity"));
	}

	/**
	 * This stub holds only the process's own DataFields, whereas the engine's getAllVariables also
	 * covers formal parameters and package-level data fields.
	 */
	public Map<String, XMLCollectionElement> getAllVariables() {
		return variables;
	}

	public DataField getDataField(String id) {
		return (DataField) variables.get(id);
	}

	public Activities getActivities() {
		return activities;
	}

	public Activity getActivity(String id) {
		return activities.getActivity(id);
	}
}
