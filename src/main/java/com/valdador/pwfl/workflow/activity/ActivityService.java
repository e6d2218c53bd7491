/*
 * Hands activity context lookups to SharkFunctions, which returns the activity's variable values
 * by name.
 */
package com.valdador.pwfl.workflow.activity;

import com.talrarex.util.SharkFunctions;

import java.util.Map;

public class ActivityService {

	public Map<String, Object> getActivityContext(String processId, String activityId) {
		return SharkFunctions.getActivityContext(processId, activityId);
	}
}
