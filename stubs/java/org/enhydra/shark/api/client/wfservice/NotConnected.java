/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.client.wfservice;

public class NotConnected extends Exception {

	public NotConnected(String message) {
		super(message);
	}
}
