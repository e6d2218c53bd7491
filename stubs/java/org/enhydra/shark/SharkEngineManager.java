/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark;

import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;

public class SharkEngineManager {

	private static final SharkEngineManager instance = new SharkEngineManager();

	private final PersistentManagerInterface persistentManager = new PersistentManagerInterface();

	public static SharkEngineManager getInstance() {
		return instance;
	}

	public PersistentManagerInterface getInstancePersistenceManager() {
		return persistentManager;
	}
}
