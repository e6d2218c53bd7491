/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.w3c.dom.Element;

public class Package extends XMLCollectionElement {

	private final List<WorkflowProcess> workflowProcesses = new ArrayList<WorkflowProcess>();

	public Package(Element element) {
		super(element);
		for (Element wp : children(element, "WorkflowProcesses", "WorkflowProcess")) {
			workflowProcesses.add(new WorkflowProcess(wp));
		}
	}

	public List<WorkflowProcess> getWorkflowProcesses() {
		return workflowProcesses;
	}

	public WorkflowProcess getWorkflowProcess(String id) {
		for (WorkflowProcess wp : workflowProcesses) {
			if (wp.getId().equals(id)) {
				return wp;
			}
		}
		return null;
	}
}
