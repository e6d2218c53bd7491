/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.client.wfbase;

public class BaseException extends Exception {

	public BaseException(String message) {
		super(message);
	}
}
