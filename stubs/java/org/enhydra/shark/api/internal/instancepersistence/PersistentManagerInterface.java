/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.internal.instancepersistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.enhydra.shark.api.SharkTransaction;

/**
 * The variables of process and activity instances, kept in memory by instance id and variable id.
 */
public class PersistentManagerInterface {

	private final Map<String, Map<String, ProcessVariablePersistenceInterface>> processVariables = new ConcurrentHashMap<String, Map<String, ProcessVariablePersistenceInterface>>();
	private final Map<String, Map<String, ActivityVariablePersistenceInterface>> activityVariables = new ConcurrentHashMap<String, Map<String, ActivityVariablePersistenceInterface>>();

	public ProcessVariablePersistenceInterface createProcessVariable() {
		return new ProcessVariablePersistenceInterface();
	}

	public ActivityVariablePersistenceInterface createActivityVariable() {
		return new ActivityVariablePersistenceInterface();
	}

	/**
	 * This stub keeps the variable in memory and ignores the transaction and the
	 * initial-persistence flag, unlike the engine's persistence layer, which writes variables
	 * through the given transaction.
	 */
	public void persist(ProcessVariablePersistenceInterface variable, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException {
		processVariables.computeIfAbsent(variable.getProcessId(), id -> new ConcurrentHashMap<String, ProcessVariablePersistenceInterface>())
				.put(variable.getDefinitionId(), variable);
	}

	public void persist(ActivityVariablePersistenceInterface variable, boolean isInitialPersistence, SharkTransaction t) throws PersistenceException {
		activityVariables.computeIfAbsent(variable.getActivityId(), id -> new ConcurrentHashMap<String, ActivityVariablePersistenceInterface>())
				.put(variable.getDefinitionId(), variable);
	}

	/** The process's variables among the given ids. */
	public List<ProcessVariablePersistenceInterface> getProcessVariables(String processId, List<String> variableIds, SharkTransaction t) throws PersistenceException {
		List<ProcessVariablePersistenceInterface> found = new ArrayList<ProcessVariablePersistenceInterface>();
		Map<String, ProcessVariablePersistenceInterface> variables = processVariables.getOrDefault(processId, Map.of());
		for (String id : variableIds) {
			if (variables.containsKey(id)) {
				found.add(variables.get(id));
			}
		}
		return found;
	}

	public List<ActivityVariablePersistenceInterface> getAllVariablesForActivity(String activityId, SharkTransaction t) throws PersistenceException {
		return new ArrayList<ActivityVariablePersistenceInterface>(activityVariables.getOrDefault(activityId, Map.of()).values());
	}
}
