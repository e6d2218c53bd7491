package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.variable.Variable;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the variables of the process's activity, by variable id.
 */
public class ActivityContextMap extends HashMap<String, Object> {

	public ActivityContextMap(String processId, String activityId, Map<String, Variable> variables) {
		// Keyed by each variable's own id; a null value is stored as null.
		for (Variable variable : variables.values()) {
			put(variable.getId(), variable.getValue());
		}
	}
}
