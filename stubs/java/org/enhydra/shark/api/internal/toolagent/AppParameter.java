/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.internal.toolagent;

/**
 * One actual parameter that the engine hands to a tool agent.
 */
public class AppParameter {

	public Object the_value;

	public AppParameter(Object the_value) {
		this.the_value = the_value;
	}
}
