/*
 * Builds Variable objects from given values, optionally laid over the activity's stored context
 * from ActivityService.
 */
package com.valdador.pwfl.workflow.variable;

import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

public class VariableFactory {

	/**
	 * The variables of the given values; with withStoredContext, laid over the activity's stored
	 * context.
	 */
	public Map<String, Variable> createImmutableVariables(String processId, String activityId, Map<String, Object> values,
			boolean withStoredContext) {
		Map<String, Object> merged = new HashMap<String, Object>();
		if (withStoredContext) {
			merged.putAll(ServiceFactory.getActivityService().getActivityContext(processId, activityId));
		}
		// Given values go in last and win: a stored amount of 1 with a given amount of 2 yields 2.
		merged.putAll(values);
		Map<String, Variable> variables = new HashMap<String, Variable>();
		for (Map.Entry<String, Object> value : merged.entrySet()) {
			// Each key is both the map key and the variable's id.
			variables.put(value.getKey(), new Variable(value.getKey(), value.getValue()));
		}
		return variables;
	}
}
