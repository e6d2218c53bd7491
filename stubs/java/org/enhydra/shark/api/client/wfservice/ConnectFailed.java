/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.client.wfservice;

public class ConnectFailed extends Exception {

	public ConnectFailed(String message) {
		super(message);
	}
}
