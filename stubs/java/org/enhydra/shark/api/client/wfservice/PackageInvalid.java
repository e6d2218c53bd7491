/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.client.wfservice;

public class PackageInvalid extends Exception {

	public PackageInvalid(String message, Throwable cause) {
		super(message, cause);
	}
}
