/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.client.wfservice;

public class AdminInterface {

	private final PackageAdministration packageAdministration = new PackageAdministration();
	private final AdminMisc adminMisc = new AdminMisc();

	public PackageAdministration getPackageAdministration() {
		return packageAdministration;
	}

	public AdminMisc getAdminMisc() {
		return adminMisc;
	}
}
