/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Activities {

	private final List<Activity> activities = new ArrayList<Activity>();

	public Activities(List<Element> elements) {
		for (Element e : elements) {
			activities.add(new Activity(e));
		}
	}

	public List<Activity> toElements() {
		return activities;
	}

	public Activity getActivity(String id) {
		for (Activity activity : activities) {
			if (activity.getId().equals(id)) {
				return activity;
			}
		}
		return null;
	}
}
