/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.internal.instancepersistence;

public class PersistenceException extends Exception {

	public PersistenceException(String message) {
		super(message);
	}
}
