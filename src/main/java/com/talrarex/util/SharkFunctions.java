/*
 * Static shortcuts into the workflow engine. They give the shared package manager, a process
 * instance's definition id and an activity's variables read from the engine's instance
 * persistence.
 */
package com.talrarex.util;

import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistenceException;

public class SharkFunctions {

	public static XpdlPackageManager getPackageManager() {
		return XpdlPackageManager.getInstance();
	}

	public static String getProcessDefId(String processId) {
		// For a definition name of "pkg#2#leave_request" this returns "leave_request". An unknown
		// process id throws IllegalArgumentException from getProcessDefinitionName.
		return getPackageManager().getProcessDefinitionName(processId).split("#")[2];
	}

	/**
	 * The activity's variables, by variable id.
	 */
	public static Map<String, Object> getActivityContext(String processId, String activityId) {
		Map<String, Object> context = new HashMap<String, Object>();
		try {
			// The map is keyed by each variable's definition id, and a later variable with the
			// same id replaces an earlier one.
			for (ActivityVariablePersistenceInterface variable : SharkEngineManager.getInstance()
					.getInstancePersistenceManager().getAllVariablesForActivity(activityId, null)) {
				context.put(variable.getDefinitionId(), variable.getValue());
			}
		} catch (PersistenceException e) {
			// Persistence failures are rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return context;
	}
}
